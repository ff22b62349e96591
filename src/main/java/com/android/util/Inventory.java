/*
 * Holds owned purchases keyed by SKU, filled by IabHelper's inventory query.
 */
package com.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public void addPurchase(Purchase p) {
		// A second purchase with the same SKU replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
