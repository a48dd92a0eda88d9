package ha

import callback.RequestCallback

/** A request callback that also gets the partial result after each page of a paged request. */
interface ProgressResponseCallback : RequestCallback<Any?> {
    fun onProgress(progress: Any?)
}
