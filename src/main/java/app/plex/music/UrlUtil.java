package app.plex.music;

import com.zentalia.lpmsplex.PlexTokenManager;
import com.zentalia.lpmsplex.bean.PlexPlayItem;
import com.zentalia.lpmsplex.bean.PlexUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The Plex Media Server addresses of the checked music library (its server address and section
 * id): the library lists by kind, hubs, search, rating, playlist and delete requests, and the
 * plex.tv sign-in page of a pin.
 */
public abstract class UrlUtil {
    public static String authUrl = "https://app.plex.tv/auth#?";

    private static String base() {
        PlexPlayItem section = PlexTokenManager.getCheckedSection();
        return section == null || section.getBaseUrl() == null ? "" : section.getBaseUrl();
    }

    private static String sectionId() {
        PlexPlayItem section = PlexTokenManager.getCheckedSection();
        return section == null ? "" : section.getTrackId();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The library list of a kind: 0 artists, 2 albums, 3 tracks, 4 playlists, 5 collections. */
    public static String getUrl(int kind) {
        switch (kind) {
            case 4:
                return base() + "/playlists?playlistType=audio";
            case 5:
                return base() + "/library/sections/" + sectionId() + "/collections";
            default:
                return base() + "/library/sections/" + sectionId() + "/all?type=" + (kind == 0 ? 8 : kind == 2 ? 9 : 10);
        }
    }

    public static String buildPlaylistsUrl() {
        return base() + "/hubs/sections/" + sectionId();
    }

    /** The search of the library; the query is appended. */
    public static String searchUrl() {
        return base() + "/hubs/search?sectionId=" + sectionId() + "&query=";
    }

    /** The plex.tv page where the user signs in for the pin with this code. */
    public static String buildErrorMessage(String code) {
        PlexUserInfo user = PlexTokenManager.getCurrentUserInfo();
        return authUrl + "clientID=" + encode(user == null ? "" : user.getUUID()) + "&code=" + encode(code);
    }

    /** Rates an item (value 0 to 10). */
    public static String buildUpdateUrl(PlexPlayItem item, String value) {
        return base() + "/:/rate?key=" + (item == null ? "" : item.getTrackId())
                + "&identifier=com.plexapp.plugins.library&rating=" + value;
    }

    /** Adds the item to the playlist id, or with flag set makes a playlist titled id with it. */
    public static String buildMetadataUrl(String id, PlexPlayItem item, boolean flag) {
        String uri = encode("server://" + (item == null ? "" : item.getClientIdentifier())
                + "/com.plexapp.plugins.library/library/metadata/" + (item == null ? "" : item.getTrackId()));
        return flag ? base() + "/playlists?type=audio&smart=0&title=" + encode(id) + "&uri=" + uri
                : base() + "/playlists/" + id + "/items?uri=" + uri;
    }

    public static String buildDeleteUrl(PlexPlayItem item) {
        return base() + "/playlists/" + (item == null ? "" : item.getTrackId());
    }
}
