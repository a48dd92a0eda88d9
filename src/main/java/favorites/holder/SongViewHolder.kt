/*
 * Binds one favourite track row from the list item at its position, and hands a tap to
 * PlaybackNavigator with the fragment, the whole list and the position.
 */
package favorites.holder

import base.BaseViewHolder2
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import v4.AppContext
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import app.navigation.PlaybackNavigator

/** Binds one favourite track row: artwork, name and artist. Tapping it plays the list from this row. */
class SongViewHolder(
    private val fragment: FragMenuContentFavorites?,
    itemView: View
) : BaseViewHolder2(itemView) {

    /**
     * Looked up once per holder. The nullable types let bind skip a view the layout lacks.
     */
    private var icon: ImageView? = itemView.findViewById(R.id.item_favorites_song_icon)
    private var title: TextView? = itemView.findViewById(R.id.item_favorites_song_title)
    private var subtitle: TextView? = itemView.findViewById(R.id.item_favorites_song_subtitle)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        // A null list, or a position past its end, leaves the row unbound.
        val item = list?.list?.getOrNull(position) ?: return
        title?.text = item.trackName
        subtitle?.text = item.trackArtist
        ImageLoader.load(AppContext.context, icon, item.trackImage, R.drawable.icon_browse_preset, null)
        // Set again on every bind, so a recycled row plays the track it now shows.
        itemView.setOnClickListener { PlaybackNavigator.playItem(fragment, list, position) }
    }
}
