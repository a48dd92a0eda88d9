/*
 * Shows the screen for a device that could not be found, with a help button and a Done button. The
 * caller inflates the layout with createView, supplies the device and a RepairListener, then
 * passes that view to bindViews. The device name is read only inside bindViews, so setDevice must
 * be called first for the name to appear. Help opens ContainerActivity on its own, while Done is
 * the only way back to the caller, through onCancel.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.ContainerActivity
import config.ThemeColors
import app.resources3.ResourceUtils

class DeviceNotFoundPage(private val activity: FragmentActivity) {
    private var callback: RepairListener? = null
    private var device: DeviceItem? = null

    /**
     * Inflates with the application context and no parent, so the root's layout params are dropped
     * until the caller attaches the view.
     */
    fun createView(): View? {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_unchecked_device_needhelp_view, null)
    }

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun setCallback(callback: RepairListener?) {
        this.callback = callback
    }

    /**
     * Each view is looked up and styled only if it exists, so a null view or a layout without one
     * of these ids just skips that part.
     */
    fun bindViews(view: View?) {
        val tvInfo1: TextView? = view?.findViewById(R.id.tv_info1)
        if (tvInfo1 != null) {
            val fmt = ResourceUtils.getString("NewDeviceList_Can_t_find_your_device__Try_again_later_")
            // The device name fills the format's placeholder; with no device set, a %s placeholder
            // receives the text "null".
            val text = String.format(fmt, device?.Name)
            tvInfo1.text = text
            tvInfo1.setTextColor(ThemeColors.titleTextColor)
        }

        val tvInfo2: TextView? = view?.findViewById(R.id.tv_info2)
        if (tvInfo2 != null) {
            val fmt = ResourceUtils.getString("NewDeviceList_Also_you_can_tap___Need_more_help___to_view_more_solutions_to_find_your_device")
            val text = String.format(fmt, device?.Name)
            tvInfo2.text = text
            tvInfo2.setTextColor(ThemeColors.titleTextColor)
        }

        val btnHelp = view?.findViewById<Button>(R.id.btn_help)
        if (btnHelp != null) {
            // The background is a state drawable built from the shared button image, using the
            // progress colour and the seek-bar colour.
            val btnBgDrawable = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            btnHelp.background = btnBgDrawable
            btnHelp.text = ResourceUtils.getString("NewDeviceList_Need_more_help_")
            btnHelp.setTextColor(ThemeColors.menuTextColor)
            btnHelp.setOnClickListener {
                // Opens the help article inside ContainerActivity: FRAGMENT_TAG picks the fragment
                // to show, faq_url the page to load and header_title its heading.
                val intent = Intent(activity, ContainerActivity::class.java)
                intent.putExtra("FRAGMENT_TAG", "app pre FAQ")
                intent.putExtra("faq_url", "https://helpdesk.example/support/solutions/articles/72000531116?from_type=app")
                intent.putExtra("header_title", ResourceUtils.getString("adddevice_Help"))
                activity.startActivity(intent)
            }
        }
        val btnDone = view?.findViewById<Button>(R.id.btn_done)
        if (btnDone != null) {
            btnDone.text = ResourceUtils.getString("devicelist_Done")
            btnDone.setTextColor(ThemeColors.progressColor)
            TouchUtils.setPressEffect(btnDone)
            btnDone.setOnClickListener {
                // Done reports onCancel rather than onNext, because the device was not found.
                callback?.onCancel()
            }
        }
    }
}
