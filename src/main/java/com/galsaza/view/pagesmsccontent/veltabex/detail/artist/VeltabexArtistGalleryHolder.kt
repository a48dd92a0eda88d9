/*
 * Renders one cell of an artist gallery, laid out either in a grid or in a horizontal row, from
 * the entry at the bound position of the given music list. bind picks the square or circular cover
 * by itemType, sizes the cell and cover from the column width or a fixed dimension, sets margins
 * by position, loads the cover image and wires a tap that hands the list and position to
 * VeltabexPlayHelper. The coverImage and itemWidth fields carry the choice made in the itemType
 * branch down to the layout code later in the same call.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import base.BaseViewHolder2
import p9.ThreadUtils2
import v4.AppContext

/**
 * Binds one gallery cell from the VeltabexPlayItem at the given position of the list it is handed.
 */
class VeltabexArtistGalleryHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.item_veltabex_artist_gallery_title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.item_veltabex_artist_gallery_subtitle)
    private val hiResView = itemView.findViewById<View>(R.id.item_veltabex_artist_gallery_hi_res)
    private val icon = itemView.findViewById<ImageView>(R.id.item_veltabex_artist_gallery_icon)
    private val iconCircle = itemView.findViewById<ImageView>(R.id.item_veltabex_artist_gallery_icon_circle)

    private var coverImage: ImageView? = null
    private var itemWidth : Int = 0

    override fun bind(playMusicList: LPPlayMusicList?, position: Int) {
        // position must lie within the list, since get on an out-of-range index throws; a null
        // music list or null inner list makes playItem null.
        val playItem = playMusicList?.list?.get(position)
        // Entries that are missing or are not VeltabexPlayItem are skipped, so a recycled cell keeps
        // what it showed before.
        if (playItem == null || playItem !is VeltabexPlayItem) {
            return
        }

        // The square icon is the default cover, reset on each bind because holders are recycled.
        coverImage = icon
        // Subtitle and hi-res badge start hidden and are shown again only when this item
        // qualifies, so a recycled cell does not keep another item's badges.
        subtitleView?.visibility = View.GONE
        hiResView?.visibility = View.GONE
        // itemType 3 gets a centred title, the circular cover and a width_100 cell; every other
        // type gets a start-aligned title, the square cover and a width_140 cell.
        if (playItem.itemType == 3) {
            titleView?.gravity = Gravity.CENTER
            iconCircle?.visibility = View.VISIBLE
            icon?.visibility = View.GONE
            coverImage = iconCircle
            itemWidth = AppContext.resources.getDimensionPixelSize(R.dimen.width_100)
        } else {
            if (playMusicList is NestedVeltabexMusicList && playItem.getSubTitle(playMusicList.isOtherRelease).isNotEmpty()) {
                subtitleView?.visibility = View.VISIBLE
                subtitleView?.text = playItem.getSubTitle(playMusicList.isOtherRelease)
            }
            if(playItem.hires) {
                hiResView?.visibility = View.VISIBLE
            }
            titleView?.gravity = Gravity.START
            icon?.visibility = View.VISIBLE
            iconCircle?.visibility = View.GONE
            itemWidth = AppContext.resources.getDimensionPixelSize(R.dimen.width_140)
        }

        val lm = itemView.layoutParams
        if (lm != null) {
            // In a grid the cell and a square cover are both one column wide, and the first cell
            // of each grid row gets the wider left margin: with getTabletWidth() returning 3,
            // positions 0, 3 and 6 get width_16 and the rest width_8, all with width_16 below.
            if (lm is GridLayoutManager.LayoutParams) {
                lm.width = TabletUtils.getColumnWidth()
                val layoutParams = LinearLayout.LayoutParams(
                    TabletUtils.getColumnWidth(),
                    TabletUtils.getColumnWidth()
                )
                coverImage?.layoutParams = layoutParams

                if (position % DeezerUtils.getTabletWidth() == 0) {
                    lm.setMargins(
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_16), 0, 0,
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_16)
                    )
                } else {
                    lm.setMargins(
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_8), 0, 0,
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_16)
                    )
                }
            } else if (lm is RecyclerView.LayoutParams) {
                lm.width = itemWidth
                val layoutParams = LinearLayout.LayoutParams(
                    itemWidth,
                    itemWidth
                )
                coverImage?.layoutParams = layoutParams

                if(position == 0) {
                    lm.setMargins(
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_16), 0, 0, 0
                    )
                } else {
                    lm.setMargins(
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_12), 0, 0, 0
                    )
                }
            }
        }

        titleView?.text = playItem.trackName
        ImageLoader.load(
            AppContext.context,
            coverImage,
            playItem.trackImage,
            ThreadUtils2.imageLoadConfig(playItem),
            null
        )
        // The listener captures this bind's list and position and is replaced on every bind.
        itemView.setOnClickListener { view ->
            onItemClick(
                this@VeltabexArtistGalleryHolder,
                playMusicList,
                position,
                view
            )
        }
    }

    companion object {
        private fun onItemClick(
            holder: VeltabexArtistGalleryHolder,
            musicList: LPPlayMusicList?,
            itemIndex: Int,
            view: View
        ) {
            // Playback is opened from the whole list plus the index, not from the single item.
            VeltabexPlayHelper.openPlayItem(holder.fragment, musicList, itemIndex)
        }
    }
}
