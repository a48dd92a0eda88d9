package com.galsaza.view.pagesdevcenter.equalizersettings

import android.widget.TextView

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType

import app.eq.ui.BandEqAdapter
import app.resources3.ResourceUtils

/**
 * The 10-band graphic EQ page: on its own for devices before EQ version 2 (it then shows what the
 * device plays), or inside FragMixEQ, which hands it the bands of the chosen input.
 */
class FragNewEQ : FragNewEQBase() {
    private var adapter: BandEqAdapter? = null
    private var sourceName: String? = null
    private var currentSource = true

    override fun getLayoutId(): Int = R.layout.frag_new_eq

    override fun initView() {
        cview?.findViewById<TextView>(R.id.vtitle)?.text = ResourceUtils.getString("setting_EQ")
        // Changes on the playing input go to the live EQ, others to that input's EQ.
        adapter = setupBandList { sendBand(if (currentSource) null else sourceName, EQType._10band.ename, it) }
    }

    override fun initUtils() {
        super.initUtils()
        if (parentFragment == null) fetchBand { showBands(adapter, parseBands(it, false)) }
    }

    /** Whether the input whose bands are shown is the one playing. */
    fun setCurrentSource(current: Boolean) {
        currentSource = current
    }

    /** Shows the bands of input realName; refresh redraws the list at once. */
    fun updateSourceBand(realName: String?, body: String, refresh: Boolean) {
        sourceName = realName
        adapter?.setBands(parseBands(body, false))
        if (refresh) adapter?.notifyDataSetChanged()
    }
}
