/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here; the services the app uses are carried in-process by
 * these stand-ins, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** The stand-in services ship with the app, so they are always present and up to date. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS; the library checks the device.
		return ConnectionResult.SUCCESS;
	}
}
