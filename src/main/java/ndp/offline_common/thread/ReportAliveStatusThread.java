/*
 * A daemon heartbeat thread: worker code stamps progress times into named slots through
 * updateTime, and run wakes every lSleepTime milliseconds, checks that every slot was stamped
 * within the last lSleepTime, and only then calls the doTurnStep hook to report being alive.
 * Subclasses fill in the hooks and can use createPool, getConnection and updateAliveStatus to get
 * a pooled JDBC connection and call a stored procedure, each retried with quit-aware sleeps. The
 * timestamp array is shared with worker threads and guarded by synchronizing on this object. The
 * quit flag object ends both the main loop and the retries, and lSleepTime stays -1 until it is
 * assigned.
 */
package ndp.offline_common.thread;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.database.BasicJdbcPoolHelper;
import ndp.offline_common.database.MySqlJdbcPoolHelper;
import ndp.offline_common.database.OracleJdbcPoolHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ReportAliveStatusThread extends Thread {
	private static Log				log						= LogFactory.getLog(ReportAliveStatusThread.class);

	public QuitFlagObject			qfo						= null;
	/**
	 * One time per watched slot, in milliseconds; each starts at 0, so for any positive period a
	 * slot counts as stale until it is first updated.
	 */
	public long[]							layTime				= null;
	/**
	 * Indexed like layTime and used only in log text; its length is not checked against iTime.
	 */
	public String[]						szayTimeName	= null;
	/**
	 * Serves both as the wait between turns in run and as the staleness limit.
	 */
	public long								lSleepTime		= -1l;

	public BasicJdbcPoolHelper	bjph					= null;
	public String							szDb_Url			= null;
	public String							szDb_UserName	= null;
	public String							szDb_Password	= null;

	public ReportAliveStatusThread(QuitFlagObject qfo, int iTime, String[] szayTName) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		this.qfo = qfo;
		this.layTime = new long[iTime];
		this.szayTimeName = szayTName;
		if (log.isDebugEnabled()) {
			log.debug("Time names (" + iTime + ") = " + Arrays.toString(szayTName));
		}
		this.setDaemon(true);
	}

	public void setupJdbc(BasicJdbcPoolHelper bjph, String szURL, String szUserName, String szPassword) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		this.bjph = bjph;
		this.szDb_Url = szURL;
		this.szDb_UserName = szUserName;
		this.szDb_Password = szPassword;
	}

	public void updateTime(int index, long lTime) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		synchronized (this) {
			// A negative lTime means now: updateTime(0, -1) stamps slot 0 with
			// System.currentTimeMillis(). An index outside 0..iTime-1 throws
			// ArrayIndexOutOfBoundsException.
			this.layTime[index] = (lTime >= 0) ? lTime : System.currentTimeMillis();
			if (log.isTraceEnabled()) {
				log.trace("Time " + szayTimeName[index] + " = " + new Date(this.layTime[index]));
			}
		}
	}

	public boolean isAllTimesinRange(long lCurrentTime, long lSleepTime) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		boolean fAliveFlag = true;
		synchronized (this) {
			for (int i = 0; i < this.layTime.length; i++) {
				// A slot is stale once its age reaches the limit: with lSleepTime 60000, a slot
				// stamped 60000 ms before lCurrentTime fails and one stamped 59999 ms before
				// passes. The scan stops at the first stale slot.
				if (lCurrentTime - this.layTime[i] >= lSleepTime) {
					fAliveFlag = false;
					if (log.isDebugEnabled()) {
						log.debug("Time " + szayTimeName[i] + " is out of range.");
					}
					break;
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Alive = " + fAliveFlag);
			}
			return fAliveFlag;
		}
	}

	public void doPrepare() throws Exception {
		// Hook for subclasses; does nothing by default.
		return;
	}

	public void doTurnPrepare() throws Exception {
		// Hook for subclasses; does nothing by default.
		return;
	}

	public void doTurnStep(long lCurrentTime) throws Exception {
		// Hook for subclasses; does nothing by default.
		return;
	}

	public void doTurnClean() throws Exception {
		// Hook for subclasses; does nothing by default.
		return;
	}

	@Override
	public void run() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		try {
			if (log.isInfoEnabled()) {
				log.info("Start periodical reporting alive status...");
			}
			this.doPrepare();
			// Each turn runs prepare, sleep, check, step and clean, and doTurnClean follows every
			// turn that got past the sleep, even when the check or step threw.
			do {
				this.doTurnPrepare();
				BasicAppLogic.doTimeSliceSleep(this.qfo, this.lSleepTime);
				// A quit during the sleep leaves before the check, so doTurnClean is not called
				// for that turn.
				if (this.qfo.isRequestQuit()) {
					break;
				}
				long lCurrentTime = System.currentTimeMillis();
				if (log.isInfoEnabled()) {
					log.info("Check alive status at " + new Date(lCurrentTime));
				}
				// An error inside one turn is logged and the loop goes on; only a failure in
				// doPrepare, doTurnPrepare or the sleep ends the thread through the outer catch.
				try {
					if (this.isAllTimesinRange(lCurrentTime, this.lSleepTime)) {
						this.doTurnStep(lCurrentTime);
						if (log.isInfoEnabled()) {
							log.info("Updated \"alive\" status.");
						}
					}
				} catch (Exception ex) {
					if (log.isErrorEnabled()) {
						log.error("Check and update alive status failed. Ignored exception = " + ex, ex);
					}
				} finally {
					try {
						this.doTurnClean();
					} catch (Exception ex) {
						if (log.isErrorEnabled()) {
							log.error("Clean up failed. Ignored exception = " + ex, ex);
						}
					}
				}
			} while (!this.qfo.isRequestQuit());
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("Report alive status thread failed. Unexpected exception = " + ex, ex);
			}
		}
		if (log.isTraceEnabled()) {
			log.trace("Leave...");
		}
	}

	public void createPool() throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		// The pool is built once, and a helper passed to setupJdbc is kept as it is.
		if (this.bjph == null) {
			try {
				// The helper is picked by whether the URL contains "oracle" in any letter case,
				// and any other URL gets the MySQL helper. A null URL throws here, and that is
				// logged and rethrown.
				if (this.szDb_Url.toLowerCase().indexOf("oracle") >= 0) {
					this.bjph = new OracleJdbcPoolHelper();
				}
				else {
					this.bjph = new MySqlJdbcPoolHelper();
				}
				this.bjph.createDataSource(this.szDb_Url, this.szDb_UserName, this.szDb_Password);
				if (log.isInfoEnabled()) {
					log.info("JDBC pool setup.");
				}
			} catch (Exception ex) {
				// Reset so that a later call builds a fresh helper instead of keeping one whose
				// data source failed.
				this.bjph = null;
				if (log.isErrorEnabled()) {
					log.error("Setup JDBC pool failed. Exception = " + ex, ex);
				}
				throw ex;
			}
		}
	}

	public Connection getConnection(int iMaxRetry, long lRetryInterval) throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		Connection conn = null;
		try {
			int iRetryCount = 0;
			// Up to iMaxRetry + 1 attempts: with iMaxRetry 2, failures on attempts 1 and 2 each
			// sleep lRetryInterval, and the third failure raises the count to 3 and ends the loop.
			// bjph is used unchecked, so createPool or setupJdbc must have set it.
			do {
				try {
					conn = this.bjph.getConnection();
					if (conn == null) {
						throw new Exception("Connection is null.");
					}
					/* Success: handed to the caller even if quit was requested meanwhile, so the caller closes it. */
					return conn;
				} catch (Exception ex) {
					if (log.isErrorEnabled()) {
						log.error("Get DB connection failed. Exception = " + ex, ex);
					}
					iRetryCount++;
					if (iRetryCount <= iMaxRetry) {
						if (log.isDebugEnabled()) {
							log.debug("Retry " + iRetryCount + "...");
						}
						BasicAppLogic.doTimeSliceSleep(this.qfo, lRetryInterval);
					}
					else {
						if (log.isDebugEnabled()) {
							log.debug("Enough, no more retry...");
						}
					}
				}
			} while (!this.qfo.isRequestQuit() && iRetryCount <= iMaxRetry);
			if (iRetryCount > iMaxRetry) {
				throw new Exception("Retry to get DB connection failed.");
			}
			// Reached only when quit was requested during the retries, so the caller gets an
			// exception rather than null.
			if (this.qfo.isRequestQuit()) {
				throw new Exception("Get DB connection failed due to quit.");
			}
		} catch (Exception ex) {
			conn = null;
			throw ex;
		} finally {
			if (log.isTraceEnabled()) {
				log.trace("Database " + ((conn != null) ? "" : "not ") + "connected.");
			}
		}
		return conn;
	}

	public void updateAliveStatus(Connection conn, int iMaxRetry, long lRetryInterval, String[] szayDbCallParam, long lCurrentTime) throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		CallableStatement cs = null;
		StringBuilder sbSql = new StringBuilder();
		int iRetryCount = 0;
		// The procedure name comes from szayDbCallParam[0]; element 1 is bound as the first,
		// string, parameter and lCurrentTime as the second, timestamp, parameter.
		sbSql.append("{ CALL ");
		sbSql.append(szayDbCallParam[0]);
		sbSql.append("(?,?) }");
		if (log.isTraceEnabled()) {
			log.trace("SQL = " + sbSql);
		}
		do {
			try {
				cs = conn.prepareCall(sbSql.toString());
				// { CALL XXX(?,?) }
				int iIndex = 1;
				cs.setString(iIndex++, szayDbCallParam[1]);
				cs.setTimestamp(iIndex++, new Timestamp(lCurrentTime));
				cs.execute();

				/* Success, even if quit was requested meanwhile. */
				return;
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("Update alive status failed. Exception = " + ex, ex);
				}
				iRetryCount++;
				if (iRetryCount <= iMaxRetry) {
					if (log.isDebugEnabled()) {
						log.debug("Retry " + iRetryCount + "...");
					}
					BasicAppLogic.doTimeSliceSleep(this.qfo, lRetryInterval);
				}
				else {
					if (log.isDebugEnabled()) {
						log.debug("Enough, no more retry...");
					}
				}
			} finally {
				// Closed after every attempt, whether it succeeded or failed, so each retry
				// prepares a new statement; conn stays open for the caller.
				if (cs != null) {
					cs.close();
					cs = null;
				}
			}
		} while (!this.qfo.isRequestQuit() && iRetryCount <= iMaxRetry);
		// Retry counting and quit handling work as in getConnection.
		if (iRetryCount > iMaxRetry) {
			throw new Exception("Retry to update alive status failed.");
		}
		if (this.qfo.isRequestQuit()) {
			throw new Exception("Update alive status failed due to quit.");
		}
		return;
	}
}
