package ndp.offline_common.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Properties file with reload when its modification time changes. A shared instance can be set and
 * read through setInstance and getInstance.
 */
public class ConfigSettings
{
	private static Log log = LogFactory.getLog(ConfigSettings.class);
	
	private static ConfigSettings configSet = null;

	private String szFileName = null;
	/**
	 * A timestamp of 0 makes the first check count as modified. A file whose lastModified reads 0
	 * would never load, and the constructor would then throw.
	 */
	private long lLastModifiedTimestamp = 0;
	private Properties properties = null;

	// For multi-thread usage.
	private Object objSync = null;	// This will be initialized in constructor

	// Allow to set a shared instance.
	public static void setInstance(ConfigSettings settings)
	{
		configSet = settings;
	}

	public static ConfigSettings getInstance() {
		return configSet;
	}

	/**
	 * Constructor
	 * <p> Throws FileNotFoundException if the file does not exist, or IOException if loading fails.
	 * @param szFileName Name of configuration file, read-only.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public ConfigSettings(String szFileName) throws FileNotFoundException, IOException
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Initialize variables
		objSync = new Object();

		// Set file name
		setFileName(szFileName);

		// Load properties.
		if (!refreshLoading()) {
			// A failed first load makes construction fail, so that properties is never null
			// afterwards.
			throw new IOException();
		}

		return;
	}

	/**
	 * Given the path name of configuration file.
	 * @param szFileName Path name of configuration file, read-only.
	 * @throws FileNotFoundException 
	 */
	private void setFileName(String szFileName) throws FileNotFoundException
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Check file
		{
			File file = new File(szFileName);

			// Log
			if (log.isDebugEnabled()) {
				log.debug("File name = \"" + file.getAbsolutePath() + "\"");
			}

			// Check existence
			if (file.exists())
			{
				// Record file name
				this.szFileName = szFileName;
			}
			else
			{
				// Not exist, throw an exception
				if (log.isErrorEnabled()) {
					log.error("File not found.");
				}

				// The file is checked only at construction. If it is deleted later, lastModified
				// becomes 0, which counts as a change, and the failed load is logged.
				throw new FileNotFoundException();
			}
		}

		return;
	}

	/**
	 * Check if object needs to be re-loaded. Compare time stamps to decide whether object is modified. 
	 * @return If the file is modified since the last check.
	 */
	private boolean isFileModified()
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		boolean bModified = false;	// If file modified
		{
			File file = new File(szFileName);

			// Check file modified
			{
				long lLatestTimestamp = file.lastModified();
				// The new timestamp is stored even when the load that follows fails, so a broken
				// file is not retried until it changes again.
				bModified = (lLastModifiedTimestamp != lLatestTimestamp);

				// Record latest timestamp
				lLastModifiedTimestamp = lLatestTimestamp;
			}
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug("File modified = " + bModified);
		}

		return bModified;
	}

	/**
	 * Load file content into object. 
	 */
	private boolean loadFile()
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		boolean bSuccess = false;

		// Reload file
		{
			try
			{
				// Create input stream
				if (log.isDebugEnabled()) {
					log.debug("Load file \"" + szFileName + "\".");
				}

				try (FileInputStream fisProperties = new FileInputStream(new File(szFileName)))
				{
					// Create properties instance
					Properties propLoaded = new Properties();

					// Load properties from file; the loaded set replaces the old one only when the
					// whole file is read
					propLoaded.load(fisProperties);
					this.properties = propLoaded;

					bSuccess = true;
				}
			}
			catch (Exception e)
			{
				if (log.isErrorEnabled()) {
					log.error("Load file failed. Exception = " + e, e);
				}
			}
		}

		return bSuccess;
	}

	/**
	 * Load file content into object, after file check.
	 */
	public boolean refreshLoading()
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		boolean bRefreshed = false;
		// Lock on objSync so getSettingValue never sees properties while it is being swapped.
		synchronized (objSync)
		{
			if (isFileModified() == true)
			{
				if (loadFile()) {
					bRefreshed = true;
				}
			}
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug("Refreshed = " + bRefreshed);
		}

		return bRefreshed;
	}

	/**
	 * Throws when the key is absent. The value is returned untrimmed.
	 */
	public String getSettingValue(String szSettingName) throws ConfigSettingsException
	{
		// Log
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		String szValue = null;
		synchronized (objSync)
		{
			// Check existence of the key
			if (properties.containsKey(szSettingName) == false) {
				throw new ConfigSettingsException("Setting name \"" + szSettingName + "\" is not found.");
			}

			// Get the value
			szValue = properties.getProperty(szSettingName);

			// Log
			if (log.isTraceEnabled()) {
				log.trace(szSettingName + " = " + szValue);
			}
		}

		return szValue;
	}

}
