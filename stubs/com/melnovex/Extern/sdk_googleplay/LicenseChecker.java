package com.melnovex.Extern.sdk_googleplay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play's licensing service, which hands a licensed app the URL of its
 * expansion file. The service is not rebuilt: this stand-in always refuses, answering on the main
 * thread as the service's answer arrives.
 */
public class LicenseChecker {
	public interface Callback {
		void allow(String expansionUrl);
		void dontAllow();
	}

	public LicenseChecker(Context context, String base64PublicKey) {
	}

	public void checkAccess(final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
