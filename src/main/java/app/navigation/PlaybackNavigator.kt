/*
 * Routes user actions on an LPPlayMusicList to handlers for each music source: playing or opening
 * an item, showing an item's options popup, reopening the page a list came from, and labelling the
 * kind of items a list holds. Each public method checks the list's header class, the item class
 * and the account source, and hands off to a helper, a popup, or a fragment shown through
 * FragmentNavigator.replaceFragment. The object keeps no state. Cases that match no branch do
 * nothing.
 */
package app.navigation

import android.content.Intent
import androidx.fragment.app.Fragment
import app.playback.PlaybackManager
import app.veltabex.more.VeltabexMorePopup
import app.tunein.TuneInActions
import amazonplay.AmazonPlayHelper
import amazonmenu.AmazonMorePopup
import amazonmusic.AmazonItemConverter
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmscalmradio.LPMSElmeTecManager
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem
import com.zentalia.lpmscalmradioui.page.FragElmeTecIndex
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmspandoraui.page.FragmentPandoraIndex
import com.zentalia.lpmspandoraui.utils.PandoraPlayHelper
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloudui.utils.SoundCloudBrowseUtil
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexIndex
import com.zentalia.lpmstidal.bean.TidalPlayHeader
import com.zentalia.lpmstidal.bean.TidalPlayItem
import com.zentalia.lpmstidalui.utils.TidalPageData
import com.zentalia.lpmstuneinui.PageType
import com.zentalia.lpmstuneinui.page.FragTuneInIndex
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaSourceUtil
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.veltabex.artist.SimilarArtistItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.model.veltabex.search.SearchAlbumsItem
import com.galsaza.model.veltabex.search.SearchArtistsItem
import com.galsaza.model.veltabex.search.SearchPlaylistsItem
import com.galsaza.model.bralavio.BralaVioHeader
import com.galsaza.view.pagesdevcenter.DeviceContentActivity
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity
import com.galsaza.view.pagesmsccontent.FragTabPTRBase
import com.galsaza.view.pagesmsccontent.menu_favorite.FragRecentlyPlayed
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.LPFavoriteList
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.PresetPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.options.favorites.FragVeltabexFavorites
import com.galsaza.view.pagesmsccontent.veltabex.options.purchases.FragVeltabexPurchases
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import com.galsaza.view.pagesmsccontent.bralavio.FragTabBralaVioLinks
import config.AppConfig
import peldarex.PeldaRexPopup
import iheart.JalsaLinHelper
import soundcloud.menu.SoundCloudMenuPopup
import tidal.popup.TidalTrackPopup
import v4.AppContext

/**
 * App-level adapter that routes playback actions to specific feature packages.
 */
object PlaybackNavigator {

    /**
     * Copies the current device into selectedDevice before starting the device content screen, so
     * that screen opens on that device. AppConfig.isMuzo2Enabled picks which activity starts. With
     * a null fragment the selection still changes, but no activity starts.
     */
    private fun openDeviceContent(fragment: Fragment?) {
        val app = WAApplication.instance
        app.selectedDevice = app.currentDevice
        if (AppConfig.isMuzo2Enabled) {
            fragment?.startActivity(Intent(fragment.activity, DeviceMuzo2PresetContentActivity::class.java))
        } else {
            fragment?.startActivity(Intent(fragment.activity, DeviceContentActivity::class.java))
        }
    }

    fun playItem(fragment: Fragment?, playList: LPPlayMusicList?, index: Int) {
        // getOrNull makes a null list, a null inner list or an index outside 0 until size return
        // quietly. For example, index 3 on a three-item list does nothing.
        val item = playList?.list?.getOrNull(index) ?: return
        val account = playList.account
        val header = playList.header

        // The first true branch wins. Header and item pairs are tested first, then some account
        // sources, then some item classes, then a group of sources. A list whose header and item
        // match a pair is handled by that pair, whatever its account source.
        when {
            header is AmazonPlayHeader && item is AmazonPlayItem -> {
                // The JSON round trip makes a separate copy of the header, so changing its head
                // type does not change the header of the list on screen. If the copy comes back
                // null, nothing opens.
                val clonedHeader = JsonUtils.fromJson(JsonUtils.toJson(header), AmazonPlayHeader::class.java)
                if (clonedHeader != null) {
                    if (clonedHeader.getHeadType() == 5) clonedHeader.setHeadType(0)
                    AmazonPlayHelper.openItem(item, null, clonedHeader, fragment)
                }
            }

            header is TidalPlayHeader && item is TidalPlayItem -> {
                val clonedHeader = JsonUtils.fromJson(JsonUtils.toJson(header), TidalPlayHeader::class.java)
                if (clonedHeader != null) {
                    // The father play item is read from the copy, so resetting its item type
                    // leaves the original header's father untouched.
                    if (clonedHeader.getHeadType() == 5) {
                        clonedHeader.setHeadType(0)
                        val father = clonedHeader.getFatherPlayItem()
                        father?.setItemType(0)
                    }
                    TidalPageData.openItem(item, clonedHeader, fragment)
                }
            }

            header is VeltabexPlayHeader && item is VeltabexPlayItem -> {
                // A type-5 item is played as a new list built from a JSON copy of the header with
                // head type 0. The list's only entry is the header's father play item. The clicked
                // trackId is passed so playback starts on that track.
                if (item.getItemType() == 5) {
                    val music = LPPlayMusicList()
                    music.header = JsonUtils.fromJson(JsonUtils.toJson(header), VeltabexPlayHeader::class.java)
                    music.header?.headType = 0
                    music.account = account
                    music.list = listOf(header.fatherPlayItem)
                    music.index = index
                    AppContext.accountService.playMusicList(fragment?.activity, music, item.trackId)
                } else if (!item.from.isNullOrEmpty()) {
                    if ("from_favorite" == item.from) {
                        FragmentNavigator.replaceFragment(fragment, FragVeltabexFavorites().apply { setOpenFromSource(true) }, true)
                    } else if ("from_purchases" == item.from) {
                        FragmentNavigator.replaceFragment(fragment, FragVeltabexPurchases().apply { setOpenFromSource(true) }, true)
                    }
                } else {
                    // If convertToAlbum returns null, nothing opens. The search and similar-artist
                    // classes are converted again by their own methods before the item type is
                    // checked.
                    var album = item.convertToAlbum()
                    if (album != null) {
                        if (album is SearchArtistsItem) album = album.coverReleaseItem(album)
                        else if (album is SimilarArtistItem) album = album.coverReleaseItem(album)
                        else if (album is SearchAlbumsItem) album = album.coverReleaseItem(album)
                        else if (album is SearchPlaylistsItem) album = album.covert(album)

                        // For item type 3, a page opens only when the converted value is a
                        // VeltabexNewReleasesItem. Otherwise the click is ignored.
                        if (item.getItemType() == 3) {
                            if (album is VeltabexNewReleasesItem) {
                                VeltabexPlayHelper.openNewRelease(fragment, album)
                            }
                        } else {
                            // Every item type except 3 opens the detail page with the converted
                            // value, whichever class it ended up as.
                            FragmentNavigator.replaceFragment(fragment, FragVeltabexDetail().apply { setCurrentItem(album) }, true)
                        }
                    }
                }
            }

            header is DeezerPlayHeader && item is DeezerPlayItem -> {
                DeezerUtils.openPlayItem(item, null, header, fragment)
            }

            header is TuneInHeader && item is TuneInPlayItem -> {
                TuneInActions.handleItemClick(item, header, fragment)
            }

            header is SoundCloudHeader && item is SoundVelteFenItem -> {
                SoundCloudBrowseUtil.onItemClick(item, header, fragment)
            }

            "Rhapsody" == account?.source -> {
                // Rhapsody and Samba get the whole list, not just the clicked item.
                TorrariaSourceUtil.onItemClick(playList, fragment)
            }

            "UPnPServer" == account?.source -> {
                // NAS playback gets the whole list, and FragTabPTRBase.layoutId as the container
                // for any page it opens.
                NasSourceUtil.playList(playList, fragment, fragment?.activity ?: null, FragTabPTRBase.layoutId)
            }

            "Samba" == account?.source -> {
                SambaHelper.openSambaFolder(fragment, playList, FragTabPTRBase.layoutId)
            }

            // This comes before the "ElmeTec" source branch, so a ElmeTecPlayItem is played
            // through toPlayMusicList rather than as a bare one-item list.
            item is ElmeTecPlayItem -> {
                val activity = fragment?.activity
                val music = LPMSElmeTecManager.getInstance().toPlayMusicList(item)
                AppContext.accountService.playMusicList(activity, music, item.trackId)
            }

            // Pandora items go to the Pandora helper whatever the account source. This branch
            // comes first, so a Pandora-source list of these items never reaches the grouped
            // branch below.
            item is LPPandoraPlayItem -> {
                PandoraPlayHelper.instance.loadAndPlay(item, fragment)
            }

            "jalsaLin" == account?.source -> {
                // jalsaLin plays through PlaybackManager, with a list that JalsaLinHelper builds
                // from the single item. The group below plays through accountService instead.
                PlaybackManager.getInstance().playMusicList(fragment?.activity, JalsaLinHelper.createPlayList(item), item.trackId)
            }

            "IxsaVex" == account?.source || "ElmeTec" == account?.source || "Zentalia Radio" == account?.source || "RadioParadise" == account?.source || "Pandora" == account?.source || "bralaVio" == account?.source || "SleepSound" == account?.source || "SleepRadio" == account?.source -> {
                // The clicked item is wrapped alone in a new list that keeps the original header
                // and account. The list index is not set here; the trackId marks the track to
                // play.
                val music = LPPlayMusicList()
                music.header = header
                music.account = account
                music.list = listOf(item)
                AppContext.accountService.playMusicList(fragment?.activity, music, item.trackId)
            }
        }
    }

    /**
     * Shows the options popup for the item at index. Only the Amazon, Tidal, Veltabex, Deezer and
     * SoundCloud header and item pairs do anything. An index out of range returns, as in playItem.
     */
    fun enqueueItem(fragment: Fragment?, playList: LPPlayMusicList?, index: Int) {
        val item = playList?.list?.getOrNull(index) ?: return
        val account = playList.account
        val header = playList.header

        when {
            header is AmazonPlayHeader && item is AmazonPlayItem -> {
                // The header and item are converted into the popup's own model first, with false
                // passed to convert.
                AmazonMorePopup.show(fragment, AmazonItemConverter.getInstance().convert(header, item, false))
            }

            header is TidalPlayHeader && item is TidalPlayItem -> {
                // Tidal gets the item's realPos, not the index argument.
                TidalTrackPopup.show(fragment, header, item, item.realPos)
            }

            header is VeltabexPlayHeader && item is VeltabexPlayItem -> {
                // Veltabex gets a new header instead of the list's own: titled with the track
                // name, source "Veltabex" and head type 5. The popup therefore sees a context of
                // one track.
                VeltabexMorePopup.show(LPPlayMusicList().apply {
                    this.account = account
                    this.header = VeltabexPlayHeader().apply {
                        headTitle = item.trackName
                        mediaSource = "Veltabex"
                        headType = 5
                    }
                    list = listOf(item)
                }, fragment)
            }

            header is DeezerPlayHeader && item is DeezerPlayItem -> {
                PeldaRexPopup.show(fragment, LPPlayMusicList().apply {
                    this.account = account
                    this.header = header
                    // The head type is set to the item's type on the header just assigned, not on
                    // a JSON copy as in playItem.
                    this.header.headType = item.getItemType()
                    list = listOf(item)
                })
            }

            header is SoundCloudHeader && item is SoundVelteFenItem -> {
                SoundCloudMenuPopup.open(fragment, LPPlayMusicList().apply {
                    this.account = account
                    this.header = header
                    list = listOf(item)
                })
            }
        }
    }

    /**
     * Opens the page a list was built from. A recently played favorites list gets its own page
     * first. Otherwise the header class picks the page, mostly by reopening the header's father
     * item. With no matching header, the account source decides, and last of all the class of the
     * first list item.
     */
    fun openListPage(fragment: Fragment?, playList: LPPlayMusicList?) {
        if (playList is LPFavoriteList && playList.isRecently()) {
            FragmentNavigator.replaceFragment(fragment, FragRecentlyPlayed(), true)
            return
        }

        val header = playList?.header
        when (header) {
            is AmazonPlayHeader -> {
                AmazonPlayHelper.openItem(header.fatherPlayItem, null, header, fragment)
            }
            is TidalPlayHeader -> {
                TidalPageData.openItem(header.fatherPlayItem, header, fragment)
            }
            is DeezerPlayHeader -> {
                DeezerUtils.openPlayItem(header.fatherItem, null, header, fragment)
            }
            is BralaVioHeader -> {
                // The BralaVio links page is opened on the header's father directory.
                FragmentNavigator.replaceFragment(fragment, FragTabBralaVioLinks().apply { setFatherItem(header.fatherDir) }, true)
            }
            is TuneInHeader -> {
                // TuneIn always opens its index on the favorite page type, whatever the header
                // holds.
                FragmentNavigator.replaceFragment(fragment, FragTuneInIndex().apply { setPageType(PageType.FAVORITE) }, true)
            }
            is SoundCloudHeader -> {
                SoundCloudBrowseUtil.onItemClick(header.fatherItem, header, fragment)
            }
            is ElmeTecHeader -> {
                // A father item that is not an ElmeTecPlayItem reaches the page as null.
                FragmentNavigator.replaceFragment(fragment, FragElmeTecIndex().apply { setPlayItem(header.fatherItem as? ElmeTecPlayItem) }, true)
            }
            is IxsaVexHeader -> {
                FragmentNavigator.replaceFragment(fragment, FragIxsaVexIndex().apply { setFatherItem(header.fatherItem) }, true)
            }
            else -> {
                // A null list also lands here: its source and first item are both null, so the
                // inner firstOrNull returns and nothing opens.
                when (playList?.account?.source) {
                    "Pandora2" -> FragmentNavigator.replaceFragment(fragment, FragmentPandoraIndex(), true)
                    "jalsaLin" -> FragmentNavigator.replaceFragment(fragment, NFragPrivateMainContent().apply { setPreferMyStations(true) }, true)
                    else -> {
                        // An empty list returns. Only PresetPlayItem and VeltabexPlayItem first items
                        // lead anywhere.
                        val item = playList?.list?.firstOrNull() ?: return
                        if (item is PresetPlayItem) {
                            // A preset first item opens the device content screen for the current
                            // device.
                            openDeviceContent(fragment)
                        } else if (item is VeltabexPlayItem) {
                            // A Veltabex first item opens the Veltabex favorites page for that
                            // item.
                            VeltabexPlayHelper.openFavorites(fragment, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a display label. With no account source (a null list, a null account or an empty
     * source) it returns the header title, or "" when that is null. Otherwise the first item's
     * type picks a fixed English name, and an empty list counts as type 0. For example, a first
     * item of type 2 gives "Albums"; types 0 and 6, and any type above 8, give "".
     */
    fun getListTypeName(playList: LPPlayMusicList?): String {
        if (playList?.account?.source.isNullOrEmpty()) {
            return playList?.header?.headTitle ?: ""
        }
        return when (playList?.list?.firstOrNull()?.itemType ?: 0) {
            1 -> "Playlists"
            2 -> "Albums"
            3 -> "Artists"
            4 -> "Stations"
            5 -> "Songs"
            7 -> "Shows"
            8 -> "Episodes"
            else -> ""
        }
    }

    fun onClick(v: android.view.View) {
    }
}
