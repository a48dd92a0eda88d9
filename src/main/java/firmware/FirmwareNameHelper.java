package firmware;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

/**
 * Firmware versions as the screens show and compare them: the device reports its firmware with
 * the platform name in front ("Wiimu.4.2.8020"); what is shown is the version after it
 * ("4.2.8020"). A version without a name is kept as it is.
 */
public final class FirmwareNameHelper {

    private static final String STORE = "firmware";
    private static final String KEY_LAST_FIRMWARE = "last_upgraded_firmware";

    private FirmwareNameHelper() {
    }

    /** The version without the leading platform name; "" for null. */
    public static String removeName(String firmware) {
        if (firmware == null) {
            return "";
        }
        int dot = firmware.indexOf('.');
        if (dot > 0 && !firmware.substring(0, dot).matches(".*\\d.*")) {
            return firmware.substring(dot + 1);
        }
        return firmware;
    }

    public static String formatVersion(String firmware) {
        return removeName(firmware);
    }

    public static String getFwname(String firmware) {
        return removeName(firmware);
    }

    public static String getFwName(String firmware) {
        return removeName(firmware);
    }

    public static String getFirmwareName(String firmware) {
        return removeName(firmware);
    }

    /** The device's new firmware version, or its current one when no new version ("" or "0") is known. */
    public static String getNewVersion(DeviceItem device) {
        String version = formatVersion(device.devStatus.NewVer);
        if (TextUtils.isEmpty(version) || version.equals("0")) {
            version = formatVersion(device.devStatus.firmware);
        }
        return version;
    }

    public static String fromProperty(DeviceProperty property) {
        return property == null ? "" : formatVersion(property.firmware);
    }

    /** Keeps the firmware an upgrade has just brought the device to. */
    public static void saveFirmware(String firmware) {
        SPUtils.getInstance(STORE).put(KEY_LAST_FIRMWARE, firmware == null ? "" : firmware);
    }
}
