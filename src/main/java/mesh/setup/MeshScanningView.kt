/*
 * Shows the scanning step and asks the device for its full access point list as soon as the view
 * is created. The reply goes to listener.onResult: the response body on success, or an empty
 * string on failure. The dialog uses that value to choose between its password step and its result
 * step. Cancel only forwards onCancel. setDevice must come before createView, because the request
 * reads device at that moment.
 */
package mesh.setup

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
import com.galsaza.model.DeviceItem
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import config.ThemeColors
import logging.Logger2

class MeshScanningView(activity: FragmentActivity) {
    private var activity: FragmentActivity? = activity
    private var view: View? = null
    private var device: DeviceItem? = null
    var listener: ExtendDialogListener2? = null

    private fun queryApList() {
        // listener is read when the callback runs, so it may be assigned after createView as long
        // as it is set before the reply arrives.
        DeviceSettingAction.getApFullList(device, object : ResponseCallback() {
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                Logger2.log("Device", "getwlanApFullList failed: ${e?.localizedMessage}")
                // An empty string, not null, marks failure for the dialog's isEmpty check.
                listener?.onResult("")
            }

            override fun onSuccess(o: Any?) {
                super.onSuccess(o)
                // A reply that is not an ApiResponse reports nothing, and the step stays on screen
                // until Cancel.
                if (o is ApiResponse) {
                    Logger2.log("Device", "getwlanApFullList success: ${o.body}")
                    listener?.onResult(o.body)
                }
            }
        })
    }

    fun createView(): View? {
        view = LayoutInflater.from(activity?.applicationContext)
            .inflate(R.layout.layout_mesh_wireless_scanning_view, null)
        // The texts are filled in before the request starts.
        this.updateViews()

        queryApList()

        return view
    }

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    private fun updateViews() {
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            this.text =
                ResourceUtils.getString("NewDeviceList_Scanning_all_mesh_access_points_on_your_mesh_network_")
            this.setTextColor(ThemeColors.titleTextColor)
        }

        view?.findViewById<TextView>(R.id.tv_info2).apply {
            this?.text = ResourceUtils.getString("NewDeviceList_Scanning___")
            this?.setTextColor(ThemeColors.titleTextColor)
        }

        view?.findViewById<Button>(R.id.btn_next).apply {
            this?.text = ResourceUtils.getString("devicelist_Cancel")
            this?.background = ResourceUtils.getButtonBackground(
                "btn_background",
                ThemeColors.progressColor,
                "btn_background",
                ThemeColors.seekBarColor
            )
            this?.setTextColor(ThemeColors.menuTextColor)
            this?.setOnClickListener {
                listener?.onCancel()
            }
        }
    }
}
