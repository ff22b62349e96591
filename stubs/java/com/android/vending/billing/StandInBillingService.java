/*
 * Stand-in for Google Play's billing service, which only the store app on a device provides. It
 * answers unpaid: billing is supported, nothing is owned, no purchase completes, and the product
 * details come from a small catalogue held here.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> CATALOGUE = new LinkedHashMap<String, String>();
	static {
		for (String price : new String[] { "0.99", "1.99", "2.99", "4.99", "9.99", "19.99", "49.99", "99.99" }) {
			CATALOGUE.put("doomwatch.product.usd" + price, price);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (CATALOGUE.containsKey(sku)) {
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$"
						+ CATALOGUE.get(sku) + "\",\"price_currency_code\":\"USD\"}");
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** No payment is ever taken, so every buy ends as if the buyer backed out. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		return response(RESULT_USER_CANCELED);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}

	public static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
