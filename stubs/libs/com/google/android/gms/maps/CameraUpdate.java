/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this class carries only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move for GoogleMap.moveCamera/animateCamera; made by CameraUpdateFactory. */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
