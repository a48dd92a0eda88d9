/*
 * Process-wide thread-safe registry of device descriptions keyed by uuid.
 */
package device;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The devices whose descriptions were read on this network, by uuid. */
public abstract class DeviceStore {

    private static final Map<String, DeviceInfo> DEVICES = new ConcurrentHashMap<>();

    public static void put(DeviceInfo device) {
        // Same uuid replaces the earlier entry; a null uuid throws NullPointerException.
        DEVICES.put(device.getUuid(), device);
    }

    public static DeviceInfo findByUuid(String uuid) {
        // Guarded because ConcurrentHashMap rejects null keys.
        return uuid == null ? null : DEVICES.get(uuid);
    }

    public static void clear() {
        DEVICES.clear();
    }
}
