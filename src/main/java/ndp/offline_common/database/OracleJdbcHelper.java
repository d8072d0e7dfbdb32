package ndp.offline_common.database;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines Oracle JDBC helper functions.
 */
public class OracleJdbcHelper extends BasicJdbcHelper {
	private static Log log = LogFactory.getLog(OracleJdbcHelper.class);

	/**
	 * Constructor.
	 */
	public OracleJdbcHelper() {
	}

	/**
	 * Create connection for Oracle database.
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

		OracleDataSource ods = new OracleDataSource();
		ods.setURL(szURL);
		// User and password are set only when given, so null values are never passed to the data
		// source.
		if (szUser != null) {
			ods.setUser(szUser);
		}
		if (szPwd != null) {
			ods.setPassword(szPwd);
		}
		Connection conn = ods.getConnection();

		return conn;
	}
}
