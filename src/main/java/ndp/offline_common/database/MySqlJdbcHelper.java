package ndp.offline_common.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines MySql JDBC helper functions.
 */
public class MySqlJdbcHelper extends BasicJdbcHelper {
	private static Log log = LogFactory.getLog(MySqlJdbcHelper.class);

	/**
	 * Constructor.
	 */
	public MySqlJdbcHelper() {
	}

	/**
	 * Create connection for MySQL database.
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
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		if (log.isTraceEnabled()) {
			String szMsg = "URL = " + szURL;
			log.trace(szMsg);

			szMsg = "User name = " + szUser;
			log.trace(szMsg);

			szMsg = "Password = ******";
			log.trace(szMsg);
		}

		try {
			// Loads and instantiates the driver so that DriverManager can resolve the MySQL URL. A
			// load failure becomes SQLException.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Load MySQL driver failed. Exception = " + ex;
				log.error(szMsg, ex);
			}
			throw new SQLException("Load MySQL driver failed.", ex);
		}

		Connection conn = DriverManager.getConnection(szURL, szUser, szPwd);
		return conn;
	}
}
