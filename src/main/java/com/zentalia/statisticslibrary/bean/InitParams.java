package com.zentalia.statisticslibrary.bean;

/** What the statistics records carry about the app, and whether recording is on at all. */
public class InitParams {
    private final String appVersion;
    private final String codeVersion;
    private final boolean enabled;

    public InitParams(String appVersion, String codeVersion, boolean enabled) {
        this.appVersion = appVersion;
        this.codeVersion = codeVersion;
        this.enabled = enabled;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCodeVersion() {
        return codeVersion;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
