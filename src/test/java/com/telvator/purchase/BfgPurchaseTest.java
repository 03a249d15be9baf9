/*
 * Tests the bfgPurchase service. Each test starts the game and then the service, and @After stops
 * and destroys it so the shared instance does not carry over into the next test. Results are
 * checked through lines logged under NSNotificationCenter, BillingService, bfgReporting and
 * bfgURLConnection. ResponseHandler.purchaseStateChanged plays the store's part, reporting that an
 * item was bought.
 */
package com.telvator.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelvovex.unity.AninoActivity;
import com.pelvovex.unity.GameHost;
import com.sun.net.httpserver.HttpServer;
import com.telvator.bfglib.bfgSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BfgPurchaseTest {
	private AninoActivity activity;

	@Before
	public void startTheGame() {
		activity = GameHost.start(1, 2, "x").get();
	}

	@After
	public void stopTheService() {
		bfgPurchase.stopUsingService();
		bfgPurchase.destroy();
	}

	private static bfgPurchase startService(AninoActivity activity) {
		// Runs initialize, setupService and startUsingService in that order, then idles so that
		// posted work has run before any assertion.
		bfgPurchase.initialize();
		bfgPurchase.setupService(activity);
		assertTrue(bfgPurchase.startUsingService());
		GameHost.idle();
		return bfgPurchase.sharedInstance();
	}

	/**
	 * Counts exact matches only, so a notification logged twice counts as 2.
	 */
	private static long count(String tag, String message) {
		return GameHost.log(tag).stream().filter(message::equals).count();
	}

	@Test
	public void serviceKnowsHeldProductsAndRestoresOnce() {
		// Paid before the service starts: recorded, with no observer to tell.
		ResponseHandler.purchaseStateChanged(activity, "held");

		// The product recorded before start is known to the service. Starting the service runs
		// restoreTransactions once and sets db_initialized in the activity's preferences.
		bfgPurchase purchase = startService(activity);
		assertTrue(purchase.acquireProductInformation("held"));
		assertFalse(purchase.acquireProductInformation("other"));
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION held"));
		assertEquals(0, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION other"));
		assertEquals(1, count("BillingService", "restoreTransactions"));
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));

		// Stopping and restarting the service does not run restoreTransactions a second time.
		bfgPurchase.stopUsingService();
		assertTrue(bfgPurchase.startUsingService());
		GameHost.idle();
		assertEquals(1, count("BillingService", "restoreTransactions"));

		bfgPurchase.destroy();
		assertNull(bfgPurchase.sharedInstance());
	}

	@Test
	public void buyingAsksStartsAndOnlyAPurchasedStateOwns() {
		bfgPurchase purchase = startService(activity);

		assertTrue(purchase.beginPurchase("buy_item"));
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_ASKUSER buy_item"));
		// completePurchase, called after the ask, starts the purchase. The answer that arrives on
		// the looper is a cancel with a null product, and it ends the active purchase.
		purchase.completePurchase("buy_item");
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_STARTED buy_item"));
		assertTrue(purchase.isPurchaseActive("buy_item"));
		GameHost.idle();
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_CANCELLED null"));
		assertFalse(purchase.isPurchaseActive("buy_item"));

		purchase.completePurchase("buy_item");
		// cancelPurchase ends the active purchase at once, before any answer is idled.
		purchase.cancelPurchase("buy_item");
		assertFalse(purchase.isPurchaseActive("buy_item"));
		GameHost.idle();
		assertFalse(purchase.isPurchased("buy_item"));

		// Only this state change makes the item owned; asking, starting and cancelling never did.
		ResponseHandler.purchaseStateChanged(activity, "buy_item");
		GameHost.idle();
		assertTrue(purchase.isPurchased("buy_item"));
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_SUCCEEDED buy_item"));

		bfgPurchase.stopUsingService();
		bfgPurchase.destroy();
		// Ownership survives a destroy and a new start of the service.
		assertTrue(startService(activity).isPurchased("buy_item"));
	}

	@Test
	public void offlineNothingStarts() {
		bfgPurchase purchase = startService(activity);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, beginPurchase returns false, and completePurchase logs a failure
		// for the product without sending a request to the billing service.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		assertFalse(purchase.beginPurchase("buy_item"));
		purchase.completePurchase("buy_item");

		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_FAILED buy_item"));
		assertEquals(0, count("BillingService", "requestPurchase buy_item"));
	}

	@Test
	public void callsWithoutAnIdUseTheDefaultProduct() {
		bfgPurchase purchase = startService(activity);

		// With no id, the calls use the default product full_game_unlock, the same value GetValue
		// returns for iap_default_product_id.
		assertTrue(purchase.beginPurchase());
		assertEquals(1, count("NSNotificationCenter", "NOTIFICATION_PURCHASE_ASKUSER full_game_unlock"));
		ResponseHandler.purchaseStateChanged(activity, "full_game_unlock");
		GameHost.idle();
		assertTrue(purchase.isPurchased());
	}

	@Test
	public void restoreBringsBackALostPurchaseOnce() {
		bfgPurchase purchase = startService(activity);
		ResponseHandler.purchaseStateChanged(activity, "restored_item");
		GameHost.idle();
		// Emptying the purchase key in the settings makes the item read as not purchased, so there
		// is something to restore.
		bfgSettings.set("PURCHASEKEY-restored_item", "");
		bfgSettings.write();
		assertFalse(purchase.isPurchased("restored_item"));
		long restores = count("BillingService", "restoreTransactions");

		purchase.restorePurchase("restored_item");
		purchase.restorePurchase("restored_item");
		// Two restore requests made before idling send restoreTransactions only once, yet both get
		// a RESTORE_SUCCEEDED notification.
		assertEquals(restores + 1, count("BillingService", "restoreTransactions"));
		GameHost.idle();

		assertTrue(purchase.isPurchased("restored_item"));
		assertEquals(2, count("NSNotificationCenter", "NOTIFICATION_RESTORE_SUCCEEDED null"));
	}

	@Test
	public void reportingAPurchaseLogsItAndTellsTheServer() throws Exception {
		// A local HTTP server on a free loopback port records the request that the report sends;
		// the queue holds one entry.
		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			bfgPurchase purchase = startService(activity);
			// bfg_server is set after the service has started, which shows that the report reads
			// the setting when the report is made.
			bfgSettings.set("bfg_server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ server.getAddress().getPort());

			purchase.reportPurchaseCompletedSuccessfully("report_item");

			String event = GameHost.log("bfgReporting").get(0);
			assertTrue(event.startsWith("event purchase_successful ")
					&& event.contains("productId=report_item") && event.contains("playtime="));
			// Waits up to 10 seconds, because the server handles the request on its own thread.
			String request = requests.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith("GET /iap_notification.php?") && request.contains("&id=report_item&"));
			// Polls for up to about 5 seconds (500 rounds of 10 ms), idling each round, until two
			// bfgURLConnection lines appear. The connection has then finished before
			// stopUsingService runs, so the check below shows that stopping did not cancel it.
			for (int i = 0; i < 500 && GameHost.log("bfgURLConnection").size() < 2; i++) {
				Thread.sleep(10);
				GameHost.idle();
			}
			bfgPurchase.stopUsingService();
			assertFalse(GameHost.log("bfgURLConnection").stream().anyMatch(line -> line.startsWith("cancelled")));
		} finally {
			server.stop(0);
		}
	}
}
