/*
 * Builds the full-screen audio output settings page for the standby device, with a back title bar,
 * the output list, an SPDIF delay panel and a digital filter panel. The list gets this fragment as
 * its listener, so each tapped output runs onClickItem, which decides which panels are visible for
 * that output. deviceItem is read once when the fragment is created, while the list reads
 * DlnaDeviceUtils.standbyDevice again at init time. The list is destroyed in onDestroy.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui

import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.utils.setVisible
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentAudioOutputBinding
import com.galsaza.utils.ThemeUtils
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputSupport
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.ui.adapter.AudioOutputAdapter
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import app.resources3.ResourceUtils

class AudioOutputFragment : XFragment<FragmentAudioOutputBinding>(),
    AudioOutputAdapter.AudioOutputListener {
    /**
     * Captured at construction, so the panels and support checks keep using this device even if
     * standbyDevice later points elsewhere.
     */
    private val deviceItem = DlnaDeviceUtils.standbyDevice
    override fun onInitView(viewBinding: FragmentAudioOutputBinding) {
        fullscreen()
        initTitleBar(ResourceUtils.getString("devicelist_Audio_output")).setBackListener {
            FragmentNavigator.popToPrevious(this)
        }
        // The last argument registers this fragment as the AudioOutputListener whose onClickItem
        // drives the panel visibility below.
        viewBinding.listView.init(
            this,
            DlnaDeviceUtils.standbyDevice,
            false,
            this
        )
        viewBinding.listView.setRvBackground(
            R.drawable.bg_ticket_item,
            R.color.color_10ffffff
        )
        viewBinding.spdifDelay.init(deviceItem)
        // The digital filter panel is initialised only for supporting devices, and
        // handleDigitalFilter repeats this check, so a panel that was never initialised is never
        // shown.
        if (AudioOutputSupport.isDigitalFilterSupported(deviceItem)) {
            viewBinding.digitalFilter.init(deviceItem)
        }
    }

    override fun onResume() {
        super.onResume()
        ThemeUtils.applyDarkBackground(viewBinding.root)
    }

    override fun onInitListener(viewBinding: FragmentAudioOutputBinding) {
    }

    /**
     * Hides the SPDIF delay panel for outputs that don't support it on this device, and passes the
     * output type only when the panel is shown.
     */
    private fun handleSpdifDelay(item: AudioOutputItem) {
        val supportSpdifDelay = item.supportSpdifDelay(deviceItem)
        viewBinding.spdifDelay.setVisible(supportSpdifDelay)
        if (supportSpdifDelay) {
            viewBinding.spdifDelay.setOutputType(item.outputType)
        }
    }

    private fun handleDigitalFilter(item: AudioOutputItem) {
        // Unsupported devices leave the panel in its layout default, since init was skipped for
        // them.
        if (!AudioOutputSupport.isDigitalFilterSupported(deviceItem)) {
            return
        }
        viewBinding.digitalFilter.setVisible(
            item.supportDigitalFilter(deviceItem)
        )
    }

    override fun onClickItem(item: AudioOutputItem) {
        handleSpdifDelay(item)
        handleDigitalFilter(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list is released after the base teardown and is not used again.
        viewBinding.listView.destroy()
    }
}
