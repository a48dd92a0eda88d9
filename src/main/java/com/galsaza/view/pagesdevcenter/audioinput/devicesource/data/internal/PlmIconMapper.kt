/*
 * Chooses the drawable resource shown for each PLM input type. getIconRes decides two types on
 * every call from the device: PLM_CLOUD_PLAY by whether the device is wired, and plm_phono by the
 * device's project. Every other type is looked up in iconMap, and a type missing from it gets -1.
 * The build-variant icons for line-in 2 and RCA read AppConfig.isMuzo2 only once, when iconMap is
 * first built.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal

import veltefen.DeviceSourceLabels
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import config.AppConfig

/**
 * 负责 PLM 类型 → 图标资源的映射。
 */
internal object PlmIconMapper {

    /** PLM 类型 → 图标资源 id 映射表（后出现的同名键覆盖前面的值） */
    private val iconMap: Map<String, Int> =
        mapOf(
            "plm_aux-in"      to R.drawable.icon_menu_aux_in,
            "plm_line-in"     to R.drawable.select_icon_menu_plm_interfb,
            "plm_radio"       to R.drawable.sourcemanage_sourcehome_radio_selected,
            "plm_line-in2"    to R.drawable.sourcemanage_sourcehome_linein2_selected,
            "plm_bluetooth"   to R.drawable.icon_menu_bt_p,
            "plm_udisk"       to R.drawable.icon_menu_usb_p,
            "plm_tfcard"      to R.drawable.icon_menu_tf_pressed,
            "plm_optical"     to R.drawable.icon_optical_in,
            "plm_ext_usb"     to R.drawable.icon_menu_usb_p,
            "plm_rca"         to R.drawable.icon_menu_rcaf,
            "plm_coaxial"     to R.drawable.selector_icon_menu_coaxial,
            "plm_xlr"         to R.drawable.sourcemanage_sourcehome_035_selected,
            "PLM_HDMI"        to R.drawable.sourcemanage_sourcehome_043_selected,
            "PLM_CD"          to R.drawable.sourcemanage_sourcehome_047_selected,
            "plm_phono"       to R.drawable.sourcemanage_sourcehome_049_selected,
            "plm_optical2"    to R.drawable.icon_optical_in,
            "plm_coaxial2"    to R.drawable.selector_icon_menu_coaxial,
            "plm_arc"         to R.drawable.selector_icon_menu_arc,
            "DAB"             to R.drawable.sourcemanage_sourcehome_radio_selected,
            "plm_index_usb"   to R.drawable.select_icon_menu_plm_usb,
            "plm_optical"     to R.drawable.icon_menu_interf_ap,
            "plm_optical2"    to R.drawable.icon_menu_interf_ap,
            "plm_line-in2"    to getLineIn2Icon(),
            "plm_rca"         to getRcaIcon(),
        )

    /**
     * 根据 PLM 类型返回对应的图标资源 id。
     */
    fun getIconRes(deviceItem: DeviceItem?, plmType: String): Int = when (plmType) {
        "PLM_CLOUD_PLAY" -> getVelteFenIcon(deviceItem)
        "plm_phono"     -> getPhonoIcon(deviceItem)
        else            -> iconMap.getOrDefault(plmType, -1)
    }

    // ---------- 设备分支图标 ----------

    private fun getLineIn2Icon(): Int =
        if (AppConfig.isMuzo2) R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2
        else R.drawable.sourcemanage_sourcehome_linein2_selected

    /**
     * Because getIconRes handles plm_phono here, it never returns the plm_phono entry in iconMap.
     * A null device always gets the default phono icon.
     */
    private fun getPhonoIcon(deviceItem: DeviceItem?): Int =
        if (deviceItem != null && DeviceProperty.isWiiMNotMiniDevice(deviceItem.project)) {
            R.drawable.icon_menu_pro_line_in
        } else {
            R.drawable.sourcemanage_sourcehome_049_selected
        }

    /**
     * Called only while iconMap is built. Its pair is the last plm_rca key, so it replaces the
     * icon_menu_rcaf entry, in the same way that the later plm_optical, plm_optical2 and
     * plm_line-in2 pairs replace their earlier entries.
     */
    private fun getRcaIcon(): Int =
        if (AppConfig.isMuzo2) R.drawable.icon_menu_rcaf_muzo2 else R.drawable.icon_menu_rcaf

    /**
     * PLM_CLOUD_PLAY has no iconMap entry, so this is its only source of an icon. The device is
     * passed to DeviceSourceLabels.isWiredNetworkDevice as is, even when it is null.
     */
    private fun getVelteFenIcon(deviceItem: DeviceItem?): Int =
        if (DeviceSourceLabels.isWiredNetworkDevice(deviceItem)) {
            R.drawable.ic_browse_audio_input_ethernet
        } else {
            R.drawable.ic_browse_audio_input_wifi
        }
}
