/*
 * Runs a forced firmware upgrade across a prepared list of devices. The list is shown in a
 * RecyclerView, and one button press starts an upgrade on every device at once rather than one
 * after another. Each device's listener reports progress, success or failure; the handlers write
 * the item's updateInfo, refresh its row, and on an outcome call onDeviceFinished, which counts
 * completions in updateIndex. When that count reaches the list size, the button shows a done
 * label, a further press closes the screen, and back is accepted. A failed row can be retried
 * after a ping, which first undoes its earlier count.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.zentalia.ota.presenter.OtaPresenter
import com.zentalia.ota.presenter.OtaStatusListener
import com.zentalia.ota.presenter.ZentaliaOTAA31
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.databinding.ActivityForceOtaBinding
import com.galsaza.model.DeviceItem
import com.galsaza.utils.UserPhoneInfo
import com.galsaza.view.pagesdevconfig.devicesForceOTA.adapter.UpdateDeviceAdapter
import com.galsaza.view.pagesdevconfig.devicesForceOTA.model.OTAUtil
import com.galsaza.view.pagesmsccontent.FeedbackActivity
import ota.OtaConfig
import ota.OtaStatus
import logging.Logger2
import ui.SystemBarHelper
import app.resources3.ResourceUtils
import config.ThemeColors

class ForceUpdateActivity : AppCompatActivity() {

    /**
     * Counts devices that have reached an outcome, success or failure; it is not an index into the
     * list, and reaching deviceList.size means every device is done.
     */
    private var updateIndex = 0
    private var isUpdating = false
    private lateinit var adapter: UpdateDeviceAdapter
    /**
     * Built once on first read in setupViews; the adapter holds this same list, so state written
     * to its items shows up in their rows.
     */
    private val deviceList by lazy { OTAUtil.prepareUpdateList() }
    private val newVersion by lazy { OTAUtil.getNewVersionText() }

    private var binding: ActivityForceOtaBinding? = null

    private fun clickUpdate() {
        // With an empty list, updateIndex 0 is already >= size 0, so the first press just closes
        // the screen; the same happens when the button is pressed after the done label appears.
        if (updateIndex >= deviceList.size) {
            this.finish()
            return
        }
        isUpdating = true
        binding?.btnUpdate?.isEnabled = false
        binding?.btnUpdate?.text = ResourceUtils.getString("devicelist_Updating")
        // Stays true until onDestroy resets it, across all device upgrades and retries.
        WAApplication.isMulticastBlocked = true
        OTAUtil.updateUpdatedList()
        Logger2.debug("OTA", "ForceUpdateActivity:clickUpdate: start Updating...")

        // All upgrades start in this one pass and may finish in any order, so the outcome handlers
        // count finishes instead of advancing to a next device.
        deviceList.forEachIndexed { index, deviceItem -> startDeviceOta(index, deviceItem) }
    }

    private fun startDeviceOta(position: Int, device: DeviceItem) {
        // Devices with bHasgc4aVer or hardware "A98" use OtaPresenter with a default OtaConfig,
        // and all others use ZentaliaOTAA31. Both paths feed the same three handlers, so row state
        // is handled identically.
        if (device.devStatus.bHasgc4aVer || device.devStatus.hardware == "A98") {
            OtaPresenter(device, OtaConfig(), object : OtaStatusListener {
                override fun onFailed(otaStatus: OtaStatus?) {
                    otaFailed(device, position, otaStatus?.toString())
                }

                override fun onComplete(updateStatus: OtaStatus?, item: DeviceItem?) {
                    otaSuccess(device, position)
                }

                override fun onProgress(otaStatus: OtaStatus?) {
                    otaStatusUpdated(otaStatus, device, position)
                }

            }).start()
        } else {
            ZentaliaOTAA31().upgrade(device, object : OtaStatusListener {
                override fun onComplete(updateStatus: OtaStatus?, item: DeviceItem?) {
                    otaSuccess(device, position)
                }

                override fun onProgress(otaStatus: OtaStatus?) {
                    otaStatusUpdated(otaStatus, device, position)
                }

                override fun onFailed(otaStatus: OtaStatus?) {
                    otaFailed(device, position, otaStatus?.toString())
                }

            })
        }
    }

    /**
     * State 3 is the value reopenFailedDevice checks before it allows a retry, and a failure
     * counts toward completion just like a success.
     */
    private fun otaFailed(item: DeviceItem, position: Int, message: String?) {
        Logger2.e("OTA", "ForceUpdateActivity:otaFailed:deviceName=${item.Name}: otaFailed: $message")
        // failed
        item.updateInfo.state = 3
        adapter.notifyItemChanged(position)
        onDeviceFinished()
    }


    /**
     * Success is counted the same way as failure, so the done label appears once every device has
     * an outcome, even if some of them failed.
     */
    private fun otaSuccess(item: DeviceItem, position: Int) {
        Logger2.e("OTA", "ForceUpdateActivity:otaSuccess:deviceName=${item.Name}: otaSuccess")
        // succeeded
        item.updateInfo.state = 4
        adapter.notifyItemChanged(position)
        onDeviceFinished()
    }

    private fun otaStatusUpdated(otaStatus: OtaStatus?, item: DeviceItem, position: Int) {
        if (otaStatus == null) {
            return
        }
        Logger2.debug("OTA", "ForceUpdateActivity:otaStatusUpdated: ${item.Name} : $otaStatus ")
        // The three phase percentages have equal weight: download 100, update 50 and reboot 0 give
        // (100+50+0)/3 = 50, so a row reaches 100 only when all three phases do.
        val average = (otaStatus.downloadPercent + otaStatus.updatePercent + otaStatus.rebootPercent) / 3
        val p = item.updateInfo
        p.progress = average
        // in progress
        p.state = 2
        adapter.notifyItemChanged(position)
    }

    /**
     * Used only for logging; it pairs each device's firmware.mcu_ver string with the target
     * version text.
     */
    private fun logDeviceVersions() {
        deviceList.forEach { item ->
            val deviceVersion = "${item.devStatus?.firmware}.${item.devStatus?.mcu_ver}"
            Logger2.e(
                "OTA",
                "ForceUpdateActivity:deviceName=${item.ssidName},deviceVersion=$deviceVersion,destVersion=${newVersion}: hasNewVersion"
            )
        }
    }

    private fun applyTheme() {
        binding?.updateTitle?.setTextColor(ThemeColors.titleTextColor)
        binding?.updateTips?.setTextColor(ThemeColors.titleTextColor)
        // The background is replaced only when a drawable comes back, and the layout's own
        // background stays otherwise.
        ResourceUtils.createStateDrawable(
            "btn_background",
            ThemeColors.progressColor,
            "btn_background",
            ThemeColors.seekBarColor
        )?.let { drawable -> binding?.btnUpdate?.background = drawable }

        binding?.btnUpdate?.setTextColor(ThemeColors.menuTextColor)

        binding?.feedback?.setTextColor(ThemeColors.titleTextColor)
        binding?.feedback?.let {
            SpanUtils.with(it)
                .append(ResourceUtils.getString("adddevice_Any_Problems_")).setForegroundColor(ThemeColors.titleTextColor)
                .append(if (UserPhoneInfo.isLanguageZH()) "" else " ")
                .append(ResourceUtils.getString("adddevice_Give_Us_Feedback")).setForegroundColor(ThemeColors.selectedTextColor)
                .create()
        }
    }

    private fun setupViews() {
        adapter = UpdateDeviceAdapter(deviceList)
        binding?.recyclerView?.adapter = adapter
        // Progress callbacks call notifyItemChanged often, and with no item animator the rows
        // redraw in place without change animations.
        binding?.recyclerView?.itemAnimator = null
        binding?.updateTips?.text = OTAUtil.formatNewVersionTips(newVersion)
        binding?.btnUpdate?.text = ResourceUtils.getString("devicelist_update_all")
        binding?.btnUpdate?.setOnClickListener { clickUpdate() }
        binding?.feedback?.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
        // Registering the retry view id is what lets the child click listener below receive taps
        // on it.
        adapter.addChildClickViewIds(R.id.update_retry)
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Only a true result restarts this device's upgrade; otherwise a toast reports the
            // device offline. A retried device reports to onDeviceFinished again, so its earlier
            // failure is taken back out of updateIndex first.
            NetworkUtils.isAvailableByPingAsync(item.IP) {
                if (it) {
                    if (reopenFailedDevice(item)) startDeviceOta(position, item)
                } else ToastUtils.showShort("Device Offline")
            }
        }
    }

    /**
     * Shares the activity's lock with onDeviceFinished, so the counter changes cannot interleave.
     * Only a row in state 3 is reopened, so a second tap during a retry returns false and neither
     * restarts the upgrade nor decrements twice. Example: with 3 devices, 2 succeeded and 1 failed
     * give a count of 3 and the done label; a retry drops it to 2 and disables the button, and the
     * retry's outcome brings it back to 3.
     */
    @Synchronized
    private fun reopenFailedDevice(item: DeviceItem): Boolean {
        if (item.updateInfo.state != 3) return false
        item.updateInfo.state = 2
        updateIndex--
        isUpdating = true
        binding?.btnUpdate?.isEnabled = false
        binding?.btnUpdate?.text = ResourceUtils.getString("devicelist_Updating")
        return true
    }

    @Synchronized
    fun onDeviceFinished() {
        updateIndex++
        if (updateIndex >= deviceList.size) {
            isUpdating = false
            binding?.btnUpdate?.isEnabled = true
            binding?.btnUpdate?.text = ResourceUtils.getString("devicelist_Done")
        }
    }

    override fun onBackPressed() {
        when {
            // Back presses are ignored while any device has no outcome yet.
            updateIndex >= deviceList.size -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForceOtaBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        SystemBarHelper.setup(this, 40)
        applyTheme()
        setupViews()
        logDeviceVersions()
    }

    override fun onDestroy() {
        super.onDestroy()
        WAApplication.isMulticastBlocked = false
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only while this activity is in the foreground, and onResume adds
        // the flag back.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
