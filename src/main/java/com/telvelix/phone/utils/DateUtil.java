package com.telvelix.phone.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    /** The date the given number of seconds after date. */
    public static Date addTime(Date date, Long seconds) {
        return new Date(date.getTime() + TimeUnit.SECONDS.toMillis(seconds));
    }

    /** to minus from, in the unit given (negative when to is earlier). */
    public static long getDateDiff(Date from, Date to, TimeUnit unit) {
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }
}
