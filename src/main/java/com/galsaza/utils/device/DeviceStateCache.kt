/*
 * Keeps in-memory device state per uuid, plus a separate ordered set of uuids flagged as
 * connected. That set is read and written only through isConnected and setConnected. It is
 * independent of the connected field that markDeviceConnected sets on a DeviceState. Each update
 * method either changes the existing entry or creates a fresh DeviceState with only that one field
 * set.
 */
package com.galsaza.utils.device

import com.galsaza.model.DeviceState
import com.galsaza.service.UpnpDeviceManager

object DeviceStateCache {
    private val deviceStates = mutableMapOf<String, DeviceState>()
    private val connectedUuids = LinkedHashSet<String>()

    @JvmStatic
    fun isConnected(uuid: String): Boolean {
        return connectedUuids.contains(uuid)
    }

    @JvmStatic
    fun setConnected(uuid: String, setOn: Boolean) {
        if (setOn) connectedUuids.add(uuid) else connectedUuids.remove(uuid)
    }

    fun addDevice(uuid: String, ip: String) {
        // Replaces any existing entry, so earlier flags for this uuid are lost.
        deviceStates[uuid] = DeviceState().apply {
            setIp(ip)
            setRunning(true)
        }
    }

    /**
     * Unknown uuids count as inactive.
     */
    fun isDeviceActive(uuid: String) = deviceStates[uuid]?.isRunning() ?: false

    fun removeDevice(uuid: String) {
        deviceStates.remove(uuid)
    }

    fun resetDeviceStates() {
        // Marks every device the manager lists as not running, creating entries for devices not
        // yet cached.
        UpnpDeviceManager.getInstance().getDeviceItems().forEach {
            setDeviceActive(
                it.uuid,
                false,
            )
        }
    }

    fun markDeviceConnected(uuid: String) {
        deviceStates[uuid]
            ?.apply {
                setConnected(true)
                // Storing the same object again leaves the map as it was, since the entry was
                // already changed in place.
                deviceStates[uuid] = this
            }
            ?: run {
                val newItem =
                    DeviceState()
                        .apply {
                            setConnected(true)
                        }
                deviceStates[uuid] = newItem
            }
    }

    fun setDeviceFlag(uuid: String, flag: Boolean) {
        deviceStates[uuid]
            ?.apply {
                setFlag(flag)
                deviceStates[uuid] = this
            }
            ?: run {
                val newItem =
                    DeviceState()
                        .apply {
                            setFlag(flag)
                        }
                deviceStates[uuid] = newItem
            }
    }

    fun markDeviceDisconnected(uuid: String) {
        deviceStates[uuid]
            ?.apply {
                setOnline(false)
                deviceStates[uuid] = this
            }
            ?: run {
                val newItem =
                    DeviceState()
                        .apply {
                            setOnline(false)
                        }
                deviceStates[uuid] = newItem
            }
    }

    fun setDeviceActive(uuid: String, active: Boolean) {
        deviceStates[uuid]
            ?.apply {
                setRunning(active)
                deviceStates[uuid] = this
            }
            ?: run {
                val newItem =
                    DeviceState()
                        .apply {
                            setRunning(active)
                        }
                deviceStates[uuid] = newItem
            }
    }
}
