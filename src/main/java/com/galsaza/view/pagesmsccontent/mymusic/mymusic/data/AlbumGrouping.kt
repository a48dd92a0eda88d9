package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import com.galsaza.model.localmusic.LocalMusicAlbumInfo

/**
 * Grouping several local music songs to albums.
 *
 * @param allItems all songs.
 */
class AlbumGrouping(allItems: List<Any>) : AlbumContainerFactory(allItems) {
    override fun getItemId(item: Any): String {
        // The album name is used as the item id. Any element that is not a LocalMusicAlbumInfo
        // throws ClassCastException here.
        return keyOf(item as LocalMusicAlbumInfo)
    }

    override fun getItemType(item: Any, itemList: List<Any>): Int {
        // Every album item gets level 2, whatever itemList holds. This matches type 2, which
        // LocalMusicRepository uses for albums.
        return levelOf(item as LocalMusicAlbumInfo, itemList)
    }

    override fun getSubTitle(item: Any, itemList: List<Any>): String {
        return subtitleOf(item as LocalMusicAlbumInfo, itemList)
    }

    override fun getTitle2(item: Any, itemList: List<Any>): String {
        return displayOf(item as LocalMusicAlbumInfo, itemList)
    }

    /**
     * Get the album name.
     */
    protected open fun keyOf(first: LocalMusicAlbumInfo) = first.album

    /**
     * Get the item level.
     */
    protected open fun levelOf(first: LocalMusicAlbumInfo, itemList: List<Any>): Int {
        return 2
    }

    /**
     * Get the item subtitle.
     */
    protected open fun subtitleOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        // The subtitle comes from the given song's artist, not from the rest of itemList.
        return first.artist
    }

    /**
     * Get the item display text.
     */
    protected open fun displayOf(first: LocalMusicAlbumInfo, itemList: List<Any>): String {
        return first.album
    }
}
