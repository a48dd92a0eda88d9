/*
 * Turns list layout names into layout ids and layout ids into view holders, so a list configured
 * by name gets a matching holder for each row. getIndexByName does the name-to-id step and
 * createState the id-to-holder step, and both compare against the same LayoutIds constants. The
 * fragment given at construction may be null and is passed unchanged to every holder created.
 */
package app.listview2

import android.view.View
import androidx.fragment.app.Fragment
import app.callback4.ItemViewProvider
import deezer.holder.DeezerHeaderHolder
import deezer.holder.DeezerSearchItemHolder
import deezer.holder.DeezerTrackHolder
import deezer.holder.EpisodeViewHolder
import deezer.holder.GalleryViewHolder
import deezer.holder.GenresViewHolder
import deezer.holder.HomeListViewHolder
import com.zentalia.lpmsrecyclerview.LayoutIds
import base.BaseViewHolder2

class ListViewHolderFactory(private val fragment: Fragment?) : ItemViewProvider {

    /**
     * Compares the id against six constants in turn, and any id that matches none of them falls
     * through to the header holder.
     */
    override fun createState(itemView: View, i: Int): BaseViewHolder2 {
        if (i == LayoutIds.NORMAL_LIST) {
            return DeezerTrackHolder(fragment, itemView)
        } else if (i == LayoutIds.HOME_LIST) {
            return HomeListViewHolder(fragment, itemView)
        } else if (i == LayoutIds.SEARCH_HISTORY) {
            return DeezerSearchItemHolder(fragment, itemView)
        } else if (i == LayoutIds.GALLERY) {
            return GalleryViewHolder(fragment, itemView)
        } else if (i == LayoutIds.GENRES) {
            return GenresViewHolder(fragment, itemView)
        } else if (i == LayoutIds.EPISODE) {
            return EpisodeViewHolder(fragment, itemView)
        } else {
            return DeezerHeaderHolder(fragment, itemView)
        }
    }


    override fun getIndexByName(s: String): Int {
        // Matching ignores case, so "gallery" and "GALLERY" both give LayoutIds.GALLERY, and a
        // name not listed gives LayoutIds.OTHER.
        if ("Normal List".equals(s, ignoreCase = true)) {
            return LayoutIds.NORMAL_LIST
        } else if ("Gallery".equals(s, ignoreCase = true)) {
            return LayoutIds.GALLERY
        } else if ("Genres".equals(s, ignoreCase = true)) {
            return LayoutIds.GENRES
        } else if ("Episode".equals(s, ignoreCase = true)) {
            return LayoutIds.EPISODE
        } else if ("Search History".equals(s, ignoreCase = true)) {
            return LayoutIds.SEARCH_HISTORY
        } else if ("Home List".equals(s, ignoreCase = true)){
            return LayoutIds.HOME_LIST
        }
        return LayoutIds.OTHER
    }

}
