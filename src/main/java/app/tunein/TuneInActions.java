/*
 * Handles user actions on TuneIn items: an action name decides whether to play, open a browse,
 * profile or web page, or show an unsupported-action toast. Playback builds a list with
 * TuneInUtils.buildPlayMusicList and hands it to AppContext.accountService, inside the given
 * fragment or through its activity depending on AppContext.playByFragment. Navigation replaces the
 * parent fragment with the new page through FragmentNavigator. Shared static state is read from
 * AppContext.
 */
package app.tunein;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstuneinui.page.FragTuneInDetail;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;
import com.zentalia.lpmstuneinui.page.FragTuneInWeb;
import com.zentalia.lpmstuneinui.view.TrackOptionsDialog;

import v4.AppContext;
import res.StringRes;

public abstract class TuneInActions {
    /**
     * Static flag that is read only by shouldShowFollow here; while it is false, that method
     * returns true.
     */
    public static boolean customUrlEnabled;
    /**
     * Matches the item against the track now playing. If the header type is not 6 and the item has
     * a track id, the ids are compared; otherwise the names are compared. For example, type 6 with
     * id "a" compares names only.
     */
    public static boolean isFavoriteItem(TuneInHeader inHeader, TuneInPlayItem playItem) {
        return inHeader.getHeadType() != 6 && !TextUtils.isEmpty(playItem.getTrackId()) ? TextUtils.equals(playItem.getTrackId(), AppContext.currentTrackId) : TextUtils.equals(playItem.getTrackName(), AppContext.currentTrackName);
    }

    /**
     * Dispatches on an action name passed in by the caller; an empty or null name does nothing.
     * Unlike handleItemClick, it accepts "Subscribe" and uses subTitle as given.
     */
    public static void handleAction(Fragment parentFragment, String actionName, String subTitle,
                                    TuneInPlayItem playItem,
                                    TuneInHeader header) {
        if (TextUtils.isEmpty(actionName)) return;
        switch (actionName) {
            case "Subscribe":
                FragmentNavigator.replaceFragment(parentFragment, new FragTuneInWeb(), true);
                break;
            case "Play":
                // A null list means the header could not be copied; nothing is played and no
                // message is shown.
                LPPlayMusicList playMusicList = TuneInUtils.buildPlayMusicList(subTitle, playItem, header);
                if (playMusicList == null) {
                    return;
                }
                // Without an account service the action is dropped silently.
                if (AppContext.accountService != null) {
                    if (AppContext.playByFragment) {
                        AppContext.accountService.playInFragment(parentFragment, playMusicList);
                    } else {
                        AppContext.accountService.play(parentFragment.getActivity(), playMusicList, playItem.getTrackId());
                    }
                }
                break;
            case "Browse":
                String intentUrl = "";
                try {
                    // A null link anywhere in the actions chain throws and is caught, which leaves
                    // the URL empty, so the index page still opens.
                    intentUrl = playItem.getActions().getBrowse().getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragTuneInIndex index = new FragTuneInIndex();
                index.setTitleAndUrl(
                        playItem.getTrackName(),
                        intentUrl
                );
                FragmentNavigator.replaceFragment(parentFragment, index, true);
                break;
            case "Profile":
                String disUrl = "";
                try {
                    disUrl = playItem.getActions().getProfile().getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragTuneInDetail fragTuneInDetail = new FragTuneInDetail();
                fragTuneInDetail.setUrl(disUrl);
                FragmentNavigator.replaceFragment(parentFragment, fragTuneInDetail, true);
                break;
            default:
                // Reached for any other name, including case variants such as "play", because a
                // switch on a String is case-sensitive.
                Toast.makeText(AppContext.context, AppContext.getString(StringRes.unsupportedActionTip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same one-item list as the Play action, but shows the track options dialog for it
     * instead of starting playback; nothing happens if the list is null.
     */
    public static void playItem(Fragment parentFragment,
                                String artistName,
                                TuneInPlayItem playItem,
                                TuneInHeader inHeader) {
        LPPlayMusicList playMusicList = TuneInUtils.buildPlayMusicList(
                artistName,
                playItem,
                inHeader
        );
        if (playMusicList == null) {
            return;
        }
        TrackOptionsDialog.show(parentFragment, playMusicList);
    }

    /**
     * Entry point for a tap on an item. The action name comes from the item itself, and there is
     * no "Subscribe" case, so that name gets the unsupported toast. Returns early if any argument
     * is null.
     */
    public static void handleItemClick(TuneInPlayItem playItem, TuneInHeader inHeader, Fragment parentFragment) {
        if (playItem == null || inHeader == null || parentFragment == null) {
            return;
        }
        String subTitle = playItem.getSubTitle();
        // For OnDemandTile layouts, the artist text becomes the play start time with each "T"
        // replaced by a space; if actions or play are missing, the item's own subtitle is kept.
        if ("OnDemandTile".equalsIgnoreCase(inHeader.getLayout())) {
            if (playItem.getActions() != null && playItem.getActions().getPlay() != null) {
                subTitle = TuneInUtils.normalizeDateText(playItem.getActions().getPlay().getStartTime());
            }
        }

        //根据actionName进行处理
        String actionName = playItem.getActionName();
        // A null actionName is ignored, because switching on a null String throws
        // NullPointerException.
        if (actionName == null) {
            return;
        }
        switch (actionName) {
            case "Play":
                LPPlayMusicList playMusicList = TuneInUtils.buildPlayMusicList(subTitle, playItem, inHeader);
                if (playMusicList == null) {
                    return;
                }
                if (AppContext.accountService != null) {
                    if (AppContext.playByFragment) {
                        AppContext.accountService.playInFragment(parentFragment, playMusicList);
                    } else {
                        AppContext.accountService.play(parentFragment.getActivity(), playMusicList, playItem.getTrackId());
                    }
                }
                break;
            case "Browse":
                String intentUrl = "";
                try {
                    intentUrl = playItem.getActions().getBrowse().getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragTuneInIndex index = new FragTuneInIndex();
                index.setTitleAndUrl(
                        playItem.getTrackName(),
                        intentUrl
                );
                FragmentNavigator.replaceFragment(parentFragment, index, true);
                break;
            case "Profile":
                String disUrl = "";
                try {
                    disUrl = playItem.getActions().getProfile().getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragTuneInDetail showFragment = new FragTuneInDetail();
                showFragment.setUrl(disUrl);
                FragmentNavigator.replaceFragment(parentFragment, showFragment, true);
                break;
            default:
                Toast.makeText(AppContext.context, AppContext.getString(StringRes.unsupportedActionTip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when any of three conditions holds: follow is enabled and the header type is 4;
     * customUrlEnabled is false; or the item has a follow action and is not a custom URL.
     * accountService is called first, so it must be set.
     */
    public static boolean shouldShowFollow(TuneInHeader inHeader, TuneInPlayItem playItem) {
        return (AppContext.accountService.isFollowEnabled() && inHeader.getHeadType() == 4)
                || !customUrlEnabled
                || (playItem.getActions() != null && playItem.getActions().getFollow() != null && !playItem.isCustomUrl());
    }
}
