/*
 * Periodically reloads a BasicLocalProperties object on a daemon thread until quit is requested on
 * the shared QuitFlagObject. Each round waits iRefreshTime minutes through
 * BasicAppLogic.doTimeSliceSleep and checks the flag again. Only then does it call
 * loadPropertiesInfo, logging any failure so that the next round still runs.
 */
package ndp.offline_common.thread;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.property.BasicLocalProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Since local properties may be changed during Offline Loader running. Hence
 * this thread can be used for periodically refresh local properties.<br>
 * 
 */
public class RefreshLocalPropertiesThread
		extends
			Thread
{
	private static Log					log				= LogFactory.getLog(RefreshLocalPropertiesThread.class);

	private QuitFlagObject				qfo				= null;
	private int							iRefreshTime	= -1;
	private BasicLocalProperties		blp				= null;

	public RefreshLocalPropertiesThread(QuitFlagObject qfo, int iRefreshTime, BasicLocalProperties blp)
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		this.qfo = qfo;
		this.iRefreshTime = iRefreshTime;
		this.blp = blp;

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
			log.info("Start periodical refreshing properties with interval " + iRefreshTime + " minute(s)...");
			log.info("Local property file = " + blp.getPropertyFileName());
		}

		// Computed in int before widening to long, so 5 minutes gives 300000 milliseconds. The
		// product stays within int range only up to 35791 minutes.
		long lSlice_time = iRefreshTime * 60 * 1000;

		do
		{
			BasicAppLogic.doTimeSliceSleep(qfo, lSlice_time);

			// Checked right after the wait, so a quit requested during it skips the reload.
			if (qfo.isRequestQuit())
			{
				break; // break do-while
			}

			/*
			 * Refresh properties.
			 */
			try
			{
				if (log.isTraceEnabled())
				{
					log.trace("Ready to refresh properties.");
				}

				// A failed load is only logged, and the loop goes on to the next interval.
				blp.loadPropertiesInfo();
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					log.error("Refresh properties failed. Ignored exception = " + e, e);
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
