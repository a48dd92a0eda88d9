package com.zentalia.wiimu.common.utils;

import com.galsaza.utils.TimeFormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Time text for logs: the date in DateUtils' default pattern; durations as "mm:ss" / "hh:mm:ss". */
public abstract class TimeUtils {

    public static String formatTime(Date date) {
        return DateUtils.formatDate(date);
    }

    public static String formatCalendar(Calendar calendar) {
        return formatTime(calendar.getTime());
    }

    public static String formatDuration(int duration, TimeUnit unit) {
        return TimeFormatUtils.formatDuration(unit.toSeconds(duration));
    }
}
