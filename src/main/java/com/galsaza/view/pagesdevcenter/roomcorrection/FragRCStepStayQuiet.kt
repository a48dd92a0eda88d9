/*
 * Shows the first room-correction step, which asks the user to stay quiet. onCreateView inflates
 * the layout once, finds the views, wires the buttons, and then fills in the texts, the step bar
 * and the theme colors. The order matters because the later calls use the views found first. Back
 * pops this fragment; next adds FragRCStepSweetSpot with an animation.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import v4.AppContext
import config.ThemeColors

class FragRCStepStayQuiet : FragDevCenterBase(), ViewAdapter {

    /**
     * Each view field is null until initView runs and stays null if the layout lacks its id, hence
     * the null-safe calls throughout.
     */
    private var stepBar: StepBar? = null
    private var backButton: Button? = null
    private var nextButton: Button? = null
    private var quietText: TextView? = null
    private var tipText: TextView? = null
    private var header: View? = null

    override fun initView() {
        super.initView()
        header = rootView?.findViewById(R.id.vheader)
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        backButton = rootView?.findViewById(R.id.vback)
        nextButton = rootView?.findViewById(R.id.btn_next)
        quietText = rootView?.findViewById(R.id.tv_quiet)
        tipText = rootView?.findViewById(R.id.tv_tip)
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener {
            FragmentNavigator.popFragment(this)
        }
        nextButton?.setOnClickListener {
            // Checked so a tap arriving after detach does not try to navigate without an activity.
            if (isAdded && activity != null) {
                val frag = FragRCStepSweetSpot()
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, frag, true, false)
            }
        }
    }

    override fun initUtils() {
        super.initUtils()
        // updateTheme only paints the header background, and it runs before the step bar and texts
        // are set.
        updateTheme()
        stepBar?.Builder()
            ?.setStepCount(6, 1)
            ?.setLineSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_1)
            )
            ?.setStepDrawables(
                ResourceIds.getDrawableId("devicemanage_roomcorrection_current"),
                ResourceIds.getDrawableId("devicemanage_roomcorrection_passed"),
                ResourceIds.getDrawableId("devicemanage_roomcorrection_normal")
            )
            ?.setIconSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_10)
            )
            ?.setSpacing(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_9)
            )
            ?.setLineColors(
                AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null)
            )?.build()?.init()
        quietText?.text = ResourceUtils.getString("NewDeviceList_Stay_Quiet")
        tipText?.text = ResourceUtils.getString("NewDeviceList_For_optimal_accuracy_in_the_Room_Correction_process__please_ensure_silence_and_limit_any_movement_")
        nextButton?.text = ResourceUtils.getString("newadddevice_Next")
        // Tinting is applied only when createColorStateList returns a state list; otherwise the
        // untinted next drawable is used as the background.
        val stateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var bg: Drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        if (stateList != null) {
            bg = ResourceUtils.getTintListDrawable(bg, stateList)
        }
        nextButton?.background = bg
    }

    /**
     * ViewAdapter hook: returns the contentContainer child, not the whole root view, as the view
     * to adapt.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reusing rootView keeps the same inflated layout when the view is created again, while
        // initView, bindSlots and initUtils still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_quiet, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    private fun updateTheme() {
        header?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }
}
