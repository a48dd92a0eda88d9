/*
 * Builds a browsing screen that lists discovered NAS media servers, optional Samba shared folders
 * and a virtual-folder section with a bookmarks entry. On init it starts NAS discovery, sets up
 * the title bar, attaches the adapter and fills it, then, if Samba is supported, adds an
 * add-folder title action and refreshes SMB servers. ItemListCreator rebuilds the whole list
 * whenever a NAS or Samba event arrives on the main thread through EventBus. Taps are dispatched
 * by item type to NAS browsing, bookmarks or a shared folder's file list.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic

import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.NetworkUtils
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentNasHomeMusicShareBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.NasHomeFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.bookmark.BookmarkListFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.HomeMusicShareAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicBookmarkItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicLoadingItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicNasServerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicShareHeaderItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicShareItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicSharedFolderItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.SharedFolderItem
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SMBServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaActionInfo
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaFolderHolder
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment.SharedFileListFragment
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment.SharedFolderListFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.AppUtils2

class HomeMusicShareFragment : XFragment<FragmentNasHomeMusicShareBinding>() {

    /**
     * Read once when the fragment is constructed; the title action and the shared-folder section
     * both depend on this one value, so they appear or are hidden together.
     */
    private val supportSamba = SambaHelper.isSambaSupported()
    /**
     * Built on first access with the same Samba flag, so it cannot disagree with initSamba.
     */
    private val mItemListCreator by lazyNone { ItemListCreator(supportSamba) }
    private val mHomeMusicDeviceAdapter by lazyNone { HomeMusicShareAdapter() }

    private fun initRv(binding: FragmentNasHomeMusicShareBinding) {
        binding.run { RecyclerViewHelper.setAdapter(rv, mHomeMusicDeviceAdapter) }
        // Fills the list right after attaching the adapter, so the screen shows headers and a
        // loading row before any discovery event arrives.
        setList()
    }

    private fun initSamba(binding: FragmentNasHomeMusicShareBinding) {
        if (supportSamba) {
            titleBar.addAction(R.drawable.ic_home_music_share_add_shared_folder, TitleBar.APosition.RIGHT) {
                SharedFolderListFragment.open(this)
            }
            // Runs after the first list is built, so Samba folders show up only when a later
            // event, such as SambaActionInfo, triggers a rebuild.
            SMBServerRepository.refreshServers()
        }
    }

    private fun setList() {
        // Replaces the adapter contents wholesale with a freshly built list; no items are diffed
        // or kept.
        mHomeMusicDeviceAdapter.setList(mItemListCreator.buildItems())
    }

    /**
     * Any NasEvent, whatever its content, triggers a full rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: NasServerRepository.NasEvent) {
        setList()
    }

    override fun onInitListener(viewBinding: FragmentNasHomeMusicShareBinding) {
        // Header and loading rows match no branch below, so tapping them does nothing.
        mHomeMusicDeviceAdapter
            .setOnItemClickListener { _, _, i ->
                when (val item = mHomeMusicDeviceAdapter.getItem(i)) {
                    is HomeMusicNasServerItem -> NasHomeFragment.go(this, item.data as NasServer)
                    is HomeMusicBookmarkItem -> BookmarkListFragment.go(this)
                    is HomeMusicSharedFolderItem -> {
                        val folder = item.data as SharedFolderItem
                        // A connected folder opens its file list directly and selects the Samba
                        // source; otherwise the Samba list is opened at that folder's path.
                        if (folder.folder.isConnected()) {
                            SharedFileListFragment.open(this, folder.folder, SMBFileEntity(folder.folder))
                            SambaHelper.selectSambaSource()
                        } else {
                            SambaHelper.openSambaList(this, folder.folder.path)
                        }
                    }
                }
            }
    }

    override fun onInitView(viewBinding: FragmentNasHomeMusicShareBinding) {
        // Started before the list exists; discovered servers reach the screen only through
        // NasEvent rebuilds.
        NasServerRepository.trySearchNasServer()
        fullscreen()
        initTitleBar(HomeMusicClient.HomeMusicStrings.homeMusicShareTitle)
            .setBackListener { FragmentNavigator.popToPrevious(this) }
        initRv(viewBinding)
        initSamba(viewBinding)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: SambaActionInfo) {
        setList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: SambaFolderHolder) {
        // Pops back to this fragment's class before pushing the file list, then selects the Samba
        // source, the same pair of steps as a tap on a connected folder.
        FragmentNavigator.popBackToSameClass(this)
        SambaHelper.selectSambaSource()
        SharedFileListFragment.open(this, event.folder, SMBFileEntity(event.folder))
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Emits sections in a fixed order: media servers, then shared folders, then the virtual-folder
     * header with bookmarks.
     */
    class ItemListCreator(private val sambaEnabled: Boolean) {

        companion object {
            /**
             * Held in the companion, so these two items are created once and the same instances
             * are reused by every build.
             */
            private val headerItem = HomeMusicShareHeaderItem.create(HomeMusicClient.HomeMusicStrings.virtualFolderTitle)
            private val bookmarkItem =
                HomeMusicBookmarkItem.create(R.drawable.ic_home_music_share_bookmark, HomeMusicClient.HomeMusicStrings.bookmarksTitle)

            /**
             * The default reads the SSID on each call: "Home" gives "On Home Network", while an
             * empty name or one containing lowercase "unknown" gives an empty string.
             */
            private fun formatNetworkName(name: String = NetworkUtils.getSSID()): String {
                return if (AppUtils2.isNotEmpty(name) && !name.contains("unknown")) "On $name Network" else ""
            }
        }

        private fun addHeaderAndBookmark(list: ArrayList<HomeMusicShareItem<*>>) {
            list.add(headerItem)
            list.add(bookmarkItem)
        }

        private fun addDeviceSection(list: ArrayList<HomeMusicShareItem<*>>) {
            val nasServerItems = HomeMusicClient.getServerItems()

            list.add(HomeMusicShareHeaderItem.create(HomeMusicClient.HomeMusicStrings.mediaServerName, formatNetworkName()))
            // With no servers yet, a single loading row stands in under the header.
            if (AppUtils2.isEmpty(nasServerItems)) {
                list.add(HomeMusicLoadingItem())
            } else {
                list.addAll(nasServerItems)
            }
        }

        private fun addSharedFolders(list: ArrayList<HomeMusicShareItem<*>>) {
            if (sambaEnabled) {
                // support samba

                val sharedFolderList = SambaHelper.sharedFolders
                    .map { HomeMusicSharedFolderItem.create(R.drawable.ic_home_music_share_shared_folder, it) }

                // The header is added only when at least one folder exists, so an empty folder
                // list leaves no empty section.
                if (AppUtils2.isNotEmpty(sharedFolderList)) {
                    list.add(HomeMusicShareHeaderItem.create(SambaHelper.SambaStrings.sharedFolderTitle))
                    list.addAll(sharedFolderList)
                }
            }
        }

        /**
         * Example: two servers and one shared folder give seven items (header, two servers,
         * header, folder, header, bookmark); with no servers and Samba off, four (header, loading,
         * header, bookmark).
         */
        fun buildItems(): List<HomeMusicShareItem<*>> {
            val list = ArrayList<HomeMusicShareItem<*>>()

            addDeviceSection(list)
            addSharedFolders(list)
            addHeaderAndBookmark(list)

            return list
        }
    }
}
