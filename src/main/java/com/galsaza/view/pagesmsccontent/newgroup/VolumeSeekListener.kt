/*
 * Turns seek bar touches into volume changes on a FragMRMGroup. onTouchDown sets seekState to 1
 * and raises the dragging flag, and for the group volume row it saves the bar's starting progress
 * in selectedIndex. onProgressChanged then either sets one device's volume directly or, for the
 * group row, throttles and posts applyVolumeChange. applyVolumeChange moves the current device and
 * its related devices by the step since selectedIndex. onTrackStop clears dragging, sets seekState
 * to 2 and sends two broadcasts.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import android.content.Intent
import android.widget.ImageView
import android.widget.SeekBar
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.group.ItemInfo
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.MrmGroupHelper
import config.AppConfig
import seekbar.SeekListener

class VolumeSeekListener(
    private val info: ItemInfo,
    private val group: FragMRMGroup,
    private val view: ImageView,
    private val bar: SeekBar,
) : SeekListener {

    // 拖拽开始
    override fun onTrackStart() {
        info.deviceItem?.run {

            devInfoExt.mVolumeDelayedTimer.setRefreshTime(true)
            devInfoExt.mVolumeDelayedTimer.updateStartTime()
        }

    }

    // 拖拽结束
    override fun onTrackStop() {
        group.volumeDragging = false
        group.lastVolumeEventTime = System.currentTimeMillis()
        info.deviceItem?.run {
            devInfoExt.mVolumeDelayedTimer.setRefreshTime(false)
            devInfoExt.mVolumeDelayedTimer.updateStartTime()
        }
        WAApplication.instance.sendBroadcast(Intent("volume update "))
        WAApplication.instance.sendBroadcast(Intent("volume button open and update infos"))

        group.seekState = 2
    }

    // 拖拽改变
    override fun onProgressChanged(progress: Int) {
        // Rows with no device ignore drags.
        val item = info.deviceItem ?: return
        if (item.pendSlave == "group volume") {
            // throttle group volume updates to one per 50 ms
            if (System.currentTimeMillis() - group.lastUpdateTime < 50L) return
            // The time stamp lives on the group, so every listener of that FragMRMGroup shares one
            // window. For example, events at 0, 30 and 60 ms apply only at 0 and 60.
            group.lastUpdateTime = System.currentTimeMillis()
            // Progress is captured now, and the change runs later on the main handler.
            group.mainHandler.post {
                applyVolumeChange(progress, group, view)
            }
            return
        }

        // Single-device rows set the absolute bar value, with no throttle.
        group.applyDeviceVolume(item, progress)
    }

    // 拖拽开始
    override fun onTouchDown() {
        group.seekState = 1
        group.volumeDragging = true
        group.lastVolumeEventTime = System.currentTimeMillis()
        info.deviceItem?.run {
            devInfoExt.mVolumeDelayedTimer.setRefreshTime(true)
            devInfoExt.mVolumeDelayedTimer.updateStartTime()
        }

        val item = info.deviceItem
        if (item?.pendSlave == "group volume") {
            // This becomes the baseline for the first delta in applyVolumeChange.
            group.selectedIndex = bar.progress
        }


    }


    private fun applyVolumeChange(progress: Int, group: FragMRMGroup, view: ImageView) {
        // Step since the last applied value: selectedIndex 40 and progress 55 give 15.
        val delta = progress - group.selectedIndex
        val deviceItem = group.currentDevice
        var adjustedDelta = delta
        if (deviceItem != null) {
            adjustedDelta = MrmGroupHelper.adjustGroupVolume(deviceItem, delta)
        }
        // The master's target is its current DLNA volume plus the adjusted step, clamped to
        // 0..100. For example, 90 plus 15 gives 100; with no current device the target is 0.
        val initVolume = deviceItem?.let { item ->
            val baseVolume = item.devInfoExt?.dlnaCurrentVolume!!
            (baseVolume + adjustedDelta).coerceIn(0..100)
        } ?: 0
        // When volum_control is 1, the master is unmuted through resetDlnaMute instead of having
        // its volume set.
        val muteHandled = deviceItem?.devStatus?.let { status ->
            if (status.volum_control == 1) {
                MrmGroupHelper.resetDlnaMute(deviceItem)
                return@let true
            }
            false
        } ?: false
        if (!muteHandled) {
            // With keepRelativeGroupVolume the step is always relative. Otherwise the bar's ends
            // force an absolute 0 or 100.
            if (AppConfig.keepRelativeGroupVolume) {
                if (deviceItem != null) {
                    group.applyDeviceVolume(deviceItem, initVolume)
                }
            } else when {
                progress <= 0 -> {
                    if (deviceItem != null) {
                        group.applyDeviceVolume(deviceItem, 0)
                    }
                }

                progress >= 100 -> {
                    if (deviceItem != null) {
                        group.applyDeviceVolume(deviceItem, 100)
                    }
                }

                else -> {
                    if (deviceItem != null) {
                        group.applyDeviceVolume(deviceItem, initVolume)
                    }
                }
            }
        }
        val groupUuid = deviceItem?.devStatus?.uuid
        val slaveDevices: List<DeviceItem>? = deviceItem
            ?.let {
                // Related devices of the master's uuid, keeping only DeviceItem entries.
                WASlaveListDeviceManager.getInstance().getRelatedDevices(groupUuid).filterIsInstance<DeviceItem>()
            }
        if (!slaveDevices.isNullOrEmpty()) {
            slaveDevices.forEach { item ->
            val item = item ?: return@forEach
            val status = item.devStatus
            if (status?.volum_control == 1) {
                MrmGroupHelper.resetDlnaMute(item)
                return@forEach
            }

            val vendor = item.uuid
            // Devices whose uuid contains this marker are left untouched.
            if (vendor != null && vendor.contains("FF28F010")) return@forEach

            val baseVolume = item.devInfoExt.dlnaCurrentVolume
            // Each slave moves by the same step from its own volume, so the gaps between slaves
            // hold until clamped. For example, slaves at 20 and 50 with +10 become 30 and 60.
            val volume = (baseVolume + adjustedDelta).coerceIn(0..100)
            when {
                AppConfig.keepRelativeGroupVolume -> {
                    group.applyDeviceVolume(item, volume)
                }

                progress <= 0 -> group.applyDeviceVolume(item, 0)

                progress >= 100 -> group.applyDeviceVolume(item, 100)

                else -> group.applyDeviceVolume(item, volume)
            }
        }
        }

        // Saving progress here makes the next posted change apply only the new increment.
        group.selectedIndex = progress
        // Shows the mute icon at 0 and the volume icon otherwise; a null icon leaves the view as
        // it is.
        if (progress <= 0) {
            group.muteIcon?.let {
                view.setImageDrawable(it)
            }
        } else {
            val volumeIcon = group.volumeIcon
            volumeIcon?.let {
                view.setImageDrawable(volumeIcon)
            }
        }
    }
}
