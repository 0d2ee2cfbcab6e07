/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * An uncaught-exception handler that sends a fatal exception hit through its tracker, then hands
 * the exception on to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// An unset parser gives String.valueOf(throwable) here; the library defaults to
		// StandardExceptionParser.
		String description = parser != null ? parser.getDescription(thread.getName(), throwable)
				: String.valueOf(throwable);
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", description);
		hit.put("&exf", "1");
		tracker.send(hit);
		if (original != null) {
			original.uncaughtException(thread, throwable);
		}
	}
}
