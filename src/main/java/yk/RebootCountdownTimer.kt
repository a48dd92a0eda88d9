package yk

import android.os.Handler
import android.os.Looper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult

/**
 * Hands the steps of an index run to its listener on the main thread, so the page can update its
 * views; the listener may be swapped while the run goes on.
 */
class RebootCountdownTimer(var callback: ProgressListener?) {
    private val handler = Handler(Looper.getMainLooper())

    /** The listener is taken when the step is posted, so a later swap does not redirect it. */
    private fun post(step: (ProgressListener) -> Unit) {
        val target = callback ?: return
        handler.post { step(target) }
    }

    fun onStart() = post { it.onStart() }

    fun onCountResult(result: IndexResult) = post { it.onProgress(result) }

    fun onFinished(result: IndexResult) = post { it.onSuccess(result) }

    fun onFailure(failure: Throwable) = post { it.onFailure(failure) }

    fun onCancel() = post { it.onCancel() }

    fun onLowMemory() = post { it.onLowMemory() }
}
