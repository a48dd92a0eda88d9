package utils

/** Size arithmetic of the common widgets. */
object CapacityUtils {
    fun max(a: Int, b: Int): Int = kotlin.math.max(a, b)
}
