/*
 * Supplies the two row kinds of the favourites pages to a list that first asks for a view type by
 * name and then for a holder per type. getIndexByName turns the name into a layout id, and
 * createState turns that id back into the matching holder. Both holders share play, which hands
 * the whole list to the account service.
 */
package favorites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback4.ItemViewProvider
import base.BaseViewHolder2
import com.galsaza.AudioPro.R
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import v4.AppContext

/**
 * The rows of the favourites pages. "Mix List": one row per favourite list, a tap plays that
 * list. "Normal List": one row per song of the list, a tap plays the list from that song.
 */
class FavoriteListCallback(private val fragment: Fragment) : ItemViewProvider {

    /**
     * The layout id doubles as the view type. The match ignores case, and any other name, null
     * included, gets the song row.
     */
    override fun getIndexByName(name: String?): Int =
        if ("Mix List".equals(name, ignoreCase = true)) R.layout.item_favorite_mix_row else R.layout.item_favorite_song_row

    override fun createState(view: View, viewType: Int): BaseViewHolder2 =
        if (viewType == R.layout.item_favorite_mix_row) MixRowHolder(view) else SongRowHolder(view)

    private fun play(list: LPPlayMusicList) {
        // A tap after the fragment is detached does nothing, and with no account service the tap
        // is also dropped.
        if (fragment.isAdded) {
            AppContext.accountService?.play(fragment, list)
        }
    }

    private inner class MixRowHolder(view: View) : BaseViewHolder2(view) {
        private val cover: ImageView = view.findViewById(R.id.favorite_icon)
        private val title: TextView = view.findViewById(R.id.item_fav_title)
        private val subtitle: TextView = view.findViewById(R.id.item_fav_subtitle)

        override fun bind(list: LPPlayMusicList, position: Int) {
            val first = list.list?.firstOrNull()
            // The list's header wins; without one, the first track stands in for both the title
            // and the cover.
            title.text = list.header?.headTitle ?: first?.trackName
            subtitle.text = first?.trackArtist
            ImageLoader.load(AppContext.context, cover, list.header?.imageUrl ?: first?.trackImage, null, null)
            itemView.setOnClickListener { play(list) }
        }
    }

    private inner class SongRowHolder(view: View) : BaseViewHolder2(view) {
        private val cover: ImageView = view.findViewById(R.id.favorite_icon)
        private val title: TextView = view.findViewById(R.id.item_fav_title)
        private val subtitle: TextView = view.findViewById(R.id.item_fav_subtitle)

        override fun bind(list: LPPlayMusicList, position: Int) {
            val song = list.list?.getOrNull(position) ?: return
            title.text = song.trackName
            subtitle.text = song.trackArtist
            ImageLoader.load(AppContext.context, cover, song.trackImage, null, null)
            itemView.setOnClickListener {
                // The index is written into the shared list object at tap time, so it must come
                // before play for playback to start at this row.
                list.index = position
                play(list)
            }
        }
    }
}
