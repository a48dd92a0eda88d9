package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's Alexa alarm settings (tone count and id, pre-wake, volume) and its alarms
 * (AlarmStatusInfoItem). Also posted on the EventBus when the alarms change.
 */
public class AlexaAlarmItem {
    private int tonecount;
    private int toneid;
    private int prewake;
    private int volume;
    private List mAlarmsList = new ArrayList<>();

    public int getTonecount() {
        return tonecount;
    }

    public void setTonecount(int tonecount) {
        this.tonecount = tonecount;
    }

    public int getToneid() {
        return toneid;
    }

    public void setToneid(int toneid) {
        this.toneid = toneid;
    }

    public int getPrewake() {
        return prewake;
    }

    public void setPrewake(int prewake) {
        this.prewake = prewake;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public List getmAlarmsList() {
        return mAlarmsList;
    }

    public void setmAlarmsList(List mAlarmsList) {
        this.mAlarmsList = mAlarmsList;
    }
}
