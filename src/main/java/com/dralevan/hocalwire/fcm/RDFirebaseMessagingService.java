/*
 * Each message's data payload drives both the notification text, through its heading and message
 * keys, and the extras of the intent that opens the activity. A notification payload, if present,
 * is only logged.
 */
package com.dralevan.hocalwire.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns every incoming FCM message into a system notification that opens CreateFeedActivity.
 */
public class RDFirebaseMessagingService  extends FirebaseMessagingService {

	private static final String TAG = "RDFirebaseMessagingService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Logger.debug(TAG, "onMessageReceived From: 111 ");
		Logger.error(TAG, "onMessageReceived From: " + remoteMessage.getFrom());
		
		String heading=null;
		String description=null;

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());
			// If the data payload is empty, both values stay null, yet a notification is still
			// posted, with no title or text.
			heading = remoteMessage.getData().get("heading");
			description = remoteMessage.getData().get("message");

		}
		Logger.debug(TAG, "onMessageReceived From: 222 ");
		sendNotification(heading, description, remoteMessage.getData());
		Logger.debug(TAG, "onMessageReceived From: 333 ");

		if (remoteMessage.getNotification() != null) {
			Logger.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

	}

	/**
	 * Builds and posts the notification; data must be non-null, since every one of its keys is
	 * iterated.
	 */
	private void sendNotification(String heading,String messageBody , Map<String,String> data) {
		Logger.error(TAG, "onMessageReceived From: 444 ");

		BitmapFactory.decodeResource(RDAppManager.getInstance()
				.getContext().getResources(), R.drawable.icon_notification_large);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this, "notify_001");
		// Every data entry is copied in as a string extra so that the activity can read the whole
		// payload.
		Intent action1Intent = new Intent(getApplicationContext(), CreateFeedActivity.class)
		        .setAction("notify_001");
		Iterator<String> itor = data.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			Logger.error(TAG, "Params in FCM : "+key+" : "+data.get(key));
			action1Intent.putExtra(key, data.get(key));
		}
		// If CreateFeedActivity is already on top, it is reused and receives the new intent
		// instead of being stacked again; CLEAR_TOP removes any activities above an existing
		// instance.
		action1Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |      Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is the same for every message, so all notifications share one
		// pending-intent slot; FLAG_UPDATE_CURRENT puts this message's extras into it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, action1Intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// The expanded view shows the full message body, which the single-line content text may
		// cut short.
		android.support.v4.app.NotificationCompat.BigTextStyle  bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(messageBody);
		bigText.setBigContentTitle(heading);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setSmallIcon(R.drawable.icon_notification);
		mBuilder.setContentTitle(heading);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentText(messageBody);
		// Priority takes effect only below Android O; from O on, the channel's importance governs
		// instead.
		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		mBuilder.setStyle(bigText);
		
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android O and later require a channel; creating one again with the same id does not add
		// a duplicate, so doing it on every message works.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String channelId = "DT Updates";
			NotificationChannel channel = new NotificationChannel(
				channelId,
				"Channel human readable title", 
				NotificationManager.IMPORTANCE_DEFAULT); 
			mNotificationManager.createNotificationChannel(channel);
			mBuilder.setChannelId(channelId);
		}

		// The fixed id 0 means each new notification replaces the one shown before.
		mNotificationManager.notify(0, mBuilder.build());
	}



}
