package com.main.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.HttpStandIn;

/** What the tests share: the store for the bind intent, the HTTP stand-in, and waiting. */
public class TestSupport {
	/** The port of IDS_report_url, where the HTTP stand-in listens. */
	public static final int PORT = 18080;
	public static final String GAME_SERVER = "http://127.0.0.1:" + PORT + "/verify";

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private HttpServer server;

	/** Serves the binder for the billing service's bind intent. */
	public static void serveStore(IBinder store) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "BillingService"), store);
	}

	public void startServer() throws Exception {
		server = HttpStandIn.start(PORT, requests::add);
	}

	/** Keeps a copy of what is printed, which is where the Unity stand-in's messages go. */
	public void capturePrinted() {
		System.setOut(new PrintStream(printed, true) {
			@Override
			public void println(String line) {
				super.println(line);
				stdout.println(line);
			}
		});
	}

	public String printed() {
		return printed.toString();
	}

	public void stop() {
		System.setOut(stdout);
		if (server != null)
			server.stop(0);
	}

	/** The requests the HTTP stand-in got that hold every part. */
	public List<String> requestsWith(String... parts) {
		List<String> found = new ArrayList<String>();
		synchronized (requests) {
			for (String request : requests) {
				boolean all = true;
				for (String part : parts)
					all &= request.contains(part);
				if (all)
					found.add(request);
			}
		}
		return found;
	}

	/** How many of the tag's log lines hold the text. */
	public static int logs(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				count++;
		return count;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what);
	}
}
