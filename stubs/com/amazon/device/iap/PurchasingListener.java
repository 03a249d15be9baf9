// Stand-in for Amazon's in-app purchasing listener (the Amazon Appstore billing service, not
// rebuilt): the answers to a purchase and to a purchase-updates request.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

/**
 * Amazon's also has onUserDataResponse and onProductDataResponse.
 */
public interface PurchasingListener {
	void onPurchaseResponse(PurchaseResponse response);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
