/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location).
 * Its host, the Play services app with the fused location provider, is not here. This provider
 * hands each request on to android.location.LocationManager (GPS and network for high accuracy,
 * network otherwise), so a fix set on the device (under Robolectric, through ShadowLocationManager)
 * reaches the listener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

	/** The platform listeners relaying to each app listener, so a new request replaces the old one. */
	private final Map<LocationListener, List<android.location.LocationListener>> relays =
			new HashMap<LocationListener, List<android.location.LocationListener>>();

	FusedLocationProviderApi() {
	}

	/**
	 * Fixes arrive on the calling thread's looper (the main looper when the caller has none). As
	 * the fused provider does, the freshest fix already known is handed over first.
	 */
	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		List<android.location.LocationListener> old = relays.remove(listener);
		if (old != null) {
			for (android.location.LocationListener relay : old) {
				manager.removeUpdates(relay);
			}
		}
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		List<String> providers = new ArrayList<String>();
		if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		List<android.location.LocationListener> added = new ArrayList<android.location.LocationListener>();
		Location newest = null;
		for (String provider : providers) {
			if (!manager.getAllProviders().contains(provider)) {
				continue;
			}
			android.location.LocationListener relay = listener::onLocationChanged;
			// Only fastestInterval paces updates, and interval is ignored; the fused provider aims
			// at interval and sends fixes no faster than fastestInterval.
			manager.requestLocationUpdates(provider, request.fastestInterval, 0f, relay, looper);
			added.add(relay);
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		relays.put(listener, added);
		if (newest != null) {
			final Location first = newest;
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(first);
				}
			});
		}
	}
}
