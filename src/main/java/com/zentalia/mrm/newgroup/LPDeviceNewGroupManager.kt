/*
 * Keeps an in-memory map of DeviceNewGroup entries keyed by device uuid and builds Group objects
 * from a list of selected devices. Adding, updating and deleting each change the map and then post
 * a PersistentGroup update event on the default EventBus. Lookups such as getCurrentGroup and
 * hasSameGroupName search the grouplists stored in that map. Iteration follows the map's insertion
 * order.
 */
package com.zentalia.mrm.newgroup

import android.text.TextUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceUpdateEventMsgItem
import com.galsaza.utils.MrmGroupHelper
import app.device.DeviceHelper
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

object LPDeviceNewGroupManager : Serializable {
    val TAG = "LPDeviceGroupManager"
    /**
     * Keyed by DeviceNewGroup.uuid. Entries with a null uuid are never stored, and storing a uuid
     * that is already present replaces the entry while keeping its position.
     */
    private var allPersistentGroupItems: LinkedHashMap<String, DeviceNewGroup> = LinkedHashMap()

    private fun sendUIEvent() {
        val event = DeviceUpdateEventMsgItem()
        event.setType(DeviceUpdateEventMsgItem.EventType.PersistentGroup)
        // The uuid is left empty, so the event names no single device.
        event.setUuid("")
        EventBus.getDefault().post(event)
    }

    fun addPersistentGroup(persistentGroupItem: DeviceNewGroup?) {
        if (persistentGroupItem == null) {
            return
        }
        val uuid = persistentGroupItem.uuid
        if (uuid != null) {
            allPersistentGroupItems[uuid] = persistentGroupItem
        }
        // The event is posted even when the uuid was null and nothing was stored.
        sendUIEvent()
    }

    /**
     * Builds a default name from the first device's Name, then its ssidName, then "Test Name",
     * followed by " + n" for the n other devices, and keeps the result within 31 UTF-8 bytes.
     */
    private fun getTempGroupName(selList: List<DeviceItem>?): String {
        var tmpGroupName = ""
        if (selList == null || selList.isEmpty()) {
            return ""
        }
        var masterName: String = selList[0].Name ?: ""
        if (StringUtils.isEmpty(masterName)) {
            masterName = selList[0].ssidName ?: ""
        }
        if (StringUtils.isEmpty(masterName)) {
            masterName = "Test Name"
        }
        val suffix: String
        val deviceNum = selList.size
        suffix = if (deviceNum > 1) {
            " + " + (deviceNum - 1)
        } else {
            ""
        }

        // the name may take at most 31 bytes; a too long master name is cut and ends with "..."
        val availableBytes = 31 - suffix.toByteArray().size
        val nameBytes = masterName.toByteArray()
        if (availableBytes < nameBytes.size) {
            // Example: a 40-byte ASCII name with 3 devices gives the suffix " + 2" (4 bytes),
            // which is too long. The ellipsis string "... + 2" takes 7 bytes, leaving 24 bytes for
            // the name.
            val ellipsisString = "..." + suffix
            val availableNameBytes = 31 - ellipsisString
                    .toByteArray().size
            var nameByteCount = 0
            var i = masterName.length - 1
            if (i < 0) {
                i = 0
            }
            // Walks back from the last character, adding up the bytes dropped, and stops at the
            // first i where dropping i..end frees enough room. In the example it needs 16 bytes,
            // stops at i = 24, and gives 24 characters plus "... + 2", which is 31 bytes.
            while (i > -1) {
                val singleBytes = masterName[i].toString().toByteArray()
                nameByteCount += singleBytes.size
                if (availableNameBytes + nameByteCount >= nameBytes.size) {
                    tmpGroupName = masterName.substring(0, i) + ellipsisString
                    break
                }
                i--
            }
        } else {
            tmpGroupName = masterName + suffix
        }
        return if (!StringUtils.isEmpty(tmpGroupName)) {
            tmpGroupName
        } else {
            masterName
        }
    }

    // create new group
    fun createGroup(group: Group?, mode: Int, selList: List<DeviceItem>?): Group? {
        if (selList == null || selList.isEmpty()) {
            return null
        }
        // In MODE_CHOOSE_DEVICES the passed group, or a new one if it is null, is reused with its
        // slaves cleared and keeps its name, ids and uuid. Every other mode starts a fresh Group.
        val g = if (mode == MrmGroupHelper.MODE_CHOOSE_DEVICES) (group
                ?: Group()) else Group()
        if (mode == MrmGroupHelper.MODE_CHOOSE_DEVICES) {
            g.slavelist?.clear()
        }
        // Seconds since the epoch, written as a decimal string.
        g.update_time = (System.currentTimeMillis() / 1000).toString()
        if (mode != MrmGroupHelper.MODE_CHOOSE_DEVICES) {
            // A name is generated only for MODE_SYNC_PLAY when that mode differs from
            // MODE_CREATE_GROUP. In other modes that build a new group, group_name stays the empty
            // string set by the constructor.
            if (mode != MrmGroupHelper.MODE_CREATE_GROUP && mode == MrmGroupHelper.MODE_SYNC_PLAY) {
                g.group_name = this.getTempGroupName(selList)
            }
            // The new group id is a random UUID in upper case, and the first selected device's
            // uuid becomes the group's uuid.
            val new_gid = UUID.randomUUID().toString()
            g.group_id = new_gid.uppercase(Locale.ENGLISH)
            g.uuid = selList[0].uuid
        }

        // Index 0 is the master, and each later device becomes a Slave whose master_uuid is
        // g.uuid. In MODE_CHOOSE_DEVICES that is the reused group's existing uuid.
        if (selList.size > 1) {
            for (i in 1 until selList.size) {
                val dd = selList[i]
                val sd = Slave()
                // Falls back to ssidName when Name is empty, and to "" when ssidName is blank.
                sd.name = if (!TextUtils.isEmpty(dd.Name)) dd.Name else if (!StringUtils.isBlank(dd.ssidName)) dd.ssidName else ""
                sd.uuid = DeviceHelper.getInstance().groupUuid(dd.uuid)
                sd.master_uuid = g.uuid
                g.slavelist?.add(sd)
            }
        }
        return g
    }

    fun updateDeviceGroup(deviceGroup: DeviceNewGroup?) {
        if (deviceGroup == null) {
            return
        }
        val uuid = deviceGroup.uuid
        if (uuid != null) {
            allPersistentGroupItems[uuid] = deviceGroup
        }
        sendUIEvent()
    }

    fun delDeviceGroup(deviceGroup: DeviceNewGroup?) {
        if (deviceGroup == null) {
            return
        }
        val uuid = deviceGroup.uuid
        if (uuid != null) {
            // The two-argument remove deletes the entry only if the object stored under this uuid
            // equals deviceGroup, so a different object stored under the same uuid stays.
            allPersistentGroupItems.remove(uuid, deviceGroup)
        }
        sendUIEvent()
    }

    fun getAllDeviceGroups(): List<DeviceNewGroup> {
        // Returns a new list of the values in insertion order, and changing that list leaves the
        // map as it is.
        val all: MutableList<DeviceNewGroup> = ArrayList()
        val groups: MutableCollection<DeviceNewGroup> = allPersistentGroupItems.values
        all.addAll(groups)
        return all
    }

    fun getCurrentGroup(uuid: String): Group? {
        // Returns the entry in the device's grouplist whose group_id equals current_group_id. The
        // result is null when there is no stored entry, when the current id is blank, when the
        // list is empty, or when no id matches.
        val allGroups = getDeviceGroup(uuid) ?: return null
        if (StringUtils.isBlank(allGroups.current_group_id)) {
            return null
        }
        val groups = allGroups.grouplist
        if (groups == null || groups.size == 0) {
            return null
        }
        for (g in groups) {
            if (StringUtils.isBlank(g.group_id)) {
                continue
            }
            if (TextUtils.equals(g.group_id, allGroups.current_group_id)) {
                return g
            }
        }
        return null
    }

    fun hasSameGroupName(groupName: String): Boolean {
        var hasSameName = false
        // Checks every stored grouplist for an exact, case-sensitive group_name match. The scan
        // goes on after a hit, so the result only says whether any match exists.
        if (allPersistentGroupItems.size != 0) {
            val members: MutableList<DeviceNewGroup> = ArrayList()
            members.addAll(allPersistentGroupItems.values)
            val iterator: Iterator<DeviceNewGroup> = members.iterator()
            while (iterator.hasNext()) {
                val deviceGroup = iterator.next()
                var g: Group? = null
                val groups = deviceGroup.grouplist
                if (groups != null) {
                    for (subG in groups) {
                        if (TextUtils.equals(subG.group_name, groupName)) {
                            g = subG
                            break
                        }
                    }
                }
                if (g != null) hasSameName = true
            }
        }
        return hasSameName
    }

    fun getDeviceGroup(deviceUUID: String?): DeviceNewGroup? {
        // A null uuid finds nothing, since null keys are never stored.
        return if (allPersistentGroupItems.containsKey(deviceUUID)) allPersistentGroupItems[deviceUUID] else null
    }

    fun getNewGroupDeviceCount(allMembers: ArrayList<DeviceItem>?): Int {
        // Null or empty input gives 0.
        if (allMembers != null && allMembers.isEmpty()) return 0
        var filteredMember: MutableList<DeviceItem>? = null
        if (allMembers != null) {
            filteredMember = ArrayList<DeviceItem>()
            for (item in allMembers) {
                val wmrmVersion: String = item.devStatus.wmrm_version
                // Versions are compared as text, character by character: "4.3" and "5.0" pass, but
                // "4.10" sorts below "4.2". A device also needs a non-empty wmrm_sub_version to be
                // counted.
                if (wmrmVersion.compareTo("4.2", ignoreCase = true) >= 0
                        && !StringUtils.isEmpty(item.devStatus.wmrm_sub_version)) {
                    filteredMember.add(item)
                }
            }
        }
        if (filteredMember != null && filteredMember.isEmpty()) return 0
        return filteredMember?.size ?: 0
    }
}
