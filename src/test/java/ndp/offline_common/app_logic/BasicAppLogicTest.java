/*
 * Drives BasicAppLogic start-up with different command-line options and checks what each option
 * leaves behind: printed usage, a replaced System.out, loaded log4j and local property files, quit
 * listening and console-waiting threads, and refresh threads. Each test builds a BasicAppLogicInfo
 * with newInfo and runs it through startUp, which also keeps that info in the bali field.
 * TestLocalProperties puts its TestPropertiesInfo into the static snapshot that
 * BasicLocalProperties hands out, so a test reads the snapshot right after its own start-up.
 * restoreStreams runs after every test, raises the quit flag of the last run and puts back the
 * original System streams.
 */
package ndp.offline_common.app_logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import ndp.offline_common.command_line.BasicCommandLine;
import ndp.offline_common.command_line.BasicCommandProcess;
import ndp.offline_common.data.GeneralDefines;
import ndp.offline_common.logging.CommonLoggingHelper;
import ndp.offline_common.property.BasicLocalProperties;
import ndp.offline_common.property.BasicPropertiesInfo;
import ndp.offline_common.property.ConfigSettings;
import ndp.offline_common.thread.QuitFlagObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start-up through BasicAppLogic, joined as local_test.SampleAppLogic joins it.
 */
public class BasicAppLogicTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The System streams as they were when the test instance was made. Options such as -qo and
	 * -lt, and captureOut and the -qcw test, replace them, and restoreStreams puts these back.
	 */
	private final PrintStream psOut = System.out;
	private final PrintStream psErr = System.err;
	private final InputStream isIn = System.in;
	/**
	 * Info of the most recent startUp call, read by restoreStreams; it stays null in tests that
	 * never call startUp.
	 */
	private BasicAppLogicInfo bali = null;

	/** The caller's own property snapshot. */
	public static class TestPropertiesInfo extends BasicPropertiesInfo
	{
		public String szGreeting = null;
	}

	/** The caller's own local properties: reads sample.greeting into a TestPropertiesInfo. */
	public static class TestLocalProperties extends BasicLocalProperties
	{
		@Override
		public void loadPropertiesInfo() throws Exception
		{
			// A fresh snapshot is filled first and only then swapped into bpi under objSyn, so
			// getBasicPropertiesInfo never hands out a half-filled one.
			TestPropertiesInfo tpi = new TestPropertiesInfo();
			// Required and non-empty, with no default and no list of allowed values, so a missing
			// or empty sample.greeting throws (see ConfigSettingsTest).
			tpi.szGreeting = getPropertyString(new ConfigSettings(getPropertyFileName()), "sample.greeting", true, true, null, null, false);
			synchronized (objSyn)
			{
				bpi = tpi;
			}
		}
	}

	@After
	public void restoreStreams()
	{
		// qfo is checked too, because newInfo sets none.
		if ((bali != null) && (bali.qfo != null))
		{
			bali.qfo.setRequestQuit(true);
		}
		System.setOut(psOut);
		System.setErr(psErr);
		System.setIn(isIn);
	}

	private BasicAppLogicInfo newInfo(String... args)
	{
		BasicAppLogicInfo bali = new BasicAppLogicInfo();
		bali.szAppName = "BasicAppLogicTest";
		bali.szAppVersion = "1.0";
		bali.szAppCopyrights = GeneralDefines.DEFAULT_APPLICATION_COPYRIGHTS;
		bali.szAppAuthor = GeneralDefines.DEFAULT_APPLICATION_AUTHOR;
		bali.szayCommandLineArgs = args;
		bali.bcl = new BasicCommandLine();
		bali.bcp = new BasicCommandProcess(bali.bcl);
		// Turned off for every test here; only the -tcl test that wants the default file sets it
		// back to true.
		bali.bUseDefaultLocalPropertyFile = false;
		bali.blp = new TestLocalProperties();
		return bali;
	}

	private boolean startUp(String... args) throws Exception
	{
		return startUp(newInfo(args));
	}

	private boolean startUp(BasicAppLogicInfo bali) throws Exception
	{
		// Stored before start-up, so restoreStreams can still raise the quit flag when
		// doBasicAppLogic_StartUp throws.
		this.bali = bali;
		BasicAppLogic bal = new BasicAppLogic();
		bal.setBasicAppLogicInfo(bali);
		return bal.doBasicAppLogic_StartUp();
	}

	private ByteArrayOutputStream captureOut()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches baos at once.
		System.setOut(new PrintStream(baos, true));
		return baos;
	}

	private File writeFile(File file, String szText) throws Exception
	{
		// A new file gives 0. Example: a file last modified at 10000 ms and written again at 10500
		// ms gets the later of 12000 and the current time, so two quick writes still differ.
		long lBefore = file.exists() ? file.lastModified() : 0;
		Files.write(file.toPath(), szText.getBytes(StandardCharsets.UTF_8));
		// A reload is decided by the modification time, so make sure it moves.
		file.setLastModified(Math.max(lBefore + 2000, System.currentTimeMillis()));
		return file;
	}

	private static boolean waitFor(QuitFlagObject qfo, long lTimeout) throws InterruptedException
	{
		// Polls every 100 ms. It returns the flag itself, so a timeout shows as false.
		long lEnd = System.currentTimeMillis() + lTimeout;
		while (!qfo.isRequestQuit() && (System.currentTimeMillis() < lEnd))
		{
			Thread.sleep(100);
		}
		return qfo.isRequestQuit();
	}

	@Test
	public void helpAndUnknownOptionShowUsageAndReturnFalse() throws Exception
	{
		ByteArrayOutputStream baos = captureOut();
		// An unknown option is expected to print the same usage and return false, like -h, rather
		// than throw.
		assertFalse(startUp("-h"));
		assertTrue(baos.toString().contains("Application: BasicAppLogicTest"));
		assertTrue(baos.toString().contains("-qls <port info>"));

		// Drops the first run's output, so the next check sees only the second run.
		baos.reset();
		assertFalse(startUp("-unknown"));
		assertTrue(baos.toString().contains("Application: BasicAppLogicTest"));
	}

	@Test
	public void testConfigLoadedReturnsFalseAfterLoadingTheDefaultPropertyFile() throws Exception
	{
		BasicAppLogicInfo bali = newInfo("-tcl");
		bali.bUseDefaultLocalPropertyFile = true;
		ByteArrayOutputStream baos = captureOut();

		// -tcl ends start-up with false after the property file is loaded.
		assertFalse(startUp(bali));
		assertTrue(baos.toString().contains("Find test config loaded option."));
		assertEquals(GeneralDefines.DEFAULT_LOCAL_PROPERTY_FILE_NAME, bali.blp.getPropertyFileName());
		// Read straight from the file and trimmed, the way getPropertyString trims values.
		String szExpected = new ConfigSettings(GeneralDefines.DEFAULT_LOCAL_PROPERTY_FILE_NAME).getSettingValue("sample.greeting").trim();
		assertEquals(szExpected, ((TestPropertiesInfo) BasicLocalProperties.getBasicPropertiesInfo()).szGreeting);
	}

	@Test
	public void quietOutputDiscardsWhatIsPrinted() throws Exception
	{
		ByteArrayOutputStream baos = captureOut();
		assertFalse(startUp("-qo", "-tcl"));
		System.out.println("discarded");
		System.err.println("discarded");
		// After -qo, System.out is a different stream, and nothing printed to it reaches baos.
		assertNotSame(psOut, System.out);
		assertFalse(baos.toString().contains("discarded"));
	}

	@Test
	public void logTextFileReceivesSystemOut() throws Exception
	{
		File file = new File(tmp.getRoot(), "out.txt");
		assertFalse(startUp("-lt", file.getPath(), "-tcl"));
		// Pushes any buffered text into the file before it is read.
		System.out.flush();
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Find test config loaded option."));
	}

	@Test
	public void log4jAndLocalPropertyFilesAreLoaded() throws Exception
	{
		// The logger test.startup.one exists only once this file is loaded, so its name proves -l4
		// took effect.
		File l4 = writeFile(tmp.newFile("l4.properties"), "log4j.rootLogger=INFO, console\nlog4j.appender.console=org.apache.log4j.ConsoleAppender\nlog4j.appender.console.layout=org.apache.log4j.PatternLayout\nlog4j.logger.test.startup.one=DEBUG\n");
		File pp = writeFile(tmp.newFile("pp.properties"), "sample.greeting = from pp\n");

		assertFalse(startUp("-l4", l4.getPath(), "-pp", pp.getPath(), "-tcl"));
		assertTrue(CommonLoggingHelper.log4j_getExistingLoggerNames().contains("test.startup.one"));
		assertEquals("from pp", ((TestPropertiesInfo) BasicLocalProperties.getBasicPropertiesInfo()).szGreeting);
	}

	@Test
	public void missingRequiredNonDefaultOptionThrows() throws Exception
	{
		BasicAppLogicInfo bali = newInfo("-tcl");
		// With only -tcl on the command line, start-up must throw, so -tcl does not count as a
		// non-default option.
		bali.bRequireNonDefaultOption = true;
		captureOut();
		try
		{
			startUp(bali);
			fail("A missing non-default option must throw.");
		}
		catch (Exception e)
		{
			assertEquals("Require additional/non-default option.", e.getMessage());
		}
	}

	@Test
	public void quitListeningServerIsStoppedByClient() throws Exception
	{
		int nPort;
		// Port 0 gets a free port. The socket is closed at once so -qls can bind that port.
		try (ServerSocket ss = new ServerSocket(0))
		{
			nPort = ss.getLocalPort();
		}
		// Port info is "port:word". Start-up returns true because the listener keeps the
		// application running.
		assertTrue(startUp("-qls", nPort + ":stop_now"));
		BasicAppLogicInfo baliServer = bali;
		// Gives the listener time to bind; the flag must still be down.
		Thread.sleep(500);
		assertFalse(baliServer.qfo.isRequestQuit());

		// The quit port listens on loopback only: this host's other addresses are refused.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			for (InetAddress ia : Collections.list(ni.getInetAddresses()))
			{
				if (!ia.isLoopbackAddress())
				{
					try (Socket sock = new Socket(ia, nPort))
					{
						fail("Quit port reached on " + ia);
					}
					catch (ConnectException e)
					{
						// expected
					}
				}
			}
		}

		// The client run sends the word to the server's port and returns false. The server run's
		// flag must then go up within 5 s.
		assertFalse(startUp("-qlc", "localhost:" + nPort + ":stop_now"));
		assertTrue(waitFor(baliServer.qfo, 5000));

		try
		{
			// An empty word after the colon is rejected.
			startUp("-qls", "7890:");
			fail("Bad port info must throw.");
		}
		catch (Exception e)
		{
			assertEquals("Invalid port info for quit listening thread.", e.getMessage());
		}
	}

	@Test
	public void quitConsoleWaitingReadsTheQuitCharacter() throws Exception
	{
		// The 'x' must be skipped and the 'q' must raise the quit flag.
		System.setIn(new ByteArrayInputStream("xq\n".getBytes(StandardCharsets.UTF_8)));
		assertTrue(startUp("-qcw", "q"));
		assertTrue(waitFor(bali.qfo, 5000));
	}

	@Test
	public void refreshThreadsReloadChangedFiles() throws Exception
	{
		File l4 = writeFile(tmp.newFile("rl4.properties"), "log4j.rootLogger=INFO, console\nlog4j.appender.console=org.apache.log4j.ConsoleAppender\nlog4j.appender.console.layout=org.apache.log4j.PatternLayout\n");
		File pp = writeFile(tmp.newFile("rpp.properties"), "sample.greeting=before\n");
		// Both refresh threads run, so start-up returns true.
		assertTrue(startUp("-l4", l4.getPath(), "-rl4", "1", "-pp", pp.getPath(), "-rpp", "1"));

		writeFile(l4, "log4j.rootLogger=INFO, console\nlog4j.appender.console=org.apache.log4j.ConsoleAppender\nlog4j.appender.console.layout=org.apache.log4j.PatternLayout\nlog4j.logger.test.refresh.two=DEBUG\n");
		writeFile(pp, "sample.greeting=after\n");
		// A generous upper bound; the loop ends as soon as both changes are seen.
		long lEnd = System.currentTimeMillis() + 75000;
		boolean bLog4j = false;
		boolean bLocal = false;
		while (!(bLog4j && bLocal) && (System.currentTimeMillis() < lEnd))
		{
			Thread.sleep(500);
			bLog4j = CommonLoggingHelper.log4j_getExistingLoggerNames().contains("test.refresh.two");
			bLocal = "after".equals(((TestPropertiesInfo) BasicLocalProperties.getBasicPropertiesInfo()).szGreeting);
		}
		assertTrue("Log4j file reloaded", bLog4j);
		assertTrue("Local property file reloaded", bLocal);
	}

	@Test
	public void timeSliceSleepEndsSoonAfterQuit() throws Exception
	{
		final QuitFlagObject qfo = new QuitFlagObject();
		new Thread()
		{
			@Override
			public void run()
			{
				// Raises the quit flag 300 ms after the helper thread starts.
				BasicAppLogic.doTimeSliceSleep(qfo, 300);
				qfo.setRequestQuit(true);
			}
		}.start();

		long lStart = System.currentTimeMillis();
		// Asks for 20000 ms in 500 ms slices, so it must wake within one slice of the quit. That
		// means at least 300 ms and, with margin, under 1500 ms.
		BasicAppLogic.doTimeSliceSleep(qfo, 20000, 500);
		long lSlept = System.currentTimeMillis() - lStart;
		assertTrue("Slept " + lSlept + " ms", (lSlept >= 300) && (lSlept < 1500));
	}
}
