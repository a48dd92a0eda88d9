/*
 * Delegated property base that stores one untyped value. On each write it asks beforeChange for
 * permission, stores the value and then notifies afterChange with the old and new values.
 */
package app.observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * ObservableValueProperty — holds a value and lets subclasses veto and observe changes.
 */
abstract class ObservableValueProperty(private var value: Any?) : ReadWriteProperty<Any?, Any?> {

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        // A false result keeps the old value and skips afterChange entirely.
        if (!beforeChange(property, oldValue, value)) return
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? = value

    /**
     * Default accepts every change; subclasses override it to veto.
     */
    protected open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) =
        true

    protected abstract fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?)

    override fun toString(): String = "ObservableProperty(value=$value)"
}
