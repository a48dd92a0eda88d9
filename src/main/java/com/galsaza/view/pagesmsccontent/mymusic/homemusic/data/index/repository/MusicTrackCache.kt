package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.AlbumFactory
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.ArtistFactory
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.CachedList
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.GenreFactory

/**
 * 音乐曲目缓存类
 * 主要负责音乐曲目的缓存管理和数据转换
 */
class MusicTrackCache : CachedList<MusicTrackEntity>() {
    // 延迟初始化专辑工厂类
    private val albumFactory: AlbumFactory by lazy {
        // Each factory is built once, on first use, from whatever snapshot() returns at that
        // moment, and is reused by every later call. A null snapshot gives an empty list.
        AlbumFactory(snapshot() ?: emptyList())
    }
    // 延迟初始化艺术家工厂类
    private val artistFactory: ArtistFactory by lazy {
        // Built independently of the album factory, so touching artist getters never builds
        // albums.
        ArtistFactory(snapshot() ?: emptyList())
    }
    // 延迟初始化流派工厂类
    private val genreFactory: GenreFactory by lazy {
        GenreFactory(snapshot() ?: emptyList())
    }

    /**
     * 根据标题获取专辑
     * @param title 专辑标题
     * @return ContainerItem 或 null
     */
    fun getAlbumByTitle(title: String?): ContainerItem? {
        return albumFactory.findByTitle(title)
    }

    /**
     * 获取所有专辑
     * @return Collection<*> 所有专辑集合
     */
    fun getAllAlbums(): Collection<*> {
        return albumFactory.allItems
    }

    /**
     * 获取指定艺术家的专辑列表
     * @param name 艺术家名称
     * @return Collection<*> 专辑集合
     */
    fun getArtistAlbums(name: String?): Collection<*> {
        return artistFactory.getAlbumList(name)
    }

    /**
     * 获取专辑总数
     * @return Int 专辑数量
     */
    fun getAlbumCount(): Int {
        return albumFactory.contentHash
    }

    /**
     * 根据标题获取艺术家
     * @param title 艺术家标题
     * @return ContainerItem 或 null
     */
    fun getArtistByTitle(title: String?): ContainerItem? {
        return artistFactory.findByTitle(title)
    }

    /**
     * 获取所有艺术家
     * @return Collection<*> 所有艺术家集合
     */
    fun getAllArtists(): Collection<*> {
        return artistFactory.allItems
    }

    /**
     * 获取艺术家总数
     * @return Int 艺术家数量
     */
    fun getArtistCount(): Int {
        return artistFactory.contentHash
    }

    /**
     * 获取所有流派
     * @return Collection<*> 所有流派集合
     */
    fun getAllGenres(): Collection<*> {
        return genreFactory.getAllItems()
    }

    /**
     * 获取流派总数
     * @return Int 流派数量
     */
    fun getGenreCount(): Int {
        return genreFactory.getAllCount()
    }

    /**
     * 根据键获取专辑
     * @param key 键值
     * @return Collection<*> 专辑集合
     */
    fun getAlbumsByKey(key: String?): Collection<*> {
        return albumFactory.getItemsByKey(key)
    }

    /**
     * 根据键获取艺术家
     * @param key 键值
     * @return Collection<*> 艺术家集合
     */
    fun getArtistsByKey(key: String?): Collection<*> {
        return artistFactory.getItemsByKey(key)
    }

    /**
     * 根据艺术家和专辑获取音乐曲目
     * @param artist 艺术家名称
     * @param album 专辑名称
     * @return Collection<*> 音乐曲目集合
     */
    fun getTracksByArtistAndAlbum(artist: String?, album: String?): Collection<*> {
        // Track lookup by artist and album goes through the artist factory, not the album factory.
        return artistFactory.getMusicTrackList(artist, album)
    }

    /**
     * 根据流派获取音乐曲目
     * @param genre 流派名称
     * @return Collection<*> 音乐曲目集合
     */
    fun getTracksByGenre(genre: String?): Collection<*> {
        // Genre track lookups use the genre factory, built on first use like the others.
        return genreFactory.getTracksByGenre(genre)
    }
}
