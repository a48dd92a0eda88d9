/*
 * Works out when an alarm should next fire from an hour and minute. It uses today's date, and
 * takes the current time from the device clock or from a supplied "H:M:S" string. The alarm hour
 * first goes through the 12-hour conversion. In most branches the hour and minute are then
 * compared with now to decide whether to move the date one day forward before they are set.
 */
package app.alarm2;

import android.content.Context;

import java.util.Calendar;

public class AlarmTimeCalculator {

    /**
     * Outside 24-hour mode, 12 is added with no check, so 7 becomes 19. The context argument is
     * never read.
     */
    private int toTwentyFourHour(boolean isTwentyFourH, int hour, Context context) {
        if (isTwentyFourH) {
            return hour;
        } else {
            hour = hour + 12;
        }

        return hour;
    }

    private int normalizeMinute(boolean isTwentyFourH, int min) {
        return min;
    }

    public Calendar nextAlarmTime(boolean isTwentyFourH, int hour, int min, String time, Context context) {
        Calendar cal1 = Calendar.getInstance();
        int curh = cal1.get(Calendar.HOUR_OF_DAY);// 小时
        int curmin = cal1.get(Calendar.MINUTE);// 分
        cal1.set(Calendar.SECOND, 0);// 秒

        int ampm = cal1.get(Calendar.AM_PM);
        boolean isAm = ampm == Calendar.AM;

        // get the current device time
        if (time != null && time.length() > 2) {
            // A string such as "07:05:30" splits into three parts. Only hours and minutes are
            // used, and am/pm is then re-derived as hour below 12. Any other part count keeps the
            // device clock, and a non-numeric part throws NumberFormatException out of this
            // method.
            String[] tArr = time.split(":");
            if (tArr != null && tArr.length == 3) {
                curh = Integer.parseInt(tArr[0]);
                curmin = Integer.parseInt(tArr[1]);

                if (curh < 12) {
                    isAm = true;
                } else {
                    isAm = false;
                }
            }

        }

        int alarmHour = toTwentyFourHour(isTwentyFourH, hour, context);
        int alarmMin = normalizeMinute(isTwentyFourH, min);

        // In the morning, only 24-hour mode checks whether the alarm time has passed. A 12-hour
        // alarm is set on today's date as it is.
        if (isAm) {
            // 按照当前时间下alarm已经过了则顺延到明天
            if (isTwentyFourH) {
                if (curh > alarmHour) {
                    cal1.add(Calendar.DATE, 1);
                } else if (curh == alarmHour) {
                    if (curmin > alarmMin) {
                        cal1.add(Calendar.DATE, 1);
                    }
                }
            }

            cal1.set(Calendar.HOUR_OF_DAY, alarmHour);
            cal1.set(Calendar.MINUTE, alarmMin);

        } else {
            // Both modes compare the hour first, then the minute, and an equal minute stays on
            // today. Example: now 14:40 with alarm 14:30 gives 40 > 30, so the date moves to
            // tomorrow.
            if (isTwentyFourH) {
                // 下午的set alarm已经过了则顺延到明天
                if (curh > alarmHour || (curh == alarmHour && curmin > alarmMin)) {
                    cal1.add(Calendar.DATE, 1);
                }
            } else {
                if (curh > alarmHour) {
                    cal1.add(Calendar.DATE, 1);
                } else if (curh == alarmHour) {
                    if (curmin > alarmMin) {
                        cal1.add(Calendar.DATE, 1);
                    }
                }
            }

            cal1.set(Calendar.HOUR_OF_DAY, alarmHour);
            cal1.set(Calendar.MINUTE, alarmMin);

        }

        return cal1;
    }

}
