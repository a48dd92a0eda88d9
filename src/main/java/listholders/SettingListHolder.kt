package listholders

import android.view.View
import androidx.fragment.app.Fragment

/**
 * A section of the Plex settings page: the sections saved from the last discovery, shown and
 * picked as on the discovery page.
 */
class SettingListHolder(fragment: Fragment?, itemView: View) : DiscoverListHolder(fragment, itemView)
