/*
 * Holds a device's USB-disk status, either parsed by Gson from the JSON keys named in
 * SerializedName or copied from a DeviceItem. Both checks treat 1 as present, and any error status
 * other than 0 makes the USB count as absent.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity

import com.google.gson.annotations.SerializedName
import com.galsaza.model.DeviceItem

data class USBEntity @JvmOverloads constructor(
        @SerializedName("udisk")
        var usbStatus: Int = 0,
        @SerializedName("udisk_error")
        var usbErrorStatus: Int = 0,
        @SerializedName("files_db")
        var filesDB: Int = 0,
        @SerializedName("scan_status")
        var scanStatus: Int = 2,
        @SerializedName("audio_files")
        var audioFileCount: Int = 0,
        @SerializedName("plugin")
        var plugin: Int = 0
) {

    fun hasFilesDB(): Boolean = filesDB == 1

    fun hasUSB(): Boolean = usbStatus == 1 && usbErrorStatus == 0

    companion object {

        /**
         * Copies only the three status fields, passing 0 as the fallback; scanStatus stays 2 and
         * the other fields stay 0.
         */
        fun fromDeviceItem(deviceItem: DeviceItem): USBEntity {
            val entity = USBEntity()
            entity.usbStatus = deviceItem.getStatus("udisk", 0)
            entity.usbErrorStatus = deviceItem.getStatus("udisk_error", 0)
            entity.filesDB = deviceItem.getStatus("files_db", 0)
            return entity
        }
    }
}
