// Stand-in for the Big Fish SDK's splash and newsletter screens (its own UI, not rebuilt): it
// writes to the Android log under "bfgSplash" what it would show.
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
	public static void displayNewsletter(Activity activity) {
		Log.i("bfgSplash", "shows the newsletter sign-up over " + activity.getClass().getName());
	}
}
