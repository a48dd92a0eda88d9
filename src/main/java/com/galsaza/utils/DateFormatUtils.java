package com.galsaza.utils;

import java.text.DateFormat;
import java.util.Date;

/** Firmware release dates ("yyyyMMdd", as the device reports them) and day labels. */
public abstract class DateFormatUtils {

    /**
     * Whether the release date is the given date or earlier. Only the first eight digits of each
     * count, so "20170321" and "2017-03-21" compare alike; a release without eight digits is not
     * on or before anything.
     */
    public static boolean isDateOnOrBefore(String release, String date) {
        String a = digits(release);
        String b = digits(date);
        if (a.length() < 8 || b.length() < 8) {
            return false;
        }
        return a.substring(0, 8).compareTo(b.substring(0, 8)) <= 0;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The day in the default locale's medium date style. */
    public static String formatDay(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
