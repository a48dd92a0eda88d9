/*
 * A singleton that builds HTTP calls to several cloud services with RxHttp and returns each as an
 * RxJava Observable, which does nothing until it is subscribed. App and firmware version checks
 * encrypt their JSON body with CloudCipher and decrypt the reply in a map step. Device state, Auto
 * EQ, beta and config calls send plain JSON and return the raw string. Ticket calls parse replies
 * into CloudFreshDesk. Some endpoints are fixed URLs, some are chosen by
 * AppConfig.isTestEnvironment, and some are relative paths resolved with setDomainIfAbsent. A
 * lazily built OkHttpClient and the addHeaders helper are exposed for whatever code configures the
 * HTTP layer.
 */
package com.galsaza.utils.cloudRequest.rxhttp

import com.blankj.utilcode.util.GsonUtils
import com.zentalia.statisticslibrary.utils.ToolUtils
import com.galsaza.action.log.CloudFreshDesk
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.utils.cloudRequest.model.ImageBean
import com.galsaza.utils.cloudRequest.upload.MediaItemRegistry
import com.galsaza.utils.device.IPUtils
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import config.AppConfig
import logging.Logger2
import io.reactivex.Observable
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galsaza.utils.NetworkUtils2
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.param.RxHttp
import ssl.SslHelper

object ApiRequest {

    /**
     * Mutates and returns the same Param. A host that is a literal IP address gets no headers at
     * all. Any other host gets every entry from BaseHeader.getHeaders(), added in map iteration
     * order.
     */
    fun addHeaders(param: Param): Param {
        val host = param.getHttpUrl().host

        // Check if the host is an IP address
        if (IPUtils.isIpAddress(host)) {
            return param // Skip adding headers
        }

        // Add default headers
        val headers = BaseHeader.getHeaders() as MutableMap<String, String>
        for ((key, value) in headers) {
            param.addHeader(key, value)
        }

        return param
    }

    /**
     * Built once, on first access, by Kotlin's synchronized lazy, so every caller shares one
     * client. Connect, read and write timeouts are 16 seconds each. The !! throws a
     * NullPointerException on that first access if SslHelper returns no socket factory. The
     * hostname verifier delegates to HttpsURLConnection's default verifier.
     */
    private val httpClient: OkHttpClient by lazy {
        SslHelper.getSslSocketFactory().let { sslSocketFactory ->
            OkHttpClient.Builder()
                .connectTimeout(16, TimeUnit.SECONDS)
                .readTimeout(16, TimeUnit.SECONDS)
                .writeTimeout(16, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory.socketFactory!!, sslSocketFactory.trustManager)
                .hostnameVerifier { hostname, session ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
                .build()
        }
    }

    /**
     * Returns the shared lazy instance, and the first call triggers its construction.
     */
    fun getOkHttpClient(): OkHttpClient {
        return httpClient
    }

    // check_app_ota
    fun checkAppVersion(): Observable<String> {
        // The app name and the MAC address are interpolated into the JSON text without escaping.
        // Removing the newlines leaves a single-line body, and the whitespace left between tokens
        // is still valid JSON.
        val appName = ResourceUtils.getString("app_name")
        val body = """{
            "appId":"${BaseHeader.getAppId()}",
            "platform":"android",
            "appPlatformName":"${appName}",
            "macAddr":"${NetworkUtils2.getMacAddress(WAApplication.instance)}"
            }""".trimIndent()
            .replace("\n", "")

        // Logs the plaintext body, before it is encrypted.
        Logger2.log("OTA","checkAppVersion body=$body")

        // The whole encrypted string becomes the request body verbatim.
        val encKey = CloudCipher.encrypt(body)

        // The relative path is resolved against RxHttp's default domain. The reply is decrypted
        // before subscribers see it. doOnError only logs, so errors still reach the subscriber.
        return RxHttp.postJson("checkAppVersion").setBody(encKey)
            .setDomainIfAbsent()
            .asString()
            .map { CloudCipher.decrypt(it) }
            .doOnError { error ->
                Logger2.log("OTA","checkAppOTA:error=$error")
            }
    }


    // get_device_info
    fun getCloudDeviceInfo(uuid: String): Observable<String> {
        // The id sent is DeviceHelper's groupUuid result, not the uuid passed in.
        val groupUUID = DeviceHelper.getInstance().groupUuid(uuid)
        val body = """{"deviceUid": "$groupUUID"}"""
            .trimIndent()
            .replace("\n", "")

        // The endpoint is chosen from AppConfig when this method is called. The request is sent
        // unencrypted and the reply returns unchanged, because map { it } is an identity step.
        val url = if (AppConfig.useQueryDeviceStateV2) {
            "api/queryDeviceStateV2"
        } else {
            "api/queryDeviceState"
        }

        return RxHttp.postJson(url).setBody(body).asString()
            .map { it }
    }

    /**
     * 检查设备版本
     */
    fun checkDeviceFwVersion(deviceItem:DeviceItem): Observable<String> {
        // A null devStatus or null firmware passes null on, and the next method turns it into "".
        val version = deviceItem.devStatus?.firmware
        return checkFwVersionByVersion(deviceItem, version)
    }

    /**
     * The image list is always built here, even for an empty version, unlike checkFwVersion.
     * uuid.substring(0, 8) throws StringIndexOutOfBoundsException when the uuid is shorter than 8
     * characters. For example, "ABCDEF1234" gives the fwUid "ABCDEF12". This body sends isBackup 1
     * and a fixed "version" of "1.0".
     */
    fun checkFwVersionByVersion(
        deviceItem:DeviceItem,
        version: String?
    ): Observable<String> {
        val deviceStatus = deviceItem.devStatus
        val uuid = deviceStatus.uuid
        val imageList = ArrayList<ImageBean>().apply {
            addAll(buildImageList(deviceItem, version?: ""))
        }
        val body = """
            [{
                "mcuName": "${deviceItem.project}",
                "fwUid": "${uuid.substring(0, 8)}",
                "version": "1.0",
                "language": "en",
                "fwVersion": "${version?: ""}",
                "deviceUid": "${uuid}",
                "macAddr": "${deviceStatus.mac}",
                "isBackup": 1,
                "imgList": ${GsonUtils.toJson(imageList)}
            }]
        """.trimIndent().replace("\n", "")

        // These are absolute URLs, so no default domain is applied.
        val url = if (AppConfig.isTestEnvironment) {
            "https://ota-test.cloud.example/checkFwVersion"
        } else {
            "https://ota.cloud.example/checkFwVersion"
        }

        // Logs the plaintext body before encryption, under the same tag as the app check.
        Logger2.log("OTA","checkAppVersion:body=$body")

        val encryptedBody = CloudCipher.encrypt(body)
        return RxHttp.postJson(url)
            .setBody(encryptedBody)
            .asString()
            .map { encryptedBytes ->
                CloudCipher.decrypt(encryptedBytes)
            }
    }

    /**
     * Differs from checkFwVersionByVersion in three ways: isBackup is 0, there is no "version"
     * field, and the path is relative. An empty oldVersion gives "imgList": [] because
     * buildImageList is skipped.
     */
    fun checkFwVersion(
        deviceItem:DeviceItem,
        oldVersion: String
    ): Observable<String> {
        val deviceStatus = deviceItem.devStatus
        val uuid = deviceStatus.uuid
        val imageList = ArrayList<ImageBean>().apply {
            if (oldVersion.isNotEmpty()) {
                addAll(buildImageList(deviceItem, oldVersion))
            }
        }
        val body = """
            [{
                "mcuName": "${deviceItem.project}",
                "fwUid": "${uuid.substring(0, 8)}",
                "fwVersion": "${oldVersion}",
                "language": "en",
                "deviceUid": "${uuid}",
                "macAddr": "${deviceStatus.mac}",
                "isBackup": 0,
                "imgList": ${GsonUtils.toJson(imageList)}
            }]
        """.trimIndent().replace("\n", "")

        val encryptedBody = CloudCipher.encrypt(body)
        return RxHttp.postJson("checkFwVersion")
            .setBody(encryptedBody)
            .setDomainIfAbsent()
            .asString()
            .map { encryptedBytes ->
                CloudCipher.decrypt(encryptedBytes)
            }
    }

    /**
     * A non-empty server-provided imgList takes priority, and entries with a null name or version
     * are dropped. Otherwise a list is built from project checks, all using the given version. For
     * example, a project that passes isWiiMNotMiniDevice, is not Ultra, and is an AMP project
     * yields gc4a_zip, all_in_one_secure, WiiM_AMP and moduleMulti. A null item goes through the
     * project checks with a null project.
     */
    private fun buildImageList(
        item:DeviceItem?,
        version: String
    ): ArrayList<ImageBean> {
        val imageList = ArrayList<ImageBean>()
        val deviceUpdateInfo = item?.updateDeviceOtaInfo
        if (deviceUpdateInfo != null && !deviceUpdateInfo.imgList.isNullOrEmpty()) {
            deviceUpdateInfo.imgList?.forEach { imageInfo ->
                if (imageInfo.imgName != null && imageInfo.imgVersion != null) {
                    imageList.add(ImageBean(imageInfo.imgName!!, imageInfo.imgVersion!!))
                }
            }
        } else {
            if (DeviceProperty.isWiiMNotMiniDevice(item?.project)) {
                if (!DeviceProperty.isWiiMUltra(item?.project)) {
                    imageList.add(ImageBean("gc4a_zip", version))
                    imageList.add(ImageBean("all_in_one_secure", version))
                } else {
                    imageList.add(ImageBean("moduleMulti", version))
                }

                if (DeviceProperty.isWiiMAMPProject(item?.project)) {
                    imageList.add(ImageBean("WiiM_AMP", version))
                    imageList.add(ImageBean("moduleMulti", version))}
                else if (DeviceProperty.isWiiMCIAMP(item?.project)) {
                    imageList.add(ImageBean("WiiM_CI_AMP", version))
                    imageList.add(ImageBean("moduleMulti", version))
                } else if (DeviceProperty.isWiiMCIMODS(item?.project)) {
                    imageList.add(ImageBean("moduleMulti", version))
                }

            } else {
                imageList.add(ImageBean("moduleMulti", version))
            }

            // Elvis binds tighter than >, so a null mcu_ver counts as length 0 and adds nothing.
            // The mcu entry appears only in the built list, never with a server-provided list. It
            // carries the MCU version rather than the given version.
            if (item?.devStatus?.mcu_ver?.length?:0 > 0) {
                val mcuVersion = item?.devStatus?.mcu_ver?:""
                imageList.add(ImageBean("mcu", mcuVersion))
            }

        }

        return imageList
    }

    /**
     * Builds {"appId", "deviceUid", "params": {"settingList": [{"cmd", "value"}]}} with a single
     * setting. appId is read from stored config under "UUID_KEY", defaulting to "". A
     * JSONException is only printed, and the request still goes out with whatever fields were
     * already set.
     */
    fun configparams(
        deviceUid: String,
        cmd: String,
        value: Any,
    ): Observable<String> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("appId", ToolUtils.ReadConfigStringData(WAApplication.instance, "UUID_KEY", ""))
            jsonObject.put("deviceUid", deviceUid)

            val settingsList = JSONArray()
            val setting = JSONObject()
            setting.put("cmd", cmd)
            setting.put("value", value)
            settingsList.put(setting)

            val params = JSONObject()
            params.put("settingList", settingsList)

            jsonObject.put("params", params)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = "https://api.cloud.example/prod/notifydevice/configparams"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }

    }

    /**
     * The caller's body is sent as given, and the reply is parsed into CloudFreshDesk by asClass.
     */
    fun createticket(body: String): Observable<CloudFreshDesk> {
        val url = "https://support.cloud.example/apiv1/freshdesk/app/tickets"
        return RxHttp.postJson(url)
            .setBody(body)
            .asClass(CloudFreshDesk::class.java)
            .map {
                it
            }
    }

    /**
     * Sends a PUT. addAll puts each map entry into the JSON body. ticketId goes into the path
     * without encoding.
     */
    fun updateticket(body: Map<String,Any?>, ticketId: String): Observable<CloudFreshDesk> {
        val url = "https://support.cloud.example/apiv1/freshdesk/app/tickets/${ticketId}"
        return RxHttp.putJson(url)
            .addAll(body)
            .asClass(CloudFreshDesk::class.java)
            .map {
                it
            }
    }

    /**
     * Same appId source and JSONException handling as configparams. The body carries only appId,
     * action and deviceUid.
     */
    fun uploadLog(
        deviceUid: String,
        action: String
    ): Observable<String> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("appId", ToolUtils.ReadConfigStringData(WAApplication.instance, "UUID_KEY", ""))
            jsonObject.put("action", action)
            jsonObject.put("deviceUid", deviceUid)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = "https://api.cloud.example/prod/notifydevice/uploadlog"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }

    }

    /**
     * 读取ticket
     */
    fun getTicketDetail(
        ticketId: String
    ): Observable<CloudFreshDesk> {
        // Sends a GET to the ticket's conversations, with no body or extra parameters.
        val url = "https://support.cloud.example/apiv1/freshdesk/app/tickets/$ticketId/conversations"
        return RxHttp.get(url)
            .asClass(CloudFreshDesk::class.java)
            .map { it }
    }

    /**
     * 添加回复
     */
    fun replyTicket(
        body: String,
        ticketId: String
    ): Observable<CloudFreshDesk> {
        // Posts the caller's body to the ticket's notes path.
        val url = "https://support.cloud.example/apiv1/freshdesk/app/tickets/$ticketId/notes"

        return RxHttp.postJson(url)
            .setBody(body)
            .asClass(CloudFreshDesk::class.java)
            .map {
                it
            }
    }

    /**
     * 读取我的历史旧单
     */
    fun getMyTickets(email: String): Observable<CloudFreshDesk> {
        val url = "https://support.cloud.example/apiv1/freshdesk/app/tickets?email=${URLEncoder.encode(email, "UTF-8")}"
        return RxHttp.get(url)
            .asClass(CloudFreshDesk::class.java)
            .map { it }
    }

    /**
     * 获取Auto EQ配置
     */
    fun getRCConfig(uuid: String): Observable<String> {
        val groupUUID = DeviceHelper.getInstance().groupUuid(uuid)
        val body = """{"deviceUid": "$groupUUID"}"""
            .trimIndent()
            .replace("\n", "")
        // The host comes from MediaItemRegistry.baseUrl() at call time, not from the
        // test-environment flag.
        val url = "${MediaItemRegistry.baseUrl()}/autoEQ/getConfig"

        return RxHttp.postJson(url).setBody(body).asString()
            .map { it }
    }

    /**
     * 获取Auto EQ结果
     */
    fun getRcResult(taskId: String): Observable<String> {
        // taskId is interpolated into the JSON text as is.
        val body = """{"taskId": "$taskId"}"""
            .trimIndent()
            .replace("\n", "")

        val url = "${MediaItemRegistry.baseUrl()}/autoEQ/checkResult"

        return RxHttp.postJson(url).setBody(body).asString()
            .map { it }
    }

    fun getReleaseNote(deviceItem: DeviceItem, version: String): io.reactivex.Observable<String> {
        // Picks the test or production base from AppConfig. The three beta methods below make the
        // same choice.
        val baseUrl = if (AppConfig.isTestEnvironment) {
            "https://api-test.cloud.example/dev"
        } else {
            "https://api.cloud.example/prod"
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("mcuName", deviceItem.project)
            jsonObject.put("versionNumber", version)
            jsonObject.put("language", "en")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = "${baseUrl}/ota/getReleaseNote"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }
    }

    fun downloadFile(fileUrl: String, destPath: String): Observable<String> {
        // RxHttp writes the response to destPath, and the emitted String comes from its download
        // parser.
        return RxHttp.get(fileUrl).asDownload(destPath)
    }

    fun checkBetaList(deviceItem: DeviceItem): Observable<String> {
        val baseUrl = if (AppConfig.isTestEnvironment) {
            "https://api-test.cloud.example/dev"
        } else {
            "https://api.cloud.example/prod"
        }
        val jsonObject = JSONObject()
        try {
            // The key sent is "uuid", holding the device's groupUuid.
            jsonObject.put("uuid", DeviceHelper.getInstance().groupUuid(deviceItem.uuid))
            jsonObject.put("mcuName", deviceItem.project)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val url = "${baseUrl}/ota/betaList"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }
    }

    /**
     * A null item passes a null uuid to groupUuid, and a null registerPlanId is sent as "".
     */
    fun joinBeta(item: DeviceItem?, registerPlanId: String?): io.reactivex.Observable<String> {
        val baseUrl = if (AppConfig.isTestEnvironment) {
            "https://api-test.cloud.example/dev"
        } else {
            "https://api.cloud.example/prod"
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("uuid", DeviceHelper.getInstance().groupUuid(item?.uuid))
            jsonObject.put("projectGroupId", registerPlanId ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val url = "${baseUrl}/ota/joinBeta"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }
    }

    /**
     * The body is identical to joinBeta's, and only the final path segment differs.
     */
    fun removeBetaByDevice(item: DeviceItem?, registerPlanId: String?):io.reactivex.Observable<String> {
        val baseUrl = if (AppConfig.isTestEnvironment) {
            "https://api-test.cloud.example/dev"
        } else {
            "https://api.cloud.example/prod"
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("uuid", DeviceHelper.getInstance().groupUuid(item?.uuid))
            jsonObject.put("projectGroupId", registerPlanId ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val url = "${baseUrl}/ota/removeBeta"
        return RxHttp.postJson(url).setBody(
            jsonObject.toString()
        ).asString()
            .map { json ->
                json
            }
    }

}
