/*
 * Receives the billing setup result. On success it marks GoogleInApp ready and queries inventory,
 * which consumes pending purchases and runs any deferred purchase. On failure it only logs and
 * leaves iap_is_ok unchanged.
 */
package com.main.support;

import com.android.util.IabHelper;
import com.android.util.IabResult;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
	public void onIabSetupFinished(IabResult result) {
		GoogleInApp.LOG_D("Setup finished.");

		if (result.isSuccess()) {
			GoogleInApp.iap_is_ok = true;
			GoogleInApp.LOG_D("Setup successful. Querying inventory.");

			try {
				GoogleInApp.mHelper
						.queryInventoryAsync(GoogleInApp.mGotInventoryListener);
			} catch (IllegalStateException e) {
				GoogleInApp.LOG_D("queryInventoryAsync failed");
				e.printStackTrace();
			}

		} else {
			GoogleInApp.LOG_D("Setup failed.");
			GoogleInApp.LOG_D("Problem setting up in-app billing: " + result);
			return;
		}
	}

}
