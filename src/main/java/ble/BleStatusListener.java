/*
 * Receives numeric connection states, plus status codes with messages.
 */
package ble;

public interface BleStatusListener {

    void onState(int state);
    void onStatus(int code, String msg);
}
