/*
 * Builds the VPN warning panel. createView inflates the layout, and setupViews fills the four text
 * views and the button of the view it is given. The button is labelled Done but takes the same
 * onCancel path, reaching cancelListener if one is set. Text sizes are read in pixels straight
 * from the dimension resources.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.TouchUtils
import config.ThemeColors
import app.resources3.ResourceUtils

class VpnWarningView(private val activity: FragmentActivity) {

    var device: DeviceItem? = null
    /**
     * Told when the Done button is tapped; with no listener the tap has no effect.
     */
    var cancelListener: RepairListener? = null

    fun createView(): View {
        // A null root leaves the layout's own root parameters unapplied until the caller attaches
        // the view.
        val inflater = LayoutInflater.from(activity.applicationContext)
        val view = inflater.inflate(R.layout.layout_vpn_view, null)
        return view
    }

    /**
     * Each child is optional: a null parent or a missing id leaves that part untouched, with no
     * error.
     */
    fun setupViews(parent: View?) {
        parent?.findViewById<TextView>(R.id.tv_info1)?.let {
            // The first message and both numbered steps use the 16 size, and the lead-in line
            // between them uses 14.
            it.setText(ResourceUtils.getString("NewDeviceList_It_appears_that_your_phone_s_VPN_is_currently_active__This_may_disrupt_the_communication_between_you").toString())
            it.setTextColor(ThemeColors.titleTextColor)
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the value without a
            // second scaling.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension((R.dimen.font_16)))
        }
        parent?.findViewById<TextView>(R.id.tv_info2)?.let {
            it.setText(ResourceUtils.getString("NewDeviceList_Please_follow_these_steps_").toString())
            it.setTextColor(ThemeColors.titleTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension((R.dimen.font_14)))
        }
        parent?.findViewById<TextView>(R.id.tv_info3)?.let {
            it.setText(ResourceUtils.getString("NewDeviceList_1__Explore_your_VPN_settings_for_an_option_that_permits_access_to_local_network_devices__This_should").toString())
            it.setTextColor(ThemeColors.titleTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension((R.dimen.font_16)))
        }
        parent?.findViewById<TextView>(R.id.tv_info4)?.let {
            it.setText(ResourceUtils.getString("NewDeviceList_2__If_this_feature_isn_t_available_in_your_VPN__you_should_temporarily_disable_the_VPN_to_use_your_W").toString())
            it.setTextColor(ThemeColors.titleTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension((R.dimen.font_16)))
        }
        parent?.findViewById<Button>(R.id.btn_cancel)?.let {
            it.setText(ResourceUtils.getString("devicelist_Done"))
            it.setTextColor(ThemeColors.titleTextColor)
            // The tap goes through TouchUtils.setClickEffect to onCancelClicked, which only
            // forwards to the listener.
            TouchUtils.setClickEffect(it) { onCancelClicked() }
        }
    }


    private fun onCancelClicked() {
        cancelListener?.onCancel()
    }

}
