/*
 * Pairs an RxBusEventType with an optional payload, and toString renders both fields.
 */
package rxbus

import com.galsaza.utils.rxjava.RxBusEventType

class RxBusEvent(val eventType: RxBusEventType, val eventObject: Any?) {
    override fun toString(): String {
        return "RxBusEvent{" +
                "eventType=" + eventType +
                ", eventObject=" + eventObject +
                '}'
    }

}
