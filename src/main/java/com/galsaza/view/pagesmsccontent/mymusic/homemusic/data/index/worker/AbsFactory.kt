/*
 * Keeps a thread-safe cache of entries that subclasses build from content items, keyed so that
 * each key is stored once. putItems keeps the items that accepts admits, builds each one with
 * createEntry and keys it with keyOf. It stores only keys not already present and calls
 * onItemCached for each one it stores. Once the cache reaches 20000 entries, it is copied one time
 * into a larger map, and resizeCache lets subclasses grow their own maps at the same moment.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.worker

import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import utils.AppUtils2
import java.util.concurrent.ConcurrentHashMap

abstract class AbsFactory(private val capacity: Int = Int.MAX_VALUE) {
    /**
     * Replaced once by resizeCacheIfNeeded, so get, size and values always read whichever map is
     * current.
     */
    private var cache = ConcurrentHashMap<String, Any?>(20000, 1.0f)
    /**
     * Makes the growth step run at most once per instance, and clear never resets it.
     */
    private var resized = false

    protected abstract fun keyOf(item: Any?): String

    protected abstract fun accepts(item: ContentItem): Boolean

    /**
     * 创建实体
     */
    protected abstract fun createEntry(server: NasServer, parent: ContentItem, item: ContentItem): Any?

    @Synchronized
    open fun onItemCached(identity: String, o: Any?) {

    }

    /**
     * Hook called with the new capacity right after the main cache is swapped; it does nothing by
     * default.
     */
    @Synchronized
    open fun resizeCache(newCapacity: Int) {

    }

    @Synchronized
    open fun clear() {
        cache.clear()
    }

    /**
     * Returns null for any key that keyOf never produced.
     */
    operator fun get(identity: String): Any? {
        return cache[identity]
    }

    fun size(): Int {
        return cache.size
    }

    /**
     * Returns the live view of the map, not a copy; a view taken before a resize refers to the old
     * map, which is cleared afterwards.
     */
    fun values(): MutableCollection<Any?> {
        return cache.values
    }

    /**
     * 不要重写
     */
    @Synchronized
    fun putItems(server: NasServer?, parent: ContentItem?, list: List<ContentItem>?): List<Any> {
        // A null server, a null parent or an empty list gives an empty result and leaves the cache
        // untouched.
        if (server == null || parent == null || AppUtils2.isEmpty(list)) {
            return emptyList()
        }
        // Growth is checked before the batch is added, so one batch can push the size well past
        // 20000, and the switch waits for the next call.
        resizeCacheIfNeeded()
        val result = ArrayList<Any>(list?.size ?: 0)
        // The sequence is lazy, so each element reaches forEach before the next one is checked. If
        // two items in one batch both key to "a", the first is stored and returned, and the second
        // fails containsKey and is dropped.
        list!!.asSequence()
            .filter { accepts(it) }
            .map { createEntry(server, parent, it) }
            // createEntry可能返回null，跳过
            .filterNotNull()
            .filter { !cache.containsKey(keyOf(it)) }
            .forEach {
                val key = keyOf(it)
                cache[key] = it
                onItemCached(key, it)
                result.add(it)
            }
        return result
    }

    /**
     * 当条目数量超过阈值时，扩容
     */
    @Synchronized
    private fun resizeCacheIfNeeded(): Map<String, Any?> {
        if (cache.size >= 20000 && !resized) {
            AppUtils2.log("IndexWorker.AbsFactory.tryResizeCacheIfNeed.start")
            // 先回收未使用的内存
            Runtime.getRuntime().gc()

            // 扩容
            val oldCache = cache
            // Entries are copied before the old map is cleared, so none are lost.
            cache = ConcurrentHashMap(200000, 1.0f)
            cache.putAll(oldCache)
            oldCache.clear()
            // Subclasses grow their maps only after the main map has been moved, so both use the
            // same new capacity.
            resizeCache(200000)
            resized = true
            // 再次回收内存
            Runtime.getRuntime().gc()
            AppUtils2.log("IndexWorker.AbsFactory.tryResizeCacheIfNeed.end")
        }
        return cache
    }
}
