/*
 * Stand-in for the GCM client library's registration call (com.google.android.gcm). The library
 * is not served by any package registry and the GCM service is gone, so no server is asked: the
 * registration id is made on the device, and kept for each sender id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	/** Registers the device for the sender id and returns its registration id. */
	public static String register(Context context, String senderId) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String id = prefs.getString(senderId, null);
		if (id == null) {
			id = senderId + ":" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(senderId, id).apply();
		}
		return id;
	}
}
