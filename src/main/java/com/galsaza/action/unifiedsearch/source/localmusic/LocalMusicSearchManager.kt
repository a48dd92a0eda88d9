/*
 * Searches the device's local music library by artist, album or song title and returns the matches
 * as one search result. For each query, search moves the work to an RxJava io thread, and
 * buildSearchResult picks one of three search methods by the item's type. Each method lists audio
 * items from MediaLibraryUtils, keeps case-insensitive keyword matches, and sorts them by
 * uppercase pinyin that cachePinyin stores in the shared pinyinCache just before sorting.
 * openSourceDetail handles a tapped result card, either queueing songs for playback or opening an
 * artist or album detail page.
 */
package com.galsaza.action.unifiedsearch.source.localmusic

import androidx.fragment.app.Fragment
import audio.SourceConstants
import callback2.DataCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.model.AlbumInfo
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicAlbumDetails
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicArtistDetails
import converter.LocalAlbumMapper
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import org.lanvalia.mediaserver.MediaLibraryUtils
import org.lanvalia.mediaserver.MusicSplitPageItem
import pinyin.PinyinUtils
import search.SearchItem2
import search.SearchResult2

/**
 *- 本地音乐搜索, 关键字对应匹配的专辑、演唱者、歌曲名
 */
class LocalMusicSearchManager private constructor() : UnifiedSearchSource() {
    companion object {
        /**
         * Single eagerly created instance; with the constructor private, getInstance is the only
         * way to reach it.
         */
        private val instance = LocalMusicSearchManager()
        /**
         * Maps an original artist, album or title string to its uppercase pinyin. It is shared by
         * all searches and comparators, and it is concurrent so that searches on io threads can
         * write to it at the same time. Entries are only added, never removed.
         */
        val pinyinCache = ConcurrentHashMap<String, String>()

        fun getInstance(): LocalMusicSearchManager {
            return instance
        }
    }

    /**
     * Type 3 searches artists, 2 searches albums and 5 searches song titles. Any other type leaves
     * resultAlbumList null, and that null is passed straight to the mapper.
     */
    private fun buildSearchResult(searchItem: SearchItem2): SearchResult2 {
        val searchType = searchItem.type

        var resultAlbumList: List<AlbumInfo>? = null
        when (searchType) {
            3 -> {
                resultAlbumList = searchByArtist(searchItem)
            }

            2 -> {
                resultAlbumList = searchByAlbum(searchItem)
            }

            5 -> {
                resultAlbumList = searchByTitle(searchItem)
            }
        }

        val resultPlayList = LocalAlbumMapper.toMusicList(searchItem, resultAlbumList)
        return SearchResult2().apply {
            source = SourceConstants.localMusic
            musicList = resultPlayList
        }
    }

    /**
     * 按《专辑名》模糊搜索
     */
    private fun searchByAlbum(searchItem: SearchItem2): List<AlbumInfo> {
        val resultAlbumList: MutableList<AlbumInfo> = ArrayList()
        // An empty keyword returns an empty list without querying the media library.
        if (searchItem.keyword.isEmpty()) {
            return resultAlbumList
        }
        val pageItem = MusicSplitPageItem(1)
        val result = MediaLibraryUtils.listAudioItems(pageItem)
        // The page item's classify value decides which field cachePinyin converts. This must run
        // before sorting so that the comparator finds cached pinyin instead of falling back to the
        // raw string.
        val resultClassify = pageItem.classify
        // 中文转化成拼音
        cachePinyin(resultClassify, result)
        val resultList = ArrayList<AlbumInfo>()
        for (album in result) {
            // Case-insensitive substring match, so the keyword "love" keeps an album named
            // "Lovesong"; entries with a null album are skipped.
            if (album.album != null && album.album.contains(searchItem.keyword, true)) {
                resultList.add(album)
            }
        }

        // 中文按拼音排序
        val itemList = resultList.sortedWith(AlbumComparator())

        for (album in itemList) {
            // Overwrites title with the album name so that the result card shows the album rather
            // than a song.
            album.title = album.album
            resultAlbumList.add(album)
        }
        return resultAlbumList
    }

    /**
     * 按《演唱者》模糊搜索
     */
    private fun searchByArtist(searchItem: SearchItem2): List<AlbumInfo> {
        val resultAlbumList: MutableList<AlbumInfo> = ArrayList()
        if (searchItem.keyword.isEmpty()) {
            return resultAlbumList
        }
        val pageItem = MusicSplitPageItem(0)
        val result = MediaLibraryUtils.listAudioItems(pageItem)
        val resultClassify = pageItem.classify
        // 中文转化成拼音
        cachePinyin(resultClassify, result)
        val resultList = ArrayList<AlbumInfo>()
        for (album in result) {
            // Same case-insensitive match as the album search, applied to the artist; entries with
            // a null artist are skipped.
            if (album.artist != null && album.artist.contains(searchItem.keyword, true)) {
                resultList.add(album)
            }
        }

        // 中文按拼音排序
        val itemList = resultList.sortedWith(ArtistComparator())

        for (album in itemList) {
            // Title is replaced with the artist name for display.
            album.title = album.artist
            resultAlbumList.add(album)
        }
        return resultAlbumList
    }

    /**
     * 按《歌曲名》模糊搜索
     */
    private fun searchByTitle(searchItem: SearchItem2): List<AlbumInfo> {
        val resultAlbumList: MutableList<AlbumInfo> = ArrayList()
        if (searchItem.keyword.isEmpty()) {
            return resultAlbumList
        }
        val pageItem = MusicSplitPageItem(2)
        val result = MediaLibraryUtils.listAudioItems(pageItem)
        val resultClassify = pageItem.classify
        // 中文转化成拼音
        cachePinyin(resultClassify, result)
        val resultList = ArrayList<AlbumInfo>()
        for (album in result) {
            if (album.title != null && album.title.contains(searchItem.keyword, true)) {
                resultList.add(album)
            }
        }

        // 中文按拼音排序
        val itemList = resultList.sortedWith(TitleComparator())
        // Song results keep their own title unchanged.
        for (album in itemList) {
            resultAlbumList.add(album)
        }
        return resultAlbumList
    }

    /**
     * 将演唱者、专辑或歌曲名转换成大写拼音并缓存, 用于排序
     * - [resultClassify] 0: 演唱者, 1: 专辑, 2: 歌曲名
     */
    private fun cachePinyin(resultClassify: Int, resultAlbum: Collection<AlbumInfo>) {
        val locale = Locale.getDefault()
        // Builds one key per item according to classify. An unknown classify yields an empty
        // string for every item, and null fields are dropped below.
        val localKeys = resultAlbum.map {
            when (resultClassify) {
                0 -> { it.artist }
                1 -> { it.album }
                2 -> { it.title }
                else -> { "" }
            }
        }

        localKeys.filterNotNull().filter { !pinyinCache.contains(it) }.forEach {
            // An empty separator joins the syllables with no gap, and uppercasing with the default
            // locale puts every cached key in one case for comparison.
            val pinyinStr = PinyinUtils.toPinyinWithSeparator(it, "")
            val pinyin = pinyinStr
                .uppercase(locale)
            pinyinCache[it] = pinyin
        }
    }

    override fun search(searchItem: SearchItem2, callback: DataCallback) {
        val sourceType = SourceConstants.localMusic
        // The work runs on an io thread through subscribeOn. Because there is no observeOn,
        // onSuccess and onError are also called on that io thread. Any exception thrown while
        // building the result reaches onError tagged with the local music source.
        Flowable.just(searchItem)
                .map {
                    buildSearchResult(searchItem)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it, sourceType)
                })
    }

    /**
     * 搜索结果卡片点击时, 歌曲塞入播放列表并播放; 演唱者、专辑打开对应的详情页.
     * - [isPlay] 小于0时只播放第一项; 否则播放整个列表, 并作为起始位置.
     */
    fun openSourceDetail(playList: LPPlayMusicList?, isPlay: Int, fragment: Fragment?) {
        // The first entry is all that the artist and album branches and single-item play use. A
        // null playList matches no branch of the when, so the call does nothing.
        val albumInfo = playList?.list?.first()
        when (playList?.header?.headType) {
            // play
            5 -> {
                val pageSource = SourceItemBase().apply {
                    Name = SourceConstants.localMusic
                    Source = Name
                    SearchUrl = ""
                    isRadio = false
                }

                // An isPlay below zero plays only the first item at index 0. Otherwise the whole
                // list plays from index isPlay, so an isPlay of 2 starts at the third song.
                val activeIndex = if (isPlay >= 0) isPlay else 0
                val albumInfoList = if (isPlay < 0) listOf(LocalAlbumMapper.toAlbumInfo(albumInfo)) else LocalAlbumMapper.toAlbumInfoList(playList)
                PlaybackQueueHelper.playSourceList(pageSource, albumInfoList, activeIndex)
            }
            // artist
            3 -> {
                // The artist detail page is titled with the first entry's trackArtist.
                val frag = FragNormalLocalMusicArtistDetails().apply {
                    setTitle(albumInfo?.trackArtist)
                }
                FragmentNavigator.replaceFragment(fragment, frag, true)
            }
            // album
            2 -> {
                // The album detail page is titled with the first entry's albumName.
                val frag = FragNormalLocalMusicAlbumDetails().apply {
                    setTitle(albumInfo?.albumName)
                }
                FragmentNavigator.replaceFragment(fragment, frag, true)
            }
        }
    }

    /**
     * 专辑中文按拼音排序
     */
    private class AlbumComparator : Comparator<AlbumInfo> {
        override fun compare(o1: AlbumInfo, o2: AlbumInfo): Int {
            val s1 = pinyinCache[o1.album] ?: o1.album
            val s2 = pinyinCache[o2.album] ?: o2.album
            // compareValues orders a null before any non-null value; strings missing from the
            // cache compare by their raw text.
            return compareValues(s1, s2)
        }
    }

    /**
     * 演唱者中文按拼音排序
     */
    private class ArtistComparator : Comparator<AlbumInfo> {
        override fun compare(o1: AlbumInfo, o2: AlbumInfo): Int {
            val s1 = pinyinCache[o1.artist] ?: o1.artist
            val s2 = pinyinCache[o2.artist] ?: o2.artist
            // Same rule as the album comparator, keyed on the artist.
            return compareValues(s1, s2)
        }
    }

    /**
     * 歌名中文按拼音排序
     */
    private class TitleComparator : Comparator<AlbumInfo> {
        override fun compare(o1: AlbumInfo, o2: AlbumInfo): Int {
            val s1 = pinyinCache[o1.title] ?: o1.title
            val s2 = pinyinCache[o2.title] ?: o2.title
            // Same rule as the album comparator, keyed on the title.
            return compareValues(s1, s2)
        }
    }
}
