/*
 * Handles the ungroup reply for another selected device. Both outcomes call onGroupJoined, and
 * success first removes devices related to the Ref's device, not the fragment's current one.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceItem
import com.galsaza.service.WASlaveListDeviceManager
import kotlin.jvm.internal.Ref
import logging.Logger2

class OtherDeviceUngroupCallback(private val ref: Ref.ObjectRef<*>
                                 , private val group: FragMRMGroup) : ResponseCallback() {
    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择的其他设备 ungroup failed " + e?.localizedMessage)
        group.onGroupJoined()
    }

    override fun onSuccess(`object`: Any?) {
        super.onSuccess(`object`)
        Logger2.e("ZentaliaMRM_PersistentGroup", "组设备进入,选择的其他设备 ungroup success")
        // Ref.element must be a DeviceItem or null when the reply arrives; null yields a null
        // uuid.
        WASlaveListDeviceManager.getInstance().removeRelatedDevices(
                (ref.element as DeviceItem?)?.uuid)
        group.onGroupJoined()
    }
}
