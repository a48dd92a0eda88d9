/*
 * Converts silent upgrade windows between local and device time and sends them to the device.
 * applyUpgradeWindow shifts each local "H:m" time by the current gap between UTC and local clock
 * time, then sends "start_end". utcToLocalTime maps a UTC "HH:mm" back to local time.
 * toScheduleString turns the device's JSON into "start-end", returning an empty string for
 * sentinel or missing windows.
 */
package app.upgrade;

import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;

import app.net.retry.ResponseCallback;

import logging.Logger2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a uniform way of activating and cancelling silent updates.
 */
public abstract class SilenceUpgradeUtil {

    public static void cancelUpgrade(DeviceItem deviceItem, ResponseCallback responseCallback) {
        Logger2.error("Log-Tag","SilenceUpgradeUtil:cancelUpgrade: 取消静默升级");
        // An empty window string is the cancel signal here.
        DeviceSettingAction.setMvRemoteSilenceUpdateTime(deviceItem, "", responseCallback);
    }

    /**
     * Translates UTC time to local time
     */
    public static String utcToLocalTime(String utcTime) {
        if (StringUtils.isBlank(utcTime)) {
            return "";
        }

        TimeZone uTimeZone = TimeZone.getTimeZone("UTC+0");
        TimeZone localTimeZone = TimeZone.getDefault();

        // Parsed against a zero-offset zone, so "23:0" means 23:00 UTC on the epoch day.
        DateFormat uDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        uDateFormat.setTimeZone(uTimeZone);

        DateFormat localDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        localDateFormat.setTimeZone(localTimeZone);

        Date udate = null;
        try {
            udate = uDateFormat.parse(utcTime);
            // Read with the zone's offset now, daylight time included: the offset
            // shiftByTimezoneOffset used when the time was sent.
            localDateFormat.setTimeZone(new SimpleTimeZone(localTimeZone.getOffset(System.currentTimeMillis()), localTimeZone.getID()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example at UTC+8: "23:0" gives "07:00"; the output is always zero-padded.
        return localDateFormat.format(udate);
    }

    /**
     * @param jsonListener = {"updateEnable":"1","start":"7:0","end":"7:41","week":"111"}
     */
    public static String toScheduleString(String jsonListener) {
        if (TextUtils.isEmpty(jsonListener))
            return "";

        String upgradeStartTime = "";
        String upgradeEndTime = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonListener);
            if (jsonObject.has("start") && jsonObject.has("end")) {
                upgradeStartTime = jsonObject.getString("start");
                upgradeEndTime = jsonObject.getString("end");
                // Both times must match a sentinel: "0:0" with "7:41" still yields "0:0-7:41".
                if ("0:0".equals(upgradeStartTime) && "0:0".equals(upgradeEndTime)) {  // 重置成0-0
                    return "";
                } else if ("-1:-1".equals(upgradeStartTime) && "-1:-1".equals(upgradeEndTime)) {   //重置成-1-1
                    return "";
                }
                String result = "";
                result += jsonObject.getString("start");
                result += "-" + jsonObject.getString("end");
                // Example from the doc comment: start "7:0" and end "7:41" give "7:0-7:41".
                return result;
            } else {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON also ends here with an empty string.
        return "";
    }

    private static String shiftByTimezoneOffset(String time) {
        TimeZone uTimeZone = TimeZone.getTimeZone("UTC+0");
        DateFormat uDateFormat = new SimpleDateFormat("HH:mm");
        uDateFormat.setTimeZone(uTimeZone);
        String utcTimeStr = uDateFormat.format(new Date());
        String[] uTime = utcTimeStr.split(":");

        Date date = new Date(System.currentTimeMillis());

        // Date.getHours uses the default zone, so both offsets are UTC minus local, read now.
        // Example at UTC+5:30 with local 12:00 and UTC 06:30: offsetHour is -6 and offsetMinute is
        // 30.
        int offsetHour = Integer.parseInt(uTime[0]) - date.getHours();
        int offsetMinute = Integer.parseInt(uTime[1]) - date.getMinutes();

        // Expects "H:m" with integer parts; any other shape throws from the split indexing or from
        // parseInt.
        String[] s = time.split(":");
        int sh = Integer.parseInt(s[0]) + offsetHour;
        int sm = Integer.parseInt(s[1]) + offsetMinute;

        // carry minutes that left 0..59 into the hour
        if (sm > 59) {
            sm -= 60;
            sh++;
        } else if (sm < 0) {
            sm += 60;
            sh--;
        }

        // One carry and one wrap are enough, because minutes stay within -59..118 and hours within
        // -24..47. Example: "7:0" at UTC+8 gives an hour of -1, which wraps to "23:0".
        if (sh > 23) {
            sh -= 24;
        } else if (sh < 0) {
            sh += 24;
        }
        // Not zero-padded: hour 7 with minute 5 prints as "7:5".
        return sh + ":" + sm;
    }

    public static void applyUpgradeWindow(DeviceItem device, String startTime, String endTime, ResponseCallback responseCallback) {
        String sh = shiftByTimezoneOffset(startTime);
        String eh = shiftByTimezoneOffset(endTime);
        // Example at UTC+8: "7:0" and "7:41" are sent as "23:0_23:41".
        DeviceSettingAction.setMvRemoteSilenceUpdateTime(device, sh + "_" + eh, responseCallback);
    }
}
