/*
 * Lists the devices returned by SoundtrackManager.checkAllDevices in a header-wrapped recycler and
 * shows an empty-result tip when the adapter has no items. The device callback may arrive on any
 * thread, so results are posted to the main looper before the adapter is touched. A second button
 * either launches the installed player app or opens its store page, and the intent for it is
 * rebuilt on every resume. refreshAdapter lets another screen, such as the pairing web page, ask
 * this list to redraw on the main thread.
 */
package com.galsaza.view.pagesmsccontent.soundtrack.page

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem
import app.setup.ViewAdapter
import app.soundtrack.SoundtrackDeviceAdapter
import app.soundtrack2.SoundtrackManager
import callback.DevicesResultCallback
import k7.HeaderAdapter
import p9.ThreadUtils2
import v4.AppContext

open class FragSoundtrackIndex : BaseFragment(), ViewAdapter {
    /**
     * Bound to the main looper so setListData can be called from the callback's thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var recyclerView: LPRecyclerView? = null
    private var recyclerAdapter: HeaderAdapter? = null
    private var soundtrackAdapter: SoundtrackDeviceAdapter? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var openAppButton: TextView? = null
    /**
     * Set in onResume and only read by onOpenAppClick; stays null until the first resume.
     */
    private var launchIntent: Intent? = null

    override fun getLayoutId(): Int {
        // The tablet and phone layouts must both define every view ID looked up in initViews.
        return if (TabletUtils.isSupported()) R.layout.frag_soundtrack_index_tablet else R.layout.frag_soundtrack_index
    }

    override fun getAdaptRootView(): View? {
        return rootView.findViewById(R.id.contentContainer)
    }

    override fun initViews() {
        backButton = rootView.findViewById(R.id.soundtrack_header_back)
        titleView = rootView.findViewById(R.id.soundtrack_header_title)
        recyclerView = rootView.findViewById(R.id.soundtrack_rv)
        openAppButton = rootView.findViewById(R.id.soundtrack_download_or_open_app)
        val tipView = rootView.findViewById<TextView>(R.id.empty_dec)
        setTipView(tipView)
        soundtrackAdapter = SoundtrackDeviceAdapter(this)
        // The header adapter wraps the device adapter, so data changes are announced on the outer
        // adapter.
        recyclerAdapter = HeaderAdapter(soundtrackAdapter)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.setAdapter(recyclerAdapter)
        // Paging and pull-to-refresh are off; the list only changes through setListData and
        // refreshAdapter.
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        backButton?.setOnClickListener { v: View? -> this.onBackClick(v) }
        openAppButton?.setOnClickListener(View.OnClickListener { v: View? -> this.onOpenAppClick(v) })
    }

    override fun loadData() {
        // Only the initial load happens here; there is no pull-to-refresh path back into
        // loadDevices.
        loadDevices()
    }

    override fun onResume() {
        // Checked on every resume, so installing or removing the app while away switches the
        // button text and target on return.
        super.onResume()
        val intent =
            WAApplication.instance.applicationContext.packageManager.getLaunchIntentForPackage("com.soundtrackyourbrand.soundtrack.player")

        if (intent != null) {
            //打开app
            launchIntent = intent
            openAppButton?.text = "Open Soundtrack App"
            return
        }
        openAppButton?.text = "Get Soundtrack App"
        // 应用未安装，跳转到应用市场
        val aIntent = Intent()
        // A VIEW intent with the store page URI, so tapping the button opens the app's store
        // listing.
        aIntent.action = "android.intent.action.VIEW"
        val contentUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.soundtrackyourbrand.soundtrack.player")
        aIntent.data = contentUrl
        launchIntent = aIntent
    }

    private fun onBackClick(v: View?) {
        val accountService = AppContext.accountService
        // The account service handles back only when it exists and the user is logged in;
        // otherwise this fragment is simply popped.
        if (accountService != null && AppContext.isLoggedIn) {
            accountService.handleBack(this)
        } else {
            FragmentNavigator.popFragmentBackStack(this)
        }
    }

    private fun onOpenAppClick(v: View?) {
        // Does nothing if onResume has not yet run.
        launchIntent?.let { startActivity(it) }
    }

    private fun loadDevices() {
        SoundtrackManager.checkAllDevices(object : DevicesResultCallback {
            override fun onSuccess(list: List<SoundtrackDeviceItem?>?) {
                setListData(list)
            }

            override fun onError(e: Exception?) {
                // An error is shown the same way as an empty result: the list is cleared and the
                // no-result tip can appear.
                setListData(null)
            }
        })
    }

    private fun updateList(list: List<SoundtrackDeviceItem?>?) {
        soundtrackAdapter?.devices = list as List<SoundtrackDeviceItem>?
        recyclerAdapter?.notifyDataSetChanged()
        // The tip is decided from the adapter's item count after devices is set, not from the list
        // passed in.
        showTip(soundtrackAdapter?.itemCount == 0, AppContext.getString(R.string.lpms_No_result))
    }

    fun setListData(listData: List<SoundtrackDeviceItem?>?) {
        // Posting, rather than calling updateList directly, keeps all adapter and view changes on
        // the main thread whichever thread the callback uses.
        mainHandler.post(Runnable { this.updateList(listData) })
    }

    fun refreshAdapter() {
        // Only redraws existing rows; it does not fetch devices again.
        ThreadUtils2.runOnMainThread(Runnable { this.notifyAdapterChanged() })
    }

    private fun notifyAdapterChanged() {
        recyclerAdapter?.notifyDataSetChanged()
    }
}
