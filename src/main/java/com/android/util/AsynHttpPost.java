/*
 * Sends one purchase's order, json and signature as a URL-encoded form POST on a new thread per
 * call. The caller gets nothing back: the server's status or the failure only goes to the log.
 */
package com.android.util;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a purchase to the game's server for verification, on a thread of its own.
 */
public class AsynHttpPost {
	private static final String TAG = "AsynHttpPost";

	public void requestPost(final String url, final String order, final String originalJson, final String signature) {
		new Thread() {
			public void run() {
				try {
					// A null value is encoded as an empty string, so a missing signature is sent
					// as "signature=".
					String form = "order=" + encode(order) + "&originalJson=" + encode(originalJson)
							+ "&signature=" + encode(signature);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					// Reading the status waits for the server's answer; the body is never read.
					Log.i(TAG, "requestPost " + url + " answered " + conn.getResponseCode() + " " + conn.getResponseMessage());
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, a bad URL included, is only logged, because the caller has
					// already returned.
					Log.e(TAG, "requestPost " + url + " failed", e);
				}
			}
		}.start();
	}

	private static String encode(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
