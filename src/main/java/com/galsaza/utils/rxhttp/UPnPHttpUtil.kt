package com.galsaza.utils.rxhttp

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * UPnP requests to a speaker known only by its address: reads its description
 * (http://ip:59152/description.xml, as the IP scan announces it), finds the RenderingControl
 * control URL and invokes an action there by SOAP.
 */
object UPnPHttpUtil {

    private const val RCS = "urn:schemas-upnp-org:service:RenderingControl:1"
    private val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()

    /** The GetControlDeviceInfo outputs; status is the device's status JSON. */
    class ControlDeviceInfo(val status: String?)

    /** Emits the speaker's control info on an io thread, or an error when it cannot be reached. */
    @JvmStatic
    fun getControlDeviceInfo(ip: String): Observable<ControlDeviceInfo> =
        Observable.fromCallable {
            val base = "http://$ip:59152"
            val controlUrl = controlUrl(get("$base/description.xml")) ?: throw IOException("no RenderingControl at $ip")
            val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body><u:GetControlDeviceInfo xmlns:u=\"$RCS\"><InstanceID>0</InstanceID></u:GetControlDeviceInfo></s:Body></s:Envelope>"
            val request = Request.Builder()
                .url(if (controlUrl.startsWith("http")) controlUrl else base + (if (controlUrl.startsWith("/")) "" else "/") + controlUrl)
                .header("SOAPACTION", "\"$RCS#GetControlDeviceInfo\"")
                .post(body.toRequestBody("text/xml; charset=\"utf-8\"".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("GetControlDeviceInfo: HTTP ${response.code}")
                ControlDeviceInfo(element(response.body?.string() ?: "", "Status"))
            }
        }.subscribeOn(Schedulers.io())

    private fun get(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$url: HTTP ${response.code}")
            response.body?.string() ?: ""
        }

    /** The controlURL of the RenderingControl service in a device description. */
    private fun controlUrl(description: String): String? =
        Regex("<service>(.*?)</service>", RegexOption.DOT_MATCHES_ALL).findAll(description)
            .map { it.groupValues[1] }
            .firstOrNull { it.contains(RCS) }
            ?.let { element(it, "controlURL") }

    private fun element(xml: String, tag: String): String? =
        Regex("<(?:\\w+:)?$tag(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?$tag>", RegexOption.DOT_MATCHES_ALL).find(xml)
            ?.groupValues?.get(1)
            ?.replace("&quot;", "\"")?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&apos;", "'")?.replace("&amp;", "&")
}
