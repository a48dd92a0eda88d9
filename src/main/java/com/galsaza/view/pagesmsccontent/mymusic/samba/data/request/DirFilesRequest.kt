/*
 * Lists an SMB folder, or the segments of an HLS playlist, for a caller, and connects first when
 * the folder is not connected. Listing runs in launchInScope. The filtered and sorted result, or
 * the error, comes back to this object's own onSuccess or onFailure. Those forward it to the
 * caller's callback on launchGlobal, followed by onCompleted. The connect and listing paths share
 * retryCount, which limits timeout-driven reconnects to one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data.request

import com.zentalia.wiimu.common.support.smb.SmbHelper
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.launchInScope
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import callback.ResultCallback
import smbshare.FolderPathItem
import utils.AppUtils2
import java.util.concurrent.TimeoutException

/**
 * SMB 目录列举 + 播放列表展开。
 * 超时时重新连接并重试。
 */
class DirFilesRequest(
    private val folder: FolderPathItem,
    private val parentDir: SMBFileEntity,
    private val callback: ResultCallback<List<SMBFileEntity>>,
) : ResultCallback<List<SMBFileEntity>> {

    /**
     * Starts at 0 and rises once per listing attempt and once per failed connect. onFailure reads
     * it to allow at most one reconnect.
     */
    private var retryCount = 0

    fun startRequest() {
        if (!folder.isConnected()) {
            connectAndList(folder)
        } else {
            internalDirFiles(folder, parentDir, this)
        }
    }

    private fun connectAndList(folder: FolderPathItem) {
        SambaHelper.connectServer(folder, object : ResultCallback<FolderPathItem> {
            override fun onSuccess(data: FolderPathItem) {
                internalDirFiles(folder, parentDir, this@DirFilesRequest)
            }

            override fun onFailure(failure: Throwable) {
                retryCount++
                this@DirFilesRequest.onFailure(failure)
            }
        })
    }

    private fun internalDirFiles(
        folder: FolderPathItem,
        entity: SMBFileEntity,
        callback: ResultCallback<List<SMBFileEntity>>,
    ) {
        launchInScope {
            try {
                // Counted per listing attempt or failed connect, including the first.
                retryCount++
                val entries = listDirectory(folder, entity)
                val sorted = entries
                    .filter { !SambaHelper.ignoredFolders.contains(it.title) }
                    .sortedWith { obj1, obj2 ->
                        // 目录优先
                        val weight1 = (if (obj1.isDir()) -2 else 0) + (if (obj2.isDir()) 2 else 0)
                        // 播放列表其次
                        val weight2 = (if (obj1.isPlaylist()) -1 else 0) + (if (obj2.isPlaylist()) 1 else 0)
                        // Only sums of ±1 or ±2 decide the order; a sum of 0 or ±3 falls back to
                        // title order. Example: if obj1 is a directory and obj2 a playlist, the
                        // sum is -2 + 1 = -1, so obj1 comes first. Two plain audio files sum to 0
                        // and sort by title.
                        if (weight1 + weight2 == -2 || weight1 + weight2 == -1 || weight1 + weight2 == 1 || weight1 + weight2 == 2) {
                            weight1 + weight2
                        } else {
                            obj1.title.compareTo(obj2.title)
                        }
                    }
                callback.onSuccess(sorted)
            } catch (e: Exception) {
                // Any listing or parsing exception is routed to the same failure path, so it can
                // trigger the timeout reconnect.
                callback.onFailure(e)
            }
        }
    }

    /** 枚举真实目录或解析 HLS playlist 为分段条目。 */
    private fun listDirectory(folder: FolderPathItem, entity: SMBFileEntity): List<SMBFileEntity> {
        // A folder without a client yields an empty list, which is reported as a success.
        val client = folder.client ?: return emptyList()
        return if (entity.isPlaylist()) {
            listPlaylistEntries(folder, entity)
        } else {
            SmbHelper.listFiles(client, entity.folderPath).filter { item ->
                SambaHelper.isDirectory(item) ||
                    SambaHelper.isPlaylistFile(item) ||
                    SambaHelper.isAudioFile(item.fileName)
            }.map { SMBFileEntity(it, entity) }
        }
    }

    private fun listPlaylistEntries(folder: FolderPathItem, entity: SMBFileEntity): List<SMBFileEntity> {
        val client = folder.client!!
        // Each parsed segment path is resolved against the folder. Entries whose resolved path is
        // invalid or not audio are dropped.
        val segmentPaths = SmbHelper.parseHlsPlaylist(client, entity.smbUrl, entity.folderPath)
        return segmentPaths
            .map { SambaHelper.resolveSegment(folder, entity, it) }
            .filter { AppUtils2.isValidPath(it.path) }
            .filter { SambaHelper.isAudioFile(it.path) }
            .map { SMBFileEntity(folder, it, entity) }
    }

    override fun onSuccess(data: List<SMBFileEntity>) {
        launchGlobal {
            callback.onSuccess(data)
            callback.onCompleted()
        }
    }

    override fun onFailure(failure: Throwable) {
        // The timeout is looked for exactly four causes deep. Trace: the first listing sets
        // retryCount to 1, so a timeout there reconnects. The next listing, or a failed reconnect,
        // makes it 2, and the failure then goes to the caller.
        if (retryCount > 1 || failure.cause?.cause?.cause?.cause !is TimeoutException) {
            launchGlobal {
                callback.onFailure(failure)
                callback.onCompleted()
            }
        } else {
            connectAndList(folder)
        }
    }
}
