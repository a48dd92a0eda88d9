/*
 * Shows one Veltabex playlist: a header with up to four cover images, owner, track count, duration
 * and visibility, above a list of its tracks loaded 100 at a time. The first page is requested 100
 * ms after the enter animation. Each pull from the end sets pageOffset to the number of tracks
 * held, and only unseen tracks are appended. Track taps, the header play and shuffle buttons and
 * the preset button all describe the queue with the same playlistUrl(0, 500, id, "tracks") search
 * URL. Both kinds of "more" button first look up a favorite flag and then open one shared options
 * dialog; its contents depend on isPlaylistView and on whether the current user owns the playlist.
 * Network replies hand their view work to uiHandler.
 */
package com.galsaza.view.pagesmsccontent.veltabex.playlist;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.veltabex.adapter.PlaylistDetailAdapter;
import app.veltabex.AuthUrlBuilder;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexApiUrls;
import app.veltabex.VeltabexPlayerConfig;
import app.pririlor.VeltabexHelper;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import analytics.Analytics;
import p9.ThreadUtils2;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.VeltabexUserInfo;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller;
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.TimeFormatUtils;
import com.galsaza.view.dlg.ActionSheetDialog;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.TabVeltabexMgtActivity;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragPlaylistDetail extends FragVeltabexBase {

    /**
     * Bound to the looper of the thread that constructs the fragment, so every Runnable posted
     * here from a network callback runs on that thread. A message whose data holds "mode shuffle"
     * under the key "play mode" highlights the play-mode button. Any other value, or no value,
     * restores its default background.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String loop = msg.getData().getString("play mode");
            if ("mode shuffle".equals(loop)) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_veltabex_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_veltabex_012_default);
            }
        }
    };

    /**
     * Taken from the application instance rather than the fragment, so reading it does not depend
     * on the fragment being attached; showVisibilityDialog takes its sheet colors from it.
     */
    private Resources appResources = null;

    private View gridLayout = null;
    TextView titleText = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private ImageView bgImage1 = null;
    private ImageView bgImage2 = null;
    private ImageView bgImage3 = null;
    private ImageView bgImage4 = null;
    private ImageView coverIcon1 = null;
    private ImageView coverIcon2 = null;
    private ImageView coverIcon3 = null;
    private ImageView coverIcon4 = null;

    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;

    private TextView ownerText = null;
    private TextView trackCountText = null;
    private TextView durationText = null;
    TextView visibilityText = null;
    /**
     * Created in initView and handed playlistItems again after every load or failed page, so the
     * list and the adapter stay in step.
     */
    private PlaylistDetailAdapter listAdapter;
    /**
     * Tracks shown in the list, in load order. Most readers cast entries to PlaylistDetailItem,
     * and refreshList may replace this reference with the list the API delivered.
     */
    private List playlistItems = new ArrayList();
    /**
     * Playlist being shown. Read it through playlistItem(), which substitutes an empty item while
     * this is null.
     */
    private VeltabexPlaylistItem playlistItem = null;

    private boolean isLoading = false;
    /**
     * Position of the track whose more button was tapped last. The track-mode options and the
     * favorite calls act on the entry at this index.
     */
    private int currentIndex = 0;
    /**
     * When true, a successful delete or unsubscribe neither broadcasts Type_Delete_Playlist nor
     * leaves the page.
     */
    private boolean skipNavigation = false;
    /**
     * Offset for the next fetchTracks call. It is 0 for the first load, and a pull from the end
     * sets it to the number of tracks held: after one full page it is 100, so the next request
     * starts at track 100.
     */
    private int pageOffset = 0;
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };
    /**
     * Chooses which options the shared dialog builds and how a choice is handled.
     * loadTrackFavorite sets it to true for a single track; loadPlaylistInfo sets it to false for
     * the playlist itself.
     */
    private boolean isPlaylistView = true;
    InputDialog3 newPlaylistDialog = null;
    MessageDialog deleteDialog = null;

    /**
     * Shared callback for every page request made by loadTracks.
     */
    VeltabexApi.ApiCallback trackListCallback = new VeltabexApi.ApiCallback() {
        @Override
        public void onError(Throwable e, int errorCode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed page keeps what was already loaded. The empty view shows only when
                    // nothing has arrived yet; otherwise the current list is rebound unchanged.
                    if (playlistItems == null || playlistItems.size() == 0) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                        listAdapter.setItems(playlistItems);
                        listAdapter.notifyDataSetChanged();
                    }
                    // Ends the pull-from-end spinner so the user can pull again.
                    listView.onRefreshComplete();
                    if (AppConfig.useMusicSourceDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
        }

        @Override
        public void onSuccess(List items) {
            // The loading view is dismissed on the thread that delivers the result, while
            // refreshList posts the list update itself to uiHandler.
            if (AppConfig.useMusicSourceDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            refreshList(items);
        }
    };

    /**
     * Wires views and the adapter that initView and addHeaderView2 create, so it has to run after
     * initView.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(itemClickListener);
        moreButton.setOnClickListener(itemClickListener);
        playButton.setOnClickListener(itemClickListener);
        playModeButton.setOnClickListener(itemClickListener);
        presetButton.setOnClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A pull from the end asks for the page after the tracks already held. When the
                // list is null, pageOffset keeps its previous value.
                if (playlistItems != null) {
                    pageOffset = playlistItems.size();
                }
                loadTracks();
            }
        });
        listAdapter.setItemListener(new PlaylistDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // List taps pass checkAlarm as true, so in alarm mode a tapped track is picked as
                // the alarm source instead of being played.
                playTrack(position, true);
            }
        });
        listAdapter.setMoreListener(new PlaylistDetailAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                // Ignores a repeat tap within 1000 ms, so each burst of taps starts only one
                // favorite lookup and one dialog.
                if (ThreadUtils2.isRapidClick(1000)) {
                    return;
                }
                // Stored before the lookup because loadItemDetail, showDlg and the option handlers
                // all read the track at this index.
                currentIndex = position;
                loadTrackFavorite();
            }
        });
    }

    /**
     * Routes taps on the title bar and header buttons, matching them by view identity.
     */
    private void onButtonClick(View v) {
        if (v == moreButton) {
            // Uses the same 1000 ms guard as the per-track more button, because loadPlaylistInfo
            // starts a network call and a dialog.
            if (ThreadUtils2.isRapidClick(1000)) return;
            loadPlaylistInfo();
        } else if (v == backButton) {
            if (AppConfig.useMusicSourceDialog) {
                dismissMusicSourceSpecialDialog();
            }
            // When nested inside a parent fragment, the page pops that parent's back stack;
            // otherwise it removes the activity's top fragment.
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
            }
        } else if (v == playButton) {
            // Play turns shuffle off and starts from the first track, skipping the alarm check.
            switchDlnaPlayMode(false);
            playTrack(0, false);
        } else if (v == playModeButton) {
            // With no tracks loaded there is nothing to shuffle, and Random.nextInt would throw
            // for a bound of zero.
            int size = playlistItems == null ? 0 : playlistItems.size();
            if (size <= 0) {
                return;
            }

            // shuffle play starts at a random track
            Random random = new Random();
            // The start index is uniform in [0, size): with 12 tracks it is any of 0 to 11.
            int playIndex = random.nextInt(size);
            switchDlnaPlayMode(true);
            playTrack(playIndex, false);
        } else if (v == presetButton) {
            presetAlbums();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appResources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this value is the one in effect when creation returns.
        enableListRefresh = false;
    }

    /**
     * Finds the page views, builds and attaches the list header, then fills the header from
     * playlistItem(). The adapter and the header views are created here, which is why bindSlots
     * depends on this method having run.
     */
    @Override
    public void initView() {
        titleText = cview.findViewById(R.id.vtitle);
        backButton = cview.findViewById(R.id.vback);
        moreButton = cview.findViewById(R.id.vmore);

        emptyLayout = cview.findViewById(R.id.emtpy_layout);
        emptyText = cview.findViewById(R.id.emtpy_textview);
        gridLayout = cview.findViewById(R.id.vgridlayout);
        listView = cview.findViewById(R.id.vlist);
        // Only pulling up from the end is enabled; that gesture is the paging trigger handled in
        // bindSlots.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        // The base page setup runs after listView is found and before the header is added.
        initPageView(cview);
        moreButton.setVisibility(View.VISIBLE);
        Drawable dMore = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.lpms_icon_header_more));
        ColorStateList selector = ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
        // The more icon is tinted with a two-color state list only when both the wrapped drawable
        // and the state list exist; otherwise the button keeps its layout background.
        if (selector != null && dMore != null) {
            Drawable tintresult = ResourceUtils.tintDrawable(dMore, selector);
            moreButton.setTextColor(selector);
            moreButton.setBackground(tintresult);
        }
        // A null playlist name is replaced by an empty string before it reaches the title.
        titleText.setText(((SortModel) playlistItem()).name == null ? "" : ((SortModel) playlistItem()).name);

        titleText.setEllipsize(TextUtils.TruncateAt.END);

        // The adapter is created and set on the list before the header is added, and it receives
        // this fragment as its second argument.
        listAdapter = new PlaylistDetailAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);

        // addHeaderView2 assigns the header fields that bindPlaylistHeader and the preset check
        // below use, so this order must stay.
        addHeaderView2();
        bindPlaylistHeader();

        // Uses INVISIBLE rather than GONE, so the hidden button still takes its space in the
        // header layout.
        if (AppConfig.hidePresetButton) {
            presetButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the header with a null parent and adds it to the inner ListView, so it scrolls with
     * the tracks. Every header field used elsewhere is assigned here.
     */
    private void addHeaderView2() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View header = layoutInflater.inflate(R.layout.item_header_album_tracks2, null);

        bgImage1 = header.findViewById(R.id.viconbg1);
        bgImage2 = header.findViewById(R.id.viconbg2);
        bgImage3 = header.findViewById(R.id.viconbg3);
        bgImage4 = header.findViewById(R.id.viconbg4);
        coverIcon1 = header.findViewById(R.id.vicon1);
        coverIcon2 = header.findViewById(R.id.vicon2);
        coverIcon3 = header.findViewById(R.id.vicon3);
        coverIcon4 = header.findViewById(R.id.vicon4);
        playButton = header.findViewById(R.id.vplay);
        playModeButton = header.findViewById(R.id.vplaymode);
        presetButton = header.findViewById(R.id.vpreset);
        ownerText = header.findViewById(R.id.vtxt1);
        trackCountText = header.findViewById(R.id.vtxt2);
        durationText = header.findViewById(R.id.vtxt3);
        visibilityText = header.findViewById(R.id.vtxt4);

        listView.getRefreshableView().addHeaderView(header);
    }

    /**
     * Fills the header from playlistItem(). Only the first four entries of image_large are used,
     * and a blank entry hides both its cover and its blurred background.
     */
    private void bindPlaylistHeader() {
        for (int i = 0; i < playlistItem().image_large.length; ++i) {
            String image = playlistItem().image_large[i];
            if (i == 0) {
                if (StringUtils.isBlank(image)) {
                    coverIcon1.setVisibility(View.GONE);
                    bgImage1.setVisibility(View.GONE);
                } else {
                    coverIcon1.setVisibility(View.VISIBLE);
                    bgImage1.setVisibility(View.VISIBLE);

                    // The small cover is cached on disk as the source image, with a placeholder
                    // shown while loading and on error.
                    GlideMgtUtil.loadStringRes(getContext(),coverIcon1, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build(), null);
                    // The background layer is sized to the screen width by the width_150 dimension
                    // and blurred. The blur radius drops by two for each layer: 10 for the first
                    // image, then 8, 6 and 4.
                    int h = (int)getResources().getDimension(R.dimen.width_150);
                    ImageLoadConfig.OverrideSize ovrSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, h);

                    GlideMgtUtil.loadStringRes(getContext(), bgImage1, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                    .setSkipMemoryCache(false).setAsBitmap(true)
                                    .setPlaceHolderResId(R.drawable.global_images)
                                    .setErrorResId(R.drawable.global_images)
                                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                    .setSize(ovrSize)
                                    .setBlur(true).setRadius(10).build(), null);
                }
            } else if (i == 1) {
                if (StringUtils.isBlank(image)) {
                    coverIcon2.setVisibility(View.GONE);
                    bgImage2.setVisibility(View.GONE);
                } else {
                    coverIcon2.setVisibility(View.VISIBLE);
                    bgImage2.setVisibility(View.VISIBLE);

                    GlideMgtUtil.loadStringRes(getContext(),coverIcon2, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build(), null);
                    int w = (int)getResources().getDimension(R.dimen.width_150);
                    ImageLoadConfig.OverrideSize ovrSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, w);

                    GlideMgtUtil.loadStringRes(getContext(), bgImage2, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(ovrSize)
                            .setBlur(true).setRadius(8).build(), null);
                }
            } else if (i == 2) {
                if (StringUtils.isBlank(image)) {
                    coverIcon3.setVisibility(View.GONE);
                    bgImage3.setVisibility(View.GONE);
                } else {
                    coverIcon3.setVisibility(View.VISIBLE);
                    bgImage3.setVisibility(View.VISIBLE);

                    GlideMgtUtil.loadStringRes(getContext(),coverIcon3, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build(), null);
                    int w = (int)getResources().getDimension(R.dimen.width_150);
                    ImageLoadConfig.OverrideSize ovrSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, w);

                    GlideMgtUtil.loadStringRes(getContext(), bgImage3, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(ovrSize)
                            .setBlur(true).setRadius(6).build(), null);

                }
            } else if (i == 3) {
                if (StringUtils.isBlank(image)) {
                    coverIcon4.setVisibility(View.GONE);
                    bgImage4.setVisibility(View.GONE);
                } else {
                    coverIcon4.setVisibility(View.VISIBLE);
                    bgImage4.setVisibility(View.VISIBLE);

                    GlideMgtUtil.loadStringRes(getContext(),coverIcon4, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build(), null);
                    int w = (int)getResources().getDimension(R.dimen.width_150);
                    ImageLoadConfig.OverrideSize ovrSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, w);

                    GlideMgtUtil.loadStringRes(getContext(), bgImage4, image, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(ovrSize)
                            .setBlur(true).setRadius(4).build(), null);
                }
            }
        }

        // The fixed "By " prefix is also used by showDlg for the artist line of the playlist
        // entry.
        ownerText.setText("By " + playlistItem().owner_name);

        int tracksTotal = 0;
        long duration = playlistItem().getDuration();
        // tracks_count is used only when it is non-blank and numeric: "42" shows 42 tracks, while
        // a blank value or "4x" shows 0.
        if (!StringUtils.isBlank(playlistItem().tracks_count)) {
            if (ByteStringUtils.isNumeric(playlistItem().tracks_count)) {
                tracksTotal = Integer.parseInt(playlistItem().tracks_count);
            }
        }
        trackCountText.setText(tracksTotal + " " + ResourceUtils.getString("veltabex_Tracks"));
        durationText.setText(TimeFormatUtils.formatDuration(duration));
        // Collaborative takes precedence over public, so a playlist with both flags shows as
        // collaborative; with neither flag it shows as private.
        if (playlistItem().is_collaborative) {
            visibilityText.setText(ResourceUtils.getString("veltabex_Collaborative"));
        } else if (playlistItem().is_public) {
            visibilityText.setText(ResourceUtils.getString("veltabex_Public"));
        } else {
            visibilityText.setText(ResourceUtils.getString("veltabex_Private"));
        }
    }

    /**
     * Never returns null. With no playlist set, it stores and returns an empty item whose
     * image_large is an empty array, so header loops and length checks need no null check. Later
     * calls get that same placeholder.
     */
    public VeltabexPlaylistItem playlistItem() {
        if (playlistItem == null) {
            playlistItem = new VeltabexPlaylistItem();
            playlistItem().image_large = new String[0];
        }
        return playlistItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_playlist_detail;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    protected void onAnimationFinished() {
        // The first page is requested 100 ms after the enter animation ends, with pageOffset still
        // at 0.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTracks();
            }
        }, 100);
    }

    /**
     * Rebuilds moptionList from scratch for the current dialog mode, and builds nothing when the
     * base class reports no more-dialog.
     */
    @Override
    public void initOptionList() {
        if (!hasMoreDialog()) {
            return;
        }
        if (moptionList != null) {
            moptionList.clear();
        }
        if (isPlaylistView) {
            buildSongOptions();
        } else {
            addAlbumOptions();
        }
    }

    /**
     * Builds the track options. Each is identified by option_Type, not by position: 3 toggles the
     * favorite, 4 adds to a playlist, 5 plays next, 6 shows the artist, 7 shows the album. Types 4
     * and 5 can be left out, so positions shift, but handlePlaylistOption still matches by type.
     */
    @Override
    public void buildSongOptions() {
        SongOptionItem option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 3;
        // isFavorite comes from the lookup that ran just before the dialog opened.
        if (isFavorite) {
            option.icon_ID = R.drawable.icon_option0;
            option.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites");
        } else {
            option.icon_ID = R.drawable.icon_option1;
            option.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites");
        }
        moptionList.add(option);

        // Adding to playlists is not offered when the shown playlist belongs to the current user.
        if (!isOwnPlaylist()) {
            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 4;
            option.icon_ID = R.drawable.icon_option2;
            option.strTitle = ResourceUtils.getString("veltabex_Add_to_Playlists");
            moptionList.add(option);
        }

        // "Play next" appears only outside alarm mode and when VeltabexHelper reports version 15
        // support. It is enabled only when the current device's DLNA play medium lists
        // SONGLIST-NETWORK or SONGLIST-LOCAL.
        if (!bAlarmMode && VeltabexHelper.INSTANCE.isVersion15Supported()) {
            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 5;
            option.icon_ID = R.drawable.icon_option3;
            option.strTitle = ResourceUtils.getString("veltabex_Play_next");
            final DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null
                    && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                    || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
                option.bEnable = true;
            } else {
                option.bEnable = false;
            }
            moptionList.add(option);
        }

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 6;
        option.icon_ID = R.drawable.icon_option4_an;
        option.strTitle = ResourceUtils.getString("veltabex_See_Artist");
        moptionList.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 7;
        option.icon_ID = R.drawable.icon_option5_an;
        option.strTitle = ResourceUtils.getString("veltabex_See_Album");
        moptionList.add(option);
    }

    /**
     * Builds the playlist-level options. For the owner, types 3, 4 and 5 are rename, visibility
     * and delete. For anyone else, a single type 3 toggles the subscription and is labelled from
     * isFavorite. handleOwnerOption repeats the ownership test, so it reads these codes the same
     * way.
     */
    private void addAlbumOptions() {
        SongOptionItem option;
        if (isOwnPlaylist()) {
            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 3;
            option.icon_ID = R.drawable.sourcemanage_qobue_031_selected;
            option.strTitle = ResourceUtils.getString("veltabex_Edit_name_of_playlist");
            moptionList.add(option);

            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 4;
            option.icon_ID = R.drawable.sourcemanage_qobue_032_selected;
            option.strTitle = ResourceUtils.getString("veltabex_Edit_confidentiality");
            moptionList.add(option);

            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 5;
            option.icon_ID = R.drawable.sourcemanage_qobue_033_selected;
            option.strTitle = ResourceUtils.getString("veltabex_Delete");
            moptionList.add(option);
        } else {
            option = new SongOptionItem();
            option.bVisible = true;
            option.bEnable = true;
            option.option_Type = 3;
            if (isFavorite) {
                option.icon_ID = R.drawable.intercome_intercomhome_007a;
                option.strTitle = ResourceUtils.getString("veltabex_Unsubscribe");
            } else {
                option.icon_ID = R.drawable.intercome_intercomhome_008a;
                option.strTitle = ResourceUtils.getString("veltabex_Subscribe");
            }
            moptionList.add(option);
        }
    }

    /**
     * Opens the shared options dialog at the bottom of the screen. In track mode, every loaded
     * track is converted for the dialog header and the one at currentIndex is selected. In
     * playlist mode, one entry describes the playlist, using its first image or an empty URL.
     */
    @Override
    protected void showDlg(View v) {
        List<AlbumInfo> list = new ArrayList<>();
        if (isPlaylistView) {
            for (int i = 0; i < playlistItems.size(); i++) {
                PlaylistDetailItem playlistDetailItem = (PlaylistDetailItem) playlistItems.get(i);
                AlbumInfo albumInfo = playlistDetailItem.convertAlbums(playlistDetailItem);
                albumInfo.title = playlistDetailItem.title;
                albumInfo.album = playlistDetailItem.album_title;
                list.add(albumInfo);
            }
            setAlbumInfos(list, currentIndex);
        } else {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.title = ((SortModel) playlistItem()).name;
            albumInfo.artist = "By " + playlistItem().owner_name;
            albumInfo.albumArtURI = playlistItem().image_large.length > 0 ? playlistItem().image_large[0] : "";
            list.add(albumInfo);
            setAlbumInfos(list, 0);
        }
        // The options are rebuilt after the favorite flag is passed on and before they go to the
        // dialog, so the labels match the lookup that just finished.
        setWiiMFavorite(isPlaylistView);
        initOptionList();
        dlgSongOptions.setVisibleOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dlgSongOptions.setCancelListener(new SongOptionsDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Clearing bShowDlg makes any lookup reply still in flight return without opening
                // the dialog again.
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });
        dlgSongOptions.setItemListener(new SongOptionsDialog.OptionClickListener() {
            @Override
            public void onItemClick2(int position, List list) {
                // The choice is dispatched on the current mode. Both handlers index moptionList,
                // which still holds the options the dialog shows.
                bShowDlg = false;
                if (isPlaylistView) {
                    handlePlaylistOption(position);
                } else {
                    handleOwnerOption(position);
                }
                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Handles a track-mode choice by option_Type. Types 4, 6 and 7 read the track at currentIndex,
     * while type 5 queues the whole playlist through its tracks URL.
     */
    private void handlePlaylistOption(int optionIndex) {
        SongOptionItem option = moptionList.get(optionIndex);
        if (option.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (option.option_Type == 4) {
            // Add to playlist: the management activity gets the track's title and artist along
            // with the shown playlist's id, plus a one-element track list holding the chosen
            // track's id and title.
            Intent intent = new Intent(getActivity(), TabVeltabexMgtActivity.class);
            PlaylistDetailItem playlistDetailItem = (PlaylistDetailItem) playlistItems.get(currentIndex);
            VeltabexNewReleasesItem data = new VeltabexNewReleasesItem();
            data.artist_name = playlistDetailItem.album_artist_name;
            data.title = playlistDetailItem.title;
            data.id = ((AlbumInfo) playlistItem()).id;
            NewReleaseDetailTracks tracksDetail = new NewReleaseDetailTracks();
            tracksDetail.id = playlistDetailItem.id;
            tracksDetail.title = playlistDetailItem.title;
            NewReleaseDetailTracks[] tracks = {tracksDetail};
            intent.putExtra("TabVeltabexMgtActivity_data_item", data);
            intent.putExtra("TabVeltabexMgtActivity_tracks", (Serializable) Arrays.asList(tracks));
            startActivity(intent);
        } else if (option.option_Type == 5) {
            // Play next: the queue source is reset and pointed at the playlist tracks URL at the
            // player's current quality, then handed on through addToPlayNext with the chosen
            // option.
            queueSourceItem.clear(queueSourceItem);
            queueSourceItem.Name = "CurrentQueue";
            queueSourceItem.Source = "Veltabex";
            queueSourceItem.SearchUrl = VeltabexApiUrls.playlistUrl(0, 500, ((AlbumInfo) playlistItem()).id, "tracks");
            queueSourceItem.isRadio = false;
            queueSourceItem.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
            addToPlayNext(option);
        } else if (option.option_Type == 6) {
            // Showing the artist needs only the chosen track's album artist name and id.
            PlaylistDetailItem playlistDetailItem = (PlaylistDetailItem) playlistItems.get(currentIndex);
            VeltabexNewReleasesItem data = new VeltabexNewReleasesItem();
            data.artist_name = playlistDetailItem.album_artist_name;
            data.artist_id = playlistDetailItem.album_artist_id;
            VeltabexPlayHelper.INSTANCE.openNewRelease(this, data);
        } else if (option.option_Type == 7) {
            PlaylistDetailItem playlistDetailItem = (PlaylistDetailItem) playlistItems.get(currentIndex);
            VeltabexNewReleasesItem items = playlistDetailItem.coverReleaseItem(playlistDetailItem);
            items.itemType = 2;
            FragVeltabexDetail fragment = new FragVeltabexDetail();
            fragment.setCurrentItem(items);
            // When nested, the album page opens inside the parent fragment; otherwise it replaces
            // the activity's vfrag container.
            if (getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
            } else {
                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }

    /**
     * After the base handling, a fragment-hide menu message refreshes the adapter through
     * uiHandler. The null checks cover a message that arrives before initView has created the
     * adapter.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject item = (MessageMenuObject) data;
            if (item.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uiHandler == null) {
                    return;
                }
                if (listAdapter == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Starts the track-mode flow: marks the dialog as wanted, shows the loading view in the
     * configured style, then asks whether the track at currentIndex is a favorite.
     */
    @Override
    protected void loadTrackFavorite() {
        isPlaylistView = true;
        bShowDlg = true;
        if (AppConfig.useMusicSourceDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        loadItemDetail("track");
    }

    /**
     * Finds out whether the entry at currentIndex is a favorite, then opens the dialog. If there
     * is nothing to ask about, because the index is past the end or the id is empty, it skips the
     * request and opens the dialog with isFavorite false.
     */
    private void loadItemDetail(String type) {
        String itemId = "";
        if (playlistItems != null && playlistItems.size() > currentIndex) {
            AlbumInfo graphicItem = (VeltabexBaseItem) playlistItems.get(currentIndex);
            if (graphicItem != null) {
                itemId = graphicItem.id;
            }
        }
        if (TextUtils.isEmpty(itemId)) {
            if (AppConfig.useMusicSourceDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            // When bShowDlg is false the dialog is no longer wanted, so only the loading view is
            // cleared.
            if (!bShowDlg) return;
            isFavorite = false;
            showDlg(cview);
            return;
        }
        // Both replies are posted to uiHandler because they touch views. A failed lookup counts as
        // not a favorite, so the dialog still opens.
        VeltabexApi.fetchItemDetail(type, itemId, new VeltabexApi.ItemDetailCallback() {
            @Override
            public void onError(Exception e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useMusicSourceDialog) {
                            dismissMusicSourceSpecialDialog();
                        } else {
                            dismissLoadingView();
                        }
                        if (!bShowDlg) return;
                        isFavorite = false;

                        showDlg(cview);
                    }
                });
            }

            @Override
            public void onResult(boolean isFav) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useMusicSourceDialog) {
                            dismissMusicSourceSpecialDialog();
                        } else {
                            dismissLoadingView();
                        }
                        if (!bShowDlg) return;
                        isFavorite = isFav;

                        showDlg(cview);
                    }
                });
            }
        });
    }

    /**
     * Handles a playlist-mode choice. For the owner, types 3, 4 and 5 open rename, visibility and
     * delete. For anyone else, type 3 asks to confirm removal when isFavorite is set and
     * subscribes otherwise.
     */
    private void handleOwnerOption(int optionIndex) {
        SongOptionItem option = moptionList.get(optionIndex);

        String userName = "";
        String userId = "";
        VeltabexUserInfo userInfo = AuthUrlBuilder.getCurrentUser();
        if (userInfo != null) {
            userName = userInfo.getUserName();
            userId = userInfo.getUserId();
        }
        // Same ownership test as isOwnPlaylist, so the type codes line up with the list
        // addAlbumOptions built.
        if (isOwnPlaylist()) {
            if (option.option_Type == 3) {
                showRenameDialog();
            } else if (option.option_Type == 4) {
                showVisibilityDialog();
            } else if (option.option_Type == 5) {
                showDeleteDialog();
            }
        } else {
            if (option.option_Type == 3) {
                if (isFavorite) {
                    showDeleteDialog();
                } else {
                    subscribePlaylist();
                }
            }
        }
    }

    /**
     * Playlist-mode lookup: fetches the user's favorites and sets isFavorite when the shown
     * playlist is among them, then opens the dialog. bShowDlg is checked before posting, so an
     * unwanted reply posts nothing.
     */
    private void checkFavoriteStatus() {
        VeltabexApi.fetchFavoriteStatus(false, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
                if (!bShowDlg) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;
                        if (AppConfig.useMusicSourceDialog) {
                            dismissMusicSourceSpecialDialog();
                        } else {
                            dismissLoadingView();
                        }
                        showDlg(cview);
                    }
                });
            }

            @Override
            public void onSuccess(final List items) {
                if (!bShowDlg) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only entries that are VeltabexPlaylistItem and carry this playlist's id
                        // count as a match.
                        if (containsPlaylist(items)) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }
                        if (AppConfig.useMusicSourceDialog) {
                            dismissMusicSourceSpecialDialog();
                        } else {
                            dismissLoadingView();
                        }
                        showDlg(cview);
                    }
                });
            }
        });
    }

    /**
     * Returns false for a null or empty list and for an empty playlist id. Only VeltabexPlaylistItem
     * entries are compared, by exact id equality.
     */
    private boolean containsPlaylist(List favorites) {
        if (favorites != null && favorites.size() > 0) {
            // Reads the field directly, so the check does not create the placeholder item that
            // playlistItem() would.
            String id = playlistItem != null ? ((AlbumInfo) playlistItem).id : "";
            if (TextUtils.isEmpty(id)) {
                return false;
            }

            int size = favorites.size();
            for (int i = 0; i < size; i++) {
                VeltabexBaseItem item = (VeltabexBaseItem) favorites.get(i);
                if (item instanceof VeltabexPlaylistItem) {
                    if (id.equals(((VeltabexPlaylistItem) item).id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false when there is no playlist item, no current user, or an empty user name or id.
     * Otherwise an exact match on the owner name or the owner id counts as ownership.
     */
    private boolean isOwnPlaylist() {
        VeltabexUserInfo userInfo = AuthUrlBuilder.getCurrentUser();
        if (playlistItem == null || userInfo == null
                || TextUtils.isEmpty(userInfo.getUserName())
                || TextUtils.isEmpty(userInfo.getUserId())) {
            return false;
        }

        // Matching either field is enough, so an equal owner name alone makes the playlist count
        // as the user's own.
        return userInfo.getUserName().equals(playlistItem().owner_name)
                || userInfo.getUserId().equals(playlistItem().owner_id);
    }

    /**
     * Builds a preset from the loaded tracks and does nothing when none are loaded. Only
     * PlaylistDetailItem entries become albums, and each is tagged with the playlist name.
     */
    private void presetAlbums() {
        List albums = playlistItems;
        if (albums == null || albums.size() <= 0) {
            return;
        }

        List<AlbumInfo> new_albums = new ArrayList<>();
        for (int i = 0; i < playlistItems.size(); ++i) {
            VeltabexBaseItem item = (VeltabexBaseItem) playlistItems.get(i);
            AlbumInfo albumInfo = new AlbumInfo();
            if (item instanceof PlaylistDetailItem) {
                albumInfo = ((PlaylistDetailItem) playlistItems.get(i)).convertAlbums((VeltabexBaseItem) playlistItems.get(i));
                albumInfo.album = ((SortModel) playlistItem()).name;
                // AlbumId is set only when the playlist id is numeric: "12345" is assigned, while
                // an id with letters leaves AlbumId unset.
                if (ByteStringUtils.isNumeric(((AlbumInfo) playlistItem()).id)) {
                    albumInfo.AlbumId = ((AlbumInfo) playlistItem()).id;
                }
                new_albums.add(albumInfo);
            }
        }

        // The search id, the page fields and the URL are zero or empty. The playlist is identified
        // by searchUrl, which adjustUrlScheme adapts to the current device.
        PresetModeItem itemAction = new PresetModeItem();
        itemAction.activity = getActivity();
        itemAction.parent = cview;
        itemAction.search_id = 0;
        itemAction.Url = "";
        itemAction.search_page = 0;
        itemAction.page_count = 0;
        itemAction.albumlist = new_albums;
        itemAction.sourceType = "Veltabex";
        itemAction.Metadata = null;
        itemAction.isRadio = false;
        itemAction.title = ((SortModel) playlistItem()).name;
        itemAction.strImgUrl = playlistItem().image_large.length > 0 ? playlistItem().image_large[0] : "";
        itemAction.queueName = ((SortModel) playlistItem()).name;
        itemAction.searchUrl = VeltabexHelper.INSTANCE.adjustUrlScheme(WAApplication.instance.currentDevice, VeltabexApiUrls.playlistUrl(0, 500, ((AlbumInfo) playlistItem()).id, "tracks"));

        doPresetAlbums(itemAction);
    }

    /**
     * Plays the track at index, or picks it as an alarm source. The index must be within
     * playlistItems; only an empty list is rejected here.
     */
    private void playTrack(int index, boolean checkAlarm) {
        if (playlistItems == null || playlistItems.size() <= 0) {
            return;
        }

        SourceItemBase sourceItemBase = new SourceItemBase();
        VeltabexBaseItem item = (VeltabexBaseItem) playlistItems.get(index);

        String title = ((SortModel) playlistItem()).name;
        if (item instanceof PlaylistDetailItem) {
            PlaylistDetailItem veltabexTracksItem = (PlaylistDetailItem) item;
            sourceItemBase.PicUrl = veltabexTracksItem.album_image_large;
            title += "-" + veltabexTracksItem.title;

            // A track not marked displayable is refused with a tip naming it, before both alarm
            // selection and playback.
            if (!((PlaylistDetailItem) item).displayable) {
                String detail = ResourceUtils.getString("veltabex_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
                detail = String.format(detail, veltabexTracksItem.title);
                WAApplication.instance.showDialogTip(getActivity(), true, detail);
                return;
            }
        }

        sourceItemBase.Source = "Veltabex";
        sourceItemBase.Name = ((SortModel) playlistItem()).name;
        sourceItemBase.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
        sourceItemBase.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
        sourceItemBase.SearchUrl = VeltabexApiUrls.playlistUrl(0, 500, ((AlbumInfo) playlistItem()).id, "tracks");
        // LastPlayIndex is one-based: tapping the third track (index 2) stores "3".
        sourceItemBase.LastPlayIndex = String.valueOf(index + 1);

        // Only list taps pass checkAlarm as true. In alarm mode the source is handed over under
        // the name playlist-track, for example "Road-Intro", and nothing is played.
        if (bAlarmMode && checkAlarm) {
            sourceItemBase.Name = title;
            selectAlarmTrack(sourceItemBase);
            return;
        }

        // Builds one empty AlbumInfo per loaded track, so the list length equals the track count
        // that playSourceList gets together with the zero-based index.
        List<AlbumInfo> albums = new ArrayList<>();
        for (int i = 0; i < playlistItems.size(); ++i) {
            AlbumInfo albumInfo = new AlbumInfo();
            albums.add(albumInfo);
        }

        // Logs the playlist as recently played before the queue starts.
        Analytics.getInstance().logEvent("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createVeltabexList(playlistItem, sourceItemBase.SearchUrl));
        PlaybackQueueHelper.playSourceList(sourceItemBase, albums, index);
        withWaiting3sShowing();
    }

    // appends only the tracks that are not in the list yet
    private void filterList(List items) {
        // Each new PlaylistDetailItem is compared by id with every held entry. Held entries with
        // an empty id never match, and items of any other type in the batch are dropped. With held
        // ids A and B, a batch of A and C appends only C. Entries in one batch are compared with
        // the held list, not with each other.
        List<VeltabexBaseItem> tmp = new ArrayList<>();
        int size = items.size();
        int cacheSize = 0;
        boolean isRepeat = false;
        for (int i = 0; i < size; i++) {
            VeltabexBaseItem item = (VeltabexBaseItem) items.get(i);
            if (item instanceof PlaylistDetailItem) {
                isRepeat = false;
                cacheSize = playlistItems.size();
                for (int j = 0; j < cacheSize; j++) {
                    VeltabexBaseItem itemCache = (VeltabexBaseItem) playlistItems.get(j);
                    if (itemCache instanceof PlaylistDetailItem) {
                        if (!TextUtils.isEmpty(((AlbumInfo) itemCache).id)) {
                            if (((AlbumInfo) itemCache).id.equals(((PlaylistDetailItem) item).id)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    }
                }
                if (!isRepeat) {
                    tmp.add(item);
                }
            }
        }
        // New tracks go to the end, so the order already shown is kept.
        playlistItems.addAll(tmp);
    }

    /**
     * Shows or hides the empty-state panel, resetting its message text each time it is shown.
     */
    private void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String emptystr = ResourceUtils.getString("");

            emptyText.setText(emptystr);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the playlist-mode flow from the header more button. The dialog will describe the
     * playlist itself, and its favorite flag comes from the favorites list rather than from a
     * single-item lookup.
     */
    private void loadPlaylistInfo() {
        isPlaylistView = false;
        bShowDlg = true;
        if (AppConfig.useMusicSourceDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        checkFavoriteStatus();
    }

    /**
     * Requests up to 100 tracks starting at pageOffset; trackListCallback reports the outcome. The
     * empty view is hidden while the request runs, and the callback or refreshList decides whether
     * it comes back.
     */
    private void loadTracks() {
        setEmptyVisible(false);
        if (AppConfig.useMusicSourceDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        VeltabexApi.fetchTracks("tracks", ((AlbumInfo) playlistItem()).id,
                pageOffset, 100, trackListCallback);
    }

    /**
     * Track mode adds the track at currentIndex as "track_ids"; playlist mode adds the playlist as
     * "album_ids". The tip keeps the item name's case and lowercases the rest: for "Intro" it
     * starts with "Intro " and continues with the lowercased added-to and favorites strings.
     */
    private void addToFavorites() {
        String itemId;
        String title;
        String type = "";
        if (isPlaylistView) {
            AlbumInfo playlistDetailItem = (PlaylistDetailItem) playlistItems.get(currentIndex);
            itemId = playlistDetailItem.id;
            title = playlistDetailItem.title;
            type = "track_ids";
        } else {
            itemId = ((AlbumInfo) playlistItem()).id;
            title = ((SortModel) playlistItem()).name;
            type = "album_ids";
        }
        final String name = title;
        VeltabexApi.addFavorite(type, itemId, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
                if (uiHandler == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String detail = name + " " + ResourceUtils.getString("veltabex_Added_failed").toLowerCase();
                        WAApplication.instance.showDialogTip(getActivity(), true, detail);
                    }
                });
            }

            @Override
            public void onSuccess(List items) {
                if (uiHandler == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String added = ResourceUtils.getString("veltabex_added_to");
                        String favorites = ResourceUtils.getString("veltabex_Favorites");
                        String detail = name + " " + (added + " " + favorites).toLowerCase();
                        WAApplication.instance.showDialogTip(getActivity(), true, detail);
                    }
                });
            }
        });
    }

    /**
     * Picks the id and type exactly as addToFavorites does, from isPlaylistView and currentIndex.
     */
    private void removeFromFavorites() {
        String itemId;
        String type;
        if (isPlaylistView) {
            PlaylistDetailItem playlistDetailItem = (PlaylistDetailItem) playlistItems.get(currentIndex);
            itemId = playlistDetailItem.id;
            type = "track_ids";
        } else {
            itemId = ((AlbumInfo) playlistItem()).id;
            type = "album_ids";
        }
        VeltabexApi.removeFavorite(type, itemId, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
            }

            @Override
            public void onSuccess(List items) {
            }
        });
    }

    /**
     * Asks for a new playlist name in an empty field. Confirming with blank text only closes the
     * dialog. Otherwise the name is sent with the current public and collaborative flags
     * unchanged.
     */
    private void showRenameDialog() {
        newPlaylistDialog = new InputDialog3(getActivity(), R.style.CustomDialog);
        newPlaylistDialog.setTitleText(ResourceUtils.getString("veltabex_New_playlist"));
        newPlaylistDialog.setMessageText(ResourceUtils.getString("veltabex_Enter_a_name_for_this_playlist"));
        newPlaylistDialog.setInitialText("");
        newPlaylistDialog.setCancelStyle(ResourceUtils.getString("veltabex_Cancel"), ThemeColors.selectedTextColor);
        newPlaylistDialog.setConfirmStyle(ResourceUtils.getString("veltabex_Save"), ThemeColors.selectedTextColor);
        newPlaylistDialog.setConfirmEnabled(true);
        newPlaylistDialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String text) {
                newPlaylistDialog.dismiss();
                if (StringUtils.isBlank(text)) {
                    return;
                }

                updatePlaylist(text, playlistItem().is_public, playlistItem().is_collaborative);
            }

            @Override
            public void onCancel() {
                newPlaylistDialog.dismiss();
            }
        });
        newPlaylistDialog.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button confirmButton) {
            }
        });
        newPlaylistDialog.show();
    }

    /**
     * Sends the edit for the shown playlist. PlaylistEditCallback takes isCollaborative before
     * isPublic, the reverse of this method's parameters, so the two must not be swapped when the
     * call is changed.
     */
    private void updatePlaylist(final String name, final boolean isPublic, final boolean isCollaborative) {
        VeltabexApi.updatePlaylist(((AlbumInfo) playlistItem()).id,
                name, isPublic, isCollaborative, new PlaylistEditCallback(this, name, isCollaborative, isPublic));
    }

    /**
     * Lets the owner pick one visibility. Each choice keeps the current name and sends one flag
     * pair: Private as (public false, collaborative false), Public as (true, false), Collaborative
     * as (false, true).
     */
    private void showVisibilityDialog() {
        ActionSheetDialog builder = new ActionSheetDialog(getActivity())
                .builder().setCancelable(true).setCancelTextColor(appResources.getColor(R.color.color_44a1dc)).setCanceledOnTouchOutside(true);
        builder.setTitle("");
        builder.setCancelText(ResourceUtils.getString("veltabex_Cancel"));
        builder.addSheetItem(ResourceUtils.getString("veltabex_Private"), appResources.getColor(R.color.color_44a1dc),
                new ActionSheetDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int pos) {
                        updatePlaylist(((SortModel) playlistItem()).name, false, false);
                    }
                });
        builder.addSheetItem(ResourceUtils.getString("veltabex_Public"), appResources.getColor(R.color.color_44a1dc),
                new ActionSheetDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int pos) {
                        updatePlaylist(((SortModel) playlistItem()).name, true, false);
                    }
                });
        builder.addSheetItem(ResourceUtils.getString("veltabex_Collaborative"), appResources.getColor(R.color.color_44a1dc),
                new ActionSheetDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int pos) {
                        updatePlaylist(((SortModel) playlistItem()).name, false, true);
                    }
                });

        builder.show();
    }

    /**
     * Confirms removal before acting. Any confirmation already showing is closed first, so only
     * one exists at a time.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        int deleteId = ThemeColors.selectedTextColor;

        deleteDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        deleteDialog.show();
        deleteDialog.setTitleText(ResourceUtils.getString("veltabex_Please_note"));
        deleteDialog.setMessageText(ResourceUtils.getString("veltabex_Are_you_sure_want_to_delete_this_playlist_"));
        deleteDialog.setCancelButtonTextWithColor(ResourceUtils.getString("veltabex_Cancel"), deleteId);
        deleteDialog.setOptionTextWithColor(ResourceUtils.getString("veltabex_Delete"), deleteId);
        deleteDialog.setTwoButtonMode(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                deleteDialog.dismiss();
                // Ownership is checked again on confirm: the owner's playlist is deleted, while
                // someone else's subscribed playlist is unsubscribed.
                if (isOwnPlaylist()) {
                    deletePlaylist();
                } else {
                    unsubscribePlaylist();
                }
            }

            @Override
            public void onCancelClick() {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * On success, unless skipNavigation is set, observers are told a playlist was deleted and the
     * page closes the same way the back button closes it.
     */
    private void deletePlaylist() {
        VeltabexApi.deletePlaylist(((AlbumInfo) playlistItem()).id, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
            }

            @Override
            public void onSuccess(List items) {
                if (!skipNavigation) {
                    MessageItem msgItem = new MessageItem(MessageType.Type_Delete_Playlist);
                    VeltabexObervableInstaller.me().notifyVeltabexStatus(msgItem);
                    if (AppConfig.useMusicSourceDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Follows the shown playlist; on success, a tip naming it is posted to uiHandler.
     */
    private void subscribePlaylist() {
        VeltabexApi.subscribePlaylist(((AlbumInfo) playlistItem()).id, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
            }

            @Override
            public void onSuccess(List items) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = ((SortModel) playlistItem()).name + " " + ResourceUtils.getString("veltabex_has_been_subscription");
                        WAApplication.instance.showDialogTip(getActivity(), true, message);
                    }
                });
            }
        });
    }

    /**
     * Same success path as deletePlaylist, including the Type_Delete_Playlist message and leaving
     * the page.
     */
    private void unsubscribePlaylist() {
        VeltabexApi.unsubscribePlaylist(((AlbumInfo) playlistItem()).id, new VeltabexApi.ApiCallback() {
            @Override
            public void onError(Throwable e, int errorCode) {
            }

            @Override
            public void onSuccess(List items) {
                if (!skipNavigation) {
                    MessageItem msgItem = new MessageItem(MessageType.Type_Delete_Playlist);
                    VeltabexObervableInstaller.me().notifyVeltabexStatus(msgItem);
                    if (AppConfig.useMusicSourceDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Applies one page on uiHandler. The first non-empty page becomes playlistItems itself, and
     * later pages go through filterList. An empty page shows the empty view when pageOffset is 0;
     * when pageOffset is above 0, the list stays visible.
     */
    private void refreshList(final List items) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if ((items != null && items.size() > 0) || (pageOffset != 0)) {
                    setEmptyVisible(false);

                    if (playlistItems != null && playlistItems.size() > 0) {
                        filterList(items);
                    } else {
                        playlistItems = items;
                    }
                } else {
                    setEmptyVisible(true);
                }
                // The adapter is rebound in every case, including when the empty view is shown.
                listAdapter.setItems(playlistItems);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

}
