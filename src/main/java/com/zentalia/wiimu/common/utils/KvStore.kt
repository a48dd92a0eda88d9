/*
 * Stores typed values in one private SharedPreferences file, named by the constructor and opened
 * on first use. Every encode writes through apply, so the call returns before the value reaches
 * disk. Doubles are kept as their raw long bits, byte arrays as Base64 text, and parcelables as
 * marshalled bytes through the byte-array path. kvStore() hands out one shared store.
 */
package com.zentalia.wiimu.common.utils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import utils.AppUtils2

/** The app's runtime preferences: typed values kept in one SharedPreferences file. */
class KvStore(private val name: String) {

    private val prefs by lazyNone { AppUtils2.getApp().getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun decodeInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun decodeLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun decodeFloat(key: String, default: Float): Float = prefs.getFloat(key, default)

    /**
     * The contains check is needed because a missing key would otherwise read as long 0, which
     * decodes to 0.0 instead of the default. For example, a missing key with default 1.5 returns
     * 1.5.
     */
    fun decodeDouble(key: String, default: Double): Double =
        if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0)) else default

    fun decodeBool(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun decodeString(key: String, default: String): String = prefs.getString(key, default) ?: default

    /**
     * A missing key gives the default.
     */
    fun decodeBytes(key: String, default: ByteArray): ByteArray =
        prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: default

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun encode(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()

    /**
     * Raw bits keep the exact value, and decodeDouble turns them back with longBitsToDouble.
     */
    fun encode(key: String, value: Double) = prefs.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun encode(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun encode(key: String, value: ByteArray) = prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply()

    /** A parcelable is kept as its marshalled bytes. */
    fun encode(key: String, value: Parcelable) {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            encode(key, parcel.marshall())
        } finally {
            // The parcel is recycled even when writing or marshalling throws.
            parcel.recycle()
        }
    }
}

/**
 * The store is created on the first kvStore() call and reused after that.
 */
private val defaultStore by lazy { KvStore("runtime_preference") }

fun kvStore(): KvStore = defaultStore
