/*
 * Groups tracks into artist rows whose subtitle counts that artist's distinct named albums, and
 * drills down from an artist to album rows and then to tracks. getAlbumList feeds the artist's
 * tracks plus placeholder rows into an AlbumFactory. getMusicTrackList maps a chosen row,
 * including the two placeholder titles, back to tracks.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import utils.AppUtils2

class ArtistFactory(all: Collection<MusicTrackEntity>) :
        MusicTrackContainerFactory(all) {

    fun getAlbumList(artist: String?): Collection<ContainerItem> {
        // albums holds every track of the artist that has an album name, one entry per track
        // rather than per album.
        val albums = filterTracks(artist) { AppUtils2.isNotEmpty(it.album) }
        val tracks = mutableListOf<MusicTrackEntity>()
        tracks.addAll(albums)
        val noAlbumTrackCount = filterTracks(artist) { AppUtils2.isEmpty(it.album) }.count()
        if(noAlbumTrackCount > 0){
            // A placeholder stores its track count in the artist field. With 5 album tracks and 2
            // without an album, "Unknown Album" shows "2" and "All Songs" shows "7".
            tracks.add(0, createTrack("Unknown Album", noAlbumTrackCount.toString()))
        }
        // Inserted at index 0 after "Unknown Album", so "All Songs" ends up first and "Unknown
        // Album" second.
        tracks.add(0, createTrack("All Songs", (albums.size + noAlbumTrackCount).toString()))
        return AlbumFactory(tracks).allItems
    }

    fun getMusicTrackList(artist: String?, album: String?): Collection<MusicTrackEntity> {
        return if(album == "All Songs"){
            // artist must be non-null here, or the !! throws.
            getItemsByKey(artist!!).filterIsInstance<MusicTrackEntity>()
        }
        else if(album == "Unknown Album"){
            filterTracks(artist){ AppUtils2.isEmpty(it.album) }
        }
        else{
            filterTracks(artist){ AppUtils2.isEqual(album, it.album) }
        }
    }

    protected fun artistTitle(first: MusicTrackEntity) = first.artist ?: ""

    protected fun itemViewType(first: MusicTrackEntity, itemList: List<Any?>) = 3

    /**
     * Counts distinct non-empty album names among the artist's tracks. Albums A, A, B plus one
     * track without an album give 2.
     */
    protected fun albumCountText(first: MusicTrackEntity, itemList: List<Any?>): String =
            StringUtils.formatCount(
                    getItemsByKey(first.artist).filterIsInstance<MusicTrackEntity>().filter { AppUtils2.isNotEmpty(it.album) }.map { it.album }.distinct().size,
                    "Albums")

    override fun getItemId(o: Any?) = artistTitle(o as MusicTrackEntity)

    override fun getSubTitle(o: Any?, list: List<Any?>) = albumCountText(o as MusicTrackEntity, list)

    override fun getItemType(o: Any?, list: List<Any?>): Int {
        return itemViewType(o as MusicTrackEntity, list)
    }

    private fun filterTracks(artist: String?, predicate: (MusicTrackEntity) -> Boolean) = getItemsByKey(artist).filterIsInstance<MusicTrackEntity>().filter(predicate)

    private fun createTrack(album: String, artist: String) = MusicTrackEntity().apply {
        this.album = album
        this.artist = artist
    }
}
