package ndp.offline_common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines basic JDBC helper functions.
 */
public class BasicJdbcHelper {
	private static Log log = LogFactory.getLog(BasicJdbcHelper.class);

	/**
	 * Constructor.
	 */
	public BasicJdbcHelper() {
	}

	/**
	 * Create connection for database.
	 * 
	 * @param szURL
	 *            - database URL
	 * @param szUser
	 *            - user name
	 * @param szPwd
	 *            - password
	 * @return database connection
	 * @throws SQLException
	 */
	public Connection createConnection(String szURL, String szUser,
			String szPwd) throws SQLException {
		// This base version never opens a connection and always returns null; subclasses override
		// it to connect to a specific database.
		return null;
	}

	/**
	 * Close connection, statement and result set.
	 * 
	 * @param conn
	 *            - database connection
	 * @param stmt
	 *            - database statement
	 * @param rs
	 *            - database result set
	 */
	public static void closeHandles(Connection conn, Statement stmt, ResultSet rs) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// close result set
		try {
			// Closing runs in reverse order of creation: result set, then statement, then
			// connection. Each close has its own try so one failure does not stop the rest.
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				String szMsg = "Ignored ResultSet exception = " + e;
				log.error(szMsg, e);
			}
		}

		// close statement
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				String szMsg = "Ignored Statement exception = " + e;
				log.error(szMsg, e);
			}
		}

		// close connection
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Ignored Connection exception = " + ex;
				log.error(szMsg, ex);
			}
		}
	}
}
