package ndp.offline_common.database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines Oracle JDBC pool helper functions.
 */
public class OracleJdbcPoolHelper extends BasicJdbcPoolHelper {
	private static Log log = LogFactory.getLog(OracleJdbcPoolHelper.class);

	/** driver name */
	private static final String DRIVER_NAME = "oracle.jdbc.driver.OracleDriver";

	/**
	 * Constructor.
	 */
	public OracleJdbcPoolHelper() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Fixes the driver so that the createDataSource overloads without a driver name work.
		setDriverName(DRIVER_NAME);
	}
}
