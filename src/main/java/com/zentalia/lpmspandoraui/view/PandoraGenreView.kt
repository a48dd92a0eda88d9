/*
 * Shows a horizontal row of play music lists in a RecyclerView, using a PandoraPlayAdapter in
 * flat-list mode. Every constructor builds the view with the app-wide context instead of a
 * caller-supplied one, then calls init with the fragment that owns the adapter. setData replaces
 * the adapter's data on the UI thread and redraws the whole list.
 */
package com.zentalia.lpmspandoraui.view

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import p9.ThreadUtils2
import v4.AppContext
import v6.IdRes
import v6.LayoutRes
import w6.PandoraPlayAdapter

@SuppressLint("ViewConstructor")
class PandoraGenreView : RelativeLayout {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: PandoraPlayAdapter? = null

    constructor(fragment: Fragment?) : super(AppContext.context) {
        init(fragment)
    }

    constructor(fragment: Fragment?, attributeSet: AttributeSet?) : super(AppContext.context, attributeSet) {
        init(fragment)
    }

    constructor(fragment: Fragment?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(AppContext.context,
        attributeSet, defStyleAttr) {
        init(fragment)
    }

    fun init(fragment: Fragment?) {
        val rootView = View.inflate(AppContext.context, LayoutRes.view_pandora_genre, this)
        mRecyclerView = rootView.findViewById(IdRes.recycler_view)
        // With a null fragment no adapter is made, so the list stays empty and setData does
        // nothing.
        mAdapter = fragment?.let { PandoraPlayAdapter(it) }
        mAdapter?.flatList = true
        mRecyclerView?.let {
            val linearLayoutManager = LinearLayoutManager(AppContext.context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            it.layoutManager = linearLayoutManager
        }
        mRecyclerView?.adapter = mAdapter
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<LPPlayMusicList>?) {
        // Posting to the UI thread lets callers on any thread hand over data without touching
        // views directly.
        ThreadUtils2.runOnUi {
            mAdapter?.data = list
            mAdapter?.notifyDataSetChanged()
        }
    }
}
