/*
 * Exercises ServiceDB on a Robolectric database. Tasks are written with the synchronous and
 * asynchronous insert, update and delete calls, then read back through synQueryReportRecord. The
 * query helper collects each returned task followed by the isEnd flag, so a list of size one means
 * nothing was left to read. The drain helper uses an asynchronous query as a barrier, relying on
 * the database thread to run its posts in order, before a test reads what earlier asynchronous
 * calls wrote. Each test gets a fresh ServiceDB, initialized in open.
 */
package com.calbedex.v2.odr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedex.v2.odr.bean.ReportTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class ServiceDBTest {
	private final ServiceDB db = new ServiceDB();

	@Before
	public void open() {
		db.initialize(RuntimeEnvironment.getApplication());
	}

	private static ReportTask task(String name) {
		ReportTask task = new ReportTask();
		task.setMethod("POST");
		task.setUrl("http://127.0.0.1/report");
		task.setRequestParams("{\"event\":\"" + name + "\"}");
		task.setRequestHead("{\"udid\":\"u\"}");
		return task;
	}

	/** Reads one batch; the last element is isEnd. */
	private List<Object> query() {
		// The test reads this list right after synQueryReportRecord returns, so the callbacks must
		// have run before the call came back.
		final List<Object> read = new ArrayList<Object>();
		db.synQueryReportRecord(new ServiceDB.QueryResult() {
			public void onQueryResult(ReportTask reportObject) {
				read.add(reportObject);
			}

			public void onQueryFinish(boolean isEnd, int readCount) {
				read.add(isEnd);
			}
		});
		return read;
	}

	/** Waits until what was posted to the database thread before this call has run. */
	private void drain() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		db.asynQueryReportRecord(new ServiceDB.QueryResult() {
			public void onQueryResult(ReportTask reportObject) {
			}

			public void onQueryFinish(boolean isEnd, int readCount) {
				done.countDown();
			}
		});
		// The wait is bounded, so a stalled database thread fails the test after five seconds
		// instead of hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void reportsAreReadBackDecryptedInBatchesOfTen() {
		ReportTask headless = task("e0");
		// An empty head is stored and comes back as null, as the batch-0 check below asserts.
		headless.setRequestHead("");
		db.insertSyn(headless);
		assertTrue(headless.getRecordId() > 0);
		// 24 more tasks make 25 in all, which the reads split into batches of 10, 10 and 5.
		for (int i = 1; i < 25; i++)
			db.insertSyn(task("e" + i));

		int[] sizes = { 10, 10, 5 };
		for (int batch = 0; batch < 3; batch++) {
			List<Object> read = query();
			// Each batch is its tasks plus the trailing isEnd flag, e.g. 11 entries for a full
			// batch of ten; only the third, short batch reports isEnd true.
			assertEquals(sizes[batch] + 1, read.size());
			assertEquals(batch == 2, read.get(read.size() - 1));
			// Each batch is deleted before the next query, as a consumer of the queue would do.
			for (Object o : read.subList(0, sizes[batch]))
				db.deleteReportRecord(((ReportTask) o).getRecordId());
			if (batch == 0) {
				ReportTask first = (ReportTask) read.get(0);
				// The first row read is the first one inserted, with its params and url returned
				// as plain text.
				assertEquals("{\"event\":\"e0\"}", first.getRequestParams());
				assertEquals("http://127.0.0.1/report", first.getUrl());
				assertNull(first.getRequestHead());
			}
		}
		assertEquals(1, query().size());
		// No Cursor or database was dropped without being closed during the reads.
		assertTrue(ShadowCloseGuard.getErrors().isEmpty());
	}

	@Test
	public void countsRiseOnInsertAndUpdateAndDeletesRemoveTheRow() throws Exception {
		ReportTask failed = task("failed");
		// asynInsert raises the task's own reportCount from 0 to 1 before it is stored, while
		// asynInsertDbOnDisconnect stores its task with a count of 0.
		db.asynInsert(failed);
		db.asynInsertDbOnDisconnect(task("offline"));
		drain();
		assertEquals(1, failed.reportCount);
		List<Object> read = query();
		ReportTask stored = (ReportTask) read.get(0);
		assertEquals(1, stored.getReportCount());
		assertEquals(0, ((ReportTask) read.get(1)).getReportCount());

		final CountDownLatch updated = new CountDownLatch(1);
		// The update raises the stored count again, from 1 to 2.
		db.asynUpdateReportRecord(stored, reportObj -> updated.countDown());
		assertTrue(updated.await(5, TimeUnit.SECONDS));
		assertEquals(2, ((ReportTask) query().get(0)).getReportCount());

		final CountDownLatch deleted = new CountDownLatch(2);
		// Both delete paths call back, so the latch counts down twice; after that the table is
		// empty.
		db.SynDeleteReportRecord(stored, reportObj -> deleted.countDown());
		db.asynDeleteReportRecord((ReportTask) read.get(1), reportObj -> deleted.countDown());
		assertTrue(deleted.await(5, TimeUnit.SECONDS));
		assertEquals(1, query().size());
	}

	@Test
	public void upgradeKeepsTheRowsAndStopDropsLaterWork() throws Exception {
		ReportTask kept = task("kept");
		kept.reportCount = 3;
		db.insertSyn(kept);
		// The upgrade keeps the existing row with its params and its report count of 3.
		db.onDbUpgrade();
		drain();
		ReportTask read = (ReportTask) query().get(0);
		assertEquals("{\"event\":\"kept\"}", read.getRequestParams());
		assertEquals(3, read.getReportCount());

		db.stop();
		// After stop, this insert is not stored; the sleep gives it time to land, and the query
		// still shows one row plus isEnd.
		db.asynInsert(task("late"));
		Thread.sleep(200);
		assertEquals(2, query().size());
	}
}
