/*
 * Guards output switches against repeats. select applies an item only when no switch is pending
 * and the item is not already selected. It then stays active until stop is called or a 5-second
 * timeout runs.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.view

import audiooutput2.AudioOutputClient
import com.zentalia.wiimu.common.utils.ThreadUtils
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem

/**
 * Shows the loading view while an output switch is pending and clears it after 5 seconds.
 */
internal class OutputSwitchTimer(private val loadingView: LoadingView2?) : Runnable {

    private var active: Boolean = false

    private fun setActive(active: Boolean) {
        this.active = active
        if (this.active) {
            ThreadUtils.getHandler().removeCallbacks(this)
            // Removing the callback before posting keeps a single pending timeout, so each new
            // activation restarts the 5000 ms window instead of stacking runs.
            ThreadUtils.getHandler().postDelayed(this, 5000)
            loadingView?.show()
        } else {
            ThreadUtils.getHandler().removeCallbacks(this)
            loadingView?.dismiss()
        }
    }

    fun select(
        deviceItem: DeviceItem?, item: AudioOutputItem, fromPlayView: Boolean
    ) {
        if (this.active) {
            return
        }
        if (item.isSelected) {
            return
        }

        this.setActive(true)
        AudioOutputClient.applyOutputItem(deviceItem, item, fromPlayView)
    }

    override fun run() {
        // Timeout path: it clears the flag and the loading view if stop has not already done so.
        this.setActive(false)
    }

    fun stop() {
        setActive(false)
    }

    fun isActive(): Boolean {
        return active
    }
}
