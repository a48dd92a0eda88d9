/*
 * Hosts the browse page for a NAS server and chooses which page class each server gets. The
 * companion sends servers without index support to this plain page, amp servers to
 * IndexUsbFragment, and other indexed servers to IndexHomeFragment. On view setup the page builds
 * the title bar, adds search when the server allows it, and shows containerFragment(). Subclasses
 * override containerFragment() to show a different child.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.XContainerFragment
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentNasHomeBinding
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.ContainerActivity
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasContainerFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment

open class NasHomeFragment(protected val nasServer: NasServer? = null) :
    XContainerFragment<FragmentNasHomeBinding>(FragmentNasHomeBinding::class.java) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createFragment(server: NasServer, indexEnabled: Boolean = true): IndexHomeFragment {
            // indexEnabled is ignored for amp servers.
            return if (server.isAmp) IndexUsbFragment(server) else IndexHomeFragment(server, indexEnabled)
        }

        @JvmStatic
        fun go(from: Fragment, server: NasServer) {
            // Defaults indexEnabled to false, while createFragment defaults it to true.
            go(from, server, false)
        }

        @JvmStatic
        fun go(from: Fragment, server: NasServer, indexEnabled: Boolean) {
            val fragment: NasHomeFragment =
                if (IndexClient.supportsIndex(server)) createFragment(server, indexEnabled) else NasHomeFragment(server)
            HomeMusicClient.replaceFragment(from, fragment)
        }

        @JvmStatic
        fun createFragment(item: DeviceItem?): IndexUsbFragment {
            return IndexUsbFragment(NasServerRepository.getServerByDevice(item), item)
        }
    }

    /**
     * Null when nasServer is null, and in that case the title bar gets a null title.
     */
    protected open val parentContainer: ContainerItem? by lazy { nasServer?.toContainerItem() }
    protected val nasTopFragment: NasContainerFragment by lazy {
        NasContainerFragment.createTop(this, nasServer)
    }

    /**
     * Uses the top fragment's loading view only while it is the shown child. The comparison
     * creates nasTopFragment even in subclasses that show a different fragment.
     */
    override val loadingView: LoadingView2
        get() = if (containerFragment() == nasTopFragment) nasTopFragment.loadingView else super.loadingView

    override val containerId: Int = R.id.fragmentContainer

    protected open fun initTitleAction(viewBinding: FragmentNasHomeBinding) {
        // With no server or no search support, no search listener is set.
        if (nasServer?.supportSearch() == true) {
            titleBar.setSearchListener { SearchFragment.go(this, nasServer, parentContainer, false) }
        }
    }

    protected open fun containerFragment(): Fragment {
        return nasTopFragment
    }

    /**
     * The title bar is set up before initTitleAction adds its listener, and the child is navigated
     * to last.
     */
    override fun onInitView(viewBinding: FragmentNasHomeBinding) {
        fullscreen()
        initTitleBar(parentContainer?.title).setBackListener {
            // Inside ContainerActivity the key-back handling runs, and elsewhere the navigator
            // pops to the previous page.
            if (requireActivity() is ContainerActivity) onKeyBack() else FragmentNavigator.popToPrevious(this)
        }
        initTitleAction(viewBinding)
        navigate(containerFragment())
    }

    override fun onInitListener(viewBinding: FragmentNasHomeBinding) {
    }

}
