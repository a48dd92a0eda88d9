/*
 * The Songs tab of the NAS search results. It always searches with type 5 and lists NasPlayItem
 * tracks sorted by pinyin track name. As in the container tab, a keyword that arrives early waits
 * in mKeyword until onInitView. Here the callback is a LoadingCallback tied to loadingView, and
 * its results reach setList without being posted. The setList override puts the shared no-result
 * view back whenever a list is null or empty. Each search first removes that view, so it does not
 * linger while a new query runs.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import app.ui.EmptyViewFactory
import callback.LoadingCallback
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.widget.CustomEmptyView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import utils.AppUtils2

class NasSearchMusicTrackFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    title: String? = null
) : TabMusicTrackFragment(server, item, title), HomeMusicBrowseView {

    private var mKeyword: String? = null

    /**
     * Created once, on first use; it needs a context, so it must not be touched before the
     * fragment is attached.
     */
    private val emptyView: CustomEmptyView by lazy {
        EmptyViewFactory.createNoResultEmptyView(requireContext())
    }

    override fun loadData() {}

    override fun search(keyword: String?) {
        // This runs before the isAdded check, so even a deferred call removes the empty view.
        removeEmptyView()
        if (!isAdded) {
            mKeyword = keyword
            return
        }
        if (AppUtils2.isEmpty(keyword)) {
            setList(null)
        } else {
            // Type 5 is the same number NasTabPagerFragment uses for its Songs tab. Without a
            // server, nothing is queried.
            nasServer?.let { c ->
                ContainerBrowser.searchContainer(
                    c,
                    5,
                    keyword!!,
                    object : LoadingCallback<NasResponse>(loadingView) {
                        override fun onSuccess(data: NasResponse) {
                            handleResponse(data)
                        }

                        private fun handleResponse(data: NasResponse) {
                            val list: List<NasPlayItem> =
                                NasPlayItem.from(data.dataByFilter())
                            // Filtered response data becomes play items sorted by
                            // trackName2Pinyin, as in TrackNameComparator.
                            setList(list.sortedWith(TrackNameComparator()))
                        }

                        override fun onFailure(failure: Throwable) {
                            // On failure the list becomes null, and the override below then shows
                            // the no-result view.
                            setList(null)
                        }
                    })
            }
        }
    }

    override fun setList(list: List<NasPlayItem>?) {
        super.setList(list)
        // A non-empty list leaves the empty view removed, as search left it.
        if (list.isNullOrEmpty()) {
            setEmptyView(emptyView)
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        setEmptyView(emptyView)
        // The keyword is cleared before replay, so a later onInitView on a rebuilt view does not
        // run the old search again.
        mKeyword?.let {
            mKeyword = null
            search(it)
        }
    }
}
