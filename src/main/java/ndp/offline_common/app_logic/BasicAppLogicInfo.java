package ndp.offline_common.app_logic;

import ndp.offline_common.command_line.BasicCommandLine;
import ndp.offline_common.command_line.BasicCommandProcess;
import ndp.offline_common.property.BasicLocalProperties;
import ndp.offline_common.thread.QuitConsoleWaitingThread;
import ndp.offline_common.thread.QuitFlagObject;
import ndp.offline_common.thread.QuitListeningThread;
import ndp.offline_common.thread.RefreshLocalPropertiesThread;
import ndp.offline_common.thread.RefreshLog4jPropertiesThread;

/**
 * This class is a data object. It contains parameters and basic usage of basic Java SE application logic to be processed correctly.<br>
<br>
 * But this class does not include any configuration items especially for the concrete application, e.g. communicate with database.
<br>
 *
 */
public class BasicAppLogicInfo
{
	/**
	 * Member field refers to project/application name.
	 */
	public String szAppName = null;

	/**
	 * Member field refers to project/application version.
	 */
	public String szAppVersion = null;

	/**
	 * Member field refers to project/application copyright.
	 */
	public String szAppCopyrights = null;

	/**
	 * Member field refers to project/application author.
	 */
	public String szAppAuthor = null;


	/**
	 * Member field refers to command line options and args.
	 */
	public String[] szayCommandLineArgs = null;


	/**
	 * <font color='red'>This member field refers to basic method to process command line options and args.</font>
	 */
	public BasicCommandLine bcl = null;

	/**
	 * <font color='red'>This member field refers to basic command-line-process to process command line options and args.</font>
	 */
	public BasicCommandProcess bcp = null;


	/**
	 * <font color='red'>This member field indicates if non-default option is required to be present.</font>
	 */
	public boolean bRequireNonDefaultOption = false;


	/**
	 * This member field indicates if default Log4j property file is used.
	 */
	public boolean bUseDefaultLog4jPropertyFile = false;


	/**
	 * This member field refers to Log4j property file (if present or should use default).
	 */
	public String szLog4jPropertyFileName = null;


	/**
	 * This member field indicates if it should force to load and init Log4j property file.
	 */
	public boolean bForceToLoadAndInitLog4jPropertyFile = false;


	/**
	 * <font color='red'>This member field indicates if default local property file is used.</font>
	 */
	public boolean bUseDefaultLocalPropertyFile = true;


	/**
	 * <font color='red'>This member field refers to local property file (if present or should use default).</font>
	 */
	public String szLocalPropertyFileName = null;


	/**
	 * <font color='red'>This member field refers to basic-local-properties object for local property file usage.</font>
	 */
	public BasicLocalProperties blp = null;


	/**
	 * This member field refers to quit-flag-object.
	 */
	public QuitFlagObject qfo = null;


	/**
	 * This member field refers to thread for quit-listening.
	 */
	public QuitListeningThread qlThread = null;


	/**
	 * This member field refers to thread for quit-console-waiting.
	 */
	public QuitConsoleWaitingThread qcwThread = null;


	/**
	 * This member field refers to Refresh Log4j Config Thread.
	 */
	public RefreshLog4jPropertiesThread rl4Thread = null;


	/**
	 * This member field refers to Refresh Local Properties Thread.
	 */
	public RefreshLocalPropertiesThread rppThread = null;


	/**
	 * Default constructor method.
	 */
	public BasicAppLogicInfo()
	{
	}	// BasicAppLogicInfo()


}	// class BasicAppLogicInfo
