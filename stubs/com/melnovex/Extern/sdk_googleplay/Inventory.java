package com.melnovex.Extern.sdk_googleplay;

/**
 * Part of the stand-in for Google Play's in-app billing helper (see IabHelper): what the user
 * owns, which is nothing here.
 */
public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
