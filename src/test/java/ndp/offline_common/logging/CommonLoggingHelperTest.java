/*
 * Loads a log4j property file and checks that a logger it names exists, then checks that a missing
 * file changes nothing. Also points JDK logging at a file and reads a record back from it.
 */
package ndp.offline_common.logging;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading log4j files and setting a JDK log file.
 */
public class CommonLoggingHelperTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void log4jFileIsLoadedAndMissingFileKeepsEarlierState() throws Exception
	{
		File file = tmp.newFile("log4j_test.properties");
		Files.write(file.toPath(), "log4j.rootLogger=INFO, console\nlog4j.appender.console=org.apache.log4j.ConsoleAppender\nlog4j.appender.console.layout=org.apache.log4j.PatternLayout\nlog4j.logger.test.logging.loaded=DEBUG\n".getBytes(StandardCharsets.UTF_8));

		CommonLoggingHelper.log4j_loadPropertyFile(file.getPath());
		TreeSet<String> ts = CommonLoggingHelper.log4j_getExistingLoggerNames();
		// The logger test.logging.loaded exists only after the file is loaded.
		assertTrue(ts.contains("test.logging.loaded"));

		CommonLoggingHelper.log4j_loadPropertyFile(new File(tmp.getRoot(), "missing.properties").getPath());
		// A missing file does not throw, and the same set instance is returned, so the earlier
		// state is kept.
		assertSame(ts, CommonLoggingHelper.log4j_getExistingLoggerNames());
	}

	@Test
	public void jdkLogFileReceivesRecords() throws Exception
	{
		File file = new File(tmp.getRoot(), "jdk.log");
		// The second argument is false, and records at INFO and above are written.
		CommonLoggingHelper.jdk_setLogFile(file.getPath(), false, Level.INFO);
		Logger.getLogger("test.jdk").info("record for the jdk log file");

		String szText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(szText, szText.contains("record for the jdk log file"));
		// Removes and closes every FileHandler on the root logger, including the one
		// jdk_setLogFile added. This frees the file and stops later tests writing to it.
		for (Handler h : Logger.getLogger("").getHandlers())
		{
			if (h instanceof java.util.logging.FileHandler)
			{
				Logger.getLogger("").removeHandler(h);
				h.close();
			}
		}
	}
}
