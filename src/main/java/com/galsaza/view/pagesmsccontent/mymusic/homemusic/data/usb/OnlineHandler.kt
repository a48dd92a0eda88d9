/*
 * Tracks whether a device is present in the NAS repository and requests a files-database refresh
 * every time a check finds it missing.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository

/**
 * Checks whether the device is known to the NAS repository and asks for a refresh when it is not.
 */
internal class OnlineHandler(private val device: DeviceItem) {

    private var online = NasServerRepository.getInstance().containsDevice(this.device)

    private fun internalTryOnline(): Boolean {
        this.online = NasServerRepository.getInstance().containsDevice(this.device)
        if (!this.online) {
            UsbMediaHelper.logMessage("USBProgressRequest.OnlineHandler.internalTryOnline")
            UsbMediaHelper.refreshFilesDb(this.device)
        }
        return this.online
    }

    /**
     * A positive result is cached, so once this returns true it never queries the repository
     * again.
     */
    fun isOnline(): Boolean = this.online || this.internalTryOnline()

    fun waitUntilOnline() {
        UsbMediaHelper.logMessage("USBProgressRequest.OnlineHandler.finalTryOnLine")
        // Blocks the calling thread for at most ten checks, sleeping 2 s after each miss (about 20
        // s worst case), and returns without reporting whether the device appeared.
        repeat(10) {
            when (this.internalTryOnline()) {
                true -> return
                false -> Thread.sleep(2000L)
            }
        }
    }
}
