package listener

import android.view.View
import androidx.fragment.app.Fragment
import app.callback4.ItemViewProvider
import base.BaseViewHolder2
import com.galsaza.AudioPro.R
import com.zentalia.lpmssoundcloudui.holder.SoundCloudItemHolder
import com.zentalia.lpmssoundcloudui.holder.SoundCloudSectionHolder

/**
 * The SoundCloud rows by layout type: "Reveal" shows a whole list under its title, "Search History"
 * a one-item history list, and every other type one item of the list. The layout id is the view
 * type.
 */
class ItemClickHandler(private val fragment: Fragment?) : ItemViewProvider {

    override fun createState(view: View, viewType: Int): BaseViewHolder2 {
        return when (viewType) {
            R.layout.sound_cloud_section -> SoundCloudSectionHolder(fragment, view, this)
            R.layout.sound_cloud_history_item -> SoundCloudItemHolder(fragment, view, true)
            else -> SoundCloudItemHolder(fragment, view, false)
        }
    }

    override fun getIndexByName(name: String?): Int {
        return when (name) {
            "Reveal" -> R.layout.sound_cloud_section
            "Search History" -> R.layout.sound_cloud_history_item
            else -> R.layout.sound_cloud_item
        }
    }
}
