/*
 * Guides the user to sit at the listening spot, step two of the six-step room correction flow.
 * onCreateView inflates the sweep layout the first time only and reuses it after that. It then
 * looks up the header, step bar, buttons and texts, wires the clicks and applies theme, strings
 * and the step bar, in that order. Back pops the top fragment. Next pushes the audio check screen
 * onto the activity container. For ViewAdapter, only the content container is returned, not the
 * whole root.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.setup.ViewAdapter
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import config.ThemeColors
import v4.AppContext

/**
 * 最佳声点引导界面
 */
class FragRCStepSweetSpot : FragDevCenterBase(), ViewAdapter {
    private var stepBar: StepBar? = null
    private var backButton: Button? = null
    private var nextButton: Button? = null
    private var headerView: View? = null
    private var sweepTitle: TextView? = null
    private var tipText: TextView? = null

    /**
     * initView must run first, because bindSlots and initUtils act on the fields it assigns. When
     * those fields are still null, the safe calls quietly skip the work.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_sweep, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * This returns the content container rather than rootView, so the header is not part of the
     * adapted view.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun initView() {
        super.initView()
        headerView = rootView?.findViewById(R.id.vheader)
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        backButton = rootView?.findViewById(R.id.vback)
        nextButton = rootView?.findViewById(R.id.btn_next)
        sweepTitle = rootView?.findViewById(R.id.tv_sweep)
        tipText = rootView?.findViewById(R.id.tv_tip)
    }

    override fun bindSlots() {
        super.bindSlots()
        // This closes only this screen and returns to the previous step, unlike the overview
        // screen, which finishes the activity.
        backButton?.setOnClickListener {
            // 1.关闭当前界面
            FragmentNavigator.popTopFragment(activity)
        }

        nextButton?.setOnClickListener {
            // This skips navigation when the fragment is detached or has no host activity, since
            // adding the next screen needs that activity.
            if (isAdded && activity != null) {
                // 1.跳转到音频检查界面
                val fragment = FragRCAudioCheck()
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
            }
        }
    }

    override fun initUtils() {
        super.initUtils()
        // The header background is themed before the step bar and texts are set. It relies on
        // headerView, which initView has already found.
        updateTheme()
        // This sets six steps with step two current, which matches the step2 label below.
        stepBar?.Builder()?.setSteps(6, 2)
            ?.setLineSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_1))
            ?.setStepDrawables(ResourceIds.getDrawableId("devicemanage_roomcorrection_current"), ResourceIds.getDrawableId("devicemanage_roomcorrection_passed"), ResourceIds.getDrawableId("devicemanage_roomcorrection_normal"))
            ?.setIconSizes(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_10))
            ?.setSpacing(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_9))
            ?.setLineColors(
                AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null))
            ?.build()
            ?.init()
        // step2 最佳声点
        sweepTitle?.text = ResourceUtils.getString("NewDeviceList_Sweet_Spot")
        tipText?.text =
            ResourceUtils.getString("NewDeviceList_Sit_in_the_spot_where_you_typically_enjoy_listening__and_position_your_mobile_device_at_ear_height_")
        nextButton?.text = ResourceUtils.getString("newadddevice_Next")
        // The Next background is tinted from the progress and seek bar colors. If no color state
        // list comes back, the untinted drawable is used.
        val nextBackgroundColorTmp = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        val nextBackgroundTmp =
            nextBackgroundColorTmp?.let {
                ResourceUtils.getTintListDrawable(
                    ResourceUtils.getDrawable("devicemanage_roomcorrection_next"), it)
            }
                ?: ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        nextButton?.background = nextBackgroundTmp
    }

    /**
     * This repaints only the header, using the dialog background color.
     */
    private fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }
}
