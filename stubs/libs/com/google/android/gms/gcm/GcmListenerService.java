/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm). GCM is not
 * served and there is no push server here; the host delivers a push by calling the service's
 * onMessageReceived with the sender and the message's data Bundle.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** A service told of GCM messages; each callback does nothing until overridden. */
public abstract class GcmListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	public void onDeletedMessages() {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, String error) {
	}
}
