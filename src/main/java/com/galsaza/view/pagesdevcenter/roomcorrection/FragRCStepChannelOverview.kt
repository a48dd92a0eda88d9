/*
 * Shows the room-correction results screen, where a frequency chart is drawn for each of the left
 * and right channels. From here the user can start a channel measurement step, open the filter
 * detail for either channel, enlarge a chart, or close the activity. onCreateView runs five steps
 * in order: it inflates the layout once and finds the views, sets this fragment as the single
 * click listener, styles the texts, button and step bar, plots result_L.json and result_R.json,
 * and reports a succeeded result for the selected device. Every navigation path first checks that
 * the fragment is added and has an activity, then adds the new fragment into
 * R.id.activity_container.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.OutputType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.FrequencyChartHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.setup.ViewAdapter
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import v4.AppContext

class FragRCStepChannelOverview : FragDevCenterBase(), ViewAdapter, View.OnClickListener {
    /**
     * Every view field stays null until initView runs, and each one is also null if the layout has
     * no view with that id, so all later uses go through safe calls.
     */
    private var stepBar: StepBar? = null
    private var nextButton: Button? = null
    private var retryText: TextView? = null
    private var leftDetailText: TextView? = null
    private var rightDetailText: TextView? = null
    private var leftChart: LineChart? = null
    private var rightChart: LineChart? = null
    private var titleText: TextView? = null
    private var tipText: TextView? = null
    private var leftLabel: TextView? = null
    private var rightLabel: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view tree is inflated only on the first call and reused after that. It is inflated
        // with a null parent, so the root's layout params from the XML are not applied against the
        // container.
        if (this.rootView == null) this.rootView = inflater.inflate(R.layout.frag_room_correction_channel_overview, null)
        // The order matters: initView fills the fields that bindSlots, initUtils and
        // saveResultCharts read, so calling any of them first would leave buttons without
        // listeners, texts unset and charts empty.
        initView()
        bindSlots()
        initUtils()
        saveResultCharts()
        // This runs on every call of onCreateView, not only the first inflation. The uuid passed
        // is null when no device is selected or the device has no status.
        RoomCorrectionReporter.reportSucceeded(WAApplication.instance.selectedDevice?.devStatus?.uuid, RCResultType.SUCCEED)
        return this.rootView
    }

    override fun initView() {
        super.initView()
        // A missing id gives null here. An id that exists but belongs to a view of another type
        // throws ClassCastException.
        this.stepBar = this.rootView?.findViewById(R.id.v_stepbar) as StepBar?
        this.nextButton = this.rootView?.findViewById(R.id.btn_next) as Button?
        this.retryText = this.rootView?.findViewById(R.id.tv_retry) as TextView?
        this.leftDetailText = this.rootView?.findViewById(R.id.tv_left_detail) as TextView?
        this.rightDetailText = this.rootView?.findViewById(R.id.tv_right_detail) as TextView?
        this.leftChart = this.rootView?.findViewById(R.id.left_lineChart) as LineChart?
        this.rightChart = this.rootView?.findViewById(R.id.right_lineChart) as LineChart?
        this.titleText = this.rootView?.findViewById(R.id.tv_title) as TextView?
        this.tipText = this.rootView?.findViewById(R.id.tv_tip) as TextView?
        this.leftLabel = this.rootView?.findViewById(R.id.tv_left) as TextView?
        this.rightLabel = this.rootView?.findViewById(R.id.tv_right) as TextView?
    }

    override fun initUtils() {
        super.initUtils()
        // The builder chain runs only when the step bar exists. Each ?. ends the chain if a setter
        // returns null, in which case init() is skipped and the bar is left unconfigured.
        if (this.stepBar != null) (this.stepBar as StepBar).Builder().setSteps(6, 6)?.setLineSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_34), AppContext.resources.getDimensionPixelSize(R.dimen.width_1))?.setStepDrawables(ResourceIds.getDrawableResId("devicemanage_roomcorrection_current"), ResourceIds.getDrawableResId("devicemanage_roomcorrection_passed"), ResourceIds.getDrawableResId("devicemanage_roomcorrection_normal"))?.setIconSizes(AppContext.resources.getDimensionPixelSize(R.dimen.width_16), AppContext.resources.getDimensionPixelSize(R.dimen.width_10))?.setSpacing(AppContext.resources.getDimensionPixelSize(R.dimen.width_6), AppContext.resources.getDimensionPixelSize(R.dimen.width_9))?.setLineColors(AppContext.resources.getColor(R.color.color_01B28E, null), AppContext.resources.getColor(R.color.color_5501B28E, null))?.build()?.init()
        this.titleText?.setText(ResourceUtils.getString("NewDeviceList_Results_Overview"))
        this.titleText?.setTextColor(ThemeColors.primaryTextColor)
        this.tipText?.setText(ResourceUtils.getString("NewDeviceList_We_ve_designed_a_customized_parametric_EQ_setting_to_enhance_your_room_s_acoustics__Let_s_begin_the_"))
        this.tipText?.setTextColor(ResourceUtils.applyAlpha(0.75f, ThemeColors.primaryTextColor))
        this.leftLabel?.setText(ResourceUtils.getString("NewDeviceList_Left_Channel") + ":")
        this.leftLabel?.setTextColor(ThemeColors.primaryTextColor)
        this.rightLabel?.setText(ResourceUtils.getString("NewDeviceList_Right_Channel") + ":")
        this.rightLabel?.setTextColor(ThemeColors.primaryTextColor)
        this.leftDetailText?.setText(ResourceUtils.getString("NewDeviceList_View_Filter_Detail") + " >")
        this.leftDetailText?.setTextColor(ThemeColors.highlightColor)
        this.rightDetailText?.setText(ResourceUtils.getString("NewDeviceList_View_Filter_Detail") + " >")
        this.rightDetailText?.setTextColor(ThemeColors.highlightColor)
        this.nextButton?.setText(ResourceUtils.getString("newadddevice_Next"))
        val colorStateList = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
        var drawable: Drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        // The next drawable is tinted only when a color state list could be created. Otherwise the
        // untinted drawable is used as the button background.
        if (colorStateList != null) drawable = ResourceUtils.getTintListDrawable(drawable, colorStateList)
        this.nextButton?.setBackground(drawable)
        this.nextButton?.setTextColor(ThemeColors.primaryTextColor)
        // This text finishes the activity when clicked (see onClick).
        this.retryText?.setText(ResourceUtils.getString("NewDeviceList_Complete_Correction"))
        this.retryText?.setTextColor(ThemeColors.highlightColor)
    }

    override fun bindSlots() {
        super.bindSlots()
        // One listener handles all six views, and onClick tells them apart by view id.
        this.nextButton?.setOnClickListener(this)
        this.retryText?.setOnClickListener(this)
        this.leftDetailText?.setOnClickListener(this)
        this.rightDetailText?.setOnClickListener(this)
        this.leftChart?.setOnClickListener(this)
        this.rightChart?.setOnClickListener(this)
    }

    /**
     * Each branch returns after handling its id. A null view matches no id, so the click does
     * nothing.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.left_lineChart) {
            openChartPreview(this.leftChart)
            return
        }
        if (view?.id == R.id.right_lineChart) {
            openChartPreview(this.rightChart)
            return
        }
        if (view?.id == R.id.tv_left_detail) {
            openFilterDetail(OutputType.LEFT_OUTPUT)
            return
        }
        if (view?.id == R.id.tv_right_detail) {
            openFilterDetail(OutputType.RIGHT_OUTPUT)
            return
        }
        if (view?.id == R.id.btn_next) {
            val fragmentActivity = activity
            if (!isAdded || fragmentActivity == null) return
            val fragRCStepMeasureCorrection = FragRCStepMeasureCorrection()
            // The measure step is told to run the channel measurement before it is shown.
            fragRCStepMeasureCorrection.applyMeasureType(MeasureType.CHANNEL_MEASURE)
            FragmentNavigator.addFragmentWithAnim(fragmentActivity, R.id.activity_container, fragRCStepMeasureCorrection, true, false)
            return
        }
        if (view?.id == R.id.tv_retry) activity?.finish()
    }

    /**
     * This returns null before inflation or if the layout has no contentContainer.
     */
    override fun getAdaptRootView(): View? = this.rootView?.findViewById(R.id.contentContainer)

    private fun openFilterDetail(outputType: OutputType) {
        val fragmentActivity = activity
        if (!isAdded || fragmentActivity == null) return
        val fragRCFilterDetail = FragRCFilterDetail()
        fragRCFilterDetail.setOutputType(outputType)
        FragmentNavigator.addFragmentWithAnim(fragmentActivity, R.id.activity_container, fragRCFilterDetail, true, false)
    }

    private fun openChartPreview(lineChart: LineChart?) {
        val fragmentActivity = activity
        if (!isAdded || fragmentActivity == null) return
        val fragResultPreview = FragResultPreview()
        // getChartBitmap draws the chart's current state into a new bitmap, so the preview is a
        // static snapshot. A null chart passes a null bitmap.
        val bitmapDrawable = BitmapDrawable(WAApplication.instance.getResources(), lineChart?.getChartBitmap())
        // Anti-aliasing, dithering and bitmap filtering smooth the snapshot when the preview
        // scales it.
        bitmapDrawable.setAntiAlias(true)
        bitmapDrawable.setDither(true)
        bitmapDrawable.setFilterBitmap(true)
        fragResultPreview.setPreviewDrawable(bitmapDrawable)
        fragResultPreview.arguments
        FragmentNavigator.addFragmentWithAnim(fragmentActivity, R.id.activity_container, fragResultPreview, true, false)
    }

    // Loads the stored left and right result curves into their charts.
    private fun saveResultCharts() {
        var leftHelper: FrequencyChartHelper? = null
        val leftChart = this.leftChart
        // requireContext throws if the fragment is not attached. Here it is only reached from
        // onCreateView, where a context exists.
        if (leftChart != null) leftHelper = FrequencyChartHelper(requireContext(), leftChart)
        // The path is built by plain concatenation, so outputDirectory must end with a separator:
        // "/data/rc/" gives "/data/rc/result_L.json".
        val leftPath = "${RoomCorrectionState.outputDirectory}result_L.json"
        leftHelper?.plotMeasurementFile(leftPath)

        var rightHelper: FrequencyChartHelper? = null
        val rightChart = this.rightChart
        if (rightChart != null) rightHelper = FrequencyChartHelper(requireContext(), rightChart)
        val rightPath = "${RoomCorrectionState.outputDirectory}result_R.json"
        rightHelper?.plotMeasurementFile(rightPath)
    }
}
