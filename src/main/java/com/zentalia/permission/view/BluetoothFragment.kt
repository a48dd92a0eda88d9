/*
 * Asks the user to turn on Bluetooth as a step of the permission flow and decides which step comes
 * next. The button calls enableBluetooth: if Bluetooth is already on, it calls
 * requestStoragePermission directly; otherwise it starts the system enable request with code 1.
 * onActivityResult sends an accepted request on to requestStoragePermission and a refused one to
 * BluetoothSettingFragment. onResume checks again so a user who turns Bluetooth on elsewhere moves
 * on, and storageRequestedFromResult stops it from repeating the call that onActivityResult
 * already made.
 */
package com.zentalia.permission.view

import android.app.Activity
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
import logging.Logger2
import app.resources3.ResourceUtils

class BluetoothFragment : BasePermissionFragment() {
    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var detailView: TextView? = null
    private var nextButton: Button? = null
    /**
     * Set only when the enable request returns RESULT_OK, and read and cleared by the next
     * onResume, so it suppresses just one resume check.
     */
    private var storageRequestedFromResult = false

    /**
     * Applies fonts, theme colours, the tinted Bluetooth icon and a tinted button background.
     */
    private fun updateTheme() {
        LPFontUtils.getInstance()
            .applyTextStyle(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        LPFontUtils.getInstance()
            .applyTextStyle(detailView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)

        titleView?.setTextColor(ThemeColors.primaryTextColor)
        detailView?.setTextColor(ThemeColors.subtextColor)

        val drawable = ResourceUtils.getTintedDrawable("setup_icon_bluetooth", ThemeColors.iconColor)
        drawable?.also { iconView?.setImageDrawable(it) }

        val colorStateList = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
        // If createColorStateList returns null, the button keeps the untinted wrapped background.
        var buttonDrawable: Drawable? = ResourceUtils.wrapDrawable(
            resources.getDrawable(R.drawable.btn_background)
        )
        if (colorStateList != null) {
            buttonDrawable = ResourceUtils.tintDrawable(buttonDrawable, colorStateList)
        }
        buttonDrawable?.apply {
            // Bounds are set to the drawable's minimum size before it becomes the button
            // background.
            setBounds(0, 0, minimumWidth, minimumHeight)
            nextButton?.background = this
            nextButton?.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_bluetooth, null)
        iconView = view.findViewById(R.id.img_bluetooth)
        titleView = view.findViewById(R.id.tv_bluetooth)
        detailView = view.findViewById(R.id.tv_bluetooth_detail)
        nextButton = view.findViewById(R.id.btn_next)
        titleView?.text = ResourceUtils.getString("newadddevice_Allow_Bluetooth_access")
        // The device-name string from "title_dev_add" is put into the format slot of the detail
        // text.
        detailView?.text = String.format(
            ResourceUtils.getString("newadddevice_Bluetooth_access_is_needed_to_search_for_your____for_setup_"),
            ResourceUtils.getString("title_dev_add")
        )
        nextButton?.text = ResourceUtils.getString("adddevice_OK")
        nextButton?.setOnClickListener {
            enableBluetooth()
        }

        updateTheme()
        initPageView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The flag is read and reset before the activity check, so it is cleared even when this
        // method returns early.
        val handledByResult = storageRequestedFromResult
        storageRequestedFromResult = false
        if (activity == null) {
            return
        }
        Logger2.error("Location", "BluetoothFragment:onResume: notDetermined")
        // After a RESULT_OK result, handledByResult is true and this call is skipped; a plain
        // return to the screen with Bluetooth on makes the call here.
        if (isBluetoothEnabled() && !handledByResult) {
            Logger2.error("Location", "BluetoothFragment:onResume: authorized")
            requestStoragePermission()
        }
    }

    private fun enableBluetooth() {
        if (activity == null) {
            return
        }
        if (isBluetoothEnabled()) {
            requestStoragePermission()
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Request code 1 is the only code this class handles in onActivityResult.
            startActivityForResult(enableBtIntent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                storageRequestedFromResult = true
                requestStoragePermission()
            } else {
                // Any result other than RESULT_OK, including the user cancelling, leads to the
                // settings-guidance screen.
                showFragment(BluetoothSettingFragment(), false)
            }
        } else
            super.onActivityResult(requestCode, resultCode, intent)
    }

}
