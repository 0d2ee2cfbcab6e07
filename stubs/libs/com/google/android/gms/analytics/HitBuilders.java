/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics). Google's
 * analytics servers and the Play services app that dispatches hits are not here, so trackers log
 * their hits to the Android log (tag GAv4) instead of sending them.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builds hits as the parameter maps Tracker.send takes (Measurement Protocol names). */
public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
