/*
 * Shows a list of containers handed in at construction, titled by the parent item's title, and
 * opens a filtered track list when one is tapped. Nothing is loaded here: itemList goes straight
 * to setList once the view is built. A tap asks IndexClient.getFilteredSongs for songs matching
 * the parent container's title and the tapped item's title, then passes them to
 * NasMusicTrackFragment.go.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import androidx.fragment.app.Fragment

import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabContainerFragment

/**
 * "歌手"列表
 */
class IndexArtistFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    val itemList: List<ContainerItem>? = null,
) : TabContainerFragment(server, item, item?.title, 3, true) {

    override fun doItemClick(server: NasServer, item: ContainerItem) {
        // The parent title comes from parentContainer?.title, so a missing parent passes null as
        // the first filter value.
        NasMusicTrackFragment.go(
            this,
            nasServer,
            item,
            IndexClient.getFilteredSongs(nasServer, parentContainer?.title, item.title)
        )
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        fullscreen()
        viewBinding.root.setBackgroundResource(R.drawable.launchflow_launchimage_001_an)
        // The title bar shows the title given to the superclass, which is the parent item's title
        // or null when no item was passed.
        initTitleBar(title).setBackListener { FragmentNavigator.popToPrevious(this) }
        setList(itemList)
    }

    companion object {
        @JvmStatic
        fun go(from: Fragment, server: NasServer?, item: ContainerItem?, list: List<ContainerItem>?) {
            // Builds a new instance carrying the given list and swaps it in from the calling
            // fragment through HomeMusicClient.replaceFragment.
            HomeMusicClient.replaceFragment(from, IndexArtistFragment(server, item, list))
        }
    }
}
