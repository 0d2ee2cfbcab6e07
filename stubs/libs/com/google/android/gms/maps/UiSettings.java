/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this class carries only what the app calls.
 */
package com.google.android.gms.maps;

/** The map's control and gesture switches; with no renderer here they are only kept. */
public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean zoomControlsEnabled;
	private boolean zoomGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}
}
