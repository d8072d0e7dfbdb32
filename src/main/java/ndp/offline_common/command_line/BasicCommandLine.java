package ndp.offline_common.command_line;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the application information, the option set and the parse result for one run. Call
 * prepareOptions() first, then parseCommands(), before reading any parsed option.
 */
public class BasicCommandLine
{
	//
	// Variables
	//

	private static Log		log = LogFactory.getLog( BasicCommandLine.class );

	// Application information
	public String			szApplicationName;
	public String			szVersion;
	public String			szCopyrights;
	public String			szAuthor;

	// Command information

	// The output from parser
	public CommandLine		commandLine;

	// The options
	public Options			options;

	// The option line
	public String			szOptionLine;

	// The help option
	public Option			optHelp;
	
	// The test configuration loaded option
	public Option			optTestConfigLoaded;
	
	// The Log4j property file option
	public Option			optLog4jPropertyFile;

	// The quiet output option
	public Option			optQuietOutput;

	// The log text file option
	public Option			optLogTextFile;

	// The local property file option
	public Option			optLocalPropertyFile;

	// The quit listening server option
	public Option			optQuitListeningServer;

	// The quit listening client option
	public Option			optQuitListeningClient;

	// The quit console waiting option
	public Option			optQuitConsoleWaiting;

	// The refresh Log4j properties option
	public Option			optRefreshLog4jProperties;

	// The refresh local properties option
	public Option			optRefreshLocalProperties;

	
	//
	// Functions
	//

	/**
	 * Constructor
	 */
	public BasicCommandLine()
	{
		// Every field starts as null, so the option set does not exist until prepareOptions()
		// runs.
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		this.szApplicationName = null;
		this.szVersion = null;
		this.szCopyrights = null;
		this.szAuthor = null;
		this.commandLine = null;
		this.options = null;
		this.szOptionLine = null;
		this.optHelp = null;
		this.optTestConfigLoaded = null;
		this.optLog4jPropertyFile = null;
		this.optQuietOutput = null;
		this.optLogTextFile = null;
		this.optLocalPropertyFile = null;
		this.optQuitListeningServer = null;
		this.optQuitListeningClient = null;
		this.optQuitConsoleWaiting = null;
		this.optRefreshLog4jProperties = null;
		this.optRefreshLocalProperties  = null;
		
		return;
	}

	/**
	 * Constructor
	 */
	public BasicCommandLine( String szApplicationName, String szVersion, String szCopyrights, String szAuthor )
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// All fields are reset first, so the four information fields are the only ones set after
		// construction.
		this.szApplicationName = null;
		this.szVersion = null;
		this.szCopyrights = null;
		this.szAuthor = null;
		this.commandLine = null;
		this.options = null;
		this.szOptionLine = null;
		this.optHelp = null;
		this.optTestConfigLoaded = null;
		this.optLog4jPropertyFile = null;
		this.optQuietOutput = null;
		this.optLogTextFile = null;
		this.optLocalPropertyFile = null;
		this.optQuitListeningServer = null;
		this.optQuitListeningClient = null;
		this.optQuitConsoleWaiting = null;
		this.optRefreshLog4jProperties = null;
		this.optRefreshLocalProperties  = null;
		
		// Set application information
		this.szApplicationName = szApplicationName;
		this.szVersion = szVersion;
		this.szCopyrights = szCopyrights;
		this.szAuthor = szAuthor;
		
		return;
	}

	/*
	 * Function :
	 * Set application information.
	 */
	public void setApplicationInfo( String szApplicationName, String szVersion, String szCopyrights, String szAuthor )
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Set application information
		this.szApplicationName = szApplicationName;
		this.szVersion = szVersion;
		this.szCopyrights = szCopyrights;
		this.szAuthor = szAuthor;
		
		return;
	}

	/*
	 * Function :
	 * Prepare the command line options.
	 */
	public void prepareOptions()
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Create options structure
		this.options = new Options();

		// Create option help
		this.optHelp = new Option( "h", "Help. Print this help. It will suppress all other options." );
		
		// Create option "Test configuration loaded"
		this.optTestConfigLoaded = new Option( "tcl", "Test config loaded. Test if -l4, -qo, -lt, -pp, -qcw, -qts, -rl4 and -rpp options are properly loaded. It will suppress all other main process options." );
		
		// Create option Log4j property file name
		// A builder to create Option instances using descriptive methods
		OptionBuilder.withArgName( "file name" );
		// OptionBuilder keeps its settings in static state until create() is called, so each
		// withArgName, hasArg, withDescription and create group must run in this order with
		// nothing in between.
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Log4j property file. It will suppress -qo and -lt." );
		// Note that create() also resets the builder, so the settings here do not carry over into
		// the next option.
		this.optLog4jPropertyFile = OptionBuilder.create( "l4" );

		// Create option quiet output
		this.optQuietOutput = new Option( "qo", "Quiet output. Quiet/disable output from System.out/err(). Do not use this option when Log4j is working. It will suppress -lt." );

		// Create option log text file name
		OptionBuilder.withArgName( "file name" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Log text file. Record output from System.out/err() to text file. Do not use this option when Log4j is working." );
		this.optLogTextFile = OptionBuilder.create( "lt" );

		// Create option local property file
		OptionBuilder.withArgName( "file name" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Local property file. Local settings/properties." );
		this.optLocalPropertyFile = OptionBuilder.create( "pp" );

		// Create option quit listening server info
		OptionBuilder.withArgName( "port info" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Quit listening server info. The parameter format is \"port:message\". \"port\" is port number, listened on the loopback address only. \"message\" is request message, case sensitive and no space inside. It will suppress -qlc." );
		this.optQuitListeningServer = OptionBuilder.create( "qls" );

		// Create option quit listening client info
		OptionBuilder.withArgName( "host info" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Quit listening client info. The parameter format is \"host:port:message\". \"host\" is server host name or IP. \"port\" is port number. \"message\" is request message, case sensitive and no space inside." );
		this.optQuitListeningClient = OptionBuilder.create( "qlc" );

		// Create option quit console waiting
		OptionBuilder.withArgName( "char list" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Quit console waiting char list. The parameter format is a list of letter and digital, not include space." );
		this.optQuitConsoleWaiting = OptionBuilder.create( "qcw" );

		// Create option refresh Log4j properties period
		OptionBuilder.withArgName( "minutes" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Refresh Log4j properties periodically. Use this option only when using Log4j." );
		this.optRefreshLog4jProperties = OptionBuilder.create( "rl4" );

		// Create option refresh local properties period
		OptionBuilder.withArgName( "minutes" );
		OptionBuilder.hasArg();
		OptionBuilder.withDescription( "Refresh local properties periodically. Use this option only when using local properties." );
		this.optRefreshLocalProperties = OptionBuilder.create( "rpp" );

		// Add the options
		this.options.addOption( this.optHelp );
		this.options.addOption( this.optTestConfigLoaded );
		this.options.addOption( this.optLog4jPropertyFile );
		this.options.addOption( this.optQuietOutput );
		this.options.addOption( this.optLogTextFile );
		
		this.options.addOption( this.optLocalPropertyFile );

		this.options.addOption( this.optQuitListeningServer );
		this.options.addOption( this.optQuitListeningClient );
		this.options.addOption( this.optQuitConsoleWaiting );
		this.options.addOption( this.optRefreshLog4jProperties );
		this.options.addOption( this.optRefreshLocalProperties );
		
		// Set option line
		this.szOptionLine = "[-h] [-tcl] [-l4 < file name> | [-qo | -lt < file name>]] [-pp < file name>] [-qls <port info> | -qlc <host info>] [-qcw <char list>] [-rl4 <minutes>] [-rpp <minutes>]";

		return;
	}

	/**
	 * Function :
	 * Show the usage information.
	 * It assumes member value "szApplicationName" has been already set in.
	 * It assumes option has been already prepared by function "prepareOptions()".
	 */
	public void showUsage()
	{
		// Prints the application information, then help for every added option, to System.out. If
		// doQuietOutput() has run, nothing is printed.
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Create help formatter
		HelpFormatter formatter = new HelpFormatter();

		// Print the usage
		System.out.println( "" );
		System.out.println( "Application: " + this.szApplicationName );
		System.out.println( "Version    : " + this.szVersion );
		System.out.println( "Copyrights : " + this.szCopyrights );
		System.out.println( "Author     : " + this.szAuthor );
		System.out.println( "" );

		// Print usage
		formatter.printHelp( this.szOptionLine, this.options );

		return;
	}
	
	/*
	 * Function :
	 * Parse the command line options.
	 * It assumes option has been already prepared by function "prepareOptions()".
	 */
	public boolean parseCommands( String[] args )
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Stays false unless parsing completes.
		boolean bResult = false;
		
		// Create command line parser
		CommandLineParser parser = new GnuParser();

		// Parse the command line arguments
		try
		{
			// On a ParseException, commandLine keeps its previous value, which is null on the
			// first call. Do not read the parse result when this method returns false.
			this.commandLine = parser.parse( this.options, args );

			bResult = true;
		}
		catch ( ParseException exp )
		{
			if ( log.isErrorEnabled() )
			{
				log.error( "Exception = " + exp, exp );
			}
		}
		
		return bResult;
	}
	
	/**
	 * Function :
	 * Show parsed command line options.
	 * For debug.
	 */
	public void showParsedOptions()
	{
		// Uses commandLine directly, so it needs a successful parseCommands() first.
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// The whole listing is skipped unless debug logging is on, so it costs nothing in normal
		// runs.
		if ( log.isDebugEnabled() )
		{
			// Option
			Option[] optOption = null;

			// Get parsed option
			optOption = this.commandLine.getOptions();
			if ( optOption == null )
			{
				log.debug( "No valid option." );
			}
			else
			{
				// Show option
				log.debug( "----- Command line option -----" );
				for ( int i = 0; i < optOption.length; i++ )
				{
					// Get parsed option
					Option optTemp = optOption[i];

					// Show option
					log.debug( "[" + i + "] " + optTemp + " = " + optTemp.getValue() );
				}
				log.debug( "----- Command line option (end) -----" );
			}
		}
		
		return;
	}
	
	/**
	 * Function :
	 * Check if it has any valid option.
	 */
	public boolean hasOption()
	{
		// True only when at least one option was present on the command line. Requires a
		// successful parseCommands() first.
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Return value
		boolean bResult = false;
		
		// Get parsed option
		if ( this.commandLine.getOptions() != null && this.commandLine.getOptions().length > 0 )
			bResult = true;
		
		return bResult;
	}

	/**
	 * Function :
	 * Check if it has any non-default valid option.
	 * Default means option help, test configuration loaded, Log4j property file, quiet output, log text file and local property file.
	 */
	public boolean hasNonDefaultOption()
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Return value
		boolean bResult = false;
		
		// Option
		Option[] optOption = null;

		// Check if it has any option
		if ( hasOption() )
		{
			// Get parsed option
			optOption = this.commandLine.getOptions();
			for ( int i = 0; i < optOption.length; i++ )
			{
				// Get parsed option
				Option optTemp = optOption[i];

				// Check if it is non-default valid option
				if ( !optTemp.equals( this.optHelp ) && !optTemp.equals( this.optTestConfigLoaded ) && !optTemp.equals( this.optLog4jPropertyFile ) && !optTemp.equals( this.optQuietOutput ) && !optTemp.equals( this.optLogTextFile ) && !optTemp.equals( this.optLocalPropertyFile ) )
				{
					bResult = true;

					break;
				}
			}
		}
		
		return bResult;
	}
}
