/*
 * Shows the last room-correction step: a step bar, themed success texts, and a result picture or a
 * frequency chart read from RoomCorrectionState.outputDirectory. onCreateView inflates the layout
 * once and then runs initView, bindSlots, initUtils and showResultImage in that order, because the
 * later steps use the view fields that initView fills. onCreate stores the current device and
 * schedules a delayed completion event through the main-thread handler, and onDestroy cancels it.
 * Clicks finish the activity, restart from FragRCIntroduction, or open the filter detail or an
 * enlarged preview.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.view.FrequencyChartHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import settings.ValueHolder
import org.greenrobot.eventbus.EventBus
import app.setup.ViewAdapter
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import v4.AppContext
import config.ThemeColors

class FragRCStepSuccess : FragDevCenterBase(), ViewAdapter {

    /**
     * These fields are null until initView finds them in rootView, and every use goes through ?.
     * so a missing view only skips that step.
     */
    private var stepBar: StepBar? = null
    private var finishButton: Button? = null
    private var tryAgainView: TextView? = null
    private var detailView: TextView? = null
    private var chart: LineChart? = null
    private var resultImage: ImageView? = null
    private var successText: TextView? = null
    private var tipText: TextView? = null

    /**
     * Because it is bound to the main looper, the delayed completion callback runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate; showResultImage reads its uuid for the success report.
     */
    private var deviceItem: DeviceItem? = null

    private val finishClickListener = View.OnClickListener { onFinishClick(it) }
    private val tryAgainClickListener = View.OnClickListener { onTryAgainClick(it) }

    @SuppressLint("SetTextI18n")
    override fun initUtils() {
        super.initUtils()
        // Sets both step arguments to 6 and applies label, size, spacing and colour resources.
        // Each ?. stops the chain when stepBar is null, so init() runs only when the view was
        // found.
        stepBar?.Builder()
            ?.setSteps(6, 6)
            ?.setLineSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_1)
            )
            ?.setLabels(
                ResourceIds.getResourceId("devicemanage_roomcorrection_current"),
                ResourceIds.getResourceId("devicemanage_roomcorrection_passed"),
                ResourceIds.getResourceId("devicemanage_roomcorrection_normal")
            )
            ?.setIconSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_10)
            )
            ?.setSpacing(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_9)
            )
            ?.setColors(
                AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null)
            )
            ?.build()
            ?.init()

        successText?.text = ResourceUtils.getString("content_Success") + "!"
        successText?.setTextColor(ThemeColors.primaryTextColor)
        tipText?.text = ResourceUtils.getString("NewDeviceList_We_ve_tailored_a_bespoke_parametric_EQ_setting_to_enhance_your_room_s_acoustic_dynamics__")
        tipText?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.primaryTextColor))
        detailView?.text = ResourceUtils.getString("NewDeviceList_View_Filter_Detail") + " >"
        detailView?.setTextColor(ThemeColors.accentColor)
        finishButton?.text = ResourceUtils.getString("NewDeviceList_Complete_Correction")
        // If no colour state list is returned, the button keeps the untinted drawable.
        val colorStateList = ResourceUtils.colorStateList(ThemeColors.iconColor, ThemeColors.highlightColor)
        var drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        if (colorStateList != null) {
            drawable = ResourceUtils.tintDrawable(drawable, colorStateList)
        }
        finishButton?.background = drawable
        finishButton?.setTextColor(ThemeColors.primaryTextColor)
        tryAgainView?.text = ResourceUtils.getString("NewDeviceList_Adjust_Again")
        tryAgainView?.setTextColor(ThemeColors.accentColor)
    }

    override fun initView() {
        super.initView()
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        finishButton = rootView?.findViewById(R.id.btn_finished)
        tryAgainView = rootView?.findViewById(R.id.tv_tryagain)
        detailView = rootView?.findViewById(R.id.tv_detail)
        chart = rootView?.findViewById(R.id.lineChart)
        resultImage = rootView?.findViewById(R.id.v_result)
        successText = rootView?.findViewById(R.id.tv_success)
        tipText = rootView?.findViewById(R.id.tv_tip)
    }

    override fun bindSlots() {
        super.bindSlots()
        finishButton?.setOnClickListener(finishClickListener)
        tryAgainView?.setOnClickListener(tryAgainClickListener)
        detailView?.setOnClickListener { onDetailClick(it) }
        resultImage?.setOnClickListener { onResultImageClick(it) }
        chart?.setOnClickListener { onChartClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceItem = WAApplication.instance.currentDevice
        scheduleCompletion()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, including the 3 s completion post.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is kept across view recreation, so the layout is inflated only once. The init
        // steps below still run each time, so listeners are bound again and the result is
        // reloaded.
        if (rootView == null) {
            setRootView(inflater.inflate(R.layout.frag_room_correction_success, null))
        }
        initView()
        bindSlots()
        initUtils()
        showResultImage()
        return rootView
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    private fun onFinishClick(view: View) {
        activity?.finish()
    }

    private fun onTryAgainClick(view: View) {
        // Does nothing once the fragment has no activity.
        val activity = activity ?: return
        val fragment = FragRCIntroduction()
        val parentFragment = parentFragment
        // Inside a parent fragment, the introduction is added as a child. Otherwise the back stack
        // is cleared and activity_container is replaced, so the flow restarts with no earlier page
        // to return to.
        if (parentFragment != null) {
            com.zentalia.baseui.FragmentNavigator.addChild(parentFragment, fragment, true)
        } else {
            FragmentNavigator.clearBackStack(activity)
            FragmentNavigator.replaceFragment(activity, R.id.activity_container, fragment, false)
        }
    }

    private fun onDetailClick(view: View) {
        // Ignores clicks that arrive after the fragment is detached.
        if (!isAdded || activity == null) {
            return
        }
        val fragment = FragRCFilterDetail()
        FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
    }

    private fun onResultImageClick(view: View) {
        if (!isAdded || activity == null) {
            return
        }
        val fragment = FragResultPreview()
        // Passes the drawable shown in resultImage, which is null when the chart was shown
        // instead.
        fragment.setPreviewDrawable(resultImage?.drawable)
        FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
    }

    private fun onChartClick(view: View) {
        if (!isAdded || activity == null) {
            return
        }
        val fragment = FragResultPreview()
        // chartBitmap captures the chart as it is drawn now. Anti-aliasing, dithering and
        // filtering keep the scaled preview smooth.
        val bitmap = chart?.chartBitmap
        val drawable = BitmapDrawable(WAApplication.instance.resources, bitmap).apply {
            setAntiAlias(true)
            setDither(true)
            isFilterBitmap = true
        }
        fragment.setPreviewDrawable(drawable)
        fragment.arguments
        FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, fragment, true, false)
    }

    // Shows the result image if present, otherwise falls back to drawing the chart from the JSON result
    private fun showResultImage() {
        // The path is built by plain concatenation, so outputDirectory must end with a path
        // separator.
        val resultPath = RoomCorrectionState.outputDirectory + "result.png"
        if (!AudioFileHelper.exists(resultPath)) {
            showChartResult()
        } else {
            chart?.visibility = View.GONE
            // decodeFile returns null when the file cannot be decoded, and the image view is then
            // left empty.
            val bitmap = BitmapFactory.decodeFile(resultPath)
            resultImage?.visibility = View.VISIBLE
            resultImage?.setImageBitmap(bitmap)
        }
        // The success report is sent on both branches, even when neither result.png nor
        // result.json exists.
        RoomCorrectionReporter.reportSucceeded(deviceItem?.devStatus?.uuid, RCResultType.SUCCEED)
    }

    private fun showChartResult() {
        val resultJson = RoomCorrectionState.outputDirectory + "result.json"
        // With no JSON result the chart keeps the visibility set in the layout and nothing is
        // plotted.
        if (!AudioFileHelper.exists(resultJson)) {
            return
        }
        chart?.visibility = View.VISIBLE
        // A new helper is built on each call, and only when the chart view exists.
        chart?.let { FrequencyChartHelper(requireContext(), it) }?.plotMeasurementFile(resultJson)
    }

    // Announces completion of the room correction after a short delay
    private fun scheduleCompletion() {
        // The posted callback is removed in onDestroy, so it does not fire once the fragment is
        // destroyed within the 3 s.
        handler.postDelayed({ sendCompletedEvent() }, 3000L)
    }

    /**
     * Subscribers recognise completion by the ValueHolder's string value, so they must compare
     * against this exact text.
     */
    private fun sendCompletedEvent() {
        EventBus.getDefault().post(
            ValueHolder().apply {
                value = "ROOM_CORRECTION_COMPLETED"
            }
        )
    }
}
