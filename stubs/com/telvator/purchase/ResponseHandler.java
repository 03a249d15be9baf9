// Stand-in for Market billing's response handler (the billing service, not rebuilt): it hands the
// billing service's answers to the registered observer, on the observer's Handler.
// purchaseStateChanged is the store's word that the user paid: the one way to pay, and only a
// test calls it.
package com.telvator.purchase;

import android.content.Context;

public class ResponseHandler {
	interface Answer {
		void to(PurchaseObserver observer);
	}

	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	/** Records productId as paid for in PurchaseDatabase and tells the observer it is PURCHASED. */
	public static void purchaseStateChanged(Context context, final String productId) {
		PurchaseDatabase database = new PurchaseDatabase(context);
		database.insertPurchase(productId);
		database.close();
		sendPurchased(productId);
	}

	static void sendPurchased(final String productId) {
		final long purchaseTime = System.currentTimeMillis();
		send(new Answer() {
			public void to(PurchaseObserver observer) {
				observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, productId, 1, purchaseTime, null);
			}
		});
	}

	static synchronized void send(final Answer answer) {
		final PurchaseObserver target = observer;
		if (target != null) {
			target.post(new Runnable() {
				public void run() {
					answer.to(target);
				}
			});
		}
	}
}
