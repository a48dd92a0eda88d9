/*
 * Shows the Pandora station list in one of two modes, chosen by musicList. When musicList is null,
 * the page is the root view, with genre headers, a "My Stations" header, settings and search, and
 * it loads the station history itself. When it is set, the page only shows that list under its
 * header title. loadData starts loading, and every result, whether from a service callback or a
 * reload, goes through postMusicList, which applies it on the main thread. Later notifications
 * remove a track, refetch the history or redraw the rows.
 */
package com.zentalia.lpmspandoraui.page

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmspandoraui.utils.PandoraPlayHelper
import com.zentalia.lpmspandoraui.view.PandoraGenreView
import com.zentalia.lpmspandoraui.view.PandoraListTitleView
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import k7.HeaderAdapter
import w6.PandoraPlayAdapter
import app.callback6.ErrorCallback
import app.callback6.MusicListCallback
import v6.IdRes
import v6.LayoutRes
import res.StringRes
import pandora.service.PandoraService
import v4.AppContext

open class FragmentPandoraIndex : FragmentPandoraBase() {
    private var backButton: View? = null
    private var settingsButton: View? = null
    private var searchButton: View? = null
    private var titleText: TextView? = null
    private var recyclerView: LPRecyclerView? = null
    private var dataAdapter: PandoraPlayAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    /**
     * Set before the views are built when the page shows a given list; null selects root mode.
     * initViews, the back button, postMusicList and refreshUI all branch on it.
     */
    var musicList: LPPlayMusicList? = null
    /**
     * The last non-null list passed to postMusicList, kept as delivered because root mode sorts a
     * copy, so reloadMusicList can apply the current station order again.
     */
    private var latestMusicList: LPPlayMusicList? = null
    private var genreTitleView: PandoraListTitleView? = null
    private var genreView: PandoraGenreView? = null
    private var myStationsTitleView: PandoraListTitleView? = null
    /**
     * Adapter and view changes are posted through this main-looper handler, so they run on the UI
     * thread whichever thread the callback came from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadData() {
        showLoadingView()
        loadInitialData()
    }

    private fun loadInitialData() {
        if (musicList != null) {
            postMusicList(musicList)
        } else if (AppContext.isRunning) {
            fetchPlaylist()
        } else {
            // Only the error callback is handled here, and it falls back to fetching the station
            // history. Nothing else in this branch posts a list.
            PandoraService.fetchStationList(object : ErrorCallback {
                override fun onError(e: Exception?) {
                    fetchPlaylist()
                }
            })
        }
    }

    override fun initListeners() {
        backButton?.setOnClickListener(View.OnClickListener {
            // In root mode while the app context is running, the account service decides what back
            // does. Otherwise, or when there is no service, the page is simply popped.
            if (musicList == null && AppContext.isRunning) {
                val accountService =
                    AppContext.accountService
                if (accountService != null) {
                    accountService.handleBack(this)
                    return@OnClickListener
                }
            }
            FragmentNavigator.popFragmentBackStack(this@FragmentPandoraIndex)
        })
        searchButton?.setOnClickListener(View.OnClickListener {
            FragmentNavigator.replaceFragment(
                this@FragmentPandoraIndex,
                FragmentPandoraSearch(), true
            )
        })
        settingsButton?.setOnClickListener(View.OnClickListener {
            FragmentNavigator.replaceFragment(
                this@FragmentPandoraIndex,
                FragmentPandoraSetting(), true
            )
        })
    }

    override fun initViews() {
        backButton = contentView.findViewById(IdRes.back)
        titleText = contentView.findViewById(IdRes.title)
        settingsButton = contentView.findViewById(IdRes.setting)
        searchButton = contentView.findViewById(IdRes.search)
        recyclerView = contentView.findViewById(IdRes.recyclerView)
        setTipView(
            contentView.findViewById(IdRes.tip)
        )
        dataAdapter = PandoraPlayAdapter(this)
        wrapperAdapter = HeaderAdapter(dataAdapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        recyclerView?.setAdapter(wrapperAdapter)
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
        // The two genre headers are added here, and the My Stations header is added later in
        // postMusicList, after them.
        if (musicList == null) {
            settingsButton?.visibility = View.VISIBLE
            if (!AppContext.isRunning) {
                searchButton?.visibility = View.VISIBLE
            }
            titleText?.text =
                AppContext.getString(StringRes.pandoraTitle)
            genreTitleView = PandoraListTitleView("Genre Stations")
            genreView = PandoraGenreView(this)
            wrapperAdapter?.addHeaderView(genreTitleView)
            wrapperAdapter?.addHeaderView(genreView)
            myStationsTitleView = PandoraListTitleView("My Stations")
        } else {
            titleText?.text = musicList?.header?.headTitle
        }
    }

    private fun fetchPlaylist() {
        PandoraService.fetchStationHistory(object : MusicListCallback {
            override fun onMusicListLoaded(list: LPPlayMusicList?) {
                postMusicList(list)
            }

            override fun onError(e: Exception?) {
                postMusicList(null)
            }
        })
    }

    fun postMusicList(list: LPPlayMusicList?) {
        mainHandler.post(Runnable {
            // Removing the header before adding it keeps a single My Stations header when lists
            // are posted more than once, for example on reload or on a refetch.
            if (musicList == null) {
                wrapperAdapter?.removeHeaderView(myStationsTitleView)
                wrapperAdapter?.addHeaderView(myStationsTitleView)
            }
            dismissLoadingView()
            // Refresh is completed with the item count from before the new data is set. A null
            // list still ends loading and may show the empty tip.
            recyclerView?.refreshComplete(dataAdapter?.itemCount ?: 0)
            recyclerView?.setPullRefreshEnabled(false)
            if (list != null) {
                latestMusicList = list
                if (musicList == null) {
                    dataAdapter?.let {
                        // The items are copied into a new list, so sorting never reorders
                        // latestMusicList, which reloadMusicList posts again.
                        val temp = LPPlayMusicList()
                        temp.setAccount(latestMusicList?.account)
                        temp.setHeader(latestMusicList?.getHeader())
                        val resultList: ArrayList<LPPlayItem> = ArrayList<LPPlayItem>()
                        resultList.addAll(latestMusicList?.list?: ArrayList<LPPlayItem>())
                        temp.list = resultList
                        // Items the comparator cannot judge come first and count as equal among
                        // themselves, so there is no null dereference.
                        if (PandoraPlayHelper.instance.stationOrder == 1) {
                            temp.list.sortWith(Comparator { item1, item2 ->
                                val comparable1 = checkIfComparable(item1)
                                val comparable2 = checkIfComparable(item2)
                                if (!comparable1 || !comparable2) {
                                    // false sorts before true, so comparing a quick-mix item with
                                    // a named station gives -1.
                                    return@Comparator comparable1.compareTo(comparable2)
                                }
                                // Both names are non-null and non-empty here because
                                // checkIfComparable returned true for both items, and the order is
                                // case-sensitive String order.
                                item1?.trackName!!.compareTo(item2?.trackName!!)
                            })
                        }
                        it.data = mutableListOf(temp)
                    }

                } else {
                    dataAdapter?.data = mutableListOf(
                        list
                    )
                }
            }
            wrapperAdapter?.notifyDataSetChanged()
            showTip(
                dataAdapter?.itemCount == 0,
                AppContext.getString(
                    StringRes.emptyListTip
                )
            )
        });
    }

    /**
     * True only for a non-null item with a non-empty trackName that is not a Pandora quick-mix
     * item. Any other kind of play item with a name also counts.
     */
    private fun checkIfComparable(item: LPPlayItem?): Boolean {
        var valid = false
        if (item == null) {
            valid = false
        } else if (item?.trackName != null && item.trackName!!.isNotEmpty()) {
            if (item is LPPandoraPlayItem) {
                if (!item.isQuickMix) {
                    valid = true
                }
            } else {
                valid = true
            }
        }
        return valid
    }

    /**
     * Posts the last delivered list again. If no list has been loaded yet, it posts null, which
     * only ends loading and updates the tip.
     */
    fun reloadMusicList() {
        postMusicList(latestMusicList)
    }

    override fun getLayoutId(): Int {
        return LayoutRes.fragmentPandoraIndex
    }

    override fun refreshUI(notification: LPMSNotification?) {
        if (musicList == null && notification != null) {
            if ("Pandora2" == notification.source) {
                val playError: LPPandoraPlayItem? = JsonUtils.fromJson(
                    notification.payload, LPPandoraPlayItem::class.java
                )
                // Only root mode and an exact, case-sensitive "Pandora2" source get here. Type 5
                // with a payload that parses removes that track, and type 6 refetches the station
                // history.
                if (playError != null && notification.type == 5) {
                    mainHandler.post(Runnable { removeTrackFromList(playError) })
                }
                if (notification.type == 6) {
                    fetchPlaylist()
                }
            }
        }
    }

    private fun removeTrackFromList(item: LPPandoraPlayItem) {
        var index = -1
        // Only the first music list in the adapter is searched, and only the first item whose
        // trackId matches is removed. TextUtils.equals counts two null ids as a match.
        val list: LPPlayMusicList? = dataAdapter?.data?.firstOrNull()
        if (list != null && list.list != null) {
            for (i in list.list?.indices!!) {
                if (TextUtils.equals(item.trackId, list.list!!.get(i).trackId)) {
                    index = i
                    break
                }
            }
            if (index >= 0 && list.list!!.size > index) {
                list.list!!.removeAt(index)
                // The removal edits the sorted copy in place, so latestMusicList still holds the
                // track and a reload shows it again.
                mainHandler.post(Runnable { wrapperAdapter?.notifyDataSetChanged() })
            }
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // A queue change redraws only while Pandora2 (ignoring case) is the current source. Track
        // source and metadata changes always redraw.
        if (notification.type === LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Pandora2".equals(AppContext.currentSource, true)) {
                mainHandler.post(Runnable { wrapperAdapter?.notifyDataSetChanged() })
            }
        } else if (notification.type === LPNotificationType.TRACK_SOURCE_CHANGED
            || notification.type === LPNotificationType.META_DATA_CHANGED
        ) {
            mainHandler.post(Runnable { wrapperAdapter?.notifyDataSetChanged() })
        }
    }
}
