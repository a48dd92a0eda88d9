/*
 * Renders one beta firmware entry per row: the formatted version, with a trailing check mark and
 * accent colour when it matches the firmware the given device reports, and the build time cut to
 * its part before 'T'.
 */
package com.galsaza.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.zentalia.ota.model.BetaFWInfo
import firmware.FirmwareNameHelper
import config.ThemeColors

/** The beta firmwares a device may join: version (marked when the device runs it) and build date. */
class SelectBetaFWAdapter(private val device: DeviceItem?) :
    BaseQuickAdapter<BetaFWInfo.item, BaseViewHolder>(R.layout.item_select_beta_fw) {

    override fun convert(holder: BaseViewHolder, item: BetaFWInfo.item) {
        // A null versionNumber becomes an empty string before it is compared or formatted.
        val version = item.versionNumber ?: ""
        // Both sides pass through removeName before comparing, so the match ignores whatever that
        // helper strips; a null device or status passes null to it.
        val running = FirmwareNameHelper.removeName(version) == FirmwareNameHelper.removeName(device?.devStatus?.firmware)
        holder.setText(R.id.tv_version, FirmwareNameHelper.formatVersion(version) + if (running) " \u2713" else "")
        holder.setTextColor(R.id.tv_version, if (running) ThemeColors.accentColor else ThemeColors.titleTextColor)
        // substringBefore returns the whole string when it contains no 'T', and a null buildTime
        // shows as empty.
        holder.setText(R.id.tv_date, (item.buildTime ?: "").substringBefore('T'))
        holder.setTextColor(R.id.tv_date, ThemeColors.hintTextColor)
    }
}
