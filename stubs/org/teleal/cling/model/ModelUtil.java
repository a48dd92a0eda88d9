// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model;

import java.util.Locale;

public class ModelUtil {

    /** Seconds as "HH:MM:SS", the UPnP time form (e.g. 3725 -> "01:02:05"). */
    public static String toTimeString(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** "H:MM:SS" or "MM:SS" (fractions after a dot are dropped) to seconds. */
    public static long fromTimeString(String s) {
        if (s.contains(".")) s = s.substring(0, s.indexOf('.'));
        long seconds = 0;
        for (String part : s.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }
}
