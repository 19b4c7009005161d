/*
 * Robolectric tests of the game view and its JNILib bridge: touches, keys, the soft keyboard,
 * tilt, the lifecycle and platform queries. The engine is a shadow that logs each call it receives
 * as a string in ShadowJNILib.calls. The test plays the GL thread by calling the renderer's
 * surface and frame methods, so input queued by the view shows up in the log at the next drawn
 * frame. Most cases launch the game, give it a 1280 x 720 surface, feed it events and compare the
 * logged calls.
 */
package com.melnovex.HdOv25;

import static com.melnovex.HdOv25.HdOFBI.AppStartTest.content;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.drawFrames;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.launch;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.playGlThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnovex.JNILib;

import engine.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	private static void setFeature(String feature) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(feature, true);
	}

	/** A touch event of the given pointers (id, x, y each), for the pointer at index. */
	private static MotionEvent touch(int action, int index, float... pointers) {
		// Pointers come as id, x, y triples, so 6 floats make 2 pointers.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; ++i) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// The pointer index is packed into the action bits, so ACTION_POINTER_DOWN with index 1
		// refers to the second pointer.
		return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), count,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** What the engine receives at the next frame. */
	private static List<String> nextFrame(Activity activity) {
		ShadowJNILib.calls.clear();
		drawFrames(activity, 1);
		// Drops the last call, the frame's own RenderWorld, leaving only what the queued input
		// produced.
		return ShadowJNILib.calls.subList(0, ShadowJNILib.calls.size() - 1);
	}

	@Test
	public void touchesReachTheEngineAtTheNextFrame() throws Exception {
		setFeature("android.hardware.touchscreen.multitouch");
		Activity activity = launch().get();
		View view = content(activity);

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0, 5, 5));
		// A touch before the first surface change leaves the queue empty.
		assertTrue(JNILib.motion_touch_list.isEmpty());

		playGlThread(activity, 1280, 720, 0);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 15, 25));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 15, 25, 1, 40, 50));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 15, 25, 1, 40, 50));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0, 16, 26));
		// Each message reads event, x, y, slot, finger count; pointer down and up report the
		// finger at the action's index, here the second finger at 40, 50 in slot 1 with 2 fingers.
		assertEquals(Arrays.asList("IncomingOSMessage(1, 10.0, 20.0, 0, 1)", "IncomingOSMessage(2, 15.0, 25.0, 0, 1)",
				"IncomingOSMessage(1, 40.0, 50.0, 1, 2)", "IncomingOSMessage(3, 40.0, 50.0, 1, 2)",
				"IncomingOSMessage(3, 16.0, 26.0, 0, 1)"), nextFrame(activity));
	}

	@Test
	public void touchSlotRules() throws Exception {
		Activity activity = launch().get();
		playGlThread(activity, 1280, 720, 0);
		// Set directly, since this test does not declare the multitouch feature.
		JNILib.multitouch = true;

		// all slots taken: a third finger is dropped
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 7, 1, 1));
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 7, 1, 1, 8, 2, 2));
		// Pointer id 9 gets no message; ids 7 and 8 already hold slots 0 and 1.
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 2, 7, 1, 1, 8, 2, 2, 9, 3, 3));
		assertEquals(Arrays.asList("IncomingOSMessage(1, 1.0, 1.0, 0, 1)", "IncomingOSMessage(1, 2.0, 2.0, 1, 2)"),
				nextFrame(activity));

		// an up of an unknown pointer is ignored; a move of a pointer without a slot takes the first free one
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_POINTER_UP, 2, 7, 1, 1, 8, 2, 2, 9, 3, 3));
		// Id 7 lifts and frees slot 0, reported at its last place 1, 1 with 2 fingers.
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 7, 1, 1, 8, 2, 2));
		// Id 8 moves in slot 1, while id 9, which has no slot, takes the freed slot 0 and is
		// reported as a down.
		JNILib.queueMotionEvent(touch(MotionEvent.ACTION_MOVE, 0, 8, 4, 4, 9, 5, 5));
		assertEquals(Arrays.asList("IncomingOSMessage(3, 1.0, 1.0, 0, 2)", "IncomingOSMessage(2, 4.0, 4.0, 1, 2)",
				"IncomingOSMessage(1, 5.0, 5.0, 0, 2)"), nextFrame(activity));
	}

	@Test
	public void keysAndSoftKeyboard() throws Exception {
		Activity activity = launch().get();
		InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		JNILib.showSoftKeyboard(true);
		// The view posts the keyboard change to the UI thread, so the main looper must run before
		// the state can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(input).isSoftInputVisible());
		JNILib.showSoftKeyboard(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(input).isSoftInputVisible());

		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL })
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		// Keys reach the engine without a frame being drawn: A as 97, Enter as 10 and Delete as 8.
		assertEquals(Arrays.asList("OnKeyboard(97)", "OnKeyboard(10)", "OnKeyboard(8)"), ShadowJNILib.calls);
	}

	@Test
	public void tiltReachesTheEngineWhileListening() throws Exception {
		setFeature("android.hardware.sensor.accelerometer");
		ActivityController<? extends Activity> game = launch();
		SensorManager sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager needs an accelerometer added before getDefaultSensor can
		// return one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		playGlThread(game.get(), 1280, 720, 0);

		// The pause and resume round is what turns listening on here.
		game.pause().resume();
		assertTrue(AccelerometerManager.isListening());
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		// Readings 1, 2, 3 reach the engine with the first two swapped.
		assertEquals(Arrays.asList("SetTilt(2.0, 1.0, 3.0)"), nextFrame(game.get()));

		game.pause();
		assertFalse(AccelerometerManager.isListening());
		// Pausing also unregisters the listener from the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void lifecycleSavesResumesAndUnloads() throws Exception {
		ActivityController<? extends Activity> game = launch();
		playGlThread(game.get(), 1280, 720, 0);
		ShadowJNILib.calls.clear();

		game.saveInstanceState(new Bundle());
		// Saving the instance state makes the engine save its data at once, without waiting for a
		// frame.
		assertEquals(Arrays.asList("OnSaveDatas()"), ShadowJNILib.calls);

		game.pause().resume();
		// After pause and resume, a frame produces only RenderWorld, with no reload of the world.
		assertEquals(Arrays.asList(), nextFrame(game.get()));
		assertEquals("RenderWorld()", ShadowJNILib.calls.get(0));

		ShadowJNILib.calls.clear();
		game.pause().stop().destroy();
		// Tearing the activity down unloads the world once.
		assertEquals(Arrays.asList("UnloadWorld()"), ShadowJNILib.calls);
	}

	@Test
	public void platformAnswers() throws Exception {
		Activity activity = launch().get();
		// The document folder is the app's files folder with a trailing slash.
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", JNILib.getDocumentDirectory());
		assertEquals(Locale.getDefault().getLanguage(), JNILib.getLanguage());
		assertEquals(Build.VERSION.SDK_INT, JNILib.getSdkVersion());
		assertEquals("com.melnovex.HdOv25.HdOFBI", JNILib.getPackageName());
	}
}
