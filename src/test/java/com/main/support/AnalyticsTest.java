/*
 * Drives DLogManager end to end. Each test sets it up with a Robolectric activity, calls the event
 * methods the game uses, and checks the HTTP requests captured by TestSupport's server.
 * awaitReport joins the expected fragments into a label and polls until a single request contains
 * all of them, so fields are checked without fixing their order. The last test keeps the server
 * down to show that reports wait in report_data_table, not readable as plain text, until a later
 * InitDlog with the server up sends them.
 */
package com.main.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedex.v2.odr.db.ReportDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final TestSupport support = new TestSupport();

	@Before
	public void setUp() {
		// DLogManager needs an activity before any event call, so a fresh one is built for each
		// test.
		DLogManager.startSetup(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void stop() {
		support.stop();
	}

	private void awaitReport(String... parts) throws InterruptedException {
		// Passes only when one request holds every part, not when the parts are spread over
		// several requests.
		TestSupport.await(String.join(" ", parts), () -> !support.requestsWith(parts).isEmpty());
	}

	@Test
	public void eachEventArrivesWithItsFieldsAndTheInitValues() throws Exception {
		support.startServer();
		DLogManager.InitDlog("udid-1");
		DLogManager.LoginEvent("s1", "player-1", "z1", 12, 3, "g", "open-1", "gu-1", "role-1", "ext-login", "1", "vip", 1, "ch-1");
		DLogManager.Logout("s1", "player-1", "z1", 12, 3, "role-1", "ext");
		DLogManager.RegisterEvent("s2", "player-2", "z2", "ext-register");
		DLogManager.CurrencyFlow(900, 100, 7, 8, 1, 2, 12, "ext-money");
		DLogManager.ItemFlow(1, 1001, 4, 1, 3, 4, 0, "ext-item");
		DLogManager.ItemMoneyFlow(2, 2002, 5, 250, 12, 1, "ext");
		DLogManager.CustomEventFlow("tutorial", "step", "3", "ext-custom");

		String head = "udid-1";
		// Besides the login fields, the first report also carries the values that come from the
		// configuration and from InitDlog.
		awaitReport("POST /report", head, "2001", "sample-app-key", "3001", "\"event\":\"PlayerLogin\"", "\"vUsersid\":\"player-1\"",
				"\"vGameId\":\"2001\"", "\"InnerExtProps\":\"ext-login\"", "\"ChannelOpenId\":\"ch-1\"");
		awaitReport(head, "\"event\":\"PlayerLogout\"", "\"roleId\":\"role-1\"", "\"Level\":12");
		// RegisterEvent is reported as a PlayerLogin event, with its last argument in
		// vGameUsersid.
		awaitReport(head, "\"event\":\"PlayerLogin\"", "\"GameSvrId\":\"s2\"", "\"vGameUsersid\":\"ext-register\"");
		awaitReport(head, "\"event\":\"MoneyFlow\"", "\"AfterMoney\":900", "\"SubReason\":8", "\"extStr1\":\"ext-money\"");
		awaitReport(head, "\"event\":\"ItemFlow\"", "\"iGoodsId\":1001", "\"AfterCount\":4", "\"Count\":1", "\"extStr1\":\"ext-item\"");
		awaitReport(head, "\"event\":\"ItemMoneyFlow\"", "\"iGoodsId\":2002", "\"Count\":5", "\"iMoney\":250");
		awaitReport(head, "\"event\":\"CustomEventFlow\"", "\"EventId\":\"tutorial\"", "\"EventParamValue\":\"3\"");
	}

	@Test
	public void javaLoginAndLogoutResendNothingWithoutAUserId() throws Exception {
		support.startServer();
		DLogManager.InitDlog("udid-2");
		// The user id is empty, so JavaLogOut and JavaLogin find no logged-in player to resend.
		DLogManager.LoginEvent("s1", "", "z1", 1, 0, "g", "o", "gu", "r", "e", "0", "p", 0, "c");
		DLogManager.JavaLogOut();
		DLogManager.JavaLogin();
		DLogManager.CustomEventFlow("marker", "p", "v", "e");
		// The marker event is sent after the two calls, so its arrival shows that those calls have
		// been handled.
		awaitReport("\"EventId\":\"marker\"");
		// Only the original login was reported: there was no logout and no second login.
		assertEquals(1, support.requestsWith("udid-2", "PlayerLogin").size());
		assertTrue(support.requestsWith("udid-2", "PlayerLogout").isEmpty());
	}

	@Test
	public void reportsWaitEncryptedWhileTheServerIsDownAndArriveLater() throws Exception {
		DLogManager.InitDlog("udid-3");
		DLogManager.CustomEventFlow("offline", "p", "v", "e");
		SQLiteDatabase db = new ReportDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// With no server, the report stays queued in the table.
		TestSupport.await("the queued report", () -> count(db) == 1);
		try (Cursor c = db.rawQuery("select url, http_request_params, http_request_head from report_data_table", null)) {
			c.moveToFirst();
			// None of the stored url, params or head contains the plain value it was built from.
			assertFalse(c.getString(0).contains("127.0.0.1"));
			assertFalse(c.getString(1).contains("offline"));
			assertFalse(c.getString(2).contains("udid-3"));
		}

		support.startServer();
		// A second InitDlog with the server up sends the queued report, after which its row is
		// removed.
		DLogManager.InitDlog("udid-3");
		awaitReport("udid-3", "\"EventId\":\"offline\"");
		TestSupport.await("the empty queue", () -> count(db) == 0);
	}

	private static int count(SQLiteDatabase db) {
		try (Cursor c = db.rawQuery("select count(*) from report_data_table", null)) {
			// Returns -1 when no row comes back, which matches neither expected count.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}
}
