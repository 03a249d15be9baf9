/*
 * Tests BigFishWrapper's static calls through two kinds of evidence: the lines they log under the
 * SDK tags, read through GameHost.log, and the intents the activity starts. Each test first runs
 * GameHost.start, which creates the activity and clears the wrapper's startedAds flag. The
 * email-related calls are tested twice: once with an app registered through the package manager
 * shadow to answer a text/rfc822 send, and once with none.
 */
package com.pelvovex.telvator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.pelvovex.unity.AninoActivity;
import com.pelvovex.unity.GameHost;
import com.telvator.bfglib.bfgSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigFishWrapperTest {

	@Test
	public void adsStartThenResumeAndPause() {
		GameHost.start(1, 2, "x");

		BigFishWrapper.ShowAds();
		assertEquals(List.of("ads started at placement 2"), adLines());
		// startedAds is now set, so the second call shows ads for the activity instead of starting
		// them again.
		BigFishWrapper.ShowAds();
		assertTrue(adLines().contains("ads shown for " + AninoActivity.class.getName()));
		BigFishWrapper.HideAds();
		// The main looper is idled before the check, so a pause posted to it is counted as well.
		GameHost.idle();
		assertEquals("ads paused for " + AninoActivity.class.getName(), adLines().get(adLines().size() - 1));
	}

	@Test
	public void pagesReachTheSdk() {
		GameHost.start(1, 2, "x");

		BigFishWrapper.ShowTerms();
		BigFishWrapper.ShowPrivacy();
		BigFishWrapper.ShowSupport();

		assertTrue(GameHost.log("bfgManager").containsAll(
				List.of("shows the terms of use", "shows the privacy policy", "shows the support page")));
		// Of the three pages, only ShowSupport also logs a Flurry event.
		assertEquals(List.of("event support_btn_tapped"), GameHost.log("FlurryAgent"));
	}

	@Test
	public void analyticsEventsReachFlurryUnderTheirNames() {
		GameHost.start(1, 2, "x");

		BigFishWrapper.ReportEvent_MainMenuShown();
		BigFishWrapper.ReportEvent_OptionsShown();
		BigFishWrapper.ReportEvent_GameCompleted();
		BigFishWrapper.ReportEvent("level_up");
		// The parameter string holds semicolon-separated name,value pairs, so "level,3;score,120"
		// logs level=3 and score=120. Each pair is checked on its own rather than in order.
		BigFishWrapper.ReportEventWithParam("e", "level,3;score,120");
		BigFishWrapper.LogPayWallShown("full_game");

		List<String> events = GameHost.log("FlurryAgent");
		assertEquals(List.of("event mainmenu_shown", "event options_shown", "event game_completed",
				"event level_up"), events.subList(0, 4));
		assertTrue(events.get(4).startsWith("event e {")
				&& events.get(4).contains("level=3") && events.get(4).contains("score=120"));
		assertEquals("event paywall_shown {item ID=full_game}", events.get(5));
		// An empty parameter string throws ArrayIndexOutOfBoundsException instead of logging an
		// event.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> BigFishWrapper.ReportEventWithParam("e", ""));
	}

	@Test
	public void ratingReachesTheSdk() {
		GameHost.start(1, 2, "x");

		BigFishWrapper.ShowRatingPopUp();
		BigFishWrapper.RateGamePrompt();
		BigFishWrapper.RateGame();

		List<String> rating = GameHost.log("bfgRating");
		// Each of the three calls logs one rating line, but only two of them log ratePrompt_shown
		// to Flurry.
		assertEquals(3, rating.size());
		assertTrue(rating.get(1).startsWith("shows the rating prompt"));
		assertEquals("shows the rate-app page from the main menu", rating.get(2));
		assertEquals(List.of("event ratePrompt_shown", "event ratePrompt_shown"), GameHost.log("FlurryAgent"));
	}

	@Test
	public void emailJobsWithAnEmailApp() throws Exception {
		AninoActivity activity = GameHost.start(1, 2, "x").get();
		// With this app registered, IsEmailActive is true and the mail intents start; the next
		// test, which has no such app, gets false.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "mail.app";
		mailApp.activityInfo.name = "mail.app.Send";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/rfc822"), mailApp);

		assertTrue(BigFishWrapper.IsEmailActive());
		BigFishWrapper.TellAFriend();
		Intent tell = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertTrue(tell.getStringExtra(Intent.EXTRA_SUBJECT).contains("GraveMania"));
		// EXTRA_TEXT is a Spanned, so the store link is a URLSpan inside the text rather than
		// plain text.
		Spanned text = (Spanned) tell.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(text.toString().contains("GraveMania: Undead Fever"));
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("https://play.google.com/store/apps/details?id=com.telvator.google.gravemaniafree",
				links[0].getURL());

		assertTrue(BigFishWrapper.SendEmail("friend@example.org", "Hello", "Body"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] {"friend@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With an email app present, MoreGames and EnableiSplash reach the SDK and show no dialog.
		BigFishWrapper.MoreGames();
		BigFishWrapper.EnableiSplash();
		assertTrue(GameHost.log("bfgManager").contains("shows more games"));
		assertEquals(1, GameHost.log("bfgSplash").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emailJobsWithoutAnEmailAppShowNoEmailSetup() throws Exception {
		AninoActivity activity = GameHost.start(1, 2, "x").get();

		assertFalse(BigFishWrapper.IsEmailActive());
		assertFalse(BigFishWrapper.SendEmail("friend@example.org", "Hello", "Body"));
		BigFishWrapper.TellAFriend();
		BigFishWrapper.MoreGames();
		BigFishWrapper.EnableiSplash();

		// Four of the five calls show a dialog, and the latest is titled No email setup. No
		// activity is started and the splash is never reached.
		assertEquals(4, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("No email setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(GameHost.log("bfgSplash").isEmpty());
	}

	@Test
	public void browserPackageStoreLinkAndHome() {
		// This test uses iapPlatform 0, for which GetURLBasedOnPlatform returns an empty string.
		AninoActivity activity = GameHost.start(1, 0, "x").get();

		BigFishWrapper.OpenBrowser("https://example.org/news");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.org/news"), browser.getData());
		assertEquals(activity.getPackageName(), BigFishWrapper.GetPackageName());
		assertEquals("", BigFishWrapper.GetURLBasedOnPlatform());

		BigFishWrapper.MinimizeApplication();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void getValueReadsTheSettings() {
		GameHost.start(1, 2, "x");
		bfgSettings.set("greeting", "hello");

		assertEquals("hello", BigFishWrapper.GetValue("greeting"));
		// The default product id is read without the test setting it, and a key with no value
		// gives null.
		assertEquals("full_game_unlock", BigFishWrapper.GetValue("iap_default_product_id"));
		assertNull(BigFishWrapper.GetValue("no_such_setting"));
	}

	/**
	 * Keeps only the bfgManager lines about ads, in the order they were logged.
	 */
	private static List<String> adLines() {
		return GameHost.log("bfgManager").stream().filter(line -> line.startsWith("ads")).toList();
	}
}
