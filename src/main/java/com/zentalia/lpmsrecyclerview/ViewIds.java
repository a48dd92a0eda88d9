/*
 * Copies view ids from the app's generated R.id class into static int fields, each holding exactly
 * one id. Renaming or removing an android:id in a layout removes its R.id field, so the build then
 * breaks on the matching line here instead of a lookup failing at runtime. One id,
 * tidal_create_new_playlist, has two names, so those two fields hold the same value. Snake case
 * and camel case names are mixed, and each field copies only the id that its own name spells.
 */
package com.zentalia.lpmsrecyclerview;

import com.galsaza.AudioPro.R;

/**
 * View ids of the lpms layouts, under the names the lpms code uses; each is the app's R.id of the same view.
 */
public final class ViewIds {
    /**
     * An R.id value names a view id, not a layout, so the same constant finds the view with that
     * id inside whichever inflated layout it is looked up in.
     */
    public static final int dlg_cancel = R.id.dlg_cancel;
    public static final int dlg_confirm = R.id.dlg_confirm;
    public static final int dlg_input = R.id.dlg_input;
    public static final int dlg_title = R.id.dlg_title;
    public static final int emptyDec = R.id.empty_dec;
    /**
     * end_viewstub, loading_viewstub and network_error_viewstub are three distinct ids, each with
     * its own field, and they share no value with the text ids further down.
     */
    public static final int endViewstub = R.id.end_viewstub;
    public static final int fl_loading_container = R.id.fl_loading_container;
    public static final int fragmentRoot = R.id.fragment_root;
    public static final int itemPlaylistIcon = R.id.item_playlist_icon;
    public static final int itemPlaylistRv = R.id.item_playlist_rv;
    public static final int itemPlaylistSongsCount = R.id.item_playlist_songs_count;
    public static final int itemPlaylistTitle = R.id.item_playlist_title;
    public static final int itemPresetCover = R.id.item_preset_cover;
    public static final int itemPresetPos = R.id.item_preset_pos;
    public static final int itemPresetRemove = R.id.item_preset_remove;
    public static final int itemPresetTitle = R.id.item_preset_title;
    public static final int itemTitle = R.id.item_title;
    public static final int ivClose = R.id.iv_close;
    public static final int layout_two_btn = R.id.layout_two_btn;
    public static final int ll_foreground_container = R.id.ll_foreground_container;
    public static final int loadingEndText = R.id.loading_end_text;
    public static final int loadingGit = R.id.loading_git;
    public static final int loadingProgressbar = R.id.loading_progressbar;
    public static final int loadingText = R.id.loading_text;
    public static final int loadingTitle = R.id.loading_title;
    public static final int loadingViewstub = R.id.loading_viewstub;
    /**
     * lpms_detail_info and lpmsDetailInfoContainer are different ids despite the shared words; the
     * snake and camel names in this block do not alias each other.
     */
    public static final int lpms_detail_biography = R.id.lpms_detail_biography;
    public static final int lpms_detail_biography_more = R.id.lpms_detail_biography_more;
    public static final int lpms_detail_info = R.id.lpms_detail_info;
    /**
     * The number suffixes are part of the id names, not indexes: info1 and info2 are separate ids,
     * and a third one would need its own R.id and its own field.
     */
    public static final int lpms_detail_info1 = R.id.lpms_detail_info1;
    public static final int lpms_detail_info2 = R.id.lpms_detail_info2;
    public static final int lpms_detail_menu_four = R.id.lpms_detail_menu_four;
    public static final int lpms_detail_menu_one = R.id.lpms_detail_menu_one;
    public static final int lpms_detail_menu_play = R.id.lpms_detail_menu_play;
    public static final int lpms_detail_menu_shuffle = R.id.lpms_detail_menu_shuffle;
    public static final int lpms_detail_menu_three = R.id.lpms_detail_menu_three;
    public static final int lpms_detail_menu_two = R.id.lpms_detail_menu_two;
    public static final int lpms_detail_subtitle = R.id.lpms_detail_subtitle;
    public static final int lpms_detail_subtitle1 = R.id.lpms_detail_subtitle1;
    public static final int lpms_detail_subtitle2 = R.id.lpms_detail_subtitle2;
    /**
     * The lpms_preset_ ids and the itemPreset ids are separate sets, each tied to its own views.
     */
    public static final int lpms_preset_close = R.id.lpms_preset_close;
    public static final int lpms_preset_name = R.id.lpms_preset_name;
    public static final int lpms_preset_rv = R.id.lpms_preset_rv;
    public static final int lpmsDetailAppbar = R.id.lpms_detail_appbar;
    public static final int lpmsDetailBiographyContainer = R.id.lpms_detail_biography_container;
    public static final int lpmsDetailCollapsingToolbar = R.id.lpms_detail_collapsing_toolbar;
    public static final int lpmsDetailCover = R.id.lpms_detail_cover;
    /**
     * cover, cover1, cover2 and cover3 are four separate ids, so changing one leaves the others as
     * they were.
     */
    public static final int lpmsDetailCover1 = R.id.lpms_detail_cover1;
    public static final int lpmsDetailCover2 = R.id.lpms_detail_cover2;
    public static final int lpmsDetailCover3 = R.id.lpms_detail_cover3;
    public static final int lpmsDetailCoverContainer = R.id.lpms_detail_cover_container;
    public static final int lpmsDetailInfoContainer = R.id.lpms_detail_info_container;
    public static final int lpmsDetailList = R.id.lpms_detail_list;
    public static final int lpmsDetailMenuContainer = R.id.lpms_detail_menu_container;
    public static final int lpmsDetailSubtitleContainer = R.id.lpms_detail_subtitle_container;
    public static final int lpmsDetailToolbar = R.id.lpms_detail_toolbar;
    public static final int lpmsMoreItemName = R.id.lpms_more_item_name;
    public static final int lpmsPlaylistCancel = R.id.lpms_playlist_cancel;
    public static final int lpmsPopNormalClose = R.id.lpms_pop_normal_close;
    public static final int lpmsPopNormalRv = R.id.lpms_pop_normal_rv;
    public static final int lpmsPopNormalSplit = R.id.lpms_pop_normal_split;
    public static final int lpmsSortItemHeader = R.id.lpms_sort_item_header;
    public static final int lpmsSortItemName = R.id.lpms_sort_item_name;
    public static final int moreList = R.id.more_list;
    public static final int moreTitle = R.id.more_title;
    public static final int networkErrorText = R.id.network_error_text;
    public static final int networkErrorViewstub = R.id.network_error_viewstub;
    public static final int sncContent = R.id.snc_content;
    /**
     * Holds the same value as tidalCreateNewPlaylist on the next line; if the xml id is renamed,
     * both lines need the new R.id name.
     */
    public static final int tidal_create_new_playlist = R.id.tidal_create_new_playlist;
    public static final int tidalCreateNewPlaylist = R.id.tidal_create_new_playlist;
    public static final int tv_details_label = R.id.tv_details_label;
    public static final int tv_label = R.id.tv_label;
    public static final int tvMsg = R.id.tv_msg;
    public static final int tvTitle = R.id.tv_title;

    /**
     * Private, so no instance is made; every member is static.
     */
    private ViewIds() {
    }
}
