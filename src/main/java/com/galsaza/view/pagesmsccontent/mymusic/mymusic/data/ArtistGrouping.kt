/*
 * Groups song records by artist through the base factory's hooks. Each item's id and title come
 * from its artist field, its type is 3 and its own subtitle is empty. Every hook casts its Any
 * argument to LocalMusicAlbumInfo, so the list must hold only such records.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.model.localmusic.LocalMusicAlbumInfo
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem

/**
 * Grouping several local music songs to artist.
 *
 * @param allItems all songs.
 */
class ArtistGrouping(allItems: List<Any>) : AlbumContainerFactory(allItems) {
    override fun createContainer(itemList: List<Any>): ContainerItem {
        val container = super.createContainer(itemList)
        // This runs after the base container is built, so it replaces any subtitle that call set
        // with the group's size; an artist with three records shows "3".
        container.subTitle = ObjectUtils.sizeOf(itemList).toString()
        return container
    }

    override fun getItemId(item: Any): String {
        return keyOf(item as LocalMusicAlbumInfo)
    }

    override fun getItemType(item: Any, itemList: List<Any>): Int {
        return levelOf(item as LocalMusicAlbumInfo, itemList)
    }

    override fun getSubTitle(item: Any, itemList: List<Any>): String {
        return subtitleOf(item as LocalMusicAlbumInfo, itemList)
    }

    override fun getTitle2(item: Any, itemList: List<Any>): String {
        return displayOf(item as LocalMusicAlbumInfo, itemList)
    }

    protected fun keyOf(first: LocalMusicAlbumInfo): String = first.artist

    protected fun levelOf(first: LocalMusicAlbumInfo, itemList: List<Any>): Int {
        return 3
    }

    protected fun displayOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        return first.artist
    }

    protected fun subtitleOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        return ""
    }
}
