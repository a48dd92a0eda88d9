/*
 * Shows a full-window popup of actions for one streaming item, built and displayed entirely by the
 * private constructor that show calls. The constructor inflates the layout, finds views, wires
 * clicks and prepares image options, then bindContent decides which buttons appear from the item
 * type, the hosting fragment and account capabilities. Network and playback results are applied on
 * the main looper, where they set the playing and favorited flags that onClick later reads. Most
 * actions end by posting dismiss; the playlist and like actions dismiss from their own callbacks.
 */
package tidal.popup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.playback.PlaybackManager;
import v4.AppContext;
import l6.DimenIds;
import app.resources.DrawableRes;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import app.res.groupB.StringIds;
import app.res.groupB.StyleIds;
import res.ViewIds;
import app.tidal.TidalPairCallback;
import app.tidal2.TidalUrls;
import p9.ThreadUtils2;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.baseui.LoadingPopupWindow;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalFavoritesIds;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalDetail;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class TidalTrackPopup extends LoadingPopupWindow implements View.OnClickListener {

    private View contentView;
    private ImageView imageView;
    private TextView titleView;
    private TextView artistView;

    private View playControl;
    private TextView playButton;
    private TextView addToPlaylistButton;
    private TextView likeButton;
    private TextView myMusicButton;
    private View favoriteRow;
    private TextView artistButton;
    private TextView albumButton;
    private TextView radioButton;
    private TextView detailButton;
    private TextView downloadButton;
    private TextView addToQueueButton;
    private TextView shareButton;
    private ImageLoadConfig imageConfig;

    /**
     * Host page; it anchors the popup and receives navigation, and when it is a FragTidalDetail it
     * also supplies detail, favorite and queue behaviour.
     */
    private Fragment fragment;
    private TidalPlayHeader playHeader;
    private TidalPlayItem playItem;
    /**
     * Index passed by the caller; used as the list index in buildMusicList and as the row position
     * when removing from a playlist.
     */
    private int position;
    /**
     * Set only by updateFavoriteButton and read by the like click to choose between removing and
     * adding.
     */
    private boolean favorited;
    /**
     * Set by refreshPlayingState and read by the play click; stays false until that check returns.
     */
    private boolean playing;
    /**
     * Computed once in the constructor before bindContent, which uses it to gate the download and
     * queue buttons.
     */
    private boolean tidalSupported;
    private FragmentActivity activity;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Items sent by the add-to-queue action; bindContent fills it with the single item on track
     * rows or with all of a FragTidalDetail's items.
     */
    private List queuedItems = new ArrayList();

    private TidalTrackPopup(TidalPlayHeader playHeader, TidalPlayItem playItem, int position, Fragment fragment) {
        super(AppContext.context);
        // With a missing or detached fragment the object is left unbuilt and never shown, so show
        // has no visible effect.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.playHeader = playHeader;
        this.playItem = playItem;
        this.position = position;
        // Inflated without a parent because the popup window hosts it as its content.
        contentView = LayoutInflater.from(AppContext.context).inflate(LayoutIds.trackOptionsPopup, null);
        // Adds bottom padding when ThreadUtils2 reports the activity needs it, so the last buttons
        // stay reachable.
        if (ThreadUtils2.needsBottomPadding(activity)) {
            contentView.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(DimenIds.bottomPadding));
        }
        setContentView(contentView);
        setBackgroundDrawable(null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-size, unclipped and focusable so the popup can span the whole window and take
        // input.
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(StyleIds.popupAnimation);

        PlaybackManager accountService = AppContext.accountService;
        tidalSupported = accountService != null && accountService.isSupported("Tidal");

        // Order matters: views must be found before listeners and content are bound, and
        // imageConfig must exist before bindContent loads the image.
        bindViews();
        bindClicks();
        initImageConfig();
        bindContent();

        // The popup shows itself, pinned to the bottom of the fragment's root view.
        showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Entry point for callers; no reference to the popup is returned.
     */
    public static void show(Fragment fragment, TidalPlayHeader playHeader, TidalPlayItem playItem, int position) {
        new TidalTrackPopup(playHeader, playItem, position, fragment);
    }

    /**
     * Posts dismiss to the main looper so it runs after the current click or network callback and
     * can be called from any thread.
     */
    private void dismissDelayed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void bindClicks() {
        playButton.setOnClickListener(this);
        addToPlaylistButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        myMusicButton.setOnClickListener(this);
        artistButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        radioButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        addToQueueButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Builds the one-item play list used for play, pause and the playing check.
     */
    private LPPlayMusicList buildMusicList() {
        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setAccount(LPMSTidalManager.getInstance().getAccount());
        // The header is copied through a JSON round trip so setting head type 5 leaves playHeader
        // unchanged; if the round trip yields null the list gets no header.
        TidalPlayHeader header = JsonUtils.fromJson(JsonUtils.toJson(playHeader), TidalPlayHeader.class);
        if (header != null) {
            header.setHeadType(5);
            musicList.setHeader(header);
        }
        List list = new ArrayList();
        list.add(playItem);
        musicList.setList(list);
        musicList.setIndex(position);
        return musicList;
    }

    /**
     * Chooses which buttons are visible and then, unless an early return applies, requests the
     * favorite state.
     */
    private void bindContent() {
        playControl.setVisibility(AppContext.accountService != null && AppContext.accountService.isPlayControlEnabled() ? View.VISIBLE : View.GONE);
        refreshPlayingState();

        titleView.setText(playItem.getTrackName());
        artistView.setText(playItem.getTrackArtist());
        ImageLoader.load(AppContext.context, imageView, playItem.getTrackImage(), imageConfig, null);
        // Only tracks (type 5) and artists (type 3) that have mixes get the radio button, and for
        // them the artist line is replaced by a radio subtitle.
        if (playItem.hasMixes() && (isItemType(5) || isItemType(3))) {
            String title = AppContext.getString(StringIds.trackRadio);
            String name = AppContext.getString(StringIds.trackRadioSubtitle);
            if (isItemType(3)) {
                title = AppContext.getString(StringIds.artistRadio);
                name = AppContext.getString(StringIds.artistRadioSubtitle);
            }
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setText(title);
            artistView.setText(name);
        }

        if (isItemType(5)) {
            // add to playlist my playlists only
            addToPlaylistButton.setVisibility(playHeader.isMyPlaylists() ? View.VISIBLE : View.GONE);
            myMusicButton.setVisibility(View.VISIBLE);
            // Album and artist navigation appear only when the matching id is non-empty.
            albumButton.setVisibility(TextUtils.isEmpty(playItem.getAlbumId()) ? View.GONE : View.VISIBLE);
            artistButton.setVisibility(TextUtils.isEmpty(playItem.getArtistId()) ? View.GONE : View.VISIBLE);

            // Download appears when LPMSTidalManager.isPlayable() is false and queueing when
            // explicit content is allowed; either one also reveals favoriteRow.
            if (tidalSupported) {
                if (!LPMSTidalManager.getInstance().isPlayable()) {
                    favoriteRow.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                }
                if (LPMSTidalManager.getInstance().isExplicitAllowed()) {
                    favoriteRow.setVisibility(View.VISIBLE);
                    addToQueueButton.setVisibility(View.VISIBLE);
                    queuedItems.add(playItem);
                }
            }
            // Videos return here, so their like button stays hidden and no favorites request is
            // made.
            if (playItem.isVideo()) {
                likeButton.setVisibility(View.GONE);
                return;
            }
            likeButton.setVisibility(View.VISIBLE);
        } else {
            // Items other than type 5 on a FragTidalDetail page can show the detail action and can
            // queue the page's whole item list.
            if (fragment instanceof FragTidalDetail) {
                if (((FragTidalDetail) fragment).canShowDetail()) {
                    favoriteRow.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                }
                if (tidalSupported && LPMSTidalManager.getInstance().isExplicitAllowed()) {
                    favoriteRow.setVisibility(View.VISIBLE);
                    addToQueueButton.setVisibility(View.VISIBLE);
                    queuedItems.addAll(((FragTidalDetail) fragment).getPlayItems());
                }
            }

            // radios and mixes cannot be liked
            if (playItem == null || playItem.isArtistRadio() || playItem.isTrackRadio() || playItem.isMix()) {
                return;
            }
            likeButton.setVisibility(View.VISIBLE);
            // Playlists (type 1) get a playlist subtitle; when isUserPlaylist is true the button
            // is shown as favorited at once and the request is skipped.
            if (isItemType(1)) {
                artistView.setText(isUserPlaylist() ? AppContext.getString(StringIds.userPlaylistSubtitle) : AppContext.getString(StringIds.playlistSubtitle));
                if (isUserPlaylist()) {
                    updateFavoriteButton(true);
                    return;
                }
            }
        }

        // Remaining cases fetch the account's favorite ids; success and failure both end the
        // loading state and update the button.
        showLoading();
        LPMSTidalManager.getInstance().fetchData(TidalUrls.favoriteIdsUrl(), new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTag) {
                dismissLoading();
                updateFavoriteState(JsonUtils.fromJson(result, TidalFavoritesIds.class));
            }

            @Override
            public void onError(Exception error) {
                dismissLoading();
                updateFavoriteState(null);
            }
        });
    }

    /**
     * False whenever playItem is null.
     */
    private boolean isItemType(int isItemType) {
        return playItem != null && isItemType == playItem.getItemType();
    }

    /**
     * Hands the inflated root to LoadingPopupWindow for the loading display that showLoading and
     * dismissLoading drive.
     */
    @Override
    protected View getLoadingAnchor() {
        return contentView;
    }

    /**
     * The playing check is handed to ThreadUtils2.execute, and its result is posted back to the
     * main looper before any view changes.
     */
    private void refreshPlayingState() {
        if (AppContext.accountService != null) {
            ThreadUtils2.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isPlaying = AppContext.accountService.isPlaying(buildMusicList());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playing = isPlaying;
                            // Only the playing case restyles the button to pause; otherwise it
                            // keeps the look from the layout.
                            if (playing) {
                                playButton.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableRes.iconActive), null, null, null);
                                playButton.setText(AppContext.getString(StringIds.pause));
                            }
                        }
                    });
                }
            });
        }
    }

    private void initImageConfig() {
        // Keeps memory caching, loads as a bitmap, caches the source on disk, and uses the item's
        // placeholder for both loading and error.
        imageConfig = ImageLoadConfig.parseBuilder(ImageLoader.defaultConfig)
                .setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(ThreadUtils2.getPlaceholderRes(playItem))
                .setErrorResId(ThreadUtils2.getPlaceholderRes(playItem))
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();

    }

    /**
     * Finds every view in contentView and sets the fixed labels; item-dependent labels are set
     * later by bindContent or updateFavoriteButton.
     */
    private void bindViews() {
        imageView = (ImageView) contentView.findViewById(ViewIds.trackImage);
        titleView = (TextView) contentView.findViewById(ViewIds.trackName);
        artistView = (TextView) contentView.findViewById(ViewIds.trackArtist);
        playControl = contentView.findViewById(ViewIds.playControl);
        playButton = (TextView) contentView.findViewById(ViewIds.play);
        addToPlaylistButton = (TextView) contentView.findViewById(ViewIds.addToPlaylist);
        likeButton = (TextView) contentView.findViewById(ViewIds.like);
        myMusicButton = (TextView) contentView.findViewById(ViewIds.myMusic);
        favoriteRow = contentView.findViewById(ViewIds.favoriteRow);
        artistButton = (TextView) contentView.findViewById(ViewIds.artist);
        albumButton = (TextView) contentView.findViewById(ViewIds.album);
        radioButton = (TextView) contentView.findViewById(ViewIds.radio);
        detailButton = (TextView) contentView.findViewById(ViewIds.detail);
        downloadButton = (TextView) contentView.findViewById(ViewIds.download);
        addToQueueButton = (TextView) contentView.findViewById(ViewIds.addToQueue);
        shareButton = (TextView) contentView.findViewById(ViewIds.share);

        addToPlaylistButton.setText(AppContext.getString(StringIds.addToPlaylist));
        myMusicButton.setText(AppContext.getString(StringIds.myMusic));
        artistButton.setText(AppContext.getString(StringIds.artist));
        albumButton.setText(AppContext.getString(StringIds.album));
        detailButton.setText(AppContext.getString(StringIds.detail));
        downloadButton.setText(AppContext.getString(StringIds.download));
        addToQueueButton.setText(AppContext.getString(StringIds.addToQueue));
        shareButton.setText(AppContext.getString(StringIds.share));
    }

    @Override
    public void onClick(View v) {
        // Branches that do not return early all end with the shared dismissDelayed at the bottom.
        int id = v.getId();
        if (id == ViewIds.play) {
            // play  pause
            if (AppContext.accountService != null) {
                // Until refreshPlayingState reports back, playing is false and a click plays.
                if (playing) {
                    AppContext.accountService.pause(buildMusicList());
                } else {
                    AppContext.accountService.play(buildMusicList());
                }
            }
        } else if (id == ViewIds.addToPlaylist) {
            showLoading();
            // the playlist request supplies the ETag needed by the follow-up call
            LPMSTidalManager.getInstance().fetchData(TidalUrls.playlistTracksUrl(playHeader.getMyPlayListId(), 0, 0), new TidalPairCallback() {
                @Override
                public void onResult(String result, String eTag) {
                    // Removes the entry at position from the user's playlist using the ETag just
                    // fetched; success posts a type 1 notification carrying the item as JSON.
                    LPMSTidalManager.getInstance().removeFavoriteWithEtag(playHeader.getMyPlayListId(), position, eTag, new TidalPairCallback() {
                        @Override
                        public void onResult(String result, String eTag) {
                            dismissLoading();
                            dismissDelayed();
                            NotificationCenter.getInstance().post(LPMSNotification.builder()
                                    .from("Tidal").type(1).data(JsonUtils.toJson(playItem)).build()
                            );
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            dismissLoading();
                            dismissDelayed();
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    dismissLoading();
                    dismissDelayed();
                }
            });
            // Returns before the shared dismissDelayed because the callbacks above dismiss once
            // the requests finish.
            return;
        } else if (id == ViewIds.like) {
            // like dislike
            if (isItemType(5) || !(fragment instanceof FragTidalDetail)) {

                // Track rows and pages other than FragTidalDetail change the favorite here through
                // the manager; detail pages toggle it themselves below.
                showLoading();
                // favorited reflects the last updateFavoriteState result; both calls pass the
                // "tracks" category and the item's track id.
                if (favorited) {
                    // remove favorite
                    LPMSTidalManager.getInstance().removeFavorite("tracks", playItem.getTrackId(), new TidalPairCallback() {
                        @Override
                        public void onResult(String result, String eTag) {
                            dismissLoading();
                            dismissDelayed();
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.removedFromFavorites));

                            // Type 5 is posted after removal and type 4 after adding, each
                            // carrying the item as JSON for listeners of NotificationCenter.
                            NotificationCenter.getInstance().post(LPMSNotification.builder()
                                    .from("Tidal").type(5).data(JsonUtils.toJson(playItem)).build()
                            );
                        }

                        @Override
                        public void onError(Exception error) {
                            dismissLoading();
                            dismissDelayed();
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.removeFavoriteFailed));
                        }
                    });
                } else {
                    // add favorite
                    LPMSTidalManager.getInstance().addToFavorites("tracks", playItem.getTrackId(), new TidalPairCallback() {
                        @Override
                        public void onResult(String result, String eTag) {
                            dismissLoading();
                            dismissDelayed();
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.addedToFavorites));

                            NotificationCenter.getInstance().post(LPMSNotification.builder()
                                    .from("Tidal").type(4).data(JsonUtils.toJson(playItem)).build()
                            );
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            dismissLoading();
                            dismissDelayed();
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.addFavoriteFailed));
                        }
                    });
                }
            } else if (fragment instanceof FragTidalDetail) {
                dismissDelayed();
                ((FragTidalDetail) fragment).toggleFavorite();
            }

            // Same early return as the playlist branch, since dismissal happens in the callbacks
            // or just above.
            return;
        } else if (id == ViewIds.myMusic) {
            // 我的音乐库
            FragTidalMyMusic newFragment = new FragTidalMyMusic();
            // Builds a header for the my-music page with my-music type 1, the "intact" layout and
            // a localized title, and hands over the track id.
            TidalPlayItem headItem = new TidalPlayItem();
            headItem.setMyMusicType(1);
            headItem.setTrackName(AppContext.getString(StringIds.myMusicTitle));
            headItem.setLayoutType("intact");
            newFragment.setHeadItem(headItem);
            newFragment.setTrackId(playItem.getTrackId());
            FragmentNavigator.replaceFragment(fragment, newFragment, true);
        } else if (id == ViewIds.artist) {
            // 歌手
            FragTidalDetail newFragment = new FragTidalDetail();
            newFragment.setHeadItem(playItem.getArtistItem());
            FragmentNavigator.replaceFragment(fragment, newFragment, true);
        } else if (id == ViewIds.album) {
            // 专辑
            FragTidalDetail newFragment = new FragTidalDetail();
            newFragment.setHeadItem(playItem.getAlbumsItem());
            FragmentNavigator.replaceFragment(fragment, newFragment, true);
        } else if (id == ViewIds.radio) {
            // radio
            FragTidalDetail newFragment = new FragTidalDetail();
            // Works on a clone so playItem is untouched; the clone is flagged as track or artist
            // radio by its type, then its item type is reset to 0, so an artist of type 3 becomes
            // an artist radio of type 0.
            TidalPlayItem headItem = playItem.clone();
            if (headItem.getItemType() == 5) {
                headItem.setTrackRadio(true);
            } else if (headItem.getItemType() == 3) {
                headItem.setArtistRadio(true);
            }
            headItem.setItemType(0);
            newFragment.setHeadItem(headItem);
            FragmentNavigator.replaceFragment(fragment, newFragment, true);
        } else if (id == ViewIds.detail) {
            if (fragment instanceof FragTidalDetail) {
                ((FragTidalDetail) fragment).showDetail();
            }
        } else if (id == ViewIds.download) {
            // download
            if (!tidalSupported) {
                // Without account support only a toast is shown.
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.notSupported));
            } else {
                if (AppContext.accountService != null) {
                    // Header and item are cloned into the download list, whose index comes from
                    // the item's own getPosition.
                    LPPlayMusicList musicList = new LPPlayMusicList();
                    musicList.setAccount(LPMSTidalManager.getInstance().getAccount());
                    musicList.setHeader(playHeader.clone());
                    List lst = new ArrayList();
                    lst.add(playItem.clone());
                    musicList.setList(lst);
                    musicList.setIndex(playItem.getPosition());
                    AppContext.accountService.download(activity, musicList);
                }
            }
        } else if (id == ViewIds.addToQueue) {
            // Sends the items collected in bindContent under the current header.
            if (AppContext.accountService != null && fragment != null) {
                LPPlayMusicList musicList = new LPPlayMusicList();
                musicList.setAccount(LPMSTidalManager.getInstance().getAccount());
                musicList.setHeader(playHeader);
                musicList.setList(queuedItems);
                AppContext.accountService.addToQueue(fragment.getActivity(), musicList);
            }
        }
        // Shared exit for every branch that did not return early.
        dismissDelayed();
    }

    private boolean isUserPlaylist() {
        if (playItem != null) {
            return playItem.isUserPlaylist();
        }
        return false;
    }

    /**
     * Picks the favorite id list matching the item type: playlists (1), artists (3), albums (2),
     * otherwise tracks; a null result, null list or empty track id shows the item as not
     * favorited.
     */
    private void updateFavoriteState(TidalFavoritesIds id) {
        if (id == null) {
            updateFavoriteButton(false);
            return;
        }
        List<String> favs = id.getTRACK();
        if (isItemType(1)) {
            favs = id.getPLAYLIST();
        } else if (isItemType(3)) {
            favs = id.getARTIST();
        } else if (isItemType(2)) {
            favs = id.getALBUM();
        }
        String trackId = playItem != null ? playItem.getTrackId() : "";
        if (favs != null && !TextUtils.isEmpty(trackId)) {
            // Example: an album (type 2) with track id "42" is shown as favorited when the ALBUM
            // list contains "42".
            if (favs.contains(trackId)) {
                updateFavoriteButton(true);
            } else {
                updateFavoriteButton(false);
            }
        } else {
            updateFavoriteButton(false);
        }
    }

    /**
     * Posted to the main looper because it is called from network callbacks; it records the flag
     * and makes the like button visible.
     */
    private void updateFavoriteButton(final boolean favorite) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TidalTrackPopup.this.favorited = favorite;
                TidalTrackPopup.this.likeButton.setVisibility(View.VISIBLE);
                // When isUserPlaylist is true the user-playlist icon and label are used regardless
                // of favorite.
                if (isUserPlaylist()) {
                    TidalTrackPopup.this.likeButton.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableRes.iconUserPlaylist), null, null, null);
                    TidalTrackPopup.this.likeButton.setText(AppContext.getString(StringIds.userPlaylistAction));
                } else {
                    if (favorite) {
                        TidalTrackPopup.this.likeButton.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableRes.iconActive), null, null, null);
                        // Type 5 videos get video-specific wording in both states.
                        if (isItemType(5) && playItem.isVideo()) {
                            TidalTrackPopup.this.likeButton.setText(AppContext.getString(StringIds.removeVideoFromFavorites));
                        } else {
                            TidalTrackPopup.this.likeButton.setText(AppContext.getString(StringIds.removeFromFavorites));
                        }
                    } else {
                        if (isItemType(5) && playItem.isVideo()) {
                            TidalTrackPopup.this.likeButton.setText(AppContext.getString(StringIds.addVideoToFavorites));
                        } else {
                            TidalTrackPopup.this.likeButton.setText(AppContext.getString(StringIds.addToFavorites));
                        }
                    }
                }
            }
        });
    }
}
