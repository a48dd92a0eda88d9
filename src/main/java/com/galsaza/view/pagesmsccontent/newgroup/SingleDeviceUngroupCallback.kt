/*
 * Handles the ungroup reply when entering from a single device. Both outcomes call onGroupJoined,
 * and success first removes devices related to the DeviceItem held in the Ref.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import app.net.retry.ResponseCallback
import com.galsaza.model.DeviceItem
import com.galsaza.service.WASlaveListDeviceManager
import kotlin.jvm.internal.Ref
import logging.Logger2

class SingleDeviceUngroupCallback(
        private val ref: Ref.ObjectRef<*>
        , private val group: FragMRMGroup) : ResponseCallback() {
    override fun onError(e: Exception?) {
        super.onError(e)
        Logger2.e("ZentaliaMRM_PersistentGroup", "单设备进入的 ungroup failed " + e?.localizedMessage)
        group.onGroupJoined()
    }

    override fun onSuccess(`object`: Any?) {
        super.onSuccess(`object`)
        Logger2.e("ZentaliaMRM_PersistentGroup", "单设备进入的 ungroup success")
        // The Ref is read now, not at construction, and must hold a DeviceItem or null.
        WASlaveListDeviceManager.getInstance().removeRelatedDevices((ref.element as DeviceItem?)?.uuid)
        group.onGroupJoined()
    }
}
