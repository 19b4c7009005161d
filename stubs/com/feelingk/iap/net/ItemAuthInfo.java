package com.feelingk.iap.net;

/**
 * Part of the stand-in for the T store's in-app purchasing library: what the store knows of one
 * item bought.
 */
public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
