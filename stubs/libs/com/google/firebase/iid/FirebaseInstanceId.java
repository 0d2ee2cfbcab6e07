/*
 * Stand-in for Firebase (com.google.firebase:firebase-iid / firebase-messaging). These are push
 * services with no server here, and the served firebase-iid lacks FirebaseInstanceIdService; the
 * host delivers a push by calling the messaging service's onMessageReceived with a RemoteMessage
 * built from a Bundle.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * This app install's push token. With no token server here it is made on the device the first time
 * it is asked for, and kept in shared preferences so it stays the same across starts.
 */
public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final SharedPreferences store;

	private FirebaseInstanceId(Context context) {
		store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
	}

	/** Needs FirebaseApp.initializeApp first, as the real one does. */
	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
		}
		return instance;
	}

	public synchronized String getToken() {
		// This is never null here; the real one returns null until a token is issued.
		String token = store.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("token", token).apply();
		}
		return token;
	}
}
