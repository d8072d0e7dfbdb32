package ndp.offline_common.database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines MySql JDBC pool helper functions.
 */
public class MySqlJdbcPoolHelper extends BasicJdbcPoolHelper {
	private static Log log = LogFactory.getLog(MySqlJdbcPoolHelper.class);

	/** driver name */
	private static final String DRIVER_NAME = "com.mysql.jdbc.Driver";

	/**
	 * Constructor.
	 */
	public MySqlJdbcPoolHelper() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Fixes the driver so that the createDataSource overloads without a driver name work.
		setDriverName(DRIVER_NAME);
	}
}
