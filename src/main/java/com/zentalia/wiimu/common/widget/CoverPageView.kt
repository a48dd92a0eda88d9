package com.zentalia.wiimu.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import action.IconAction

/**
 * A page with a cover header: the title bar, the cover image with its title and lines, an optional
 * search bar, and the list of the page's items below.
 */
class CoverPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleBar = TitleBar(context)
    private val cover = ImageView(context)
    private val title = TextView(context)
    private val subtitles = TextView(context)
    private val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
    private val searchBar by lazy { SearchBar(context).also { addView(it, indexOfChild(list)) } }

    init {
        orientation = VERTICAL
        addView(titleBar)
        val size = (160 * resources.displayMetrics.density).toInt()
        addView(cover, LayoutParams(size, size))
        addView(title)
        addView(subtitles)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        list.adapter = adapter
    }

    fun setBackListener(listener: View.OnClickListener): TitleBar = titleBar.setBackListener(listener)

    fun setCoverInfo(info: CoverInfo) {
        title.text = info.title
        subtitles.text = info.subtitles.joinToString("\n")
        info.coverUrls.firstOrNull { it.isNotEmpty() }?.let { Glide.with(context).load(it).into(cover) }
    }

    /** The hint opens the search page on a click ([listener]); the right button runs [searchListener]. */
    fun setSearchListener(searchHint: String, listener: View.OnClickListener?, searchListener: View.OnClickListener?) {
        searchBar.setKeyHint(searchHint, listener).setRightButtonListener(searchListener)
    }

    /** Adds an icon to the title bar; a menu icon ([iconMenu]) is the same icon, only its meaning differs. */
    fun addAction(iconId: Int, position: TitleBar.APosition, iconMenu: Boolean, listener: View.OnClickListener): IconAction =
        titleBar.newAction(iconId, position).apply {
            setListener(listener)
            attach()
        }
}
