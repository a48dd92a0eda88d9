/*
 * setPassword turns the device's scan answer into ApScanItem entries and keeps them. createView
 * then builds the page from the shared scanning layout and adds a ListView with one labelled row
 * per entry. A tapped row hands its ApScanItem to onResult, and the button calls onCancel. Call
 * setDevice and setPassword before createView, since the rows and labels are fixed when the view
 * is built.
 */
package mesh.setup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.ApScanItem
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ByteStringUtils
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import config.ThemeColors
import logging.Logger2
import org.json.JSONObject

/**
 * Pick step of the mesh setup dialog: lists the access points of the scan result (the device's
 * "aplist" answer) and hands the one tapped to the listener; the button cancels the dialog.
 */
class ServerConfig(activity: FragmentActivity) {
    private var activity: FragmentActivity? = activity
    private var view: View? = null
    private var device: DeviceItem? = null
    private var apList: List<ApScanItem> = emptyList()
    private var listener: ExtendDialogListener2? = null

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    /** The scan result as the device sent it. */
    fun setPassword(result: String?) {
        apList = parseApList(result)
    }

    fun setListener(listener: ExtendDialogListener2?) {
        this.listener = listener
    }

    private fun parseApList(result: String?): List<ApScanItem> {
        val items = ArrayList<ApScanItem>()
        try {
            // A null result becomes an empty string, which JSONObject rejects. So a missing
            // answer, or one without "aplist", ends in the catch with whatever was parsed so far.
            val array = JSONObject(result ?: "").getJSONArray("aplist")
            for (i in 0 until array.length()) {
                // Entries the converter returns null for are skipped. Row positions therefore
                // index apList, not the raw JSON array, and the click handler relies on that.
                GsonUtil.parseJsonToBean2(array.getJSONObject(i).toString(), ApScanItem::class.java)?.let { items.add(it) }
            }
        } catch (e: Exception) {
            Logger2.log("Device", "mesh ap list not parsed: ${e.localizedMessage}")
        }
        return items
    }

    private fun label(item: ApScanItem): String {
        val current = item.BSSID.equals(device?.devStatus?.bssid, ignoreCase = true)
        // The SSID is stored as hex and decoded for display. Example: BSSID aa:bb:cc:dd:ee:ff with
        // RSSI 70 reads "<name> [aa:bb:cc:dd:ee:ff] 70%", plus " *" when the BSSID matches the
        // device's current bssid, ignoring case.
        return ByteStringUtils.decodeHexString(item.SSID) + " [" + item.BSSID + "] " + item.RSSI + "%" + if (current) " *" else ""
    }

    fun createView(): View? {
        // Without an activity there is no context to inflate with, so no view is built and null is
        // returned.
        val context = activity?.applicationContext ?: return null
        view = LayoutInflater.from(context).inflate(R.layout.layout_mesh_wireless_scanning_view, null)
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Select_the_access_point_to_connect_your_device_to_")
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info2)?.visibility = View.GONE
        val listView = ListView(context)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, apList.map { label(it) })
        listView.setOnItemClickListener { _, _, position, _ -> listener?.onResult(apList[position]) }
        (view as? ViewGroup)?.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("devicelist_Cancel")
            background = ResourceUtils.getButtonBackground(
                "btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor
            )
            setTextColor(ThemeColors.menuTextColor)
            setOnClickListener { listener?.onCancel() }
        }
        return view
    }
}
