package listholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.DrawableRes
import base.BaseViewHolder2
import com.galsaza.AudioPro.R
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import res.ViewIds

/**
 * A music library section found on the Plex servers: its title, the server's name, and a check
 * when it is the section in use. A tap makes it the section in use and posts the Plex type-6
 * notification, on which the pages refresh.
 */
open class DiscoverListHolder(fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)
    private val checkView: ImageView? = itemView.findViewById(R.id.plex_section_check)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        val item = list?.list?.getOrNull(position) as? PlexPlayItem ?: return
        titleView?.text = item.trackName
        subtitleView?.text = item.trackArtist
        val checked = item.trackId == LPMSPlexManager.getCurrentTrackId()
        checkView?.setImageResource(DrawableRes.selectedCheck)
        checkView?.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        itemView.setOnClickListener {
            PlexTokenManager.saveCheckedSection(item)
            NotificationCenter.getInstance().post(LPMSNotification.builder().source("Plex").type(6).build())
        }
    }
}
