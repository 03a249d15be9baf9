/*
 * A run by hand rather than an assertion test. It prints the Android log to standard output,
 * starts AninoActivity from a Unity activity's start intent, makes a few of the game's calls, and
 * prints whether the item is owned.
 */
package com.pelvovex.unity;

import static org.robolectric.Shadows.shadowOf;

import com.pelvovex.telvator.BigFishWrapper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part and no more, and prints the Android log. Not part of the test run:
 * mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void runTheGamesCalls() throws Exception {
		// Without this, ShadowLog keeps the messages but prints none of them.
		ShadowLog.stream = System.out;
		// Unlike GameHost.start, this run resets no singletons and leaves the hosts file
		// untouched.
		UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		AninoActivity.startAninoActivity(1, 2, "full_game");
		Robolectric.buildActivity(AninoActivity.class, shadowOf(unity).getNextStartedActivity()).setup();

		BigFishWrapper.ReportEvent_MainMenuShown();
		BigFishWrapper.ShowAds();
		AninoActivity.getInstance().getIAP().purchaseItem();
		System.out.println("Owned: " + AninoActivity.getInstance().getIAP().checkStatus());
	}
}
