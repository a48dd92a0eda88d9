/*
 * Groups source items by id into ContainerItem entries, with subclasses supplying each group's id,
 * title, subtitle and type. The lazy chain drops items with empty ids and sorts the rest by id,
 * then groups them and builds one container per group. contentHash is computed during
 * construction, so the whole chain runs when an instance is created.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.factory

import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import utils.AppUtils2

abstract class AbsContainerFactory<T>(sourceItems: Collection<T>?) {

    private val originList: Lazy<List<T>> = lazyNone {
        sourceItems
            ?.asSequence()
            ?.filter { AppUtils2.isNotEmpty(getItemId(it)) }
            ?.sortedWith(Comparator { a, b ->
                compareValues(getItemId(a), getItemId(b))
            })
            ?.toList()
            .orEmpty()
    }

    /**
     * groupBy keeps the sorted order, so groups come out in ascending id order.
     */
    private val groupedItems: Lazy<Map<String, List<T>>> = lazy {
        originList.value.groupBy { getItemId(it) }
    }

    private val allContainers: Lazy<ArrayList<ContainerItem>> = lazy {
        val map = groupedItems.value
        ArrayList<ContainerItem>(map.keys.size).also { result ->
            map.entries.forEach { entry ->
                entry.value.let { items ->
                    result.add(createContainer(items))
                }
            }
        }
    }

    val allItems: Collection<ContainerItem>
        get() = allContainers.value

    val contentHash: Int = ObjectUtils.sizeOf(allItems)

    protected abstract fun getItemId(item: T): String

    protected abstract fun getSubTitle(item: T, items: List<T>): String

    protected abstract fun getTitle2(item: T, items: List<T>): String

    protected abstract fun getItemType(item: T, items: List<T>): Int

    protected open fun createContainer(itemList: List<T>): ContainerItem {
        val container = ContainerItem()
        // The first item of the group supplies the id and is passed with the whole group to each
        // hook; groupBy never yields an empty group, so first() succeeds.
        itemList.first().let { firstItem ->
            container.id = getItemId(firstItem)
            container.title = getTitle2(firstItem, itemList)
            container.itemType = getItemType(firstItem, itemList)
            container.subTitle = getSubTitle(firstItem, itemList)
        }
        return container
    }

    fun findByTitle(title: String?): ContainerItem? {
        // An empty title gives null; matching ignores case and returns the first match in id
        // order.
        return if (AppUtils2.isEmpty(title)) null
        else allItems.firstOrNull { title.equals(it.title, ignoreCase = true) }
    }

    fun getItemsByKey(id: String?): Collection<T> {
        return if (AppUtils2.isEmpty(id)) emptyList()
        else groupedItems.value[id] ?: emptyList()
    }
}
