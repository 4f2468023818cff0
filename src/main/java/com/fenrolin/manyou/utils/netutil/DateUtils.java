/*
 * Converts between the backend's time strings and epoch milliseconds.
 */
package com.fenrolin.manyou.utils.netutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /** "yyyy-MM-dd HH:mm:ss" in milliseconds, 0 when it doesn't parse */
    public static long getSysTime(String time) {
        try {
            // Parsed in the device's default time zone. A string that doesn't match the pattern
            // gives 0, which callers can't tell apart from the epoch.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
