/*
 * Wraps Google Play in-app billing for a Unity game around a single static IabHelper, with all
 * state held in static fields. startSetup fills the product list and the id map, creates the
 * helper and calls iapInit; IabSetupListener then sets iap_is_ok and queries inventory. purchase
 * packs shop, player, product, endpoint and udid into the developer payload. When a purchase
 * finishes, or a pending one turns up in inventory, it is consumed and verifyPurchase posts an
 * RSA-encrypted order string with the receipt JSON and signature to the stored endpoint. The host
 * activity must forward results through onActivityResult.
 */
package com.main.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.util.AsynHttpPost;
import com.android.util.Base64;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInApp {

	public final static String TAG = "GoogleInApp";
	public final static int RC_REQUEST = 10001;

	/**
	 * Controls both LOG_D output and the helper's debug logging set in startSetup.
	 */
	public static boolean IS_DEBUG = true;

	public static void LOG_D(String value) {
		if (IS_DEBUG) {
			Log.i(TAG, "==========" + value);
		}
	}

	public static Activity mActivity = null;
	/**
	 * Set to true only by IabSetupListener on a successful setup, and to false when iapInit
	 * catches IllegalStateException; purchase, query and getIAPPrice all check it first.
	 */
	public static boolean iap_is_ok = false;

	/**
	 * Store SKUs filled by startSetup, scanned by the inventory listener and sent as the SKU list
	 * in getIAPPrice.
	 */
	public static ArrayList<String> productList = new ArrayList<String>();

	/**
	 * getIAPPrice fills this from the first SKU details reply and only sends prices while it is
	 * still empty, so later calls send nothing.
	 */
	public static ArrayList<String> responseList = new ArrayList<String>();

	/**
	 * These fields describe the one purchase in flight and are shared by purchase, purchaseAgain,
	 * the inventory listener and sendHttp; each new call overwrites them.
	 */
	private static String mHTTP;
	private static String mProductID;
	private static int mShopid;
	private static String mUdid;
	private static int mPlayerID;
	private static String mSignature;
	private static String mOriginalJson;

	private static String ProductID_FOH_1 = "doomwatch.product.usd0.99";
	private static String ProductID_FOH_2 = "doomwatch.product.usd1.99";
	private static String ProductID_FOH_3 = "doomwatch.product.usd2.99";
	private static String ProductID_FOH_5 = "doomwatch.product.usd4.99";
	private static String ProductID_FOH_10 = "doomwatch.product.usd9.99";
	private static String ProductID_FOH_20 = "doomwatch.product.usd19.99";
	private static String ProductID_FOH_50 = "doomwatch.product.usd49.99";
	private static String ProductID_FOH_100 = "doomwatch.product.usd99.99";


	/**
	 * Holds entries in both directions, so a key can be either id form.
	 */
	static HashMap<String, String> ProductID_Map = new HashMap<String, String>();

	static HashMap<String, String> Price_Map = new HashMap<String, String>();

	public static final String PUBLICKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnSchOL8344lHayVSbtV21lXLmBuHJAd8ioQCMdmcot6fswJInBUVpeyeodW/mLDYkdFM9lug4CT+J6rMuVtd8lIjj3x7DHeEiMccseuzoJUi+7O7G4HtxwwBJsL0vtTNuovrzFJitlnpkbgplcPuPw+J7WFrxG63pTqM+2H6R+lzcJxsIV2fkib8gNXNpj/E5wWc/2FmLaoBB0ctogi4px41p0/DTmD9ckrPoCuoak2P+9woHs1qqNxxkNpoaDwxGft+e+iCXT1PWqGy2qt+0OHb7niBET11oDyBM1HsZAQXRfT54v6aHN6/gmAFqzOBc7GNbJq5AiOe259DLs/KEQIDAQAB";

	public static IabHelper mHelper;

	/**
	 * Set when purchase is called before setup has succeeded; the inventory listener clears it and
	 * retries through purchaseAgain.
	 */
	private static boolean m_reInit = false;

	/**
	 * Runs after setup, query or consume: for each product in productList that the inventory shows
	 * as owned, it restores the purchase context from the payload, verifies the purchase and
	 * consumes it.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				LOG_D("QueryInventoryFinishedListener failed");
				System.out.println("Failed to query inventory: " + result);
				return;
			}
			LOG_D("onQueryInventoryFinished");
			Iterator<String> iterator = productList.iterator();
			while (iterator.hasNext()) {

				String productiap = iterator.next();
				Purchase localPurchase = inventory
						.getPurchase(productiap);
				if (localPurchase != null) {
					System.out.println("purchase"
							+ localPurchase.getOrderId());
					String developerPayLoad = localPurchase
							.getDeveloperPayload();
					// payload: shopid,playerid,productid,http,udid
					String[] temp = developerPayLoad.split(",");
					// The payload needs at least four fields, with udid optional: "3,42,p,u" gives
					// shop 3, player 42, product "p", endpoint "u" and udid "". A non-numeric
					// first or second field makes parseInt throw.
					if (temp.length >= 4) {
						mShopid = Integer.parseInt(temp[0]);
						mPlayerID = Integer.parseInt(temp[1]);
						mProductID = temp[2];
						mHTTP = temp[3];
						mUdid = temp.length > 4 ? temp[4] : "";
						verifyPurchase(localPurchase);
					}
					// The consume runs even when the payload is too short to verify.
					mHelper.consumeAsync(inventory.getPurchase(productiap),
							mConsumeFinishedListener);
				}
			}
			// Setup queries inventory as soon as it succeeds, so this completes a purchase that
			// was deferred while setup was still pending.
			if (m_reInit) {
				m_reInit = false;
				purchaseAgain();
			}

		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				LOG_D("OnConsumeFinishedListener isSuccess");
			} else {
				LOG_D("OnConsumeFinishedListener failed");
				nativeRechargeFailed(result.getMessage());
			}
		}
	};

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;
			// Ends the helper's current async operation so the consume started below can begin.
			mHelper.flagEndAsync();
			if (result.isFailure()) {
				LOG_D("onIabPurchaseFinished isFailure");
				nativeRechargeFailed(result.getMessage());
				return;
			}

			LOG_D("onIabPurchaseFinished isSuccsess");

			// verifyPurchase copies the signature and JSON into static fields and posts them on
			// another thread, so this consume does not wait for the post.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			verifyPurchase(purchase);
			nativeRechargeSuccess();

		}
	};

	public static void startSetup(Context _context) {

		// Clearing first keeps repeated setup calls from adding duplicate entries.
		productList.clear();

		productList.add(ProductID_FOH_1);
		productList.add(ProductID_FOH_2);
		productList.add(ProductID_FOH_3);
		productList.add(ProductID_FOH_5);
		productList.add(ProductID_FOH_10);
		productList.add(ProductID_FOH_20);
		productList.add(ProductID_FOH_50);
		productList.add(ProductID_FOH_100);

		// purchase looks up the caller's product id here to get the SKU that is passed to the
		// store.
		ProductID_Map.put(ProductID_FOH_1, "t5.arab.usd0.99");
		ProductID_Map.put(ProductID_FOH_2, "t5.arab.usd1.99");
		ProductID_Map.put(ProductID_FOH_3, "t5.arab.usd2.99");
		ProductID_Map.put(ProductID_FOH_5, "t5.arab.usd4.99");
		ProductID_Map.put(ProductID_FOH_10, "t5.arab.usd9.99");
		ProductID_Map.put(ProductID_FOH_20, "t5.arab.usd19.99");
		ProductID_Map.put(ProductID_FOH_50, "t5.arab.usd49.99");
		ProductID_Map.put(ProductID_FOH_100, "t5.arab.usd99.99");

		ProductID_Map.put("t5.arab.usd0.99", ProductID_FOH_1);
		ProductID_Map.put("t5.arab.usd1.99", ProductID_FOH_2);
		ProductID_Map.put("t5.arab.usd2.99", ProductID_FOH_3);
		ProductID_Map.put("t5.arab.usd4.99", ProductID_FOH_5);
		ProductID_Map.put("t5.arab.usd9.99", ProductID_FOH_10);
		ProductID_Map.put("t5.arab.usd19.99", ProductID_FOH_20);
		ProductID_Map.put("t5.arab.usd49.99", ProductID_FOH_50);
		ProductID_Map.put("t5.arab.usd99.99", ProductID_FOH_100);

		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) _context;

		mHelper = new IabHelper(_context, PUBLICKEY);

		mHelper.enableDebugLogging(IS_DEBUG);
		LOG_D("Starting setup.");
		iapInit();

	}

	public static void iapInit() {
		// Setup runs off the calling thread, and its result arrives in IabSetupListener.
		Thread init_thread = new Thread() {
			@Override
			public void run() {
				super.run();
				LOG_D("Starting iapInit");
				try {
					mHelper.startSetup(new IabSetupListener());
				} catch (IllegalStateException e) {
					iap_is_ok = false;
					LOG_D("Flag IAP is DISPOSE");
				}

			}
		};

		init_thread.start();

	}

	public static void purchase(String _productid, String _http, int _shopid,
			int _playerid, String _udid) {
		mProductID = _productid;
		mPlayerID = _playerid;
		mHTTP = _http;
		mUdid = _udid;
		// When setup is not ready, this branch marks a retry, restarts setup and reports failure
		// at once; the retry happens later from the inventory listener.
		if (iap_is_ok == true) {
			mShopid = _shopid;
			LOG_D("mHTTP = " + _http + " mProductID = " + mProductID
					+ " _shopid = " + _shopid + " udid= " + _udid);

			String temp;
			// For example shop 3, player 42, product p, endpoint u and udid d give "3,42,p,u,d",
			// which the inventory listener splits back on commas. A comma inside any value would
			// shift the fields.
			temp = mShopid + "," + mPlayerID + "," + mProductID + "," + mHTTP
					+ "," + _udid;

			try {
				// An id missing from ProductID_Map passes a null SKU.
				mHelper.launchPurchaseFlow(mActivity,
						ProductID_Map.get(mProductID), RC_REQUEST,
						mPurchaseFinishedListener, temp);
			} catch (IllegalStateException e) {
				nativeRechargeFailed("Purchase Error!");
			}

		} else {
			m_reInit = true;
			GoogleInApp.iapInit();
			LOG_D("init failed");
			nativeRechargeFailed("Purchase Error!");
		}
	}

	/**
	 * Relaunches the purchase from the stored fields with no new caller input; the inventory
	 * listener calls it after a deferred purchase.
	 */
	public static void purchaseAgain() {
		if (iap_is_ok == true) {
			String temp;
			temp = mShopid + "," + mPlayerID + "," + mProductID + "," + mHTTP
					+ "," + mUdid;
			try {
				mHelper.launchPurchaseFlow(mActivity,
						ProductID_Map.get(mProductID), RC_REQUEST,
						mPurchaseFinishedListener, temp);
			} catch (IllegalStateException e) {

				nativeRechargeFailed("Purchase Error!");
			}

		} else {
			LOG_D("init failed");
			nativeRechargeFailed("Purchase Error!");
		}
	}

	// 获得价格
	public static void getIAPPrice() {

		LOG_D("getIAPPrice");

		if (iap_is_ok) {
			// getSkuDetails is a blocking remote call, so it runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (mHelper == null)
						return;

					IInAppBillingService service = mHelper.getService();
					if (service == null) {
						return;
					}

					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", productList);

					try {
						LOG_D("getIAPPrice 1");
						// Uses billing API version 3 and queries consumable "inapp" items for the
						// whole productList.
						Bundle skuDetails = service.getSkuDetails(3,
								mActivity.getPackageName(), "inapp", querySkus);

						String ret = null;

						if (responseList != null && responseList.size() == 0) {
							responseList = skuDetails
									.getStringArrayList("DETAILS_LIST");

							for (String thisResponse : responseList) {
								JSONObject object = new JSONObject(thisResponse);
								String productId = object
										.getString("productId");
								String price = object.getString("price");
								String currencyCode = object
										.getString("price_currency_code");

								// Builds "id==currency==price" entries joined by "&&", for example
								// "a==USD==$0.99&&b==USD==$1.99".
								if (ret == null) {
									ret = productId + "==" + currencyCode + "=="
											+ price;
								} else {
									ret += "&&" + productId + "==" + currencyCode
											+ "==" + price;
								}

							}

							sendProductInfoToUnity(ret);

						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();

		} else {
			Log.i(TAG, "未初始化成功");
		}
	}

	/**
	 * Both query and consume run the same inventory scan, which verifies and consumes every owned
	 * product in productList.
	 */
	public static void query() {
		if (iap_is_ok == true) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} else {
			nativeRechargeFailed("Query Error!");
		}
	}

	public static void consume(String sku) {
		if (iap_is_ok == true) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} else {
			nativeRechargeFailed("Query Error!");
		}
	}

	/**
	 * Returns true when the helper is gone; otherwise the helper reports whether it handled this
	 * request code.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper == null)
			return true;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Nulling the helper makes the listeners and getIAPPrice return early after disposal.
	 */
	public static void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();

		mHelper = null;
	}

	public static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	static void verifyPurchase(Purchase purchase) {
		mSignature = purchase.getSignature();
		mOriginalJson = purchase.getOriginalJson();
		sendHttp();
	}

	static void sendHttp() {
		new Thread() {
			public void run() {
				super.run();
				AsynHttpPost hp = new AsynHttpPost();
				// Only shop, player and product are encrypted; the endpoint and udid are not part
				// of the order string.
				String temp = mShopid + "," + mPlayerID + "," + mProductID;
				String orderStr = RSA(temp);

				LOG_D("sendHttp mHTTP = " + mHTTP + " =====orderStr = "
						+ orderStr + " =====mOriginalJson = " + mOriginalJson
						+ "======mSignature = " + mSignature);

				// Posts to the endpoint held in mHTTP when this thread runs, so a newer purchase
				// may already have replaced the statics.
				hp.requestPost(mHTTP, orderStr, mOriginalJson, mSignature);
			}

		}.start();
	}

	// Encrypts the text with the "google_rsakey" string resource; returns "" on error
	static String RSA(String ret) {
		// Reads the key from the app's string resource and parses it as an X.509 public key. With
		// PKCS1 padding, the plaintext must be at most the key size in bytes minus 11.
		try {
			Resources res = mActivity.getResources();
			String google_rsakey = res
					.getString(res.getIdentifier(
							"google_rsakey",
							"string",
							mActivity.getPackageName()));

			byte[] keyByte = Base64.decode(google_rsakey);

			X509EncodedKeySpec x509ek = new X509EncodedKeySpec(keyByte);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			PublicKey publicKey = keyFactory.generatePublic(x509ek);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// getBytes uses the platform default charset.
			byte[] sbt = ret.getBytes();

			byte[] epByte = cipher.doFinal(sbt);

			String epStr = Base64.encode(epByte);

			return epStr;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	protected static void sendProductInfoToUnity(String productInfo) {

		// Sends the joined price string to the Unity object "SDKMgr" and its method
		// "GetAllProductsInfoBack".
		UnityPlayer.UnitySendMessage("SDKMgr", "GetAllProductsInfoBack",
				productInfo);
	}

	private static void nativeRechargePrice(String productId, String price,
			String productType) {
		LOG_D("nativeRechargePrice" + productId);
	}

	// buy failed
	private static void nativeRechargeFailed(String param) {
		// Failure and success are only logged; nothing is sent back to Unity.
		LOG_D("nativeRechargeFailed" + param);
	}

	// buy ok
	private static void nativeRechargeSuccess() {
		LOG_D("nativeRechargeSuccess");
	}

}
