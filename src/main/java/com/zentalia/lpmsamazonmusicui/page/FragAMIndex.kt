/*
 * Shows one Amazon Music list page in a RecyclerView: the service's root when no start entry is
 * set, otherwise the page of that entry. loadData works out a URL or a relative path from the
 * start entry and asks AppDatabase for the list. In the callback it keeps the header and the
 * AmazonPlayItem entries in fields that ItemAdapter reads directly. Tapping a row opens it through
 * AmazonPlayHelper with that header, and its more button shows AmazonMorePopup for the item
 * converted together with the header.
 */
package com.zentalia.lpmsamazonmusicui.page

import amazon.callback.MusicListCallback
import amazonmenu.AmazonMorePopup
import amazonmusic.AmazonItemConverter
import amazonplay.AmazonPlayHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.groupB.Ids
import app.resources2.AppDatabase
import com.bumptech.glide.Glide
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import d6.Layouts

/**
 * An Amazon Music page: the service's root, or the page of the start entry (a playlist, album,
 * artist or browse node). Entries open through AmazonPlayHelper, their "more" button shows
 * AmazonMorePopup.
 */
class FragAMIndex : BaseFragment() {
    private var startItem: AmazonPlayItem? = null
    private var header: AmazonPlayHeader? = null
    private val items = ArrayList<AmazonPlayItem>()
    private var recyclerView: LPRecyclerView? = null
    private var titleView: TextView? = null

    /**
     * startItem is read by initViews and loadData, so it only affects those calls made after it.
     */
    fun setStartItem(item: AmazonPlayItem?) {
        startItem = item
    }

    override fun getLayoutId(): Int = Layouts.index

    override fun initViews() {
        recyclerView = rootView.findViewById(Ids.channelList)
        titleView = rootView.findViewById(Ids.headerTitle)
        rootView.findViewById<View>(Ids.settings)?.visibility = View.GONE
        setTipView(rootView.findViewById(Ids.tip))
        // The start entry's name is shown at once, while the root page starts with a fixed title
        // that loadData may replace with the header's.
        titleView?.text = startItem?.trackName ?: "Amazon Music"
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = ItemAdapter()
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        rootView.findViewById<View>(Ids.back)?.setOnClickListener { FragmentNavigator.popFragmentBackStack(this) }
    }

    /** The start entry's own page ("url"), else its kind's page by id, else the root. */
    override fun loadData() {
        val item = startItem
        // Indexed by itemType: an item with itemType 2, trackId "B0X" and no trackUrl gets the
        // path "albums/B0X", while type 0 or a type outside 0..5 gives "/B0X".
        val kinds = arrayOf("", "playlists", "albums", "artists", "stations", "tracks")
        val relative = item != null && item.trackUrl.isNullOrEmpty()
        val url = when {
            item == null -> ""
            !relative -> item.trackUrl
            else -> kinds.getOrElse(item.itemType) { "" } + "/" + item.trackId
        }
        showLoadingView()
        // The flag is true for the root and for paths built from ids, and false when the entry's
        // own URL is passed.
        AppDatabase.getInstance().loadMusicList(url, item == null || relative, object : MusicListCallback {
            override fun onMusicList(list: LPPlayMusicList?) {
                dismissLoadingView()
                header = list?.header as? AmazonPlayHeader
                // Links the loaded header to the entry that opened the page, and the header is
                // later handed to each row's open and more actions.
                header?.fatherPlayItem = startItem
                items.clear()
                // Entries of any other type are dropped, and a null list leaves the page empty and
                // shows the tip.
                list?.list?.forEach { if (it is AmazonPlayItem) items.add(it) }
                if (startItem == null && !header?.headTitle.isNullOrEmpty()) titleView?.text = header?.headTitle
                recyclerView?.adapter?.notifyDataSetChanged()
                showTip(items.isEmpty(), "")
            }

            override fun onFailure(e: Exception?) {
                dismissLoadingView()
                showTip(true, e?.localizedMessage ?: "")
            }

            override fun onToken(token: String?) {}

            override fun onIndex(index: Int) {}
        })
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
            holder.title?.text = item.trackName
            holder.icon?.let { Glide.with(it.context).load(item.trackImage).into(it) }
            holder.itemView.setOnClickListener { AmazonPlayHelper.openItem(item, null, header, this@FragAMIndex) }
            holder.more?.setOnClickListener {
                AmazonMorePopup.show(this@FragAMIndex, AmazonItemConverter.getInstance().convert(header, item, false))
            }
        }
    }
}
