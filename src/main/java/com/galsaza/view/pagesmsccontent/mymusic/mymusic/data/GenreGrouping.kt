/*
 * Groups song records by genre through the base factory's hooks. Each item's id and title are its
 * genre_name, its type is 3 and its subtitle is empty. Unlike the artist grouping, createContainer
 * is not overridden, so containers keep the base subtitle, and every hook casts its argument to
 * LocalMusicAlbumInfo.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import com.galsaza.model.localmusic.LocalMusicAlbumInfo

/**
 * Grouping several local music songs to genre.
 *
 * @param allItems all songs.
 */
class GenreGrouping(allItems: List<Any>) : AlbumContainerFactory(allItems) {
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

    protected fun keyOf(first: LocalMusicAlbumInfo) = first.genre_name

    protected fun levelOf(first: LocalMusicAlbumInfo, itemList: List<Any>): Int {
        return 3
    }

    protected fun displayOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        return first.genre_name
    }

    protected fun subtitleOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        return ""
    }
}
