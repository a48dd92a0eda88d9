/*
 * A confirmation page whose text comes from setResolution, which must be called before the view is
 * created, because initView formats the text from those fields. It reuses the bit-perfect
 * test-audio layout with a transparent header and the cancel button hidden. The back button and
 * Done both leave through onBackKeyDown, which removes two pages at once.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

/**
 * Shown after the test audio played well: confirms the chosen maximal resolution. Done (or Back)
 * closes it together with the test-audio page, back to the resolution page.
 */
class FragSPDIFSuc : FragBaseAudioOutput() {

    private var titleView: TextView? = null
    private var tipsView: TextView? = null
    private var doneButton: TextView? = null
    private var sampleRate = ""
    private var bitDepth = ""

    /** Sample rate in kHz and bit depth, as shown. */
    fun setResolution(sampleRate: String, bitDepth: String) {
        this.sampleRate = sampleRate
        this.bitDepth = bitDepth
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_bit_perfect_play_test_audio, null)
        }
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    override fun initView() {
        val header = cview?.findViewById<View>(R.id.vheader)
        header?.setBackgroundColor(Color.TRANSPARENT)
        titleView = header?.findViewById(R.id.vtitle)
        tipsView = cview?.findViewById(R.id.tv_tips)
        doneButton = cview?.findViewById(R.id.btn_next)
        cview?.findViewById<View>(R.id.btnCancel)?.visibility = View.GONE
        titleView?.text = ResourceUtils.getString("SPDIF Output Resolution")
        // Bit depth fills the first placeholder and sample rate the second, so setResolution("48",
        // "24") reads as 24 bit and 48 kHz.
        tipsView?.text = String.format(ResourceUtils.getString("devicelist_The_maximal_output_resolution_is_set_to__s_bit__s_kHz"), bitDepth, sampleRate)
        doneButton?.text = ResourceUtils.getString("devicelist_Done")
    }

    override fun bindSlots() {
        cview?.findViewById<Button>(R.id.vback)?.setOnClickListener { onBackKeyDown() }
        doneButton?.setOnClickListener { onBackKeyDown() }
    }

    override fun initUtils() {
        titleView?.setTextColor(ThemeColors.titleTextColor)
        tipsView?.setTextColor(ThemeColors.titleTextColor)
        doneButton?.setTextColor(ThemeColors.menuTextColor)
    }

    /**
     * Pops this page and then the one beneath it; without an activity nothing is removed.
     */
    override fun onBackKeyDown() {
        val act = activity ?: return
        FragmentNavigator.popTopFragment(act)
        FragmentNavigator.popTopFragment(act)
    }
}
