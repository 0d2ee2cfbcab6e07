/*
 * Stand-in for OneSignal (com.onesignal:OneSignal). A push service with no server here, and the
 * served OneSignal needs a firebase-messaging that is not served. init() logs the settings the app
 * chose; no push ever arrives through it.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

	private static final String TAG = "OneSignal";

	/** How a notification that arrives while the app is in front is shown. */
	public enum OSInFocusDisplayOption {
		/**
		 * Only Notification is defined in this stub; OneSignal's own enum also has None and
		 * InAppAlert.
		 */
		Notification
	}

	public static class Builder {
		private final Context context;
		private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.Notification;
		private boolean unsubscribeWhenNotificationsAreDisabled;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
			displayOption = option;
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
			unsubscribeWhenNotificationsAreDisabled = set;
			return this;
		}

		public void init() {
			Log.i(TAG, "initialised for " + context.getPackageName() + " (in focus: " + displayOption
					+ ", unsubscribe when notifications are disabled: "
					+ unsubscribeWhenNotificationsAreDisabled + ")");
		}
	}

	public static Builder startInit(Context context) {
		return new Builder(context.getApplicationContext());
	}
}
