/*
 * Shows one TIDAL "What's New" entry as four tabs (playlists, artists, albums, tracks) and pages
 * its results into the selected tab with pull-to-refresh. A radio selection sets checkedType,
 * createAdapter builds the grid or list for that tab, and searching() asks TidalApi for the next
 * 50 items at an offset equal to the number already loaded. Each response goes through
 * SearchCallback and ResultUpdater on the main handler, which store it in the tab's per-page list
 * and rebuild the flat item list the adapter shows. Tapping a playlist or album opens a detail
 * fragment, and tapping a track either starts a playback queue or, in alarm mode, returns an alarm
 * source. setMainItem must be called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalWhatsNewAdapter;
import com.galsaza.service.PlaybackQueueHelper;
import config.AppConfig;
import config.ThemeColors;
import com.galsaza.model.AlarmSourceInfo;
import tidal.api.TidalApi;
import tidal.api.TidalUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTiDalWhatsNewDetail extends FragTidalBase implements Observer {
    private TextView titleView;
    private Button backButton;
    private Button searchButton;
    private LinearLayout tabHostLayout;

    private RelativeLayout container = null;
    /**
     * Main-looper handler, so the dialog timeouts and every ResultUpdater run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());;
    /**
     * Closes the loading dialog; reposting it replaces any earlier pending close.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            }
        }
    };
    private RadioGroup radioGroup = null;
    private RadioButton playlistsRadio = null;
    private RadioButton artistsRadio = null;
    private RadioButton albumsRadio = null;
    private RadioButton tracksRadio = null;
    private Resources resources = null;
    /**
     * Selected tab: 0 playlists, 1 artists, 2 albums, 3 tracks; searching, openItem and the
     * refresh listener all branch on it.
     */
    private int checkedType;
    /**
     * Entry whose path and flags drive every request; while it is null, initView checks no tab and
     * searching does nothing.
     */
    private TiDalMainBaseItem mainItem;

    TidalWhatsNewAdapter playlistsAdapter;
    /**
     * Flat list shown by playlistsAdapter, rebuilt from playlistPages after each response; its
     * size is the offset for the next request.
     */
    List playlistItems = new ArrayList();;
    private List spareItems = new ArrayList();

    TidalWhatsNewAdapter albumsAdapter;
    List albumItems = new ArrayList();;

    TidalWhatsNewAdapter tracksAdapter;
    List trackItems = new ArrayList();;

    /**
     * One list per fetched page, indexed by page number (offset / 50), so a re-fetched page
     * replaces its old contents instead of duplicating them.
     */
    List playlistPages = new ArrayList();
    private List sparePages = new ArrayList();
    List albumPages = new ArrayList();
    List trackPages = new ArrayList();

    /**
     * Tinted tab background, built once by updateRadioGroup and then reused.
     */
    Drawable radioBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops any pending dialog timeout so it cannot fire after the fragment is gone.
        handler.removeCallbacks(dismissRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, and the item lists are fields, so a
        // recreated view shows the already loaded results.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_mymisic_main, null);
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // Order matters: initView creates the adapters and views that bindSlots attaches listeners
        // to, and initUtils themes the radio buttons initView found.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        container = (RelativeLayout) cview.findViewById(R.id.vcontainer);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        playlistsRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        tracksRadio = (RadioButton) cview.findViewById(R.id.radio_four);
        playlistsRadio.setText(ResourceUtils.getString("tidal_Playlists"));
        artistsRadio.setText(ResourceUtils.getString("tidal_Artists"));
        albumsRadio.setText(ResourceUtils.getString("tidal_Albums"));
        tracksRadio.setText(ResourceUtils.getString("tidal_Tracks"));

        // Picks the first tab the entry supports, checking playlists, artists, albums, tracks in
        // that order; if none of the flags is set, checkedType keeps its earlier value.
        if (mainItem != null) {
            titleView.setText(mainItem.name);
            playlistsRadio.setVisibility(mainItem.hasPlaylists ? View.VISIBLE : View.GONE);
            artistsRadio.setVisibility(mainItem.hasArtists ? View.VISIBLE : View.GONE);
            albumsRadio.setVisibility(mainItem.hasAlbums ? View.VISIBLE : View.GONE);
            tracksRadio.setVisibility(mainItem.hasTracks ? View.VISIBLE : View.GONE);
            int checkedId = 0;
            if (mainItem.hasPlaylists) {
                checkedType = 0;
                checkedId = playlistsRadio.getId();
            } else if (mainItem.hasArtists) {
                checkedType = 1;
                checkedId = artistsRadio.getId();
            } else if (mainItem.hasAlbums) {
                checkedType = 2;
                checkedId = albumsRadio.getId();
            } else if (mainItem.hasTracks) {
                checkedType = 3;
                checkedId = tracksRadio.getId();
            }
            // The change listener is only attached later in bindSlots, so this check does not
            // trigger createAdapter; it is called explicitly at the end of initView.
            radioGroup.check(checkedId);
        }

        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);

        // Adapters are recreated with the view, but they receive the surviving item lists in
        // createAdapter.
        playlistsAdapter = new TidalWhatsNewAdapter(getActivity());
        albumsAdapter = new TidalWhatsNewAdapter(getActivity());
        tracksAdapter = new TidalWhatsNewAdapter(getActivity());


        createAdapter();
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    /**
     * Rebuilds the content area for checkedType: tracks get a list layout, any other tab a grid
     * showing playlists for type 0 and albums otherwise, and the pull-to-refresh box gets new
     * listeners. A fetch starts only when the shown list is empty, so switching back to a tab that
     * already has results reuses them without a request.
     */
    private void createAdapter() {
        if (container == null) return;
        Log.e("FragTiDalWhatsNewDetail", "createAdapter CurrCheckedType = " + checkedType);
        // Removes the previous tab's layout before the new one is added.
        container.removeAllViews();

        boolean needsRefresh;
        View aView;
        // Playlists and albums use a grid, tracks use a list
        if (checkedType != 3) {
            aView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_gridview_downrefresh_base, null);
            container.addView(aView);
            // Called after the new layout is added to cview and before vptrGrid, vptrList or
            // vptrBox are used.
            initPTRBox(cview);
            vptrGrid.setBackgroundColor(ThemeColors.backgroundColor);

            if (checkedType == 0) {
                playlistsAdapter.setItems(playlistItems, checkedType);
                vptrGrid.setAdapter(playlistsAdapter);
                needsRefresh = playlistItems.isEmpty();

            } else {
                albumsAdapter.setItems(albumItems, checkedType);
                vptrGrid.setAdapter(albumsAdapter);
                needsRefresh = albumItems.isEmpty();
            }

        } else {
            aView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_xmly_pagesearch_base, null);
            container.addView(aView);
            initPTRBox(cview);
            tracksAdapter.setItems(trackItems, checkedType);
            vptrList.setAdapter(tracksAdapter);
            needsRefresh = trackItems.isEmpty();

        }

        // Each rebuild sets a new listener on the newly inflated refresh box.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Log.e("FragTiDalWhatsNewDetail", "onLoadMore...");
                // The gesture completes at once; the next page is requested at offset = current
                // list size, so with 100 items loaded it asks for items 100 to 149.
                pullToRefreshLayout.loadmoreCompleted();
                searching();

            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                Log.e("FragTiDalWhatsNewDetail", "onRefresh...");
                pullToRefreshLayout.refreshCompleted();
                // Clearing both the items and the pages resets the offset to 0, so searching()
                // starts again from page 0; the else branch covers tracks.
                if (checkedType == 0) {
                    playlistItems.clear();
                    playlistPages.clear();
                } else if (checkedType == 2) {
                    albumItems.clear();
                    albumPages.clear();
                } else {
                    trackItems.clear();
                    trackPages.clear();
                }
                searching();
            }
        });
        if (needsRefresh) {
            searching();
        }
    }

    /**
     * True when the current device's album info has the same title, album and artist as the track;
     * false when no device is selected.
     */
    private boolean isCurrentAlbum(TiDalTracksBaseItem item) {
        if (WAApplication.instance.currentDevice == null) {
            return false;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        boolean isMatching = albumInfo.title.equals(item.title)
                && albumInfo.album.equals(item.album)
                && albumInfo.artist.equals(item.artist);
        return isMatching;
    }

    /**
     * Wires the top buttons, item taps on all three adapters, the track "more" menu, and tab
     * changes.
     */
    @Override
    public void bindSlots() {
        searchButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playlistsAdapter.setOnItemClickListener(new TidalWhatsNewAdapter.OnWhatsNewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                openItem(pos);
            }
        });
        albumsAdapter.setOnItemClickListener(new TidalWhatsNewAdapter.OnWhatsNewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                openItem(pos);
            }
        });
        tracksAdapter.setOnItemClickListener(new TidalWhatsNewAdapter.OnWhatsNewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                openItem(pos);
            }
        });
        // Opens the per-track options menu for the tapped track with the loaded tracks as its
        // list.
        tracksAdapter.setOnMoreClickListener(new TidalWhatsNewAdapter.OnWhatsNewMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List items) {
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List displayItems = new ArrayList();
                    for (int i = 0; i < size; i++) {
                        // Null conversions are left out of the list passed to the menu.
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem) items.get(i));
                        if (albumInfo != null) displayItems.add(albumInfo);
                    }
                    setAlbumInfos(displayItems, pos);

                    // The option setters run before showDlg, so the menu opens with delete off and
                    // the favorite, artist, album and next-play entries set for TIDAL tracks.
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    setNextPlayOptionStatus();

                    showDlg(vptrList);
                }
            }
        });
        // Maps the checked button back to checkedType, then refreshes the tab highlight and
        // rebuilds the content area for the new tab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == playlistsRadio.getId()) {
                    checkedType = 0;
                } else if (checkedId == artistsRadio.getId()) {
                    checkedType = 1;
                } else if (checkedId == albumsRadio.getId()) {
                    checkedType = 2;
                } else if (checkedId == tracksRadio.getId()) {
                    checkedType = 3;
                }
                Log.e("FragTiDalWhatsNewDetail", "onCheckedChanged mCurrCheckedType = " + checkedType);
                updateRadioGroup();
                createAdapter();
            }
        });
    }

    /**
     * Back closes any loading dialog and pops this fragment; search pushes the TIDAL search page
     * on top of it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useMusicSourceSpecialDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == searchButton) {
                FragTiDalSearchMain newFragment = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFragment, true);
                // Registers this fragment as the one under the newly added search page.
                FragmentNavigator.onFragmentAttached(getActivity(), FragTiDalWhatsNewDetail.this);
            }
        }
    };

    /**
     * Acts on a tap at pos in the selected tab; a pos past the end of the list does nothing.
     */
    private void openItem(int pos) {
        if (checkedType == 0) {
            if (playlistItems.size() > pos) {
                FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                // Playlist items are TiDalTracksBaseItem, while album items are AlbumInfo and need
                // converting first, so the element type of each list depends on the tab.
                detail.setDetailItem((TiDalTracksBaseItem) playlistItems.get(pos), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                FragmentNavigator.onFragmentAttached(getActivity(), this);
            }
        } else if (checkedType == 2) {
            if (albumItems.size() > pos) {
                FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                TiDalTracksBaseItem item = TiDalTracksBaseItem.covert2TracksBaseItem((AlbumInfo) albumItems.get(pos));
                // Copies song_id into album_id on the converted item before it goes to the detail
                // page as "albums".
                item.album_id = item.song_id;
                detail.setDetailItem(item, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                FragmentNavigator.onFragmentAttached(getActivity(), this);
            }
        } else {
            if (trackItems.size() < pos + 1) return;
            // Outside alarm mode, tapping the track the device is already playing only shows the
            // playback page, without a new queue and without the buffering dialog.
            if (!bAlarmMode) {
                if (isCurrentAlbum((TiDalTracksBaseItem) trackItems.get(pos))) {
                    showLoadingDialog(false);
                    return;
                }
            }
            // The whole loaded track list becomes the queue, with pos as the start index.
            List tList = trackItems;
            if (tList != null && tList.size() > 0) {
                int size = tList.size();
                List displayItems = new ArrayList();
                for (int i = 0; i < size; i++) {
                    AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem) tList.get(i));
                    displayItems.add(albumInfo);
                }
                // The queue takes the page title as its name.
                String queueName = titleView.getText().toString();
                if (mainItem == null) return;

                // The queue starts at the first loaded track and covers all loaded tracks, so pos
                // indexes the same list as displayItems.
                String searchUrl = TidalUrlBuilder.tracksPageUrl("featured", mainItem.path, "tracks", 0, trackItems.size());

                // Queue source sent to the player, or returned as an alarm source in alarm mode.
                SourceItemBase item = new SourceItemBase();
                item.Name = queueName;
                item.Source = "Tidal";
                item.SearchUrl = searchUrl;
                item.isRadio = false;

                //alarm or play
                if (bAlarmMode) {
                    // In alarm mode the name becomes the tapped track's title followed by the
                    // localized "What's New" label.
                    item.Name = ((TiDalTracksBaseItem) tList.get(pos)).title + " - " + ResourceUtils.getString("tidal_What_s_New");
                    returnAlarmItem(item, pos);
                    return;
                }

                // Starts the queue at the tapped track, then shows the buffering dialog with its
                // 3-second timeout.
                PlaybackQueueHelper.playSourceList(item, displayItems, pos);
                showLoadingDialog(true);
            }
        }
    }

    /**
     * Hands the queue URL to the alarm screen with a 1-based index: tapping the first track
     * (position 0) stores playIndex 1. The cast requires the host activity to be
     * AlarmMusicSelectActivity.
     */
    private void returnAlarmItem(SourceItemBase item, int position) {
        AlarmSourceInfo alarmAble = new AlarmSourceInfo();
        alarmAble.searchUrl = item.SearchUrl;
        alarmAble.playIndex = position + 1;
        AlarmContextItem alarmContextItem = new AlarmContextItem("Tidal", alarmAble);
        alarmContextItem.setName(item.Name);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(alarmContextItem);
    }

    /**
     * Requests the next page for the selected tab: the offset is that tab's current item count,
     * the page is offset / 50, and the image size depends on the tab. The result comes back
     * through SearchCallback, which holds the page index fixed at request time.
     */
    private void searching() {
        if (mainItem == null) return;
        Log.e("FragTiDalWhatsNewDetail", "searching...");
        if (AppConfig.useMusicSourceSpecialDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
        // Removing first leaves only this 15-second timeout pending, so an earlier and shorter one
        // cannot close the new dialog.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 15000);

        String trackType;
        int offset;
        String imageSize;
        // Only types 0 and 2 are named here; the else branch requests tracks.
        if (checkedType == 0) {
            offset = playlistItems.size();
            trackType = "playlists";
            imageSize = "320x214";
        } else if (checkedType == 2) {
            offset = albumItems.size();
            trackType = "albums";
            imageSize = "160x160";
        } else {
            offset = trackItems.size();
            trackType = "tracks";
            imageSize = "320x320";
        }
        // Example: 120 loaded tracks give offset 120 and page 2, so the response replaces or adds
        // the third page list.
        int page = offset / 50;
        Log.e("FragTiDalWhatsNewDetail", "mCurrCheckedType = " + checkedType + "offset = " + offset);
        // This 50 and the divisor above must stay equal, or pages will overlap or leave gaps.
        TidalApi.fetchCachedTrackPage("featured", mainItem.path, trackType, imageSize, offset, 50, new SearchCallback(this, page));
    }

    /**
     * Always shows the playback page; with buffering true it also shows the loading dialog and
     * closes it after 3 seconds unless a later post replaces the timeout.
     */
    private void showLoadingDialog(boolean buffering) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        if (buffering) {
            if (AppConfig.useMusicSourceSpecialDialog) {
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = true;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(progItem);
            }
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, 3000);
        }
    }

    /**
     * Applies the theme colors to the empty text, backgrounds and tab buttons; container may still
     * be null when no layout was found.
     */
    private void updateTheme() {
        Log.e("FragTiDalWhatsNewDetail", "updateTheme...");
        setEmptyViewColor(cview, ThemeColors.titleTextColor);

        if (container != null) {
            container.setBackgroundColor(ThemeColors.backgroundColor);
        }
        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        updateTextColors();
        updateRadioGroup();
    }

    /**
     * Highlights only the tab for checkedType: all four backgrounds are cleared first, then the
     * shared tinted drawable goes on the selected button.
     */
    private void updateRadioGroup() {
        // The drawable is wrapped and tinted with the accent color once; later calls only move it
        // between buttons.
        if (radioBackground == null) {
            radioBackground = ResourceUtils.wrapDrawable(
                    WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            radioBackground = ResourceUtils.tintDrawable(radioBackground, ThemeColors.accentColor);
        }

        Log.e("FragTiDalWhatsNewDetail", "updateRadioGroup..." + checkedType);
        playlistsRadio.setBackground(null);
        artistsRadio.setBackground(null);
        albumsRadio.setBackground(null);
        tracksRadio.setBackground(null);
        if (radioBackground != null) {
            switch (checkedType) {
                case 0:
                    playlistsRadio.setBackground(radioBackground);
                    break;
                case 1:
                    artistsRadio.setBackground(radioBackground);
                    break;
                case 2:
                    albumsRadio.setBackground(radioBackground);
                    break;
                case 3:
                    tracksRadio.setBackground(radioBackground);
                    break;
            }
        }
    }

    /**
     * Each button gets a state list built from the hint color and the selected text color.
     */
    private void updateTextColors() {
        playlistsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        artistsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        albumsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        tracksRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    /**
     * Must be called before the view is created, since initView reads it to set the title and the
     * visible tabs.
     */
    public void setMainItem(TiDalMainBaseItem mainItem) {
        this.mainItem = mainItem;
    }
}
