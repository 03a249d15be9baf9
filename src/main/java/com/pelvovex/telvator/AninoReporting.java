/*
 * Passes analytics events to FlurryAgent through one lazily created shared instance, then writes
 * each event name to the Android log; the public string fields hold the event names that callers
 * pass in.
 */
package com.pelvovex.telvator;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AninoReporting {
	private static AninoReporting instance = null;
	public static String aninoReportingPayWallShown = "paywall_shown";
	public static String aninoReportingGameCompleted = "game_completed";
	public static String aninoReportingMainMenuShown = "mainmenu_shown";
	public static String aninoReportingOptionsShown = "options_shown";
	public static AninoReporting GetInstance()
	{
		if (instance == null) {
			instance = new AninoReporting();
		}
		return instance;
	}
	public void LogEvent(String eventString)
	{
		FlurryAgent.logEvent(eventString);
		Log.v("AninoReporting", "Flurry log event " + eventString);
	}
	public void LogEventWithParams(String eventString, Map<String,String> eventParameters)
	{
		FlurryAgent.logEvent(eventString, eventParameters);
		Log.v("AninoReporting", "Flurry parameter log event " + eventString);
	}
}
