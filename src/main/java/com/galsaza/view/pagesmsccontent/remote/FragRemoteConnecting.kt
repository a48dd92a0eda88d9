/*
 * Shows a waiting screen while a voice remote pairs over Bluetooth HID, then switches to a success
 * or failure fragment. initView fills the labels and the frame animation, resets the counters and
 * starts a Timer. The timer's task asks the device for its HID status once about 30 seconds have
 * passed. checkingHIDStatus then either navigates away or, for a small set of error codes, opens
 * another 30-second window, until maxRetries windows have been used. Status events from EventBus,
 * received only between onResume and onPause, can end the wait sooner. Both paths write a
 * connected status into the device item in dataFragInfo before navigating.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.FrameAnimator
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class FragRemoteConnecting : FragRemoteBase() {
    var bleHidStatus: RemoteBleHIDStatus? = null
    /**
     * Holds at most one running Timer, because startChecking cancels the old one before it creates
     * a new one.
     */
    private var timer: java.util.Timer? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var label3: TextView? = null
    private var logoView: ImageView? = null
    private var attempts = 0
    /**
     * Counts the checking windows started since initView and is compared with maxRetries. With
     * maxRetries = 3, the screen waits for at most about three 30-second windows.
     */
    var checkCount = 0
        private set
    /**
     * Set in initView; onBLEHIDStatusEvent ignores events that arrive within three intervals of
     * this time.
     */
    private var startTime = 0L
    val intervalMs = 1000
    /**
     * A window ends once elapsed milliseconds divided by intervalMs reaches this value, so 1000 ms
     * × 30 = 30 s.
     */
    val timeoutLimit = 30
    private var backoffFactor = 2
    val maxRetries = 3
    var devItem: LPRemoteDevItem? = null
    private var connectingImages: ArrayList<Int> = arrayListOf()

    /**
     * Resolves the connecting-animation frames from the device image info, which is chosen by
     * project and ModuleColorNumber. If devStatus or the image info is missing, the list stays
     * empty.
     */
    private fun loadConnectingImages() {
        connectingImages.clear()
        val info = dataFragInfo?.deviceItem?.devStatus?.let {
            DeviceSettingsHelper.getDeviceImage(dataFragInfo?.deviceItem?.project, it.ModuleColorNumber)
        }
        info?.let { imageInfo ->
            val imageList = imageInfo.remote_info?.connecting_images!!
            for (imageName in imageList) {
                val id = ResourceIds.getDrawableId(imageName)
                if (id > 0) {
                    connectingImages.add(id)
                } else {
                    // Leaves the whole method at the first name that does not resolve, so only the
                    // frames before it are kept.
                    return
                }
            }
        }
    }

    /**
     * Start the timer to check the Bluetooth connection status.
     */
    private fun startChecking() {
        Logger2.e("UI", "${RemoteConstants.getTag()} startChecking")
        timer?.cancel()
        timer = null
        timer = Timer()
        // The first call from initView also counts, so checkCount is 1 during the first window.
        checkCount++
        val beginTime = System.currentTimeMillis()
        // The task first runs one interval after scheduling and then every interval; it only
        // checks the elapsed time.
        timer?.schedule(ConnectTimeoutTask(beginTime, this@FragRemoteConnecting), intervalMs.toLong(), intervalMs.toLong())
    }

    /**
     * Stop the timer that checks the Bluetooth connection status.
     */
    private fun stopChecking() {
        timer?.cancel()
        timer = null
    }

    /**
     * Handle the case when the Bluetooth connection fails.
     * @param data The data containing failure details.
     */
    private fun onConnectFailed(data: RemoteBleHIDStatus?) {
        Logger2.e("UI", "${RemoteConstants.getTag()} BleHIDConnect failed.")
        val frag = FragRemoteConnectFailed()
        frag.setDataInfo(dataFragInfo)
        frag.setDevice(devItem)
        frag.setHidStatus(data)
        // Navigation happens only when frameId is known; otherwise the screen stays as it is.
        dataFragInfo?.frameId?.run { FragmentNavigator.replaceFragmentWithAnim(activity, this, frag, false, false) }
    }

    /**
     * Handle the case when the Bluetooth connection succeeds.
     * @param data The data containing connection details.
     */
    private fun onConnectSucceeded(data: RemoteBleHIDStatus?) {
        Logger2.e("UI", "${RemoteConstants.getTag()} BleHIDConnect success.")
        val frag = FragRemoteConnectSuccess()
        frag.setDataInfo(dataFragInfo)
        frag.setRemoteDevItem(devItem)
        frag.setRemoteStatus(data)
        dataFragInfo?.frameId?.run { FragmentNavigator.replaceFragmentWithAnim(activity, this, frag, false, false) }
    }

    private class ConnectTimeoutTask(
        private val startTime: Long,
        private val connecting: FragRemoteConnecting
    ) : TimerTask() {
        override fun run() {
            // Elapsed time uses integer division. At 29,999 ms the result is 29 and nothing
            // happens; at 30,000 ms it is 30, so the timer stops and the device is queried.
            if ((System.currentTimeMillis() - startTime) / connecting.intervalMs >= connecting.timeoutLimit) {
                connecting.stopChecking()
                // Runs on the Timer's thread, not the main thread.
                connecting.checkingHIDStatus()
            }
        }
    }

    /**
     * Check the Bluetooth HID status from the device.
     */
    private fun checkingHIDStatus() {
        val deviceIp = dataFragInfo?.deviceItem?.IP
        DeviceSettingAction.getBleDiscoveryResultByMac(deviceIp, object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // A null reply goes through the same path as a transport failure.
                if (data == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                val responseBody = (data as ApiResponse).body
                Logger2.e("UI", "${RemoteConstants.getTag()} getBleHIDStatus success:$responseBody")
                // Throws if the response body is null.
                bleHidStatus = JsonUtils.instance.fromJson(responseBody!!, RemoteBleHIDStatus::class.java) as RemoteBleHIDStatus?
                handler.post {
                    if (RemoteConstants.CONNECTED_TEXT.equals(bleHidStatus?.status, true)) {
                        dataFragInfo?.deviceItem?.remoteBleHIDStatus = bleHidStatus
                        dataFragInfo?.deviceItem?.devStatus?.BleRemoteConnected = "1"
                        onConnectSucceeded(bleHidStatus)
                    } else {
                        // These four error codes count as retryable; any other code, or a missing
                        // status, leads straight to failure.
                        if (bleHidStatus != null && (bleHidStatus?.error == RemoteConstants.CODE_PRECONDITION_FAILED.toString()) ||
                            (bleHidStatus?.error == RemoteConstants.CODE_PAYLOAD_TOO_LARGE.toString()) ||
                            (bleHidStatus?.error == RemoteConstants.CODE_URI_TOO_LONG.toString()) ||
                            (bleHidStatus?.error == RemoteConstants.CODE_MISDIRECTED.toString())
                        ) {
                            // With checkCount 1 or 2 a new window starts and raises the count.
                            // Once it reaches 3, a retryable error still ends in failure.
                            if (checkCount < maxRetries) {
                                startChecking()
                            } else {
                                onConnectFailed(bleHidStatus)
                            }
                        } else {
                            onConnectFailed(bleHidStatus)
                        }
                    }
                }
            }

            override fun onFailure(error: Exception?) {
                super.onFailure(error)
                Logger2.e("UI", "${RemoteConstants.getTag()} getBleHIDStatus onFailure:${error?.localizedMessage}")
                // The failure screen is opened from inside launchGlobal rather than from the
                // callback directly.
                launchGlobal {
                    onConnectFailed(null)
                }
            }
        })
    }

    override fun bindSlots() {
        super.bindSlots()
    }

    override fun initUtils() {
        super.initUtils()
    }

    override fun initView() {
        super.initView()
        label1 = rootView.findViewById(R.id.tv_label1)
        label2 = rootView.findViewById(R.id.tv_label2)
        label3 = rootView.findViewById(R.id.tv_label3)
        logoView = rootView.findViewById(R.id.iv_logo)

        label1?.let {
            // The localized template is formatted with the device Name; a null name is formatted
            // as the text "null".
            val title = ResourceUtils.getString("NewDeviceList_Pairing_WiiM_voice_remote_with___")
            val remoteName = dataFragInfo?.deviceItem?.Name
            val formattedTitle = String.format(title, remoteName)
            it.text = formattedTitle
            it.setTextColor(ThemeColors.cardBackgroundColor)
        }

        label2?.let {
            val timeText = ResourceUtils.getString("newadddevice_It_may_take_____")
            // The duration text is looked up separately so the same string can be found and
            // coloured inside the formatted sentence.
            val timeSpan = ResourceUtils.getString("30 s")
            var info = String.format(timeText, timeSpan)
            val helper = ClickableSpanHelper().apply {
                setText(info)
                setTexts(arrayOf(timeSpan), ThemeColors.accentColor)
                setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_14))
                setUnderline(false)
            }
            // the highlighted span has no click action
            helper.applyMultiSpans { }
            it.apply {
                text = helper.spannable
                highlightColor = Color.TRANSPARENT
                // LinkMovementMethod is needed for the spans to take effect, and the transparent
                // highlight hides the press feedback.
                movementMethod = LinkMovementMethod.getInstance()
                setTextColor(ThemeColors.cardBackgroundColor)
                alpha = 0.8f
            }
        }

        label3?.let {
            it.text = "30 s"
            // This countdown label is filled in but kept hidden.
            it.visibility = View.GONE
            it.setTextColor(ThemeColors.accentTintColor)
        }

        logoView?.let {
            loadConnectingImages()
            val animator = FrameAnimator()
            animator.bindFrames(it, connectingImages)
            animator.startAnimation(true, 800)

            // Stops the frame animation when the image leaves the window, then removes the
            // listener so it fires only once.
            it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {}

                override fun onViewDetachedFromWindow(view: View) {
                    animator.stopAnimation()
                    view.removeOnAttachStateChangeListener(this)
                }
            })
        }

        // initView runs on every onCreateView, so the counters and the first window start again
        // each time the view is created.
        checkCount = 0
        attempts = 0
        startTime = System.currentTimeMillis()
        startChecking()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBLEHIDStatusEvent(item: RemoteBleHIDStatus) {
        // Events within the first 3,000 ms after initView are dropped.
        if (System.currentTimeMillis() - startTime < (intervalMs * 3)) return
        Logger2.e("UI", "${RemoteConstants.getTag()} onBLEHIDStatusEvent: $item")
        if (RemoteConstants.CONNECTED_TEXT.equals(item.status, true)) {
            dataFragInfo?.deviceItem?.remoteBleHIDStatus = item
            dataFragInfo?.deviceItem?.devStatus?.BleRemoteConnected = "1"
            stopChecking()
            onConnectSucceeded(item)
        } else if (RemoteConstants.NOT_CONNECTED_TEXT.equals(item.status, true)) {
            if ((item.error == RemoteConstants.CODE_PRECONDITION_FAILED.toString()) ||
                (item.error == RemoteConstants.CODE_PAYLOAD_TOO_LARGE.toString()) ||
                (item.error == RemoteConstants.CODE_URI_TOO_LONG.toString()) ||
                (item.error == RemoteConstants.CODE_MISDIRECTED.toString())
            ) {
                // the timer keeps checking
            } else {
                stopChecking()
                onConnectFailed(item)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated only once; a recreated view reuses it, but initView still runs
        // again.
        rootView = rootView ?: inflater.inflate(R.layout.frag_remote_connecting, null)
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Events are received only while the fragment is resumed, and onResume registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the timer so its task no longer queries the device after the view is gone.
        stopChecking()
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
