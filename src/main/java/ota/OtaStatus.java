/*
 * Holds one snapshot of a device firmware upgrade: a status code, an overall progress value,
 * per-stage percentages for download, update and reboot, a timestamp, a remaining-time estimate
 * and a timeout flag. fromJson builds a snapshot from JSON text holding status and progress, and
 * returns null with a log entry when either key is absent or the text does not parse. The stage
 * percentages, timestamp, remaining time and timeout flag are filled in afterwards through setters
 * or the public fields. The query methods read these fields to report failure, timeout and
 * completion.
 */
package ota;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public class OtaStatus {

    private int status;
    private int progress;

    public OtaStatus() {
    }

    public OtaStatus(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    private int downloadPercent = 0;
    private int updatePercent = 0;
    private int rebootPercent = 0;

    /**
     * -1 until a timestamp is set.
     */
    public long timestamp = -1L;

    /** The estimated time left until the upgrade is done, in ms; 0 while unknown. */
    private long remainingTimeMs = 0L;

    public long getRemainingTimeMs() {
        return remainingTimeMs;
    }

    public void setRemainingTimeMs(long remainingTimeMs) {
        this.remainingTimeMs = remainingTimeMs;
    }

    /** Set when the device did not come back from its reboot in time. */
    public boolean timedOut;

    public static OtaStatus fromJson(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Both keys must be present; getInt also throws when a value cannot be read as an int,
            // which is caught below. All other fields keep their defaults.
            if(jsonObject.has("status") && (jsonObject.has("progress"))){
                int status = jsonObject.getInt("status");
                int progress = jsonObject.getInt("progress");
                return new OtaStatus(status, progress);
            }else{
                Logger2.e("FIRMWARE-UPDATE", "OTAStatus convert error has no status or progress");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.e("FIRMWARE-UPDATE", "OTAStatus convert error " + e.getLocalizedMessage());
            return null;
        }
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public int getProgress() {
        return progress;
    }

    public int getRebootPercent() {
        return rebootPercent;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdatePercent() {
        return updatePercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRebootPercent(int rebootPercent) {
        this.rebootPercent = rebootPercent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatePercent(int updatePercent) {
        this.updatePercent = updatePercent;
    }

    /**
     * Returns the same value as getStatus.
     */
    public int statusCode() {
        return status;
    }

    /** The first stage: the image fetched and sent to the device (progress). */
    public int downloadProgress() {
        return progress;
    }

    public int upgradeProgress() {
        // Reads updatePercent, not progress; progress is returned by downloadProgress.
        return updatePercent;
    }

    public int rebootProgress() {
        return rebootPercent;
    }

    /** Codes 2, 5 and 9 end the upgrade as failed (as the OTA pages read them). */
    public boolean isFailed() {
        return status == 2 || status == 5 || status == 9;
    }

    public boolean isTimeout() {
        return timedOut;
    }

    /** The device is back online after its reboot. */
    public boolean isComplete() {
        // True once rebootPercent reaches 100, so any larger value counts too.
        return rebootPercent >= 100;
    }

    @Override
    public String toString() {
        // Leaves out the timestamp, remaining time and timeout flag.
        return "OTAStatus{" +
                "status=" + status +
                ", progress=" + progress +
                ", downloadPercent=" + downloadPercent +
                ", updatePercent=" + updatePercent +
                ", rebootPercent=" + rebootPercent +
                '}';
    }
}
