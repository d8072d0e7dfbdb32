/*
 * Checks BasicDataConvertHelper's round trip of a serializable object through bytes, with null
 * passing through either way. It also checks padding to a width, text for nested arrays, and the
 * text of an exception's stack trace.
 */
package ndp.offline_common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BasicDataConvertHelperTest
{
	@Test
	public void objectToBytesAndBack() throws Exception
	{
		ArrayList<String> al = new ArrayList<String>(Arrays.asList("a", "b"));
		// The list must come back equal, in element order.
		assertEquals(al, BasicDataConvertHelper.getObjectFromBytes(BasicDataConvertHelper.getBytesFromObject(al)));
		assertNull(BasicDataConvertHelper.getBytesFromObject(null));
		assertNull(BasicDataConvertHelper.getObjectFromBytes(null));
	}

	@Test
	public void padStringPadsBeforeOrAfterAndNeverTruncates()
	{
		// "42" padded to width 4 with '0' before gives "0042"; false pads after instead.
		assertEquals("0042", BasicDataConvertHelper.padString("42", 4, '0', true));
		assertEquals("42  ", BasicDataConvertHelper.padString("42", 4, ' ', false));
		// Input longer than the width comes back whole rather than cut to 3.
		assertEquals("12345", BasicDataConvertHelper.padString("12345", 3, '0', true));
	}

	@Test
	public void objectDeepToStringShowsArrayContents()
	{
		assertEquals("null", BasicDataConvertHelper.objectDeepToString(null));
		assertEquals(Arrays.toString(new long[] { 1L, 2L }), BasicDataConvertHelper.objectDeepToString(new long[] { 1L, 2L }));
		// Nested int and String arrays are written as their contents, not as array identity
		// strings.
		assertEquals("[x, [1, 2], [y]]", BasicDataConvertHelper.objectDeepToString(new Object[] { "x", new int[] { 1, 2 }, new String[] { "y" } }));
	}

	@Test
	public void stackTraceTextNamesTheException()
	{
		IllegalStateException ise = new IllegalStateException("broken state");
		// Text begins with the class name and message, as Throwable.toString gives.
		assertTrue(BasicDataConvertHelper.getThrowableStackTrace(ise).startsWith("java.lang.IllegalStateException: broken state"));
		// The trace includes frames, so the calling test method's name appears.
		assertTrue(BasicDataConvertHelper.getExceptionStackTrace(ise).contains("stackTraceTextNamesTheException"));
	}
}
