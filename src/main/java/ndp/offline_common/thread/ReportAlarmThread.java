package ndp.offline_common.thread;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.database.BasicJdbcPoolHelper;
import ndp.offline_common.database.MySqlJdbcPoolHelper;
import ndp.offline_common.database.OracleJdbcPoolHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base class of thread functionality. To use this thread class, the
 * sub-class must be enabled JDBC database. Example usage as follow:
 * 
 * <br>
 * <br>
 * QuitFlagObject qfo = new QuitFlagObject();<br>
 * xxx_ReportAlarmThread raThread = new xxx_ReportAlarmThread(qfo);<br>
 * Object obj = new Object();
 * 		<p>
 * 		raThread.setupJdbc ( BasicJdbcPoolHelper, MySqlDbAccess.getMySqlURL(szDb_Server, szDb_Name),
 * 			szDb_UserName, szDb_SecretToken );<br>
 * 		raThread.aq.register ( "ABC", "DEF", 3, 10000 );<br>
 * 		<br>
 * 		raThread.start();
 * 		</p>
 * 		<br>
 * synchronized ( obj ) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;try {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;qfo.setRequestQuit(true);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;obj.wait(intervalTime);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;catch ( Exception e ) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// ...<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * }
 */
public abstract class ReportAlarmThread extends Thread {
	private static Log log = LogFactory.getLog(ReportAlarmThread.class);
	
	/**
	 * The alarm record to be reported.
	 */
	static class AlarmRecord implements Cloneable {
		public String szName = null;

		public long lAlarmTime = -1;

		public String szAlarmMessage = null;

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// If here, this shall never happen.
				//
				throw new InternalError(e.toString());
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append(szName);
			sb.append(';');
			// The shared format is a SimpleDateFormat, which is not thread-safe, and toString may
			// be called from several threads, so it is used under its own lock.
			synchronized (sdf) {
				sb.append(sdf.format(new Date(lAlarmTime)));
			}
			sb.append(';');
			sb.append(szAlarmMessage);

			return sb.toString();
		}
	}

	/**
	 * The quit flag.
	 */
	public QuitFlagObject qfo = null;

	/**
	 * The alarm queue.
	 */
	public AlarmQueue aq = null;

	/**
	 * The sleep time in a turn.
	 */
	public long lSleepTime = -1;

	/**
	 * The JDBC pool helper instance. If database is used, this item should be
	 * valid.
	 */
	public BasicJdbcPoolHelper bjph = null;

	/**
	 * JDBC URL string. Most subclasses will use this.
	 */
	public String szDb_Url = null;

	/**
	 * JDBC user name. Most subclasses will use this.
	 */
	public String szDb_UserName = null;

	/**
	 * JDBC password. Most subclasses will use this.
	 */
	public String szDb_Password = null;

	/**
	 * The common date format.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * The constructing method.
	 * 
	 * @param qfo
	 *            The output of quit flag object from caller.
	 */
	public ReportAlarmThread(QuitFlagObject qfo) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		this.qfo = qfo;
		aq = new AlarmQueue();

		// As a daemon, this thread does not keep the JVM alive, so queued alarms may be left
		// unwritten at exit.
		this.setDaemon(true);
	}

	/**
	 * This is used to define Jdbc pool helper and database connection info.
	 * 
	 * @param bjph
	 *            The JDBC pool helper instance. Default is null. If it is null,
	 *            {@link #createPool()} has to be called by sub-class before
	 *            {@link #getConnection(int, long)}.
	 * @param szDb_Url
	 *            JDBC URL string. Default is null.
	 * @param szDb_UserName
	 *            JDBC user name. Default is null.
	 * @param szDb_Password
	 *            JDBC password. Default is null.
	 */
	public void setupJdbc(BasicJdbcPoolHelper bjph, String szDb_Url,
			String szDb_UserName, String szDb_Password) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		this.bjph = bjph;
		this.szDb_Url = szDb_Url;
		this.szDb_UserName = szDb_UserName;
		this.szDb_Password = szDb_Password;
	}

	/**
	 * Get the alarm queue class.
	 * 
	 * @return The alarm queue class.
	 */
	public AlarmQueue getAlarmQueue() {
		return aq;
	}

	/**
	 * This method will be called only one time for preparing.
	 * 
	 * @exception Exception
	 *                Any exception.
	 */
	public void doPrepare() throws Exception {

	}

	/**
	 * This method will be called before each step begin. Overwite this method
	 * if initialization is needed at each step. Default is empty.
	 * 
	 * @exception Exception
	 *                Any exception.
	 */
	public void doTurnPrepare() throws Exception {

	}

	/**
	 * Each step to report alarm. It is only called when the alarm record queue
	 * is not empty. Default is empty.
	 * 
	 * @exception Exception
	 *                Any exception.
	 */
	public void doTurnStep() throws Exception {

	}

	/**
	 * This method will be called at each step finally. Overwite this method if
	 * clearing is needed at each step. Default is empty.
	 * 
	 * @exception Exception
	 *                Any exception.
	 */
	public void doTurnClean() throws Exception {

	}

	/**
	 * Run the thread.
	 */
	@Override
	public void run() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			if (log.isInfoEnabled()) {
				log.info("Start periodical reporting alarm...");
			}

			// For preparing.
			//
			this.doPrepare();

			// Perform report steps until receive quit request.
			//
			do {
				// Prepare for current step.
				//
				this.doTurnPrepare();

				// Wait a while, in order to receive quit flag in time.
				//
				BasicAppLogic.doTimeSliceSleep(qfo, lSleepTime);

				// If achieve quit flag after sleep, shall break immediately.
				//
				if (qfo.isRequestQuit()) {
					break;
				}

				// Safely call current step for updating alarm.
				//
				try {
					// Do the report trip.
					//
					if (aq.getAlarmRecordQueue().size() > 0) {
						this.doTurnStep();
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error(
								"Check and update alarm failed. Ignored exception = "
										+ e, e);
					}
				} finally {
					// Do the clean after each step, no matter what exceptions
					// arise.
					//
					try {
						this.doTurnClean();
					} catch (Exception e) {
						if (log.isErrorEnabled()) {
							log.error("Clean up failed. Ignored exception = "
									+ e, e);
						}
					}
				}
			} while (qfo.isRequestQuit() == false);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(
						"Report alarm thread failed. Unexpected exception = "
								+ e, e);
			}
		}

		if (log.isTraceEnabled()) {
			log.trace("Leave...");
		}
	}

	/**
	 * Create instance of JDBC database pool. In most time, the database will be
	 * accessed. This method is helper to avoid duplicated database operations
	 * here and there.
	 * 
	 * @exception Exception
	 *                Any exception.
	 */
	public void createPool() throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// An instance passed to setupJdbc is kept as is; only when none was given is a pool chosen
		// from the URL. szDb_Url must then be non-null.
		if (bjph == null) {
			try {
				// Any URL containing "oracle", in any case, selects the Oracle helper; every other
				// URL falls back to MySQL.
				if (szDb_Url.toLowerCase().indexOf("oracle") >= 0) {
					bjph = new OracleJdbcPoolHelper();
				} else {
					bjph = new MySqlJdbcPoolHelper();
				}

				bjph.createDataSource(szDb_Url, szDb_UserName, szDb_Password);

				if (log.isInfoEnabled()) {
					log.info("JDBC pool setup.");
				}
			} catch (Exception e) {
				// Resetting to null lets a later call try to build the pool again instead of using
				// a half-built helper.
				bjph = null;

				if (log.isErrorEnabled()) {
					log.error("Setup JDBC pool failed. Exception = " + e, e);
				}

				throw e;
			}
		}
	}

	/**
	 * Get database connection. In most times, the database connection will be
	 * created. This method is helper to avoid duplicated codes.
	 * 
	 * @param iMaxRetry
	 *            The maximum retries if fail, if necessary.
	 * @param lSleepTimeInMs
	 *            The sleep time for each retry, if fail.
	 * @return The database connection. The connection is never NULL.
	 * @exception Exception
	 *                Any exception.
	 */
	public Connection getConnection(int iMaxRetry, long lSleepTimeInMs)
			throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		Connection conn = null;

		try {
			// Get connection.
			//
			int i = 0;
			do {
				try {
					// bjph must be set, through setupJdbc or createPool, before this call.
					conn = bjph.getConnection();

					if (conn != null) {
						// Get connection OK. It is handed to the caller even if quit was
						// requested meanwhile, so the caller closes it.
						//
						return conn;
					} else {
						// Bear with the unexpected NULL.
						//
						throw new Exception("Connection is null.");
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("Get DB connection failed. Exception = " + e,
								e);
					}

					// Retry again, according to necessity.
					//
					i++;
					// Retries count after the first attempt, so iMaxRetry 0 means one try and
					// iMaxRetry 3 means up to four.
					if (i <= iMaxRetry) {
						if (log.isDebugEnabled()) {
							log.debug("Retry " + i + "...");
						}

						// Sleep a while and re-try again.
						//
						BasicAppLogic.doTimeSliceSleep(qfo, lSleepTimeInMs);
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Enough, no more retry...");
						}
					}
				}
			} while ((qfo.isRequestQuit() == false) && (i <= iMaxRetry));

			// After retry, check if need further doing.
			//
			if (i > iMaxRetry) {
				throw new Exception("Retry to get DB connection failed.");
			} else if (qfo.isRequestQuit() == true) {
				throw new Exception("Get DB connection failed due to quit.");
			}
		} catch (Exception e) {
			// On any failure the caller gets the exception, never a null connection.
			conn = null;

			// Keep the exception, propagate to outside code.
			//
			throw e;
		} finally {
			if (log.isTraceEnabled()) {
				log.trace("Database " + ((conn != null) ? "" : "not ")
						+ "connected.");
			}
		}

		// Return the connection.
		//
		return conn;
	}

	/**
	 * Update the alarm info into database table. In most times, the alarm table
	 * will be updated. This method is helper to avoid duplicated codes.
	 * 
	 * @param conn
	 *            The DB connection.
	 * @param iMaxRetry
	 *            The maximum retries if fail, if necessary.
	 * @param lSleepTimeInMs
	 *            The sleep time for each retry, if fail.
	 * @param sps
	 *            The store procedure string array. [0] is the store procedure
	 *            name, [1] is the prefix put before each alarm name.
	 * @exception Exception
	 *                Any exception.
	 */
	public void updateAlarms(Connection conn, int iMaxRetry,
			long lSleepTimeInMs, String[] sps) throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Check and update alarms.
		//
		Set sq = aq.getAlarmRecordQueue();
		if (sq.size() > 0) {
			// The array is sized to the current queue contents; since size is checked above, the
			// one-element seed is only used as a type hint. Alarms added after this snapshot stay
			// queued for the next call.
			AlarmRecord[] ars = (AlarmRecord[]) sq
					.toArray(new AlarmRecord[1]);
			if (log.isTraceEnabled()) {
				log.trace("Alarm records = " + ars.length);
			}

			CallableStatement cs = null;

			StringBuilder sbSql = new StringBuilder();
			int[] iUpdateCounts = null;

			// Make SQL string.
			//
			sbSql.append("{ CALL ");
			sbSql.append(sps[0]);
			sbSql.append("(?,?,?) }");
			if (log.isTraceEnabled()) {
				log.trace("SQL = " + sbSql);
			}

			// Check and update alarm.
			//
			int i = 0;
			do {
				try {
					// Execute SQL.
					//
					cs = conn.prepareCall(sbSql.toString());

					for (int j = 0; j < ars.length; j++) {
						int iParamIndex = 1;
						// Each record fills the three placeholders in order: prefixed name, alarm
						// time, message. The name becomes sps[1] + "_" + record name, so sps must
						// hold at least two entries.
						cs.setString(iParamIndex++, sps[1] + "_"
								+ ars[j].szName);
						cs.setTimestamp(iParamIndex++, new java.sql.Timestamp(
								ars[j].lAlarmTime));
						cs.setString(iParamIndex++, ars[j].szAlarmMessage);

						cs.addBatch();
					}

					iUpdateCounts = cs.executeBatch();
					for (int j = 0; j < iUpdateCounts.length; j++) {
						// Every entry not marked EXECUTE_FAILED is removed (a count, or
						// SUCCESS_NO_INFO); failed ones stay in the queue and are sent again on the
						// next call. The index relies on the driver returning counts in batch
						// order, matching ars.
						if (iUpdateCounts[j] != Statement.EXECUTE_FAILED) {
							if (log.isTraceEnabled()) {
								log.trace("Alarm (updated) [" + j + "] = "
										+ ars[j]);
							}

							// Remove the updated record from alarm queue.
							//
							sq.remove(ars[j]);

							if (log.isTraceEnabled()) {
								log.trace("Alarm queue size = " + sq.size());
							}
						}
					}

					// Update alarm OK, even if quit was requested meanwhile.
					//
					return;
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("Update alarm failed. Exception = " + e, e);
					}

					/*
					 * Retry again, according to necessity.
					 */
					i++;

					// Example: with iMaxRetry 2 the call is tried up to three times, sleeping
					// between failures; after the third failure i is 3 and the loop ends.
					if (i <= iMaxRetry) {
						if (log.isDebugEnabled()) {
							log.debug("Retry " + i + "...");
						}

						// Sleep a while and re-try again.
						//
						BasicAppLogic.doTimeSliceSleep(qfo, lSleepTimeInMs);
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Enough, no more retry...");
						}
					}
				} finally {
					// Clean states.
					//
					if (cs != null) {
						// Closing in finally means each retry prepares a fresh statement, so a
						// failed batch never carries its added rows into the next attempt.
						cs.close();
						cs = null;
					}
				}

			} while ((qfo.isRequestQuit() == false) && (i <= iMaxRetry));

			// After retry, check if need further doing.
			//
			if (i > iMaxRetry) {
				throw new Exception("Retry to update alarm failed.");
			} else if (qfo.isRequestQuit() == true) {
				throw new Exception("Update alarm failed due to quit.");
			}
		}

	}

	/**
	 * The alarm callback of {@link AlarmCriterion} instance.
	 */
	interface AlarmCallback {
		/**
		 * The callback method.
		 * 
		 * @param ar
		 *            The alarm record to be added.
		 */
		void addAlarm(AlarmRecord ar);
	}

	/**
	 * This class is used to group section alarms.
	 */
	public class AlarmQueue implements AlarmCallback {
		/**
		 * The alarm criterion queue. Each alarm criterion is in charge of each
		 * section.
		 */
		private final Map<String, AlarmCriterion> acq = Collections
				.synchronizedMap(new LinkedHashMap<String, AlarmCriterion>());

		/**
		 * The alarm record queue. Each alarm criterion callbacks and adds its
		 * alarm to this queue. This is used to check and update alarm table
		 * periodically or manually.
		 */
		private final Set<AlarmRecord> arq = Collections
				.synchronizedSet(new LinkedHashSet<AlarmRecord>());

		/**
		 * The register method for each section.
		 * 
		 * @param szName
		 *            The alarm criterion name. Default is null. It shall match
		 *            with the alarm criterion name defined in database table.
		 * @param szSubName
		 *            The alarm criterion sub-name. Default is null. It shall
		 *            match with the alarm sub-name defined in database table.
		 * @param iMinErrorCount
		 *            If receive alarm update successively, the minimum error
		 *            count before a alarm. This is used to avoid too frequent
		 *            alarm, in order to reduce the burden of alarm system.
		 *            Default is -1 (that is to say, no need such counting).
		 * @param lBlockTimeInterval
		 *            The time interval which will be used to block duplicated
		 *            alarm, in order to reduce the burden of alarm system.
		 *            Default is -1 (that is to say, no need such blocking).
		 * @return The alarm criterion instance.
		 */
		public AlarmCriterion register(String szName, String szSubName,
				int iMinErrorCount, long lBlockTimeInterval) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			AlarmCriterion ac = null;

			String szKey = AlarmCriterion.getKeyName(szName, szSubName);
			// Checking and inserting under one lock makes registration of a key happen once; a
			// later call with the same name and sub-name returns the first criterion and ignores
			// the new limits.
			synchronized (this) {
				if (acq.containsKey(szKey)) {
					if (log.isTraceEnabled()) {
						log.trace("Key name (existed) = " + szKey);
					}

					ac = acq.get(szKey);
				} else {
					if (log.isTraceEnabled()) {
						log.trace("Key name (added) = " + szKey);
					}

					ac = new AlarmCriterion(szName, szSubName, iMinErrorCount,
							lBlockTimeInterval);
					ac.setAlarmCallback(this);

					acq.put(szKey, ac);

					if (log.isDebugEnabled()) {
						log.debug("Register alarm criterion = " + ac);
					}
				}
			}

			return ac;
		}

		/**
		 * The register method for each section.
		 * 
		 * @param ac_input
		 *            The alarm criterion instance.
		 * @return The alarm criterion instance.
		 */
		public AlarmCriterion register(AlarmCriterion ac_input) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			AlarmCriterion ac = ac_input;

			String szKey = ac.getKeyName();
			synchronized (this) {
				if (acq.containsKey(szKey)) {
					if (log.isTraceEnabled()) {
						log.trace("Key name (existed) = " + szKey);
					}

					ac = acq.get(szKey);
				} else {
					if (log.isTraceEnabled()) {
						log.trace("Key name (added) = " + szKey);
					}

					// Attaching the callback only for new keys leaves a duplicate instance passed
					// in without a callback, so its count calls only log an error.
					ac.setAlarmCallback(this);

					acq.put(szKey, ac);

					if (log.isDebugEnabled()) {
						log.debug("Register alarm criterion = " + ac);
					}
				}
			}

			return ac;
		}

		/**
		 * The quit method which be called only internal.
		 * 
		 * @param szKey
		 *            The alarm criterion key name. Default is null.
		 * @return The alarm criterion instance.
		 */
		private AlarmCriterion unregister(String szKey) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			AlarmCriterion ac = null;

			synchronized (this) {
				if (acq.containsKey(szKey)) {
					if (log.isTraceEnabled()) {
						log.trace("Key name (removed) = " + szKey);
					}

					ac = acq.remove(szKey);
					// Clearing the callback makes later counts on this criterion log an error
					// instead of adding alarms.
					ac.setAlarmCallback(null);

					if (log.isDebugEnabled()) {
						log.debug("Unregister alarm criterion = " + ac);
					}
				} else {
					if (log.isTraceEnabled()) {
						log.trace("Key name (not existed) = " + szKey);
					}
				}
			}

			return ac;
		}

		/**
		 * The quit method for each section.
		 * 
		 * @param szName
		 *            The alarm criterion name. Default is null. It shall match
		 *            with the alarm criterion name defined in database table.
		 * @param szSubName
		 *            The alarm criterion sub-name. Default is null. It shall
		 *            match with the alarm sub-name defined in database table.
		 * @return The alarm criterion instance.
		 */
		public AlarmCriterion unregister(String szName, String szSubName) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			return unregister(AlarmCriterion.getKeyName(szName, szSubName));
		}

		/**
		 * The quit method for each section.
		 * 
		 * @param ac_input
		 *            The alarm criterion instance.
		 * @return The alarm criterion instance.
		 */
		public AlarmCriterion unregister(AlarmCriterion ac_input) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			return unregister(ac_input.getKeyName());
		}

		/**
		 * Get the alarm record queue. For the whole thread, there is only one
		 * record queue.
		 * 
		 * @return The alarm record queue.
		 */
		public Set<AlarmRecord> getAlarmRecordQueue() {
			return arq;
		}

		/**
		 * The internal callback method. This is only called by alarm criterion.
		 */
		@Override
		public void addAlarm(AlarmRecord ar) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			// The set relies on identity equality, so each clone is a separate entry even when
			// contents match.
			AlarmRecord ar_clone = (AlarmRecord) (ar.clone());
			if (log.isTraceEnabled()) {
				log.trace("Alarm (added) = " + ar_clone);
			}
			arq.add(ar_clone);

			if (log.isTraceEnabled()) {
				log.trace("Alarm queue size = " + arq.size());
			}
		}
	}

	/**
	 * The alarm criterion instance for each section.
	 */
	public static class AlarmCriterion {
		private static Log log = LogFactory.getLog(AlarmCriterion.class);
		
		/**
		 * The alarm name. Default is null. It shall match with the alarm record
		 * name defined in database table.
		 */
		private String szName = null;

		/**
		 * The alarm sub-name name. Default is null. It shall match with the
		 * alarm sub-record name defined in database table.
		 */
		private String szSubName = null;

		/**
		 * If receive alarm update successively, the minimum error count before
		 * a alarm. This is used to avoid too frequent alarm, in order to reduce
		 * the burden of alarm system. Default is -1 (that is to say, no need
		 * such counting).
		 */
		private int iMinErrorCount = -1;

		/**
		 * The time interval which will be used to block duplicated alarm, in
		 * order to reduce the burden of alarm system. Default is -1 (that is to
		 * say, no need such blocking).
		 */
		private long lBlockTimeInterval = -1;

		/**
		 * The alarm callback. After checking alarm of current section, it calls
		 * back this method to add into alarm queue to report later. Default is
		 * null (that is to say, no alarm will be checked).
		 */
		private AlarmCallback alarmCallback = null;

		/**
		 * Internal counting.
		 */
		private int iCurrentErrorCount = -1;

		/**
		 * The internal alarm record.
		 */
		private AlarmRecord ar = null;

		/**
		 * The constructing method. The minimum error count and block time
		 * interval are used to avoid too frequent alarm.
		 * 
		 * @param szName
		 *            The alarm criterion name. Default is null. It shall match
		 *            with the alarm criterion name defined in database table.
		 * @param szSubName
		 *            The alarm criterion sub-name. Default is null. It shall
		 *            match with the alarm sub-name defined in database table.
		 * @param iMinErrorCount
		 *            The minimum error count. Default is -1.
		 * @param lBlockTimeInterval
		 *            The block time interval. Default is -1.
		 */
		public AlarmCriterion(String szName, String szSubName,
				int iMinErrorCount, long lBlockTimeInterval) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			this.szName = szName;
			this.szSubName = szSubName;
			this.iMinErrorCount = iMinErrorCount;
			this.lBlockTimeInterval = lBlockTimeInterval;

			this.iCurrentErrorCount = 0;
			this.ar = null;

			if (log.isDebugEnabled()) {
				log.debug("Name = " + szName);
				log.debug("Sub-name = " + szSubName);
				log.debug("Min error count = " + iMinErrorCount);
				log.debug("Block time interval (ms) = " + lBlockTimeInterval);
			}
		}

		/**
		 * The alarm callback setting method.
		 * 
		 * @param alarmCallback
		 *            The alarm callback. After checking alarm of current
		 *            section, it calls back this method to add into alarm queue
		 *            to update alarm table later. Default is null (that is to
		 *            say, no alarm record will be checked and added).
		 */
		public void setAlarmCallback(AlarmCallback alarmCallback) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			synchronized (this) {
				this.alarmCallback = alarmCallback;

				if (alarmCallback == null) {
					if (log.isDebugEnabled()) {
						log.debug("Alarm callback is set to null.");
					}
				}
			}
		}

		/**
		 * Get the key name of alarm criterion.
		 * 
		 * @param szName
		 *            The alarm criterion name. Default is null. It shall match
		 *            with the alarm criterion name defined in database table.
		 * @param szSubName
		 *            The alarm criterion sub-name. Default is null. It shall
		 *            match with the alarm sub-name defined in database table.
		 * @return The key name string. It is composed of the alarm criterion
		 *         name and sub-name, separated by '_'.
		 */
		public static String getKeyName(String szName, String szSubName) {
			// A null part becomes the text "null" in the key, and names containing '_' can give
			// the same key for different pairs.
			return (szName + "_" + szSubName);
		}

		/**
		 * Get instance key name. It is composed of the alarm criterion name and
		 * sub-name, separated by '_'.
		 * 
		 * @return The key name.
		 */
		public String getKeyName() {
			return getKeyName(this.szName, this.szSubName);
		}

		/**
		 * Count an error or a resume, and add the alarm record through the
		 * callback when needed.
		 * 
		 * @param isError
		 *            The flag showing error or not.
		 * @param szAlarmMessage
		 *            The alarm message to describe current alarm status.
		 *            Default is null.
		 */
		public void count(boolean isError, String szAlarmMessage) {
			if (log.isTraceEnabled()) {
				log.trace("Enter...");
			}

			synchronized (this) {
				if (this.alarmCallback != null) {
					if (isError == true) {
						this.iCurrentErrorCount++;
						if (log.isTraceEnabled()) {
							log.trace("Alarm (error) current count = "
									+ this.iCurrentErrorCount);
						}

						// A negative or zero minimum makes every error report, since the counter
						// is reset to 0 after each report and the first increment already reaches
						// the minimum. Example: with a minimum of 3, errors number 3, 6, 9 in an
						// unbroken run each reach this check.
						if (this.iCurrentErrorCount >= this.iMinErrorCount) {
							Date date = new Date();
							this.iCurrentErrorCount = 0;

							// The first alarm always reports; later ones report only when more
							// than the block interval has passed since the last reported time.
							// With -1 any elapsed time of zero or more passes, so nothing is
							// blocked. Example: interval 10000, last report at t=5000, an error at
							// t=15000 is blocked (10000 is not greater) and one at t=15001
							// reports.
							if ((this.ar == null)
									|| ((date.getTime() - this.ar.lAlarmTime) > this.lBlockTimeInterval)) {
								if (this.ar == null) {
									this.ar = new AlarmRecord();
									this.ar.szName = this.szName;
								}
								// The same record object is reused and its time moved forward, so
								// the block interval is measured from the last report, not from
								// the first error.
								this.ar.lAlarmTime = date.getTime();
								this.ar.szAlarmMessage = szAlarmMessage;

								if (log.isTraceEnabled()) {
									log.trace("Alarm (error) = " + this.ar);
								}
								// The queue stores a clone, so changing this record on later calls
								// does not alter entries already waiting to be written.
								this.alarmCallback.addAlarm(this.ar);
							}
						}
					} else {
						if (this.iCurrentErrorCount > 0) {
							this.iCurrentErrorCount = 0;
							if (log.isTraceEnabled()) {
								log.trace("Alarm (resume) current count = "
										+ this.iCurrentErrorCount);
							}
						}

						// A resume is only reported when an error was reported before; errors that
						// never reached the minimum count produce no resume record.
						if (this.ar != null) {
							/*
							 * A previous alarm exists, so report its resume
							 * and forget it.
							 */

							Date date = new Date();

							this.ar.lAlarmTime = date.getTime();
							this.ar.szAlarmMessage = szAlarmMessage;

							if (log.isTraceEnabled()) {
								log.trace("Alarm (resume) = " + this.ar);
							}

							this.alarmCallback.addAlarm(this.ar);

							// Dropping the record makes the next qualifying error report at once,
							// without waiting out the block interval.
							this.ar = null;
						}
					}
				} else {
					if (log.isErrorEnabled()) {
						log.error("Alarm callback is null.");
					}
				}
			}
		}

		/**
		 * Get the string body of this instance.
		 * 
		 * @return The string body.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append(this.szName);
			sb.append(';');
			sb.append(this.szSubName);
			sb.append(';');
			sb.append(this.iMinErrorCount);
			sb.append(';');
			sb.append(this.lBlockTimeInterval);

			return sb.toString();
		}
	}
}
