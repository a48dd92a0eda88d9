/*
 * Shows the error screen of the second OTA update flow and lets the user leave the upgrade.
 * onCreateView inflates a tablet or phone layout, then initView finds the views and fills their
 * texts, bindSlots wires the button and initUtils styles everything. That order matters because
 * the later steps act on the view fields initView sets, and they skip nulls silently. The device
 * name comes from setDeviceItem and is read only inside initView.
 */
package com.zentalia.ota.flow2

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import config.ThemeColors
import logging.Logger2

class OTA2TimeoutFragment : BaseOTAFragment(), ViewAdapter {

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var hintView: TextView? = null
    private var errorImage: ImageView? = null
    private var nextButton: Button? = null

    private var deviceItem: DeviceItem? = null

    fun applyStyles() {
        LPFontUtils.getInstance().applyTextStyle(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        LPFontUtils.getInstance().applyTextStyle(hintView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)

        titleView?.setTextColor(ThemeColors.titleTextColor)
        hintView?.setTextColor(ThemeColors.hintTextColor)

        // If the tinted image cannot be built, the error image keeps whatever the layout gave it.
        var drawable = ResourceUtils.getTintedDrawable(
            "deviceaddflow_addfail_001_an_2",
            ThemeColors.playerAccentColor
        )
        if (drawable != null) {
            errorImage?.let {
                it.setImageDrawable(drawable)
            }
        }
        // The button background is wrapped and then tinted with a state list built from the
        // progress and seek bar colors. If no state list is returned, the untinted wrapped
        // drawable is used.
        val colorStates: ColorStateList? =
            ResourceUtils.createColorStateList(
                ThemeColors.progressColor,
                ThemeColors.seekBarColor
            )
        drawable = ResourceUtils.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
        if (colorStates != null) {
            drawable = ResourceUtils.tintDrawable(drawable, colorStates)
        }
        if (drawable != null) {
            // Bounds are set to the drawable's own minimum size, starting at the origin.
            drawable!!.setBounds(
                0,
                0,
                drawable!!.minimumWidth,
                drawable!!.minimumHeight
            )
            nextButton?.let {
                it.background = drawable
            }
            // The button text color is set only when a background drawable exists, so text and
            // background change together.
            nextButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }

    /**
     * Must be called before onCreateView. A later call does not refresh the hint text that is
     * already shown.
     */
    fun setDeviceItem(item: DeviceItem?) {
        this.deviceItem = item
    }

    override fun getAdaptRootView(): View? {
        // Returns null until onCreateView has inflated rootView, or if the layout has no
        // contentContainer.
        return rootView?.findViewById(R.id.contentContainer)
    }

    fun bindSlots() {
        nextButton?.let { nxt ->
            nxt.setOnClickListener {
                onNextClicked()
            }
        }
    }

    fun initUtils() {
        applyStyles()
        setStatusBarPadding(rootView)
        applyDarkBackground(rootView)
    }

    fun initView() {
        errorImage = rootView?.findViewById(R.id.img_error)
        titleView = rootView?.findViewById(R.id.tv_error)
        hintView = rootView?.findViewById(R.id.tv_error_hint)
        nextButton = rootView?.findViewById(R.id.btn_next)

        setHeaderTitle(rootView, ResourceUtils.getString("devicelist_Device_update"))
        titleView?.let {
            it.text = ResourceUtils.getString("newadddevice_Unknown_error")
        }
        hintView?.let {
            val format = ResourceUtils.getString("newadddevice_An_unknown_error_has_occurred__Restart_the____and_try_again_")
            // With no device item this yields an empty name. If devStatus or DeviceName is null,
            // Kotlin's toString on null yields the text "null".
            val  deviceName = deviceItem?.let { item ->
                item.devStatus?.DeviceName.toString()
            } ?: ""
            val str = String.format(format, deviceName)
            it.text = str
        }
        nextButton?.let {
            it.text = ResourceUtils.getString("adddevice_Next")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent. The fragment framework attaches the returned
        // view.
        rootView = inflater.inflate(
            if (TabletUtils.isSupported())
                R.layout.fragment_ota_2_timeout_tablet
            else
                R.layout.fragment_ota_2_timeout,
            null
        )

        // initView must run first so that bindSlots and initUtils find non-null views.
        initView()
        bindSlots()
        initUtils()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        Logger2.e("FIRMWARE-UPDATE", "ota flow2 timeout onResume.")
    }

    private fun onNextClicked() {
        // Leaving this screen closes the whole upgrade activity rather than just this fragment.
        finishUpgradeActivity()
    }
}
