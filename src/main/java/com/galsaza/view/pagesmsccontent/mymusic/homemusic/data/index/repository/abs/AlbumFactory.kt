/*
 * Turns music tracks into album rows. The album key identifies each row, the album name is the
 * title, the artist is the subtitle and a positive year is the third title, and every row has item
 * type 2.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity

class AlbumFactory(all: Collection<MusicTrackEntity>) :
        MusicTrackContainerFactory(all) {

    override fun getTitle2(o: Any?, list: List<Any?>) = secondaryTitle(o as MusicTrackEntity, list)
    /**
     * A year of zero or less gives an empty third title, so 0 gives "" and 2004 gives "2004".
     */
    override fun thirdTitle(entity: MusicTrackEntity, itemList: List<Any?>) =
            entity.year.takeIf { it > 0 }?.toString() ?: ""

    override fun secondaryTitle(first: MusicTrackEntity, itemList: List<Any?>): String {
        return first.album ?: ""
    }

    protected fun itemViewType(first: MusicTrackEntity, itemList: List<Any?>) = 2

    /**
     * For the placeholder rows that ArtistFactory builds, the artist field holds a track count, so
     * the subtitle shows that count.
     */
    protected fun artistTitle(first: MusicTrackEntity, itemList: List<Any?>) =
            first.artist ?: ""

    protected fun albumKey(first: MusicTrackEntity): String = first.albumIdentity()

    override fun getItemId(o: Any?) = albumKey(o as MusicTrackEntity)

    override fun getSubTitle(o: Any?, list: List<Any?>) = artistTitle(o as MusicTrackEntity, list)

    override fun getItemType(o: Any?, list: List<Any?>): Int {
        return itemViewType(o as MusicTrackEntity, list)
    }
}
