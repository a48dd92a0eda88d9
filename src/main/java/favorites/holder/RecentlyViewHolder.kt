/*
 * Binds one recently played entry in a favorites grid and decides what tapping it does. bind picks
 * the square or round image view by item type. It then sets spacing, title, subtitle, source logo
 * and the playing-state colour. Depending on AccessManager, it shows either the artwork or an
 * unauthorized picture. Tapping an authorized item plays its musicList from index 0 through
 * PlaybackNavigator, while tapping any other item opens ChangeAccountPopup on the fragment's view.
 */
package favorites.holder

import base.BaseViewHolder2
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import v4.AppContext
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.RecentlyPlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import app.navigation.PlaybackNavigator
import app.playlist3.AccessManager
import app.playlist3.PlayMusicListFactory
import accountpopup.ChangeAccountPopup
import app.resources3.ResourceUtils
import p9.ThreadUtils2

class RecentlyViewHolder(
    private val fragment: FragMenuContentFavorites?,
    itemView: View
) : BaseViewHolder2(itemView) {

    private var icon: ImageView? = itemView.findViewById(R.id.item_favorites_recently_icon)
    private var circleIcon: ImageView? = itemView.findViewById(R.id.item_favorites_recently_icon_circle)
    private var title: TextView? = itemView.findViewById(R.id.item_favorites_recently_title)
    private var sourceIcon: ImageView? = itemView.findViewById(R.id.item_favorites_recently_source_icon)
    private var subtitle: TextView? = itemView.findViewById(R.id.item_favorites_recently_subtitle)

    /**
     * Holds whichever of icon or circleIcon is visible for the current item, and both the image
     * load and the unauthorized picture target it. Each bind resets it to icon before checking the
     * type.
     */
    private var currentIcon: ImageView ?= null

    override fun bind(list: LPPlayMusicList?, position: Int) {
        PlaybackNavigator.onClick(itemView)
        val playList = list?.list ?: return
        val item = playList.get(position) ?: return
        if (item !is RecentlyPlayItem) return
        currentIcon = icon
        // items of type 3 show the round icon instead of the square one
        if (item.itemType == 3) {
            circleIcon?.visibility = View.VISIBLE
            icon?.visibility = View.GONE
            currentIcon = circleIcon
        } else {
            icon?.visibility = View.VISIBLE
            circleIcon?.visibility = View.GONE
        }

        // Margins follow the same rule as the presets row: a width_18 left margin for position 0
        // and width_12 for later items, applied only under a grid layout manager.
        itemView.layoutParams?.apply {
            if (this is GridLayoutManager.LayoutParams) {
                if (position == 0) {
                    setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.width_18), 0, 0, 0)
                } else {
                    setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.width_12), 0, 0, 0)
                }
            }
        }
        title?.text = item.trackName

        subtitle?.run {
            // Item types missing from the content name map fall back to the localized Collection
            // label.
            text = SearchSourceConfig.getContentNames().get(item.itemType) ?: ResourceUtils.getString("content_Collection")
        }

        // A value of -1 marks a source with no logo, and getOrDefault can still return null if the
        // map holds a null value. In either case the drawable is cleared, so a recycled row loses
        // its old logo.
        val logoRes: Int? = SearchSourceConfig.getFallbackLogos()
            .getOrDefault(item.source, -1)
        if (logoRes != null && logoRes != -1) {
            sourceIcon?.setImageResource(logoRes)
        } else {
            sourceIcon?.setImageDrawable(null)
        }

        // The title colour is set in both branches, so a row that was previously playing turns
        // back to the normal colour.
        if (PlayMusicListFactory.isCurrentlyPlaying(item.source, item.trackId, item.trackName, item.trackUrl,item.itemType)) {
            title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked, AppContext.context.theme))
        } else {
            title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title, AppContext.context.theme))
        }

        // Each branch sets the opacity and replaces the click listener, which keeps a recycled
        // view consistent with its current item's access state.
        if (AccessManager.isAuthorized(item.source, item.userId)) {
            ImageLoader.load(
                AppContext.context,
                currentIcon,
                item.trackImage,
                ThreadUtils2.getPlaceholderRes(item),
                null
            )
            itemView.alpha = 1f
            itemView.setOnClickListener(View.OnClickListener { view: View ->
                PlaybackNavigator.playItem(this.fragment, item.musicList, 0)
            })
        } else {
            currentIcon?.setImageResource(R.mipmap.pic_unauthorized)
            itemView.alpha = 0.4f
            itemView.setOnClickListener(View.OnClickListener { view: View ->
                ChangeAccountPopup.show(
                    this.fragment?.view!!, item.musicList, this.fragment, 0, false, null
                )
            })
        }
    }
}
