/*
 * Each builder returns one URL string under the API's 0.2 JSON path and sends no request itself.
 * The short form is built by string concatenation and the long form by String.format, where %d
 * takes the int arguments and %s takes ids, the appId field and the token. Both forms sit in one
 * conditional expression, so getUserAuthToken, and through it the session, is touched only when
 * the long form is chosen. artistPageUrl and oauthUrl do not consult the flag at all, and
 * buildSearchUrl delegates to artistUrl.
 */
package app.veltabex;

import com.galsaza.model.veltabex.VeltabexUserInfo;

import app.pririlor.VeltabexHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Builds request URLs for the catalog API. Every builder has two forms, chosen by
 * VeltabexHelper.INSTANCE.isDefaultVersion14Supported(). When that is true, the URL carries only the
 * request's own parameters. When it is false, the URL also embeds appId and the current session
 * token. Argument names often don't match their role, so each builder notes which argument lands
 * in which query field. Apart from search queries and playlist names, values are appended as
 * given, so callers must pass them already URL-safe.
 */
public abstract class VeltabexApiUrls {
    /**
     * Read anew by each long-form build, so assigning a new value changes every URL built
     * afterwards; short-form URLs never include it.
     */
    public static String appId = "YOUR_VELTABEX_APP_ID";

    /**
     * json becomes genre_ids, fetchResultIndex the offset and featureNumberJumpCount the limit,
     * with the type fixed to best-sellers. For example (20, 40, 5) gives
     * ...getFeatured?genre_ids=5&offset=40&limit=20&type=best-sellers in the short form; the long
     * form adds app_id and user_auth_token after the type.
     */
    public static String featuredAlbumsUrl(
            int featureNumberJumpCount, int fetchResultIndex, int json) {
        // The flag is read on every call, so a change in VeltabexHelper takes effect on the next
        // URL built; getUserAuthToken sits only in the second operand and runs only for the long
        // form.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?genre_ids="
                + json
                + "&offset="
                + fetchResultIndex
                + "&limit="
                + featureNumberJumpCount
                + "&type=best-sellers"
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?genre_ids=%d&offset=%d&limit=%d&type=best-sellers&app_id=%s&user_auth_token=%s",
                json,
                fetchResultIndex,
                featureNumberJumpCount,
                appId,
                getUserAuthToken());
    }

    /**
     * fetchResultIndex is the offset, featureNumberJumpCount the limit and json the artist_id,
     * passed through unencoded; the long form puts app_id first but carries the same values.
     */
    public static String similarArtistsUrl(
            int featureNumberJumpCount, int fetchResultIndex, String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/artist/getSimilarArtists?offset="
                + fetchResultIndex
                + "&limit="
                + featureNumberJumpCount
                + "&artist_id="
                + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/artist/getSimilarArtists?app_id=%s&offset=%d&limit=%d&artist_id=%s&user_auth_token=%s",
                appId, fetchResultIndex, featureNumberJumpCount, json, getUserAuthToken());
    }

    /**
     * The genre comes from VeltabexPlayerConfig at call time, not from an argument, and is formatted
     * with %s.
     */
    public static String mostStreamedAlbumsUrl(int featureNumberJumpCount, int fetchResultIndex) {
        // fetchResultIndex is the offset and featureNumberJumpCount the limit; for example (10, 0)
        // with genre 3 gives ...type=most-streamed&offset=0&limit=10&genre_ids=3.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=most-streamed&offset="
                + fetchResultIndex
                + "&limit="
                + featureNumberJumpCount
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=most-streamed&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                fetchResultIndex,
                featureNumberJumpCount,
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }

    /**
     * json is the playlist_id, the only request parameter.
     */
    public static String subscribePlaylistUrl(String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/subscribe?playlist_id=" + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/subscribe?app_id=%s&playlist_id=%s&user_auth_token=%s",
                appId, json, getUserAuthToken());
    }

    /**
     * Fetches the token from the current VeltabexApi session on every call with no caching here,
     * so a long-form URL carries whatever session is live when it is built.
     */
    private static String getUserAuthToken() {
        return VeltabexApi.getSession().getToken();
    }

    /**
     * Same shape as subscribePlaylistUrl on the unsubscribe path; json is the playlist_id.
     */
    public static String unsubscribePlaylistUrl(String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/unsubscribe?playlist_id=" + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/unsubscribe?app_id=%s&playlist_id=%s&user_auth_token=%s",
                appId, json, getUserAuthToken());
    }

    /**
     * digitalDuration is the playlist_id, dataId the name, position is_public and json
     * is_collaborative. The name is URL-encoded here in both forms.
     */
    public static String updatePlaylistUrl(
            String digitalDuration, String dataId, int position, int json) {
        // If encoding throws, the trace is printed and the name is used exactly as passed instead
        // of failing the build; a space becomes a plus, so "My List" is sent as My+List.
        try {
            dataId = URLEncoder.encode(dataId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With ("p1", "My List", 1, 0) the short form is
        // ...playlist/update?playlist_id=p1&name=My+List&is_public=1&is_collaborative=0.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/update?playlist_id="
                + digitalDuration
                + "&name="
                + dataId
                + "&is_public="
                + position
                + "&is_collaborative="
                + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/update?app_id=%s&playlist_id=%s&name=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s",
                appId,
                digitalDuration,
                dataId,
                Integer.valueOf(position),
                Integer.valueOf(json),
                getUserAuthToken());
    }

    /**
     * json is the offset, position the limit and DigitalDuration the type; for example ("albums",
     * 0, 50) gives ...getUserFavorites?offset=0&limit=50&type=albums.
     */
    public static String userFavoritesUrl(String DigitalDuration, int json, int position) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/favorite/getUserFavorites?offset="
                + json
                + "&limit="
                + position
                + "&type="
                + DigitalDuration
                : String.format(
                "https://www.veltabex.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=%d&limit=%d&type=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(json),
                Integer.valueOf(position),
                DigitalDuration,
                getUserAuthToken());
    }

    /**
     * Offset and limit are fixed at 0 and 500, so one request asks for the first 500 playlists and
     * no paging argument exists.
     */
    public static String userPlaylistsUrl() {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/getUserPlaylists?offset=0&limit=500"
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s",
                appId, getUserAuthToken());
    }

    /**
     * digitalDuration is the playlist_id and json the track_ids value, inserted verbatim, so the
     * caller supplies it already joined and URL-safe.
     */
    public static String addTracksUrl(String digitalDuration, String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/addTracks?playlist_id="
                + digitalDuration
                + "&track_ids="
                + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/addTracks?app_id=%s&playlist_id=%s&track_ids=%s&user_auth_token=%s",
                appId, digitalDuration, json, getUserAuthToken());
    }

    /**
     * digitalDuration is the album_id, json the offset and position the limit; the long form puts
     * app_id and the token after the limit.
     */
    public static String albumUrl(String digitalDuration, int json, int position) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/get?album_id="
                + digitalDuration
                + "&offset="
                + json
                + "&limit="
                + position
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/get?album_id=%s&offset=%d&limit=%d&app_id=%s&user_auth_token=%s",
                digitalDuration,
                Integer.valueOf(json),
                Integer.valueOf(position),
                appId,
                getUserAuthToken());
    }

    /**
     * Takes no arguments; the short form has no query string at all, and the long form carries
     * only app_id and the token.
     */
    public static String genreListUrl() {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/genre/list"
                : String.format(
                "https://www.veltabex.com/api.json/0.2/genre/list?app_id=%s&user_auth_token=%s",
                appId, getUserAuthToken());
    }

    /**
     * Has a single form whatever the flag says, so app_id and the token are never added; json is
     * the artist_id.
     */
    public static String artistPageUrl(String json) {
        return "https://www.veltabex.com/api.json/0.2/artist/page?artist_id=" + json;
    }

    /**
     * DigitalDuration is the name of the query key and json its value, so ("track_ids", "42")
     * gives ...favorite/create?track_ids=42; both go in unencoded.
     */
    public static String createFavoriteUrl(String DigitalDuration, String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/favorite/create?" + DigitalDuration + "=" + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/favorite/create?app_id=%s&%s=%s&user_auth_token=%s",
                appId, DigitalDuration, json, getUserAuthToken());
    }

    /**
     * position is the name, json the description, listSize is_public, dataId is_collaborative and
     * digitalDuration the album_id. Both forms URL-encode the name; the description is
     * never encoded.
     */
    public static String createPlaylistUrl(String position, String json,
                                           int listSize, int dataId, String digitalDuration) {
        // A failed name encoding makes the method return an empty string instead of a URL, so an
        // empty result means no URL was built.
        if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
            return "https://www.veltabex.com/api.json/0.2/playlist/create?name="
                    + position
                    + "&description="
                    + json
                    + "&is_public="
                    + listSize
                    + "&is_collaborative="
                    + dataId
                    + "&album_id="
                    + digitalDuration;
        } else {
            // Here the encoding runs inside the format arguments, so the same failure also yields
            // an empty string, before getUserAuthToken is reached in the left-to-right argument
            // evaluation.
            try {
                return String.format(
                        "https://www.veltabex.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&album_id=%s&user_auth_token=%s",
                        appId,
                        URLEncoder.encode(position, "UTF-8"),
                        json,
                        Integer.valueOf(listSize),
                        Integer.valueOf(dataId),
                        digitalDuration,
                        getUserAuthToken());
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    /**
     * Same as createPlaylistUrl except that digitalDuration fills track_ids instead of album_id.
     * position is the encoded name, json the unencoded description, listSize is_public and dataId
     * is_collaborative, and an encoding failure returns an empty string.
     */
    public static String createPlaylistWithTracksUrl(
            String position,
            String json,
            int listSize,
            int dataId,
            String digitalDuration) {
        if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
            return "https://www.veltabex.com/api.json/0.2/playlist/create?name="
                    + position
                    + "&description="
                    + json
                    + "&is_public="
                    + listSize
                    + "&is_collaborative="
                    + dataId
                    + "&track_ids="
                    + digitalDuration;
        } else {
            try {
                return String.format(
                        "https://www.veltabex.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&&track_ids=%s&user_auth_token=%s",
                        appId,
                        URLEncoder.encode(position, "UTF-8"),
                        json,
                        Integer.valueOf(listSize),
                        Integer.valueOf(dataId),
                        digitalDuration,
                        getUserAuthToken());
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    /**
     * position is the name, json the description, listSize is_public and dataId is_collaborative;
     * no album or track ids are sent.
     */
    public static String createPlaylistNoTracksUrl(
            String position, String json, int listSize, int dataId) {
        // This form appends the name exactly as passed, while the long form below URL-encodes it,
        // so callers getting the short form must pass an already encoded name.
        if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
            return "https://www.veltabex.com/api.json/0.2/playlist/create?name="
                    + position
                    + "&description="
                    + json
                    + "&is_public="
                    + listSize
                    + "&is_collaborative="
                    + dataId;
        } else {
            try {
                return String.format(
                        "https://www.veltabex.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s",
                        appId,
                        URLEncoder.encode(position, "UTF-8"),
                        json,
                        Integer.valueOf(listSize),
                        Integer.valueOf(dataId),
                        getUserAuthToken());
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    /**
     * Mirror of createFavoriteUrl on the delete path: DigitalDuration names the query key and json
     * supplies its value.
     */
    public static String deleteFavoriteUrl(String DigitalDuration, String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/favorite/delete?" + DigitalDuration + "=" + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/favorite/delete?app_id=%s&%s=%s&user_auth_token=%s",
                appId, DigitalDuration, json, getUserAuthToken());
    }

    /**
     * json is the playlist_id to delete.
     */
    public static String deletePlaylistUrl(String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/delete?playlist_id=" + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/delete?app_id=%s&playlist_id=%s&user_auth_token=%s",
                appId, json, getUserAuthToken());
    }

    /**
     * digitalDuration is the playlist_id and json the playlist_track_ids value, taken verbatim.
     */
    public static String deletePlaylistTracksUrl(String digitalDuration, String json) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/deleteTracks?playlist_id="
                + digitalDuration
                + "&playlist_track_ids="
                + json
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/deleteTracks?app_id=%s&playlist_id=%s&playlist_track_ids=%s&user_auth_token=%s",
                appId, digitalDuration, json, getUserAuthToken());
    }

    /**
     * listSize is the limit and dataId the offset, the reverse of purchasesUrl. The genre comes
     * from VeltabexPlayerConfig.
     */
    public static String bestSellersAlbumsUrl(int listSize, int dataId) {
        // For example (20, 40) with genre 3 gives
        // ...type=best-sellers&offset=40&limit=20&genre_ids=3; unlike featuredAlbumsUrl, the
        // caller cannot pass a genre here.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=best-sellers&offset="
                + dataId
                + "&limit="
                + listSize
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=best-sellers&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(dataId),
                Integer.valueOf(listSize),
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }

    /**
     * position is the type and dataId the item_id; the short form lists type first and the long
     * form item_id first, which changes only the parameter order.
     */
    public static String favoriteStatusUrl(String position, String dataId) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/favorite/status?type="
                + position
                + "&item_id="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/favorite/status?app_id=%s&item_id=%s&type=%s&user_auth_token=%s",
                appId, dataId, position, getUserAuthToken());
    }

    /**
     * Builds the sign-in address from AuthUrlBuilder's user info, ignoring the default-version
     * flag and never adding app_id or the token. When that info is null the result is an empty
     * string.
     */
    public static String oauthUrl() {
        StringBuilder dataId = new StringBuilder();

        try {
            VeltabexUserInfo strBuilder = AuthUrlBuilder.getUserInfo();
            if (strBuilder != null) {
                // isVersion18Supported(null) picks the oauth2 form with client_id, redirect_uri
                // and response_type=code; otherwise the older form uses ext_app_id and
                // redirect_url with no response type.
                if (VeltabexHelper.INSTANCE.isVersion18Supported(null)) {
                    dataId.append("https://www.veltabex.com/");
                    dataId.append("signin/oauth2?client_id=");
                    dataId.append(AuthUrlBuilder.getClientId(strBuilder));
                    dataId.append("&redirect_uri=");
                    dataId.append(URLDecoder.decode(AuthUrlBuilder.getRedirectUrl(strBuilder), "UTF-8"));
                    dataId.append("&response_type=code");
                } else {
                    dataId.append("https://www.veltabex.com/");
                    dataId.append("signin/oauth?ext_app_id=");
                    dataId.append(AuthUrlBuilder.getClientId(strBuilder));
                    dataId.append("&redirect_url=");
                    dataId.append(URLDecoder.decode(AuthUrlBuilder.getRedirectUrl(strBuilder), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On a decoding failure the trace is printed and whatever was already appended is
            // returned, which may be a partial URL.
            e.printStackTrace();
        }

        return dataId.toString();
    }

    /**
     * listSize is the limit and dataId the offset; the genre comes from VeltabexPlayerConfig.
     */
    public static String newReleasesUrl(int listSize, int dataId) {
        // For example (25, 50) with genre 3 gives
        // ...type=new-releases&offset=50&limit=25&genre_ids=3.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=new-releases&offset="
                + dataId
                + "&limit="
                + listSize
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=new-releases&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(dataId),
                Integer.valueOf(listSize),
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }

    /**
     * DigitalDuration is the playlist_id, dataId the extra value, json the offset and position the
     * limit; for example (0, 100, "p1", "tracks") gives
     * ...playlist/get?playlist_id=p1&extra=tracks&offset=0&limit=100.
     */
    public static String playlistUrl(int json, int position, String DigitalDuration, String dataId) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/get?playlist_id="
                + DigitalDuration
                + "&extra="
                + dataId
                + "&offset="
                + json
                + "&limit="
                + position
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
                appId, DigitalDuration, dataId, Integer.valueOf(json), Integer.valueOf(position), getUserAuthToken());
    }

    /**
     * listSize is the limit and dataId the offset; this queries playlist/getFeatured, unlike
     * editorPicksAlbumsUrl, which uses album/getFeatured with the same type.
     */
    public static String editorPicksPlaylistsUrl(int listSize, int dataId) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/playlist/getFeatured?type=editor-picks&offset="
                + dataId
                + "&limit="
                + listSize
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/playlist/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(dataId),
                Integer.valueOf(listSize),
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }

    /**
     * Here listSize is the offset and dataId the limit, so purchasesUrl(0, 30) asks for 30
     * purchases starting at 0; the order is the reverse of the featured-album builders.
     */
    public static String purchasesUrl(int listSize, int dataId) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/purchase/getUserPurchases?offset="
                + listSize
                + "&limit="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/purchase/getUserPurchases?offset=%d&limit=%d&app_id=%s&user_auth_token=%s",
                Integer.valueOf(listSize),
                Integer.valueOf(dataId),
                appId,
                getUserAuthToken());
    }

    /**
     * dataId is the search text, json the offset and position the limit; for example (10, 0, "blue
     * train") gives ...album/search?offset=0&limit=10&query=blue+train. An encoding failure prints
     * the trace and leaves the text unencoded.
     */
    public static String albumSearchUrl(int position, int json, String dataId) {
        try {
            dataId = URLEncoder.encode(dataId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/search?offset="
                + json
                + "&limit="
                + position
                + "&query="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                appId, dataId, Integer.valueOf(position), Integer.valueOf(json), getUserAuthToken());
    }

    /**
     * Same argument roles and encoding fallback as albumSearchUrl, on the artist/search path.
     */
    public static String artistSearchUrl(int position, int json, String dataId) {
        try {
            dataId = URLEncoder.encode(dataId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/artist/search?offset="
                + json
                + "&limit="
                + position
                + "&query="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/artist/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                appId, dataId, Integer.valueOf(position), Integer.valueOf(json), getUserAuthToken());
    }

    /**
     * Same argument roles and encoding fallback as albumSearchUrl, but on catalog/search with
     * type=playlists added in both forms.
     */
    public static String playlistSearchUrl(int position, int json, String dataId) {
        try {
            dataId = URLEncoder.encode(dataId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/catalog/search?offset="
                + json
                + "&type=playlists&limit="
                + position
                + "&query="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/catalog/search?app_id=%s&type=playlists&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                appId, dataId, Integer.valueOf(position), Integer.valueOf(json), getUserAuthToken());
    }

    /**
     * Same argument roles and encoding fallback as albumSearchUrl, on the track/search path.
     */
    public static String trackSearchUrl(int position, int json, String dataId) {
        try {
            dataId = URLEncoder.encode(dataId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/track/search?offset="
                + json
                + "&limit="
                + position
                + "&query="
                + dataId
                : String.format(
                "https://www.veltabex.com/api.json/0.2/track/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                appId, dataId, Integer.valueOf(position), Integer.valueOf(json), getUserAuthToken());
    }

    /**
     * featureNumberJumpCount is the limit, fetchResultIndex the offset and query the encoded
     * search text; unlike playlistSearchUrl no type is sent, and the long form lists limit before
     * offset.
     */
    public static String catalogSearchUrl(int featureNumberJumpCount, int fetchResultIndex, String query) {
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/catalog/search?offset="
                + fetchResultIndex
                + "&limit="
                + featureNumberJumpCount
                + "&query="
                + query
                : String.format(
                "https://www.veltabex.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                featureNumberJumpCount, fetchResultIndex, query, appId, getUserAuthToken());
    }

    /**
     * DigitalDuration is the artist_id and listSize the extra value; unlike the other builders
     * here, featureNumberJumpCount is the offset and fetchResultIndex the limit.
     */
    public static String artistUrl(
            int featureNumberJumpCount, int fetchResultIndex, String DigitalDuration, String listSize) {
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/artist/get?artist_id="
                + DigitalDuration
                + "&extra="
                + listSize
                + "&offset="
                + featureNumberJumpCount
                + "&limit="
                + fetchResultIndex
                : String.format(
                "https://www.veltabex.com/api.json/0.2/artist/get?app_id=%s&artist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
                appId,
                DigitalDuration,
                listSize,
                Integer.valueOf(featureNumberJumpCount),
                Integer.valueOf(fetchResultIndex),
                getUserAuthToken());
    }

    /** The address the speaker plays an artist's tracks from. */
    public static String buildSearchUrl(String artistId) {
        // Traced through artistUrl, artist "77" gives
        // ...artist/get?artist_id=77&extra=tracks&offset=0&limit=500 in the short form, so one
        // request of up to 500 entries starting at 0.
        return artistUrl(0, 500, artistId, "tracks");
    }

    /**
     * listSize is the limit and dataId the offset; the genre comes from VeltabexPlayerConfig.
     */
    public static String pressAwardsAlbumsUrl(int listSize, int dataId) {
        // For example (20, 0) with genre 3 gives
        // ...type=press-awards&offset=0&limit=20&genre_ids=3.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=press-awards&offset="
                + dataId
                + "&limit="
                + listSize
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=press-awards&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(dataId),
                Integer.valueOf(listSize),
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }

    /**
     * listSize is the limit and dataId the offset; the genre comes from VeltabexPlayerConfig.
     */
    public static String editorPicksAlbumsUrl(int listSize, int dataId) {
        // Same shape as pressAwardsAlbumsUrl with type=editor-picks on album/getFeatured; (20, 0)
        // gives offset=0&limit=20.
        return VeltabexHelper.INSTANCE.isDefaultVersion14Supported()
                ? "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=editor-picks&offset="
                + dataId
                + "&limit="
                + listSize
                + "&genre_ids="
                + VeltabexPlayerConfig.getConfig().getGenreId()
                : String.format(
                "https://www.veltabex.com/api.json/0.2/album/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                appId,
                Integer.valueOf(dataId),
                Integer.valueOf(listSize),
                VeltabexPlayerConfig.getConfig().getGenreId(),
                getUserAuthToken());
    }
}
