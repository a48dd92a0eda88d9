package com.zentalia.wiimu.common.widget.loadingview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A page's loading dialog: an untitled, centred spinner on a transparent window.
 */
class LoadingDialog(context: Context) : Dialog(context), LoadingView2 {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
