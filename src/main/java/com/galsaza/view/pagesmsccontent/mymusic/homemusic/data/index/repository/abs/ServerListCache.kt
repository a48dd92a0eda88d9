/*
 * Keeps per-server item lists in memory in front of a BoxRepository, keyed by server uuid. Each
 * list is loaded from dao.findAll on first read and held through a SoftReference, so the garbage
 * collector may drop it, and the next read then reloads it from the store. A null server makes
 * reads empty and writes do nothing.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import java.lang.ref.SoftReference

abstract class ServerListCache<T>(private val dao: BoxRepository<T>) {

    private val cacheByUuid = HashMap<String, SoftReference<CachedList<T>>>()

    open fun getItems(mNasServer: NasServer?): Collection<T> {
        val server = mNasServer
        return if (null != server) {
            getOrCreateCache(server).snapshot()
        } else {
            emptyList()
        }
    }

    @Synchronized
    private fun getOrCreateCache(server: NasServer): CachedList<T> {
        var cache = findCache(server)
        if (cache == null) {
            cache = createCache()
            cache.addAll(dao.findAll(server))
            cacheByUuid[server.uuid] = SoftReference(cache)
        }
        return cache
    }

    protected fun getCache(server: NasServer?): CachedList<T>? {
        return server?.let { getOrCreateCache(it) }
    }

    open fun getLatest(server: NasServer?): T? {
        return if (null != server) {
            dao.findUnique(server)
        } else null
    }

    open fun addItem(server: NasServer?, item: T?) {
        if (null != server) {
            dao.put(item)
            // Only a list that is already loaded is updated. When none is cached, the next read
            // rebuilds the list from dao.findAll.
            findCache(server)?.addIfAbsent(item)
        }
    }

    open fun replaceItems(server: NasServer?, list: Collection<T>?) {
        if (null != server && null != list) {
            val cache = getOrCreateCache(server)
            // Both the cache and the store are emptied and then refilled, so afterwards both hold
            // exactly the given list.
            cache.clear()
            dao.clear(server)
            dao.putAll(list)
            cache.addAll(list)
        }
    }

    /**
     * 删除服务器对应的记录
     */
    @Synchronized
    open fun removeServer(server: NasServer?) {
        if (null != server) {
            dao.clear(server)
            findCache(server)?.clear()
            cacheByUuid.remove(server.uuid)
        }
    }

    open fun removeItem(server: NasServer?, item: T?) {
        if (server != null && null != item) {
            findCache(server)?.remove(item)
            dao.remove(item)
        }
    }

    protected abstract fun createCache(): CachedList<T>

    @Synchronized
    private fun findCache(server: NasServer): CachedList<T>? {
        return cacheByUuid[server.uuid]?.get()
    }

    fun getItemCount(server: NasServer?): Int {
        // Loads the server's list first if it is not cached.
        return getItems(server).size
    }
}
