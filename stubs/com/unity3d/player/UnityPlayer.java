// Stand-in for the Unity engine's player (the host engine, not rebuilt): it only holds the
// activity that the game runs in, which the plug-in's static calls use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
