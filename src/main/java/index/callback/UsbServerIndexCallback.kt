/*
 * Tracks the indexing stage of a USB device after its scan. onStart switches the progress view to
 * the header tips with an indexing title. Completion passes the result to an attached fragment,
 * and failure shows a server error. Both completion and failure unregister the holder's server
 * from USBProgressRequest.
 */
package index.callback

import com.zentalia.wiimu.common.utils.hide
import com.zentalia.wiimu.common.utils.show
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.USBProgressRequest
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.IndexUsbFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexProgressView
import al.ClickDispatcher

class UsbServerIndexCallback(from: IndexUsbFragment,
                             progressView: IndexProgressView,
                             private val serverHolder: ServerHolder) : IndexProgressCallback(from, progressView) {

    override fun onComplete(data: IndexResult) {
        super.onComplete(data)
        if (fragment.isAdded) {
            fragment.doAfterCompletedIndex(data)
        }
        // This runs even when the fragment is detached, so every completion unregisters the
        // server.
        USBProgressRequest.removeServer(serverHolder.server)
    }

    override fun onFailure(failure: Throwable) {
        super.onFailure(failure)
        val server = serverHolder.server
        // With no server, no error is shown and nothing is unregistered.
        if (server != null) {
            val ctx = fragment.activity
            if (ctx != null) {
                ClickDispatcher.showServerError(ctx, server)
            }
            USBProgressRequest.removeServer(serverHolder.server)
        }
    }

    override fun onStart() {
        super.onStart()
        // Unlike the scan stage, no isAdded check guards these view changes.
        progressView.viewBinding.apply {
            headerTips.show()
            tips.hide()
        }
        progressView.setTitle(UsbMediaHelper.getIndexingMessage())
    }

    override fun onSuccess(data: Any) {
        onComplete(data as IndexResult)
    }
}
