/*
 * Records the outcome of one repair attempt in plain mutable fields with no logic; each getter
 * returns what its setter last stored.
 */
package com.galsaza.presenter.autotrack;

/** The outcome of a device repair attempt, for tracking (TrackReporter.reportRecoverDeviceDiscovery). */
public class RepairTrackItem {
    /**
     * The three ints (multicastfind, result, automaticrecovery) default to 0, so a value never set
     * reads the same as one set to 0.
     */
    private int multicastfind;
    private int result;
    private String type;
    private String casecode;
    /**
     * The recovery id and case code are strings kept as given, and read as null until set.
     */
    private String recoverid;
    private int automaticrecovery;

    public int getMulticastfind() {
        return multicastfind;
    }

    public void setMulticastfind(int multicastfind) {
        this.multicastfind = multicastfind;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCasecode() {
        return casecode;
    }

    public void setCasecode(String casecode) {
        this.casecode = casecode;
    }

    public String getRecoverid() {
        return recoverid;
    }

    public void setRecoverid(String recoverid) {
        this.recoverid = recoverid;
    }

    public int getAutomaticrecovery() {
        return automaticrecovery;
    }

    public void setAutomaticrecovery(int automaticrecovery) {
        this.automaticrecovery = automaticrecovery;
    }
}
