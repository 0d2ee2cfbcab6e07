/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location).
 * Its host, the Play services app with the fused location provider, is not here; the fused
 * provider below hands requests on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
