/*
 * Turns a favorites list class name into a layout resource id, then turns that id into the
 * matching view holder bound to the owning fragment. The id from getIndexByName is meant to come
 * back as the type argument of createState. Five names are recognised, and anything else falls
 * through to the reveal layout and holder at both steps.
 */
package app.menu.favorites

import android.view.View

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites

import app.callback4.ItemViewProvider
import favorites.holder.GalleryViewHolder
import favorites.holder.MusicServiceViewHolder
import favorites.holder.PresetViewHolder
import favorites.holder.RecentlyViewHolder
import favorites.holder.SongViewHolder
import favorites.holder.RevealHeaderViewHolder
import base.BaseViewHolder2

/**
 * FavoritesViewHolderFactory — Creates the correct ViewHolder for each layout type.
 *
 * Unknown class names and layout types fall back to the reveal layout and holder.
 */
class FavoritesViewHolderFactory(
    private val fragment: FragMenuContentFavorites,
) : ItemViewProvider {

    /**
     * Matching ignores case, so "gallery list" gives item_favorites_gallery. A null className
     * matches nothing and yields item_favorites_reveal.
     */
    override fun getIndexByName(className: String?): Int = when {
        "Music Service List".equals(className, ignoreCase = true) ->
            R.layout.item_favorites_music_service
        "Normal List".equals(className, ignoreCase = true) ->
            R.layout.item_favorites_song
        "Gallery List".equals(className, ignoreCase = true) ->
            R.layout.item_favorites_gallery
        "Preset List".equals(className, ignoreCase = true) ->
            R.layout.item_favorites_preset
        "Recently List".equals(className, ignoreCase = true) ->
            R.layout.item_favorites_recently
        else ->
            R.layout.item_favorites_reveal
    }

    /**
     * Every branch builds a holder, so this never returns null despite the nullable type. A type
     * not produced by getIndexByName, such as an unrelated layout id, still gets a
     * RevealHeaderViewHolder.
     */
    override fun createState(view: View, type: Int): BaseViewHolder2? = when (type) {
        R.layout.item_favorites_music_service -> MusicServiceViewHolder(fragment, view)
        R.layout.item_favorites_song -> SongViewHolder(fragment, view)
        R.layout.item_favorites_gallery -> GalleryViewHolder(fragment, view)
        R.layout.item_favorites_preset -> PresetViewHolder(fragment, view)
        R.layout.item_favorites_recently -> RecentlyViewHolder(fragment, view)
        else -> RevealHeaderViewHolder(fragment, view)
    }
}
