/*
 * Binds one section of a SoundCloud page: a title and a nested list. The section's whole
 * LPPlayMusicList becomes the only data of a new PlayListAdapter, and the inner RecyclerView draws
 * its rows with views from the given factory.
 */
package com.zentalia.lpmssoundcloudui.holder

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import app.playlist2.PlayListAdapter
import base.BaseViewHolder2
import com.galsaza.AudioPro.R
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex

/**
 * One SoundCloud list under its title, its items as rows. Tapping the title opens the whole list
 * (its father item) on its own page.
 */
class SoundCloudSectionHolder(
    private val fragment: Fragment?,
    itemView: View,
    private val factory: ItemViewProvider
) : BaseViewHolder2(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.sound_cloud_section_title)
    private val listView: RecyclerView = itemView.findViewById(R.id.sound_cloud_section_list)

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        // A null list leaves the previous title, click handler and adapter in place.
        if (list == null) return
        val header = list.header
        titleView.text = header?.headTitle
        // Read once per bind. With no SoundCloudHeader or no father item, the title still takes
        // taps but does nothing.
        val fatherItem = (header as? SoundCloudHeader)?.fatherItem
        titleView.setOnClickListener {
            if (fatherItem != null) {
                FragmentNavigator.replaceFragment(fragment, FragSoundCloudIndex().apply { setPlayItem(fatherItem) }, true)
            }
        }
        // A new adapter and layout manager on each bind, so a recycled holder never keeps the
        // previous section's rows.
        val adapter = PlayListAdapter(factory, "Normal List")
        adapter.setData(mutableListOf<LPPlayMusicList?>(list))
        listView.layoutManager = LinearLayoutManager(itemView.context)
        listView.adapter = adapter
    }
}
