/*
 * Opens an Oracle connection through OracleJdbcHelper and then closes it. testAll runs the two
 * steps in that order, so the close acts on the connection that the open stored in the conn field.
 */
package ndp.offline_common.local_test;

import java.sql.Connection;

import ndp.offline_common.database.OracleJdbcHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test of opening and closing a database connection.
 */
public class TestDB {
	private static Log log = LogFactory.getLog (TestDB.class);
	private Connection conn = null;
	
    public void testAll () {
		testOpenConnection ();
		log.info ("------------------------------------------------------------");
		testCloseConnection ();
    }
    
    public void testOpenConnection () {
		String szURL = "jdbc:oracle:thin:@127.0.0.1:1521:xe";
    	String szUser = "root";
    	String szPassword = "<DB_PASSWORD>";
    	
    	try {
			conn = new OracleJdbcHelper ().createConnection (szURL, szUser, szPassword);
    	}
    	catch (Exception e) {
    		log.error ("Exception = " + e);
    	}
    }
    
    public void testCloseConnection () {
    	try {
			// If opening failed, conn is still null and the close is skipped; setting it back to
			// null afterwards keeps a second call from closing it again.
			if (conn != null) {
				OracleJdbcHelper.closeHandles (conn, null, null);
				conn = null;
			}
    	}
    	catch (Exception e) {
    		log.error ("Exception = " + e);
    	}
    }
}
