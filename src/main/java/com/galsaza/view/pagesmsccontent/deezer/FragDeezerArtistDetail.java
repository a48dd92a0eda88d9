/*
 * Shows one Deezer artist's detail page: a header with the artist's name and picture, an Artist
 * Mix button, and three preview sections for top tracks, albums and similar artists. The artist
 * entry is handed in through setArtistEntry, and onResume fetches its full content by url when it
 * has none yet, using a callback that retries failed fetches. onArtistDetailLoaded sorts the
 * returned sub-entries by id pattern into the track, album, similar-artist and mix slots, and each
 * section is then filled after a short handler delay. Taps on previews or See all buttons push a
 * new fragment, while taps on a track or on the mix button either start playback or, in alarm
 * mode, pick alarm music. The options dialog comes from the base class, and a favorite-state fetch
 * refreshes it only while it still belongs to the same item.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.AccountManager;
import account.DeezerApi;
import account.LayoutDimens;
import app.alarm2.AlarmMusicHelper;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;
import logging.Logger2;
import analytics.Analytics;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import hf.AdapterListeners;
import hf.AlbumAdapter;
import hf.StreamTrackAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 单个Artist的详情页
 *
 * @ClassName: FragDeezerArtistDetail
 */
public class FragDeezerArtistDetail extends FragDeezerBase {

    /**
     * Header bar; initView finds it and forces it visible.
     */
    View headerView;
    private TextView headerTitle;
    private Button backButton;
    private Button moreButton;

    /**
     * Large header area, whose height initView sets to the app's menuMarginTop. It holds the track
     * image backdrop (filled from the first top track), the round artist image and the Artist Mix
     * button.
     */
    private RelativeLayout artistHeaderLayout = null;
    private ImageView trackImage = null;
    private RoundImageView artistImage = null;
    private Button artistMixButton = null;

    /**
     * Albums sub-entry found in the loaded detail. Its content fills albumsGrid, and See all
     * passes the whole entry to the albums page.
     */
    private DeezerEntry albumsEntry = null;
    private LinearLayout albumsLayout = null;
    private Button albumsButton = null;
    private TextView albumsTitle = null;
    private ExpendGridView albumsGrid = null;
    private AlbumAdapter albumsAdapter = null;
    private TextView emptyAlbums = null;

    /**
     * Similar-artists sub-entry. It fills similarGrid and is passed on by its See all button.
     */
    private DeezerEntry similarEntry = null;
    private LinearLayout similarLayout = null;
    private Button similarButton = null;
    private TextView similarTitle = null;
    private ExpendGridView similarGrid = null;
    private AlbumAdapter similarAdapter = null;
    private TextView emptySimilar = null;

    /**
     * Top-tracks sub-entry. Its title and url also name the playback source when a track row is
     * tapped.
     */
    private DeezerEntry topTracksEntry = null;
    private LinearLayout tracksLayout = null;
    private Button tracksButton = null;
    private TextView tracksTitle = null;
    private ExpendListView tracksList = null;
    private StreamTrackAdapter tracksAdapter = null;
    private TextView emptyTracks = null;

    /**
     * Sub-entry whose id matches artist:<digits>. While it is null the Artist Mix button is
     * hidden.
     */
    private DeezerEntry artistMixEntry = null;

    /**
     * Artist being shown. It is first set by setArtistEntry, then replaced by the fetched entry
     * that carries content.
     */
    private DeezerEntry artistEntry = null;

    private int pageIndex;
    /**
     * One listener shared by the back, more, Artist Mix and three See all buttons; it tells them
     * apart by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // When nested in a parent fragment, pop that parent's back stack; otherwise pop
                // the top fragment at activity level.
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            } else if (v == moreButton) {
                showEntryOptions(artistEntry);
            } else if (v == artistMixButton) {
                // Guards the case where no mix entry was found in the loaded detail.
                if (artistMixEntry == null)
                    return;
                // The source item describes what to play: the artist title as name, Deezer as
                // source, the mix url as lookup address, plus the user name when someone is logged
                // in.
                SourceItemBase sibase = new SourceItemBase();
                sibase.Name = artistEntry.title;

                if (AccountManager.getInstance().getCurrentUser() != null) {
                    sibase.userID = AccountManager.getInstance().getCurrentUser().user_name;
                }

                sibase.Source = "Deezer";
                sibase.SearchUrl = artistMixEntry.url;

                // Alarm mode plays nothing. It stores LastPlayIndex "1" with a single placeholder
                // AlbumInfo and hands both to the alarm music picker.
                if (bAlarmMode) {
                    sibase.LastPlayIndex = "" + 1;
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), sibase, Arrays.asList(new AlbumInfo()));
                } else {
                    // Records the event with a play list built for index 0, then plays the source
                    // from index 0 and shows a loading overlay.
                    Analytics.getInstance().trackEvent("Recently played", "favorite", createPlayMusicList(0));
                    PlaybackQueueHelper.playSourceList(sibase, Arrays.asList(new AlbumInfo()), 0);
                    showLoadingOverlay(true);
                }
            } else if (v == tracksButton) {
                // Top-tracks page: the title is upper-cased, and the page gets both the tracks
                // entry and the artist entry as its source.
                FragDeezerTracks frag = new FragDeezerTracks();
                frag.setShowHeader(true);
                frag.setTitle(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
                frag.setCurrentEntry(topTracksEntry);
                frag.setSourceEntry(artistEntry);

                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if (v == albumsButton) {
                // Albums page, opened with the albums sub-entry stored by loadAlbums.
                FragDeezerAlbums frag = new FragDeezerAlbums();
                frag.setShowHeader(true);
                frag.setTitle(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Albums").toUpperCase());
                frag.setEntry(albumsEntry);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if (v == similarButton) {
                // Similar-artists page, opened with the entry stored by loadSimilarArtists.
                FragDeezerArtists frag = new FragDeezerArtists();
                frag.setShowHeader(true);
                frag.setTitle(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Similar_Artists").toUpperCase());
                frag.setEntry(similarEntry);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        }
    };

    /**
     * 展示一个媒体资源的选项
     *
     * @param tarEntry
     */
    private void showEntryOptions(DeezerEntry tarEntry) {
        // Only entries with at least one action get a dialog. A null entry or an empty action list
        // does nothing.
        if (tarEntry == null) {
            return;
        }
        if (tarEntry.actions == null || tarEntry.actions.size() == 0) {
            return;
        }

        // The dialog is built and shown at once from the current actions, with options 5, 6 and 7
        // hidden. checkFavoriteStatus is called with position -2 and may rebuild the dialog after
        // its fetch returns.
        DeezerAlbumInfo dai = DeezerAlbumInfo.convert(tarEntry);

        setAlbumInfos(Arrays.asList(dai), 0);
        setWiiMFavorite(false);
        updateOptionVisibility(tarEntry.actions);
        setOptionVisible(false, 5, 6, 7);
        checkFavoriteStatus(tarEntry, -2);
        showDlg(cview);
    }

    /**
     * 加载Albums
     *
     * @param entry
     */
    private synchronized void updateAlbumsSection(DeezerEntry entry, boolean isLoadMore) {
        // Runs on the handler after loadAlbums' delay. It is synchronized on the fragment, like
        // the other section updaters.
        if (entry == null) {
            return;
        }
        // The section counts as filled only with at least one entry. Either way the section is
        // made visible. When it is empty, See all turns INVISIBLE, which keeps its space, the
        // adapter is cleared and the empty message shows.
        boolean hasAlbums = (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0);

        albumsLayout.setVisibility(View.VISIBLE);
        if (hasAlbums) {
            albumsButton.setVisibility(View.VISIBLE);
            albumsAdapter.setEntries(entry.content.entries);
            emptyAlbums.setVisibility(View.GONE);
        } else {
            albumsButton.setVisibility(View.INVISIBLE);
            albumsAdapter.setEntries(null);
            emptyAlbums.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据源数据创建播放队列
     *
     * @param playIndex
     * @return
     */
    private LPPlayMusicList createPlayMusicList(int playIndex) {
        // The JSON round trip builds a separate object, so clearing its content leaves the
        // sections already loaded in artistEntry intact. A null result is passed on as null.
        DeezerEntry entry = JsonUtils.fromJson(JsonUtils.toJson(artistEntry), DeezerEntry.class);
        if (entry != null) {
            entry.content = null;
        }
        // The play list is built from the content-less artist entry and the requested start index.
        return PlayMusicListFactory.INSTANCE.createDeezerList(entry, 3, playIndex);
    }

    /**
     * 加载类似的Artists内容
     *
     * @param entry
     */
    private synchronized void updateSimilarSection(DeezerEntry entry, boolean isLoadMore) {
        if (entry == null) {
            return;
        }
        boolean hasSimilar = (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0);

        similarLayout.setVisibility(View.VISIBLE);
        if (hasSimilar) {
            similarButton.setVisibility(View.VISIBLE);
            similarAdapter.setEntries(entry.content.entries);
            emptySimilar.setVisibility(View.GONE);
        } else {
            similarButton.setVisibility(View.INVISIBLE);
            similarAdapter.setEntries(null);
            emptySimilar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载歌曲列表
     *
     * @param entry
     */
    private synchronized void updateTracksSection(DeezerEntry entry, boolean isLoadMore) {
        if (entry == null) {
            return;
        }
        boolean hasTracks = (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0);
        // Same layout rule as the albums section. In addition, an empty track list resets the
        // backdrop to the default Deezer artwork, since loadTracks had no first track to take an
        // image from.
        tracksLayout.setVisibility(View.VISIBLE);
        if (hasTracks) {
            tracksButton.setVisibility(View.VISIBLE);
            tracksAdapter.setEntries(entry.content.entries);
            emptyTracks.setVisibility(View.GONE);
        } else {
            tracksButton.setVisibility(View.INVISIBLE);
            trackImage.setBackgroundResource(R.drawable.defaultrahpsodyartwork_deezer_002);
            tracksAdapter.setEntries(null);
            emptyTracks.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches an entry's current actions only when it offers a favorite action, so that the open
     * dialog can show up-to-date favorite options.
     */
    private void checkFavoriteStatus(final DeezerEntry tarEntry, final int pos) {
        if (tarEntry == null) {
            return;
        }
        if (tarEntry.actions == null || tarEntry.actions.size() == 0) {
            return;
        }
        // only entries that can be favorited need their current state fetched
        boolean supportFavor = false;
        // Scans every action. Ids are lowercased before the check, so "Favorite.Insert" also
        // counts.
        for (int iii = 0; iii < tarEntry.actions.size(); iii++) {
            DeezerEntry ev = tarEntry.actions.get(iii);
            String tid = ev.id.toLowerCase();
            if (tid.contains("favorite.insert") || tid.contains("favorite.remove")) {
                supportFavor = true;
            }
        }
        if (!supportFavor) {
            return;
        }

        // Without a url there is nothing to refetch, and the dialog keeps the actions it was built
        // with.
        if (StringUtils.isBlank(tarEntry.url)) {
            return;
        }

        // currentIndex records which item this fetch serves. FavoriteCallback drops the result if
        // the value has changed in the meantime.
        currentIndex = pos;

        // The fetch reads the entry's own url again, and the result arrives in FavoriteCallback.
        DeezerApi.fetchEntry(tarEntry.url, new FavoriteCallback(tarEntry, pos));
    }

    /**
     * 加载albums视图
     *
     * @param entry
     */
    private void loadAlbums(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        // The entry is stored right away, so the See all button has it even before the delayed
        // update runs.
        albumsEntry = entry;

        // The section update runs 500 ms later on the handler, with the entry captured here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAlbumsSection(entry, true);
            }
        }, 500);
    }

    /**
     * 获取到了Artist详情的增加内容
     *
     * @param entry
     */
    private void onArtistDetailLoaded(DeezerEntry entry, boolean fromFetch) {
        // A null entry from the direct fetch in onResume (fromFetch true) leaves the loading view
        // up for the callback to finish. Any other null ends loading.
        if (entry == null) {
            if (!fromFetch) {
                dismissLoadingView();
            }
            return;
        }
        // With no sub-entries, loading ends and artistEntry keeps its earlier value.
        if (entry.content == null || entry.content.entries == null || entry.content.entries.size() == 0) {
            dismissLoadingView();
            return;
        }
        // Keeping the loaded entry lets a later onResume see its content and skip refetching.
        artistEntry = entry;
        updateHeader(artistEntry);
        String id = null;
        List<DeezerEntry> list = entry.content.entries;
        for (int i = 0; i < list.size(); i++) {
            DeezerEntry item = list.get(i);
            if (item == null) {
                continue;
            }
            // Ids are lowercased, so the patterns match any case; for example "Artist.27.Albums"
            // becomes "artist.27.albums" and matches the albums pattern. Each item goes to the
            // first pattern it matches. The mix pattern needs a colon, so "artist:27" reaches only
            // setArtistMix.
            id = item.id.toLowerCase();
            if (id.matches(".*[a][r][t][i][s][t][.][0-9]+[.][t][r][a][c][k][s].*")) {
                loadTracks(item);
            } else if (id.matches(".*[a][r][t][i][s][t][.][0-9]+[.][a][l][b][u][m][s].*")) {
                loadAlbums(item);
            } else if (id.matches(".*[a][r][t][i][s][t][.][0-9]+[.][r][e][l][a][t][e][d].*")) {
                loadSimilarArtists(item);
            } else if (id.matches(".*[a][r][t][i][s][t][:][0-9]+.*")) {
                setArtistMix(item);
            }
        }

        // Visibility is decided after the whole list is scanned, because any item may turn out to
        // be the mix.
        if (artistMixEntry == null) {
            artistMixButton.setVisibility(View.GONE);
        } else {
            artistMixButton.setVisibility(View.VISIBLE);
        }

        dismissLoadingView();
    }

    private void updateHeader(DeezerEntry tarEntry) {
        if (tarEntry == null) {
            return;
        }
        headerTitle.setText(tarEntry.title);
        // The round artist picture comes from the artist's own images, not from a track.
        loadImage(artistImage, DeezerEntry.getImageUrl(tarEntry.images));
    }

    private void setArtistMix(DeezerEntry item) {
        if (item == null) {
            return;
        }
        // A mix with the same url as the stored one is ignored, so the first one found stays.
        if (artistMixEntry != null) {
            if (artistMixEntry.url.equals(item.url)) {
                return;
            }
        }
        artistMixEntry = item;
    }

    /**
     * 加载类似的Artists
     *
     * @param entry
     */
    private void loadSimilarArtists(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        // Stored at once for the See all button, as in loadAlbums.
        similarEntry = entry;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSimilarSection(entry, true);
            }
        }, 500);
    }

    /**
     * 加载Tracks的详情
     *
     * @param entry
     */
    private void loadTracks(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        // The first track's images supply the large backdrop immediately, while the list itself
        // fills after 300 ms, sooner than the 500 ms used for albums and similar artists.
        topTracksEntry = entry;
        if (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
            loadArtistImage(entry.content.entries.get(0));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTracksSection(entry, true);
            }
        }, 300);
    }

    /**
     * 艺术家大图
     *
     * @param oEntry
     */
    private void loadArtistImage(DeezerEntry oEntry) {
        // A track without images leaves the backdrop as it is.
        if (oEntry == null || oEntry.images == null || oEntry.images.size() == 0) {
            return;
        }

        loadImage(trackImage, DeezerEntry.getImageUrl(oEntry.images));
    }

    @Override
    public void bindSlots() {
        // Depends on the views found in initView being non-null.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        artistMixButton.setOnClickListener(clickListener);

        // Runs after every layout pass and sets a negative top margin of half the button's height.
        // For example, a height of 80 px gives -40, so the button overlaps the edge above it by
        // half.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) artistMixButton.getLayoutParams();
                lp.topMargin = 0 - (artistMixButton.getHeight() / 2);
                artistMixButton.setLayoutParams(lp);
            }
        });

        tracksButton.setOnClickListener(clickListener);
        tracksAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List dataList) {
                // A null row is ignored. A track without streams shows an unavailable tip and does
                // not play.
                if (dataList.get(position) == null) {
                    return;
                }
                if (((DeezerEntry) dataList.get(position)).streams == null) {
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }
                // The source is the whole top-tracks entry, not the tapped track. The ten
                // placeholder AlbumInfo objects match the adapter's limit of 10, so the tapped
                // position is the index into that list.
                SourceItemBase sibase = new SourceItemBase();
                sibase.Name = topTracksEntry.title;
                sibase.Source = "Deezer";
                sibase.SearchUrl = topTracksEntry.url;
                List<AlbumInfo> dais = new ArrayList<AlbumInfo>();
                for (int i = 0; i < 10; i++) {
                    dais.add(new AlbumInfo());
                }

                if (AccountManager.getInstance().getCurrentUser() != null) {
                    sibase.userID = AccountManager.getInstance().getCurrentUser().user_name;
                }

                if (bAlarmMode) {
                    // LastPlayIndex is one-based: tapping position 2 stores "3".
                    sibase.LastPlayIndex = "" + (position + 1);
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), sibase, Arrays.asList(new AlbumInfo()));
                } else {
                    // Plays the top-tracks source starting at the tapped position and shows the
                    // loading overlay.
                    Analytics.getInstance().trackEvent("Recently played", "favorite", createPlayMusicList(position));
                    PlaybackQueueHelper.playSourceList(sibase, dais, position);
                    showLoadingOverlay(true);
                }
            }
        });

        tracksAdapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, List dataList) {
                // The more button on a track row opens the options dialog for that track, with
                // favorite handling from the base class and options 6 and 7 shown.
                if (dataList != null && dataList.get(position) != null) {
                    DeezerEntry tarEntry = (DeezerEntry) dataList.get(position);
                    DeezerAlbumInfo dai = DeezerAlbumInfo.convert(tarEntry);
                    setAlbumInfos(Arrays.asList(dai), 0);

                    setWiiMFavorite(true);
                    setOptionVisible(true, 6, 7);

                    updateOptionVisibility(tarEntry.actions);
                    requestFavoriteStatus(dataList, position);

                    // A track without streams shows option 5 but disabled. Otherwise the song-list
                    // options are refreshed.
                    if (tarEntry.streams == null) {
                        setOptionVisible(true, 5);
                        setOptionEnabled(5, false);
                    } else {
                        refreshSonglistOptions();
                    }

                    showDlg(cview);
                }
            }
        });

        albumsButton.setOnClickListener(clickListener);
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's stored entries; the tap opens that album's
                // detail page.
                DeezerEntry item = (DeezerEntry) albumsAdapter.getEntries().get(position);

                FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
                frag.setAlbumEntry(item);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });

        similarButton.setOnClickListener(clickListener);
        similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A similar artist opens another instance of this same fragment for that artist.
                DeezerEntry item = (DeezerEntry) similarAdapter.getEntries().get(position);

                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtistEntry(item);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
    }

    /**
     * Sets the artist to show before onResume loads it. A null entry is ignored. An entry with the
     * same url as the current one is also ignored, which keeps any content already loaded.
     */
    public void setArtistEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (artistEntry != null) {
            if (artistEntry.url.equals(entry.url)) {
                return;
            }
        }
        artistEntry = entry;
    }

    @Override
    public void initUtils() {
        // Applies theme text colors. Each view is null-checked before use.
        StatusBarUtils.setStatusBarPadding(cview, true);
        if (albumsTitle != null) {
            albumsTitle.setTextColor(ThemeColors.titleTextColor);
        }

        if (similarTitle != null) {
            similarTitle.setTextColor(ThemeColors.titleTextColor);
        }

        if (tracksTitle != null) {
            tracksTitle.setTextColor(ThemeColors.titleTextColor);
        }

        if (albumsButton != null) {
            albumsButton.setTextColor(ThemeColors.titleTextColor);
        }

        if (similarButton != null) {
            similarButton.setTextColor(ThemeColors.titleTextColor);
        }

        if (tracksButton != null) {
            tracksButton.setTextColor(ThemeColors.titleTextColor);
        }
    }

    @Override
    public void initView() {
        // Looks up every view and configures the adapters. The three sections start GONE and
        // become visible only once their data arrives.
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        headerTitle = (TextView) cview.findViewById(R.id.vtitle);
        headerTitle.setFocusable(true);
        headerTitle.setFocusableInTouchMode(true);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);


        // The more icon is mutated before tinting, and the same color state list colors its text.
        if (moreButton != null) {
            Drawable normal = WAApplication.instance.getResources().getDrawable(R.drawable.lpms_icon_header_more);
            normal = ResourceUtils.mutate(normal);
            ColorStateList csl = ResourceUtils.colorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
            if (csl != null && normal != null) {
                normal = ResourceUtils.applyTint(normal, csl);
                moreButton.setTextColor(csl);
                moreButton.setBackground(normal);
            }
        }
        artistHeaderLayout = cview.findViewById(R.id.artist_header_layout);
        // The header area's height is taken from the app-wide menuMarginTop.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) artistHeaderLayout.getLayoutParams();
        lp.height = com.galsaza.app.WAApplication.instance.menuMarginTop;
        artistHeaderLayout.setLayoutParams(lp);
        trackImage = cview.findViewById(R.id.track_image);
        artistImage = cview.findViewById(R.id.artist_image);
        artistMixButton = cview.findViewById(R.id.artist_mix);
        artistMixButton.setText(ResourceUtils.getText("deezer_Artist_Mix"));

        tracksLayout = cview.findViewById(R.id.layout_genre_tracks);
        tracksLayout.setVisibility(View.GONE);
        tracksButton = cview.findViewById(R.id.btn_tracks);
        tracksButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_See_all") + " >");
        tracksTitle = cview.findViewById(R.id.txt_tracks);
        tracksTitle.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Top_Tracks"));
        tracksList = cview.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksList.setFocusable(false);
        emptyTracks = cview.findViewById(R.id.empty_tracks);
        emptyTracks.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_tracks_are_currently_available_"));
        tracksAdapter = new StreamTrackAdapter(this);
        // The track preview is limited to 10 rows. The tap handler's ten-item placeholder list
        // relies on this.
        tracksAdapter.setLimit(10);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = cview.findViewById(R.id.layout_genre_albums);
        albumsLayout.setVisibility(View.GONE);
        emptyAlbums = cview.findViewById(R.id.empty_albums);
        emptyAlbums.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_albums_are_currently_available_"));
        albumsButton = cview.findViewById(R.id.btn_albums);
        albumsButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_See_all") + " >");
        albumsTitle = cview.findViewById(R.id.txt_albums);
        albumsTitle.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Albums"));
        albumsGrid = cview.findViewById(R.id.vgrid_albums);
        albumsGrid.setFocusable(false);
        // Album previews use two columns with an adapter limit of 4.
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(LayoutDimens.horizontalSpacing);
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(LayoutDimens.sidePadding, 0, LayoutDimens.sidePadding, 0);
        albumsAdapter = new AlbumAdapter(this);
        albumsAdapter.setLimit(4);
        albumsGrid.setAdapter(albumsAdapter);

        similarLayout = cview.findViewById(R.id.layout_genre_artists);
        similarLayout.setVisibility(View.GONE);
        emptySimilar = cview.findViewById(R.id.empty_similar);
        emptySimilar.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_similar_artists_are_available_"));
        similarButton = cview.findViewById(R.id.btn_artists);
        similarButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_See_all") + " >");
        similarTitle = cview.findViewById(R.id.txt_artists);
        similarTitle.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Similar_Artists"));
        similarGrid = cview.findViewById(R.id.vgrid_artists);
        similarGrid.setFocusable(false);
        similarGrid.setNumColumns(2);
        similarGrid.setVerticalSpacing(0);
        similarGrid.setHorizontalSpacing(LayoutDimens.horizontalSpacing);
        similarGrid.setPadding(LayoutDimens.sidePadding, 0, LayoutDimens.sidePadding, 0);
        // Similar artists use the same grid and AlbumAdapter setup as the albums section.
        similarAdapter = new AlbumAdapter(this);
        similarAdapter.setLimit(4);
        similarGrid.setAdapter(similarAdapter);
    }

    public void setPageIndex(int pageIndex) {
        // Stores the value; nothing in this class reads it.
        this.pageIndex = pageIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing loads without an artist. The header is refreshed on every resume from whatever
        // entry is held.
        if (artistEntry == null) {
            return;
        }

        updateHeader(artistEntry);
        // An entry that already has content is not fetched again, for example when returning from
        // a page this one pushed.
        if (artistEntry.content != null && artistEntry.content.entries != null && artistEntry.content.entries.size() != 0) {
            return;
        }

        String url = artistEntry.url;
        if (url.isEmpty()) {
            return;
        }
        // The callback is created once and then reused, so its retry count carries across
        // requests.
        if (detailCallback == null) {
            detailCallback = new ArtistDetailCallback();
        }

        showLoadingView();

        // The value returned by fetchEntry is handled at once with fromFetch true. A null return
        // keeps the loading view up until the callback answers.
        DeezerEntry entry = DeezerApi.fetchEntry(url, detailCallback);
        onArtistDetailLoaded(entry, true);
    }

    ArtistDetailCallback detailCallback = null;

    /**
     * Handles the asynchronous artist-detail fetch and retries it on failure.
     */
    class ArtistDetailCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        /**
         * A null result is ignored. A success resets the retry count and loads the entry.
         */
        public void handleDetail(DeezerEntry entry) {
            if (entry == null) {
                return;
            }
            retryCount = 0;
            onArtistDetailLoaded(entry, false);
        }

        @Override
        public void onSuccess(Object obj) {
            DeezerEntry entry = (DeezerEntry) obj;
            handleDetail(entry);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Failures 1 to 3 refetch the same url, and the fourth gives up, so at most four
            // requests are made. Giving up ends loading, resets the count for a later resume and
            // runs checkDeezerLogin.
            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(artistEntry.url, this);
            } else {
                dismissLoadingView();
                Logger2.error("MUZO-UI", "Deezer FragDeezerArtistDetail中获取artistDetail失败超过3次");
                retryCount = 0;
                checkDeezerLogin(null);
            }
        }
    }

    /**
     * Handles one favorite-state fetch, keeping the entry and position it was started for.
     */
    class FavoriteCallback implements DeezerApi.ResultCallback {
        private DeezerEntry entry;
        private int position;
        private int retryCount = 0;

        public FavoriteCallback(DeezerEntry entry, int position) {
            this.entry = entry;
            this.position = position;
        }

        public void handleFavorite(DeezerEntry fetchedEntry) {
            if (fetchedEntry == null) {
                return;
            }
            retryCount = 0;
            if (fetchedEntry.actions == null || fetchedEntry.actions.size() == 0) {
                return;
            }
            // The result is applied only if the options dialog has not been closed and
            // currentIndex still equals this request's position. A dialog that was never created
            // does not block it.
            if (dlgSongOptions != null) {
                if (!dlgSongOptions.isShowing()) {
                    return;
                }
            }
            // the options dialog has since been opened for another item
            if (currentIndex != position) {
                return;
            }

            // The fetched actions are copied into the original entry, and the dialog is rebuilt
            // from them.
            entry.actions = fetchedEntry.actions;
            DeezerAlbumInfo dai = DeezerAlbumInfo.convert(entry);

            setAlbumInfos(Arrays.asList(dai), 0);
            setWiiMFavorite(false);
            updateOptionVisibility(entry.actions);
            showDlg(cview);
        }

        @Override
        public void onSuccess(Object obj) {
            DeezerEntry fetchedEntry = (DeezerEntry) obj;
            handleFavorite(fetchedEntry);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Retries up to three times with the same url, then logs the failure and runs
            // checkDeezerLogin.
            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(entry.url, this);
            } else {
                Logger2.error("MUZO-UI", "Deezer FragDeezerArtistDetail中判断artist的Favorite状态失败超过3次");
                checkDeezerLogin(null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message, a refresh of the track list is posted to the handler.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base class for this page.
        return R.layout.frag_deezer_artist_detail;
    }
}
