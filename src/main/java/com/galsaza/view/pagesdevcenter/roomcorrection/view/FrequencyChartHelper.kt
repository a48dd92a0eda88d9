/*
 * Draws frequency-response curves from JSON result files on an MPAndroidChart LineChart whose x
 * axis is a tick index rather than hertz. The init block styles the chart once. Each public plot
 * call checks that its files exist, parses them into FrequencyResultData lists, maps chosen
 * columns to ChartPoint series, and places each point between the uneven frequency ticks by linear
 * interpolation. The series become LineDataSets that replace whatever the chart held before, and
 * parsedData keeps the list from the last measurement file or comparison target.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.content.Context
import android.graphics.Color
import android.view.View

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.model.FrequencyResultData

import java.io.File

import logging.Logger2
import settings.ChartPoint

/**
 * Helper class to plot frequency measurement results using MPAndroidChart
 */
class FrequencyChartHelper(
    private val context: Context,
    private val chart: LineChart
) {

    /**
     * X positions are indices into this list, so the axis spaces these 14 frequencies evenly.
     * frequencyLabels must keep the same length and order, since label i is printed at tick i.
     */
    private val frequencyTicks = listOf(
        20,
        30,
        40,
        50,
        80,
        100,
        200,
        500,
        1000,
        2000,
        4000,
        8000,
        16000,
        22000 // last one
    )

    // Labels shown at each frequency tick
    private val frequencyLabels = listOf(
        "20",
        "",
        "",
        "50",
        "",
        "100",
        "200",
        "500",
        "1k",
        "2k",
        "4k",
        "8k",
        "16k",
        ""
    )

    /**
     * Set by both plot paths before drawing, and null until a plot method has run.
     */
    private var parsedData: List<FrequencyResultData>? = null

    init {
        configureChart()
    }

    private fun configureChart() {
        chart.apply {
            setExtraRightOffset(20f)
            setExtraBottomOffset(10f)

            // Set title
            description?.apply {
                text = "Frequency vs Magnitude"
                setTextColor(Color.WHITE)
            }

            // Configure X-axis
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                axisMinimum = 0f
                // With 14 ticks the range is index 0 to 13, which matches the clamped ends
                // produced by interpolate.
                axisMaximum = (frequencyTicks.size - 1).toFloat()
                granularity = 1f
            }

            // Disable right Y-axis
            axisRight.isEnabled = false

            // Configure legend
            legend.apply {
                textColor = Color.WHITE
            }

            // Background color
            setBackgroundColor(Color.TRANSPARENT)

            // Axis colors
            xAxis.textColor = Color.GRAY
            xAxis.axisLineColor = Color.GRAY
            axisLeft.textColor = Color.GRAY
            axisLeft.axisLineColor = Color.GRAY

            xAxis.setDrawGridLines(true)
            // Requests one label per tick so the formatter can print each entry of
            // frequencyLabels.
            xAxis.setLabelCount(frequencyTicks.size)

            // Map tick indices to frequency labels
            val customFormatter = IndexAxisValueFormatter(frequencyLabels)
            xAxis.valueFormatter = customFormatter
            axisLeft.setDrawGridLines(true)

            setPinchZoom(false)
            // Zoom gestures are off, which leaves the fixed index range in view.
            setScaleEnabled(false)

            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Maps each point's x from hertz to a fractional tick index, keeping y and the input order; a
     * null list gives an empty result. For example, 150 Hz lies between ticks 100 (index 5) and
     * 200 (index 6), so x becomes 5 + (150 - 100) / (200 - 100) = 5.5.
     */
    private fun interpolate(data: List<ChartPoint>?, freqTicks: List<Int>): List<ChartPoint> {
        val interpolated = mutableListOf<ChartPoint>()
        data?.forEach { currentData ->
            if (currentData.x <= freqTicks.get(0).toFloat()) {
                interpolated.add(ChartPoint(0f, (currentData.y)))
                return@forEach
            }

            // Likewise, anything at or above 22000 Hz is pinned to the last index, 13.
            if (currentData.x >= freqTicks.get(freqTicks.size - 1).toFloat()) {
                interpolated.add(ChartPoint((freqTicks.size - 1).toFloat(), (currentData.y)))
                return@forEach
            }

            // Find the position between ticks
            var left = 0
            // Walks right while the next tick is still at or below x, which leaves left at the
            // tick just under it.
            while (left < freqTicks.size - 1) {
                if (currentData.x >= freqTicks.get(left + 1)) {
                    left++
                    continue
                } else break
            }
            // Spans between ticks differ in hertz, so the fraction is taken within the span. Both
            // 50 to 80 and 8000 to 16000 cover one index unit.
            val x_left: Int = freqTicks.get(left)
            val x_right: Double =
                if (left + 1 < freqTicks.size) freqTicks.get(left + 1).toDouble() else Double.POSITIVE_INFINITY

            // Calculate exact position on the index-based scale
            val exactPosition =
                left + (currentData.x - x_left) / (x_right - x_left)

            interpolated.add(ChartPoint(exactPosition.toFloat(), (currentData.y)))
        }

        return interpolated
    }

    private fun plotMeasurement(jsonFilePath: String?) {
        // The file's target, raw and parametric_eq columns feed four series. The predicted curve
        // is raw plus parametric_eq at each frequency, so raw -3 and eq 2.5 give -0.5.
        val frequencyData = loadFrequencyResults(jsonFilePath)
        parsedData = frequencyData

        val rawData = frequencyData?.map {
            ChartPoint(it.frequency, it.raw)
        }

        val targetData = frequencyData?.map {
            ChartPoint(it.frequency, it.target)
        }

        val eqData = frequencyData?.map {
            ChartPoint(it.frequency, it.parametric_eq)
        }

        val rawPlusEqData = frequencyData?.map {
            ChartPoint(it.frequency, it.raw + it.parametric_eq)
        }

        val rawInterpolated = interpolate(rawData, frequencyTicks)
        val targetInterpolated = interpolate(targetData, frequencyTicks)
        val eqInterpolated = interpolate(eqData, frequencyTicks)
        val rawPlusEqInterpolated = interpolate(rawPlusEqData, frequencyTicks)

        val rawDataSet = createDataSet(rawInterpolated, context.getColor(R.color.gray), "Measured")
        val targetDataSet = createDataSet(
            targetInterpolated,
            context.getColor(R.color.yellow),
            "Target"
        )
        val eqDataSet = createDataSet(
            eqInterpolated,
            context.getColor(R.color.color_F934F9),
            "Equalization"
        )
        val rawPlusEqDataSet = createDataSet(
            rawPlusEqInterpolated,
            context.getColor(R.color.cyan),
            "Predicted"
        )

        // Legend entries follow this list order, with the target first.
        val listDataSet = ArrayList<LineDataSet>()
        listDataSet.add(targetDataSet)
        listDataSet.add(rawDataSet)
        listDataSet.add(eqDataSet)
        listDataSet.add(rawPlusEqDataSet)

        val lineData = LineData(listDataSet)

        chart.data = lineData
        // Recomputes the chart's bounds from the new data before invalidate schedules the redraw.
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    private fun plotComparison(jsonTargetFilePath: String?, jsonActualFilePath: String?) {
        // The target curve comes from the target file's target column and the actual curve from
        // the second file's raw column. Only the target list is kept in parsedData.
        val targetFrequencyData = loadFrequencyResults(jsonTargetFilePath)
        val actualFrequencyData = loadFrequencyResults(jsonActualFilePath)
        parsedData = targetFrequencyData

        val targetData = targetFrequencyData?.map {
            ChartPoint(it.frequency, it.target)
        }

        val actualData = actualFrequencyData?.map {
            ChartPoint(it.frequency, it.raw)
        }

        val targetInterpolated = interpolate(targetData, frequencyTicks)
        val actualInterpolated = interpolate(actualData, frequencyTicks)

        val targetDataSet = createDataSet(
            targetInterpolated,
            context.getColor(R.color.yellow),
            "Target"
        )
        val actualDataSet = createDataSet(
            actualInterpolated,
            context.getColor(R.color.cyan),
            "Actual"
        )

        val listDataSet = ArrayList<LineDataSet>()
        listDataSet.add(targetDataSet)
        listDataSet.add(actualDataSet)

        val lineData = LineData(listDataSet)

        chart.data = lineData
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    private fun createDataSet(
        data: List<ChartPoint>?,
        color: Int?,
        label: String
    ): LineDataSet {
        // A null list yields an empty data set rather than a failure.
        val entries = data?.map { point: ChartPoint ->
            Entry(
                point.x,
                point.y
            )
        } ?: ArrayList<Entry>()
        val dataSet = LineDataSet(entries, label).apply {
            setDrawValues(false) // remove values
            setDrawCircles(false)
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
            lineWidth = 1.5f
            // A null color leaves the library's default line color.
            color?.let { this.color = it }
            // Width is chosen by label text, so renaming the Measured series would drop its
            // thicker line.
            if (label == "Measured") {
                lineWidth = 2.5f
            }
        }
        return dataSet
    }

    private fun loadFrequencyResults(jsonFilePath: String?): List<FrequencyResultData>? {
        // A null path gives a null string, and a read error from readText propagates to the
        // caller.
        val jsonString: String? = jsonFilePath?.let { File(it) }?.readText()
        return JsonUtils.fromJsonList(jsonString, FrequencyResultData::class.java)
    }

    /**
     * Leaves the chart untouched when the file is missing, so the previous plot stays on screen
     * and the reason is only logged.
     */
    fun plotMeasurementFile(jsonFilePath: String?) {
        // Check if file exists
        if (!AudioFileHelper.fileExists(jsonFilePath)) {
            Logger2.log("Log-Tag", "File does not exist at path:${jsonFilePath}")
            return
        }
        plotMeasurement(jsonFilePath)
    }

    fun plotComparisonFiles(jsonTargetFilePath: String?, jsonActualFilePath: String?) {
        // Check if file exists
        if (!AudioFileHelper.fileExists(jsonTargetFilePath)) {
            Logger2.log("Log-Tag", "File does not exist at path:${jsonTargetFilePath}")
            return
        }

        if (!AudioFileHelper.fileExists(jsonActualFilePath)) {
            Logger2.log("Log-Tag", "File does not exist at path:${jsonActualFilePath}")
            return
        }
        plotComparison(jsonTargetFilePath, jsonActualFilePath)
    }
}
