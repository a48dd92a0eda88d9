/*
 * Builds one genre row per distinct genre in the tracks' genre lists, and returns the tracks
 * tagged with a given genre. Rows are built lazily, but allCount reads them during construction,
 * so the list exists as soon as the factory does. A null input gives no rows.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import utils.AppUtils2

class GenreFactory (all : Collection<MusicTrackEntity>?) {
    private val genres = all?.filter {
        AppUtils2.isNotEmpty(it.genreList)
    }

    private val tracks = genres?.flatMap { it.genreList }?.distinct()
    private val allItems: Lazy<List<ContainerItem>> = lazy {
        tracks?.map { track ->
            val item = genres?.firstOrNull { it.genreList.contains(track) }
            ContainerItem().apply {
                id = track
                title = track
                itemType = 9
                subTitle = ""
                avatarUrl = item?.albumArtUrl
            }
        } ?: listOf()
    }

    private val allCount = allItems.value.count()

    fun getAllItems() = allItems.value

    fun getTracksByGenre(genre: String?): Collection<MusicTrackEntity> {
        return if(AppUtils2.isEmpty(genre)){
            listOf()
        } else{
            genres?.filter { it.genreList.contains(genre) } ?: listOf()
        }
    }

    fun getAllCount() = allCount
}
