/*
 * Shows a NAS server's search history as a list, loaded through IndexManager inside
 * launchGlobal/runWithContext and shown with a title that is visible only while entries exist.
 * Tapping a song entry starts playback with the listed songs as the queue; tapping any other entry
 * opens the track page with songs fetched through IndexClient. The footer clears the stored
 * history and the adapter together. A fragment-hide event rebinds the rows so their playing-song
 * highlight is re-evaluated.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.widget.CustomEmptyView
import com.galsaza.AudioPro.R
import com.galsaza.databinding.LayoutNasSearchHistoryBinding
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexSearchHistoryFooterView
import com.youth.banner.R as BannerR
import app.ui.EmptyViewFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexSearchHistoryFragment @JvmOverloads constructor(
    private var from: Fragment? = null,
    var nasServer: NasServer? = null,
    private val parentContainer: ContainerItem? = null,
) : XFragment<LayoutNasSearchHistoryBinding>() {

    private val mAdapter: IndexSearchHistoryAdapter by lazy {
        IndexSearchHistoryAdapter()
    }
    private val mFooterView: IndexSearchHistoryFooterView by lazy {
        IndexSearchHistoryFooterView(context)
    }
    /**
     * Uses requireContext, so it is valid only once the fragment is attached; being lazy, it is
     * first built in onInitView.
     */
    private val mEmptyView: CustomEmptyView by lazy {
        EmptyViewFactory.createSearchEmptyView(context = requireContext())
    }

    // Item types 1..3 are containers whose songs are loaded for the track page
    private fun getChildren(item: SearchHistoryItem): List<NasPlayItem> {
        // Any other type, including the song type 5, yields an empty list; for example, type 2
        // with an itemId fetches that album's songs.
        return when (item.itemType) {
            1 -> {
                IndexClient.getGenreSongs(nasServer, item.itemId)
            }
            2 -> {
                IndexClient.getAlbumSongs(nasServer, item.itemId)
            }
            3 -> {
                IndexClient.getArtistSongs(nasServer, item.itemId)
            }
            else -> {
                listOf()
            }
        }
    }

    /**
     * Filled only while null, so it is built once from the rows present at the first call and does
     * not change when rows are later removed or cleared.
     */
    private var mPlayItemList: List<NasPlayItem>? = null
    private fun getPlayItemList(): List<NasPlayItem> {
        if (mPlayItemList == null) {
            // Rows without a playItem are skipped, so the queue holds only the song entries.
            mPlayItemList = mAdapter.data.mapNotNull {
                it.playItem
            }
        }
        return mPlayItemList ?: listOf()
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        launchGlobal {
            val result = runWithContext {
                // filterIsInstance drops any returned element that is not a SearchHistoryItem.
                IndexManager.getInstance().listSearchHistory(nasServer).filterIsInstance<SearchHistoryItem>()
            }
            mAdapter.setList(result)
            // The title follows the result, so an empty history hides it and leaves the empty view
            // visible.
            setTitleVisible(result.isNotEmpty())
        }
    }

    private fun setTitleVisible(visible: Boolean) {
        viewBinding.title.isVisible = visible
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: MessageMenuObject) {
        // Only hide events are handled; rebinding all rows makes convert recompute each title's
        // checked colour against the song now playing.
        if (event.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onInitView(viewBinding: LayoutNasSearchHistoryBinding) {
        viewBinding.rv.apply {
            RecyclerViewHelper.adapter(
                this,
                adapter = mAdapter,
            )
        }
        mAdapter.apply {
            // The empty view and footer are attached before loadData, so the first result is
            // rendered with them.
            setEmptyView(mEmptyView)
            addFooterView(mFooterView)
        }
        loadData()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: LayoutNasSearchHistoryBinding) {
        mFooterView.setOnClickListener {
            IndexManager.getInstance().clearSearchHistory(nasServer)
            // Passing null empties the adapter, which then shows the empty view.
            mAdapter.setList(null)
            setTitleVisible(false)
        }
        mAdapter.apply {
            // Registering the delete id routes taps on that view to the child-click listener
            // instead of the item-click listener.
            addChildClickViewIds(R.id.delete)
            setOnItemChildClickListener { adapter, view, position ->
                (adapter.getItem(position) as? SearchHistoryItem)?.let { data ->
                    KeyboardUtils.hideSoftInput(view)
                    IndexManager.getInstance().addSearchHistory(nasServer, data)
                    adapter.removeAt(position)
                    adapter.notifyDataSetChanged()
                    // The title follows what remains: removing the last row leaves no data and
                    // hides it.
                    setTitleVisible(adapter.data.isNotEmpty())
                }
            }
            setOnItemClickListener { adapter, view, position ->
                KeyboardUtils.hideSoftInput(view)
                (adapter.getItem(position) as? SearchHistoryItem)?.let { data ->
                    // Item type 5 is a single song
                    if (data.itemType == 5) {
                        // The tapped song is played with the cached list of songs as its queue and
                        // parentContainer as the source.
                        PlaybackUtils.playFromBrowse(
                            requireActivity(), nasServer, parentContainer, getPlayItemList(), data.playItem
                        )
                    } else {
                        // Containers open the track page with a ContainerItem built from the entry
                        // and the songs chosen by its type.
                        NasMusicTrackFragment.go(from, nasServer, ContainerItem.from(data), getChildren(data))
                    }
                }
            }
        }
    }

    class IndexSearchHistoryAdapter : BaseQuickAdapter<SearchHistoryItem, BaseViewHolder>(
        R.layout.layout_index_search_history_item
    ) {
        private fun isPlayable(item: NasPlayItem?): Boolean {
            return PlaybackUtils.isPlayingSong(item)
        }

        override fun convert(holder: BaseViewHolder, item: SearchHistoryItem) {
            holder.setText(BannerR.id.title, item.title)
            // The title is drawn in the checked colour only when this entry's playItem is the song
            // PlaybackUtils reports as playing.
            PlaybackUtils.setCheckedTextColor(holder.getView<TextView>(BannerR.id.title), isPlayable(item.playItem))
            holder.setText(R.id.subTitle, item.subTitle)
                .setGone(R.id.subTitle, item.subTitle.isNullOrEmpty())
            ImageLoader.loadImage(
                context,
                holder.getView<ImageView>(BannerR.id.icon),
                item.avatarUrl,
                HomeMusicClient.coverForType(item.itemType),
                null
            )
        }
    }
}
