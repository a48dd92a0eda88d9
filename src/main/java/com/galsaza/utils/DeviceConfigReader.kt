/*
 * Loads device_config_info.json from the app's assets into an LPDeviceConfig and keeps it for
 * later calls. getConfig first checks that the asset exists. It then returns the cached config, or
 * reads the whole file into json once, parses it with JsonUtils and stores the result. The shared
 * instance holds this cache for the life of the process.
 */
package com.galsaza.utils

import com.galsaza.app.WAApplication
import com.galsaza.model.LPDeviceConfig
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

/**
 * 用于device_config_info.json文件的读取工具类
 */
class DeviceConfigReader {
    /**
     * Stays non-null after the first read, so later calls skip the asset and reparse the cached
     * json.
     */
    private var stream: InputStream? = null
    private var json: String = ""
    private var config: LPDeviceConfig? = null

    private fun hasConfigAsset(): Boolean {
        val assetManager = WAApplication.instance.assets
        try {
            val list = assetManager.list("")
            if (list != null) {
                for (s in list) {
                    if (s == "device_config_info.json") {
                        return true
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    fun getConfig(): LPDeviceConfig? {
        // Without the asset, the cached config is returned, which is null unless an earlier call
        // loaded it.
        if (!hasConfigAsset()) {
            return config
        }
        var tmp = config
        if (tmp != null) {
            return tmp
        } else {
            val assetManager = WAApplication.instance.assets
            try {
                if (stream == null) {
                    stream = assetManager.open("device_config_info.json")
                    val length = stream!!.available()
                    val buffer = ByteArray(length)
                    stream?.read(buffer)
                    json = String(buffer, Charset.forName("utf-8"))
                }
                // A parse that yields null leaves config null, so the next call parses the same
                // cached text again.
                tmp = JsonUtils.instance.fromJson(json, LPDeviceConfig::class.java) as LPDeviceConfig?
                config = tmp
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    stream!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return config
    }

    companion object {
        @JvmStatic
        var instance = DeviceConfigReader()
            private set
    }
}
