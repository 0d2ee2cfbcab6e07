/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't. This is a support Fragment whose view is the plain
 * view of a GoogleMap (see GoogleMap); getMapAsync hands that map over on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(inflater.getContext());
		} else if (map.view.getParent() != null) {
			((ViewGroup) map.view.getParent()).removeView(map.view);
		}
		for (OnMapReadyCallback callback : waiting) {
			handOver(callback);
		}
		waiting.clear();
		return map.view;
	}

	/** The map is ready once the fragment has its view; until then the callback waits. */
	public void getMapAsync(OnMapReadyCallback callback) {
		// There is no main-thread check here; the real getMapAsync must be called on the main
		// thread.
		if (map == null) {
			waiting.add(callback);
		} else {
			handOver(callback);
		}
	}

	private void handOver(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
