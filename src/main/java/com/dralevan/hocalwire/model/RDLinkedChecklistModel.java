/*
 * Keeps a single shared cache of checklist items linked to feeds or assignments, and asks the news
 * engine for missing ones. A full fetch is sent when the base model reports MODEL_READY. Lookups
 * either filter the cached items by type and owner id, or resolve a comma-separated id list
 * against the cache. Any id that is not cached triggers a targeted request for that feed. The
 * request only runs for a logged-in user, so lookups can return partial lists until the server's
 * update arrives.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

public class RDLinkedChecklistModel extends RDBaseModel {
    private static final String TAG = "RDLinkedChecklistModel";
    /**
     * Only assigned once the model is fully initialized, and volatile, so a thread that skips the
     * lock never sees a half-built model.
     */
    private static volatile RDLinkedChecklistModel instance=null;
    /**
     * The constant names are sent as the request's type property and compared against each item's
     * "type" value.
     */
    private enum TYPE { FEED, ASSIGNMENT };
    private RDLinkedChecklistModel() {
    }

    public static RDLinkedChecklistModel getModel() {
        if (instance == null) {
            synchronized (RDLinkedChecklistModel.class) {
                if (instance == null) {
                    RDLinkedChecklistModel model = new RDLinkedChecklistModel();
                    model.modelName = "LINKED_CHECKLIST_MODEL";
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
        Logger.debug(TAG, "initialize RDLinkedChecklistModel");

        // Registers UPDATE_LINKED_CHECKLIST as the action this model handles.
        rdmAction = new ArrayList();
        rdmAction.add("UPDATE_LINKED_CHECKLIST");

        addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
    }

    @Override
    public void attachProps(RDItem item) {
        Logger.debug(TAG, "Insde attachProp : RDLinkedChecklistModel = " + item.getItemId() + " : " +item);
    }

    @Override
    public void onNotify(EventData data) {
        super.onNotify(data);
        Logger.debug(TAG, "Inside onNotify: " + modelName + " : " + data.getEventName());
        if (data.getEventName() == CommonConstants.ALL_EVENTS.MODEL_READY) {
            // With both arguments null, this sends a full "update" fetch rather than a targeted
            // one.
            getLinkedChecklist(null, null);
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_UPDATE)) {

        }
    }

    /**
     * Does nothing for a guest user. Each of linkedId and type is attached only when
     * CommonUtils.isValidString accepts it. When both are null the request carries mode=update
     * instead.
     */
    public void getLinkedChecklist(String linkedId, String type) {
        if (!RDConnectionManager.getInstance().isLoggedInUser()) {
            Logger.info(TAG, "Calling getLinkedChecklist: NOT LOGGED IN.");
            return;
        }
        Logger.info(TAG, "Calling getLinkedChecklist: " + linkedId + " : " + type);
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getLinkedChecklist");
        if (CommonUtils.isValidString(linkedId)) rdm.setRDMProperty("linkedId", linkedId);
        if (CommonUtils.isValidString(type)) rdm.setRDMProperty("type", type);
        if (linkedId == null && type == null) rdm.setRDMProperty("mode", "update");

        RDNetworkHandler.getInstance().sendRDM(rdm);
    }
    /**
     * Reads only the local cache and never sends a request, unlike the two-argument overload.
     */
    public ArrayList<RDItem> getFeedChecklistItems(String feedId) {
        return filteredList(feedId, TYPE.FEED);
    }
    /**
     * Returns the cached items for each comma-separated id in linkedChecklist, in list order.
     * Tokens are not trimmed, so "a, b" looks up "a" and " b". Example: with "a,b" and only "a"
     * cached, it returns [a] and sends one request with linkedId=feedId and type=ASSIGNMENT. The
     * result holds only what was cached at call time. A null list returns an empty list and sends
     * nothing.
     */
    public  ArrayList<RDItem> getAssignmentChecklistItems(String feedId, String linkedChecklist) {
        Logger.debug(TAG, "Inside getAssignmentChecklistItems: " + feedId + " : " + linkedChecklist);
        ArrayList<RDItem> items = new ArrayList<>();
        if (linkedChecklist != null) {
            boolean needRequest=false;
            String[] tokens = linkedChecklist.split(",");
            for (int i=0;i<tokens.length; i++) {
                String id = tokens[i];
                RDItem item = getItem(id);
                if (item != null) {
                    Logger.debug(TAG, "Inside getAssignmentChecklistItems: id = " + id + " : ItemId = " + item.getItemId() +"  : " + item);
                    items.add(item);
                } else {
                    needRequest = true;
                }
            }
            Logger.debug(TAG, "Inside getAssignmentChecklistItems: needRequest" + needRequest);
            if (needRequest) {
                // One request covers all missing ids, since the feed id, not the missing item ids,
                // is sent.
                getLinkedChecklist(feedId, TYPE.ASSIGNMENT.name());
            }
        }
        return items;
    }

    /**
     * Same lookup as getAssignmentChecklistItems, but the follow-up request for missing ids uses
     * type FEED.
     */
    public  ArrayList<RDItem> getFeedChecklistItems(String feedId, String linkedChecklist) {
        Logger.debug(TAG, "Inside getFeedChecklistItems: " + feedId + " : " + linkedChecklist);
        ArrayList<RDItem> items = new ArrayList<>();
        if (linkedChecklist != null) {
            boolean needRequest=false;
            String[] tokens = linkedChecklist.split(",");
            for (int i=0;i<tokens.length; i++) {
                String id = tokens[i];
                RDItem item = getItem(id);
                if (item != null) {
                    Logger.debug(TAG, "Inside getAssignmentChecklistItems: id = " + id + " : ItemId = " + item.getItemId() +"  : " + item);
                    items.add(item);
                } else {
                    needRequest = true;
                }
            }
            Logger.debug(TAG, "Inside getAssignmentChecklistItems: needRequest" + needRequest);
            if (needRequest) {
                getLinkedChecklist(feedId, TYPE.FEED.name());
            }
        }
        return items;
    }
    /**
     * Keeps items whose "type" equals the enum name and whose "extId" equals feedId. feedId is
     * dereferenced for every item, so it must be non-null whenever the cache has entries.
     */
    private ArrayList<RDItem> filteredList(String feedId, TYPE type ) {
        Logger.debug(TAG, "Items  = " + items);
        ArrayList<RDItem> feedItems = new ArrayList<RDItem>();
        if (items != null) {
            for (int i= 0; i< items.size(); i++) {
                RDItem item = items.get(i);
                Logger.debug(TAG, "Inside filteredList : " + item.getValueString("type") + " ; " +
                                item.getValueString("extId") + " : " + feedId);
                if (type.name().equals(item.getValueString("type")) && feedId.equals(item.getValueString("extId"))) {
                    feedItems.add(item);
                }
            }
        }
        return feedItems;
    }
}
