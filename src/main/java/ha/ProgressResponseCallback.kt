package ha

import callback.RequestCallback

/** A request callback that also gets the partial result after each page of a paged request. */
interface ProgressResponseCallback<T> : RequestCallback<T> {
    fun onProgress(progress: T)

    /** Whether the caller has given up on the request. */
    fun isCancelled(): Boolean
}
