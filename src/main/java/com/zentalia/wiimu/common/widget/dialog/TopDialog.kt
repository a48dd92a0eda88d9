/*
 * An XDialog whose init switches its enter and exit animations to the top pair.
 */
package com.zentalia.wiimu.common.widget.dialog

import android.content.Context
import androidx.viewbinding.ViewBinding

open class TopDialog<VB : ViewBinding>(context: Context) : XDialog<VB>(context) {

    init {
        applyTopAnimation()
    }

}
