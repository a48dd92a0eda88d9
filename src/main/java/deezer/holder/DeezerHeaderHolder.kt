/*
 * Binds one section header row and fills its nested list. bind reads the row's LPPlayMusicList and
 * acts only when its header is a DeezerPlayHeader. It sets the row margins by position, picks a
 * vertical "Normal List" or horizontal "Gallery" layout for the inner RecyclerView and hands that
 * list a fresh DeezerTrackAdapter. The "see all" view opens FragDeezerIndex, seeded with a clone
 * of the header's fatherItem, through the holder's fragment.
 */
package deezer.holder

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezerui.page.FragDeezerIndex
import l6.DimenIds
import app.res.groupB.StringIds
import res.ViewIds
import base.BaseViewHolder2
import m6.DeezerTrackAdapter
import app.listview2.ListViewHolderFactory
import v4.AppContext

/**
 * fragment may be null; it is passed to ListViewHolderFactory for the inner rows and used as the
 * host when openIndexPage replaces the page.
 */
class DeezerHeaderHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {

    /**
     * All three lookups may yield null, and every later use is null-safe, so a layout lacking one
     * of these views just skips that part of the binding.
     */
    private val titleView: TextView? = itemView.findViewById(ViewIds.headerTitle)
    private val seeAllView: TextView? = itemView.findViewById(ViewIds.headerSeeAll)
    private val recyclerView: RecyclerView? = itemView.findViewById(ViewIds.headerList)

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        if (musicList == null) {
            return
        }
        val header = musicList.header
        // With a null or non-Deezer header the method returns before touching any view, so a
        // recycled row keeps whatever the previous bind set.
        if (header == null || header !is DeezerPlayHeader) {
            return
        }
        val layoutParams = itemView.layoutParams
        // Both branches set all four margins, so a recycled row moved off position 0 loses the
        // larger headerFirstTop top margin; every row gets headerBottom below it.
        if (layoutParams != null && layoutParams is RecyclerView.LayoutParams) {
            if (position == 0) {
                layoutParams.setMargins(
                    0,
                    AppContext.resources.getDimensionPixelSize(DimenIds.headerFirstTop),
                    0,
                    AppContext.resources.getDimensionPixelSize(DimenIds.headerBottom)
                )
            } else {
                layoutParams.setMargins(
                    0,
                    0,
                    0,
                    AppContext.resources.getDimensionPixelSize(DimenIds.headerBottom)
                )
            }
        }
        val scrollType: String
        val scrollOrientation: Int
        // Since && binds tighter than ||, this reads (fatherItem non-null and isContentTracks) or
        // isArtistMix; either case gives a vertical list, and anything else gives a horizontal
        // gallery.
        if (header.fatherItem != null && header.fatherItem.isContentTracks || header.isArtistMix) {
            scrollType = "Normal List"
            scrollOrientation = RecyclerView.VERTICAL
        } else {
            scrollType = "Gallery"
            scrollOrientation = RecyclerView.HORIZONTAL
        }
        // Artist mixes hide "see all"; the click listener below is still attached but the view is
        // gone.
        titleView?.text = header.headTitle
        if (header.isArtistMix) {
            seeAllView?.visibility = View.GONE
        } else {
            seeAllView?.visibility = View.VISIBLE
            seeAllView?.text = AppContext.getString(StringIds.seeAll)
        }
        // The adapter receives a one-element list that wraps this whole musicList, so the inner
        // rows are built from the same header and items.
        val list = ArrayList<LPPlayMusicList>()
        list.add(musicList)
        // A new adapter and layout manager are created on every bind, replacing whatever the
        // recycled RecyclerView held.
        val adapter = DeezerTrackAdapter(ListViewHolderFactory(fragment))
        adapter.setListType(scrollType)
        val linearLayoutManager = LinearLayoutManager(AppContext.context)
        linearLayoutManager.orientation = scrollOrientation
        recyclerView?.layoutManager = linearLayoutManager
        adapter.setData(list)
        recyclerView?.adapter = adapter

        // The listener captures this bind's header, so rebinding the holder replaces it with the
        // new row's header.
        seeAllView?.setOnClickListener { v -> openIndexPage(header, this@DeezerHeaderHolder, v) }

    }

    companion object {
        /**
         * The cast matches the check in bind, which attaches this listener only after confirming a
         * DeezerPlayHeader. If fatherItem is null, setStartItem receives null. The index page is
         * given a clone, so it does not share the header's item.
         */
        private fun openIndexPage(header: LPPlayHeader, holder: DeezerHeaderHolder, v: View) {
            val fragment = FragDeezerIndex()
            fragment.setStartItem((header as DeezerPlayHeader).fatherItem?.cloneItem())
            FragmentNavigator.replaceFragment(holder.fragment, fragment, true)
        }
    }
}
