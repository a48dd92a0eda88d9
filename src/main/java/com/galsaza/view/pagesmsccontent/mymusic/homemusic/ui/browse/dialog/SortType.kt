/*
 * Lists the sort orders, each with a display title and a stored numeric value, and decides which
 * orders are offered and which one starts selected. from maps a stored number back to an entry,
 * and any unknown number becomes None. of and ofLocalFolder give the offered lists. getDefaultType
 * and getDefaultTypeOfLocalFolder read the saved choice from IndexSettings and replace it when it
 * is not among the offered entries.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings
import utils.AppUtils2

enum class SortType(val title: String, val value: Int) {
    /**
     * None (-1) is in no offered list; it is what from returns for an unrecognized number.
     */
    None("None", -1),
    Default("Default", 0),
    Title("Title", 1),
    TrackNumber("Track Number", 2),
    Album("Album", 3),
    Artist("Artist", 4);

    companion object {

        @JvmStatic
        fun from(value: Int): SortType {
            // For example, 3 gives Album, while -1, 7 or any other unmatched number gives None.
            return when (value) {
                Title.value -> Title
                Default.value -> Default
                TrackNumber.value -> TrackNumber
                Album.value -> Album
                Artist.value -> Artist
                else -> None
            }
        }

        @JvmStatic
        fun of(isIndexPrivateFolderTitle: Boolean, isIndexPrivateFolder: Boolean): List<SortType> {
            return if (isIndexPrivateFolderTitle) {
                if (isIndexPrivateFolder) {
                    listOf(
                        TrackNumber,
                        Title
                    )
                } else {
                    listOf(
                        Default,
                        TrackNumber,
                        Title
                    )
                }
            } else {
                listOf(
                    Default,
                    TrackNumber,
                    Title,
                    Artist,
                    Album
                )
            }
        }

        @JvmStatic
        fun ofLocalFolder(): List<SortType> {
            return listOf(
                TrackNumber,
                Title,
                Artist,
                Album
            )
        }

        @JvmStatic
        fun getDefaultType(
            nasServer: NasServer?,
            defaultType: SortType,
            isIndexPrivateFolderTitle: Boolean,
            isIndexPrivateFolder: Boolean
        ): SortType {
            val list = of(isIndexPrivateFolderTitle, isIndexPrivateFolder)
            var sortType = IndexSettings.getSortType(nasServer, defaultType)
            // The fallback chain is: the saved type if offered, else defaultType if offered, else
            // the first offered entry. Example: with both flags true, saved Album and defaultType
            // Default, neither is offered, so TrackNumber is returned.
            if (!list.contains(sortType)) {
                if (list.contains(defaultType)) {
                    sortType = defaultType
                } else {
                    sortType = list[0]
                }
            }
            log("getDefaultType.sortType = ${sortType.title}")
            return sortType
        }

        @JvmStatic
        fun getDefaultTypeOfLocalFolder(nasServer: NasServer?, defaultType: SortType): SortType {
            val list = ofLocalFolder()
            var sortType = IndexSettings.getSortType(nasServer, defaultType)
            // There is no first-entry fallback here, so defaultType is returned even when
            // ofLocalFolder does not contain it, for example Default or None.
            if (!list.contains(sortType)) {
                sortType = defaultType
            }
            log("getDefaultTypeOfLocalFolder.sortType = ${sortType.title}")
            return sortType
        }

        /**
         * Every message is prefixed with "SelectSortTypeDialog." so both the dialog and the enum
         * log under one tag.
         */
        fun log(message: String) {
            AppUtils2.log("SelectSortTypeDialog.$message")
        }
    }
}
