package com.galsaza.utils;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Track durations and release dates as the music lists show them. */
public abstract class TimeFormatUtils {

    /** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String formatDuration(long seconds) {
        long hour = seconds / 3600;
        long min = seconds % 3600 / 60;
        long sec = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    /**
     * A release date given as "yyyy-MM-dd" (anything after the date, such as a time, is ignored)
     * in the medium date style of the resources' locale; text that is no such date comes back as is.
     */
    public static String formatVeltabexDate(String releasedAt, Resources resources) {
        if (releasedAt == null || releasedAt.length() < 10) {
            return releasedAt == null ? "" : releasedAt;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releasedAt.substring(0, 10));
            Locale locale = resources == null ? Locale.getDefault() : resources.getConfiguration().locale;
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
        } catch (ParseException e) {
            return releasedAt;
        }
    }
}
