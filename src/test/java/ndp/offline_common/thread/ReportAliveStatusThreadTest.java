/*
 * Exercises ReportAliveStatusThread through a subclass with two time slots whose turn step writes
 * an alive-status row under a given name, then reads that row back over a direct JDBC connection.
 * One test drives the slot-freshness check by hand. Another starts the thread, first refreshing
 * only one slot and then both, and expects a row only after both are fresh. A third shows that
 * getConnection waits between retries and then throws when no data source exists.
 */
package ndp.offline_common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import ndp.offline_common.database.BasicJdbcPoolHelper;
import ndp.offline_common.database.JdbcHelperTest;
import ndp.offline_common.database.MySqlJdbcHelper;
import ndp.offline_common.database.MySqlJdbcPoolHelper;

import org.junit.Test;

/**
 * Alive-status checks and reporting through NDP_ALIVE_STATUS_UPDATE.
 */
public class ReportAliveStatusThreadTest
{
	/** Reports its status name when every time slot is fresh. */
	static class TestAliveThread extends ReportAliveStatusThread
	{
		/**
		 * Key of the NDP_ALIVE_STATUS row that aliveTime reads back.
		 */
		private final String szStatusName;
		/**
		 * Held from doTurnStep until doTurnClean closes and clears it in the same turn.
		 */
		private Connection conn = null;

		TestAliveThread(QuitFlagObject qfo, String szStatusName)
		{
			// Two slots, one per label; neither is set until updateTime is called for it.
			super(qfo, 2, new String[] { "reader", "writer" });
			this.szStatusName = szStatusName;
		}

		@Override
		public void doPrepare() throws Exception
		{
			setupJdbc(null, JdbcHelperTest.URL, JdbcHelperTest.USER, JdbcHelperTest.PASSWORD);
			createPool();
		}

		@Override
		public void doTurnStep(long lCurrentTime) throws Exception
		{
			// Same argument pattern as getConnection(2, 200) in the last test, which takes at
			// least 2 × 200 ms to fail.
			conn = getConnection(1, 100);
			updateAliveStatus(conn, 1, 100, new String[] { "NDP_ALIVE_STATUS_UPDATE", szStatusName }, lCurrentTime);
		}

		@Override
		public void doTurnClean() throws Exception
		{
			BasicJdbcPoolHelper.closeHandles(conn, null, null);
			conn = null;
		}
	}

	/**
	 * Opens its own connection, bypassing the pool, and returns null when no row has that status
	 * name.
	 */
	private static Timestamp aliveTime(String szStatusName) throws Exception
	{
		Connection conn = new MySqlJdbcHelper().createConnection(JdbcHelperTest.URL, JdbcHelperTest.USER, JdbcHelperTest.PASSWORD);
		PreparedStatement ps = conn.prepareStatement("SELECT ALIVE_TIME FROM NDP_ALIVE_STATUS WHERE STATUS_NAME = ?");
		ps.setString(1, szStatusName);
		ResultSet rs = ps.executeQuery();
		Timestamp ts = rs.next() ? rs.getTimestamp(1) : null;
		BasicJdbcPoolHelper.closeHandles(conn, ps, rs);
		return ts;
	}

	/**
	 * Every 50 ms marks slots 0 to nSlots-1 with -1 until lDuration has passed; with nSlots 1,
	 * slot 1 is never set.
	 */
	private static void keepUpdating(ReportAliveStatusThread rast, int nSlots, long lDuration) throws Exception
	{
		long lEnd = System.currentTimeMillis() + lDuration;
		while (System.currentTimeMillis() < lEnd)
		{
			for (int i = 0; i < nSlots; i++)
			{
				rast.updateTime(i, -1);
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void staleOrNeverUpdatedSlotBlocksTheReport()
	{
		TestAliveThread rast = new TestAliveThread(new QuitFlagObject(), "unused");
		long lNow = System.currentTimeMillis();
		rast.updateTime(0, lNow - 100);
		// Slot 0 is 100 ms old against a 1000 ms window, but slot 1 has no time yet, so the check
		// fails.
		assertFalse("slot 1 never updated", rast.isAllTimesinRange(lNow, 1000));
		rast.updateTime(1, -1);
		assertTrue(rast.isAllTimesinRange(lNow, 1000));
		rast.updateTime(1, lNow - 1000);
		// An age exactly equal to the window (1000 against 1000) already counts as out of range.
		assertFalse("slot 1 stale", rast.isAllTimesinRange(lNow, 1000));
	}

	@Test
	public void runningThreadReportsOnlyWhenEverySlotIsFresh() throws Exception
	{
		QuitFlagObject qfo = new QuitFlagObject();
		// The nanoTime suffix keeps a row left by an earlier run from satisfying the assertions.
		String szStatusName = "test" + System.nanoTime();
		TestAliveThread rast = new TestAliveThread(qfo, szStatusName);
		// Gives several 300 ms turns within each 1500 ms phase.
		rast.lSleepTime = 300;
		rast.start();
		try
		{
			keepUpdating(rast, 1, 1500);
			// Only slot 0 was refreshed, so no turn may have written the row.
			assertNull(aliveTime(szStatusName));

			long lStart = System.currentTimeMillis();
			keepUpdating(rast, 2, 1500);
			Timestamp ts = aliveTime(szStatusName);
			// Requires a row stamped no earlier than one second before the two-slot phase began.
			assertTrue(String.valueOf(ts), (ts != null) && (ts.getTime() >= lStart - 1000));
		}
		finally
		{
			// Stops the thread even when an assertion fails.
			qfo.setRequestQuit(true);
		}
	}

	@Test
	public void getConnectionRetriesThenThrowsWithoutDataSource() throws Exception
	{
		TestAliveThread rast = new TestAliveThread(new QuitFlagObject(), "unused");
		// Null URL, user and password, and no createPool call, so no data source exists.
		rast.setupJdbc(new MySqlJdbcPoolHelper(), null, null, null);
		long lStart = System.currentTimeMillis();
		try
		{
			rast.getConnection(2, 200);
			fail("No data source must throw.");
		}
		catch (Exception e)
		{
			assertEquals("Retry to get DB connection failed.", e.getMessage());
		}
		// Two attempts with a 200 ms wait give at least 400 ms before the exception.
		assertTrue(System.currentTimeMillis() - lStart >= 400);
	}
}
