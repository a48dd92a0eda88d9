/*
 * Binds each browsed NAS container item to the shared normal row layout: a title, a subtitle that
 * is hidden when empty, a cover image and a trailing icon. The trailing icon is either a bookmark
 * state icon or a plain next arrow, chosen from the adapter-wide bookmark switch and the item
 * itself.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter

import android.view.ViewGroup
import android.widget.ImageView
import bookmarks.BookmarkUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.widget.rv.adapter.PreBaseAdapter
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import utils.AppUtils2

class NasContainerAdapter(
    parentView: ViewGroup?,
    private val nasServer: NasServer?,
    private val bookmarkEnabled: Boolean
) : PreBaseAdapter<ContainerItem, BaseViewHolder>(parentView, R.layout.common_item_normal) {

    override fun convert(holder: BaseViewHolder, item: ContainerItem) {
        holder.setText(com.youth.banner.R.id.title, item.getTitle())
        holder.setGone(R.id.subTitle, AppUtils2.isEmpty(item.getSubTitle()))
        holder.setText(R.id.subTitle, item.getSubTitle())
        // 如果开启收藏，根据数据决定展示收藏按钮还是跳转
        holder.setImageResource(R.id.nextArrow, if (bookmarkEnabled && item.supportBookmark()) {
            BookmarkUtils.getBookmarkIcon(nasServer?.uuid, item.id)
        } else {
            R.drawable.lpms_icon_next_arrow
        })
        ImageLoader.loadImage(
            context,
            holder.getView<ImageView>(com.youth.banner.R.id.icon),
            item.getAvatarUrl(),
            HomeMusicClient.coverFor(item),
            null
        )
    }
}
