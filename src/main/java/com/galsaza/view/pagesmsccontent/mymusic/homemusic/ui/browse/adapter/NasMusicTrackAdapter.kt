/*
 * Lists the tracks and sub-containers of a NAS container and marks the one that is playing.
 * setList stores the rows, then keeps a song-only copy and a matching AlbumInfo list for playback
 * callers, and finds the current track from that copy. convert colours the title of the row equal
 * to the current track. When playback changes, callers run refresh, which finds the track again
 * and redraws every row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import bookmarks.BookmarkUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.utils.setVisible
import com.zentalia.wiimu.common.widget.rv.adapter.PreBaseAdapter
import com.galsaza.AudioPro.R
import com.galsaza.model.AlbumInfo
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import utils.AppUtils2

open class NasMusicTrackAdapter(
    parentView: ViewGroup,
    private val nasServer: NasServer?,
    private val containerItem: ContainerItem? = null
) : PreBaseAdapter<NasPlayItem, BaseViewHolder>(parentView, R.layout.common_item_normal) {

    /**
     * Holds only the song rows of the last setList, in the same order. albumInfos holds one
     * converted entry per song at the same index.
     */
    private var songs: List<NasPlayItem>? = null
    private var albumInfos: List<AlbumInfo>? = null
    /**
     * This is found among songs only, so a non-song row is never highlighted. It is null when
     * nothing in the list plays.
     */
    private var currentTrack: NasPlayItem? = null

    fun getSongs(): List<NasPlayItem>? = songs

    fun getAlbumInfos(): List<AlbumInfo>? = albumInfos

    fun hasCurrentTrack(): Boolean = currentTrack != null

    /**
     * 根据容器类型返回副标题文本
     * - 专辑: 仅展示 artist
     * - 其他: artist • album
     */
    private fun buildSubtitle(item: NasPlayItem): String? {
        // With no container, isAlbum() is not called and the joined artist and album form is used.
        return if (containerItem?.isAlbum() == true) {
            item.trackArtist
        } else {
            StringUtils.joinNonEmpty(" • ", item.trackArtist, item.albumName)
        }
    }

    override fun convert(holder: BaseViewHolder, item: NasPlayItem) {
        Glide.with(context)
            .load(item.trackImage)
            .placeholder(HomeMusicClient.coverForType(item.itemType))
            .into(holder.getView<ImageView>(com.youth.banner.R.id.icon))
        holder.setText(com.youth.banner.R.id.title, item.trackName)
        // The row is compared with ==, which calls equals, against the track chosen by
        // updateCurrentTrack.
        PlaybackUtils.setCheckedTextColor(holder.getView<TextView>(com.youth.banner.R.id.title), currentTrack == item)
        holder.getView<View>(R.id.subTitle).setVisible(AppUtils2.isNotEmpty(item.trackArtist))
        holder.setText(R.id.subTitle, buildSubtitle(item))
        holder.setImageResource(
            R.id.nextArrow, when {
                // Songs get the more-actions icon. Other non-error items get their bookmark state,
                // keyed by server uuid and trackId. Error items fall back to the next arrow.
                NasPlayItem.isSong(item.itemType) -> R.drawable.select_lpms_item_more
                DidlUtils.isNotError(item.itemType) -> BookmarkUtils.getBookmarkIcon(nasServer?.uuid, item.trackId)
                else -> R.drawable.lpms_icon_next_arrow
            }
        )
    }

    /**
     * 判断是否为当前曲目 (子类可覆写)
     */
    protected open fun isPlayable(item: NasPlayItem): Boolean = PlaybackUtils.isPlayingSong(item)

    /**
     * 重新查找当前曲目并刷新列表
     */
    fun refresh() {
        updateCurrentTrack()
        // updateCurrentTrack must run first, or the redraw would highlight the old track.
        notifyDataSetChanged()
    }

    override fun setList(data: Collection<NasPlayItem>?) {
        super.setList(data)
        // Both lists are rebuilt on each call. A null collection leaves both lists null rather
        // than empty.
        songs = data?.filter { it.isSong }?.toCollection(ArrayList())
        albumInfos = songs?.map { AlbumInfo.convertFromItem(it) }

        updateCurrentTrack()
    }

    fun updateCurrentTrack() {
        // Picks the first song that isPlayable accepts. This does not redraw, so call refresh when
        // rows must update.
        currentTrack = songs?.find { isPlayable(it) }
    }
}
