/*
 * Shows up to three tabs of track lists, each filled from the Tidal API in pages of 50, and opens
 * a detail page when a track is tapped. setTabData must run before the view is created, because
 * initView labels the radio buttons from the stored items and onActivityCreated requests the first
 * page of tab 0. loadTracks records the selected tab and offset in requestTab and requestOffset,
 * and loadCallback uses them to file the returned page into data1, data2 or data3, drops tracks
 * already held through excludeExisting, and moves that tab's offset forward. The loading flag
 * allows one request at a time; tab switches and pull-to-load-more reuse a tab's held list when it
 * has items and otherwise request a page.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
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

import app.tidal.adapter.TidalTracksAdapter;
import app.resources3.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabMyMusicGridViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private RadioGroup tabRadioGroup = null;
    private LinearLayout tabLayout;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of tab entries given to setTabData, 0 until then; 0 or 1 hides the whole tab bar and
     * 2 hides the third button.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2, set by the radio group listener; loadTracks copies it into requestTab
     * and the load-more and item-click handlers branch on it.
     */
    private int tabIndex = 0;
    private TidalTracksAdapter adapter = null;
    private String title = "";
    private String category = "";
    /**
     * Tab entries copied in setTabData; entry i gives the label of radio button i and the path
     * that tabs 1 and 2 are requested with, while tab 0 is requested by its id.
     */
    private List <TiDalMainBaseItem> items = null;
    private Resources resources = null;
    // 第一个TAB
    private List data1 = null;
    // 第二个TAB
    private List data2 = null;
    // 第三个TAB
    private List data3 = null;
    /**
     * Set by loadTracks and cleared by loadCallback or finishLoading; while set, every further
     * loadTracks call returns without a request.
     */
    private boolean loading = false;
    // Tab that was selected, and offset asked for, when the request in flight was sent.
    private int requestTab = 0;
    private int requestOffset = 0;
    /**
     * Posted 20 seconds after each request so the loading dialog is closed even if no answer
     * arrives; onListLoaded and finishLoading remove it first.
     */
    private Runnable dialogTimeout = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
        }
    };


    /**
     * Per tab, total is the item count the server last reported and offset is how far paging has
     * reached; when they are equal and nonzero, loadTracks ends at once without a request.
     */
    private int firstTabTotal = 0;
    private int firstTabOffset = 0;

    private int secondTabTotal = 0;
    private int secondTabOffset = 0;

    private int thirdTabTotal = 0;
    private int thirdTabOffset = 0;
    /**
     * Back pops this fragment; more places the search fragment into R.id.vfrag over this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());

            } else if (v == moreButton) {
                FragTiDalSearchMain pm = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, pm,true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        }
    };

    /**
     * Built and tinted once, then moved between the radio buttons, so only one button carries it
     * at a time.
     */
    Drawable tabBackground = null;


    /**
     * Every element must be a TiDalMainBaseItem or the cast throws; a null or empty list leaves
     * items and itemCount as they were, so onActivityCreated then shows the empty view.
     */
    public void setTabData(List list, String title, String category) {

        this.title = title;
        this.category = category;
        if (list != null && list.size() > 0) {
            int count = list.size();
            items = new ArrayList <TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = (TiDalMainBaseItem) list.get(i);
                items.add(item);
            }
            itemCount = items.size();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Only the first three entries get a button; entries past index 2 are never shown.
        for (int i = 0; i < itemCount; i++) {
            String item = items.get(i).name;
            if (i == 0) {
                radioOne.setText(item);
            } else if (i == 1) {
                radioTwo.setText(item);
            } else if (i == 2) {
                radioThree.setText(item);
            }
        }
        // Example: with two entries the third button is removed and tabs 0 and 1 stay; with one
        // entry the bar is hidden through a handler post.
        if (itemCount <= 1) {
            hideTabLayout();
        } else if (itemCount == 2) {
            radioThree.setVisibility(View.GONE);
        }
        initPTRBox(cview);
        titleView.setText(title);
        this.setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);
        // The adapter is kept when the view is built again, so held lists still show after
        // onCreateView reuses cview.
        if (adapter == null)
            adapter = new TidalTracksAdapter(getActivity(), category, -1);
        vptrGrid.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Requests tab 0 at firstTabOffset, which is 0 on the first load and past the held items
        // when the fragment is created again.
        if (items != null && items.size() > 0) {
            loadTracks(items.get(0).path, category, firstTabOffset);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // Load more ends the pull indicator right away and requests the next page of the selected
        // tab at its own offset; refresh only ends the indicator after clearImageCache.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                if (items == null)
                    return;
                if (tabIndex == 0) {
                    loadTracks(items.get(0).path, category, firstTabOffset);
                } else if (tabIndex == 1) {
                    loadTracks(items.get(1).path, category, secondTabOffset);
                } else if (tabIndex == 2) {
                    loadTracks(items.get(2).path, category, thirdTabOffset);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();
            }
        });


        // A tab whose list already holds items is shown from memory; otherwise its first page is
        // requested at offset 0. If a request is in flight, loadTracks returns and showSelectedTab
        // handles the new tab when the answer comes.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (data1 != null && data1.size() > 0) {
                        refreshAdapter(data1);

                    } else {
                        loadTracks(items.get(0).path, category, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (data2 != null && data2.size() > 0) {
                        refreshAdapter(data2);
                    } else {
                        loadTracks(items.get(1).path, category, 0);
                    }

                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (data3 != null && data3.size() > 0) {
                        refreshAdapter(data3);
                    } else {
                        loadTracks(items.get(2).path, category, 0);
                    }
                }
                updateTabSelection(tabIndex);
            }
        });

        // The id is a position in the selected tab's list, so the track handed to the detail page
        // comes from data1, data2 or data3 by tabIndex.
        adapter.setOnItemClickListener(new TidalTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (tabIndex == 0) {
                    FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
                    f.setDetailItem((TiDalTracksBaseItem)data1.get(id),category,false,true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f,true);
                } else if (tabIndex == 1) {
                    FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
                    f.setDetailItem((TiDalTracksBaseItem)data2.get(id),category,false,true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f,true);
                } else if (tabIndex == 2) {
                    FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
                    f.setDetailItem((TiDalTracksBaseItem)data3.get(id),category,false,true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f,true);
                }
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        });
    }


    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls; it is removed from its old parent first because
        // Android throws when a view that already has a parent is added again. initView must
        // precede bindSlots, which uses the adapter and buttons it sets up.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_mymusic_gridview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();

            if (MessageMenuType.TYPE_UUID_FIRST_INIT == type) {
            }
        }
    }



    // Returns the items of the new page that are not yet in the requesting tab's list
    private List excludeExisting(String path, List items) {
        // Keeps page order and checks each new track against every held track of the requesting
        // tab. For "playlists" paths the match is by uuid, and only held items of the playlist
        // type are compared; other paths match by song_id. Example: held song_ids 1, 2, 3 and a
        // page of 3, 4 give a list holding only 4.
        int data = requestTab;
        List dstList = null;
        if (data == 0) {
            // With nothing held, the page list itself is returned, not a copy.
            if (data1 == null || data1.size() == 0) {
                return items;
            }

            dstList = new ArrayList();
            int size = items.size();

            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem track = (TiDalTracksBaseItem) (items.get(i));
                // j reaches the held size only when the loop ran without a break, meaning no match
                // was found.
                int data2 = data1.size(), j = 0;
                for (; j < data2; j++) {
                    TiDalTracksBaseItem track2 = (TiDalTracksBaseItem) data1.get(j);
                    //根据正在加载类型是歌单还是专辑，比较song_id不同
                    if (path.equals("playlists")) {
                        if (track2 instanceof TiDalPlaylistsTracksItem) {
                            String uuid = ((TiDalPlaylistsTracksItem) track2).uuid;
                            if (uuid.equals(((TiDalPlaylistsTracksItem) track).uuid))
                                break;
                        }
                    } else {
                        if (track2.song_id == track.song_id)
                            break;

                    }
                }
                if (j == data2) {
                    dstList.add(track);
                }
            }
        } else if (data == 1) {
            if (data2 == null || data2.size() == 0) {
                return items;
            }

            dstList = new ArrayList();
            int size = items.size();

            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem track = (TiDalTracksBaseItem) (items.get(i));
                int data1 = data2.size(), j = 0;
                for (; j < data1; j++) {
                    TiDalTracksBaseItem track2 = (TiDalTracksBaseItem) data2.get(j);
                    //根据正在加载类型是歌单还是专辑，比较song_id不同
                    if (path.equals("playlists")) {
                        if (track2 instanceof TiDalPlaylistsTracksItem) {
                            String uuid = ((TiDalPlaylistsTracksItem) track2).uuid;
                            if (uuid.equals(((TiDalPlaylistsTracksItem) track).uuid))
                                break;
                        }
                    } else {
                        if (track2.song_id == track.song_id)
                            break;

                    }
                }
                if (j == data1) {
                    dstList.add(track);
                }
            }
        } else if (data == 2) {
            if (data3 == null || data3.size() == 0) {
                return items;
            }

            dstList = new ArrayList();
            int size = items.size();

            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem track = (TiDalTracksBaseItem) (items.get(i));
                int data1 = data3.size(), j = 0;
                for (; j < data1; j++) {
                    TiDalTracksBaseItem track2 = (TiDalTracksBaseItem) data3.get(j);
                    //根据正在加载类型是歌单还是专辑，比较song_id不同
                    if (path.equals("playlists")) {
                        if (track2 instanceof TiDalPlaylistsTracksItem) {
                            String uuid = ((TiDalPlaylistsTracksItem) track2).uuid;
                            if (uuid.equals(((TiDalPlaylistsTracksItem) track).uuid))
                                break;
                        }
                    } else {
                        if (track2.song_id == track.song_id)
                            break;

                    }
                }
                if (j == data1) {
                    dstList.add(track);
                }
            }
        }
        // dstList stays null only when the requesting tab is outside 0..2; the page is then returned
        // unchanged.
        return dstList == null ? items : dstList;
    }

    /**
     * Posted through the handler so the change runs on the handler's thread.
     */
    private void hideTabLayout() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called when a tab is already fully loaded; it still passes through the handler so the
     * loading flag and dialog are cleared in the same way as after a real answer.
     */
    private void finishLoading() {
        if (handler == null) {
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            loadmoreCompleted();
            return;
        }
        // Removing every pending callback of this handler also drops dialogTimeout and any queued
        // refreshAdapter or hideTabLayout posts.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                loading = false;
                loadmoreCompleted();
            }
        });
    }

    /**
     * The adapter is given the tab's own list object, so tracks later added to that list show once
     * it is notified again.
     */
    private void refreshAdapter(List list) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One callback serves every tab; it learns which tab asked only from requestTab, so requestTab
     * must not change between a request and its answer, which the loading flag ensures.
     */
    private TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String path, int totalItems, List items) {
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                return;
            }
            handler.removeCallbacks(dialogTimeout);
            // The page is filed under the tab that was selected when it was requested.
            int data = requestTab;
            // The user switched tabs while this page loaded; the posted showSelectedTab runs after
            // loading was cleared above, so it may start a request for the new tab.
            if (data != tabIndex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSelectedTab();
                    }
                });
            }
            if (data == 0) {
                // An empty page leaves the offset where it was and shows the empty view only if
                // the tab holds nothing.
                if (items == null || items.size() <= 0) {
                    if (data1 == null || data1.size() <= 0)
                        showEmptyView(true);
                    return;
                }

                showEmptyView(false);
                firstTabTotal = totalItems;
                // First page: the returned list becomes the tab's list and the offset grows by its
                // size, e.g. 0 plus 50 gives 50.
                if (data1 == null) {
                    data1 = items;
                    firstTabOffset += items.size();
                } else {
                    // The offset moves past the page, while only tracks not yet held are
                    // added. Example: 50 held, and a page of 50 at offset 50 with 3 already
                    // present gives 47 added and an offset of 100. A cached page answered again
                    // by the server leaves the offset where it was.
                    List dstList = excludeExisting(path, items);
                    if (dstList != null) {
                        firstTabOffset = requestOffset + items.size();
                        data1.addAll(dstList);
                    }
                }

                // The adapter is updated only if this tab is still the selected one; otherwise the
                // data waits in data1.
                if (data == tabIndex)
                    refreshAdapter(data1);

            } else if (data == 1) {
                if (items == null || items.size() <= 0) {
                    if (data2 == null || data2.size() <= 0)
                        showEmptyView(true);
                    return;
                }

                showEmptyView(false);
                secondTabTotal = totalItems;
                if (data2 == null) {
                    data2 = items;
                    secondTabOffset += items.size();
                } else {
                    // Same paging rule as tab 0: the offset becomes requestOffset plus the page
                    // size, and only tracks not yet held are appended.
                    List dstList = excludeExisting(path, items);
                    if (dstList != null) {
                        secondTabOffset = requestOffset + items.size();
                        data2.addAll(dstList);
                    }
                }

                if (data == tabIndex)
                    refreshAdapter(data2);
            } else if (data == 2) {
                if (items == null || items.size() <= 0) {
                    if (data3 == null || data3.size() <= 0)
                        showEmptyView(true);
                    return;
                }

                showEmptyView(false);
                thirdTabTotal = totalItems;
                if (data3 == null) {
                    data3 = items;
                    thirdTabOffset += items.size();
                } else {
                    // Same paging rule as tab 0, applied to data3 and thirdTabOffset.
                    List dstList = excludeExisting(path, items);
                    if (dstList != null) {
                        thirdTabOffset = requestOffset + items.size();
                        data3.addAll(dstList);
                    }
                }

                if (data == tabIndex)
                    refreshAdapter(data3);
            }

        }

        @Override
        public void onError(Throwable tr) {
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useSpecialLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (adapter == null)
                        return;
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    };

    /**
     * Requests one page of 50 for the selected tab. requestTab and requestOffset are stored before
     * the call because the callback reads them to decide where the page goes.
     */
    private void loadTracks(String path, String contentType, int offset) {

        if (loading)
            return;
        clearImageCache();

        loading = true;
        requestTab = tabIndex;
        requestOffset = offset;
        if (AppConfig.useSpecialLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            CusDialogProgItem item = progItem;
            showMusicSourceSpecialLoadingDialog(item);
        }
        // The timeout is posted even when the special dialog is off; only its dismiss step depends
        // on the flag.
        handler.postDelayed(dialogTimeout, 20000);
        showEmptyView(false);


        int data = tabIndex;
        // Example: total 120 and offset 120 means all tracks are held, so the request is skipped;
        // a total of 0 means nothing is known yet and a request is sent. Tab 0 is fetched under
        // "artists" by its entry id and ignores the path argument, while tabs 1 and 2 pass path
        // and contentType under "genres".
        if (data == 0) {
            if (firstTabTotal == firstTabOffset && firstTabTotal != 0)
                finishLoading();
            else
                TidalApi.fetchCachedPlaylistTracks("artists", items.get(0).id + "", "160x160", category, offset, 50, loadCallback);
        } else if (data == 1) {
            if (secondTabTotal == secondTabOffset && secondTabTotal != 0)
                finishLoading();
            else
                TidalApi.fetchCachedTrackPage("genres", path, contentType, "160x160", offset, 50, loadCallback);
        } else if (data == 2) {
            if (thirdTabTotal == thirdTabOffset && thirdTabTotal != 0)
                finishLoading();
            else
                TidalApi.fetchCachedTrackPage("genres", path, contentType, "160x160", offset, 50, loadCallback);
        }
    }


    private void clearImageCache() {
    }

    // A tab chosen while another tab's page was loading is shown now, or loaded if it is empty.
    private void showSelectedTab() {
        // Any tabIndex other than 0 or 1 reads data3.
        List list = tabIndex == 0 ? data1 : (tabIndex == 1 ? data2 : data3);
        if (list != null && list.size() > 0) {
            showEmptyView(false);
            refreshAdapter(list);
        } else {
            // An empty tab starts again from offset 0.
            loadTracks(items.get(tabIndex).path, category, 0);
        }
    }


    /**
     * All three backgrounds are cleared first so only the button at index gets the tinted
     * drawable; an index outside 0 to 2 leaves none marked.
     */
    private void updateTabSelection(int index) {
        if (tabBackground == null) {
            tabBackground = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = ResourceUtils.tintDrawable(tabBackground, ThemeColors.accentColor);

        }


        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (index == 0)
                radioOne.setBackground(tabBackground);
            else if (1 == index)
                radioTwo.setBackground(tabBackground);
            else if (2 == index)
                radioThree.setBackground(tabBackground);
        }
    }

    private void updateTextColors() {
        // Each button gets its own color state list built from the theme's hint and selected text
        // colors.
        radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    /**
     * Runs from initUtils after initView has found the views, and always marks tab 0 as selected.
     */
    private void updateTheme() {
        tabLayout.setBackgroundColor(ThemeColors.backgroundColor);
        tabRadioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        updateTextColors();
        updateTabSelection(0);
    }
}
