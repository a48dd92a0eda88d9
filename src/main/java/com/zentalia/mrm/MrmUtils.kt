/*
 * Helpers that decide whether devices belong to the same multiroom group, and that hand out fixed
 * status strings. Membership is found by comparing a device's master_uuid or Router with the other
 * item's uuids through DeviceHelper.isSameDeviceName. isInSameGroup tests one pair of devices.
 * getGroupMembers applies the same test to each device in WASlaveListDeviceManager's sorted list.
 */
package com.zentalia.mrm

import com.galsaza.model.DeviceItem
import com.galsaza.service.WASlaveListDeviceManager
import app.device.DeviceHelper
import config.AppConfig

object MrmUtils {
    private val SUCCESS = "mrm_success"
    private val FAILED = "mrm_failed"
    private val OTHER_ERROR = "mrm_other_error"
    private val DIFF_VERSION = "mrm_diff_version"

    fun hasWmrmVersion(device: DeviceItem): Boolean {
        // With AppConfig.optionE2 set, only the A98 check decides; otherwise any non-empty wmrm_version
        // counts.
        return if (AppConfig.optionE2) {
            device.devStatus.isA98()
        } else {
            (device.devStatus?.wmrm_version?.length ?: 0) > 0
        }
    }

    /**
     * if slave is in the same group of item
     */
    fun isInSameGroup(slave: DeviceItem, item: DeviceItem?): Boolean {
        // Returns false when either status uuid is null, while empty strings fall through to the
        // Router check below.
        val master_uuid = slave.devStatus?.master_uuid ?: return false
        val uuid = item?.devStatus?.uuid ?: return false

        if (master_uuid.isNotEmpty() && uuid.isNotEmpty()) {
            if (DeviceHelper.getInstance().isSameDeviceName(master_uuid, uuid) ||
                    DeviceHelper.getInstance().isSameDeviceName(slave.Router, uuid)) {
                return true
            }
        }
        // Fallback: the slave's Router is compared with the item's own uuid field, not with its
        // status uuid.
        val router = slave.Router ?: return false
        val itemUuid = item.uuid ?: return false

        if (router.isEmpty() || itemUuid.isEmpty()) {
            return false
        }
        return DeviceHelper.getInstance().isSameDeviceName(router, itemUuid)
    }

    /**
     * Returns all known devices that belong to the group of item
     */
    fun getGroupMembers(item: DeviceItem?): List<DeviceItem> {
        val uuid = item?.devStatus?.uuid ?: return emptyList()
        val itemUuid = item.uuid ?: return emptyList()
        // Entries that are not DeviceItem are dropped, and the result keeps the sorted list's
        // order.
        val deviceList = WASlaveListDeviceManager.getInstance().sortedDevices.filterIsInstance<DeviceItem>()
        val list = ArrayList<DeviceItem>()
        for (device in deviceList) {
            // A missing master_uuid or Router becomes an empty string, so that device is skipped
            // instead of the whole scan ending.
            val master_uuid = device.devStatus?.master_uuid ?: ""
            if (master_uuid.isNotEmpty() && uuid.isNotEmpty()) {
                if (DeviceHelper.getInstance().isSameDeviceName(master_uuid, uuid) ||
                        DeviceHelper.getInstance().isSameDeviceName(device.Router, itemUuid)) {
                    list.add(device)
                    // Moves on so the same device is not added a second time by the Router check
                    // below.
                    continue
                }
            }
            val router = device.Router ?: ""
            if (router.isEmpty() || itemUuid.isEmpty()) {
                continue
            }
            if (DeviceHelper.getInstance().isSameDeviceName(router, itemUuid)) {
                list.add(device)
            }
        }
        return list
    }

    fun getDiffVersionStatus() = DIFF_VERSION

    fun getOtherErrorStatus() = OTHER_ERROR

    fun getSuccessStatus() = SUCCESS
}
