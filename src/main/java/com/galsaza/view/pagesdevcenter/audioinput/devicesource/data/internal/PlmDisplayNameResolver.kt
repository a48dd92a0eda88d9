/*
 * Turns a PLM input key into the label shown for that source. Most keys are looked up in
 * displayNameMap. Its values are computed once, when the object is first used, so resource
 * strings, AppConfig.extendedSources and the USB label are read at that time. Four keys depend on
 * the device and are resolved on every call from the given item. Unknown keys give an empty
 * string.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal

import veltefen.DeviceSourceLabels
import config.AppConfig
import com.galsaza.model.DeviceItem
import app.resources3.ResourceUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper

internal object PlmDisplayNameResolver {
    // PLM_HDMI, plm_rca, plm_line-in and PLM_CLOUD_PLAY depend on the device
    // and are resolved in getDisplayName.
    // All other PLM keys resolve via direct mapping.
    private val displayNameMap: Map<String, String> = mapOf(
        "plm_aux-in" to "Aux In",
        "plm_radio" to ResourceUtils.getString("Radio"),
        "plm_bluetooth" to ResourceUtils.getString("content_Bluetooth"),
        "plm_udisk" to (if (AppConfig.extendedSources) "USB" else ResourceUtils.getString("devicelist_USB_Devices")),
        "plm_tfcard" to ResourceUtils.getString("mymusic_TF_Card"),
        "plm_optical2" to ResourceUtils.getString("devicelist_Optical") + "2",
        "plm_coaxial2" to ResourceUtils.getString("CO-AXIAL") + "2",
        "plm_ext_usb" to (if (AppConfig.extendedSources) "USB DAC" else ResourceUtils.getString("devicelist_USB_Devices")),
        "plm_index_usb" to UsbMediaHelper.getUsbLabel(),
        "plm_coaxial" to ResourceUtils.getString("CO-AXIAL"),
        "plm_xlr" to ResourceUtils.getString("XLR"),
        "PLM_CD" to ResourceUtils.getString("CD"),
        "plm_phono" to ResourceUtils.getString("PHONO"),
        "plm_arc" to ResourceUtils.getString("ARC"),
        "DAB" to "DAB",
        "plm_line-in2" to DeviceSourceLabels.getLineIn2Label(),
        "plm_optical" to DeviceSourceLabels.getOpticalLabel()
    )

    /**
     * Keys are matched exactly and case-sensitively. For example, "plm_aux-in" returns "Aux In"
     * from the map, while "PLM_HDMI" asks DeviceSourceLabels for a label built from item, which
     * may be null.
     */
    fun getDisplayName(item: DeviceItem?, plmType: String): String {
        // A key that matches neither a branch nor a map entry, such as "plm_hdmi" in lower case,
        // falls through to the empty-string default.
        return when (plmType) {
            "PLM_HDMI" -> DeviceSourceLabels.getInputLabel(item)
            "plm_rca" -> DeviceSourceLabels.getLineInLabel(item)
            "plm_line-in" -> DeviceSourceLabels.getAuxLabel(item)
            "PLM_CLOUD_PLAY" -> DeviceSourceLabels.getNetworkLabel(item)
            else -> displayNameMap.getOrDefault(plmType, "")
        }
    }
}
