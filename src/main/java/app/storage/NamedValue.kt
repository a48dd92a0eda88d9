/*
 * Wraps any value under a key, with a flag that defaults to false.
 */
package app.storage

class NamedValue(

        val key: String,
        val value: Any,
        val isFlagged: Boolean = false

) {

    // Equality and hashing consider only the key
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedValue) return false

        // Value and flag are ignored, so a set keeps just one entry per key.
        return other.key == key
    }

    override fun hashCode(): Int = key.hashCode()

}
