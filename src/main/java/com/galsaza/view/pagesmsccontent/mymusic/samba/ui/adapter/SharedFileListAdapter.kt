/*
 * Binds SMB file entries to list rows and builds a play queue from them. The convert method
 * highlights the title when the entry's play item is the song now playing, and shows the subtitle
 * only when it is non-empty. For non-song entries it fills the arrow slot with a bookmark icon
 * keyed by the server uuid and entry id. getPlayItems converts the song entries once and caches
 * them, and setList drops that cache so the next call rebuilds it from the new data.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import bookmarks.BookmarkUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.widget.rv.adapter.PreBaseAdapter
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.model.SMBFileEntity
import utils.AppUtils2

class SharedFileListAdapter constructor(private val nasServer: NasServer?, group: ViewGroup) : PreBaseAdapter<SMBFileEntity, BaseViewHolder>(group, R.layout.common_item_normal) {

    /**
     * The row icon depends only on the entry's item type.
     */
    private fun getItemIcon(entity: SMBFileEntity): Int {
        return HomeMusicClient.coverForType(entity.itemType)
    }

    override fun convert(holder: BaseViewHolder, item: SMBFileEntity) {
        PlaybackUtils.setCheckedTextColor(
            holder.getView<TextView>(com.youth.banner.R.id.title),
            PlaybackUtils.isPlayingSong(item.toPlayItem())
        )
        holder.setImageResource(com.youth.banner.R.id.icon, getItemIcon(item))
        holder.setText(com.youth.banner.R.id.title, item.getTitle())
        holder.setGone(R.id.subTitle, AppUtils2.isEmpty(item.getSubTitle()))
        holder.setText(R.id.subTitle, item.getSubTitle())
        // Songs have no arrow; other entries show one, which the block below replaces with the
        // bookmark icon.
        holder.setGone(R.id.nextArrow, item.isSong())
        if (!item.isSong()) {
            holder.setImageResource(
                R.id.nextArrow,
                BookmarkUtils.getBookmarkIcon(nasServer?.uuid, item.getId())
            )
        }
    }

    // Play items of the song entries, cached until the list is replaced.
    private var playList: List<NasPlayItem>? = null
    /**
     * Keeps the order of data and skips every non-song entry, so a list holding only folders gives
     * an empty list, and that empty list is cached too.
     */
    fun getPlayItems(): List<NasPlayItem> {
        if (playList == null) {
            val list = ArrayList<SMBFileEntity>()
            data.forEach {
                if (it.isSong()) {
                    list.add(it)
                }
            }
            playList = list.map { it.toPlayItem() }
        }
        // Safe to unwrap, because the branch above has just assigned the cache when it was null.
        return playList!!
    }

    override fun setList(list: Collection<SMBFileEntity>?) {
        super.setList(list)
        // Clearing after super.setList means the next getPlayItems call reads the new data.
        playList = null
    }
}
