package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Part of the stand-in for Amazon's in-app purchasing client (see PurchasingManager): receives the
 * store's answers.
 */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
