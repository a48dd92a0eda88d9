package com.galsaza.view.pagesdevcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.greenrobot.eventbus.EventBus
import app.resources3.ResourceUtils

/**
 * Screen for choosing the multiroom lead time, offering "80", "200" or "800". It reads the
 * device's value on every resume and sends a new value on each tap.
 */
class FragGroupAudioDelay : FragDevCenterBase() {

    private var device: DeviceItem? = null

    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var layout80: RelativeLayout? = null
    private var layout200: RelativeLayout? = null
    private var layout800: RelativeLayout? = null
    private var check80: ImageView? = null
    private var check200: ImageView? = null
    private var check800: ImageView? = null
    private var tipsView: TextView? = null

    /**
     * Carries the delay string exactly as it was sent, e.g. "200".
     */
    open class DelayChangedEvent(val delay: String)

    private fun handleBack(view: View) {
        activity?.finish()
    }

    private fun selectDelay80(view: View) {
        applyDelay("80")
    }

    private fun selectDelay200(view: View) {
        applyDelay("200")
    }

    private fun selectDelay800(view: View) {
        applyDelay("800")
    }

    fun fetchGroupAudioDelay() {
        DeviceSettingAction.getMultiroomLeadTime(device, object : ResponseCallback() {
            override fun onSuccess(response: Any) {
                if (response !is ApiResponse) {
                    onFailure(Exception("fail"))
                    return
                }
                val body = response.body
                Logger2.e("Device-Setting", "getGroupAudioDelay body:$body")
                // The device answers "unknown command" (any case) or "400" when it lacks this
                // setting. Any other body goes straight to updateCheckmarks.
                if (body
                        .equals("unknown command", ignoreCase = true)
                    || body == "400"
                ) {
                    onFailure(Exception("unknown command"))
                } else {
                    updateCheckmarks(body)
                }
            }

            override fun onFailure(e: Exception) {
                Logger2.e("Device-Setting", "getGroupAudioDelay error:$e")
            }
        })
    }

    fun applyDelay(delayvalue: String) {
        // The check moves before the device answers. A failed set only logs, so the mark stays on
        // the chosen row until the next resume re-reads the device.
        updateCheckmarks(delayvalue)
        DeviceSettingAction.setMultiroomLeadTime(
            device,
            delayvalue,
            SetAudioDelayCallback(delayvalue)
        )
    }

    /**
     * Needs an exact match. A value outside "80"/"200"/"800" hides all three checks, and null
     * leaves them as they were.
     */
    fun updateCheckmarks(s: String?) {
        if (s == null) return
        check80?.visibility = if (s == "80") View.VISIBLE else View.GONE
        check800?.visibility = if (s == "800") View.VISIBLE else View.GONE
        check200?.visibility = if (s == "200") View.VISIBLE else View.GONE
    }

    public override fun bindSlots() {
        backButton?.setOnClickListener { view: View -> handleBack(view) }
        layout80?.setOnClickListener { view: View -> selectDelay80(view) }
        layout200?.setOnClickListener { view: View -> selectDelay200(view) }
        layout800?.setOnClickListener { view: View -> selectDelay800(view) }
    }

    public override fun initUtils() {
        super.initUtils()
        headerView?.setBackgroundColor(0x00000000)
        tipsView?.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor))
    }

    override fun initView() {
        device = WAApplication.instance!!.selectedDevice
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = rootView?.findViewById(R.id.vback)
        titleView = rootView?.findViewById(R.id.vtitle)
        layout80 = rootView?.findViewById(R.id.vlayout_80)
        layout200 = rootView?.findViewById(R.id.vlayout_200)
        layout800 = rootView?.findViewById(R.id.vlayout_800)
        check80 = rootView?.findViewById(R.id.vcheck_80)
        check800 = rootView?.findViewById(R.id.vcheck_800)
        check200 = rootView?.findViewById(R.id.vcheck_200)
        tipsView = rootView?.findViewById(R.id.tv_tips)
        titleView?.text = ResourceUtils.getString("devicesetting_group_audio_delay")
        tipsView?.text = ResourceUtils.getString(
            "NewDeviceList_For_Tight_Audio_Video_Sync__If_you__re_experiencing_slight_discrepancies_between_the_audio_and_video"
        )
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept and reused, but view lookups and listeners are redone on every
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(com.galsaza.AudioPro.R.layout.frag_group_audio_delay, null)
        }
        // initView must run first because bindSlots and initUtils act on the fields it fills. If a
        // lookup found nothing, every later step skips that view.
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    public override fun onResume() {
        super.onResume()
        fetchGroupAudioDelay()
    }

    /**
     * Holds only the delay string, not the fragment.
     */
    private class SetAudioDelayCallback internal constructor(private val delay: String) :
        ResponseCallback() {
        override fun onSuccess(response: Any?) {
            if (response !is ApiResponse) {
                onFailure(Exception("fail"))
                return
            }
            val body = response.body
            Logger2.e("Device-Setting", "setGroupAudioDelay body:$body")
            // Posted for any ApiResponse, whatever its body says.
            EventBus.getDefault().post(DelayChangedEvent(delay))
        }

        override fun onFailure(e: Exception?) {
            Logger2.e("Device-Setting", "setGroupAudioDelay error:$e")
        }
    }
}
