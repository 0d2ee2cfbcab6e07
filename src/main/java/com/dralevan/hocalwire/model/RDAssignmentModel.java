/*
 * Keeps one shared model of news assignments and splits its items into four lists: new,
 * in-progress, completed and common board. Each item goes into a list based on its user_state and
 * its assignment type. Changes arrive as model events through onNotify. Inside MUTEXOBJECT these
 * either rebuild all lists (clear, filter, sort) or place one item, and then dispatch view events
 * that carry the item's list position as an "index" prop. The model also fetches the user's
 * assignments, sends state updates to the server, and turns each server reply into success or
 * failure events.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.view.CommonBoardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class RDAssignmentModel extends RDBaseModel {
    /**
     * Marked volatile so that the double-checked check in getModel sees a fully built instance,
     * never a partly set one.
     */
    private static volatile RDAssignmentModel instance = null;
    private static String TAG = "RDAssignmentModel:";
    /**
     * Maps the comma-separated names in an item's mediaTypes to GalleryItem media constants;
     * attachProps reads it, and getModel fills it once.
     */
    private static final HashMap<String, Integer> MEDIA_TYPE_MAP = new HashMap<String, Integer>();

    /**
     * These four lists are the views' data. Each item is placed in at most one of them, and each
     * is kept newest-first by CustomComparator.
     */
    private ArrayList<RDItem> newAssignments = new ArrayList<RDItem>();
    private ArrayList<RDItem> completedAssignments = new ArrayList<RDItem>();
    private ArrayList<RDItem> inProgressAssignments = new ArrayList<RDItem>();
    private ArrayList<RDItem> commonBoardAssignment = new ArrayList<RDItem>();

    /**
     * The names are compared with an item's assignment_type string through name(), so they must
     * match the server's spelling exactly.
     */
    public enum ASSIGNMENT_TYPE {
        COMMONBOARD, USER
    }

    /**
     * Compared by name() with the item's user_state. The is*Assignment helpers group them into new
     * (UNREAD, READ), in-progress (ACCEPTED) and completed. DELETED is in none of these groups, so
     * an item in that state is left out of every list.
     */
    public enum ASSIGNMENT_STATES {
        UNREAD, READ, ACCEPTED, REJECTED, COMPLETED, EXPIRED, PUBLISHED, REVIEW_REJECTED, CANCELLED, DELETED
    }

    /**
     * Private, so the only instance is the one getModel builds and sets up.
     */
    private RDAssignmentModel() {
    }

    /**
     * Returns the single model, building it on the first call with its name, its listeners and the
     * media type map.
     */
    public static RDAssignmentModel getModel() {

        // Double-checked creation. The static media map is filled once, inside the lock, before
        // the instance is published.
        if (instance == null) {
            synchronized (RDAssignmentModel.class) {
                if (instance == null) {
                    RDAssignmentModel model = new RDAssignmentModel();
                    model.modelName = "NEWS_ASSIGNMENT";
                    model.initialize();
                    model.initializeCommon();
                    MEDIA_TYPE_MAP.put("IMAGE", GalleryItem.MEDIA_TYPE_IMAGE);
                    MEDIA_TYPE_MAP.put("AUDIO", GalleryItem.MEDIA_TYPE_AUDIO);
                    MEDIA_TYPE_MAP.put("VIDEO", GalleryItem.MEDIA_TYPE_VIDEO);
                    // Assigned last, so other threads never see an instance that is still being
                    // set up.
                    instance = model;
                }

            }
        }
        return instance;
    }

    /**
     * Registers this model for connection events (login, server replies) and for its own model
     * events, so that dispatchEvent calls from the base class come back to onNotify.
     */
    @Override
    public void initialize() {
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_ASSIGNMENT");
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);

        addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
    }

    /**
     * Routes each event type to its handler. The base class handles the event first, so its item
     * storage is current before the lists are rebuilt or changed here.
     */
    public void onNotify(EventData data) {
        super.onNotify(data);
        Logger.debug(TAG, "Inside notify : " + data.getEventName() + " : " + data.getModelName());

        // Runs outside the lock and does not check the model name, so any MODEL_READY event starts
        // a fetch of the user's assignments.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
            Logger.info(TAG, "MODEL ready for assignment");
            getMyAssignments();
        }
        // All changes to the lists happen under MUTEXOBJECT. A list edit and the index it reports
        // therefore cannot interleave with another event.
        synchronized (MUTEXOBJECT) {
            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR) && data.getModelName().equals(modelName)) {
                newAssignments.clear();
                inProgressAssignments.clear();
                commonBoardAssignment.clear();
                completedAssignments.clear();
                EventData d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_ALL_ASSIGNMENT_VIEWS, modelName);
                dispatchEvent(d);

            }
            // A full rebuild must run in this order: clear, then filter, then sort.
            // filterAssignments only appends, so skipping the clear would duplicate every item.
            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD) && data.getModelName().equals(modelName)) {
                clearLocalData();
                filterAssignments();

                sortAllAssignments();
                EventData d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_ALL_ASSIGNMENT_VIEWS, modelName);
                Logger.debug(TAG, "Inside dispatchEvent: " + d.getEventName());
                dispatchEvent(d);
                dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, modelName));
            }

            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD) && data.getModelName().equals(modelName)) {

                Logger.showCallStack();
                Logger.info(TAG, "model add for data" + data.getAddedItem());
                handleModelAdd(data.getAddedItem());
                dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, modelName));
            }

            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_UPDATE) && data.getModelName().equals(modelName)) {

                handleModelUpdate(data.getAddedItem());
                dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, modelName));
            }

            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE) && data.getModelName().equals(modelName)) {

                handleModelRemove(data.getAddedItem(), false);
                dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, modelName));
            }

            // For server replies, the model name holds the engine method that answered, so only
            // state-update replies get to this branch.
            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RESPONSE) && data.getRdm() != null && "com.rdes.engine.news.RDNewsEngine#updateAssignmentState".equals(data.getModelName())) {

                Logger.debug(TAG, "Inside RESPONSE : [" + data.getRdm().getErrorCode() + "]");
                // broadcast success or failure of the state update
                if (data.getRdm().getErrorCode().intValue() == 0) {
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATED, modelName);
                    d.setProps("assignmentId", data.getRdm().getRDMAttribute("assignmentId"));
                    d.setProps("state", data.getRdm().getRDMAttribute("state"));
                    dispatchEvent(d);
                } else {
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATE_FAILED, modelName);
                    d.setProps("assignmentId", data.getRdm().getRDMAttribute("assignmentId"));
                    d.setProps("state", data.getRdm().getRDMAttribute("state"));
                    dispatchEvent(d);
                }
                dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, modelName));

            }
        }
        Logger.debug(TAG, "No of items in the model = " + ((getItems() != null) ? getItems().size() : "Null"));

    }

    /**
     * Empties only the four bucket lists. The items stored in the base model stay, so
     * filterAssignments can rebuild the lists from them.
     */
    private void clearLocalData() {
        Logger.showCallStack();
        newAssignments.clear();
        commonBoardAssignment.clear();
        inProgressAssignments.clear();
        completedAssignments.clear();

    }

    /**
     * Adds the item to the list that matches its type and state, sorts it into place, and reports
     * its new position. For example, if its date_created is newer than the two items already in
     * the list, it sorts to the front and the event gets index "0".
     */
    public void handleModelAdd(RDItem item) {

        int index = -1;
        ArrayList<RDItem> items = null;
        EventData d = null;
        String state = item.getValueString("user_state");

        if (isCommonBoardAssignment(item)) {
            items = commonBoardAssignment;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_COMMONBOARD_ASSIGNMENT, modelName, item);

        } else if (isNewAssignment(state)) {
            items = newAssignments;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_NEW_ASSIGNMENT, modelName, item);
        } else if (isInProgressAssignment(state)) {
            items = inProgressAssignments;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_IN_PROGRESS_ASSIGNMENT, modelName, item);
        } else if (isCompletedAssignment(state)) {
            items = completedAssignments;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_COMPLETED_ASSIGNMENT, modelName, item);

        }
        // items stays null when the state fits no group. In that case nothing is added and no
        // event goes out.
        if (items != null) {
            items.add(item);
            Collections.sort(items, new CustomComparator());
            // The position is searched by itemId after sorting, because the sort can move the
            // newly appended item anywhere in the list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId().equals(item.getItemId())) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                d.setProps("index", "" + index);
                Logger.debug(TAG, "Inside dispatchEvent: " + d.getEventName());
                dispatchEvent(d);
            }

        }

    }

    /**
     * Uses the item's new state to choose a list. If the item is already in that list, it is
     * re-sorted in place and the event reports both positions. If not, the state change moved it
     * to another list.
     */
    public void handleModelUpdate(RDItem item) {

        int index = -1;
        int oldIndex = -1;
        ArrayList<RDItem> items = null;
        EventData d = null;
        String state = item.getValueString("user_state");
        Logger.debug(TAG, "handleModelUpdate state = " + state + "=========== " + item);

        if (isCommonBoardAssignment(item)) {
            items = commonBoardAssignment;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_COMMONBOARD_ASSIGNMENT, modelName, item);

        } else if (isNewAssignment(state)) {
            items = newAssignments;
            Logger.debug(TAG, "handleModelUpdate state Inside new");
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_NEW_ASSIGNMENT, modelName, item);
        } else if (isCompletedAssignment(state)) {
            Logger.debug(TAG, "handleModelUpdate state Inside completed");
            items = completedAssignments;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_COMPLETED_ASSIGNMENT, modelName, item);

        } else if (isInProgressAssignment(state)) {
            Logger.debug(TAG, "handleModelUpdate state Inside inprogress");
            items = inProgressAssignments;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_IN_PROGRESS_ASSIGNMENT, modelName, item);
        }
        Logger.debug(TAG, "handleModelUpdate state " + items + " : " + "---- " + item);
        if (items != null) {
            // contains depends on RDItem equality. When it fails, the item is treated as having
            // moved to another list.
            if (items.contains(item)) {
                // oldIndex must be read before sorting, because the sort can change the item's
                // position. For example, if an item at index 3 gets a newer date_created and sorts
                // to 0, the event carries oldIndex "3" and index "0".
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItemId().equals(item.getItemId())) {
                        oldIndex = i;
                        break;
                    }
                }
                Collections.sort(items, new CustomComparator());
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItemId().equals(item.getItemId())) {
                        index = i;
                        break;
                    }
                }
                d.setProps("index", "" + index);
                d.setProps("oldIndex", "" + oldIndex);
                Logger.debug(TAG, "Inside dispatchEvent: " + d.getEventName());
                dispatchEvent(d);
            } else {
                // item moved to another list: drop the stale entry and add it again
                handleModelRemove(item, true);
                handleModelAdd(item);
            }
        }
    }

    /**
     * When fromUpdate is set, the item's new state cannot show which list held it before, so all
     * four lists are searched. Only a list that really holds the item sends a delete event.
     */
    public void handleModelRemove(RDItem item, boolean fromUpdate) {
        ArrayList<RDItem> items = null;
        EventData d = null;
        String state = item.getValueString("user_state");
        Logger.debug(TAG, "handleModelRemove state = " + state);
        if (fromUpdate) {
            removeOnUpdate(item, newAssignments, new EventData(CommonConstants.ALL_EVENTS.DELETE_NEW_ASSIGNMENT, modelName, item));
            removeOnUpdate(item, completedAssignments, new EventData(CommonConstants.ALL_EVENTS.DELETE_COMPLETED_ASSIGNMENT, modelName, item));
            removeOnUpdate(item, inProgressAssignments, new EventData(CommonConstants.ALL_EVENTS.DELETE_IN_PROGRESS_ASSIGNMENT, modelName, item));
            removeOnUpdate(item, commonBoardAssignment, new EventData(CommonConstants.ALL_EVENTS.DELETE_COMMONBOARD_ASSIGNMENT, modelName, item));
        } else {
            if (isCommonBoardAssignment(item)) {
                items = commonBoardAssignment;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_COMMONBOARD_ASSIGNMENT, modelName, item);
            } else if (isNewAssignment(state)) {
                items = newAssignments;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_NEW_ASSIGNMENT, modelName, item);
            } else if (isCompletedAssignment(state)) {
                items = completedAssignments;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_COMPLETED_ASSIGNMENT, modelName, item);

            } else if (isInProgressAssignment(state)) {
                items = inProgressAssignments;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_IN_PROGRESS_ASSIGNMENT, modelName, item);
            }
            // items is null when the state fits no group. removeOnUpdate then does nothing, and
            // the null event is never used.
            removeOnUpdate(item, items, d);
        }

    }

    /**
     * Removes the first entry whose itemId matches and sends d with that entry's former position
     * as "index". If nothing matches, no event is sent.
     */
    public void removeOnUpdate(RDItem item, ArrayList<RDItem> items, EventData d) {
        Logger.showCallStack();
        Logger.debug(TAG, "items = " + items);
        Logger.debug(TAG, "item==  = " + item);
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Logger.debug(TAG, "Count === " + i + " === " + items.get(i).getItemId() + " : " + items.get(i).getValueString("heading"));
                if (items.get(i).getItemId().equals(item.getItemId())) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                items.remove(index);
                d.setProps("index", "" + index);
                dispatchEvent(d);

            }

        }
    }

    public ArrayList<RDItem> getItemFromRDM(RDM rdm) {
        // An empty or unreadable reply line parses to null and has no items.
        if (rdm == null) return new ArrayList<RDItem>();
        return getItemsFromRDM(rdm);
    }

    /**
     * Asks the news engine for the user's assignments in "update" mode. This method does not
     * handle the reply.
     */
    public void getMyAssignments() {
        Logger.info(TAG, " calling get assignments********************");
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getAssignments");
        rdm.setRDMProperty("mode", "update");
        RDConnectionManager.getInstance().sendRDM(rdm);
    }

    /**
     * Adds values the views need to an item: a primary image URL, gallery media items, a default
     * state and a computed end time.
     */
    public void attachProps(RDItem item) {
        Logger.debug(TAG, "Inside attachProp: assigned_userId = " + item.getValueString("assigned_userId") + " ===== " + item.getProps() + " === ");

        String mediaIds = item.getValueString("mediaIds");
        String mediaTypes = item.getValueString("mediaTypes");
        String imageIdString = item.getValueString("primaryImageId");
        if (CommonUtils.isValidString(imageIdString)) {
            String imageUrl = CommonUtils.getNewsImageURL(imageIdString);
            Logger.debug(TAG, "attachProps : imageUrl = " + imageUrl);
            item.addClientLocalValue("primaryImageUrl", imageUrl);
        }
        Logger.debug(TAG, "attachProps : " + mediaIds + " : " + mediaTypes + " : " + imageIdString);
        ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
        // mediaIds and mediaTypes are read as parallel comma-separated lists. For example, "11,12"
        // with "IMAGE,VIDEO" gives an image item for 11 and a video item for 12. If the counts
        // differ, mediaItems is still attached, but it is empty.
        if (CommonUtils.isValidString(mediaIds) && CommonUtils.isValidString(mediaTypes)) {
            String[] imageIds = mediaIds.split(",");
            String[] imageTypes = mediaTypes.split(",");
            if (imageTypes.length == imageIds.length) {
                for (int i = 0; i < imageIds.length; i++) {
                    String imageUrl = CommonUtils.getNewsImageURL(imageIds[i]);
                    GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl, MEDIA_TYPE_MAP.get(imageTypes[i]).intValue());
                    items.add(gItem);
                }
            }
            item.addClientLocalValue("mediaItems", items);
        }

        String state = item.getValueString("user_state");
        // An item with no valid state is stored as UNREAD, so filtering later places it in the new
        // list.
        if (!CommonUtils.isValidString(state)) {
            state = ASSIGNMENT_STATES.UNREAD.name();
            item.addValue("user_state", state);
        }

        // The start time is converted from GMT to local time, and date_end is that time plus
        // duration. For example, a duration of 90 adds 5,400,000 ms.
        String startDateString = item.getValueString("date_start");
        if (startDateString != null) {
            startDateString = DateTimeUtil.getCurrentTimeStringFromGMT(startDateString);
            Logger.debug(TAG, "startDateString = " + startDateString);
            Integer duration = item.getValueInteger("duration");
            Date dateStart = DateTimeUtil.getDateFromString(startDateString);
            // duration is in minutes
            item.addClientLocalValue("date_end", DateTimeUtil.getDateTimeString(new Date(dateStart.getTime() + duration.intValue() * 60000)));

        }

    }

    /**
     * Does nothing for this model.
     */
    public void applyPostInsert() {
    }

    /**
     * Appends each stored item to its list in a single pass without clearing the lists first.
     * Callers must clear them before calling this, as MODEL_RELOAD does.
     */
    public void filterAssignments() {
        Logger.debug(TAG, "Inside filterAssignments : Items = " + getItems());

        for (int i = 0; i < getItems().size(); i++) {
            RDItem item = getItems().get(i);
            String state = item.getValueString("user_state");
            Logger.debug(TAG, "Inside filterAssignments : " + state);
            // The common board check runs first, so a board item goes to the common board list
            // whatever its user_state is.
            if (isCommonBoardAssignment(item)) {
                commonBoardAssignment.add(item);
            } else if (isNewAssignment(state)) {
                newAssignments.add(item);
            } else if (isCompletedAssignment(state)) {
                completedAssignments.add(item);
            } else if (isInProgressAssignment(state)) {
                inProgressAssignments.add(item);
            }
        }
    }

    /**
     * Sorts all four lists with the same newest-first order that the add and update handlers use,
     * so indexes in later events match the views.
     */
    public void sortAllAssignments() {
        Collections.sort(newAssignments, new CustomComparator());
        Collections.sort(completedAssignments, new CustomComparator());
        Collections.sort(inProgressAssignments, new CustomComparator());
        Collections.sort(commonBoardAssignment, new CustomComparator());

    }

    // newest first by creation date
    class CustomComparator implements Comparator<RDItem> {
        public int compare(RDItem o1, RDItem o2) {
            int i = 0;
            if (CommonUtils.isValidString(o1.getValueString("date_created")) && CommonUtils.isValidString(o2.getValueString("date_created"))) {
                long d1 = DateTimeUtil.getDateMillisFromString(o1.getValueString("date_created"));
                long d2 = DateTimeUtil.getDateMillisFromString(o2.getValueString("date_created"));
                if (d2 - d1 > 0)
                    i = 1;
                else if (d2 - d1 < 0)
                    i = -1;
            }
            return i;
        }
    }

    /**
     * Both UNREAD and READ count as new, so reading an assignment keeps it in the new list. A null
     * state returns false.
     */
    public static boolean isNewAssignment(String state) {
        return (ASSIGNMENT_STATES.UNREAD.name().equals(state) || ASSIGNMENT_STATES.READ.name().equals(state));
    }

    public static boolean isUnreadAssignment(String state) {
        return (ASSIGNMENT_STATES.UNREAD.name().equals(state));
    }

    public static boolean isInProgressAssignment(String state) {

        return (ASSIGNMENT_STATES.ACCEPTED.name().equals(state));
    }

    /**
     * The null check comes first, so an item without a state is never treated as completed.
     */
    public static boolean isCompletedAssignment(String state) {
        return (state != null && ((state.equals(ASSIGNMENT_STATES.COMPLETED.name()) || state.equals(ASSIGNMENT_STATES.REJECTED.name()) || state.equals(ASSIGNMENT_STATES.COMPLETED.name())
                || state.equals(ASSIGNMENT_STATES.EXPIRED.name()) || state.equals(ASSIGNMENT_STATES.PUBLISHED.name()) || state.equals(ASSIGNMENT_STATES.REVIEW_REJECTED.name())
                || state.equals(ASSIGNMENT_STATES.CANCELLED.name()))));
    }

    /**
     * Each count is the current size of its list. It reflects the last rebuild or event, not a new
     * fetch.
     */
    public int getNewAssignmentCount() {
        return (newAssignments != null ? newAssignments.size() : 0);
    }

    public int getInProgressAssignmentCount() {
        return (inProgressAssignments != null ? inProgressAssignments.size() : 0);
    }

    public int getCompletedAssignmentCount() {
        return completedAssignments.size();
    }

    /**
     * Counts only open common board items, which are the ones getCommonBoardAssignments returns
     * for OPEN.
     */
    public int getCommonBoardCount() {
        ArrayList<RDItem> items = getCommonBoardAssignments(CommonBoardActivity.TAB_COMMON_BOARD.OPEN);
        return (items != null ? items.size() : 0);
    }

    /**
     * Requests assignments only while the base model holds no items. After that, fresh data comes
     * through events.
     */
    public void refreshModelData() {
        if (getItems().size() == 0) {
            getMyAssignments();
        }

    }

    /**
     * Builds a new list on every call. It filters by assignment_state, not by the user's state:
     * OPEN takes IN_PROGRESS or APPROVED, and CLOSED takes only CLOSED. Items with any other value
     * appear in neither list.
     */
    public ArrayList<RDItem> getCommonBoardAssignments(CommonBoardActivity.TAB_COMMON_BOARD tab) {
        ArrayList<RDItem> list = new ArrayList<RDItem>();

        switch (tab) {
        case OPEN:
            for (int i = 0; i < commonBoardAssignment.size(); i++) {
                RDItem item = commonBoardAssignment.get(i);
                if (item != null) {
                    String assignmentState = item.getValueString("assignment_state");

                    if (assignmentState != null && (assignmentState.equals("IN_PROGRESS") || assignmentState.equals("APPROVED"))) {
                        list.add(item);
                    }
                }
            }
            break;
        case CLOSED:
            for (int i = 0; i < commonBoardAssignment.size(); i++) {
                RDItem item = commonBoardAssignment.get(i);
                if (item != null) {
                    String assignmentState = item.getValueString("assignment_state");
                    if (assignmentState != null && assignmentState.equals("CLOSED")) {
                        list.add(item);
                    }
                }
            }
            break;
        }

        return list;
    }

    /**
     * Returns the model's own list, not a copy, so callers see later changes. A tab with no
     * matching case returns null.
     */
    public ArrayList<RDItem> getAssignmentsByTab(CommonConstants.TAB_ASSIGNMENTS tab) {
        Logger.debug(TAG, "Inside getAssignmentsByTab :" + tab);
        ArrayList<RDItem> assignments = null;
        switch (tab) {
        case NEW:
            assignments = newAssignments;
            break;
        case IN_PROGRESS:
            assignments = inProgressAssignments;
            break;
        case COMPLETED:
            assignments = completedAssignments;
            break;

        }
        Logger.debug(TAG, "Inside getAssignmentsByTab :" + assignments);
        return assignments;
    }

    /**
     * An item is a common board item only if its type is COMMONBOARD and it is unassigned or
     * assigned to another user. A board assignment held by the current user falls through to the
     * state-based lists.
     */
    public static boolean isCommonBoardAssignment(RDItem item) {
        String userId = item.getValueString("assigned_userId");
        String type = item.getValueString("assignment_type");
        Logger.error(TAG, "isCommonBoardAssignment userId=" + userId + " : " + RDUserModel.getModel().getMyUserId() + " : type = " + type + " : " + item.getItemId() + " : " + item);
        return (ASSIGNMENT_TYPE.COMMONBOARD.name().equals(type) && (!CommonUtils.isValidString(userId) || !userId.equals(RDUserModel.getModel().getMyUserId())));
    }

    /**
     * Sends the new state for one assignment. The id and state are set as attributes so the
     * RDM_RESPONSE branch of onNotify can read them from the reply and send them on in its success
     * or failure event.
     */
    public void updateAssignmentState(String itemId, String state) {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateAssignmentState");
        rdm.setRDMAttribute("assignmentId", itemId);
        rdm.setRDMProperty("assignmentId", itemId);
        rdm.setRDMProperty("state", state);
        rdm.setRDMAttribute("state", state);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    /**
     * An item is editable if it is not a common board item and its state is neither new nor
     * completed. An own ACCEPTED assignment, for example, passes.
     */
    public static boolean isEditableAssignment(RDItem item) {
        return !isCommonBoardAssignment(item) && !isNewAssignment(item.getValueString("user_state"))
                && !isCompletedAssignment(item.getValueString("user_state"));
    }

    /**
     * Groups items for map markers by color: red holds new items, green holds in-progress items,
     * and blue holds open common board items. Red and green are the model's live lists, while blue
     * is a freshly filtered copy.
     */
    public HashMap<String, ArrayList<RDItem>> getAssignmentMarkerObjects() {

        HashMap<String, ArrayList<RDItem>> items = new HashMap<String, ArrayList<RDItem>>();
        items.put("red", newAssignments);
        items.put("green", inProgressAssignments);
        items.put("blue", getCommonBoardAssignments(CommonBoardActivity.TAB_COMMON_BOARD.OPEN));

        return items;
    }

}
