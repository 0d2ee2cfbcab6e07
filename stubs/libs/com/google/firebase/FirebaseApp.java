/*
 * Stand-in for Firebase (com.google.firebase:firebase-iid / firebase-messaging). These are push
 * services with no server here, and the served firebase-iid lacks FirebaseInstanceIdService; the
 * host delivers a push by calling the messaging service's onMessageReceived with a RemoteMessage
 * built from a Bundle.
 */
package com.google.firebase;

import android.content.Context;

/** The default Firebase app: set up once with the application context. */
public class FirebaseApp {

	private static FirebaseApp defaultApp;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/** Sets up the default app on first call; later calls return the same app. */
	public static synchronized FirebaseApp initializeApp(Context context) {
		// Unlike the real one, this never returns null for missing Firebase options.
		if (defaultApp == null) {
			defaultApp = new FirebaseApp(context.getApplicationContext());
		}
		return defaultApp;
	}

	public static synchronized FirebaseApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
					+ "Make sure to call FirebaseApp.initializeApp(Context) first.");
		}
		return defaultApp;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
