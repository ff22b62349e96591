/*
 * Checks how MainActivity launches, goes through its lifecycle, reports app and device info, and
 * shows toasts under Robolectric. Each test launches a fresh activity after serving the default
 * billing service and resetting the static iap_is_ok. TestSupport captures printed output, where
 * the lifecycle messages to Unity appear. The lifecycle test also starts the HTTP server, so it
 * can count the login and logout reports that pause, stop and restart send.
 */
package com.main.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final TestSupport support = new TestSupport();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		GoogleInApp.iap_is_ok = false;
		support.capturePrinted();
		TestSupport.serveStore(new StandInBillingService());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		support.stop();
	}

	@Test
	public void startShowsTheUnityViewFullScreenAndSetsUpBillingAndDlog() throws Exception {
		// The first child of the content frame is the Unity player view.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Launch hands the activity to DLogManager.
		assertSame(activity, DLogManager.mActivity);
		TestSupport.await("billing setup", () -> GoogleInApp.iap_is_ok);
	}

	@Test
	public void lifecycleTellsUnityResendsTheLoginAndKeepsTheViewSize() throws Exception {
		support.startServer();
		DLogManager.InitDlog("udid-1");
		DLogManager.LoginEvent("s1", "player-7", "z1", 5, 2, "g", "open", "gu", "role", "ext", "0", "vip", 0, "ch");
		TestSupport.await("the login", () -> support.requestsWith("PlayerLogin", "player-7").size() == 1);

		controller.pause().stop();
		// Stopping sends a logout that carries the logged-in player, the role and the udid.
		TestSupport.await("the logout", () -> support.requestsWith("PlayerLogout", "player-7", "role", "udid-1").size() == 1);
		controller.restart();
		// Restarting resends the last login, so the count reaches 2.
		TestSupport.await("the login again", () -> support.requestsWith("PlayerLogin", "player-7").size() == 2);
		String printed = support.printed();
		assertTrue(printed.contains("EventRecordManager.AppOnPauseMethod"));
		assertTrue(printed.contains("EventRecordManager.AppOnStopMethod"));
		assertTrue(printed.contains("EventRecordManager.AppOnRestartMethod"));

		View unityView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation is handled in place: the activity is not recreated and the Unity view keeps
		// the full display size.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertEquals(width, unityView.getLayoutParams().width);
		assertEquals(height, unityView.getLayoutParams().height);
	}

	@Test
	public void guestIdIsARandomUuidWithoutPlayServices() throws Exception {
		String id = Executors.newSingleThreadExecutor().submit(() -> activity.registGuestID()).get();
		// The id must match the lowercase 8-4-4-4-12 hex layout of a random UUID; the id itself
		// serves as the failure message.
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
	}

	@Test
	public void appAndDeviceInfoComeFromThePackageDeviceAndResources() {
		assertEquals("1.0.0", activity.getAppVersionCode());
		ShadowBuild.setModel("Model X 2");
		// Spaces are removed from the model name, so "Model X 2" is sent as ModelX2.
		assertTrue(activity.getDeviceVersionInfo().startsWith("device=ModelX2&osType=android&osVersion="));
		// The fields are joined with "==": a number, the channel, the market link, the store web
		// link, the version name and a final number.
		assertEquals("100001==googleplay==market://details?id=com.talvetro.doomwatch.gp=="
				+ "https://play.google.com/store/apps/details?id=com.talvetro.doomwatch.gp==1.0.0==1", activity.getBundleVersion());
	}

	@Test
	public void toastFromAnotherThreadShows() throws Exception {
		// showToast is called from a plain thread; the toast appears later, so the test waits for
		// it.
		Thread caller = new Thread(() -> activity.showToast("Welcome back"));
		caller.start();
		caller.join();
		TestSupport.await("the toast", () -> "Welcome back".equals(ShadowToast.getTextOfLatestToast()));
	}
}
