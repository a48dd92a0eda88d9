/*
 * Copies R.layout references of rows, pages, dialogs, popups and list parts into static int
 * fields, one layout file per field. Callers go through these names, so pointing a name at another
 * file changes every user of that name at once. Some names share one file: OTHER and DEFAULT_LIST
 * both hold the Deezer header row, and GALLERY and GALLERY_LIST both hold the Deezer gallery row.
 * The class is final with a private constructor, so it only carries constants.
 */
package com.zentalia.lpmsrecyclerview;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the lpms views and the music service pages, under the names their code uses; each is the app's R.layout
 * of the same file.
 */
public final class LayoutIds {
    // The row of a TuneIn button list (ui.tunein.ButtonAdapter).
    public static final int BUTTON = R.layout.item_tunein_button;
    // Row layouts of the Deezer lists, one per list type; the view type of a row is its layout.
    public static final int EPISODE = R.layout.deezer_list_episode;
    /**
     * Same value as GALLERY_LIST below; pointing one of them at a new file leaves the other on
     * this one.
     */
    public static final int GALLERY = R.layout.deezer_list_gallery;
    public static final int GENRES = R.layout.deezer_list_genres;
    public static final int HOME_LIST = R.layout.deezer_list_home;
    public static final int NORMAL_LIST = R.layout.deezer_list_normal;
    /**
     * Same file as DEFAULT_LIST, and the view type of a row is its layout, so a Deezer row and a
     * Plex row of these kinds carry the same view type value.
     */
    public static final int OTHER = R.layout.deezer_list_header;
    public static final int SEARCH_HISTORY = R.layout.deezer_list_search_history;
    // Row layouts of the Plex lists, one per list type; the view type of a row is its layout.
    public static final int DEFAULT_LIST = R.layout.deezer_list_header;
    /**
     * The Plex row types use Plex files except DEFAULT_LIST and GALLERY_LIST, which reuse the
     * Deezer header and gallery rows, so editing those two files changes the lists of both
     * services.
     */
    public static final int DISCOVER_LIST = R.layout.plex_list_discover;
    public static final int GALLERY_LIST = R.layout.deezer_list_gallery;
    public static final int LIBRARY_LIST = R.layout.plex_list_library;
    public static final int SETTING_LIST = R.layout.plex_list_setting;
    /**
     * From here on, each name is the file name in camel case or left unchanged; both forms are
     * used, so the name of a new field has to be checked against its file.
     */
    public static final int createPlaylistView = R.layout.create_playlist_view;
    public static final int dialogLpmsLoading = R.layout.dialog_lpms_loading;
    /**
     * flowView and flowViewTablet are two separate files; this class does not pick between them,
     * so the caller has to choose one.
     */
    public static final int flowView = R.layout.flow_view;
    public static final int flowViewTablet = R.layout.flow_view_tablet;
    public static final int fragPlexDetail = R.layout.frag_plex_detail;
    public static final int fragPlexDiscover = R.layout.frag_plex_discover;
    public static final int frag_plex_index = R.layout.frag_plex_index;
    public static final int fragDeezerDetail = R.layout.frag_deezer_detail;
    public static final int fragDeezerIndex = R.layout.frag_deezer_index;
    public static final int fragDeezerMix = R.layout.frag_deezer_mix;
    public static final int fragDeezerSearch = R.layout.frag_deezer_search;
    public static final int fragLpmsDetail = R.layout.frag_lpms_detail;
    public static final int fragRoot = R.layout.frag_root;
    public static final int fragSoundCloudDetail = R.layout.frag_sound_cloud_detail;
    public static final int fragSoundCloudIndex = R.layout.frag_sound_cloud_index;
    public static final int fragSoundCloudLogin = R.layout.frag_sound_cloud_login;
    public static final int fragSoundCloudSearch = R.layout.frag_sound_cloud_search;
    public static final int itemLpmsMore = R.layout.item_lpms_more;
    public static final int itemLpmsPreset = R.layout.item_lpms_preset;
    public static final int itemLpmsSort = R.layout.item_lpms_sort;
    public static final int itemMyPlaylist = R.layout.item_my_playlist;
    public static final int layoutCustomView = R.layout.layout_custom_view;
    public static final int layoutCustomViewTablet = R.layout.layout_custom_view_tablet;
    public static final int layoutIndicatorView = R.layout.layout_indicator_view;
    /**
     * The base footer and its end, loading and network error forms are four separate files, each
     * with its own field.
     */
    public static final int layoutRecyclerviewFooter = R.layout.layout_recyclerview_footer;
    public static final int layoutRecyclerviewFooterEnd = R.layout.layout_recyclerview_footer_end;
    public static final int layoutRecyclerviewFooterLoading = R.layout.layout_recyclerview_footer_loading;
    public static final int layoutRecyclerviewFooterNetworkError = R.layout.layout_recyclerview_footer_network_error;
    public static final int layoutSnackbarView = R.layout.layout_snackbar_view;
    /**
     * lpms_frag_login and lpms_frag_login_tab, like phoneLogin and tabletLogin below, are distinct
     * layouts; nothing in this class picks one of each pair.
     */
    public static final int lpms_frag_login = R.layout.lpms_frag_login;
    public static final int lpms_frag_login_tab = R.layout.lpms_frag_login_tab;
    public static final int lpms_frag_plex_settings = R.layout.lpms_frag_plex_settings;
    public static final int moreItem = R.layout.more_item;
    public static final int morePopup = R.layout.more_popup;
    public static final int myMusicTracksHeadView = R.layout.my_music_tracks_head_view;
    public static final int peldaRex = R.layout.pelda_rex;
    public static final int phoneLogin = R.layout.phone_login;
    public static final int playlistCreate = R.layout.playlist_create;
    public static final int pop_lpms_preset = R.layout.pop_lpms_preset;
    public static final int popLpmsNormal = R.layout.pop_lpms_normal;
    public static final int popLpmsPlaylist = R.layout.pop_lpms_playlist;
    public static final int popupPlaylistFilter = R.layout.popup_playlist_filter;
    /**
     * These two are separate files from the SEARCH_HISTORY row above, even though they share its
     * topic.
     */
    public static final int search_history_foot = R.layout.search_history_foot;
    public static final int search_history_header = R.layout.search_history_header;
    public static final int searchView = R.layout.search_view;
    public static final int soundCloudMenu = R.layout.sound_cloud_menu;
    public static final int tabletLogin = R.layout.tablet_login;
    public static final int trackOptionsPopup = R.layout.track_options_popup;
    public static final int view_create_new_playlist = R.layout.view_create_new_playlist;
    public static final int view_custom_dlg = R.layout.view_custom_dlg;
    /**
     * view_dlg_input and view_custom_dlg are layouts; the dlg_ ids with the same prefix are in
     * ViewIds, not here.
     */
    public static final int view_dlg_input = R.layout.view_dlg_input;
    public static final int view_lpms_detail_biography_container = R.layout.view_lpms_detail_biography_container;
    public static final int view_lpms_detail_info_container = R.layout.view_lpms_detail_info_container;
    public static final int view_lpms_detail_menu_container = R.layout.view_lpms_detail_menu_container;
    public static final int view_lpms_detail_subtitle_container = R.layout.view_lpms_detail_subtitle_container;
    public static final int view_lpms_loading = R.layout.view_lpms_loading;
    public static final int webLogin = R.layout.web_login;

    /**
     * Private, so no instance is made; every member is static.
     */
    private LayoutIds() {
    }
}
