/*
 * Gson-based helpers that parse text into a class or a typed list, serialize objects, collect
 * string values stored under a key, and rewrite placeholders inside chosen string fields. Parsing
 * and serializing log their failures and return null or an error string. Placeholder rewriting
 * lets JsonParser errors reach the caller. replaceJsonPlaceholders drives the recursive
 * replaceInJson, which calls replacePlaceholders for each matching field.
 */
package com.galsaza.utils

import android.text.TextUtils
import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import config.AppConfig
import java.util.ArrayList
import java.util.Arrays

class JsonUtils {
    fun fromJson(json: String, c: Class<*>?): Any? {
        var json = json
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()
        try {
            if (!TextUtils.isEmpty(json)) {
                // Trims characters at or below a space from both ends: st skips leading ones, then
                // len walks back from the end. "  {}\n" ends with st=2 and len=3 and becomes "{}".
                // All-blank text leaves st one past len, which gives an empty string.
                var len = json!!.length - 1
                var st = 0
                var continueShift = false
                while (st <= len) {
                    val value = if (continueShift) json!![len] else json!![st]
                    val match = value <= ' '
                    if (!continueShift) {
                        if (!match) continueShift = true else st++
                    } else {
                        if (!match) break
                        len--
                    }
                }
                json = json!!.subSequence(st, len + 1).toString()
            }
            return gson.fromJson(json, c)
        } catch (e: Exception) {
            e.printStackTrace()
            val head = e.toString()
            val exceptionSuccinct = Arrays.toString(e.stackTrace).replace(",", "\n")
            Log.e("GsonCore", "\n     $head\n     $exceptionSuccinct\n     ".trimIndent())
        }
        return null
    }

    fun collectListByKey(json: String, objKey: String): ArrayList<String> {
        val result = ArrayList<String>()
        try {
            val jp = JsonParser()
            val jArray = jp.parse(json) //从一个json串中转换
                ?: return result
            // Each array element is searched in its own call, so a failure in one element drops
            // only that element's values. Objects are matched on their top-level keys only.
            if (jArray.isJsonArray) { //子数组情况
                for (child in jArray.asJsonArray) {
                    val subResult = collectListByKey(child.toString(), objKey)
                    result.addAll(subResult)
                }
            } else if (jArray.isJsonObject) {
                val jObject = jArray.asJsonObject
                val keyList = jObject.keySet()
                for (key in keyList) {
                    if (TextUtils.equals(key, objKey)) {
                        val childVal = jObject[key].toString()
                        // For {"a":{"x":"1","y":"2"}} and objKey "a", this adds "1" and "2"; a
                        // value that is not an object adds nothing.
                        val mobjKeys = parseValues(childVal)
                        result.addAll(mobjKeys)
                    }
                }
            }
        } catch (e: Throwable) {
        }
        return result
    }

    private fun parseValues(jsonData: String): ArrayList<String> {
        val el = ArrayList<String>()
        val jParser = JsonParser()
        val values = jParser.parse(jsonData) ?: return el
        if (values.isJsonObject) {
            val subjson = values.asJsonObject
            val childkeyList = subjson.keySet()
            for (key in childkeyList) {
                // asString throws for nested objects or arrays; collectListByKey catches that, and
                // this call's values are lost.
                el.add(subjson[key].asString)
            }
        }
        return el
    }

    private fun replacePlaceholders(uuid: String?, friendly: String?): String {
        // uuid is the existing field value and friendly is its replacement. "Hi {{friendlyName}}"
        // with "Kitchen" becomes "Hi Kitchen". A {{deviceUid}} marker is replaced only when no
        // {{friendlyName}} is present, and a value with neither marker is replaced outright by
        // friendly.
        var ret = friendly ?: ""
        if (uuid != null && uuid.contains("{{friendlyName}}")) {
            return uuid.replace("{{friendlyName}}", friendly ?: "")
        } else if (uuid != null && uuid.contains("{{deviceUid}}")) {
            return uuid.replace("{{deviceUid}}", friendly ?: "")
        }
        return ret
    }

    private fun replaceInJson(json: JsonElement, replaceMap: Map<String, String>): JsonElement {
        if (replaceMap.isEmpty()) {
            return json
        }
        // Arrays and objects are rebuilt into new containers; primitives and nulls are returned as
        // they are.
        val ret: JsonElement = when {
            json.isJsonArray -> {
                val arr: JsonArray = json.asJsonArray
                val newArr = JsonArray()
                arr.forEach { jsonElement ->
                    newArr.add(replaceInJson(jsonElement, replaceMap))
                }
                newArr
            }
            json.isJsonObject -> {
                val obj: JsonObject = json.asJsonObject
                val replaceKey = replaceMap.keys
                val newObj = JsonObject()
                obj.keySet().forEach { key ->
                    if (replaceKey.contains(key)) {
                        // Matching keys are checked at every depth, and their values must be
                        // primitives. The new string is written into the input object before it is
                        // copied. With the AppConfig flag off, the field becomes empty.
                        val oldValue = obj.get(key).asString
                        val newFriendlyName = replaceMap[key]
                        obj.addProperty(key, if (AppConfig.replacePlaceholdersEnabled) replacePlaceholders(oldValue, newFriendlyName) else "")
                    }
                    newObj.add(key, replaceInJson(obj.get(key), replaceMap))
                }
                newObj
            }
            else -> {
                json
            }
        }
        return ret
    }

    fun replaceJsonPlaceholders(json: String, replaceMap: Map<String, String>): String {
        val parser = JsonParser()
        val element = parser.parse(json)
        return replaceInJson(element, replaceMap).toString()
    }

    fun toJson2(ob: Any?): String {
        return try {
            // A failure comes back as an error text instead of an exception.
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().toJson(ob)
        } catch (e: Exception) {
            e.printStackTrace()
            "toJson error = " + e.message
        }
    }

    companion object {
        @JvmStatic
        var instance = JsonUtils()
            private set

        /** A JSON array as a list of c; null when it does not parse. */
        @JvmStatic
        fun <T> fromJsonList(json: String?, c: Class<T>): List<T>? {
            if (json.isNullOrEmpty()) return null
            return try {
                // getParameterized builds List<c> so that Gson creates elements of c rather than
                // generic maps; default field naming applies here.
                GsonBuilder().create().fromJson<List<T>>(json, com.google.gson.reflect.TypeToken.getParameterized(List::class.java, c).type)
            } catch (e: Exception) {
                Log.e("GsonCore", e.toString())
                null
            }
        }
    }
}
