package com.galsaza.utils.device

import app.analytics.TrackReporter
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The Spotify Connect services found on the network by mDNS, keyed by service name. When a device
 * comes online, its service (the one whose name holds the device's uuid) is asked for its Spotify
 * Connect info (the Spotify ZeroConf "getInfo" request) and the answer is reported for tracking.
 */
object SpotifyConnectManager {

    private val items = ConcurrentHashMap<String, SpotifyInfoTrackItem>()
    private val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()

    fun isExist(serviceName: String?): Boolean = serviceName != null && items.containsKey(serviceName)

    fun addSpotifyItem(item: SpotifyInfoTrackItem?) {
        val name = item?.uuid ?: return
        items[name] = item
    }

    fun removeSpotifyItem(serviceName: String?) {
        if (serviceName != null) items.remove(serviceName)
    }

    fun getSpotifyAppInfo(uuid: String?) {
        val key = uuid?.removePrefix("uuid:")?.replace("-", "")?.lowercase() ?: return
        if (key.isEmpty()) return
        val item = items.values.firstOrNull {
            it.uuid?.replace("-", "")?.lowercase()?.contains(key) == true
        } ?: return
        val request = Request.Builder().url("http://${item.ip}:${item.port}/?action=getInfo").build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                item.result = 0
                TrackReporter.getInstance().reportSpotifyConnect(item)
            }

            override fun onResponse(call: Call, response: Response) {
                item.result = if (response.isSuccessful) 1 else 0
                response.close()
                TrackReporter.getInstance().reportSpotifyConnect(item)
            }
        })
    }
}
