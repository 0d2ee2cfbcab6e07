/*
 * Keeps one shared object whose context, set by fetchCurrentLocation, is what servicesConnected
 * uses to ask Google Play services whether it is available; getFlatAddrFromLoc hands coordinates
 * straight to LocationClient.
 */
package com.dralevan.hocalwire.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServiceConnectionHandler {

	Context context;
	private static PlayServiceConnectionHandler instance = null;

	public static PlayServiceConnectionHandler getHandler(Context context) {
		if (instance == null) {
			instance = new PlayServiceConnectionHandler(context);
		}
		return instance;
	}

	private PlayServiceConnectionHandler(Context context) {

	}

	/**
	 * Writes through the shared instance, so getHandler must have run before this call.
	 */
	public static void fetchCurrentLocation(Context context, String key) {
		instance.context = context;

	}

	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	public static String getFlatAddrFromLoc(String lat, String lng) {
		return LocationClient.getFlatAddrFromLoc(lat, lng);
	}

}
