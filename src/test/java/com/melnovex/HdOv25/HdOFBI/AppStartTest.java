package com.melnovex.HdOv25.HdOFBI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melnovex.JNILib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The start: Robolectric hosts the app. The launcher activity is resolved through the package
 * manager and started, then the test does the part of the device's GL thread, which never runs
 * under Robolectric. The engine stand-in prints what it receives. The other tests start the app
 * through launch() too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the app through its launcher activity, with JNILib as a new process loads it. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		// Reruns JNILib's static initialiser, so static state left by an earlier test starts
		// fresh.
		RobolectricInternals.performStaticInitialization(JNILib.class);
		ShadowJNILib.calls.clear();
		Context context = RuntimeEnvironment.getApplication();
		// The activity comes from the manifest's launcher entry, so each resource package starts
		// its own launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	/** The view that the activity set as its content. */
	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static GLSurfaceView.Renderer renderer(Activity activity) {
		// GLSurfaceView has no getter for its renderer, so its private mRenderer field is read.
		return ReflectionHelpers.getField(content(activity), "mRenderer");
	}

	/** The GL thread's part: the surface gets its size, then the frames are drawn. */
	public static void playGlThread(Activity activity, int width, int height, int frames) {
		// GL is passed as null, so the renderer must not use its GL10 argument.
		renderer(activity).onSurfaceChanged(null, width, height);
		drawFrames(activity, frames);
	}

	public static void drawFrames(Activity activity, int frames) {
		for (int i = 0; i < frames; ++i)
			renderer(activity).onDrawFrame(null);
	}

	/** Runs the main looper until the condition holds, while other threads work. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms each, so the wait gives up after at least 10 s.
		for (int i = 0; i < 1000 && !condition.call(); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not reached", condition.call());
	}

	/** A small HTTP server of the test's own on loopback; url(server, path) names its pages. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 takes any free port. The server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 sends no body; 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}

	@Test
	public void startsTheGameFromItsLauncher() throws Exception {
		Activity activity = launch().get();
		playGlThread(activity, 1280, 720, 2);

		assertTrue(activity instanceof VirtualDelegate);
		// the default display: 320 x 470 pixels at 160 dpi
		float diagonal = (float) Math.sqrt(2f * 2f + 2.9375f * 2.9375f);
		String apk = activity.getApplicationInfo().sourceDir;
		assertEquals(Arrays.asList("LoadWorld(1280, 720, " + diagonal + ", false, false, " + apk + ")",
				"RenderWorld()", "RenderWorld()"), ShadowJNILib.calls);
	}

	@Test
	public void rendererResizesAndHoldsWhilePaused() throws Exception {
		ActivityController<? extends Activity> game = launch();
		playGlThread(game.get(), 1280, 720, 0);
		ShadowJNILib.calls.clear();

		playGlThread(game.get(), 720, 1280, 0);
		// A size after the first reaches the engine as OnSurfaceChanged; the first size became
		// LoadWorld.
		assertEquals(Arrays.asList("OnSurfaceChanged(720, 1280)"), ShadowJNILib.calls);

		game.pause();
		playGlThread(game.get(), 1280, 720, 2);
		// While paused, neither a resize nor frames reach the engine.
		assertEquals(Arrays.asList("OnSurfaceChanged(720, 1280)"), ShadowJNILib.calls);
	}
}
