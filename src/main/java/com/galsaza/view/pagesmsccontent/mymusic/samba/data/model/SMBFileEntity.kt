/*
 * Represents one node in a Samba browse tree, tagged with source type "Samba": the share root, a
 * directory, a song, or a playlist. Each constructor fills two parallel paths from a different
 * input (a resolved playlist segment, an SMB listing entry, a bookmark, or the share itself).
 * folderPath is share-relative and backslash-separated and becomes the id, while smbUrl is
 * slash-separated and server-based. Children append their title to both of their parent's paths,
 * and toPlayItem hands smbUrl to playback as the track URL.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data.model

import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import smbshare.FolderPathItem
import smbshare.SmbFileInfo

class SMBFileEntity : ContainerItem {
    var folderPath = "" //文件的完整相对路径，包含sambaUrl的文件路径部分, e.g \\Documents\\PreReleaseSoftware\\TestAudio
    var smbUrl = "" //文件的完整路径  e.g  Shared/D/Music/EMI IFM Universal Music/Reba McEntire/Desperado

    /**
     * The init block runs before every constructor body, so each entity starts as "Samba".
     */
    init {
        sourceType = "Samba"
    }

    constructor() : super()

    /**
     * setId runs twice here, and the later call leaves the id equal to folderPath.
     */
    constructor(folder: FolderPathItem, segment: SmbFileInfo, parent: SMBFileEntity) {
        this.parent = parent
        setId(segment.segment.title)
        title = segment.segment.title
        itemType = 5 // song

        // The !! throws if substringFrom returns null.
        val relativePath = StringUtils.substringFrom(segment.smbUrl, folder.shareName)!!
        folderPath = "\\" + relativePath.replace(
            "/",
            "\\"
        )

        smbUrl = folder.serverUrl + "/" + relativePath
        setId(folderPath)
    }

    /**
     * The directory bit wins over the playlist check. Under parent folderPath "\\Rock", the entry
     * "a.mp3" gets "\\Rock\\a.mp3" and the smbUrl parent.smbUrl + "/a.mp3".
     */
    constructor(originFile: FileIdBothDirectoryInformation, parent: SMBFileEntity) {
        this.parent = parent
        title = originFile.fileName

        itemType = when {
            SambaHelper.isDirectory(originFile) -> {
                10 // directory
            }
            SambaHelper.isPlaylistFile(originFile) -> {
                1 // playlist
            }
            else -> {
                5 // song
            }
        }

        folderPath = parent.folderPath + "\\" + title
        smbUrl = parent.smbUrl + "/" + title
        setId(folderPath)
    }

    //根据bookmark创建一个shared folder item
    constructor(folder: FolderPathItem, bookmark: BookmarkBean) {
        parent = parent

        title = bookmark.containerTitle
        itemType = 10 // directory

        folderPath = bookmark.containerId
        setId(folderPath)
        val sharedPath = StringUtils.substringAfterLast(bookmark.deviceTitle, "\\")
        smbUrl = folder.serverUrl + "/" +
                sharedPath + bookmark.containerId.replace("\\", "/")
    }

    /**
     * The empty folderPath makes each child's path start with a single "\\".
     */
    constructor(folder: FolderPathItem) {
        parent = parent

        title = folder.shareName
        itemType = 10 // directory

        folderPath = ""
        smbUrl = folder.serverUrl + "/" + title
        setId(folderPath)
    }

    fun isDir(): Boolean {
        return itemType == 10
    }

    fun isPlaylist(): Boolean {
        return itemType == 1
    }

    fun isSong(): Boolean {
        return itemType == 5
    }

    fun parentSmbUrl(): String {
        return (parent as? SMBFileEntity)?.smbUrl ?: ""
    }

    /**
     * Any item that is not a song, directories included, gets stepType 2.
     */
    override fun toPlayItem(): NasPlayItem {
        val item = super.toPlayItem()
        item.stepType = if (item.isSong()) {
            1 // 当前项是歌曲
        } else {
            2 // 当前项是播放列表
        }
        item.sourceType = sourceType
        item.trackUrl = smbUrl
        return item
    }
}
