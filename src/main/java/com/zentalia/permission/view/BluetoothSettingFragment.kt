/*
 * Shown after the user refuses the Bluetooth enable request: it explains the permission steps and
 * gives a button to try again. updateTheme styles the texts, icon and button the same way
 * BluetoothFragment does, then initPageView prepares the root view. The button calls
 * openBluetoothSettings, which launches the system enable request with code 1 again if Bluetooth
 * is still off, or calls requestStoragePermission if it is now on.
 */
package com.zentalia.permission.view

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import config.ThemeColors
import app.resources3.ResourceUtils

class BluetoothSettingFragment : BasePermissionFragment() {
    private var titleView: TextView? = null
    private var detailView: TextView? = null
    /**
     * Holds the numbered step instructions shown under the detail text.
     */
    private var settingsView: TextView? = null
    private var settingsButton: Button? = null
    private var iconView: ImageView? = null

    /**
     * Unlike BluetoothFragment, the detail and step texts both use the primary text colour, not
     * the subtext colour.
     */
    private fun updateTheme() {
        LPFontUtils.getInstance()
            .applyTextStyle(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        LPFontUtils.getInstance()
            .applyTextStyle(detailView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        LPFontUtils.getInstance()
            .applyTextStyle(settingsView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        LPFontUtils.getInstance().applyTextStyle(settingsButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)

        titleView?.setTextColor(ThemeColors.primaryTextColor)
        detailView?.setTextColor(ThemeColors.primaryTextColor)
        settingsView?.setTextColor(ThemeColors.primaryTextColor)
        ResourceUtils.getTintedDrawable("setup_icon_bluetooth", ThemeColors.iconColor)
            ?.also {
                iconView?.setImageDrawable(it)
            }

        val colorStateList = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
        // The background is wrapped and then tinted only when a colour state list is returned;
        // otherwise it stays as the plain wrapped drawable.
        var buttonDrawable: Drawable? = ResourceUtils.wrapDrawable(
            resources.getDrawable(R.drawable.btn_background)
        )
        if (colorStateList != null) {
            buttonDrawable = ResourceUtils.tintDrawable(buttonDrawable, colorStateList)
        }
        buttonDrawable?.apply {
            // The drawable's bounds are set to its minimum size before it is used as the button
            // background.
            setBounds(0, 0, minimumWidth, minimumHeight)
            settingsButton?.background = this
            settingsButton?.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_bluetooth_settings, null)
        titleView = view?.findViewById(R.id.tv_bluetooth)
        detailView = view?.findViewById(R.id.tv_bluetooth_detail)
        settingsView = view?.findViewById(R.id.tv_bluetooth_settings)
        settingsButton = view?.findViewById(R.id.btn_setting)
        iconView = view?.findViewById(R.id.img_bluetooth)
        settingsView?.text = ResourceUtils.getString("1.Tap \u201cDevice settings\u201d and choose \u201cPermissions\u201d\n2.Turn on \u201cBluetooth\u201d\n3.Return to the This app")
        titleView?.text = ResourceUtils.getString("newadddevice_Allow_Bluetooth_access")
        // The device-name string from "title_dev_add" fills the format slot, the same as on the
        // first Bluetooth screen.
        detailView?.text =
            String.format(
                ResourceUtils.getString("newadddevice_Bluetooth_access_is_needed_to_search_for_your____for_setup_"),
                ResourceUtils.getString("title_dev_add")
            )
        settingsButton?.text = ResourceUtils.getString("newadddevice_Device_setup")

        updateTheme()
        // updateTheme runs before initPageView, so the styled views are in place when the root is
        // set up.
        initPageView(view)

        // The click listener is attached after theming and page setup, just before the view is
        // returned.
        settingsButton?.setOnClickListener {
            openBluetoothSettings()
        }
        return view
    }

    /**
     * If the fragment is not attached to an activity, the method returns and does nothing.
     */
    fun openBluetoothSettings() {
        if (activity == null) {
            return
        }
        // If the user turned Bluetooth on while on this screen, the flow goes straight to the
        // storage step and does not ask again.
        if (!isBluetoothEnabled()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, 1)
        } else {
            requestStoragePermission()
        }
    }
}
