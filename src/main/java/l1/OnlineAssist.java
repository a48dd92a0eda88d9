package l1;

import net.melnonor.IpScanHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Help for speakers that stop answering UPnP while still on the network (AppConfig.onlineAssistEnabled):
 * the address a newly seen speaker had, kept until it answers again or goes away, and a plain ping
 * of an address.
 */
public final class OnlineAssist {

    private static final Map<String, String> addresses = new ConcurrentHashMap<>();

    private OnlineAssist() {
    }

    public static void bindDevice(String ip, String uuid) {
        if (ip != null && uuid != null) addresses.put(uuid, ip);
    }

    public static void releaseDevice(String uuid) {
        if (uuid != null) addresses.remove(uuid);
    }

    public static boolean pingDevice(String ip) {
        return IpScanHelper.pingHost(ip);
    }
}
