/*
 * Shows a failed firmware update, then waits for the device to reboot and reappear so the user can
 * retry. While the fragment is resumed, RebootCountdownTimer polls every pollIntervalMillis. Each
 * poll looks the device up by MAC, in the UPnP manager when pendSlave is "master" and in the slave
 * list otherwise, and a hit swaps the rebooting area for the retry link. If the timer runs out
 * first, the fragment is replaced with OTA2TimeoutFragment. The timer's UI work is posted through
 * handler, which onResume creates and onPause clears together with the timer, so nothing is posted
 * while paused.
 */
package com.zentalia.ota.flow2

import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import config.ThemeColors
import logging.Logger2

class OTA2FailedFragment : BaseOTAFragment(), ViewAdapter {

    private var rootView: View? = null

    private var titleText: TextView? = null

    private var rebootingText: TextView? = null

    private var tryLaterHint: TextView? = null

    private var restartSuccessText: TextView? = null

    private var retryText: TextView? = null

    private var rebootingLayout: View? = null

    private var retryLayout: View? = null

    private var failedImage: android.widget.ImageView? = null

    private var rebootingImage: android.widget.ImageView? = null

    private var tryLaterButton: Button? = null

    /**
     * A main-looper handler used by the timer to post UI changes; it is null while paused, which
     * turns those posts into no-ops.
     */
    private var handler: Handler? = null

    /**
     * At most one live timer exists: onResume creates it only when it is null, and onPause cancels
     * and clears it, so each resume starts a fresh full countdown.
     */
    private var rebootTimer: RebootCountdownTimer? = null

    /**
     * Only its device name is used, for the try-later hint in initView; polling reads the
     * activity's device instead.
     */
    private var deviceItem: DeviceItem? = null

    /**
     * The default wait is 120000 ms; setTimeoutMillis replaces it.
     */
    private var timeoutMillis = 60000 * 2

    /**
     * The poll period; with the default timeout this gives about 60 ticks.
     */
    private val pollIntervalMillis = 2000

    /**
     * RebootCountdownTimer reads this at each post, so it sees the current handler, or null after
     * onPause.
     */
    fun getHandler(): Handler? {
        return handler
    }

    fun getTryLaterHint(): TextView? {
        return tryLaterHint
    }

    fun getRebootingLayout(): View? {
        return rebootingLayout
    }

    fun getRetryLayout(): View? {
        return retryLayout
    }

    fun applyTheme() {
        // Uses retryText with !!, so initView must have found tv_retry in the inflated layout
        // before this runs.
        retryText!!.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        val utils = LPFontUtils.getInstance()
        utils.applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        utils.applyTextStyle(rebootingText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        utils.applyTextStyle(tryLaterHint, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        utils.applyTextStyle(restartSuccessText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        utils.applyTextStyle(retryText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        utils.applyTextStyle(tryLaterButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)
        ResourceUtils.getDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.playerAccentColor)
            ?.let { failedImage?.setImageDrawable(it) }
        ResourceUtils.getDrawable("deviceaddflow_login_003", ThemeColors.playerAccentColor)
            ?.let { rebootingImage?.setImageDrawable(it) }
        titleText?.setTextColor(ThemeColors.titleTextColor)
        restartSuccessText?.setTextColor(ThemeColors.playerSubtextColor)
        retryText?.setTextColor(ThemeColors.playerAccentColor)
        rebootingText?.setTextColor(ThemeColors.playerAccentColor)
        tryLaterHint?.setTextColor(ThemeColors.playerSubtextColor)
        val colorList = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var background = ResourceUtils.mutateDrawable(resources.getDrawable(R.drawable.btn_background))
        if (colorList != null) {
            background = ResourceUtils.tintDrawable(background, colorList)
        }
        if (background != null) {
            background.setBounds(0, 0, background.minimumWidth, background.minimumHeight)
            tryLaterButton?.setBackground(background)
            tryLaterButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }

    /**
     * Restarts the update with the fragment that matches the activity's backupOta flag; the cast
     * requires the host to be DeviceUpgradeActivity.
     */
    fun navigateAfterRetry() {
        val otaActivity = activity as DeviceUpgradeActivity
        if (otaActivity.backupOta) {
            replaceFragment(BackupOTAFragment(), false)
        } else {
            replaceFragment(OTA2Fragment(), false)
        }
    }

    fun setDeviceItem(item: DeviceItem?) {
        deviceItem = item
    }

    /**
     * For example, a 90000 ms reboot time gives a 120000 ms wait. Call this before onResume
     * creates the timer, because the value is read only at that point.
     */
    fun setTimeoutMillis(i: Int) {
        // Allow 30 extra seconds on top of the given reboot time
        timeoutMillis = i + 1000 * 30
    }

    /**
     * Spins the rebooting image about its centre without end, one full turn every 2000 ms at
     * constant speed.
     */
    fun startRebootSpinner() {
        val rotateAnim = RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnim.setRepeatMode(Animation.RESTART)
        rotateAnim.setRepeatCount(Int.MAX_VALUE)
        rotateAnim.setDuration(2000)
        rotateAnim.setInterpolator(LinearInterpolator())
        rebootingImage?.startAnimation(rotateAnim)
    }

    fun bindSlots() {
        tryLaterButton?.setOnClickListener { returnToPrevious() }
        retryText?.setOnClickListener { navigateAfterRetry() }
    }

    fun returnToPrevious() {
        finishUpgradeActivity()
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(ViewIds.contentContainer)
    }

    fun initUtils() {
        applyTheme()
        setStatusBarPadding(rootView)
        applyDarkBackground(rootView)
    }

    fun initView() {
        failedImage = rootView?.findViewById(ViewIds.img_failed)
        rebootingImage = rootView?.findViewById(ViewIds.img_rebooting)
        titleText = rootView?.findViewById(ViewIds.tv_failed)
        rebootingText = rootView?.findViewById(ViewIds.tv_rebooting)
        tryLaterHint = rootView?.findViewById(ViewIds.tv_try_later_hint)
        rebootingLayout = rootView?.findViewById(ViewIds.ll_rebooting)
        retryLayout = rootView?.findViewById(ViewIds.ll_retry)
        tryLaterButton = rootView?.findViewById(ViewIds.btn_try_later)
        restartSuccessText = rootView?.findViewById(ViewIds.tv_restart_success)
        retryText = rootView?.findViewById(ViewIds.tv_retry)
        setHeaderTitle(rootView, ResourceUtils.getString("devicelist_Device_update"))
        titleText?.text = ResourceUtils.getString("devicelist_Upgrade_failed")
        rebootingText?.text = ResourceUtils.getString("devicelist_Rebooting____")
        var deviceName = ""
        // Without a device item, the hint is formatted with no device name.
        if (deviceItem != null) {
            deviceName = "${deviceItem?.devStatus?.DeviceName}"
        }
        if (tryLaterHint != null) {
            val format = ResourceUtils.getString("newadddevice_You_can_retry_updating_after_restarting_the____")
            tryLaterHint?.text = String.format(format, deviceName)
        }
        var restartText = ResourceUtils.getString("newadddevice____successfully_restarted__Retry")!!
        val title = ResourceUtils.getString("title_dev_add")
        // The title string fills the format's placeholder before the retry label is searched for.
        restartText = String.format(restartText, title)
        val retryLabel = ResourceUtils.getString("adddevice_Retry")!!
        // The retry label is shown as its own link, so keep only the text before it
        if (restartText.indexOf(retryLabel) >= 0) {
            // indexOf finds the first occurrence; for example, if the formatted text were "Device
            // successfully restarted. Retry" with the label "Retry", "Device successfully
            // restarted. " would remain, and retryText supplies the link.
            restartText = restartText.substring(0, restartText.indexOf(retryLabel))
        }
        restartSuccessText?.text = restartText
        retryText?.text = ResourceUtils.getString("adddevice_Retry")
        tryLaterButton?.text = ResourceUtils.getString("newadddevice_Try_later")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            if (TabletUtils.isSupported()) R.layout.fragment_ota_2_failed_tablet
            else R.layout.fragment_ota_2_failed,
            null
        )
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Hides all three status areas and stops polling, then clears the handler so that any callback
     * still running posts nothing; onResume rebuilds both.
     */
    override fun onPause() {
        super.onPause()
        rebootingLayout?.visibility = View.GONE
        tryLaterHint?.visibility = View.GONE
        retryLayout?.visibility = View.GONE
        rebootTimer?.cancel()
        rebootTimer = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onResume() {
        super.onResume()
        Logger2.e("FIRMWARE-UPDATE", "ota2 failed onResume")
        // Polling starts only when the host is DeviceUpgradeActivity and it has a device;
        // otherwise the areas keep the visibility they already have.
        val otaActivity = activity as? DeviceUpgradeActivity ?: return
        if (otaActivity.device == null) return
        // Each resume restarts in the waiting state, with the spinner and hint shown and the retry
        // area hidden until a tick finds the device.
        rebootingLayout?.visibility = View.VISIBLE
        tryLaterHint?.visibility = View.VISIBLE
        retryLayout?.visibility = View.GONE
        startRebootSpinner()
        // The handler is created before the timer starts, so the first tick can already post
        // through it.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        if (rebootTimer == null) {
            rebootTimer = RebootCountdownTimer(timeoutMillis.toLong(), pollIntervalMillis.toLong())
            rebootTimer?.start()
        }
    }

    /**
     * An inner class, so its callbacks can reach the fragment's activity, handler and views.
     */
    inner class RebootCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Runs only if no tick found the device. It builds the timeout screen and hands it the
         * result of one last lookup, which may be null, then posts the swap through handler, so
         * the swap is skipped while paused.
         */
        override fun onFinish() {
            Logger2.e("FIRMWARE-UPDATE", "wait reboot timeout")
            val fragment = OTA2TimeoutFragment()
            val otaActivity = activity as DeviceUpgradeActivity
            val device = otaActivity.device
            if (device != null) {
                // A pendSlave of "master" sends the lookup to the UPnP devices; any other value,
                // including null, uses the slave list.
                val isMaster = device.pendSlave == "master"
                val deviceItemFound = if (isMaster) {
                    UpnpDeviceManager.getInstance().findDeviceItemByMac(device.devStatus?.mac)
                } else {
                    WASlaveListDeviceManager.getInstance().getDeviceByMac(device.devStatus?.mac)
                }
                fragment.setDeviceItem(deviceItemFound)
            }
            val handlerRef = getHandler()
            handlerRef?.post { replaceFragment(fragment, false) }
        }

        /**
         * Returns early while the activity has no device or the device status is null, so those
         * ticks only wait. A match cancels the timer, which stops onFinish from running, and then
         * posts the switch to the retry link.
         */
        override fun onTick(millisUntilFinished: Long) {
            val otaActivity = activity as DeviceUpgradeActivity
            val device = otaActivity.device ?: return
            val deviceStatus = device.devStatus
            if (deviceStatus != null) {
                val isMaster = device.pendSlave == "master"
                val found = if (isMaster) {
                    UpnpDeviceManager.getInstance().findDeviceItemByMac(device.devStatus?.mac)
                } else {
                    WASlaveListDeviceManager.getInstance().getDeviceByMac(device.devStatus?.mac)
                }
                if (found != null) {
                    Logger2.e("FIRMWARE-UPDATE", "reboot success: " + found.uuid)
                    cancel()
                    val handlerRef = getHandler()
                    handlerRef?.post {
                        rebootingLayout?.visibility = View.GONE
                        tryLaterHint?.visibility = View.GONE
                        retryLayout?.visibility = View.VISIBLE
                    }
                } else {
                    // Logs the milliseconds left, which fall by about pollIntervalMillis on each
                    // tick.
                    Logger2.e("FIRMWARE-UPDATE", "wait reboot: $millisUntilFinished")
                }
            }
        }
    }
}
