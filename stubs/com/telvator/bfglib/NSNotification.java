// Stand-in for the Big Fish SDK's notification (an outside SDK, not rebuilt): a name and an
// object, posted through NSNotificationCenter.
package com.telvator.bfglib;

public class NSNotification {
	final String name;
	final Object object;

	private NSNotification(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public static NSNotification notificationWithName(String name, Object object) {
		return new NSNotification(name, object);
	}
}
