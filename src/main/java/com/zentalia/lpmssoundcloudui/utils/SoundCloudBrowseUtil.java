/*
 * Builds the SoundCloud browse home as three LPPlayMusicList sections (Library, Discovery,
 * Account) from parallel title, path and icon arrays, and routes taps on their items. Each section
 * is tagged with the same media source and the current SoundCloud account. Tapping an item of type
 * 5 hands a one-item play list to the account service for playback; type 0 opens
 * FragSoundCloudIndex and every other type opens FragSoundCloudDetail. createItem builds a
 * standalone Following or Playlists entry from the same URL helpers.
 */
package com.zentalia.lpmssoundcloudui.utils;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader;
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudDetail;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import java.util.ArrayList;
import java.util.List;

import p9.ThreadUtils2;

import urls.SoundCloudUrls;

import app.res.groupB.Drawables;
import app.res.groupB.StringIds;

import v4.AppContext;

/**
 * SoundCloud 浏览 相关 工具类
 */
public abstract class SoundCloudBrowseUtil {

    /**
     * Index 3 gives the Following entry; any other index, including negatives, falls back to the
     * Playlists entry, so every int yields a usable item.
     */
    public static SoundVelteFenItem createItem(int currentIndex) {
        SoundVelteFenItem item = new SoundVelteFenItem();
        if (currentIndex == 3) {
            item.setTrackName(AppContext.getString(StringIds.title_following));
            item.setPath(SoundCloudUrls.getMyFollowingsUrl(200, 0));
        } else {
            item.setTrackName(AppContext.getString(StringIds.title_playlists));
            item.setPath(SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200));
        }
        return item;
    }
    /**
     * Returns three sections in a fixed order; entries read titles, paths and icons by the same
     * index, so the three arrays must stay aligned.
     */
    public static List<LPPlayMusicList> buildHomeList() {
        List<LPPlayMusicList> lpPlayMusicLists = new ArrayList<>();
        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());

        SoundCloudHeader soundCloudHeader = new SoundCloudHeader();
        soundCloudHeader.setMediaSource("SoundCloud");
        soundCloudHeader.setHeadLessTitle("Library");
        musicList.setHeader(soundCloudHeader);
        List<LPPlayItem> playItems = new ArrayList<>();
        String[] titles = getTitles();
        String[] paths = getPaths();
        int[] icons = getIcons();
        // The first four indices form Library. Paths 1 and 2 are the same likes-playlists URL, so
        // the playlists and albums flags set below are what tell those two entries apart.
        for (int i = 0; i < 4; i++) {
            SoundVelteFenItem soundVelteFenItem = new SoundVelteFenItem();
            soundVelteFenItem.setPath(paths[i]);
            soundVelteFenItem.setTrackName(titles[i]);
            soundVelteFenItem.setLibraryPlaylists(i == 1);
            soundVelteFenItem.setLibraryAlbums(i == 2);
            soundVelteFenItem.setIcon(icons[i]);
            playItems.add(soundVelteFenItem);
        }
        musicList.setList(playItems);
        lpPlayMusicLists.add(musicList);
        musicList = new LPPlayMusicList();
        musicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());
        soundCloudHeader = new SoundCloudHeader();
        soundCloudHeader.setMediaSource("SoundCloud");
        soundCloudHeader.setHeadLessTitle("Discovery");
        musicList.setHeader(soundCloudHeader);
        playItems = new ArrayList<>();
        // Discovery runs from index 4 up to the title count; with six titles that is just Explore
        // (4) and Trending (5), each flagged as explore-or-trending.
        for (int i = 4; i < titles.length; i++) {
            SoundVelteFenItem soundVelteFenItem = new SoundVelteFenItem();
            soundVelteFenItem.setPath(paths[i]);
            soundVelteFenItem.setTrackName(titles[i]);
            soundVelteFenItem.setExploreOrTrending(true);
            soundVelteFenItem.setIcon(icons[i]);
            playItems.add(soundVelteFenItem);
        }
        musicList.setList(playItems);
        lpPlayMusicLists.add(musicList);
        // The Account section holds one item with only the account flag set; it carries no path,
        // title or icon.
        musicList = new LPPlayMusicList();
        musicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());
        soundCloudHeader = new SoundCloudHeader();
        soundCloudHeader.setMediaSource("SoundCloud");
        soundCloudHeader.setHeadLessTitle(AppContext.getString(StringIds.title_account));
        musicList.setHeader(soundCloudHeader);
        playItems = new ArrayList<>();
        SoundVelteFenItem soundVelteFenItem = new SoundVelteFenItem();
        soundVelteFenItem.setAccountItem(true);
        playItems.add(soundVelteFenItem);

        musicList.setList(playItems);
        lpPlayMusicLists.add(musicList);
        return lpPlayMusicLists;
    }

    /**
     * Order matches getTitles and getPaths by index: favorites, playlists, albums, following,
     * explore, trending.
     */
    private static int[] getIcons() {
        return new int[]{
                Drawables.icon_favorites,
                Drawables.icon_playlists,
                Drawables.icon_albums,
                Drawables.icon_following,
                Drawables.icon_explore,
                Drawables.icon_trending,
                Drawables.icon_recently_played,
        };
    }

    /**
     * Resolved through AppContext on every call; the array length bounds the Discovery loop in
     * buildHomeList.
     */
    private static String[] getTitles() {
        return new String[]{AppContext.getString(StringIds.title_favorites),
                AppContext.getString(StringIds.title_playlists),
                AppContext.getString(StringIds.title_albums),
                AppContext.getString(StringIds.title_following),
                AppContext.getString(StringIds.title_explore),
                AppContext.getString(StringIds.title_trending)};
    }

    /**
     * Index 4 reuses the likes-playlists URL and index 5 is the recent path; paths 1 and 2 are
     * identical.
     */
    private static String[] getPaths() {
        return new String[]{SoundCloudUrls.getMyLikesTracksUrl(200),
                SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200), SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200),
                SoundCloudUrls.getMyFollowingsUrl(200, 0), SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200),
                SoundCloudUrls.getRecentPath(), "https://api-partners.soundcloud.com/recently-played/tracks"};
    }

    /**
     * 当 某一个 item 被点击后，播放或打开对应页面
     */
    public static void onItemClick(SoundVelteFenItem item, SoundCloudHeader head, Fragment fragmentContext) {
        // The keyboard is hidden first so a tap from the search screen does not leave it open over
        // the next page or player.
        ThreadUtils2.hideSoftKeyboard(fragmentContext.getActivity());
        // Type 5 is played directly; every other type navigates to a page.
        if (item.getItemType() == 5) {
            LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
            lpPlayMusicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());
            // The play list's header carries the tapped item's track URL as its search URL, and
            // its index is the item's position.
            SoundCloudHeader soundCloudHeader = head.cloneHeader();
            soundCloudHeader.setSearchUrl(item.getTrackUrl());
            lpPlayMusicList.setHeader(soundCloudHeader);
            lpPlayMusicList.setIndex(item.getPosition());
            List<LPPlayItem> playItems = new ArrayList<>();
            // In search results the tapped item itself is the only entry; elsewhere the header's
            // father item is played instead.
            if (head.isSearchType()) {//本地搜索item
                playItems.add(item);
            } else {
                // Without a father item there is nothing to play, so the tap is ignored silently.
                if (head.getFatherItem() == null) {
                    return;
                }
                SoundVelteFenItem soundVelteFenItem = soundCloudHeader.getFatherItem().cloneItem();
                playItems.add(soundVelteFenItem);
            }
            lpPlayMusicList.setList(playItems);
            // If no account service is registered the list is built but nothing plays; the tapped
            // track id is passed along with the list.
            if (AppContext.accountService != null) {
                AppContext.accountService.playMusic(fragmentContext.getActivity(), lpPlayMusicList, item.getTrackId());
            }
        } else {
            // Type 0 opens the index page and any other non-5 type the detail page; both receive
            // the tapped item and replace the current fragment.
            if (item.getItemType() == 0) {
                FragSoundCloudIndex detailFragment = new FragSoundCloudIndex();
                detailFragment.setPlayItem(item);
                FragmentNavigator.replaceFragment(fragmentContext,
                        detailFragment,
                        true);
            } else {
                FragSoundCloudDetail detailFragment = new FragSoundCloudDetail();
                detailFragment.setPlayItem(item);
                FragmentNavigator.replaceFragment(fragmentContext,
                        detailFragment,
                        true);
            }
        }
    }

}
