/*
 * Builds the option lists for a browsed item, where each entry pairs a localized title with an
 * icon and a fixed id: 1 for the favorite toggle, 2 for add to playlist, 3 for play next and 4 for
 * add to queue. getExtendedOptions starts from getBaseOptions and appends the queue entry only
 * when the playback service reports "UPnPServer" enabled. Because of that, the three base entries
 * keep the same order at the front of both lists.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import app.playback.PlaybackManager
import veltefen.StringResources
import com.galsaza.AudioPro.R
import java.util.ArrayList

object OptionMenus {

    @JvmStatic
    fun getBaseOptions(isFavorite: Boolean): ArrayList<OptionItem> {
        val menus = ArrayList<OptionItem>()
        menus.add(buildFavoriteOption(isFavorite))
        menus.add(buildAddPlaylistOption())
        menus.add(buildPlayNextOption())
        return menus
    }

    @JvmStatic
    fun getExtendedOptions(isFavorite: Boolean): ArrayList<OptionItem> {
        val menus = getBaseOptions(isFavorite)
        // This is checked again on every call, so the queue entry follows the service state at the
        // moment the menu is built.
        val supported = PlaybackManager.getInstance().isServiceEnabled("UPnPServer")
        if (supported) menus.add(buildAddQueueOption())
        return menus
    }

    private fun buildFavoriteOption(checked: Boolean): OptionItem {
        // When checked is true, the entry gets the remove title and the alternate icon; when
        // false, it gets the add title. The id is 1 in both states, and only the title and icon
        // differ.
        val title = if (checked) StringResources.localize("lpms_remove_from_favorites")
        else StringResources.localize("lpms_add_to_favorites")
        val icon = if (checked) R.drawable.icon_option7_an else R.drawable.icon_option1
        return OptionItem(title, icon, 1)
    }

    private fun buildAddPlaylistOption(): OptionItem {
        val title = StringResources.localize("lpms_add_to_playlist")
        return OptionItem(title, R.drawable.icon_option2, 2)
    }

    private fun buildPlayNextOption(): OptionItem {
        val title = StringResources.localize("lpms_play_next")
        return OptionItem(title, R.drawable.icon_option3, 3)
    }

    private fun buildAddQueueOption(): OptionItem {
        val title = StringResources.localize("NewPlayView_Add_to_queue")
        return OptionItem(title, R.drawable.icon_option9, 4)
    }
}
