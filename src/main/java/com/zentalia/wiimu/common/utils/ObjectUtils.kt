/*
 * Null-tolerant helpers for collections, arrays, emptiness checks, null guards and keyword search,
 * callable from Java as statics. Null inputs map to 0, null, a default index or the list as given
 * instead of throwing, except in the two require methods.
 */
package com.zentalia.wiimu.common.utils

import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray
import utils.AppUtils2
import java.io.IOException
import java.util.Arrays
import java.util.function.Predicate
import kotlin.math.sqrt

object ObjectUtils {
    @JvmStatic
    fun <T> areEqual(a: T, b: T): Boolean {
        return a == b
    }

    @JvmStatic
    inline fun <T> getOrNull(c: List<T>?, i: Int): T? {
        if (c != null && isValidIndex(c, i)) {
            return c[i]
        }
        return null
    }

    @JvmStatic
    fun sizeOf(c: Collection<*>?): Int {
        return if (c == null) 0 else c.size
    }

    fun <T> arrayLength(arr: Array<T>?): Int {
        return if (arr == null) 0 else arr.size
    }

    @JvmStatic
    fun hashOf(vararg values: Any?): Int {
        return Arrays.hashCode(values)
    }

    @JvmStatic
    fun <T> indexOfOrDefault(c: Collection<T>?, e: T?, def: Int): Int {
        var index = def
        // A null element, an element that isn't found, or an empty collection keeps def. Equality
        // is by equals, and the first occurrence wins.
        if (c != null && !c.isEmpty() && e != null) {
            val i = c.indexOf(e)
            if (i != -1) {
                index = i
            }
        }
        return index
    }

    @JvmStatic
    fun <T> findIndexOrDefault(c: Collection<T>?, indexer: Predicate<T>, def: Int): Int {
        // Takes the first element that passes the test, then looks up its index by equality. With
        // no match, or a match that is null, the result is def.
        var e: T? = null
        if (c != null) {
            for (t in c) {
                if (indexer.test(t)) {
                    e = t
                    break
                }
            }
        }
        return indexOfOrDefault(c, e, def)
    }

    @JvmStatic
    fun isEmpty2(o: Any?): Boolean {
        // Any array, primitive ones included, is measured by reflection. Any other non-null object
        // counts as not empty.
        return (o == null
                || (o is CharSequence && o.isEmpty())
                || (o is Collection<*> && o.isEmpty())
                || (o is Map<*, *> && o.isEmpty())
                || (o.javaClass.isArray && java.lang.reflect.Array.getLength(o) == 0)
                || (o is SparseArray<*> && o.size() == 0)
                || (o is SparseBooleanArray && o.size() == 0)
                || (o is SparseIntArray && o.size() == 0)
                || (o is SparseLongArray && o.size() == 0))
    }

    @JvmStatic
    fun <T> isValidIndex(c: Collection<T>?, i: Int): Boolean {
        return c != null && i >= 0 && i < c.size
    }

    @JvmStatic
    fun isNotEmpty(o: Any?): Boolean {
        return !isEmpty2(o)
    }

    @JvmStatic
    fun isPerfectSquare(n: Long): Boolean {
        if (n < 0) return false
        // Adding 0.5 rounds the floating root, so float error can't miss a square. For 15 the root
        // is 4, and 16 ≠ 15, so the result is false. For 16 the root is 4, and 4 × 4 = 16, so the
        // result is true.
        val root = (sqrt(n.toDouble()) + 0.5).toLong()
        return root * root == n
    }

    fun clampSize(c: Collection<*>?): Int {
        return sizeOf(c).coerceAtLeast(0)
    }

    @JvmStatic
    inline fun <T> requireNonNull(value: T?, message: String?): T {
        if (value == null) {
            throw NullPointerException(message)
        } else {
            return value
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    inline fun <T> requireNonNullIo(value: T?, message: String?): T {
        if (value == null) {
            throw IOException(message)
        } else {
            return value
        }
    }

    @JvmStatic
    fun <T> searchByKeyword(
        list: List<T>?,
        keyword: String?,
        returnOriginalWhenEmpty: Boolean,
        vararg converters: (T) -> CharSequence?
    ): List<T>? {
        // An empty keyword returns the list or an empty list, depending on the flag. An empty or
        // null list comes back as given.
        if (AppUtils2.isEmpty(keyword)) {
            return if (returnOriginalWhenEmpty) list else emptyList()
        }
        if (AppUtils2.isEmpty(list)) {
            return list
        }
        // The keyword and each converter's text pass through the same sortKey normalization. An
        // item stays if any converter's text contains the keyword, so with no converters nothing
        // matches.
        val keywordPy = keyword.normalize()
        return list?.asSequence()?.filter { item ->
            converters.any { converter ->
                containsKeyword(converter(item).normalize(), keywordPy)
            }
        }?.toList()
    }

    private fun CharSequence?.normalize(): String = AppUtils2.sortKey(this?.toString())

    private fun containsKeyword(text: String, keyword: String): Boolean = text.contains(keyword)
}
