/*
 * Main activity that hosts the OpenGL view and bridges the Android lifecycle, sensors and links to
 * native code through static JNILib fields. onCreate publishes itself and platform handles to
 * JNILib, computes the screen diagonal and reads launcher settings from an asset. In launcher mode
 * it waits for expansion data; otherwise it calls startApp at once. startApp resolves the data
 * file path, checks GLES 2 support and installs AppRendererView. Pause, resume and destroy toggle
 * JNILib.world_paused, sounds, the accelerometer and world unloading, which the renderer reads on
 * its own thread.
 */
package com.melnovex.HdOv25;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.melnovex.ExpansionFileCallback;
import com.melnovex.Extern.sdk_googleplay.GooglePlayDownloaderActivity;
import com.melnovex.HotLinksHandler;
import com.melnovex.JNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppDelegate extends Activity implements AccelerometerListener, HotLinksHandler, ExpansionFileCallback
{
	
	private AppRendererView mGLView;
	private PowerManager.WakeLock wl;
	public static Context CONTEXT;
	static final String TAG = "AppDelegate";
	/**
	 * Guards startApp so it runs once. It is set before the direct call in onCreate or on the
	 * first onExpansionFileDataReady. While it is false, onResume keeps launching the downloader
	 * activity.
	 */
	private boolean mAppHasStarted = false;
	
	public static Context getContext() { return CONTEXT; }
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// These statics must be set before anything reaches JNILib, including startApp, which may
		// be called at the end of this method.
		CONTEXT = this;
		JNILib.ACTIVITY = this;
		JNILib.HOTLINKS_HANDLER = this;
		JNILib.ACCELEROMETER_HANDLER = this;
		JNILib.asset_manager = getAssets();
		JNILib.window = getWindow();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch give inches. For example, 1920x1080 at 480 dpi gives 4.0
		// by 2.25 inches and a diagonal of sqrt(16 + 5.0625), about 4.59. The float cast avoids
		// integer division.
		float screenWidthInches = (float) dm.widthPixels / dm.densityDpi;
		float screenHeightInches = (float) dm.heightPixels / dm.densityDpi;
		JNILib.diagonal_inch = (float) Math.sqrt(screenWidthInches * screenWidthInches + screenHeightInches * screenHeightInches);

	    if(JNILib.launcher)
	    {
		    try
		    {
			    // The asset holds three lines in order: a base64 key, the file size as a long and
			    // the version as an int. A missing asset, a missing line or a non-numeric value
			    // throws, which turns launcher mode off so the app starts directly.
			    InputStream is = getAssets().open("googleplay_infos.txt");
			    BufferedReader ois = new BufferedReader(new InputStreamReader(is));
	        	
			    String google_play_base64_key = ois.readLine();
			    long google_play_apk_file_size = Long.parseLong(ois.readLine());
			    int google_play_apk_file_version = Integer.parseInt(ois.readLine());
	        	
			    JNILib.google_play_base64_key = google_play_base64_key;
			    JNILib.googleplay_apk_file_size = google_play_apk_file_size;
			    JNILib.googleplay_apk_file_version = google_play_apk_file_version;
		    }
		    catch(Exception e)
		    {
			    JNILib.launcher = false;
		    }
	    }
	    
		  // Checked again because the block above may have cleared launcher mode.
		  if(JNILib.launcher)
		  {
			  boolean forceNewExpansionFileDownload = false;
			  
		    if(forceNewExpansionFileDownload)
		    	forceExpansionFileDownload();
		    
		    // In launcher mode startApp is not called here. It waits for onExpansionFileDataReady
		    // through this callback.
		    JNILib.EXPANSION_FILE_CALLBACK = this;
		  }
		  else
		  {
			  mAppHasStarted = true;
			  startApp();
		  }
	}
	
	/**
	 * Builds the external storage path Android/obb/<package>/ with a trailing slash, so a file
	 * name can be appended directly.
	 */
	public static String getFullFilePath()
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + JNILib.getPackageName() + "/";
	}
	
	public static String getFullFilePathWithAppName()
	{
		return getFullFilePath() +  JNILib.EXPANSION_FILENAME;
	}
	
	/**
	 * Deletes every file in the expansion directory whose name starts with main and ends with obb.
	 * A missing or unreadable directory gives a null list, and then nothing is deleted.
	 */
	public void forceExpansionFileDownload()
	{
		File obb_directory = new File(getFullFilePath());
		FilenameFilter filter_name = new FilenameFilter() 
		{
		    public boolean accept(File dir, String name) 
		    {
		        return name.startsWith("main") && name.endsWith("obb");
		    }
		};
	
		String[] filelist = obb_directory.list(filter_name );
		if(filelist == null) return;
		
		for(String obb_filename : filelist)
		{
		    File obb_file = new File(getFullFilePath(), obb_filename);
		    obb_file.delete();
		}
	}
	
	@Override
	public void onExpansionFileCleanPrevious()
	{
		forceExpansionFileDownload();
	}

	@Override
	public void onExpansionFileDataReady()
	{
		// Any notification after the first is ignored.
		if(mAppHasStarted) return;
		mAppHasStarted = true;
		
		// startApp changes the window and the content view, which must happen on the main thread.
		// It is therefore posted to the main looper, whatever thread calls this.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable()
		{
		    public void run()
		    {
		    	startApp();
		    }
		});
	}
	
	public void startApp()
	{
	    // Fullscreen and landscape are applied here rather than in onCreate, so in launcher mode
	    // they take effect only once the data is ready.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
	    PackageManager pm = this.getPackageManager();
	    
	    // initialisation
	    String internalPath = this.getFilesDir().getAbsolutePath();
	    // The trailing slash lets native code append file names.
	    JNILib.docFilePath = internalPath + "/";
        JNILib.multitouch = pm.hasSystemFeature("android.hardware.touchscreen.multitouch");
        JNILib.accelerometer = pm.hasSystemFeature("android.hardware.sensor.accelerometer");
        
        // security/control
        if(JNILib.launcher)
        {
    		JNILib.apkFilePath = getFullFilePathWithAppName();
    		if(JNILib.apkFilePath == null) { JNILib.onExitMessage(getContext()); return; }
        }
		else
		{
			ApplicationInfo applicationinfo;
			try
	    	{
		    	// Outside launcher mode the data is read from the installed package file itself,
		    	// found through the package of this class. If the package cannot be found, the
		    	// exit message is shown and no view is created.
		    	Package pckage = this.getClass().getPackage();
		    	applicationinfo = pm.getApplicationInfo(pckage.getName(), 0);
	    	}
	    	catch (PackageManager.NameNotFoundException e1) { JNILib.onExitMessage(getContext()); return;	}
			
			JNILib.apkFilePath = applicationinfo.sourceDir;
			if(JNILib.apkFilePath == null) { JNILib.onExitMessage(getContext()); return; }
		}

        // check for OpenGL version
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0 and
        // any later version compares greater.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        
        mGLView = new AppRendererView(this, supportsEs2);
        setContentView(mGLView);
	}
	

	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saving and hiding the keyboard are done only once the world is loaded, since loading
		// happens in the renderer of mGLView.
		if(JNILib.world_loaded == 1)
		{
			JNILib.OnSaveDatas();
			mGLView.onHideKeyboard(getWindow());
		}
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		
		
	}
	
	@Override protected void onResume() 
	{
		super.onResume();
		
		// Before the app has started, each resume opens the downloader activity. The pause flag
		// and sounds are still reset below.
		if(!mAppHasStarted)
		{
			Intent il = new Intent();
            il.setClass(getContext(), GooglePlayDownloaderActivity.class);
            il.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(il); 
		}

		// Cleared here and set in onPause. The renderer skips drawing and surface changes while it
		// is 1.
		JNILib.world_paused = 0;
		JNILib.unmuteSounds();
		
		if(AccelerometerManager.isSupported())
		{
			AccelerometerManager.startListening(this);
		}
	}
	
	@Override protected void onPause() 
	{
		super.onPause();
		
		JNILib.world_paused = 1;
		JNILib.muteSounds();
		
		if(AccelerometerManager.isListening()) 
		{
			AccelerometerManager.stopListening();
		}
		
		if(JNILib.world_loaded == 1) mGLView.onHideKeyboard(getWindow());
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		

	}
	
	@Override protected void onDestroy()
	{
		super.onDestroy();
		
	    if(AccelerometerManager.isListening()) 
	    {
	    	AccelerometerManager.stopListening();
        }
	    
	    // Shutdown runs on every destroy, before the world is unloaded.
	    JNILib.onFreemiumShutdown();
	    
	    if(JNILib.world_loaded == 1)
	    {
	    	mGLView.onHideKeyboard(getWindow());
		    // world_loaded is reset before UnloadWorld so the check in onDrawFrame stops drawing
		    // the world.
		    JNILib.world_loaded = 0;
		    JNILib.UnloadWorld();
	    }
	}
	
	public void onAccelerationChanged(float x, float y, float z) 
	{
		// The rotation is read on each sensor update, so the axis mapping follows the display as
		// it turns.
		WindowManager window_manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int rotation = window_manager.getDefaultDisplay().getRotation();
		switch(rotation)
		{
			// At ROTATION_0 the x and y axes are swapped before being passed on; the other
			// rotations keep the sensor order.
			case Surface.ROTATION_0:
				JNILib.SaveTilt(y, x, z);
				break;
			case Surface.ROTATION_90:
				JNILib.SaveTilt(x, y, z);
				break;
			case Surface.ROTATION_180:
				JNILib.SaveTilt(x, y, z);
				break;
			case Surface.ROTATION_270:
				JNILib.SaveTilt(x, y, z);
			break;
		}
	}
	
	public void onHotLinks(String url)
	{
		// Opens the URL in whatever activity handles viewing it, such as a browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	// Lets the InApp system handle the result first.
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		boolean handled = JNILib.handleInAppActivityResult(requestCode, resultCode, data);
		if(!handled) {
		    super.onActivityResult(requestCode, resultCode, data);
		} else {
		    Log.d(TAG, "onActivityResult handled by InApp system.");
		}
	}
}
