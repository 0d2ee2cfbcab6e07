/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't; this model class carries only what the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap, made by GoogleMap.addMarker; remove() takes it off its map. */
public final class Marker {

	private final LatLng position;
	private final String title;
	private final Runnable onRemove;
	private boolean flat;

	/** Called by GoogleMap.addMarker, which passes what removing the marker must do on the map. */
	public Marker(MarkerOptions options, Runnable onRemove) {
		if (options.position == null) {
			throw new IllegalArgumentException("no position in MarkerOptions");
		}
		this.position = options.position;
		this.title = options.title;
		this.onRemove = onRemove;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public void remove() {
		onRemove.run();
	}
}
