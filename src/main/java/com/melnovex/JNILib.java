/*
 * Static bridge between Android and a native library that the static initializer loads. It
 * declares that library's entry points and holds shared static state: the window, activity,
 * handlers, tilt values, a sound table indexed by integer ids, and two touch slots.
 * queueMotionEvent maps Android pointer ids onto the touch slots and appends events to
 * motion_touch_list. onFreemiumResume creates one store object, and the buy, restore and
 * activity-result methods use it. window must be set before getPackageName, onFreemiumResume,
 * onFreemiumBuyFull, onFreemiumRestore or showSoftKeyboard runs, or they throw
 * NullPointerException.
 */
package com.melnovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.melnovex.Extern.sdk_amazon.AmazonInApp;
import com.melnovex.Extern.sdk_googleplay.GooglePlayInApp;
import com.melnovex.Extern.sdk_googleplay.IabHelper;
import com.melnovex.Extern.sdk_tstore.TStoreInApp;
import com.melnovex.HdOv25.AccelerometerListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class JNILib {
	
	/**
	 * Implemented in the native library loaded by the static block below; no Java method here
	 * inspects their int return codes.
	 */
	public static native int LoadWorld(int w, int h, float inch, boolean multitouch, boolean accelerometer, String ExpansionFilename, AssetManager am);
    public static native int UnloadWorld();
    public static native int RenderWorld();
    public static native int IncomingOSMessage(int message, float position_x, float position_y, int wParam, int lParam);
    public static native int SetTilt(float x, float y, float z);
    public static native int OnSurfaceChanged(int w, int h);
    public static native int OnKeyboard(int key);
    public static native int OnSaveDatas();
    public static native int OnInternalEvent(long flag, long data);
    public static native void HttpHandleResponse(boolean status, String xml, long function, long param);
    public static native void LogFromC(String msg);
    public static native void LogFromCpp(String msg);
    
    public static AccelerometerListener ACCELEROMETER_HANDLER = null;
    public static HotLinksHandler HOTLINKS_HANDLER = null;
    public static SoftKeyboardHandler KEYBORAD_HANDLER = null;
    public static HttpHandlerRequest HTTP_HANDLER = null;
    public static String EXPANSION_URL = null;
    public static String EXPANSION_FILENAME = null;
    public static Window window = null;
    public static Activity ACTIVITY = null;
    public static float tilt_x = 0;
    public static float tilt_y = 0;
    public static float tilt_z = 0;
    public static float diagonal_inch = 0;
    public static float sound_volume = 0;
    /**
     * A synchronized Vector that queueMotionEvent appends to; no method in this class removes
     * entries.
     */
    public static List<MotionEventEx> motion_touch_list = new Vector<MotionEventEx>();
    public static HttpThreadedRequest request;
    public static ExpansionFileCallback EXPANSION_FILE_CALLBACK = null;
    /**
     * A sound id is an index into this table. Entries are never removed, only unloaded, so ids
     * already handed out stay valid and addSound can reuse free slots.
     */
    public static Vector<SoundObject> tab_sounds = new Vector<SoundObject>();
    public static boolean launcher = true;
    public static int googleplay_apk_file_version = 0;
    public static long googleplay_apk_file_size = 0;
	public static String google_play_base64_key = "";
	public static boolean multitouch = false;
	public static boolean accelerometer = true;
	/**
	 * This size is used once, at class initialization, to size the two arrays below; assigning it
	 * later does not resize them.
	 */
	public static int ANDROID_FINGER_COUNT_MAX = 2;
	/**
	 * The slot index is the finger number passed to MotionEventEx. A slot holds the Android
	 * pointer id it tracks, or 255 when free.
	 */
	public static int[] touch_address= new int[ANDROID_FINGER_COUNT_MAX];
	/**
	 * Marks whether a DOWN has been queued for the slot; it is kept in step with touch_address.
	 */
	public static boolean[] touch_down= new boolean[ANDROID_FINGER_COUNT_MAX];
	/**
	 * Only the value 1 lets queueMotionEvent handle events.
	 */
	public static int world_loaded = 0;
	public static int world_paused = 0;
	public static String apkFilePath = null;
	public static String docFilePath = null;
	public static AssetManager asset_manager = null;

	// Resource IDs
	public static int button = 0;
	public static int finalLayout = 0;
	public static int launcher_main_text = 0;
	public static int launcher_button_text = 0;
	public static int launcher_progress_text = 0;
	public static int launcher_error_text_no_conn = 0;
	public static int launcher_error_text_try_again = 0;
	
	// Loads the native library and resets the touch state
	static
	{		
		// If the library is missing, this throws UnsatisfiedLinkError and the class fails to
		// initialize.
		System.loadLibrary("HdODelegate.v2.5");
		
		for (int i = 0; i < ANDROID_FINGER_COUNT_MAX; ++i) {
			touch_address[i] = 255;  // 255 = not address 
			touch_down[i] = false;
		}
		
		Log.w("JNI", "static execution");
		// inAppBilling field Init
		tstore_inapp = null;
		amazon_inapp = null;
		googleplay_inapp = null;
		tstore_inAppPurchase = false;
		tstore_inAppPurchaseResume = false;
		gotExpansionURL = false;
	}
	
	public static String getPackageName () {
		// Also the prefix of the product id "<package>.buyfull" that the Amazon paths send.
		return window.getContext().getPackageName();
	}
	
	// InApp variables
	static Intent tstore_inapp = null;
	static AmazonInApp amazon_inapp = null;
	static GooglePlayInApp googleplay_inapp = null;
	public static boolean tstore_inAppPurchase = false;
	public static boolean tstore_inAppPurchaseResume = false;
	public static boolean gotExpansionURL	= false;
	
    
    /// init Freemium
    public static void onFreemiumResume(int store_id) {
 		// Store fields are never cleared here, so after calls with different ids the buy and
 		// restore methods use the first non-null one, in the order TStore, Amazon, Google Play.
 		// Store 4 and unknown ids create nothing.
 		if (store_id == 1) { // Amazon InApp
 			Log.w("inapp", "onFreemiumResume: Amazon");
			amazon_inapp = new AmazonInApp();
		}
 		else
		if (store_id == 2) { // Google Play
			if (IabHelper.isBillingAvailable(window.getContext())) {
				Log.w("inapp", "onFreemiumResume: Google Play");
				googleplay_inapp = new GooglePlayInApp(window.getContext());
			} else {
				// Notifies the native side when billing is unavailable; no Google Play object is
				// created, so later buy and restore calls skip this store.
				OnInternalEvent(12, 0);
			}
 		}
		else
		if (store_id == 3) { // SKT Inapp
			Log.w("inapp", "onFreemiumResume: SKT (TStore)");
			tstore_inapp = new Intent();
			tstore_inapp.setClass(window.getContext(), TStoreInApp.class);
    	}
		else
		if (store_id == 4) { // KT Inapp
			Log.w("inapp", "onFreemiumResume: KT");
		}
	}

 	/**
 	 * The flag is set before the TStore activity starts. Amazon receives the full
 	 * "<package>.buyfull" id, while Google Play receives the bare "buyfull". If no store object
 	 * exists, this does nothing.
 	 */
 	public static void onFreemiumBuyFull(int return_not_used) {
 		if (tstore_inapp != null) {
 			tstore_inAppPurchase = true;
 			window.getContext().startActivity(tstore_inapp);
 		} else if (amazon_inapp != null) {
 			// initiate an in-app purchase request
 			PurchasingManager.initiatePurchaseRequest(getPackageName() + ".buyfull");
 			Log.w( "inapp", getPackageName() + ".buyfull");
 		} else if (googleplay_inapp != null) {
 			googleplay_inapp.initiatePurchaseRequest("buyfull");
 			Log.w( "inapp", getPackageName() + ".buyfull");
 		}
 	}

 	/**
 	 * Amazon is asked for item data on the single product id. Google Play goes through the same
 	 * purchase request as onFreemiumBuyFull.
 	 */
 	public static void onFreemiumRestore(int return_not_used) {
 		if (tstore_inapp != null) {
 			tstore_inAppPurchaseResume = true;
 			window.getContext().startActivity(tstore_inapp);
 		} else if (amazon_inapp != null) {
 			Set<String> s = new HashSet<String>();
 			s.add(getPackageName() + ".buyfull");
 			PurchasingManager.initiateItemDataRequest(s);
 		} else if (googleplay_inapp != null) {
 			googleplay_inapp.initiatePurchaseRequest("buyfull");
 			Log.w( "inapp", getPackageName() + ".buyfull");
 		}
 	}

	public static void onFreemiumShutdown() {
 		if (googleplay_inapp != null) {
 			googleplay_inapp.onShutDown();
 		}
	}

 	/// set drv tilt
    public static void SaveTilt(float x, float y, float z) {
    	// Only stores the values; the native side receives them when SetTiltEx is called.
    	tilt_x = x;
    	tilt_y = y;
    	tilt_z = z;
    }

    public static void SetTiltEx() {
    	SetTilt(tilt_x, tilt_y, tilt_z);
    }

    // get the document directory location for Android
	public static String getDocumentDirectory() {
		return docFilePath;
	}

	public static AssetManager getAssetManager() {
		return asset_manager;
	}
	
	public static String getLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
    
	
    public static void onExitMessage(Context c) {
    	// Alert the user of possible problems
		new AlertDialog.Builder(c)
		.setMessage("The installation is incorrect.\n\nThe application will now exit.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).show();
    }
    
    public static int getSdkVersion() {
    	int sdk_version = 3;
    	try {
    	  // Parses the string SDK field; if parsing fails, the default of 3 is returned.
    	  sdk_version = Integer.parseInt(Build.VERSION.SDK);
    	} catch (NumberFormatException nfe) {
    	   
    	}
    	
    	return sdk_version;
    }
    
    public static void showSoftKeyboard(boolean bShow) {
		// KEYBORAD_HANDLER and window must both be set before this is called.
		if (bShow)
			KEYBORAD_HANDLER.onShowKeyboard(window);
		else
			KEYBORAD_HANDLER.onHideKeyboard(window);
    }
    
    public static boolean sendHttpRequest(int opcode, int rights, String url)
    {
    	boolean errorOnCreation = false;

    	try {
    		// The request is kept in the static field, and each call replaces the previous
    		// reference.
    		request = new HttpThreadedRequest(url, opcode, rights, HTTP_HANDLER);
    		request.start();
    	} catch (MalformedURLException e) {
    		errorOnCreation = true;
    	}
    	// Returns false only when the constructor rejects the URL; a started request returns true
    	// whatever its later outcome.
    	return !errorOnCreation;
    }
    
    public static boolean onHotLinks(String url) {
    	
		boolean errorOnCreation = false;

		try {
			// The URL is built only to check its syntax, and the handler is called only if parsing
			// succeeds.
			new URL(url);
    	} catch (MalformedURLException e) {
    		errorOnCreation = true;
    	}
    	
    	if (!errorOnCreation)
    		HOTLINKS_HANDLER.onHotLinks(url);
    	
		return !errorOnCreation;
    }
    
    public static int addSound(String file) {
    	// Reuses the first unloaded slot so the table does not grow. For example, with slots
    	// [loaded, unloaded, loaded] the sound loads into slot 1 and 1 is returned. If that load
    	// fails, -1 is returned and the slot stays in place.
    	for (int i = 0; i < tab_sounds.size(); ++i) {
    		SoundObject old_sound = tab_sounds.elementAt(i);
    		if (!old_sound.isLoaded()) {
    			if (!old_sound.load(file))
    				return -1;
    			return i;
    		}
    	}
    	SoundObject new_sound = new SoundObject();
    	// A new entry is appended only when loading succeeds, so the returned index is the last
    	// element.
    	if (new_sound.load(file))
    		tab_sounds.add(new_sound);
    	else
    		return -1;
    	return tab_sounds.size() - 1;
    }
    
    public static void removeSound(int sound_id) {
    	// Only -1 and ids at or past the end are ignored; other negative ids reach elementAt,
    	// which rejects them with an exception. The same checks guard the other per-sound methods.
    	if (sound_id == -1)
    		return;
    	if (sound_id >= tab_sounds.size())
    		return;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	// The entry is unloaded but kept, so the ids of later sounds do not shift.
    	sound.unload();
    }
    
    public static void playSound(int sound_id) {
    	if (sound_id == -1)
    		return;
    	if (sound_id >= tab_sounds.size())
    		return;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	if (sound.mMediaPlayer.isPlaying())
    		sound.mMediaPlayer.seekTo(0);
		sound.mMediaPlayer.seekTo(0);
		sound.mMediaPlayer.start();
    }
    
    public static void stopSound(int sound_id) {
    	if (sound_id == -1)
    		return;
    	if (sound_id >= tab_sounds.size())
    		return;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	// Pauses rather than stops the player, which is the same as pauseSound; the next playSound
    	// rewinds to 0 anyway.
    	sound.mMediaPlayer.pause();
    }
    
	public static void pauseSound(int sound_id) {
    	if (sound_id == -1)
    		return;
    	if (sound_id >= tab_sounds.size())
    		return;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	sound.mMediaPlayer.pause();
	}
	
    public static boolean isPlayingSound(int sound_id) {
    	if (sound_id == -1)
    		return false;
    	if (sound_id >= tab_sounds.size())
    		return false;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	return sound.mMediaPlayer.isPlaying();
	}
	
    public static void setLoopingSound(int sound_id, boolean bLoop) {
    	if (sound_id == -1)
    		return;
    	if (sound_id >= tab_sounds.size())
    		return;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	sound.mMediaPlayer.setLooping(bLoop);
	}
    
    public static boolean isLoopingSound(int sound_id) {
    	if (sound_id == -1)
    		return false;
    	if (sound_id >= tab_sounds.size())
    		return false;
    	SoundObject sound = tab_sounds.elementAt(sound_id);
    	return sound.mMediaPlayer.isLooping();
	}
	
    public static void setVolumeSound(int sound_id, float sound_level) {
    	if (sound_id != -1 && sound_id < tab_sounds.size()) {
    		SoundObject sound = tab_sounds.elementAt(sound_id);
    		sound.mMediaPlayer.setVolume(sound_level, sound_level);
    	}
    	// Stored even when the id is invalid, because it is the level unmuteSounds restores. For
    	// example, setVolumeSound(-1, 0.5f) changes no player, but a later unmute sets every sound
    	// to 0.5.
    	sound_volume = sound_level;
	}

	public static void muteSounds() {
		for (int i = 0; i < tab_sounds.size(); ++i) {
    		SoundObject sound = tab_sounds.elementAt(i);
    		// sound_volume is left untouched so unmuteSounds can restore it.
    		sound.mMediaPlayer.setVolume(0.0f, 0.0f);
		}
    }
	
	public static void unmuteSounds() {
		for (int i = 0; i < tab_sounds.size(); ++i) {
    		SoundObject sound = tab_sounds.elementAt(i);
    		sound.mMediaPlayer.setVolume(sound_volume, sound_volume);
		}
	}

	public static void queueKeyEvent(int keyCode, KeyEvent event)
	{
		int key;
		int real_key = event.getKeyCode();
		int unicode_key = event.getUnicodeChar();
		
		// Both the keyCode argument and the event's own code are checked. Enter or Search becomes
		// 10 (ASCII line feed), even when the event carries a unicode character, because this test
		// runs first.
		if (keyCode == KeyEvent.KEYCODE_ENTER || real_key == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH || real_key == KeyEvent.KEYCODE_SEARCH)
		{
			key = 10;
		}
		else if (unicode_key == 0 || keyCode == KeyEvent.KEYCODE_DEL || real_key == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK || real_key == KeyEvent.KEYCODE_BACK)
		{
			key = 8;
		}
		else
		{
			key = unicode_key;
		}

		OnKeyboard(key);
	}

	public static void queueMotionEvent(MotionEvent event)
    {
    	// Events that arrive before the world is loaded are dropped, and the slots stay unchanged.
    	if (world_loaded != 1)
    		return;

    	int pointercount;
    	
    	if (multitouch)
    		pointercount = event.getPointerCount();
    	else
    		pointercount = 1;

    	// Received when an event is generated as the result 
    	// of the user touching the screen. 
    	int action = event.getAction() &  MotionEvent.ACTION_MASK;
    	// The action index identifies the pointer going down or up. The MOVE branch instead walks
    	// every pointer up to pointercount.
    	int index = event.getActionIndex();
		int ptID = event.getPointerId(index);
		
    	if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
		{
			// Takes the first free slot and returns right after, so each event claims at most one
			// slot. For example, if slot 0 holds pointer 3, a new pointer 5 gets slot 1. A third
			// finger finds no free slot and is ignored.
			for (int i = 0; i < ANDROID_FINGER_COUNT_MAX; ++i)
			{
				if (touch_address[i] == 255)   // 255 = not address 
				{
					if (!touch_down[i])
					{
						motion_touch_list.add(new MotionEventEx(1/* MOTIONEVENT_DOWN*/, event.getX(index), event.getY(index), i, pointercount));
						touch_address[i] = ptID;
						touch_down[i] = true;
					}
					return;
				}
			}
		}
		else
			if (action == MotionEvent.ACTION_MOVE)
			{
				for (int j = 0; j < pointercount; ++j)
				{
					ptID = event.getPointerId(j);
					int i;
					for (i = 0; i < ANDROID_FINGER_COUNT_MAX; ++i)
					{
						if (touch_address[i] == ptID)
						{
							// A tracked slot gets MOVE if its DOWN was queued, and DOWN otherwise.
							if (touch_down[i]) {
								motion_touch_list.add(new MotionEventEx(2/* MOTIONEVENT_MOVE*/, event.getX(j), event.getY(j), i, pointercount));
							} else {
								motion_touch_list.add(new MotionEventEx(1/* MOTIONEVENT_DOWN*/, event.getX(j), event.getY(j), i, pointercount));
							}
							touch_down[i] = true;
							break;
						}
					}
					// No slot tracks this pointer, for example because its DOWN was dropped. It
					// takes a free slot if one exists, and a DOWN is queued so the native side
					// sees the press begin mid-gesture.
					if (i == ANDROID_FINGER_COUNT_MAX)
					{
						for (i = 0; i < ANDROID_FINGER_COUNT_MAX; ++i)
						{
							if (touch_address[i] == 255)   // 255 = not address 
							{
								motion_touch_list.add(new MotionEventEx(1/* MOTIONEVENT_DOWN*/, event.getX(j), event.getY(j), i, pointercount));
								touch_address[i] = ptID;
								touch_down[i] = true;
								break;
							}
						}
					}
				}
			}
			else
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
			{	
				for (int i = 0; i < ANDROID_FINGER_COUNT_MAX; ++i)
				{
					if (touch_address[i] == ptID)
					{
						// Queues a DOWN first if none was sent, so every UP follows a DOWN. The
						// slot is then freed. Pointers without a slot are ignored.
						if (!touch_down[i]) {
							motion_touch_list.add(new MotionEventEx(1/* MOTIONEVENT_DOWN*/, event.getX(index), event.getY(index), i, pointercount));
						}
						motion_touch_list.add(new MotionEventEx(3/* MOTIONEVENT_UP*/, event.getX(index), event.getY(index), i, pointercount));
						touch_address[i] = 255;   // 255 = not address 
						touch_down[i] = false;
						return;
					}
				}
			}
	}
	
	public static boolean handleInAppActivityResult( int requestCode, int resultCode, Intent data ) {
		boolean handledOk = false;
		// Only the Google Play path forwards the result. The other stores, or no store at all,
		// return false.
		if (tstore_inapp != null) {
			Log.w( "inapp", "Unexpected call to JNILib.handleInAppActivityResult - tstore_inapp != null" );
		} else if (amazon_inapp != null) {
			Log.w( "inapp", "Unexpected call to JNILib.handleInAppActivityResult - amazon_inapp != null" );
		} else if (googleplay_inapp != null) {
			handledOk = googleplay_inapp.handleInAppActivityResult( requestCode, resultCode, data );
		}
		return handledOk;
	}
	
}
