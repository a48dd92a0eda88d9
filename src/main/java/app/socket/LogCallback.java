package app.socket;

/** Receives the device socket's log lines (DeviceLog). */
public interface LogCallback {
    void log(String tag, String msg);
}
