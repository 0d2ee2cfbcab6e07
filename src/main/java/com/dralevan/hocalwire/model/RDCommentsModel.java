/*
 * Lazily created singleton model for news comments that sends request messages (RDM) to fetch,
 * add, delete and report comments, and turns the matching responses into status events. initialize
 * lists the model's actions and subscribes it to login, RDM response and persistence events.
 * onNotify first passes every event to the base class; then, for an RDM response whose model name
 * equals one of four request names, it re-dispatches that response's errorCode as a status event.
 * attachProps adds client-local values to an item: an avatar URL, gallery items for its media ids
 * and a created date in millis. getCommentItems filters the shared item list by news id.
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

public class RDCommentsModel extends RDBaseModel
{
    private String TAG = "NEWS_COMMENTS";

    /**
     * volatile is what lets the double-checked locking in getModel publish a fully built instance
     * to other threads.
     */
    private static volatile RDCommentsModel instance = null;

    private ArrayList<RDItem> selectedChannels = new ArrayList<RDItem>();

    private RDCommentsModel()
    {

    }

    public static RDCommentsModel getModel()
    {
        if (instance == null)
        {
            synchronized (RDCommentsModel.class)
            {
                if (instance == null)
                {
                    RDCommentsModel model = new RDCommentsModel();
                    model.modelName = "NEWS_COMMENTS";
                    model.initialize();
                    model.initializeCommon();
                    // The field is assigned only after initialize and initializeCommon have run,
                    // so a thread that passes the unsynchronized null check never sees a half-set
                    // model.
                    instance = model;
                }
            }
        }
        return instance;
    }


    @Override
    public void initialize()
    {
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_NEWS_COMMENT");
        rdmAction.add("com.rdes.engine.news.RDNewsEngine#addNewsComment:response");
        rdmAction.add("com.rdes.engine.news.RDNewsEngine#updateNewsComment:response");
        // RDM_RESPONSE is the only event that onNotify below branches on; LOGIN_SUCCESS and
        // PERSISTENCE_RETRIEVED are handled only by the base class.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);
        addListener(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED, this);

    }

    @Override
    public void attachProps(RDItem item)
    {

        // item must be non-null, because getItemId is called on it before any check.
        Logger.info(TAG, "Attach prop for item is called" + item.getItemId() + "timeStamp" + item.getValueString("timeStamp"));
        String userId = item.getValueString("userId");

        // avatarUrl is set only when both the userId and the URL built from it are valid strings;
        // otherwise the key stays absent.
        if (CommonUtils.isValidString(userId))
        {
            String url = CommonUtils.getImageUrl(userId, true, CommonConstants.IMAGE_TYPE_COMMENTS);
            if (CommonUtils.isValidString(url))
            {
                item.addClientLocalValue("avatarUrl", url);
            }
        }

        String mediaIds = item.getValueString("mediaIds");

        //attach media
        ArrayList<GalleryItem> items = new ArrayList<>();
        if (CommonUtils.isValidString(mediaIds))
        {
            // The ids are split on commas without trimming, so "a,b" gives two gallery items with
            // ids "a" and "b", while "a, b" gives "a" and " b".
            String[] imageIds = mediaIds.split(",");

            for (int i = 0; i < imageIds.length; i++)
            {
                String imageUrl = CommonUtils.getImageUrl(imageIds[i], false, CommonConstants.IMAGE_TYPE_COMMENTS);

                GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl, GalleryItem.MEDIA_TYPE_IMAGE);
                items.add(gItem);
            }

            // mediaItems is only added when mediaIds is valid, so readers see no key at all rather
            // than an empty list.
            item.addClientLocalValue("mediaItems", items);
        }

        //calculate timestamp event created date
        String dateMillis = item.getValueString("date_created_millis");
        Logger.info(TAG,"Date created millis existing fetched"+dateMillis);

        // getValueString checks server props and then client props, so a date from the server or
        // from an earlier call is kept and the conversion runs once per item.
        if (!CommonUtils.isValidString(dateMillis))
        {
            // If timeStamp is absent, the current time stands in for the creation time.
            Long l = item.getValueLong("timeStamp");
            if(l==null)
            {
                l = System.currentTimeMillis();
            }

            String date = DateTimeUtil.getDateFromMillis(l);

            Logger.info(TAG, "Timestamp from server:" + date);

            // Millis become a date string, pass through the GMT-based conversion and become millis
            // again; the result is stored as a decimal string so both getValueString and
            // getValueLong can read it.
            item.addClientLocalValue("date_created_millis", "" + DateTimeUtil.getDateMillisFromString(DateTimeUtil.getCurrentTimeStringFromGMT(date)));
            Logger.info(TAG, "Time after converting:" + item.getValueString("date_created_millis"));
        }

    }

    @Override
    public void onNotify(EventData data)
    {
        // The base class handles the event first, before any status event is dispatched from here.
        super.onNotify(data);
        Logger.info(TAG, "model item length**************" + getItems().size() + "data action" + data.getEventName() + "has rdm" + data.getRdm());


        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RESPONSE))
        {
            // The event's model name carries the full request name, so each request type maps to
            // its own status event, for example addNewsComment to ADD_COMMENT_STATUS.
            if (data.getRdm() != null
                    && "com.rdes.engine.news.RDNewsEngine#addNewsComment".equals(data.getModelName()))
            {
                Logger.info(TAG, "Add comment response came" + data.getRdm());
                // errorCode is forwarded unchecked and may be null; success or failure is left to
                // whoever listens for the status event.
                String errorCode = data.getRdm().getRDMAttribute("errorCode");
                Logger.info(TAG, "Add comment status code" + errorCode);

                    EventData d = new EventData(CommonConstants.ALL_EVENTS.ADD_COMMENT_STATUS, this.modelName);
                    d.setProps("errorCode", errorCode);
                    dispatchEvent(d);

            }
            else if (data.getRdm() != null
                    && "com.rdes.engine.news.RDNewsEngine#reportNewsComment".equals(data.getModelName()))
            {
                String errorCode = data.getRdm().getRDMAttribute("errorCode");
                Logger.info(TAG, "Add comment status code" + errorCode);


                EventData d = new EventData(CommonConstants.ALL_EVENTS.REPORT_COMMENT_STATUS, this.modelName);
                d.setProps("errorCode", errorCode);
                dispatchEvent(d);

            }
            else if (data.getRdm() != null
                    && "com.rdes.engine.news.RDNewsEngine#updateNewsComment".equals(data.getModelName()))
            {
                String errorCode = data.getRdm().getRDMAttribute("errorCode");
                Logger.info(TAG, "delete comment status code" + errorCode);
                EventData d = new EventData(CommonConstants.ALL_EVENTS.DELETE_COMMENT_STATUS, this.modelName);
                d.setProps("errorCode", errorCode);
                dispatchEvent(d);
            }
            else if (data.getRdm() != null
                    && "com.rdes.engine.news.RDNewsEngine#getNewsComments".equals(data.getModelName()))
            {
            String errorCode = data.getRdm().getRDMAttribute("errorCode");
                EventData d = new EventData(CommonConstants.ALL_EVENTS.LOAD_COMMENT_STATUS, this.modelName);
                d.setProps("errorCode", errorCode);
                dispatchEvent(d);
            }
        }


    }

    @Override
    public void refreshModelData()
    {

    }

    public void getComments(String newsId)
    {
        Logger.info(TAG, "Calling get comments*************");
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsComments");
        rdm.setRDMProperty("1", "news_id", newsId);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    public void addComment(String tempId,String message, String newsIdPassed)
    {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#addNewsComment");
        rdm.setRDMProperty("1", "news_id", newsIdPassed);
        rdm.setRDMProperty("1", "comment", message);
        // tempId travels as tempImageKey, the same key addMoreNewsDetails uses.
        rdm.setRDMProperty("1", "tempImageKey", tempId);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    public void addMoreNewsDetails(String tempId,String message, String newsIdPassed,String parentNewsId)
    {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#addNewsChange");
        rdm.setRDMProperty("1", "news_id", newsIdPassed);
        rdm.setRDMProperty("1", "comment", message);
        rdm.setRDMProperty("1", "parentNewsId", parentNewsId);
        rdm.setRDMProperty("1","tempImageKey",tempId);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    public void deleteComment(String id)
    {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsComment");
        // Deletion is sent as an update that sets the comment's state to DELETED.
        rdm.setRDMProperty("1", "state", "DELETED");
        rdm.setRDMProperty("1","comment_id",id);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }

    public void reportComment(String text,String id)
    {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#reportNewsComment");
        rdm.setRDMProperty("1", "state", "REPORTED");
        rdm.setRDMProperty("1", "comment_id", id);
        rdm.setRDMProperty("1","report_message",text);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }


    /**
     * Returns null when there are no items or newsId is null; otherwise returns a new list, which
     * is empty if nothing matches.
     */
    public ArrayList<RDItem> getCommentItems(String newsId)
    {
        ArrayList<RDItem> itemsToReturn = null;
        if(items!=null &&  items.size()!=0 && newsId!=null) {
            itemsToReturn = new ArrayList<RDItem>();
            for (int i = 0; i < items.size(); i++)
            {
                RDItem item = items.get(i);
                Object object = item.getValueObject("newsId");
                // getValueObject checks server props and then client props, and equals matches
                // only a stored String with the same text.
                if (newsId.equals(object))
                {
                    itemsToReturn.add(item);
                }

            }

        }
        return itemsToReturn;
    }





}
