package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the cloud device registration (read with Gson): code "0" and the device's cloud
 * identity (uid, REST endpoint, certificate and private key) that is then pushed to the speaker.
 */
public class AddDeviceCallBack {
    private String code;
    private String message;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String deviceUid;
        private String clientRestEndpoint;
        private String certificatePem;
        private String privateKey;

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getClientRestEndpoint() {
            return clientRestEndpoint;
        }

        public String getCertificatePem() {
            return certificatePem;
        }

        public String getPrivateKey() {
            return privateKey;
        }
    }
}
