/*
 * Normalizes device identifiers and turns device state into display strings, all through one
 * shared instance from getInstance. The UUID helpers work as a pair. groupUuid cuts a
 * 'uuid:'-prefixed UUID down to its first 24 hex digits in upper case, and toUuidUrn expands a
 * 24-character value back into 'uuid:' form. toPlainUuid only strips the prefix and dashes, and
 * isSameDeviceName relies on it before comparing names. The other methods read DeviceItem fields
 * to label the play medium, classify the track source, parse a slave list from JSON and format a
 * sleep timer.
 */
package app.device;

import android.text.TextUtils;

import app.resources3.ResourceUtils;
import audio.SourceConstants;
import audiooutput2.AudioOutputClient;
import veltefen.DeviceSourceLabels;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {

    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to reach it, and the object keeps no state of its own.
     */
    private static DeviceHelper instance = new DeviceHelper();

    private DeviceHelper() {
        //empty
    }

    public static DeviceHelper getInstance() {
        return  instance;
    }

    /* Shortens a device UUID longer than 24 characters to 24 characters, without the "uuid:" prefix and "-" elements */
    public String groupUuid(String uuid) {
        // Null or empty input yields an empty string. Values of 24 characters or fewer come back
        // unchanged, case included.
        if (TextUtils.isEmpty(uuid)) {
            return "";
        } else if (uuid.length() > 24) {
            // Only the prefixed branch upper-cases the result. Example:
            // 'uuid:12345678-abcd-ef01-2345-6789abcdef01' loses the prefix and dashes, leaving 32
            // hex digits, and the first 24 are kept as '12345678ABCDEF0123456789'. The five
            // substrings are rejoined without separators, so the grouping adds no characters.
            String uuidString = uuid.toUpperCase(Locale.ENGLISH);
            String deviceUUIDPrefix = "UUID:".toUpperCase(Locale.ENGLISH);
            if (uuidString.startsWith(deviceUUIDPrefix)) {
                // replace removes the marker wherever it occurs, not only at the start.
                uuidString = uuidString.replace(deviceUUIDPrefix, "");
                uuidString = uuidString.replace("-", "");
                String output = String.format("%s%s%s%s%s",
                        uuidString.substring(0,8),
                        uuidString.substring(8,12),
                        uuidString.substring(12,16),
                        uuidString.substring(16,20),
                        uuidString.substring(20, 24));
                return output;
            } else {
                // Long values without the prefix keep their case and dashes and are simply cut to
                // their first 24 characters.
                return uuid.substring(0, 24);
            }
        }

        return uuid;
    }

    /**
     * Returns false when the device or its status is missing, so callers need no null checks of
     * their own.
     */
    private boolean isMuzoHomeDevice(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.devStatus == null ||
                !DeviceProperty.isMUZOHomeProject(deviceItem.devStatus.project)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the current track source of a MUZO Home device is a streaming source.
     */
    public boolean isStreamingSource(DeviceItem deviceItem) {
        // b is never set, so every path other than the match below returns false.
        boolean b = false;
        if (deviceItem == null || deviceItem.devInfoExt == null) return b;

        String dlnaTrackSource = deviceItem.devInfoExt.getDlnaTrackSource();
        if (TextUtils.isEmpty(dlnaTrackSource)) {
            return b;
        }

        // Sources count as streaming only on MUZO Home project devices. The local-media, bralaVio
        // and RadioParadise checks match substrings, while 'UPnPServer' must match the whole
        // source exactly.
        if (isMuzoHomeDevice(deviceItem)) {
            if (dlnaTrackSource.contains(SourceConstants.LOCAL_MEDIA)
                    || "UPnPServer".equals(dlnaTrackSource)
                    || dlnaTrackSource.contains("bralaVio")
                    || dlnaTrackSource.contains("RadioParadise")) {
                return true;
            }
        }

        return b;
    }

    /**
     * Converts standard UUID format to plain value without "uuid:" and "-" elements.<br/>
     * If the input value is null or empty, this method returns an empty value.
     * @param uuid in UUID format
     * @return UUID without "-" elements
     */
    public String toPlainUuid(String uuid) {
        // Blank input returns an empty string rather than null.
        if (StringUtils.isBlank(uuid)) {
            return "";
        }

        // Only the lower-case 'uuid:' marker is removed, so 'UUID:' stays. replaceAll takes a
        // regex, but neither pattern contains special characters, so both are removed literally.
        // Example: 'uuid:1234-ab' becomes '1234ab'.
        if (uuid.contains("uuid:")) {
            uuid = uuid.replaceAll("uuid:", "");
        }
        if (uuid.contains("-")) {
            return uuid.replaceAll("-", "");
        }

        return uuid;
    }

    /**
     * Helper method to format the play medium label, defaulting to the network label
     * that comes from DeviceItem properties <br/>
     * @param device DeviceItem
     * @return play medium label
     */
    public String getPlayMediumLabel(DeviceItem device) {
        if (device == null) {
            return "";
        }

        // The network label is the default and stays when the medium matches none of the branches
        // below. Comparisons ignore case, so 'bluetooth' selects the Bluetooth label.
        String medium = device.devInfoExt.getDlnaPlayMedium();
        String pmTitle = DeviceSourceLabels.getNetworkLabel(device);
        if (medium.equalsIgnoreCase("LINE-IN")) {
            pmTitle = ResourceUtils.getString("AUX");
            // The MUZO Mini check reads device.project, not devStatus.project as isMuzoHomeDevice
            // does.
            if (DeviceProperty.isMuzoMiniProject(device.project)) {
                pmTitle = ResourceUtils.getString("NewContent_Aux_in");
            }
        } else if (medium.equalsIgnoreCase("SECORD_LINEIN")){
            // Second inputs reuse the first input's label with '2' appended; SECOND_OPTICAL, for
            // example, gives the Optical label plus '2'.
            pmTitle = ResourceUtils.getString("devicelist_Line_In")+"2";
        } else if (medium.equalsIgnoreCase("OPTICAL")){
            pmTitle = ResourceUtils.getString("devicelist_Optical");
        } else if (medium.equalsIgnoreCase("SECOND_OPTICAL")){
            pmTitle = ResourceUtils.getString("devicelist_Optical")+"2";
        } else if (medium.equalsIgnoreCase("BLUETOOTH")) {
            pmTitle = ResourceUtils.getString("devicelist_Bluetooth");
        } else if (medium.equalsIgnoreCase("EXTERNAL_USB")) {
            // With AppConfig.isPriEnable set, USB shows the literal 'USB' and HDMI below shows
            // 'I2S' in place of the localized strings.
            pmTitle = AppConfig.isPriEnable ?  "USB" :ResourceUtils.getString("devicelist_USB_Devices");
        } else if (medium.equalsIgnoreCase("EXTERNAL_TFCARD")) {
            pmTitle = ResourceUtils.getString("mymusic_TF_Card");
        } else if (medium.equalsIgnoreCase("FM")) {
            pmTitle = ResourceUtils.getString("FM");
        } else if (medium.equalsIgnoreCase("CD")) {
            pmTitle = ResourceUtils.getString("CD");
        } else if (medium.equalsIgnoreCase("PHONO")) {
            pmTitle = ResourceUtils.getString("PHONO");
        } else if (medium.equalsIgnoreCase("HDMI")) {
            pmTitle = ResourceUtils.getString("HDMI");
            if (AppConfig.isPriEnable) {
                pmTitle = "I2S";
            }
        } else if (medium.equalsIgnoreCase("RCA")) {
            pmTitle = ResourceUtils.getString("devicelist_Line_In");
        } else if (medium.equalsIgnoreCase("CO_AXIAL")) {
            pmTitle = ResourceUtils.getString("CO-AXIAL");
        } else if (medium.equalsIgnoreCase("SECOND_CO_AXIAL")) {
            pmTitle = ResourceUtils.getString("CO-AXIAL")+"2";
        }

        return pmTitle;
    }

    public String getSourceLabel(String medium, DeviceItem device) {
        // Delegates to AudioOutputClient; note that the argument order there is device first, then
        // medium.
        return AudioOutputClient.getOutputTitle(device, medium);
    }

    /* Parses the slave devices of a JSON response; returns null if the response can't be parsed */
    public List parseSlaveDevices(String response) {
        // Returns an empty list when 'slaves' is absent or not positive, even if a 'slave_list'
        // array is present. A JSONException, such as from malformed JSON or from slaves above zero
        // without a 'slave_list' array, leads to null, so callers must tell null apart from empty.
        try {
            List slaveDevices = new ArrayList();
            JSONObject jsonObject = new JSONObject(response);
            int slaves = 0;
            if (jsonObject.has("slaves")) {
                slaves = jsonObject.getInt("slaves");
            }
            String wmrmVersion = "";
            if (jsonObject.has("wmrm_version")) {
                wmrmVersion = jsonObject.getString("wmrm_version");
            }
            if (slaves > 0) {
                JSONArray slaveList = jsonObject.getJSONArray("slave_list");
                DeviceProperty obj = null;
                // The loop follows the array length, not the 'slaves' count.
                for (int i = 0; i < slaveList.length(); i++) {
                    DeviceItem obji = DeviceItem.withJsonConvert(slaveList.getJSONObject(i));

                    // Each slave's DeviceProperty is filled from the converted item's top-level
                    // fields. The parent's wmrm_version is shared by all slaves, and mcu_ver is
                    // fixed at '0'.
                    obj = obji.devStatus;
                    String uuid = obji.uuid;
                    obj.upnp_uuid = uuid;
                    obj.firmware = obji.Version;
                    obj.ssid = obji.ssidName;
                    obj.mcu_ver = "0";
                    obj.uuid = uuid;
                    obj.wmrm_version = wmrmVersion;
                    slaveDevices.add(obji);
                }
            }

            return slaveDevices;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Util method to format sleep timer value
     * @param timer sleep timer in seconds
     * @return sleep timer time with unit
     */
    public String formatSleepTimer(String timer) {
        // Non-integer text returns an empty string. Negative values return the literal 'Never',
        // which is not localized.
        if (!StringUtils.isInteger(timer)) {
            return "";
        } else {
            int timeInSecond = Integer.parseInt(timer);
            if (timeInSecond < 0) {
                return "Never";
            } else {
                // Minutes come from integer division, so leftover seconds are dropped. 59 gives
                // '59' plus the seconds string, 90 gives '1' plus the minutes string, and 3600 to
                // 3659 give '1' plus the hour string. 7200 gives '120' plus the minutes string,
                // because only exactly 60 minutes switches to the hour unit.
                int mm = timeInSecond / 60;
                String content =  "";
                if (mm <= 0) {
                    content =  timeInSecond +" "+ ResourceUtils.getString("NewPlayView_seconds");
                } else {
                    if (mm == 60) {
                        content = "1 "+ResourceUtils.getString("NewPlayView_hour");
                    } else {
                        content = mm+" "+ ResourceUtils.getString("NewPlayView_mins");
                    }
                }
                return content;
            }
        }
    }

    /**
     * Checks the matched device name: the plain forms of both names are compared
     * ignoring case, and one containing the other counts as a match.
     *
     * @param deviceName1 the plain name or a uuid version of device name
     * @param deviceName2 the second device name
     * @return true if the two names are matched
     */
    public boolean isSameDeviceName(String deviceName1, String deviceName2) {
        // Blank names never match. Both names go through toPlainUuid, so 'uuid:ab-cd' and 'ABCD'
        // match. After that, either name containing the other, ignoring case in the default
        // locale, counts as a match; 'Kitchen' matches 'kitchen speaker'.
        if (StringUtils.isBlank(deviceName1) || StringUtils.isBlank(deviceName2)) {
            return false;
        } else {
            deviceName1 = toPlainUuid(deviceName1);
            deviceName2 = toPlainUuid(deviceName2);
            return deviceName1.toLowerCase().contains(deviceName2.toLowerCase())
                    || deviceName2.toLowerCase().contains(deviceName1.toLowerCase());
        }
    }

    public String toUuidUrn(String uuidInput) {
        // Empty input gives an empty string, and anything not exactly 24 characters is returned
        // unchanged.
        if (TextUtils.isEmpty(uuidInput)) {
            return "";
        } else if (uuidInput.length() != 24) {
            return uuidInput;
        } else {
            String part1 = uuidInput.substring(0,8);
            String part2 = uuidInput.substring(8,12);
            String part3 = uuidInput.substring(12,16);
            String part4 = uuidInput.substring(16,20);
            String part5 = uuidInput.substring(20,24);

            // The first eight characters are reused as the tail of the last group, giving the
            // 8-4-4-4-12 layout: 'AAAAAAAABBBBCCCCDDDDEEEE' becomes
            // 'uuid:AAAAAAAA-BBBB-CCCC-DDDD-EEEEAAAAAAAA'. A value shortened by groupUuid is
            // rebuilt exactly only when its dropped last eight digits equalled its first eight.
            // The input's case is kept.
            String uuidUrn = String.format("uuid:%s-%s-%s-%s-%s%s", part1, part2, part3, part4, part5, part1);
            return uuidUrn;
        }
    }
}
