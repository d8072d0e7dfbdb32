/*
 * Counts alarms through AlarmCriterion objects registered on a ReportAlarmThread's aq, and checks
 * which counts queue a record. TestAlarmThread then writes the queued records through a call whose
 * name is the first array element, tagged with a per-test prefix. The running-thread test reads
 * the rows back from NDP_ALARM. The other two tests check that a batch without counts still
 * empties the queue, and that registration happens once per key.
 */
package ndp.offline_common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ndp.offline_common.database.BasicJdbcPoolHelper;
import ndp.offline_common.database.JdbcHelperTest;
import ndp.offline_common.database.MySqlJdbcHelper;

import org.junit.Test;

/**
 * Alarm counting and reporting through NDP_ALARM_UPDATE, subclassed as
 * local_test.ReportAlarmImplSampleThread does.
 */
public class ReportAlarmThreadTest
{
	/** Writes the queued alarms with the given name prefix. */
	static class TestAlarmThread extends ReportAlarmThread
	{
		private final String szPrefix;
		/**
		 * Kept in a field, so doTurnClean can close the connection doTurnStep opened.
		 */
		private Connection conn = null;

		TestAlarmThread(QuitFlagObject qfo, String szPrefix)
		{
			super(qfo);
			this.szPrefix = szPrefix;
		}

		@Override
		public void doPrepare() throws Exception
		{
			setupJdbc(null, JdbcHelperTest.URL, JdbcHelperTest.USER, JdbcHelperTest.PASSWORD);
			createPool();
		}

		@Override
		public void doTurnPrepare()
		{
			// Short sleep between turns, so the queue drains quickly.
			lSleepTime = 200;
		}

		@Override
		public void doTurnStep() throws Exception
		{
			conn = getConnection(3, 500);
			updateAlarms(conn, 3, 500, new String[] { "NDP_ALARM_UPDATE", szPrefix });
		}

		@Override
		public void doTurnClean() throws Exception
		{
			BasicJdbcPoolHelper.closeHandles(conn, null, null);
			conn = null;
		}
	}

	@Test
	public void countedAlarmsAreWrittenByTheRunningThread() throws Exception
	{
		QuitFlagObject qfo = new QuitFlagObject();
		String szPrefix = "test" + System.nanoTime();
		TestAlarmThread rat = new TestAlarmThread(qfo, szPrefix);
		// The threshold is 3 with an interval of 60000 ms. The third consecutive true count queues
		// one record; more true counts within the interval queue nothing; a false count then
		// queues an "up" record.
		ReportAlarmThread.AlarmCriterion ac = rat.aq.register("jms", "down", 3, 60000);

		ac.count(true, "down 1");
		ac.count(true, "down 2");
		assertEquals(0, rat.aq.getAlarmRecordQueue().size());
		ac.count(true, "down 3");
		assertEquals(1, rat.aq.getAlarmRecordQueue().size());
		ac.count(true, "down 4");
		ac.count(true, "down 5");
		ac.count(true, "down 6");
		assertEquals("blocked within the interval", 1, rat.aq.getAlarmRecordQueue().size());
		ac.count(false, "up");
		assertEquals(2, rat.aq.getAlarmRecordQueue().size());

		rat.start();
		long lEnd = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the running thread to drain the queue, then raises the quit flag.
		while (!rat.aq.getAlarmRecordQueue().isEmpty() && (System.currentTimeMillis() < lEnd))
		{
			Thread.sleep(100);
		}
		qfo.setRequestQuit(true);
		assertTrue(rat.aq.getAlarmRecordQueue().isEmpty());

		List<String> lsRows = new ArrayList<String>();
		Connection conn = new MySqlJdbcHelper().createConnection(JdbcHelperTest.URL, JdbcHelperTest.USER, JdbcHelperTest.PASSWORD);
		PreparedStatement ps = conn.prepareStatement("SELECT ALARM_NAME, ALARM_MESSAGE FROM NDP_ALARM WHERE ALARM_NAME LIKE ? ORDER BY ALARM_TIME, ALARM_MESSAGE");
		// The prefix keeps this run's rows apart from earlier runs.
		ps.setString(1, szPrefix + "%");
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			lsRows.add(rs.getString(1) + ";" + rs.getString(2));
		}
		BasicJdbcPoolHelper.closeHandles(conn, ps, rs);
		// Each row name is the prefix plus "_" plus the first key, here "jms".
		assertEquals(Arrays.asList(szPrefix + "_jms;down 3", szPrefix + "_jms;up"), lsRows);
	}

	/** The real connection, but its batches report Statement.SUCCESS_NO_INFO, as many drivers do. */
	private static Connection noInfoBatches(final Connection conn)
	{
		// Every Connection call passes through to conn. Only statements from prepareCall are
		// wrapped, and their executeBatch result is overwritten with SUCCESS_NO_INFO.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
			final Object obj = m.invoke(conn, a);
			return !m.getName().equals("prepareCall") ? obj : Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { CallableStatement.class }, (p2, m2, a2) -> {
				Object objResult = m2.invoke(obj, a2);
				if (m2.getName().equals("executeBatch"))
				{
					Arrays.fill((int[]) objResult, Statement.SUCCESS_NO_INFO);
				}
				return objResult;
			});
		});
	}

	@Test
	public void batchWithoutCountsEmptiesTheQueue() throws Exception
	{
		TestAlarmThread rat = new TestAlarmThread(new QuitFlagObject(), "unused");
		// Threshold 1 and interval -1, so a single true count queues a record at once.
		rat.aq.register("mail", "down", 1, -1).count(true, "down");
		assertEquals(1, rat.aq.getAlarmRecordQueue().size());

		Connection conn = new MySqlJdbcHelper().createConnection(JdbcHelperTest.URL, JdbcHelperTest.USER, JdbcHelperTest.PASSWORD);
		// Even with every batch count reported as SUCCESS_NO_INFO, the record counts as written
		// and leaves the queue.
		rat.updateAlarms(noInfoBatches(conn), 0, 0, new String[] { "NDP_ALARM_UPDATE", "test" + System.nanoTime() });
		BasicJdbcPoolHelper.closeHandles(conn, null, null);
		assertTrue(rat.aq.getAlarmRecordQueue().isEmpty());
	}

	@Test
	public void registerIsOncePerKeyAndUnregisterStopsCounting() throws Exception
	{
		TestAlarmThread rat = new TestAlarmThread(new QuitFlagObject(), "unused");
		ReportAlarmThread.AlarmCriterion ac = rat.aq.register("db", "slow", 1, -1);
		// A second register with the same keys returns the first criterion and keeps its settings.
		// The two counts below queue two records, which a threshold of 5 would not do.
		assertSame(ac, rat.aq.register("db", "slow", 5, 1000));

		ac.count(true, "slow");
		ac.count(true, "slow");
		assertEquals("no blocking with interval -1", 2, rat.aq.getAlarmRecordQueue().size());

		// unregister returns the criterion. Counts on it afterwards queue nothing, so the size
		// stays 2.
		assertSame(ac, rat.aq.unregister("db", "slow"));
		ac.count(true, "slow");
		ac.count(false, "fast");
		assertEquals(2, rat.aq.getAlarmRecordQueue().size());
	}
}
