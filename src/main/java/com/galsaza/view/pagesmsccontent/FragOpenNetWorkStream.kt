/*
 * Shows a screen where the user types a stream URL, plays it as a one-item custom radio queue and
 * keeps a saved list of opened streams that can be replayed, edited or deleted. onCreateView wires
 * it in a fixed order: initView finds the views and creates the adapter, bindSlots attaches click
 * handlers and the adapter listener, and initUtils applies the theme and loads the saved list.
 * streamList is the shared state: openStream appends to it, the delete callback removes from it,
 * and each change is written back through Util.saveOpenNetworks and pushed to the adapter. A
 * StreamChangedEvent from FragEditNetWorkStream reloads the list from storage.
 */
package com.galsaza.view.pagesmsccontent

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.adapter.OpenNetWorkStreamAdapter
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.OpenNetWorkStream
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.dlg.MoreMenuPopup
import com.galsaza.view.pagesmsccontent.radionet.control.Util
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import app.statusbar.StatusBarUtils

class FragOpenNetWorkStream : Fragment(), ViewAdapter {
    private var rootView: View? = null
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var urlLabel: TextView? = null
    private var shareHintView: TextView? = null
    private var myStreamsLabel: TextView? = null
    private var editView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var urlEditText: EditText? = null
    private var openButton: TextView? = null
    private var emptyLayout: RelativeLayout? = null
    private var adapter: OpenNetWorkStreamAdapter? = null
    private var streamList: ArrayList<OpenNetWorkStream>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view is kept in rootView and reused when the view is created again, so the
        // layout is only inflated once per fragment instance, but the three setup calls below
        // still run every time.
        if (null == rootView) {
            val layoutId = if (TabletUtils.isSupported())
                R.layout.frag_open_network_stream_tablet
            else
                R.layout.frag_open_network_stream
            rootView = inflater.inflate(layoutId, null)
        }
        // Registration is guarded because onCreateView can run more than once while the fragment
        // lives, and registering twice would throw; it is undone only in onDestroy, not when the
        // view is destroyed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initView must come first: it creates the adapter that bindSlots gives a listener to and
        // that initUtils fills.
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    fun initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true)
        updateTheme()
        // When saved streams exist they replace the empty list made in initView; if storage
        // returns null the list stays empty and visibility is left as the layout defines it.
        if (null != Util.getOpenNetworks(activity)) {
            streamList = Util.getOpenNetworks(activity) as ArrayList<OpenNetWorkStream>
            // The list area and its header layout are shown together when at least one stream is
            // saved and hidden together when none are.
            if (streamList!!.size > 0) {
                emptyLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
            } else {
                emptyLayout?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
            }
            adapter?.setItems(streamList)
        }
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    /**
     * Although delivery is already on the main thread, the refresh is posted so it runs after the
     * current event dispatch finishes rather than inside it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevSleepTimerItemEvent(event: FragEditNetWorkStream.StreamChangedEvent) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { refreshStreamList() }
    }

    fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)
        editView?.setTextColor(ThemeColors.accentColor)
        val colors =
            ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        // The button background is wrapped before tinting so the colour state list applies to this
        // copy; if no colour list is built the untinted drawable is used.
        var d =
            ResourceUtils.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
        if (colors != null) {
            d = ResourceUtils.tintDrawable(d, colors)
        }
        if (d != null && openButton != null) {
            d.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            openButton!!.background = d
            openButton!!.setTextColor((ThemeColors.menuTextColor))
        }
    }

    /**
     * Inside MusicContentPagersActivity this fragment sits on a back stack and is popped; in any
     * other host the whole activity is closed.
     */
    private fun onBackClick(v: View?) {
        if (activity is MusicContentPagersActivity) {
            FragmentNavigator.popFragmentBackStack(this)
        } else {
            activity?.finish()
        }
    }

    private fun onOpenClick(v: View?) {
        val url = urlEditText?.text.toString()
        openStream(url, null)
    }

    // 1 为编辑模式，0 为默认模式
    private fun onEditClick(v: View?) {
        if (adapter != null && adapter!!.getDisplayMode() == 1) {
            editView?.text = ResourceUtils.getString("mymusic_Edit")
            adapter?.setDisplayMode(0)
        } else {
            editView?.text = ResourceUtils.getString("alarm_Done")
            adapter?.setDisplayMode(1)
        }
    }

    fun initView() {
        // Resets the shared list so openStream has a non-null list to append to even before saved
        // streams are loaded.
        streamList = ArrayList()
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)
        titleView?.text = ResourceUtils.getString("NewContent_Open_Network_Stream")
        emptyLayout = rootView?.findViewById(R.id.vlayout)
        urlLabel = rootView?.findViewById(R.id.vtv1)
        urlLabel?.text = ResourceUtils.getString("NewContent_Stream_URL")
        shareHintView = rootView?.findViewById(R.id.vtv2)
        shareHintView?.text = ResourceUtils.getString("NewContent_Share_any_http_or_https_links_to_open_stream_directly_")
        myStreamsLabel = rootView?.findViewById(R.id.vtv3)
        myStreamsLabel?.text = ResourceUtils.getString("NewContent_My_Network_Streams")
        editView = rootView?.findViewById(R.id.vtv4)
        editView?.text = ResourceUtils.getString("mymusic_Edit")
        recyclerView = rootView?.findViewById(R.id.vrv)
        urlEditText = rootView?.findViewById(R.id.ved1)
        urlEditText?.hint = ResourceUtils.getString("https://radio.com")
        openButton = rootView?.findViewById(R.id.vbtn1)
        openButton?.text = ResourceUtils.getString("NewContent_Open_stream")
        adapter = OpenNetWorkStreamAdapter()
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    /**
     * Reloads from storage; if the fragment is detached or storage does not return an ArrayList,
     * the current list is kept unchanged. Visibility is not updated here.
     */
    private fun refreshStreamList() {
        val context = activity ?: return
        streamList = Util.getOpenNetworks(context) as? ArrayList<OpenNetWorkStream> ?: return
        adapter?.setItems(streamList)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(activity: Activity) {
        // The window token of the URL field is used, so this hides the keyboard only while that
        // field's window is attached.
        val inputMethodManager = activity
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            urlEditText?.windowToken,
            0
        )
    }

    /**
     * Plays the URL and remembers it. An empty URL returns without any effect, so pressing Open
     * with an empty field does nothing.
     */
    fun openStream(url: String?, title: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        var titleStr = title

        // 如果没有传入标题，尝试从URL中提取文件名作为标题
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = if (!TextUtils.isEmpty(url) && url!!.contains("/")) {
                url.substring(url.lastIndexOf("/") + 1)
            } else {
                "Custom Radio"
            }
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = "Custom Radio"
            }
        }
        if (!TextUtils.isEmpty(url)) {
            var source = SourceItemBase()
            source.Name = titleStr
            source.Source = "CustomRadio"
            source.SearchUrl = ""
            source.isRadio = true
            val musicAlbumList: MutableList<AlbumInfo> = ArrayList()
            val radioItem = AlbumInfo()
            radioItem.title = titleStr
            radioItem.album = titleStr
            radioItem.playUri = url
            radioItem.sourceType = "CustomRadio"
            musicAlbumList.add(radioItem)
            // The queue holds exactly one item, so index 0 starts that stream immediately.
            PlaybackQueueHelper.playSourceList(source, musicAlbumList, 0)
            val newStream = OpenNetWorkStream()
            newStream.title = titleStr
            newStream.url = url

            if (streamList != null) {
                if (streamList!!.none { it.url != null && it.url == url }) {
                    streamList!!.add(newStream)
                    adapter?.setItems(streamList)
                    Util.saveOpenNetworks(activity, streamList)
                }
                // Visibility is set even for a duplicate so the list area shows after any
                // successful open.
                emptyLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
            }
        } else {
            WAApplication.instance.showDialogTip(activity, true, "fail")
        }
    }

    /**
     * Needs initView to have run, since the adapter and views are reached through nullable fields
     * and a null one silently gets no listener.
     */
    fun bindSlots() {
        backButton?.setOnClickListener { v: View -> onBackClick(v) }
        openButton?.setOnClickListener { v: View -> onOpenClick(v) }
        editView?.setOnClickListener { v: View -> onEditClick(v) }
        adapter?.setListener(object : OpenNetWorkStreamAdapter.OnStreamActionListener {
            override fun onMoreClicked(s: OpenNetWorkStream) {
                val menuPopup = MoreMenuPopup(activity, s, this@FragOpenNetWorkStream)
                // The menu is anchored at the bottom centre of the root view, and the keyboard is
                // hidden afterwards so it does not cover the popup.
                menuPopup.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                if (null != activity) {
                    hideKeyboard(activity!!)
                }
            }

            override fun onDeleteClicked(item: OpenNetWorkStream?) {
                if (item != null) {
                    // The item is removed from the shared list, which is then saved and pushed to
                    // the adapter even when the item was null; once the list is empty the list
                    // area is hidden.
                    streamList?.remove(item)
                }
                Util.saveOpenNetworks(activity, streamList)
                adapter?.setItems(streamList)
                if (streamList!!.size < 1) {
                    emptyLayout?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                }
            }

            override fun onItemClicked(item: OpenNetWorkStream?) {
                // A saved entry is replayed with its stored title, so the URL-based title is only
                // derived again if that title is empty.
                openStream(item?.url, item?.title)
            }
        })
    }
}
