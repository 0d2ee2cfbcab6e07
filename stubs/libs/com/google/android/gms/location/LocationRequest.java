/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location).
 * Its host, the Play services app with the fused location provider, is not here; a request is
 * served by android.location.LocationManager (see FusedLocationProviderApi).
 */
package com.google.android.gms.location;

public final class LocationRequest {

	/** Use GPS as well as the network provider. */
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/** The real default, "balanced power": the network provider only. */
	private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval = 60 * 60 * 1000;
	long fastestInterval = interval / 6;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		// Leaves fastestInterval at 10 minutes; the real one resets it to interval / 6.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
