package com.melnovex;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one URL on its own thread and hands the outcome to the handler: the body as text with
 * success true, or success false when the request fails (no answer or an error status).
 */
public class HttpThreadedRequest extends Thread {
	private URL mUrl;
	private int mOpcode;
	private int mRights;
	private HttpHandlerRequest mHandler;

	/**
	 * A malformed url throws here, in the caller, before any thread exists.
	 */
	public HttpThreadedRequest(String url, int opcode, int rights, HttpHandlerRequest handler) throws MalformedURLException {
		mUrl = new URL(url);
		mOpcode = opcode;
		mRights = rights;
		mHandler = handler;
	}

	@Override
	public void run() {
		boolean success = false;
		// Stays empty on failure. The handler is called on both outcomes.
		String text = "";
		try {
			// getInputStream throws for an error status
			InputStream input = mUrl.openConnection().getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1)
				body.write(data, 0, count);
			input.close();
			// Decoded as UTF-8 whatever charset the server names.
			text = body.toString("UTF-8");
			success = true;
		} catch (IOException e) {
			Log.w("HTTP", e.toString());
		}
		// Runs on this request's thread, not the UI thread.
		mHandler.HttpHandleResponse(success, text, mOpcode, mRights);
	}
}
