// Stand-in for Amazon's in-app purchasing answer to a purchase-updates request (the Amazon
// Appstore billing service, not rebuilt): the user's receipts.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus {
		/**
		 * Amazon's enum also has NOT_SUPPORTED; this one does not.
		 */
		SUCCESSFUL, FAILED
	}

	private final RequestStatus requestStatus;
	private final List<Receipt> receipts;

	public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts) {
		this.requestStatus = requestStatus;
		this.receipts = receipts;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}
}
