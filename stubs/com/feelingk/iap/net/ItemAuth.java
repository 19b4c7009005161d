package com.feelingk.iap.net;

/**
 * Part of the stand-in for the T store's in-app purchasing library: one item bought.
 */
public class ItemAuth {
	public String pId;
	public String pName;
}
