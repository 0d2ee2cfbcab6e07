/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the values set on it (they go with every later hit) and logs each hit it is given, with
 * those values merged in, as one line under the tag GAv4.
 */
public class Tracker {

	static final String LOG_TAG = "GAv4";

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	Tracker(String trackingId) {
		if (trackingId != null) {
			values.put("&tid", trackingId);
		}
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void setAppVersion(String version) {
		set("&av", version);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(values);
		all.putAll(hit);
		Log.i(LOG_TAG, "Hit: " + all);
	}
}
