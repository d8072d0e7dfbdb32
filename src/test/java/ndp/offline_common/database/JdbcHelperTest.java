/*
 * Connects to a MySQL server with MySqlJdbcHelper and the pool helpers, and checks SELECT 1,
 * closeHandles, wrong credentials and an unknown driver. The system properties jdbc.url, jdbc.user
 * and jdbc.password override the address and credentials below. ReportAlarmThreadTest reuses them.
 */
package ndp.offline_common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * One connection and the pool against the MySQL server (MariaDB) that test.sh starts.
 */
public class JdbcHelperTest
{
	public static final String URL = System.getProperty("jdbc.url", "jdbc:mysql://127.0.0.1:3306/ndp?useSSL=false");
	public static final String USER = System.getProperty("jdbc.user", "ndp");
	public static final String PASSWORD = System.getProperty("jdbc.password", "ndp");

	private static int selectOne(Connection conn) throws SQLException
	{
		// Try-with-resources closes the statement and result set but leaves the connection open
		// for the caller.
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT 1"))
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void connectionAnswersAndCloseHandlesClosesAll() throws Exception
	{
		Connection conn = new MySqlJdbcHelper().createConnection(URL, USER, PASSWORD);
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT 1");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));

		// Closes all three handles in one call; each isClosed check below confirms it.
		BasicJdbcHelper.closeHandles(conn, stmt, rs);
		assertTrue(rs.isClosed());
		assertTrue(stmt.isClosed());
		assertTrue(conn.isClosed());
	}

	@Test(expected = SQLException.class)
	public void wrongPasswordThrows() throws Exception
	{
		new MySqlJdbcHelper().createConnection(URL, USER, PASSWORD + "_wrong");
	}

	@Test
	public void poolGivesWorkingConnectionsOnlyAfterDataSource() throws Exception
	{
		MySqlJdbcPoolHelper pool = new MySqlJdbcPoolHelper();
		// Before createDataSource the pool returns null rather than throwing.
		assertNull(pool.getConnection());

		pool.createDataSource(URL, USER, PASSWORD);
		Connection conn = pool.getConnection();
		assertEquals(1, selectOne(conn));
		// Null statement and result set are accepted. A connection fetched again afterwards must
		// still work.
		BasicJdbcPoolHelper.closeHandles(conn, null, null);
		assertTrue(conn.isClosed());
		conn = pool.getConnection();
		assertEquals(1, selectOne(conn));
		conn.close();
	}

	@Test
	public void unknownDriverThrowsAndLeavesNoDataSource() throws Exception
	{
		BasicJdbcPoolHelper pool = new BasicJdbcPoolHelper();
		try
		{
			// The first argument is the driver class name.
			pool.createDataSource("no.such.Driver", URL, USER, PASSWORD);
			fail("An unknown driver must throw.");
		}
		catch (SQLException e)
		{
			// An unknown driver is reported as SQLException with a ClassNotFoundException cause,
			// and no data source is left behind.
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
		assertNull(pool.getConnection());
	}
}
