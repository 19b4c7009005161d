package com.melnovex;

/**
 * Opens the links that the engine hands to JNILib.onHotLinks.
 */
public interface HotLinksHandler {
	/**
	 * Gets one link per call.
	 */
	public void onHotLinks(String url);
}
