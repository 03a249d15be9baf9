// Stand-in for Google Play in-app billing's purchase (the billing service, not rebuilt): the sku
// that was bought.
package com.pelvovex.googleiap.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
