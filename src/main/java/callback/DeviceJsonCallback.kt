package callback

/** Passes every step of a request on to the wrapped callback; subclasses add to single steps. */
open class DeviceJsonCallback(private val callback: RequestCallback<Any?>?) : RequestCallback<Any?> {
    override fun onStart() {
        callback?.onStart()
    }

    override fun onSuccess(data: Any?) {
        callback?.onSuccess(data)
    }

    override fun onFailure(error: Throwable?) {
        callback?.onFailure(error)
    }

    override fun onCompleted() {
        callback?.onCompleted()
    }
}
