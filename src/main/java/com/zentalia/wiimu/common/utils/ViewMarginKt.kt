/*
 * Kotlin extensions on View that set margins, add to them, read them and switch visibility. The
 * margin helpers act only when layoutParams is a ViewGroup.MarginLayoutParams; otherwise the
 * setters do nothing and the getters report 0.
 */
package com.zentalia.wiimu.common.utils

import android.view.View
import android.view.ViewGroup

// A margin passed as -1 is left unchanged.
fun View.setMargins(
    leftMargin: Int = -1,
    topMargin: Int = -1,
    rightMargin: Int = -1,
    bottomMargin: Int = -1
) {
    val lp: ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams
    if (lp != null) {
        if (leftMargin != -1) {
            lp.leftMargin = leftMargin
        }
        if (topMargin != -1) {
            lp.topMargin = topMargin
        }
        if (rightMargin != -1) {
            lp.rightMargin = rightMargin
        }
        if (bottomMargin != -1) {
            lp.bottomMargin = bottomMargin
        }
        // Reassigning the params makes the view apply them and request a new layout; editing the
        // fields alone would not.
        layoutParams = lp
    }
}

// A margin passed as -1 is left unchanged.
fun View.addMargins(
    leftMargin: Int = -1,
    topMargin: Int = -1,
    rightMargin: Int = -1,
    bottomMargin: Int = -1
) {
    val lp: ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams
    if (lp != null) {
        // Values are added to the current margin, so a left margin of 8 plus 4 gives 12. Negative
        // values other than -1 shrink the margin.
        if (leftMargin != -1) {
            lp.leftMargin += leftMargin
        }
        if (topMargin != -1) {
            lp.topMargin += topMargin
        }
        if (rightMargin != -1) {
            lp.rightMargin += rightMargin
        }
        if (bottomMargin != -1) {
            lp.bottomMargin += bottomMargin
        }
        layoutParams = lp
    }
}

val View.marginLeft: Int
    get() {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
        return lp?.leftMargin ?: 0
    }

val View.marginTop: Int
    get() {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
        return lp?.topMargin ?: 0
    }

val View.marginRight: Int
    get() {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
        return lp?.rightMargin ?: 0
    }

val View.marginBottom: Int
    get() {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
        return lp?.bottomMargin ?: 0
    }

/**
 * A width of 100 with margins of 8 and 12 gives 120.
 */
val View.outerWidth: Int get() = width + marginLeft + marginRight

val View.outerHeight: Int get() = height + marginTop + marginBottom

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE frees the view's space. Only setInvisible uses INVISIBLE, which keeps the space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The inverse of setVisible: true hides the view with GONE.
 */
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}
