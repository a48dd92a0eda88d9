package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.galsaza.AudioPro.R
import veltefen.StringResources

/** The row under an index's search history that clears it when tapped. */
class IndexSearchHistoryFooterView(context: Context) : AppCompatTextView(context) {
    init {
        text = StringResources.localize("search_Clear_recent_searches", "Clear recent searches")
        setTextColor(ContextCompat.getColor(context, R.color.text_color_highlight))
        textSize = 14f
        gravity = Gravity.CENTER
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }
}
