package config;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * The URL scheme the current speaker takes: one that reports plain "http" as its security gets
 * the service addresses it plays from (TuneIn search URLs) over http too.
 */
public final class HttpSettings {

    public static final HttpSettings instance = new HttpSettings();

    private HttpSettings() {
    }

    public boolean isHttpForced() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device != null && device.devStatus != null && "http".equalsIgnoreCase(device.devStatus.security);
    }
}
