/*
 * Builds the ordered rows of the My Music screen and hands them to the adapter. refresh calls
 * buildThenSetList, which runs inside launchGlobal: it optionally shows the loading view and
 * empties the adapter data. Inside withIO it then assembles the rows in this order: local phone,
 * an optional storage row, an optional WLAN row, up to two recent playlists, the playlists row and
 * an optional recently played row. The result is passed to adapter.setList. A storage row is
 * filled later by loadQueueInfo's callback, which notifies the adapter at the position the row was
 * given while the list was built. The three action objects are created lazily once and reused by
 * every refresh.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui

import callback.ResultCallback
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.withIO
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.action.LastPlayedAction
import com.galsaza.action.MusicFolderAction
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceManager
import com.galsaza.model.MyMusicBarType
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import config.AppConfig
import org.lanvalia.mediaserver.MediaLibraryUtils
import app.resources3.ResourceUtils
import utils.AppUtils2

class ItemListBuilder(private val loadingView: LoadingView2, private val adapter: MyMusicItemAdapter) {
    private val folderActionLazy = lazyNone { MusicFolderAction() }
    private val albumInfoActionLazy = lazyNone { AlbumInfoDao() }
    private val lastPlayedActionLazy = lazyNone { LastPlayedAction() }

    private fun createLastPlayedItem(): MyMusicItem? {
        // When AppConfig.currentIndex is true there is no recently played row, and the builder
        // leaves it out.
        if (AppConfig.currentIndex) return null
        val item = MyMusicItem(
            MyMusicBarType.TYPE_LAST_PLAYED,
            R.drawable.icon_mymusic_lastplayed,
            ResourceUtils.getString("mymusic_Recently_Played")
        )
        // The count comes from the last played action, and the subtitle formats it as a number of
        // tracks.
        item.count = lastPlayedAction.count()
        item.subTitle = LocalMusicRepository.formatTrackCount(item.count)
        return item
    }

    private fun createLocalPhoneItem(): MyMusicItem {
        val item = MyMusicItem(MyMusicBarType.TYPE_LOCAL_PHONE, R.drawable.icon_mymusic_phone, "Local")
        item.count = LocalMusicRepository.getAlbumCount()
        item.subTitle = LocalMusicRepository.formatTrackCount(item.count)
        return item
    }

    private fun createPlaylistsItem(): MyMusicItem {
        val item = MyMusicItem(
            MyMusicBarType.TYPE_DEFINED_ALL, R.drawable.icon_mymusic_define_song,
            ResourceUtils.getString("mymusic_My_Playlists")
        )
        // Counts the folder names through sizeOf, and the subtitle formats that number as albums
        // rather than tracks.
        item.count = ObjectUtils.sizeOf(folderAction.folderNames)
        item.subTitle = LocalMusicRepository.formatAlbumCount(item.count)
        return item
    }

    private fun createPlaylistItem(name: String?): MyMusicItem? {
        if (AppUtils2.isEmpty(name)) return null
        val item = MyMusicItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, R.drawable.icon_mymusic_define_song, name)
        item.count = albumInfoAction.countPlayableByFolder(name)
        item.subTitle = LocalMusicRepository.formatTrackCount(item.count)
        // Only the recent playlist rows set dividerType, and they set it to 1.
        item.dividerType = 1
        return item
    }

    /**
     * With loading false the list is rebuilt without showing or dismissing the loading view.
     */
    fun refresh(loading: Boolean = true) {
        buildThenSetList(loading)
    }

    // Chooses TF card or USB disk from the play medium and the device's storage flags.
    private fun createStorageItem(): MyMusicItem? {
        val device = WAApplication.instance.currentDevice
        if (device != null) {
            val devInfoExt = device.devInfoExt
            if (devInfoExt != null) {
                // The TF test runs first, so it wins whenever both tests would match. For example,
                // with medium "songlist-local", usbMode false and tfMode true, the second clause
                // is true and a TF Card row is returned.
                if (devInfoExt.dlnaPlayMedium.equals("songlist-local_tf", ignoreCase = true)
                    || !device.usbMode && device.tfMode
                    || device.usbMode && device.tfMode && device.tfResult.contains("AXX+MMC+001")
                ) {
                    return MyMusicItem(
                        MyMusicBarType.TYPE_TF_CARD, R.drawable.icon_mymusic_tf,
                        ResourceUtils.getString("mymusic_TF_Card")
                    )
                }
                // Reached only when no TF clause matched. Both flags on with a tfResult that has
                // neither marker gives no row unless the medium string matches.
                if (devInfoExt.dlnaPlayMedium.equals("songlist-local", ignoreCase = true)
                    || device.usbMode && !device.tfMode || device.usbMode && device.tfMode && device.tfResult.contains("AXX+USB+001")
                ) {
                    return MyMusicItem(
                        MyMusicBarType.TYPE_USB_DISK, R.drawable.icon_mymusic_usb,
                        ResourceUtils.getString("mymusic_USB_Disk")
                    )
                }
            }
        }
        // Null when there is no current device, no devInfoExt, or no clause matched.
        return null
    }

    private fun createWlanItem(): MyMusicItem? {
        // Both config flags must be off. Then the row appears if it is set to always show, or if
        // the device manager lists at least one device.
        if (!AppConfig.wlanMusicDisabled && !AppConfig.homeMusicShareHidden) {
            if (AppConfig.homeMusicShareAlwaysShown || DeviceManager.instance().deviceListSize != 0) {
                val item =
                    MyMusicItem(MyMusicBarType.TYPE_WLAN, R.drawable.icon_mymusic_wlan,
                        ResourceUtils.getString("mymusic_Home_Music_Share")
                    )
                // The audio file count from the media library is shown with the album formatter.
                item.count = MediaLibraryUtils.countAudioFiles()
                item.subTitle = LocalMusicRepository.formatAlbumCount(item.count)
                return item
            }
        }
        return null
    }

    /**
     * Each action is built on its first use, which happens inside the withIO block of the first
     * refresh.
     */
    private val albumInfoAction: AlbumInfoDao by albumInfoActionLazy
    private val folderAction: MusicFolderAction by folderActionLazy
    private val lastPlayedAction: LastPlayedAction by lastPlayedActionLazy

    private fun buildThenSetList(loading: Boolean) {
        launchGlobal {
            if (loading) loadingView.show()
            // The adapter data is emptied before the rows are built, and stays empty until setList
            // supplies the new list.
            adapter.data.clear()
            val itemList = withIO {
                val names = folderAction.recentFolderNames
                val list: ArrayList<MyMusicItem> = ArrayList()
                list.add(createLocalPhoneItem())
                val storageItem = createStorageItem()
                if (storageItem != null) {
                    list.add(storageItem)
                    // The local phone row is always added first, so the storage row's index is 1.
                    // loadQueueInfo later notifies that position.
                    loadQueueInfo(storageItem, list.indexOf(storageItem))
                }
                val wlanItem = createWlanItem()
                if (wlanItem != null) list.add(wlanItem)
                // getOrNull supplies the first two recent folder names; a null or empty name adds no
                // row.
                val build0 = createPlaylistItem(ObjectUtils.getOrNull(names, 0))
                if (build0 != null) list.add(build0)
                val build1 = createPlaylistItem(
                    ObjectUtils.getOrNull(names, 1)
                )
                if (build1 != null) list.add(build1)
                list.add(createPlaylistsItem())
                val build2 = createLastPlayedItem()
                if (build2 != null) list.add(build2)
                list
            }
            // setList runs after withIO returns the completed list, so the adapter receives every
            // row at once.
            adapter.setList(itemList)
            if (loading) loadingView.dismiss()
        }
    }

    private fun loadQueueInfo(item: MyMusicItem, index: Int) {
        // Success and failure both end in onListLoaded. A failure is treated as a null list.
        LocalMusicRepository.loadCurrentQueue(object : ResultCallback<List<AlbumInfo>?> {
            override fun onSuccess(result: List<AlbumInfo>?) {
                onListLoaded(result)
            }

            override fun onFailure(e: Throwable?) {
                onListLoaded(null)
            }

            fun onListLoaded(list: List<AlbumInfo>?) {
                // An empty list or a failed load keeps the row and refreshes it at the index; the
                // row's count and subtitle stay unchanged.
                if (AppUtils2.isEmpty(list)) {
                    AppUtils2.runOnUiThread { adapter.notifyItemChanged(index) }
                } else {
                    // A non-empty queue replaces the row's children and count. For example, 12
                    // albums give a count of 12 and an album-format subtitle.
                    item.children = list
                    item.count = item.children?.size ?: 0
                    item.subTitle = LocalMusicRepository.formatAlbumCount(item.count)
                    AppUtils2.runOnUiThread { adapter.notifyItemChanged(index) }
                }
            }
        })
    }
}
