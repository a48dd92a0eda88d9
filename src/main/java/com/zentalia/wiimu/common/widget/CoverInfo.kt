package com.zentalia.wiimu.common.widget

/** The header of a cover page: its title, cover image URLs, lines under the title, and the page background's image URL. */
data class CoverInfo @JvmOverloads constructor(
    val title: String?,
    val coverUrls: List<String> = emptyList(),
    val subtitles: List<String> = emptyList(),
) {
    var backgroundUrl: String? = null
}
