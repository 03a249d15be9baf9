// Stand-in for the Big Fish SDK's reachability check (an outside SDK, not rebuilt): 0 with no
// connected network, else 1.
package com.telvator.bfglib;

public class bfgReachability {
	private static final bfgReachability internet = new bfgReachability();

	public static bfgReachability reachabilityForInternetConnection() {
		return internet;
	}

	public int currentReachabilityStatus() {
		return bfgManager.sharedInstance().checkForInternetConnection(false) ? 1 : 0;
	}
}
