/*
 * Shows a Deezer mix as a paged track list, with an expandable options list that switches which
 * item's tracks are loaded. Every load goes through requestTracks, which fetches a page URL
 * through LPMSDeezerManager and posts the parsed result to the main-thread handler: postMusicList
 * fills the options once and postMixResults fills the track list. The shared fields loadingMore,
 * nextPage and requestGeneration decide which URL is fetched, whether results append or replace,
 * and whether a late result is dropped. setInitialItem has to run before initViews, because
 * initViews copies initialItem into selectedItem.
 */
package com.zentalia.lpmsdeezerui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import j6.DeezerResponseListener
import k7.HeaderAdapter
import res.ColorIds
import l6.DimenIds
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import m6.DeezerTrackAdapter
import m6.OptionsAdapter
import app.listview2.ListViewHolderFactory
import v4.AppContext

class FragDeezerMix : FragDeezerBase() {
    private var contentView2: View? = null
    private var optionsPanel: View? = null
    private var optionsDivider: View? = null
    private var trackNameView: TextView? = null
    private var arrowIcon: ImageView? = null
    private var overlayView: View? = null
    private var optionsList: ListView? = null
    private var optionsAdapter: OptionsAdapter? = null
    /**
     * URL of the following page, read from the last result's DeezerPlayHeader.next; null or empty
     * means there is no further page and load-more stays off.
     */
    private var nextPage: String? = null
    private var titleView: TextView? = null
    private var recyclerView: LPRecyclerView? = null
    private var trackListAdapter: DeezerTrackAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    /**
     * Picks both the URL (nextPage versus the selected item's trackUrl) and whether postMixResults
     * appends or replaces; the load-more listener sets it true and an option click sets it false.
     */
    private var loadingMore = false
    @Volatile
    private var requestGeneration = 0
    /**
     * True while an options-list translate animation runs; panel clicks are ignored meanwhile so
     * expand and collapse cannot overlap.
     */
    private var animating = false
    /**
     * The item whose tracks are loaded and passed to getLPPlayMusicList; it starts as initialItem
     * and changes on each option click.
     */
    private var selectedItem: DeezerPlayItem? = null
    private var initialItem: DeezerPlayItem? = null
    /**
     * Bound to the main looper; every view update from a network callback is posted here.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var closeButton: View? = null

    /**
     * Fetches one page of tracks and always ends by posting a result, except when a load-more
     * finds no next page.
     */
    private fun requestTracks() {
        // Captured before the asynchronous call so the callbacks report the generation this
        // request belongs to, not whatever it is by then.
        val generation = requestGeneration
        val pageUrl: String? = if (loadingMore) {
            // With no next page the load-more spinner is ended here and nothing is posted, so the
            // current list stays as it is.
            if (nextPage == null || nextPage!!.isEmpty()) {
                if (recyclerView != null) {
                    recyclerView!!.refreshComplete(trackListAdapter?.itemCount ?: 0)
                }
                return
            } else {
                nextPage
            }
        } else selectedItem?.trackUrl

        if (pageUrl != null && pageUrl.isNotEmpty()) {
            LPMSDeezerManager.getDataOrFetch(pageUrl, object : DeezerResponseListener() {
                override fun onSuccess(response: String) {
                    // A failed parse, or a parse that yields no music list, falls through to
                    // onError below with the raw response as the message.
                    val tmpResult = JsonUtils.fromJson(
                        response,
                        DeezerResult::class.java
                    )
                    if (tmpResult != null) {
                        val lPPlayMusicList = tmpResult.getLPPlayMusicList(selectedItem, pageUrl)

                        if (lPPlayMusicList != null) {
                            // The options are posted before the tracks; both go through the same
                            // handler, so they run in that order.
                            postMusicList(lPPlayMusicList)
                            postMixResults(listOf(lPPlayMusicList), generation)
                            return
                        }
                    }
                    onError(Exception(response))
                }

                override fun onError(error: Exception) {
                    // A null list still clears the loading view and, on a replacing load, empties
                    // the track list, so the empty tip appears.
                    postMixResults(null, generation)
                }
            })
        } else {
            // A missing or empty track URL is treated like a failed request.
            postMixResults(null, generation)
        }
    }

    private fun collapseOptions() {
        // Slides the list up by its own height (0 to -1) and hides the overlay and list only once
        // the animation ends, so the slide stays visible.
        optionsPanel?.setBackgroundColor(AppContext.resources.getColor(ColorIds.optionsPanelCollapsed))
        val moveUp = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f
        )
        // Matches the arrow rotation's 300 ms so both finish together.
        moveUp.duration = 300
        moveUp.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                animating = false
                overlayView?.visibility = View.GONE
                optionsList?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        optionsList?.startAnimation(moveUp)
        rotateArrow(false)
    }

    /**
     * The list and overlay are made visible at once while the list slides down from one height
     * above (-1 to 0) into place.
     */
    private fun expandOptions() {
        optionsPanel?.setBackgroundColor(AppContext.resources.getColor(ColorIds.optionsPanelExpanded))
        val moveIn = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        moveIn.duration = 300
        moveIn.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        optionsList?.startAnimation(moveIn)
        overlayView?.visibility = View.VISIBLE
        optionsList?.visibility = View.VISIBLE
        rotateArrow(true)
    }

    /**
     * Turns the arrow about its centre: expanding goes 0 to 180 degrees and collapsing 180 to 360,
     * so it ends facing its starting way.
     */
    private fun rotateArrow(expand: Boolean) {
        var rotation: RotateAnimation?
        if (expand) {
            rotation = RotateAnimation(
                0f, 180f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        } else {
            rotation = RotateAnimation(
                180f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        rotation.duration = 300
        // Keeps the final angle after the animation; without it the arrow would snap back to 0.
        rotation.fillAfter = true
        arrowIcon?.startAnimation(rotation)
    }

    /**
     * Fills the options only while the options adapter is empty, so only the first response
     * carrying non-empty header options sets them up; later pages and later option clicks leave
     * them unchanged.
     */
    private fun postMusicList(list: LPPlayMusicList?) {
        handler.post {
            if (optionsAdapter != null && optionsAdapter!!.count == 0 && list != null && list.header != null && list.header is DeezerPlayHeader) {
                val header = list.header as DeezerPlayHeader
                if (header.options != null && header.options!!.isNotEmpty()) {
                    if (optionsPanel != null) {
                        optionsPanel!!.visibility = View.VISIBLE
                    }
                    if (optionsDivider != null) {
                        optionsDivider!!.visibility = View.VISIBLE
                    }
                    if (optionsList != null && optionsList!!.layoutParams != null) {
                        val params = optionsList!!.layoutParams
                        // the options list shows at most 11 rows
                        var size = header.options?.size ?: 0
                        // For example, 15 options give a height of 11 times optionItemHeight and
                        // the rest scroll; 4 options give 4 rows.
                        if (size >= 11) {
                            size = 11
                        }

                        params.height =
                            size * AppContext.resources.getDimensionPixelSize(DimenIds.optionItemHeight)
                        optionsList!!.layoutParams = params
                    }
                    if (trackNameView != null) {
                        // The panel label starts as the first option's track name, before any
                        // option is picked.
                        trackNameView!!.text = header.options!!.firstOrNull()?.getTrackName()
                    }
                    optionsAdapter?.setOptionItems(header.options)
                }
            }
        }
    }

    override fun loadData() {
        showLoadingView()
        requestTracks()
    }

    override fun initListeners() {
        closeButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                FragmentNavigator.popFragmentBackStack(this@FragDeezerMix)
            }
        })
        // Load-more fetches nextPage and appends; requestGeneration is left unchanged, so its
        // result is kept unless an option is clicked meanwhile.
        recyclerView?.setOnLoadMoreListener {
            loadingMore = true
            requestTracks()
        }
        optionsPanel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (animating) {
                    return
                }
                // The list's visibility is the open or closed state; collapse sets it to GONE only
                // when its animation ends.
                if (optionsList != null && optionsList!!.visibility == View.VISIBLE) {
                    collapseOptions()
                } else {
                    expandOptions()
                }
            }
        })
        optionsList?.setOnItemClickListener(object : OnItemClickListener {
            // Switching option starts a fresh replacing load: loadingMore is cleared and
            // requestGeneration raised so a fetch still in flight for the previous option is
            // ignored.
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (optionsAdapter != null) {
                    optionsAdapter!!.setSelectedPosition(position)
                }
                val items = if (optionsAdapter != null) optionsAdapter!!.getOptionItems() else null
                // The click position indexes the adapter's option items directly.
                selectedItem = if (items != null) items[position] else null
                if (trackNameView != null) {
                    trackNameView!!.text = if (selectedItem != null) selectedItem!!.getTrackName() else null
                }
                collapseOptions()
                showLoadingView()
                loadingMore = false
                requestGeneration++
                requestTracks()
            }
        })
    }

    override fun initViews() {
        closeButton = rootView?.findViewById(ViewIds.closeButton)
        titleView = rootView?.findViewById(ViewIds.title)
        contentView2 = rootView?.findViewById(ViewIds.content)
        optionsPanel = rootView?.findViewById(ViewIds.optionsPanel)
        optionsDivider = rootView?.findViewById(ViewIds.optionsDivider)
        trackNameView = rootView?.findViewById(ViewIds.trackName)
        arrowIcon = rootView?.findViewById(ViewIds.arrow)
        overlayView = rootView?.findViewById(ViewIds.overlay)
        optionsList = rootView?.findViewById(ViewIds.optionsList)
        optionsAdapter = OptionsAdapter()
        optionsList?.adapter = optionsAdapter
        recyclerView = rootView?.findViewById(ViewIds.recyclerView)
        setTipView(rootView?.findViewById(ViewIds.tipView))
        trackListAdapter = DeezerTrackAdapter(
            ListViewHolderFactory(
                this
            )
        )
        trackListAdapter?.setListType("Normal List")
        wrapperAdapter = HeaderAdapter(trackListAdapter)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.adapter = wrapperAdapter
        // Paging and pull-to-refresh start off; postMixResults turns load-more on only once a
        // result carries a next page.
        selectedItem = initialItem
        titleView?.text = if (selectedItem != null) selectedItem!!.getTrackName() else null
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragDeezerMix
    }

    /**
     * Uses the current generation, so results posted through this overload are always applied.
     */
    fun postMixResults(items: List<LPPlayMusicList?>?) {
        postMixResults(items, requestGeneration)
    }

    /**
     * Runs on the main thread; the loading view and refresh state are cleared before the
     * generation check can pass through to the data update.
     */
    private fun postMixResults(items: List<LPPlayMusicList?>?, generation: Int) {
        handler.post {
            // Results from a request made before the latest option click are dropped.
            if (generation != requestGeneration) return@post
            dismissLoadingView()
            if (recyclerView != null) {
                recyclerView!!.refreshComplete(trackListAdapter?.itemCount ?: 0)
            }
            // Reset first so a failed or headerless result turns load-more off rather than reusing
            // the old URL.
            nextPage = null
            if (items != null) {
                val musicList = items.firstOrNull()
                if (musicList != null && musicList.header != null && musicList.header is DeezerPlayHeader) {
                    nextPage = (musicList.header as DeezerPlayHeader).next
                }
            }
            // Appending adds only the first list of the result, while replacing hands the whole
            // list to setData.
            if (loadingMore) {
                if (trackListAdapter != null) {
                    trackListAdapter!!.appendData(items?.firstOrNull())
                }
            } else {
                if (trackListAdapter != null) {
                    trackListAdapter!!.setData(items)
                }
            }
            recyclerView?.setLoadMoreEnabled(!nextPage.isNullOrEmpty())
            wrapperAdapter?.notifyDataSetChanged()
            // The empty tip shows whenever the track adapter ends with no items, including after a
            // failed first load.
            showTip(
                if (trackListAdapter != null) trackListAdapter!!.itemCount == 0 else false,
                AppContext.getString(StringIds.emptyTip)
            )
        }
    }

    /**
     * Only read by initViews, so it has an effect only when called before the views are set up.
     */
    fun setInitialItem(initialItem: DeezerPlayItem?) {
        this.initialItem = initialItem
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // Queue changes redraw the rows only when the current source matches "Deezer2" ignoring
        // case; track-source and metadata changes redraw them whatever the source.
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Deezer2".equals(AppContext.currentSource, ignoreCase = true)) {
                handler.post { wrapperAdapter?.notifyDataSetChanged() }
            }
        } else if (notification.type == LPNotificationType.TRACK_SOURCE_CHANGED || notification.type == LPNotificationType.META_DATA_CHANGED) {
            handler.post { wrapperAdapter?.notifyDataSetChanged() }
        }
    }
}
