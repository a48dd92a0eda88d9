package com.zentalia.wiimu.common.utils;

import java.util.Date;

/** Time text for logs: the date in DateUtils' default pattern. */
public abstract class TimeUtils {

    public static String formatTime(Date date) {
        return DateUtils.formatDate(date);
    }
}
