/*
 * Lists BralaVio folders and stations in a recycler view. Each row can open a folder, play a
 * station or show more options. loadData starts BralaVioService.login with the shared
 * listCallback. The callback replaces the items on the UI thread and then notifies the adapter.
 * Subclasses such as FragTabBralaVioLinks reuse the views, adapter and callback, and override only
 * loadData and the title. A folder row pushes a links page for that folder. A station row plays a
 * one-item list under the token holder's account.
 */
package com.galsaza.view.pagesmsccontent.bralavio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bralavio.BralaVioPlayHelper
import app.bralavio.more.BralaVioMorePopup
import app.res.groupB.Ids
import app.telretia.BralaVioListCallback
import app.telretia.BralaVioService
import com.bumptech.glide.Glide
import com.galsaza.model.bralavio.BralaVioBaseItem
import com.galsaza.model.bralavio.BralaVioDirItem
import com.galsaza.model.bralavio.BralaVioStationItem
import com.galsaza.model.bralavio.BralaVioTokerItem
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import d6.Layouts
import p9.ThreadUtils2

/**
 * The BralaVio main page: the folders and stations the service's login answers with. A folder
 * opens FragTabBralaVioLinks, a station plays; its "more" button shows BralaVioMorePopup.
 */
open class FragTabBralaVioMain : BaseFragment() {
    /**
     * The adapter's backing list, changed only inside listCallback on the UI thread.
     */
    private val items = ArrayList<BralaVioBaseItem>()
    private var recyclerView: LPRecyclerView? = null
    /**
     * Protected so subclasses can replace the default title after super.initViews.
     */
    protected var titleView: TextView? = null

    override fun getLayoutId(): Int = Layouts.index

    override fun initViews() {
        recyclerView = rootView.findViewById(Ids.channelList)
        titleView = rootView.findViewById(Ids.headerTitle)
        // Default title; FragTabBralaVioLinks overwrites it with the folder's Title.
        titleView?.text = "bralaVio"
        rootView.findViewById<View>(Ids.settings)?.visibility = View.GONE
        setTipView(rootView.findViewById(Ids.tip))
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = ItemAdapter()
        // Pull-to-refresh is off, so the only reload is through loadData.
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        rootView.findViewById<View>(Ids.back)?.setOnClickListener { FragmentNavigator.popFragmentBackStack(this) }
    }

    override fun loadData() {
        showLoadingView()
        BralaVioService.login(false, listCallback)
    }

    /**
     * A protected val, so subclasses can pass the same instance to their own service calls. Each
     * answer is posted to the UI thread before views or items are touched.
     */
    protected val listCallback = object : BralaVioListCallback {
        override fun onSuccess(list: List<BralaVioBaseItem>?) {
            ThreadUtils2.runOnUiThread {
                dismissLoadingView()
                items.clear()
                // A null list is handled as empty. The tip then shows with an empty message.
                list?.let { items.addAll(it) }
                recyclerView?.adapter?.notifyDataSetChanged()
                showTip(items.isEmpty(), "")
            }
        }

        override fun onError(throwable: Throwable?) {
            ThreadUtils2.runOnUiThread {
                dismissLoadingView()
                // An error keeps any items already loaded. The tip shows only when there are none,
                // with the error's localized message or "".
                showTip(items.isEmpty(), throwable?.localizedMessage ?: "")
            }
        }
    }

    private fun open(item: BralaVioBaseItem) {
        if (item is BralaVioDirItem) {
            // Pushes a links page for the folder with the flag true, so back returns to this list.
            FragmentNavigator.replaceFragment(this, FragTabBralaVioLinks().apply { setFatherItem(item) }, true)
        } else if (item is BralaVioStationItem) {
            val list = LPPlayMusicList()
            list.account = BralaVioTokerItem.getInstance().account
            // The play list holds only the tapped station.
            list.list = listOf(item.covert2PlayItem())
            BralaVioPlayHelper.playBralaVioList(activity, list)
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView? = view.findViewById(Ids.icon)
        val title: TextView? = view.findViewById(Ids.title)
        val more: ImageView? = view.findViewById(Ids.more)
    }

    private inner class ItemAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(Layouts.item, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val station = item as? BralaVioStationItem
            // Stations show StationName and folders show Title. Any other item type gets a null
            // title.
            holder.title?.text = station?.StationName ?: (item as? BralaVioDirItem)?.Title
            // Rows are recycled, so non-station rows clear the image to avoid showing a logo left
            // over from a previous station row.
            holder.icon?.let { if (station != null) Glide.with(it.context).load(station.Logo).into(it) else { Glide.clear(it); it.setImageDrawable(null) } }
            holder.more?.visibility = if (station != null) View.VISIBLE else View.GONE
            // The listener is set on every row. For folders, station is null, but the button is
            // hidden.
            holder.more?.setOnClickListener { BralaVioMorePopup.show(this@FragTabBralaVioMain, station) }
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
