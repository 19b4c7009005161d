/*
 * Each shadowed native call is formatted as name(args) through String.valueOf, printed and
 * appended to the synchronized calls list, which tests read and clear. LoadWorld's AssetManager is
 * not recorded.
 */
package engine;

import android.content.res.AssetManager;

import com.melnovex.JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the native engine (libHdODelegate.v2.5.so), which is not rebuilt: a Robolectric
 * shadow of JNILib's native methods. It prints each call that reaches the engine with its
 * arguments and keeps them, in order, in calls. Every call answers 0: for LoadWorld "loaded", for
 * RenderWorld "keep running".
 */
@Implements(JNILib.class)
public class ShadowJNILib {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static int call(String name, Object... args) {
		String call = Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", name + "(", ")"));
		System.out.println("engine: " + call);
		calls.add(call);
		return 0;
	}

	@Implementation
	public static int LoadWorld(int w, int h, float inch, boolean multitouch, boolean accelerometer, String ExpansionFilename, AssetManager am) {
		return call("LoadWorld", w, h, inch, multitouch, accelerometer, ExpansionFilename);
	}

	@Implementation
	public static int UnloadWorld() {
		return call("UnloadWorld");
	}

	@Implementation
	public static int RenderWorld() {
		return call("RenderWorld");
	}

	@Implementation
	public static int IncomingOSMessage(int message, float position_x, float position_y, int wParam, int lParam) {
		return call("IncomingOSMessage", message, position_x, position_y, wParam, lParam);
	}

	@Implementation
	public static int SetTilt(float x, float y, float z) {
		return call("SetTilt", x, y, z);
	}

	@Implementation
	public static int OnSurfaceChanged(int w, int h) {
		return call("OnSurfaceChanged", w, h);
	}

	@Implementation
	public static int OnKeyboard(int key) {
		return call("OnKeyboard", key);
	}

	@Implementation
	public static int OnSaveDatas() {
		return call("OnSaveDatas");
	}

	@Implementation
	public static int OnInternalEvent(long flag, long data) {
		return call("OnInternalEvent", flag, data);
	}

	@Implementation
	public static void HttpHandleResponse(boolean status, String xml, long function, long param) {
		call("HttpHandleResponse", status, xml, function, param);
	}

	@Implementation
	public static void LogFromC(String msg) {
		call("LogFromC", msg);
	}

	@Implementation
	public static void LogFromCpp(String msg) {
		call("LogFromCpp", msg);
	}
}
