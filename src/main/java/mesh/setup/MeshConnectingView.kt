/*
 * Drives the step that moves a device onto a chosen access point and waits for it to arrive.
 * createView draws the step and asks the device to switch, unless the device already reports the
 * target BSSID. An "OK" reply starts a handler loop that reads the device's properties every 5 s.
 * The loop ends when the reported BSSID matches (result 1), when about 90 s pass (result -1), or
 * when Done is pressed (result 0). The handler, retryCount and the closed flag are shared by the
 * callbacks and the poll loop, and device, apScanItem and listener must be set before createView.
 */
package mesh.setup

import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.ApScanItem
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.view.custom_view.RaceLamp
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import config.ThemeColors
import logging.Logger2
import org.greenrobot.eventbus.EventBus

class MeshConnectingView(activity: FragmentActivity) {
    private var activity: FragmentActivity? = activity
    private var view: View? = null
    var device: DeviceItem? = null
    var apScanItem: ApScanItem? = null
    var listener: ExtendDialogListener2? = null
    private var sameAp = false
    private var closed = false
    var retryCount = 0
    val pollIntervalMs = 5000L // 5s
    private val timeoutMs = 90000L // 90s
    val pollMessage = 1
    val timeoutMessage = 2
    /**
     * Handler() binds to the looper of the thread that builds this view, so polls and timeouts run
     * on that thread; the messages carry only a what code.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // After Done, a poll rescheduled by a request still in flight is dropped.
            if (closed) return
            if (pollMessage == msg.what) {
                // retryCount counts polls since the "OK" reply, and requestBssid reads it to
                // decide when to time out.
                retryCount++
                requestBssid()
            } else if (timeoutMessage == msg.what) {
                // The dialog treats -1 as "not switched" and moves on to its AP confirm step.
                listener?.onResult(-1)
            }
        }
    }

    private fun queryConnectedAp() {
        // When updateViews has found the same AP, nothing is sent and the view waits for Done.
        if (sameAp) return
        val dev = device ?: return
        // Without a device or a target AP, no request is sent and nothing is reported, so only
        // Done ends this step.
        val item = apScanItem ?: return
        DeviceSettingAction.switchConnectedAp(
            dev, item, object : ResponseCallback() {
                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    Logger2.log("Device", "getwlanSwitchConnectedAp failed: ${e?.localizedMessage}")
                    // This is also reached from onSuccess when the body is not "OK", so every
                    // rejected or failed switch reports -1 once.
                    listener?.onResult(-1)
                }

                override fun onSuccess(o: Any?) {
                    super.onSuccess(o)
                    // A reply that is not an ApiResponse reports nothing and starts no polling.
                    if (o is ApiResponse) {
                        Logger2.log("Device", "getwlanSwitchConnectedAp success: ${o.body}")
                        val result = o.body
                        if (result.equals("OK", ignoreCase = true)) {
                            // Resetting here gives each switch a full window: polls come at 5 s,
                            // 10 s and so on, with retryCount at 1, 2 and so on.
                            retryCount = 0
                            handler.sendEmptyMessageDelayed(pollMessage, pollIntervalMs)
                        } else {
                            onFailure(Exception("set failed"))
                        }
                    }
                }
            })
    }

    private fun requestBssid() {
        // Example: at retryCount 18, 18 × 5000 = 90000 reaches the limit, so the 18th poll sends
        // the timeout instead of a request, and at most 17 property reads go out.
        if (retryCount * pollIntervalMs >= timeoutMs) {
            handler.sendEmptyMessage(timeoutMessage)
            return
        }
        DeviceSettingAction.getDeviceProperty(
            device, object : DeviceSettingAction.PropertyCallback {
                override fun onFailure(e: Throwable?) {
                    Logger2.log("Device", "requestBSSID failed: ${e?.localizedMessage}")
                    // A failed read schedules the next poll, which keeps the loop going until a
                    // match, the timeout or Done.
                    handler.sendEmptyMessageDelayed(pollMessage, pollIntervalMs)
                }

                override fun onSuccess(status: String?, property: DeviceProperty?) {
                    handler.removeCallbacksAndMessages(-1)

                    val devBssid = property?.bssid
                    // Case is ignored here, and a match ends the loop without scheduling another
                    // poll.
                    if (devBssid.equals(apScanItem?.BSSID, true)) {
                        // Storing the new BSSID on the device lets later views see it, and the
                        // posted String reaches EventBus subscribers of String.
                        device?.devStatus?.bssid = property?.bssid
                        EventBus.getDefault().post("refresh AP MAC")

                        listener?.onResult(1) // same
                    } else {
                        // This routes through onFailure above, which logs and schedules the next
                        // poll rather than reporting -1.
                        onFailure(Exception("getStatus failed"))
                    }
                }
            })
    }

    fun createView(): View? {
        view = LayoutInflater.from(activity?.applicationContext)
            .inflate(R.layout.layout_mesh_wireless_connecting_view, null)

        this.updateViews()
        // This must follow updateViews, which sets the sameAp flag that queryConnectedAp checks.
        queryConnectedAp()

        return view
    }


    private fun updateViews() {
        val apBSSID = apScanItem?.BSSID
        val devBSSID = device?.devStatus?.bssid
        // Kotlin's nullable equals treats two nulls as equal, so a missing BSSID on both sides
        // also counts as the same AP.
        sameAp = apBSSID.equals(devBSSID, ignoreCase = true)

        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            this.text = if (sameAp) {
                ResourceUtils.getString("NewDeviceList_The_new_access_point_is_the_same_as_the_old_access_point_")
            } else Html.fromHtml(
                String.format(
                    ResourceUtils.getString("NewDeviceList_Connecting_your_device_to____access_point___"),
                    "<b>[" + apScanItem?.BSSID + "]</b>"
                )
            )

            this.setTextColor(ThemeColors.titleTextColor)
        }

        // In the same-AP case the lamp and the "Connecting" line are hidden, leaving the message
        // and Done.
        view?.findViewById<RaceLamp>(R.id.rl_wave).also { it?.visibility = if (sameAp) View.INVISIBLE else View.VISIBLE }
        view?.findViewById<TextView>(R.id.tv_info2).apply {
            this?.text = ResourceUtils.getString("adddevice_Connecting___")
            this?.setTextColor(ThemeColors.titleTextColor)
            this?.visibility = if (sameAp) View.INVISIBLE else View.VISIBLE
        }

        view?.findViewById<Button>(R.id.btn_next).apply {
            this?.text = ResourceUtils.getString("devicelist_Done")
            this?.background = ResourceUtils.getButtonBackground("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            this?.setTextColor(ThemeColors.menuTextColor)
            this?.setOnClickListener {
                // 0 tells the dialog to close without animating. Requests still in flight then
                // report to no one.
                closed = true
                // A null token clears both pending polls and a pending timeout.
                handler.removeCallbacksAndMessages(null)
                listener?.onResult(0)
                // Clearing the listener after reporting keeps a late callback from sending -1 or 1
                // after 0.
                listener = null
            }
        }
    }

}
