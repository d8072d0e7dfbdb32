/*
 * Checks splitting SMS text into user-data parts, each prefixed by a six-byte concatenation
 * header: 05 00 03, the reference byte, the part count and the 1-based part index. DCS 0 text
 * splits into 153-byte payloads, and DCS 8 (UTF-16BE) into 134-byte payloads. Text that fits is
 * returned unsplit, and an unsupported DCS throws. The tests also cover DCS choice from content
 * and sorting addresses into tel, short or alphanumeric types, each with its TON/NPI byte pair.
 */
package ndp.offline_common.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class BasicPx21DataHelperTest
{
	private static String repeat(char ch, int n)
	{
		char[] chay = new char[n];
		Arrays.fill(chay, ch);
		return new String(chay);
	}

	/** Checks each part's UDH and that the payloads join to the original. */
	private static void assertParts(byte[][] parts, byte[] original, int nSlot, byte ref)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++)
		{
			// Header is 05 00 03, reference, part count, then part number starting at 1.
			assertArrayEquals(new byte[] { 0x05, 0x00, 0x03, ref, (byte) parts.length, (byte) (i + 1) }, Arrays.copyOf(parts[i], 6));
			assertTrue(parts[i].length - 6 <= nSlot);
			baos.write(parts[i], 6, parts[i].length - 6);
		}
		// The first part is always a full payload plus the 6-byte header.
		assertEquals(nSlot + 6, parts[0].length);
		// Concatenated payloads must rebuild the original bytes exactly.
		assertArrayEquals(original, baos.toByteArray());
	}

	@Test
	public void longMessagesAreSplitWithUdh() throws Exception
	{
		String sz306 = repeat('a', 306);
		// 306 = 2 × 153, so two full parts.
		byte[][] parts = BasicPx21DataHelper.splitMessageIntoMultipleUserData(sz306, (byte) 0, (byte) 7);
		assertEquals(2, parts.length);
		assertParts(parts, sz306.getBytes(), 153, (byte) 7);

		String sz307 = repeat('b', 307);
		parts = BasicPx21DataHelper.splitMessageIntoMultipleUserData(sz307, (byte) 0, (byte) 9);
		assertEquals(3, parts.length);
		// 307 = 2 × 153 + 1, so the third part holds one byte after its 6-byte header.
		assertEquals(7, parts[2].length);
		assertParts(parts, sz307.getBytes(), 153, (byte) 9);

		String szUcs2 = repeat('\u4e2d', 71);
		parts = BasicPx21DataHelper.splitMessageIntoMultipleUserData(szUcs2, (byte) 8, (byte) 1);
		assertEquals(2, parts.length);
		// 71 characters × 2 bytes = 142 bytes, which is over 140; 142 = 134 + 8 gives two parts.
		assertParts(parts, szUcs2.getBytes("UTF-16BE"), 134, (byte) 1);
	}

	@Test
	public void shortEmptyAndUnsupportedMessages() throws Exception
	{
		String szShort = repeat('c', 160);
		byte[][] parts = BasicPx21DataHelper.splitMessageIntoMultipleUserData(szShort, (byte) 0, (byte) 1);
		assertEquals(1, parts.length);
		// 160 characters fit in one part, which carries no header.
		assertArrayEquals(szShort.getBytes(), parts[0]);

		parts = BasicPx21DataHelper.splitMessageIntoMultipleUserData("", (byte) 0, (byte) 1);
		assertEquals(1, parts.length);
		// Empty text still yields one part, and it is null.
		assertNull(parts[0]);

		try
		{
			BasicPx21DataHelper.splitMessageIntoMultipleUserData("hello", (byte) 4, (byte) 1);
			fail("DCS 4 must throw.");
		}
		catch (Exception e)
		{
			assertEquals("Unsupported DCS = 4", e.getMessage());
		}

		assertEquals(0, BasicPx21DataHelper.getDCS("plain ascii"));
		// One non-ASCII character switches the DCS from 0 to 8.
		assertEquals(8, BasicPx21DataHelper.getDCS("ascii and \u4e2d"));
	}

	@Test
	public void addressTypeAndTonNpi()
	{
		assertTrue(BasicPx21DataHelper.isAddressNumeric("tel:+6591234567", true, true));
		assertTrue(BasicPx21DataHelper.isAddressNumeric("+6591234567", false, true));
		// In these cases a '+' is refused when the third argument is false, and a "tel:" prefix
		// when the second is false.
		assertFalse(BasicPx21DataHelper.isAddressNumeric("+6591234567", true, false));
		assertFalse(BasicPx21DataHelper.isAddressNumeric("tel:6591234567", false, true));

		assertEquals(BasicPx21DataHelper.ADDRESS_TYPE_TEL, BasicPx21DataHelper.getAddressType("6591234567", true, true));
		assertArrayEquals(new byte[] { 1, 1 }, BasicPx21DataHelper.getAdressTonNpi("6591234567", true, true));
		// The "tel:+" prefix does not change the TON/NPI pair from that of the bare number.
		assertArrayEquals(new byte[] { 1, 1 }, BasicPx21DataHelper.getAdressTonNpi("tel:+6591234567", true, true));
		assertEquals(BasicPx21DataHelper.ADDRESS_TYPE_SHORT, BasicPx21DataHelper.getAddressType("72345", true, true));
		// A five-digit number counts as short and gets TON/NPI 3, 3.
		assertArrayEquals(new byte[] { 3, 3 }, BasicPx21DataHelper.getAdressTonNpi("72345", true, true));
		assertEquals(BasicPx21DataHelper.ADDRESS_TYPE_ALPHA, BasicPx21DataHelper.getAddressType("ACME", true, true));
		// Letters make the address alphanumeric, with TON/NPI 5, 0.
		assertArrayEquals(new byte[] { 5, 0 }, BasicPx21DataHelper.getAdressTonNpi("ACME", true, true));
	}
}
