/*
 * Copies the entries of another Extras when built, then reads and writes only its own map.
 */
package app.viewmodel

class MutableExtras(initialExtras: Extras): Extras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    override fun getValue(key: ExtrasKey): Any? {
        return extras[key]
    }

    fun put(key: ExtrasKey, value: Any?) {
        extras[key] = value
    }
}
