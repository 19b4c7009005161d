/*
 * Render-thread callbacks of the GL view. They load, resize and draw the native world according to
 * the JNILib flags, feed it touch events queued by the view, and pass HTTP results to native code.
 */
package com.melnovex.HdOv25;

import android.opengl.GLSurfaceView;

import com.melnovex.HttpHandlerRequest;
import com.melnovex.JNILib;
import com.melnovex.MotionEventEx;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AppRenderer implements GLSurfaceView.Renderer, HttpHandlerRequest
{
	
	private AppRendererView mRendererView;
	
	public AppRenderer(AppRendererView rendererview)
	{
		mRendererView = rendererview;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}
	
	
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// While paused, size changes are dropped. The first size while unloaded loads the world,
		// and a nonzero result leaves world_loaded at 0 so the next surface change retries.
		if(JNILib.world_paused == 1) return;
		if(JNILib.world_loaded == 0)
		{
        	if(JNILib.LoadWorld(w, h, JNILib.diagonal_inch, JNILib.multitouch, JNILib.accelerometer, JNILib.apkFilePath, JNILib.asset_manager) == 0)
        		JNILib.world_loaded = 1;
		}
		else
			JNILib.OnSurfaceChanged(w, h);
	}
	
	public void onDrawFrame(GL10 gl)
	{
		if(JNILib.world_loaded == 0) return;
		if(JNILib.world_paused == 1) return;
		
		// tryLock never blocks the render thread. If the view holds the lock, queued touches wait
		// for the next frame.
		if(mRendererView.mLock.tryLock())
		{
			while(!JNILib.motion_touch_list.isEmpty())
			{
				MotionEventEx event = JNILib.motion_touch_list.remove(0);
				JNILib.IncomingOSMessage(event.event, event.x, event.y, event.index, event.count);
			}

			mRendererView.mLock.unlock();
		}
		
		if(JNILib.accelerometer) JNILib.SetTiltEx();
		// A nonzero result from RenderWorld ends the process.
		if(JNILib.RenderWorld() != 0) { System.exit(0); }
	}

	@Override
	public void HttpHandleResponse(boolean success, String string, long value1, long value2)
	{
		JNILib.HttpHandleResponse(success, string, value1, value2);
	}
}
