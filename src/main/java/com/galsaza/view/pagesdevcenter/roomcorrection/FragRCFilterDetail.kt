/*
 * Shows the room-correction filter bands for one output type by reading a PEQ JSON file from
 * RoomCorrectionState.outputDirectory. setOutputType picks the file and must be called before the
 * view is created, because initUtils loads the data once and hands it to FilterDetailAdapter
 * wrapped in a HeaderAdapter. loadPeqData fills a fixed list of ten PeqData entries, matching each
 * JSON entry's param_name to a band index and a field.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import k7.HeaderAdapter
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.model.PeqData
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.OutputType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.FilterDetailAdapter
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import config.ThemeColors

import java.io.File

import org.json.JSONObject

/**
 * Displays the PEQ filter band details (mode, Q, frequency, gain) for a
 * given output type (stereo, left, or right channel).
 */
class FragRCFilterDetail : FragDevCenterBase(), ViewAdapter {

    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var recyclerView: LPRecyclerView? = null

    private var bandAdapter: FilterDetailAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null

    /**
     * Long and short keys share an index, so "b3" and "c" both address entry 2. Matching is exact:
     * "b" means index 1 and is not read as a prefix of "b1".
     */
    private val bandNames = arrayOf("b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "b10")
    private val bandShortNames = arrayOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j")

    /**
     * Always ten entries. Bands the file does not mention keep their default PeqData values, and
     * this same list is what loadPeqData returns.
     */
    private val peqList: MutableList<PeqData> = mutableListOf(
        PeqData(), PeqData(), PeqData(), PeqData(), PeqData(),
        PeqData(), PeqData(), PeqData(), PeqData(), PeqData()
    )

    /**
     * Defaults to stereo, so without a call to setOutputType the peq.json file is read.
     */
    private var outputType: OutputType = OutputType.STEREO_OUTPUT

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackClicked() }
    }

    private fun onBackClicked() {
        FragmentNavigator.popTopFragment(requireActivity())
    }

    private fun loadPeqData(): List<PeqData>? {
        val fileName = when (outputType) {
            OutputType.LEFT_OUTPUT -> "peq_L.json"
            OutputType.RIGHT_OUTPUT -> "peq_R.json"
            OutputType.STEREO_OUTPUT -> "peq.json"
        }
        val outputDir = RoomCorrectionState.outputDirectory
        // The file name is appended by plain concatenation, so outputDirectory must already end
        // with a path separator.
        val filePath = outputDir + fileName

        if (!AudioFileHelper.exists(filePath)) {
            // A missing file yields null, and the adapter is then left without items.
            return null
        }

        val jsonStr = File(filePath).readText()
        // Malformed JSON or a missing "EQBand" array throws a JSONException, which is not caught
        // here.
        val rootObj = JSONObject(jsonStr)
        val eqBandArray = rootObj.getJSONArray("EQBand")
        val count = eqBandArray.length()

        for (i in 0 until count) {
            val bandObj = eqBandArray.getJSONObject(i)
            val paramName = bandObj.getString("param_name")
            // For example, "b10_gain" splits into ["b10", "gain"] and sets the gain of index 9,
            // and "a_mode" sets the mode of index 0. A name with no underscore, or with more than
            // one, is skipped.
            val parts = paramName.split("_")

            if (parts.size != 2) continue
            val bandKey = parts[0]
            val field = parts[1]

            for (idx in bandNames.indices) {
                if (bandKey == bandNames[idx] || bandKey == bandShortNames[idx]) {
                    // Unknown fields are ignored. If "value" is missing or not numeric, optDouble
                    // yields NaN and optInt yields 0.
                    when (field) {
                        "q" -> peqList[idx].q = bandObj.optDouble("value")
                        "freq" -> peqList[idx].freq = bandObj.optDouble("value")
                        "gain" -> peqList[idx].gain = bandObj.optDouble("value")
                        "mode" -> peqList[idx].mode = bandObj.optInt("value")
                    }
                    // Stops at the first matching index; a key that matches no band leaves the
                    // list unchanged.
                    break
                }
            }
        }

        return peqList
    }

    /**
     * Must be called before onCreateView runs initUtils; a later call does not change the data
     * already shown.
     */
    fun setOutputType(outputType: OutputType) {
        this.outputType = outputType
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById<View>(ViewIds.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        backButton?.text = ResourceUtils.getString("setting_Done")
        backButton?.setTextColor(ThemeColors.selectedTextColor)
        backButton?.background = null
        titleView?.text = ResourceUtils.getString("NewDeviceList_Filter_Detail")
        val paint = titleView?.paint
        paint?.isFakeBoldText = true

        headerView?.setBackgroundResource(ResourceIds.getResourceId("frag_filter_detail_bg"))

        bandAdapter = FilterDetailAdapter()
        val data = loadPeqData()
        // When loadPeqData returns null, setItems is never called and the list stays empty.
        data?.let { bandAdapter?.setItems(it) }

        wrapperAdapter = HeaderAdapter(bandAdapter)
        recyclerView?.setAdapter(wrapperAdapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(activity))
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initView() {
        super.initView()
        headerView = rootView?.findViewById<View>(ViewIds.vheader)
        backButton = rootView?.findViewById<Button>(ViewIds.vback)
        titleView = rootView?.findViewById<TextView>(ViewIds.vtitle)
        recyclerView = rootView?.findViewById<LPRecyclerView>(ViewIds.frag_filter_detail_rv)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated only once and then reused. initView must run before bindSlots and
            // initUtils, which use the views it looks up.
            rootView = inflater.inflate(R.layout.frag_room_correction_filter_detail, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
