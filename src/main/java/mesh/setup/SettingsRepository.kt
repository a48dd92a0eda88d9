/*
 * Builds a message page from the shared scanning layout, picking its text by step. Step 1 puts the
 * chosen access point's BSSID, in bold, into the failure sentence; every other step, including the
 * default 0, shows the no-access-point sentence. The button reports the same step to onResult, so
 * the dialog knows whether to scan again or retry the access point. Set the step and access point
 * before createView, because the text is fixed when the view is built.
 */
package mesh.setup

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.ApScanItem
import com.galsaza.model.DeviceItem
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import config.ThemeColors

/**
 * Message step of the mesh setup dialog. Step 2: the scan brought no access point list; step 1: the
 * switch to the chosen access point failed. Its button hands the step back to the dialog, which
 * scans again or retries the access point.
 */
class SettingsRepository(activity: FragmentActivity) {
    private var activity: FragmentActivity? = activity
    private var view: View? = null
    private var device: DeviceItem? = null
    private var apScanItem: ApScanItem? = null
    private var step = 0
    private var listener: ExtendDialogListener2? = null

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun setApScanItem(item: ApScanItem?) {
        apScanItem = item
    }

    fun setStep(step: Int) {
        this.step = step
    }

    fun setListener(listener: ExtendDialogListener2?) {
        this.listener = listener
    }

    fun createView(): View? {
        view = LayoutInflater.from(activity?.applicationContext)
            .inflate(R.layout.layout_mesh_wireless_scanning_view, null)
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            // Html.fromHtml makes the <b> tags around the BSSID render as bold instead of showing
            // as literal text.
            text = if (step == 1) Html.fromHtml(
                String.format(
                    ResourceUtils.getString("NewDeviceList_Failed_to_connect_your_device_to____access_point_"),
                    "<b>[" + apScanItem?.BSSID + "]</b>"
                )
            ) else ResourceUtils.getString("NewDeviceList_No_mesh_access_point_was_found_")
            setTextColor(ThemeColors.titleTextColor)
        }
        // This page has only one message, so the second text line is hidden.
        view?.findViewById<TextView>(R.id.tv_info2)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("adddevice_Retry")
            background = ResourceUtils.getButtonBackground(
                "btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor
            )
            setTextColor(ThemeColors.menuTextColor)
            // The step field is read on click, so onResult gets its value at that moment.
            setOnClickListener { listener?.onResult(step) }
        }
        return view
    }
}
