/*
 * Wraps SMB client work: turning failures into text, resolving host names, logging in, listing
 * shares and directory entries, reading a playlist file from a share and parsing its segments, and
 * running host discovery. listShares calls login and then getShareList on the object returned by
 * getDsm(). parseHlsPlaylist first reads the whole file with readFileText, then hands those bytes
 * to the HLS parser. During discovery, HostDiscoveryListener keeps the getSmbList() map, keyed by
 * SMBHostEntity.identity, in step with entry events and sends a copy of its values to
 * HostListCallback after each one. stopDiscovery2 empties that same map.
 */
package com.zentalia.wiimu.common.support.smb

import android.net.Uri
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2CreateOptions
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.mssmb2.SMBApiException
import com.hierynomus.smbj.common.SMBRuntimeException
import com.zentalia.wiimu.common.support.smb.model.SMBFolderListEntity
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import com.zentalia.lpmdpkit.utils.JsonUtils
import jcifs.netbios.NbtAddress
import com.hierynomus.smbj.share.DiskShare
import app.smb.SmbConnector
import open.android.lib.dsm.Dsm
import s9.isNullOrEmpty
import java.io.ByteArrayInputStream
import java.net.ConnectException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets

object SmbHelper {

    /**
     * Short label for a failure: for SMBApiException the string form of its status, otherwise the
     * runtime class's simple name, which is null for anonymous classes and then falls back to
     * "Unexpected Error".
     */
    @JvmStatic
    fun failureMessage(failure: Throwable): String {
        return when(failure) {
            is SMBApiException -> failure.status.toString()
            else -> failure::class.simpleName ?: "Unexpected Error"
        }
    }

    /**
     * SMBApiException is tested first because in smbj it is a subclass of SMBRuntimeException and
     * would otherwise get the timeout text; the verbose flag only affects that first case.
     */
    @JvmStatic
    fun failureDescription(failure: Throwable, verbose: Boolean): String {
        return when {
            failure is SMBApiException -> failure.getErrorMessage(verbose)
            failure is SMBRuntimeException
                    || failure is SocketTimeoutException -> "Connection Timed Out"
            failure is UnknownHostException -> "Hostname Error"
            failure is ConnectException -> "Connection Failed"
            else -> "Unexpected Error"
        }
    }

    /**
     * The whole login is delegated to SmbConnector; the Pair is star-projected, so callers must
     * cast its elements themselves.
     */
    fun loginShare(ip: String, folderName: String, userName: String, password: String): Pair<*, *> {
        return SmbConnector(ip, folderName, userName, password).connect()
    }

    /**
     * Returns the first address the system resolver gives, or an empty string when it gives none;
     * only UnknownHostException leads to the NetBIOS lookup below.
     */
    fun resolveHostAddress(hostName: String):String{
        var address = ""
        try {
            InetAddress.getAllByName(hostName)?.firstOrNull()?.hostAddress?.also {
                address = it
            }
        } catch (ex: UnknownHostException) {
            // When the system resolver cannot find the host, jcifs's NetBIOS name query
            // (NbtAddress.getAllByName, for the host's file server name, suffix 0x20) is tried
            // instead. Its first result supplies the address; when no host answers, it throws
            // UnknownHostException to the caller.
            NbtAddress.getAllByName(hostName, 0x20, null, null)
                ?.firstOrNull()?.inetAddress?.hostAddress?.also {
                    address = it
                }
        }
        return address
    }

    /**
     * The share list is fetched only when login returns 0. Names that are hidden or administrative
     * are dropped: ".snapshot", "$x" and "IPC$" are removed, while "Music" is kept. Returns an
     * empty list when login fails, and null when the JSON gives no entity or no data.
     */
    fun listShares(hostEntity: SMBHostEntity): List<String>? {
        val shareList = if (getDsm().login(
                hostEntity.name,
                hostEntity.userName,
                hostEntity.password
            ) == 0
        ) {
            JsonUtils.fromJson(getDsm().getShareList(), SMBFolderListEntity::class.java)?.data
                ?.filterNot {
                    it.startsWith(".")
                }?.filterNot {
                    it.startsWith("$")
                }?.filterNot {
                    it.endsWith("$")
                }
        } else {
            listOf()
        }
        return shareList
    }

    /**
     * The "*" pattern matches every entry, and the dot filter also removes the "." and ".."
     * directory entries.
     */
    fun listFiles(diskShare: DiskShare, sharePath: String): List<FileIdBothDirectoryInformation> {
        val files = diskShare.list(sharePath, "*").filterNot { it.fileName
            .startsWith(".") }
        return files
    }

    fun parseHlsPlaylist(diskShare: DiskShare, baseUrl: String, filePath: String): List<com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist.Segment> {
        val playlistData = readFileText(diskShare, filePath)
        // The early return happens only when both the base URL and the file text are empty; if
        // either has content, parsing goes ahead.
        if(baseUrl.isNullOrEmpty() && playlistData.isNullOrEmpty()){
            return emptyList()
        }
        // Parse failures, and playlists of any type other than HlsMediaPlaylist, both end as an empty list.
        return runCatching {
            val streamUri = Uri.parse(baseUrl)
            val inputStream = ByteArrayInputStream(playlistData.toByteArray(charset = StandardCharsets.UTF_8))
            val listener = HlsPlaylistParser()
            val playlist = listener.parse(streamUri, inputStream)
            return@runCatching if (playlist is com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist) playlist.segments else null
        }.getOrNull() ?: emptyList()
    }

    /**
     * The listener is installed before discovery starts. Each later entry event updates the host
     * map and reports the full list.
     */
    fun startDiscovery(listener: HostListCallback) {
        getDsm().setDiscoveryListener(HostDiscoveryListener(listener))
        getDsm().startDiscovery()
    }

    /**
     * Because the map is cleared here, a later startDiscovery begins from an empty host list.
     */
    fun stopDiscovery2() {
        getSmbList().clear()
        getDsm().stopDiscovery()
    }

    /**
     * Opens the file for read access with all sharing modes allowed and reads it in chunks of
     * 819200 bytes (200*1024*4), decoding each chunk with the platform default charset. The stream
     * and then the file are closed even when reading throws.
     */
    private fun readFileText(diskShare: DiskShare, filePath: String): String {
        val smbFile = diskShare.openFile(
            filePath,
            java.util.EnumSet.of(AccessMask.FILE_READ_DATA),
            HashSet<FileAttributes>().apply {
                this.add(FileAttributes.FILE_ATTRIBUTE_NORMAL)
            },
            SMB2ShareAccess.ALL,
            SMB2CreateDisposition.FILE_OPEN_IF,
            HashSet<SMB2CreateOptions>().apply {
                this.add(SMB2CreateOptions.FILE_RANDOM_ACCESS)
            }
        )
        val text = StringBuffer()
        try {
            val stream = smbFile.inputStream
            try {
                var len: Int
                val data = ByteArray(200 * 1024 * 4)
                while (stream.read(data, 0, data.size).also { len = it } != -1) {
                    text.append(String(data, 0, len))
                }
            } finally {
                stream.close()
            }
        } finally {
            smbFile.close()
        }
        return text.toString()
    }

    /**
     * Entries that share a name and address share one identity, so the later one replaces the
     * earlier. JSON that fails to parse is ignored.
     */
    class HostDiscoveryListener(private val listener: HostListCallback): Dsm.DiscoveryListener {
        override fun onEntryAdded(json: String) {
            JsonUtils.fromJson(json, SMBHostEntity::class.java)?.let {
                listener.onHostsUpdated(getSmbList().put(it.identity, it).let {
                    getSmbList().values.toList()
                })
            }
        }

        override fun onEntryRemoved(json: String) {
            JsonUtils.fromJson(json, SMBHostEntity::class.java)?.let {
                // Removing an identity that is not present leaves the map unchanged, but the
                // callback still fires with the current list.
                listener.onHostsUpdated(getSmbList().remove(it.identity).let {
                    getSmbList().values.toList()
                })
            }
        }

    }

}
