package com.zentalia.wiimu.common.widget.dialog

import android.content.Context
import binding.BaseBinding

open class TopDialog<VB : BaseBinding>(context: Context) : XDialog<VB>(context) {

    init {
        // Runs after XDialog's init, so this replaces the bottom default animations.
        applyTopAnimation()
    }

}
