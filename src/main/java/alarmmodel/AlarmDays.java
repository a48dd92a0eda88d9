package alarmmodel;

/**
 * The week days an alarm repeats on: bit i set means day i (0 = Monday ... 6 = Sunday), carried in the alarm's
 * DaysSpecial as a two-digit hex mask (e.g. "7F" every day, "00" once).
 */
public class AlarmDays {

    private static final int ALL_DAYS = 0x7F;
    private int mask;

    public void setDaysSpecial(String daysSpecial) {
        try {
            mask = daysSpecial == null || daysSpecial.trim().isEmpty() ? 0 : Integer.parseInt(daysSpecial.trim(), 16) & ALL_DAYS;
        } catch (NumberFormatException e) {
            mask = 0;
        }
    }

    public String getDaysValue() {
        return String.format("%02X", mask);
    }

    public void enableDay(int day) {
        mask |= 1 << day;
    }

    public void disableDay(int day) {
        mask &= ~(1 << day);
    }

    public boolean isDayEnabled(int day) {
        return (mask & (1 << day)) != 0;
    }

    public boolean isOnce() {
        return mask == 0;
    }

    public boolean isEveryDay() {
        return mask == ALL_DAYS;
    }

    public void reset() {
        mask = 0;
    }
}
