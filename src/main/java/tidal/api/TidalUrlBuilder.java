package tidal.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The request URLs of the TIDAL catalog API (pages of the featured, rising, discovery, moods and
 * genres lists, a user's playlists and favorites, searches) and of its cover images. The API
 * address and the country the catalog is asked for are settings.
 */
public abstract class TidalUrlBuilder {
    public static String baseUrl = "https://api.tidal.com/v1/";
    public static String imageBaseUrl = "https://resources.tidal.com/images/";
    public static String countryCode = "US";

    private static String page(int offset, int limit) {
        return "offset=" + offset + "&limit=" + limit + "&countryCode=" + countryCode;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The cover of an image id at a size such as "320x320". */
    public static String imageUrl(String imageId, String size) {
        return imageId == null || imageId.isEmpty() ? "" : imageBaseUrl + imageId.replace("-", "/") + "/" + size + ".jpg";
    }

    /** A page of one type ("albums", "playlists", "tracks") of a list entry, e.g. featured/new/albums. */
    public static String tracksPageUrl(String category, String path, String type, int offset, int limit) {
        return baseUrl + category + "/" + path + "/" + type + "?" + page(offset, limit);
    }

    public static String searchTracksUrl(String category, String path, int offset, String type) {
        return tracksPageUrl(category, path, type, offset, 50);
    }

    public static String tracksUrl(String category, String id, int offset, String type) {
        return tracksPageUrl(category, id, type, offset, 50);
    }

    public static String trackPageUrl(String path, int offset, int limit) {
        return baseUrl + path + "?" + page(offset, limit);
    }

    public static String pagedListUrl(String path, int offset, String filter) {
        return trackPageUrl(path, offset, 50) + "&filter=" + filter;
    }

    /** The albums of an artist, filtered ("ALBUMS", "EPSANDSINGLES", ...). */
    public static String playlistTracksPageUrl(String category, String id, String filter, int offset, int limit) {
        return tracksPageUrl(category, id, "albums", offset, limit) + "&filter=" + filter;
    }

    public static String searchTracksAltUrl(String category, String id, int offset, int limit) {
        return tracksPageUrl(category, id, "toptracks", offset, limit);
    }

    public static String mainListUrl() {
        return baseUrl + "featured?countryCode=" + countryCode;
    }

    public static String secondaryListUrl() {
        return baseUrl + "rising?countryCode=" + countryCode;
    }

    public static String rootListUrl() {
        return baseUrl + "discovery?countryCode=" + countryCode;
    }

    public static String mainListWithPathUrl() {
        return baseUrl + "moods?countryCode=" + countryCode;
    }

    public static String playlistsUrl() {
        return baseUrl + "genres?countryCode=" + countryCode;
    }

    public static String artistUrl(String id) {
        return baseUrl + "artists/" + id + "?countryCode=" + countryCode;
    }

    /** A list of the user ("playlists", "favorites/albums", ...). */
    public static String categoryPageUrl(String userId, String type, String sessionId, int offset, int limit) {
        return baseUrl + "users/" + userId + "/" + type + "?sessionId=" + sessionId + "&" + page(offset, limit);
    }

    /** The user's own and favorite playlists together. */
    public static String artistPageUrl(String userId, String sessionId) {
        return categoryPageUrl(userId, "playlistsAndFavoritePlaylists", sessionId, 0, 9999);
    }

    /** The user's favorite tracks ("My Music"). */
    public static String buildUserUrl(String userId) {
        return baseUrl + "users/" + userId + "/favorites/tracks?" + page(0, 9999);
    }

    /** Where a new playlist of the user is created. */
    public static String sessionRequestUrl(String userId) {
        return baseUrl + "users/" + userId + "/playlists";
    }

    public static String updateUrl(String userId, String type, String id, String sessionId) {
        return baseUrl + "users/" + userId + "/favorites/" + type + "/" + id + "?sessionId=" + sessionId + "&countryCode=" + countryCode;
    }

    public static String playlistItemUrl(String uuid, String part, String sessionId) {
        return baseUrl + "playlists/" + uuid + "/" + part + "?sessionId=" + sessionId + "&countryCode=" + countryCode;
    }

    public static String playlistTracksUrl(String uuid) {
        return baseUrl + "playlists/" + uuid + "/items";
    }

    /** One item (by index) of a playlist path such as "playlists/&lt;uuid&gt;". */
    public static String itemUrl(String path, int index, String sessionId) {
        return baseUrl + path + "/items/" + index + "?sessionId=" + sessionId + "&countryCode=" + countryCode;
    }

    public static String artistSearchUrl(String query, int limit, int offset) {
        return baseUrl + "search/artists?query=" + encode(query) + "&" + page(offset, limit);
    }

    public static String playlistSearchUrl(String query, int limit, int offset) {
        return baseUrl + "search/playlists?query=" + encode(query) + "&" + page(offset, limit);
    }

    public static String trackSearchUrl(String query, int limit, int offset) {
        return baseUrl + "search/tracks?query=" + encode(query) + "&" + page(offset, limit);
    }
}
