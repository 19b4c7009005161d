package com.feelingk.iap.net;

/**
 * Part of the stand-in for the T store's in-app purchasing library: the use count of one item.
 */
public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
