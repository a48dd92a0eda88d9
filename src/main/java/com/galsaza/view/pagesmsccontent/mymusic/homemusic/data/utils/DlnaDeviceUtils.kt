/*
 * Reads DLNA device state held by WAApplication and the device managers: the current and selected
 * devices, the combined device list, capability checks and display names. It also reads play
 * status and track URI from devInfoExt. Each helper that takes an item accepts null and returns
 * null, false or an empty string for it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.menubar.MenuBarCapability
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.service.errordevice.ErrorDeviceManager
import app.device.DeviceHelper
import utils.AppUtils2

object DlnaDeviceUtils {
    // get current DlnaDevice
    @JvmStatic
    val currentDevice: DeviceItem?
        get() = WAApplication.instance.currentDevice

    @JvmStatic
    val allDevices: List<DeviceItem>
        get() {
            // Concatenates, in order, the UPnP devices, the error devices for both network flags
            // and the sorted slave list. Non-DeviceItem entries are dropped and nothing is
            // de-duplicated, so a device held by two managers appears twice.
            val devices: MutableList<DeviceItem> =
                UpnpDeviceManager.getInstance().getDeviceItems().toMutableList()
            devices.addAll(ErrorDeviceManager.getInstance().getDevicesByNetwork(true).filterIsInstance<DeviceItem>())
            devices.addAll(ErrorDeviceManager.getInstance().getDevicesByNetwork(false).filterIsInstance<DeviceItem>())
            devices.addAll(WASlaveListDeviceManager.getInstance().getSortedDevices().filterIsInstance<DeviceItem>())

            return devices
        }

    // return DlnaDevice's capability object
    @JvmStatic
    fun toCapabilityInfo(item: DeviceItem?): MenuBarCapability? {
        var capability: MenuBarCapability? = null
        if (item != null) {
            val status = item.devStatus
            // Built from the capability, plm_support and streams fields of devStatus.
            capability =
                MenuBarCapability(status.capability, status.plm_support, status.streams)
        }
        return capability
    }

    // support capability ?
    @JvmStatic
    fun isCapabilitySupported(item: DeviceItem?, capability: Int): Boolean {
        val info = toCapabilityInfo(item)
        // With no item there is no capability info, so the answer is false.
        return if (info != null) MenuBarUtils.supportsCapability(info, capability) else false
    }

    // get current device's display name
    @JvmStatic
    fun getDeviceDisplayName(item: DeviceItem?): String? {
        var displayName: String? = item?.devStatus?.DeviceName
        // Falls back to the DLNA Name when devStatus has no DeviceName or AppUtils2.isNotEmpty
        // rejects it; a null item gives null.
        if (!AppUtils2.isNotEmpty(displayName)) {
            displayName = item?.Name
        }
        return displayName
    }

    @JvmStatic
    fun getDeviceStatusInfo(item: DeviceItem?): String? {
        // Returns the group uuid that DeviceHelper holds for this device's uuid, or null for a
        // null item.
        return if (item != null) DeviceHelper.getInstance().groupUuid(item.uuid) else null
    }

    // check this device is airplay or roon
    @JvmStatic
    fun isAirPlayOrRoon(item: DeviceItem?): Boolean {
        var isAirPlayOrRoon = false
        if (item != null) {
            val info = item.devInfoExt
            if (info != null) {
                val playMedium = info.dlnaPlayMedium
                // The play medium is compared with both names ignoring case, so any mix of upper
                // and lower case matches. A missing devInfoExt or medium gives false.
                if (playMedium != null && ("AIRPLAY".equals(
                        playMedium,
                        ignoreCase = true
                    )
                            || "ROON".equals(playMedium, ignoreCase = true))
                ) {
                    isAirPlayOrRoon = true
                }
            }
        }
        return isAirPlayOrRoon
    }

    val standbyDevice: DeviceItem?
        // get current standby device
        get() = WAApplication.instance.selectedDevice

    // get current track uri
    val currentTrackUri: String
        get() = getTrackUri(currentDevice)

    // get current device's playstatus
    fun getPlayStatus(): String {
        val item: DeviceItem? = currentDevice
        // Empty string when there is no current device, no devInfoExt or no status.
        return item?.devInfoExt?.dlnaPlayStatus ?: ""
    }

    /**
     * 获取设备当前播放的url
     */
    fun getTrackUri(item: DeviceItem?): String {
        return if (item?.devInfoExt?.dlnaTrackURI != null) item.devInfoExt.dlnaTrackURI else ""
    }

    val isPlaying: Boolean
        get() = "PLAYING" == getPlayStatus()
}
