// Stand-in for the Big Fish SDK's rating prompts (its own UI, not rebuilt): each call writes
// to the Android log under "bfgRating" what the SDK would show.
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgRating {
	private static final String TAG = "bfgRating";

	public static void userDidSignificantEvent(boolean significant) {
		Log.i(TAG, "significant event " + significant + ": may show the rating popup");
	}

	public static void immediateTrigger(Activity activity) {
		Log.i(TAG, "shows the rating prompt over " + activity.getClass().getName());
	}

	public static void mainMenuRateApp() {
		Log.i(TAG, "shows the rate-app page from the main menu");
	}
}
