package ndp.offline_common.database;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * This class provides commonly used Oracle datatype utilities.
 */
public class OracleUtilities {
	/**
	 * Create BLOB object.
	 * 
	 * @param conn - database connection
	 * @param obj - object to be written into BLOB data type
	 * @return BLOB object
	 * @throws Exception
	 */
	public static oracle.sql.BLOB createBLOB(Connection conn, byte[] obj) throws Exception {
		oracle.sql.BLOB blob = null;
		if (obj != null) {
			OutputStream os = null;
			try {
				// Temporary BLOB, cached, lasting for the session; it is freed on failure so the
				// temporary space is not kept.
				blob = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
				blob.open(BLOB.MODE_READWRITE);
				os = blob.setBinaryStream(0x00);
				os.write(obj);
				os.flush();
				os.close();
				blob.close();
			} catch (Exception ex) {
				if (blob != null) {
					blob.freeTemporary();
				}
				blob = null;
				
				throw ex;
			}
		}
		
		// Null when obj is null; no temporary LOB is created.
		return blob;
	}
	
	/**
	 * Create CLOB object.
	 * 
	 * @param conn - database connection
	 * @param obj - object to be written into CLOB data type
	 * @return CLOB object
	 * @throws Exception
	 */
	public static oracle.sql.CLOB createCLOB(Connection conn, String obj) throws Exception {
		oracle.sql.CLOB clob = null;
		if (obj != null) {
			Writer writer = null;
			try {
				// Same pattern as createBLOB, but with a character stream; null input gives a null
				// result.
				clob = oracle.sql.CLOB.createTemporary(conn, true, oracle.sql.CLOB.DURATION_SESSION);
				clob.open(oracle.sql.CLOB.MODE_READWRITE);
				writer = clob.setCharacterStream(0x00);
				writer.write(obj);
				writer.flush();
				writer.close();
				clob.close();
			} catch (Exception ex) {
				if (clob != null) {
					clob.freeTemporary();
				}
				clob = null;

				throw ex;
			}
		}
		
		return clob;
	}
}
