/*
 * Holds shared, lazily created state for the SMB support code: one initialized Dsm and a map of
 * SMBHostEntity. It also turns SMBApiException statuses into English messages.
 */
package com.zentalia.wiimu.common.support.smb

import com.hierynomus.mserref.NtStatus
import com.hierynomus.mssmb2.SMBApiException
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import open.android.lib.dsm.Dsm

/**
 * init() runs once, on the first getDsm call.
 */
private val dsmInstance by lazy {
    Dsm().apply { init() }
}

/**
 * This is a plain HashMap with no synchronization, and callers receive the same instance and
 * mutate it directly.
 */
private val smbHosts by lazy {
    HashMap<String, SMBHostEntity>()
}

internal fun getDsm(): Dsm = dsmInstance

internal fun getSmbList(): HashMap<String, SMBHostEntity> = smbHosts

/**
 * z changes only the access-denied message: true suggests the file may be too large, and false
 * asks for a username or password.
 */
internal fun SMBApiException.getErrorMessage(z: Boolean): String {
    val msg: String
    when (status) {
        NtStatus.STATUS_TIMEOUT -> {
            msg = "Connection Timed Out"
        }
        NtStatus.STATUS_LOGON_FAILURE -> {
            msg = "Login Failed, Username or Password Incorrect"
        }
        NtStatus.STATUS_ACCESS_DENIED -> {
            val errorTip: String = if (z) "Maybe the file is too large" else "Please Enter Username or Password"
            msg = "Access Denied, $errorTip"
        }
        NtStatus.STATUS_BAD_NETWORK_NAME -> msg = "Invalid Directory"
        else -> msg = "Unexpected Error"
    }
    return msg
}
