/*
 * Splits news feed items into three lists (pending, submitted, reviewed) by their "state" value,
 * keeps each list ordered newest first, and sends list-specific events with positions so views can
 * update single rows. Item events from the base model arrive in onNotify and are applied under
 * MUTEXOBJECT. There, add, update and remove calls change the lists and dispatch the matching
 * ADD_/UPDATE_/DELETE_ event with an "index" prop, followed by FEED_COUNT_CHANGED. A reload
 * rebuilds all three lists from the base item list. Other methods send create, submit, delete and
 * fetch requests to the news engine.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RDNewsFeedModel extends RDBaseModel {

    /**
     * IN_REVIEW, ASSIGNED, REOPENED and RESUBMITTED all count as submitted. ACCEPTED and REJECTED
     * count as reviewed. DELETED belongs to no list.
     */
    public enum FEED_STATE {
        PENDING, SUBMITTED, IN_REVIEW, ASSIGNED, ACCEPTED, REJECTED, DELETED, REOPENED, RESUBMITTED;
    }

    private static volatile RDNewsFeedModel instance=null;
    private String TAG = "NewsFeedModel:";

    /**
     * The three lists are the views' row sources. Each is sorted by CustomComparator, so the
     * "index" props in dispatched events refer to positions in these sorted lists.
     */
    private ArrayList<RDItem> pendingFeeds = new ArrayList<>();
    private ArrayList<RDItem> submittedFeeds = new ArrayList<>();
    private ArrayList<RDItem> reviewedFeeds = new ArrayList<>();

    /**
     * Replaced on every call to getTempCreateFeedItem.
     */
    private RDItem currentCreateFeedItem;

    private RDNewsFeedModel(){
    }

    public static RDNewsFeedModel getModel() {
        if (instance == null) {
            synchronized (RDNewsFeedModel.class) {
                if (instance == null) {
                    // Fully initialized before being published to instance, so a thread that skips
                    // the lock never sees a half-built model.
                    RDNewsFeedModel model = new RDNewsFeedModel();
                    model.modelName = "NEWS_FEED";
                    model.initialize();
                    model.initializeCommon();
                    instance = model;
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize() {

        rdmAction = new ArrayList();
        rdmAction.add("UPDATE_NEWS_FEED");

        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_ADD,this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE,this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE,this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR,this);
    }

    @Override
    public void onNotify(EventData data) {
        super.onNotify(data);
        Logger.info(TAG, "On notify in news feed model" + data.getEventName() + " : " + data.getModelName());
        // Runs outside the lock and fetches only for a logged-in user.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
            if (RDUserModel.getModel().isLoggedInUser()) {
                getMyFeeds();
            }
        }
       synchronized (MUTEXOBJECT) {
           // Every branch below also requires the event's model name to equal this model's, so
           // events meant for other models are ignored.
           if ( data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR) && data.getModelName().equals(modelName)) {
               //all data must be deleted from local modal
               clearLocalData();
           }
           if ( data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD) && data.getModelName().equals(modelName)) {
               // Clearing first is required because filterFeeds appends, so rebuilding without it
               // would duplicate every feed.
               clearLocalData();
               filterFeeds();
               sortAllFeeds();
               EventData d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_ALL_FEED_VIEWS, modelName);
               // Index 0 tells views to show the lists from the top.
               d.setProps("index", "0");
               dispatchEvent(d);
               dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
           }
           if ( data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD) && data.getModelName().equals(modelName)) {
               Logger.info(TAG,"model add for data"+""+data.getAddedItem());
               handleModelAdd(data.getAddedItem());
               dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
           }
           if ( data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_UPDATE) && data.getModelName().equals(modelName)) {
               Logger.info(TAG,"model update for data***************"+""+data.getAddedItem());
               handleModelUpdate(data.getAddedItem());
               dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
           }
           if ( data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE) && data.getModelName().equals(modelName)) {
               handleModelRemove(data.getAddedItem(), false);
               dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
           }
       }
        Logger.debug(TAG,"No of items in the model = "+ (getItems() != null ? getItems().size() : "Null"));

    }

    private void clearLocalData() {
        pendingFeeds.clear();
        reviewedFeeds.clear();
        submittedFeeds.clear();
    }
    /**
     * Appends the item to the list for its state, re-sorts, then finds the item's new position by
     * id and sends that as "index". Example: a PENDING item newer than every other entry ends at
     * index 0, so ADD_PENDING_FEED carries index "0". States outside the three groups are ignored.
     * The item is appended without a duplicate check.
     */
    public void handleModelAdd(RDItem item){
        Logger.info(TAG,"Handle model add called"+""+item.toString());
        ArrayList<RDItem> items = null;
        String state = item.getValueString("state");
        EventData d = null;
        int index = -1;
        if (isPending(state)) { //pending
            items = pendingFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_PENDING_FEED,modelName,item);
        } else if (isReviewed(state)) { //reviewed
            items = reviewedFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_REVIEWED_FEED,modelName,item);
        } else if (isSubmitted(state) ){ // submitted
            items = submittedFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.ADD_SUBMITTED_FEED,modelName,item);
        } else {
            return;
        }
        if(items!=null){
            items.add(item);
            Logger.info(TAG,"After item added *************"+items);
            Collections.sort(items, new CustomComparator());
            for (int i=0; i< items.size(); i++) {
                RDItem iThItem = items.get(i);
                if (iThItem.getItemId().equals(item.getItemId())) {
                    index = i;
                    break;
                }
            }
            //dispatch add event
            if (index > -1) {//add event dispatched since index > -1, indicates the item exist in our models.
                d.setProps("index", "" + index);
                Logger.info(TAG, "dispatching event from model" + d.getEventName());
                dispatchEvent(d);
            }
        }
    }

    /**
     * after update, from notification time, update event will be dispatched with old index (oldIndex)
     * and new index (index)
     * @param item
     */
    public void handleModelUpdate(RDItem item) {
        Logger.info(TAG,"handle model update is called****************");
        ArrayList<RDItem> items = null;
        String state = item.getValueString("state");
        EventData d = null;
        int oldIndex = -1, index = -1;
        if (isPending(state)) {//pending
            items = pendingFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_PENDING_FEED,modelName,item);
        } else if (isSubmitted(state)) {//submitted
            items = submittedFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_SUBMITTED_FEED,modelName,item);
        } else if (isReviewed(state)) { //reviewed
            items = reviewedFeeds;
            d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_REVIEWED_FEED,modelName,item);
        } else {
            return;//neglect other state as of now
        }
        if (items != null) {
            Logger.info(TAG, "decided model event is:" + d.getEventName());
            // contains relies on RDItem's equals, while positions below are matched by item id.
            if (items.contains(item)) { // updating in the same list
                int i;
                // oldIndex must be read before sorting, because the sort moves the item.
                for (i = 0; i < items.size(); i++) {
                    RDItem iThItem = items.get(i);
                    if (iThItem.getItemId().equals(item.getItemId())) {
                        oldIndex = i;
                        break;
                    }
                }
                Collections.sort(items, new CustomComparator());
                for (i = 0; i < items.size(); i++) {
                    RDItem iThItem = items.get(i);
                    if (iThItem.getItemId().equals(item.getItemId())) {
                        index = i;
                        break;
                    }
                }
                d.setProps("index", "" + index);
                d.setProps("oldIndex", "" + oldIndex);
                dispatchEvent(d);
            } else {
                //move one item to another item case
                Logger.info(TAG, "model remove and add case********************");
                // fromUpdate=true searches all three lists, because the item now carries its new
                // state and the old list cannot be derived from it.
                handleModelRemove(item,true);
                handleModelAdd(item);
            }
        }
    }
    /**
     * Without fromUpdate, only the list matching the item's current state is searched, and a
     * DELETED or unknown state removes nothing.
     */
    public void handleModelRemove(RDItem item, boolean fromUpdate){
        Logger.info(TAG,"Handle model remove called"+""+item.toString());
        String state = item.getValueString("state");
        if (fromUpdate) {
            removeOnUpdate(item, pendingFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_PENDING_FEED, modelName, item));
            removeOnUpdate(item, submittedFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_SUBMITTED_FEED, modelName, item));
            removeOnUpdate(item, reviewedFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED, modelName, item));
        } else {
            ArrayList<RDItem> items = null;
            EventData d = null;
            if (isPending(state)) {//pending
                items = pendingFeeds;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_PENDING_FEED, modelName, item);
            } else if (isSubmitted(state)) { //submitted
                items = submittedFeeds;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_SUBMITTED_FEED, modelName, item);
            } else if (isReviewed(state)) { // reviewed
                items = reviewedFeeds;
                d = new EventData(CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED, modelName, item);
            } else {
                return;
            }
            removeOnUpdate(item, items, d);
        }
    }

    /**
     * Removes the first entry with the same item id and dispatches d with the position it was
     * removed from. If no entry matches, nothing is removed or dispatched.
     */
    public void removeOnUpdate(RDItem item, ArrayList<RDItem> items, EventData d) {
        int index = -1;
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                RDItem iThItem = items.get(i);
                if (iThItem.getItemId().equals(item.getItemId())) {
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

    /**
     * Requests all of the user's feeds in update mode. The lists are filled later from the
     * resulting model events, not from a return value.
     */
    public void getMyFeeds() {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsFeed");
        rdm.setRDMProperty("mode", "update");
        RDConnectionManager.getInstance().sendRDM(rdm);
    }

    /**
     * Adds client-side values before insertion. When primaryImageId is valid it stores
     * primaryImageUrl. When both media strings are valid it stores mediaItems, which stays an
     * empty list if the counts differ. Example: mediaIds "a,b" with mediaTypes "img" gives lengths
     * 2 and 1, so no gallery items are built.
     */
    @Override
    public void attachProps(RDItem item) {
        Logger.info(TAG, "attach prop of news feed model : " + item);
        String mediaIds = item.getValueString("mediaIds");
        String mediaTypes = item.getValueString("mediaTypes");
        String imageIdString = item.getValueString("primaryImageId");
        if (CommonUtils.isValidString(imageIdString)) {
            String imageUrl;
            imageUrl = CommonUtils.getNewsImageURL(imageIdString);
            Logger.debug(TAG,"attachProps : imageUrl = " + imageUrl);
            item.addClientLocalValue("primaryImageUrl", imageUrl);
        }

        Logger.debug(TAG,"attachProps : " + mediaIds + " : " + mediaTypes + " : " + imageIdString);
        ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
        if (CommonUtils.isValidString(mediaIds) && CommonUtils.isValidString(mediaTypes)) {
            String[] imageIds = mediaIds.split(",");
            String[] imageTypes = mediaTypes.split(",");
            if (imageTypes.length == imageIds.length) {
                for (int i=0; i< imageIds.length; i++) {
                    String imageUrl;
                    imageUrl = CommonUtils.getNewsImageURL(imageIds[i]);
                    GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl, CommonUtils.getMediaType(imageTypes[i]));
                    gItem.setFileName(imageIds[i]);
                    items.add(gItem);
                }
            }
            Logger.info(TAG,"mediaItems***************"+items);
            item.addClientLocalValue("mediaItems", items);
        }


        //update date created millis and local date created.
        String dateMillis = item.getValueString("date_created_millis", true);
        // Only when no millis value is present is date_news converted from GMT to local time. Both
        // the millis and the local string are then cached.
        if (!CommonUtils.isValidString(dateMillis)) {
            String localDateNews = DateTimeUtil.getCurrentTimeStringFromGMT(item.getValueString("date_news"));
            item.addClientLocalValue("date_created_millis", "" + DateTimeUtil.getDateMillisFromString(localDateNews));
            item.addClientLocalValue("date_news_local", localDateNews);
        }

    }

    @Override
    public void applyPostInsert() {

    }

    /**
     * Copies every prop of the item into the request, so each prop value must be a String or the
     * cast fails. feedId is set last and overrides any feedId prop. This request goes through
     * sendRDMSync, while the other requests here use sendRDM.
     */
    public void createNewsFeed(RDItem item, boolean isSubmit) {
        //these properties are created by using item
        RDM rdm;
        if (isSubmit) {
            rdm = new RDM("com.rdes.engine.news.RDNewsEngine#submitNewsFeed");
        } else {
            rdm = new RDM("com.rdes.engine.news.RDNewsEngine#createNewsFeeds");
        }
        Iterator<String> itor = item.getProps().keySet().iterator();
        while (itor.hasNext()) {
            String key = itor.next();
            String val = (String) item.getProps().get(key);
            rdm.setRDMProperty(key, val);
        }
        rdm.setRDMProperty("feedId", item.getItemId());
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    public void deleteNewsFeed(String itemId) {
        Logger.info(TAG, "deleting feed with id:" + itemId);
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#deletenNewsFeed");
        rdm.setRDMProperty("feedId", itemId);
         RDConnectionManager.getInstance().sendRDM(rdm);
    }

    public void filterFeeds() {
        // Appends to the lists without clearing them, so callers clear first, as the reload branch
        // does. Items whose state fits no group are skipped.
        for (int i = 0 ; i < getItems().size();i++) {
            RDItem item = getItems().get(i);
            String state = item.getValueString("state");
            if (isPending(state)) {// pending
                pendingFeeds.add(getItems().get(i));
            } else if (isSubmitted(state)) { //submitted
                submittedFeeds.add(getItems().get(i));
            } else if (isReviewed(state)) { //reviewed
                reviewedFeeds.add(getItems().get(i));
            }
        }

    }

    //sorting
    public void sortAllFeeds() {
        Collections.sort(pendingFeeds, new CustomComparator());
        Collections.sort(submittedFeeds, new CustomComparator());
        Collections.sort(reviewedFeeds, new CustomComparator());
    }

    /**
     * Returns the live list rather than a copy. Callers see later changes, and any changes they
     * make alter the model's own list.
     */
    public ArrayList<RDItem> getPendingViews() {
        Logger.info(TAG, "returning pending feeds" + pendingFeeds);
        return pendingFeeds;
    }

    public ArrayList<RDItem> getSubmittedViews(){
        return submittedFeeds;
    }

    public ArrayList<RDItem> getReViewedViews(){
        return reviewedFeeds;
    }

    public RDItem getTempCreateFeedItem() {
        //create a new feed item and return
        currentCreateFeedItem = new RDItem("temp_"+System.currentTimeMillis(), modelName);
        return currentCreateFeedItem;
    }

    // orders items by creation date, newest first
    class CustomComparator implements Comparator<RDItem> {

        @Override
        public int compare(RDItem o1, RDItem o2) {
            // Example: o1 created at 1000 ms and o2 at 2000 ms gives d2 - d1 = 1000 > 0, so
            // compare returns 1 and o2 sorts ahead of o1.
            long d1 = DateTimeUtil.getDateMillisFromString(o1.getValueString("date_created"));
            long d2 = DateTimeUtil.getDateMillisFromString(o2.getValueString("date_created"));
            if (d2 - d1 > 0) {
                return 1;
            } else if (d2 - d1 < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    //utility methods
    public static boolean isPending(String state) {
        // state must be non-null here and in the other state checks, since equals is called on it.
        return state.equals(FEED_STATE.PENDING.name());
    }
    public static boolean isSubmitted(String state) {
        return (state.equals(FEED_STATE.SUBMITTED.name()) ||
                state.equals(FEED_STATE.IN_REVIEW.name()) ||
                state.equals(FEED_STATE.ASSIGNED.name()) ||
                state.equals(FEED_STATE.REOPENED.name()) ||
                state.equals(FEED_STATE.RESUBMITTED.name()));
    }

    public static boolean isReviewed(String state) {
        return (state.equals(FEED_STATE.REJECTED.name()) ||
                state.equals(FEED_STATE.ACCEPTED.name()));
    }

    public static boolean isAccepted(String state) {
        return (state.equals(FEED_STATE.ACCEPTED.name()));
    }

    public static boolean isRejected(String state) {
        return (state.equals(FEED_STATE.REJECTED.name()));
    }
    public static boolean isReOpened(String state) {
        return (state.equals(FEED_STATE.REOPENED.name()));
    }

    public int getPendingFeedsCount() {
        return pendingFeeds.size();
    }

    public int getSubmittedFeedsCount() {
        return submittedFeeds.size();
    }

    public int getReviewedFeedsCount() {
        return reviewedFeeds.size();
    }

    /**
     * Scans only reviewedFeeds, so the result reflects the last reload or events and not items
     * missing from that list.
     */
    public ArrayList<RDItem> getAcceptedFeeds() {
        ArrayList<RDItem> accepted = new ArrayList<>();
        for (int i=0; reviewedFeeds !=null && i< reviewedFeeds.size(); i++) {
            RDItem item = reviewedFeeds.get(i);
            String state = item.getValueString("state");
            if (FEED_STATE.ACCEPTED.name().equals(state)) {
                accepted.add(item);
            }
        }
        return accepted;
    }

    /**
     * Uses the same scan as getAcceptedFeeds and returns only its size.
     */
    public int getAcceptedFeedsCount() {
        ArrayList<RDItem> accepted = new ArrayList<>();
        for (int i=0; reviewedFeeds !=null && i< reviewedFeeds.size(); i++) {
            RDItem item = reviewedFeeds.get(i);
            String state = item.getValueString("state");
            if (FEED_STATE.ACCEPTED.name().equals(state)) {
                accepted.add(item);
            }
        }
        return accepted.size();
    }

    @Override
    public void refreshModelData() {
        // Fetches only when the base item list is empty and the user is logged in. A non-empty
        // model is never refreshed here.
        if (getItems().size()==0) {
            if (RDUserModel.getModel().isLoggedInUser()) {
                getMyFeeds();
            }
        }
    }
}
