package com.galsaza.model;

import java.util.Locale;

/** Formats and parses the play times the speaker reports (in seconds, or as "h:mm:ss"). */
public class DlnaPlayerStatus {
    /** seconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String getTimeTick(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String getTimeTotal(long seconds) {
        return getTimeTick(seconds);
    }

    /** A duration given as seconds or as "h:mm:ss". */
    public static String getTimeTotal(String duration) {
        if (duration == null || duration.trim().length() == 0) return getTimeTick(0);
        if (duration.contains(":")) return getTimeTick(fromTimeString(duration));
        try {
            return getTimeTick((long) Double.parseDouble(duration.trim()));
        } catch (NumberFormatException e) {
            return getTimeTick(0);
        }
    }

    /** "h:mm:ss", "mm:ss" or "ss" (fractions of a second are dropped) in seconds; 0 if unreadable. */
    public static long fromTimeString(String time) {
        if (time == null) return 0;
        long total = 0;
        try {
            for (String part : time.trim().split(":")) {
                total = total * 60 + (long) Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }
}
