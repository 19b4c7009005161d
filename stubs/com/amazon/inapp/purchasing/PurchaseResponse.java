package com.amazon.inapp.purchasing;

/**
 * Part of the stand-in for Amazon's in-app purchasing client (see PurchasingManager): the answer
 * to a purchase request.
 */
public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private PurchaseRequestStatus mStatus;

	public PurchaseResponse(PurchaseRequestStatus status) {
		mStatus = status;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}
}
