/*
 * Robolectric tests of GooglePlayDownloaderActivity in launcher mode, run against the resource
 * package that LauncherModeRunner picks. Launching the game starts the downloader screen, which
 * startDownloader takes from the game's next started intent and builds. Each test then checks the
 * screen's status text and whether it finishes. assertGameStartsOnTheExpansionFile plays the GL
 * thread and checks that the engine loads the expansion file. The cases are the file already in
 * place, no licence and no file, and a download from a local server that first succeeds and then
 * fails.
 */
package com.melnovex.Extern.sdk_googleplay;

import static com.melnovex.HdOv25.HdOFBI.AppStartTest.launch;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.playGlThread;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.respond;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.serve;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.url;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnovex.HdOv25.AppDelegate;
import com.melnovex.HdOv25.HdOFBI.R;
import com.melnovex.JNILib;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Launcher mode: these tests run on a resource package whose assets hold googleplay_infos.txt
 * (src/test/expansion-assets: the expansion file is 5 bytes, version 7).
 */
@RunWith(ExpansionFileTest.LauncherModeRunner.class)
public class ExpansionFileTest {
	public static class LauncherModeRunner extends RobolectricTestRunner {
		public LauncherModeRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Properties getBuildSystemApiProperties() {
			// Copies every build property and only swaps android_resource_apk for the value of
			// expansion_resource_apk.
			Properties properties = new Properties();
			properties.putAll(super.getBuildSystemApiProperties());
			properties.setProperty("android_resource_apk", properties.getProperty("expansion_resource_apk"));
			return properties;
		}
	}

	/**
	 * Version 7 and the test package, in the form main.<version>.<package>.obb that onCreate
	 * builds.
	 */
	static final String EXPANSION_FILE = "main.7.com.melnovex.HdOv25.HdOFBI.obb";

	private static GooglePlayDownloaderActivity startDownloader(Activity game) {
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(GooglePlayDownloaderActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GooglePlayDownloaderActivity.class, started).setup().get();
	}

	private static String status(Activity screen) {
		return ((TextView) screen.findViewById(R.id.statusText)).getText().toString();
	}

	private static void assertGameStartsOnTheExpansionFile(Activity game) {
		// Pending main-thread work runs first, so anything posted around the ready callback has
		// been handled.
		shadowOf(Looper.getMainLooper()).idle();
		playGlThread(game, 1280, 720, 0);
		// The first engine call must be LoadWorld, ending with the expansion file's full path
		// where the APK path would otherwise stand.
		String loaded = ShadowJNILib.calls.get(0);
		assertTrue(loaded, loaded.startsWith("LoadWorld(1280, 720, "));
		assertTrue(loaded, loaded.endsWith(", " + AppDelegate.getFullFilePath() + EXPANSION_FILE + ")"));
	}

	@Test
	public void gameStartsOnTheExpansionFileInPlace() throws Exception {
		Activity game = launch().get();
		File expansion = new File(AppDelegate.getFullFilePath(), EXPANSION_FILE);
		expansion.getParentFile().mkdirs();
		// Five bytes match the expected size, so onCreate finishes at once without showing the
		// layout.
		Files.write(expansion.toPath(), "12345".getBytes());

		assertTrue(startDownloader(game).isFinishing());
		assertGameStartsOnTheExpansionFile(game);
	}

	@Test
	public void unlicensedGameWithoutTheFileWaits() throws Exception {
		ActivityController<? extends Activity> game = launch();
		// A file of an older version, which the clean step must delete.
		File old = new File(AppDelegate.getFullFilePath(), "main.6.com.melnovex.HdOv25.HdOFBI.obb");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "old".getBytes());

		GooglePlayDownloaderActivity screen = startDownloader(game.get());
		assertFalse(old.exists());
		// Here the licence check ends in dontAllow, so the screen stays open on the unlicensed
		// message.
		assertEquals(screen.getString(R.string.state_failed_unlicensed), status(screen));
		assertFalse(screen.isFinishing());
		// No file path has been handed to the engine while the screen waits.
		assertNull(JNILib.apkFilePath);

		// Resuming the game must start the downloader again, which startDownloader asserts.
		game.pause().resume();
		startDownloader(game.get());
	}

	@Test
	public void downloadsTheFileBehindTheLicence() throws Exception {
		HttpServer server = serve(exchange -> respond(exchange,
				exchange.getRequestURI().getPath().equals("/main.obb") ? 200 : 500, "12345".getBytes()));
		Activity game = launch().get();
		// Set as if an earlier licence answer had given the URL, so onCreate downloads at once
		// without a check.
		JNILib.EXPANSION_URL = url(server, "/main.obb");
		JNILib.gotExpansionURL = true;

		GooglePlayDownloaderActivity screen = startDownloader(game);
		waitUntil(screen::isFinishing);
		assertEquals("12345", new String(Files.readAllBytes(new File(AppDelegate.getFullFilePath(), EXPANSION_FILE).toPath())));
		assertGameStartsOnTheExpansionFile(game);

		game = launch().get();
		// Without the file, the second launch has to download again, this time from the failing
		// path.
		new File(AppDelegate.getFullFilePath(), EXPANSION_FILE).delete();
		JNILib.EXPANSION_URL = url(server, "/missing.obb");
		JNILib.gotExpansionURL = true;
		GooglePlayDownloaderActivity failing = startDownloader(game);
		// On the 500 answer, opening the stream throws, the status becomes state_failed and the
		// screen stays open.
		waitUntil(() -> status(failing).equals(failing.getString(R.string.state_failed)));
		assertFalse(failing.isFinishing());
		server.stop(0);
	}
}
