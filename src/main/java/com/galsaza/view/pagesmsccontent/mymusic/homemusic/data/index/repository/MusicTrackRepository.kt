/*
 * Serves stored music tracks per NAS server. The nested box repository selects rows whose
 * deviceUuid equals the server's uuid, and the ServerListCache base keeps caches it obtains
 * through createCache. Album, artist and genre queries go to the MusicTrackCache the base returns
 * for a server, and fall back to null, an empty collection or zero when there is none. Lookups by
 * item id skip the cache: they load the server's tracks through getItems, which rewrites host and
 * port first, then scan that list.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity_
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.BoxRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.ServerListCache
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.MusicTrackHostUtils
import utils.AppUtils2

import io.objectbox.query.QueryCondition

import java.util.stream.Collectors

class MusicTrackRepository : ServerListCache<MusicTrackEntity>(MusicTrackBox()) {

    override fun createCache(): MusicTrackCache {
        return MusicTrackCache()
    }

    /**
     * The nullable cast lets a missing cache come through as null, which each forwarding method
     * below turns into its fallback.
     */
    private fun cache(server: NasServer?) = getCache(server) as MusicTrackCache?

    // 读取曲目并更新其主机端口，无结果时返回空列表
    override fun getItems(server: NasServer?): Collection<MusicTrackEntity> {
        return MusicTrackHostUtils.updateTracksHostPort(
            server, super.getItems(mNasServer = server)
        ) ?: emptyList()
    }

    /**
     * Genre, album-list and count queries return an empty collection or 0 when the server has no
     * cache, so callers never get null from them.
     */
    fun getAllGenres(server: NasServer?): Collection<*> {
        return cache(server)?.getAllGenres() ?: emptyList<Any>()
    }

    fun getGenreCount(server: NasServer?): Int {
        return cache(server)?.getGenreCount() ?: 0
    }

    /**
     * The key, artist/album and genre lookups here return null when the server has no cache, so
     * callers must handle null as well as an empty collection.
     */
    fun getAlbumsByKey(server: NasServer?, key: String?): Collection<*>? {
        return cache(server)?.getAlbumsByKey(key)
    }

    fun getArtistsByKey(server: NasServer?, key: String?): Collection<*>? {
        return cache(server)?.getArtistsByKey(key)
    }

    fun getTracksByArtistAndAlbum(server: NasServer?, artist: String?, album: String?): Collection<*>? {
        return cache(server)?.getTracksByArtistAndAlbum(artist, album)
    }

    fun getTracksByGenre(server: NasServer?, genre: String?): Collection<*>? {
        return cache(server)?.getTracksByGenre(genre)
    }

    // 按映射记录查找对应曲目，未找到的曲目被丢弃
    fun getTracksForMappers(server: NasServer?, mapperList: Collection<MapperEntity>): Collection<MusicTrackEntity?> {
        // A null server or an empty mapper list returns at once, before any tracks are loaded or
        // rewritten.
        if (server == null || AppUtils2.isEmpty(mapperList)) {
            return emptyList()
        }

        val trackList = getItems(server)
        if (AppUtils2.isEmpty(trackList)) {
            return emptyList()
        }

        // Each mapper triggers a linear scan of the whole track list, so 3 mappers over 100 tracks
        // check up to 300 entries. Results follow mapperList order, and a track named by two
        // mappers appears twice.
        return mapperList.stream()
            .map { mapper -> findInCollection(trackList, mapper.musicTrackId) }
            .filter { track -> track != null }
            .collect(Collectors.toList())
    }

    fun getAlbumByTitle(server: NasServer?, title: String?): ContainerItem? {
        return cache(server)?.getAlbumByTitle(title)
    }

    fun getAllAlbums(server: NasServer?): Collection<*> {
        return cache(server)?.getAllAlbums() ?: emptyList<Any>()
    }

    fun getArtistAlbumList(server: NasServer?, artist: String?): Collection<*>? {
        return cache(server)?.getArtistAlbums(artist)
    }

    fun getAlbumCount(server: NasServer?): Int {
        return cache(server)?.getAlbumCount() ?: 0
    }

    fun getArtistByTitle(server: NasServer?, title: String?): ContainerItem? {
        return cache(server)?.getArtistByTitle(title)
    }

    fun getAllArtists(server: NasServer?): Collection<*> {
        return cache(server)?.getAllArtists() ?: emptyList<Any>()
    }

    fun getArtistCount(server: NasServer?): Int {
        return cache(server)?.getArtistCount() ?: 0
    }

    fun findTrackByItemId(server: NasServer?, itemId: String): MusicTrackEntity? {
        if (server == null || AppUtils2.isEmpty(itemId)) {
            return null
        }

        val trackList = getItems(server)
        // Only the first track whose itemId matches is returned, and later duplicates are ignored.
        return when (AppUtils2.isEmpty(trackList)) {
            true -> null
            else -> trackList.stream().filter { track ->
                itemId == track.itemId
            }.findFirst().orElse(null)
        }
    }

    /**
     * Bound to the HomeMusicClient box for MusicTrackEntity, so every server query reads from that
     * box, narrowed by deviceUuid.
     */
    class MusicTrackBox : BoxRepository<MusicTrackEntity>(HomeMusicClient.getBox(MusicTrackEntity::class.java)) {
        override fun queryCondition(server: NasServer): QueryCondition<MusicTrackEntity> {
            return MusicTrackEntity_.deviceUuid.equal(server.uuid)
        }
    }

    companion object {

        /**
         * Uses the same first-match scan as findTrackByItemId, but an empty collection or empty
         * itemId returns null without scanning.
         */
        private fun findInCollection(collection: Collection<MusicTrackEntity>, itemId: String): MusicTrackEntity? {
            return when (!AppUtils2.isEmpty(collection) && !AppUtils2.isEmpty(itemId)) {
                true -> collection.stream().filter { trackEntity ->
                    itemId == trackEntity.itemId
                }.findFirst().orElse(null)

                else -> null
            }
        }
    }
}
