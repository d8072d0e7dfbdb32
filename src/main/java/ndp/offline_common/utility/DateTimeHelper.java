/*
 * Converts between calendar fields, epoch milliseconds and Calendar objects, and shifts times by
 * seconds, minutes or hours, each through Calendar.getInstance in the default time zone and
 * locale. The overloads that take a long build a fresh Calendar per call and return milliseconds.
 * The overloads that take a Calendar change the caller's object in place and return that same
 * object. No state is kept between calls.
 */
package ndp.offline_common.utility;

import java.util.Calendar;

public class DateTimeHelper {
    public static long getCurrentTimeInMilliseconds(){
        return System.currentTimeMillis();
    }

    /**
     * Fields are not range-checked, and getInstance's Calendar is lenient by default, so
     * out-of-range values roll over, for example month 12 with year 2020 gives January 2021.
     */
    public static long getTimeInMilliseconds(
            int year,
            int month,
            int dayOfMonth,
            int hourOfDay,
            int minute,
            int second){

        long timeInMilliseconds = 0;

        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the millisecond field from getInstance untouched, so it is cleared
        // to 0. Month is zero-based: 0 is January, 11 is December.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        timeInMilliseconds = calendar.getTimeInMillis();

        return timeInMilliseconds;
    }

    /**
     * Same zero-based month and zero milliseconds as getTimeInMilliseconds, in the default
     * time zone and locale.
     */
    public static Calendar getTimeInCalendar(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Gives a Calendar in the default zone set to the given epoch instant, milliseconds included.
     */
    public static Calendar getTimeInCalendar(long timeInMillisecond){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillisecond);

        return calendar;
    }

    /**
     * A negative count moves the time back, so addSeconds(90000, -90) returns 0.
     */
    public static long addSeconds(long time, int seconds){

        long resultInMilliseconds = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.add(Calendar.SECOND, seconds);
        resultInMilliseconds = calendar.getTimeInMillis();

        return resultInMilliseconds;
    }

    /**
     * Changes and returns the argument itself, so a caller that needs the original must clone it
     * first.
     */
    public static Calendar addSeconds(Calendar calendar, int seconds){
        calendar.add(Calendar.SECOND, seconds);
        return calendar;
    }

    /**
     * A negative count moves the time back.
     */
    public static long addMinutes(long time, int minutes){

        long resultInMilliseconds = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.add(Calendar.MINUTE, minutes);
        resultInMilliseconds = calendar.getTimeInMillis();

        return resultInMilliseconds;
    }

    public static Calendar addMinutes(Calendar calendar, int minutes){
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    public static long addHours(long time, int hours){
        long resultInMilliseconds = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.HOUR_OF_DAY, hours);

        resultInMilliseconds = calendar.getTimeInMillis();
        return resultInMilliseconds;
    }

    /**
     * Like the other Calendar overloads, this alters the argument rather than a copy.
     */
    public static Calendar addHours(Calendar calendar, int hours){
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }
}
