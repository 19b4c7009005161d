package com.melnovex;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * One sound slot of JNILib.tab_sounds. An unloaded slot keeps an idle player, so that the volume
 * calls that JNILib makes on every slot stay valid.
 */
public class SoundObject {
	public MediaPlayer mMediaPlayer = new MediaPlayer();
	private boolean mLoaded = false;

	/**
	 * Returns false and leaves the slot unloaded when the file can't be prepared.
	 */
	public boolean load(String file) {
		try {
			mMediaPlayer.setDataSource(file);
			mMediaPlayer.prepare();
			mLoaded = true;
		} catch (Exception e) {
			Log.w("Sound", "cannot load " + file + ": " + e);
			// Returns the player to its idle state so the slot can be loaded again.
			mMediaPlayer.reset();
		}
		return mLoaded;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	// Releases the sound's data; the slot and its player stay.
	public void unload() {
		mMediaPlayer.reset();
		mLoaded = false;
	}
}
