/*
 * Keeps extra values by key in insertion order; EmptyExtras returns null for every key.
 */
package app.viewmodel

abstract class Extras {
    val extras: MutableMap<ExtrasKey, Any?> = LinkedHashMap()

    abstract fun getValue(key: ExtrasKey): Any?

    interface ExtrasKey

    object EmptyExtras: Extras() {
        override fun getValue(key: ExtrasKey): Any? {
            return null
        }
    }
}
