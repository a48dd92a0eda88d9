package com.zentalia.wiimu.common.support.smb.model

/** The share names of a Samba host, as Dsm.getShareList gives them ({"data": [...]}). */
data class SMBFolderListEntity(val data: List<String>?)
