package com.zentalia.lpmsrecyclerview;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the lpms views, under the names the lpms code uses; each is the app's R.layout of the same file.
 */
public final class LayoutIds {
    public static final int dialogLpmsLoading = R.layout.dialog_lpms_loading;
    public static final int fragLpmsDetail = R.layout.frag_lpms_detail;
    public static final int fragRoot = R.layout.frag_root;
    public static final int itemLpmsMore = R.layout.item_lpms_more;
    public static final int itemLpmsPreset = R.layout.item_lpms_preset;
    public static final int itemLpmsSort = R.layout.item_lpms_sort;
    public static final int itemMyPlaylist = R.layout.item_my_playlist;
    public static final int layoutCustomView = R.layout.layout_custom_view;
    public static final int layoutCustomViewTablet = R.layout.layout_custom_view_tablet;
    public static final int layoutIndicatorView = R.layout.layout_indicator_view;
    public static final int layoutRecyclerviewFooter = R.layout.layout_recyclerview_footer;
    public static final int layoutRecyclerviewFooterEnd = R.layout.layout_recyclerview_footer_end;
    public static final int layoutRecyclerviewFooterLoading = R.layout.layout_recyclerview_footer_loading;
    public static final int layoutRecyclerviewFooterNetworkError = R.layout.layout_recyclerview_footer_network_error;
    public static final int layoutSnackbarView = R.layout.layout_snackbar_view;
    public static final int moreItem = R.layout.more_item;
    public static final int morePopup = R.layout.more_popup;
    public static final int pop_lpms_preset = R.layout.pop_lpms_preset;
    public static final int popLpmsNormal = R.layout.pop_lpms_normal;
    public static final int popLpmsPlaylist = R.layout.pop_lpms_playlist;
    public static final int view_create_new_playlist = R.layout.view_create_new_playlist;
    public static final int view_custom_dlg = R.layout.view_custom_dlg;
    public static final int view_dlg_input = R.layout.view_dlg_input;
    public static final int view_lpms_detail_biography_container = R.layout.view_lpms_detail_biography_container;
    public static final int view_lpms_detail_info_container = R.layout.view_lpms_detail_info_container;
    public static final int view_lpms_detail_menu_container = R.layout.view_lpms_detail_menu_container;
    public static final int view_lpms_detail_subtitle_container = R.layout.view_lpms_detail_subtitle_container;
    public static final int view_lpms_loading = R.layout.view_lpms_loading;

    private LayoutIds() {
    }
}
