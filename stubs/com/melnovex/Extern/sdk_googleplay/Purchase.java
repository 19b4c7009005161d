package com.melnovex.Extern.sdk_googleplay;

/**
 * Part of the stand-in for Google Play's in-app billing helper (see IabHelper): one purchase.
 */
public class Purchase {
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
