package alarmmodel;

/**
 * One repeat choice of an alarm: its label, and state non-zero when it is the chosen one.
 */
public class RateItem {
    public String name;
    public int state;
}
