package alarmmodel;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An alarm time being picked (hour, minute, AM/PM) and its conversion to the UTC "yyyy-MM-dd HH:mm:ss" the device
 * stores: the hour and minute on the device's current date, or the next day when that moment has passed.
 */
public class AlarmRequest {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private String hour = "0";
    private String minute = "0";
    private boolean am = true;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public boolean isAm() {
        return am;
    }

    public void setAm(boolean am) {
        this.am = am;
    }

    /** deviceDateTime: the device's local "yyyy-MM-dd HH:mm:ss"; the phone's time zone is taken as the device's. */
    public String toUtcTime(Context context, String deviceDateTime) {
        Calendar now = Calendar.getInstance();
        try {
            Date device = new SimpleDateFormat(FORMAT, Locale.ROOT).parse(deviceDateTime);
            if (device != null) {
                now.setTime(device);
            }
        } catch (ParseException | NullPointerException e) {
            // the phone's clock stands in for the device's
        }
        Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, toInt(hour));
        alarm.set(Calendar.MINUTE, toInt(minute));
        alarm.set(Calendar.SECOND, 0);
        if (alarm.before(now)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat utc = new SimpleDateFormat(FORMAT, Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(alarm.getTime());
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
