package com.zentalia.wiimu.common.widget.dialog

import android.content.Context
import binding.BaseBinding

open class BottomDialog<VB : BaseBinding>(context: Context) : XDialog<VB>(context) {

    init {
        // Runs after XDialog's init; sets the same bottom pair as its defaults.
        applyBottomAnimation()
    }

}
