/*
 * Wraps a JSON event string as a JsonMap, reading its top-level category and body object once at
 * construction. Callers can also attach typed side data keyed by class. The hit methods match the
 * event's category against one name or a list of names, and getBody reads typed fields from the
 * body with a caller-given default.
 */
package com.galsaza.model

import com.google.gson.JsonObject
import com.zentalia.wiimu.common.utils.ClassMap
import com.zentalia.wiimu.common.utils.JsonMap
import utils.AppUtils2

/**
 * deviceItem is marked transient, so Java and Gson serialization leave it out.
 */
class CommonDlnaEvent(@Transient val deviceItem: DeviceItem?, json: String?) : JsonMap(json) {
    val category = super.getAsString("category")
    /**
     * An empty JsonObject is passed as the default for an absent body.
     */
    val body = super.get("body", JsonObject())

    /**
     * Created on first get or put, so events that never use side data do not allocate it.
     */
    private val classMap: ClassMap by lazy { ClassMap() }

    fun <T> get(t: Class<T>?): T {
        return classMap.get(t)
    }

    fun <T : Any> put(t: Class<T>?, value: T) {
        classMap.put(t, value)
    }

    fun getBodyAsString(key: String): String {
        return getBody(key, "")
    }

    fun <T> getBody(key: String, default: T): T {
        return JsonMap.get(body, key, default)
    }

    fun hit(hitCategory: String): Boolean {
        return AppUtils2.isEqual(this.category, hitCategory)
    }

    fun hit(categories: List<String>): Boolean {
        // Uses exact list membership, so case and whitespace must match.
        return categories.contains(category)
    }
}
