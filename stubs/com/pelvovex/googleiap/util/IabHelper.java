// Stand-in for Google Play in-app billing's helper (the billing service, not rebuilt). It answers
// unpaid: setup succeeds, and the store owns nothing at first. launchPurchaseFlow opens the
// store's purchase screen with startActivityForResult and waits; only a RESULT_OK that reaches
// handleActivityResult for that request buys the sku, and the store (kept in the application's
// SharedPreferences) owns it from then on, until it is consumed.
package com.pelvovex.googleiap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	private static final String STORE_NAME = "google_play_store_stand_in";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final SharedPreferences store;
	private String logTag = "IabHelper";
	private String pendingSku;
	private int pendingRequestCode;
	private OnIabPurchaseFinishedListener pendingListener;

	/**
	 * base64PublicKey is ignored here, whereas Google's IabHelper keeps it to verify each
	 * purchase's signature.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * enable is ignored here, so debug lines are always logged; in Google's IabHelper it turns
	 * debug logging on or off.
	 */
	public void enableDebugLogging(boolean enable, String tag) {
		logTag = tag;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.d(logTag, "Starting in-app billing setup.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Like consumeAsync, this calls the listener before it returns, whereas Google's IabHelper
	 * works on a background thread and answers later; no method here checks that setup has
	 * finished either.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(store.getAll().keySet()));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (pendingListener != null) {
			throw new IllegalStateException("A purchase flow is in progress for " + pendingSku);
		}
		pendingSku = sku;
		pendingRequestCode = requestCode;
		pendingListener = listener;
		Log.d(logTag, "Opening the purchase screen for " + sku);
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingListener == null || requestCode != pendingRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = pendingListener;
		String sku = pendingSku;
		pendingListener = null;
		pendingSku = null;
		if (resultCode == Activity.RESULT_OK) {
			store.edit().putBoolean(sku, true).commit();
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (purchase != null && store.contains(purchase.getSku())) {
			store.edit().remove(purchase.getSku()).commit();
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
		} else {
			listener.onConsumeFinished(purchase,
					new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
		}
	}

	public void dispose() {
		Log.d(logTag, "Disposing.");
		pendingListener = null;
	}
}
