/*
 * Watches standard input on a daemon thread and turns a typed quit character into a quit request
 * on the shared QuitFlagObject. run opens a reader on System.in, then every second reads at most
 * one waiting character and compares it with each entry of chayQuitInput. The loop ends once the
 * flag is set, by this thread or by any other holder of the same object, or on an input error.
 * cleanStreams then closes both readers.
 */
package ndp.offline_common.thread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wait console input for quiting. Any of the given quit characters requests quit.<br>
 * 
 */
public class QuitConsoleWaitingThread
		extends
			Thread
{
	private static Log			log					= LogFactory.getLog(QuitConsoleWaitingThread.class);

	private QuitFlagObject		qfo					= null;
	private char[]				chayQuitInput		= null;

	private InputStreamReader	isReader			= null;
	private BufferedReader		bufReader			= null;

	public QuitConsoleWaitingThread(QuitFlagObject qfo, char[] chayQuitInput)
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		this.qfo = qfo;
		this.chayQuitInput = chayQuitInput;

		// Set as Daemon thread.
		setDaemon(true);
	}

	private void cleanStreams()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		try
		{
			if (bufReader != null)
			{
				bufReader.close();
				bufReader = null;
			}

			if (isReader != null)
			{
				isReader.close();
				isReader = null;
			}

		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("Close streams failed. Ignored exception = " + e, e);
			}

		}
	}

	@Override
	public void run()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		// Time slice for waiting, in milliseconds.
		long time_slice = 1000L;

		// chayQuitInput must not be null; an empty array gives -1 here, so no character ever
		// matches.
		int iMaxIndex = chayQuitInput.length - 1;
		char ch;
		int iIndex;

		// Prepare input stream.
		isReader = new InputStreamReader(System.in);
		bufReader = new BufferedReader(isReader);

		if (log.isInfoEnabled())
		{
			log.info("Start console waiting with time slice " + time_slice + " milliseconds...");
			log.info("To quit, input " + Arrays.toString(chayQuitInput) + " and Enter key from console.");
		}

		do
		{
			try
			{
				Thread.sleep(time_slice);

				/*
				 * Read only when input is available, so the loop never blocks.
				 */
				if (bufReader.ready())
				{
					// Only one character is consumed per slice. Typing "xq" and Enter with the
					// quit set {'q'} reads 'x' after one second and 'q' after two.
					ch = (char)bufReader.read();

					for (iIndex = 0; iIndex <= iMaxIndex; iIndex++)
					{
						if (ch == chayQuitInput[iIndex])
						{
							if (log.isInfoEnabled())
							{
								log.info("Request quit by " + chayQuitInput[iIndex] + " from console input.");
							}
							qfo.setRequestQuit(true);
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					log.error("Console input failed. Exception = " + e, e);
				}
				// Leaves the loop without setting the flag, so other threads are not told to quit.
				break;
			}
		}
		while (qfo.isRequestQuit() == false);

		// Clean system resources.
		cleanStreams();

		if (log.isTraceEnabled())
		{
			log.trace("Leave...");
		}
	}

}
