/*
 * Makes a RecyclerView act as a loading indicator by passing show, dismiss and isShowing to a
 * loading view created inside its parent. It also has a scroll helper that places an item at a
 * pixel offset when the layout manager is linear.
 */
package com.zentalia.wiimu.common.widget.rv

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.wiimu.common.utils.hide
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.zentalia.view.loadingview.LoadingView

class XRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle),
    LoadingView2 {

    // Created on first use and attached to the parent view group, hidden until shown
    val loadingView: LoadingView2? by lazyNone {
        // If there is no parent yet, or the parent is not a ViewGroup, the result is null and show
        // and dismiss do nothing.
        parent?.let {
            (it as? ViewGroup)?.let { viewGroup ->
                LoadingView.asView(viewGroup)
                    .apply { hide() }
            }
        }
    }

    override fun show() {
        loadingView?.show()
    }
    /**
     * Reports false when no loading view could be created.
     */
    override fun isShowing(): Boolean = loadingView?.isShowing() ?: false

    override fun dismiss() {
        loadingView?.dismiss()
    }

    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        // NO_POSITION (-1) is skipped, so callers can pass a failed position lookup straight in.
        if (position != RecyclerView.NO_POSITION) {
            // Every layout manager gets the plain scroll; the offset scroll only runs for
            // LinearLayoutManager and its subclasses.
            scrollToPosition(position)
            (layoutManager as? LinearLayoutManager?)?.scrollToPositionWithOffset(position, offset)
        }
    }
}
