/*
 * Runs the firmware-update screen for one device: on view creation it reads the device from the
 * hosting DeviceUpgradeActivity, picks ZentaliaOTAA31 or OtaPresenter from the device's status
 * flags, and starts it with an OtaStatusListener. Progress callbacks are posted through mHandler
 * to relabel the stage, the remaining time and the ring. Completion switches the page to its done
 * state, while failure routes by status code to the failed page, the timeout page, or a cloud
 * status lookup that ends on the device-not-found page. Completion with a device and every failure
 * report through trackOtaResult, whose result depends on mStartUpgrade, which only completion
 * sets.
 */
package com.zentalia.ota.flow2

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import firmware.FirmwareNameHelper
import com.zentalia.ota.presenter.ZentaliaOTAA31
import com.zentalia.ota.presenter.OtaPresenter
import com.zentalia.ota.presenter.OtaStatusListener
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.rxjava.rxlife.RxLife
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.presenter.autotrack.OTATrackPram
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.cloudRequest.model.CloudDeviceStateV2
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.view.custom_view.CircleRingProgressView
import com.galsaza.view.custom_view.MarqueeTextView
import config.AppConfig
import config.ThemeColors
import ota.OtaConfig
import ota.OtaStatus
import logging.Logger2

class OTA2Fragment : BaseOTAFragment(), ViewAdapter {
    private var rootView: View? = null
    private var _progress: CircleRingProgressView? = null
    private var _tv_state: MarqueeTextView? = null
    private var _tv_stage_status: TextView? = null
    private var _tv_remain_hint: TextView? = null
    private var _tv_remain: TextView? = null
    private var _img_hint: ImageView? = null
    private var _tv_hint: TextView? = null
    private var _btn_done: Button? = null
    /**
     * Stays false until handleDeviceUpdated runs. It decides whether reportDeviceVersion queries
     * the device and whether the tracked result is "1" or "0".
     */
    private var mStartUpgrade = false
    private val PROGRESS_LIMIT = 100
    /**
     * mDeviceId, mDeviceIp, mFirmwareVer and oldProjectName are filled in startUpgrade before any
     * engine starts, so the failure, tracking and not-found paths read values from the device the
     * upgrade began with.
     */
    private var mDeviceId = ""
    private var mDeviceIp = ""
    private var mFirmwareVer = ""
    private var newFW = ""
    private var newMCU = ""
    private var oldProjectName = ""


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Listener
     * callbacks post view changes through it rather than touching views on whatever thread they
     * arrive on.
     */
    private val mHandler = Handler()

    /**
     * Runs inside onCreateView, so the upgrade starts before bindSlots and initUtils run. The done
     * button stays hidden until handleDeviceUpdated shows it.
     */
    fun initView() {
        _progress = rootView?.findViewById(R.id.id_progress)
        _tv_state = rootView?.findViewById(R.id.tv_state)
        _tv_stage_status = rootView?.findViewById(R.id.tv_stage_status)
        _tv_remain_hint = rootView?.findViewById(R.id.tv_remain_hint)
        _tv_remain = rootView?.findViewById(R.id.tv_remain)
        _img_hint = rootView?.findViewById(R.id.img_hint)
        _tv_hint = rootView?.findViewById(R.id.tv_hint)
        _btn_done = rootView?.findViewById(R.id.btn_done)

        setHeaderTitle(rootView, ResourceUtils.getString("devicelist_Device_update"))

        _btn_done?.visibility = View.GONE
        _tv_hint?.text =
            ResourceUtils.getString("newadddevice_Don_t_unplug_the_power_supply_during_the_update_")
        _tv_hint?.gravity = Gravity.LEFT
        _tv_remain_hint?.text = ResourceUtils.getString("newadddevice_Estimated_time_of_completion__")
        _tv_remain?.text = "--"
        Logger2.error("FIRMWARE-UPDATE", "ota page")
        // The tracking timer and action id are reset before startUpgrade so that the OTA report
        // sent later by trackOtaResult covers only this attempt.
        TrackReporter.getInstance().startTimer()
        TrackReporter.getInstance().otaActionId = ""
        startUpgrade()
    }

    /**
     * Does nothing unless the host is a DeviceUpgradeActivity with a device. It starts an mDNS
     * search for that uuid and drops its session cache entry, so the device can be found again
     * after the firmware change.
     */
    private fun clearDeviceCache() {
        if (activity != null && activity is DeviceUpgradeActivity) {
            val d: DeviceItem? = (activity as DeviceUpgradeActivity).getDevice()
            d?.let {
                val uuid = it.uuid
                WAApplication.instance.startMdnsSearch(uuid)
                WAApplication.sessionCache.remove(uuid)
            }
        }
    }

    /**
     * The flag becomes the not-found page's troubleshoot mode. The page swap is posted because the
     * caller may be an Rx callback running off the handler's thread.
     */
    private fun showDeviceNotFound(z:Boolean) {
        mHandler?.post {
            val fragment = OTA2DeviceNotFoundFragment()
            fragment.setDeviceId(mDeviceId)
            fragment.setDeviceIp(mDeviceIp)
            fragment.setTroubleshootMode(z)
            this.replaceFragment(fragment, false)
        }
    }

    private fun applyThemeColors() {
        LPFontUtils.getInstance().applyTextStyle(_tv_state, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        // On tablets, only _tv_state gets a font style here; the other text views keep the styles
        // from the tablet layout.
        if (!TabletUtils.isSupported()) {
            LPFontUtils.getInstance().applyTextStyle(_tv_hint, LPFontUtils.LP_Enum_Text_Type.Text_Tab)
            LPFontUtils.getInstance().applyTextStyle(_tv_remain_hint, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
            LPFontUtils.getInstance().applyTextStyle(_tv_remain, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        }

        var icon = resources.getDrawable(R.drawable.fwupdateflow_updateprocess_001_an)
        icon = ResourceUtils.tintDrawable(WAApplication.instance, icon, ThemeColors.playerAccentColor)
        if (icon != null) {
            _img_hint?.visibility = View.VISIBLE
            _img_hint?.setImageDrawable(icon)
        }

        _tv_hint?.setTextColor(ThemeColors.playerAccentColor)
        _tv_state?.setTextColor(ThemeColors.playerAccentColor)
        _tv_remain_hint?.setTextColor(ThemeColors.playerTextColor)
        _tv_stage_status?.setTextColor(ThemeColors.playerTextColor)
        _tv_remain?.setTextColor(ThemeColors.playerAccentColor)

        _progress?.setRingNormalProgressColor(ThemeColors.seekBarColor)
        val colors = intArrayOf(ThemeColors.highlightColorLight, ThemeColors.highlightColorDark)
        _progress?.setRingProgressColor(colors)

        // The button background is tinted only when a state list could be built. Its bounds are
        // set to the drawable's minimum size before it is assigned.
        var colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var bg = ResourceUtils.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
        if (colorStateList != null) {
            bg = ResourceUtils.applyTint(bg, colorStateList)
        }
        if (bg != null) {
            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight())
            _btn_done?.background = bg
            _btn_done?.setTextColor(ThemeColors.menuTextColor)
        }
    }

    /**
     * The timeout comes from the OtaConfig wait times in startUpgrade and only reaches the failed
     * page. For example, status 5 clears the cache and opens OTA2FailedFragment, status 9 opens it
     * without clearing the cache, status 6 or 8 clears the cache and then asks the cloud, and any
     * other code or a null status opens OTA2TimeoutFragment.
     */
    private fun handleUpgradeFailure(status: OtaStatus?, timeout: Int) {
        mHandler.post {
            _tv_remain_hint?.visibility = View.INVISIBLE
            _tv_remain?.visibility = View.INVISIBLE
        }
        setLoadingVisible(false)
        // mStartUpgrade is normally still false here, so reportDeviceVersion tracks "-1" without
        // querying the device.
        reportDeviceVersion(status)
        if (status != null && status.status != 9) {
            clearDeviceCache()
        }
        if (status != null &&
            (status.status == 5 || status.status == 2 || status.status == 9)
        ) {
            val fragment = OTA2FailedFragment()
            fragment.setTimeoutMillis(timeout)
            val device = (activity as? DeviceUpgradeActivity)?.getDevice()
            fragment.setDeviceItem(device)
            this.replaceFragment(fragment, false)
        } else if (status?.status == 8 || status?.status == 6) {
            // The cloud request is started from a new thread, and its result arrives through
            // showDeviceNotFound.
            Thread { requestCloudDeviceStatus() }.start()
        }else {
            val fragment = OTA2TimeoutFragment()
            val device = (activity as? DeviceUpgradeActivity)?.getDevice()
            fragment.setDeviceItem(device)
            this.replaceFragment(fragment, false)
        }
    }

    /**
     * A null device returns before anything is set, so nothing is tracked and mStartUpgrade stays
     * false.
     */
    private fun handleDeviceUpdated(status: OtaStatus?, updatedDevice: DeviceItem?) {
        if (updatedDevice == null) {
            return
        }
        WAApplication.instance.selectedDevice = updatedDevice
        mHandler.post {
            _tv_remain_hint?.visibility = View.VISIBLE
            _tv_remain_hint?.text = String.format(
                ResourceUtils.getString("newadddevice_Your_device_is_updated_to_firmware_version_____Ready_to_use_"), mFirmwareVer
            )
            _tv_remain?.visibility = View.GONE
            _img_hint?.visibility = View.GONE
            _tv_hint?.visibility = View.GONE
            _btn_done?.visibility = View.VISIBLE
            _tv_stage_status?.text = ResourceUtils.getString("newadddevice_Update_complete")
            _tv_state?.text = ResourceUtils.getString("newadddevice_Congratulations_")
            this@OTA2Fragment.setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Update_complete"))
        }
        // Must be set before reportDeviceVersion so that the property query runs and
        // trackOtaResult records result "1" and type 1.
        mStartUpgrade = true
        reportDeviceVersion(status)
    }


    /**
     * After a completed upgrade, this looks the device up by uuid, first in the UPnP list and then
     * in the slave list. It tracks the firmware name read from its properties, or "-1" when that
     * name is empty or the query fails.
     */
    private fun reportDeviceVersion(status: OtaStatus?) {
        if (mStartUpgrade) {
            val deviceItem: DeviceItem? = UpnpDeviceManager.getInstance().getDeviceItemByUuid(mDeviceId)
            DeviceSettingAction.getDeviceProperty((deviceItem ?: WASlaveListDeviceManager.getInstance().getDeviceByUuid(mDeviceId)),
                object : DeviceSettingAction.PropertyCallback {
                    override fun onFailure(e: Throwable?) {
                        trackOtaResult(status, "-1")
                    }

                    override fun onSuccess(data: String?, property: DeviceProperty?) {
                        val oldVersionName = FirmwareNameHelper.fromProperty(property)
                        trackOtaResult(status, if (TextUtils.isEmpty(oldVersionName)) "-1" else oldVersionName)
                    }
                })
        } else {
            trackOtaResult(status, "-1")
        }
    }


    // 查询设备在云端的在线状态，再进入设备未找到页面
    private fun requestCloudDeviceStatus() {
        Logger2.error("FIRMWARE-UPDATE", "request getCloudDeviceStatus...")
        // The cloud lookup uses the group uuid that DeviceHelper derives from mDeviceId, not the
        // raw device id.
        var deviceId = DeviceHelper.getInstance().groupUuid(mDeviceId)
        // RxLife ties the subscription to the activity's lifecycle, so a reply that arrives after
        // the activity is gone does not reach these callbacks.
        ApiRequest.getCloudDeviceInfo(deviceId)
            .`as`(RxLife.`as`(activity)).subscribe(
                { s: String ->
                    Logger2.error("FIRMWARE-UPDATE", "getCloudDeviceStatus:success=$s")
                    var connected = false
                    // The two cloud API versions use different models and different online words.
                    // V2 counts as connected on "online", and the older API on "connected". A
                    // parse result of null counts as not connected.
                    if (AppConfig.cloudApiV2) {
                        val state = JsonUtils.instance.fromJson(s, CloudDeviceStateV2::class.java) as CloudDeviceStateV2?
                        connected = TextUtils.equals(
                            state?.result?.connectStatus,
                            "online"
                        )
                    } else {
                        var state = JsonUtils.instance.fromJson(s, CloudDeviceStates::class.java) as CloudDeviceStates?
                        connected = TextUtils.equals(
                            state?.result?.connectStatus,
                            "connected"
                        )
                    }
                    showDeviceNotFound(connected)
                },
                { throwable: Throwable ->
                    Logger2.error("FIRMWARE-UPDATE", "getCloudDeviceStatus:error=$throwable")
                    // A failed lookup still moves on to the not-found page, with troubleshoot mode
                    // off.
                    showDeviceNotFound(false)
                })
    }





    /**
     * Example: after completion the tracked result is "1" and the type is 1. After a failure with
     * status 5, the result is "0", the type is 5 and ota_status is 5. With a null status, the type
     * is 0 and ota_status falls back to 8.
     */
    private fun trackOtaResult(otaStatus: OtaStatus?, oldVersionName: String?) {
        val trackPram = OTATrackPram()
        trackPram.deviceID = mDeviceId
        trackPram.destVersion = mFirmwareVer
        trackPram.currentVersion = oldVersionName
        trackPram.project = oldProjectName
        trackPram.result = if (mStartUpgrade) "1" else  "0"
        trackPram.type = if (mStartUpgrade) 1 else otaStatus?.status ?: 0
        trackPram.setOta_status(otaStatus?.status ?: 8)
        TrackReporter.getInstance().reportOta(trackPram)
    }

    private fun setLoadingVisible(visible: Boolean) {
        if(visible){
            showLoadingView()
        }else{
            dismissLoadingView()
        }
    }
    private fun startUpgrade() {
        // Returns silently if the host is not a DeviceUpgradeActivity or has no device, which
        // leaves the page showing only its initial labels.
        if (activity != null && activity is DeviceUpgradeActivity) {
            val device = (activity as DeviceUpgradeActivity).getDevice() ?: return
            // The target name comes from NewVer when a new version exists, otherwise from the
            // current firmware. An MCU version that does not start with "0" is appended after a
            // dot, so both parts appear in the success text and in tracking.
            if (device.devStatus.hasNewVersion()) {
                newFW = device.devStatus.NewVer
                mFirmwareVer = FirmwareNameHelper.getFwname(newFW)
            } else {
                mFirmwareVer = FirmwareNameHelper.getFwname(device.devStatus.firmware)
            }
            if (!device.devStatus.mcu_ver_new.startsWith("0")) {
                newMCU = device.devStatus.mcu_ver_new
                mFirmwareVer += "." + newMCU
            }
            oldProjectName = device.project
            mDeviceId = device.uuid
            mDeviceIp = device.IP
            setLoadingVisible(true)

            val layoutMetrics = OtaConfig()
            // The summed base and extra wait times are truncated to Int. They are only used as the
            // timeout handed to the failed page.
            val OtaDefaultTimeoutMs = (layoutMetrics.baseWaitTime + layoutMetrics.extraWaitTime).toInt()

            Logger2.error("FIRMWARE-UPDATE", "${device.IP} start OTA ,newFW=${newFW}, newMCU=${newMCU}")

            val property = device.devStatus
            // Devices with neither bHasgc4aVer nor isA98() go through ZentaliaOTAA31. All others
            // go through OtaPresenter, which gets the time limits and the shared listener.
            val newZentaliaOta = !property.bHasgc4aVer && !property.isA98()
            // This listener goes to OtaPresenter. The ZentaliaOTAA31 branch builds its own
            // listener that behaves the same way.
            var listener: OtaStatusListener =
                object : OtaStatusListener {

                    override fun onComplete(status: OtaStatus, updatedDevice: DeviceItem) {
                        handleDeviceUpdated(status, updatedDevice)

                    }



                    // onProgress carries progress updates, so the loading view is removed before
                    // the labels change.
                    override fun onProgress(status: OtaStatus) {
                        setLoadingVisible(false)
                        handleOtaProgress(status)
                    }

                    override fun onFailed(status: OtaStatus) {
                        handleUpgradeFailure(status, OtaDefaultTimeoutMs)
                    }

                }
            // The ZentaliaOTAA31 path hides the estimated-time row. The OtaPresenter path shows it
            // and also receives the OtaConfig time limits.
            if(newZentaliaOta){
                _tv_remain_hint?.visibility = View.GONE
                _tv_remain?.visibility = View.GONE
                ZentaliaOTAA31().upgrade(device,object : OtaStatusListener {
                    override fun onComplete(status: OtaStatus, updatedDevice: DeviceItem) {
                        handleDeviceUpdated(status, updatedDevice)
                    }

                    override fun onProgress(status: OtaStatus) {
                        setLoadingVisible(false)
                        handleOtaProgress(status)
                    }

                    override fun onFailed(status: OtaStatus) {
                        handleUpgradeFailure(status, OtaDefaultTimeoutMs)
                    }
                })
            }else {
                _tv_remain_hint?.visibility = View.VISIBLE
                _tv_remain?.visibility = View.VISIBLE
                OtaPresenter(
                    device, layoutMetrics, listener
                )
                    .start()
            }
        }
    }

    /**
     * Only status 1, 3 and 6 change the stage labels. Any other status still updates the remaining
     * time and the ring.
     */
    private fun handleOtaProgress(status: OtaStatus?) {
        if (status == null) {
            return
        }
        mHandler.post {
            when (status.status) {
                1 -> {
                    _tv_state?.text = ResourceUtils.getString("NewDeviceList_Downloading")
                    _tv_stage_status?.text = ResourceUtils.getString("newadddevice_Stage") + ": 1/3"
                }
                3 -> {
                    _tv_state?.text = ResourceUtils.getString("devicelist_Updating")
                    _tv_stage_status?.text = ResourceUtils.getString("newadddevice_Stage") + ": 2/3"
                }
                6 -> {
                    _tv_state?.text = ResourceUtils.getString("NewDeviceList_Rebooting")
                    _tv_stage_status?.text = ResourceUtils.getString("newadddevice_Stage") + ": 3/3"
                }
            }

            // Whole seconds above 60 are shown in whole minutes, and anything from 1 ms to 60 s
            // shows "1 min". For example, 150000 ms gives 150 s and "2 mins", while 45000 ms gives
            // "1 min". A remaining time of zero or less keeps the previous text.
            if (status.remainingTimeMs > 0L) {
                val seconds = status.remainingTimeMs / 1000
                if (seconds > 60) {
                    _tv_remain?.text = "${seconds / 60} mins"
                } else if (seconds <= 60) {
                    _tv_remain?.text = "${1} min"
                }
            }

            // The ring shows the plain average of the three phase percentages. For example,
            // download 100, update 100 and reboot 40 give 80.
            val mainProgress = (status.downloadPercent + status.updatePercent + status.rebootPercent) / 3
            _progress?.setProgress(mainProgress, null)
        }
    }



    fun bindSlots() {
        // The button only becomes visible in handleDeviceUpdated, so finishing the activity is
        // reachable only after a completed update.
        _btn_done?.setOnClickListener {
            finishUpgradeActivity()
        }
    }

    override fun needAdaptChildren(): Boolean = false

    override fun getAdaptRootView(): View? {
        // Adaptation starts at contentContainer inside the inflated root. It yields null before
        // onCreateView has set rootView.
        return rootView?.findViewById<View>(R.id.contentContainer)
    }

    fun initUtils() {
        applyThemeColors()
        setStatusBarPadding(rootView)
        // Runs after initView, so theme colours and padding are applied to views whose text has
        // already been set.
        applyDarkBackground(rootView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The tablet layout is chosen when TabletUtils reports support. Inflating with a null
        // parent means the root's XML layout parameters are not applied at this point.
        rootView = inflater.inflate(if (TabletUtils.isSupported()) R.layout.fragment_ota_2_tablet else R.layout.fragment_ota_2, null)
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
