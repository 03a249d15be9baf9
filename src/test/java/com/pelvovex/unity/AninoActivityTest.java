/*
 * Tests AninoActivity as GameHost starts it. The numbers passed to startAninoActivity select the
 * IAP singleton, its item and the wrapper's store link; a restarted activity gets the same ones
 * back; and an unknown platform shows a failure box. Also covers which buttons each message box
 * type shows, and how key presses become text the game polls with getTextInput. Every test starts
 * with GameHost.start, which resets the singletons.
 */
package com.pelvovex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvovex.telvator.BigFishWrapper;
import com.pelvovex.unity.AninoActivity.DistributionPlatform;
import com.pelvovex.unity.AninoActivity.InAppPurchasePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class AninoActivityTest {

	@Test
	public void startPutsBigFishAndGooglePlayInForce() throws Exception {
		AninoActivity activity = GameHost.start(1, 2, "full_game").get();

		assertSame(activity, AninoActivity.getInstance());
		assertEquals(InAppPurchasePlatform.GOOGLE_PLAY, activity.GetPlatform());
		assertEquals(BigFishWrapper.hrefGoogleGameLink, BigFishWrapper.GetURLBasedOnPlatform());
		AninoAndroidIAP iap = activity.getIAP();
		// The activity hands out the Google singleton itself.
		assertSame(com.pelvovex.googleiap.AninoAndroidIAP.getInstance(), iap);
		assertEquals("full_game", iap._itemId);
		assertTrue(GameHost.log("GoogleIAPV3").contains("IAB V3 set up successful!"));
		// The helper was handed to the activity: a result for another request passes through it.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void savedStateRestartsTheSameIapInANewProcess() {
		ActivityController<AninoActivity> first = GameHost.start(1, 2, "saved_item");
		first.pause().stop().destroy();
		AninoActivity old = first.get();
		// With the old activity's fields and the wrapper's static platform cleared, the new
		// activity, built below with no intent, can get the platform and item only from what the
		// first activity saved.
		old.setIapPlatform(InAppPurchasePlatform.NONE);
		old.setDistributionPlatform(DistributionPlatform.NONE);
		old.setItemId(null);
		BigFishWrapper._iapPlatform = InAppPurchasePlatform.NONE;

		AninoActivity restarted = Robolectric.buildActivity(AninoActivity.class).setup().get();

		assertEquals(InAppPurchasePlatform.GOOGLE_PLAY, restarted.GetPlatform());
		assertSame(com.pelvovex.googleiap.AninoAndroidIAP.getInstance(), restarted.getIAP());
		assertEquals("saved_item", restarted.getIAP()._itemId);
		assertEquals(BigFishWrapper.hrefGoogleGameLink, BigFishWrapper.GetURLBasedOnPlatform());
	}

	@Test
	public void noPlatformAndNothingSavedShowsTheFailureBox() {
		// With nothing saved, the message names the platform NONE.
		GameHost.start(0, 0, "x");

		assertEquals("Failed to start IAP. Unknown platform: NONE",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void messageBoxesShowTheButtonsOfTheirType() {
		GameHost.start(1, 2, "x");
		// Expected positive and negative button texts for each type; null means the negative
		// button is GONE.
		String[][] buttons = {{"Ok", null}, {"Ok", "Cancel"}, {"Yes", "No"}};
		for (int type = 0; type < buttons.length; type++) {
			AninoActivity.showMessageBox("Title " + type, "Message " + type, type);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Title " + type, shadowOf(dialog).getTitle());
			assertEquals("Message " + type, shadowOf(dialog).getMessage());
			assertEquals(buttons[type][0], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			View negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (buttons[type][1] == null) {
				assertEquals(View.GONE, negative.getVisibility());
			} else {
				assertEquals(buttons[type][1], dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			}
		}

		// The two-argument form leaves the title empty.
		AninoActivity.showMessageBox("No title", 0);
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** An input method is active on a device; Robolectric's own shadow never says so. */
	@Implements(InputMethodManager.class)
	public static class ActiveInputMethodManager extends ShadowInputMethodManager {
		@Implementation
		@Override
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveInputMethodManager.class)
	public void keyboardCollectsTypedTextAndControlKeys() {
		AninoActivity activity = GameHost.start(1, 2, "x").get();

		// showKeyboard(null) starts from empty text, so a single A key gives "a".
		AninoActivity.showKeyboard(null);
		press(activity, KeyEvent.KEYCODE_A);
		assertEquals("a", AninoActivity.getTextInput());

		// The initial text is returned together with the typed keys: "ab" plus C gives "abc".
		AninoActivity.showKeyboard("ab");
		assertTrue(AninoActivity.isKeyboardActive());
		press(activity, KeyEvent.KEYCODE_C);
		assertEquals("abc", AninoActivity.getTextInput());
		// getTextInput drains what it returns, so a second read straight after gives an empty
		// string.
		assertEquals("", AninoActivity.getTextInput());
		// Delete and enter arrive as the control characters backspace and newline, and enter also
		// closes the keyboard.
		press(activity, KeyEvent.KEYCODE_DEL);
		assertEquals("\b", AninoActivity.getTextInput());
		press(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals("\n", AninoActivity.getTextInput());
		assertFalse(AninoActivity.isKeyboardActive());

		// Escape minimizes instead of typing, and the minimized flag stays set until
		// flagAsNotMinimized clears it.
		press(activity, KeyEvent.KEYCODE_ESCAPE);
		assertTrue(activity.wasMinimized());
		activity.flagAsNotMinimized();
		assertFalse(activity.wasMinimized());
	}

	@Test
	public void enterHidesAForcedKeyboardByTheFocusedViewsWindow() {
		AninoActivity activity = GameHost.start(1, 2, "x").get();
		// A focused EditText gives the keyboard a window token that it can be hidden by.
		EditText focused = new EditText(activity);
		activity.setContentView(focused);
		focused.requestFocus();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		AninoActivity.showKeyboardForced("x");
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// The user closed it by hand: hiding by the window keeps it closed, where a toggle would reopen it.
		keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		press(activity, KeyEvent.KEYCODE_ENTER);

		// Enter still delivers its newline, whatever state the keyboard is in.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("\n", AninoActivity.getTextInput());
	}

	/**
	 * Sends only a key-down event, directly to onKeyDown; no key-up follows.
	 */
	private static void press(AninoActivity activity, int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}
}
