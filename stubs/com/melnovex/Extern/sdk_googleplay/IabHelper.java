/*
 * Unlike Google Play's sample helper, setup and inventory queries call back at once on the
 * caller's thread. They do not first bind the billing service or query on a background thread.
 */
package com.melnovex.Extern.sdk_googleplay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Play's in-app billing helper; the billing service is not rebuilt. Billing is
 * available when the device resolves Google Play's billing service. Setup succeeds, the inventory
 * holds no purchase, and a purchase is made only when the store's purchase screen answers
 * RESULT_OK naming the sku (here only a test plays that screen).
 */
public class IabHelper {
	public static final String BILLING_SERVICE = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
	public static final String RESPONSE_SKU = "sku";
	static final String STORE_PACKAGE = "com.android.vending";
	static final int RESULT_OK = 0;
	static final int RESULT_NOT_PURCHASED = 1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private boolean mDebugLog = false;
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public static boolean isBillingAvailable(Context context) {
		Intent service = new Intent(BILLING_SERVICE).setPackage(STORE_PACKAGE);
		return !context.getPackageManager().queryIntentServices(service, 0).isEmpty();
	}

	/**
	 * Both arguments are ignored, whereas Google Play's sample helper keeps the key to verify
	 * purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		try {
			activity.startActivityForResult(new Intent(PURCHASE_SCREEN).setPackage(STORE_PACKAGE).putExtra(RESPONSE_SKU, sku), requestCode);
		} catch (ActivityNotFoundException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PURCHASED, "No purchase screen."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (mDebugLog)
			Log.d("IabHelper", "purchase screen answered " + resultCode + " for " + mPurchasingSku);
		if (resultCode == Activity.RESULT_OK && data != null && mPurchasingSku.equals(data.getStringExtra(RESPONSE_SKU)))
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success."), new Purchase(mPurchasingSku));
		else
			listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PURCHASED, "Purchase not completed."), null);
		return true;
	}

	public void dispose() {
		mPurchaseListener = null;
	}
}
