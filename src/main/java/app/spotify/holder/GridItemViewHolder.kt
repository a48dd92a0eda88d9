/*
 * Binds a play list entry into a grid cell: it shows the name, loads the cover and opens the
 * detail page on click. The image config is built once in init and shared by every later bind.
 * bind returns early on a null list, inner list or entry, and on an entry that is not a
 * SpotifyPlayItem.
 */
package app.spotify.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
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
 * fragment may be null. It is only passed to the navigator on click.
 */
class GridItemViewHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {

    private var titleView: TextView? = null
    private var coverView: ImageView? = null
    /**
     * Set once by initImageConfig during init and reused for every item this holder shows.
     */
    private var imageConfig: ImageLoadConfig? = null

    init {
        titleView = itemView.findViewById(SpotifyViewIds.gridTitle)
        coverView = itemView.findViewById(SpotifyViewIds.gridCover)
        initImageConfig()
    }

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) return
        val value = list.list
        if (value == null) return
        // pos must be a valid index into the inner list.
        val item = value[pos]
        if (item == null) return
        if (item !is SpotifyPlayItem) return

        titleView?.run {
            text = item.trackName
        }

        // The whole cell is sized, not just the cover. On a 1080 px screen it becomes a 360 by 360
        // square.
        val itemSize = AppContext.resources.displayMetrics.widthPixels / 3
        val params = FrameLayout.LayoutParams(itemSize, itemSize)
        itemView.layoutParams = params
        ImageLoader.load(AppContext.context, coverView, item.trackImage, imageConfig, null)
        // The listener is replaced on each bind, so clicks always use the current item.
        itemView.setOnClickListener {
            onGridItemClick(this, item, it)
        }
    }

    private fun onGridItemClick(holder: GridItemViewHolder, item: LPPlayItem, view: View) {
        FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyDetail((item as SpotifyPlayItem).cloneItem()), true)
    }

    /**
     * Built on the default loader config, with the grid placeholder as both placeholder and error
     * image, memory cache on, fade-in and the SOURCE disk strategy.
     */
    private fun initImageConfig() {
        val defaultResId = PlaceholderRes.gridPlaceholder
        imageConfig = ImageLoadConfig
                .toBuilder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .fadeIn(true)
                .placeholder(defaultResId)
                .errorImage(defaultResId)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build()
    }

}
