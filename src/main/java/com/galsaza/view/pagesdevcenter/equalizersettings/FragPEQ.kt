package com.galsaza.view.pagesdevcenter.equalizersettings

import com.galsaza.AudioPro.R

import app.eq.ui.BandEqAdapter
import app.equalizer.EqUtils

/**
 * The parametric EQ page inside FragMixEQ: shows and sets the gains of the PEQ plugin
 * (EqUtils.getEqName) for the chosen input, or before version 3 of what the device plays.
 */
class FragPEQ : FragNewEQBase() {
    private var adapter: BandEqAdapter? = null
    private var sourceName: String? = null
    private var currentSource = true
    private var shown = false

    override fun getLayoutId(): Int = R.layout.frag_new_eq

    override fun initView() {
        adapter = setupBandList { sendBand(if (currentSource) null else sourceName, EqUtils.getEqName(), it) }
    }

    /** Whether the input whose bands are shown is the one playing. */
    fun setCurrentSource(current: Boolean) {
        currentSource = current
    }

    fun resetView() {
        showBands(adapter, null)
    }

    /** Shows the PEQ gains of input realName. */
    fun updateSourceBand(realName: String?, body: String) {
        sourceName = realName
        shown = true
        showBands(adapter, parseBands(body, true))
    }

    /** Before version 3: switches the device to the PEQ plugin and shows its gains. */
    fun refreshPeq() {
        shown = true
        sourceName = null
        changePlugin(EqUtils.getEqName()) { if (shown) showBands(adapter, parseBands(it, true)) }
    }

    fun leavePeq() {
        shown = false
    }
}
