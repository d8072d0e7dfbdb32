package ndp.offline_common.data;

/*
 * Function :
 * General definitions.
 */
public class GeneralDefines
{
	//
	// Constants
	//

	// Line log file postfix
	public static final String	LINE_LOG_POSTFIX							= ".LineLog";

	// Default copyright and author
	public static final String	DEFAULT_APPLICATION_COPYRIGHTS				= "(C) 2010, Example Telecom";
	/**
	 * These defaults are plain text for the usage header.
	 */
	public static final String	DEFAULT_APPLICATION_AUTHOR					= "Example/Operations/Team";

	// Default property file name
	public static final String	DEFAULT_LOG4J_PROPERTY_FILE_NAME			= "log4j.properties";
	/**
	 * These file names are relative, so they resolve against the working directory.
	 */
	public static final String	DEFAULT_LOCAL_PROPERTY_FILE_NAME			= "ndp_offline.properties";
}
