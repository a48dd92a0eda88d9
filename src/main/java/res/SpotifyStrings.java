/*
 * Maps the Spotify pages' text to R.string ids: titles, section headings, singular and plural item
 * labels, empty-list notes, confirm-dialog text, and the results of library and playlist actions.
 * The last three fields hold the client settings that SpotifyAuth.init reads instead.
 */
package res;

import com.galsaza.AudioPro.R;

/**
 * Strings of the Spotify pages, under the names the code reads them by; each is the app's R.string of the same text.
 */
public final class SpotifyStrings {
    /**
     * Each field is its resource name in camel case, for example addToPlaylistFailed for
     * add_to_playlist_failed.
     */
    public static final int account = R.string.account;
    public static final int accountTitle = R.string.account_title;
    /**
     * Success and failure texts come in pairs, for add-to-playlist, for operations and for
     * removal, so a result handler picks the one that matches the outcome.
     */
    public static final int addToPlaylistFailed = R.string.add_to_playlist_failed;
    public static final int addToPlaylistSuccess = R.string.add_to_playlist_success;
    /**
     * Singular and plural are separate strings, such as album and albums, episode and episodes, or
     * show and shows, and the count a caller holds decides which one it reads.
     */
    public static final int album = R.string.album;
    public static final int albums = R.string.albums;
    public static final int artist = R.string.artist;
    public static final int artists = R.string.artists;
    public static final int categories = R.string.categories;
    /**
     * The confirm texts and the positive and negative button labels are separate entries, so each
     * one can be changed alone.
     */
    public static final int confirmDeleteMessage = R.string.confirm_delete_message;
    public static final int confirmTitle = R.string.confirm_title;
    public static final int emptyList = R.string.empty_list;
    public static final int emptyListTip = R.string.empty_list_tip;
    public static final int emptyPlaylistMessage = R.string.empty_playlist_message;
    public static final int episode = R.string.episode;
    public static final int episodes = R.string.episodes;
    public static final int episodesTitle = R.string.episodes_title;
    public static final int featuredPlaylists = R.string.featured_playlists;
    public static final int libraryTitle = R.string.library_title;
    public static final int loginFailed = R.string.login_failed;
    public static final int negativeButton = R.string.negative_button;
    public static final int newReleases = R.string.new_releases;
    public static final int noResults = R.string.no_results;
    public static final int operationFailed = R.string.operation_failed;
    public static final int operationSucceeded = R.string.operation_succeeded;
    public static final int playlist = R.string.playlist;
    public static final int playlists = R.string.playlists;
    public static final int positiveButton = R.string.positive_button;
    public static final int recentlyPlayed = R.string.recently_played;
    public static final int removeFailed = R.string.remove_failed;
    public static final int removeFromLibrary = R.string.remove_from_library;
    public static final int removeSucceeded = R.string.remove_succeeded;
    public static final int searchTitle = R.string.search_title;
    public static final int show = R.string.show;
    public static final int shows = R.string.shows;
    public static final int track = R.string.track;
    public static final int yourLibrary = R.string.your_library;
    /** The app's Spotify client: id, secret and redirect address, as SpotifyAuth.init takes them. */
    public static final int stringIdFirst = R.string.spotify_client_id;
    /**
     * Second and third of the client values; their field names give no hint, so match them by the
     * resource they point to.
     */
    public static final int stringIdSecond = R.string.spotify_client_secret;
    public static final int stringIdThird = R.string.spotify_redirect_uri;
}
