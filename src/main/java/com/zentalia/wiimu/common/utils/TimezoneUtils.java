package com.zentalia.wiimu.common.utils;

import java.util.TimeZone;

/** The phone's time zone as the device commands carry it: an offset from UTC in hours (e.g. 5.5). */
public class TimezoneUtils {

    /** The current offset in hours, daylight saving included. */
    public static float getPhoneTimezone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** The daylight-saving share of the current offset in milliseconds; 0 when none applies now. */
    public static int getDstOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.inDaylightTime(new java.util.Date()) ? tz.getDSTSavings() : 0;
    }

    /** The offset in hours: with dst, the current one; without, the standard (raw) one. */
    public static float getTimezoneOffset(boolean dst) {
        return dst ? getPhoneTimezone() : TimeZone.getDefault().getRawOffset() / 3600000f;
    }
}
