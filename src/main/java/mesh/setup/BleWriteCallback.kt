/*
 * Builds the final page of the mesh setup dialog from the shared scanning layout. The first text
 * puts the access point's BSSID, in brackets, into a localized sentence, and the second shows the
 * device name. Device and access point are read only inside createView, so set them first; calling
 * the setters later leaves an existing view unchanged. The listener is read at click time instead.
 */
package mesh.setup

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
 * Last step of the mesh setup dialog: the device now reports the chosen access point. Done ends the
 * dialog.
 */
class BleWriteCallback(activity: FragmentActivity) {
    private var activity: FragmentActivity? = activity
    private var view: View? = null
    private var device: DeviceItem? = null
    private var apScanItem: ApScanItem? = null
    private var listener: ExtendDialogListener2? = null

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun setApScanItem(item: ApScanItem?) {
        apScanItem = item
    }

    fun setListener(listener: ExtendDialogListener2?) {
        this.listener = listener
    }

    fun createView(): View? {
        view = LayoutInflater.from(activity?.applicationContext)
            .inflate(R.layout.layout_mesh_wireless_scanning_view, null)
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            // Example: BSSID aa:bb:cc:dd:ee:ff fills the string's placeholder as
            // "[aa:bb:cc:dd:ee:ff]".
            text = String.format(
                ResourceUtils.getString("NewDeviceList_Your_device_is_now_connected_to___access_point_"),
                "[" + apScanItem?.BSSID + "]"
            )
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info2)?.apply {
            text = device?.Name
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("devicelist_Done")
            background = ResourceUtils.getButtonBackground(
                "btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor
            )
            setTextColor(ThemeColors.menuTextColor)
            // Result 0 is what the dialog receives for Done. The lambda reads the listener field
            // when clicked, so a listener set after createView is still the one told.
            setOnClickListener { listener?.onResult(0) }
        }
        return view
    }
}
