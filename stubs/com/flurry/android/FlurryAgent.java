// Stand-in for the Flurry analytics SDK (an outside service, not rebuilt): each logged event,
// with its parameters, is written to the Android log under the tag "FlurryAgent", at the level
// set by setLogLevel, while logging and event logging are on.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled = false;
	private static boolean logEvents = false;
	private static int logLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		if (logEnabled && logEvents) {
			Log.println(logLevel, TAG, "event " + eventName + (parameters == null ? "" : " " + parameters));
		}
	}
}
