/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this class carries only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(CameraPosition.fromLatLngZoom(target, zoom));
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
