/*
 * Checks that DateTimeHelper builds the same millisecond value from the same date fields, and that
 * its Calendar forms agree with the long form. It also checks that adding seconds, minutes and
 * hours shifts a long by exact millisecond amounts, and that the Calendar overloads change and
 * return the instance they are given.
 */
package ndp.offline_common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;

import org.junit.Test;

public class DateTimeHelperTest
{
	@Test
	public void equalInputsGiveEqualResults() throws Exception
	{
		long lFirst = DateTimeHelper.getTimeInMilliseconds(2020, Calendar.FEBRUARY, 29, 13, 45, 30);
		Thread.sleep(7);
		// A 7 ms pause must not change the result, so the current time's milliseconds do not leak
		// into it.
		assertEquals(lFirst, DateTimeHelper.getTimeInMilliseconds(2020, Calendar.FEBRUARY, 29, 13, 45, 30));
		// The milliseconds part is zero.
		assertEquals(0, lFirst % 1000);
		assertEquals(lFirst, DateTimeHelper.getTimeInCalendar(2020, Calendar.FEBRUARY, 29, 13, 45, 30).getTimeInMillis());
		assertEquals(lFirst, DateTimeHelper.getTimeInCalendar(lFirst).getTimeInMillis());
	}

	@Test
	public void addsSecondsMinutesAndHours()
	{
		long lTime = DateTimeHelper.getCurrentTimeInMilliseconds();
		// 10 s = 10000 ms, -3 min = -180000 ms, 2 h = 7200000 ms.
		assertEquals(lTime + 10000L, DateTimeHelper.addSeconds(lTime, 10));
		assertEquals(lTime - 180000L, DateTimeHelper.addMinutes(lTime, -3));
		assertEquals(lTime + 7200000L, DateTimeHelper.addHours(lTime, 2));

		Calendar c = DateTimeHelper.getTimeInCalendar(lTime);
		// The same Calendar is returned, changed in place, so the three calls add up.
		assertSame(c, DateTimeHelper.addSeconds(c, 10));
		DateTimeHelper.addMinutes(c, -3);
		DateTimeHelper.addHours(c, 2);
		// Net shift is 10000 − 180000 + 7200000 = 7030000 ms.
		assertEquals(lTime + 10000L - 180000L + 7200000L, c.getTimeInMillis());
	}
}
