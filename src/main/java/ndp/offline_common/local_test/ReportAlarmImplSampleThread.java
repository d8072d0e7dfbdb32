package ndp.offline_common.local_test;

import java.sql.Connection;

import ndp.offline_common.database.BasicJdbcPoolHelper;
import ndp.offline_common.thread.QuitFlagObject;
import ndp.offline_common.thread.ReportAlarmThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sample implementation of alarm thread.
 * @see ReportAlarmThread
 */
public class ReportAlarmImplSampleThread extends ReportAlarmThread {
	private static Log logExt = LogFactory.getLog(ReportAlarmImplSampleThread.class);
	private Connection conn = null;
	
	public ReportAlarmImplSampleThread (QuitFlagObject qfo) {
		super(qfo);
		if (logExt.isTraceEnabled())
			logExt.trace("Enter...");
	}

    /**
     * Called once in prepare stage of the thread. <br/>
     * Initialize a JDBC Connection pool. <br/>
     * @throws                             Exception.
     */
	@Override
	public void doPrepare() throws Exception {
		if (logExt.isTraceEnabled())
			logExt.trace("Enter...");

		//JDBC
		setupJdbc(null, "jdbc:oracle:thin:@127.0.0.1:1521:ndp3", "IN_NDPDEV41_ADM", "<DB_PASSWORD>");
		// The pool is created only after setupJdbc has supplied its settings; reversing the order
		// leaves the pool without connection details.
		createPool();
	}
	
    /**
     * Called before each turn, prepare something for next turn.
     */
	@Override
	public void doTurnPrepare () {
		if (logExt.isTraceEnabled())
			logExt.trace("Enter...");
		// Resets the pause to 200 ms before every turn, so a value changed during a turn does not
		// carry over.
		lSleepTime = 200;
	}
	
    /**
     * Called once for each turn to do one step of job. <br/>
     * We will update new alarms (if any) to the database via common update methods. <br/>
     * If error occurs, an Exception will be thrown. <br/>
     * See updateAlarms method in base class for more detail. <br/>
     * @see                 super.updateAlarms.
     * @throws              Exception.
     */
	@Override
	public void doTurnStep() throws Exception {
		if (logExt.isTraceEnabled())
			logExt.trace("Enter...");
		// Takes a fresh pooled connection each turn; doTurnClean returns it, so the two must stay
		// paired.
		conn = getConnection(3, 5000);
		// The same retry count and wait as getConnection are passed on, with a two-element string
		// array as the last argument.
		updateAlarms(conn, 3, 5000, new String[]{"NDP_ALARM_UPDATE", "127.0.0.1_test"});
	}

    /**
     * Called after each turn job done and before next turn. <br/>
     * We will close the connection taken from the Connection pool. <br/>
     * Errors will not be handled here. <br/>
     * See BasicJdbcPoolHelper.closeHandles for more detail. <br/>
     * @see                 BasicJdbcPoolHelper#closeHandles
     * @throws              Exception.
     */
	@Override
	public void doTurnClean() throws Exception {
		if (logExt.isTraceEnabled())
			logExt.trace("Enter...");
		// Closing here rather than in doTurnStep returns the connection even when updateAlarms
		// throws.
		BasicJdbcPoolHelper.closeHandles(conn, null, null);
		// Clearing the field keeps a closed connection from being used or closed twice in a later
		// turn.
		conn = null;
	}
}
