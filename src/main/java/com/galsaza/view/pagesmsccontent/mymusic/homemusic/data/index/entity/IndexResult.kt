package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity

/**
 * Counts of an index run of a music server. While indexing only the song count is known; the
 * summary of a finished index carries every count.
 */
class IndexResult @JvmOverloads constructor(
    @JvmField val songCount: Int,
    @JvmField val playlistCount: Int = 0,
    @JvmField val albumCount: Int = 0,
    @JvmField val artistCount: Int = 0,
    @JvmField val genreCount: Int = 0,
    @JvmField val folderCount: Int = 0
) {
    val count: Int get() = songCount
    val totalSongs: Int get() = songCount
    val totalPlaylists: Int get() = playlistCount

    /** Nothing counted at all. */
    fun isEmpty() = songCount == 0 && playlistCount == 0 && albumCount == 0 && artistCount == 0 &&
        genreCount == 0 && folderCount == 0
}
