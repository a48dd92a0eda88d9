/*
 * Shows the final room-correction assessment with a result image and a response chart, and offers
 * to finish the activity or to measure again. onCreateView loads data, finds the views, wires the
 * clicks, fills in texts, colors and the step bar, and finally applies currentResultType.
 * updateResult lets a caller apply a different result afterwards. Retrying picks the first
 * measurement fragment from the shared RoomCorrectionState.channelMode and replaces the flow with
 * it. Tapping the image or the chart opens a FragResultPreview over the current screen.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepResultBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ResultType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import v4.AppContext
import config.ThemeColors

class FragRCStepResultFinal : FragRCStepResultBase() {
    override fun initView() {
        super.initView()
        // All these view fields are declared in FragRCStepResultBase; they stay null if the layout
        // lacks an id, which is why each use in this file is null-safe.
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        completeButton = rootView?.findViewById(R.id.btn_finished)
        tryAgainText = rootView?.findViewById(R.id.tv_tryagain)
        detailText = rootView?.findViewById(R.id.tv_detail)
        chartView = rootView?.findViewById(R.id.lineChart)
        resultImage = rootView?.findViewById(R.id.v_result)
        successText = rootView?.findViewById(R.id.tv_success)
        tipText = rootView?.findViewById(R.id.tv_tip)
    }

    override fun bindSlots() {
        super.bindSlots()
        completeButton?.setOnClickListener {
            // Completing closes the hosting activity rather than popping just this fragment.
            activity?.finish()
        }
        tryAgainText?.setOnClickListener {
            // Only PER_CHANNEL and STEREO restart a measurement; any other channel mode makes the
            // tap do nothing.
            when (RoomCorrectionState.channelMode) {
                ChannelMode.PER_CHANNEL -> {
                    val fragment = FragRCStepMeasureLeft()
                    fragment.stepIndex = -1
                    // Inside a parent fragment, the parent's container is cleared and replaced
                    // through the com.zentalia.baseui navigator. Otherwise the activity back stack
                    // is cleared first, so the finished steps cannot be returned to, and then the
                    // fragment replaces activity_container.
                    if (parentFragment != null) {
                        com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(parentFragment, fragment, true)
                    } else if (activity != null) {
                        FragmentNavigator.clearBackStack(activity)
                        FragmentNavigator.replaceFragment(activity, R.id.activity_container, fragment, false)
                    }
                }

                ChannelMode.STEREO -> {
                    val fragment = FragRCStepMeasureStereo()
                    // With stepIndex -1, FragRCStepMeasureStereo's initUtils hides its back
                    // button, since only index 0 keeps it.
                    fragment.stepIndex = -1
                    if (parentFragment != null) {
                        com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(parentFragment, fragment, true)
                    } else if (activity != null) {
                        FragmentNavigator.clearBackStack(activity)
                        FragmentNavigator.replaceFragment(activity, R.id.activity_container, fragment, false)
                    }
                }

                else -> {}
            }
        }
        resultImage?.setOnClickListener {
            // Guards against taps arriving after the fragment is detached, when activity would be
            // null.
            if (isAdded && activity != null) {
                val frag = FragResultPreview()
                // The preview receives the drawable currently shown in resultImage, which is null
                // if none has been set.
                frag.setPreviewDrawable(resultImage?.drawable)
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, frag, true, false)
            }
        }
        chartView?.setOnClickListener {
            if (isAdded && activity != null) {
                val frag = FragResultPreview()
                // The chart's bitmap is wrapped in a new BitmapDrawable on each tap, with
                // anti-aliasing, dithering and bitmap filtering enabled so it scales smoothly in
                // the preview.
                val drawable = BitmapDrawable(WAApplication.instance.resources, chartView?.chartBitmap);
                drawable.setAntiAlias(true)
                drawable.setDither(true);
                drawable.isFilterBitmap = true;
                frag.setPreviewDrawable(drawable)
                frag.arguments
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, frag, true, false)
            }
        }
    }

    /**
     * Public entry for re-applying a result once the view exists; it only delegates to the base
     * applyResultType.
     */
    fun updateResult(resultType: ResultType) {
        applyResultType(resultType)
    }

    override fun initUtils() {
        super.initUtils()
        stepBar?.Builder()
            ?.setStepCount(6, 6)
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
        successText?.text = ResourceUtils.getString("NewDeviceList_Final_Assessment")
        successText?.setTextColor(ThemeColors.titleTextColor)
        tipText?.text = ResourceUtils.getString("NewDeviceList_Please_compare_the_yellow_target_curve_with_the_cyan_actual_curve_to_evaluate_the_effectiveness_of_t")
        // The tip uses the title color at 75% alpha, so it reads as secondary to the heading.
        tipText?.setTextColor(ResourceUtils.colorWithAlpha(0.75f, ThemeColors.titleTextColor))
        // INVISIBLE rather than GONE, so detailText keeps its space in the layout.
        detailText?.visibility = View.INVISIBLE
        completeButton?.text = ResourceUtils.getString("NewDeviceList_Complete_Correction")
        // The complete button's background is tinted with the progress and seek bar colors only
        // when a state list could be built; otherwise the plain drawable is used.
        val stateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var bg: Drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        if (stateList != null) {
            bg = ResourceUtils.getTintListDrawable(bg, stateList)
        }
        completeButton?.background = bg
        completeButton?.setTextColor(ThemeColors.titleTextColor)
        tryAgainText?.text = ResourceUtils.getString("NewDeviceList_Adjust_Again")
        tryAgainText?.setTextColor(ThemeColors.selectedTextColor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initData runs before inflation and view setup, so whatever it loads is in place when
        // applyResultType runs at the end.
        initData()
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_result, null)
        }
        initView()
        bindSlots()
        initUtils()
        // Applied last, after initUtils, so any view state the result sets overrides the defaults
        // written there.
        applyResultType(currentResultType)
        return rootView
    }
}
