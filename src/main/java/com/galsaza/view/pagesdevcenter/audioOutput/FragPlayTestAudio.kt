/*
 * Runs a test-audio page in a multi-page audio-output flow. The page lets the user go back or move
 * on to a success page that carries the chosen resolution. onCreateView calls initView, bindSlots
 * and initUtils in that order, so listeners and colors only reach views that initView already
 * found. Every exit path, whether Back, Cancel or Next, also stops playback on the selected
 * device's DLNA helper. Callers set the resolution through the public setters before the page is
 * shown.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import logging.Logger2
import config.ThemeColors
import app.resources3.ResourceUtils

/**
 * Test-audio page shown under the "SPDIF Output Resolution" title.
 * Leaving it through Back, Cancel or Next notifies the selected device.
 */
class FragPlayTestAudio : FragBaseAudioOutput() {

    private var header: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null

    private var tipsView: TextView? = null
    private var nextButton: TextView? = null
    private var cancelButton: TextView? = null

    private var pending = false
    private var sampleRate: Int = 48
    private var bitDepth: Int = 16
    private var mode: Int = AudioSettings.AudioSettingsHolder.getDefaultMode()

    private fun onBackClicked(v: View?) {
        FragmentNavigator.popTopFragment(activity)
        notifyDeviceChanged()
    }

    private fun onCancelClicked(v: View?) {
        FragmentNavigator.popTopFragment(activity)
        notifyDeviceChanged()
    }

    private fun onNextClicked(v: View?) {
        val f = FragSPDIFSuc()
        // The sample rate is divided by 1000.0 as a Double, so 44100 becomes "44.1" and 48000
        // becomes "48.0". The bit depth is passed on unchanged as text.
        f.setResolution("${sampleRate / 1000.0}", "$bitDepth")
        FragmentNavigator.addFragment(activity, R.id.activity_container, f, true)
        // Playback is stopped after the success page is added, so the test audio ends when the
        // user moves forward too.
        notifyDeviceChanged()
    }

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun setSampleRateAndBitDepth(sampleRate: Int, bitDepth: Int, fixed: String) {
        this.sampleRate = sampleRate
        this.bitDepth = bitDepth
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun notifyDeviceChanged() {
        val app = WAApplication.instance
        // If there is no selected device or no helper for its uuid, the method returns without
        // stopping anything.
        val selectedDevice = app.selectedDevice ?: return
        val helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(selectedDevice.uuid) ?: return
        helper.stopPlayback()
    }

    fun applyThemeColors() {
        cancelButton?.setTextColor(ThemeColors.progressColor)

        val app = WAApplication.instance
        val resource = app.resources
        // The drawable is wrapped before tinting. Its pressed and normal colors come from the
        // progress and seek-bar theme colors. When no color state list is built, the wrapped
        // drawable is used untinted.
        val d = resource.getDrawable(R.drawable.btn_background)
        var dNew = ResourceUtils.wrapDrawable(d)
        val csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        if (csl != null) {
            dNew = ResourceUtils.tintDrawable(dNew, csl)
        }
        val btn = nextButton
        if (dNew != null && btn != null) {
            // The bounds come from the untinted drawable's minimum size.
            dNew.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            btn.background = dNew
            btn.setTextColor(ThemeColors.menuTextColor)
        }
    }

    override fun bindSlots() {
        backButton?.setOnClickListener { v -> onBackClicked(v) }
        cancelButton?.setOnClickListener { v -> onCancelClicked(v) }
        nextButton?.setOnClickListener { v -> onNextClicked(v) }
    }

    override fun initUtils() {
        applyThemeColors()
        header?.setBackgroundColor(Color.parseColor("#00000000"))
        titleView?.setTextColor(ThemeColors.titleTextColor)
    }

    override fun initView() {
        val cView = cview
        header = cView?.findViewById(R.id.vheader)
        backButton = header?.findViewById(R.id.vback)
        titleView = header?.findViewById(R.id.vtitle)
        tipsView = cView?.findViewById(R.id.tv_tips)
        cancelButton = cView?.findViewById(R.id.btnCancel)
        nextButton = cView?.findViewById(R.id.btn_next)
        titleView?.text = ResourceUtils.getString("SPDIF Output Resolution")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and reused. The lookups, listeners and theming below run again
        // each time the view is created.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_bit_perfect_play_test_audio, null)
        }
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    override fun onResume() {
        super.onResume()
        // Logs the page name at error level on every resume.
        Logger2.e("UI", "page=" + FragPlayTestAudio::class.java.simpleName)
    }

}
