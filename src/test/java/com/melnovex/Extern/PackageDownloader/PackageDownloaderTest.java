/*
 * Robolectric tests of PackageDownloader. The screen fetches a list from xmlDownloadURL, takes the
 * list's first line as the package URL, downloads that file into its folder and starts the game. A
 * local HTTP server logs each request's path and Range header in requests, so a test can check
 * exactly what was asked for. download() points the screen at a list, clicks its button and waits
 * for it to finish. The cases cover a full download with its bookkeeping files, the errors for no
 * network and a missing list, resuming a partial file, and deleting the folder.
 */
package com.melnovex.Extern.PackageDownloader;

import static com.melnovex.HdOv25.HdOFBI.AppStartTest.launch;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.respond;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.serve;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.url;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnovex.HdOv25.AppDelegate;
import com.melnovex.HdOv25.HdOFBI.R;
import com.melnovex.JNILib;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageDownloaderTest {
	/**
	 * Ten bytes long, so dcompleted is expected to hold 10.
	 */
	static final byte[] PACKAGE = "0123456789".getBytes();

	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	/** Serves the list (first line: the package's URL) and the package, with byte ranges it doesn't advertise. */
	private void startServer() throws Exception {
		server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Records, for example, "/data.apk bytes=4-" for a resumed request, or the bare path
			// otherwise.
			requests.add(path + (range == null ? "" : " " + range));
			if (path.equals("/list.txt")) {
				// The list ends its first line with \r\n and adds a second line, and the package
				// request still arrives as /data.apk.
				respond(exchange, 200, (url(server, "/data.apk") + "\r\nunused\n").getBytes());
			} else if (path.equals("/data.apk")) {
				// All non-digits are stripped from the Range header, so "bytes=4-" gives 4 and the
				// answer is bytes 4 to 9 with status 206.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (PACKAGE.length - 1) + "/" + PACKAGE.length);
				respond(exchange, range == null ? 200 : 206, Arrays.copyOfRange(PACKAGE, from, PACKAGE.length));
			} else {
				respond(exchange, 404, new byte[0]);
			}
		});
	}

	@After
	public void stopServer() {
		// The folder-deleting test starts no server, hence the null check.
		if (server != null) server.stop(0);
	}

	private static PackageDownloader startScreen() throws Exception {
		Activity game = launch().get();
		// launch() runs the game first, which sets up JNILib and the app before the downloader
		// screen is built.
		return Robolectric.buildActivity(PackageDownloader.class, new Intent(game, PackageDownloader.class)).setup().get();
	}

	private static File file(String name) {
		return new File(PackageDownloader.getFullFilePath(), name);
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	private void download(PackageDownloader screen, String list) throws Exception {
		PackageDownloader.xmlDownloadURL = url(server, list);
		screen.findViewById(JNILib.button).performClick();
		// The download runs off the main thread, and waitUntil keeps running the main looper until
		// the screen finishes.
		waitUntil(screen::isFinishing);
	}

	@Test
	public void downloadsThePackageThenStartsTheGame() throws Exception {
		startServer();
		PackageDownloader screen = startScreen();
		// This is the screen's default list address before a test sets its own.
		assertEquals("http://localhost/download_list.txt", PackageDownloader.xmlDownloadURL);

		download(screen, "/list.txt");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.launcher_progress_text), shadowOf(progress).getMessage());
		assertEquals("0123456789", read("data.apk"));
		assertEquals(url(server, "/data.apk"), read("dpath"));
		// dcompleted holds the package size as a 4-byte big-endian int, which is ByteBuffer's
		// default order.
		assertArrayEquals(ByteBuffer.allocate(4).putInt(10).array(), Files.readAllBytes(file("dcompleted").toPath()));
		assertEquals(AppDelegate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void errorsAreToldAndNothingIsDownloaded() throws Exception {
		startServer();
		PackageDownloader screen = startScreen();
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the click only shows a toast, and the request log later shows
		// that the server got nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		PackageDownloader.xmlDownloadURL = url(server, "/list.txt");
		screen.findViewById(JNILib.button).performClick();
		assertEquals(screen.getString(R.string.launcher_error_text_no_conn), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		PackageDownloader.xmlDownloadURL = url(server, "/missing.txt");
		screen.findViewById(JNILib.button).performClick();
		// A 404 for the list gives the try-again toast, and the package itself is never requested.
		assertEquals(screen.getString(R.string.launcher_error_text_try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("/missing.txt"), requests);
		assertFalse(file("data.apk").exists());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void continuesAPartialPackageOfTheSameUrlOnly() throws Exception {
		startServer();
		PackageDownloader screen = startScreen();
		// file("") is the download folder itself.
		file("").mkdirs();
		Files.write(file("data.apk").toPath(), "0123".getBytes());
		Files.write(file("dpath").toPath(), url(server, "/data.apk").getBytes());
		// dpath matches the package URL, so the 4 bytes already there are kept and the rest is
		// asked for with Range bytes=4-.
		download(screen, "/list.txt");
		assertEquals("0123456789", read("data.apk"));

		screen = startScreen();
		Files.write(file("data.apk").toPath(), "xyz".getBytes());
		// A different recorded URL makes the 3-byte file count for nothing, and the package is
		// fetched whole with no Range header.
		Files.write(file("dpath").toPath(), "http://elsewhere/data.apk".getBytes());
		download(screen, "/list.txt");
		assertEquals("0123456789", read("data.apk"));
		assertEquals(Arrays.asList("/list.txt", "/data.apk bytes=4-", "/list.txt", "/data.apk"), requests);
	}

	@Test
	public void deleteFullPathRemovesTheFolder() throws Exception {
		startScreen();
		file("sub").mkdirs();
		Files.write(file("sub/data.apk").toPath(), PACKAGE);
		// Removes the folder even though it holds a subfolder and a file.
		PackageDownloader.deleteFullPath();
		assertFalse(file("").exists());
	}
}
