/*
 * Makes one end-to-end pass over every entry point the engine calls on MainActivity and
 * DLogManager, printing results to stdout for a person to read instead of asserting them. The
 * billing service is served and its setup awaited before any purchase call, and InitDlog comes
 * before the events that use it. The closing sleep and wait let asynchronous work such as posts,
 * the toast and purchase callbacks finish before the logs are read.
 */
package com.main.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.android.vending.billing.StandInBillingService;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the engine's part. It serves the billing stand-in, launches MainActivity, and
 * makes the calls that the game's scripts make, once each, printing what each returns. Reports
 * and verification posts go to the HTTP stand-in on port 18080 (see README); without it they
 * wait in the report queue. Run: mvn -B test -Dtest=GameScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {

	@Test
	public void playTheEngine() throws Exception {
		TestSupport.serveStore(new StandInBillingService());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// Blocks until billing setup has succeeded, so purchase and getSkuInfo below reach a ready
		// helper.
		TestSupport.await("billing setup", () -> GoogleInApp.iap_is_ok);

		DLogManager.InitDlog("example-udid");
		DLogManager.RegisterEvent("s1", "player-1", "z1", "ext");
		DLogManager.LoginEvent("s1", "player-1", "z1", 12, 3, "g1", "open-1", "game-user-1", "role-1", "ext", "0", "vip", 0, "channel-open-1");
		DLogManager.CurrencyFlow(900, 100, 1, 2, 1, 0, 12, "ext");
		DLogManager.ItemFlow(1, 1001, 4, 1, 3, 4, 0, "ext");
		DLogManager.ItemMoneyFlow(1, 1001, 1, 100, 12, 0, "ext");
		DLogManager.CustomEventFlow("tutorial", "step", "3", "ext");
		DLogManager.Logout("s1", "player-1", "z1", 12, 3, "role-1", "ext");

		// A configuration change and a full pause-to-resume round trip run the lifecycle paths,
		// including the logout and the repeated login that stop and restart send.
		controller.configurationChange(new Configuration());
		controller.pause().stop().restart().start().resume();

		activity.registGCM("1234");
		activity.purchase("t5.arab.usd0.99", TestSupport.GAME_SERVER, 1, 2, "u1");
		activity.getSkuInfo();
		activity.showToast("Hello from the game");
		activity.addPush("Come back", 60, false);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Prints how far in the future the alarm fires; an interval of 60 seconds gives 60000 ms.
		System.out.println("addPush -> alarm in " + (shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime()) + " ms");
		activity.removePush();
		// After removePush no alarm is left, so this prints null.
		System.out.println("removePush -> next alarm " + shadowOf(alarms).peekNextScheduledAlarm());
		// registGuestID is called from a worker thread, and get() waits for its result.
		String guestId = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				return activity.registGuestID();
			}
		}).get();
		System.out.println("registGuestID -> " + guestId);
		System.out.println("getAppVersionCode -> " + activity.getAppVersionCode());
		System.out.println("getDeviceVersionInfo -> " + activity.getDeviceVersionInfo());
		System.out.println("getBundleVersion -> " + activity.getBundleVersion());
		activity.rechargeIssueOrder(TestSupport.GAME_SERVER, "order-1", "{\"orderId\":\"order-1\"}", "signature-1");

		// Lets the posted work run before the toast and the log lines are read.
		Thread.sleep(2000);
		TestSupport.await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("showToast -> " + ShadowToast.getTextOfLatestToast());
		// The purchase outcome is read from GoogleInApp log lines that mention nativeRecharge.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleInApp"))
			if (item.msg.contains("nativeRecharge"))
				System.out.println("purchase -> " + item.msg);
	}
}
