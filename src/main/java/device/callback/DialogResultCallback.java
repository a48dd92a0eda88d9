package device.callback;

/** The text a device dialog returns (a name, a MAC id, a command result). */
public interface DialogResultCallback {
    void onResult(String result);
}
