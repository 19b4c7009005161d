package com.melnovex.Extern.sdk_googleplay;

/**
 * Part of the stand-in for Google Play's in-app billing helper (see IabHelper): the outcome of a
 * billing operation, 0 for success.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
