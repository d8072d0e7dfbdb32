/*
 * Periodically reapplies a Log4j property file on a daemon thread until quit is requested on the
 * shared QuitFlagObject. Each round waits iRefreshTime minutes through
 * BasicAppLogic.doTimeSliceSleep and rechecks the flag. It then passes szLog4jPropertyFileName to
 * CommonLoggingHelper.log4j_loadPropertyFile; an exception is logged and the next round proceeds.
 */
package ndp.offline_common.thread;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.logging.CommonLoggingHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Since Log4j properties may be changed during Offline Loader running. Hence
 * this thread can be used for periodically refresh Log4j properties.<br>
 * 
 */
public class RefreshLog4jPropertiesThread
		extends
			Thread
{
	private static Log	log							= LogFactory.getLog(RefreshLog4jPropertiesThread.class);

	private QuitFlagObject	qfo						= null;
	private int			iRefreshTime				= -1;

	private String		szLog4jPropertyFileName		= null;

	public RefreshLog4jPropertiesThread(QuitFlagObject qfo, int iRefreshTime, String szLog4jPropertyFileName)
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		this.qfo = qfo;
		this.iRefreshTime = iRefreshTime;

		this.szLog4jPropertyFileName = szLog4jPropertyFileName;

		// Set as Daemon thread.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		if (log.isInfoEnabled())
		{
			log.info("Start periodical refreshing Log4j properties with interval " + iRefreshTime + " minute(s)...");
			log.info("Log4j property file = " + szLog4jPropertyFileName);
		}

		// Multiplied in int before widening to long, so 10 minutes gives 600000 milliseconds.
		// Values above 35791 minutes exceed int range.
		long lSlice_time = iRefreshTime * 60 * 1000;

		do
		{
			BasicAppLogic.doTimeSliceSleep(qfo, lSlice_time);

			// Skips the reload when quit was requested during the wait, instead of reloading once
			// more on the way out.
			if (qfo.isRequestQuit())
			{
				break; // break do-while
			}

			/*
			 * Refresh Log4j properties.
			 */
			try
			{
				if (log.isTraceEnabled())
				{
					log.trace("Ready to refresh Log4j properties.");
				}

				CommonLoggingHelper.log4j_loadPropertyFile(szLog4jPropertyFileName);
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					log.error("Refresh Log4j properties failed. Ignored exception = " + e, e);
				}
			}

		}
		while (qfo.isRequestQuit() == false);

		if (log.isTraceEnabled())
		{
			log.trace("Leave...");
		}
	}

}
