package com.melnovex;

import android.view.Window;

/**
 * Shows and hides the soft keyboard for the engine (JNILib.showSoftKeyboard).
 */
public interface SoftKeyboardHandler {
	/**
	 * Called from the engine's thread; AppRendererView posts the work to the UI thread.
	 */
	public void onShowKeyboard(Window window);
	public void onHideKeyboard(Window window);
}
