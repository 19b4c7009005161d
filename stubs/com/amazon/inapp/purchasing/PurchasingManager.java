package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing client; the store is not rebuilt and nothing is ever
 * bought. A purchase request is answered as failed and an item-data request with no item data,
 * on the main thread, to the registered observer.
 */
public final class PurchasingManager {
	private static BasePurchasingObserver sObserver;

	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
	}

	public static void initiatePurchaseRequest(String sku) {
		final BasePurchasingObserver observer = sObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED));
			}
		});
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		final BasePurchasingObserver observer = sObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(new HashMap<String, Item>()));
			}
		});
	}
}
