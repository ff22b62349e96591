/*
 * Stores report tasks in a local SQLite table, encrypting the url, request head and request params
 * on write and decrypting them on read. Work runs either on the caller's thread (insertSyn,
 * synQueryReportRecord, deleteReportRecord, SynDeleteReportRecord) or is posted to one background
 * HandlerThread (the asyn methods and onDbUpgrade). Every database operation holds one shared
 * ReentrantLock, so sync and async calls never touch the database at the same time. initialize
 * must run first, since it builds the helper and handler the other methods use, and stop ends the
 * background thread. Each operation opens the database, works inside a transaction, then ends the
 * transaction and closes the database.
 */
package com.calbedex.v2.odr.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.utils.CryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceDB {
	private static final String TAG = "SkynetReport_ServiceDB";
	/**
	 * Null until initialize runs; each operation asks it for a fresh database handle.
	 */
	ReportDBHelper dbHelper;
	/**
	 * Bound to the looper of db_operate_thread, whose messages run one at a time in posting order,
	 * so queued inserts, queries, updates and deletes apply in the order they were requested.
	 */
	private Handler dbOperateHandler;
	/**
	 * Serializes the callers' threads of the sync methods against the worker thread; being
	 * reentrant, a thread already holding it can call another method here without blocking on
	 * itself.
	 */
	private Lock lock = new ReentrantLock();


	public void initialize(Context ctx) {
		 try {
			 // The lock is taken inside try and released in finally, the pattern every database
			 // method below repeats.
			 lock.lock();
			 dbHelper = new ReportDBHelper(ctx);

			 // The Handler needs this thread's looper, which exists only after start.
			 HandlerThread dbOperateThread = new HandlerThread("db_operate_thread");
			 dbOperateThread.start();
			 dbOperateHandler = new Handler(dbOperateThread.getLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
	      lock.unlock();
		}


	}

	/**
	 * Queues the insert on the worker thread and returns at once; the new row's _id is not passed
	 * back to reportObj.
	 */
	public void asynInsert(final ReportTask reportObj) {
		Runnable insertTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getWritableDatabase();
					if (db == null || !db.isOpen()) {
						return;
					}
					try {
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						String httpRequestParams = reportObj.getRequestParams();
						// Empty head or params are left out of the row, so those columns stay
						// null; the url below is encrypted without this check.
						if (!TextUtils.isEmpty(httpRequestParams)) {
							cv.put("http_request_params", new CryptUtils(getCryptText())
									.encrypt(httpRequestParams));
						}

						String httpRequestHead = reportObj.getRequestHead();
						if (!TextUtils.isEmpty(httpRequestHead)) {
							cv.put("http_request_head",
									new CryptUtils(getCryptText()).encrypt(httpRequestHead));
						}

						cv.put("method", reportObj.getMethod());

						String url = reportObj.getUrl();

						cv.put("url", new CryptUtils(getCryptText()).encrypt(url));

						// Unlike insertSyn and asynInsertDbOnDisconnect, this path counts the
						// insert as an attempt: a task with reportCount 0 is stored with 1, and
						// the in-memory object changes too, on the worker thread.
						reportObj.reportCount++;
						cv.put("report_count", reportObj.reportCount);

						db.insert("report_data_table", null, cv);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// db is set only once getWritableDatabase has returned; closing it here means
					// the next operation opens it again.
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};
		dbOperateHandler.post(insertTask);
	}

	/**
	 * Inserts on the caller's thread, waiting while another operation holds the lock, and writes
	 * the new row id back into reportObj.
	 */
	public void insertSyn(final ReportTask reportObj) {

		SQLiteDatabase db = null;
		try {
			lock.lock();

			db = dbHelper.getWritableDatabase();
			if (db == null || !db.isOpen()) {
				return;
			}
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			String httpRequestParams = reportObj.getRequestParams();
			if (!TextUtils.isEmpty(httpRequestParams)) {
				cv.put("http_request_params", new CryptUtils(getCryptText())
						.encrypt(httpRequestParams));
			}

			String httpRequestHead = reportObj.getRequestHead();
			if (!TextUtils.isEmpty(httpRequestHead)) {
				cv.put("http_request_head",
						new CryptUtils(getCryptText()).encrypt(httpRequestHead));
			}

			cv.put("method", reportObj.getMethod());

			String url = reportObj.getUrl();

			cv.put("url", new CryptUtils(getCryptText()).encrypt(url));

			cv.put("report_count", reportObj.reportCount);
			// db.insert returns the row id as a long, or -1 on failure, which becomes the record
			// id; the string round trip turns it into an int, and an id beyond int range would
			// throw and be caught below.
			reportObj.setRecordId(Integer.valueOf(
					String.valueOf(db.insert("report_data_table", null, cv))));
			db.setTransactionSuccessful();

		}catch (Throwable e) {
			Log.e(TAG, "Method:insertSyn Error:" + e.getMessage());
			e.printStackTrace();
		}finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
	}

	/**
	 * onQueryResult is called once per row read, then onQueryFinish once with whether fewer than
	 * the batch limit were found and how many rows were delivered.
	 */
	public interface QueryResult {

		void onQueryResult(ReportTask reportObject);

		void onQueryFinish(boolean isEnd, int readCount);
	}

	/**
	 * Reads at most the first 10 rows on the caller's thread, decrypting each into a new
	 * ReportTask and handing it to cb while the lock is held. Rows are not removed, so a repeat
	 * call returns the same rows unless they were deleted in between.
	 */
	public void synQueryReportRecord(QueryResult cb) {
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db == null || !db.isOpen()) {
				if (cb != null) {
					cb.onQueryFinish(true, 0);
				}
				return;
			}
			db.beginTransaction();
			Cursor c = db.query("report_data_table", null, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					boolean isFinished = true;
					int count = c.getCount();
					// at most 10 records are read per query
					if (count > 10) {
						count = 10;
					}

					// Worked cases: 4 rows give count 4 and isFinished true; 25 rows give count 10
					// and false; exactly 10 rows also give false.
					if (count < 10) {
						isFinished = true;
					} else {
						isFinished = false;
					}

					for (int i = 0; i < count; i++) {
						String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
						String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
						String method = c.getString(c.getColumnIndex("method"));
						String url = c.getString(c.getColumnIndex("url"));

						// The _id travels as recordId so the caller can later update or delete
						// this exact row.
						final int id = c.getInt(c.getColumnIndex("_id"));

						ReportTask newReportTask = new ReportTask();
						newReportTask.setMethod(method);
						newReportTask.setUrl(new CryptUtils(getCryptText()).decrypt(url));
						newReportTask.setRequestParams(
								new CryptUtils(getCryptText()).decrypt(http_request_params));
						newReportTask.setRequestHead(
								new CryptUtils(getCryptText()).decrypt(http_request_head));
						newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
						newReportTask.setRecordId(id);
						// The cursor advances before the callback, so the next pass of the loop
						// reads the following row.
						c.moveToNext();
						
						if(cb != null){
							cb.onQueryResult(newReportTask);
						}
					}
					db.setTransactionSuccessful();
					if (cb != null) {
						cb.onQueryFinish(isFinished, count);
					}
				} else {
					// An empty table reports finished with zero rows, the same as a closed
					// database.
					if (cb != null) {
						cb.onQueryFinish(true, 0);
					}
				}
				c.close();
			} else {
				if (cb != null) {
					cb.onQueryFinish(true, 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Method:insertSyn Error:" + e.getMessage());
			
			e.printStackTrace();

		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
	}

	/**
	 * Queues an insert that stores reportCount as it is, without the increment asynInsert applies.
	 */
	public void asynInsertDbOnDisconnect(final ReportTask reportObj) {
		Runnable insertTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getWritableDatabase();
					if (db == null || !db.isOpen()) {
						return;
					}
					// A failure while building the row is caught by the inner try, which skips
					// setTransactionSuccessful, so endTransaction in finally rolls the insert
					// back.
					db.beginTransaction();
					try {
						ContentValues cv = new ContentValues();
						String httpRequestParams = reportObj.getRequestParams();
						if (!TextUtils.isEmpty(httpRequestParams)) {
							cv.put("http_request_params", new CryptUtils(getCryptText())
									.encrypt(httpRequestParams));
						}

						String httpRequestHead = reportObj.getRequestHead();
						if (!TextUtils.isEmpty(httpRequestHead)) {
							cv.put("http_request_head",
									new CryptUtils(getCryptText()).encrypt(httpRequestHead));
						}

						cv.put("method", reportObj.getMethod());

						String url = reportObj.getUrl();

						cv.put("url", new CryptUtils(getCryptText()).encrypt(url));
						cv.put("report_count", reportObj.reportCount);

						db.insert("report_data_table", null, cv);
						db.setTransactionSuccessful();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};
		dbOperateHandler.post(insertTask);
	}

	/**
	 * Same 10-row batch read as synQueryReportRecord, but posted to the worker thread, so cb runs
	 * there rather than on the caller's thread.
	 */
	public void asynQueryReportRecord(final QueryResult cb) {

		Runnable queryTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					// These defaults give onQueryFinish(true, 0) when the database is closed, the
					// cursor is null or the table is empty; one call at the end covers every case
					// that throws no exception.
					boolean isFinished = true;
					int count = 0;
					if (db == null || !db.isOpen()) {
						if (cb != null) {
							cb.onQueryFinish(isFinished, count);
						}
						return;
					}
					db.beginTransaction();
					Cursor c = db.query("report_data_table", null, null, null, null, null, null);
					if (c != null) {
						if (c.moveToFirst()) {
							count = c.getCount();
							// at most 10 records are read per query
							if (count > 10) {
								count = 10;
							}
							if (count < 10) {
								isFinished = true;
							} else {
								isFinished = false;
							}
							for (int i = 0; i < count; i++) {
								String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
								String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
								String method = c.getString(c.getColumnIndex("method"));
								String url = c.getString(c.getColumnIndex("url"));
								final int id = c.getInt(c.getColumnIndex("_id"));

								ReportTask newReportTask = new ReportTask();
								newReportTask.setMethod(method);
								newReportTask.setUrl(new CryptUtils(getCryptText()).decrypt(url));
								newReportTask
										.setRequestParams(new CryptUtils(getCryptText()).decrypt(http_request_params));
								newReportTask.setRequestHead(
										new CryptUtils(getCryptText()).decrypt(http_request_head));
								newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
								newReportTask.setRecordId(id);
								c.moveToNext();

								if(cb != null){
									cb.onQueryResult(newReportTask);
								}
							}
						}
						c.close();
						db.setTransactionSuccessful();

					}
					if (cb != null) {
						cb.onQueryFinish(isFinished, count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};
		dbOperateHandler.post(queryTask);
	}

	public void notifyDbUpdate() {
	}

	// Recreates the report table and copies the existing rows into it unchanged.
	public void onDbUpgrade() {
		Runnable queryTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					// Rows are kept as stored, still encrypted, so no CryptUtils is used; _id is
					// not kept, so reinserted rows get new ids and a recordId held from an earlier
					// query no longer matches.
					List<ReportTask> reportDataQueue = new ArrayList<ReportTask>();
					if (db == null || !db.isOpen()) {
						return;
					}
					db.beginTransaction();
					Cursor c = db.query("report_data_table", null, null, null, null, null, null);
					if (c != null) {
						if (c.moveToFirst()) {
							int count = c.getCount();
							for (int i = 0; i < count; i++) {
								String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
								String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
								String method = c.getString(c.getColumnIndex("method"));
								String url = c.getString(c.getColumnIndex("url"));
								ReportTask newReportTask = new ReportTask();
								newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
								newReportTask.setMethod(method);
								newReportTask.setUrl(url);
								newReportTask.setRequestParams(http_request_params);
								newReportTask.setRequestHead(http_request_head);

								reportDataQueue.add(newReportTask);

								c.moveToNext();
							}

						}
						c.close();
					}

					// Drop, recreate and reinsert all run on the same handle between
					// beginTransaction and setTransactionSuccessful.
					dbHelper.dropTable(db);
					dbHelper.onCreate(db);

					if (reportDataQueue != null && !reportDataQueue.isEmpty()) {
						int length = reportDataQueue.size();
						if (db != null && db.isOpen()) {
							for (int i = 0; i < length; i++) {
								// Each row is inserted in its own try, so one failing row is
								// skipped and the rest are still copied.
								try {
									ReportTask reportObj = reportDataQueue.get(i);
									ContentValues cv = new ContentValues();
									cv.put("report_count", reportObj.getReportCount());
									String httpRequestParams = reportObj.getRequestParams();
									if (!TextUtils.isEmpty(httpRequestParams)) {
										cv.put("http_request_params", httpRequestParams);
									}

									String httpRequestHead = reportObj.getRequestHead();
									if (!TextUtils.isEmpty(httpRequestHead)) {
										cv.put("http_request_head", httpRequestHead);
									}
									cv.put("method", reportObj.getMethod());

									String url = reportObj.getUrl();

									cv.put("url", url);
									db.insert("report_data_table", null, cv);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					db.setTransactionSuccessful();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};

		dbOperateHandler.post(queryTask);
	}

	/**
	 * Deletes the row whose _id equals id on the caller's thread; the result is 0 on every path,
	 * so it carries no count.
	 */
	public int deleteReportRecord(int id) {
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db == null || !db.isOpen()) {
				return 0;
			}
			db.beginTransaction();
			String sql = "delete from report_data_table where _id='" + id + "'";
			db.execSQL(sql);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
		return 0;
	}

	/**
	 * Called from asynUpdateReportRecord's task with the object whose reportCount was raised.
	 */
	public interface UpdateResult {
		void onUpdated(ReportTask reportObj);
	};

	public void asynUpdateReportRecord(final ReportTask reportObj, final UpdateResult cb) {

		Runnable updateTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						// The in-memory count rises even if the update matches no row; a task read
						// back with report_count 2 becomes 3 in both the object and its row.
						reportObj.reportCount++;
						cv.put("report_count", reportObj.reportCount);
						String id = "" + reportObj.recordId;
						db.update("report_data_table", cv, "_id=?", new String[] { id });
						db.setTransactionSuccessful();
					}

					// cb runs even when the database was not open, so it marks the end of the
					// attempt, not a confirmed write.
					if (cb != null) {
						cb.onUpdated(reportObj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};
		dbOperateHandler.post(updateTask);
	}

	public interface DeleteResult {
		void onDeleteFinished(ReportTask reportObj);
	}

	/**
	 * Deletes the row matching reportObj's recordId on the caller's thread, then calls cb, which
	 * also runs when the database could not be opened.
	 */
	public void SynDeleteReportRecord(ReportTask reportObj, DeleteResult cb) {
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				String sql = "delete from report_data_table where _id='" + reportObj.getRecordId() + "'";
				db.execSQL(sql);
				Log.d(TAG, "SynDeleteReportRecord:" + sql);
				db.setTransactionSuccessful();
			}

			if (cb != null) {
				cb.onDeleteFinished(reportObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
	}

	/**
	 * Posted form of SynDeleteReportRecord; cb runs on the worker thread.
	 */
	public void asynDeleteReportRecord(final ReportTask reportObj, final DeleteResult cb) {

		Runnable deleteTask = new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						db.beginTransaction();
						String sql = "delete from report_data_table where _id='" + reportObj.getRecordId() + "'";
						db.execSQL(sql);
						db.setTransactionSuccessful();
						Log.d(TAG, "asynDeleteReportRecord:" + sql);
					}

					if (cb != null) {
						cb.onDeleteFinished(reportObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}

		};
		dbOperateHandler.post(deleteTask);
	}

	// Key used to encrypt the stored report fields.
	private String getCryptText() {
		// Every encrypt and decrypt call here builds a fresh CryptUtils from this value, so rows
		// are read back with the same value they were written with.
		return "CRYPT_KEY_PLACEHOLDER";
	}

	@SuppressLint("NewApi")
	public void stop() {
		if (dbOperateHandler != null) {
			// quitSafely, from API 18, lets messages already due finish before the looper stops,
			// while quit drops every pending one, so queued inserts may be lost on older devices;
			// tasks posted after either call do not run.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				dbOperateHandler.getLooper().quitSafely();
			} else {
				dbOperateHandler.getLooper().quit();
			}
		}
	}

}
