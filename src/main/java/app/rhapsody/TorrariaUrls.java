package app.rhapsody;

import android.text.TextUtils;

/**
 * Addresses of the Torraria API. The host is configurable through baseUrl (empty means the default
 * one); the catalog selection is appended to catalog queries through catalogParam. The templates
 * below are filled with String.format by the pages and by RhapsodyService.
 */
public final class TorrariaUrls {
    public static final String DEFAULT_BASE_URL = "https://api.torraria.com/v2.2";
    public static final String API_KEY = "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi";

    /** The API base address in use; empty selects DEFAULT_BASE_URL. */
    public static String baseUrl = "";
    /** Extra query of the selected catalog, e.g. "&catalog=...", or empty for the default one. */
    public static String catalogParam = "";
    /** Set while the user logs out on purpose, so the logged-out dialog is not shown for it. */
    public static boolean logoutRequested = false;

    private TorrariaUrls() {
    }

    public static String base() {
        return TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl;
    }

    /** Track id -> the station seeded by that track. */
    public static String getPLAY_TRACK_RADIO_URL() {
        return base() + "/tracks/%s/stations";
    }

    public static String getTrackStationUrl() {
        return getPLAY_TRACK_RADIO_URL();
    }

    /** Artist id -> the stations of that artist. */
    public static String getArtistStationsUrl() {
        return base() + "/artists/%s/stations";
    }

    /** Artist id, api key, limit, offset. */
    public static String getArtistTopTracksUrl() {
        return base() + "/artists/%s/tracks/top?apikey=%s&limit=%d&offset=%d" + catalogParam;
    }

    /** Artist id, api key, limit, offset. */
    public static String artistTracksUrl() {
        return base() + "/artists/%s/tracks?apikey=%s&limit=%d&offset=%d" + catalogParam;
    }

    /** Api key, limit, offset. */
    public static String getTopTracksUrl() {
        return base() + "/tracks/top?apikey=%s&limit=%d&offset=%d" + catalogParam;
    }

    /** Album id, api key. */
    public static String getAlbumTracksUrl() {
        return base() + "/albums/%s/tracks?apikey=%s" + catalogParam;
    }

    /** Album id, in the member's library. */
    public static String getMemberAlbumTracksUrl() {
        return base() + "/me/library/albums/%s/tracks";
    }

    /** Playlist id, api key. */
    public static String getPlaylistTracksUrl() {
        return base() + "/playlists/%s/tracks?apikey=%s" + catalogParam;
    }

    /** Station id. */
    public static String stationUrlFormat() {
        return base() + "/stations/%s/tracks";
    }

    /** Station id, of a station in the member's library. */
    public static String getStationUrl() {
        return stationUrlFormat();
    }

    /** Limit, offset. */
    public static String getFavoriteTracksUrl() {
        return base() + "/me/favorites?filter=tracks&limit=%d&offset=%d";
    }

    /** Limit, offset. */
    public static String getMyTracksUrl() {
        return base() + "/me/library/tracks?limit=%d&offset=%d";
    }

    public static String getHistoryUrl() {
        return base() + "/me/listens";
    }
}
