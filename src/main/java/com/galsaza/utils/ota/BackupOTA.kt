/*
 * Runs a firmware update over two channels: a cloud service that reports whether a newer image
 * exists and where to fetch it, and the device's local HTTP endpoints that take the image and
 * report progress. getDownloadUrl stores the device in deviceItem and then calls checkFwVersion.
 * checkFwVersion sends an encrypted JSON request and returns the decrypted reply. downloadImage
 * reads the same device state, so it needs deviceItem to be assigned first. The device calls are
 * built only from the IP address the caller passes in.
 */
package com.galsaza.utils.ota

import com.blankj.utilcode.util.GsonUtils
import com.galsaza.model.DeviceItem
import com.galsaza.utils.cloudRequest.model.CheckFWResp
import com.galsaza.utils.cloudRequest.model.ImageBean
import com.galsaza.utils.cloudRequest.rxhttp.CloudCipher
import app.storage.CacheFile
import logging.Logger2
import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam
import rxhttp.wrapper.param.RxHttpNoBodyParam
import java.io.File

object BackupOTA {
    /**
     * Assigned in getDownloadUrl; checkFwVersion and downloadImage throw
     * UninitializedPropertyAccessException if it is read before assignment.
     */
    lateinit var deviceItem: DeviceItem

    /**
     * 检查OTA版本号, 获取下载地址
     */
    suspend fun checkFwVersion(): String {
        val devStatus = deviceItem.devStatus
        val uuid = devStatus.uuid
        val imgList = mutableListOf<ImageBean>()
        val firmware = deviceItem.devStatus.firmware
        // Only non-empty versions go into imgList; with firmware set and mcu_ver empty, the list
        // holds one "audiopro" entry.
        if (!firmware.isNullOrEmpty()) {
            imgList.add(ImageBean("audiopro", firmware))
        }
        val mcuVer = devStatus.mcu_ver
        if (!mcuVer.isNullOrEmpty()) {
            imgList.add(ImageBean("mcu", mcuVer))
        }
        val isBack = if (devStatus.isBuildBackup) 1 else 0
        val project = deviceItem.project
        // The uuid needs at least 8 characters, otherwise substring throws; downloadImage does the
        // same.
        val fwUid = uuid.substring(0, 8)
        // Values are inserted as raw text with no escaping, and a null firmware becomes the text
        // null. Newlines are then removed, so the encrypted payload is a single line.
        val request = """
            [{
                "mcuName": "$project",
                "fwUid": "$fwUid",
                "fwVersion": "$firmware",
                "deviceUid": "$uuid",
                "macAddr": "00:22:6C:68:84:C4",
                "isBackup": $isBack,
                "imgList": ${GsonUtils.toJson(imgList)}
            }]
        """.trimIndent().replace("\n", "")
        val encrypt = CloudCipher.encrypt(request)
        val responseString = RxHttp.postJson("checkFwVersion")
            .setBody(encrypt)
            .setDomainIfAbsent()
            .toStr().await() ?: ""

        // If decryption fails, this returns an empty string, which getDownloadUrl then parses.
        return try {
            CloudCipher.decrypt(responseString)
        } catch (e: Exception) {
            ""
        }
    }

    fun downloadImage(domain: String, img: CheckFWResp.Result.Img): RxHttpNoBodyParam {
        Logger2.log(
            "OTA",
            "BackupOTA:downloadImage:domain=${domain},fileName=${img.fileName}:downloadImage start +++"
        )
        val uuid = deviceItem.devStatus.uuid
        val fwUid = uuid.substring(0, 8)
        val project = deviceItem.project

        // The prefix "https:" is joined directly to domain with no slash added. The request is
        // returned without being sent, so the caller runs it.
        return RxHttp.get("https:$domain${img.uri}")
            .addHeader("downloadCode", img.downloadCode)
            .addHeader("fwUid", fwUid)
            .addHeader("mcuName", project)

    }

    /**
     * 获取下载地址
     */
    suspend fun getDownloadUrl(deviceItem: DeviceItem): CheckFWResp.Result? {
        this.deviceItem = deviceItem
        val respJson = checkFwVersion()
        Logger2.log("OTA", "getDownloadUrl:respJson=$respJson")
        // resp may be null, and the safe calls below handle that.
        val resp = GsonUtils.fromJson(respJson, CheckFWResp::class.java)
        Logger2.log("OTA", "getDownloadUrl:resp=$resp")
        var img: CheckFWResp.Result? = null
        //TODO result是数组, 目前只取第一个
        resp?.result?.let {
            img = it.firstOrNull()
            if (it.isNotEmpty() && it[0]?.newOta == "yes") {
            } else
                img = null
        }
        return img
    }

    suspend fun getMvKillProcess(ip: String) {
        val url = "http://$ip/goform/getMvKillProcess"
        // A failure here is logged and not rethrown.
        val result = try {
            RxHttp.get(url).toStr().await()
        } catch (e: Exception) {
            Logger2.log("OTA", "BackupOTA:getMvKillProcess:e=$e")
        }
        Logger2.log("OTA", "BackupOTA:getMvKillProcess:result=$result")
    }

    /**
     * 获取升级进度
     */
    suspend fun getUpdatePercent(ip: String): String {
        val url = "http://$ip/httpapi.asp?command=getMvRomBurnPrecent"
        // Exceptions reach the caller, but a null body becomes an empty string.
        val result = RxHttp.get(url).toStr().await() ?: ""
        Logger2.log("OTA", "BackupOTA:getUpdatePercent: result=$result")
        return result
    }

    /**
     * 通知设备升级类型为firmware
     */
    suspend fun notifyUpgradeType(ip: String) {
        Logger2.log("OTA", "BackupOTA:notifyUpgradeType:ip=$ip")
        val url = "http://$ip/httpapi.asp?command=NotifyUpgradeType:firmware"
        val result = RxHttp.get(url).toStr().await()
        Logger2.log("OTA", "BackupOTA:notifyUpgradeType:result=$result")
    }

    fun uploadImage(ip: String, imageFile: File): RxHttpFormParam {
        Logger2.log("OTA", "BackupOTA:uploadImage:imageFile=$imageFile:start uploadImage")
        val url = "http://$ip/cgi-bin/upload.cgi"
        val cacheFile = CacheFile("file", imageFile)
        // All three timeouts are 120000 ms, which is two minutes. The multipart request is
        // returned unsent.
        return RxHttp.postForm(url)
            .addFile(cacheFile)
            .connectTimeout(120000)
            .readTimeout(120000)
            .writeTimeout(120000)
            .setMultiForm()
    }
}
