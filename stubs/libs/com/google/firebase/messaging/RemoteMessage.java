/*
 * Stand-in for Firebase (com.google.firebase:firebase-iid / firebase-messaging). These are push
 * services with no server here, and the served firebase-iid lacks FirebaseInstanceIdService; the
 * host delivers a push by calling the messaging service's onMessageReceived with a RemoteMessage
 * built from a Bundle.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the Bundle it arrives as: "from" is the sender; keys starting with
 * "gcm.notification." make up the notification part; the other keys, except "google.*", "gcm.*",
 * "collapse_key" and "message_type", are the data payload.
 */
public final class RemoteMessage {

	private static final String NOTIFICATION_PREFIX = "gcm.notification.";

	/** The notification part of a message: what the system tray would show. */
	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = new Bundle(bundle);
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
					&& !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	/** Null when the message carries no notification part. */
	public Notification getNotification() {
		for (String key : bundle.keySet()) {
			if (key.startsWith(NOTIFICATION_PREFIX)) {
				return new Notification(bundle.getString(NOTIFICATION_PREFIX + "body"));
			}
		}
		return null;
	}
}
