package com.galsaza.presenter.autotrack;

import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;

/** A device's network health as the repair flow measured it: HTTP check, port 8819 test and cloud state. */
public class CustomDeviceInfo {
    private HttpCodeItem httpcode;
    private TCP8819Item tcp8819;
    private CloudDeviceStates cloudInfo;

    public HttpCodeItem getHttpcode() {
        return httpcode;
    }

    public void setHttpcode(HttpCodeItem httpcode) {
        this.httpcode = httpcode;
    }

    public TCP8819Item getTcp8819() {
        return tcp8819;
    }

    public void setTcp8819(TCP8819Item tcp8819) {
        this.tcp8819 = tcp8819;
    }

    public CloudDeviceStates getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(CloudDeviceStates cloudInfo) {
        this.cloudInfo = cloudInfo;
    }
}
