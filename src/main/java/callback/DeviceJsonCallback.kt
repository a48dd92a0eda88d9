package callback

/** Passes every step of a request on to the wrapped callback; subclasses add to single steps. */
open class DeviceJsonCallback<T>(private val callback: RequestCallback<in T>?) : ResultCallback<T> {
    override fun onStart() {
        callback?.onStart()
    }

    override fun onSuccess(data: T) {
        callback?.onSuccess(data)
    }

    override fun onFailure(error: Throwable?) {
        callback?.onFailure(error)
    }

    override fun onCompleted() {
        callback?.onCompleted()
    }
}
