// Stand-in for Market billing's constants (the billing service, not rebuilt).
package com.telvator.purchase;

public class Consts {
	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		/**
		 * Market billing also has more response codes, and its PurchaseState has CANCELED and
		 * REFUNDED as well.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
