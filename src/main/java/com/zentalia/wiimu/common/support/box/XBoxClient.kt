/*
 * Keeps a single process-wide cache of BoxStore instances, keyed by string and held through soft
 * references, and closes them on request. closeAllBoxStores reaches the cache through a holder
 * object that is initialized on first access.
 */
package com.zentalia.wiimu.common.support.box

import io.objectbox.BoxStore
import java.lang.ref.SoftReference

object XBoxClient {
    internal class BoxStoreCache private constructor() {
        /**
         * Soft references let the garbage collector reclaim stores, so get() can return null.
         */
        private val sBoxStoreCache: MutableMap<String, SoftReference<BoxStore>> by lazy {
            HashMap<String, SoftReference<BoxStore>>()
        }

        /**
         * Treats a collected reference (null) the same as a closed store.
         */
        private fun isOpen(store: BoxStore?): Boolean {
            return store != null && !store.isClosed
        }

        fun closeAll() {
            var entry: MutableMap.MutableEntry<String, SoftReference<BoxStore>>
            val filtered: MutableMap<String, SoftReference<BoxStore>> =
                LinkedHashMap<String, SoftReference<BoxStore>>()
            val storeIterator = sBoxStoreCache.entries.iterator()

            while (storeIterator.hasNext()) {
                entry = storeIterator.next()
                // The first pass copies only the entries that are still open. The second pass
                // calls get() again with a safe call, because a store can be collected between the
                // two passes.
                if (isOpen((entry.value).get())) {
                    filtered.put(entry.key, entry.value)
                }
            }

            val openStoreIterator = filtered.entries.iterator()

            while (openStoreIterator.hasNext()) {
                entry = openStoreIterator.next()
                val store = (entry.value).get()
                store?.close()
            }

            // Clearing drops every entry, including those that were already collected or closed.
            sBoxStoreCache.clear()
        }


        companion object {
            val instance: BoxStoreCache = SingletonHolder.shared
        }

        /**
         * The store cache is created once, when instance is first read, and JVM class
         * initialization makes that creation thread-safe.
         */
        private object SingletonHolder {
            val shared = BoxStoreCache()
        }
    }

    /**
     * 关闭所有的BoxStore，释放数据库资源
     *
     */
    @JvmStatic
    fun closeAllBoxStores() {
        BoxStoreCache.instance.closeAll()
    }
}
