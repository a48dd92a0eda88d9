/*
 * Parses a "start~end" string into start and end Dates with a given pattern and formats them for
 * display. Two fixed ranges, one for the Japanese locale and one for the rest, decide through
 * isExpired whether the activity has ended. DateRange renders day ranges as the start's month name
 * with day numbers, and TimeExpression renders "HH:mm:ss" ranges as 12-hour AM/PM text; both
 * override toString, which is how ActivityItem gets its text.
 */
package com.galsaza.view.activity.model;

import com.zentalia.wiimu.common.utils.DateUtils;
import com.zentalia.wiimu.common.utils.LocaleUtils;
import com.zentalia.wiimu.common.utils.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.AppUtils2;

public class ActivityRange implements Serializable {
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String SEPARATOR = "~";
    /**
     * Built once at class load from constant strings; isExpired picks one by locale.
     */
    private static final ActivityRange JAPAN;
    private static final ActivityRange OTHERS;
    private static final String FORMAT_TIME = "HH:mm:ss";

    static {
        JAPAN = new ActivityRange(createOriginRange("2023-10-14", "2023-10-16"));
        OTHERS = new ActivityRange(createOriginRange("2023-10-10", "2023-10-12"));
    }

    private Date mStartDate;
    private Date mEndDate;

    private String mOriginRange;
    private String mDateFormat;

    public ActivityRange(String originRange) {
        this(originRange, FORMAT_DATE);
    }

    public ActivityRange(String originRange, String dateFormat) {
        this.mOriginRange = originRange;
        this.mDateFormat = dateFormat;
        initDate();
    }

    private static String createOriginRange(String startDate, String endDate) {
        return startDate + SEPARATOR + endDate;
    }

    private void initDate() {
        // The first piece is the start and the last the end; with no "~", or nothing after it, the
        // end stays null, and an empty start leaves the start null.
        String[] dateRange = mOriginRange.split(SEPARATOR);
        String startDateTxt = dateRange[0];
        String endDateTxt = (dateRange.length >= 2) ? dateRange[dateRange.length - 1] : "";

        if (AppUtils2.isNotEmpty(startDateTxt)) {
            this.mStartDate = DateUtils.parseDate(startDateTxt, this.mDateFormat);
        }

        if (AppUtils2.isNotEmpty(endDateTxt)) {
            this.mEndDate = DateUtils.parseDate(endDateTxt, this.mDateFormat);
        }

    }

    /**
     * 活动是否过期
     */
    public static boolean isExpired() {
        // Expired from the end Date's instant onward; a missing end gives 0, so the activity
        // always counts as expired.
        var range = LocaleUtils.isJapanLocale() ? JAPAN : OTHERS;
        var now = System.currentTimeMillis();
        return now >= range.getEndTimeMills();
    }

    public static String toDateExpression(String dateRange) {
        return new DateRange(dateRange).toString();
    }

    public static String toTimeExpression(String timeRange) {
        return new TimeExpression(timeRange, FORMAT_TIME).toString();
    }

    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * 0 when the end was absent or not parsed.
     */
    public long getEndTimeMills() {
        return mEndDate == null ? 0 : mEndDate.getTime();
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public long getStartTimeMills() {
        return mStartDate == null ? 0 : mStartDate.getTime();
    }

    @Override
    public String toString() {
        return "";
    }

    static class DateRange extends ActivityRange {
        private Calendar mCalendar;

        public DateRange(String originRange) {
            super(originRange);
            this.mCalendar = Calendar.getInstance();
        }

        /**
         * Full month name in US English whatever the device locale.
         */
        private String interpretMouth(Calendar calendar, Date date) {
            if (date != null) {
                calendar.setTime(date);
                return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
            }
            return "";
        }

        protected String interpretDate(Calendar calendar, Date date) {
            if (date != null) {
                calendar.setTime(date);
                return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
            }
            return "";
        }

        @Override
        public String toString() {
            // The three reads share one Calendar, and each call sets its time before reading. Days
            // 10 and 12 give the start's month name followed by " 10-12"; a missing end drops the
            // "-" part, and a range spanning two months still shows only the start's month.
            var date1 = interpretDate(mCalendar, getStartDate());
            var date2 = interpretDate(mCalendar, getEndDate());
            var mouth = interpretMouth(mCalendar, getStartDate());

            StringBuffer text = new StringBuffer();
            text.append(mouth);
            if (!StringUtils.isEmpty(date1)) {
                text.append(" ").append(date1);
            }
            if (!StringUtils.isEmpty(date2)) {
                text.append("-").append(date2);
            }
            return text.toString();
        }
    }

    static class TimeExpression extends ActivityRange {
        private Calendar mCalendar;

        public TimeExpression(String originRange, String dateFormat) {
            super(originRange, dateFormat);
            mCalendar = Calendar.getInstance();
        }

        /**
         * Hour 0 gives "12 AM", 12 gives "12 PM", 15 gives "3 PM".
         */
        private String hourString(int hour) {
            String thirdChar = "";
            if (hour >= 0 && hour < 12) {
                thirdChar = "AM";
            } else {
                thirdChar = "PM";
            }

            // 12-hour clock: midnight and noon show as 12
            int displayHour = hour % 12 == 0 ? 12 : hour % 12;
            return displayHour + " " + thirdChar;
        }

        protected String expressToHour(Date date) {
            if (date != null) {
                mCalendar.setTime(date);
                return hourString(mCalendar.get(Calendar.HOUR_OF_DAY));
            }
            return "";
        }

        @Override
        public String toString() {
            // "09:30:00~21:00:00" gives "9 AM - 9 PM", since minutes are dropped; a missing side
            // leaves an empty string beside " - ".
            return expressToHour(getStartDate()) + " - " + expressToHour(getEndDate());
        }
    }


}
