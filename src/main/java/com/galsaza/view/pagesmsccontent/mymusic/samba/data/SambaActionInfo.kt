/*
 * Pairs an SMB action type with the shared folder it targets.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data

import smbshare.FolderPathItem

class SambaActionInfo(
    private val actionType: SMBActionType,
    private val folder: FolderPathItem,
)
