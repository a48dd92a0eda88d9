package nc;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a speaker told about itself when it joined the network during set-up, by its IP: the
 * security mode it reported (SECURITY_MODE), which later requests to it follow.
 */
public final class SpeakerConfigurator {

    private static final Map<String, String> SECURITY_MODES = new ConcurrentHashMap<>();

    private SpeakerConfigurator() {
    }

    public static void saveSecurityMode(String ip, String securityMode) {
        if (TextUtils.isEmpty(ip)) return;
        if (securityMode == null) {
            SECURITY_MODES.remove(ip);
        } else {
            SECURITY_MODES.put(ip, securityMode);
        }
    }

    public static void setSecurityMode(String ip, String securityMode) {
        saveSecurityMode(ip, securityMode);
    }
}
