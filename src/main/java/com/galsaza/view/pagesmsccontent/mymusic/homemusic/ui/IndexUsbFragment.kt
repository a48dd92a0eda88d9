/*
 * Opens a USB device's music library and makes sure the device has been scanned before its index
 * is used. When the view is set up, a coroutine picks a first step: start a media scan, check the
 * device's scan status, or do nothing when an index summary already exists. A status check leads
 * either to indexing or to polling scan progress. Results and failures from every step go to
 * scanCallback, which shares the progress view and server holder with indexCallback.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui

import androidx.fragment.app.Fragment
import al.ClickDispatcher
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.runWithContext
import com.galsaza.databinding.FragmentNasHomeBinding
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.USBProgressRequest
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import callback.ResultCallback
import index.callback.ServerHolder
import index.callback.UsbScanProgressCallback
import index.callback.UsbServerIndexCallback

/**
 * When server is null, the server is built from item, and the chosen server becomes nasServer in
 * the base class.
 */
open class IndexUsbFragment @JvmOverloads constructor(server: NasServer? = null, item: DeviceItem? = null) :
    IndexHomeFragment(server ?: NasServer.createForUsb(item)) {

    init {
        IndexClient.setMode(nasServer, 1)
    }

    private val usbServerHolder: ServerHolder by lazyNone {
        // Gets the page's server, so a server built from item when none was passed is the one
        // registered, indexed and removed.
        ServerHolder(nasServer, item)
    }
    /**
     * Replaces the base class's server-derived container, and this container is passed to search.
     */
    override val parentContainer: ContainerItem = ContainerItem().apply {
        title = UsbMediaHelper.getLibraryTitle()
        id = "id-index:portal"
    }
    /**
     * Lazy, so viewBinding.progressView is read only when a scan step first needs a callback,
     * after the view exists rather than at construction.
     */
    private val indexCallback: UsbServerIndexCallback by lazyNone {
        UsbServerIndexCallback(this, viewBinding.progressView, usbServerHolder)
    }
    /**
     * Creating this also creates indexCallback, which it receives.
     */
    private val scanCallback: UsbScanProgressCallback by lazyNone {
        UsbScanProgressCallback(this, viewBinding.progressView, usbServerHolder, indexCallback)
    }

    /**
     * A scanStatus of 1 goes straight to indexing, and any other value polls scan progress
     * instead.
     */
    private fun doCheckStatus() {
        UsbMediaHelper.checkUsbStatus(
            usbServerHolder.device, object : ResultCallback<USBEntity> {
                override fun onSuccess(data: USBEntity) {
                    if (data.scanStatus == 1) {
                        doIndex()
                    } else {
                        doScanProgress()
                    }
                }

                override fun onFailure(error: Throwable) {
                    scanCallback.onFailure(error)
                }
            })
    }

    private fun doIndex() {
        scanCallback.startIndexing()
    }

    private fun doScanProgress() {
        val device = usbServerHolder.device
        UsbMediaHelper.fetchUsbProgress(device, scanCallback)
    }

    /**
     * A false reply is treated like a failure. Every failure reaches scanCallback as a "scan
     * failure" error, so the original cause is not passed on.
     */
    private fun doScanCommand() {
        val device = usbServerHolder.device
        UsbMediaHelper.startMediaServerScan(device, object : ResultCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                if (!data) {
                    onFailure(Throwable())
                } else {
                    doScanProgress()
                }
            }

            override fun onFailure(error: Throwable) {
                scanCallback.onFailure(Throwable("scan failure"))
            }
        })
    }

    /**
     * True only when the device and its entity are found, the entity lacks the USB or the files
     * database, and no scan is active. For example, hasUSB true, hasFilesDB false and no active
     * scan gives true. With no device or no entity it returns false, so setup falls through to the
     * other checks.
     */
    private fun needScan(): Boolean {
        val device = usbServerHolder.device ?: return false
        val item = UsbMediaHelper.findUsbEntity(device) ?: return false
        val available = item.hasUSB() && item.hasFilesDB()
        val scanning = USBProgressRequest.isActiveDevice(device)
        return !available && !scanning
    }

    override fun containerFragment(): Fragment {
        return advanceFragment
    }

    override fun doAfterCompletedIndex(result: IndexResult) {
        ClickDispatcher.showIndexResult(context, nasServer, result, false)
    }

    /**
     * An index request from the base class starts a new scan, and indexing follows once status or
     * progress allows it.
     */
    override fun startIndex() {
        doScanCommand()
    }

    override fun doIndexGuide() {
    }

    override fun doIndexMoreClick() {
        ClickDispatcher.openIndexMore(context, nasServer, false)
    }

    override fun doTitleSearchClick() {
        SearchFragment.go(this, nasServer, parentContainer, true)
    }

    /**
     * The title bar is set again after the base setup so it shows the library title. Only
     * buildSummary runs inside runWithContext.
     */
    override fun onInitView(viewBinding: FragmentNasHomeBinding) {
        super.onInitView(viewBinding)
        initTitleBar(UsbMediaHelper.getLibraryTitle())
        launchGlobal {
            when {
                needScan() -> doScanCommand()
                // A server that USBProgressRequest already holds resumes from its current status,
                // and no new scan is started.
                USBProgressRequest.containsServer(usbServerHolder.server) -> doCheckStatus()
                else -> {
                    val summary = runWithContext {
                        IndexManager.getInstance().buildSummary(usbServerHolder.server)
                    }
                    // An empty summary means nothing is indexed yet, so the device status is
                    // checked.
                    if (summary.isEmpty()) {
                        doCheckStatus()
                    }
                }
            }
        }
    }

    override fun doSetModeEvent() {
        advanceFragment.loadData()
    }
}
