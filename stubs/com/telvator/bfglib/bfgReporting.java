// Stand-in for the Big Fish SDK's event reporting (an outside service, not rebuilt): it writes
// each event and its parameters to the Android log under "bfgReporting".
package com.telvator.bfglib;

import android.util.Log;

import java.util.Hashtable;

public class bfgReporting {
	private static bfgReporting instance;

	public static bfgReporting sharedInstance() {
		if (instance == null) {
			instance = new bfgReporting();
		}
		return instance;
	}

	public void logEvent(String eventName, Hashtable<String, String> parameters) {
		Log.i("bfgReporting", "event " + eventName + " " + parameters);
	}
}
