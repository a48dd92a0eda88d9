/*
 * Binds one track row of the artist page from the entry at the bound position of the given music
 * list. It colours the title when the track id matches the current device's realSongId, picks a
 * square or circular cover by itemType, and shows subtitle and hi-res badge only for items that
 * are not type 3. For itemType 5 the trailing icon becomes a button that opens VeltabexMorePopup
 * with a one-track list, and tapping the row passes the whole list and position to
 * VeltabexPlayHelper.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.veltabex.more.VeltabexMorePopup
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import base.BaseViewHolder2
import app.veltabex.VeltabexApi
import p9.ThreadUtils2
import v4.AppContext

class VeltabexArtistSongHolder(private val fragment: Fragment?, itemView: View) :
    BaseViewHolder2(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.item_veltabex_artist_song_title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.item_veltabex_artist_song_subtitle)
    private val hiResView = itemView.findViewById<View>(R.id.item_veltabex_artist_song_hi_res)
    private val moreIcon = itemView.findViewById<ImageView>(R.id.item_veltabex_artist_song_more)
    private val icon = itemView.findViewById<ImageView>(R.id.item_veltabex_artist_song_icon)
    private val iconCircle = itemView.findViewById<ImageView>(R.id.item_veltabex_artist_song_icon_circle)

    private var mainImage:ImageView ?= null

    override fun bind(playMusicList: LPPlayMusicList?, position: Int) {
        // position must lie within the list, since get on an out-of-range index throws; a null
        // list makes playItem null.
        val playItem = playMusicList?.list?.get(position)
        if (playItem == null || playItem !is VeltabexPlayItem) {
            return
        }
        // Highlight the track that is currently playing on the device
        titleView?.let {
            it.text = playItem.trackName
            // A track with no id is never highlighted.
            val currentSongId = playItem.trackId?.trim()
            val device = WAApplication.instance.currentDevice
            val onlineSongId = device?.devInfoExt?.albumInfo?.realSongId
            // A trackId of " 123 " is trimmed to "123" and matches a realSongId of "123"; the
            // device id itself is not trimmed.
            if (currentSongId != null && TextUtils.equals(currentSongId, onlineSongId)) {
                it.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked))
            } else {
                it.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title))
            }
        }

        // Both start hidden on each bind so a recycled row does not keep a previous track's
        // subtitle or badge.
        subtitleView?.visibility = View.GONE
        hiResView?.visibility = View.GONE

        if(playItem.itemType == 3) {
            // INVISIBLE rather than GONE keeps the square icon's space in the layout while the
            // circular cover is shown.
            icon?.visibility = View.INVISIBLE
            iconCircle?.visibility = View.VISIBLE
            mainImage = iconCircle
        } else {
            icon?.visibility = View.VISIBLE
            iconCircle?.visibility = View.GONE
            mainImage = icon

            if (playMusicList is NestedVeltabexMusicList && playItem.getSubTitle(playMusicList.isOtherRelease).isNotEmpty()) {
                subtitleView?.visibility = View.VISIBLE
                subtitleView?.text = playItem.getSubTitle(playMusicList.isOtherRelease)
            }

            if(playItem.hires) {
                hiResView?.visibility = View.VISIBLE
            }
        }

        // setOnClickListener makes the icon clickable and clearing the listener does not undo
        // that, so the else branch sets isClickable to false to stop a recycled row from reacting
        // like a more button.
        if(playItem.itemType == 5) {
            moreIcon?.setImageResource(R.drawable.select_lpms_item_more)
            moreIcon?.setOnClickListener {view-> onMoreClick(this@VeltabexArtistSongHolder, playItem, view) }
        } else {
            moreIcon?.setImageResource(R.drawable.lpms_icon_next_arrow)
            moreIcon?.setOnClickListener(null)
            moreIcon?.isClickable = false
        }

        ImageLoader.load(
            AppContext.context,
            mainImage,
            playItem.trackImage,
            ThreadUtils2.imageLoadConfig(playItem),
            null
        )

        // The listener captures this bind's list and position and is replaced on every bind.
        itemView.setOnClickListener { view -> onItemClick(this@VeltabexArtistSongHolder, playMusicList, position, view) }
    }

    companion object {
        private fun onMoreClick(
            holder: VeltabexArtistSongHolder,
            playItem: LPPlayItem,
            view: View
        ) {
            // The popup receives a one-item list built from this track, with header type 5 and
            // media source "Veltabex".
            VeltabexMorePopup.FACTORY.show(LPPlayMusicList().apply {
                // The account is read at tap time, not when the row was bound.
                this.account = VeltabexApi.getAccount()
                this.header = VeltabexPlayHeader().apply {
                    // The cast holds because bind returns early for anything that is not a
                    // VeltabexPlayItem.
                    this.headTitle = (playItem as VeltabexPlayItem).trackName
                    this.mediaSource = "Veltabex"
                    this.headType = 5
                }
                this.list = listOf(playItem)
            }, holder.fragment)
        }

        private fun onItemClick(
            holder: VeltabexArtistSongHolder,
            musicList: LPPlayMusicList?,
            itemIndex: Int,
            view: View
        ) {
            VeltabexPlayHelper.openPlayItem(holder.fragment, musicList, itemIndex)
        }
    }
}
