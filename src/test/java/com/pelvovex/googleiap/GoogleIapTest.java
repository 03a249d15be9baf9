/*
 * Tests the Google Play purchase flow as the activity sees it. Online, purchaseItem starts a
 * purchase screen for a result; offline, it shows a connection message box; once the item is
 * owned, it shows the already-owned box. Results are fed back by hand through receiveResult.
 * Ownership survives a restart, ResetItemPurchase clears it, and destroying the activity logs the
 * disposal.
 */
package com.pelvovex.googleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvovex.unity.AninoActivity;
import com.pelvovex.unity.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapTest {

	@Test
	public void buyingTheGameOnline() {
		AninoActivity activity = GameHost.start(1, 2, "full_game").get();
		// GameHost.start always writes an empty hosts file, so online(true) has to be called after
		// it.
		GameHost.online(true);
		AninoAndroidIAP iap = (AninoAndroidIAP) activity.getIAP();

		iap.purchaseItem();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertFalse(iap.checkStatus());

		iap.purchaseItem();
		screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertTrue(iap.checkStatus());

		iap.purchaseItem();
		assertEquals("You already own Grave Mania for Android.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An owned item starts no further purchase screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void offlinePurchaseShowsTheConnectionBox() {
		AninoActivity activity = GameHost.start(1, 2, "full_game").get();

		activity.getIAP().purchaseItem();

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("stable internet connection"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void ownedAtStartThenResetAndCleanedOnDestroy() {
		AninoActivity first = GameHost.start(1, 2, "owned_sku").get();
		GameHost.online(true);
		first.getIAP().purchaseItem();
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);

		// The restart clears the singleton, so the ownership asserted below cannot come from the
		// first instance.
		ActivityController<AninoActivity> restarted = GameHost.start(1, 2, "owned_sku");
		AninoAndroidIAP iap = (AninoAndroidIAP) restarted.get().getIAP();
		assertTrue(iap.checkStatus());

		iap.ResetItemPurchase();
		assertFalse(iap.checkStatus());
		GameHost.online(true);
		iap.purchaseItem();
		assertEquals(10001, shadowOf(restarted.get()).getNextStartedActivityForResult().requestCode);

		// The index is read before destroy, so the two asserts show that Disposing. is logged at
		// destroy and not before.
		int disposed = GameHost.log("GoogleIAPV3").indexOf("Disposing.");
		restarted.pause().stop().destroy();
		assertEquals(-1, disposed);
		assertTrue(GameHost.log("GoogleIAPV3").contains("Disposing."));
	}
}
