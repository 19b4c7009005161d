/*
 * Two no-argument callbacks for expansion-file cleanup and data-ready notifications.
 */
package com.melnovex;

public interface ExpansionFileCallback {
	public void onExpansionFileCleanPrevious();
	public void onExpansionFileDataReady();
}
