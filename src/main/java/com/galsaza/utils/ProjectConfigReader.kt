/*
 * Reads named string settings from the project_config.json asset. The file text is loaded into
 * json once, on the first call made while the asset exists. Each getString call reparses that text
 * and returns the trimmed value, with "" standing for a missing asset, key or empty value.
 */
package com.galsaza.utils

import android.text.TextUtils
import com.galsaza.app.WAApplication
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import org.json.JSONObject

/**
 * 用于project_config.json文件的读取工具类
 */
class ProjectConfigReader {
    /**
     * Set on the first read and never cleared, which keeps later calls from opening the asset
     * again.
     */
    private var stream: InputStream? = null
    private var json: String? = ""
    private fun hasProjectConfigAsset(): Boolean {
        val assetManager = WAApplication.instance.assets
        try {
            val list = assetManager.list("")
            if (list != null) {
                for (s in list) {
                    if (s == "project_config.json") {
                        return true
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    fun getString(key: String): String {
        // The asset list is scanned on every call, before the cached text is used.
        if (!hasProjectConfigAsset()) {
            return ""
        }
        val assetManager = WAApplication.instance.assets
        try {
            if (stream == null) {
                stream = assetManager.open("project_config.json")
                val length = stream!!.available()
                val buffer = ByteArray(length)
                stream?.read(buffer)
                json = String(buffer, Charset.forName("utf-8"))
            }
            var jsonObject = JSONObject(json)
            // org.json's getString turns non-string values into text, so a number 5 comes back as
            // "5".
            return if (jsonObject.has(key)) {
                val nameString = jsonObject.getString(key)
                if (TextUtils.isEmpty(nameString)) {
                    ""
                } else nameString!!.trim()
            } else {
                ""
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                stream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return ""
    }

    companion object {
        private var instance = ProjectConfigReader()
        @JvmStatic
        fun getInstance(): ProjectConfigReader {
            return instance
        }
    }
}
