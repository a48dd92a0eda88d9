/*
 * The subwoofer page. On creation it registers on EventBus, builds the views and reads the current
 * state with getSubLPF. A user's switch press sends setSubLPF "status:1" or "status:0". On success
 * it posts a SubwooferEvent with the on/off text; on failure the switch is set back. latencyHolder
 * lives in the companion, so it is shared across instances. It is updated from the getSubLPF reply
 * and from DelayChangedEvent.
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Subwoofer page (options "SUbWOOFER"): turns the subwoofer output on or off with setSubLPF and
 * leads to the sync pages. It keeps the latest subwoofer delay in latencyHolder for them.
 */
class FragSubwoofer : FragDevCenterBase() {

    /** setSubLPF parameters; the value is appended to method. */
    enum class LPFSetType(val method: String) {
        /**
         * For example, status with on gives "status:1".
         */
        status("status:"),
        delay("delay:")
    }

    /** Latest subwoofer delay in ms: positive delays the subwoofer, negative the main speakers. */
    class LatencyHolder {
        /**
         * It is written from network callbacks and from the main thread, so writes must be visible
         * across threads.
         */
        @Volatile
        private var latencyMs = 0

        fun current(): Int = latencyMs

        fun update(value: Int) {
            latencyMs = value
        }
    }

    /**
     * Posted on EventBus; onDelayChanged receives it on the main thread.
     */
    class DelayChangedEvent(val latencyMs: Int)

    /** The on/off text shown in the options list. */
    class SubwooferEvent(val value: String)

    companion object {
        /**
         * One holder per process, kept after this fragment is destroyed and exposed to Java as a
         * static field.
         */
        @JvmField
        val latencyHolder = LatencyHolder()
    }

    private var headerView: View? = null
    private var titleText: TextView? = null
    private var switchTitle: TextView? = null
    private var subSwitch: Switch? = null
    private var syncText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_subwoofer, null)
        }
        // onCreateView can run again while the fragment is still registered, and EventBus throws
        // on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        bindSlots()
        initUtils()
        loadStatus()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        headerView = rootView?.findViewById(R.id.vheader)
        titleText = rootView?.findViewById(R.id.vtitle)
        titleText?.text = ResourceUtils.getString("devicelist_Subwoofer")
        switchTitle = rootView?.findViewById(R.id.tv_subwoofer)
        switchTitle?.text = ResourceUtils.getString("devicelist_Subwoofer")
        subSwitch = rootView?.findViewById(R.id.sw_subwoofer)
        syncText = rootView?.findViewById(R.id.tv_sync)
        syncText?.text = ResourceUtils.getString("devicelist_Sync_Audio")
    }

    override fun bindSlots() {
        // Back finishes the whole activity instead of popping this fragment.
        rootView?.findViewById<Button>(R.id.vback)?.setOnClickListener { activity?.finish() }
        // Only user presses send a command. The programmatic isChecked changes from loadStatus and
        // from a failed set do not trigger a resend.
        subSwitch?.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                setStatus(isChecked)
            }
        }
        rootView?.findViewById<View>(R.id.layout_sync)?.setOnClickListener {
            val act = activity ?: return@setOnClickListener
            FragmentNavigator.addFragmentWithAnim(act, R.id.activity_container, FragSyncOption(), true, true)
        }
    }

    override fun initUtils() {
        super.initUtils()
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleText?.setTextColor(ThemeColors.titleTextColor)
        switchTitle?.setTextColor(ThemeColors.titleTextColor)
        syncText?.setTextColor(ThemeColors.titleTextColor)
    }

    /** Reads the state with getSubLPF; the reply is parsed like the options list does. */
    private fun loadStatus() {
        DeviceSettingAction.getSubLpf(WAApplication.instance.selectedDevice, object : ResponseCallback() {
            override fun onSuccess(response: Any?) {
                // A reply that is missing, not an ApiResponse, or "unknown command" is only
                // logged.
                var body = (response as? ApiResponse)?.body ?: return onError(Exception("fail"))
                if (body == "unknown command") return onError(Exception("body:$body"))
                // Bare key/value text is wrapped in braces, and unit suffixes are stripped so the
                // numbers parse. For example, {"cross":80Hz} becomes {"cross":80}.
                if (!body.contains("{")) body = "{$body}"
                body = body.replace("degrees", "").replace("dB", "").replace("Hz", "")
                try {
                    val obj = JSONObject(body)
                    // A missing status reads as 0, which means off.
                    val on = obj.optInt("status") == 1
                    // A missing delay keeps the value already held.
                    latencyHolder.update(obj.optInt("delay", latencyHolder.current()))
                    // The switch is updated on the UI thread. This is skipped if the fragment has
                    // no activity.
                    activity?.runOnUiThread { subSwitch?.isChecked = on }
                } catch (e: Exception) {
                    // A parse failure only logs; the switch keeps its state.
                    onError(e)
                }
            }

            override fun onError(e: Exception?) {
                Logger2.e("Device-Setting", "FragSubwoofer getSubLPF e:$e")
            }
        })
    }

    private fun setStatus(on: Boolean) {
        val params = LPFSetType.status.method + if (on) 1 else 0
        DeviceSettingAction.setSubLpf(WAApplication.instance.selectedDevice, params, object : ResponseCallback() {
            override fun onSuccess(response: Any?) {
                val body = (response as? ApiResponse)?.body
                // A null body or "unknown command" counts as failure and reverts the switch.
                if (body == null || body == "unknown command") {
                    onError(Exception("body:$body"))
                    return
                }
                val text = ResourceUtils.getString(if (on) "devicelist_ON" else "muzohome_devicelist_OFF")
                EventBus.getDefault().post(SubwooferEvent(text))
            }

            override fun onError(e: Exception?) {
                Logger2.e("Device-Setting", "FragSubwoofer setSubLPF $params e:$e")
                // This undoes the user's press. isPressed is false here, so setStatus is not
                // called again.
                activity?.runOnUiThread { subSwitch?.isChecked = !on }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelayChanged(event: DelayChangedEvent) {
        latencyHolder.update(event.latencyMs)
    }
}
