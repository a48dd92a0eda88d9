/*
 * Builds small JSON payload strings: one with only a timestamp, and one that also carries an
 * errorCode. Both return an empty string if a JSONException occurs.
 */
package ble.event;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportPayloads {
    public static String buildTimestampJson(long timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Timestamp 1000 with errorCode 3 gives {"timestamp":1000,"errorCode":3}.
     */
    public static String buildErrorJson(long timestamp, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("errorCode", errorCode);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
