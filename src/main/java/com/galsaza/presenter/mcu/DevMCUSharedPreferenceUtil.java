/*
 * Stores the device id and MCU key of an McuResult for each device in a private SharedPreferences
 * file, and reads them back. Each key is a fixed prefix plus the UUID after
 * DeviceHelper.toUuidUrn, while the result keeps the caller's raw UUID. The outer class only
 * forwards to the nested holder.
 */
package com.galsaza.presenter.mcu;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import app.device.DeviceHelper;

public abstract class DevMCUSharedPreferenceUtil {


    private static final class MCUInfo {

        final static String Device_MCU_Key = "device_mcu_key_";
        final static String Device_UUID = "device_id_";
        final static String mcu_info_file = "mcu_info_file";

        /**
         * Opened when MCUInfo is first initialised, so WAApplication.instance must already be set
         * by then.
         */
        final static SharedPreferences pref = WAApplication.instance.getSharedPreferences(mcu_info_file,
                Context.MODE_PRIVATE);


        public static final McuResult getMCUInfo(String deviceUUID) {
            String uuid = DeviceHelper.getInstance().toUuidUrn(deviceUUID);
            // Missing entries read back as empty strings, so an unknown device gives an empty key
            // and id rather than null.
            String deviceId = pref.getString(Device_UUID + uuid, "");
            String mcuKey = pref.getString(Device_MCU_Key + uuid, "");
            McuResult result = new McuResult(mcuKey, deviceId);
            result.setUuid(deviceUUID);
            return result;
        }

        public static final void saveMCUInfo(McuResult result) {
            SharedPreferences.Editor editor = pref.edit();
            String uuid = DeviceHelper.getInstance().toUuidUrn(result.getUuid());
            // The id is stored through toString, so a number such as 3 reads back as the String
            // "3", not as an Integer.
            editor.putString(Device_UUID + uuid, result.getDeviceId().toString());
            editor.putString(Device_MCU_Key + uuid, result.getMcuKey());
            editor.commit();
        }
    }


    public static McuResult loadMCUInfo(String deviceUUID) {
        return MCUInfo.getMCUInfo(deviceUUID);
    }

    public static final void saveMCUInfo2(McuResult result) {
        MCUInfo.saveMCUInfo(result);
    }
}
