/*
 * Exercises two utilities: loading a properties file into the ConfigSettings singleton and reading
 * one value from it, then shifting a timestamp with DateTimeHelper. testAll runs them in that
 * order between separator log lines.
 */
package ndp.offline_common.local_test;

import java.util.Calendar;

import ndp.offline_common.property.ConfigSettings;
import ndp.offline_common.utility.DateTimeHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test of config settings and date/time helpers.
 */
public class TestMix {
	private static Log log = LogFactory.getLog (TestMix.class);

	public void testAll () {
		log.info ("------------------------------------------------------------");
		testConfigSettings ();
		log.info ("------------------------------------------------------------");
		testDateTime ();
		log.info ("------------------------------------------------------------");
	}

	public void testConfigSettings () {
		// The path is resolved against the working directory, so the file must sit one level above
		// where the process starts.
		String szConfigSettingFullPath = "../build.properties";
		ConfigSettings cs = null;
		String szName = null;
		String szValue = null;
	
		try {
			// setInstance must run before getInstance, because the next line reads back the
			// instance installed here.
			ConfigSettings.setInstance (new ConfigSettings (szConfigSettingFullPath));
			cs = ConfigSettings.getInstance ();
			szName = "jar.name";
			log.info ("Name = " + szName);
			szValue = cs.getSettingValue (szName);
			log.info ("Value = " + szValue);
		}
		catch (Exception e) {
			log.error ("Exception = " + e);
		}
	}
	
	public void testDateTime () {
		long lCurrentTimeInMillis = 0;
		Calendar c = null;
		long ll = 0;
		
		// Every shift below starts again from this one reading, so the +10 second and -3 minute
		// results are each relative to the same moment, not to each other. Each shift is done on
		// the millisecond value and again on a Calendar built from it.
		lCurrentTimeInMillis = DateTimeHelper.getCurrentTimeInMilliseconds ();
		log.info ("Current time = " + lCurrentTimeInMillis);
		c = DateTimeHelper.getTimeInCalendar (lCurrentTimeInMillis);
		log.info ("Current time = " + c.getTime ());
		ll = DateTimeHelper.addSeconds (lCurrentTimeInMillis, 10);
		log.info ("New time = " + ll);
		c = DateTimeHelper.addSeconds (DateTimeHelper.getTimeInCalendar (lCurrentTimeInMillis), 10);
		log.info ("New time = " + c.getTime ());
		ll = DateTimeHelper.addMinutes (lCurrentTimeInMillis, -3);
		log.info ("New time = " + ll);
		c = DateTimeHelper.addMinutes (DateTimeHelper.getTimeInCalendar (lCurrentTimeInMillis), -3);
		log.info ("New time = " + c.getTime ());
	}
}
