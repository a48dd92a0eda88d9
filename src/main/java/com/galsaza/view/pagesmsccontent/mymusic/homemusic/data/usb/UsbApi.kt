/*
 * Keeps a per-device cache of USB storage state, keyed by device uuid, and reacts to DLNA events
 * that report USB plug changes or media-server updates. handleDlnaEvent acts only on devices
 * already cached by getUsbEntity. It updates their state through updateUsbEntity, then either
 * clears the NAS entry or rebuilds the file index. Finally it calls notifySupportMenu, which
 * refreshes the music sources and posts an EventBus event. sendCommand forwards device commands
 * and turns the String reply into a Boolean on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import callback.ResultCallback
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.CommonDlnaEvent
import com.galsaza.model.DeviceItem
import com.galsaza.model.menuslide.MenuSlideModel
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem
import com.galsaza.utils.device.DeviceStateCache
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity
import online.OnlineDeviceRepository
import org.greenrobot.eventbus.EventBus
import org.teleal.cling.protocol.SsdpDeviceInfo
import utils.AppUtils2
import java.util.HashMap

/**
 * Shared map from device uuid to its USB entity, created on first access. getUsbEntityList returns
 * this same mutable instance, so every caller reads and writes one map directly.
 */
private val usbEntities by lazy { HashMap<String, USBEntity>() }

fun getUsbEntityList(): HashMap<String, USBEntity> {
    return usbEntities
}

object UsbApi {
    @JvmStatic
    fun handleDlnaEvent(event: CommonDlnaEvent) {
        val device = event.deviceItem
        // Events for devices never passed to getUsbEntity are ignored, so an entity must be cached
        // before its events have any effect.
        if (device != null && getUsbEntityList().containsKey(device.uuid)) {
            if ("udisk" == event.category) {
                // 设备上USB存储更新时的DLNA事件
                val plugin = (event.getBody("plugin", -1) as Number).toInt()
                val isMounted = plugin == 1
                // 这里只更新存储状态信息
                val entity = updateUsbEntity(device, if (isMounted) 1 else 0, getUsbEntity(device).filesDB)
                if (null != entity && !entity.hasUSB()) { // 当usb存储断开时，进行nas列表的清理，回到主菜单刷新。
                    NasServerRepository.getInstance().remove(device)
                    notifySupportMenu(false)
                }
            } else if ("media_server" == event.category) {
                // 设备上线和UPNP-URI更新时的DLNA事件
                val files_db = (event.getBody("files_db", 0) as Number).toInt()
                val entity = updateUsbEntity(device, 1, files_db)
                if (null != entity) {
                    notifySupportMenu(true)
                    if (entity.hasFilesDB()) {
                        // 重建USB存储索引
                        UsbMediaHelper.refreshFilesDb(device)
                    }
                }
            }
        }
    }

    /**
     * 通知刷新主菜单
     */
    @JvmStatic
    fun notifySupportMenu(supportStatus: Boolean) {
        UsbMediaHelper.logMessage("USBApi.notifySupportMenu")
        MenuSlideModel.getInstance().refreshMusicSources(false)
        EventBus.getDefault().post(NotifySupportMenuEvent(supportStatus))
    }

    /**
     * 获取USB存储结点的Model，首次获取时创建并缓存。
     */
    fun getUsbEntity(deviceItem: DeviceItem): USBEntity {
        val entity: USBEntity
        // Get-or-create: the first call for a uuid builds the entity from the DeviceItem, logs its
        // initial state and caches it. Later calls return that same instance, so changes made by
        // updateUsbEntity are seen here.
        if (getUsbEntityList().containsKey(deviceItem.uuid)) {
            entity = getUsbEntityList()[deviceItem.uuid]!!
        } else {
            entity = USBEntity.fromDeviceItem(deviceItem)
            UsbMediaHelper.logMessage(deviceItem.Name + " udisk = " + entity.usbStatus + ", udisk_error = " + entity.usbErrorStatus + ", files_db = " + entity.filesDB)
            getUsbEntityList().put(deviceItem.uuid, entity)
        }
        return entity
    }

    /**
     * USB存储插入后，创建以MediaServer模式加载的OnlineResolvedServiceInfoItem对象
     */
    fun startOnlineServer(deviceItem: DeviceItem) {
        UsbMediaHelper.logMessage("USBApi.onlineServer.start")
        val nasServerData = OnlineResolvedServiceInfoItem()
        nasServerData.host = deviceItem.IP
        nasServerData.uuid = NasServer.uuidFromDevice(deviceItem)
        nasServerData.location = String.format("http://%s:8200/rootDesc.xml", deviceItem.IP)
        nasServerData.port = 8200
        nasServerData.st = "urn:schemas-upnp-org:device:MediaServer:1"
        nasServerData.security = "http"
        nasServerData.bootid = ""
        nasServerData.source = "usb-scan"
        nasServerData.ServiceName = ""
        nasServerData.mediaServer = "1" // 以MediaServer设备模式加载

        // 其他属性
        nasServerData.usn = nasServerData.uuid + "::" + nasServerData.st

        // 添加在线设备
        val odd =
            OnlineDeviceRepository.getInstance().addItem(nasServerData)
        val json = JsonUtils.toJson(nasServerData)
        UsbMediaHelper.logMessage(json)
        // After the item is logged as JSON, its uuid is dropped from SsdpDeviceInfo and
        // DeviceStateCache, and the item returned by addItem is then removed from the repository,
        // in that order.
        SsdpDeviceInfo.getInstance().remove(nasServerData.uuid)
        DeviceStateCache.removeDevice(nasServerData.uuid)
        OnlineDeviceRepository.getInstance().removeItem(odd)
    }

    fun sendCommand(
        deviceItem: DeviceItem?,
        command: String,
        callback: ResultCallback<Boolean>
    ) {
        // The command is sent with the flag set to true, and the adapter turns the String reply
        // into a Boolean for the caller.
        DeviceSettingAction.sendCommandWithFlag(
            deviceItem,
            command,
            true,
            UsbCallbackAdapter(callback)
        )
    }

    /**
     * 更新USB存储结点的信息，用于上层同步更新USB存储数据的属性
     */
    fun updateUsbEntity(deviceItem: DeviceItem, usbStatus: Int = 1, files_dbParam: Int = 1): USBEntity? {
        // Never creates an entry: for an uncached uuid nothing changes and null is returned, which
        // handleDlnaEvent checks before acting. The defaults set both usbStatus and filesDB to 1.
        val usbEntity = getUsbEntityList()[deviceItem.uuid]
        if (usbEntity != null) {
            usbEntity.usbStatus = usbStatus
            usbEntity.filesDB = files_dbParam
            getUsbEntityList().put(deviceItem.uuid, usbEntity)
        }
        return usbEntity
    }

    /**
     * Wraps a Boolean callback so it can receive the String reply of sendCommandWithFlag; both
     * outcomes are handed to AppUtils2.runOnUiThread instead of being called directly.
     */
    internal class UsbCallbackAdapter(private val callback: ResultCallback<Boolean>) : ResultCallback<String?> {
        public override fun onFailure(failure: Throwable) {
            AppUtils2.runOnUiThread(Runnable { failCallback(callback, failure) })
        }

        public override fun onSuccess(result: String?) {
            AppUtils2.runOnUiThread(Runnable { succeedCallback(callback, result) })
        }

        companion object {
            private fun failCallback(callback: ResultCallback<Boolean>, error: Throwable) {
                callback.onFailure(error)
            }

            private fun succeedCallback(callback: ResultCallback<Boolean>, result: String?) {
                // Success maps to true only for the exact reply OK. A null reply, a lowercase ok
                // or any other text gives false, yet still arrives through onSuccess.
                callback.onSuccess("OK" == result)
            }
        }
    }
}
