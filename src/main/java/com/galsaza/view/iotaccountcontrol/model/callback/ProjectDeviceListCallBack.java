/*
 * Gson fills this reply for the cloud device list: the outer object holds the code and message,
 * and each Result entry describes one device by its uid, name, activation code and connect_status,
 * with toString giving the device a display label.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** Reply of the cloud device list (read with Gson): code "0" and the account's devices. */
public class ProjectDeviceListCallBack {
    private String code;
    private String message;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        private String deviceUid;
        private String deviceName;
        private String activationCode;
        private String connect_status;

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getActivationCode() {
            return activationCode;
        }

        public String getConnect_status() {
            return connect_status;
        }

        /**
         * The label joins name and uid, so a name "Kitchen" with uid "a1" gives "Kitchen (a1)"; a
         * missing field shows as "null" through string concatenation.
         */
        @Override
        public String toString() {
            return deviceName + " (" + deviceUid + ")";
        }
    }
}
