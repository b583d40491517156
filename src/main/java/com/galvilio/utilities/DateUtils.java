/*
 * Static helpers for epoch-second arithmetic, ISO-8601-style date and time strings, and weekday
 * lookups. The current time comes from System.currentTimeMillis truncated to whole seconds, and
 * the floor and interval helpers work on that value with modulo arithmetic. The Date-based
 * formatting overloads wrap the Date in Calendar.getInstance(), so they render in the default time
 * zone; getDateTimeStamp switches its Calendar to UTC first. All zero padding goes through
 * intToStringPad.
 */
package com.galvilio.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    /**
     * Selects whether getTimeStamp appends a three-digit millisecond part.
     */
    public enum timeStampFormat
    {
        INCLUDE_MS,
        DONT_INCLUDE_MS
    }

    public static final int ONE_HOUR_IN_SECONDS = 60 * 60;
    public static final int ONE_DAY_IN_SECONDS = 24 * 60 * 60;

    /**
     * Margin, in seconds, that getIntervalToHour keeps before the top of the hour.
     */
    private static final int LAST_UPDATE_BEFORE_HOUR_SECONDS = 10;

    public static int getTimeInSecondsFloorHour()
    {
        final int time = DateUtils.getTimeInSeconds();
        // Subtracting the remainder rounds down to a whole hour since the epoch, e.g. 7265 gives
        // 7265 - 65 = 7200.
        return time - time % ONE_HOUR_IN_SECONDS;
    }

    public static int getTimeInSecondsFloorDay()
    {
        final int time = DateUtils.getTimeInSeconds();
        // Day boundaries fall on multiples of 86400 epoch seconds, which are UTC midnights, not
        // local ones.
        return time - time % ONE_DAY_IN_SECONDS;
    }

    public static int getTimeInSeconds()
    {
        // Integer division drops the milliseconds, so the value is in whole seconds since the
        // epoch.
        return (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * Convert from ISO 8601 date format (e.g., 2012-07-17T21:54:20) to epoch time
     *
     * @param dateString the date string
     * @return the time in seconds; -1 if an error occurred
     */
    public static int getTimeInSeconds(String dateString)
    {
        // The input must split into exactly one date part and one time part around 'T', otherwise
        // the method returns -1.
        String date_and_time[] = dateString.split("T");
        if(date_and_time.length != 2)
        {
            return -1;
        }

        String date[] = date_and_time[0].split("-");
        String time[] = date_and_time[1].split(":");

        if(date.length != 3 || time.length != 3)
        {
            return -1;
        }

        // The fields are read in the default time zone, and the lenient default Calendar rolls
        // out-of-range values over, e.g. month 13 becomes January of the next year.
        Calendar c = Calendar.getInstance();

        // Each piece must parse as a plain integer; a suffix such as "20Z" or "20.5" throws
        // NumberFormatException and yields -1.
        try
        {
            c.set(Calendar.YEAR, Integer.valueOf(date[0]));
            c.set(Calendar.MONTH, Integer.valueOf(date[1]) - 1); // subtract one because Calendar months are zero indexed
            c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
            c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
            c.set(Calendar.MINUTE, Integer.valueOf(time[1]));
            c.set(Calendar.SECOND, Integer.valueOf(time[2]));
        }
        catch(NumberFormatException e)
        {
            return -1;
        }

        return (int)(c.getTimeInMillis() / 1000);
    }

    /**
     * Left-pads the decimal form of time with '0' up to length characters; longer values come back
     * unchanged, e.g. (7, 2) gives "07" and (123, 2) gives "123".
     */
    public static String intToStringPad(int time, int length)
    {
        String time_str = Integer.toString(time);
        if(time_str.length() < length)
        {
            StringBuilder sb = new StringBuilder(length);
            for(int i = 0; i < (length - time_str.length()); i++)
            {
                sb.append("0");
            }
            sb.append(time_str);
            time_str = sb.toString();
        }
        return time_str;
    }

    public static String getDateTimeStamp(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting the zone after the instant keeps the same moment but makes the fields read in
        // UTC, which the trailing "Z" relies on, e.g. 2012-07-17T21:54:20Z.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder(26 - 5);
        sb.append(getDateStamp(calendar));
        sb.append("T");
        sb.append(getTimeStamp(calendar));
        sb.append("Z");
        return sb.toString();
    }

    public static String getDateStamp(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDateStamp(calendar);
    }

    public static String getDateStamp(Calendar calendar)
    {
        StringBuilder sb = new StringBuilder(10);
        // The year is written unpadded; Calendar months are zero-based, hence the +1 on the next
        // field.
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        sb.append(intToStringPad(calendar.get(Calendar.MONTH) + 1, 2));
        sb.append("-");
        sb.append(intToStringPad(calendar.get(Calendar.DAY_OF_MONTH), 2));
        return sb.toString();
    }

    public static String getTimeStamp(Date date)
    {
        return getTimeStamp(date, timeStampFormat.DONT_INCLUDE_MS);
    }

    public static String getTimeStamp(Date date, timeStampFormat format)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getTimeStamp(calendar, format);
    }

    public static String getTimeStamp(Calendar calendar)
    {
        return getTimeStamp(calendar, timeStampFormat.DONT_INCLUDE_MS);
    }

    /**
     * Writes HH:mm:ss on the 24-hour clock, plus .SSS when format is INCLUDE_MS, e.g.
     * 09:05:03.045.
     */
    public static String getTimeStamp(Calendar calendar, timeStampFormat format)
    {
        StringBuilder sb = new StringBuilder(8);
        sb.append(intToStringPad(calendar.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(":");
        sb.append(intToStringPad(calendar.get(Calendar.MINUTE), 2));
        sb.append(":");
        sb.append(intToStringPad(calendar.get(Calendar.SECOND), 2));
        if(format == timeStampFormat.INCLUDE_MS)
        {
            sb.append(".");
            sb.append(intToStringPad(calendar.get(Calendar.MILLISECOND), 3));
        }
        return sb.toString();
    }

    /**
     * Returns 0 to 23, read in the default time zone.
     */
    public static int get24HourInt(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static String getDayOfWeek(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The modulo maps Saturday (7) to 0 and leaves Sunday through Friday at 1 to 6.
        switch(c.get(Calendar.DAY_OF_WEEK) % 7) // Calendar.DAY_OF_WEEK is 1-indexed and starts with Sunday (Sunday is 1)
        {
            case 0:
                return "Sat";
            case 1:
                return "Sun";
            case 2:
                return "Mon";
            case 3:
                return "Tue";
            case 4:
                return "Wed";
            case 5:
                return "Thu";
            case 6:
                return "Fri";
        }
        throw new IllegalArgumentException("Unknown day of week " + c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Matches only full English day names, ignoring case, and returns the Calendar constant
     * (SUNDAY is 1); abbreviations such as "Mon" return -1.
     */
    public static int getDayOfWeek(String str)
    {
        if(str.equalsIgnoreCase("sunday"))
        {
            return Calendar.SUNDAY;
        }
        if(str.equalsIgnoreCase("monday"))
        {
            return Calendar.MONDAY;
        }
        if(str.equalsIgnoreCase("tuesday"))
        {
            return Calendar.TUESDAY;
        }
        if(str.equalsIgnoreCase("wednesday"))
        {
            return Calendar.WEDNESDAY;
        }
        if(str.equalsIgnoreCase("thursday"))
        {
            return Calendar.THURSDAY;
        }
        if(str.equalsIgnoreCase("friday"))
        {
            return Calendar.FRIDAY;
        }
        if(str.equalsIgnoreCase("saturday"))
        {
            return Calendar.SATURDAY;
        }
        return -1;
    }

    /**
     * Returns the seconds until the next wake-up. This is the next multiple of interval within the
     * hour, or 10 seconds before the hour when the interval would cross it; a non-positive
     * interval gives -1.
     */
    public static long getIntervalToHour(int interval)
    {
        int current = getTimeInSeconds() % ONE_HOUR_IN_SECONDS;

        if(interval <= 0)
        {
            return -1;
        }

        // With interval 300 at 3500 seconds into the hour, 3800 crosses the hour, so 3600 - 3500 -
        // 10 = 90 is returned; at 3595 the margin has already passed and the full 300 is returned.
        if((current + interval) >= ONE_HOUR_IN_SECONDS)
        {
            if((current + LAST_UPDATE_BEFORE_HOUR_SECONDS) < ONE_HOUR_IN_SECONDS)
            {
                return ONE_HOUR_IN_SECONDS - current - LAST_UPDATE_BEFORE_HOUR_SECONDS;
            }
            else
            {
                return interval;
            }
        }
        else
        {
            // Aligns to multiples of interval, e.g. at 1000 seconds with interval 300 this gives
            // 300 - 100 = 200, landing on 1200.
            return interval - (current % interval);
        }
    }
}
