/*
 * Shows the stereo results overview, the last screen of the six-step room correction flow.
 * onCreateView loads data and marks the result type. It inflates the shared result layout the
 * first time only, then runs initView, bindSlots and initUtils in that order, because the last two
 * use the view fields that initView fills. Each tap pushes a new fragment onto the activity
 * container: Next opens a second stereo measurement, the detail link opens the stereo filter
 * detail, and the result image or the chart opens a full-screen preview. The try-again text
 * finishes the whole activity.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepResultBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.OutputType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ResultType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import config.ThemeColors
import v4.AppContext

/**
 * 双声道综览界面
 */
class FragRCStepStereoOverview : FragRCStepResultBase() {
    /**
     * The result type is set before the views and step results are built. Every call also reports
     * a succeeded correction under the selected device's uuid, or under null when no device is
     * selected.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initData()
        setResultType(ResultType.STEREO_OVERVIEW)
        // rootView is kept between calls, so later calls skip inflation and rebind the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_result, null)
        }
        initView()
        bindSlots()
        initUtils()
        setStepResultList(getStepResultList())
        // 上报本次调音是否成功
        RoomCorrectionReporter.reportSucceeded(
            WAApplication.instance.selectedDevice?.devStatus?.uuid, RCResultType.SUCCEED)
        return rootView
    }

    override fun initView() {
        super.initView()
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
            // 清除所有待处理的消息
            mainHandler.removeCallbacksAndMessages(null)

            // This skips navigation when the fragment is detached or has no host activity, because
            // adding a fragment needs that activity.
            if (isAdded && activity != null) {
                // 1.跳转到双声道测量校正界面
                val fragment = FragRCStepMeasureCorrection()
                // Next does not end the flow. It measures the second stereo pass, and only the
                // try-again text closes the activity.
                fragment.applyMeasureType(MeasureType.STEREO_SECOND)
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
            }
        }

        tryAgainText?.setOnClickListener {
            activity?.finish()
        }

        detailText?.setOnClickListener {
            if (isAdded && activity != null) {
                // 1.跳转到双声道滤波页面
                val fragment = FragRCFilterDetail()
                fragment.setOutputType(OutputType.STEREO_OUTPUT)
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
            }
        }

        resultImage?.setOnClickListener {
            if (isAdded && activity != null) {
                // 1.跳转到图片预览页面
                val fragment = FragResultPreview()
                // This passes the image view's current drawable, so the preview shows whatever
                // resultImage holds at tap time, null included.
                fragment.setPreviewDrawable(resultImage?.drawable)
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
            }
        }

        chartView?.setOnClickListener {
            if (isAdded && activity != null) {
                // 1.跳转到图片预览页面
                val fragment = FragResultPreview()
                // The chart is drawn into a bitmap and wrapped as a drawable. Antialiasing,
                // dithering and bitmap filtering smooth it when the preview zooms.
                val drawableTmp = BitmapDrawable(WAApplication.instance.resources, chartView?.getChartBitmap())
                drawableTmp.setAntiAlias(true)
                drawableTmp.setDither(true)
                drawableTmp.isFilterBitmap = true
                fragment.setPreviewDrawable(drawableTmp)
                val bundle = fragment.arguments
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
            }
        }
    }

    override fun initUtils() {
        super.initUtils()

        // This sets six steps with the sixth current, like the sweet spot screen's (6, 2) for step
        // two.
        stepBar?.Builder()?.setSteps(6, 6)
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
        // 结果综览
        successText?.text = ResourceUtils.getString("NewDeviceList_Results_Overview")
        successText?.setTextColor(ThemeColors.titleTextColor)
        tipText?.text =
            ResourceUtils.getString("NewDeviceList_We_ve_designed_a_customized_parametric_EQ_setting_to_enhance_your_room_s_acoustics__Let_s_begin_the_")
        // The tip uses the title color at 75% alpha, so it stays in line with the theme's title
        // color.
        tipText?.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))
        detailText?.text =
            "${ResourceUtils.getString("NewDeviceList_View_Filter_Detail")} >"
        detailText?.setTextColor(ThemeColors.selectedTextColor)
        completeButton?.text = ResourceUtils.getString("newadddevice_Next")
        // When no tint list can be built, the elvis fallback uses the Next drawable untinted.
        val finishBackgroundColorTmp = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        val finishBackgroundTmp =
            finishBackgroundColorTmp?.let {
                ResourceUtils.getTintListDrawable(
                    ResourceUtils.getDrawable("devicemanage_roomcorrection_next"), it)
            }
                ?: ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        completeButton?.background = finishBackgroundTmp
        completeButton?.setTextColor(ThemeColors.titleTextColor)
        // This text is labelled Complete Correction, and its click handler finishes the activity.
        tryAgainText?.text = ResourceUtils.getString("NewDeviceList_Complete_Correction")
        tryAgainText?.setTextColor(ThemeColors.selectedTextColor)
    }
}
