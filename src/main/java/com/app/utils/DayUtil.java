package com.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates are stored as epoch milliseconds (local time zone), so every date column, updated-at
 * column and LastDate() compare and sort as numbers. Text that does not parse gives 0.
 */
public class DayUtil {
    static final String DATE = "yyyy-MM-dd", DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    static long toLong(String text, String... formats) {
        if (text != null) {
            for (String f : formats) {
                try {
                    return new SimpleDateFormat(f).parse(text.trim()).getTime();
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        return 0;
    }

    static String format(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a bare "yyyy-MM-dd", taken as its midnight) to milliseconds. */
    public static long updatedATStringtoInteger(String text) {
        return toLong(text, DATE_TIME, DATE);
    }

    /** "yyyy-MM-dd" to the milliseconds of that day's midnight; any time part is ignored. */
    public static long dateStringtoInteger(String text) {
        return toLong(text, DATE);
    }

    /** An event's "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm:ss") to milliseconds. */
    public static long eventDateStringtoInteger(String text) {
        return toLong(text, DATE_TIME, DATE);
    }

    public static String dateIntToString(long time) {
        return format(time, DATE);
    }

    /** {"yyyy-MM-dd", "HH:mm"} */
    public static String[] eventDateIntToString(long time) {
        return new String[]{format(time, DATE), format(time, "HH:mm")};
    }

    public static String updatedATIntToString(long time) {
        return format(time, DATE_TIME);
    }

    /** Now less one day: an end date (even a bare date) after it has not yet passed. */
    public static long LastDate() {
        return System.currentTimeMillis() - 24L * 60 * 60 * 1000;
    }

    /** "st", "nd", "rd" or "th" for a day of the month such as "03". */
    public static String getDayExt(String day) {
        int d = Integer.parseInt(day.trim());
        if (d % 100 / 10 == 1) return "th";
        switch (d % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
