/*
 * Reads audio rows from the device MediaStore into LocalMusicAlbumInfo records and publishes each
 * accepted row as a MusicTrack in the media server's root container and registry. build drives the
 * flow: it lazily runs the query, lets internalBuild walk the cursor, then closes the cursor. For
 * each row, readInfo fills the record with paths, folder split, track number, album art URL and
 * resolved MIME type. internalBuild drops non-audio types, and addTrack creates the DIDL item and
 * registers it. LocalImageFactory is cleared before the walk and told to load images after it, so
 * it fetches exactly the art keys gathered by readInfo.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import audio.SourceConstants
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.utils.lazyNone
import com.galsaza.app.WAApplication
import com.galsaza.model.localmusic.LocalMusicAlbumInfo
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import dlna.ResourceLocation
import org.teleal.cling.support.model.DIDLObject
import org.teleal.cling.support.model.PersonWithRole
import org.teleal.cling.support.model.Res
import org.teleal.cling.support.model.WriteStatus
import org.teleal.cling.support.model.container.Container
import org.teleal.cling.support.model.item.MusicTrack
import org.lanvalia.mediaserver.AudioSettings
import org.lanvalia.mediaserver.MediaItemRegistry
import org.lanvalia.mediaserver.MediaServerConfig
import utils.AppUtils2
import java.io.File

class LocalMusicBuilder {
    private val rootNode by lazyNone {
        val node = MediaItemRegistry.getRoot()
        // This audio container is configured on its own and is not attached to the root node.
        val audios: DIDLObject = Container("2", "0", "Audios", "GNaP MediaServer",
                DIDLObject.Class("object.container"), 0)
        audios.setRestricted(true)
        audios.setWriteStatus(WriteStatus.NOT_WRITABLE)
        node
    }
    /**
     * Accumulates across calls to internalBuild on the same instance; it is never cleared here.
     */
    private val musicInfos: ArrayList<LocalMusicAlbumInfo> = ArrayList()
    /**
     * Evaluated once per instance; a failing query becomes null, which makes build return null.
     * Rows come newest _ID first.
     */
    private val cursor by lazyNone {
        runCatching {
            val projects = arrayOf(
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.MIME_TYPE,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.TRACK,
                    MediaStore.Audio.AudioColumns.ARTIST_ID
            )
            val contentResolver = WAApplication.instance.contentResolver
            contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projects, null, null,
                    "${MediaStore.Audio.AudioColumns._ID} desc")
        }.getOrNull()
    }

    private fun addTrack(cursor: Cursor, info: LocalMusicAlbumInfo) {
        // "audio/mpeg" gives the resource location parts ("audio", "mpeg").
        val pair = splitMimeType(info.mimeType)
        val length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE))
        val location = ResourceLocation(pair.first, pair.second)
        val httpUrl = "http://#IP_Param#" + info.local_id
        val format = Res(location, length, httpUrl)
        format.setDuration(formatDuration(cursor))
        val res = arrayOf(format)
        val track = MusicTrack(info.local_id, "2", info.title,
                info.creator, info.album, PersonWithRole(info.artist, "Performer"), *res)
        // The child count is not updated by addItem here, so it is bumped by hand right after.
        rootNode.getContainer().addItem(track)
        val container = rootNode.getContainer()
        container.setChildCount(container.getChildCount() + 1)

        // The registry entry ties the local id to the track, its file path and its MediaStore id,
        // so the server can resolve the item later.
        val node = AudioSettings(info.local_id, track, info.filePath, info.fileId.toLong())
        MediaItemRegistry.register(info.local_id, node)
    }

    /**
     * "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/Music".
     */
    private fun getFirDir(path: String): String {
        return StringUtils.substringBeforeLast(path, "/")
    }

    /**
     * Called with the file path, so the file name is dropped first:
     * "/storage/emulated/0/Music/a.mp3" gives "Music".
     */
    private fun getFolderName(dir: String): String? {
        return StringUtils.substringAfterLast(StringUtils.substringBeforeLast(dir, "/"), "/")
    }

    private fun splitDirs(str: String): Array<String> {
        // The trailing "/" lets the storage root itself strip to empty: with rootDir
        // "/storage/emulated/0/", "/storage/emulated/0/Music/Rock" becomes "Music/Rock/" and
        // splits into ["Music", "Rock"], while "/storage/emulated/0" gives an empty array.
        val strS = stripRootDir(str + "/")
        return if (AppUtils2.isEmpty(strS)) arrayOf()
        else strS.split("/".toRegex()).dropWhile { it.isEmpty() }.dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    private fun formatDuration(cursor: Cursor): String {
        val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION))
        // Hours, minutes and seconds with no zero padding: 3723000 ms gives "1:2:3".
        return "${duration / 3600000}" +
                ":${duration % 3600000 / 60000}" +
                ":${duration % 60000 / 1000}"
    }

    // Int.MAX_VALUE stands in for a missing, blank or zero track number.
    private fun getTrackNumber(cursor: Cursor) = cursor
            .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TRACK))
            .orEmpty()
            .takeIf { it.trim().isNotEmpty() }
            ?.takeIf { it.trim() != "0" }
            ?.takeIf { it.trim() != "" } ?: "2147483647"

    private fun stripRootDir(str: String): String {
        return if (str.contains(rootDir)) {
            str.replace(rootDir, "")
        } else {
            str
        }
    }

    private fun internalBuild(cursor: Cursor): List<LocalMusicAlbumInfo> {
        AppUtils2.logInfo("LocalMusicBuilder.internalBuild.start")
        LocalImageFactory.clear()
        while (cursor.moveToNext()) {
            val entry = readInfo(cursor)
            // The MIME type here has already been through resolveMimeType, so a row with a
            // non-audio type but a recognised audio extension passes as "audio/<ext>".
            if (entry.mimeType.isNullOrEmpty() || !entry.mimeType.startsWith("audio")) {
                AppUtils2.logInfo("LocalMusicBuilder.internalBuild.unSupported.mimeType = ${entry.mimeType}")
                continue
            }
            musicInfos.add(entry)
            // Must run while the cursor is still on this row, because addTrack reads SIZE and
            // DURATION from it.
            addTrack(cursor, entry)
        }
        LocalImageFactory.loadImages()
        AppUtils2.logInfo("LocalMusicBuilder.internalBuild.totalCount = ${ObjectUtils.sizeOf(musicInfos)}")
        return musicInfos
    }

    fun readInfo(cursor: Cursor): LocalMusicAlbumInfo {
        val tid = LocalMusicAlbumInfo()
        tid.fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
        tid.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM))
                .orEmpty()
        tid.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                .orEmpty()
        tid.album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID))
        tid.title =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)).orEmpty()
        tid.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION))
        tid.Singer_ID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID))
        tid.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA))
        tid.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE))
        tid.sourceType = SourceConstants.LOCAL
        tid.creator = tid.artist
        // The local id serves as the DIDL item id, the registry key and the final path segment of
        // playUri.
        tid.local_id = "audio-item-" + tid.fileId
        tid.song_id = tid.fileId.toLong()
        tid.songCount = 1
        tid.track = getTrackNumber(cursor)
        tid.firDir = getFirDir(tid.filePath)
        tid.folderName = getFolderName(tid.filePath)
        tid.currDirArr = splitDirs(tid.firDir)
        // Registers this album's art key with LocalImageFactory as a side effect, so the later
        // loadImages call will fetch it.
        tid.albumArtURI = LocalImageFactory.getAlbumArtPath(tid.album_id)
        tid.playUri = "http://##:" + MediaServerConfig.port + "/" + tid.local_id
        // Resolved last so that filePath is already set for the extension fallback.
        tid.mimeType = resolveMimeType(tid.mimeType, tid.filePath)
        return tid
    }

    /**
     * A type that is null, empty or lacks "audio" is replaced by "audio/<extension>" when
     * SambaHelper.isAudioExtension accepts the extension; otherwise the original is kept, with
     * null turned into "". For example, "application/octet-stream" for "x.flac" becomes
     * "audio/flac" only if "flac" is accepted.
     */
    fun resolveMimeType(mimeType: String?, filePath: String?): String? {
        var tMimeType = mimeType
        if (mimeType.isNullOrEmpty() || !mimeType.contains("audio")) {
            val fileExt = StringUtils.substringAfterLast(filePath, ".")
            if (SambaHelper.isAudioExtension(fileExt)) {
                return "audio/${fileExt}"
            } else if (tMimeType == null) tMimeType = ""
        }
        return tMimeType
    }

    /**
     * Splits at the first "/": "audio/mpeg" gives ("audio", "mpeg"), "audio/" gives ("audio", ""),
     * and "audio" with no slash gives ("audio", "").
     */
    fun splitMimeType(mimeType: String): Pair<String, String> {
        if (mimeType.contains("/")) {
            val index = mimeType.indexOf("/")
            val type = mimeType.substring(0, index)
            val category = if (mimeType.length > index + 1) mimeType.substring(index + 1) else ""
            return Pair(type, category)
        }
        return Pair(mimeType, "")
    }

    fun build(): List<LocalMusicAlbumInfo>? {
        // Any exception during the walk turns the result into null instead of propagating, and the
        // cursor is closed in either case.
        val result = runCatching {
            cursor?.let { internalBuild(it) }
        }
        cursor?.close()
        return result.getOrNull()
    }

    companion object {
        /**
         * The external storage path with a trailing separator; stripRootDir removes it from
         * directory paths before they are split.
         */
        private val rootDir by lazyNone { Environment.getExternalStorageDirectory().absolutePath + File.separator }
    }
}
