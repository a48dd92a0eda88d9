/*
 * Names each layout of the Spotify pages, popups, dialogs and list rows. Pages inflate through
 * these names, so a name can be pointed at another R.layout without changing the pages.
 */
package res;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the Spotify pages, under the names the code inflates them by; each is the app's R.layout.
 */
public final class SpotifyLayouts {
    /**
     * Each field is its resource name in camel case, for example fragSpotifyHome for
     * frag_spotify_home.
     */
    public static final int accountLayout = R.layout.account_layout;
    public static final int activitySpotifyLogin = R.layout.activity_spotify_login;
    public static final int addToPlaylistPopup = R.layout.add_to_playlist_popup;
    public static final int fragSpotifyDetail = R.layout.frag_spotify_detail;
    public static final int fragSpotifyHome = R.layout.frag_spotify_home;
    public static final int fragSpotifyLibrarySearch = R.layout.frag_spotify_library_search;
    public static final int fragSpotifyLogin = R.layout.frag_spotify_login;
    public static final int fragSpotifySearch = R.layout.frag_spotify_search;
    public static final int morePopup = R.layout.more_popup;
    public static final int sortOptionDialog = R.layout.sort_option_dialog;
    /**
     * The six row layouts, from the category item to the simple item, are separate resources, and
     * an adapter picks its row by which of them it inflates.
     */
    public static final int spotifyCategoryItem = R.layout.spotify_category_item;
    public static final int spotifyGridItem = R.layout.spotify_grid_item;
    public static final int spotifyListItem = R.layout.spotify_list_item;
    public static final int spotifyMenuItem = R.layout.spotify_menu_item;
    public static final int spotifyPlayItem = R.layout.spotify_play_item;
    public static final int spotifySimpleItem = R.layout.spotify_simple_item;
}
