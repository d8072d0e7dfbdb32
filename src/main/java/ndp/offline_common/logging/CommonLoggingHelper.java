package ndp.offline_common.logging;

import java.io.File;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Static helpers for log4j and JDK logging. The log4j state below is shared by all callers and is
 * only touched under the class lock.
 */
public class CommonLoggingHelper
{
	private static Log log = LogFactory.getLog(CommonLoggingHelper.class);

	// Log4j --------------------------------------------------------------------------------------------------------------------

	private static String	szLog4jPropertyFileName	= null;
	/**
	 * -1 means nothing loaded yet, so the first timestamp read from the file always differs and
	 * forces a load.
	 */
	private static long		lLastModifiedTime		= -1;

	/**
	 * Stays null until a load finds at least one logger. Callers of log4j_getExistingLoggerNames
	 * must handle null.
	 */
	private static TreeSet<String> tsExistingLoggerNames = null;

	/**
	 * Set the property file of log4j through the "log4j.configuration" system property.
	 * @param szPropertyFilePath
	 */
	public static void log4j_setPropertyFile(String szPropertyFilePath)
	{
		// Property file name
		File filePropertyFile = new File(szPropertyFilePath);
		// Prints to stdout because log4j may not be configured yet at this point.
		System.out.println("Set Log4j property file = \"" + filePropertyFile.getAbsolutePath() + "\"");

		// Set property
		System.setProperty("log4j.configuration", szPropertyFilePath);
	}

	/**
	 * Load the latest log4j property file.
	 * @param szLog4jPropertyFileName
	 */
	public static void log4j_loadPropertyFile(String szLog4jPropertyFileName)
	{
		if (log.isTraceEnabled())
			log.trace("Enter...");

		// Load if property file name is given
		if (szLog4jPropertyFileName != null)
		{
			// The file name check, the timestamp compare and the reload must run as one step, so
			// that two threads cannot both reconfigure log4j.
			synchronized (CommonLoggingHelper.class)
			{
				// File names are compared ignoring case, so "A.properties" and "a.properties"
				// count as the same file and do not force a reload.
				if (	(CommonLoggingHelper.szLog4jPropertyFileName == null) ||
						(CommonLoggingHelper.szLog4jPropertyFileName.equalsIgnoreCase(szLog4jPropertyFileName) == false))
				{
					// Property file changed, update file name, force to load the new file
					CommonLoggingHelper.szLog4jPropertyFileName = szLog4jPropertyFileName;

					// Clear last-modified-time, so the latest property file will be loaded
					lLastModifiedTime = -1;

					if (log.isDebugEnabled())
						log.debug("Log4j property file name = " + CommonLoggingHelper.szLog4jPropertyFileName);
				}

				// Possible update due to file-name-modified or property-file-modified
				{
					// Open as File
					File file = new File(CommonLoggingHelper.szLog4jPropertyFileName);
					// A missing file only logs an error. The earlier configuration and logger
					// names are kept.
					if (!file.isFile())
					{
						// Not normal file
						if (log.isErrorEnabled())
							log.error("Log4j property file does not exist or is not a normal file. Not loaded.");
					}
					else
					{
						// Property file exist
						if (file.lastModified() != lLastModifiedTime)
						{
							// File not loaded, or modified. Do loading.
							if (log.isDebugEnabled())
							{
								log.debug("Last modified time = " + file.lastModified());
								log.debug("Load Log4j property file...");
							}

							// Loading
							PropertyConfigurator.configure(CommonLoggingHelper.szLog4jPropertyFileName);

							// Record the loaded time
							lLastModifiedTime = file.lastModified();

							// Built as a fresh set and never cleared in place, so a set already
							// handed out by log4j_getExistingLoggerNames keeps its old contents.
							tsExistingLoggerNames = new TreeSet<String>();
							{
								// Loop to get existing logger names

								int nLoggerCount = 0;

								@SuppressWarnings("rawtypes")
								Enumeration en = LogManager.getCurrentLoggers();
								while (en.hasMoreElements())
								{
									++nLoggerCount;

									// Only log4j loggers already created at this point are listed.
									// Loggers created later are not added until the next reload.
									Logger lg = (Logger) en.nextElement();
									tsExistingLoggerNames.add(lg.getName());
								}

								// Check if any logger exist
								if (nLoggerCount == 0)
								{
									// No logger. Re-set tree set to null
									tsExistingLoggerNames = null;
								}
								else
								{
									if (log.isDebugEnabled()) {
										log.debug("Existing logger name (" + tsExistingLoggerNames.size() + ") = " + tsExistingLoggerNames);
									}
								}
							}
						}
					}
				}
			}
		}

		return;
	}

	/**
	 * Get existing logger names.
	 * <br>CommonLoggingHelper.log4j_loadPropertyFile() must be called, at least once, before calling this method.
	 * 
	 * @return TreeSet of existing logger names.
	 */
	public static TreeSet<String> log4j_getExistingLoggerNames()
	{
		TreeSet<String> ts = null;
		// Returns the shared set itself, not a copy, and it may be null. Callers should not modify
		// it.
		synchronized (CommonLoggingHelper.class)
		{
			ts = tsExistingLoggerNames;
		}

		return ts;
	}

	// JDK Logging --------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("resource")
	public static void jdk_setLogFile(String szLogFileName, boolean bUseXml, Level level)
	{
		java.util.logging.Logger loggerRoot = null;
		FileHandler fhLog = null;

		try
		{
			// A new handler is added on each call and older ones are never removed. Calling this
			// twice writes every record to both files.
			fhLog = new FileHandler(szLogFileName);

			// With bUseXml true the FileHandler default formatter is kept.
			if (bUseXml == false)
			{
				// Use simple format
				fhLog.setFormatter(new SimpleFormatter());
			}

			// Attach the handler to the JDK root logger
			loggerRoot = java.util.logging.Logger.getLogger("");
			loggerRoot.addHandler(fhLog);
			// This sets the root level for all JDK loggers that have no level of their own.
			loggerRoot.setLevel(level);

			if (loggerRoot.isLoggable(Level.FINE))
			{
				loggerRoot.fine("JDK log file = \"" + szLogFileName + "\"");
				loggerRoot.fine("Use XML      = " + bUseXml);
				loggerRoot.fine("Level        = " + level);
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("Set JDK log file failed. Exception = " + e, e);
			}
		}
	}
}
