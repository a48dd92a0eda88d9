/*
 * Lists the results of LPMSPlexManager.discover in a single-column PlexMusicListAdapter and gates
 * an action button on those results. loadData shows a loading view, disables the button and starts
 * discovery, and both outcomes end in onDataLoaded, with an error passed as null. onDataLoaded
 * fills the list and hides the settings button when results exist. It enables the action button
 * only if a result's trackId matches the manager's current track id. refreshUI can enable the
 * button later once a base URL is set.
 */
package com.zentalia.lpmsplexui.page

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import v4.AppContext
import app.listview.ViewHolderFactory
import app.plex.list.PlexMusicListAdapter
import app.request2.Callback2
import com.zentalia.lpmsrecyclerview.LayoutIds
import res.ViewIds
import app.setup.ViewAdapter
import p9.ThreadUtils2
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.observer.LPMSNotification
import com.zentalia.wiimu.common.widget.tablet.TabletUtils

class FragPlexDiscover : BaseFragment(), ViewAdapter {
    private var backButton: View? = null
    private var settingsButton: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: PlexMusicListAdapter? = null
    private var actionButton: TextView? = null
    /**
     * While true, the action button reruns discovery instead of moving to FragPlexIndex; it starts
     * as false.
     */
    private var indexVisible = false

    override fun initViews() {
        backButton = rootView.findViewById(ViewIds.backButton)
        settingsButton = rootView.findViewById(ViewIds.settingsButton)
        recyclerView = rootView.findViewById(ViewIds.recyclerView)
        adapter = PlexMusicListAdapter(ViewHolderFactory(this))
        adapter?.setLayoutType("Discover List")
        recyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        recyclerView?.setAdapter(adapter)
        actionButton = rootView.findViewById(ViewIds.actionButton)
    }

    override fun initListeners() {
        // An account service, when present, takes over the back press completely, and only without
        // one is this fragment popped.
        backButton?.setOnClickListener { v: View? ->
            var consumed = false
            if ((AppContext.accountService != null)) {
                val accountService = AppContext.accountService
                if (accountService != null) {
                    consumed = true
                    accountService.handleBack(this)
                }
            }
            if (!consumed) {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }
        actionButton?.setOnClickListener { v: View? ->
            if (indexVisible) {
                loadData()
            } else {
                // Replaces this fragment with FragPlexIndex through popAndReplaceFragment, so the
                // user leaves discovery once a result is current.
                FragmentNavigator.popAndReplaceFragment(
                    this,
                    FragPlexIndex(),
                    true,
                    1
                )
            }
        }
        settingsButton?.setOnClickListener { v: View? ->
            FragmentNavigator.replaceFragment(
                this,
                FragPlexSettings(),
                true
            )
        }
    }

    override fun loadData() {
        // The action button stays disabled until onDataLoaded or refreshUI re-enables it, so it
        // cannot be pressed while discovery is running.
        this.showLoadingView(30000)
        actionButton?.setEnabled(false)
        LPMSPlexManager.discover(object : Callback2 {
            override fun onSuccess(result: List<LPPlayMusicList>?) {
                onDataLoaded(result)
            }

            override fun onError(e: Exception?) {
                // An error clears the list the same way an empty result does, which brings back
                // the settings button.
                onDataLoaded(null)
            }
        })
    }

    fun onDataLoaded(data: List<LPPlayMusicList>?) {
        this.dismissLoadingView()
        ThreadUtils2.runOnUiThread {
            adapter?.setMusicLists(data)
            adapter?.notifyDataSetChanged()

            // For example, three results where the second's trackId equals getCurrentTrackId()
            // hide settings and enable the button. Three results with no match hide settings but
            // leave the button disabled. Null, or an empty first list, shows settings.
            if (data?.firstOrNull()?.list?.isNotEmpty() == true) {
                settingsButton?.setVisibility(View.GONE)
                data?.firstOrNull()?.list?.forEach {
                    if (LPMSPlexManager.getCurrentTrackId() == it.trackId) {
                        actionButton?.setEnabled(true)
                    }
                }
            } else {
                settingsButton?.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun getAdaptRootView(): View {
        return rootView.findViewById(ViewIds.rootView)
    }

    override fun getLayoutId(): Int {
        return if (TabletUtils.isSupported()) LayoutIds.fragPlexDiscover else LayoutIds.fragPlexDiscover
    }

    override fun refreshUI(lpmsNotification: LPMSNotification?) {
        if ("Plex" == lpmsNotification?.source) {
            // Type 6 from Plex redraws the list. The action button is then enabled only when
            // getCurrentBaseUrl returns a non-empty value, and a null or empty value leaves it as
            // it was.
            if (lpmsNotification?.type == 6) {
                adapter?.notifyDataSetChanged()
                //给按钮设置可点击
                val token = LPMSPlexManager.getCurrentBaseUrl()
                if (!TextUtils.isEmpty(token)) {
                    actionButton?.setEnabled(true)
                }
            }
        }
    }
}
