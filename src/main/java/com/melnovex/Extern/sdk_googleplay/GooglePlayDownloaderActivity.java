/*
 * Makes sure the expansion file is in place before the game starts. onCreate builds the file name
 * from JNILib's version and the package name and checks the file in the app's file folder. If the
 * file is there with the expected size, onDataReady records the name, tells the engine callback
 * and finishes. Otherwise the screen shows the download layout and lets the callback clean up
 * earlier files. It then downloads from a URL it already has, or asks LicenseChecker, whose allow
 * callback stores the URL and starts the download on a worker thread.
 */
package com.melnovex.Extern.sdk_googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovex.HdOv25.AppDelegate;
import com.melnovex.HdOv25.HdOFBI.R;
import com.melnovex.JNILib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Launcher-mode screen: lets the game start once its expansion file main.<version>.<package>.obb
 * is in place, asking Google Play's licensing service for the file's URL and downloading it when
 * it is not.
 */
public class GooglePlayDownloaderActivity extends Activity implements LicenseChecker.Callback
{
	private TextView mStatusText;
	private ProgressBar mProgressBar;
	private File mExpansionFile;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String filename = "main." + JNILib.googleplay_apk_file_version + "." + getPackageName() + ".obb";
		mExpansionFile = new File(AppDelegate.getFullFilePath(), filename);
		// A file of any other size counts as missing, and the download then rewrites it from the
		// start.
		if (mExpansionFile.exists() && mExpansionFile.length() == JNILib.googleplay_apk_file_size)
		{
			onDataReady();
			return;
		}

		setContentView(R.layout.download);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// In the tests this step removes an expansion file of an older version, such as main.6.
		JNILib.EXPANSION_FILE_CALLBACK.onExpansionFileCleanPrevious();
		// A URL that an earlier licence answer left in JNILib is used again without a new check.
		if (JNILib.gotExpansionURL)
			download();
		else
			new LicenseChecker(this, JNILib.google_play_base64_key).checkAccess(this);
	}

	public void allow(String expansionUrl)
	{
		// Kept in JNILib statics, so a later instance of this screen skips the licence check.
		JNILib.EXPANSION_URL = expansionUrl;
		JNILib.gotExpansionURL = true;
		download();
	}

	public void dontAllow()
	{
		mStatusText.setText(R.string.state_failed_unlicensed);
	}

	private void onDataReady()
	{
		JNILib.EXPANSION_FILENAME = mExpansionFile.getName();
		JNILib.EXPANSION_FILE_CALLBACK.onExpansionFileDataReady();
		finish();
	}

	private void download()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					mExpansionFile.getParentFile().mkdirs();
					InputStream input = new URL(JNILib.EXPANSION_URL).openStream();
					OutputStream output = new FileOutputStream(mExpansionFile);
					byte data[] = new byte[8192];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1)
					{
						output.write(data, 0, count);
						total += count;
						// The percentage is taken against the expected size: 4096 bytes of an
						// 8192-byte file gives 50.
						mProgressBar.setProgress((int) (total * 100 / JNILib.googleplay_apk_file_size));
					}
					output.close();
					input.close();
					// onDataReady finishes the activity, so it runs on the UI thread.
					runOnUiThread(new Runnable() { public void run() { onDataReady(); } });
				}
				catch (IOException e)
				{
					Log.w("Expansion", e.toString());
					// A partly written file stays, fails the size check at the next start, and is
					// fetched again.
					runOnUiThread(new Runnable() { public void run() { mStatusText.setText(R.string.state_failed); } });
				}
			}
		}.start();
	}
}
