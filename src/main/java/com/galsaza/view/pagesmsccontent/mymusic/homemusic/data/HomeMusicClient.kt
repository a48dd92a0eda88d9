/*
 * Collects the home-music helpers: sorted server items, cover icons, home-fragment selection,
 * browse entry points, failure reporting, dialogs and playback popups. Browsing goes from browse
 * to startBrowse to a BrowseLoader, which does its own navigation. Server state is read from the
 * NasServerRepository singleton, and storage boxes come from the shared store behind getBoxStore.
 * Nested objects hold the display strings, the choice of home fragment and the index-id check.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data

import androidx.fragment.app.Fragment
import accountpopup.ChangeAccountPopup
import app.analytics.TrackReporter
import veltefen.StringResources
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.wiimu.common.support.http.exception.ResponseFailure
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.wiimu.common.widget.dialog.extend.AlertDialog
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.nas.NASLPPlayMusicList
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity
import com.galsaza.view.pagesmsccontent.RUDY_IndicatorFragmentActivity
import com.galsaza.view.pagesmsccontent.mymusic.FragHomeMusicShareLoading
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicRemote
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.HomeMusicShareFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.ShuffleKeyHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.BookmarkListener
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicNasServerItem
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import callback.RequestCallback
import io.objectbox.Box
import logging.Logger2
import utils.AppUtils2
import java.util.Comparator
import java.util.stream.Collectors

object HomeMusicClient {
    @JvmStatic
    fun log(msg: String) {
        // Every message is logged at error level under the "MediaServer" tag with a
        // "HomeMusicClient." prefix, whatever its severity.
        Logger2.error("MediaServer", "HomeMusicClient.$msg")
    }

    object HomeMusicStrings {
        @JvmField
        val mediaServerName = "Media Server"

        @JvmField
        val searchHint = StringResources.localize("newadddevice_search_your_media_server")

        @JvmField
        val deviceHint =
            StringResources.localize("devicelist_Make_sure_the_network_of_your_media_server_or_DLNA_is_same_as_your_smartphone_")

        @JvmField
        val homeMusicShareTitle = StringResources.localize("mymusic_Home_Music_Share", "Home Music Share")

        @JvmField
        val virtualFolderTitle: String = StringResources.localize("", "Virtual Folder")

        @JvmField
        val bookmarksTitle: String = StringResources.localize("", "Bookmarks")

        val bookmarkEmpty = StringResources.localize("", "Bookmark is empty")

        /**
         * The text holds one %s and a <br/>, so callers must format it and render it as HTML for
         * the break to show.
         */
        val bookmarkHint = StringResources.localize(
            "",
            "Please tap the %s to add bookmarks <br/> associated to your media library."
        )

        /**
         * This string is not localized. The \$ escape keeps %1$s as a positional format
         * placeholder, which showServerUnavailable fills with the server title.
         */
        val serverUnavailable =
            "%1\$s media server is not available. Please make sure this server is connected to the same network as your mobile phone and is working as normal."

        val bookmarkDeleteConfirm = StringResources.localize("", "Are you sure you want to\n delete this bookmark?")
    }

    @JvmStatic
    private fun sortKey(server: NasServer): String {
        return AppUtils2.sortKey(server.friendlyName)
    }

    @JvmStatic
    private fun toServerItem(server: NasServer): HomeMusicNasServerItem {
        return HomeMusicNasServerItem(server)
    }

    @JvmStatic
    fun <T> getBox(clazz: Class<T>): Box<T> {
        // Each call asks the shared store for a box of the class; the store itself is built on the
        // first call.
        return getBoxStore().boxFor(clazz)
    }

    @JvmStatic
    fun coverForType(contentType: Int): Int {
        // Starts from the default cover, so a type that has no entry in the content-icon map, or a
        // lookup that throws, still yields the default.
        var icon = R.mipmap.common_cover_songs_default
        // item type 5 always uses the default cover
        if (contentType != 5) {
            try {
                icon = SearchSourceConfig.getContentIcons()[contentType] ?: icon
            } catch (ignored: Throwable) {
            }
        }
        return icon
    }

    @JvmStatic
    fun coverFor(containerItem: ContainerItem): Int {
        return coverForType(containerItem.itemType)
    }

    @JvmStatic
    fun getServerItems(): List<HomeMusicNasServerItem> {
        // Sorts every known server in ascending order of the key that AppUtils2.sortKey derives
        // from friendlyName, then wraps each one for display.
        return NasServerRepository.getInstance().allServers.stream()
            .sorted(Comparator.comparing<NasServer, String> { sortKey(it) })
            .map { toServerItem(it) }
            .collect(Collectors.toList())
    }

    @JvmStatic
    fun createHomeFragment(): Fragment {
        return createFragment()
    }

    @JvmStatic
    fun createFragment(backToParent: Boolean = false): Fragment {
        // isShareEnabled returns true, so this yields a HomeMusicShareFragment and backToParent
        // has no effect on that path.
        return HomeMusicFragments.create(backToParent, isShareEnabled())
    }

    fun isShareEnabled(): Boolean {
        return true
    }

    fun reportFailure(
        browseClient: NasServer, containerItem: ContainerItem, failure: ResponseFailure
    ) {
        // The cause's toString is preferred when the failure has a cause; otherwise the failure's
        // own message is used.
        val message = if (failure.cause == null) failure.message else failure.cause.toString()
        // The event carries the server's model name, the failure code as the sub-error and the
        // container's path as a JSON payload. send() dispatches it.
        TrackReporter.exceptionEvent(
            "NAS", "connectivity", 5001
        ).exceptionInfo(browseClient.modelName).subErrorCode(failure.code).errorDescription(message)
            .errorPayload(JsonUtils.toJson(containerItem.toPathArray())).send()
    }

    /**
     * Picks the home fragment: HomeMusicShareFragment when sharing is enabled,
     * otherwise FragTabMusicRemote or FragHomeMusicShareLoading.
     */
    object HomeMusicFragments {
        fun create(backToParent: Boolean, isShareEnabled: Boolean): Fragment {
            return if (isShareEnabled) createHomeShare() else createRemoteOrLoading(backToParent)
        }

        private fun createHomeShare(): Fragment {
            return HomeMusicShareFragment()
        }

        private fun createRemoteOrLoading(backToParent: Boolean): Fragment {
            // With no known servers the loading page is shown; otherwise the remote tab is titled
            // and told whether back returns to the parent.
            return if (!hasServers()) {
                FragHomeMusicShareLoading()
            } else {
                FragTabMusicRemote().apply {
                    setTitle(HomeMusicStrings.homeMusicShareTitle)
                    setBackToParent(backToParent)
                }
            }
        }
    }

    @JvmStatic
    fun isAccessible(nasServer: NasServer, containerItem: ContainerItem): Boolean {
        return ShuffleKeyHelper.isShuffleEnabled(nasServer, containerItem)
    }

    @JvmStatic
    fun isPlayable(nasServer: NasServer, containerItem: ContainerItem): Boolean {
        // Returns whatever ShuffleKeyHelper.toggleShuffle returns for this server and item.
        return ShuffleKeyHelper.toggleShuffle(nasServer, containerItem)
    }

    fun browse(fragment: Fragment?, server: NasServer?, parent: ContainerItem?, callback: BookmarkListener?) {
        // Browses with no id filter, the default container id and no result callback.
        startBrowse(fragment, server, parent, null, callback)
    }

    fun startBrowse(
        fragment: Fragment?,
        server: NasServer?,
        parent: ContainerItem?,
        items: List<ContainerItem>?,
        listener: BookmarkListener?,
        containerId: Int = R.id.vfrag,
        callback: RequestCallback<in NasResponse>? = null
    ) {
        // A missing fragment, server or parent makes this return silently: nothing is loaded and
        // no callback is told.
        if (fragment == null || server == null || parent == null) return
        // containerId reaches BrowseLoader as its mode, which in turn is passed to the fragment it
        // opens.
        BrowseLoader(fragment, server, parent, items, listener, containerId, callback).load()
    }

    fun replaceFragment(
        current: Fragment?, next: Fragment?, addToBackStack: Boolean = true, containerId: Int = R.id.vfrag
    ) {
        FragmentNavigator.replaceInParentOrActivity(current, next, containerId, addToBackStack)
    }

    /** Tells that the server of a bookmark is not found; confirming searches for servers again. */
    fun showServerUnavailable(fragment: Fragment, title: String?) {
        // A null title is formatted as an empty string, so the message begins with " media
        // server".
        AlertDialog.builder(fragment.requireContext())
            .setMessage(String.format(HomeMusicStrings.serverUnavailable, title ?: ""))
            .setConfirmText(StringResources.retry)
            .setCancelText(StringResources.cancel)
            .setOnConfirmListener { NasServerRepository.trySearchNasServer() }
            .show()
    }

    fun hasServers(): Boolean {
        return !NasServerRepository.getInstance().isEmpty
    }

    fun setIndicatorVisible(fragment: Fragment, visible: Boolean) {
        // requireActivity throws when the fragment is not attached to an activity.
        val activity = fragment.requireActivity()
        // Only a MusicContentPagersActivity has its mini header changed; in any other activity
        // this does nothing.
        val indicatedActivity: RUDY_IndicatorFragmentActivity? =
            if (activity is MusicContentPagersActivity) activity else null
        indicatedActivity?.setMiniHeaderVisible(visible)
    }

    fun playMusicList(from: Fragment, title: String, sourceType: String = "UPnPServer") {
        // The play list carries only an account with the given user name and source, and is
        // converted before being shown in the account popup.
        val nasPlayMusicList = NASLPPlayMusicList()
        val account = LPAccount()
        account.userName = title
        account.source = sourceType
        nasPlayMusicList.account = account
        ChangeAccountPopup.show(
            from.requireView(), nasPlayMusicList.toLPPLayMusicList(), from, 0, false, null
        )
    }

    object IndexIdChecker {
        fun isIndexId(id: String): Boolean {
            // The match is exact and case-sensitive against the two index ids.
            return "id-index:nas" == id || "id-index:portal" == id
        }
    }
}
