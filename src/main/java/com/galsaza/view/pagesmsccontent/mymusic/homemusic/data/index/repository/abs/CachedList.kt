/*
 * Holds a list that is created on the first add and changed only through its synchronized methods.
 * snapshot returns a copy, so callers iterate without holding the lock, and a list not yet created
 * reads as empty.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

/**
 * Thread-safe in-memory list of the items cached for one server.
 */
open class CachedList<T> {
    private var items: MutableList<T>? = null

    @Synchronized
    fun snapshot(): List<T> {
        return items?.let { ArrayList(it) } ?: listOf()
    }

    @Synchronized
    fun addIfAbsent(item: T?){
        if (item == null) return
        // The first non-null item creates the list with that item in it, and the contains check
        // then skips it, so duplicates are never stored. addAll does no such check.
        items.run {
            items = this ?: mutableListOf(item)
            items?.let {
                if (!items!!.contains(item))
                    items!!.add(item)
            }
        }
    }

    @Synchronized
    fun addAll(list: Collection<T>?){
        if(list == null) return
        items.run {
            if (this == null) items = ArrayList(list) else this.addAll(list)
        }
    }

    @Synchronized
    fun clear(): Unit? = items?.let {
        it.clear()
    }

    @Synchronized
    fun remove(item: T?){
        items?.let {
            if(item == null) return
            it.remove(item)
        }
    }
}
