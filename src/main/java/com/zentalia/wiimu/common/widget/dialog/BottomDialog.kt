/*
 * An XDialog whose init switches its enter and exit animations to the bottom pair.
 */
package com.zentalia.wiimu.common.widget.dialog

import android.content.Context
import androidx.viewbinding.ViewBinding

open class BottomDialog<VB : ViewBinding>(context: Context) : XDialog<VB>(context) {

    init {
        applyBottomAnimation()
    }

}
