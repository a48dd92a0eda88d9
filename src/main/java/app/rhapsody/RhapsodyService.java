/*
 * Builds Torraria addresses from TorrariaUrls.base() plus a path formatted with String.format, and
 * hands them to LPMSTorrariaManager.INSTANCE. Track, album, artist and playlist lists go through
 * the manager's typed getters. Posts, stations, genres, bios and single details go through
 * fetchData, and convert maps them from TorrariaRequestResult items into model objects. fetchFirst
 * narrows a converted list to its first element and reports an empty list as a failure. Library
 * albums, stations and track ids from the latest replies are held in static fields that the
 * synchronous getters read and clearCaches resets.
 */
package app.rhapsody;

import android.content.Context;

import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.RhapsodyUserInfo;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.view.pagesmsccontent.rhapsody.newapi.LPMSTorrariaManager;
import com.galsaza.view.pagesmsccontent.rhapsody.newapi.bean.TorrariaRequestResult;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.callback7.BooleanCallback;
import app.net.retry.ResponseCallback;
import callback.ResultCallback;

/**
 * The Torraria catalog and the member's library, reached through LPMSTorrariaManager with the
 * account of the speaker in use. Addresses start at TorrariaUrls.base(). The library albums,
 * stations and track ids last loaded are kept for the synchronous checks of the pages.
 */
public final class RhapsodyService {
    /** "Rhapsody", or "AldiLife" for the Aldi catalog; set by FragRhapsodyBase. */
    public static String sourceName = "Rhapsody";

    /**
     * Replaced as a whole on each successful getAllAlbumsInLibrary reply rather than edited in
     * place.
     */
    private static List<Album> cachedAlbums = new ArrayList<>();
    /**
     * Replaced only by fetchList replies of KIND_LIBRARY_STATIONS; catalog genre stations never
     * touch it.
     */
    private static List<Station> cachedStations = new ArrayList<>();
    /**
     * A synchronized set, so each add, clear and contains call is atomic on its own;
     * getFavoriteTracks fills it and isFavoriteTrack reads it.
     */
    private static final Set<String> libraryTrackIds = Collections.synchronizedSet(new HashSet<String>());

    private RhapsodyService() {
    }

    private static LPMSTorrariaManager api() {
        return LPMSTorrariaManager.INSTANCE;
    }

    /**
     * Arguments are substituted into path as they are, so ids are not URL-encoded; only
     * searchCatalog encodes its query before formatting.
     */
    private static String url(String path, Object... args) {
        return TorrariaUrls.base() + String.format(path, args);
    }

    /**
     * Appends TorrariaUrls.catalogParam verbatim after the formatted path and any query it already
     * has. Library (/me) addresses use url instead and get no such suffix.
     */
    private static String catalogUrl(String path, Object... args) {
        return url(path, args) + TorrariaUrls.catalogParam;
    }

    // ---- account ----

    public static LPAccount buildAccount() {
        // The account always carries sourceName. User id, name and token are filled in only when
        // the speaker in use has a stored user; otherwise they stay at the LPAccount defaults.
        LPAccount account = new LPAccount();
        account.setSource(sourceName);
        RhapsodyUserInfo userInfo = RhapsodyAccount.getUserInfo();
        if (userInfo != null) {
            account.setUserId(userInfo.userId);
            account.setUserName(userInfo.userName);
            account.setToken(userInfo.accessToken);
        }
        return account;
    }

    public static LPAccount getAccount() {
        return buildAccount();
    }

    /** Drops the library state kept for the account, when it logs out. */
    public static void clearCaches(String uuid) {
        // Fresh lists are assigned rather than the old ones cleared, so lists already handed out
        // by getCachedAlbums or getCachedStations keep their contents.
        cachedAlbums = new ArrayList<>();
        cachedStations = new ArrayList<>();
        libraryTrackIds.clear();
    }

    /**
     * Returns the stored list itself, not a copy; it is the reference set by the latest library
     * reply.
     */
    public static List<Album> getCachedAlbums(String uuid) {
        return cachedAlbums;
    }

    public static List<Station> getCachedStations(String uuid) {
        return cachedStations;
    }

    /** Whether the track is among the library tracks last loaded by getFavoriteTracks. */
    public static boolean isFavoriteTrack(String trackId) {
        // A null id is never a favorite. Otherwise the answer depends on which getFavoriteTracks
        // pages have loaded since the last first-page reply.
        return trackId != null && libraryTrackIds.contains(trackId);
    }

    // ---- catalog ----

    /** type is "track", "album", "artist" or "playlist". */
    public static void searchCatalog(int limit, String query, final String type, boolean cache,
                                     final TorrariaSearchListener listener) {
        String q;
        try {
            // A null query is sent as an empty one. URLEncoder turns a space into '+', so "a b"
            // becomes "a+b".
            q = java.net.URLEncoder.encode(query == null ? "" : query, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this fallback to the raw query is not expected
            // to run.
            q = query;
        }
        // For query "a b", type "album" and limit 10 the address is
        // /search?query=a+b&type=album&per_type_limit=10 followed by the catalog parameter.
        api().fetchData(catalogUrl("/search?query=%s&type=%s&per_type_limit=%d", q, type, limit), cache,
                new ResultCallback<TorrariaRequestResult>() {
                    @Override
                    public void onSuccess(TorrariaRequestResult result) {
                        // Copies the four lists from search.data into the top-level fields of a
                        // fresh result, the shape handed to the manager's typed callbacks below. A
                        // reply without search data leaves them unset.
                        TorrariaRequestResult found = new TorrariaRequestResult();
                        if (result.search != null && result.search.data != null) {
                            found.tracks = result.search.data.tracks;
                            found.albums = result.search.data.albums;
                            found.artists = result.search.data.artists;
                            found.playlists = result.search.data.playlists;
                        }
                        // The total is computed once from meta and passed on as the pair
                        // "totalCount" and its text, or "0" when the reply has no meta.
                        final String total = result.meta == null ? "0" : String.valueOf(result.meta.totalCount);
                        ListCallback forward = new ListCallback() {
                            @Override
                            public void onSuccess(List list) {
                                if (listener != null) {
                                    listener.onSuccess(list, "totalCount", total);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // A conversion failure is routed through the outer onError, so the
                                // listener gets the error together with its message.
                                onError(e);
                            }
                        };
                        // Chooses the converter by type. Any other value, including "track" or
                        // null, is treated as tracks.
                        if ("album".equals(type)) {
                            new LPMSTorrariaManager.AlbumsCallback(forward).onSuccess(found);
                        } else if ("artist".equals(type)) {
                            new LPMSTorrariaManager.ArtistsCallback(forward).onSuccess(found);
                        } else if ("playlist".equals(type)) {
                            new LPMSTorrariaManager.PlaylistsCallback(forward).onSuccess(found);
                        } else {
                            new LPMSTorrariaManager.TracksCallback(forward).onSuccess(found);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (listener != null) {
                            listener.onFailure(error, error == null ? "" : error.getMessage());
                        }
                    }
                });
    }

    public static void getFeaturedArtists(int limit, int offset, ListCallback callback) {
        // Top artists of the catalog, paged by limit and offset and requested with caching on.
        api().getArtists(catalogUrl("/artists/top?limit=%d&offset=%d", limit, offset), true, callback);
    }

    public static void getArtistsByGenre(String genreId, int limit, ListCallback callback) {
        // The top artists of one genre, limited but not paged.
        api().getArtists(catalogUrl("/genres/%s/artists/top?limit=%d", genreId, limit), true, callback);
    }

    public static void getTopTracks(int limit, int offset, ListCallback callback) {
        api().getTracks(catalogUrl("/tracks/top?limit=%d&offset=%d", limit, offset), true, callback);
    }

    public static void getNewTracks(String artistId, int limit, int offset, ListCallback callback) {
        api().getTracks(catalogUrl("/artists/%s/tracks/top?limit=%d&offset=%d", artistId, limit, offset), true, callback);
    }

    public static void getFeaturedAlbums(int limit, int offset, ListCallback callback) {
        api().getAlbums(catalogUrl("/albums/top?limit=%d&offset=%d", limit, offset), true, callback);
    }

    public static void getTopAlbumsByGenre(String artistId, int limit, ListCallback callback) {
        // The top albums of the artist whose id is passed, not of a genre.
        api().getAlbums(catalogUrl("/artists/%s/albums/top?limit=%d", artistId, limit), true, callback);
    }

    public static void getArtistAlbums(String genreId, int limit, ListCallback callback) {
        // The new albums of the genre whose id is passed.
        api().getAlbums(catalogUrl("/genres/%s/albums/new?limit=%d", genreId, limit), true, callback);
    }

    public static void getRecommendedAlbums(String genreId, int limit, ListCallback callback) {
        api().getAlbums(catalogUrl("/genres/%s/albums/top?limit=%d", genreId, limit), true, callback);
    }

    public static void getGenrePlaylists(String tagId, int limit, ListCallback callback) {
        // The playlists of a tag, requested with caching on.
        api().getPlaylists(catalogUrl("/tags/%s/playlists?limit=%d", tagId, limit), true, callback);
    }

    /** The editorial posts, as Posts. */
    public static void getFeaturedPlaylists(int limit, int offset, ListCallback callback) {
        // Posts arrive as generic items, so they go through fetchList, and toPost builds each one
        // together with its nested playlists, albums and related posts.
        fetchList(catalogUrl("/posts?limit=%d&offset=%d", limit, offset), true, callback, KIND_POSTS);
    }

    public static void getEditorialPostsByGenre(String genreId, int limit, ListCallback callback) {
        fetchList(catalogUrl("/genres/%s/posts?limit=%d", genreId, limit), true, callback, KIND_POSTS);
    }

    public static void getArtistStations(String genreId, ListCallback callback) {
        // Uses KIND_STATIONS, so the reply is converted but cachedStations is left alone.
        fetchList(catalogUrl("/genres/%s/stations", genreId), true, callback, KIND_STATIONS);
    }

    /** The genres, each as a Tag holding its Genre. */
    public static void getGenres(ListCallback callback) {
        // Each genre becomes a Tag that holds one Genre built from the same item, with subgenres
        // nested as deep as the reply goes.
        fetchList(catalogUrl("/genres"), true, callback, KIND_GENRES);
    }

    public static void getTracksByAlbum(String playlistId, ListCallback callback) {
        // Without a cache flag, the playlist tracks are fetched with caching off.
        getTracksByAlbum(playlistId, callback, false);
    }

    /** The tracks of a playlist. */
    public static void getTracksByAlbum(String playlistId, ListCallback callback, boolean cache) {
        // Asks for up to 200 tracks in one request, without paging.
        api().getTracks(catalogUrl("/playlists/%s/tracks?limit=200", playlistId), cache, callback);
    }

    /** member selects the album in the member's library rather than in the catalog. */
    public static void getAlbumTracks(String uuid, String albumId, boolean member, ListCallback callback) {
        // A library album is read from /me without the catalog parameter and with caching off; a
        // catalog album is cached.
        if (member) {
            api().getTracks(url("/me/library/albums/%s/tracks", albumId), false, callback);
        } else {
            api().getTracks(catalogUrl("/albums/%s/tracks", albumId), true, callback);
        }
    }

    // ---- details ----

    /** The first bio as JSON text with a "bio" member. */
    public static void getArtistBio(String artistId, final ApiCallback callback) {
        // Built with url, not catalogUrl. KIND_BIO falls into convert's default branch, which
        // turns each item into JSON text with JsonUtils.toJson.
        fetchFirst(url("/artists/%s/bios", artistId), callback, KIND_BIO);
    }

    public static void getArtistDetail(String artistId, ApiCallback callback) {
        fetchFirst(catalogUrl("/artists/%s", artistId), callback, KIND_ARTIST);
    }

    public static void getGenreDetail(String genreId, ApiCallback callback) {
        fetchFirst(catalogUrl("/genres/%s", genreId), callback, KIND_GENRE);
    }

    /** The album with its tracks, which the album page lists. */
    public static void getAlbumDetail(final String albumId, final ApiCallback callback) {
        // Two requests in sequence: the album first, then its catalog tracks. The callback hears
        // nothing until the tracks arrive, and a failure of either request reaches onFailure.
        fetchFirst(catalogUrl("/albums/%s", albumId), new ApiCallback() {
            @Override
            public void onSuccess(final Object album) {
                // The cast below holds because KIND_ALBUM makes convert build Album objects
                // through toAlbum.
                getAlbumTracks("", albumId, false, new ListCallback<Tracks>() {
                    @Override
                    public void onSuccess(List<Tracks> list) {
                        ((Album) album).tracks = list;
                        callback.onSuccess(album);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        }, KIND_ALBUM);
    }

    /** The album, with its id as tag. */
    public static void getAlbumDetail(final String albumId, final PostCallback callback) {
        // Passes the album id as tag on both success and failure.
        getAlbumDetail(albumId, tagged(callback, albumId));
    }

    public static void getPostDetail(String postId, ApiCallback callback, boolean cache) {
        // Uses KIND_POSTS, so the first post is delivered as a Posts object built by toPost.
        fetchFirst(catalogUrl("/posts/%s", postId), callback, KIND_POSTS);
    }

    /** The post, with its id as tag. */
    public static void getPostDetail(String postId, PostCallback callback, boolean cache) {
        getPostDetail(postId, tagged(callback, postId), cache);
    }

    public static void getTrackDetail(String trackId, final ResultCallback callback) {
        // A single track is fetched as a track list with caching off. An empty or null list is
        // reported as a "null result" failure, and only the first track is passed on.
        api().getTracks(catalogUrl("/tracks/%s", trackId), false, new ListCallback<Tracks>() {
            @Override
            public void onSuccess(List<Tracks> list) {
                if (list == null || list.isEmpty()) {
                    onFailure(new Exception("null result"));
                } else if (callback != null) {
                    callback.onSuccess(list.get(0));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** The artists related to the artist, in SimilarArtist.related. */
    public static void getSimilarArtists(String artistId, final ApiCallback callback) {
        // Wraps the related artists in a SimilarArtist, even when the list is empty or null.
        api().getArtists(catalogUrl("/artists/%s/similar", artistId), true, new ListCallback<Artist>() {
            @Override
            public void onSuccess(List<Artist> list) {
                SimilarArtist similar = new SimilarArtist();
                similar.related = list;
                if (callback != null) {
                    callback.onSuccess(similar);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    // ---- the member's library ----

    public static void getAllAlbumsInLibrary(String uuid, ListCallback callback) {
        // Without a cache flag, the library albums are fetched with caching off.
        getAllAlbumsInLibrary(uuid, callback, false);
    }

    /** cache first delivers the copy kept from the last reply, then the fresh one. */
    public static void getAllAlbumsInLibrary(String uuid, final ListCallback callback, boolean cache) {
        api().getAlbums(url("/me/library/albums?limit=200"), cache, new ListCallback<Album>() {
            @Override
            public void onSuccess(List<Album> list) {
                // A null reply is stored as an empty list, but the callback still receives the
                // original list, which may be null.
                cachedAlbums = list == null ? new ArrayList<Album>() : list;
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void getAllArtistsInLibrary(String uuid, ListCallback callback, boolean cache) {
        // Up to 200 library artists in one request; nothing is kept in a static field.
        api().getArtists(url("/me/library/artists?limit=200"), cache, callback);
    }

    public static void getAllArtistAlbumsInLibrary(String uuid, String artistId, int limit, int offset, ListCallback callback) {
        api().getAlbums(url("/me/library/artists/%s/albums?limit=%d&offset=%d", artistId, limit, offset), false, callback);
    }

    public static void getAllStationsInLibrary(String uuid, ListCallback callback) {
        getAllStationsInLibrary(uuid, callback, false);
    }

    public static void getAllStationsInLibrary(String uuid, ListCallback callback, boolean cache) {
        // KIND_LIBRARY_STATIONS makes fetchList store the converted list in cachedStations.
        fetchList(url("/me/library/stations?limit=200"), cache, callback, KIND_LIBRARY_STATIONS);
    }

    public static void getAllPlaylistsInLibrary(String uuid, ListCallback callback, boolean cache) {
        api().getPlaylists(url("/me/library/playlists?limit=200"), cache, callback);
    }

    /** The tracks in the member's library; their ids answer isFavoriteTrack. */
    public static void getFavoriteTracks(String uuid, int limit, int offset, final ListCallback callback, boolean cache) {
        // Only the page at offset 0 clears the id set, and later pages add to it. For example,
        // limit 50 at offset 0 leaves 50 ids, and then offset 50 brings the set to 100. A failed
        // request leaves the set unchanged.
        final boolean firstPage = offset == 0;
        api().getTracks(url("/me/library/tracks?limit=%d&offset=%d", limit, offset), cache, new ListCallback<Tracks>() {
            @Override
            public void onSuccess(List<Tracks> list) {
                if (firstPage) {
                    libraryTrackIds.clear();
                }
                if (list != null) {
                    for (Tracks track : list) {
                        // The set deduplicates, so a track that appears on two pages is counted
                        // once.
                        libraryTrackIds.add(track.id);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** The tracks the member marked as favorites. */
    public static void getMemberFavoriteTracks(String uuid, int limit, int offset, ListCallback callback, boolean cache) {
        // Reads /me/favorites filtered to tracks, which is a different list from the library
        // tracks behind isFavoriteTrack.
        api().getTracks(url("/me/favorites?filter=tracks&limit=%d&offset=%d", limit, offset), cache, callback);
    }

    /** The member's listening history. */
    public static void getLibraryTracks(String uuid, ListCallback callback) {
        api().getTracks(url("/me/listens?limit=200"), false, callback);
    }

    /** Whether the member marked the item as favorite. */
    public static void fetchTorrariaItem(String uuid, String id, BooleanCallback callback) {
        // Sends the single id as the ids query parameter; the manager turns the reply into a
        // boolean.
        api().checkFavorite(url("/me/favorites/status?ids=%s", id), callback);
    }

    /** Marks the item as favorite. */
    public static void addTracksToFavorites(String uuid, Context context, String id, ResponseCallback callback) {
        // Posts {"favorites":[{"id":id}]}.
        api().postData(url("/me/favorites"), idsBody("favorites", id), callback);
    }

    /** Removes the item from the favorites. */
    public static void fetchArtistDetail(String uuid, String id, ResponseCallback callback) {
        // Sends a DELETE to /me/favorites/{id}, the counterpart of addTracksToFavorites.
        api().deleteUrl(url("/me/favorites/%s", id), callback);
    }

    public static void addFavoriteTrack(String uuid, String id, ResponseCallback callback) {
        // The library part is chosen from the id's prefix, not by this method, so all three add
        // methods behave the same.
        addToLibrary(id, callback);
    }

    public static void addFavoriteAlbum(String uuid, String id, ResponseCallback callback) {
        addToLibrary(id, callback);
    }

    public static void addFavoriteArtist(String uuid, String id, ResponseCallback callback) {
        addToLibrary(id, callback);
    }

    public static void removeFavoriteTrack(String uuid, String id, ResponseCallback callback) {
        // Like the add methods, all four removals pick the library part from the id's prefix.
        removeFromLibrary(id, callback);
    }

    public static void deleteFavoriteTrack(String uuid, String id, ResponseCallback callback) {
        removeFromLibrary(id, callback);
    }

    public static void deleteFavoriteAlbum(String uuid, String id, ResponseCallback callback) {
        removeFromLibrary(id, callback);
    }

    public static void deleteFavoriteArtist(String uuid, String id, ResponseCallback callback) {
        removeFromLibrary(id, callback);
    }

    /** Creates the playlist in the library; the callback gets it as Playlists. */
    public static void createPlaylistAndAddToLibrary(String uuid, String name, final ApiCallback callback) {
        String body;
        try {
            // The body is {"playlists":{"name":name}}. An empty body is sent if building it fails.
            body = new JSONObject().put("playlists", new JSONObject().put("name", name)).toString();
        } catch (JSONException e) {
            body = "";
        }
        api().postData(url("/me/library/playlists"), body, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only an ApiResponse yields JSON text. Any other response, and a reply without
                // playlists, ends in the "null result" failure below.
                String json = response instanceof app.net.retry.ApiResponse ? ((app.net.retry.ApiResponse) response).body : null;
                TorrariaRequestResult result = JsonUtils.fromJson(json, TorrariaRequestResult.class);
                List<TorrariaRequestResult.Item> items = result == null ? null : result.getResultList(result.playlists);
                if (items == null || items.isEmpty()) {
                    // Calls this callback's own onFailure, which passes the error on to the
                    // caller.
                    onFailure(new Exception("null result"));
                    return;
                }
                Playlists playlist = new Playlists();
                // Only the id and name of the first returned playlist are copied.
                playlist.id = items.get(0).id;
                playlist.name = items.get(0).name;
                if (callback != null) {
                    callback.onSuccess(playlist);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void addTrackToPlaylist(String uuid, String trackId, String playlistId, ResponseCallback callback) {
        api().postData(url("/me/library/playlists/%s/tracks", playlistId), idsBody("tracks", trackId), callback);
    }

    /** Replaces the tracks of the playlist with the given Tracks. */
    public static void updatePlaylistTracks(String uuid, List tracks, String playlistId, ResponseCallback callback) {
        // A null list and any element that is not a Tracks object add no ids, so the playlist can
        // end up empty.
        List<String> ids = new ArrayList<>();
        if (tracks != null) {
            for (Object track : tracks) {
                if (track instanceof Tracks) {
                    ids.add(((Tracks) track).id);
                }
            }
        }
        // A PUT with the ids body replaces the whole track list. For ids t1 and t2 the body is
        // {"tracks":[{"id":"t1"},{"id":"t2"}]}.
        api().putData(url("/me/library/playlists/%s/tracks", playlistId), idsBody("tracks", ids.toArray(new String[0])), callback);
    }

    /** Leaves the playlist without tracks. */
    public static void savePlaylistTracks(String uuid, String playlistId, ResponseCallback callback) {
        // Passes null, which produces {"tracks":[]} and so empties the playlist.
        updatePlaylistTracks(uuid, null, playlistId, callback);
    }

    // ---- helpers ----

    /** The library part an id belongs to, read from its prefix. */
    private static String libraryPath(String id) {
        // The prefix check is case-insensitive. "Alb.12" maps to albums, "mp.3" to playlists and
        // "ras.7" to stations. A null or unknown id falls through to tracks.
        String prefix = id == null ? "" : id.toLowerCase();
        if (prefix.startsWith("alb.")) {
            return "albums";
        } else if (prefix.startsWith("art.")) {
            return "artists";
        } else if (prefix.startsWith("pp.") || prefix.startsWith("mp.")) {
            return "playlists";
        } else if (prefix.startsWith("sas.") || prefix.startsWith("ps.") || prefix.startsWith("ras.")) {
            return "stations";
        }
        return "tracks";
    }

    private static void addToLibrary(String id, ResponseCallback callback) {
        // The id travels in the query string with an empty body, so "art.5" posts to
        // /me/library/artists?id=art.5.
        api().postData(url("/me/library/%s?id=%s", libraryPath(id), id), "", callback);
    }

    private static void removeFromLibrary(String id, ResponseCallback callback) {
        // The same id maps to the same part as in addToLibrary, so "art.5" is deleted at
        // /me/library/artists/art.5.
        api().deleteUrl(url("/me/library/%s/%s", libraryPath(id), id), callback);
    }

    /** {"name": [{"id": id}, ...]} */
    private static String idsBody(String name, String... ids) {
        // Called with no ids, it still yields {"name":[]}. A JSONException yields an empty string
        // instead.
        try {
            JSONArray array = new JSONArray();
            for (String id : ids) {
                array.put(new JSONObject().put("id", id));
            }
            return new JSONObject().put(name, array).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A kind selects both the list convert reads from the reply and the model built for each item.
     * The kind pairs STATIONS and LIBRARY_STATIONS, and GENRES and GENRE, read the same list. The
     * first pair differs only in fetchList's caching, the second in whether each Genre is wrapped
     * in a Tag.
     */
    private static final int KIND_POSTS = 0;
    private static final int KIND_STATIONS = 1;
    private static final int KIND_LIBRARY_STATIONS = 2;
    private static final int KIND_GENRES = 3;
    private static final int KIND_GENRE = 4;
    private static final int KIND_ARTIST = 5;
    private static final int KIND_ALBUM = 6;
    private static final int KIND_BIO = 7;

    private static List<Object> convert(TorrariaRequestResult result, int kind) {
        List<Object> out = new ArrayList<>();
        List<TorrariaRequestResult.Item> items;
        // Any kind outside 0 to 6 reads the bios list, like KIND_BIO.
        switch (kind) {
            case KIND_POSTS:
                items = result.posts;
                break;
            case KIND_STATIONS:
            case KIND_LIBRARY_STATIONS:
                items = result.stations;
                break;
            case KIND_GENRES:
            case KIND_GENRE:
                items = result.genres;
                break;
            case KIND_ARTIST:
                items = result.artists;
                break;
            case KIND_ALBUM:
                items = result.albums;
                break;
            default:
                items = result.bios;
                break;
        }
        // The chosen list is passed through result.getResultList before use. A null from it yields
        // an empty list rather than null.
        items = result.getResultList(items);
        if (items == null) {
            return out;
        }
        for (TorrariaRequestResult.Item item : items) {
            switch (kind) {
                case KIND_POSTS:
                    out.add(toPost(item));
                    break;
                case KIND_STATIONS:
                case KIND_LIBRARY_STATIONS:
                    Station station = new Station();
                    station.id = item.id;
                    station.name = item.name;
                    station.artists = item.artists;
                    out.add(station);
                    break;
                case KIND_GENRES:
                    Tag tag = new Tag();
                    tag.id = item.id;
                    tag.name = item.name;
                    // The Tag carries its own id and name plus one Genre built from the same item.
                    tag.genres.add(toGenre(item));
                    out.add(tag);
                    break;
                case KIND_GENRE:
                    out.add(toGenre(item));
                    break;
                case KIND_ARTIST:
                    Artist artist = new Artist();
                    artist.id = item.id;
                    artist.name = item.name;
                    out.add(artist);
                    break;
                case KIND_ALBUM:
                    out.add(toAlbum(item));
                    break;
                default:
                    // Bios and any other kind are delivered as JSON text of the item, not as model
                    // objects.
                    out.add(JsonUtils.toJson(item));
                    break;
            }
        }
        return out;
    }

    /**
     * Recurses into subgenres, so the depth of the Genre tree follows the nesting in the reply.
     */
    private static Genre toGenre(TorrariaRequestResult.Item item) {
        Genre genre = new Genre();
        genre.id = item.id;
        genre.name = item.name;
        if (item.subgenres != null) {
            for (TorrariaRequestResult.Item sub : item.subgenres) {
                genre.subgenres.add(toGenre(sub));
            }
        }
        return genre;
    }

    private static Album toAlbum(TorrariaRequestResult.Item item) {
        Album album = new Album();
        album.id = item.id;
        album.name = item.name;
        album.label = item.label;
        // discCount is stored as text through String.valueOf, so a value of 2 becomes "2".
        album.discCount = String.valueOf(item.discCount);
        // The album's artist is built from the flat artistId and artistName fields of the same
        // item.
        Artist artist = new Artist();
        artist.id = item.artistId;
        artist.name = item.artistName;
        album.artist = artist;
        return album;
    }

    private static Posts toPost(TorrariaRequestResult.Item item) {
        Posts post = new Posts();
        post.id = item.id;
        post.name = item.name;
        // The playlists, albums and related lists are created only when the reply has them.
        // Related posts are converted recursively through toPost.
        if (item.playlists != null) {
            post.playlists = new ArrayList<>();
            for (TorrariaRequestResult.Item p : item.playlists) {
                Playlists playlist = new Playlists();
                playlist.id = p.id;
                playlist.name = p.name;
                post.playlists.add(playlist);
            }
        }
        if (item.albums != null) {
            post.albums = new ArrayList<>();
            for (TorrariaRequestResult.Item a : item.albums) {
                post.albums.add(toAlbum(a));
            }
        }
        if (item.related != null) {
            post.related = new ArrayList<>();
            for (TorrariaRequestResult.Item r : item.related) {
                post.related.add(toPost(r));
            }
        }
        return post;
    }

    private static void fetchList(String url, boolean cache, final ListCallback callback, final int kind) {
        api().fetchData(url, cache, new ResultCallback<TorrariaRequestResult>() {
            @Override
            public void onSuccess(TorrariaRequestResult result) {
                // The converted list is passed to the callback and, for library stations, stored
                // too, so both share the same list.
                List list = convert(result, kind);
                if (kind == KIND_LIBRARY_STATIONS) {
                    cachedStations = list;
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(Throwable error) {
                // On failure the stored stations are left as they were.
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    private static void fetchFirst(String url, final ApiCallback callback, final int kind) {
        // Detail requests always pass cache as false, whatever cache flag the public method
        // received.
        api().fetchData(url, false, new ResultCallback<TorrariaRequestResult>() {
            @Override
            public void onSuccess(TorrariaRequestResult result) {
                List<Object> list = convert(result, kind);
                // An empty conversion is turned into a "null result" failure through this
                // callback's own onError. When items exist, only the first is delivered.
                if (list.isEmpty()) {
                    onError(new Exception("null result"));
                } else if (callback != null) {
                    callback.onSuccess(list.get(0));
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Adapts ApiCallback to PostCallback with a fixed tag. Failures go to onFailure, which
     * PostCallback by default forwards to onError. A null callback drops both outcomes.
     */
    private static ApiCallback tagged(final PostCallback callback, final String tag) {
        return new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(result, tag);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error, tag);
                }
            }
        };
    }
}
