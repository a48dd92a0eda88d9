package com.zentalia.wiimu.common.utils

/** One value per class, looked up by that class (null when none was put). */
class ClassMap {
    private val values = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(t: Class<T>?): T = t?.let { values[it] } as T

    fun <T : Any> put(t: Class<T>?, value: T) {
        if (t != null) values[t] = value
    }
}
