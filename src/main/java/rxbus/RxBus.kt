/*
 * Provides a process-wide event bus built on a serialized PublishRelay. post and postDelayed2 push
 * any object, and observe passes on only RxBusEvent instances as a buffered Flowable. A subscriber
 * sees only the events posted after it subscribes.
 */
package rxbus

import android.os.Handler
import android.os.Looper
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class RxBus {
    /**
     * Serializing the relay lets accept be called from several threads at once.
     */
    private val relay = PublishRelay.create<Any>().toSerialized()
    fun observe(): Flowable<RxBusEvent> {
        // BUFFER keeps every event for a slow subscriber; objects that are not RxBusEvents are
        // filtered out before the cast in map.
        return relay.toFlowable(BackpressureStrategy.BUFFER).filter { obj: Any -> isRxBusEvent(obj) }
                .map { obj: Any -> asRxBusEvent(obj) }
    }

    fun post(obj: Any) {
        relay.accept(obj)
    }

    fun postDelayed2(obj: Any, ms: Int) {
        // A new main-looper Handler is made on each call, and the object is pushed after ms
        // milliseconds.
        Handler(Looper.getMainLooper()).postDelayed({ sendOnMainThread(this, obj) }, ms.toLong())
    }

    companion object {
        /**
         * Read and written only inside the synchronized getInstance.
         */
        private var instance: RxBus? = null

        // Lazily creates the shared bus on first access
        @Synchronized
        fun getInstance(): RxBus {
            if (instance == null) {
                instance = RxBus()
            }
            return instance as RxBus
        }

        private fun isRxBusEvent(obj: Any): Boolean {
            return obj is RxBusEvent
        }

        private fun asRxBusEvent(obj: Any): RxBusEvent {
            return obj as RxBusEvent
        }

        private fun sendOnMainThread(rxBus: RxBus, obj: Any) {
            rxBus.relay.accept(obj)
        }
    }
}
