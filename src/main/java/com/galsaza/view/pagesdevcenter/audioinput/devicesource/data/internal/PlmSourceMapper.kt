/*
 * Converts a PLM input key into a (mode, source) string pair, and a source name into a numeric
 * source id. getPair builds the bluetooth and external-USB pairs on each call from the device and
 * AppConfig.extendedSources, and takes all other keys from a fixed table. getSourceId lower-cases
 * its argument and looks it up in sourceIdMap, whose keys were lower-cased the same way, so the
 * lookup ignores case. The source half of a pair can be passed to getSourceId: "plm_radio" gives
 * ("FM", "fm"), and "fm" gives 7. Names that are not in the table give -1.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal

import config.AppConfig
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import java.util.Locale

internal object PlmSourceMapper {

    // PLM key to (mode, source) pair.
    private val plmSourceMap: Map<String, Pair<String, String>> = mapOf(
        "PLM_CLOUD_PLAY" to Pair("wifi", "none"),
        "plm_aux-in" to Pair("auxIn", "auxIn"),
        "plm_line-in" to Pair("line-in", "line-in"),
        "plm_radio" to Pair("FM", "fm"),
        "plm_line-in2" to Pair("line-in2", "secord_linein"),
        "plm_bluetooth" to Pair("bluetooth", "bluetooth"),
        "plm_udisk" to Pair("udisk", "songlist-local"),
        "plm_tfcard" to Pair("TFcard", "songlist-local_tf"),
        "plm_optical" to Pair("optical", "optical"),
        "plm_ext_usb" to Pair("external_usb", "external_usb"),
        "plm_rca" to Pair("RCA", "RCA"),
        "plm_coaxial" to Pair("co-axial", "CO_AXIAL"),
        "plm_xlr" to Pair("XLR", "XLR"),
        "PLM_HDMI" to Pair("HDMI", "HDMI"),
        "PLM_CD" to Pair("CD".lowercase(Locale.getDefault()), "CD"),
        "plm_phono" to Pair("phono", "phono"),
        "plm_optical2" to Pair("optical2", "SECOND_OPTICAL"),
        "plm_coaxial2" to Pair("co-axial2", "SECOND_CO_AXIAL"),
        "plm_arc" to Pair("ARC", "ARC"),
        "DAB" to Pair("DAB", "DAB")
    )

    // Lower-cased source name to numeric source id.
    private val sourceIdMap: Map<String, Int> = mapOf(
        "auxIn".lowercase(Locale.getDefault()) to 10001,
        "line-in".lowercase(Locale.getDefault()) to 1,
        "bluetooth".lowercase(Locale.getDefault()) to 2,
        "secord_linein".lowercase(Locale.getDefault()) to 8,
        "fm".lowercase(Locale.getDefault()) to 7,
        "songlist-local".lowercase(Locale.getDefault()) to 9999,
        "external_usb".lowercase() to 3,
        "songlist-local_tf".lowercase(Locale.getDefault()) to 9998,
        "TFcard".lowercase(Locale.getDefault()) to 13,
        "optical".lowercase(Locale.getDefault()) to 4,
        "external_tfcard".lowercase(Locale.getDefault()) to 13,
        "RCA".lowercase(Locale.getDefault()) to 5,
        "CO_AXIAL".lowercase(Locale.getDefault()) to 6,
        "XLR".lowercase(Locale.getDefault()) to 9,
        "HDMI".lowercase(Locale.getDefault()) to 10,
        "CD".lowercase(Locale.getDefault()) to 11,
        "phono".lowercase(Locale.getDefault()) to 16,
        "extern_bluetooth".lowercase(Locale.getDefault()) to if (AppConfig.extendedSources) 2 else -1,
        "PCUSB".lowercase(Locale.getDefault()) to 3,
        "BLUETOOTH".lowercase(Locale.getDefault()) to 2,
        "USB_DAC".lowercase(Locale.getDefault()) to 3,
        "SECOND_OPTICAL".lowercase(Locale.getDefault()) to 18,
        "SECOND_CO_AXIAL".lowercase(Locale.getDefault()) to 19,
        "ARC".lowercase(Locale.getDefault()) to 22,
        "DAB".lowercase(Locale.getDefault()) to 17
    )

    /**
     * Returns the "extern_bluetooth" pair only when the flag is on and DlnaDeviceUtils reports
     * capability 14 for item. In that case sourceIdMap gives 2, the same id as plain bluetooth.
     */
    private fun resolveBluetoothPair(item: DeviceItem?): Pair<String, String> {
        if (AppConfig.extendedSources && DlnaDeviceUtils.isCapabilitySupported(item, 14))
            return Pair("extern_bluetooth", "extern_bluetooth")
        return Pair("bluetooth", "bluetooth")
    }

    /**
     * Returns "PCUSB" only when the flag is on and capability 15 is reported. Both "PCUSB" and
     * "external_usb" map to source id 3.
     */
    private fun resolveExternalUsbPair(item: DeviceItem?): Pair<String, String> {
        if (AppConfig.extendedSources && DlnaDeviceUtils.isCapabilitySupported(item, 15))
            return Pair("PCUSB", "PCUSB")
        return Pair("external_usb", "external_usb")
    }

    /**
     * "plm_pc_usb" has no entry in plmSourceMap, so it is only handled by the branch here. Any
     * other unknown key returns ("", ""), and getSourceId turns that into -1.
     */
    fun getPair(item: DeviceItem?, plmType: String): Pair<String, String> {
        return when (plmType) {
            "plm_bluetooth" -> resolveBluetoothPair(item)
            "plm_pc_usb", "plm_ext_usb" -> resolveExternalUsbPair(item)
            else -> plmSourceMap.getOrDefault(plmType, Pair("", ""))
        }
    }

    /**
     * Null or empty input returns -1 before any lower-casing. Several names share an id: "TFcard"
     * and "external_tfcard" both give 13, and "external_usb", "PCUSB" and "USB_DAC" all give 3.
     */
    fun getSourceId(source: String?): Int {
        if (source.isNullOrEmpty()) return -1
        // "none", the source for "PLM_CLOUD_PLAY", has no entry in sourceIdMap, so it resolves to
        // -1.
        return sourceIdMap.getOrDefault(source.lowercase(Locale.getDefault()), -1)
    }
}
