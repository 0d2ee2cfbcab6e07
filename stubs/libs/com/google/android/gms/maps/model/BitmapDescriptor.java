/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this model class carries only what the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** The image of a marker: a drawable resource or a bitmap (made by BitmapDescriptorFactory). */
public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
