/*
 * Inserts a bar at index 0 of a page's container. In containers whose children can overlap, it
 * then pushes the next visible child down by the bar's height. Scroll views are unwrapped to their
 * first child first. insertBar adds the bar and calls scheduleRelayout, which posts shiftTopMargin
 * so that the bar has been measured before its height is read.
 */
package com.zentalia.wiimu.common.app.internal

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

internal object ViewBarInserter {

    /**
     * Matched by exact class, so a subclass of any of these types is not listed and still gets
     * shifted.
     */
    private val nonRelayoutTypes: List<Class<*>> = listOf(
        LinearLayout::class.java,
        LinearLayoutCompat::class.java,
        RecyclerView::class.java,
    )

    /**
     * Returns null when startIndex is at or beyond childCount, or when every child from there on
     * is GONE.
     */
    private fun findFirstVisibleChild(group: ViewGroup, startIndex: Int): View? {
        for (i in startIndex until group.childCount) {
            val child = group.getChildAt(i)
            if (child.visibility != View.GONE) {
                return child
            }
        }
        return null
    }

    // In overlapping containers, push the first visible content child below the inserted bar.
    private fun scheduleRelayout(group: ViewGroup) {
        // With fewer than two children, only the bar is present and there is nothing to push down.
        if (group.childCount < 2) return
        if (group.javaClass in nonRelayoutTypes) return

        val anchor = group.getChildAt(0)
        val target = findFirstVisibleChild(group, 1) ?: return

        // Running before layout would read the anchor's height as 0 and shift nothing.
        anchor.post {
            shiftTopMargin(target, anchor)
        }
    }

    private fun shiftTopMargin(relayoutView: View, view: View) {
        val lp = relayoutView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            // Adds to the existing margin rather than replacing it. For example, a top margin of 8
            // plus a bar height of 48 gives 56, and each additional insert into the same root adds
            // again.
            lp.setMargins(lp.leftMargin, lp.topMargin + view.height, lp.rightMargin, lp.bottomMargin)
            relayoutView.layoutParams = lp
        }
    }

    fun insertBar(rootView: ViewGroup, bar: View) {
        var root = rootView
        // Unwrapping happens only when a child exists, and that child must be a ViewGroup or the
        // cast throws.
        if ((root is ScrollView || root is NestedScrollView) && root.childCount > 0) {
            root = root.getChildAt(0) as ViewGroup
        }
        root.addView(bar, 0)
        scheduleRelayout(root)
    }
}
