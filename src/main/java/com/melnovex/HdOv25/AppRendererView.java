package com.melnovex.HdOv25;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.melnovex.JNILib;
import com.melnovex.SoftKeyboardHandler;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The game's GL view: draws with an AppRenderer of its own, queues touches and keys for the
 * engine and shows or hides the soft keyboard for it.
 */
public class AppRendererView extends GLSurfaceView implements SoftKeyboardHandler
{
	// Held while a touch is queued; AppRenderer.onDrawFrame takes it to hand the queue on.
	final ReentrantLock mLock = new ReentrantLock();

	public AppRendererView(Context context, boolean supportsEs2)
	{
		super(context);

		// This must come before setRenderer; GLSurfaceView throws if the version is set after a
		// renderer.
		if (supportsEs2) setEGLContextClientVersion(2);
		AppRenderer renderer = new AppRenderer(this);
		setRenderer(renderer);
		// Lets requestFocus in onShowKeyboard succeed, so key events reach onKeyDown.
		setFocusableInTouchMode(true);

		// Each new view replaces JNILib's handlers, so the engine always talks to the latest view.
		JNILib.KEYBORAD_HANDLER = this;
		JNILib.HTTP_HANDLER = renderer;
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		mLock.lock();
		try {
			JNILib.queueMotionEvent(event);
		} finally {
			mLock.unlock();
		}
		// Every touch is consumed, whether or not the engine uses it.
		return true;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		JNILib.queueKeyEvent(keyCode, event);
		// Every key is consumed, so no other key handling runs after this.
		return true;
	}

	// The engine asks from its own thread; the input method is driven from the UI thread.
	public void onShowKeyboard(Window window)
	{
		post(new Runnable() {
			public void run() {
				requestFocus();
				getInputMethodManager().showSoftInput(AppRendererView.this, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public void onHideKeyboard(final Window window)
	{
		post(new Runnable() {
			public void run() {
				// window is final because the posted Runnable reads it later on the UI thread.
				getInputMethodManager().hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
			}
		});
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
