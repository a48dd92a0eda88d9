/*
 * Reports a device as legacy when its firmware version is not higher than 3.4, so 3.4 itself
 * counts.
 */
package com.galsaza.utils.device

import com.g00fy2.versioncompare.Version
import com.galsaza.model.DeviceItem

object FirmwareChecker {

    @JvmStatic
    fun isLegacyFirmware(deviceItem: DeviceItem): Boolean {
        val version = Version(deviceItem.devStatus.firmware)
        return !version.isHigherThan("3.4")
    }

}
