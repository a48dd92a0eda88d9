/*
 * Routes Plex browsing actions from the UI. It opens the discover or index page, builds the
 * more-options popup for an item, and turns list clicks into detail pages, playback, or
 * add-to-playlist and add-to-collection requests. Server work goes through LPMSPlexManager. Each
 * write shows the loading view when the fragment is a LoadingBaseFragment and dismisses it in both
 * callbacks; on success it posts a Plex LPMSNotification and pops the back stack. Per-library sort
 * choices are stored under keys that resolveSortKey derives from an item's trackUrl, and
 * applySortPath turns the stored index into a query through sortMap.
 */
package com.zentalia.lpmsplexui.utils

import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.bean.PlexPlayHeader
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.bean.PlexNestedList
import com.zentalia.lpmsplexui.page.FragPlexDetail
import com.zentalia.lpmsplexui.page.FragPlexDiscover
import com.zentalia.lpmsplexui.page.FragPlexIndex
import com.zentalia.more.bean.LPMSMoreBean
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.view.ViewDialogs
import l6.DialogStyleIds
import p9.ThreadUtils2
import lpms.more.ui.MorePopupWindow
import lpms.more.ui.OptionListener
import app.request2.Callback2
import app.request2.RetryCallback
import app.resources.DrawableRes
import app.res.groupB.StringIds
import app.sort.TabItem
import app.plex.music.UrlUtil
import v4.AppContext

object PlexSourceUtil {

    /**
     * Maps a stored sort index to the value placed after "&sort=" in applySortPath. Every index
     * that buildSortOptions offers (0 to 8) has an entry here.
     */
    private val sortMap = lazy {
        HashMap<Int, String>().apply {
            this[0] = "addedAt"
            this[1] = "track.titleSort"
            this[2] = "artist.titleSort"
            this[3] = "album.titleSort"
            this[4] = "originallyAvailableAt"
            this[5] = "year"
            this[6] = "random"
            this[7] = "rating"
            this[8] = "duration"
        }
    }

    /**
     * 根据条目的 trackUrl 返回对应媒体库栏目的排序存储键，不支持排序的栏目返回空字符串。
     */
    private fun resolveSortKey(item: PlexPlayItem?): String =
        when (item?.trackUrl) {
            // Items are matched by trackUrl equality against the same UrlUtil.getUrl values that
            // createLibraryList assigns. Only types 0, 2, 3 and 4 get a key, so the type 5 and 6
            // library entries fall to "" and have no stored sort.
            UrlUtil.getUrl(0) -> "plex_local_sort_library_artists"
            UrlUtil.getUrl(2) -> "plex_local_sort_library_albums"
            UrlUtil.getUrl(3) -> "plex_local_sort_library_tracks"
            UrlUtil.getUrl(4) -> "plex_local_sort_library_playlists"
            else -> ""
        }

    /**
     * The first of three parallel arrays read by index in createLibraryList. libraryTypes and
     * libraryIconIds must keep the same length and order as this array, or entries get mismatched
     * or go out of bounds.
     */
    private val libraryNames = lazy {
        arrayOf(
            AppContext.getString(StringIds.libraryArtists),
            AppContext.getString(StringIds.libraryAlbums),
            AppContext.getString(StringIds.libraryTracks),
            AppContext.getString(StringIds.libraryPlaylists),
            AppContext.getString(StringIds.libraryType5),
            AppContext.getString(StringIds.libraryType6)
        )
    }

    /**
     * These are the type codes passed to UrlUtil.getUrl for each library entry, in the same order
     * as libraryNames.
     */
    private val libraryTypes = lazy {
        intArrayOf(
            0,
            2,
            3,
            4,
            5,
            6
        )
    }

    /**
     * Holds the icon for each library entry, aligned by index with libraryNames.
     */
    private val libraryIconIds = lazy {
        intArrayOf(
            DrawableRes.iconLibraryArtists,
            DrawableRes.iconLibraryAlbums,
            DrawableRes.iconLibraryTracks,
            DrawableRes.iconLibraryPlaylists,
            DrawableRes.iconLibraryType5,
            DrawableRes.iconLibraryType6
        )
    }

    /**
     * With no current server base URL, the discover page opens. Otherwise the index page opens for
     * the server already chosen.
     */
    @JvmStatic
    fun openPlexPage(fragment: Fragment?) {
        if (TextUtils.isEmpty(LPMSPlexManager.getCurrentBaseUrl())) {
            FragmentNavigator.replaceFragment(fragment, FragPlexDiscover(), true)
        } else {
            FragmentNavigator.replaceFragment(fragment, FragPlexIndex(), true)
        }
    }

    /**
     * Builds the option set from the item's type and from whether relatedAll has entries, then
     * shows the popup. For example, a type 3 item with ten related items and the Plex service
     * enabled gets options 6, 14 and 13. A type 1 item with no related items gets no options.
     */
    fun showMoreOptions(
        fragment: Fragment?,
        item: PlexPlayItem?,
        relatedAll: List<LPPlayItem>?
    ) {
        // Without a fragment or item, no popup is shown, since both are captured by the option
        // listener below.
        if (fragment == null) return
        if (item == null) return
        val bean = LPMSMoreBean()
        bean.item = item
        bean.sourceIcon = DrawableRes.iconPlexSource
        when {
            item.itemType == 5
                || (!relatedAll.isNullOrEmpty()) -> {
                bean.addOption(
                    6,
                    AppContext.getString(StringIds.optionAddToPlaylist)
                )
            }
        }
        // Every item type except 1 gets the add-to-collection option.
        if (item.itemType != 1) {
            bean.addOption(
                14,
                AppContext.getString(StringIds.optionAddToCollection)
            )
        }
        when {
            // Type 5 items get both navigation options. The save and enqueue options are added
            // only when the account service reports Plex as enabled.
            item.itemType == 5 -> {
                bean.addOption(
                    9,
                    AppContext.getString(StringIds.optionGoToArtist)
                )
                bean.addOption(
                    10,
                    AppContext.getString(StringIds.optionGoToAlbum)
                )
                if (AppContext.accountService?.isServiceEnabled("Plex") == true) {
                    bean.addOption(
                        12,
                        AppContext.getString(StringIds.optionSavePlaylist)
                    )
                    bean.addOption(
                        13,
                        AppContext.getString(StringIds.optionEnqueue)
                    )
                }
            }
            // For other types, only enqueue is offered, and only when there are related items to
            // enqueue.
            !relatedAll.isNullOrEmpty() -> {
                if (AppContext.accountService?.isServiceEnabled("Plex") == true) {
                    bean.addOption(
                        13,
                        AppContext.getString(StringIds.optionEnqueue)
                    )
                }
            }
        }
        // The listener captures fragment, item and relatedAll, so each choice acts on the values
        // given when the popup was built.
        bean.listener = object : OptionListener {
            override fun onOptionSelected(option: Int) {
                when (option) {
                    6 -> {
                        openAddToPlaylist(fragment, item)
                    }
                    8 -> {
                        removeItem(fragment, item)
                    }
                    9 -> {
                        openDetailAlternate(fragment, item.artist)
                    }
                    10 -> {
                        openDetailPage(fragment, item.album)
                    }
                    // The saved list holds just this item, titled with its trackName and tagged
                    // with the Plex source and the account from buildAccount.
                    12 -> {
                        val list = LPPlayMusicList()
                        list.account = LPMSPlexManager.buildAccount()
                        val header: LPPlayHeader = PlexPlayHeader()
                        header.headTitle = item.trackName
                        header.mediaSource = "Plex"
                        list.header = header
                        list.list = listOf(item)
                        LPMSPlexManager.savePlaylist(list)
                    }
                    13 -> {
                        val list = LPPlayMusicList()
                        list.account = LPMSPlexManager.buildAccount()
                        val header: LPPlayHeader = PlexPlayHeader()
                        header.headTitle = item.trackName
                        header.mediaSource = "Plex"
                        list.header = header
                        // The single item is used when relatedAll is null or empty. A non-empty
                        // list is enqueued as given.
                        list.list = if (relatedAll.isNullOrEmpty()) listOf(item) else relatedAll
                        LPMSPlexManager.enqueueList(list)
                    }
                    14 -> {
                        openAddToCollection(fragment, item)
                    }
                }
            }

            // Nothing needs to happen when the popup attaches.
            override fun onPopupAttached(popupWindow: MorePopupWindow?) {}
        }
        // The popup is shown only after all options and the listener are set on the bean.
        MorePopupWindow.show(fragment, bean)
    }

    /**
     * Opens the index page flagged for collections, carrying the item to be added.
     */
    fun openAddToCollection(fragment: Fragment?, item: PlexPlayItem?) {
        if (item == null) return
        val frag = FragPlexIndex()
        frag.setPlayItem(item)
        frag.setCollections(true)
        FragmentNavigator.replaceFragment(fragment, frag, true)
    }

    /**
     * Works like openAddToCollection but flags the index page for playlists.
     */
    fun openAddToPlaylist(fragment: Fragment?, item: PlexPlayItem?) {
        if (item == null) return
        val frag = FragPlexIndex()
        frag.setPlayItem(item)
        frag.setPlaylistItems(true)
        FragmentNavigator.replaceFragment(fragment, frag, true)
    }

    /**
     * Asks for a name in an input dialog. Confirm passes the entered name to
     * createPlaylistWithItem; cancel does nothing.
     */
    fun showCreatePlaylistDialog(
        fragment: Fragment?,
        item: PlexPlayItem?,
        forPlaylist: Boolean
    ) {
        val dialog = ViewDialogs(
            fragment?.activity,
            DialogStyleIds.inputDialog,
            AppContext.getString(StringIds.newPlaylistTitle),
            AppContext.getString(StringIds.dialogCancel),
            AppContext.getString(StringIds.dialogConfirm)
        )
        dialog.setInputListener(object : ViewDialogs.InputListener {
            override fun onConfirm(name: String) {
                createPlaylistWithItem(fragment, name, item, forPlaylist)
            }

            override fun onCancel() {}
        })
        dialog.show()
    }

    /**
     * forPlaylist selects which pair of messages is shown, and whether notification type 3 or 16
     * is posted.
     */
    fun createPlaylistWithItem(
        fragment: Fragment?,
        name: String?,
        item: PlexPlayItem?,
        forPlaylist: Boolean
    ) {
        if (fragment is LoadingBaseFragment) {
            fragment.showLoadingView()
        }
        // Either callback may run after the fragment has changed state. Each one dismisses the
        // loading view itself, so it never stays up after a failure.
        LPMSPlexManager.fetchMetadata(name, item, forPlaylist, object : RetryCallback() {
            override fun onFailure(e: Exception) {
                ToastUtils2.show(
                    AppContext.context,
                    if (forPlaylist) {
                        AppContext.getString(StringIds.createPlaylistFailed)
                    } else {
                        AppContext.getString(StringIds.createCollectionFailed)
                    }
                )
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
            }

            // The loading view is dismissed before the toast. The notification is posted before
            // the pop, so listeners learn of the new list before this page leaves.
            override fun onMessage(result: String) {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
                ToastUtils2.show(
                    AppContext.context,
                    if (forPlaylist) {
                        AppContext.getString(StringIds.createPlaylistSucceeded)
                    } else {
                        AppContext.getString(StringIds.createCollectionSucceeded)
                    }
                )
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder()
                        .source("Plex")
                        .type(
                            if (forPlaylist) {
                                3
                            } else {
                                16
                            }
                        )
                        .build()
                )
                // The back-stack pop goes through ThreadUtils2.runOnMain rather than running
                // directly in the callback.
                ThreadUtils2.runOnMain {
                    popFragment(fragment)
                }
            }
        })
    }

    /**
     * Deletes the item through LPMSPlexManager. On failure the loading view is dismissed with no
     * message.
     */
    fun removeItem(fragment: Fragment?, item: PlexPlayItem?) {
        if (fragment is LoadingBaseFragment) {
            fragment.showLoadingView()
        }
        LPMSPlexManager.deleteItem(item, object : RetryCallback() {
            override fun onFailure(e: Exception) {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
            }

            override fun onMessage(result: String) {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
                // Items of type 1 post notification type 2; any other type, including a null item,
                // posts 15.
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder()
                        .source("Plex")
                        .type(
                            if (item?.itemType == 1) {
                                2
                            } else {
                                15
                            }
                        )
                        .build()
                )
                ThreadUtils2.runOnMain {
                    popFragment(fragment)
                }
            }
        })
    }

    /**
     * Returns the root list of library entries. For example, index 1 gives the albums name, the
     * URL UrlUtil.getUrl(2) and the albums icon.
     */
    fun createLibraryList(): PlexNestedList {
        val list = PlexNestedList()
        list.layoutType = "Library List"
        list.account = LPMSPlexManager.buildAccount()
        val header: LPPlayHeader = PlexPlayHeader()
        header.mediaSource = "Plex"
        list.header = header
        // One PlexPlayItem is made per entry in libraryNames, so the list has six entries in array
        // order.
        list.list = mutableListOf<PlexPlayItem>().also { items ->
            for (index in libraryNames.value.indices) {
                items.add(PlexPlayItem().apply {
                    this.trackName = libraryNames.value[index]
                    this.trackUrl = UrlUtil.getUrl(libraryTypes.value[index])
                    this.imageRes = libraryIconIds.value[index]
                })
            }
        }
        return list
    }

    /**
     * Returns -1 for items without a sort key. Otherwise it returns the stored index or a
     * per-library default. For example, tracks with nothing stored give 1, which sortMap maps to
     * "track.titleSort".
     */
    fun getSortIndex(item: PlexPlayItem?): Int {
        val key = resolveSortKey(item)
        if (key.isEmpty()) return -1
        val saved = SortPrefs.getInt(
            LPMSPlexManager.getPreferences(),
            key
        )
        // A negative stored value is treated as unset.
        if (saved >= 0) {
            return saved
        }
        // Playlists fall to the else branch and default to 0, which is "addedAt".
        return when (key) {
            "plex_local_sort_library_albums" -> 3
            "plex_local_sort_library_artists" -> 2
            "plex_local_sort_library_tracks" -> 1
            else -> 0
        }
    }

    /**
     * Every library starts with random, added and rating, and then gets its own extras. For
     * example, albums end as [6, 0, 5, 7, 4, 1, 2], tracks as [6, 0, 5, 7, 4, 8, 3, 2, 1],
     * playlists as [6, 0, 7, 8] and artists as [6, 0, 7, 1].
     */
    fun buildSortOptions(item: PlexPlayItem?): MutableList<TabItem> {
        val defaultIndex = getSortIndex(item)
        val list = mutableListOf<TabItem>()
        list.add(TabItem.create(6, defaultIndex)) // 选项: 随机
        list.add(TabItem.create(0, defaultIndex)) // 选项: 添加
        list.add(TabItem.create(7, defaultIndex)) // 选项: 评价
        when (resolveSortKey(item)) {
            "plex_local_sort_library_playlists" -> {
                list.add(TabItem.create(8, defaultIndex)) // 选项: 时长
            }
            "plex_local_sort_library_albums" -> {
                // Inserting at position 2 puts year between added and rating, not at the end.
                list.add(2, TabItem.create(5, defaultIndex)) // 选项: 年
                list.add(TabItem.create(4, defaultIndex)) // 选项: 原始发行日期
                list.add(TabItem.create(1, defaultIndex)) // 选项: 曲目
                list.add(TabItem.create(2, defaultIndex)) // 选项: 艺人
            }
            "plex_local_sort_library_tracks" -> {
                list.add(2, TabItem.create(5, defaultIndex)) // 选项: 年
                list.add(TabItem.create(4, defaultIndex)) // 选项: 原始发行日期
                list.add(TabItem.create(8, defaultIndex)) // 选项: 时长
                list.add(TabItem.create(3, defaultIndex)) // 选项: 专辑
                list.add(TabItem.create(2, defaultIndex)) // 选项: 艺人
                list.add(TabItem.create(1, defaultIndex)) // 选项: 曲目
            }
            "plex_local_sort_library_artists" -> {
                list.add(TabItem.create(1, defaultIndex)) // 选项: 曲目
            }
            else -> {
                // 排序选项（保留随机、添加、评价）
            }
        }
        return list
    }

    /**
     * Items without a sort key are ignored. The stored value is later read by getSortIndex and
     * used by applySortPath as a sortMap key.
     */
    fun saveSortIndex(item: PlexPlayItem?, sortIndex: Int) {
        val key = resolveSortKey(item)
        if (key.isEmpty()) return
        SortPrefs.putInt(
            LPMSPlexManager.getPreferences(),
            key,
            sortIndex
        )
    }

    /**
     * Sets item.sortPath from the stored or default index. Items without a sort key keep their
     * existing sortPath.
     */
    fun applySortPath(item: PlexPlayItem?) {
        val key = resolveSortKey(item)
        if (key.isEmpty()) return
        val sortIndex = SortPrefs.getInt(
            LPMSPlexManager.getPreferences(),
            key
        )
        // With no stored value this falls back to the per-library default that getSortIndex
        // returns.
        val idx = if (sortIndex >= 0) sortIndex else getSortIndex(item)
        item?.sortPath = "&sort=${sortMap.value[idx]}"
    }

    /**
     * Handles a tap on a list row. An add-to-playlist or add-to-collection header takes priority
     * over the item's own type.
     */
    fun handleListItemClick(
        fragment: Fragment?,
        list: LPPlayMusicList?,
        position: Int
    ) {
        if (fragment == null) return
        // The soft keyboard is hidden before the list checks, so it closes even when the tap is
        // then ignored.
        ThreadUtils2.hideSoftInput(fragment.activity)
        if (list == null) return
        // getOrNull turns an out-of-range position into null, which the type check below rejects.
        val item = list.list?.getOrNull(position)
        if (item !is PlexPlayItem) return
        val header: LPPlayHeader? = list.header
        if (header != null && header is PlexPlayHeader) {
            if (header.addToPlaylistItem != null) {
                // A row flagged as the create entry opens the naming dialog for the header's item.
                // Any other row is updated with the header item's trackId.
                if (item.isCreatePlaylistItem) {
                    showCreatePlaylistDialog(
                        fragment,
                        header.addToPlaylistItem,
                        true
                    )
                } else {
                    addTrackToPlaylist(
                        fragment,
                        item,
                        header.addToPlaylistItem?.trackId
                    )
                }
                // Returning here keeps the tap from also opening or playing the row.
                return
            } else if (header.addToCollectionItem != null) {
                if (item.isCreateCollectionItem) {
                    val fakeCollectionItem = header.addToCollectionItem
                    showCreatePlaylistDialog(fragment, fakeCollectionItem, false)
                } else {
                    addTrackToPlaylist(
                        fragment,
                        item,
                        header.addToCollectionItem?.trackId
                    )
                }
                return
            }
        }
        // Types 1 to 3 open a detail page, 4 fetches tracks before playing, 5 plays in place, and
        // any other type opens an index page.
        when (item.itemType) {
            1,
            2,
            3 -> {
                val frag = FragPlexDetail()
                frag.setPlayItem(item)
                FragmentNavigator.replaceFragment(fragment, frag, true)
            }
            4 -> {
                // Playback starts only from the first returned list, and only when that list has
                // entries.
                LPMSPlexManager.fetchTrackInfo(item, object : Callback2 {
                    override fun onError(e: Exception) {
                        ToastUtils2.show(
                            AppContext.context,
                            AppContext.getString(StringIds.loadTracksFailed)
                        )
                    }

                    override fun onSuccess(list: List<LPPlayMusicList>?) {
                        val audioList = list?.firstOrNull()
                        // A missing or empty list is routed to onError, so the user sees the same
                        // failure message as for a request error.
                        if (audioList == null || audioList.list.isNullOrEmpty()) {
                            onError(Exception("null list"))
                        } else {
                            LPMSPlexManager.playPlaylist(audioList)
                        }
                    }
                })
            }
            // The list played holds only the type 5 rows, with the original account and header.
            // For example, rows [type 3, A, B] with B tapped give tracks [A, B] and index 1.
            5 -> {
                val copiedList = LPPlayMusicList()
                copiedList.account = list.account
                copiedList.header = list.header
                val tracks = mutableListOf<LPPlayItem>()
                if (list.list != null) {
                    for (listItem in list.list!!) {
                        if (listItem.itemType == 5) {
                            tracks.add(listItem)
                        }
                    }
                }
                copiedList.list = tracks
                // indexOf searches the filtered list, so the index matches the filtered list and
                // not the tapped position.
                copiedList.index = copiedList.list.indexOf(item)
                LPMSPlexManager.playPlaylist(copiedList)
            }
            else -> {
                val frag = FragPlexIndex()
                frag.setPlayItem(item)
                FragmentNavigator.replaceFragment(fragment, frag, true)
            }
        }
    }

    /**
     * The item's type decides both the message pair and the notification: type 1 posts 0, and any
     * other type posts 13.
     */
    fun addTrackToPlaylist(
        fragment: Fragment?,
        item: PlexPlayItem?,
        playlistId: String?
    ) {
        if (fragment is LoadingBaseFragment) {
            fragment.showLoadingView()
        }
        // Both callbacks dismiss the loading view, and only success pops the page.
        LPMSPlexManager.updateItem(item, playlistId, object : RetryCallback() {
            override fun onFailure(e: Exception) {
                ToastUtils2.show(
                    AppContext.context,
                    if (item?.itemType == 1) {
                        AppContext.getString(StringIds.addToPlaylistFailed)
                    } else {
                        AppContext.getString(StringIds.addToCollectionFailed)
                    }
                )
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
            }

            override fun onMessage(result: String) {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
                ToastUtils2.show(
                    AppContext.context,
                    if (item?.itemType == 1) {
                        AppContext.getString(StringIds.addToPlaylistSucceeded)
                    } else {
                        AppContext.getString(StringIds.addToCollectionSucceeded)
                    }
                )
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder()
                        .source("Plex")
                        .type(
                            if (item?.itemType == 1) {
                                0
                            } else {
                                13
                            }
                        )
                        .build()
                )
                ThreadUtils2.runOnMain {
                    popFragment(fragment)
                }
            }
        })
    }

    /**
     * Opens the detail page in place of the given fragment. A null item does nothing.
     */
    fun openDetailPage(fragment: Fragment?, item: PlexPlayItem?) {
        if (item == null) return
        val frag = FragPlexDetail()
        frag.setPlayItem(item)
        FragmentNavigator.replaceFragment(fragment, frag, true)
    }

    /** From the playing view's menu: the item's detail page goes into the main screen's page frame. */
    fun openDetail(activity: FragmentActivity?, item: PlexPlayItem?) {
        // This variant needs the host activity instead of a fragment, because the page is added
        // into its R.id.vfrag container.
        if (activity == null || item == null) return
        val frag = FragPlexDetail()
        frag.setPlayItem(item)
        FragmentNavigator.addFragment(activity, frag, R.id.vfrag, true, true)
    }

    /**
     * Opens the same detail page the same way openDetailPage does. The popup's option 9 uses it
     * for the artist.
     */
    fun openDetailAlternate(fragment: Fragment?, item: PlexPlayItem?) {
        if (item == null) return
        val frag = FragPlexDetail()
        frag.setPlayItem(item)
        FragmentNavigator.replaceFragment(fragment, frag, true)
    }

    /**
     * Every successful write funnels through here to leave the current page after the change.
     */
    private fun popFragment(fragment: Fragment?) {
        FragmentNavigator.popFragmentBackStack(fragment)
    }
}
