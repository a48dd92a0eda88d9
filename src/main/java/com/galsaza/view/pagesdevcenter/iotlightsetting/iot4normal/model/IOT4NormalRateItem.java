/*
 * Holds one rate row of the light's time switch list as plain bean state: the inherited type, 1 or
 * 3 for rate rows, picks its layout, and the text fields start empty rather than null.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A rate row: the rate text, a clock time (hour, minute) and its am/pm label.
 */
public class IOT4NormalRateItem extends IOT4NormalTimeLightSwitchItem {
    private String rate = "";
    /**
     * Hour and minute are stored as given; nothing here checks their range or ties them to apm.
     */
    private int hour;
    private int mintue;
    private String apm = "";

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMintue() {
        return mintue;
    }

    public void setMintue(int mintue) {
        this.mintue = mintue;
    }

    public String getApm() {
        return apm;
    }

    public void setApm(String apm) {
        this.apm = apm;
    }
}
