/*
 * Binds a menu entry's icon resource and title. On click it picks the page to open from the
 * entry's flags. The entry must be a non-null SpotifyPlayItem: the cast in bind throws otherwise.
 */
package app.spotify.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyAccount
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail
import com.zentalia.lpmsspotifyui.page.FragSpotifyHome
import com.zentalia.lpmsspotifyui.page.FragSpotifyLibrarySearch
import res.SpotifyViewIds

class MenuViewHolder(
    private var fragment: Fragment?,
    itemView: View
) : BaseViewHolder2(itemView) {

    private var iconView: ImageView? = null
    private var titleView: TextView? = null

    init {
        iconView = itemView.findViewById(SpotifyViewIds.menuIcon)
        titleView = itemView.findViewById(SpotifyViewIds.menuTitle)
    }

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) return
        // Yields null when the inner list is null, and the cast on the next line then throws.
        val item = list.list?.get(pos)
        // After this cast, item is treated as a SpotifyPlayItem for the rest of bind.
        item as SpotifyPlayItem
        iconView?.setImageResource(item.icon)
        titleView?.text = item.trackName
        itemView.setOnClickListener {
            // The same entry is passed as both current and item.
            onMenuItemClick(item, this, item, it)
        }
    }

    private fun onMenuItemClick(current: SpotifyPlayItem, holder: MenuViewHolder, item: SpotifyPlayItem, view: View) {
        // The flags are checked in order and the first match wins: account, then your library or
        // browse all, then library search. Anything else opens the detail page. The account page
        // is the only one built without a copy of the item.
        if (current.isAccount) {
            FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyAccount(), true)
        } else if (current.isYourLibrary || current.isBrowseAll) {
            FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyHome(item.cloneItem()), true)
        } else if (current.isLibrarySearch) {
            FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyLibrarySearch(item.cloneItem()), true)
        } else {
            FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyDetail(item.cloneItem()), true)
        }
    }

}
