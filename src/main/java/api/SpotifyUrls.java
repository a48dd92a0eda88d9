/*
 * Builds the Spotify Web API request addresses the music pages use: library, search, artist,
 * playlist and object lookups, plus the authorization-code sign-in address. Offsets and limits are
 * passed through as given, apart from buildUrl's fixed first page. Item-based methods map the
 * numeric item type to a path through kindPath. They return null for a null item or a type with no
 * path.
 */
package api;

import android.net.Uri;
import android.text.TextUtils;

import com.zentalia.lpmsspotify.bean.AddToPlaylistTracksBean;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import f8.SpotifyAuth;

/**
 * Addresses of the Spotify Web API (api.spotify.com/v1) and of its sign-in page.
 */
public abstract class SpotifyUrls {
    private static final String BASE_URL = "https://api.spotify.com/v1/";
    private static final String[] SCOPES = {
            "user-read-private", "user-read-email", "user-library-read", "user-library-modify",
            "user-follow-read", "user-follow-modify", "user-read-recently-played", "playlist-read-private",
            "playlist-read-collaborative", "playlist-modify-public", "playlist-modify-private", "streaming"};

    /** path ends with "?" or "&"; the first page of 50 is asked for. */
    public static String buildUrl(String path) {
        return BASE_URL + path + "limit=50&offset=0";
    }

    public static String savedTracksUrl(int offset, int limit) {
        return BASE_URL + "me/tracks?limit=" + limit + "&offset=" + offset;
    }

    public static String getSearchUrl(String query, String type, int offset, int limit) {
        // Only the query text is encoded; type is sent as given, for example "track,album".
        return BASE_URL + "search?q=" + Uri.encode(query) + "&type=" + type + "&offset=" + offset + "&limit=" + limit;
    }

    public static String buildSearchUrl(String keyword, String type, int offset, int limit) {
        return getSearchUrl(keyword, type, offset, limit);
    }

    /** includeGroups "" asks for every group. */
    public static String getArtistAlbumsUrl(String artistId, int offset, int limit, String includeGroups) {
        String url = BASE_URL + "artists/" + artistId + "/albums?offset=" + offset + "&limit=" + limit;
        return TextUtils.isEmpty(includeGroups) ? url : url + "&include_groups=" + includeGroups;
    }

    public static String getRelatedArtistsUrl(String artistId) {
        return BASE_URL + "artists/" + artistId + "/related-artists";
    }

    public static String getPlaylistTracksUrl(String playlistId) {
        return BASE_URL + "playlists/" + playlistId + "/tracks";
    }

    /** The tracks to add travel in the request body. */
    public static String getAddTracksUrl(AddToPlaylistTracksBean item, String playlistId) {
        return getPlaylistTracksUrl(playlistId);
    }

    public static String getCreatePlaylistUrl() {
        return BASE_URL + "me/playlists";
    }

    /** The object itself (play list 1, album 2, artist 3, track 5, show 7, episode 8). */
    public static String getItemUrl(SpotifyPlayItem item) {
        if (null == item) {
            return null;
        }
        String kind = kindPath(item.getItemType());
        // An album with id "abc" gives ".../v1/albums/abc"; types 4 and 6 have no path, so the
        // result is null.
        return null == kind ? null : BASE_URL + kind + "/" + item.getTrackId();
    }

    /** Where the object is saved to (PUT) or removed from (DELETE) the user's library. */
    public static String getLibraryUrl(SpotifyPlayItem item) {
        if (null == item) {
            return null;
        }
        // Playlists are followed and artists are followed by id with a type, while other kinds go
        // to "me/<kind>?ids=<id>"; for example, a track "t1" gives ".../v1/me/tracks?ids=t1".
        switch (item.getItemType()) {
            case 1:
                return BASE_URL + "playlists/" + item.getTrackId() + "/followers";
            case 3:
                return BASE_URL + "me/following?type=artist&ids=" + item.getTrackId();
            default:
                String kind = kindPath(item.getItemType());
                return null == kind ? null : BASE_URL + "me/" + kind + "?ids=" + item.getTrackId();
        }
    }

    private static String kindPath(int itemType) {
        switch (itemType) {
            case 1:
                return "playlists";
            case 2:
                return "albums";
            case 3:
                return "artists";
            case 5:
                return "tracks";
            case 7:
                return "shows";
            case 8:
                return "episodes";
            default:
                return null;
        }
    }

    public static String[] getScopes() {
        // Returns a copy, so callers cannot change the scopes that loginUrl sends.
        return SCOPES.clone();
    }

    public static String loginUrl() {
        // The scopes are joined with spaces and then encoded as one parameter. response_type=code
        // asks for an authorization code, which the redirect address then receives.
        return "https://accounts.spotify.com/authorize?response_type=code&client_id=" + Uri.encode(SpotifyAuth.getClientId())
                + "&redirect_uri=" + Uri.encode(SpotifyAuth.getRedirectUri())
                + "&scope=" + Uri.encode(TextUtils.join(" ", SCOPES));
    }
}
