package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

/**
 * Stand-in for the T store's in-app purchasing activity; the store is not rebuilt and nothing is
 * ever bought. The purchase dialog closes unpaid, the whole-item query finds no item and the
 * single-item queries count 0. Answers come on the main thread, as from the store.
 */
public class IAPActivity extends Activity {
	private IAPLib.OnClientListener mListener;

	public void IAPLibInit(IAPLibSetting setting) {
		mListener = setting.ClientListener;
	}

	private void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void popPurchaseDlg(String pid, String name, String tid, String bpinfo) {
		answer(new Runnable() {
			public void run() {
				mListener.onDlgPurchaseCancel();
			}
		});
	}

	public void sendItemAuth(String pid) {
		final ItemAuthInfo info = new ItemAuthInfo();
		info.pExpireDate = new byte[0];
		answer(new Runnable() {
			public void run() {
				mListener.onItemAuthInfo(info);
			}
		});
	}

	public void sendItemWholeAuth() {
		answer(new Runnable() {
			public void run() {
				mListener.onWholeQuery(new ItemAuth[0]);
			}
		});
	}

	public void sendItemUse(String pid) {
		final ItemUse use = new ItemUse();
		use.pId = pid;
		answer(new Runnable() {
			public void run() {
				mListener.onItemUseQuery(use);
			}
		});
	}
}
