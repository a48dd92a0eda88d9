package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the cloud device deletion (read with Gson): code "0" on success. */
public class ProjectCloudDeviceDeleteCallBack {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
