package ndp.offline_common.app_logic;

import ndp.offline_common.data.GeneralDefines;
import ndp.offline_common.logging.CommonLoggingHelper;
import ndp.offline_common.property.BasicLocalProperties;
import ndp.offline_common.thread.QuitConsoleWaitingThread;
import ndp.offline_common.thread.QuitFlagObject;
import ndp.offline_common.thread.QuitListeningThread;
import ndp.offline_common.thread.RefreshLocalPropertiesThread;
import ndp.offline_common.thread.RefreshLog4jPropertiesThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains Java SE application basic code logic for proper processing of command-line options.<br>
<br>
 * This Java SE application logic is split out of main().<br>
<br>
 * The below code segment is an example of how to call the methods of this class.<br>
<br>
            String szAppName = "SampleAppLogic";<br>
            String szVersion = "1.1";<br>
<br>
            BasicAppLogicInfo bali = new BasicAppLogicInfo();<br>
            bali.szAppName = szAppName;<br>
            bali.szAppVersion = szVersion;<br>
            bali.szayCommandLineArgs = args;<br>
<br>
            BasicAppLogic bal = new BasicAppLogic();<br>
            bal.setBasicAppLogicInfo(bali);<br>
<br>
 * boolean bPassed = bal.doBasicAppLogic_StartUp();<br>
<br>
 * if (bPassed)<br>
 * {<br>
 * System.out.println("Application logic passed.");<br>
<br>
     * // Application word code ...<br>
 * if (log.isInfoEnabled())<br>
 * {<br>
 *		log.info("Executes application word code ...");<br>
 * }<br>
               :<br>
               :<br>
}<br>
<br>
 */
public class BasicAppLogic
{
	public static Log log = LogFactory.getLog(BasicAppLogic.class);


	/**
	 * Member field refers to a data object for application logic to process command-line options correctly.
	 */
	private BasicAppLogicInfo bali = null;


	/**
	 * Member field stores the string used to separate message string parts for the usage of Quit Listen Server/Client Thread. 
	 * For the server the parts are network port and quit message, for the client host, network port and quit message.<br>
	 * For example: 7890:quit_message
	 */
	private static final String szSeparator = ":";


	/**
	 * Member field stores a default value for interval of multi time slices for sleep overall.
	 * The default value is 1 seconds.
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 */
	public static long DEFAULT_TIME_SLICE = 1000L;	// 1 seconds


	/**
	 * Member field stores a default value for minimal time to be referred to for a decision to do a last sleep.
	 * The default value is 200 milli seconds.
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 */
	public static long DEFAULT_MINIMAL_TIME = 200L;	// 200 milli seconds


	/**
	 * Constructor method.
	 */
	public BasicAppLogic()
	{
	}


	/**
	 * This method sets a data object used to facilitate procedures of basic application logic.
	 * 
	 * @param bali - a basic application logic information object
	 */
	public void setBasicAppLogicInfo(BasicAppLogicInfo bali)
		throws NullPointerException
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        if (bali == null)
        {
        	throw new NullPointerException("BasicAppLogicObject must not be null.");
        }

        this.bali = bali;
        
        return;
	}


	/**
	 * This method gets a data object used to facilitate procedures of basic application logic.
	 * 
	 * @return - reference to the basic application logic information object in the field
	 */
	public BasicAppLogicInfo getBasicAppLogicInfo()
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        return bali;
	}


	/**
	 * This static method does time slice sleep.
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * The sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration.
	 * If the remaining time is less than the time slice plus the minimal time, it is slept in one last iteration.
	 * During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param quitFlag - the quit-flag-object used for do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * @param timeSlice - the time slice length (in milli seconds) for each iteration
	 * @param minimalTime - the minimal time (in milli seconds) to decide for ending sleeping loop
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 */
	public static void doTimeSliceSleep(QuitFlagObject quitFlag, long sleepTime, long timeSlice, long minimalTime)
	{
		// Worked example with timeSlice 1000 and minimalTime 200: 2500 ms is slept as 1000, 1000,
		// then 500, and 2150 ms as 1000 then 1150. The last slice never splits into a tail shorter
		// than minimalTime, so it can reach timeSlice + minimalTime - 1.
		long sleepTotalTime = sleepTime;
		long startTime = 0;
		long sleepExecTime = 0;		// Exec time (in milli seconds) to do sleeping
        if (log.isTraceEnabled())
        {
        	log.trace("Request to sleep (ms) = " + sleepTime);
        	// startTime is read only when trace is enabled, because it is used only by the trace
        	// message after the loop.
        	startTime = System.currentTimeMillis();
        }

        // The quit flag is checked only before each slice, so a quit request takes effect once the
        // current slice ends, up to one slice late. A zero or negative sleepTime skips the loop. A
        // null quitFlag throws NullPointerException here.
        while ((quitFlag.isRequestQuit() == false) && (sleepTotalTime > 0))
		{
			if (sleepTotalTime < (timeSlice + minimalTime))
			{
				sleepExecTime = sleepTotalTime;
			}
			else
			{
				sleepExecTime = timeSlice;
			}
			// The remaining time drops before sleeping, so an interrupted or failed sleep still
			// counts as done and the loop never retries the lost time.
			sleepTotalTime -= sleepExecTime;

			try
			{
				Thread.sleep(sleepExecTime);
			}
			catch (Exception ex)
			{
	            if (log.isErrorEnabled())
	            {
	            	log.error("Sleep failed. Ignored exception = " + ex, ex);
	            }
			}
        }	// while

        if (log.isTraceEnabled())
        {
        	long endTime = System.currentTimeMillis();
        	log.trace("Slept time (ms) = " + (endTime - startTime));
        }

        return;
	}	// doTimeSliceSleep(QuitFlagObject, long, long, long)


	/**
	 * This static method does time slice sleep. It internally calls other method of this class in order to facilitate actual sleeping.
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * If the sleeping time is not more than the given time slice, this method just does sleep without multi-time-slices loop.<br>
<br>
	 * Otherwise the sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration.
	 * During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param quitFlag - the quit-flag-object used for do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * @param timeSlice - the time slice length (in milli seconds) for each iteration
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long)
	 */
	public static void doTimeSliceSleep(QuitFlagObject quitFlag, long sleepTime, long timeSlice)
	{
		// Sleeps no longer than one slice skip the loop and never look at quitFlag, so a null flag
		// is accepted on this path.
		if (sleepTime <= timeSlice)
		{
	        if (log.isTraceEnabled())
	        {
	        	log.trace("Request to sleep (ms) = " + sleepTime);
	        }
	        if (sleepTime > 0)
	        {
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception ex)
				{
		            if (log.isErrorEnabled())
		            {
		            	log.error("Sleep failed. Ignored exception = " + ex, ex);
		            }
				}
	        }
		}	// if
		else
		{
			// The long path uses DEFAULT_MINIMAL_TIME, so a 1100 ms sleep with a 1000 ms slice is
			// still done as one 1100 ms sleep inside the loop.
			doTimeSliceSleep(quitFlag, sleepTime, timeSlice, DEFAULT_MINIMAL_TIME);
		}

        return;
	}	// doTimeSliceSleep(QuitFlagObject, long, long)


	/**
	 * This static method does time slice sleep.<br>
<br>
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * If the sleeping time is not more than the default time slice, this method just does sleep without multi-time-slices loop.<br>
<br>
	 * Otherwise the sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration.
	 * During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param quitFlag - the quit-flag-object used for do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long)
	 */
	public static void doTimeSliceSleep(QuitFlagObject quitFlag, long sleepTime)
	{
		// With the defaults, 1000 ms or less is one plain sleep, and 1500 ms becomes 1000 then 500
		// because 1500 is not below 1200.
		if (sleepTime <= DEFAULT_TIME_SLICE)
		{
	        if (log.isTraceEnabled())
	        {
	        	log.trace("Request to sleep (ms) = " + sleepTime);
	        }
	        if (sleepTime > 0)
	        {
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception ex)
				{
		            if (log.isErrorEnabled())
		            {
		            	log.error("Sleep failed. Ignored exception = " + ex, ex);
		            }
				}
	        }
		}	// if
		else
		{
			doTimeSliceSleep(quitFlag, sleepTime, DEFAULT_TIME_SLICE, DEFAULT_MINIMAL_TIME);
		}

        return;
	}	// doTimeSliceSleep(QuitFlagObject, long)


	/**
	 * This static method does time slice sleep.<br>
<br>
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * If the sleeping time is not more than the given time slice, this method just does sleep without multi-time-slices loop.<br>
<br>
	 * Otherwise the sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration. During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param bali - the basic-application-logic-info-object used for providing a quit-flag-object and do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * @param timeSlice - the time slice length (in milli seconds) for each iteration
	 * @param minimalTime - the minimal time (in milli seconds) to decide for ending sleeping loop
	 * 
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long)
	 */
	public static void doTimeSliceSleep(BasicAppLogicInfo bali, long sleepTime, long timeSlice, long minimalTime)
	{
		// bali is read only on the long path, so a null bali is accepted when sleepTime is not
		// above timeSlice. On the long path, a null bali or a null bali.qfo throws
		// NullPointerException.
		if (sleepTime <= timeSlice)
		{
	        if (log.isTraceEnabled())
	        {
	        	log.trace("Request to sleep (ms) = " + sleepTime);
	        }
	        if (sleepTime > 0)
	        {
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception ex)
				{
		            if (log.isErrorEnabled())
		            {
		            	log.error("Sleep failed. Ignored exception = " + ex, ex);
		            }
				}
	        }
		}	// if
		else
		{
			doTimeSliceSleep(bali.qfo, sleepTime, timeSlice, minimalTime);
		}

        return;
	}	// doTimeSliceSleep(BasicAppLogicInfo, long, long, long)


	/**
	 * This static method does time slice sleep.<br>
<br>
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * If the sleeping time is not more than the given time slice, this method just does sleep without multi-time-slices loop.<br>
<br>
	 * Otherwise the sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration. During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param bali - the basic-application-logic-info-object used for providing a quit-flag-object and do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * @param timeSlice - the time slice length (in milli seconds) for each iteration
	 * 
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long, long, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 */
	public static void doTimeSliceSleep(BasicAppLogicInfo bali, long sleepTime, long timeSlice)
	{
		if (sleepTime <= timeSlice)
		{
	        if (log.isTraceEnabled())
	        {
	        	log.trace("Request to sleep (ms) = " + sleepTime);
	        }
	        if (sleepTime > 0)
	        {
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception ex)
				{
		            if (log.isErrorEnabled())
		            {
		            	log.error("Sleep failed. Ignored exception = " + ex, ex);
		            }
				}
	        }
		}	// if
		else
		{
			// The delegate repeats the same sleepTime <= timeSlice test, which is already false
			// here, and then uses DEFAULT_MINIMAL_TIME.
			doTimeSliceSleep(bali.qfo, sleepTime, timeSlice);
		}

        return;
	}	// doTimeSliceSleep(BasicAppLogicInfo, long, long)


	/**
	 * This static method does time slice sleep.<br>
<br>
	 * It is used when the caller has a quit-flag-object and try to sleep in multi time slices.<br>
<br>
	 * If the sleeping time is not more than the default time slice, this method just does sleep without multi-time-slices loop.<br>
<br>
	 * Otherwise the sleeping time is divided into time slices and then goes into sleeping loop, one time slice per iteration. During time slice sleeping, a quit-flag-object status is monitored to decide whether or not to stop/continue (but sleep has been done in the iteration).
	 * 
	 * @param bali - the basic-application-logic-info-object used for providing a quit-flag-object and do monitor behaviors
	 * @param sleepTime - the overall time (in milli seconds) to sleep (to freeze the current thread)
	 * 
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long, long, long)
	 * @see #doTimeSliceSleep(BasicAppLogicInfo, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long, long)
	 * @see #doTimeSliceSleep(QuitFlagObject, long)
	 */
	public static void doTimeSliceSleep(BasicAppLogicInfo bali, long sleepTime)
	{
		if (sleepTime <= DEFAULT_TIME_SLICE)
		{
	        if (log.isTraceEnabled())
	        {
	        	log.trace("Request to sleep (ms) = " + sleepTime);
	        }
	        if (sleepTime > 0)
	        {
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception ex)
				{
		            if (log.isErrorEnabled())
		            {
		            	log.error("Sleep failed. Ignored exception = " + ex, ex);
		            }
				}
	        }
		}	// if
		else
		{
			// This needs bali.qfo to be set, as it is when a quit, refresh or console thread was
			// made during start-up.
			doTimeSliceSleep(bali.qfo, sleepTime);
		}

        return;
	}	// doTimeSliceSleep(BasicAppLogicInfo, long)


	/**
	 * This method is to do an application-logic before executing its core job. These steps are done:<br>
<br>
	 * 1. Process command line to get parsed command option info, including:<br>
	 * 1.1 Log4j property file (given or default), loaded if given on the command line,
	 * 1.2 QUIET_OUTPUT option, if no Log4j property file is used,
	 * 1.3 LOG_TEXT_FILE option, if no Log4j property file is used and QUIET_OUTPUT is not present,
<br>
	 * 2. Local property file (given or default) loading,
	 * 3. Check that a non-default option is present (if need to),
<br>
	 * 4. Multi-thread preparation (if need to) and invocation (if need to) for the use of:<br>
	 * 4.1 Quit Listening (client/server) thread if need to (network operation),
	 * 4.2 Quit Console Waiting thread if need to,
	 * 4.3 Refresh Log4j Properties thread if need to,
	 * 4.4 Refresh Local Properties thread if need to.
<br>
	 * @return - true for the above mentioned application logic passed. false, otherwise.
	 * 
	 * @throws Exception - any exception, if it happens
	 */
	public boolean doBasicAppLogic_StartUp()
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        boolean bResult = false;
        
        try
        {
        	// Application info and option definitions must be set before parseCommands, because
        	// parsing and showUsage rely on the prepared options. bali.bcl must be set by the
        	// caller, or this throws NullPointerException.
        	bali.bcl.setApplicationInfo(bali.szAppName, bali.szAppVersion, bali.szAppCopyrights, bali.szAppAuthor);
            bali.bcl.prepareOptions();

            if (log.isInfoEnabled())
            {
            	log.info("Parse command line...");
            }
            // A parse failure or the Help option returns false without an exception, so the caller
            // stops normally after the usage text.
            if ((bali.bcl.parseCommands(bali.szayCommandLineArgs) == false) || (bali.bcl.commandLine.hasOption(bali.bcl.optHelp.getOpt()) == true))
			{
                if (log.isInfoEnabled())
                {
                	log.info("Parsing command line failed or there is Help option present.");
                }

				bali.bcl.showUsage();
				return bResult;
			}	// if

            // Only a file named on the command line is loaded here. The default name sets
            // bForceToLoadAndInitLog4jPropertyFile to nothing, so it is loaded only if the caller
            // already set that flag.
            if (bali.bcl.commandLine.hasOption(bali.bcl.optLog4jPropertyFile.getOpt()) == true)
            {
                // Process Log4j property file
            	bali.szLog4jPropertyFileName = bali.bcl.commandLine.getOptionValue(bali.bcl.optLog4jPropertyFile.getOpt()).trim();
                if (log.isInfoEnabled())
                {
                	log.info("New Log4j property file name = " + bali.szLog4jPropertyFileName);
                }
                if ((bali.szLog4jPropertyFileName == null) || (bali.szLog4jPropertyFileName.isEmpty() == true))
                {
                	throw new Exception("Invalid Log4j property file name.");
                }

                bali.bForceToLoadAndInitLog4jPropertyFile = true;
            }	// if
            else if (bali.bUseDefaultLog4jPropertyFile == true)
            {
                bali.szLog4jPropertyFileName = GeneralDefines.DEFAULT_LOG4J_PROPERTY_FILE_NAME;
                if (log.isInfoEnabled())
                {
                	log.info("Default Log4j property file name = " + bali.szLog4jPropertyFileName);
                }
            }	// else-if
            else
            {
                if (log.isInfoEnabled())
                {
                	log.info("No Log4j property file specified.");
                }
            }

            // QuietOutput and LogTextFile are honoured only when no Log4j file name is known.
            // QuietOutput wins when both are given. bali.bcp is needed only on these two paths.
            if ((bali.szLog4jPropertyFileName != null) && (bali.szLog4jPropertyFileName.isEmpty() == false))
            {
                if (bali.bForceToLoadAndInitLog4jPropertyFile == true)
                {
                    if (log.isInfoEnabled())
                    {
                    	log.info("Force to load and initiate Log4j property file...");
                    }
                    
                	CommonLoggingHelper.log4j_loadPropertyFile(bali.szLog4jPropertyFileName);
                }	// if
            }	// if
            else if (bali.bcl.commandLine.hasOption(bali.bcl.optQuietOutput.getOpt()) == true)
            {
                // Process QuietOutput option

                if (log.isInfoEnabled())
                {
                	log.info("Process QuietOutput option...");
                }

				if (bali.bcp.doQuietOutput() == false)
				{
					throw new Exception("doQuietOutput() failed.");
				}
            }	// else-if
            else if (bali.bcl.commandLine.hasOption(bali.bcl.optLogTextFile.getOpt()) == true)
            {
                // Process LogTextFile option

                if (log.isInfoEnabled())
                {
                	log.info("Process LogTextFile option...");
                }

				if (bali.bcp.doLogTextFile() == false)
				{
					throw new Exception("doLogTextFile() failed.");
				}
            }	// else-if

            // Parsed options are shown after the logging setup above, so they go to the logging
            // just configured.
            bali.bcl.showParsedOptions();

            if (bali.bcl.commandLine.hasOption(bali.bcl.optLocalPropertyFile.getOpt()) == true)
            {
            	// Unlike the Log4j name, this value is not trimmed, so surrounding spaces stay
            	// part of the file name.
            	bali.szLocalPropertyFileName = bali.bcl.commandLine.getOptionValue(bali.bcl.optLocalPropertyFile.getOpt());
                if (log.isInfoEnabled())
                {
                	log.info("New local property file name = " + bali.szLocalPropertyFileName);
                }
                if ((bali.szLocalPropertyFileName == null) || (bali.szLocalPropertyFileName.isEmpty() == true))
                {
                	throw new Exception("Invalid local property file name.");
                }
            }	// if
            else if (bali.bUseDefaultLocalPropertyFile == true)
            {
                bali.szLocalPropertyFileName = GeneralDefines.DEFAULT_LOCAL_PROPERTY_FILE_NAME;
                if (log.isInfoEnabled())
                {
                	log.info("Default local property file name = " + bali.szLocalPropertyFileName);
                }
            }	// else-if
            else
            {
                if (log.isInfoEnabled())
                {
                	log.info("No local property file specified.");
                }
            }

            // bali.blp must be set whenever a name is known, and that includes the default name,
            // because bUseDefaultLocalPropertyFile starts true.
            if ((bali.szLocalPropertyFileName != null) && (bali.szLocalPropertyFileName.isEmpty() == false))
            {
                if (log.isInfoEnabled())
                {
                	log.info("Process local property file...");
                }
                
                // Set file name and do initial loading based on the file name in the local property object

                bali.blp.setPropertyFileName(bali.szLocalPropertyFileName);
                bali.blp.loadPropertiesInfo();
            }
            
            // The required-option check comes after logging and property loading, so a failure
            // here is logged through the configured output before the exception.
            if (bali.bRequireNonDefaultOption == true)
            {
				if (bali.bcl.hasNonDefaultOption() == false)
				{
	                if (log.isInfoEnabled())
	                {
	                	log.info("This application requires additional/non-default option to be present. But there is none available.");
	                }

					bali.bcl.showUsage();
					throw new Exception("Require additional/non-default option.");
				}	// if            	
            }

            // Server and client options are exclusive here, and when both are given the server
            // wins.
            if (bali.bcl.commandLine.hasOption(bali.bcl.optQuitListeningServer.getOpt()) == true)
            {
                // Process Quit Listening Server thread

                if (log.isInfoEnabled())
                {
                	log.info("Process QuitListening server thread...");
                }

            	makeQuitListeningThread(bali.bcl.commandLine.getOptionValue(bali.bcl.optQuitListeningServer.getOpt()));
            }	// if
            else if (bali.bcl.commandLine.hasOption(bali.bcl.optQuitListeningClient.getOpt()) == true)
            {
                // Process Quit Listening Client

                if (log.isInfoEnabled())
                {
                	log.info("Process QuitListening client...");
                }

                // Client mode only sends the quit message to a running server and returns false,
                // so this process does no application work and starts no other threads.
                sendMessageToQuitListeningThread(bali.bcl.commandLine.getOptionValue(bali.bcl.optQuitListeningClient.getOpt()));

    			// Exit

    			return bResult;
            }	// else-if

            // QuitConsoleWaiting option

            if (bali.bcl.commandLine.hasOption(bali.bcl.optQuitConsoleWaiting.getOpt()) == true)
            {
                if (log.isInfoEnabled())
                {
                	log.info("Process QuitConsoleWaiting thread...");
                }

            	makeQuitConsoleWaitingThread(bali.bcl.commandLine.getOptionValue(bali.bcl.optQuitConsoleWaiting.getOpt()));
            }	// if

            // RefreshLog4jProperties option

            if (bali.bcl.commandLine.hasOption(bali.bcl.optRefreshLog4jProperties.getOpt()) == true)
            {
                if (log.isInfoEnabled())
                {
                	log.info("Process RefreshLog4jProperties thread...");
                }

                // A refresh request without a Log4j file name is logged and skipped, and start-up
                // goes on.
                if ((bali.szLog4jPropertyFileName != null) && (bali.szLog4jPropertyFileName.isEmpty() == false))
                {
                	makeRefreshLog4jConfigThread(bali.bcl.commandLine.getOptionValue(bali.bcl.optRefreshLog4jProperties.getOpt()), bali.szLog4jPropertyFileName);
                }
                else
                {
                    if (log.isErrorEnabled())
                    {
                     	log.error("Application does not set Log4j property file properly. Thread not used.");
                    }
                }
            }	// if

	        // RefreshLocalProperties option

	        if (bali.bcl.commandLine.hasOption(bali.bcl.optRefreshLocalProperties.getOpt()) == true)
	        {
	            if (log.isInfoEnabled())
	            {
	            	log.info("Process RefreshLocalProperties thread...");
	            }

	            // This application should already have its local property file loaded into the local properties object, e.g. blp

	            if ((bali.szLocalPropertyFileName != null) && (bali.szLocalPropertyFileName.isEmpty() == false) && (bali.blp != null))
	            {
	            	makeRefreshAppPropertiesThread(bali.bcl.commandLine.getOptionValue(bali.bcl.optRefreshLocalProperties.getOpt()), bali.blp);
				}
				else
				{
	                if (log.isErrorEnabled())
	                {
	                	log.error("Application does not set local property file properly. Thread not used.");
	                }
				}
	        }	// if

	        // Exit if Test Config Loaded option is present

            if (bali.bcl.commandLine.hasOption(bali.bcl.optTestConfigLoaded.getOpt()) == true)
            {
                if (log.isInfoEnabled())
                {
                	log.info("Find test config loaded option. Application should stop now.");
                }
            	System.out.println("Find test config loaded option. Application should stop now.");

    			// Exit

    			return bResult;
            }	// if

            bResult = true;	// Final passed flag

            if (log.isInfoEnabled())
            {
            	log.info("Application logic passed.");
            }

            return bResult;
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled())
            {
            	log.error("Application logic failed. Exception = " + ex, ex);
            }

            // Every failure is logged once here and rethrown unchanged, so the caller sees the
            // original exception type.
            throw ex;
        }

	}	// doBasicAppLogic_StartUp()


	/**
	 * This method creates and starts Quit Listening Thread.
	 * 
	 * @param infoStr - port-number:matching-message
	 * 
	 * @throws Exception
	 */
	private void makeQuitListeningThread(String infoStr)
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        try
        {
        	String[] infoArray = null;
        	if (infoStr != null)
        	{
        		// Limit 0 drops trailing empty parts, and parts after the second are ignored. For
        		// example, "7890:quit:x" gives port 7890 and message "quit", and "7890:" is
        		// rejected because only one part is left.
        		infoArray = infoStr.split(BasicAppLogic.szSeparator, 0);
        	}
        	if ((infoArray == null) || (infoArray.length < 2))
        	{
        		throw new Exception("Invalid port info for quit listening thread.");
        	}

        	// The port part is not trimmed, so " 7890" throws NumberFormatException, which is
        	// logged and rethrown below.
        	int port = Integer.parseInt(infoArray[0]);
        	String matchMessage = infoArray[1].trim();
            if (log.isInfoEnabled())
            {
            	log.info("Port = " + port);
            	log.info("Message = " + matchMessage);
            }
            
	        // The flag object is created only once and reused by every thread made during
	        // start-up.
	        if (bali.qfo == null)
	        {
	        	bali.qfo = new QuitFlagObject();
	        }
	        bali.qlThread = new QuitListeningThread(bali.qfo, port, matchMessage);

	        bali.qlThread.start();
        }
        catch (Exception ex)
        {
	        if (log.isErrorEnabled())
	        {
	        	log.error("Make quit listening thread failed. Exception = " + ex, ex);
	        }

	        throw ex;
        }
        
        return;
	}	// makeQuitListeningThread()


	/**
	 * This method sends a message to Quit Listening Thread.
	 * 
	 * @param infoStr - server-host:port-number:matching-message
	 * 
	 * @throws Exception
	 */
	private void sendMessageToQuitListeningThread(String infoStr)
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        try
        {
        	String[] infoArray = null;
        	if (infoStr != null)
        	{
        		// The expected form is host:port:message, for example
        		// "localhost:7890:quit_message". Extra parts after the third are ignored, and the
        		// port part is not trimmed.
        		infoArray = infoStr.split(BasicAppLogic.szSeparator, 0);
        	}
        	if ((infoArray == null) || (infoArray.length < 3))
        	{
        		throw new Exception("Invalid host info for quit listening client.");
        	}

        	String ip = infoArray[0].trim();
        	int port = Integer.parseInt(infoArray[1]);
        	String message = infoArray[2].trim();
            if (log.isInfoEnabled())
            {
            	log.info("Host = " + ip);
            	log.info("Port = " + port);
            	log.info("Message = " + message);
            }

	        // This is a one-off send from the current thread, so no quit flag or thread is made in
	        // client mode.
	        QuitListeningThread.sendQuitMessage(ip, port, message);
        }
        catch (Exception ex)
        {
	        if (log.isErrorEnabled())
	        {
	        	log.error("Send message to quit listening client failed. Exception = " + ex, ex);
	        }

	        throw ex;
        }
	}	// sendMessageToQuitListeningThread()


	/**
	 * This method creates and starts Quit Console Waiting Thread.
	 * 
	 * @param infoStr - characters that quit the console waiting
	 * 
	 * @throws Exception
	 */
	private void makeQuitConsoleWaitingThread(String infoStr)
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        try
        {
        	char[] cqcharList = null;

        	// Each character of the option value becomes one quit character. An empty or null
        	// value is rejected.
        	if ((infoStr != null) && (infoStr.length() > 0))
        	{
        		cqcharList = new char[infoStr.length()];
        		for (int ii = 0; ii < infoStr.length(); ii++)
        		{
        			cqcharList[ii] = infoStr.charAt(ii);
        		}
        	}
        	if ((cqcharList == null) || (cqcharList.length < 1))
        	{
        		throw new Exception("Invalid char list for quit console waiting thread.");
        	}

	        if (bali.qfo == null)
	        {
	        	bali.qfo = new QuitFlagObject();
	        }
	        bali.qcwThread = new QuitConsoleWaitingThread(bali.qfo, cqcharList);

	        bali.qcwThread.start();
        }
        catch (Exception ex)
        {
	        if (log.isErrorEnabled())
	        {
	        	log.error("Make quit console waiting thread failed. Exception = " + ex, ex);
	        }

	        throw ex;
        }
        
        return;
	}	// makeQuitConsoleWaitingThread()


	/**
	 * This method creates and starts Refresh Log4j Config Thread.
	 * 
	 * @param infoStr - minutes
	 * @param log4jPropertyFileName - Log4j property file name
	 * 
	 * @throws Exception
	 */
	private void makeRefreshLog4jConfigThread(String infoStr, String log4jPropertyFileName)
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        try
        {
        	// The value is whole minutes and must be 1 or more. Non-numeric text throws
        	// NumberFormatException, which is logged and rethrown.
        	int minutes = Integer.parseInt(infoStr);
       		if (minutes < 1)
       		{
       			throw new Exception("Invalid minutes" + minutes + " for refresh Log4j properties thread. It must >= 1.");
       		}
	        if (bali.qfo == null)
	        {
	        	bali.qfo = new QuitFlagObject();
	        }
	        bali.rl4Thread = new RefreshLog4jPropertiesThread(bali.qfo, minutes, log4jPropertyFileName);

	        bali.rl4Thread.start();
        }
        catch (Exception ex)
        {
	        if (log.isErrorEnabled())
	        {
	        	log.error("Make refresh Log4j properties thread failed. Exception = " + ex, ex);
	        }

	        throw ex;
        }
        
        return;
	}	// makeRefreshLog4jConfigThread()


	/**
	 * This method creates and starts Refresh Local Properties Thread.
	 * 
	 * @param infoStr - minutes
	 * @param appProperties - application property object
	 * 
	 * @throws Exception
	 */
	private void makeRefreshAppPropertiesThread(String infoStr, BasicLocalProperties appProperties)
		throws Exception
	{
        if (log.isTraceEnabled())
        {
            log.trace("Enter...");
        }

        try
        {
        	// The value is whole minutes and must be 1 or more, for the same reasons as the Log4j
        	// refresh thread.
        	int minutes = Integer.parseInt(infoStr);
       		if (minutes < 1)
       		{
       			throw new Exception("Invalid minutes" + minutes + " for refresh local properties thread. It must >= 1.");
       		}
	        if (bali.qfo == null)
	        {
	        	bali.qfo = new QuitFlagObject();
	        }
	        // The thread gets the same blp instance loaded during start-up, so its refreshed
	        // values are what the application sees through bali.blp.
	        bali.rppThread = new RefreshLocalPropertiesThread(bali.qfo, minutes, appProperties);

	        bali.rppThread.start();
        }
        catch (Exception ex)
        {
	        if (log.isErrorEnabled())
	        {
	        	log.error("Make refresh local properties thread failed. Exception = " + ex, ex);
	        }

	        throw ex;
        }
        
        return;
	}	// makeRefreshAppPropertiesThread()


}	// class BasicAppLogic
