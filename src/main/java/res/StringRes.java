/*
 * Maps the text of the Pandora and TuneIn pages to R.string ids: login checks, follow and unfollow
 * results, quality and settings labels, expand and collapse labels, and tips.
 */
package res;

import com.galsaza.AudioPro.R;

/**
 * Strings of the Pandora and TuneIn pages, under the names the code reads them by; each is the app's R.string of the same text.
 */
public final class StringRes {
    /**
     * Some fields keep the resource's snake_case name and others use camel case, while MORE is
     * upper case for R.string.more, so callers must use each name exactly as written.
     */
    public static final int add_to_playlist = R.string.add_to_playlist;
    public static final int collapseLabel = R.string.collapse_label;
    public static final int device_info_app_version_hint = R.string.device_info_app_version_hint;
    /**
     * The same empty_list_tip resource is also reached through SpotifyStrings.emptyListTip and
     * Strings.emptyListTip, so editing that text changes all three.
     */
    public static final int emptyListTip = R.string.empty_list_tip;
    public static final int expandLabel = R.string.expand_label;
    public static final int followFailed = R.string.follow_failed;
    public static final int followSucceeded = R.string.follow_succeeded;
    public static final int followTitle = R.string.follow_title;
    public static final int login = R.string.login;
    public static final int lpms_pandora_current_quality = R.string.lpms_pandora_current_quality;
    public static final int lpms_pandora_logout = R.string.lpms_pandora_logout;
    public static final int lpms_pandora_search_empty = R.string.lpms_pandora_search_empty;
    public static final int lpms_pandora_setting = R.string.lpms_pandora_setting;
    public static final int MORE = R.string.more;
    public static final int pandoraTitle = R.string.pandora_title;
    public static final int passwordEmpty = R.string.password_empty;
    public static final int quality = R.string.quality;
    public static final int saved = R.string.saved;
    public static final int unfollowFailed = R.string.unfollow_failed;
    public static final int unfollowSucceeded = R.string.unfollow_succeeded;
    public static final int unsupportedActionTip = R.string.unsupported_action_tip;
    public static final int userNameEmpty = R.string.user_name_empty;
}
