/*
 * Shows a modal dialog that offers to pair one remote device, inflating pair_remote_dialog as soon
 * as it is constructed. Once the content view is ready, the views are looked up, themed and given
 * text from ResourceUtils, with the title taken from the device passed to setDevice. The pair
 * button reports a result and the close icon reports a cancel to the listener held by the base
 * dialog, and both then dismiss the dialog. applyBackground repaints the container's gradient with
 * the theme's border, focus and error colors and rounds only its top corners.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase
import config.ThemeColors
import app.resources3.ResourceUtils

class PairRemoteDialog(activity: FragmentActivity) : ExtendDialogBase(activity) {

    init {
        show(R.layout.pair_remote_dialog)
    }

    override fun applyBackground(bg: View?) {
        val colorGray: Int = ThemeColors.inputBorderColor
        val colorActive: Int = ThemeColors.inputFocusColor
        val colorRed: Int = ThemeColors.inputErrorColor
        val colors: IntArray = intArrayOf(colorGray, colorActive, colorRed)
        // A null container or a null background leaves the container unchanged; a non-null
        // background is treated as a GradientDrawable so its colors and radii can be edited in
        // place.
        val bgShape = container?.background as GradientDrawable? ?: return
        bgShape.colors = colors
        // Radii are given as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the first four values round the two top corners by this dimension.
        val cornerRadius = WAApplication.appResources.getDimension(R.dimen.width_15)
        //下方两个角设为0f
        bgShape.cornerRadii =
            floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)
        container?.background = bgShape
    }

    private var closeIcon: ImageView? = null
    private var remoteIcon: ImageView? = null
    private var bleLabel: TextView? = null
    private var titleText: TextView? = null
    private var tipsText: TextView? = null
    private var container: ConstraintLayout? = null

    /**
     * Set through setDevice; only its name is read, as the title text.
     */
    private var device: LPRemoteDevItem? = null
    private var connectButton: Button? = null
    private var progressBar: ProgressBar? = null

    override fun onContentReady(contentView: View) {
        super.onContentReady(contentView)
        closeIcon = contentView?.findViewById(R.id.iv_close)
        progressBar = contentView?.findViewById(R.id.progressbar)
        connectButton = contentView?.findViewById(R.id.btn_connect)
        bleLabel = contentView?.findViewById(R.id.ble_label)
        titleText = contentView?.findViewById(R.id.ble_title)
        tipsText = contentView?.findViewById(R.id.ble_tips)
        container = contentView?.findViewById(R.id.cons_container)
        remoteIcon = contentView?.findViewById(R.id.iv_ble_device)

        bleLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Pair_With_your_WiiM_Voice_Remote")
            setTextColor(ThemeColors.groupHeaderTextColor)
        }
        tipsText?.apply {
            val tips = ResourceUtils.getString(
                "NewDeviceList_The_remote_works_with_WiiM_Mini_and_Pro__You_can_press_a_button_or_use_your_voice_to_control_your_de"
            )
            text = tips
            setTextColor(ThemeColors.groupTextColor)
        }

        val closeDrawable: Drawable? = ResourceUtils.getDrawable("close")
        val tintDrawable = ResourceUtils.tintDrawable(closeDrawable, ThemeColors.titleTextColor)
        if (tintDrawable != null) closeIcon?.setImageDrawable(tintDrawable)
        remoteIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_remote_control"))

        titleText?.apply {
            // A null device, or a device with no name, leaves the title empty.
            text = device?.name
            setTextColor(ThemeColors.groupTextColor)
        }

        connectButton?.apply {
            // The background, label and text color are set in a Runnable queued on the button, so
            // they are applied later on the UI thread rather than during this call.
            post {
                background = ResourceUtils.createStateDrawable(
                    "btn_background",
                    ThemeColors.progressColor,
                    "btn_background",
                    ThemeColors.seekBarColor
                )
                text = ResourceUtils.getString("NewDeviceList_Pair_The_Remote")
                setTextColor(ThemeColors.menuTextColor)
            }
            // Both click handlers notify the listener first and then dismiss the dialog.
            setOnClickListener { onConfirmClicked() }
        }
        closeIcon?.setOnClickListener { onCancelClicked() }
    }


    fun setDevice(device: LPRemoteDevItem?) {
        this.device = device
    }

    /**
     * Sends an empty string as the result; ResultDialogCallback ignores the value and treats the
     * call itself as the confirmation.
     */
    private fun onConfirmClicked() {
        getListener()?.onResult("")
        dismiss()
    }

    private fun onCancelClicked() {
        getListener()?.onCancel()
        dismiss()
    }
}
