/*
 * Binds one play list entry into a category cell: it shows the track name, sizes the cover by the
 * entry's item type, loads the cover with a matching placeholder, and opens the detail page on
 * click. The views are looked up once in init, and every bind reuses them. bind stops without
 * touching the views when the list, its inner list or the entry is null, or when the entry is not
 * a SpotifyPlayItem. Clicks pass the held fragment to the navigator.
 */
package app.spotify.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail
import res.PlaceholderRes
import res.SpotifyViewIds
import v4.AppContext

/**
 * fragment may be null and is only handed on to FragmentNavigator when the cell is clicked.
 */
class CategoryViewHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {

    private var titleView: TextView? = null
    private var coverView: ImageView? = null

    init {
        titleView = itemView.findViewById(SpotifyViewIds.categoryTitle)
        coverView = itemView.findViewById(SpotifyViewIds.categoryCover)
    }

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) return
        val value = list.list
        if (value == null) return
        // pos must be a valid index into the inner list. Only null lists and null entries are
        // filtered out.
        val item = value[pos]
        if (item == null) return
        if (item !is SpotifyPlayItem) return

        titleView?.run {
            text = item.trackName
        }

        var size = 0   //图片大小
        var holderConfig: ImageLoadConfig? = ImageLoader.defaultConfig  //默认配置
        var defaultResId: Int = PlaceholderRes.defaultPlaceholder // 站位图片
        // Type 3 gets a quarter of the screen width, the compact config and the playlist
        // placeholder. Type 2 gets a third of the width and the album placeholder. Any other type
        // keeps size 0 and the defaults. On a 1080 px wide screen that gives 270 and 360.
        when (item.itemType) {
            3 -> {
                size = AppContext.resources.displayMetrics.widthPixels / 4
                holderConfig = ImageLoader.compactConfig
                defaultResId = PlaceholderRes.playlistPlaceholder
            }
            2 -> {
                size = AppContext.resources.displayMetrics.widthPixels / 3
                defaultResId = PlaceholderRes.albumPlaceholder
            }
            else -> {
            }
        }

        // The cover becomes a square. For types other than 2 and 3 the size is 0 by 0.
        val params = LinearLayout.LayoutParams(size, size)
        coverView?.run {
            layoutParams = params
        }
        // The placeholder is also used as the error image, so a failed load shows the same picture
        // as the loading state.
        ImageLoader.load(AppContext.context, coverView, item.trackImage, buildImageConfig(defaultResId, holderConfig!!), null)
        // Each bind sets a new listener that replaces the old one, so a recycled holder opens the
        // item it was last bound to.
        itemView.setOnClickListener {
            onCategoryClick(this, item, it)
        }
    }

    private fun onCategoryClick(holder: CategoryViewHolder, item: LPPlayItem, view: View) {
        FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyDetail((item as SpotifyPlayItem).cloneItem()), true)
    }

    /**
     * Starts from the given base config and turns on memory caching and fade-in. It uses
     * defaultResId as both placeholder and error image, with the SOURCE disk cache strategy.
     */
    private fun buildImageConfig(defaultResId: Int, holderConfig: ImageLoadConfig): ImageLoadConfig {
        return ImageLoadConfig
                .toBuilder(holderConfig)
                .skipMemoryCache(false)
                .fadeIn(true)
                .placeholder(defaultResId)
                .errorImage(defaultResId)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build()
    }

}
