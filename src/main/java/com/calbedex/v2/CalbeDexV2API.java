package com.calbedex.v2;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.db.ServiceDB;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's events to the report server. Each event is posted as json (its name under
 * "event" and each field of its value object), with the values given to initApi as request
 * headers. A report that cannot be sent waits, encrypted, in ServiceDB and is sent later: on
 * initApi and after any report that got through. All sending runs on one thread of its own.
 */
public class CalbeDexV2API {
	private static final String TAG = "CalbeDexV2API";
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
	private static volatile String sReportUrl;
	private static volatile String sRequestHead;
	private static volatile ServiceDB sServiceDB;

	/**
	 * Keeps the values sent with every report, reads the report server's address from the string
	 * resource IDS_report_url, opens the report queue and sends what it holds.
	 */
	public static void initApi(Context context, String gameId, String appKey, String channelId, String udid,
			String version) throws JSONException {
		Resources res = context.getResources();
		sReportUrl = res.getString(res.getIdentifier("IDS_report_url", "string", context.getPackageName()));
		sRequestHead = new JSONObject().put("gameId", gameId).put("appKey", appKey).put("channelId", channelId)
				.put("udid", udid).put("version", version).toString();
		if (sServiceDB != null) {
			sServiceDB.stop();
		}
		ServiceDB serviceDB = new ServiceDB();
		serviceDB.initialize(context);
		sServiceDB = serviceDB;
		sendQueued();
	}

	public static void PlayerLogin(RequestVo entity) {
		report("PlayerLogin", entity);
	}

	public static void PlayerLogout(RequestVo entity) {
		report("PlayerLogout", entity);
	}

	public static void MoneyFlow(MoneyVo entity) {
		report("MoneyFlow", entity);
	}

	public static void ItemFlow(ItemVo entity) {
		report("ItemFlow", entity);
	}

	public static void ItemMoneyFlow(ItemMoneyVo entity) {
		report("ItemMoneyFlow", entity);
	}

	public static void CustomEventFlow(CustomEventVo entity) {
		report("CustomEventFlow", entity);
	}

	private static void report(String event, Object entity) {
		if (sServiceDB == null) {
			Log.w(TAG, event + " dropped: initApi has not run");
			return;
		}
		final ReportTask task = new ReportTask();
		try {
			JSONObject params = new JSONObject().put("event", event);
			for (Field field : entity.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					params.put(field.getName(), field.get(entity));
				}
			}
			task.setRequestParams(params.toString());
		} catch (Exception e) {
			Log.e(TAG, event + " dropped: " + e);
			return;
		}
		task.setMethod("POST");
		task.setUrl(sReportUrl);
		task.setRequestHead(sRequestHead);
		sSender.execute(new Runnable() {
			public void run() {
				int code = send(task);
				if (isSent(code)) {
					sendQueued();
				} else if (code < 0) {
					sServiceDB.asynInsertDbOnDisconnect(task);
				} else {
					sServiceDB.asynInsert(task);
				}
			}
		});
	}

	/**
	 * Sends the queued reports in the batches ServiceDB reads, deleting each one sent and raising
	 * the count of each one that fails again; stops at the end of the queue or at a failure.
	 */
	private static void sendQueued() {
		sSender.execute(new Runnable() {
			public void run() {
				final ServiceDB serviceDB = sServiceDB;
				final List<ReportTask> batch = new ArrayList<ReportTask>();
				final boolean[] finished = { true };
				boolean allSent;
				do {
					batch.clear();
					serviceDB.synQueryReportRecord(new ServiceDB.QueryResult() {
						public void onQueryResult(ReportTask reportObject) {
							batch.add(reportObject);
						}

						public void onQueryFinish(boolean isEnd, int readCount) {
							finished[0] = isEnd;
						}
					});
					allSent = true;
					for (ReportTask task : batch) {
						if (isSent(send(task))) {
							serviceDB.deleteReportRecord(task.getRecordId());
						} else {
							allSent = false;
							serviceDB.asynUpdateReportRecord(task, null);
						}
					}
				} while (allSent && !finished[0]);
			}
		});
	}

	private static boolean isSent(int code) {
		return code / 100 == 2;
	}

	/** Posts the report and returns the HTTP status, or -1 when the server cannot be reached. */
	private static int send(ReportTask task) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setRequestMethod(task.getMethod());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			JSONObject head = new JSONObject(task.getRequestHead());
			for (Iterator<String> keys = head.keys(); keys.hasNext();) {
				String key = keys.next();
				conn.setRequestProperty(key, head.getString(key));
			}
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(task.getRequestParams().getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			Log.i(TAG, "report sent, answer " + code);
			return code;
		} catch (Exception e) {
			Log.w(TAG, "report not sent: " + e);
			return -1;
		}
	}
}
