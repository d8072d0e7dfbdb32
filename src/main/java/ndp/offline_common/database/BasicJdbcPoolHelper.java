package ndp.offline_common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * This class defines basic JDBC pool helper functions.
 */
public class BasicJdbcPoolHelper {
	private static Log log = LogFactory.getLog(BasicJdbcPoolHelper.class);

	/** JDBC driver name */
	private String szDriverName = null;

	/** data source */
	private DataSource ds = null;

	/** object pool behind the data source */
	private ObjectPool pool = null;

	/**
	 * Constructor.
	 */
	public BasicJdbcPoolHelper() {
	}

	/**
	 * Create a data source.
	 * 
	 * @param szDriverName
	 *            - JDBC driver name
	 * @param szURL
	 *            - database URL
	 * @param szUser
	 *            - user name
	 * @param szPwd
	 *            - password
	 * @param config
	 *            - pool configuration
	 * @throws SQLException
	 */
	public void createDataSource(String szDriverName, String szURL,
			String szUser, String szPwd, GenericObjectPool.Config config)
			throws SQLException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		if (log.isDebugEnabled()) {
			String szMsg = "Driver name = " + szDriverName;
			log.debug(szMsg);

			szMsg = "URL = " + szURL;
			log.debug(szMsg);

			szMsg = "User name = " + szUser;
			log.debug(szMsg);

			szMsg = "Password = ******";
			log.debug(szMsg);
		}

		try {
			// Cleared first so a failed attempt leaves no data source behind and getConnection
			// returns null. A pool built by an earlier call is closed, releasing its connections.
			ds = null;
			if (pool != null) {
				pool.close();
				pool = null;
			}

			// load driver
			if (log.isInfoEnabled()) {
				String szMsg = "Load driver " + szDriverName;
				log.info(szMsg);
			}
			// Loading the driver class lets DriverManager find it. A null or unknown name fails
			// here and is rethrown as SQLException.
			Class.forName(szDriverName);

			// create object pool
			if (log.isInfoEnabled()) {
				String szMsg = "Create GenericObjectPool.";
				log.info(szMsg);
			}
			if (config != null) {
				// The pool is built without a factory; the PoolableConnectionFactory created below
				// sets itself as the pool's factory.
				pool = new GenericObjectPool(null, config);
			} else {
				pool = new GenericObjectPool(null);
			}

			// create connection factory
			if (log.isInfoEnabled()) {
				String szMsg = "Create ConnectionFactory.";
				log.info(szMsg);
			}
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
					szURL, szUser, szPwd);

			// create poolable connection factory; it registers itself with the pool
			if (log.isInfoEnabled()) {
				String szMsg = "Create PoolableConnectionFactory.";
				log.info(szMsg);
			}
			// Not kept, but it must be built: its constructor is what gives the pool a way
			// to create connections. Null statement pool and validation query; default read-only
			// false and default auto-commit true.
			new PoolableConnectionFactory(
					connectionFactory, pool, null, null, false, true);

			// create pooling data source
			if (log.isInfoEnabled()) {
				String szMsg = "Create PoolingDataSource.";
				log.info(szMsg);
			}
			PoolingDataSource pds = new PoolingDataSource(pool);
			// Allows callers to reach the driver's own connection behind the pooled wrapper,
			// for example for Oracle-specific types.
			pds.setAccessToUnderlyingConnectionAllowed(true);
			ds = pds;

			// The driver name is stored only after a successful setup.
			this.szDriverName = szDriverName;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Create DataSource failed. Exception = " + ex;
				log.error(szMsg, ex);
			}
			// Every failure, including a missing driver class, is wrapped in SQLException with the
			// original cause attached.
			throw new SQLException("Create DataSource failed.", ex);
		}
	}

	/**
	 * Create data source. The configuration is the default value.
	 * 
	 * @param szDriverName
	 *            - JDBC driver name
	 * @param szURL
	 *            - database URL
	 * @param szUser
	 *            - user name
	 * @param szPwd
	 *            - password
	 * @throws SQLException
	 */
	public void createDataSource(String szDriverName, String szURL,
			String szUser, String szPwd) throws SQLException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		createDataSource(szDriverName, szURL, szUser, szPwd, null);
	}

	/**
	 * Set database driver name.
	 * 
	 * @param szDriverName
	 *            - JDBC driver name
	 */
	public void setDriverName(String szDriverName) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		if (log.isDebugEnabled()) {
			String szMsg = "Driver name = " + szDriverName;
			log.debug(szMsg);
		}
		this.szDriverName = szDriverName;
	}

	/**
	 * Create data source.
	 * 
	 * @param szURL
	 *            - database URL
	 * @param szUser
	 *            - user name
	 * @param szPwd
	 *            - password
	 * @param config
	 *            - pool configuration
	 * @throws SQLException
	 */
	public void createDataSource(String szURL, String szUser, String szPwd,
			GenericObjectPool.Config config) throws SQLException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		// Uses the driver name stored earlier by setDriverName or a previous successful setup; if
		// none was stored, it is null and setup fails.
		createDataSource(szDriverName, szURL, szUser, szPwd, config);
	}

	/**
	 * Create data source. The configuration is the default value.
	 * 
	 * @param szURL
	 *            - database URL
	 * @param szUser
	 *            - user name
	 * @param szPwd
	 *            - password
	 * @throws SQLException
	 */
	public void createDataSource(String szURL, String szUser, String szPwd)
			throws SQLException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		createDataSource(szDriverName, szURL, szUser, szPwd, null);
	}

	/**
	 * Get database connection.
	 * 
	 * @return database connection
	 * @throws SQLException
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		Connection conn = null;
		// Returns null, without throwing, when no data source has been created or the last setup
		// failed.
		if (ds != null) {
			conn = ds.getConnection();
		}

		return conn;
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
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Ignored ResultSet exception = " + ex;
				log.error(szMsg, ex);
			}
		}

		// close statement
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Ignored Statement exception = " + ex;
				log.error(szMsg, ex);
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
