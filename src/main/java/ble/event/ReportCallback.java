/*
 * Callback that receives one report as event, detail and payload strings.
 */
package ble.event;

public interface ReportCallback {
    void report(String event, String detail, String payload);
}
