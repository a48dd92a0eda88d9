// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One alarm of a device: when (UTC time "yyyy-MM-dd HH:mm:ss", trigger, days), what (method and
 * context: a queue name or preset number), volume, play time in seconds ("0": no limit), enabled.
 */
public class AlarmInfo {

    public enum AlarmEnable { Enable, Disable }

    public enum AlarmTrigger { Cancel, Once, EveryDay, EveryWeek, EveryMonth }

    public enum AlarmMethod { Shell, PlayUrl, PlayQueue, PlayKeyMap, Auxin, Stop }

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String name = "";
    private String context = "";
    private AlarmMethod method = AlarmMethod.PlayQueue;
    private String deviceSource = "";
    private String volume = "";
    private String playTime = "0";
    private AlarmEnable enable = AlarmEnable.Enable;
    private AlarmTrigger trigger = AlarmTrigger.Once;
    private String daysSpecial = "";
    private String utcTime = "";

    /** A UTC time "yyyy-MM-dd HH:mm:ss" in this device's time zone, or null if it does not parse. */
    public static String utc2Local(String utcTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat(FORMAT, Locale.ROOT);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utc.parse(utcTime);
            return new SimpleDateFormat(FORMAT, Locale.ROOT).format(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public AlarmMethod getMethod() {
        return method;
    }

    public void setMethod(AlarmMethod method) {
        this.method = method;
    }

    public String getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(String deviceSource) {
        this.deviceSource = deviceSource;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = String.valueOf(volume);
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public AlarmEnable getEnable() {
        return enable;
    }

    public void setEnable(AlarmEnable enable) {
        this.enable = enable;
    }

    public AlarmTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(AlarmTrigger trigger) {
        this.trigger = trigger;
    }

    public String getDaysSpecial() {
        return daysSpecial;
    }

    public void setDaysSpecial(String daysSpecial) {
        this.daysSpecial = daysSpecial;
    }

    public String getUTCTime() {
        return utcTime;
    }

    public void setUTCTime(String utcTime) {
        this.utcTime = utcTime;
    }

    /** The alarm time in this device's time zone. */
    public String getLocalTime() {
        return utc2Local(utcTime == null ? null : utcTime.trim());
    }

    public AlarmInfo deepCopy() {
        AlarmInfo copy = new AlarmInfo();
        copy.name = name;
        copy.context = context;
        copy.method = method;
        copy.deviceSource = deviceSource;
        copy.volume = volume;
        copy.playTime = playTime;
        copy.enable = enable;
        copy.trigger = trigger;
        copy.daysSpecial = daysSpecial;
        copy.utcTime = utcTime;
        return copy;
    }

    @Override
    public String toString() {
        return "{Name=" + name + ", Context=" + context + ", Method=" + method + ", Trigger=" + trigger + ", Days="
            + daysSpecial + ", UTCTime=" + utcTime + ", Volume=" + volume + ", PlayTime=" + playTime + ", Enable="
            + enable + "}";
    }
}
