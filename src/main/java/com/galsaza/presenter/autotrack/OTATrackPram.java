/*
 * Holds one firmware update result as plain mutable fields with no checks; the versions and the
 * result are free text, and the two ints hold whatever codes the caller sets.
 */
package com.galsaza.presenter.autotrack;

/** One firmware update result, for tracking (TrackReporter.reportOta). */
public class OTATrackPram {
    private String deviceID;
    private String destVersion;
    private String currentVersion;
    private String project;
    private String result;
    /**
     * Both ints default to 0 when not set, so an unset type or status reads the same as a code of
     * 0.
     */
    private int type;
    /**
     * The underscore in ota_status carries into getOta_status and setOta_status, so a rename must
     * change all three.
     */
    private int ota_status;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDestVersion() {
        return destVersion;
    }

    public void setDestVersion(String destVersion) {
        this.destVersion = destVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOta_status() {
        return ota_status;
    }

    public void setOta_status(int ota_status) {
        this.ota_status = ota_status;
    }
}
