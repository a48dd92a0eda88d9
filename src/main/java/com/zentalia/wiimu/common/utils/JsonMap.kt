package com.zentalia.wiimu.common.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A JSON object read by key: each value comes in the type of the default given for it, and a
 * missing, null or unreadable value gives the default. Text that is not a JSON object reads as
 * an empty one.
 */
open class JsonMap(json: String?) {
    val json: JsonObject = parse(json)

    fun getAsString(key: String): String = get(json, key, "")

    fun <T> get(key: String, default: T): T = get(json, key, default)

    companion object {
        private val gson = Gson()

        private fun parse(json: String?): JsonObject = try {
            val element = JsonParser.parseString(json ?: "")
            if (element.isJsonObject) element.asJsonObject else JsonObject()
        } catch (e: RuntimeException) {
            JsonObject()
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> get(obj: JsonObject?, key: String, default: T): T {
            val element = obj?.get(key) ?: return default
            if (element.isJsonNull) return default
            return try {
                when (default) {
                    is String -> (if (element.isJsonPrimitive) element.asString else element.toString()) as T
                    is Int -> element.asInt as T
                    is Long -> element.asLong as T
                    is Boolean -> element.asBoolean as T
                    is Double -> element.asDouble as T
                    is Float -> element.asFloat as T
                    is JsonObject -> element.asJsonObject as T
                    is JsonArray -> element.asJsonArray as T
                    null -> element as T
                    else -> gson.fromJson(element, (default as Any).javaClass) as T
                }
            } catch (e: RuntimeException) {
                default
            }
        }
    }
}
