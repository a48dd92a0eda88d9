package com.zentalia.lpmsdeezer.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsdeezer.LPMSDeezerManager;

/**
 * The Deezer account the speaker reports (msg "not login" when none), with the speaker it came from
 * (project, hardware, firmware, name) and the search form of its home page.
 */
public class DeezerUserInfo extends LPMSBaseUserInfo {
    private String userId;
    private String msg;
    private String project;
    private String hardware;
    private String firmware;
    private String deviceName;
    private DeezerSearch search;

    public String getUserId() {
        return userId;
    }

    public String getMsg() {
        return msg;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeezerSearch getSearch() {
        return search;
    }

    public void setSearch(DeezerSearch search) {
        this.search = search;
    }

    /**
     * The speaker hands the token over encrypted with its uuid; this replaces it with the plain one
     * and returns this. Call it once per instance.
     */
    public DeezerUserInfo decrypt() {
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), LPMSDeezerManager.INSTANCE.getContext()));
        return this;
    }
}
