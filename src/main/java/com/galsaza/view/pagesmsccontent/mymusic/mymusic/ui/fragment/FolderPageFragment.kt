package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import androidx.fragment.app.Fragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal.AbsFolderFragment

/**
 * One sub-folder of the phone's music folders, titled by the folder it shows.
 */
class FolderPageFragment @JvmOverloads constructor(
    nasServer: NasServer? = null,
    parent: ContainerItem? = null,
    level: Int = 0,
    items: List<NasPlayItem>? = null
) : AbsFolderFragment(nasServer, parent, parent?.title, items, level) {
    companion object {
        @JvmStatic
        fun newInstance(fragment: Fragment, server: NasServer?, parent: ContainerItem, level: Int, items: List<NasPlayItem>) {
            HomeMusicClient.replaceFragment(fragment, FolderPageFragment(server, parent, level, items))
        }
    }
}
