package firmware;

import org.json.JSONObject;

/**
 * One report of the device's download/burn status: code 0 unknown, 1 downloading, 2 download failed, 3 writing,
 * 4 write finished, 5 write failed, 6 complete, 8 not in an upgrade. percent is the share of the current download
 * segment (segmentSize bytes starting at offset of totalSize); writtenBytes counts what is written to flash.
 */
public class UpgradeStatus {
    public int code;
    public int percent;
    public long offset;
    public long segmentSize;
    public long totalSize;
    public long writtenBytes;

    /** null when the text is no JSON object with a "status". */
    public static UpgradeStatus fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (!json.has("status")) {
                return null;
            }
            UpgradeStatus status = new UpgradeStatus();
            status.code = json.getInt("status");
            status.percent = json.optInt("progress");
            status.offset = json.optLong("offset");
            status.segmentSize = json.optLong("segmentSize");
            status.totalSize = json.optLong("totalSize");
            status.writtenBytes = json.optLong("writtenBytes");
            return status;
        } catch (Exception e) {
            return null;
        }
    }
}
