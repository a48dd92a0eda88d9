/*
 * Reads the device list from UpnpDeviceManager to find devices with new firmware, builds a display
 * name for that firmware, and prepares those devices for an update. The name from getNewFwName
 * also keys the sp_ota preferences store, where updateUpdatedList records the uuids of devices put
 * on an update list and shouldShowUpdate checks whether any are recorded.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.model

import com.blankj.utilcode.util.SPUtils
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import firmware.FirmwareNameHelper
import logging.Logger2
import app.resources3.ResourceUtils

object OTAUtil {

    val spUtils: SPUtils by lazy { SPUtils.getInstance("sp_ota") }

    fun getBuildBackupDevices(): MutableList<DeviceItem> {
        val devices = UpnpDeviceManager.getInstance().getDeviceItems()!!
            .filter { it.devStatus.hasNewVersion() }
            .filter { it.devStatus.isBuildBackup }
        return devices.toMutableList()
    }

    fun getNewFwName(): String {
        val hasNewVersionDevice = UpnpDeviceManager.getInstance().getDeviceItems()!!.firstOrNull { it.devStatus.hasNewVersion() }
        return FirmwareNameHelper.getFwName(hasNewVersionDevice?.devStatus?.NewVer)
    }

    fun getNewVersionText(): String {
        val hasNewVersionDevice = UpnpDeviceManager.getInstance().getDeviceItems()!!.firstOrNull { it.devStatus.hasNewVersion() }

        val dspVer = hasNewVersionDevice?.devStatus?.mcu_ver
        val mcuVer = hasNewVersionDevice?.devStatus?.mcu_ver_new
        // This prefers mcu_ver_new and falls back to mcu_ver. A valid value v becomes the suffix
        // ".v", so "12" adds ".12", and if neither value is valid the suffix is empty.
        val mcuText = (mcuVer.takeIf { it.isValidVersion() } ?: dspVer)
            .let { ver -> ".$ver".takeIf { ver.isValidVersion() } } ?: ""
        return FirmwareNameHelper.getFwName(hasNewVersionDevice?.devStatus?.NewVer) + mcuText
    }

    fun formatNewVersionTips(newVersion: String): String {
        return String.format(ResourceUtils.getString("new_version_tips"), newVersion)
    }

    fun prepareUpdateList(): MutableList<DeviceItem> {
        val devices = UpnpDeviceManager.getInstance().getDeviceItems()!!
            .filter { it.devStatus.hasNewVersion() }
        devices.forEach {
            // Mutates the shared DeviceItem objects in place, so any list already holding them
            // sees progress 0 and state 1. The adapter shows state 1 with no status, bar or check
            // mark.
            it.updateInfo.apply {
                needUpdate = true
                progress = 0
                state = 1
                deviceName = it.ssidName
                currentVersion = it.devStatus.firmware
                destVersion = it.devStatus.NewVer
            }
        }
        return devices.toMutableList()
    }

    /**
     * Null, empty and "0" all count as no version.
     */
    fun String?.isValidVersion(): Boolean {
        return this != null && this.isNotEmpty() && this != "0"
    }

    fun hasNewVersionDevice(): Boolean {
        return UpnpDeviceManager.getInstance().getDeviceItems()!!
            .firstOrNull { it.devStatus.hasNewVersion() } != null
    }

    fun shouldShowUpdate(): Boolean {
        val newName = getNewFwName()
        // Returns false only once a non-empty uuid set is stored under the current firmware name.
        return if (spUtils.contains(newName)) {
            val set = spUtils.getStringSet(newName)
            Logger2.log("OTA", "OTAUtil:shouldShowUpdate: contains uuidSet:$set")
            set.isEmpty()
        } else {
            true
        }
    }

    fun updateUpdatedList() {
        val newName = getNewFwName()
        if (!spUtils.contains(newName)) {
            Logger2.log("OTA", "OTAUtil:updateUpdatedList: not contains:$newName")
            // A firmware name that is not yet stored wipes the whole store, so only the current
            // name's set remains.
            spUtils.clear()
        }

        // Calling prepareUpdateList here also resets every device's updateInfo as a side effect.
        val devices = prepareUpdateList()
        val set = spUtils.getStringSet(newName)
        val newSet = LinkedHashSet<String>()
        newSet.addAll(set!!)
        devices.forEach {
            newSet.add(it.uuid)
        }
        Logger2.log("OTA", "OTAUtil:updateUpdatedList: new uuidSet:$newSet")
        spUtils.put(newName, newSet)
    }
}
