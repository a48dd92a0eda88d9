/*
 * Base fragment for browsing one NAS container as a single-column list; subclasses supply the
 * source fragment and whether bookmarks are supported. The adapter is created lazily from
 * viewBinding.rv, so it must not be touched before the binding exists. A tapped row goes to
 * loadItemChildren. If the row is this fragment's own parentContainer, its children are fetched
 * here through ContainerBrowser. Any other container is passed to HomeMusicClient.browse with this
 * fragment as bookmark listener. Bookmark events only redraw the list.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.fragment.RVListFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.lazyNone
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.NasContainerAdapter
import callback.LoadingCallback
import utils.AppUtils2

/**
 * NAS浏览container的Fragment
 */
abstract class NasContainerFragment @JvmOverloads constructor(
    protected val nasServer: NasServer? = null,
    protected val parentContainer: ContainerItem? = null
) : RVListFragment(), BookmarkListener {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun goPageContainer(
            from: Fragment?, server: NasServer?, parent: ContainerItem?, list: List<ContainerItem>?,
            containerId: Int = R.id.vfrag
        ) {
            // The replacement is posted through AppUtils2.runOnUiThread. It puts a
            // PageContainerFragment holding the given list into containerId, which is R.id.vfrag
            // unless another id is passed.
            AppUtils2.runOnUiThread {
                HomeMusicClient.replaceFragment(
                    from, PageContainerFragment(server, parent, list), containerId = containerId
                )
            }
        }

        @JvmStatic
        fun createTop(from: Fragment, server: NasServer?): NasContainerFragment {
            // The top fragment uses the server's own container item as parentContainer, or null
            // when server is null. from is kept as its source fragment.
            return TopContainerFragment(server, server?.toContainerItem(), from)
        }
    }

    protected abstract fun getFromFragment(): Fragment?
    protected abstract fun getSupportBookmark(): Boolean
    /**
     * The adapter is built on first access, and getSupportBookmark is read once at that time. A
     * subclass must therefore return a fixed value.
     */
    protected val adapter: NasContainerAdapter by lazyNone {
        NasContainerAdapter(viewBinding.rv, nasServer, getSupportBookmark())
    }

    private fun loadItemList(nasServer: NasServer, containerItem: ContainerItem) {
        val cb = object : LoadingCallback<NasResponse>(loadingView) {
            private fun updateList(parent: ContainerItem, res: NasResponse) {
                // Replaces every row with items built from the parent container and the response's
                // filtered data.
                adapter.setList(ContainerItem.from(parent, res.dataByFilter()))
            }

            fun handleResponse(res: NasResponse) {
                // Success and failure both update the adapter only from the UI thread.
                AppUtils2.runOnUiThread { updateList(containerItem, res) }
            }

            override fun onSuccess(result: NasResponse) {
                handleResponse(result)
            }

            override fun onFailure(t: Throwable) {
                // A failure is handled like an empty NasResponse, so the list is replaced rather
                // than left showing earlier rows.
                handleResponse(NasResponse())
            }
        }
        ContainerBrowser.browseContainerItem(nasServer, containerItem, cb)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: CommonFragmentRvListBinding) {
        adapter.setOnItemClickListener { listAdapter, _, position ->
            val containerItem = listAdapter.getItem(position) as? ContainerItem ?: return@setOnItemClickListener
            loadItemChildren(containerItem)
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        RecyclerViewHelper.attach(viewBinding.rv, adapter).setColumns(1)
    }

    protected fun loadItemChildren(containerItem: ContainerItem?) {
        // Nothing happens when either the server or the item is missing, so both branches below
        // can use non-null values.
        if (nasServer == null || containerItem == null) return
        // The != check uses ContainerItem equality. Only the fragment's own container is loaded in
        // place; any other container is opened through HomeMusicClient.
        if (containerItem != parentContainer) {
            HomeMusicClient.browse(getFromFragment(), nasServer, containerItem, this)
        } else {
            loadItemList(nasServer, containerItem)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBookmark(item: ContainerItem?) {
        // The whole list is redrawn so that every row re-reads its bookmark state, not only the
        // row passed in as item.
        adapter.notifyDataSetChanged()
    }
}
