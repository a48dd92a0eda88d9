package firmware;

/** The answer of FirmwareCheckUtils.checkDevicePort. */
public interface FirmwareCheckCallback {
    void onResult(boolean hasPort80);
}
