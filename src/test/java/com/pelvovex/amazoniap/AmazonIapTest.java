/*
 * Robolectric tests of the Amazon purchase path through PurchasingService. A purchase without
 * userPays leaves the item unowned, and a paid one owns it. A receipt stored during an earlier
 * start is picked up by the purchase updates at the next start.
 */
package com.pelvovex.amazoniap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.device.iap.PurchasingService;
import com.pelvovex.telvator.BigFishWrapper;
import com.pelvovex.unity.AninoAndroidIAP;
import com.pelvovex.unity.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapTest {

	@Test
	public void onlyAPaidPurchaseOwnsTheGame() {
		AninoAndroidIAP iap = GameHost.start(1, 1, "amazon_full_game").get().getIAP();

		iap.purchaseItem();
		// Purchase answers are posted to the main looper, so the looper is idled before the status
		// is read.
		GameHost.idle();
		assertFalse(iap.checkStatus());

		PurchasingService.userPays("amazon_full_game");
		iap.purchaseItem();
		GameHost.idle();
		assertTrue(iap.checkStatus());

		iap.purchaseItem();
		assertEquals("You already own Grave Mania for Android.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anSkuPaidForEarlierIsOwnedRightAfterStart() {
		GameHost.start(1, 1, "amazon_full_game").get();
		PurchasingService.userPays("amazon_full_game");
		PurchasingService.purchase("amazon_full_game");
		GameHost.idle();

		// A new start clears the singleton, so ownership here can come only from the stored
		// receipt, which the purchase updates deliver during start's idle.
		AninoAndroidIAP iap = GameHost.start(1, 1, "amazon_full_game").get().getIAP();

		assertTrue(iap.checkStatus());
		assertEquals(BigFishWrapper.hrefAmazonGameLink, BigFishWrapper.GetURLBasedOnPlatform());
	}
}
