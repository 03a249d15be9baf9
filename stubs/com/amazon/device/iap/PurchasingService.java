// Stand-in for Amazon's in-app purchasing service (the Amazon Appstore billing service, not
// rebuilt). It answers unpaid: the purchase updates hold no receipt, and a purchase answers
// FAILED, unless a test's own call to userPays(sku) has made the user pay for that sku; a paid
// purchase answers SUCCESSFUL with a receipt, kept in the application's SharedPreferences, that
// later purchase updates list. Answers reach the listener on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingService {
	private static final String RECEIPTS_NAME = "amazon_appstore_stand_in";
	private static final Set<String> paying = new HashSet<String>();
	private static PurchasingListener listener;
	private static SharedPreferences receipts;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
		receipts = context.getSharedPreferences(RECEIPTS_NAME, Context.MODE_PRIVATE);
	}

	/** The user agrees to pay for the next purchase of sku. Only a test calls this. */
	public static synchronized void userPays(String sku) {
		paying.add(sku);
	}

	/**
	 * reset is ignored: every call lists all stored receipts, whereas Amazon's returns only the
	 * changes since the last call when reset is false.
	 */
	public static void getPurchaseUpdates(boolean reset) {
		final List<Receipt> held = new ArrayList<Receipt>();
		for (String sku : receipts.getAll().keySet()) {
			held.add(new Receipt(sku, false));
		}
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(
						new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, held));
			}
		});
	}

	/**
	 * Returns void here, whereas Amazon's purchase returns a RequestId and shows its own purchase
	 * screen.
	 */
	public static void purchase(final String sku) {
		final PurchaseResponse response;
		if (receipts.contains(sku)) {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null);
		} else if (takePayment(sku)) {
			receipts.edit().putBoolean(sku, true).commit();
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt(sku, false));
		} else {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		}
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(response);
			}
		});
	}

	private static synchronized boolean takePayment(String sku) {
		return paying.remove(sku);
	}

	private static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
