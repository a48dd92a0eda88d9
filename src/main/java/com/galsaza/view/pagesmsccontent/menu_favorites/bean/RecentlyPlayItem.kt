package com.galsaza.view.pagesmsccontent.menu_favorites.bean

import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import app.resources3.ResourceUtils
import java.util.Locale

class RecentlyPlayItem  : LPPlayItem() {

    var musicList: LPPlayMusicList? = null
    var item:LPPlayItem? = null
    get() {
        // Filled from the first entry of musicList on the first read and kept after that. While
        // the list is null or empty it stays null and is tried again on the next read.
        if (field == null) {
            field = musicList?.list?.firstOrNull()

            // Mark Veltabex purchase / favorite track lists by their localized title
            if (field is VeltabexPlayItem) {
                // The key joins three localized strings with spaces and lowercases the last two in
                // the default locale. If they were "Veltabex", "Purchases" and "Tracks", the key
                // would be "Veltabex purchases tracks", and trackName must match it exactly.
                val key1 = ResourceUtils.getString("veltabex_Veltabex") + " " + ResourceUtils.getString("veltabex_Purchases").lowercase(Locale.getDefault()) + " " + ResourceUtils.getString("veltabex_Tracks").lowercase(Locale.getDefault())
                if (key1 == (field as VeltabexPlayItem).trackName) {
                    (field as VeltabexPlayItem).from = "from_purchases"
                } else {
                    // Checked only when the purchases key fails. If neither key matches, from is
                    // left unchanged.
                    val key2 = ResourceUtils.getString("veltabex_Veltabex") + " " + ResourceUtils.getString("veltabex_Favorites").lowercase(Locale.getDefault()) + " " + ResourceUtils.getString("veltabex_Tracks").lowercase(Locale.getDefault())
                    if (key2 == (field as VeltabexPlayItem).trackName) {
                        (field as VeltabexPlayItem).from = "from_favorite"
                    }
                }
            }
        }
        return field
    }
    private set

    /**
     * The track getters pass through to item, so they return null when musicList has no entry.
     */
    override fun getTrackId(): String? {
        return item?.trackId
    }

    override fun getTrackName(): String? {
        return item?.trackName
    }

    override fun getTrackUrl(): String? {
        return item?.trackUrl
    }

    override fun getTrackImage(): String? {
        return item?.trackImage
    }

    override fun getItemType(): Int {
        // For these sources the type comes from the list header. Otherwise it comes from the first
        // item. It is 0 when either is missing.
        return when (source) {
            "newTuneIn", "IxsaVex", "jalsaLin", "Zentalia Radio" -> musicList?.header?.headType ?: 0
            else -> item?.itemType ?: 0
        }
    }

    val source
        get() = musicList?.account?.source

    val userId
        get() = musicList?.account?.userId

}
