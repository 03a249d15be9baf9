// Stand-in for the Big Fish SDK's notification center (an outside SDK, not rebuilt): nothing in
// the project observes, so posting writes the notification's name and object to the Android
// log under "NSNotificationCenter".
package com.telvator.bfglib;

import android.util.Log;

public class NSNotificationCenter {
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	public void postNotification(NSNotification notification, int delay) {
		Log.i("NSNotificationCenter", notification.name + " " + notification.object);
	}
}
