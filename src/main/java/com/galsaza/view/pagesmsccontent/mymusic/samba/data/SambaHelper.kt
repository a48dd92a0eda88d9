/*
 * Collects the Samba (SMB) helpers used by the music screens. Saved shared folders are read,
 * found, discovered and removed through SMBServerRepository. Entries are classed as audio or
 * directory from their file extension or SMB attribute bits, and directory loads start through
 * DirFilesRequest. openSambaFolder either reopens the server list when the server is offline, or
 * opens SharedFileListFragment at the deepest folder saved in a playlist header. resolveSegment
 * maps playlist segment paths to SMB URLs, and the report helpers send browse and login outcomes
 * to TrackReporter under the "Samba" label.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data

import app.analytics.TrackReporter
import androidx.fragment.app.Fragment
import callback.ResultCallback
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.wiimu.common.support.smb.SmbHelper
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.request.DirFilesRequest
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment.SharedFileListFragment
import com.hierynomus.protocol.commons.EnumWithValue
import veltefen.StringResources
import smbshare.FolderPathItem
import smbshare.SmbFileInfo

object SambaHelper {
    /**
     * The first three strings pass through StringResources for localization, while the rest are
     * fixed English; unavailableMessage takes one format argument in its %1$s slot.
     */
    object SambaStrings {
        val sharedFolderTitle: String = StringResources.localize("Shared Folder")
        val addSharedFolderTitle = StringResources.localize("Add Shared Folder")
        val deleteConfirmMessage =
            StringResources.localizeText("", "Are you sure you want to\n delete this shared folder?")
        val unavailableMessage =
            "%1\$s shared folder is not available. Please make sure this server is connected to the same network as your mobile phone and is working as normal."
        val serverNameHelp =
            "Server Name: \nThis refers to the Host Name, Computer Name, or IP Address of NAS.\n\nFolder:\nThis denotes the shared folder or subfolder in which the music files are stored.\n\nExamples:\n\\\\ComputerName\\Music\n\\\\MyNas\\Public\\Music\n\\\\192.168.0.1\\data"

        @JvmStatic
        val notAvailableText = "Not Available"
    }

    /**
     * Compared by exact equality against an extension with no dot, so a caller must lowercase
     * first, as isAudioFile does.
     */
    private val AUD_LIST_KEY = listOf(  //可单次播放的歌曲的格式
        "aac",
        "m4a",
        "mp3",
        "flac",
        "ape",
        "x-wav",
        "wma",
        "mpeg",
        "mp4",
        "ogg",
        "aiff",
        "wav",
        "monkeys",
        "dsf",
        "dff",
        "dst"
    )

    private val PLAYLIST_KEY = listOf(  //可播放列表的歌单的格式
        "m3u",
        "m3u8"
    )

    /**
     * The backslash escapes Kotlin's template sign, so the stored name is the literal
     * $RECYCLE.BIN.
     */
    private val SYSTEM_FOLDER_KEY = listOf(
        "\$RECYCLE.BIN"
    )

    /**
     * Read from the repository on every access, so callers see the current list rather than a copy
     * kept here.
     */
    val sharedFolders: List<FolderPathItem>
        get() = SMBServerRepository.getServers()

    val ignoredFolders: List<String>
        get() = SYSTEM_FOLDER_KEY


    /**
     * The discovered folder comes back through callback, not as a return value.
     */
    fun connectServer(folder: FolderPathItem, callback: ResultCallback<FolderPathItem>) {
        SMBServerRepository.discoverServer(folder, callback)
    }

    fun removeSharedFolder(folder: FolderPathItem) {
        SMBServerRepository.deleteServer(folder)
    }

    /**
     * Does nothing when either argument is null, and the !! throws if the playlist account has no
     * userId, which serves as the server lookup key.
     */
    @JvmStatic
    fun openSambaFolder(activity: Fragment?, data: LPPlayMusicList?, position: Int) {
        if (activity != null && data != null) {
            val userId = data.account.userId!!
            val isServerOnline = SambaHelper.isFolderConnected(userId)
            // An offline server sends the user back to the Samba list, with the userId passed as
            // its title.
            if (!isServerOnline) {
                SambaHelper.openSambaList(activity, userId)
            } else {
                val rawPathJson = data.header.rawPathJson
                // The header's rawPathJson holds the browse path as a list of entities, and its
                // last entry is opened as the current folder. When parsing yields null, nothing
                // opens.
                var fileList = JsonUtils.fromJsonList(rawPathJson, SMBFileEntity::class.java)
                if (fileList != null) {
                    val folder = SMBServerRepository.findServer(userId)
                    val parent = ObjectUtils.getOrNull(fileList, fileList.size - 1)
                    SharedFileListFragment.open(activity, folder, parent)
                }
            }
        }
    }

    /**
     * "Samba" is the same source tag that isSambaSource tests for.
     */
    fun openSambaList(from: Fragment, title: String) {
        HomeMusicClient.playMusicList(from, title, "Samba")
    }

    @JvmStatic
    fun isFolderConnected(path: String): Boolean {
        val server = SMBServerRepository.findServer(path)
        return server?.isConnected ?: false
    }

    /**
     * A null extension is never in the list, so it returns false.
     */
    fun isAudioExtension(extension: String?): Boolean {
        return AUD_LIST_KEY.contains(extension)
    }

    /**
     * Lowercasing lets "Track.MP3" match the "mp3" entry.
     */
    private fun String.getLowerExtension() = StringUtils.substringAfterLast(this, ".").lowercase()

    fun isAudioFile(path: String): Boolean {
        return isAudioExtension(path.getLowerExtension())
    }

    fun isPlaylistFile(originFile: FileIdBothDirectoryInformation): Boolean {
        return false
    }

    @JvmStatic
    fun isSambaSource(type: String): Boolean {
        return type == "Samba"
    }

    @JvmStatic
    fun isSambaSupported(): Boolean {
        // The return inside run leaves the whole function. Only when no current device exists does
        // control reach the final false. A missing capability object also gives false.
        DlnaDeviceUtils.currentDevice?.run {
            return servicesCapability?.isSupportSamba() ?: false
        }
        return false
    }

    @JvmStatic
    fun selectSambaSource() {
        //上报
        TrackReporter.getInstance().reportUserBrowse("Samba")
    }

    /**
     * Results, or a failure, arrive through callback once the request object is started.
     */
    fun loadDirectory(
        folder: FolderPathItem,
        parent: SMBFileEntity,
        callback: ResultCallback<List<SMBFileEntity>>,
    ) {
        DirFilesRequest(folder, parent, callback).startRequest()
    }

    /**
     * True when the directory bit is set in the entry's attribute mask, whatever other bits are
     * set.
     */
    fun isDirectory(originFile: FileIdBothDirectoryInformation): Boolean {
        return EnumWithValue.EnumUtils.isSet(
            originFile.fileAttributes,
            FileAttributes.FILE_ATTRIBUTE_DIRECTORY
        )
    }

    /**
     * Checking the double prefix first matters. "\\\\NAS\\Music" becomes "NAS\\Music" and
     * "\\Music" becomes "Music", whereas testing the single prefix first would leave one
     * backslash.
     */
    fun stripServerPrefix(path: String): String {
        return if (path.startsWith("\\\\")) {
            path.substring(2)
        } else if (path.startsWith("\\")) {
            path.substring(1)
        } else {
            path
        }
    }

    @JvmStatic
    fun getErrorMessage(throwable: Throwable, connection: Boolean = false): String {
        return SmbHelper.failureDescription(throwable, connection)
    }

    fun resolveSegment(
        folder: FolderPathItem,
        parent: SMBFileEntity,
        segment: HlsMediaPlaylist.Segment,
    ): SmbFileInfo {
        val urlPath = segment.url.replace("\\", "/")
        val smbUrl = if (urlPath.contains("/" + folder.shareName + "/")) {
            urlPath
        } else if (urlPath.contains(":/")
            || urlPath.contains(":\\")
            || urlPath.startsWith("/")
        ) {
            ""
        } else if (urlPath.startsWith(folder.shareName + "/")) {
            "/" + urlPath
        } else {
            parent.parentSmbUrl() + "/" + urlPath
        }

        return SmbFileInfo(segment, smbUrl)
    }

    /**
     * Success is sent with status 0 and empty code and message fields, and startAt passes straight
     * to the tracker.
     */
    fun reportSuccess(startAt: Long) {
        TrackReporter.getInstance().reportUserLogin(null, "Samba", 0, startAt, "", "", "");
    }

    /**
     * Failures use status -1 and code "-100", with an empty string when the throwable has no
     * message.
     */
    fun reportError(startAt: Long, throwable: Throwable) {
        TrackReporter.getInstance()
            .reportUserLogin(
                null,
                "Samba",
                -1,
                startAt,
                "-100",
                throwable.message ?: "",
                SmbHelper.failureMessage(throwable)
            );
    }
}
