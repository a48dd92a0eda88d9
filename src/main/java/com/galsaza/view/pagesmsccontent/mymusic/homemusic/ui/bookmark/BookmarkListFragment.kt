/*
 * Lists the saved bookmarks and, on tap, either opens the bookmarked location or, in edit mode,
 * asks to delete it. Bookmarks are read from BookmarkUtils, with Samba ones dropped when Samba is
 * unsupported, and the whole list reloads on each BookmarkChangedEvent. A title bar text action
 * toggles the adapter's edit mode and is shown only while the adapter holds items. Opening
 * branches on sourceType: Samba bookmarks open a shared file list for a known, enabled server, and
 * others start NAS browsing for a server found by device UUID. When no usable server is found,
 * HomeMusicClient.showServerUnavailable or SambaHelper.openSambaList is shown instead.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.bookmark

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import bookmarks.BookmarkUtils
import callback.ResultCallback
import veltefen.StringResources
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.support.http.exception.ResponseFailure
import com.zentalia.wiimu.common.utils.HtmlUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.setVisible
import com.zentalia.wiimu.common.widget.CustomEmptyView
import com.zentalia.wiimu.common.widget.dialog.extend.AlertDialog
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentNasBookmarkListBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.BookmarkListener
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SMBServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment.SharedFileListFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("ResourceType")
class BookmarkListFragment : XFragment<FragmentNasBookmarkListBinding>(),
    BookmarkListener {

    /**
     * Owns the edit-mode flag read by the title bar action and the click listener, so both must
     * use this one instance.
     */
    private val mBookmarkAdapter by lazy { BookmarkListAdapter() }
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Built on first access, which is attach() in onInitView. The click handler toggles the mode
     * and then relabels the button from the adapter's new state, keeping the label and the mode in
     * step.
     */
    private val mEditAction by lazy {
        newTextAction(
            mBookmarkAdapter.getEditButtonText(),
            TitleBar.APosition.RIGHT
        ).apply {
            getView().setTextColor(ContextCompat.getColor(context, R.color.text_color_highlight))
            getView().textSize = 16f
        }
            .setListener { v ->
                mBookmarkAdapter.toggleEditMode()
                (v as? TextView)?.setText(mBookmarkAdapter.getEditButtonText())
            }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: FragmentNasBookmarkListBinding) {
        // The same tap deletes in edit mode and opens otherwise; the position is kept so the
        // removed row can be notified.
        mBookmarkAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? BookmarkBean)?.let {
                if (mBookmarkAdapter.isEditMode())
                    doRemoveBookmark(it, position)
                else
                    doRedirect(it)
            }
        }
    }

    @SuppressLint("ResourceType")
    override fun onInitView(viewBinding: FragmentNasBookmarkListBinding) {
        fullscreen()
        initTitleBar(HomeMusicClient.HomeMusicStrings.bookmarksTitle)
            .setBackListener { FragmentNavigator.popToPrevious(this) }
        mEditAction.attach()
        mBookmarkAdapter.setEmptyView(buildEmptyView(context))
        RecyclerViewHelper.setupAdapter(viewBinding.rv, mBookmarkAdapter)
        initBookmarkList()
    }

    private fun doRedirect(bookmark: BookmarkBean) {
        // Only an exact, case-sensitive "Samba" takes the Samba path; every other value is handled
        // as NAS.
        if (bookmark.sourceType == "Samba")
            doRedirect4Samba(bookmark)
        else
            doRedirect4Nas(bookmark)
    }

    private fun doRedirect4Nas(bookmark: BookmarkBean) {
        // 查询本地nas服务器
        val server = NasServerRepository.getInstance().getByUuid(bookmark.deviceUUID)
        if (server != null) {
            // 服务器非空，则打开该nas并进入书签
            HomeMusicClient.startBrowse(
                this,
                server,
                bookmark.toContainerItem(),
                bookmark.pathParentIds,
                this,
                callback = NasRedirectCallback(server, bookmark)
            )
        } else {
            // 服务器为空，则提供入口重新搜索
            HomeMusicClient.showServerUnavailable(
                this,
                bookmark.deviceTitle
            )
        }
    }

    /**
     * A server that is found but disabled takes the same fallback as a missing one, using the
     * bookmark's device UUID.
     */
    private fun doRedirect4Samba(bookmark: BookmarkBean) {
        // 查询samba服务器
        val server = SMBServerRepository.findServer(bookmark.deviceUUID)
        // 服务器非空，则打开该samba服务器并进入书签目录
        if (server != null && server.isEnabled) {
            val target = SMBFileEntity(server, bookmark)
            SharedFileListFragment.open(this, server, target)
        } else {
            // 服务器为空，则提供入口重新搜索
            SambaHelper.openSambaList(this, bookmark.deviceUUID)
        }
    }

    /**
     * Nothing is removed until the user confirms. After removal, the edit action is hidden once
     * the adapter's data is empty.
     */
    private fun doRemoveBookmark(bookmark: BookmarkBean, position: Int) {
        AlertDialog.builder(context)
            .setMessage(HomeMusicClient.HomeMusicStrings.bookmarkDeleteConfirm)
            .setConfirmText(StringResources.CONFIRM)
            .setCancelText(StringResources.cancel)
            .setOnConfirmListener {
                BookmarkUtils.removeBookmark(bookmark)
                mBookmarkAdapter.notifyItemRemoved(position)
                updateEditActionVisibility()

            }.show()
    }

    private fun initBookmarkList() {
        // getBookmarks may return null, and the null reaches setList unchanged in both branches.
        val allBookmarks = if (!SambaHelper.isSambaSupported())
            BookmarkUtils.getBookmarks()
                ?.filterNot { it.isSamba }
        else
            BookmarkUtils.getBookmarks()

        // Replaces the whole list and then re-checks edit action visibility against the new size.
        mBookmarkAdapter.setList(allBookmarks)
        updateEditActionVisibility()
    }

    private fun updateEditActionVisibility() {
        // For example, zero bookmarks hides the Edit action and one or more shows it.
        mEditAction.getView().setVisible(mBookmarkAdapter.data.isNotEmpty())
    }

    /**
     * Runs on the main thread, and any bookmark change triggers a full reload from BookmarkUtils.
     * This keeps the list matched to the stored bookmarks even when they change elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: BookmarkUtils.BookmarkChangedEvent) {
        initBookmarkList()
    }

    /**
     * Empty, so bookmark callbacks sent to this fragment have no effect.
     */
    override fun onBookmark(item: ContainerItem) {
        // do nothing
    }

    companion object {
        @JvmStatic
        fun go(fragment: Fragment) {
            // Always navigates to a fresh instance, which reloads the bookmarks in onInitView.
            HomeMusicClient.replaceFragment(fragment, BookmarkListFragment())
        }

        /**
         * Builds the empty-list view: an image, a tip, and a hint whose format argument is an
         * inline image tag rendered through HtmlUtils.fromHtml2.
         */
        private fun buildEmptyView(context: Context?): CustomEmptyView {
            val strings = HomeMusicClient.HomeMusicStrings
            return CustomEmptyView.create(context)
                .ofImage(R.drawable.ic_bookmark_empty)
                .setTips(strings.bookmarkEmpty)
                .setSubTips(
                    HtmlUtils.fromHtml2(
                        String.format(
                            strings.bookmarkHint,
                            " <img src='2131231720'/> "
                        )
                    )
                )
        }
    }

    /**
     * Success is ignored. A failure is wrapped by ResponseFailure.create and reported with the
     * server and the bookmark's container item.
     */
    class NasRedirectCallback(
        private val server: NasServer,
        private val bookmark: BookmarkBean
    ) : ResultCallback<NasResponse> {
        override fun onSuccess(result: NasResponse) {
            // just don't care about the result
        }

        override fun onFailure(e: Throwable) {
            HomeMusicClient.reportFailure(
                server, bookmark.toContainerItem(),
                ResponseFailure.create(e)
            )
        }
    }
}
