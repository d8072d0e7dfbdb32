package ndp.offline_common.local_test;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.app_logic.BasicAppLogicInfo;
import ndp.offline_common.command_line.BasicCommandLine;
import ndp.offline_common.command_line.BasicCommandProcess;
import ndp.offline_common.data.GeneralDefines;
import ndp.offline_common.property.BasicLocalProperties;
import ndp.offline_common.property.BasicPropertiesInfo;
import ndp.offline_common.property.ConfigSettings;
import ndp.offline_common.thread.QuitFlagObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sample application of command line start up via BasicAppLogic, as the Javadoc of BasicAppLogic
 * shows. It logs its local property values until quit is requested.
 */
public class SampleAppLogic {
	private static Log log = LogFactory.getLog(SampleAppLogic.class);

	/**
	 * Snapshot of the values read from the local property file.
	 */
	public static class SamplePropertiesInfo extends BasicPropertiesInfo {
		public String szGreeting = null;
		public int nSleepSeconds = -1;
	}

	/**
	 * Reads the local property file into a SamplePropertiesInfo; start-up and the refresh thread
	 * call it.
	 */
	public static class SampleLocalProperties extends BasicLocalProperties {
		@Override
		public void loadPropertiesInfo() throws Exception {
			ConfigSettings cs = new ConfigSettings(getPropertyFileName());
			SamplePropertiesInfo spi = new SamplePropertiesInfo();
			// Required and must not be empty, so a missing or blank greeting makes the load throw
			// ConfigSettingsException. The value comes back trimmed.
			spi.szGreeting = getPropertyString(cs, "sample.greeting", true, true, null, null, false);
			// Optional. A missing key gives 5, and a value outside 1..3600 throws. The minimum of
			// 1 keeps the loop below from sleeping zero seconds.
			spi.nSleepSeconds = getPropertyInt(cs, "sample.sleep_seconds", false, 5, 1, 3600);
			// The snapshot is filled completely before it is published under objSyn, so a reader
			// never gets a half-loaded one. A failing getter throws before this point and leaves
			// the previous snapshot in place.
			synchronized (objSyn) {
				bpi = spi;
			}
		}
	}

	public static void main(String[] args) {
		BasicAppLogicInfo bali = new BasicAppLogicInfo();
		bali.szAppName = "SampleAppLogic";
		bali.szAppVersion = "1.1";
		bali.szAppCopyrights = GeneralDefines.DEFAULT_APPLICATION_COPYRIGHTS;
		bali.szAppAuthor = GeneralDefines.DEFAULT_APPLICATION_AUTHOR;
		bali.szayCommandLineArgs = args;
		bali.bcl = new BasicCommandLine();
		bali.bcp = new BasicCommandProcess(bali.bcl);
		bali.qfo = new QuitFlagObject();
		bali.blp = new SampleLocalProperties();

		BasicAppLogic bal = new BasicAppLogic();
		try {
			bal.setBasicAppLogicInfo(bali);
			// False when start-up only handled an option such as -h or -tcl, so there is nothing
			// to run.
			if (!bal.doBasicAppLogic_StartUp())
				return;

			// Application word code: log the current property values until quit is requested
			while (!bali.qfo.isRequestQuit()) {
				// Read again on every turn, so a snapshot swapped in by the refresh thread shows
				// up on the next turn. The cast holds because blp is a SampleLocalProperties.
				SamplePropertiesInfo spi = (SamplePropertiesInfo) BasicLocalProperties.getBasicPropertiesInfo();
				if (log.isInfoEnabled()) {
					log.info("sample.greeting = " + spi.szGreeting + ", sample.sleep_seconds = " + spi.nSleepSeconds);
				}
				// doTimeSliceSleep wakes up early once quit is requested, so the loop ends within
				// one slice rather than after the full wait, e.g. 5 s.
				BasicAppLogic.doTimeSliceSleep(bali.qfo, spi.nSleepSeconds * 1000L);
			}
			if (log.isInfoEnabled()) {
				log.info("Quit requested. Application stops.");
			}
		}
		catch (Exception e) {
			// Start-up failures, such as bad option values, end the application here after
			// logging.
			log.error("Exception = " + e, e);
		}
	}
}
