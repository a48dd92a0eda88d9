/*
 * Fetches, stores, saves and switches a device's persistent named groups. A fetch sends a command
 * whose reply goes to GroupListCallback. The callback parses the reply, stamps owner fields into
 * the data and hands it to LPDeviceNewGroupManager, which keeps the per-device copy that
 * updateCurrentGroupId later edits. Saving and switching both build a JSON body by hand and send
 * it to the device. The device's reply then goes to the caller's callback.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import android.content.Intent
import android.text.TextUtils
import app.device.DeviceHelper
import com.zentalia.mrm.newgroup.DeviceNewGroup
import com.zentalia.mrm.newgroup.Group
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager
import com.zentalia.statisticslibrary.utils.ToolUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.JsonUtils
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject
import alarm.AlarmContextManager

object NameGroupManager {
    private const val TAG = "ZentaliaMRM_PersistentGroup"

    /**
     * 从设备获取组列表
     */
    fun getNameGroupList(device: DeviceItem?) {
        // Nothing is returned here; the result arrives only through GroupListCallback, which
        // stores it.
        DeviceSettingAction.sendCommand(device, "multiroom:getnamegrouplist", GroupListCallback(device))
    }

    /**
     * 获取组列表回调
     */
    class GroupListCallback(val device: DeviceItem?) : DeviceSettingAction.StringResultCallback {
        override fun onSuccess(content: String) {
            Logger2.e(TAG, "${device?.IP} getDeviceGroupList success:${content}")
            // An empty reply is handled as a failure, which only logs, so the stored groups stay
            // unchanged.
            if (TextUtils.isEmpty(content)) {
                onFailure(Throwable("content is empty."))
                return
            }

            // A reply of exactly "unknown command" ends handling without logging a failure or
            // touching stored data.
            if (TextUtils.equals(content, "unknown command")) {
                return
            }

            // If parsing yields null, the let block is skipped and nothing is stored or broadcast.
            val data = JsonUtils.instance.fromJson(content, DeviceNewGroup::class.java) as DeviceNewGroup?
            data?.let { data2 ->
                data2.uuid = device?.uuid
                // updater comes from the "UUID_KEY" config entry and is "" when that entry is
                // missing.
                data2.updater = ToolUtils.ReadConfigStringData(WAApplication.instance, "UUID_KEY", "")

                // Each group gets the owning device uuid and the list-level current_group_id, and
                // each slave gets that uuid as master_uuid. Each stored Group then carries its
                // context on its own.
                data2.grouplist?.forEach { group ->
                    group.uuid = data2.uuid
                    group.current_group_id = data2.current_group_id
                    group.slavelist?.forEach { slave ->
                        slave.master_uuid = data2.uuid
                    }
                }

                LPDeviceNewGroupManager.addPersistentGroup(data2)

                // The alarm refresh and broadcast happen only when the fetched device matches the
                // app's current device by isSameDeviceName.
                WAApplication.instance.currentDevice?.let { wplayDevice ->
                    if (DeviceHelper.getInstance().isSameDeviceName(device?.uuid, wplayDevice.uuid)) {
                        AlarmContextManager.getInstance().refresh()
                        //更新当前播放组信息
                        WAApplication.instance.sendBroadcast(Intent("album info update "))
                    }
                }
            }
        }

        override fun onFailure(error: Throwable) {
            Logger2.e(TAG, "${device?.IP} getDeviceGroupList failed:${error.localizedMessage}")
        }
    }

    /**
     * 保存持久组到设备
     */
    fun saveNameGroupList(device: DeviceItem?, data: DeviceNewGroup?, callback: DeviceSettingAction.StringResultCallback) {
        val body = groupToJson(data)
        Logger2.e(TAG, "saveNameGroupList:body:$body")
        DeviceSettingAction.postWithList(device, null, "command=multiroom:savenamegrouplist:${body}", callback)
    }

    /**
     * A null group gives "{}". The uuid fields stamped on fetch are never written, and slaves
     * carry only name and uuid. Example: one group with two slaves gives
     * {"updater":..,"current_group_id":..,"grouplist":[{"group_name":..,"group_id":..,"group_type":..,"update_time":..,"slavelist":[{..},{..}]}]}.
     */
    private fun groupToJson(group: DeviceNewGroup?): String {
        val json = JSONObject()
        if (group == null) {
            return json.toString()
        }
        json.put("updater", group.updater)
        json.put("current_group_id", group.current_group_id)

        val groupArray = JSONArray()
        group.grouplist?.forEach { item ->
            val groupJson = JSONObject()
            groupJson.put("group_name", item.group_name)
            groupJson.put("group_id", item.group_id)
            groupJson.put("group_type", item.group_type)
            groupJson.put("update_time", item.update_time)

            // A null slavelist leaves the key out, while an empty list is written as [].
            if (item.slavelist != null) {
                val slaveArray = JSONArray()
                item.slavelist?.forEach { slave ->
                    val slaveJson = JSONObject()
                    slaveJson.put("name", slave.name)
                    slaveJson.put("uuid", slave.uuid)
                    slaveArray.put(slaveJson)
                }
                groupJson.putOpt("slavelist", slaveArray)
            }
            groupArray.put(groupJson)
        }
        json.putOpt("grouplist", groupArray)
        return json.toString()
    }

    /**
     * 设备切换当前组
     */
    fun setCurrentNameGroup(device: DeviceItem?, group: Group?, isMaster: Boolean, callback: DeviceSettingAction.StringResultCallback) {
        val body = groupToJsonWithIps(group, isMaster)
        Logger2.e(TAG, "setCurrentNameGroup:body:$body")
        DeviceSettingAction.sendCommand(device, "multiroom:setcurrentnamegroup:$body", callback)
    }

    /**
     * When isMaster is false, the body is {"group_id":"-1"} whatever the group holds. When it is
     * true, the body has the group's id and, if slaves exist, one entry per slave.
     */
    private fun groupToJsonWithIps(group: Group?, isMaster: Boolean): String {
        val json = JSONObject()
        if (group == null) {
            return json.toString()
        }

        if (isMaster) {
            json.put("group_id", group.group_id)
            // A master group with a null slavelist sends only its group_id.
            if (group.slavelist == null) {
                return json.toString()
            }

            val slaveArray = JSONArray()

            group.slavelist?.forEach { slave ->
                val slaveJson = JSONObject()
                // The IP is looked up first among UPnP devices, then in the slave list, and is
                // written as "" when neither knows the uuid.
                val slaveItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(slave.uuid)
                    ?: WASlaveListDeviceManager.getInstance().getDeviceByUuid(slave.uuid)
                slaveJson.put("ipv4", slaveItem?.IP ?: "")
                // The uuid sent is the value returned by groupUuid, not slave.uuid as stored.
                slaveJson.put("uuid", DeviceHelper.getInstance().groupUuid(slave.uuid))
                slaveArray.put(slaveJson)
            }
            json.putOpt("slavelist", slaveArray)
            return json.toString()
        }
        json.put("group_id", "-1")
        return json.toString()
    }

    /**
     * 更新设备持久组的当前组ID
     */
    fun updateCurrentGroupId(uuid: String, group_id: String) {
        // An empty uuid or group_id leaves the stored data unchanged.
        if (StringUtils.isEmpty(group_id) || StringUtils.isEmpty(uuid)) {
            return
        }
        // If nothing is stored for this uuid, the call does nothing; no new entry is created.
        LPDeviceNewGroupManager.getDeviceGroup(uuid)?.let { dg ->
            dg.current_group_id = group_id
            // Each group is stamped again so its uuid and current_group_id match the new
            // list-level value before the update is stored.
            dg.grouplist?.forEach { group ->
                group.uuid = dg.uuid
                group.current_group_id = dg.current_group_id
            }
            LPDeviceNewGroupManager.updateDeviceGroup(dg)
        }
    }
}
