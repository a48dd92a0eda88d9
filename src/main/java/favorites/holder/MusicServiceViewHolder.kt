package favorites.holder

import base.BaseViewHolder2
import android.view.View
import android.widget.TextView
import v4.AppContext
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.SourcePlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites

/**
 * Binds one music service chip. Tapping it toggles the source's checked state, which makes the page
 * show only the checked sources' sections, and asks the fragment to reload.
 */
class MusicServiceViewHolder(
    private val fragment: FragMenuContentFavorites?,
    itemView: View
) : BaseViewHolder2(itemView) {

    private var title: TextView? = itemView.findViewById(R.id.item_favorites_music_service_title)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        val item = list?.list?.getOrNull(position) as? SourcePlayItem ?: return
        title?.text = item.trackName
        val color = if (item.isChecked) R.color.color_lpms_checked else R.color.color_lpms_main_title
        title?.setTextColor(AppContext.resources.getColor(color, AppContext.context.theme))
        itemView.setOnClickListener {
            item.isChecked = !item.isChecked
            fragment?.postReloadAdapterData()
        }
    }
}
