package com.zentalia.wiimu.common.app.internal

import androidx.viewbinding.ViewBinding

/**
 * A dialog or custom view laid out by a [ViewBinding]: views are set up before their listeners.
 */
interface DialogCallbacks<VB : ViewBinding> {

    val viewBinding: VB

    fun onInitView(viewBinding: VB)

    fun onInitListener(viewBinding: VB)
}
