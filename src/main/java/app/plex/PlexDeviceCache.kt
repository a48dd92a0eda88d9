/*
 * Process-wide map of Plex devices keyed by hostName. Empty host names are rejected on every entry
 * point, so they are never stored and never found.
 */
package app.plex

import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.service.online_service.plex.LPPlexDevice

/**
 * 全局缓存Plex设备，以hostName为键
 */
object PlexDeviceCache {
    private val cache = HashMap<String, LPPlexDevice>()

    fun addDevice(plexDevice: LPPlexDevice) {
        // Devices with an empty hostName are silently dropped.
        if (StringUtils.isEmpty(plexDevice.hostName)) return
        val key: String = plexDevice.hostName
        // An existing entry with the same hostName is overwritten.
        cache[key] = plexDevice
    }

    fun hasDevice(hostName: String): Boolean {
        if (StringUtils.isEmpty(hostName)) return false
        return cache.containsKey(hostName)
    }

    fun getDevice(hostName: String): LPPlexDevice? {
        if (StringUtils.isEmpty(hostName)) return null
        return cache[hostName]
    }

    fun removeDevice(hostName: String) {
        if (StringUtils.isEmpty(hostName)) return
        cache.remove(hostName)
    }

    /**
     * Behaves exactly like addDevice: the entry for this hostName is inserted or overwritten.
     */
    fun replaceDevice(plexDevice: LPPlexDevice) {
        if (StringUtils.isEmpty(plexDevice.hostName)) return
        val key: String = plexDevice.hostName
        cache[key] = plexDevice
    }
}
