/*
 * Builds the fixed TIDAL home and My Music menus, stores per-playlist shuffle flags, filters a
 * list by name, routes a tapped item to a page or to playback, adds an item to a playlist, and
 * formats track counts and durations. The menu builders combine parallel arrays from private
 * getters by index, so each getter must return the same number of entries in the same order.
 * Shuffle state uses the key "tidal_shuffle_state:" plus the playlist id; setShuffleState writes
 * it and isShuffleOn reads it. fetchAndLoad chains two network calls, because adding to a playlist
 * needs the etag returned by the playlist tracks request.
 */
package com.zentalia.lpmstidalui.utils;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalDetail;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;
import com.zentalia.observer.NotificationCenter;
import com.zentalia.observer.LPMSNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.tidal.TidalPairCallback;

import app.tidal2.TidalUrls;

import res.ActionManager;
import app.res.groupB.StringIds;

import p9.ThreadUtils2;

import v4.AppContext;
import app.playback.PlaybackManager;

public abstract class TidalPageData {

    /**
     * Produces four entries (playlists, albums, tracks, artists). Each entry takes its title,
     * path, image, layout and type from the same index of the five getter arrays; for example,
     * index 1 gives albums with the "Gallery" layout and type 2.
     */
    public static LPPlayMusicList getMyMusicList() {
        LPPlayMusicList playMusicList = new LPPlayMusicList();
        playMusicList.setAccount(LPMSTidalManager.getInstance().getAccount());

        TidalPlayHeader header = new TidalPlayHeader();
        header.setHeadTitle(AppContext.getString(StringIds.myMusic));
        header.setMediaSource("Tidal");
        header.setHeadId(AppContext.getString(StringIds.myMusic));
        header.setLayoutType("Home");
        playMusicList.setHeader(header);

        String[] title = getMyMusicTitles();
        String[] path = getMyMusicPaths();
        String[] layoutType = getMyMusicLayoutTypes();

        int[] image = getMyMusicImageRes();
        int[] myMusicType = getMyMusicTypes();

        List myMusicList = new ArrayList();
        // The loop is bounded by title.length only. If any other array is shorter, indexing it
        // throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < title.length; index++) {
            TidalPlayItem item = new TidalPlayItem();
            item.setTrackName(title[index]);
            item.setPath(path[index]);
            item.setImageRes(image[index]);
            item.setLayoutType(layoutType[index]);
            item.setMyMusicType(myMusicType[index]);
            myMusicList.add(item);
        }

        playMusicList.setList(myMusicList);
        return playMusicList;
    }

    /**
     * Produces nine entries from four aligned arrays. Unlike the My Music list, no myMusicType is
     * set here.
     */
    public static LPPlayMusicList getHomeMusicList() {
        LPPlayMusicList playMusicList = new LPPlayMusicList();
        playMusicList.setAccount(LPMSTidalManager.getInstance().getAccount());

        TidalPlayHeader header = new TidalPlayHeader();
        header.setHeadTitle("TIDAL");
        header.setMediaSource("Tidal");
        header.setHeadId("TIDAL");
        header.setLayoutType("Home");
        playMusicList.setHeader(header);

        String[] title = getHomeTitles();
        String[] path = getHomePaths();
        int[] image = getHomeImageRes();
        String[] layoutType = getHomeLayoutTypes();

        List homeList = new ArrayList();
        for (int index = 0; index < title.length; index++) {
            TidalPlayItem item = new TidalPlayItem();
            item.setTrackName(title[index]);
            item.setPath(path[index]);
            item.setImageRes(image[index]);
            item.setLayoutType(layoutType[index]);
            homeList.add(item);
        }

        playMusicList.setList(homeList);
        return playMusicList;
    }

    private static String[] getMyMusicTitles() {
        return new String[]{AppContext.getString(StringIds.playlists), AppContext.getString(StringIds.albums), AppContext.getString(StringIds.tracks), AppContext.getString(StringIds.artists)};
    }

    /**
     * Each path is built by TidalUrls.userFavoritesPath from the category name, in the same order
     * as the titles.
     */
    private static String[] getMyMusicPaths() {
        return new String[]{TidalUrls.userFavoritesPath("playlists"), TidalUrls.userFavoritesPath("albums"), TidalUrls.userFavoritesPath("tracks"), TidalUrls.userFavoritesPath("artists")};
    }

    private static int[] getMyMusicImageRes() {
        return new int[]{ActionManager.myPlaylists, ActionManager.myAlbums, ActionManager.myTracks, ActionManager.myArtists};
    }

    private static String[] getMyMusicLayoutTypes() {
        return new String[]{"intact", "Gallery", "intact", "intact"};
    }

    /**
     * One value per title, in title order; openItem and other pages rely on these through
     * TidalPlayItem.
     */
    private static int[] getMyMusicTypes() {
        return new int[]{1, 2, 5, 3};
    }

    private static String[] getHomeTitles() {
        return new String[]{AppContext.getString(StringIds.featured), AppContext.getString(StringIds.rising), AppContext.getString(StringIds.moods), AppContext.getString(StringIds.genres), AppContext.getString(StringIds.mixes), AppContext.getString(StringIds.masterAlbums), AppContext.getString(StringIds.masterPlaylists), AppContext.getString(StringIds.myMusic), AppContext.getString(StringIds.more)};
    }

    private static String[] getHomePaths() {
        // Must stay index-aligned with getHomeTitles. My Music maps to "users", and the last
        // entry, More, has an empty path.
        return new String[]{"featured", "rising", "moods", "genres", "mixes", "master/recommended/albums", "master/recommended/playlists", "users", ""};
    }

    private static String[] getHomeLayoutTypes() {
        // Nine layout names, one per home title, in the same order.
        return new String[]{"Home", "Reveal", "Home_Gallery", "Home_Gallery", "Gallery", "Gallery", "Gallery", "Home", "Home"};
    }

    private static int[] getHomeImageRes() {
        return new int[]{ActionManager.homeFeatured, ActionManager.homeRising, ActionManager.homeMoods, ActionManager.homeGenres, ActionManager.homeMixes, ActionManager.homeMasterAlbums, ActionManager.homeMasterPlaylists, ActionManager.homeMyMusic, ActionManager.homeMore};
    }

    /**
     * An empty or null id returns false without touching preferences.
     */
    public static boolean isShuffleOn(String playListId) {
        if (TextUtils.isEmpty(playListId)) {
            return false;
        }
        return SortPrefs.getBoolean(LPMSTidalManager.getInstance().getPreferences(), "tidal_shuffle_state:" + playListId);
    }

    /**
     * Returns null for a missing or empty list. Otherwise returns a new list holding the items
     * whose name contains keyWord, ignoring case; for example, "love" matches "Lovely Day". The
     * header is copied only when present.
     */
    public static LPPlayMusicList filterMusicList(String keyWord, LPPlayMusicList playMusicList) {
        if (playMusicList == null || playMusicList.getList() == null || playMusicList.getList().isEmpty()) {
            return null;
        }
        LPPlayMusicList filterList = new LPPlayMusicList();
        if (playMusicList.getHeader() != null) {
            // A clone is stored rather than the source header object itself.
            filterList.setHeader(((TidalPlayHeader) playMusicList.getHeader()).clone());
        }
        filterList.setAccount(LPMSTidalManager.getInstance().getAccount());
        List tempList = new ArrayList();
        for (LPPlayItem item : playMusicList.getList()) {
            if (item != null) {
                // Null items and items without a name are dropped. Matching items are cast to
                // TidalPlayItem, so the source list must hold only that type.
                if (!TextUtils.isEmpty(item.getTrackName()) && item.getTrackName().toLowerCase().contains(keyWord.toLowerCase())) {
                    tempList.add((TidalPlayItem) item);
                }
            }
        }
        filterList.setList(tempList);
        return filterList;
    }

    /**
     * Shows the loading view, then fetches the playlist's tracks only to obtain its etag, and then
     * adds itemId with that etag. Every outcome dismisses the loading view and pops the fragment.
     * On success it also posts a Tidal notification and shows a success toast; on failure of
     * either call it shows a failure toast.
     */
    public static void fetchAndLoad(final Fragment fragment, final String tidalPlayListId, final String itemId) {
        if (fragment == null) {
            return;
        }
        if (fragment instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) fragment).showLoadingView();
        }
        // Both numeric arguments are 0; only the etag from this response is used, and the result
        // body is ignored.
        LPMSTidalManager.getInstance().fetchData(TidalUrls.playlistTracksUrl(tidalPlayListId, 0, 0), new TidalPairCallback() {
            @Override
            public void onResult(String result, String etag) {
                // The etag from the first response is passed on, so the add call cannot start
                // until the fetch succeeds.
                LPMSTidalManager.getInstance().addItemToPlaylist(tidalPlayListId, itemId, etag, new TidalPairCallback() {
                    @Override
                    public void onResult(String result, String etag) {
                        ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.addToPlaylistSuccess));
                        if (fragment instanceof LoadingBaseFragment) {
                            ((LoadingBaseFragment) fragment).dismissLoadingView();
                        }

                        // Tells observers that Tidal content changed, so other pages can reload
                        // the playlist.
                        NotificationCenter.getInstance().post(LPMSNotification.builder()
                                .source("Tidal")
                                .type(0)
                                .build());

                        // Popping happens on success and on both error paths, so the caller always
                        // leaves this page.
                        FragmentNavigator.popBackStack(fragment);
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                        ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.addToPlaylistFailed));
                        if (fragment instanceof LoadingBaseFragment) {
                            ((LoadingBaseFragment) fragment).dismissLoadingView();
                        }
                        FragmentNavigator.popBackStack(fragment);
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.addToPlaylistFailed));
                if (fragment instanceof LoadingBaseFragment) {
                    ((LoadingBaseFragment) fragment).dismissLoadingView();
                }
                FragmentNavigator.popBackStack(fragment);
            }
        });
    }

    /**
     * Turning shuffle on stores true. Turning it off removes the key instead of storing false, so
     * isShuffleOn then sees an absent key.
     */
    public static void setShuffleState(String playListId, boolean shuffleOn) {
        if (TextUtils.isEmpty(playListId)) {
            return;
        }
        if (shuffleOn) {
            SortPrefs.putBoolean(LPMSTidalManager.getInstance().getPreferences(), "tidal_shuffle_state:" + playListId, true);
            return;
        }
        SortPrefs.remove(LPMSTidalManager.getInstance().getPreferences(), "tidal_shuffle_state:" + playListId);
    }

    /**
     * Routing order: My Music items open FragTidalMyMusic; item types 2 and 3 open
     * FragTidalDetail, as do type 1 and track or artist radio; type 5 starts playback without
     * opening a page; anything else opens FragTidalIndex. Nothing happens without a parent
     * fragment.
     */
    public static void openItem(TidalPlayItem playItem, TidalPlayHeader header, Fragment parentFragment) {
        if (parentFragment == null) {
            return;
        }
        // The keyboard is closed first, so search input does not stay open over the new page or
        // during playback.
        ThreadUtils2.hideKeyboard(parentFragment.getActivity());
        if (playItem.isMyMusicItem()) {
            FragTidalMyMusic fragTidalMusic = new FragTidalMyMusic();
            fragTidalMusic.setPlayItem(playItem);
            FragmentNavigator.addFragment(parentFragment, fragTidalMusic, true);
        } else {
            // Types 2 and 3 skip this block and go straight to the detail page in the outer else.
            if (playItem.getItemType() != 3 && playItem.getItemType() != 2) {
                if (playItem.getItemType() == 1 || playItem.isTrackRadio() || playItem.isArtistRadio()) {
                    FragTidalDetail fragTidalDetail = new FragTidalDetail();
                    fragTidalDetail.setPlayItem(playItem);
                    FragmentNavigator.addFragment(parentFragment, fragTidalDetail, true);
                } else if (playItem.getItemType() == 5) {
                    // Tracks are played directly instead of opening a page
                    PlaybackManager playHandler = AppContext.accountService;
                    if (playHandler != null) {
                        // The play list is built from the header and the tapped item, and the
                        // item's track id tells playback which track to start. If accountService
                        // is null, the tap does nothing.
                        playHandler.playMusicList(parentFragment.getActivity(), LPMSTidalManager.getInstance().buildFastPlayList(header, playItem, null), playItem.getTrackId());
                    }
                } else {
                    FragTidalIndex fragTidalIndex = new FragTidalIndex();
                    fragTidalIndex.setPlayItem(playItem);
                    FragmentNavigator.addFragment(parentFragment, fragTidalIndex, true);
                }
            } else {
                FragTidalDetail fragTidalDetail = new FragTidalDetail();
                fragTidalDetail.setPlayItem(playItem);
                FragmentNavigator.addFragment(parentFragment, fragTidalDetail, true);
            }
        }
    }

    /**
     * Examples: 1 gives "1 " plus trackUnit in upper case (Locale.ROOT); 12 gives "12 " plus
     * tracksUnit with its case unchanged; null, 0 or a negative count gives "".
     */
    public static String formatTrackCount(TidalPlayItem playItem) {
        if (playItem == null || playItem.getNumberOfTracks() <= 0) {
            return "";
        }
        if (playItem.getNumberOfTracks() == 1) {
            String trackCountTitle = playItem.getNumberOfTracks() + " " + AppContext.getString(StringIds.trackUnit);
            return trackCountTitle.toUpperCase(Locale.ROOT);
        }
        return playItem.getNumberOfTracks() + " " + AppContext.getString(StringIds.tracksUnit);
    }

    /**
     * Zero-pads each part to two digits. Example: 3725 gives hour 1, remainder 125, min 2, sec 5,
     * so "01:02:05"; 65 gives "01:05". The hour part appears only when at least one full hour is
     * present.
     */
    public static String formatDuration(long durationSec) {
        String durationString;
        long hour = durationSec / 3600;
        long remainSec = durationSec % 3600;
        long min = remainSec / 60;
        long sec = remainSec % 60;
        if (hour > 0) {
            durationString = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
        } else {
            durationString = (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
        }
        return durationString;
    }

    /**
     * Shows only the largest non-zero unit, truncated: 3725 gives "1" plus the hour string, 125
     * gives "2" plus the minutes string, and 45 gives "45" plus the seconds string. Zero or
     * negative input gives "".
     */
    public static String formatDurationText(long durationSec) {
        String durationString;
        long hour = durationSec / 3600;
        long remainSec = durationSec % 3600;
        long min = remainSec / 60;
        long sec = remainSec % 60;

        if (hour > 0) {
            if (hour == 1) {
                durationString = hour + " " + AppContext.getString(StringIds.hour);
            } else {
                durationString = hour + " " + AppContext.getString(StringIds.hours);
            }
        } else if (min > 0) {
            if (min == 1) {
                durationString = min + " " + AppContext.getString(StringIds.minute);
            } else {
                durationString = min + " " + AppContext.getString(StringIds.minutes);
            }
        } else if (durationSec > 0) {
            durationString = sec + " " + AppContext.getString(StringIds.seconds);
        } else {
            durationString = "";
        }

        // The leading space and parentheses are added only to non-empty text, so callers can
        // append the result straight after a title.
        if (!TextUtils.isEmpty(durationString)) {
            durationString = " " + "(" + durationString + ")";
        }
        return durationString;
    }

}
