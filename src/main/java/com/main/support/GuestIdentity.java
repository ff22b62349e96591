package com.main.support;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.UUID;

public class GuestIdentity {
	public static String getIdThread(Context context) throws IllegalStateException, GooglePlayServicesRepairableException {
		// Do not call this function from the main thread.
		String guestID;
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services.
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
		}
		
		guestID = adInfo != null ? adInfo.getId() : null;
		if (guestID == null) {
			guestID = UUID.randomUUID().toString();
		} else {
			guestID = guestID.replace("-", "");
		}
		
		return guestID;
	}
	
	protected static void sendIDToUnity(String guestID) {
		UnityPlayer.UnitySendMessage("SDKMgr", "GernerateGuestIDCallback", guestID);
	}
}
