/*
 * Binds one row of a SoundCloud list and routes its taps. bind picks the item, fills text and
 * cover, and sets both listeners. A tap goes through open, which first records the item in history
 * when the host is the search page, then branches on itemType.
 */
package com.zentalia.lpmssoundcloudui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import com.galsaza.AudioPro.R
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundCloudSearchHistoryData
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudDetail
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudSearch
import com.zentalia.lpmssoundcloudui.utils.SoundCloudLocalSearchHistoryUtil
import soundcloud.menu.SoundCloudMenuPopup
import v4.AppContext

/**
 * One SoundCloud item: cover, name and artist. A track (type 5) plays the list from it, a user
 * (type 3) opens its page and anything else its detail page; the more button opens the item's
 * menu. An item chosen on the search page is kept in the search history. A history row (single)
 * shows the only item of its list.
 */
class SoundCloudItemHolder(
    private val fragment: Fragment?,
    itemView: View,
    private val single: Boolean
) : BaseViewHolder2(itemView) {

    private val coverView: ImageView = itemView.findViewById(R.id.sound_cloud_item_cover)
    private val titleView: TextView = itemView.findViewById(R.id.sound_cloud_item_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.sound_cloud_item_subtitle)
    private val moreView: ImageView = itemView.findViewById(R.id.sound_cloud_item_more)

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        // A history row reads index 0 whatever its adapter position.
        val index = if (single) 0 else pos
        // A null list, an index past the end or an entry of another type returns early and leaves
        // the row's old text, cover and listeners in place.
        val item = list?.list?.getOrNull(index) as? SoundVelteFenItem ?: return
        titleView.text = item.trackName
        subtitleView.text = item.trackArtist
        // The cover uses the shared default config: cross-fade and full disk caching.
        ImageLoader.load(AppContext.context, coverView, item.trackImage, ImageLoader.defaultConfig, null)
        itemView.setOnClickListener { open(list, item, index) }
        moreView.setOnClickListener {
            // The menu gets a new list holding just this item at index 0, with the original
            // account and header, so it sees this entry alone.
            SoundCloudMenuPopup.open(fragment, LPPlayMusicList().apply {
                account = list.account
                header = list.header
                this.list = listOf(item)
                this.index = 0
            })
        }
    }

    private fun open(list: LPPlayMusicList, item: SoundVelteFenItem, index: Int) {
        if (fragment is FragSoundCloudSearch) {
            // Recorded before navigating, with the list's header when it is a SoundCloudHeader and
            // null otherwise.
            SoundCloudLocalSearchHistoryUtil.addHistory(SoundCloudSearchHistoryData(list.header as? SoundCloudHeader, item))
        }
        when (item.itemType) {
            // Plays a new list with the same account, header and items, started at the tapped
            // index; with no account service nothing happens.
            5 -> AppContext.accountService?.playMusicList(fragment, LPPlayMusicList().apply {
                account = list.account
                header = list.header
                this.list = list.list
                this.index = index
            })
            // Both pages receive the tapped item itself through setPlayItem; every type other than
            // 5 and 3 goes to the detail page.
            3 -> FragmentNavigator.replaceFragment(fragment, FragSoundCloudIndex().apply { setPlayItem(item) }, true)
            else -> FragmentNavigator.replaceFragment(fragment, FragSoundCloudDetail().apply { setPlayItem(item) }, true)
        }
    }
}
