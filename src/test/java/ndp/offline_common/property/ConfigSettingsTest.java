/*
 * Checks that ConfigSettings reloads a file only after its modification time changes, keeps the
 * old values when a reload fails, and throws for a missing key or file. It also checks the typed
 * getters of BasicLocalProperties: trimming, required keys, defaults, allowed values and numeric
 * bounds. assertRejected wraps a call that must throw ConfigSettingsException with a given text.
 */
package ndp.offline_common.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConfigSettings reload and the typed, checked getters of BasicLocalProperties.
 */
public class ConfigSettingsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ConfigSettings settings(String szText) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), szText.getBytes(StandardCharsets.UTF_8));
		return new ConfigSettings(file.getPath());
	}

	/**
	 * Passes only when ConfigSettingsException is thrown and its message contains szExpected; any
	 * other exception fails the test.
	 */
	private static void assertRejected(String szExpected, Callable call)
	{
		try
		{
			call.run();
			fail("Expected ConfigSettingsException: " + szExpected);
		}
		catch (ConfigSettingsException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(szExpected));
		}
	}

	/**
	 * A local interface, so the lambdas may throw the checked ConfigSettingsException.
	 */
	private interface Callable
	{
		void run() throws ConfigSettingsException;
	}

	@Test
	public void reloadsAfterFileChangesAndThrowsForMissingKey() throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), "a=1\n".getBytes(StandardCharsets.UTF_8));
		ConfigSettings cs = new ConfigSettings(file.getPath());
		assertEquals("1", cs.getSettingValue("a"));
		// Nothing changed, so refreshLoading reports no reload.
		assertFalse(cs.refreshLoading());

		Files.write(file.toPath(), "a=2\n".getBytes(StandardCharsets.UTF_8));
		// Moves the modification time 2 s ahead, so the change is seen even on coarse file times.
		file.setLastModified(file.lastModified() + 2000);
		assertTrue(cs.refreshLoading());
		assertEquals("2", cs.getSettingValue("a"));

		// A reload that fails partway keeps the settings loaded before.
		Files.write(file.toPath(), "a=3\nbroken=\\uZZZZ\n".getBytes(StandardCharsets.UTF_8));
		file.setLastModified(file.lastModified() + 4000);
		// The failed reload returns false and keeps "2".
		assertFalse(cs.refreshLoading());
		assertEquals("2", cs.getSettingValue("a"));

		final ConfigSettings csFinal = cs;
		assertRejected("\"b\" is not found", () -> csFinal.getSettingValue("b"));
		try
		{
			// A missing file throws FileNotFoundException from the constructor.
			new ConfigSettings(new File(tmp.getRoot(), "missing.properties").getPath());
			fail("A missing file must throw.");
		}
		catch (FileNotFoundException e)
		{
			// expected
		}
	}

	@Test
	public void stringGetterChecksRequiredEmptyAndLimits() throws Exception
	{
		final ConfigSettings cs = settings("s = Beta \nempty=\n");
		// Arguments after the key: required, non-empty, default, allowed values, ignore case. "
		// Beta " is trimmed and matches "beta" when case is ignored, and the value keeps its own
		// case.
		assertEquals("Beta", BasicLocalProperties.getPropertyString(cs, "s", true, true, null, new String[] { "alpha", "beta" }, true));
		// An optional missing key gives the default.
		assertEquals("dflt", BasicLocalProperties.getPropertyString(cs, "none", false, false, "dflt", null, false));
		assertRejected("none is not found", () -> BasicLocalProperties.getPropertyString(cs, "none", true, false, null, null, false));
		assertRejected("empty is empty", () -> BasicLocalProperties.getPropertyString(cs, "empty", false, true, null, null, false));
		// With case checked, "Beta" matches none of the allowed values.
		assertRejected("not matched any of", () -> BasicLocalProperties.getPropertyString(cs, "s", false, false, null, new String[] { "alpha", "beta" }, false));
	}

	@Test
	public void numberGettersCheckFormatAndLimits() throws Exception
	{
		final ConfigSettings cs = settings("n = 42 \nbad=4.2\n");
		// Arguments after the key: required, default, minimum, maximum. " 42 " is trimmed before
		// parsing.
		assertEquals(42, BasicLocalProperties.getPropertyInt(cs, "n", true, 0, 1, 100));
		assertEquals(7, BasicLocalProperties.getPropertyInt(cs, "none", false, 7, Integer.MIN_VALUE, Integer.MAX_VALUE));
		assertRejected("none is not found", () -> BasicLocalProperties.getPropertyInt(cs, "none", true, 7, Integer.MIN_VALUE, Integer.MAX_VALUE));
		// "4.2" is not an integer.
		assertRejected("invalid number format", () -> BasicLocalProperties.getPropertyInt(cs, "bad", false, 0, Integer.MIN_VALUE, Integer.MAX_VALUE));
		// 42 is checked against both bounds: below 50 fails here, and above 40 fails on the next
		// line.
		assertRejected("less than minimum 50", () -> BasicLocalProperties.getPropertyInt(cs, "n", false, 0, 50, 100));
		assertRejected("larger than maximum 40", () -> BasicLocalProperties.getPropertyInt(cs, "n", false, 0, 1, 40));

		assertEquals(42L, BasicLocalProperties.getPropertyLong(cs, "n", true, 0L, 1L, 100L));
		assertEquals(9L, BasicLocalProperties.getPropertyLong(cs, "none", false, 9L, Long.MIN_VALUE, Long.MAX_VALUE));
		assertRejected("invalid number format", () -> BasicLocalProperties.getPropertyLong(cs, "bad", false, 0L, Long.MIN_VALUE, Long.MAX_VALUE));
		assertRejected("less than minimum 50", () -> BasicLocalProperties.getPropertyLong(cs, "n", false, 0L, 50L, 100L));
		assertRejected("larger than maximum 40", () -> BasicLocalProperties.getPropertyLong(cs, "n", false, 0L, 1L, 40L));
	}

	@Test
	public void booleanGetterAcceptsTrueFalseYN() throws Exception
	{
		// "Y" reads as true and " false " as false after trimming, while "yes" is rejected. The
		// last argument is the default.
		final ConfigSettings cs = settings("t=Y\nf= false \nbad=yes\n");
		assertTrue(BasicLocalProperties.getPropertyBoolean(cs, "t", true, false));
		assertFalse(BasicLocalProperties.getPropertyBoolean(cs, "f", true, true));
		assertTrue(BasicLocalProperties.getPropertyBoolean(cs, "none", false, true));
		assertRejected("none is not found", () -> BasicLocalProperties.getPropertyBoolean(cs, "none", true, true));
		assertRejected("invalid boolean format", () -> BasicLocalProperties.getPropertyBoolean(cs, "bad", false, false));
	}
}
