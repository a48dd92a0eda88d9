/*
 * Each call gets the database from LPDBManager and does nothing, or returns an empty list, when it
 * is null. add deletes any row with the same source and first-track id before inserting, so
 * opening an item again replaces its row instead of adding a second one. getHistory reads rows
 * back ordered by id, highest first.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import android.content.ContentValues
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdbkit.LPDBManager
import com.zentalia.lpmsdbkit.bean.ContentBean

/**
 * The items the user opened from search results, newest first, stored in the content table of the
 * music-service database (rows of directory "search_history"). A row holds the whole play list as
 * JSON plus the first track's display fields; an item is stored once per source and track id.
 */
object SearchHistoryManager {
    private const val DIRECTORY = "search_history"

    fun add(list: LPPlayMusicList?) {
        val db = LPDBManager.getInstance().database ?: return
        // A null or empty list stores nothing; only the first entry gives the track id, name,
        // artist and image.
        val item = list?.list?.firstOrNull() ?: return
        remove(list)
        val values = ContentValues()
        values.put("directory", DIRECTORY)
        // A missing source or track id is stored as an empty string, the same fallback remove
        // uses, so the delete still finds these rows; header_type falls back to 0.
        values.put("source", list.header?.mediaSource ?: "")
        values.put("music_item_data", JsonUtils.toJson(list))
        values.put("header_type", list.header?.headType ?: 0)
        values.put("track_id", item.trackId ?: "")
        values.put("track_name", item.trackName)
        values.put("track_artist", item.trackArtist)
        values.put("track_image", item.trackImage)
        // Milliseconds since the epoch, stored as text; getHistory reads it back as a string and
        // sorts by id instead.
        values.put("create_time", System.currentTimeMillis().toString())
        values.put("item_index", list.index)
        db.insert("content", null, values)
    }

    fun remove(list: LPPlayMusicList?) {
        val db = LPDBManager.getInstance().database ?: return
        val item = list?.list?.firstOrNull() ?: return
        // Matches on source and track id alone, so any stored entry for that track from that
        // source goes, whatever its list or index.
        db.delete(
            "content", "directory = ? AND source = ? AND track_id = ?",
            arrayOf(DIRECTORY, list.header?.mediaSource ?: "", item.trackId ?: "")
        )
    }

    fun clear() {
        // Deletes only search_history rows; rows of other directories in the content table stay.
        LPDBManager.getInstance().database?.delete("content", "directory = ?", arrayOf(DIRECTORY))
    }

    fun getHistory(): List<ContentBean> {
        val db = LPDBManager.getInstance().database ?: return emptyList()
        val result = ArrayList<ContentBean>()
        // use closes the cursor even if a lookup throws; getColumnIndexOrThrow fails on a missing
        // column instead of reading index -1.
        db.query(
            "content", null, "directory = ?", arrayOf(DIRECTORY), null, null, "id DESC"
        ).use { c ->
            while (c.moveToNext()) {
                result.add(ContentBean().apply {
                    source = c.getString(c.getColumnIndexOrThrow("source"))
                    musicItemData = c.getString(c.getColumnIndexOrThrow("music_item_data"))
                    headerType = c.getInt(c.getColumnIndexOrThrow("header_type"))
                    trackId = c.getString(c.getColumnIndexOrThrow("track_id"))
                    trackName = c.getString(c.getColumnIndexOrThrow("track_name"))
                    trackArtist = c.getString(c.getColumnIndexOrThrow("track_artist"))
                    trackImage = c.getString(c.getColumnIndexOrThrow("track_image"))
                    createTime = c.getString(c.getColumnIndexOrThrow("create_time"))
                    index = c.getInt(c.getColumnIndexOrThrow("item_index"))
                })
            }
        }
        return result
    }
}
