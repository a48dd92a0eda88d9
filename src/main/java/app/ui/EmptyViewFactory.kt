/*
 * Builds two empty-state views: one showing a search hint and one reporting no results. Each call
 * creates a fresh CustomEmptyView for the given context, with its own image and a localized tip
 * from IndexClient.
 */
package app.ui

import android.content.Context
import com.zentalia.wiimu.common.widget.CustomEmptyView
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient

object EmptyViewFactory {
    @JvmStatic
    fun createSearchEmptyView(context: Context): CustomEmptyView {
        val emptyView = CustomEmptyView(context)
        emptyView.ofImage(R.drawable.icon_available_search_an)
        emptyView.setTips(IndexClient.LocalizedStrings.searchHint)
        return emptyView
    }

    @JvmStatic
    fun createNoResultEmptyView(context: Context): CustomEmptyView {
        val emptyView = CustomEmptyView(context)
        emptyView.ofImage(R.drawable.icon_search_no_result)
        emptyView.setTips(IndexClient.LocalizedStrings.noResultMessage)
        return emptyView
    }
}
