/*
 * Stand-in for Firebase (com.google.firebase:firebase-iid / firebase-messaging). These are push
 * services with no server here, and the served firebase-iid lacks FirebaseInstanceIdService; the
 * host delivers a push by calling the messaging service's onMessageReceived with a RemoteMessage
 * built from a Bundle.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service told of each push; onMessageReceived does nothing until overridden. */
public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}
}
