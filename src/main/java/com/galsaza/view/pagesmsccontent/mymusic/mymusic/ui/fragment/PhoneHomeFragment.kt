package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import androidx.fragment.app.Fragment
import com.galsaza.databinding.FragmentNasHomeBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.NasHomeFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal.AbsFolderFragment
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal.AbsPhoneContainerFragment
import com.zentalia.wiimu.common.app.fragment.TabPagerFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding

/**
 * The phone's music, browsed like a server: its songs, albums, artists, genres and folders in
 * tabs, and a search action that opens the phone search. Without showSongs there is no Songs tab.
 */
class PhoneHomeFragment(private val showSongs: Boolean = true) :
    NasHomeFragment(NasServer.createForPhone(TITLE)) {

    companion object {
        private const val TITLE = "Local"

        @JvmStatic
        fun create(showSongs: Boolean): PhoneHomeFragment = PhoneHomeFragment(showSongs)
    }

    override val parentContainer: ContainerItem? by lazy {
        ContainerItem().setId("0").setTitle(TITLE).apply { setDeviceUuid(nasServer?.uuid) }
    }

    private val tabs: Fragment by lazy { Tabs(nasServer, parentContainer, showSongs) }

    override fun initTitleAction(viewBinding: FragmentNasHomeBinding) {
        titleBar.setSearchListener { PhoneSearchFragment.open(this, nasServer, parentContainer) }
    }

    override fun containerFragment(): Fragment = tabs

    /** The tabs, each showing every item of its kind that the phone holds. */
    class Tabs(
        private val server: NasServer?,
        private val parent: ContainerItem?,
        private val showSongs: Boolean
    ) : TabPagerFragment<HomeMusicBrowseView>() {
        override fun createFragments(): List<HomeMusicBrowseView> {
            val list = ArrayList<HomeMusicBrowseView>()
            if (showSongs) list.add(SongsTab(server, parent, "Songs"))
            list.add(GroupTab(server, parent, "Albums", 2))
            list.add(GroupTab(server, parent, "Artists", 3))
            list.add(GroupTab(server, parent, "Genres", 9))
            list.add(AbsFolderFragment(server, parent, "Folders", LocalMusicRepository.getAlbumItems()))
            return list
        }
    }

    /** All the phone's songs by title; a tap plays them from that song. */
    class SongsTab(server: NasServer?, parent: ContainerItem?, title: String) :
        TabMusicTrackFragment(server, parent, title), HomeMusicBrowseView {

        override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
            super.onInitView(viewBinding)
            setList(LocalMusicRepository.getAllItems().sortedBy { it.title }.map { NasPlayItem.from(it) })
        }

        override fun doItemClick(server: NasServer, item: NasPlayItem) {
            mAdapter.getSongs()?.let { PlaybackUtils.playPlaylistAt(it, it.indexOf(item)) }
        }

        override fun loadData() {
        }

        override fun search(query: String?) {
            HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, query)
        }
    }

    /** The phone's albums, artists or genres; a tap lists the songs of the tapped one. */
    class GroupTab(server: NasServer?, parent: ContainerItem?, title: String, itemType: Int) :
        AbsPhoneContainerFragment(server, parent, title, itemType) {

        override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
            super.onInitView(viewBinding)
            setList(itemAllList)
        }
    }
}
