/*
 * Shows the result screen after the subwoofer delay measurement. It has an icon, a title, a
 * congratulation line, a line saying which side leads and by how many milliseconds, and a Done
 * button that closes the host activity. onCreateView inflates the layout only once and keeps
 * rootView for later calls, then runs initView, bindSlots and initUtils in that order, because the
 * later two work on the views the first one looks up. setDelayMs has to be called before the view
 * is created, since delayMs is only read while initUtils fills the texts.
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import config.ThemeColors
import kotlin.math.abs

class FragMeasurementComplete : FragDevCenterBase() {
    private var titleText: TextView? = null
    private var tip1Text: TextView? = null
    private var tip2Text: TextView? = null
    private var iconView: ImageView? = null
    private var doneButton: Button? = null

    /**
     * Signed measured delay in milliseconds. Positive selects the main-speakers-lead text,
     * negative the subwoofer-lead text, and zero hides the detail line. It stays 0 unless
     * setDelayMs supplies a value.
     */
    private var delayMs: Int = 0

    /**
     * Finishes the whole hosting activity rather than popping this fragment, and does nothing once
     * the fragment is detached and activity is null.
     */
    private fun onDoneClick(view: View) {
        val act = activity
        act?.finish()
    }

    /**
     * A null argument keeps the previous value. Calling this after the view exists does not redraw
     * tip2Text.
     */
    fun setDelayMs(delay: Int?) {
        if (delay != null) delayMs = delay
    }

    override fun bindSlots() {
        super.bindSlots()
        doneButton?.setOnClickListener { onDoneClick(it) }
    }

    override fun initUtils() {
        super.initUtils()
        iconView?.setImageResource(ResourceIds.getDrawableId("icon_subwoofer_auto_complete"))
        titleText?.setText(ResourceUtils.getString("NewDeviceList_Measurement_Complete"))
        titleText?.setTextColor(ThemeColors.titleTextColor)
        tip1Text?.setText(ResourceUtils.getString("NewDeviceList_Congratulations__the_delay_between_the_main_speaker_and_the_subwoofer_has_been_successfully_measured"))
        tip1Text?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))

        // Worked cases: delayMs = 12 gives the main-speakers string, a space, then "12ms". delayMs
        // = -8 gives the subwoofer string with "8ms", because abs removes the sign. delayMs = 0
        // hides the line entirely.
        if (delayMs == 0) {
            tip2Text?.visibility = View.GONE
        } else if (delayMs > 0) {
            tip2Text?.text = ResourceUtils.getString("NewDeviceList_The_main_speakers_lead_the_subwoofer_by_") + " " + delayMs + "ms"
        } else {
            tip2Text?.text = ResourceUtils.getString("NewDeviceList_The_subwoofer_lead_the_main_speakers_by_") + " " + abs(delayMs).toString() + "ms"
        }
        tip2Text?.setTextColor(ThemeColors.selectedTextColor)

        // The same drawable name is paired with two theme colors, so only the tint differs between
        // the selector's states.
        val drawable = ResourceUtils.createSelectorDrawable(
            "devicemanage_roomcorrection_next", ThemeColors.progressColor,
            "devicemanage_roomcorrection_next", ThemeColors.seekBarColor
        )

        doneButton?.background = drawable
        doneButton?.text = ResourceUtils.getString("setting_Done")
        doneButton?.setTextColor(ThemeColors.titleTextColor)
    }

    override fun initView() {
        super.initView()
        this.titleText = this.rootView?.findViewById(R.id.tv_title)
        this.tip1Text = this.rootView?.findViewById(R.id.tv_tip1)
        this.tip2Text = this.rootView?.findViewById(R.id.tv_tip2)
        this.iconView = this.rootView?.findViewById(R.id.iv_icon)
        this.doneButton = this.rootView?.findViewById(R.id.btn_default)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept on the fragment, so a recreated view reuses it and only the
        // lookups and bindings run again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_subwoofer_measurement_complete, null)
        }
        initView()
        bindSlots()
        initUtils()
        return this.rootView
    }
}
