package com.talvetro.doomwatch.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device with GCM for a sender id and broadcasts the outcome with the action "gcm",
 * which MainActivity.registGCM listens for.
 */
public class GCMInstance implements GCMRegisterCallBack {
	private static final String TAG = "GCMInstance";
	private final Activity mActivity;
	private final String mSenderId;

	public GCMInstance(Activity activity, String senderId) {
		mActivity = activity;
		mSenderId = senderId;
	}

	public void registerGCM() {
		String registrationId = GCMRegistrar.register(mActivity, mSenderId);
		onRegisterFinished(registrationId != null, registrationId);
	}

	@Override
	public void onRegisterFinished(boolean success, String appKey) {
		Log.i(TAG, "onRegisterFinished success=" + success + " registrationId=" + appKey);
		Intent intent = new Intent("gcm");
		intent.putExtra("success", success);
		intent.putExtra("registrationId", appKey);
		mActivity.sendBroadcast(intent);
	}
}
