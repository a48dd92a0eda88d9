/*
 * Displays Tidal What's New tracks for the tab items handed to setTabData, which must run before
 * the view is created because initView and the tab listeners read tabItems and itemCount.
 * onCreateView runs initView, bindSlots and initUtils in that order, and onActivityCreated then
 * requests the first tab's page. Every request goes through loadTracks: it allows one request at a
 * time and records the tab and offset it was issued for. loadCallback stores the returned page in
 * that tab's fields and posts the list to the adapter through the handler. Row clicks turn the
 * shown list into a play queue or an alarm source, and Observer messages that hide a fragment
 * redraw the list.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.tidal.adapter.TidalTracksDetailAdapter;
import app.resources3.ResourceUtils;
import com.galsaza.service.PlaybackQueueHelper;
import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * Shows up to three tabs of Tidal "What's New" tracks. Each tab keeps its own offset of the last
 * response (tabNPage), server position after its last page (tabNCount) and track list (tabNItems), so switching
 * tabs never mixes their paging.
 */
public class FragTabWhatsNewListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; adapter updates, tab-strip
     * hiding and dialog timeouts are all posted through it.
     */
    private Handler handler = new Handler();

    private RadioGroup tabRadioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabHostLayout;
    /**
     * Number of tabs kept by setTabData. Only the first three get a radio button, and a value of 0
     * or 1 hides the tab strip.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2. It picks which tabN fields loadTracks, loadCallback, onLoadMore and
     * the row-click queue URL use.
     */
    private int tabIndex = 0;

    private TidalTracksDetailAdapter adapter = null;

    private String title = "";
    private String type = "";
    /**
     * TiDalMainBaseItem entries whose index equals the tab index; each entry's path is the one
     * sent to the fetch for that tab.
     */
    private List tabItems = null;

    private Resources resources = null;
    /**
     * Set by loadTracks and cleared by the callback, by onError or by finishLoadMore's posted
     * runnable, so a second request issued before then is silently skipped.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the pending request went out; the callback compares it with
     * tabIndex to drop pages for a tab the user has left.
     */
    private int loadTab = 0;
    /**
     * Offset of the pending request; the callback adds the page size to it to get where the tab's
     * next page starts.
     */
    private int loadOffset = 0;

    private int tab0Page = 0;
    /**
     * Example: a first page of 50 tracks sets the count to 50; load-more at offset 50 returns 50
     * with 3 duplicates, so the count becomes 100 while only 47 tracks are appended.
     */
    private int tab0Count = 0;
    private int tab1Page = 0;
    private int tab1Count = 0;
    private int tab2Page = 0;
    private int tab2Count = 0;

    /**
     * The list from a tab's first non-empty response is kept by reference, later pages are added
     * to that same object, and it is what the adapter is given.
     */
    private List tab0Items = null;
    private List tab1Items = null;
    private List tab2Items = null;

    /**
     * Back dismisses the loading dialog when that dialog is enabled and pops this fragment; more
     * adds the search fragment into the R.id.vfrag container and reports this fragment to
     * FragmentNavigator.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useSourceLoadingDialog)
                    dismissMusicSourceSpecialDialog();
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain searchFrag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchFrag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabWhatsNewListViewTracks.this);
            }
        }
    };

    /**
     * Built once on first use by tinting the tab drawable with the accent color; the same instance
     * is given to whichever button is selected.
     */
    Drawable tabBackground = null;
    /**
     * Clears all three backgrounds and then sets the selected one. An index outside 0 to 2, or a
     * null tint result, leaves every tab without a highlight.
     */
    private void updateTabSelection(int index) {
        if (tabBackground == null) {
            final Drawable shape = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = ResourceUtils.tintDrawable(shape, ThemeColors.accentColor);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabBackground == null)
            return;
        if (index == 0) {
            radioOne.setBackground(tabBackground);
        } else if (1 == index) {
            radioTwo.setBackground(tabBackground);
        } else if (2 == index) {
            radioThree.setBackground(tabBackground);
        }
    }

    private void updateTextColors() {
        // Each button gets its own state list pairing the hint color with the selected-text color.
        radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    private void updateTheme() {
        updateTextColors();
        // Highlights the first tab whatever tabIndex currently holds.
        updateTabSelection(0);

        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        tabRadioGroup.setBackgroundColor(ThemeColors.backgroundColor);
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is forced visible here; in this fragment it leads to search.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        String itemTitle = "";
        // Button text comes from the first three tab items' names; items past the third still
        // count in itemCount but get no button.
        for (int i = 0; i < itemCount; i++) {
            itemTitle = ResourceUtils.getDisplayText(((TiDalMainBaseItem)tabItems.get(i)).name);
            if (i == 0) {
                radioOne.setText(itemTitle);
            } else if (i == 1) {
                itemTitle = ResourceUtils.getDisplayText(((TiDalMainBaseItem)tabItems.get(i)).name);
                radioTwo.setText(itemTitle);
            } else if (i == 2) {
                radioThree.setText(itemTitle);
            }
        }

        // With zero or one tab a tab strip adds nothing, so it is hidden.
        if (itemCount <= 1) {
            hideTabHost();
        }

        initPTRBox(cview);

        titleView.setText(title);
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result") );
        showEmptyView(false);

        // A new adapter is made on every view creation; the per-tab lists live in fields and
        // survive, and onActivityCreated hands them back.
        adapter = new TidalTracksDetailAdapter(getActivity(), -1);
        // Alarm mode hides the per-row more button, which fits the row click that sets an alarm
        // instead of playing.
        adapter.setHideMoreButton(bAlarmMode);
        adapter.setShowCover(true);
        vptrList.setAdapter(adapter);
    }

    private void hideTabHost() {
        // The visibility change is posted, so it runs after the current work on the handler's
        // looper.
        if (handler == null)
            return;
        handler.post(new Runnable() {
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The pull indicator is released at once. The next page starts where the tab's
                // last page ended on the server.
                pullToRefreshLayout.loadmoreCompleted();
                // Each branch passes the tab's count as the offset, which loadTracks then checks
                // against the tab's page value.
                if (tabIndex == 0) {
                    TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(0);
                    loadTracks(mainItem.path, type, tab0Count);
                } else if (tabIndex == 1) {
                    TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(1);
                    loadTracks(mainItem.path, type, tab1Count);
                } else if (tabIndex == 2) {
                    TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(2);
                    loadTracks(mainItem.path, type, tab2Count);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not reload; it ends the refresh at once and only clears the
                // adapter's playing state.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshCompleted();
                }
                if (adapter == null)
                    return;
                adapter.setPlayingState(false);
            }
        });

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with tracks already held is shown from memory; an empty tab requests its
                // first page at offset 0. If a request is still pending, loadTracks skips this
                // one. Example: tab 0 is loading and the user taps tab 1; when tab 0's page
                // arrives, loadTab 0 differs from tabIndex 1, so that page is dropped and tab 1's
                // first page is requested. Until then the adapter keeps the list it last had.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (tab0Items != null && tab0Items.size() > 0) {
                        refreshAdapter(tab0Items);
                    } else {
                        TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(0);
                        loadTracks(mainItem.path, type, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (tab1Items != null && tab1Items.size() > 0) {
                        refreshAdapter(tab1Items);
                    } else {
                        TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(1);
                        loadTracks(mainItem.path, type, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (tab2Items != null && tab2Items.size() > 0) {
                        refreshAdapter(tab2Items);
                    } else {
                        TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(2);
                        loadTracks(mainItem.path, type, 0);
                    }
                }
                // Runs after the branch so the highlight follows the new tabIndex even when
                // nothing is loaded.
                updateTabSelection(tabIndex);
            }
        });

        adapter.setRowClickListener(new TidalTracksDetailAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                // Selecting the track that is already playing only opens the playback page
                List<TiDalTracksBaseItem> dataList = adapter.getTracks();
                if (null != dataList && dataList.size() > 0) {
                    // The current-track check is skipped in alarm mode, so tapping the playing
                    // track still sets an alarm.
                    if (!bAlarmMode) {
                        if (isCurrentAlbum(dataList.get(position))) {
                            showPlayLoading(false);
                            return;
                        }
                    }

                    int numTracks = dataList.size();
                    List<AlbumInfo> tracks = new ArrayList<>();
                    // Rows whose conversion returns null are left out of the queue list.
                    for (int i=0; i<numTracks; i++) {
                        AlbumInfo audio = TiDalTracksBaseItem.covert2AlbumInfo(dataList.get(i));
                        if (audio != null) {
                            tracks.add(audio);
                        }
                    }

                    // Set queue URL: the current tab's list from its first track, so position
                    // indexes the same rows.
                    TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(tabIndex);
                    String url = TidalUrlBuilder.tracksPageUrl("featured", mainItem.path, type, 0, numTracks);

                    // Send playback command
                    SourceItemBase source = new SourceItemBase();
                    source.Name = title;
                    source.Source = "Tidal";
                    source.SearchUrl = url;
                    source.isRadio = false;

                    // In alarm mode the source is named after the tapped track and handed with the
                    // list and position to setAlarm; nothing is played and no loading dialog is
                    // shown.
                    if (bAlarmMode) {
                        TiDalTracksBaseItem item = dataList.get(position);
                        source.Name = item.title + " - " + ResourceUtils.getString("tidal_What_s_New");
                        setAlarm(source, tracks, position);
                        return;
                    }

                    // The user id is attached to the source only when the session's user info
                    // message equals "Auto_Define".
                    TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
                    if (userInfo != null) {
                        final String msg = userInfo.msg;
                        if (null != msg && msg.equals("Auto_Define")) {
                            source.userID = userInfo.userId;
                        }
                    }
                    // The position from the adapter is passed as the start index in the converted
                    // list.
                    PlaybackQueueHelper.playSourceList(source, tracks, position);

                    // Shows the loading dialog, which showPlayLoading closes after 3 seconds.
                    showPlayLoading(true);
                }
            }
        });

        adapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener() {
            @Override
            public void onTrackMoreClick(int position, List tracks) {
                if (null != tracks && tracks.size() > 0) {
                    int numTracks = tracks.size();
                    List<AlbumInfo> infos = new ArrayList<>();
                    for (int i=0; i<numTracks; i++) {
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem)tracks.get(i));
                        if (info != null) {
                            infos.add(info);
                        }
                    }

                    setAlbumInfos(infos, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(vptrList);
                }
            }
        });
    }

    private boolean isCurrentAlbum(TiDalTracksBaseItem music) {
        // Returns false when no device is selected. Otherwise title, album and artist of the
        // device's current album info must all equal the row's values exactly.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (null == deviceItem) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt.albumInfo.title.equals(music.title)
            && deviceInfoExt.albumInfo.album.equals(music.album)
            && deviceInfoExt.albumInfo.artist.equals(music.artist)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only items with hasTracks, and only when strType equals "tracks"; any other type
     * yields an empty list and itemCount 0. Example: four items of type "tracks", two with
     * hasTracks, give two tabs. A null or empty items list leaves tabItems and itemCount as they
     * were.
     */
    public void setTabData(List items, String title, String strType) {
        this.title = title;
        type = strType;
        if (items != null && items.size() > 0) {
            int itemCount = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < itemCount; i++) {
                TiDalMainBaseItem item = (TiDalMainBaseItem)items.get(i);
                if (type.equals("tracks") && item.hasTracks) {
                    tabItems.add(item);
                }
            }
            this.itemCount = tabItems.size();
        }
    }

    /**
     * Returns the page's items that the selected tab does not already hold. The "playlists"
     * category matches by uuid, and only against saved items of the playlist type; any other
     * category matches by song_id. Example: held song ids 1 to 50 and a page of 48 to 97 give 47
     * new items. If the tab holds nothing, the page list itself is returned, so the result is
     * never null.
     */
    private List filterNewItems(String type, List items) {
        List searchList = items;
        List dataList = null;

        if (tabIndex == 0) {
            if (tab0Items != null) {
                dataList = tab0Items;
            }
        } else if (tabIndex == 1) {
            if (tab1Items != null) {
                dataList = tab1Items;
            }
        } else if (tabIndex == 2) {
            if (tab2Items != null) {
                dataList = tab2Items;
            }
        }
        if (dataList != null && dataList.size() != 0) {
            //data as final result
            List newItems = new ArrayList();
            int searchCount = searchList.size();
            for (int i = 0; i < searchCount; i++) {
                //loop every item in record, set true if same
                boolean itemValue = false;
                TiDalTracksBaseItem trackItem = (TiDalTracksBaseItem)searchList.get(i);
                long trackId = trackItem.song_id;
                int dataCount = dataList.size();
                for (int j = 0; j < dataCount; j++) {
                    TiDalTracksBaseItem savedItem = (TiDalTracksBaseItem)dataList.get(j);
                    if (type.equals("playlists")) {
                        if (savedItem instanceof TiDalPlaylistsTracksItem) {
                            String recordId = ((TiDalPlaylistsTracksItem)savedItem).uuid;
                            String searchId = ((TiDalPlaylistsTracksItem)trackItem).uuid;
                            if (recordId.equals(searchId)) {
                                itemValue = true;
                                break;
                            }
                        }
                    } else {
                        if (savedItem.song_id == trackId) {
                            itemValue = true;
                            break;
                        }
                    }
                }
                if (!itemValue) {
                    newItems.add(trackItem);
                }
            }
            return newItems;
        }
        return searchList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the first tab at its count, which is 0 the first time. After the view is
        // created again, the count is where the tracks already held end, so this asks for the next
        // page.
        if (tabItems != null && tabItems.size() > 0) {
            TiDalMainBaseItem mainItem = (TiDalMainBaseItem)tabItems.get(0);
            loadTracks(mainItem.path, type, tab0Count);
            // A view created again gets a new adapter, which is given the tracks already held.
            if (tab0Items != null && tab0Items.size() > 0) {
                refreshAdapter(tab0Items);
            }
        } else {
            // No tabs survived setTabData, so there is nothing to request.
            showEmptyView(true);
        }
    }

    /**
     * Results for a tab that is no longer selected are dropped, and the selected tab is then
     * loaded if it holds nothing.
     */
    TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(final String category,final int offset, final List items) {
            if (AppConfig.useSourceLoadingDialog)
                dismissMusicSourceSpecialDialog();
            // Cleared before anything else so the load posted for the selected tab below can run.
            loading = false;
            loadmoreCompleted();

            if (handler == null)
                return;

            // Comparing against the tab recorded at request time keeps one tab's page out of
            // another tab's list.
            if (loadTab != tabIndex) {
                handler.post(new Runnable() {
                    public void run() {
                        loadSelectedTabIfEmpty();
                    }
                });
                return;
            }

            if (tabIndex == 0) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    // The offset reported by the callback is kept as the tab's page value, which
                    // loadTracks compares with the count.
                    tab0Page = offset;
                    // The first non-empty response becomes the tab's list as is. Later ones are
                    // appended only after duplicates are filtered out, and the count moves past
                    // the page, duplicates included.
                    if (tab0Items == null) {
                        tab0Items = items;
                        tab0Count += items.size();
                    } else {
                        final List newItems = filterNewItems(category, items);
                        if (newItems != null) {
                            tab0Count = loadOffset + items.size();
                            tab0Items.addAll(newItems);
                        }
                    }
                    refreshAdapter(tab0Items);
                } else {
                    // An empty response shows the empty view only when the tab holds no tracks
                    // from earlier pages.
                    if (tab0Items == null || tab0Items.size() <= 0)
                        showEmptyView(true);
                }
            } else if (tabIndex == 1) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab1Page = offset;
                    if (tab1Items == null) {
                        tab1Items = items;
                        tab1Count += items.size();
                    } else {
                        final List newItems = filterNewItems(category, items);
                        if (newItems != null) {
                            tab1Count = loadOffset + items.size();
                            tab1Items.addAll(newItems);
                        }
                    }
                    refreshAdapter(tab1Items);
                } else {
                    if (tab1Items == null || tab1Items.size() <= 0)
                        showEmptyView(true);
                }
            } else if (tabIndex == 2) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    tab2Page = offset;
                    if (tab2Items == null) {
                        tab2Items = items;
                        tab2Count += items.size();
                    } else {
                        final List newItems = filterNewItems(category, items);
                        if (newItems != null) {
                            tab2Count = loadOffset + items.size();
                            tab2Items.addAll(newItems);
                        }
                    }
                    refreshAdapter(tab2Items);
                } else {
                    if (tab2Items == null || tab2Items.size() <= 0)
                        showEmptyView(true);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // On failure the empty view appears only if the adapter has no tracks, so a failed
            // load-more keeps the rows already shown.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                if (AppConfig.useSourceLoadingDialog)
                    dismissMusicSourceSpecialDialog();
                return;
            }
            handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  if (AppConfig.useSourceLoadingDialog)
                                      dismissMusicSourceSpecialDialog();
                                  if (adapter == null)
                                      return;
                                  List songs = adapter.getTracks();
                                  if (songs == null || songs.size() <= 0)
                                      showEmptyView(true);
                                  else
                                      showEmptyView(false);
                              }
                          });
        }
    };

    private void finishLoadMore() {
        // Used when loadTracks decides not to fetch; it closes the dialog and the load-more
        // indicator without a request.
        if (handler == null) {
            if (AppConfig.useSourceLoadingDialog)
                dismissMusicSourceSpecialDialog();
            loadmoreCompleted();
            return;
        }
        // Removes everything pending on the handler, including the 20-second dialog timeout
        // loadTracks has just posted and any pending adapter refresh.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            public void run() {
                if (AppConfig.useSourceLoadingDialog)
                    dismissMusicSourceSpecialDialog();
                // Until this posted runnable runs, loading stays true, so a loadTracks call in
                // between is skipped.
                loading = false;
                loadmoreCompleted();
            }
        });
    }

    private void loadSelectedTabIfEmpty() {
        // Any tabIndex other than 0 or 1 selects the third tab's list.
        List items = tabIndex == 0 ? tab0Items : (tabIndex == 1 ? tab1Items : tab2Items);
        if (items == null || items.size() == 0) {
            loadTracks(((TiDalMainBaseItem)tabItems.get(tabIndex)).path, type, 0);
        }
    }

    private void refreshAdapter(final List items) {
        if (handler == null)
            return;
        // Posted so the adapter changes on the handler's looper; the tab's list object itself is
        // passed, not a copy made here.
        handler.post(new Runnable() {
            public void run() {
                adapter.setTracks(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadTracks(String path, String type, int offset) {
        // A call while another request is pending is dropped, not queued; the callback's tab check
        // and loadSelectedTabIfEmpty make up for a skipped tab switch.
        if (loading) {
            return;
        }

        loading = true;
        loadTab = tabIndex;
        loadOffset = offset;
        if (AppConfig.useSourceLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Closes the loading dialog after 20 seconds even if no response comes; it does not clear
        // loading.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (AppConfig.useSourceLoadingDialog)
                    dismissMusicSourceSpecialDialog();
            }
        }, 20000);

        showEmptyView(false);
        // Page equal to a nonzero count means a page at that offset brought no tracks, so later
        // load-more calls stop here instead of refetching the same offset.
        if (tabIndex == 0) {
            if (tab0Page == tab0Count && tab0Page != 0) {
                finishLoadMore();
            } else {
                // Requests 50 tracks from the "featured" category with 320x320 images, starting at
                // the given offset.
                TidalApi.fetchCachedTrackPage("featured", path, type, "320x320", offset, 50, loadCallback);
            }
        } else if (tabIndex == 1) {
            if (tab1Page == tab1Count && tab1Page != 0) {
                finishLoadMore();
            } else {
                TidalApi.fetchCachedTrackPage("featured", path, type, "320x320", offset, 50, loadCallback);
            }
        } else if (tabIndex == 2) {
            if (tab2Page == tab2Count && tab2Page != 0) {
                finishLoadMore();
            } else {
                TidalApi.fetchCachedTrackPage("featured", path, type, "320x320", offset, 50, loadCallback);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused; it is detached from its old parent so it can be
        // returned and added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // These run on every view creation, so views, listeners and the adapter are rebound while
        // the per-tab fields keep their data.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    /**
     * Casts the host to MusicContentPagersActivity, so the fragment must be hosted there. The
     * content page is made visible in both cases, and only true shows the timed dialog.
     */
    private void showPlayLoading(boolean isShow) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        if (isShow) {
            if (AppConfig.useSourceLoadingDialog) {
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = true;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(progItem);
            }
            //close loading after 3 seconds
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (AppConfig.useSourceLoadingDialog)
                        dismissMusicSourceSpecialDialog();
                }
            }, 3000);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only fragment-hide menu messages are handled; the adapter's current list is posted back
        // to it so the rows are redrawn.
        super.update(o, arg);
        if (!(arg instanceof MessageMenuObject)) {
            return;
        }
        MessageMenuObject obj = (MessageMenuObject) arg;
        MessageMenuType type = obj.getType();
        if (type != MessageMenuType.TYPE_FRAGMENT_HIDE) {
            return;
        }

        if (adapter == null)
            return;

        List dataList = adapter.getTracks();
        if (dataList != null && dataList.size() > 0) {
            refreshAdapter(dataList);
        }
    }
}
