/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * The library's own diagnostics (not the hits, which Tracker always logs). Levels: 0 verbose,
 * 1 info, 2 warning, 3 error; messages below the set level are dropped.
 */
public final class Logger {

	private static final int VERBOSE = 0;

	private int logLevel = 2;

	Logger() {
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	void verbose(String message) {
		if (logLevel <= VERBOSE) {
			Log.v(Tracker.LOG_TAG, message);
		}
	}
}
