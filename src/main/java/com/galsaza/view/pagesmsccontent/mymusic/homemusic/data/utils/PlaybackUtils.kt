/*
 * Turns browsed NAS items into AlbumInfo lists and hands them to the playback queue, the alarm
 * picker, presets or the recently played record. It also holds helpers for play/pause,
 * current-track checks and song sorting. playFromBrowse is the main path: buildAlbumsWithItemIndex
 * converts the songs and finds the start index, then setAlarmContext, playAllSongs or playListAt
 * runs, and playListAt ends with saveToRecent. Most entry points return silently on null or empty
 * input. State lives outside the object, in AppContext.isRunning, DlnaDeviceUtils and the current
 * device's devInfoExt.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.AlarmSourceInfo
import com.galsaza.model.AlbumInfo
import com.galsaza.model.PresetModeItem
import com.galsaza.model.alarm.AlarmContextItem
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.alarm.AlarmMusicSelectActivity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType
import analytics.Analytics
import audio.SourceConstants
import app.playback.PlaybackManager
import app.playback.PresetUtils
import utils.AppUtils2
import v4.AppContext
import java.util.function.Predicate
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

object PlaybackUtils {
    @JvmStatic
    fun playSongs(activity: Activity, item: NasServer?, parent: ContainerItem?, list: List<LPPlayItem>?) {
        // A null server, parent or list ends the call without playing.
        item ?: return
        parent ?: return
        list ?: return
        if (AppUtils2.isEmpty(list)) return
        val container = parent.toPlayMusicList(item)
        // Only song-type items are queued; folders in the list are left out of the container.
        container.list = list.filter { NasPlayItem.isSong(it.itemType) }
        PlaybackManager.getInstance().playMusicList(activity, container)
    }

    @JvmStatic
    fun convertSongsToAlbums(itemList: List<LPPlayItem>?): List<AlbumInfo> {
        // Null or empty input gives an empty list. Otherwise non-song items are dropped and each
        // song becomes one AlbumInfo, so indices follow the filtered songs, not itemList.
        if (AppUtils2.isEmpty(itemList)) return emptyList()
        val songs = itemList!!.filter { NasPlayItem.isSong(it.itemType) }
        return songs.map { AlbumInfo.convertFromItem(it) }
    }

    @JvmStatic
    fun indexOfAlbum(itemList: List<AlbumInfo>, item: LPPlayItem?): Int {
        // Albums are matched by playUri. 0 is returned directly when convertFromItem gives null,
        // and 0 is also the default passed to findIndexOrDefault, so playback falls back to the
        // first album.
        val targetAlbum = AlbumInfo.convertFromItem(item) ?: return 0
        return ObjectUtils.findIndexOrDefault(
            itemList,
            Predicate<AlbumInfo> { album -> AppUtils2.isEqual(album.playUri, targetAlbum.playUri) },
            0
        )
    }

    @JvmStatic
    fun showAlbumDialog(activity: Activity, albumInfo: AlbumInfo) {
        // A new PlayQueueAdder is created for each call.
        PlayQueueAdder(activity).addAlbumToQueue(albumInfo)
    }

    @JvmStatic
    fun playPlaylistAt(playlist: List<LPPlayItem>, index: Int) {
        // An index outside the playlist is ignored rather than passed on.
        if (!ObjectUtils.isValidIndex(playlist, index)) return
        // The source is a non-radio UPnP source whose Source mirrors Name and whose SearchUrl is
        // empty. Playback starts at index within the given list.
        val sourceItem = SourceItemBase()
        sourceItem.Name = SourceConstants.UPNP
        sourceItem.Source = sourceItem.Name
        sourceItem.SearchUrl = ""
        sourceItem.isRadio = false
        PlaybackQueueHelper.playSourceList(sourceItem, playlist, index)
    }

    @JvmStatic
    fun buildAlbumsWithItemIndex(
        itemList: List<LPPlayItem>?,
        targetItem: LPPlayItem?,
    ): Pair<List<AlbumInfo>, Int> {
        // The index points into the song-only albums list, so it can differ from targetItem's
        // position in itemList. For example, with a folder at 0 and the target song at 1, the
        // result is 0.
        val albums = convertSongsToAlbums(itemList)
        val itemIndex = indexOfAlbum(albums, targetItem)
        return Pair(albums, itemIndex)
    }

    private fun buildAlbumsWithCount(
        itemList: List<LPPlayItem>?,
    ): Pair<List<AlbumInfo>, Int> {
        val albums = convertSongsToAlbums(itemList)
        // The second value comes from ObjectUtils.clampSize over the unfiltered itemList, not from
        // a search for a target item.
        val itemIndex = ObjectUtils.clampSize(itemList)
        return Pair(albums, itemIndex)
    }

    @JvmStatic
    fun playFromBrowse(
        activity: FragmentActivity?,
        item: NasServer?,
        containerItem: ContainerItem?,
        items: List<LPPlayItem>,
        targetItem: LPPlayItem? = null,
        isAllSongs: Boolean = false,
    ) {
        // Server and container are required, and an empty list is ignored. The album list and
        // start index built here serve the alarm and single-list branches; playAllSongs rebuilds
        // its own.
        item ?: return
        containerItem ?: return
        if (AppUtils2.isEmpty(items)) return
        val (albums, itemIndex) = buildAlbumsWithItemIndex(items, targetItem)
        // The alarm picker takes precedence over isAllSongs. Inside AlarmMusicSelectActivity the
        // choice is stored as alarm context instead of being played.
        if (activity is AlarmMusicSelectActivity) {
            setAlarmContext(activity, containerItem, item, albums, itemIndex)
        } else if (isAllSongs) {
            playAllSongs(item, containerItem, items)
        } else {
            // isAllSongs is always false on this branch, so AppContext.isRunning ends up false.
            playListAt(item, containerItem, albums, itemIndex, isAllSongs)
        }
    }

    @JvmStatic
    private fun setAlarmContext(
        activity: AlarmMusicSelectActivity?,
        item: ContainerItem?,
        server: NasServer?,
        albumList: List<AlbumInfo>?,
        itemIndex: Int,
    ) {
        if (null == activity) return
        server ?: return
        if (AppUtils2.isEmpty(albumList)) return
        if (!ObjectUtils.isValidIndex(albumList, itemIndex)) return
        // The alias is the album title, " - ", then the container title, e.g. "Blue - Jazz". It
        // names both the source and the alarm content.
        val alias: String = albumList?.getOrNull(itemIndex)?.title + " - " + item?.title
        val source = server.toSourceItemBase()
        source.Name = alias
        // The whole album list goes into the alarm source; the chosen position travels separately
        // in presetIndex.
        val sourceInfo = AlarmSourceInfo(source, albumList)
        val content = AlarmContextItem(
            "UPnPServer",
            sourceInfo
        )
        content.name = alias
        // presetIndex is one-based, so album index 0 is stored as 1.
        content.presetIndex = itemIndex + 1
        activity.onContextSelected(content)
    }

    @JvmStatic
    private fun playListAt(
        item: NasServer?,
        containerItem: ContainerItem?,
        albumList: List<AlbumInfo>?,
        itemIndex: Int,
        isPlayAll: Boolean,
    ) {
        item ?: return
        containerItem ?: return
        if (AppUtils2.isEmpty(albumList)) return
        if (!ObjectUtils.isValidIndex(albumList, itemIndex)) return
        // The first album's source type applies to the whole list, and an absent value becomes an
        // empty string.
        val sourceType = albumList?.get(0)?.sourceType ?: ""
        // Set before the queue starts: true when called from playAllSongs, false from
        // playFromBrowse.
        AppContext.isRunning = isPlayAll
        val sourceItem = item.toSourceItemBase(sourceType)
        sourceItem.Name = containerItem.title
        PlaybackQueueHelper.playAlbumList(sourceItem, albumList, itemIndex)
        // Runs after queuing and records the album at the start index. The checks above guarantee
        // albumList is non-null and itemIndex lies within it.
        saveToRecent(item, containerItem, albumList!![itemIndex], sourceType)
    }

    @JvmStatic
    fun playAllSongs(item: NasServer?, containerItem: ContainerItem?, itemList: List<LPPlayItem>?) {
        item ?: return
        containerItem ?: return
        itemList ?: return
        if (AppUtils2.isEmpty(itemList)) return
        // The start index comes from buildAlbumsWithCount rather than a target item, and
        // isPlayAll=true marks the run in AppContext.isRunning.
        val (albums, itemIndex) = buildAlbumsWithCount(itemList)
        playListAt(
            item,
            containerItem,
            albumList = albums,
            itemIndex = itemIndex,
            isPlayAll = true
        )
    }

    private fun isAllSongsOrUnknownAlbum(item: ContainerItem): Boolean {
        // A container with no parent never matches. Otherwise the parent must have itemType 3, the
        // container itemType 2, and the title must equal "All Songs" or "Unknown Album" exactly,
        // case included.
        val parent = item.parent ?: return false
        return parent.itemType == 3
                && item.itemType == 2
                && ("All Songs" == item.title || "Unknown Album" == item.title)
    }

    private fun saveToRecent(
        item: NasServer,
        containerItem: ContainerItem,
        album: AlbumInfo,
        sourceType: String,
    ) {
        if (isAllSongsOrUnknownAlbum(containerItem)) return
        // For an index id, the record uses the value returned by clone() with the album's title
        // set on it, so the entry is named after the album played. containerItem's own title is
        // not assigned.
        val parent =
            if (HomeMusicClient.IndexIdChecker.isIndexId(containerItem.id)
            ) containerItem.clone()
                .apply { title = album.title } else containerItem
        val playMusic = parent!!.toPlayMusicList(item, sourceType)
        // The record carries the container's pathJson as rawPathJson and is then tracked under
        // "Recently played" and "favorite".
        playMusic.header.rawPathJson = parent.pathJson
        Analytics.getInstance()
            .track("Recently played", "favorite", playMusic)
    }

    @JvmStatic
    fun addToPreset(fragment: Fragment?, presetItem: PresetModeItem?, items: List<LPPlayItem>) {
        // Empty input does nothing. No target is passed, so only the album list is used and its
        // index is ignored.
        if (AppUtils2.isEmpty(items)) return
        val (albums, _) = buildAlbumsWithItemIndex(items, null)
        // At most the first 500 albums are preset; for example, 750 song items give 750 albums,
        // trimmed to 500.
        val pageList = albums.take(500)
        PresetUtils.presetAlbums(fragment, presetItem, pageList)
    }

    @JvmStatic
    fun setCheckedTextColor(tv: TextView, isPlaying: Boolean) {
        // Rows that are playing get the checked color; all others get the main title color.
        val colorResId = if (isPlaying) R.color.color_lpms_checked else R.color.color_lpms_main_title
        tv.setTextColor(AppContext.resources.getColor(colorResId))
    }

    @JvmStatic
    fun togglePlayPause() {
        // Nothing is sent without a server provider, current device or its devInfoExt. The target
        // status is the opposite of DlnaDeviceUtils.isPlaying.
        val service = WAApplication.instance.serverProvider ?: return
        val playerItem = DlnaDeviceUtils.currentDevice ?: return
        val devExt = playerItem.devInfoExt ?: return
        val newStatus = if (DlnaDeviceUtils.isPlaying) "PAUSED_PLAYBACK" else "PLAYING"
        // The pause/play timer start is refreshed before the command goes out. The same newStatus
        // is then written locally after the command.
        devExt.mPausePlayDelayedTimer.updateStartTime()
        if ("PAUSED_PLAYBACK" == newStatus) {
            service.pause()
        } else {
            service.play()
        }
        devExt.setDlnaPlayStatusByLocal(newStatus)
    }

    @JvmStatic
    fun resolveUpnpPlayUri(info: AlbumInfo?): AlbumInfo? {
        var playUri: AlbumInfo? = info
        // Only a UPnPServer album with both creator and playUri set is rewritten, through
        // MusicTrackHostUtils.applyHostPortById keyed by creator. The passed object is changed in
        // place and returned, and null input returns null.
        if (playUri != null && AppUtils2.isNotEmpty(playUri.creator)
            && AppUtils2.isNotEmpty(
                playUri.playUri
            )
            && "UPnPServer" == playUri.sourceType
        ) {
            playUri.playUri =
                MusicTrackHostUtils.applyHostPortById(playUri.creator, playUri.playUri)
        }
        return playUri
    }

    fun isPlayingSong(item: LPPlayItem?): Boolean {
        // A null item maps to type -1 before isSong. The item must also have a non-empty trackUrl
        // equal to DlnaDeviceUtils.currentTrackUri.
        return NasPlayItem.isSong(item?.itemType ?: -1)
                && AppUtils2.isNotEmpty(item?.trackUrl)
                && AppUtils2.isEqual(item?.trackUrl, DlnaDeviceUtils.currentTrackUri)
    }

    /**
     * 是同一首歌
     */
    fun isSameAsDeviceAlbum(item: LPPlayItem?): Boolean {
        // Compares the current device's albumInfo with the item by title, album and artist, and
        // each of the three must be non-empty on the device side. A missing device, albumInfo or
        // item gives false.
        val playAlbum = WAApplication.instance.currentDevice?.devInfoExt?.albumInfo
        return playAlbum != null
                && AppUtils2.isNotEmpty(playAlbum.title)
                && AppUtils2.isNotEmpty(playAlbum.album)
                && AppUtils2.isNotEmpty(playAlbum.artist)
                && item != null
                && playAlbum.title == item.trackName
                && playAlbum.album == item.albumName
                && playAlbum.artist == item.trackArtist
    }

    fun sortSongs(
        allSongsData: List<NasPlayItem>?,
        sortType: SortType
    ): List<NasPlayItem>? {
        // Null or empty input is returned as is. sortedWith is stable and builds a new list, so
        // items equal on every key keep their input order and allSongsData itself is not
        // reordered.
        if (allSongsData.isNullOrEmpty()) return allSongsData
        var newData: List<NasPlayItem>?
        if (SortType.Title == sortType) {
            // Title sort: isSong first, then lowercased pinyin of trackName.
            val text: MutableList<NasPlayItem> = allSongsData.toMutableList()
            newData = text.sortedWith(
                TitlePinyinComparator(
                    TitleBaseComparator()
                )
            )
        } else if (SortType.TrackNumber == sortType) {
            // TrackNumber sort: isSong, then trackNumber, then trackName2Pinyin.
            val text: MutableList<NasPlayItem> = allSongsData.toMutableList()
            newData = text.sortedWith(
                TrackPinyinComparator(
                    TrackNumberComparator(
                        TrackNumberBaseComparator()
                    )
                )
            )
        } else if (SortType.Album == sortType) {
            // Album keys, in order: isSong, empty albumName last, lowercased album-name pinyin,
            // then trackName2Pinyin. For example: a folder, then songs of named albums in pinyin
            // order, then songs with no album name.
            newData = allSongsData.asSequence().sortedWith(
                AlbumNamePinyinComparator(
                    AlbumPinyinComparator(
                        AlbumPresenceComparator(
                            AlbumBaseComparator()
                        )
                    )
                )
            ).toList()
        } else if (SortType.Artist == sortType) {
            // Same layering on trackArtist: isSong, empty artist last, artist pinyin, then
            // trackName2Pinyin.
            newData = allSongsData.asSequence().sortedWith(
                ArtistNamePinyinComparator(
                    ArtistPinyinComparator(
                        ArtistPresenceComparator(
                            ArtistBaseComparator()
                        )
                    )
                )
            ).toList()
        } else {
            // Any other SortType returns the input list unchanged.
            newData = allSongsData
        }
        return newData
    }
}
