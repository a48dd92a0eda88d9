/*
 * Holds one shared folder item, exposed through its read-only folder property.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data

import smbshare.FolderPathItem

class SambaFolderHolder(
    val folder: FolderPathItem,
)
