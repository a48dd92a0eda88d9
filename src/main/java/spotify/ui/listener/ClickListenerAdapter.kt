package spotify.ui.listener

import android.view.View
import androidx.fragment.app.Fragment
import app.callback4.ItemViewProvider
import app.spotify.holder.CategoryViewHolder
import app.spotify.holder.GridItemViewHolder
import app.spotify.holder.MenuViewHolder
import app.spotify.holder.SpotifyHorizontalListHolder
import app.spotify.holder.SpotifyPlayItemHolder
import app.spotify.holder.SpotifySimpleItemHolder
import base.BaseViewHolder2
import res.SpotifyLayouts
import spotify.callback.SpotifyItemListener

/**
 * The Spotify rows by their layout type name: home menu entries, track and search rows, gallery
 * cells, horizontal-gallery cards, search history rows, and (no name) a whole list with its title.
 * The layout id is the view type; the listener is handed to the rows that report taps.
 */
class ClickListenerAdapter(
    private val fragment: Fragment?,
    private val listener: SpotifyItemListener?
) : ItemViewProvider {

    override fun createState(view: View, viewType: Int): BaseViewHolder2 {
        return when (viewType) {
            SpotifyLayouts.spotifyMenuItem -> MenuViewHolder(fragment, view)
            SpotifyLayouts.spotifyPlayItem -> SpotifyPlayItemHolder(fragment, view, listener)
            SpotifyLayouts.spotifySimpleItem -> SpotifySimpleItemHolder(fragment, view, listener)
            SpotifyLayouts.spotifyGridItem -> GridItemViewHolder(fragment, view)
            SpotifyLayouts.spotifyCategoryItem -> CategoryViewHolder(fragment, view)
            else -> SpotifyHorizontalListHolder(fragment, view, listener)
        }
    }

    override fun getIndexByName(name: String?): Int {
        return when (name) {
            "Home List" -> SpotifyLayouts.spotifyMenuItem
            "Normal List" -> SpotifyLayouts.spotifyPlayItem
            "Search History" -> SpotifyLayouts.spotifySimpleItem
            "Gallery" -> SpotifyLayouts.spotifyGridItem
            "Horizontal Gallery" -> SpotifyLayouts.spotifyCategoryItem
            else -> SpotifyLayouts.spotifyListItem
        }
    }
}
