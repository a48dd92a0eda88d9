/*
 * Adapts ProgressListener events to an IndexHomeFragment: onStart shows its index loading
 * indicator, and completion, cancellation or failure hide it again. Progress values go to
 * updateProgress, which does nothing unless a subclass overrides it, and onSuccess is left to
 * subclasses.
 */
package index.callback

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.IndexHomeFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexProgressView
import yk.ProgressListener

abstract class IndexProgressCallback(from: IndexHomeFragment,
                                     progressView: IndexProgressView) : ProgressListener {
    protected val fragment: IndexHomeFragment = from
    protected val progressView = progressView

    override fun onProgress(progress: Any) {
        // A progress value of any type other than IndexResult throws ClassCastException here.
        updateProgress(progress as IndexResult)
    }

    open fun updateProgress(progress: IndexResult) {
    }

    open fun onComplete(data: IndexResult) {
        fragment.hideIndexLoading()
    }

    override fun onCancel() {
        fragment.hideIndexLoading()
    }

    override fun onFailure(failure: Throwable) {
        fragment.hideIndexLoading()
    }

    override fun onLowMemory() {
        fragment.onLowMemory()
    }

    override fun onStart() {
        fragment.showIndexLoading()
    }
}
