/*
 * Maps each view name the music-service page code uses to the app's generated view id, so that
 * code can pass a field of this class wherever an R.id value is expected. The fields are plain
 * static copies of R.id values, with nothing looked up by name at run time. A reference to an R.id
 * entry that does not exist fails the build here rather than failing on a page.
 */
package v6;

import com.galsaza.AudioPro.R;

/**
 * View ids of the music service pages, under the names their code uses; each is the app's R.id of the same view.
 */
public final class IdRes {
    /**
     * Field names follow the callers' spelling, which mixes camel case (coverImage) and
     * underscores (content_tips), while every R.id side is the snake-case resource name. Renaming
     * a field therefore touches only its callers, and renaming a resource touches only the
     * right-hand side here.
     */
    public static final int artists = R.id.artists;
    public static final int back = R.id.back;
    /**
     * back and backButton point at two different resources, back and back_button, so a page has to
     * use the one its own layout declares.
     */
    public static final int backButton = R.id.back_button;
    public static final int contentRoot = R.id.content_root;
    public static final int content_tips = R.id.content_tips;
    public static final int content_version = R.id.content_version;
    public static final int coverImage = R.id.cover_image;
    public static final int descriptionText = R.id.description_text;
    public static final int expandArea = R.id.expand_area;
    public static final int expandArrow = R.id.expand_arrow;
    public static final int expandPanel = R.id.expand_panel;
    public static final int expandText = R.id.expand_text;
    public static final int followButton = R.id.follow_button;
    public static final int followIcon = R.id.follow_icon;
    public static final int followText = R.id.follow_text;
    public static final int followTitle = R.id.follow_title;
    public static final int genreStations = R.id.genre_stations;
    public static final int grid_view_item_img = R.id.grid_view_item_img;
    public static final int headerBottomLayout = R.id.header_bottom_layout;
    public static final int listItemActionImage = R.id.list_item_action_image;
    public static final int listItemPrimaryImage = R.id.list_item_primary_image;
    public static final int listItemSecondaryImage = R.id.list_item_secondary_image;
    public static final int listItemSubtitle1Text = R.id.list_item_subtitle1_text;
    public static final int listItemTitleText = R.id.list_item_title_text;
    public static final int locationLayout = R.id.location_layout;
    public static final int locationText = R.id.location_text;
    public static final int login = R.id.login;
    public static final int mBtnLogOut = R.id.m_btn_log_out;
    public static final int mEmptyTv = R.id.m_empty_tv;
    public static final int mIvDeleteEt = R.id.m_iv_delete_et;
    public static final int mIvMyPicBack = R.id.m_iv_my_pic_back;
    public static final int mLayoutBaseQuality = R.id.m_layout_base_quality;
    /**
     * An id belongs to a name, not to a layout: every layout that declares mode_menu_first shares
     * this value, so findViewById must be called on the view the caller inflated to reach the
     * right instance.
     */
    public static final int mode_menu_cancel = R.id.mode_menu_cancel;
    public static final int mode_menu_first = R.id.mode_menu_first;
    public static final int mode_menu_second = R.id.mode_menu_second;
    public static final int more_menu_add_to_playlist = R.id.more_menu_add_to_playlist;
    public static final int more_menu_artist = R.id.more_menu_artist;
    public static final int more_menu_cancel = R.id.more_menu_cancel;
    public static final int more_menu_divider = R.id.more_menu_divider;
    public static final int more_menu_like = R.id.more_menu_like;
    public static final int more_menu_title = R.id.more_menu_title;
    public static final int mRGroup = R.id.m_rgroup;
    public static final int mRvSongList = R.id.m_rv_song_list;
    public static final int mSearchEt = R.id.m_search_et;
    public static final int mSearchListView = R.id.m_search_list_view;
    public static final int mTvHistory = R.id.m_tv_history;
    public static final int mTvHistoryTitle = R.id.m_tv_history_title;
    public static final int mTvName = R.id.m_tv_name;
    public static final int mTvQuality = R.id.m_tv_quality;
    public static final int mTvText = R.id.m_tv_text;
    public static final int password = R.id.password;
    public static final int passwordToggle = R.id.password_toggle;
    public static final int playButton = R.id.play_button;
    public static final int qualityFirst = R.id.quality_first;
    public static final int qualitySecond = R.id.quality_second;
    public static final int qualityThird = R.id.quality_third;
    /**
     * recyclerView and recycler_view hold the same value, R.id.recycler_view; callers may use
     * either, and both lines must change together if the resource is renamed.
     */
    public static final int recyclerView = R.id.recycler_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rememberPassword = R.id.remember_password;
    public static final int search = R.id.search;
    public static final int setting = R.id.setting;
    public static final int tip = R.id.tip;
    public static final int tipView = R.id.tip_view;
    public static final int title = R.id.title;
    public static final int titleIcon = R.id.title_icon;
    public static final int titleText = R.id.title_text;
    public static final int tracks = R.id.tracks;
    public static final int userName = R.id.user_name;

    /**
     * The private constructor keeps the class from being instantiated, so it only holds constants.
     */
    private IdRes() {
    }
}
