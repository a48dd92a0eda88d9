package urls;

import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The SoundCloud API addresses the app requests: the signed-in user's liked tracks and playlists
 * and followings, a user's playlists, searches, the tracks of an entry and the like/follow and
 * play-list-track addresses. The API addresses are settings.
 */
public abstract class SoundCloudUrls {
    public static String baseUrl = "https://api.soundcloud.com/";
    public static String partnersUrl = "https://api-partners.soundcloud.com/";

    private static String page(int offset, int limit) {
        return "limit=" + limit + "&offset=" + offset + "&linked_partitioning=true";
    }

    public static String getMyLikesTracksUrl(int limit) {
        return baseUrl + "me/likes/tracks?limit=" + limit + "&linked_partitioning=true";
    }

    public static String getMyLikesPlaylistsUrl(int offset, int limit) {
        return baseUrl + "me/likes/playlists?" + page(offset, limit);
    }

    public static String getMyFollowingsUrl(int limit, int offset) {
        return baseUrl + "me/followings?" + page(offset, limit);
    }

    /** The playlists of a user; an empty id means the signed-in user. */
    public static String getUserPlaylistsUrl(String userId, int offset, int limit) {
        return baseUrl + (userId == null || userId.isEmpty() ? "me" : "users/" + userId) + "/playlists?" + page(offset, limit);
    }

    public static String getRecentPath() {
        return partnersUrl + "recently-played/playlists";
    }

    /** A search of type 1 play lists, 2 albums, 3 users or 5 tracks (any other: tracks). */
    public static String searchUrl(int type, String query, int offset, int limit) {
        String q;
        try {
            q = URLEncoder.encode(query == null ? "" : query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            q = "";
        }
        String path = type == 1 || type == 2 ? "playlists" : type == 3 ? "users" : "tracks";
        return baseUrl + path + "?q=" + q + (type == 2 ? "&playlist_type=album" : "") + "&" + page(offset, limit);
    }

    /** The like (track 5, play list or album) or follow (user 3) address of an entry. */
    public static String itemUrl(SoundVelteFenItem item) {
        if (item == null) {
            return baseUrl;
        }
        if (item.getItemType() == 3) {
            return baseUrl + "me/followings/" + item.getUrn();
        }
        return baseUrl + "likes/" + (item.getItemType() == 5 ? "tracks/" : "playlists/") + item.getUrn();
    }

    public static String playlistTrackUrl(String playlistId, String trackUrn) {
        return partnersUrl + "playlists/" + playlistId + "/tracks/" + trackUrn;
    }

    /** The tracks of a user. */
    public static String trackUrl(String userId) {
        return baseUrl + "users/" + userId + "/tracks?" + page(0, 200);
    }

    /** One track. */
    public static String altUrnUrl(String urn) {
        return baseUrl + "tracks/" + urn;
    }

    /** The tracks of a play list or album. */
    public static String urnUrl(String urn) {
        return baseUrl + "playlists/" + urn + "/tracks?" + page(0, 200);
    }
}
