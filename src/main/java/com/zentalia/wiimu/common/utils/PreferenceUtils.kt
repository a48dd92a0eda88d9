/*
 * Reads and writes typed values in the store returned by kvStore(). The typed decode or encode
 * call is chosen from the runtime type of the default or of the value.
 */
package com.zentalia.wiimu.common.utils

import android.os.Parcelable

/**
 * <p> Utils for runtime preference<p>
 */
object PreferenceUtils {

    /*@param default right now only support Int,Long,Float,Double,
  *    Boolean,String,ByteArray */
    @JvmStatic
    fun readPreference(key: String, default: Any?): Any? {
        // An unsupported default type, null included, is returned as is without reading the store.
        return when (default) {
            is Int -> kvStore().decodeInt(key, default)
            is Long -> kvStore().decodeLong(key, default)
            is Float -> kvStore().decodeFloat(key, default)
            is Double -> kvStore().decodeDouble(key, default)
            is Boolean -> kvStore().decodeBool(key, default)
            is String -> kvStore().decodeString(key, default)
            is ByteArray -> kvStore().decodeBytes(key, default)

            else -> {
                default
            }
        }
    }

    @JvmStatic
    fun getBoolean(key: String) = readPreference(key, false) as Boolean

    /**
     * The casts rely on readPreference returning the default's own type for these branches.
     */
    @JvmStatic
    fun getInt(key: String) = (readPreference(key, 0) as Number).toInt()

    @JvmStatic
    fun getString(key: String) = (readPreference(key, "") as String)

    /**
     *  right now only support Int,Long,Float,Double,Boolean,String,ByteArray,Parcelable */
    @JvmStatic
    fun putPreference(key: String, value: Any?) {
        // Other types, null included, are dropped silently. Parcelable can be written here, but
        // readPreference has no branch to read it back.
        when (value) {
            is Int -> kvStore().encode(key, value)
            is Long -> kvStore().encode(key, value)
            is Float -> kvStore().encode(key, value)
            is Double -> kvStore().encode(key, value)
            is Boolean -> kvStore().encode(key, value)
            is String -> kvStore().encode(key, value)
            is ByteArray -> kvStore().encode(key, value)
            is Parcelable -> kvStore().encode(key, value)
        }
    }
}
