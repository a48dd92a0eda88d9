package config;

import com.blankj.utilcode.util.AppUtils;

/** The app name and version that BonjourDiscovery.setConfig copies into the static fields. */
public class DiscoveryConfig {

    public static String appName;
    public static String appVersion;

    private final String name;
    private final String version;

    private DiscoveryConfig(Builder builder) {
        this.name = builder.name;
        this.version = builder.version;
    }

    public String getAppName() {
        return name;
    }

    public String getAppVersion() {
        return version;
    }

    public static class Builder {
        /** Defaults to this app's label and version name. */
        private String name = AppUtils.getAppName();
        private String version = AppUtils.getAppVersionName();

        public DiscoveryConfig build() {
            return new DiscoveryConfig(this);
        }
    }
}
