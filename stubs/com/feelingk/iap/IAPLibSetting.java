package com.feelingk.iap;

/**
 * Part of the stand-in for the T store's in-app purchasing library (see IAPActivity): the
 * application's settings and the listener of the store's answers.
 */
public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
