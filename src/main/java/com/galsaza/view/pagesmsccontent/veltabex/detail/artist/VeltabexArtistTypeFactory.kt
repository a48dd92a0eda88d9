/*
 * Maps a list type name to a layout resource id and that id back to a holder: "Normal List" to
 * song rows, "Gallery List" to gallery cells, and any other name, null included, to nested
 * sections. The adapter uses the returned id both as the view type and as the layout to inflate,
 * so both methods must map the same layouts.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.view.View
import androidx.fragment.app.Fragment
import com.galsaza.AudioPro.R
import base.BaseViewHolder2
import app.callback4.ItemViewProvider

class VeltabexArtistTypeFactory(private val fragment: Fragment?) : ItemViewProvider {
    override fun getIndexByName(name: String?): Int {
        return when {
            "Normal List" == name -> R.layout.item_veltabex_artist_song
            "Gallery List" == name -> R.layout.item_veltabex_artist_gallery
            else -> R.layout.item_veltabex_nested
        }
    }

    override fun createState(itemView: View, viewType: Int): BaseViewHolder2 {
        return when (viewType) {
            R.layout.item_veltabex_artist_song -> VeltabexArtistSongHolder(fragment, itemView)
            R.layout.item_veltabex_artist_gallery -> VeltabexArtistGalleryHolder(fragment, itemView)
            else -> VeltabexArtistNestedHolder(fragment, itemView)
        }
    }
}
