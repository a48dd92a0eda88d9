/*
 * Wraps SimpleDateFormat with a fixed US locale and the default time zone. Each formatting or
 * parsing call builds its own formatter, so calls never share one. Null dates format to null and
 * read as field 0.
 */
package com.zentalia.wiimu.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Formats and parses dates by pattern and reads their fields; unparsable text gives null. */
public abstract class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getCurrentDateTime(String pattern) {
        return format(new Date(), pattern);
    }

    public static Date parse(String text, String pattern) {
        if (text == null || pattern == null) return null;
        try {
            // A ParseException becomes null, but an invalid pattern still throws
            // IllegalArgumentException from the constructor.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    /** Re-formats text from one pattern to another; unparsable text is returned as it is. */
    public static String convertDateFormat(String text, String fromPattern, String toPattern) {
        Date date = parse(text, fromPattern);
        return date == null ? text : format(date, toPattern);
    }

    public static int yearOf(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 1 for January. */
    public static int monthOf(Date date) {
        // Calendar months count from 0, so one is added. The null check comes first, so a null
        // date gives 0, not 1.
        return date == null ? 0 : field(date, Calendar.MONTH) + 1;
    }

    public static int dayOf(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static int field(Date date, int field) {
        if (date == null) return 0;
        // Calendar.getInstance uses the default time zone and locale, so the fields follow the
        // device settings.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }
}
