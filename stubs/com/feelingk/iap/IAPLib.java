package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

/**
 * Part of the stand-in for the T store's in-app purchasing library (see IAPActivity): the answers
 * that the store gives.
 */
public class IAPLib {
	public interface OnClientListener {
		void onItemPurchaseComplete();
		void onDlgPurchaseCancel();
		void onJoinDialogCancel();
		void onDlgError();
		void onPurchaseDismiss();
		void onDlgAutoPurchaseInfoCancel();
		Boolean onItemQueryComplete();
		void onWholeQuery(ItemAuth[] pItemList);
		void onItemUseQuery(ItemUse pItemUse);
		void onItemAuthInfo(ItemAuthInfo pItemAuthInfo);
		void onError(int type, int descCode);
	}
}
