/*
 * Binds each BookmarkBean to one item_bookmark row: titles, a Glide-loaded cover with a fallback
 * drawable, a dimmed row when the bookmark is unavailable, and an optional source logo. A single
 * private editMode flag controls whether every row shows its delete and move icons. toggleEditMode
 * flips the flag and rebinds all rows, and getEditButtonText gives the label that matches the
 * current mode.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.bookmark

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import veltefen.StringResources

class BookmarkListAdapter : BaseQuickAdapter<BookmarkBean, BaseViewHolder>(R.layout.item_bookmark) {

    /**
     * Shared by every row and changed only by toggleEditMode, which rebinds all rows so their
     * icons never disagree.
     */
    private var editMode = false

    override fun convert(holder: BaseViewHolder, item: BookmarkBean) {
        // edit action
        holder.setGone(R.id.deleteIcon, !editMode)
        holder.setGone(R.id.moveIcon, !editMode)
        // titles
        holder.setText(com.youth.banner.R.id.title, item.containerTitle)
        holder.setText(R.id.subTitle, item.deviceTitle)
        // cover image
        Glide.with(WAApplication.instance.applicationContext)
            .load(item.containerAvatarUrl)
            .placeholder(getItemIcon(item))
            .into(holder.getView<View>(com.youth.banner.R.id.icon) as ImageView)
        // bookmark is enabled ?
        holder.getView<View>(R.id.rootContainer)
            .setAlpha(if (item.isAvailable) 1f else 0.4f)
        // bookmark source image
        val sourceIcon = getSourceIcon(item)
        // getSourceIcon gives -1 when no logo exists for the source, so the icon is hidden and no
        // image is set.
        holder.setVisible(R.id.sourceIcon, sourceIcon > 0)
        if (sourceIcon > 0) {
            holder.setImageResource(R.id.sourceIcon, sourceIcon)
        }
    }

    @DrawableRes
    private fun getItemIcon(item: BookmarkBean): Int {
        // Unavailable bookmarks always get the generic placeholder; available ones get a cover
        // picked by item type.
        return if (item.isAvailable)
            HomeMusicClient.coverForType(item.itemType)
        else
            R.drawable.ic_bookmak_avatar_placeholder
    }

    @DrawableRes
    private fun getSourceIcon(item: BookmarkBean): Int {
        // A sourceType missing from the logo map yields -1, which convert reads as "no logo".
        return SearchSourceConfig.getFallbackLogos()[item.sourceType] ?: -1
    }

    fun getEditButtonText(): String = if (editMode) StringResources.DONE else StringResources.EDIT
    fun isEditMode(): Boolean = editMode
    /**
     * Returns the new mode so callers can relabel their own controls.
     */
    fun toggleEditMode(): Boolean {
        editMode = !editMode
        notifyDataSetChanged()
        return editMode
    }
}
