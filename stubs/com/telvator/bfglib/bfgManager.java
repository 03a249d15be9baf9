// Stand-in for the Big Fish SDK's manager (ads, its own web pages and start-up, an outside SDK
// not rebuilt): it keeps the parent activity and the start time, answers the network check and
// the playtime, and writes to the Android log under "bfgManager" what the SDK would show.
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public class bfgManager {
	private static final String TAG = "bfgManager";
	private static bfgManager instance;
	private static Activity parentActivity;
	private static long startTime;

	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		parentActivity = activity;
		startTime = SystemClock.elapsedRealtime();
		Log.i(TAG, "initialized with " + activity.getClass().getName());
	}

	public static void activityCreated(Activity activity) {
		Log.i(TAG, "activity created: " + activity.getClass().getName());
	}

	public static void pause(Class<?> activityClass) {
		Log.i(TAG, "paused: " + activityClass.getName());
	}

	public static void resume(Class<?> activityClass) {
		Log.i(TAG, "resumed: " + activityClass.getName());
	}

	public static void startAds(int placement) {
		Log.i(TAG, "ads started at placement " + placement);
	}

	public static Activity getParentViewController() {
		return parentActivity;
	}

	public static bfgManager sharedInstance() {
		if (instance == null) {
			instance = new bfgManager();
		}
		return instance;
	}

	public void resumeAds(Class<?> activityClass) {
		Log.i(TAG, "ads shown for " + activityClass.getName());
	}

	public void pauseAds(Class<?> activityClass) {
		Log.i(TAG, "ads paused for " + activityClass.getName());
	}

	public void showTerms() {
		Log.i(TAG, "shows the terms of use");
	}

	public void showPrivacy() {
		Log.i(TAG, "shows the privacy policy");
	}

	public void showSupport() {
		Log.i(TAG, "shows the support page");
	}

	public void showMoreGames() {
		Log.i(TAG, "shows more games");
	}

	/** True when the parent activity's ConnectivityManager has a connected network. */
	public boolean checkForInternetConnection(boolean tellUser) {
		ConnectivityManager manager =
				(ConnectivityManager) parentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		boolean connected = network != null && network.isConnected();
		if (!connected && tellUser) {
			Log.i(TAG, "tells the user that there is no internet connection");
		}
		return connected;
	}

	/** Seconds since initializeWithActivity. */
	public float currentPlaytime() {
		return (SystemClock.elapsedRealtime() - startTime) / 1000f;
	}
}
