package com.lp.ble.manager;

import com.google.gson.annotations.SerializedName;

/** The device information a device answers over BLE: {"commonInfo": {...}}. */
public class LPBLEDeviceInfo {

    private CommonInfo commonInfo;

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public static class CommonInfo {

        private String protocolVersion;

        @SerializedName(value = "ble_version", alternate = {"bleVersion"})
        private String bleVersion;

        /** -1 when the device does not report it. */
        private int first_oobe;

        public String getBleVersion() {
            return bleVersion;
        }

        public void setFirst_oobe(int first_oobe) {
            this.first_oobe = first_oobe;
        }
    }
}
