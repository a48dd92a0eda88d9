/*
 * Gathers view ids of the music service pages into one class, so their code names views through
 * these fields.
 */
package app.res.groupB;

import com.galsaza.AudioPro.R;

/**
 * View ids of the music service pages, under the names their code uses; each is the app's R.id of the same view.
 */
public final class Ids {
    /**
     * Each field reads R.id directly, so an id missing from the layouts stops the build instead of
     * yielding 0 as the drawable lookups do.
     */
    public static final int actionButton = R.id.action_button;
    public static final int addToPlaylistButton = R.id.add_to_playlist_button;
    public static final int artistButton = R.id.artist_button;
    public static final int artistText = R.id.artist_text;
    public static final int back = R.id.back;
    public static final int browseList = R.id.browse_list;
    public static final int btnBack = R.id.btn_back;
    public static final int btnClearText = R.id.btn_clear_text;
    public static final int channelList = R.id.channel_list;
    public static final int closeButton = R.id.close_button;
    public static final int collapsingToolbar = R.id.collapsing_toolbar;
    public static final int cover = R.id.cover;
    public static final int coverImage = R.id.cover_image;
    public static final int description = R.id.description;
    public static final int detailButton = R.id.detail_button;
    public static final int detailView = R.id.detail_view;
    /**
     * A few fields keep the snake-case resource name as their own name while others use camel
     * case; only the resource name ties a field to a view, so renaming a field leaves the views
     * unchanged.
     */
    public static final int detail_cover = R.id.detail_cover;
    public static final int detail_title = R.id.detail_title;
    public static final int divider = R.id.divider;
    public static final int emptyLayout = R.id.empty_layout;
    public static final int etSearch = R.id.et_search;
    public static final int favoriteIcon = R.id.favorite_icon;
    public static final int group_list = R.id.group_list;
    public static final int group_more = R.id.group_more;
    public static final int group_title = R.id.group_title;
    /**
     * headerImage and headerTitle map to header_image and header_title; the camel-case field name
     * is the resource name without its underscores.
     */
    public static final int headerImage = R.id.header_image;
    public static final int headerTitle = R.id.header_title;
    public static final int hintLayout = R.id.hint_layout;
    public static final int icon = R.id.icon;
    public static final int image_cover = R.id.image_cover;
    /**
     * The index fields share the index_ prefix of their resource names; adding one means adding a
     * view with that name to a layout first.
     */
    public static final int indexBack = R.id.index_back;
    public static final int indexButton = R.id.index_button;
    public static final int indexList = R.id.index_list;
    public static final int indexSearch = R.id.index_search;
    public static final int indexTip = R.id.index_tip;
    public static final int indexTitle = R.id.index_title;
    public static final int infoIcon = R.id.info_icon;
    public static final int likeButton = R.id.like_button;
    public static final int loginBack = R.id.login_back;
    public static final int loginContainer = R.id.login_container;
    public static final int loginProgress = R.id.login_progress;
    public static final int loginReload = R.id.login_reload;
    public static final int loginWebView = R.id.login_web_view;
    public static final int more = R.id.more;
    public static final int moreButton = R.id.more_button;
    public static final int openPlaylistButton = R.id.open_playlist_button;
    /**
     * The radio fields are separate ids, so code comparing a checked id can tell radioDefault and
     * the three radioType views apart.
     */
    public static final int radioDefault = R.id.radio_default;
    public static final int radioGroupFilter = R.id.radio_group_filter;
    public static final int radioTypeOne = R.id.radio_type_one;
    public static final int radioTypeThree = R.id.radio_type_three;
    public static final int radioTypeTwo = R.id.radio_type_two;
    public static final int removeButton = R.id.remove_button;
    public static final int resultList = R.id.result_list;
    public static final int searchHistoryList = R.id.search_history_list;
    public static final int settings = R.id.settings;
    /**
     * text_title, title and titleText are three distinct views; picking the wrong one still
     * compiles but targets a different view.
     */
    public static final int text_title = R.id.text_title;
    public static final int tip = R.id.tip;
    public static final int tipView = R.id.tip_view;
    public static final int title = R.id.title;
    public static final int titleText = R.id.title_text;
    public static final int toolbar = R.id.toolbar;
    /**
     * The video fields keep the video_ prefix of their resource names as their own names.
     */
    public static final int video_download_btn = R.id.video_download_btn;
    public static final int video_progress = R.id.video_progress;
    public static final int video_selected_bg = R.id.video_selected_bg;
    public static final int video_status_icon = R.id.video_status_icon;
    public static final int video_thumbnail = R.id.video_thumbnail;
    public static final int video_title = R.id.video_title;
    public static final int view_play_indicator = R.id.view_play_indicator;

    /**
     * A holder of constants only, never instantiated.
     */
    private Ids() {
    }
}
