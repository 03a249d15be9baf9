// Stand-in for the Big Fish SDK's game reporting (an outside service, not rebuilt): it writes
// each reported event to the Android log under "bfgGameReporting".
package com.telvator.bfglib;

import android.util.Log;

public class bfgGameReporting {
	private static bfgGameReporting instance;

	public static bfgGameReporting sharedInstance() {
		if (instance == null) {
			instance = new bfgGameReporting();
		}
		return instance;
	}

	public void logIAPButtonTapped(int purchaseType) {
		Log.i("bfgGameReporting", "IAP button tapped, type " + purchaseType);
	}
}
