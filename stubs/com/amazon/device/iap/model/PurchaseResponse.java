// Stand-in for Amazon's in-app purchasing answer to a purchase (the Amazon Appstore billing
// service, not rebuilt).
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus {
		/**
		 * Amazon's enum also has INVALID_SKU and NOT_SUPPORTED; this one does not.
		 */
		SUCCESSFUL, FAILED, ALREADY_PURCHASED
	}

	private final RequestStatus requestStatus;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
		this.requestStatus = requestStatus;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
