// Stand-in for Market billing's service (the billing service, not rebuilt). It answers unpaid:
// billing is supported, a purchase request is accepted and then answered RESULT_USER_CANCELED,
// and a restore sends PURCHASED again for each product that PurchaseDatabase holds, then
// RESULT_OK. Answers reach the registered observer through ResponseHandler.
package com.telvator.purchase;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingService {
	private static final String TAG = "BillingService";
	private Context context;

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		Log.i(TAG, "checkBillingSupported");
		ResponseHandler.send(new ResponseHandler.Answer() {
			public void to(PurchaseObserver observer) {
				observer.onBillingSupported(true);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		Log.i(TAG, "requestPurchase " + productId);
		final RequestPurchase request = new RequestPurchase(productId);
		ResponseHandler.send(new ResponseHandler.Answer() {
			public void to(PurchaseObserver observer) {
				observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		return true;
	}

	public boolean restoreTransactions() {
		Log.i(TAG, "restoreTransactions");
		List<String> purchased = new ArrayList<String>();
		PurchaseDatabase database = new PurchaseDatabase(context);
		Cursor cursor = database.queryAllPurchasedItems();
		while (cursor.moveToNext()) {
			purchased.add(cursor.getString(0));
		}
		cursor.close();
		database.close();
		for (String productId : purchased) {
			ResponseHandler.sendPurchased(productId);
		}
		ResponseHandler.send(new ResponseHandler.Answer() {
			public void to(PurchaseObserver observer) {
				observer.onRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	/**
	 * Market billing's unbind releases its binding to the billing service; this one only logs.
	 */
	public void unbind() {
		Log.i(TAG, "unbind");
	}
}
