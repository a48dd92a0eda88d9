/*
 * Holds the resource ids of the images the music service pages show, each found by
 * ResourceIds.getDrawableAltId from a quoted snake-case name: the drawable of that name if the app
 * has one, else the mipmap, else 0. All the lookups run once, when the class is first initialized,
 * through the Application that Utils.getApp() returns, so nothing may read these fields before
 * Utils.init has run. A field holding 0 means neither resource type has that name.
 */
package app.resources;

import app.resources3.ResourceIds;

/**
 * Drawables of the music service pages, under the names their code uses; each is looked up by the same name
 * in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class DrawableRes {
    /**
     * Resolved during class initialization, in declaration order. The value then stays fixed for
     * as long as this class is loaded.
     */
    public static final int approval = ResourceIds.getDrawableAltId("approval");
    /**
     * Camel-case field names stand for snake-case resource names (avatarPlaceholder is looked up
     * as avatar_placeholder). Renaming a field leaves the lookup alone; only the quoted string
     * decides it.
     */
    public static final int avatarPlaceholder = ResourceIds.getDrawableAltId("avatar_placeholder");
    /**
     * Some fields keep the resource name exactly, underscores included. Either way, only the
     * string is passed to the lookup.
     */
    public static final int button_options_options = ResourceIds.getDrawableAltId("button_options_options");
    public static final int button_station_more = ResourceIds.getDrawableAltId("button_station_more");
    public static final int checkMark = ResourceIds.getDrawableAltId("check_mark");
    public static final int deleteIcon = ResourceIds.getDrawableAltId("delete_icon");
    public static final int detailIcon = ResourceIds.getDrawableAltId("detail_icon");
    public static final int icon_empty = ResourceIds.getDrawableAltId("icon_empty");
    public static final int icon_error = ResourceIds.getDrawableAltId("icon_error");
    public static final int iconAccount = ResourceIds.getDrawableAltId("icon_account");
    public static final int iconActive = ResourceIds.getDrawableAltId("icon_active");
    public static final int iconAlbums = ResourceIds.getDrawableAltId("icon_albums");
    public static final int iconArtists = ResourceIds.getDrawableAltId("icon_artists");
    public static final int iconCategories = ResourceIds.getDrawableAltId("icon_categories");
    public static final int iconCustom = ResourceIds.getDrawableAltId("icon_custom");
    public static final int iconEpisodes = ResourceIds.getDrawableAltId("icon_episodes");
    public static final int iconFavorites = ResourceIds.getDrawableAltId("icon_favorites");
    public static final int iconLibraryAlbums = ResourceIds.getDrawableAltId("icon_library_albums");
    public static final int iconLibraryArtists = ResourceIds.getDrawableAltId("icon_library_artists");
    public static final int iconLibraryPlaylists = ResourceIds.getDrawableAltId("icon_library_playlists");
    public static final int iconLibraryTracks = ResourceIds.getDrawableAltId("icon_library_tracks");
    /**
     * Names with digits, such as icon_library_type5, are looked up as written. ResourceIds.getId
     * rejects only names whose first character is a digit, so a digit later in the name is fine.
     */
    public static final int iconLibraryType5 = ResourceIds.getDrawableAltId("icon_library_type5");
    public static final int iconLibraryType6 = ResourceIds.getDrawableAltId("icon_library_type6");
    public static final int iconMenu = ResourceIds.getDrawableAltId("icon_menu");
    public static final int iconOwn = ResourceIds.getDrawableAltId("icon_own");
    public static final int iconPlaylists = ResourceIds.getDrawableAltId("icon_playlists");
    public static final int iconPlexSource = ResourceIds.getDrawableAltId("icon_plex_source");
    public static final int iconRecent = ResourceIds.getDrawableAltId("icon_recent");
    public static final int iconRecentlyPlayed = ResourceIds.getDrawableAltId("icon_recently_played");
    public static final int iconRemove = ResourceIds.getDrawableAltId("icon_remove");
    public static final int iconShows = ResourceIds.getDrawableAltId("icon_shows");
    public static final int iconSortArtist = ResourceIds.getDrawableAltId("icon_sort_artist");
    public static final int iconSortDate = ResourceIds.getDrawableAltId("icon_sort_date");
    public static final int iconSortName = ResourceIds.getDrawableAltId("icon_sort_name");
    public static final int iconTrackMenu = ResourceIds.getDrawableAltId("icon_track_menu");
    public static final int iconUserPlaylist = ResourceIds.getDrawableAltId("icon_user_playlist");
    public static final int iconYourLibrary = ResourceIds.getDrawableAltId("icon_your_library");
    /**
     * A name that exists as both a drawable and a mipmap resolves to the drawable, because the
     * mipmap is tried only when the drawable lookup gives 0.
     */
    public static final int moreIcon = ResourceIds.getDrawableAltId("more_icon");
    public static final int qualitySelected = ResourceIds.getDrawableAltId("quality_selected");
    public static final int rememberChecked = ResourceIds.getDrawableAltId("remember_checked");
    public static final int rememberUnchecked = ResourceIds.getDrawableAltId("remember_unchecked");
    public static final int removeIcon = ResourceIds.getDrawableAltId("remove_icon");
    public static final int selectedCheck = ResourceIds.getDrawableAltId("selected_check");
    public static final int set_hidepsd = ResourceIds.getDrawableAltId("set_hidepsd");
    public static final int set_showpsd = ResourceIds.getDrawableAltId("set_showpsd");

    /**
     * The class only carries static ids, and the private constructor keeps it from being
     * instantiated.
     */
    private DrawableRes() {
    }
}
