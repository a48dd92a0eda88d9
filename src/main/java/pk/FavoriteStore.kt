package pk

import com.galsaza.view.pagesmsccontent.menu_favorites.bean.LPFavoriteList
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

/**
 * The favorites of one service as the favorites page shows them: one LPFavoriteList per kind
 * (tracks as rows, the other kinds as a gallery), and the account they were loaded with.
 */
class FavoriteStore {
    private var fragment: FragMenuContentFavorites? = null
    private var account: LPAccount? = null
    private var tracks: LPFavoriteList? = null
    private var artists: LPFavoriteList? = null
    private var albums: LPFavoriteList? = null
    private var playlists: LPFavoriteList? = null
    private var stations: LPFavoriteList? = null
    private var shows: LPFavoriteList? = null
    private var episodes: LPFavoriteList? = null

    /** The page the lists are shown on; set before the lists. */
    fun setFragment(fragment: FragMenuContentFavorites?) {
        this.fragment = fragment
    }

    fun getTracks() = tracks
    fun getArtists() = artists
    fun getAlbums() = albums
    fun getPlaylists() = playlists
    fun getStations() = stations
    fun getShows() = shows
    fun getEpisodes() = episodes

    fun setTracks(list: LPPlayMusicList?) {
        tracks = toFavoriteList(list, "Normal List")
    }

    fun setArtists(list: LPPlayMusicList?) {
        artists = toFavoriteList(list, "Gallery List")
    }

    fun setAlbums(list: LPPlayMusicList?) {
        albums = toFavoriteList(list, "Gallery List")
    }

    fun setPlaylists(list: LPPlayMusicList?) {
        playlists = toFavoriteList(list, "Gallery List")
    }

    fun setStations(list: LPPlayMusicList?) {
        stations = toFavoriteList(list, "Gallery List")
    }

    fun setShows(list: LPPlayMusicList?) {
        shows = toFavoriteList(list, "Gallery List")
    }

    fun setEpisodes(list: LPPlayMusicList?) {
        episodes = toFavoriteList(list, "Gallery List")
    }

    /** Whether the lists were loaded for this account (same source and user); false before any load. */
    fun isSameAccount(other: LPAccount?): Boolean {
        val own = account ?: return false
        return other != null && own.source == other.source && own.userId == other.userId
    }

    fun clear() {
        account = null
        tracks = null
        artists = null
        albums = null
        playlists = null
        stations = null
        shows = null
        episodes = null
    }

    private fun toFavoriteList(list: LPPlayMusicList?, layoutType: String): LPFavoriteList? {
        list ?: return null
        if (list.account != null) {
            this.account = list.account
        }
        return LPFavoriteList().apply {
            mFragment = fragment
            mLayoutType = layoutType
            this.header = list.header
            this.list = list.list
            this.account = list.account
            this.index = list.index
        }
    }
}
