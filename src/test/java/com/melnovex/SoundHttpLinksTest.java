/*
 * Tests JNILib's sound slots, HTTP requests and browser links against Robolectric's media player
 * and intent shadows and a local HTTP server. Sounds are addressed by the slot index that addSound
 * returns. Pausing and resuming the game activity silences and restores every slot. HTTP answers
 * arrive on JNILib.request, a thread the test joins before checking the engine calls.
 */
package com.melnovex;

import static com.melnovex.HdOv25.HdOFBI.AppStartTest.launch;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.respond;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.serve;
import static com.melnovex.HdOv25.HdOFBI.AppStartTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import engine.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoundHttpLinksTest {

	/**
	 * Reads the left channel volume Robolectric recorded for the media player in the given slot.
	 */
	private static float volume(int sound_id) {
		return shadowOf(JNILib.tab_sounds.get(sound_id).mMediaPlayer).getLeftVolume();
	}

	@Test
	public void soundsActOnTheNamedSlot() throws Exception {
		ActivityController<? extends Activity> game = launch();
		String music = new File(game.get().getFilesDir(), "music.ogg").getPath();
		String click = new File(game.get().getFilesDir(), "click.ogg").getPath();
		// Robolectric's media player refuses data sources without registered info; MediaInfo(1000,
		// 0) gives a 1000 ms duration and no preparation delay. The unregistered "missing.ogg"
		// therefore fails with -1.
		for (String file : new String[] { music, click })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));

		assertEquals(0, JNILib.addSound(music));
		assertEquals(1, JNILib.addSound(click));
		assertEquals(-1, JNILib.addSound("missing.ogg"));

		JNILib.playSound(1);
		assertTrue(JNILib.isPlayingSound(1));
		assertFalse(JNILib.isPlayingSound(0));
		JNILib.pauseSound(1);
		assertFalse(JNILib.isPlayingSound(1));
		JNILib.playSound(0);
		JNILib.stopSound(0);
		assertFalse(JNILib.isPlayingSound(0));
		JNILib.setLoopingSound(0, true);
		assertTrue(JNILib.isLoopingSound(0));
		assertFalse(JNILib.isLoopingSound(1));
		JNILib.setVolumeSound(1, 0.5f);
		assertEquals(0.5f, volume(1), 0);
		// Setting the volume affects only the named slot.
		assertNotEquals(0.5f, volume(0), 0);

		// Pausing silences every slot. Resuming gives both slots 0.5, the last volume set,
		// although only slot 1 was set to it.
		game.pause();
		assertEquals(0f, volume(0), 0);
		assertEquals(0f, volume(1), 0);
		game.resume();
		assertEquals(0.5f, volume(0), 0);
		assertEquals(0.5f, volume(1), 0);

		// ids of -1 or past the end are ignored
		for (int id : new int[] { -1, 2 }) {
			JNILib.playSound(id);
			JNILib.removeSound(id);
			assertFalse(JNILib.isPlayingSound(id));
		}

		JNILib.playSound(0);
		// Removing a slot unloads its player but keeps its place in the list, so the next addSound
		// reuses index 0 and the list stays at 2.
		JNILib.removeSound(0);
		assertFalse(JNILib.isPlayingSound(0));
		assertFalse(JNILib.tab_sounds.get(0).isLoaded());
		assertEquals(0, JNILib.addSound(click));
		assertEquals(2, JNILib.tab_sounds.size());
	}

	@Test
	public void httpAnswersReachTheEngine() throws Exception {
		// Answers 200 with "<scores/>" for /scores and 500 for any other path.
		HttpServer server = serve(exchange -> respond(exchange,
				exchange.getRequestURI().getPath().equals("/scores") ? 200 : 500, "<scores/>".getBytes()));
		launch();

		// sendHttpRequest returns true once the request thread starts; its arguments 4 and 2 come
		// back as the last two HttpHandleResponse values.
		assertTrue(JNILib.sendHttpRequest(4, 2, url(server, "/scores")));
		JNILib.request.join(10000);
		assertTrue(JNILib.sendHttpRequest(5, 1, url(server, "/broken")));
		JNILib.request.join(10000);
		// After the server stops, the request still starts, but the engine gets a failure with an
		// empty body.
		server.stop(0);
		assertTrue(JNILib.sendHttpRequest(6, 0, url(server, "/scores")));
		JNILib.request.join(10000);
		// A malformed URL is refused at once and reaches the engine with nothing, so only three
		// responses are recorded.
		assertFalse(JNILib.sendHttpRequest(7, 0, "not a url"));

		assertEquals(Arrays.asList("HttpHandleResponse(true, <scores/>, 4, 2)", "HttpHandleResponse(false, , 5, 1)",
				"HttpHandleResponse(false, , 6, 0)"), ShadowJNILib.calls);
	}

	@Test
	public void hotLinksOpenTheBrowser() throws Exception {
		Activity activity = launch().get();

		assertTrue(JNILib.onHotLinks("https://example.com/more-games"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/more-games", browser.getDataString());

		// A malformed link returns false and starts no activity.
		assertFalse(JNILib.onHotLinks("not a url"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
