/*
 * Reports the indexing of a NAS server to the fragment. Progress updates the count in the progress
 * view, success is routed through onComplete, and failure offers a retry. Each step checks isAdded
 * first because the fragment may be detached when the callback fires, while the base class still
 * hides the loading indicator in every case.
 */
package index.callback

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.IndexHomeFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexProgressView
import al.ClickDispatcher

open class NasIndexCallback(from: IndexHomeFragment,
                            progressView: IndexProgressView,
                            open val server: NasServer?) : IndexProgressCallback(from, progressView) {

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
        if (fragment.isAdded) {
            fragment.doAfterCompletedIndex(data)
        } else {
            // When the fragment is detached, only the result count is logged.
            ClickDispatcher.logError(data.count.toString())
        }
    }

    override fun onFailure(failure: Throwable) {
        super.onFailure(failure)
        if (fragment.isAdded) {
            val ctx = fragment.requireActivity()
            // The server may be null, and it is passed on together with this callback.
            ClickDispatcher.showRetry(ctx, server, this)
        }
    }

    override fun onSuccess(data: Any) {
        onComplete(data as IndexResult)
    }
}
