/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/** The analytics singleton: makes trackers from an XML config and keeps the library's logger. */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	/** Reads ga_trackingId from the config resource (an XML <resources> file with <string> items). */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		try {
			XmlResourceParser xml = context.getResources().getXml(configResId);
			try {
				for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
					if (e == XmlPullParser.START_TAG && "string".equals(xml.getName())
							&& "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
						trackingId = xml.nextText().trim();
					}
				}
			} finally {
				xml.close();
			}
		} catch (Resources.NotFoundException | java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
			Log.w(Tracker.LOG_TAG, "Tracker config could not be read: " + e);
		}
		return new Tracker(trackingId);
	}

	public Logger getLogger() {
		return logger;
	}

	public void reportActivityStart(Activity activity) {
		logger.verbose("Activity started: " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		logger.verbose("Activity stopped: " + activity.getClass().getName());
	}
}
