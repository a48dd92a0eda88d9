/*
 * Shown after wires are re-connected and asks again whether a power-button long press produced a
 * click. It reuses the power-on layout and ids, so the same views are looked up and themed. The
 * layout is built once, then initView, bindSlots and initUtils run in that order. "Yes" moves on
 * to Fraghomewerkstep3 through FragmentNavigator, while "No" and "Skip" both open the feedback
 * screen through the host activity, and back pops the current fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.view.custom_view.GifView
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.ThemeColors
import app.resources3.ResourceUtils

class FraghomewerksReconnecting : FragPridaLix3Base() {
    
    private var backLayout: RelativeLayout? = null
    private var skipButton: TextView? = null
    private var instructionText: TextView? = null
    private var tipGif: GifView? = null
    private var yesButton: Button? = null
    private var noText: TextView? = null

    /**
     * Builds the view only on the first call and returns the cached root afterwards, so listeners
     * are bound once per instance.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null)
            this.initView()
            this.bindSlots()
            this.initUtils()
        }
        return this.rootView
    }
    
    override fun bindSlots() {
        super.bindSlots()
        
        // Back navigation
        backLayout?.setOnClickListener { view -> onBackClick(view) }
        
        // Go to feedback
        skipButton?.setOnClickListener { view -> onFeedbackClick(view) }
        
        // Yes button - continue to step 3
        yesButton?.setOnClickListener { view -> onYesClick(view) }
        
        // No button - show feedback
        noText?.setOnClickListener { view -> onNoClick(view) }
    }
    
    override fun initUtils() {
        super.initUtils()
        updateTheme()
    }
    
    /**
     * Mirrors the power-on screen's setup and differs only in the instruction text, which is
     * assigned directly rather than looked up through ResourceUtils.
     */
    override fun initView() {
        super.initView()
        
        skipButton = rootView.findViewById(R.id.btn_skip)
        instructionText = rootView.findViewById(R.id.vtv1)
        tipGif = rootView.findViewById(R.id.gif)
        yesButton = rootView.findViewById(R.id.vbtn1)
        noText = rootView.findViewById(R.id.vtv2)
        backLayout = rootView.findViewById(R.id.vback_rl)
        
        instructionText?.text = "After re-connecting the wires,Please long press POWER button for 3 seconds until hearing a \"click\" sound. "
        skipButton?.text = ResourceUtils.getString("alexa_Skip")
        
        // Keeps the layout's background when the tip drawable cannot be resolved.
        val gifDrawable = ResourceUtils.getDrawable("deviceaddflow_wpstips_001")
        if (gifDrawable != null) {
            tipGif?.background = gifDrawable
        }
        
        yesButton?.text = ResourceUtils.getString("Yes")
        noText?.text = ResourceUtils.getString("No")
    }

    /**
     * Both this and onNoClick build a new feedback fragment and hand it to the host, which the
     * cast requires to be a LinkDeviceAddActivity.
     */
    private fun onFeedbackClick(view: View) {
        val feedbackFragment = FraghomewerksFeedback()
        
        val activity = activity as LinkDeviceAddActivity
        activity.replaceFragment(feedbackFragment, true)
    }
    
    private fun onBackClick(view: View) {
        FragmentNavigator.popTopFragment(activity)
    }
    
    /**
     * Adds Fraghomewerkstep3 into vlink_add_frame, the same target and flag as the power-on
     * screen's "Yes".
     */
    private fun onYesClick(view: View) {
        val segmentFragment = Fraghomewerkstep3()
        FragmentNavigator.replaceFragment(activity, R.id.vlink_add_frame, segmentFragment, true)
    }
    
    private fun onNoClick(view: View) {
        val feedbackFragment = FraghomewerksFeedback()
        
        val activity = activity as LinkDeviceAddActivity
        activity.replaceFragment(feedbackFragment, true)
    }

    /**
     * Runs from initUtils after the fields are set. The button's background and text colour change
     * only when the coloured drawable resolves, so the button is never left half themed.
     */
    fun updateTheme() {
        noText?.setTextColor(ThemeColors.accentColor)
        skipButton?.setTextColor(ThemeColors.accentColor)
        instructionText?.setTextColor(ThemeColors.titleTextColor)

        val colorDrawable = ResourceUtils.getColoredDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor) 
        if (colorDrawable != null) {
            yesButton?.background = colorDrawable
            yesButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }
}
