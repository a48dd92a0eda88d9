/*
 * Base screen for the Deezer browsing pages, built on the shared tab page, that turns a tapped
 * Deezer entry into the song-options dialog and carries out the option the user picks.
 * showEntryDialog converts the entry, sets which options are visible from the entry's
 * server-supplied actions, and shows the dialog. songOptionClicked then dispatches on the option
 * key, for example to a favorite request, to a playlist or artist or album page, or to the device
 * play queue for "play next". requestFavoriteStatus refetches an entry to refresh its favorite
 * actions before the dialog is shown again, and only the newest request may apply. The Handler,
 * the cached root view and the options list are shared state, and onDestroyView drops any queued
 * Handler work.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import callback.ResultCallback;
import config.AppConfig;
import config.ThemeColors;
import account.AccountManager;
import account.DeezerApi;
import account.DeezerAuth;
import logging.Logger2;
import app.resources3.ResourceUtils;

/**
 * Subclasses assign listView, gridView or scrollView before onActivityCreated runs, and fill the
 * options dialog through showEntryDialog so the action methods below can read the selected item
 * back from it.
 */
public class FragDeezerBase extends FragTabBackBase {

    /**
     * Runtime simple class name, so each subclass gets its own value.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * The three pull-to-refresh fields are all optional, and onActivityCreated styles only those
     * that are non-null.
     */
    protected PTRListView listView;
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;
    /**
     * When true, showEntryDialog sets header type 4 on the converted item and asks for option 8 to
     * be shown.
     */
    protected boolean isHeaderType; //是否是Header类型
    protected Resources resources = WAApplication.instance.getResources();
    /**
     * Created with the fragment, so posted work runs on the Looper of the thread that built it;
     * onDestroyView clears all of its pending messages.
     */
    protected Handler handler = new Handler();
    /**
     * Position of the entry whose favorite status was most recently requested, or -1 before any
     * request; a response for any other position is ignored.
     */
    protected int currentIndex = -1;
    /**
     * Only the most recent favorite-status request; the one it replaces is flagged as cancelled so
     * a late reply cannot reopen the dialog.
     */
    private FavoriteStatusCallback pendingCallback;

    @Override
    public void initPageView(View v) {
        super.initPageView(v);

    }

    /**
     * Asks the device for its Deezer user info. Only the "Auto_Define" reply stores the user in
     * AccountManager; "action timeout", "not login", any other message and a failure are just
     * logged.
     */
    protected void checkDeezerLogin(final LoginCallback callback) {
        DeezerAuth.getInstance().fetchUserInfo("Deezer", new DeezerAuth.DeezerAuthCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem deezerUserInfoItem) {
                Logger2.e("MUZO-UI", "Deezer 从盒子获取用户信息成功！！！");
                if (deezerUserInfoItem.msg.equals("Auto_Define")) {
                    Logger2.e("MUZO-UI", "Deezer 盒子已经有Deezer用户登录！！！      msg: "+deezerUserInfoItem.toString());
                    AccountManager.getInstance().setUserInfo(deezerUserInfoItem);
                }else if (deezerUserInfoItem.msg.equals("action timeout")){
                    Logger2.e("MUZO-UI", "Deezer 用户登录超时！！！");
                }else if (deezerUserInfoItem.msg.equals("not login")){
                    Logger2.e("MUZO-UI", "Deezer 盒子没有Deezer用户登录！！！");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.e("MUZO-UI", "Deezer 从盒子获取用户信息失败！！！");
            }
        });
    }



    /**
     * Subclasses can override this to change both the placeholder and the error image used by
     * loadImage.
     */
    protected int getPlaceholderResId() {
        return R.drawable.defaultrahpsodyartwork_deezer_002;
    }

    /**
     * Loads nothing while the fragment is detached, because Glide needs the activity as its
     * context. The image is decoded as a bitmap, all variants are disk-cached, and the same
     * drawable is shown while loading and on error.
     */
    protected void loadImage(ImageView target, String source) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId()).build();
            GlideMgtUtil.loadStringRes(getActivity(), target, source, config, null);
        }
    }

    /**
     * EntryDialog确认后的回调
     */
    @Override
    protected void songOptionClicked(int optionKey) {
        // The base handler runs first, then keys 0–7 map in order to add favorite, remove
        // favorite, add to playlist, two reserved hooks, play next, artist page and album page.
        // Any other key does nothing here.
        super.songOptionClicked(optionKey);
        if (optionKey == 0) {
            addToFavorite();
        } else if (optionKey == 1) {
            removeFromFavorite();
        } else if (optionKey == 2) {
            addToPlaylist();
        } else if (optionKey == 3) {
            onReservedOptionThree();
        } else if (optionKey == 4) {
            onReservedOptionFour();
        } else if (optionKey == 5) {
            playNextTrack();
        } else if (optionKey == 6) {
            openArtistDetail();
        } else if (optionKey == 7) {
            openTidalAlbumDetail();
        }
    }

    @Override
    protected int getSongOptionType() {
        return 2;
    }

    @Override
    public void optionPreset() {

    }

    /**
     * 预设下一首播放选项：显示，并按设备当前的播放源决定是否可用
     */
    protected void presetPlayNextOption() {
        // Option 5 is always shown, but it can only be picked when the current device's DLNA play
        // medium contains SONGLIST-NETWORK or SONGLIST-LOCAL. With no current device it stays
        // disabled; playNextTrack checks the same condition again.
        setOptionVisible(true, 5);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setOptionEnabled(5, true);
        } else {
            setOptionEnabled(5, false);
        }
    }

    /**
     * 添加到收藏
     */
    protected void addToFavorite() {
        // Each action method reads the item at the dialog's position from the dialog's items,
        // which showEntryDialog fills with a single converted entry at position 0.
        if (!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) info;
        if (albumInfo.deezerEntry == null || albumInfo.deezerEntry.actions == null)
            return;
        if (albumInfo.deezerEntry.actions == null || albumInfo.deezerEntry.actions.size() == 0)
            return;

        // Only the first action whose id contains "favorite.insert" is fetched, and the match is
        // case-sensitive. The reply's description is then shown as a tip by
        // FavoriteOptionCallback.
        for (int i = 0; i < albumInfo.deezerEntry.actions.size(); i++) {
            DeezerEntry entry = albumInfo.deezerEntry.actions.get(i);
            if (entry.id.contains("favorite.insert")) {
                String url = entry.url;
                DeezerApi.fetchEntry(url, new FavoriteOptionCallback(url));
                break;
            }
        }
        // The dialog closes whether or not a matching action was found, but the early returns
        // above leave it open.
        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();
    }

    /**
     * 删除收藏
     */
    protected void removeFromFavorite() {
        if (!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) info;
        if (albumInfo.deezerEntry == null || albumInfo.deezerEntry.actions == null)
            return;
        if (albumInfo.deezerEntry.actions == null || albumInfo.deezerEntry.actions.size() == 0)
            return;

        // Same flow as addToFavorite, with the action id matching "favorite.remove".
        for (int i = 0; i < albumInfo.deezerEntry.actions.size(); i++) {
            DeezerEntry entry = albumInfo.deezerEntry.actions.get(i);
            if (entry.id.contains("favorite.remove")) {
                String url = entry.url;
                DeezerApi.fetchEntry(url, new FavoriteOptionCallback(url));
                break;
            }
        }
        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();
    }

    /**
     * 打开一个Fragment页面去选择要添加的列表
     */
    protected void addToPlaylist() {
        if (!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) info;
        if (albumInfo.deezerEntry == null || albumInfo.deezerEntry.actions == null)
            return;
        if (albumInfo.deezerEntry.actions == null || albumInfo.deezerEntry.actions.size() == 0)
            return;

        for (int i = 0; i < albumInfo.deezerEntry.actions.size(); i++) {
            DeezerEntry entry = albumInfo.deezerEntry.actions.get(i);
            // The matching playlist.insert entry is passed to the playlist-picker page, which
            // works out where to add the item.
            if (entry.id.contains("playlist.insert")) {
                FragDeezerAddToPlaylist availablePlaylistsPage = new FragDeezerAddToPlaylist();
                availablePlaylistsPage.setEntry(entry);
                Logger2.e("MUZO-UI", "Deezer add to playlist:"+entry.url);
                // A nested fragment navigates through its parent's navigator; otherwise the page
                // replaces the activity's R.id.vfrag container. In both cases the flag passed as
                // true asks for the change to be added to the back stack.
                if (getParentFragment() != null)
                    FragmentNavigator.replaceFragment(getParentFragment(), availablePlaylistsPage, true);
                else
                    replaceFrag(getActivity(), R.id.vfrag, availablePlaylistsPage, true);
                break;
            }
        }
        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();
    }

    /**
     * 保留
     */
    protected void onReservedOptionThree() {

    }

    /**
     * 保留
     */
    protected void onReservedOptionFour() {

    }

    /**
     * 获取当前点击这的Entry的歌手，跳转到Artist详情页
     */
    protected void openArtistDetail() {
        if (!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) info;
        // An item without an artist entry returns here with the dialog still open.
        if (albumInfo.deezerEntry == null || albumInfo.deezerEntry.artist == null)
            return;

        // The dialog closes before navigation, so it is not left over the new page.
        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();

        FragDeezerArtistDetail artistDetail = new FragDeezerArtistDetail();
        artistDetail.setArtistEntry(albumInfo.deezerEntry.artist);
        if (getParentFragment() != null)
            FragmentNavigator.replaceFragment(getParentFragment(), artistDetail, true);
        else
            replaceFrag(getActivity(), R.id.vfrag, artistDetail, true);
    }

    /**
     * 获取当前点击的Entry的专辑，跳转到AlbumDetail
     */
    protected void openTidalAlbumDetail() {
        if (!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) info;
        // Opens the Deezer album page for the entry's album, in the same way openArtistDetail
        // opens the artist page.
        if (albumInfo.deezerEntry == null || albumInfo.deezerEntry.album == null)
            return;

        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();

        FragDeezerAlbumDetail albumDetail = new FragDeezerAlbumDetail();
        albumDetail.setAlbumEntry(albumInfo.deezerEntry.album);
        if (getParentFragment() != null)
            FragmentNavigator.replaceFragment(getParentFragment(), albumDetail, true);
        else
            replaceFrag(getActivity(), R.id.vfrag, albumDetail, true);
    }

    /**
     * 点击下一首播放的回调
     */
    protected void playNextTrack() {
        if (!hasMoreDialog()){
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            // The item is a DeezerAlbumInfo for tracks opened through showEntryDialog; any other
            // type just closes the dialog.
            AlbumInfo selectedInfo = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
            if (!(selectedInfo instanceof DeezerAlbumInfo)) {
                if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
                    this.dlgSongOptions.dismiss();
                return;
            }
            // Reads the device's now-playing item. A selection with the same title, album and
            // artist is reported as already playing and is not queued.
            AlbumInfo oldAlbumInfo = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
            DeezerAlbumInfo selectedAlbumInfo = (DeezerAlbumInfo) selectedInfo;
            // Without a stream list the track cannot be played, so the user gets a "not available"
            // tip.
            if (selectedAlbumInfo.deezerEntry == null || selectedAlbumInfo.deezerEntry.streams == null) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
                    this.dlgSongOptions.dismiss();
                return;
            }
            if (oldAlbumInfo.title.equals(selectedAlbumInfo.title)
                    && oldAlbumInfo.album.equals(selectedAlbumInfo.album)
                    && oldAlbumInfo.artist.equals(selectedAlbumInfo.artist)) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_The_music_is_playing"));
                if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
                    this.dlgSongOptions.dismiss();
                return;
            }
            showLoadingView();
            // 先获取所有的Track
            PlaybackQueueHelper.browseCurrentQueue(new DeviceService.PlayQueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                    // The shared queue list is emptied and refilled from this reply, so it always
                    // holds the latest device queue.
                    if (currentQueueList != null) {
                        currentQueueList.clear();
                    }
                    for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
                        AlbumInfo info = currentQueueItem.tracksList.get(i);
                        currentQueueList.add(info);
                    }

                    if (currentQueueList != null) {
                        boolean existFlag = false;
                        // 1-based position of the first queue entry that matches the selection.
                        // Titles and albums must be equal, and either the artists or the creators
                        // must match. For example, a match at the third entry leaves the value at
                        // 3. With no match it ends at the queue size plus one, but then it is not
                        // used.
                        int insertToListIndex = 1;
                        for (AlbumInfo albumInfo : currentQueueList) {
                            // The match rule differs from the now-playing check above: an equal
                            // creator is enough here even when the artists differ.
                            if (albumInfo.title.equals(selectedInfo.title) && albumInfo.album.equals(
                                    selectedInfo.album) && (albumInfo.artist.equals(selectedInfo.artist) || albumInfo.creator.equals(selectedInfo.creator))) {
                                existFlag = true;
                                break;
                            }
                            insertToListIndex++;
                        }
                        // Describes the device's current queue as the source for the insert calls
                        // below. It is marked as not radio, and its source and search URL are
                        // empty.
                        final SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = "CurrentQueue";
                        sourceItem.Source = "";
                        sourceItem.SearchUrl = "";
                        sourceItem.isRadio = false;

                        final int finalInserToListIndex = insertToListIndex;
                        if (!existFlag) {
                            //插入到第2个位置
                            PlaybackQueueHelper.playAlbumFromQueue(sourceItem, selectedInfo, 1, new ResultCallback<Map>() {
                                @Override
                                public void onSuccess(Map map) {
                                    dismissLoadingView();
                                    // The tip shows the localized "next to play" text followed by
                                    // the Deezer entry's own title.
                                    String desp = ResourceUtils.getString(WAApplication.instance, 0, "deezer_Next_To_Play") + " " + ((DeezerAlbumInfo) selectedInfo).deezerEntry.title;
                                    WAApplication.instance.showDialogTip(getActivity(), true, desp);
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    dismissLoadingView();
                                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                }
                            });
                        } else {
                            //从当前列表中移动到第2个位置
                            PlaybackQueueHelper.fetchQueueRange(finalInserToListIndex, finalInserToListIndex, new ResultCallback<Map>() {
                                @Override
                                public void onSuccess(Map map) {

                                    PlaybackQueueHelper.playAlbumFromQueue(sourceItem, selectedInfo, 1, new ResultCallback<Map>() {
                                        @Override
                                        public void onSuccess(Map map) {
                                            dismissLoadingView();
                                            String desp = ResourceUtils.getString(WAApplication.instance, 0, "deezer_Next_To_Play") + " " + ((DeezerAlbumInfo) selectedInfo).deezerEntry.title;
                                            WAApplication.instance.showDialogTip(getActivity(), true, desp);
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            dismissLoadingView();
                                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // Failure replies go through the Handler before touching the
                                    // UI, so they run on the fragment's Looper thread and are
                                    // dropped once the view is destroyed.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingView();
                                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                        }
                                    });
                                }
                            });

                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingView();
                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                        }
                    });
                }
            });
            // The dialog closes as soon as the queue request is sent; the loading view stays up
            // until a callback dismisses it.
            if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
                this.dlgSongOptions.dismiss();
        } else {
            // The device is not playing from a song list, so a "cannot complete" tip is shown
            // instead.
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_Unable_to_complete_this_operation"));
            if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
                this.dlgSongOptions.dismiss();
        }
    }

    /**
     * Hook that runs once the frag_left_in enter animation ends; it does nothing unless a subclass
     * overrides it.
     */
    protected void onEnterAnimationEnd() {

    }

    /**
     * Maps the entry's server actions to dialog options. Ids are lower-cased and tested in an
     * else-if chain: favorite.insert → 0, favorite.remove → 1, playlist.insert → 2,
     * playlist.remove → 3, playlist.delete → 4. An id that matches several keys counts only for
     * the first one. For example, "track.favorite.remove" shows option 1 alone. Option 8 is always
     * hidden here, and a null or empty list hides options 0–4 and 8.
     */
    protected void updateOptionVisibility(List<DeezerEntry> actions) {
        if (actions == null || actions.size() == 0) {
            setOptionVisible(false, 0, 1, 2, 3, 4, 8);
            return;
        }
        boolean bAddFavorite = false, bRemoveFavorite = false, bAddPlaylist = false, bRemovePlaylist = false, bDeletePlaylist = false;

        for (int i = 0; i < actions.size(); i++) {
            DeezerEntry e = actions.get(i);
            if (e.id.toLowerCase().contains("favorite.insert"))
                bAddFavorite = true;
            else if (e.id.toLowerCase().contains("favorite.remove"))
                bRemoveFavorite = true;
            else if (e.id.toLowerCase().contains("playlist.insert"))
                bAddPlaylist = true;
            else if (e.id.toLowerCase().contains("playlist.remove"))
                bRemovePlaylist = true;
            else if (e.id.toLowerCase().contains("playlist.delete"))
                bDeletePlaylist = true;
        }
        setOptionVisible(bAddFavorite, 0);
        setOptionVisible(bRemoveFavorite, 1);
        setOptionVisible(bAddPlaylist, 2);
        setOptionVisible(bRemovePlaylist, 3);
        setOptionVisible(bDeletePlaylist, 4);
        setOptionVisible(false, 8);
    }

    /** For a playable track: its song-list option (5) is offered and can be picked again. */
    protected void refreshSonglistOptions() {
        setOptionVisible(true, 5);
        setOptionEnabled(5, true);
    }

    /**
     * Does nothing when the base reports no options dialog or when the options list holds nothing
     * for that id.
     */
    protected void setOptionEnabled(int id, boolean val) {
        if (!hasMoreDialog()){
            return;
        }
        if (moptionList.get(id) != null) {
            moptionList.get(id).bEnable = val;
        }
    }

    /**
     * Applies one visibility value to several options in turn. Ids with no entry in the options
     * list are skipped without affecting the ones after them.
     */
    protected void setOptionVisible(boolean visible, int... id) {
        if (!hasMoreDialog()){
            return;
        }
        if (id == null)
            return;

        for (int i = 0; i < id.length; i++) {
            if (moptionList.get(id[i]) != null) {
                // 选项8受配置限制，一旦被隐藏，后续的选项也一并隐藏
                if (id[i] == 8 && (AppConfig.simpleMode || !AppConfig.deezerHeaderOptionEnabled)) {
                    visible = false;
                }
                moptionList.get(id[i]).bVisible = visible;
            }
        }
    }

    /**
     * Assumes the page layout contains the empty-state RelativeLayout and uses it without a null
     * check. The text view is optional, and a blank desp keeps whatever text it already shows.
     */
    protected void showEmptyView2(View view, boolean show, String desp) {
        RelativeLayout rv = (RelativeLayout) view.findViewById(R.id.emtpy_layout);
        rv.setBackgroundColor(ThemeColors.backgroundColor);
        rv.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.emtpy_textview);
        if (tv != null) {
            if (!StringUtils.isBlank(desp)) {
                tv.setTextColor(ThemeColors.hintTextColor);
                tv.setText(desp);
            }
        }
    }


    /**
     * Makes the content page visible when the host is the music pager activity. When
     * isMainActivity is true, it also shows the loading view and closes it again after 3000 ms,
     * unless the view is destroyed first.
     */
    protected void showLoadingOverlay(boolean isMainActivity) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        }
        if (isMainActivity) {
            showLoadingView();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingView();
                }
            }, 3000);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each pull-to-refresh view that a subclass assigned is set to refresh from both ends, and
        // the loading layout chosen by the (false, true) proxy gets the theme hint color and text
        // size 14.
        if (listView != null) {
            listView.setJustScrolling(true);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.hintTextColor));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (gridView != null) {
            gridView.setJustScrolling(true);
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.hintTextColor));
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setJustScrolling(true);
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.hintTextColor));
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With no custom animation id, the base class decides the transition.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if (enter && anim != null) {
            // Only the frag_left_in enter animation gets a listener, so onEnterAnimationEnd fires
            // for that transition alone.
            if (nextAnim == R.anim.frag_left_in) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEnterAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in cview. initView, bindSlots and initUtils run only
        // on that first inflate, not each time the fragment returns from the back stack.
        if (cview == null) {
            View view = inflater.inflate(this.getLayoutId(), null);
            // A LinearLayout root has its background cleared and is wrapped in a full-size
            // FrameLayout that draws the page background drawable.
            if (view instanceof LinearLayout) {
                view.setBackground(null);

                FrameLayout fache = new FrameLayout(v4.AppContext.context);
                fache.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fache.setBackgroundResource(R.drawable.shape_lpms_page_bg);
                fache.addView(view);
                cview = fache;
            } else {
                cview = view;
            }
            initView();
            bindSlots();
            initUtils();
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before being returned; adding a child that still has a parent throws
            // IllegalStateException.
            if (cview.getParent() instanceof ViewGroup) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        return cview;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes all pending Handler work, including the 3-second loading dismiss and any posted
        // failure tips, so none of it runs against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * position must be a valid index into datas, because get throws IndexOutOfBoundsException
     * otherwise. The entry is converted and passed as a one-item list with position 0, which is
     * where the action methods read the selection back.
     */
    protected void showEntryDialog(List<DeezerEntry> datas, int position) {
        if (datas == null || datas.get(position) == null)
            return;

        DeezerEntry tEntry = datas.get(position);
        AlbumInfo info = DeezerAlbumInfo.convert(tEntry);
        if (isHeaderType && info != null && info.mMusicList != null && info.mMusicList.getHeader() != null) {
            info.mMusicList.getHeader().setHeadType(4);
        }
        setAlbumInfos(Collections.singletonList(info), 0);
        updateOptionVisibility(tEntry.actions);
        // Asks for option 8 after updateOptionVisibility has hidden it, but setOptionVisible still
        // keeps it hidden when config turns it off.
        if (isHeaderType) {
            setOptionVisible(true, 8);
        }
        showDlg(cview);
    }

    /**
     * Skips entries without a URL. Otherwise it records this position as the current one, cancels
     * the previous request and fetches the entry again. A successful reply merges in the fresh
     * favorite actions and reopens the dialog for that position.
     */
    protected void requestFavoriteStatus(List<DeezerEntry> datas, int position) {
        if (datas == null || datas.get(position) == null || StringUtils.isBlank(datas.get(position).url))
            return;

        currentIndex = position;
        if (pendingCallback != null) {
            pendingCallback.setCancelled(true);
        }
        pendingCallback = new FavoriteStatusCallback(datas.get(position).url, position, datas);
        DeezerApi.fetchEntry(datas.get(position).url, pendingCallback);
    }

    /**
     * Holds the list and position it was created for and writes the refreshed entry back into that
     * same list.
     */
    class FavoriteStatusCallback implements DeezerApi.ResultCallback {
        private String url;
        private int position;
        private List<DeezerEntry> datas;
        private int failureCount = 0;
        private boolean isCancelled;

        public FavoriteStatusCallback(String url, int position, List<DeezerEntry> datas) {
            this.url = url;
            this.position = position;
            this.datas = datas;
        }

        /**
         * Applies a reply only when all of these hold: the dialog is open or not yet created, this
         * position is still currentIndex, and the request was not cancelled. The entry in datas is
         * replaced by the merged one before the dialog is rebuilt.
         */
        public void applyFavoriteStatus(DeezerEntry results) {
            if (results == null)
                return;
            failureCount = 0;
            if (dlgSongOptions != null && !dlgSongOptions.isShowing())
                return;

            if (currentIndex != position)
                return;
            if (isCancelled)
                return;
            DeezerEntry entry = datas.get(position);
            entry = mergeFavoriteActions(entry, results);
            datas.set(position, entry);
            showEntryDialog(datas, position);
        }

        @Override
        public void onSuccess(Object results) {
            applyFavoriteStatus((DeezerEntry) results);
        }

        @Override
        public void onFailure(Throwable error) {
            // The same callback is reused for retries. The first three failures each refetch the
            // URL, and the fourth logs and calls checkDeezerLogin, so at most four requests are
            // made. A non-null success resets the count.
            failureCount++;
            if (failureCount <= 3) {
                if (!StringUtils.isBlank(url))
                    DeezerApi.fetchEntry(url, this);
            } else {
                Logger2.e("MUZO-UI", "Deezer FragDeezerBase中获取Favorite状态失败超过3次");
                checkDeezerLogin(null);
            }
        }

        public void setCancelled(boolean val) {
            isCancelled = val;
        }
    }

    /**
     * Changes origin's action list in place. It first removes every favorite.insert or
     * favorite.remove action, walking backwards so each removal only shifts entries already
     * checked. It then appends the favorite actions from newEntry, in their order. For example,
     * [favorite.insert, playlist.insert] merged with [favorite.remove] gives [playlist.insert,
     * favorite.remove]. If either list is null or empty, origin is returned unchanged.
     */
    private static DeezerEntry mergeFavoriteActions(DeezerEntry origin, DeezerEntry newEntry) {
        if (origin.actions == null || origin.actions.size() == 0
                || newEntry.actions == null || newEntry.actions.size() == 0) {
            return origin;
        }
        for (int i = origin.actions.size() - 1; i >= 0; i--) {
            DeezerEntry e = origin.actions.get(i);
            if (e.id.toLowerCase().contains("favorite.insert") || e.id.toLowerCase().contains("favorite.remove")) {
                origin.actions.remove(i);
            }
        }

        for (int i = 0; i < newEntry.actions.size(); i++) {
            DeezerEntry e = newEntry.actions.get(i);
            if (e.id.toLowerCase().contains("favorite.insert") || e.id.toLowerCase().contains("favorite.remove")) {
                origin.actions.add(e);
            }
        }
        return origin;
    }

    /**
     * 添加或者删除收藏的回调
     */
    class FavoriteOptionCallback implements DeezerApi.ResultCallback {

        private String url;
        private int failureCount = 0;

        public FavoriteOptionCallback(String url) {
            this.url = url;
        }

        /**
         * A null reply is ignored and does not reset the failure count.
         */
        public void showFavoriteResult(DeezerEntry deezerEntry) {
            if (deezerEntry == null)
                return;
            failureCount = 0;
            WAApplication.instance.showDialogTip(getActivity(), true, deezerEntry.description);
        }

        @Override
        public void onSuccess(Object results) {
            showFavoriteResult((DeezerEntry) results);
        }

        @Override
        public void onFailure(Throwable error) {
            failureCount++;
            if (failureCount <= 3) {
                if (!StringUtils.isBlank(url))
                    DeezerApi.fetchEntry(url, this);
            } else {
                Logger2.e("MUZO-UI", "Deezer FragDeezerBase中favoriteOption失败超过3次");
                checkDeezerLogin(null);
            }
        }

    }


    protected void dismissOptionsDialogWithMessage(String message) {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    protected void dismissOptionsDialog() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }


    /**
     * Reacts only to Deezer login-status messages. Their handling goes through the Handler onto
     * the fragment's Looper, and in both the logged-in and logged-out cases the options dialog is
     * closed if it is showing.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            if (messageItem.getType() == MessageType.Type_Deezer_Login_Status) {
                final LoginStatusMessage status = (LoginStatusMessage) messageItem.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!status.loggedIn) {
                            dismissOptionsDialog();
                        } else {
                            dismissOptionsDialogWithMessage(status.message);
                        }
                    }
                });
            }
        }
    }

    // Login的回调
    interface LoginCallback {
    }
}
