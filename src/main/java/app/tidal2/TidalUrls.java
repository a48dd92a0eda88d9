/*
 * Builds request URLs for the streaming service's v1 API and for its login page, as plain strings.
 * Most builders add a countryCode parameter taken from the TidalSession user's country, falling
 * back to US, followed by an offset and an optional limit. Sort order and direction come from
 * SortOrderPrefs. Builders that need a user id from TidalSession return an empty string when no
 * user info is present, so an empty result means there is no session user.
 */
package app.tidal2;

import android.text.TextUtils;
import android.util.Log;

import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import session.TidalSession;

public abstract class TidalUrls {

    /**
     * Adds the country code, the offset and, when limit is positive, the limit to any URL,
     * choosing "&" if the URL already has a query and "?" otherwise. Example: ".../v1/mixes/abc"
     * with offset 20, limit 10 and country DE becomes
     * ".../v1/mixes/abc/daily/track?countryCode=DE&offset=20&limit=10".
     */
    public static String appendPaging(String url, int offset, int limit) {
        String separator = "?";
        if (!TextUtils.isEmpty(url)) {
            // Any URL containing the mixes path gets the daily track suffix before the query
            // string is added.
            if (url.contains("v1/mixes")) {
                url = url + "/daily/track";
            }
            if (url.contains("?")) {
                separator = "&";
            }
        }
        String appendCountryCode = appendCountryCode(separator);
        StringBuilder sb = new StringBuilder();
        sb.append(url).append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        // A limit of zero or less leaves the limit parameter out entirely; the other paged
        // builders below follow the same rule.
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    /**
     * Carries no country code or paging, unlike most builders here.
     */
    public static String playlistUrl(String id) {
        return "https://api.tidal.com/v1/playlists/" + id;
    }

    public static String playlistItemsUrl(String id) {
        return "https://api.tidal.com/v1/playlists/" + id + "/items";
    }

    public static String albumUrl(String id) {
        return "https://api.tidal.com/v1/albums/" + id + appendCountryCode("?");
    }

    /**
     * Paged albums of an artist; unlike the EPs-and-singles builder, it has no filter and starts
     * the query with "?".
     */
    public static String artistAlbumsUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/artists/").append(id).append("/albums").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    /**
     * Sorted by the order stored under the my-music playlist key, which it shares with
     * myPlaylistsUrl; returns an empty string when there is no session user.
     */
    public static String myPlaylistsAndFavoritesUrl(int offset, int limit) {
        String sortOrderName = SortOrderPrefs.getSortOrderName("tidal_my_music_playlist_order");
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return appendSortParams("https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/playlistsAndFavoritePlaylists", sortOrderName, offset, limit);
    }

    public static String artistBioUrl(String id) {
        return "https://api.tidal.com/v1/artists/" + id + "/bio" + appendCountryCode("?") + "&includeImageLinks=true";
    }

    public static String artistUrl(String id) {
        return "https://api.tidal.com/v1/artists/" + id + appendCountryCode("?");
    }

    /**
     * The base path already has a query (the EPSANDSINGLES filter), so the country code is joined
     * with "&" instead of "?".
     */
    public static String artistEpsAndSinglesUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("&");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/artists/").append(id).append("/albums?filter=EPSANDSINGLES").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    /**
     * separator is the "?" or "&" placed before "countryCode=XX".
     */
    private static String appendCountryCode(String separator) {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        // Falls back to US when there is no session user or the user's country is empty; e.g. "?"
        // with country SE gives "?countryCode=SE".
        if (userInfo == null || TextUtils.isEmpty(userInfo.getCountry())) {
            separator = separator + "countryCode=US";
        } else {
            separator = separator + "countryCode=" + userInfo.getCountry();
        }
        return separator;
    }

    public static String userPlaylistsUrl() {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return "https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/playlists";
    }
    /**
     * Returns a relative path with no host, and takes the user id from the LPMSTidalManager
     * account rather than TidalSession, so it never returns an empty string. An empty media type
     * gives "users/<id>/favorites".
     */
    public static String userFavoritesPath(String tidalMediaType) {
        StringBuilder sb = new StringBuilder();
        sb.append("users/");
        sb.append(LPMSTidalManager.getInstance().getAccount().getUserId());
        sb.append("/favorites");
        sb.append(TextUtils.isEmpty(tidalMediaType) ? "" : "/" + tidalMediaType);
        return sb.toString();
    }
    public static String userFavoritesUrl(String favoritePath, String id) {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        // The favorite path is lower-cased, so "TRACKS" with id 42 ends in "/favorites/tracks/42";
        // no country code is added.
        return "https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/favorites/" + favoritePath.toLowerCase() + "/" + id;
    }

    public static String playlistItemUrl(String id, int index) {
        return "https://api.tidal.com/v1/playlists/" + id + "/items/" + index;
    }

    public static String myPlaylistsUrl(int offset, int limit) {
        String sortOrderName = SortOrderPrefs.getSortOrderName("tidal_my_music_playlist_order");
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return appendSortParams("https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/playlists", sortOrderName, offset, limit);
    }

    public static String favoriteIdsUrl() {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return "https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/favorites/ids";
    }

    /**
     * Lower-cases the media type into the path and adds only the country code, with no paging.
     */
    public static String userFavoritesByTypeUrl(String tidalMediaType) {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return "https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/favorites/" + tidalMediaType.toLowerCase() + appendCountryCode("?");
    }

    public static String loginUrl() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("https://login.tidal.com/");
            sb.append("authorize?lang=en&response_type=code&redirect_uri=");
            // The stored redirect URI is URL-decoded before it is placed in the query; if decoding
            // throws UnsupportedEncodingException, the method returns an empty string.
            sb.append(URLDecoder.decode(TidalSession.getRedirectUri(), "UTF-8"));
            sb.append("&client_id=");
            sb.append(TidalSession.getClientId());
            sb.append("&state=login_state");
            sb.append("&restrictSignup=true");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        // Logs the finished URL at error level on each call.
        Log.e("LPMSTidal", "url = " + sb);
        return sb.toString();
    }

    /**
     * Appends the country code, sort order, direction, offset and optional limit. NAME, ARTIST,
     * ALBUM and INDEX, compared ignoring case, sort ascending; any other order, such as DATE or
     * RELEASE_DATE, sorts descending. Example: order DATE, offset 0, limit 50 and no session user
     * give "?countryCode=US&order=DATE&orderDirection=DESC&offset=0&limit=50".
     */
    public static String appendSortParams(String url, String sortOrder, int offset, int limit) {
        String direction;
        if (!"NAME".equalsIgnoreCase(sortOrder) && !"ARTIST".equalsIgnoreCase(sortOrder) && !"ALBUM".equalsIgnoreCase(sortOrder) && !"INDEX".equalsIgnoreCase(sortOrder)) {
            direction = "DESC";
        } else {
            direction = "ASC";
        }
        // Always starts the query with "?", so the URL passed in must not already contain a query
        // string.
        return url + appendCountryCode("?") + "&order=" + sortOrder + "&orderDirection=" + direction + "&offset=" + offset + (limit <= 0 ? "" : "&limit=" + limit);
    }

    public static String subscriptionUrl() {
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return "https://api.tidal.com/v1/users/" + userInfo.getUserId() + "/subscription";
    }

    public static String radioUrl(TidalPlayItem tidalPlayItem) {
        String path;
        if (tidalPlayItem == null) {
            return "";
        }

        // Artist radio uses the artists path and track radio uses the tracks path; both take the
        // id from getTrackId. The result is fixed to offset 0 and limit 100.
        if (tidalPlayItem.isArtistRadio()) {
            path = "artists";
        } else if (tidalPlayItem.isTrackRadio()) {
            path = "tracks";
        } else {
            path = "";
        }
        return "https://api.tidal.com/v1/" + path + "/" + tidalPlayItem.getTrackId() + "/radio" + appendCountryCode("?") + "&offset=" + 0 + "&limit=100";
    }

    public static String searchUrl(String query, String types, int offset, int limit) {
        // The first page always requests all four result types and ignores the types argument;
        // later pages use the argument as given.
        if (offset == 0) {
            types = "TRACKS,ALBUMS,ARTISTS,PLAYLISTS";
        }
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        // The query text is appended as given, so callers must encode it beforehand where needed.
        String url = "https://api.tidal.com/v1/search/top-hits/?query=" + query;
        // Same US fallback as appendCountryCode, written inline because the URL already has a
        // query.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getCountry())) {
            url = url + "&countryCode=US";
        } else {
            url = url + "&countryCode=" + userInfo.getCountry();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("&types=").append(types).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    public static String albumSimilarUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/albums/").append(id).append("/similar").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    public static String artistRelatedUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/artists/").append(id).append("/related").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    public static String albumTracksUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/albums/").append(id).append("/tracks").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    /**
     * Unlike appendPaging, this builds the mix items path directly and adds no daily track suffix.
     */
    public static String mixItemsUrl(String id, int offset, int limit) {
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/mixes/").append(id).append("/items").append(appendCountryCode).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }

    /**
     * Uses the same ascending/descending rule as appendSortParams but reads the playlist-tracks
     * key, which defaults to INDEX and so sorts ascending. Example: a stored index of 5 gives
     * order=RELEASE_DATE&orderDirection=DESC.
     */
    public static String playlistTracksUrl(String id, int offset, int limit) {
        String sortOrderName = SortOrderPrefs.getSortOrderName("tidal_playlist_tracks_order");
        String direction;
        if (!"NAME".equalsIgnoreCase(sortOrderName) && !"ARTIST".equalsIgnoreCase(sortOrderName) && !"ALBUM".equalsIgnoreCase(sortOrderName) && !"INDEX".equalsIgnoreCase(sortOrderName)) {
            direction = "DESC";
        } else {
            direction = "ASC";
        }
        String appendCountryCode = appendCountryCode("?");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.tidal.com/v1/playlists/").append(id).append("/items").append(appendCountryCode).append("&order=").append(sortOrderName).append("&orderDirection=").append(direction).append("&offset=").append(offset);
        String sb2 = sb.toString();
        if (limit <= 0) {
            return sb2;
        }
        return sb2 + "&limit=" + limit;
    }
}
