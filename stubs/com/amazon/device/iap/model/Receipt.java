// Stand-in for Amazon's in-app purchasing receipt (the Amazon Appstore billing service, not
// rebuilt): the sku bought, and whether the purchase was cancelled.
package com.amazon.device.iap.model;

public class Receipt {
	private final String sku;
	private final boolean canceled;

	public Receipt(String sku, boolean canceled) {
		this.sku = sku;
		this.canceled = canceled;
	}

	public String getSku() {
		return sku;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
