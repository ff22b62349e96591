/*
 * Tests the Google Play purchase flow that MainActivity and GoogleInApp drive against
 * RecordingStore, a recording billing service that TestSupport serves. Outcomes are read from
 * GoogleInApp log lines, from what the store recorded, and from POSTs to /verify on TestSupport's
 * server. Several GoogleInApp fields are static, among them iap_is_ok and responseList, and are
 * reset here so that state does not carry from one test to the next. Some tests call the purchase
 * and inventory listeners directly to simulate a finished store step.
 */
package com.main.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.vending.billing.StandInBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The developer payload follows the order in which purchase builds it: the two numbers, the
	 * game sku, the game server and the user id, as the first test checks.
	 */
	private static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"doomwatch.product.usd1.99\","
			+ "\"purchaseToken\":\"token-1\",\"developerPayload\":\"3,4,t5.arab.usd1.99," + TestSupport.GAME_SERVER + ",u9\"}";

	/** The store stand-in, answering here as a test sets it; it records what it is asked. */
	static class RecordingStore extends StandInBillingService {
		/**
		 * Synchronized so the test thread can poll it while the billing code adds to it.
		 */
		final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
		String boughtSku;
		String payload;
		/**
		 * While these are null, getBuyIntent and getPurchases fall back to the answers of the
		 * parent service.
		 */
		Bundle buyAnswer;
		Bundle owned;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			boughtSku = sku;
			payload = developerPayload;
			return buyAnswer != null ? buyAnswer : super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			return owned != null ? owned : super.getPurchases(apiVersion, packageName, type, continuationToken);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Always succeeds, so a missing token means no consume was ever requested.
			consumed.add(purchaseToken);
			return RESULT_OK;
		}
	}

	private final TestSupport support = new TestSupport();
	private final RecordingStore store = new RecordingStore();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The field is static and would otherwise keep the value left by the previous test.
		GoogleInApp.iap_is_ok = false;
		support.startServer();
		// Captures printed output, where messages to Unity appear, as the price test shows.
		support.capturePrinted();
	}

	@After
	public void stop() {
		support.stop();
	}

	private void launchWithStore() throws Exception {
		// Served before the activity is built, so the billing setup that runs at launch finds it.
		TestSupport.serveStore(store);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The onQueryInventoryFinished log line marks that setup and its first inventory query
		// have ended.
		TestSupport.await("billing setup", () -> TestSupport.logs("GoogleInApp", "onQueryInventoryFinished") > 0);
	}

	private static boolean rechargeFailed(String why) {
		// The failure reason is read from the text logged right after nativeRechargeFailed.
		return TestSupport.logs("GoogleInApp", "nativeRechargeFailed" + why) > 0;
	}

	@Test
	public void unpaidPurchaseOfTheMappedSkuEndsInRechargeFailed() throws Exception {
		launchWithStore();
		// The game sku t5.arab.usd0.99 is mapped to the store product doomwatch.product.usd0.99,
		// and the payload is "1,2," followed by the sku, server and user id; with buyAnswer unset,
		// the purchase fails with "Unable to buy item".
		activity.purchase("t5.arab.usd0.99", TestSupport.GAME_SERVER, 1, 2, "u1");
		assertEquals("doomwatch.product.usd0.99", store.boughtSku);
		assertEquals("1,2,t5.arab.usd0.99," + TestSupport.GAME_SERVER + ",u1", store.payload);
		assertTrue(rechargeFailed("Unable to buy item"));
	}

	@Test
	public void withoutABillingServiceSetupFailsAndPurchaseReinitsAndFails() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await("failed setup", () -> TestSupport.logs("GoogleInApp", "Problem setting up in-app billing") > 0);
		// With setup failed, purchase reports "Purchase Error!" and starts a second setup, which
		// also fails and leaves iap_is_ok false.
		activity.purchase("t5.arab.usd0.99", TestSupport.GAME_SERVER, 1, 2, "u1");
		assertTrue(rechargeFailed("Purchase Error!"));
		TestSupport.await("the second setup", () -> TestSupport.logs("GoogleInApp", "Problem setting up in-app billing") == 2);
		assertFalse(GoogleInApp.iap_is_ok);
	}

	@Test
	public void completedPurchaseIsConsumedAndPostedForVerification() throws Exception {
		launchWithStore();
		activity.purchase("t5.arab.usd1.99", TestSupport.GAME_SERVER, 3, 4, "u9");
		// Calling the listener directly skips the store screens; a successful result leads to a
		// consume of the token and a form POST of the original JSON and its signature.
		GoogleInApp.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(JSON, "sig-1"));
		TestSupport.await("the consume", () -> store.consumed.contains("token-1"));
		TestSupport.await("the verification", () -> !support.requestsWith("POST /verify", "originalJson=%7B%22orderId", "signature=sig-1").isEmpty());
		// The order field of the verification form is not empty.
		assertFalse(support.requestsWith("POST /verify").get(0).contains("order=&"));
		assertTrue(TestSupport.logs("GoogleInApp", "nativeRechargeSuccess") > 0);
	}

	@Test
	public void purchaseWithABadSignatureIsNeitherConsumedNorPosted() throws Exception {
		store.buyAnswer = StandInBillingService.response(0);
		// A response that holds a BUY_INTENT lets purchase get past the buy request, so the result
		// delivered below finishes a pending purchase.
		store.buyAnswer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		launchWithStore();
		activity.purchase("t5.arab.usd1.99", TestSupport.GAME_SERVER, 3, 4, "u9");
		// Request code 5 is not the purchase request code, so the helper leaves this result
		// unhandled.
		assertFalse(GoogleInApp.mHelper.handleActivityResult(5, Activity.RESULT_OK, new Intent()));

		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// The data carries a signature that fails verification, so the purchase ends in a recharge
		// failure.
		activity.onActivityResult(GoogleInApp.RC_REQUEST, Activity.RESULT_OK, data);
		assertTrue(rechargeFailed("Signature verification failed"));
		// Gives asynchronous work time to happen before the checks that nothing was consumed or
		// posted.
		Thread.sleep(300);
		assertTrue(store.consumed.isEmpty());
		assertTrue(support.requestsWith("/verify").isEmpty());
	}

	@Test
	public void ownedPurchasesAreVerifiedAndConsumedButOnlyWithAGoodSignature() throws Exception {
		store.owned = StandInBillingService.response(0);
		store.owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(JSON)));
		store.owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmF0dXJl")));
		launchWithStore();
		// The owned purchase with the failing signature is rejected once during the launch query,
		// and the final check on the consumed list shows it was never consumed.
		assertEquals(1, TestSupport.logs("IabHelper", "Purchase signature verification FAILED"));

		Inventory inventory = new Inventory();
		inventory.addPurchase(new Purchase(JSON, "sig-1"));
		// A purchase signed sig-1 is accepted, consumed and posted, so the consumed list ends up
		// holding exactly token-1.
		GoogleInApp.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
		TestSupport.await("the consume", () -> store.consumed.contains("token-1"));
		TestSupport.await("the verification", () -> !support.requestsWith("POST /verify", "signature=sig-1").isEmpty());
		assertEquals(Arrays.asList("token-1"), store.consumed);
	}

	@Test
	public void pricesOfTheEightProductsAreSentToUnity() throws Exception {
		launchWithStore();
		// The list is static, and is reset so that only this query's prices are collected.
		GoogleInApp.responseList = new ArrayList<String>();
		activity.getSkuInfo();
		TestSupport.await("the prices", () -> support.printed().contains("SDKMgr.GetAllProductsInfoBack("));
		// The printed call has the form GetAllProductsInfoBack(sku==currency==price&&...), and the
		// text between the opening parenthesis and the closing ")\n" is kept.
		String prices = support.printed().split("GetAllProductsInfoBack\\(")[1].split("\\)\n")[0];
		assertEquals(8, prices.split("&&").length);
		assertTrue(prices.startsWith("doomwatch.product.usd0.99==USD==$0.99&&doomwatch.product.usd1.99==USD==$1.99"));
	}

	@Test
	public void rechargeIssueOrderPostsTheFormToTheServer() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.rechargeIssueOrder(TestSupport.GAME_SERVER, "order-1", "{\"a\":1}", "sig-2");
		// The form fields are url-encoded and sent in the order order, originalJson, signature.
		TestSupport.await("the order", () -> !support.requestsWith("POST /verify", "order=order-1&originalJson=%7B%22a%22%3A1%7D&signature=sig-2").isEmpty());
	}
}
