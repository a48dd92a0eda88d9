/*
 * Tracks the USB media scan that comes before indexing, then hands over to UsbServerIndexCallback.
 * onStart switches the progress view to the scan tips, resets the count to zero and registers a
 * server with USBProgressRequest. Completion starts the index and the device scan from the shared
 * ServerHolder. Failure shows a device error and unregisters the server.
 */
package index.callback

import com.zentalia.wiimu.common.utils.hide
import com.zentalia.wiimu.common.utils.show
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexStarter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.USBProgressRequest
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.IndexUsbFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexProgressView
import al.ClickDispatcher

class UsbScanProgressCallback(from: IndexUsbFragment,
                              progressView: IndexProgressView,
                              private val serverHolder: ServerHolder,
                              private val indexCallback: UsbServerIndexCallback) : IndexProgressCallback(from, progressView) {

    override fun onSuccess(data: Any) {
        onComplete(data as IndexResult)
    }

    override fun onProgress(progress: Any) {
        updateProgress(progress as IndexResult)
    }

    override fun updateProgress(progress: IndexResult) {
        if (!fragment.isAdded) {
            return
        }
        progressView.setCount(progress.count)
    }

    override fun onComplete(data: IndexResult) {
        super.onComplete(data)
        // The base call hides the scan's loading state first, then indexing is handed to
        // indexCallback.
        startIndexing()
    }

    fun startIndexing() {
        val server = serverHolder.server
        val item = serverHolder.item
        // Both a server and an item are needed. With an item but no server, the scan counts as a
        // failure. With no item, nothing happens.
        if (server != null && item != null) {
            IndexStarter.start(server, indexCallback)
            UsbMediaHelper.startScan(item)
        } else if (item != null) {
            val message = "no media server"
            onFailure(Throwable(message))
        }
    }

    override fun onFailure(failure: Throwable) {
        super.onFailure(failure)
        UsbMediaHelper.logMessage("UsbScanProgressCallback.${failure.message}")
        val item = serverHolder.item
        if (item != null) {
            // This uses context rather than isAdded, so the error is shown whenever a context
            // exists.
            val ctx = fragment.context
            if (ctx != null) {
                ClickDispatcher.showDeviceError(ctx, item)
            }
            // This removes the holder's server, which may be null even when an item exists.
            USBProgressRequest.removeServer(serverHolder.server)
        }
    }

    override fun onStart() {
        super.onStart()
        // The base call has already shown the loading indicator, so a detached fragment only skips
        // the view changes below.
        if (!fragment.isAdded) {
            return
        }
        progressView.viewBinding.apply {
            headerTips.hide()
            tips.show()
        }
        progressView.viewBinding.tips.setText(UsbMediaHelper.getScanNote())
        progressView.setCount(0)
        // Without a known server, build one for the USB device
        val server = serverHolder.server ?: NasServer.createForUsb(serverHolder.item)
        // The server registered here is a local value and is not written back to serverHolder.
        USBProgressRequest.addServer(server)
    }
}
