/*
 * Keeps an ordered list of SMB shared folders, saved as JSON under one string key and loaded
 * lazily on first use. discoverServer logs in to a share and records the returned root and IPC
 * paths. When a root path is found, it moves the server to the front, saves the list and posts a
 * SambaActionInfo event on EventBus. Network events either re-run discovery or clear the root
 * paths, and the object registers for them and starts a refresh when it is first initialized.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.data

import callback.RequestCallback
import com.zentalia.wiimu.common.support.smb.SmbHelper
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.wiimu.common.utils.broadcast.NetworkAction
import java.util.concurrent.CopyOnWriteArrayList
import smbshare.FolderPathItem
import network.NetworkEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.AppUtils2

object SMBServerRepository {

    /**
     * Removing by shared path first keeps one entry per path; an existing entry is saved twice,
     * once on removal and once after the insert.
     */
    private fun insertServerFirst(server: FolderPathItem) {
        removeServer(server.sharedFolderPath)
        serverList.add(0, server)
        saveServers()
    }

    /**
     * Returns null and writes nothing when no entry has that path.
     */
    private fun removeServer(sharedFolderPath: String): FolderPathItem? {
        val deletedServer = findServer(sharedFolderPath)
        deletedServer?.apply {
            serverList.remove(this)
            saveServers()
        }
        return deletedServer
    }

    fun getServers(): List<FolderPathItem> {
        // Returns the live list, not a copy, so later adds and removes show through it.
        return serverList
    }

    @JvmStatic
    fun isFolderEnabled(sharedFolderPath: String): Boolean {
        // An unknown path counts as disabled.
        return findServer(sharedFolderPath)?.isEnabled() ?: false
    }

    fun findServer(sharedFolderPath: String): FolderPathItem? {
        for (server in serverList) {
            if (server.sharedFolderPath == sharedFolderPath) {
                return server
            }
        }
        return null
    }

    fun deleteServer(server: FolderPathItem) {
        // The DELETE event is posted only when an entry was actually removed.
        removeServer(server.sharedFolderPath)?.let { deletedServer ->
            postEvent(SMBActionType.DELETE, deletedServer)
        }
    }

    fun discoverServer(serverInfo: FolderPathItem, callback: RequestCallback<FolderPathItem>?) {
        launchGlobal {
            try {
                // Callbacks always run as onStart, then onSuccess or onFailure, then onCompleted,
                // whether the login succeeds, returns no root path or throws an Exception.
                callback?.onStart()

                val (folderPath, ipcPath) = runWithContext {
                    SmbHelper.loginShare(
                        serverInfo.getServerUrl(true),
                        serverInfo.shareName,
                        serverInfo.userName,
                        serverInfo.password
                    )
                }
                serverInfo.setRootPath(folderPath)
                serverInfo.setIpcPath(ipcPath)

                // A login that returns a null folder path counts as a failure and leaves the
                // stored list untouched.
                if (serverInfo.rootPath != null) {
                    insertServerFirst(serverInfo)
                    insertServerFirst(serverInfo)
                    postEvent(SMBActionType.DISCOVER, serverInfo)
                    callback?.apply {
                        onSuccess(serverInfo)
                        onCompleted()
                    }
                    AppUtils2.log("SMBServerRepository.discover.success: " + serverInfo.sharedFolderPath)
                } else {
                    callback?.apply {
                        onFailure(Throwable("Folders Not Found"))
                        onCompleted()
                    }
                }
            } catch (error: Exception) {
                callback?.apply {
                    onFailure(error)
                    onCompleted()
                }
                AppUtils2.log("SMBServerRepository.discover.failure: " + serverInfo.sharedFolderPath)
            }
        }
    }

    fun discoverServers(servers: List<FolderPathItem>, callback: RequestCallback<FolderPathItem>?) {
        if (AppUtils2.isEmpty(servers)) return
        servers.forEach { server ->
            discoverServer(server, callback)
        }
    }

    fun refreshServers() {
        // Every root path is cleared first, so servers that are skipped or fail to log in end up
        // with no root path; only servers not marked discovery-disabled are retried, with no
        // callback.
        serverList.forEach { it.setRootPath(null) }
        discoverServers(serverList.filterNot { it.isDiscoveryDisabled() }, null)
    }

    // Region Private Methods
    private val serverList by lazy {
        val sharedList = AppUtils2.getString("ssamba@smb_server")
        if (AppUtils2.isNotEmpty(sharedList)) {
            // CopyOnWriteArrayList lets forEach run over a snapshot while discovery coroutines
            // insert or remove entries, without a ConcurrentModificationException.
            CopyOnWriteArrayList(JsonUtils.fromJsonList(sharedList, FolderPathItem::class.java))
        } else {
            CopyOnWriteArrayList()
        }
    }

    private fun postEvent(type: SMBActionType, server: FolderPathItem) {
        EventBus.getDefault().post(SambaActionInfo(type, server))
    }

    private fun saveServers() {
        AppUtils2.putString("ssamba@smb_server", JsonUtils.toJson(serverList))
    }
    // Endregion Private Methods

    // Region Network Events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: NetworkEvent) {
        // The empty check also keeps serverList.first() in the OFF branch from throwing.
        if (serverList.isEmpty()) return
        when (event.action) {
            NetworkAction.ON, NetworkAction.ON_NEW -> {
                refreshServers()
            }
            NetworkAction.OFF -> {
                // Clear the discovered root path of every server
                serverList.forEach { it.setRootPath(null) }

                // Notify listeners with the first server
                postEvent(SMBActionType.DISCOVER, serverList.first())
            }
            else -> {}
        }
    }
    // Endregion Network Events

    init {
        // This runs on first access of the object; the refresh forces serverList to load from
        // storage and starts discovery right away.
        EventBus.getDefault().register(this)
        refreshServers()
    }

}
