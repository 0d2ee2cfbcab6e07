/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this model class carries only what the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	/** Like the real one, takes a copy, so the caller may recycle its bitmap afterwards. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image.copy(image.getConfig(), false));
	}
}
