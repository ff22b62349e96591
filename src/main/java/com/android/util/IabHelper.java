/*
 * Binds to the store's billing service, then lets callers launch purchases, list owned purchases
 * and consume them, each answered through a listener. startSetup must succeed first, because
 * mSetupDone gates the later calls; after dispose, the calls that check mDisposed throw
 * IllegalStateException. Purchase flows and inventory queries share one async flag, so only one
 * runs at a time: launchPurchaseFlow sets it and handleActivityResult clears it. Outcomes are
 * wrapped in IabResult, described by RESPONSE_DESC for service codes 0 to 8 and by HELPER_DESC for
 * this class's codes -1000 to -1006.
 */
package com.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3): setup, owned purchases, buying and
 * consuming. Every purchase is checked against the store's signature with the public key given
 * to the constructor; one that does not verify is never handed on as bought or owned. Listeners
 * of the asynchronous calls are answered on the UI thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Each negative code equals IABHELPER_ERROR_BASE minus its index in HELPER_DESC, e.g. -1003 is
	 * index 3.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * These are the keys read from the Bundles and Intents the service returns. The item type is
	 * passed to the setup, buy and query calls.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * This table is indexed by the service code itself, so its entries must stay in code order 0
	 * to 8.
	 */
	private static final String[] RESPONSE_DESC = { "0:OK", "1:User Canceled", "2:Unknown",
			"3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
			"7:Item Already Owned", "8:Item not owned" };
	/**
	 * This table is indexed by IABHELPER_ERROR_BASE minus the code, so -1000 is index 0 and -1006
	 * index 6; getResponseDesc relies on that order.
	 */
	private static final String[] HELPER_DESC = { "-1000:Unknown", "-1001:Remote exception",
			"-1002:Bad response received", "-1003:Purchase signature verification failed",
			"-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response" };

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private boolean mDebugLog = false;
	private final String mDebugTag = "IabHelper";
	/**
	 * Set only when the service answers OK to the billing-support check; dispose clears it.
	 */
	private boolean mSetupDone = false;
	/**
	 * Once true, it stays true; a disposed helper cannot be set up again.
	 */
	private boolean mDisposed = false;
	/**
	 * Read and written only inside the synchronized flag methods, since worker threads clear it as
	 * well as the UI thread.
	 */
	private boolean mAsyncInProgress = false;
	/**
	 * Names the running operation in the error thrown when a second one starts.
	 */
	private String mAsyncOperation = "";

	private Context mContext;
	/**
	 * Set when the service connects; cleared on disconnect and on dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mSignatureBase64;

	/**
	 * The request code of the pending purchase flow. It is -1 until a flow is launched, and
	 * handleActivityResult ignores results with any other code.
	 */
	private int mRequestCode = -1;
	/**
	 * Held from launch until the result arrives; dispose drops it.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper holds no reference to the caller's activity
		// and dispose unbinds through the same context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service and asks whether it supports in-app billing; the listener
	 * hears the outcome, a failure when the service cannot be bound or is not there.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// If dispose ran while binding, the connection is ignored and the listener is
				// never called.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// A null interface counts as code 3. Otherwise the service is asked about API
					// version 3 support for in-app items, and only code 0 marks setup done: an
					// answer of 3 gives a failed IabResult, and later calls throw from
					// checkSetupDone.
					int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// The listener hears success and failure alike, on the thread that delivers
				// connection callbacks, which on Android is the main thread.
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no connection will come, so the listener is answered
		// here instead.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// Unbinding needs the same context and connection that were used to bind, so it comes
		// before both are cleared.
		if (mServiceConn != null && mContext != null)
			mContext.unbindService(mServiceConn);
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Asks the service for a buy intent for the SKU and starts it for result with the request
	 * code; the outcome reaches the listener through handleActivityResult, or at once when the
	 * service refuses.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// Throws while a purchase flow or inventory query is running. The flag stays set until
		// handleActivityResult or a failure path below clears it.
		flagStartAsync("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			// Each failure path clears the async flag before calling the listener, so the listener
			// may start another operation.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// These are stored before the flow starts because handleActivityResult matches on this
			// code and answers this listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back to the activity's onActivityResult, which has to pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the result of the purchase flow started by launchPurchaseFlow. Returns false for any
	 * other request code, so the caller can handle it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked first, so results for other requests pass through even after dispose or before
		// setup.
		if (requestCode != mRequestCode)
			return false;
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// Ends the async operation whatever the outcome, so a new purchase or query can start.
		flagEndAsync();

		if (data == null) {
			finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing extras bundle or a missing code counts as OK, through getResponseCode.
		int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Worked cases: RESULT_OK with code 0 goes on to verification, and RESULT_OK with code 7
		// reports 7. RESULT_CANCELED reports -1005 whatever the code, and any other result code
		// reports -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			logDebug("Purchase data: " + purchaseData + " signature: " + dataSignature);
			// A purchase whose signature fails is reported with null and never built into a
			// Purchase.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				finishPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchaseData), null);
				return true;
			}
			try {
				// Parsing runs only on data that verified; signed json that still fails to parse
				// gives -1002.
				finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
			} catch (JSONException e) {
				finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			finishPurchase(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	private void finishPurchase(IabResult result, Purchase purchase) {
		// With no listener, the result is dropped.
		if (mPurchaseListener != null)
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
	}

	/** Reads the owned purchases off the UI thread; only those whose signature verifies are kept. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// The query shares the async flag with purchase flows, so starting it during a purchase
		// throws.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// The flag is cleared on the worker thread before posting, so it is free by the
				// time the listener runs.
				flagEndAsync();
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						// The listener is skipped after dispose. inv is handed over as filled so
						// far, even when a later page failed.
						if (!mDisposed)
							listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through the owned items, passing each page's continuation token to the next call and
	 * null for the first. A non-OK page returns its code at once, keeping the purchases of earlier
	 * pages in inv: two pages whose second answers 6 return 6 with the first page's purchases
	 * kept.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK)
				return response;
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The two lists are walked in step, so signature i belongs to purchase data i.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(mDebugTag, "Purchase signature verification FAILED for " + purchaseDataList.get(i));
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes the purchase off the UI thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("consume");
		// Unlike the query, consuming does not take the async flag, so it may overlap another
		// operation.
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
				}
				final IabResult finalResult = result;
				// The listener gets the purchase back along with the result.
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** Checks the store's signature of the purchase json with the base64 X.509 RSA public key. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty key, data or signature fails at once, before any crypto class is used.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
			return false;
		try {
			// The key is base64 X.509 bytes decoded with this package's Base64. The signature
			// covers the exact json bytes, so the data must be the unaltered string the service
			// returned.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			Log.e("IabHelper", "Signature check failed: " + e);
			return false;
		}
	}

	public static String getResponseDesc(int code) {
		// Service codes 0 to 8 index RESPONSE_DESC directly.
		if (code >= 0 && code < RESPONSE_DESC.length)
			return RESPONSE_DESC[code];
		// Helper codes map by their distance below -1000: -1003 gives index 3, "-1003:Purchase
		// signature verification failed". -1007 is past the table and, like 9, falls through to
		// "code:Unknown".
		if (code <= IABHELPER_ERROR_BASE && IABHELPER_ERROR_BASE - code < HELPER_DESC.length)
			return HELPER_DESC[IABHELPER_ERROR_BASE - code];
		return code + ":Unknown";
	}

	// The service answers the response code as an Integer or a Long; none at all means OK.
	private static int getResponseCode(Object o) {
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		// An Integer or Long gives its int value; any other type gives -1002.
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	private void checkNotDisposed() {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("Illegal state for operation (" + operation + "): IAB helper is not set up.");
	}

	/**
	 * Synchronized with flagEndAsync, because the flag is set on the caller's thread and cleared
	 * on worker threads.
	 */
	private synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Public, so callers can clear the flag themselves.
	 */
	public synchronized void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}
}
