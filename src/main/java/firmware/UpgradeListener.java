package firmware;

/** What FirmwareUpgrader reports while a device downloads and writes its new firmware. */
public interface UpgradeListener {
    void onStart();

    void onStartFailed();

    /** The device does not know the upgrade command: the caller goes on with UpgradeCommandHelper. */
    void onUpdateNoCmd();

    void onUpdate(UpgradeStatus status, String deviceName);

    void onUpdateFailed(UpgradeStatus status, String deviceName);

    void onTimeout();

    void onCompleted();
}
