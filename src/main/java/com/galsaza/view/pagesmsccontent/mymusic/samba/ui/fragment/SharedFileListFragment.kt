/*
 * Lists the contents of one directory inside a shared SMB folder and lets the user search, play,
 * open or bookmark its entries. On view init, the title bar is built from parent and the adapter,
 * with a search bar as its header, is attached. SharedFileListLoader then asks SambaHelper to load
 * parent's directory and receives the result in onSuccess or onFailure, which fill itemList and
 * the adapter. Searching filters the cached itemList instead of reloading. Tapping a song starts
 * playback, and tapping any other entry pushes a new instance of this fragment for that entry, so
 * each folder level is its own page.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import bookmarks.BookmarkUtils
import callback.ResultCallback
import com.zentalia.wiimu.common.app.fragment.RVListFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import com.galsaza.AudioPro.R
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.ParentTitlesDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.view.ContainerSearchBar
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.view.ParentTitlesView
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.adapter.SharedFileListAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import smbshare.FolderPathItem
import utils.AppUtils2

class SharedFileListFragment @JvmOverloads constructor(
    private val sharedFolder: FolderPathItem? = null,
    val parent: SMBFileEntity? = null
) : RVListFragment() {
    /**
     * Header search bar; its listener sends every keyword to doSearchInRv.
     */
    private val mSearchBarInRv by lazyNone {
        ContainerSearchBar(context).apply {
            setSearchListener {
                doSearchInRv(it)
            }
        }
    }

    /**
     * Unfiltered result of the last load, or null before the first result arrives; searches read
     * from this, never from the adapter's current rows.
     */
    private var itemList: List<SMBFileEntity>? = null
    private val adapter by lazy {
        SharedFileListAdapter(sharedFolder?.source(), viewBinding.rv).apply {
            // The header is added once, when the adapter is created, so it stays above the rows
            // after every later setList.
            addHeaderView(mSearchBarInRv)
        }
    }

    private val loadDataDelegate by lazyNone { SharedFileListLoader() }

    private fun doSearchInRv(keyword: String) {
        // Filters the full itemList, so a shorter keyword widens the results again; both title and
        // artist are matched.
        adapter.setList(ObjectUtils.searchByKeyword(itemList, keyword, true, { it.title }, { it.artist }))
        requestFocus()
    }

    private fun initTitle(viewBinding: CommonFragmentRvListBinding) {
        titleBar.setBackListener {
            FragmentNavigator.popToPrevious(this)
        }
        // Without a parent entity only the back action is set and no title is shown.
        parent ?: return
        // When parent supports it, a ParentTitlesView takes the place of a plain title, and
        // tapping it opens ParentTitlesDialog for this parent.
        if (parent.supportDepthOfParentTitles()) {
            titleBar.addAction(
                ParentTitlesView(context = context, parent.title),
                TitleBar.APosition.LEFT
            ) {
                ParentTitlesDialog(this, parent).show()
            }
        } else {
            titleBar.setTitle(parent.title)
        }
    }

    override val pageTitle: String
        get() = parent?.title ?: ""

    /**
     * Refocuses the header's input 50 ms later; called after each search and on a fragment-hide
     * event.
     */
    private fun requestFocus() {
        AppUtils2.postDelayed({
            mSearchBarInRv.requestFocusOfInput()
        }, 50)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onSubscribeEvent(event: MessageMenuObject) {
        // Only TYPE_FRAGMENT_HIDE is handled: every row is rebound and the search input regains
        // focus, while other menu events are ignored.
        if (event.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            adapter.notifyDataSetChanged()
            requestFocus()
        }
    }

    override fun useEventBus(): Boolean = true

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: CommonFragmentRvListBinding) {
        // No listeners are installed unless both folder and parent exist; this check also lets the
        // lambdas below treat both as non-null.
        if (sharedFolder == null || parent == null) {
            return
        }
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position)
            // A song starts playback with the adapter's whole play-item list, starting at the
            // tapped item; any other entry opens a nested listing for it.
            if (data.isSong()) {
                PlaybackUtils.playFromBrowse(
                    requireActivity(), sharedFolder.source(),
                    parent, adapter.getPlayItems(), data.toPlayItem()
                )
            } else {
                open(this, sharedFolder, data)
            }
        }

        // Only the nextArrow view fires child clicks; on song rows they do nothing, and on other
        // rows they toggle a bookmark for that entry.
        adapter.addChildClickViewIds(R.id.nextArrow)
        adapter.setOnItemChildClickListener { _, _, position ->
            val data = adapter.getItem(position)
            if (data.isSong()) {
                return@setOnItemChildClickListener
            }
            BookmarkUtils.toggleBookmark(BookmarkBean.from(sharedFolder.source(), data))
            // The whole list is rebound so the row reflects the toggled bookmark.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        viewBinding.root.setBackgroundResource(R.drawable.launchflow_launchimage_001_an)
        fullscreen()
        initTitle(viewBinding)
        // The adapter is attached in a single column before loadData, so results arrive into a
        // bound list.
        RecyclerViewHelper.attach(viewBinding.rv, adapter).setColumns(1)
        loadDataDelegate.loadData()
    }

    companion object {
        /**
         * Each call pushes a new page for entity; if either argument is null, that page installs
         * no listeners and loads nothing.
         */
        fun open(
            fragment: Fragment?, sharedFolder: FolderPathItem?, entity: SMBFileEntity?
        ) {
            HomeMusicClient.replaceFragment(
                fragment, SharedFileListFragment(sharedFolder, entity)
            )
        }
    }

    /**
     * Handles the result of SambaHelper's directory load for this fragment; it is passed to the
     * load as the ResultCallback itself.
     */
    inner class SharedFileListLoader : ResultCallback<List<SMBFileEntity>> {
        fun loadData() {
            // Returns before the loading view is shown when the fragment is detached or lacks a
            // folder or parent.
            if (!isAdded) {
                return
            }
            if (sharedFolder == null || parent == null) {
                return
            }
            loadingView.show()
            SambaHelper.loadDirectory(sharedFolder, parent, this)
        }

        fun showItems(list: List<SMBFileEntity>?) {
            // The cache is replaced before setList, so later searches filter the new data.
            itemList = list
            adapter.setList(itemList)
            loadingView.dismiss()
        }

        override fun onFailure(failure: Throwable) {
            // On failure the list is cleared and the loading view dismissed before the toast, so
            // the page does not stay in the loading state.
            showItems(emptyList())
            AppUtils2.showToast(
                SambaHelper.getErrorMessage(
                    failure,
                    true
                )
            )
            AppUtils2.log("SharedFileListFragment.doFailure.failure: ${failure.message}")
        }

        override fun onSuccess(data: List<SMBFileEntity>) {
            showItems(data)
        }
    }
}
