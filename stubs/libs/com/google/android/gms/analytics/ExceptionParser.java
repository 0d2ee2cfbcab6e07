/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

/** Turns an uncaught exception into the description an exception hit carries. */
public interface ExceptionParser {

	String getDescription(String threadName, Throwable throwable);
}
