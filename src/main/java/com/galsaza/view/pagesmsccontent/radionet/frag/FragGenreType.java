/*
 * Shows the radio stations of one genre in two tabs, "most heard" and A–Z, and keeps a separate
 * station list and page counter for each tab. setGenre must run before the view is built, because
 * initView and bindSlots read the genre id, title and item. onCreateView builds the view once and
 * then calls initView, bindSlots and initUtils in that order. Switching tabs hands the adapter
 * that tab's list and fetches page 1 only while the list is empty. Pull-up load-more requests the
 * next page, and loadCallback appends the results on the handler's thread. Tapping a row opens
 * station details, and the row's more action plays that station.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;
import config.ThemeColors;
import constants.NetConstants;
import callback.ResultCallback;
import events.PlayStatusMessage;
import alarm.AlarmContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragGenreType extends FragTabRadioNetBase implements Observer  {
    /**
     * Passed as the category to every station request in bindSlots.
     */
    private String genreId;
    /**
     * Defaults to empty so the title and empty-list text still format if setGenre was not called.
     */
    private String genreTitle = "";

    private RadioGroup tabGroup = null;
    private RadioButton mostHeardRadio = null;
    private RadioButton azRadio = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment, so loadCallback's posted runnables run on the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    FragmentActivity activity;

    PullableListViewWithControl listView;
    PullToRefreshLayout refreshLayout;
    private TextView emptyTextView;

    /**
     * Supplies api_systemEnglish for every request, so a null item makes the first fetch in
     * bindSlots throw.
     */
    RadioItem radioItem;
    private TextView subtitleView = null;
    private TextView durationView = null;
    private TextView countView = null;
    private TextView detailView = null;
    private TextView hintView = null;
    private TextView infoView = null;

    RadioListAdapter2 radioAdapter;

    private ExpendListView expandListView = null;
    /**
     * Each tab keeps its own list, so switching tabs keeps pages already loaded; the adapter is
     * handed the active tab's list.
     */
    private List mostHeardItems = new ArrayList<>();
    private List azItems = new ArrayList<>();
    private WhatsNewTrackAdapter listAdapter = null;
    RadioNetApi repository;
    /**
     * Both counters start at 1 to match the first request, which asks for page "1". onLoadMore
     * increments before requesting, so the first load-more asks for "2".
     */
    int mostHeardPage = 1;
    int azPage = 1;
    /**
     * 1 means most heard and 2 means A–Z; item clicks, load-more, error rollback and the tab
     * background all branch on it.
     */
    int currentTab = 1;

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyTextView = (TextView) this.cview.findViewById(R.id.emtpy_textview);
        // The genre title is formatted into the text here, so it must already be set.
        emptyTextView.setText(String.format(ResourceUtils.getString("radionet_No_stations_available_for__"), genreTitle));
        emptyTextView.setVisibility(View.GONE);

        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        titleView.setText(this.genreTitle);

        listView = (PullableListViewWithControl) this.cview.findViewById(R.id.content_view);

        radioAdapter = new RadioListAdapter2(activity, 200);
        listView.setAdapter(radioAdapter);
        refreshLayout = (PullToRefreshLayout) this.cview.findViewById(R.id.refresh_view);
        initPTRBox(this.cview);

        // Pull-down refresh is off, so only onLoadMore in bindSlots does any loading.
        listView.setCanPullDown(false);

        tabGroup = (RadioGroup) this.cview.findViewById(R.id.rg_tab);
        mostHeardRadio = (RadioButton) this.cview.findViewById(R.id.radio_one);
        azRadio = (RadioButton) this.cview.findViewById(R.id.radio_two);
        // The tab listener, load-more and the more-click listener all use this repository, so
        // initView must run before bindSlots.
        repository = new RadioNetApi();

        mostHeardRadio.setText(ResourceUtils.getString("radionet_Most_heard"));
        azRadio.setText(ResourceUtils.getString("radionet_A_Z"));
    }

    /**
     * Looks up the station at position in the given tab list and pushes a detail fragment onto
     * R.id.vfrag. position must be a valid index, because get throws otherwise.
     */
    private void showStationDetail(int position, List items) {
        FragStationDetail fragStationDetail = new FragStationDetail();
        fragStationDetail.setStationData((RadioItem) items.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragStationDetail, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Fetches details for the tapped station and then plays only that station.
     */
    RadioListAdapter2.OnMoreClickListener itemSelectListener = new RadioListAdapter2.OnMoreClickListener() {
        @Override
        public void onMoreClick(int position, List radioItems) {
            repository.getStationDetail(radioItems, (RadioItem) radioItems.get(position), ((RadioItem)radioItems.get(position)).id, new RadioNetApi.RepositoryCallback() {
                @Override
                public void onError(Throwable error) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
                }

                @Override
                public void onResult(String session, int size, List radioItems) {
                    // A one-element list makes playback start with this station at index 0.
                    List itemSingle = new ArrayList<>();
                    itemSingle.add((RadioItem) radioItems.get(position));

                    // The playback result is ignored in both branches.
                    RadioPlaybackController.getInstance(activity).playWithCallback(itemSingle, 0, new ResultCallback<Map>() {
                        @Override
                        public void onSuccess(Map data) {
                        }

                        @Override
                        public void onFailure(Throwable e) {

                        }
                    });
                }

                @Override
                public void onPagedResult(String session, int total, int page, List radioItems) {
                }
            });

        }
    };

    /**
     * Builds the accent-tinted drawable on first use and caches it in tabBackground. It clears
     * both buttons and then gives the drawable only to the current tab; with currentTab 2, only
     * azRadio gets it.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            background = ResourceUtils.wrapDrawable(background);
            tabBackground = ResourceUtils.tintDrawable(background, ThemeColors.accentColor);
        }

        mostHeardRadio.setBackground(null);
        azRadio.setBackground(null);

        if (tabBackground != null) {
            if (currentTab == 1) {
                mostHeardRadio.setBackground(tabBackground);
            } else if (currentTab == 2) {
                azRadio.setBackground(tabBackground);
            }
        }
    }

    private void updateTabTextColor() {
        // Both tabs get the same two-color list built from the hint and selected theme colors.
        mostHeardRadio.setTextColor(
                ResourceUtils.createTextColorList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor)
        );
        azRadio.setTextColor(
                ResourceUtils.createTextColorList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor)
        );
    }

    private void updateNormalTheme() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTheme() {
        updateNormalTheme();
    }

    /**
     * Back pops the top fragment; more pushes the search fragment and reports this fragment to
     * FragmentNavigator.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragSearchMain fragSearch = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearch, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragGenreType.this);
            }
        }
    };

    /**
     * Shared by every station-list request from both tabs and from load-more.
     */
    RadioNetApi.RepositoryCallback loadCallback = new RadioNetApi.RepositoryCallback() {
        @Override
        public void onError(Throwable error) {
            dismissLoadingView();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // Rolls back the page counter so the next load-more asks for the same page
                    // again; mostHeardPage 3 becomes 2, and the retry asks for "3". The guard
                    // keeps each counter at least 1. It rolls back the tab that is active when the
                    // error is handled.
                    if (currentTab == 1 && mostHeardPage > 1) {
                        mostHeardPage -= 1;
                    } else if (currentTab == 2 && azPage > 1) {
                        azPage -= 1;
                    }
                }
            });
        }

        @Override
        public void onResult(String session, int size, List radioItems) {

        }

        @Override
        public void onPagedResult(String session, int total, int page, List radioItems) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // page carries the tab index the request was made for (1 = most heard, 2 = A-Z)
                    if (page == 1) {
                        // Results are appended, so each page extends the list already shown.
                        mostHeardItems.addAll(radioItems);
                    } else {
                        if (page == 2)
                            azItems.addAll(radioItems);
                    }

                    // The empty text shows only while both tab lists are empty, so items in either
                    // tab hide it.
                    if (mostHeardItems.size() == 0 && azItems.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }

                    radioAdapter.notifyDataSetChanged();
                    dismissLoadingView();
                }
            });
        }
    };

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Built lazily by updateTabBackground and reused on every tab change.
     */
    Drawable tabBackground = null;

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // currentTab picks which list the position indexes, matching the list the adapter
                // was given.
                if (currentTab == 1) {
                    showStationDetail(position, mostHeardItems);
                } else {
                    showStationDetail(position, azItems);
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets currentTab first, points the adapter at that tab's list, then
                // requests page "1" only if the list is still empty; otherwise it just redraws. No
                // loading view is shown for these requests.
                if (checkedId == mostHeardRadio.getId()) {
                    currentTab = 1;
                    radioAdapter.setItems(mostHeardItems);
                    if (mostHeardItems.size() == 0) {
                        repository.getStationsByCategory(
                                genreId,
                                radioItem.api_systemEnglish,
                                NetConstants.SORT_MOST_HEARD,
                                "1",
                                1,
                                loadCallback);
                    } else {
                        radioAdapter.notifyDataSetChanged();
                    }
                } else if (checkedId == azRadio.getId()) {
                    currentTab = 2;
                    radioAdapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        repository.getStationsByCategory(
                                genreId,
                                radioItem.api_systemEnglish,
                                NetConstants.SORT_ALPHABETICAL,
                                "1",
                                2,
                                loadCallback);
                    }
                    else {
                        radioAdapter.notifyDataSetChanged();
                    }
                }

                // Called after currentTab changes so the highlight moves to the newly checked tab.
                updateTabBackground();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Increments the active tab's counter and requests that page; with azPage at 1,
                // the request asks for "2". The last argument is the tab index, 1 or 2.
                showLoadingView();
                if (currentTab == 1) {
                    mostHeardPage += 1;
                    repository.getStationsByCategory(
                            genreId,
                            radioItem.api_systemEnglish,
                            NetConstants.SORT_MOST_HEARD,
                            "" + mostHeardPage,
                            1,
                            loadCallback);
                } else if (currentTab == 2) {
                    azPage += 1;
                    repository.getStationsByCategory(
                            genreId,
                            radioItem.api_systemEnglish,
                            NetConstants.SORT_ALPHABETICAL,
                            "" + azPage,
                            2,
                            loadCallback);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        // On first build currentTab is 1, so the most-heard tab is checked and, with no items yet,
        // page "1" is requested behind a searching message.
        if (currentTab == 1) {
            tabGroup.check(mostHeardRadio.getId());
            radioAdapter.setItems(mostHeardItems);
            if (mostHeardItems.size() == 0) {
                showLoadingView(ResourceUtils.getString("radionet_Searching"));
                repository.getStationsByCategory(
                        genreId,
                        radioItem.api_systemEnglish,
                        NetConstants.SORT_MOST_HEARD,
                        "1",
                        1,
                        loadCallback);
            } else {
                radioAdapter.notifyDataSetChanged();
            }
        }

        // Attached after the lists are bound, so the more action uses itemSelectListener.
        radioAdapter.setOnMoreClickListener(itemSelectListener);
    }

    /**
     * Must be called before the view is created; initView and bindSlots read all three fields.
     */
    public void setGenre(String genre, RadioItem item, String title) {
        this.genreId = genre;
        this.radioItem = item;

        this.genreTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Setup runs only on first inflation; later calls return the same cview without rebuilding
        // or re-binding it.
        if (this.cview == null) {
            this.cview = layoutInflater.inflate(R.layout.frag_radiode_genre_type, null);
            // Registers for the messages handled in update; onDestroy removes it.
            AlarmContextManager.getInstance().addObserver(this);
            this.activity = getActivity();
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inside MusicContentPagersActivity it refreshes the left page; any other host activity is
     * finished.
     */
    @Override
    protected void goBack() {
        if (this.getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else {
            this.getActivity().finish();
        }
    }

    /**
     * A fragment-hide message refreshes listAdapter when it is set, and a play-status update
     * redraws the station list so the playing row shows.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage message = (PlayStatusMessage) data;
            if (message.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Posted to the UI thread so the adapter is redrawn on the main thread, whichever
                // thread sent the notification.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        radioAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
