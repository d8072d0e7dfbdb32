package ndp.offline_common.command_line;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the output options parsed by a BasicCommandLine. That instance must already have parsed
 * successfully.
 */
public class BasicCommandProcess
{
	//
	// Variables
	//

	private static Log			log = LogFactory.getLog( BasicCommandProcess.class );

	private BasicCommandLine	bcl = null;

	//
	// Functions
	//

	/**
	 * Constructor
	 */
	public BasicCommandProcess( BasicCommandLine bcl )
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// The instance is kept by reference, so later parses on it are seen here.
		this.bcl = bcl;
		
		return;
	}
	
	/**
	 * Function :
	 * Quiet/disable output from System.out/err().
	 */
	public boolean doQuietOutput()
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Return value
		boolean bResult = true;

		// Quiet/disable output from System.out/err(): what is written to them is discarded
		PrintStream psQuiet = new PrintStream( new OutputStream() { public void write( int b ) {} } );
		System.setOut( psQuiet );
		System.setErr( psQuiet );
		
		return bResult;
	}

	/**
	 * Function :
	 * Redirect output from System.out/err() to the log text file given by option.
	 */
	public boolean doLogTextFile()
	{
		if ( log.isTraceEnabled() )
			log.trace( "Enter..." );
		
		// Return value
		boolean bResult = false;

		// Redirect output to text file
		try
		{
			// Get option value
			String szOptValue = this.bcl.commandLine.getOptionValue( this.bcl.optLogTextFile.getOpt() );

			// Set output stream if output file is available
			if ( szOptValue != null && !szOptValue.isEmpty() )
			{
				// Create the output stream
				FileOutputStream fosOutput = new FileOutputStream( szOptValue );
				PrintStream psOutput = new PrintStream( fosOutput );

				// Set output stream
				System.setOut( psOutput );
				// Both streams share one PrintStream, so standard output and error go into the
				// same file.
				System.setErr( psOutput );

				// Set return value
				bResult = true;
			}
		}
		catch ( Exception exp )
		{
			// Set return value
			bResult = false;

			// Show message
			if ( log.isErrorEnabled() )
			{
				log.error( "Set log text file failed. Exception = " + exp, exp );
			}
		}
		
		return bResult;
	}
}
