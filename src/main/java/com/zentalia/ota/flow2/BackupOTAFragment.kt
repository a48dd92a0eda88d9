/*
 * Runs the device firmware update screen and turns the update's status stream into progress,
 * completion or result views. When the view is created, the fragment binds its widgets, takes the
 * device from the host DeviceUpgradeActivity and starts collecting the activity-scoped
 * OTAViewModel's statusFlow in lifecycleScope before asking the view model to start the update.
 * Each status goes one of three ways: a failed or timed-out status swaps in a result fragment, a
 * status in progress updates the stage text and ring, and a complete status shows the new firmware
 * version. Widget changes from the collector are posted through mainHandler.
 */
package com.zentalia.ota.flow2

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.king.view.circleprogressview.CircleProgressView
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zalsabex.font.LPFontUtils
import com.zalsabex.font.LPFontUtils.LP_Enum_Text_Type
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ota.OTAViewModel
import com.galsaza.view.custom_view.MarqueeTextView

import ota.OtaStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import firmware.FirmwareNameHelper
import config.ThemeColors
import logging.Logger2
import app.analytics.TrackReporter

/**
 * Shows the progress of a device firmware update and switches to the
 * timeout or failure screen when the update ends.
 */
class BackupOTAFragment : BaseOTAFragment(), ViewAdapter {
    private var rootView: View? = null
    private var progressView: CircleProgressView? = null
    private var stateText: MarqueeTextView? = null
    private var stageStatusText: TextView? = null
    private var remainHintText: TextView? = null
    private var remainText: TextView? = null
    private var hintImage: ImageView? = null
    private var hintText: TextView? = null
    private var doneButton: Button? = null

    /**
     * Set only once the completed device has been handled; onResume reads it to decide whether the
     * ring may be reset.
     */
    private var updateCompleted = false

    /**
     * Assigned in onCreate, which must run before onCreateView because initView starts the update
     * through this instance. It is scoped to the host activity, so it is the same instance the
     * activity's other fragments get.
     */
    private lateinit var viewModel: OTAViewModel

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the status handlers use it for widget changes.
     */
    private val mainHandler = Handler()

    /** Guard so notifyUpgradeStarted() reports the device only once per fragment. */
    private var upgradeReported = false

    val TAG: String = "BackupOTAFragment"

    /** Reports the device of the upgrade activity to the application, once. */
    private fun notifyUpgradeStarted() {
        // The device comes from the host activity, so no search is started when the fragment is
        // attached elsewhere or detached.
        if (activity == null || activity !is DeviceUpgradeActivity) {
            return
        }
        val dev = (activity as DeviceUpgradeActivity).device ?: return
        if (upgradeReported) {
            return
        }
        // The flag is set before the search starts, so the reboot status and the result page
        // together start at most one search per fragment instance.
        upgradeReported = true
        WAApplication.instance.startMdnsSearch(dev.uuid)
    }

    fun bindSlots() {
        doneButton?.setOnClickListener { finishUpgradeActivity() }
    }

    /**
     * Hands ViewAdapter the inner content container rather than the whole inflated root, so
     * adaptation applies only to that container.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    fun initUtils() {
        applyStyles()
        setStatusBarPadding(rootView)
        applyDarkBackground(rootView)
    }

    fun initView() {
        // These lookups must run before applyStyles and bindSlots, which reach the widgets only
        // through these nullable fields.
        progressView = rootView?.findViewById(R.id.id_progress)
        stateText = rootView?.findViewById(R.id.tv_state)
        stageStatusText = rootView?.findViewById(R.id.tv_stage_status)
        remainHintText = rootView?.findViewById(R.id.tv_remain_hint)
        remainText = rootView?.findViewById(R.id.tv_remain)
        hintImage = rootView?.findViewById(R.id.img_hint)
        hintText = rootView?.findViewById(R.id.tv_hint)
        doneButton = rootView?.findViewById(R.id.btn_done)

        setHeaderTitle(rootView, ResourceUtils.getString("devicelist_Device_update"))

        doneButton?.setVisibility(View.GONE)
        hintText?.setText(ResourceUtils.getString("newadddevice_Don_t_unplug_the_power_supply_during_the_update_"))
        hintText?.setGravity(Gravity.LEFT)

        remainHintText?.setText(ResourceUtils.getString("newadddevice_Estimated_time_of_completion__"))
        remainText?.setText("--")

        // The timer starts on every call to initView, so a recreated view restarts it.
        TrackReporter.getInstance().startTimer()

        // The update starts during onCreateView, before bindSlots and initUtils have run, so the
        // collector may fire while the views are still unstyled.
        startOTA()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
            requireActivity()
        ).get(OTAViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null parent means the layout's root layout parameters are not applied from a
        // container; the tablet layout is chosen when TabletUtils reports support.
        rootView = inflater.inflate(
            if (TabletUtils.isSupported()) R.layout.fragment_backup_ota_tablet else R.layout.fragment_backup_ota,
            null
        )
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // A resume before the update has completed resets the bar to 0 until the next status sets it again.
        if (!updateCompleted) {
            progressView?.setProgress(0)
        }
    }

    private fun startOTA() {
        if (activity == null || activity !is DeviceUpgradeActivity) {
            return
        }
        val dev = (activity as DeviceUpgradeActivity).device ?: return
        // The view model keeps this device; the completion branch reads it back from there rather
        // than from the activity.
        viewModel.deviceItem = dev
        remainHintText?.setVisibility(View.GONE)
        remainText?.setVisibility(View.GONE)
        Logger2.e("OTA", "$TAG:startOTA ....")
        // Used only by the failed page, which receives it through setTimeoutMillis; the timeout
        // page does not.
        val timeoutMillis = 120000
        lifecycleScope.launch {
            viewModel.statusFlow.collect(object : FlowCollector<OtaStatus> {
                override suspend fun emit(status: OtaStatus) {
                    Logger2.e("OTA", "$TAG:update status: status=$status")
                    when {
                        // Failed and timed-out statuses are terminal here: the result page
                        // replaces this fragment and the status skips the progress code.
                        status.isFailed() || status.isTimeout() -> {
                            showResultPage(status, timeoutMillis)
                            return
                        }
                    }

                    // Status is not terminal: show the progress
                    onStatusUpdate(status)
                    if (!status.isComplete()) {
                        return
                    }

                    // Update finished: show the device's new firmware
                    val device = viewModel.deviceItem
                    onDeviceItemUpdated(device)
                }
            })
        }
        // Called after launch returns; the collector coroutine is only queued by then, so statuses
        // emitted before it starts may depend on statusFlow's replay behaviour.
        viewModel.startUpdate(dev)
    }

    private fun onStatusUpdate(status: OtaStatus?) {
        if (status == null) {
            return
        }
        // Code 6 is the status updateProgressText labels as the reboot stage (3/3), and it is also
        // what starts the one-time device search.
        if (status.statusCode() == 6) {
            notifyUpgradeStarted()
        }
        mainHandler.post { updateProgressText(status) }
    }

    private fun onDeviceItemUpdated(device: DeviceItem?) {
        if (device == null) {
            return
        }
        // The updated device becomes the application's selected device before the completion
        // screen is posted.
        WAApplication.instance.selectedDevice = device
        val name = FirmwareNameHelper.formatVersion(device.devStatus.firmware)
        mainHandler.post { showUpdateComplete(name) }
        // The flag is set right away, while the completion screen is only posted, so an onResume
        // between the two already skips the reset.
        updateCompleted = true
    }

    private fun updateProgressText(updteState: OtaStatus) {
        // Only codes 1, 3 and 6 change the stage labels; any other code keeps the previous text
        // but still moves the ring below.
        when (updteState.statusCode()) {
            1 -> {
                stateText?.setText(ResourceUtils.getString("devicelist_Download") + "...")
                stageStatusText?.setText(ResourceUtils.getString("newadddevice_Stage") + ": 1/3")
            }

            3 -> {
                stateText?.setText(ResourceUtils.getString("devicelist_Update") + "...")
                stageStatusText?.setText(ResourceUtils.getString("newadddevice_Stage") + ": 2/3")
            }

            6 -> {
                stateText?.setText(ResourceUtils.getString("devicelist_Device_Reboot") + "...")
                stageStatusText?.setText(ResourceUtils.getString("newadddevice_Stage") + ": 3/3")
            }

            else -> {}
        }

        // Progress bar
        val main: Int = updteState.downloadProgress() + updteState.upgradeProgress()
        val secondarty: Int = updteState.rebootProgress()
        // Averages the three phase percentages with integer division, for example download 100,
        // upgrade 50 and reboot 0 give 150 / 3 = 50.
        val progress: Int = (main + secondarty) / 3
        // While downloading, the ring jumps straight to the value; once download reaches 100, it
        // animates from the ring's current value to the new one with a duration argument of 2000.
        if (updteState.downloadProgress() < 100) {
            progressView?.setProgress(progress)
        } else {
            val curr: Int = progressView?.getProgress() ?: 0
            progressView?.showAnimation(curr, progress, 2000)
        }
    }

    private fun showResultPage(status: OtaStatus, delay: Int) {
        // Hiding is posted, but the fragment replacement below runs at once in the collector.
        mainHandler.post { hideProgressViews() }
        // Every terminal status except code 9 starts the device search, if it has not run yet.
        if (status.statusCode() != 9) {
            notifyUpgradeStarted()
        }
        if (status.isTimeout()) {
            val frg: OTA2TimeoutFragment = OTA2TimeoutFragment()
            val activity: DeviceUpgradeActivity =
                (getActivity() as DeviceUpgradeActivity?)!!
            frg.setDeviceItem(activity.device)
            replaceFragment(frg, false)
        } else if (status.isFailed()) {
            val frg: OTA2FailedFragment = OTA2FailedFragment()
            val activity: DeviceUpgradeActivity =
                (getActivity() as DeviceUpgradeActivity?)!!
            frg.setDeviceItem(activity.device)
            frg.setTimeoutMillis(delay)
            replaceFragment(frg, false)
        }
    }

    private fun hideProgressViews() {
        remainHintText?.setVisibility(View.INVISIBLE)
        remainText?.setVisibility(View.INVISIBLE)
    }

    /**
     * Show "Update complete" screen
     */
    private fun showUpdateComplete(firmware: String?) {
        remainHintText?.setVisibility(View.VISIBLE)

        val msg: String = ResourceUtils.getString("newadddevice_Your_device_is_updated_to_firmware_version_____Ready_to_use_")
        // The localized message is a format pattern, and the version fills its placeholder; a null
        // version becomes the text "null" through toString.
        remainHintText?.setText(String.format(msg, firmware.toString()))

        remainText?.setVisibility(View.GONE)
        hintImage?.setVisibility(View.GONE)
        hintText?.setVisibility(View.GONE)

        // The done button is shown only on this screen; bindSlots wired it to close the upgrade
        // activity.
        doneButton?.setVisibility(View.VISIBLE)
        stageStatusText?.setText(ResourceUtils.getString("newadddevice_Update_complete"))
        stateText?.setText(ResourceUtils.getString("newadddevice_Congratulations_"))
        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Update_complete"))
    }

    private fun applyStyles() {
        LPFontUtils.getInstance().applyTextStyle(
            stateText,
            LP_Enum_Text_Type.Text_Body_Normal
        )
        LPFontUtils.getInstance().applyTextStyle(
            hintText,
            LP_Enum_Text_Type.Text_Tab
        )
        LPFontUtils.getInstance().applyTextStyle(
            remainHintText,
            LP_Enum_Text_Type.Text_Body_Normal
        )
        LPFontUtils.getInstance().applyTextStyle(
            remainText,
            LP_Enum_Text_Type.Text_Body_Normal
        )
        // The hint image is tinted with the accent colour; if tinting yields null, the image keeps
        // its visibility and drawable from the layout.
        val hint: Drawable? =
            getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an)
        val image: Drawable? =
            ResourceUtils.getTintedDrawable(
                WAApplication.instance,
                hint,
                ThemeColors.playerAccentColor
            )
        if (image != null) {
            hintImage?.setVisibility(View.VISIBLE)
            hintImage?.setImageDrawable(image)
        }

        hintText?.setTextColor(ThemeColors.playerAccentColor)
        stateText?.setTextColor(ThemeColors.playerAccentColor)
        remainHintText?.setTextColor(ThemeColors.playerTextColor)
        remainText?.setTextColor(ThemeColors.playerAccentColor)

        progressView?.setNormalColor(ThemeColors.primaryTextColor)
        progressView?.setProgressColor(ThemeColors.highlightColorDark)

        val cs: ColorStateList? = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        // The button background is wrapped so it can take a tint state list; progressColor and
        // seekBarColor are applied only when the list could be created.
        var btnBg: Drawable? = ResourceUtils.wrapDrawable(getResources().getDrawable(R.drawable.btn_background))

        if (cs != null) {
            btnBg = ResourceUtils.setDrawableTint(btnBg, cs)
        }
        if (btnBg != null) {
            // Bounds are set to the drawable's minimum size before it becomes the button
            // background, and the text colour changes only when a background was produced.
            btnBg.setBounds(0, 0, btnBg.getMinimumWidth(), btnBg.getMinimumHeight())
            doneButton?.setBackground(btnBg)
            doneButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }
}
