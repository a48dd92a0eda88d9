/*
 * Maps layout names to LayoutIds view types, and view types to list holder classes. Every holder
 * gets the same fragment, which may be null. The ids that getIndexByName returns match the cases
 * in createState, so "gallery list" becomes GALLERY_LIST and then a GalleryListHolder.
 */
package app.listview

import android.view.View
import androidx.fragment.app.Fragment
import app.callback4.ItemViewProvider
import com.zentalia.lpmsrecyclerview.LayoutIds
import listholders.DefaultListHolder
import listholders.DiscoverListHolder
import listholders.GalleryListHolder
import listholders.LibraryListHolder
import listholders.NormalListHolder
import listholders.SettingListHolder
import base.BaseViewHolder2

/**
 * Factory for creating ViewHolders based on layout type.
 */
class ViewHolderFactory(private val fragment: Fragment?) : ItemViewProvider {

    /**
     * Any viewType not listed here, including DEFAULT_LIST, gets a DefaultListHolder, so an
     * unknown type still yields a holder.
     */
    override fun createState(itemView: View, viewType: Int): BaseViewHolder2 {
        return when (viewType) {
            LayoutIds.DISCOVER_LIST -> DiscoverListHolder(fragment, itemView)
            LayoutIds.LIBRARY_LIST  -> LibraryListHolder(fragment, itemView)
            LayoutIds.NORMAL_LIST   -> NormalListHolder(fragment, itemView)
            LayoutIds.GALLERY_LIST  -> GalleryListHolder(fragment, itemView)
            LayoutIds.SETTING_LIST  -> SettingListHolder(fragment, itemView)
            // Default to basic holder
            else -> DefaultListHolder(fragment, itemView)
        }
    }

    /**
     * Matching ignores case but not spacing. "NORMAL LIST" gives NORMAL_LIST, while "NormalList",
     * null or any unknown name gives DEFAULT_LIST.
     */
    override fun getIndexByName(name: String?): Int {
        return when {
            "Discover List".equals(name, ignoreCase = true) -> LayoutIds.DISCOVER_LIST
            "Library List".equals(name, ignoreCase = true)  -> LayoutIds.LIBRARY_LIST
            "Normal List".equals(name, ignoreCase = true)   -> LayoutIds.NORMAL_LIST
            "Gallery List".equals(name, ignoreCase = true)  -> LayoutIds.GALLERY_LIST
            "Setting List".equals(name, ignoreCase = true)  -> LayoutIds.SETTING_LIST
            else -> LayoutIds.DEFAULT_LIST
        }
    }
}
