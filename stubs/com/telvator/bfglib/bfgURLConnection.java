// Stand-in for the Big Fish SDK's URL connection (an outside SDK, not rebuilt): start() does an
// HTTP GET off the main thread and reports to the listener on the main looper; after
// cancelConnection() no further callback is made.
package com.telvator.bfglib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class bfgURLConnection implements bfgURLConnectionInterface {
	private static final String TAG = "bfgURLConnection";
	private final String url;
	private final bfgURLConnectionListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	public bfgURLConnection(String url, bfgURLConnectionListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public void start() {
		Log.i(TAG, "GET " + url);
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection http = null;
				try {
					http = (HttpURLConnection) new URL(url).openConnection();
					final int status = http.getResponseCode();
					report(new Runnable() {
						public void run() {
							listener.connection(bfgURLConnection.this, status);
						}
					});
					InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
					final byte[] body = in == null ? new byte[0] : in.readAllBytes();
					report(new Runnable() {
						public void run() {
							listener.connection(bfgURLConnection.this, body);
							listener.connectionDidFinishLoading(bfgURLConnection.this);
							Log.i(TAG, "finished " + url);
						}
					});
				} catch (final IOException | RuntimeException e) {
					report(new Runnable() {
						public void run() {
							listener.connection(bfgURLConnection.this, String.valueOf(e));
						}
					});
				} finally {
					if (http != null) {
						http.disconnect();
					}
				}
			}
		}, TAG).start();
	}

	public void cancelConnection() {
		Log.i(TAG, "cancelled " + url);
		cancelled = true;
	}

	private void report(final Runnable callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					callback.run();
				}
			}
		});
	}
}
