package com.galsaza.view.pagesdevcenter.roomcorrection.base

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.setup.ViewAdapter
import com.github.mikephil.charting.charts.LineChart
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.FrequencyChartHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar

/**
 * Shared base of the result pages. Shows the analysis of the result type: the result image when
 * the analysis left one (result.png), else the frequency chart of its JSON files (the stereo
 * overview plots result.json; the final assessments compare the target curve with the check
 * measurement in output.json).
 */
abstract class FragRCStepResultBase : FragDevCenterBase(), ViewAdapter {
    var stepBar: StepBar? = null
    var completeButton: Button? = null
    var tryAgainText: TextView? = null
    var detailText: TextView? = null
    var chartView: LineChart? = null
    var resultImage: ImageView? = null
    var successText: TextView? = null
    var tipText: TextView? = null
    var currentResultType = ResultType.STEREO_OVERVIEW
        private set
    val mainHandler = Handler(Looper.getMainLooper())
    private var resultDirectory = RoomCorrectionState.outputDirectory

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    /** Reads where the run's results lie. */
    fun initData() {
        resultDirectory = RoomCorrectionState.outputDirectory
    }

    fun setResultType(resultType: ResultType) {
        currentResultType = resultType
    }

    /** The JSON files the current result type shows. */
    fun getStepResultList(): List<String> {
        return when (currentResultType) {
            ResultType.STEREO_OVERVIEW -> listOf(resultDirectory + "result.json")
            ResultType.STEREO_FINAL -> listOf(resultDirectory + "result.json", resultDirectory + "output.json")
            ResultType.CHANNEL_FINAL -> listOf(resultDirectory + "result_L.json", resultDirectory + "output.json")
        }
    }

    /** Shows the result image if there is one, else plots the files (one: the measurement, two: target against actual). */
    fun setStepResultList(files: List<String>) {
        val imagePath = resultDirectory + "result.png"
        if (currentResultType == ResultType.STEREO_OVERVIEW && AudioFileHelper.fileExists(imagePath)) {
            chartView?.visibility = View.GONE
            resultImage?.visibility = View.VISIBLE
            resultImage?.setImageBitmap(BitmapFactory.decodeFile(imagePath))
            return
        }
        val chart = chartView ?: return
        resultImage?.visibility = View.GONE
        chart.visibility = View.VISIBLE
        val helper = FrequencyChartHelper(requireContext(), chart)
        if (files.size >= 2) {
            helper.plotComparisonFiles(files[0], files[1])
        } else if (files.isNotEmpty()) {
            helper.plotMeasurementFile(files[0])
        }
    }

    fun applyResultType(resultType: ResultType) {
        currentResultType = resultType
        setStepResultList(getStepResultList())
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }
}
