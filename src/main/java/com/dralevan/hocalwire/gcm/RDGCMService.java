/*
 * Turns incoming push messages into status-bar notifications. onMessageReceived reads the
 * payload's "type" key, and getGCMType maps it to a handler. The handler picks a target activity
 * and the message fields, then sendNotification chooses a big-picture or a text-only notification
 * depending on whether the image URL is valid. The payload Bundle travels the whole path, and its
 * keys end up as extras on the activity intent. The STORY screen also seeds a news item into
 * RDNewsModel before notifying. Every path reads the Context held by RDAppManager, so that context
 * must be set before a message arrives.
 */
package com.dralevan.hocalwire.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.view.AssignmentActivity;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.DashboardActivity;
import com.dralevan.hocalwire.view.FeedDetailActivity;
import com.dralevan.hocalwire.view.FeedsActivity;
import com.dralevan.hocalwire.view.FilterActivity;
import com.dralevan.hocalwire.view.MainActivity;
import com.dralevan.hocalwire.view.MenuActivity;
import com.dralevan.hocalwire.view.NewsDetailActivity;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RDGCMService extends GcmListenerService {
    private static final String TAG = "RDGCMService";

    /**
     * Matches the payload type against enum constant names exactly, case included. A null, unknown
     * or differently cased value such as "screen" falls back to NONE, so it is shown as a plain
     * notification by handleOpenNone.
     */
    public CommonConstants.GCM_TYPE getGCMType(String type) {
        for (CommonConstants.GCM_TYPE gcmType : CommonConstants.GCM_TYPE.values()) {
            if (gcmType.name().equals(type)) {
                return gcmType;
            }
        }
        return CommonConstants.GCM_TYPE.NONE;
    }

    /**
     * Uses the same exact-name lookup for the target screen, but an absent or unknown value yields
     * CREATE_FEED, so a payload without "screen" opens CreateFeedActivity.
     */
    public CommonConstants.SCREEN getScreen(String screen) {
        for (CommonConstants.SCREEN screenValue : CommonConstants.SCREEN.values()) {
            if (screenValue.name().equals(screen)) {
                return screenValue;
            }
        }
        return CommonConstants.SCREEN.CREATE_FEED;
    }

    /**
     * Reads the shared display fields once, and each case then only chooses the activity. The full
     * payload Bundle, including any keys added here, is forwarded so the activity receives it as
     * extras.
     */
    public void handleOpenScreen(String from, Bundle data) {
        String screen = data.getString("screen");
        String heading = data.getString("message");
        String description = data.getString("description");
        String imageURL = data.getString("imageURL");
        String by = data.getString("from");
        CommonConstants.SCREEN screenType = getScreen(screen);
        switch (screenType) {
            case FEEDS:
                sendNotification(heading, by, imageURL, description, FeedsActivity.class, data);
                break;
            case CREATE_FEED:
                sendNotification(heading, by, imageURL, description, CreateFeedActivity.class, data);
                break;
            case NEWS_DETAILS:
                // The detail screen gets its identifier under "itemId", so the payload's "newsId"
                // is copied there before the Bundle is turned into extras.
                data.putString("itemId", data.getString("newsId"));
                sendNotification(heading, by, imageURL, description, NewsDetailActivity.class, data);
                break;
            case FILTER:
                sendNotification(heading, by, imageURL, description, FilterActivity.class, data);
                break;
            case MENU:
                sendNotification(heading, by, imageURL, description, MenuActivity.class, data);
                break;
            case ASSIGNMENT_DETAILS:
                // Same copy for assignments: "assignmentId" is exposed to the activity as
                // "itemId".
                data.putString("itemId", data.getString("assignmentId"));
                sendNotification(heading, by, imageURL, description, AssignmentDetailActivity.class, data);
                break;
            case ASSIGNMENT:
                sendNotification(heading, by, imageURL, description, AssignmentActivity.class, data);
                break;
            case FEED_DETAILS:
                sendNotification(heading, by, imageURL, description, FeedDetailActivity.class, data);
                break;
            case STORY:
                String newsId = data.getString("newsId");
                Logger.debug(TAG, "onMessageReceived: heading = " + heading + " : " + imageURL + " : " + description + " : " + by + " : " + newsId);
                // Builds a local news item from the payload fields alone and flags it with gcmItem
                // "true", so the story exists in the model before any server copy is fetched.
                RDItem item = new RDItem(newsId, RDNewsModel.getModel().modelName);
                item.addValue("description", description);
                item.addValue("heading", heading);
                item.addValue("primaryImageURL", imageURL);
                item.addValue("id", newsId);
                item.addValue("gcmItem", "true");

                //Default the creation date to now
                if (!CommonUtils.isValidString(item.getValueString("date_created")))
                    item.addValue("date_created", DateTimeUtil.getCurrentTimeGMTString());

                //Initialize the date news
                if (!CommonUtils.isValidString(item.getValueString("date_news")))
                    item.addValue("date_news", DateTimeUtil.getCurrentTimeGMTString());

                //Add this item to the gcm pool
                RDNewsModel.getModel().setGCMItem(item);

                //Fetch the item from the server if it is not loaded yet
                if (CommonUtils.isValidString(newsId) && (RDNewsModel.getModel().getItem(newsId) == null) && (RDAppManager.getInstance().getContext() != null))
                    RDNewsModel.getModel().getItemFromServer(newsId);
                // The story notification opens MainActivity rather than a detail screen.
                sendNotification(heading, by, imageURL, description, MainActivity.class, data);
                break;
            case DASHBOARD:
                sendNotification(heading, by, imageURL, description, DashboardActivity.class, data);
                break;
            // Reached for enum values not listed above; these also open MainActivity.
            default:
                sendNotification(heading, by, imageURL, description, MainActivity.class, data);
        }
    }

    public void handleOpenUrl(String from, Bundle data) {

    }

    public void handleOpenDialog(String from, Bundle data) {

    }

    public void handleOpenGenericScreen(String from, Bundle data) {

    }

    /**
     * Handles unmatched types. It ignores "description" and the screen fields, defaults the sender
     * to "Newsroom", and passes an empty Bundle, so the opened MainActivity gets no payload
     * extras.
     */
    public void handleOpenNone(String from, Bundle data) {
        String heading = data.getString("message");
        String imageURL = data.getString("imageURL");
        String by = data.getString("from");
        if (by == null)
            by = "Newsroom";
        if (CommonUtils.isValidString(imageURL))
            sendBigImageNotification(heading, by, imageURL, MainActivity.class, new Bundle());
        else {
            sendTextOnlyNotification(heading, by, MainActivity.class, new Bundle());
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.debug(TAG, "onMessageReceived : " + from);
        String type = data.getString("type");
        CommonConstants.GCM_TYPE gcm_type = getGCMType(type);
        switch (gcm_type) {
            case NONE:
                handleOpenNone(from, data);
                break;
            case SCREEN:
                handleOpenScreen(from, data);
                break;
            case DIALOG:
                handleOpenDialog(from, data);
                break;
            case GENERIC:
                handleOpenGenericScreen(from, data);
                break;
            case URL:
                handleOpenUrl(from, data);
                break;
        }
    }

    @Override
    public void onDeletedMessages() {
        Logger.debug(TAG, "onDeletedMessages : ");

    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.debug(TAG, "onMessageSent : " + msgId);

    }

    @Override
    public void onSendError(String msgId, String error) {
        Logger.debug(TAG, "onSendError : " + msgId);
    }

    /**
     * A null sender is replaced by the default_gcm_message_by string resource, while an empty but
     * non-null sender is kept. Any image value that passes CommonUtils.isValidString leads to a
     * download attempt; otherwise a text-only notification is posted.
     */
    private void sendNotification(String message, String by, String imageURL, String description, Class activityClass, Bundle data) {
        Logger.debug(TAG, "sendNotification : " + message);
        if (by == null)
            by = RDAppManager.getInstance().getContext().getResources().getString(R.string.default_gcm_message_by);
        Logger.info(TAG, "image url is:" + imageURL);
        if (CommonUtils.isValidString(imageURL)) {
            sendBigImageNotification(message, by, imageURL, activityClass, data);
        } else {
            sendTextOnlyNotification(message, by, activityClass, data);
        }
    }

    /**
     * Runs entirely on the calling thread, including the image download. Any Throwable thrown
     * along the way is printed and swallowed, so a failure means no notification rather than a
     * crash.
     */
    private void sendBigImageNotification(String message, String by, String imageURL, Class activityClass, Bundle data) {
        Bitmap remote_picture = null;
        // Get current Time
        long when = System.currentTimeMillis();
        Context mContext = RDAppManager.getInstance().getContext();
        try {
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setSummaryText(by);

            try {
                // Blocking download of the image. An IOException is logged and leaves
                // remote_picture null, and the notification is still posted without a picture.
                remote_picture = BitmapFactory.decodeStream((InputStream) new URL(imageURL).getContent());

            } catch (IOException e) {
                e.printStackTrace();
            }
            notiStyle.bigPicture(remote_picture);
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Random request code from 0 to 99. With FLAG_UPDATE_CURRENT, a pending intent with
            // the same code and a matching intent has its extras replaced instead of a second one
            // being created.
            int requestID = (int) (Math.random() * 100);
            Intent gotoIntent = new Intent(this, activityClass);

            // put the bundle in Notification (so that you can get it at
            // NotificationHandler)
            Bundle dataExtra = new Bundle();
            // Each payload value is cast to String; a non-String value throws here, and the outer
            // catch drops the notification.
            for (String k : data.keySet()) {
                gotoIntent.putExtra(k, (String) data.get(k));
            }

            // NEW_TASK is needed because the activity is started from outside an activity.
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and removes any
            // activities above it, rather than stacking a new copy.
            gotoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                    requestID, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The builder's second setStyle call replaces the BigTextStyle, so the posted
            // notification uses the big-picture style with the sender as summary text.
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.small_icon).setTicker(by)
                    .setWhen(0).setAutoCancel(true).setContentTitle(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(by))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(by).setStyle(notiStyle).build();

            // Assigning the field replaces whatever flags the builder set, leaving only
            // auto-cancel.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // ID 0 is shared with sendTextOnlyNotification, so each new notification from this
            // service replaces the one currently shown.
            notificationManager.notify(0, notification);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Text-only notification; the payload keys reach the opened activity as extras.
     */
    private void sendTextOnlyNotification(String message, String by, Class activityClass, Bundle data) {
        // Unlike the big-picture path, nothing here is caught, so a missing context or a
        // non-String payload value throws to the caller.
        Context context = RDAppManager.getInstance().getContext();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification;

        // Notification.Builder is only available from Honeycomb on
        if (RDAppManager.getDeviceApiVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context);
            mNotification = builder.setContentTitle(message).setContentText(by).setSmallIcon(R.drawable.ic_launcher).build();
        } else {
            // On older platforms the notification is filled in field by field; it gets an icon,
            // ticker and time but no content title or text.
            mNotification = new Notification();
            mNotification.icon = R.drawable.ic_launcher;
            mNotification.tickerText = message;
            mNotification.when = System.currentTimeMillis();
        }

        Intent notificationIntent = new Intent(context, activityClass);
        for (String k : data.keySet()) {
            notificationIntent.putExtra(k, (String) data.get(k));
        }
        notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        notificationIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent of this kind
        // before creating a new one, so only the latest text notification's extras can be
        // delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNotification.contentIntent = contentIntent;
        // We only need one Event notification so we just supply zero as an ID
        notificationManager.notify(0, mNotification);
    }
}
