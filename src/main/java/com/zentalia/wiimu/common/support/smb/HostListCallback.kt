package com.zentalia.wiimu.common.support.smb

import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity

/** Hears the Samba hosts found on the network: every change brings the whole list. */
interface HostListCallback {
    fun onHostsUpdated(list: List<SMBHostEntity>)
}
