package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

/**
 * Thread-safe in-memory list of the items cached for one server.
 */
open class CachedList {
    /**
     * Stays null until the first add. Every method treats null as empty.
     */
    private var items: MutableList<Any?>? = null

    @Synchronized
    fun snapshot(): List<Any?> {
        return items?.let { ArrayList(it) } ?: listOf()
    }

    @Synchronized
    fun addIfAbsent(item: Any?){
        // Null items are never stored.
        if (item == null) return
        items.run {
            // A new list already holds the item, so the contains check below skips it.
            items = this ?: mutableListOf(item)
            items?.let {
                if (!items!!.contains(item))
                    items!!.add(item)
            }
        }
    }

    @Synchronized
    fun addAll(list: Collection<Any?>?){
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
    fun remove(item: Any?){
        items?.let {
            if(item == null) return
            it.remove(item)
        }
    }
}
