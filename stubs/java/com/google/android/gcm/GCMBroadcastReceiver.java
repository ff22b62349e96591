/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm). The library is not
 * served by any package registry and the GCM service is gone; this receiver only logs what it
 * receives.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "received " + intent.getAction() + " " + intent.getExtras());
	}
}
