/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location).
 * Its host, the Play services app with the fused location provider, is not here; fixes come from
 * android.location.LocationManager instead (see FusedLocationProviderApi).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
