/*
 * Gathers the Veltabex helpers used by the pages. It converts AlbumInfo lists into an
 * LPPlayMusicList with a Veltabex header for playback. It reads and writes sort orders, the
 * display setting and per-id shuffle flags in the "veltabex_sort_data" preferences. It also routes
 * a tapped item by its itemType, either to a detail, favorites or playlist fragment through
 * FragmentNavigator, or to PlaybackManager. In alarm mode it sends the item to the fragment's
 * selectAlarmTrack instead. These helpers keep no state of their own; every setting is read from
 * preferences on each call.
 */
package com.galsaza.view.pagesmsccontent.veltabex.utils

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.detail.artist.FragVeltabexArtistDetail
import com.galsaza.view.pagesmsccontent.veltabex.detail.artist.NestedVeltabexMusicList
import com.galsaza.view.pagesmsccontent.veltabex.options.favorites.FragVeltabexFavorites
import com.galsaza.view.pagesmsccontent.veltabex.options.playlist.FragOptionsPlaylist
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexApiUrls
import app.veltabex.VeltabexPlayerConfig
import app.pririlor.VeltabexHelper
import app.playback.PlaybackManager
import v4.AppContext
import p9.ThreadUtils2
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

object VeltabexPlayHelper {

    /**
     * 将AlbumInfo转换为QobuzPlayItem
     */
    private fun toPlayItem(info: AlbumInfo?): VeltabexPlayItem {
        // A null info still gives an item, with its fields left at their defaults, so the caller
        // never receives null.
        val playItem = VeltabexPlayItem()
        info?.run {
            playItem.trackName = title
            playItem.trackArtist = artist
            playItem.artistId = Singer_ID.toString()
            playItem.albumName = album
            playItem.albumId = AlbumId
            playItem.trackImage = albumArtURI
            playItem.trackId = song_id.toString()
            playItem.trackUrl = playUri
        }

        return playItem
    }

    /***
     * 将AlbumInfo集合转换为LPPlayMusicList
     * */
    @JvmStatic
    fun toPlayMusicList(list: List<AlbumInfo?>?): LPPlayMusicList {
        val musicList = LPPlayMusicList()
        musicList.account = VeltabexApi.getAccount()

        val header = VeltabexPlayHeader()
        header.mediaSource = "Veltabex"
        header.quality = VeltabexHelper.getRequestQuality()
        // If the request quality is empty, the player config's quality is used as a string
        // instead.
        if (TextUtils.isEmpty(header.quality)) {
            // 播放器的质量
            header.quality = VeltabexPlayerConfig.getInstance().getQuality().toString()
        }
        musicList.header = header

        // 填充音乐列表
        val playList: MutableList<LPPlayItem> = ArrayList()

        list?.run {
            for (info in this) {
                info?.run {
                    // headTitle is overwritten for each non-null entry, so it ends up as the title
                    // of the last one. Null entries are skipped. For example, [a, null, b] gives
                    // two play items and b's title.
                    header.headTitle = title
                    playList.add(toPlayItem(this))
                }
            }
        }
        musicList.list = playList

        return musicList
    }


    @JvmStatic
    fun getArtistReleasesOrder(): String {
        // Only a stored order of 5 selects "relevant". The default for this key, 1 from
        // getSortOrder, and any other value give "release_date".
        return if (getSortOrder("veltabex_artist_releases_order") == 5) {
            "relevant"
        } else
            "release_date"
    }

    @JvmStatic
    fun getDisplaySettings(): Int {
        var setting: Int = SortPrefs.getInt(
            WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
            "veltabex_display_settings"
        )

        // Any negative stored value is clamped to 0, so callers always get a value of 0 or more.
        if (setting < 0) {
            setting = 0
        }
        return setting
    }

    /**
     * 获取排序规则
     */
    @JvmStatic
    fun getSortOrder(type: String): Int {
        var order: Int = SortPrefs.getInt(
            WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
            type
        )

        // A negative stored value counts as unset and is replaced by a per-key default: 2 for
        // favorite albums or artists, 1 for artist releases, and 0 for any other key.
        if (order < 0) {
            order = when {
                "veltabex_favorite_albums_order" == type
                        || "veltabex_favorite_artists_order" == type -> {
                    2
                }
                "veltabex_artist_releases_order" == type -> {
                    1
                }
                else -> {
                    0
                }
            }
        }
        return order
    }

    @JvmStatic
    fun setDisplaySettings(setting: Int) {
        SortPrefs.putInt(
            WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
            "veltabex_display_settings",
            setting
        )
    }

    /**
     * 设置排序规则
     */
    @JvmStatic
    fun setSortOrder(type: String?, order: Int) {
        SortPrefs.putInt(
            WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE), type, order
        )
    }

    fun isShuffleEnabled(id: String?): Boolean {
        // A null or empty id is never shuffled. State is kept per id under "veltabex_shuffle_state:"
        // plus the id.
        return if (TextUtils.isEmpty(id)) {
            false
        } else SortPrefs.getBoolean(
            WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
            "veltabex_shuffle_state:" + id
        )
    }

    fun setShuffleEnabled(id: String?, isShuffle: Boolean) {
        if (TextUtils.isEmpty(id)) {
            return
        }

        // Only true is stored. Turning shuffle off removes the key, so isShuffleEnabled then reads
        // whatever getBoolean gives for a missing key.
        if (isShuffle) {
            SortPrefs.putBoolean(
                WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
                "veltabex_shuffle_state:" + id,
                true
            )

        } else {
            SortPrefs.remove(
                WAApplication.instance.getSharedPreferences("veltabex_sort_data", Context.MODE_PRIVATE),
                "veltabex_shuffle_state:" + id
            )
        }
    }


    /**
     * 打开专辑详情
     */
    private fun openReleaseDetail(fragment: Fragment?, release: VeltabexNewReleasesItem) {
        // When version 19 is supported, it opens the artist page with an item built from the
        // release's artist fields. That item has itemType 3, the same type openPlayItem routes to
        // the artist detail. Otherwise it opens FragVeltabexDetail in artist mode with the release
        // itself.
        if (VeltabexHelper.isVersion19Supported()) {
            val f = FragVeltabexArtistDetail()
            val item = VeltabexPlayItem()
            item.trackName = release.artist_name
            item.trackId = release.artist_id
            item.itemType = 3
            item.trackImage = release.image_large
            f.setPlayItem(item)
            FragmentNavigator.replaceFragment(fragment, f, true)

        } else {
            val detail = FragVeltabexDetail()
            detail.setArtistMode(true)
            detail.setCurrentItem(release)
            FragmentNavigator.replaceFragment(fragment, detail, true)
        }
    }

    /**
     * 打开播放项
     */
    fun openPlayItem(fragment: Fragment?, list: LPPlayMusicList?, index: Int) {
        // Only a NestedVeltabexMusicList is handled. Other lists, a null item list, an index out
        // of range (getOrNull returns null) and items that are not VeltabexPlayItem all do
        // nothing.
        if (list is NestedVeltabexMusicList) {
            val playItems = list.list
            if (playItems != null) {
                val item = playItems.getOrNull(index)
                if (item != null && item is VeltabexPlayItem) {
                    val data = item
                    when (data.itemType) {
                        3 -> {
                            val detail = FragVeltabexArtistDetail()
                            detail.setPlayItem(item)
                            FragmentNavigator.replaceFragment(fragment, detail, true)
                        }
                        5 -> {
                            // In alarm mode the track goes to selectAlarmTrack instead of playing.
                            // This happens only from a FragVeltabexBase, and a header that is not a
                            // VeltabexPlayHeader still sends an empty source item.
                            if (AppContext.useSelectedDevice) {
                                if (fragment is FragVeltabexBase) {
                                    val fragBase = (fragment as? FragVeltabexBase)!!
                                    val sourceItem: SourceItemBase = SourceItemBase()
                                    val header = list.header
                                    if (header != null) {
                                        if (header is VeltabexPlayHeader) {
                                            sourceItem.Source = "Veltabex"
                                            // Name的命名如下: 歌单名-歌曲名称
                                            sourceItem.Name = header.fatherPlayItem?.trackName + "-" + data.trackName
                                            // The search URL is built from the parent item's
                                            // trackId, not from the tapped track.
                                            sourceItem.SearchUrl = VeltabexApiUrls.buildSearchUrl(header.fatherPlayItem?.trackId)
                                            sourceItem.PicUrl = data.trackImage
                                            // 真正要播放的歌曲集, 注意 每次传的是父类的ID，而且集合是一个使用父类创建的新集合，内容就一个父类
                                            sourceItem.PlaySection = header.playSection
                                            sourceItem.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality()
                                            sourceItem.requestQuality = VeltabexHelper.getRequestQuality()
                                            // 歌曲索引从1开始
                                            sourceItem.LastPlayIndex = (index + 1).toString()
                                        }
                                    }

                                    fragBase.selectAlarmTrack(sourceItem)

                                }
                            } else {
                                // Playback gets a new list rather than the tapped list. Its only
                                // entry is the parent item, its index is the tapped position, and
                                // the track to play is named by data.trackId. If the header is not
                                // a VeltabexPlayHeader, the new header keeps its defaults and no
                                // entries are set.
                                val playbackManager = PlaybackManager.getInstance()
                                val activity: FragmentActivity? = fragment?.getActivity()
                                // 创建一个播放列表的副本
                                val musicList = LPPlayMusicList()
                                // 赋值播放列表
                                val header = VeltabexPlayHeader()
                                val headerTmp = list.header
                                if (headerTmp != null) {
                                    if (headerTmp is VeltabexPlayHeader) {
                                        header.headTitle = headerTmp.fatherPlayItem?.trackName
                                        header.headId = headerTmp.fatherPlayItem?.trackId
                                        header.mediaSource = "Veltabex"
                                        header.headType = 3
                                        header.searchUrl = VeltabexApiUrls.buildSearchUrl(header.headId)
                                        // 真正要播放的歌曲集, 注意 每次传的是父类的ID，而且集合是一个使用父类创建的新集合，内容就一个父类
                                        header.playSection = headerTmp.playSection
                                        header.headId = headerTmp.fatherPlayItem?.trackId
                                        // 播放列表集合（对应的歌曲）
                                        musicList.list = listOf(headerTmp.fatherPlayItem)
                                    }
                                }
                                musicList.header = header

                                // The account is copied from the tapped list so playback uses the
                                // same account.
                                musicList.account = list.account
                                // 当前播放索引
                                musicList.index = index

                                // 播放
                                playbackManager.play(activity, musicList, data.trackId)
                            }
                        }
                        else -> {
                            // 具体专辑(没有artist && track)
                            val detail = FragVeltabexDetail()
                            // This branch covers every itemType other than 3 and 5. The converted
                            // album is passed on only when it is a VeltabexNewReleasesItem;
                            // otherwise the detail page opens without a current item.
                            val albumInfo = data.convertToAlbum()
                            if (albumInfo != null && albumInfo is VeltabexNewReleasesItem) {
                                detail.setCurrentItem(albumInfo)
                            }
                            FragmentNavigator.replaceFragment(fragment, detail, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * 跳转到奇珀收藏夹页面
     */
    fun openFavorites(fragment: Fragment?, item: VeltabexPlayItem?) {
        var favoriteType = ""

        if (item == null) {
            return
        }

        // itemType 1 opens the playlist options page and returns early. Types 2, 3 and 5 choose
        // the albums, artists and tracks favorites pages. Any other type still opens the favorites
        // page, with favoriteType left at its initial value.
        if (1 == item.itemType) {

            val playlistFragment = FragOptionsPlaylist()
            FragmentNavigator.replaceFragment(fragment, playlistFragment, true)
            return

        } else if (2 == item.itemType) {
            favoriteType = "favorite_page_type_albums"

        } else if (3 == item.itemType) {
            favoriteType = "favorite_page_type_artists"

        } else if (5 == item.itemType) {
            favoriteType = "favorite_page_type_tracks"
        }

        val favoritesFragment = FragVeltabexFavorites()
        favoritesFragment.setFavoriteType(favoriteType)
        FragmentNavigator.replaceFragment(fragment, favoritesFragment, true)
    }

    /**
     * 跳转到新专辑页面
     */
    fun openNewRelease(fragment: Fragment?, item: VeltabexNewReleasesItem?) {
        if (item == null) {
            return
        }

        // A null item returns before anything is posted. Otherwise the navigation is handed to
        // ThreadUtils2.post instead of running inline.
        ThreadUtils2.post(Runnable {
            openReleaseDetail(fragment, item)
        })
    }

}
