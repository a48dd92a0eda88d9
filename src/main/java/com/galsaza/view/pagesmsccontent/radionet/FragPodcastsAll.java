/*
 * Shows a podcast list split into two tabs, and each tab keeps its own row list and page counter.
 * onCreateView builds the view once and then calls initView, bindSlots and initUtils in that
 * order, so listeners are attached only after the views exist. Switching tabs points the shared
 * adapter at that tab's list and fetches the first page if the list is empty. Pulling up requests
 * the next page, and loadCallback appends the rows on the UI handler or rolls the page counter
 * back on failure. Tapping a row opens a detail screen, the more action starts playback, and
 * play-status events from the observed manager redraw the rows.
 */
package com.galsaza.view.pagesmsccontent.radionet;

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
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import callback.ResultCallback;
import config.ThemeColors;
import constants.NetConstants;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer on AlarmContextManager from onCreateView until onDestroy, so update
 * receives menu and play-status messages in that window.
 */
public class FragPodcastsAll extends FragTabRadioNetBase implements Observer {
    private String title = "";
    private RadioGroup tabGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;

    PullableListViewWithControl listView;
    RadioListAdapter2 adapter;

    PullToRefreshLayout refreshLayout;

    // header
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler uiHandler = new Handler();
    private Resources resources = null;

    private TextView textViewP = null;
    private TextView textViewQ = null;
    private TextView textViewS = null;
    private TextView textViewT = null;
    private TextView textViewU = null;
    private TextView textViewV = null;
    private ExpendListView expandListView = null;
    /**
     * Rows handed in through setData. onResume copies them into pageOneItems only while that list
     * is still empty, so they seed the first tab once.
     */
    private List podcasts = new ArrayList<>();
    /**
     * Accumulated rows for each tab. loadCallback appends to these lists and then notifies the
     * adapter, which is pointed at one of them by the tab listener or onResume.
     */
    private List pageOneItems = new ArrayList();
    private List pageTwoItems = new ArrayList();
    private WhatsNewTrackAdapter listAdapter = null;
    RadioNetApi loader;
    FragmentActivity activity;

    public FragPodcastsAll() {
    }

    // 1 = "most heard" tab, 2 = "A-Z" tab
    int currentTab = 1;
    /**
     * Last page requested for each tab. onLoadMore increments the counter before requesting and
     * onError decrements it, so a failed page is requested again on the next pull.
     */
    int pageOne = 1;
    int pageTwo = 1;

    /**
     * Starts playback of the tapped row by its index within the whole list. Both result callbacks
     * are empty, so playback results are ignored here.
     */
    RadioListAdapter2.OnMoreClickListener itemListener = new RadioListAdapter2.OnMoreClickListener() {
        @Override
        public void onMoreClick(int position, List mlist) {
            RadioPlaybackController.getInstance(activity).playWithCallback(mlist, position, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map data) {

                }

                @Override
                public void onFailure(Throwable th) {

                }
            });
        }
    };

    /**
     * Casts the row at position to RadioItem, so mlist must hold RadioItem entries and position
     * must be in range. The detail fragment is then added over vfrag with a back-stack entry.
     */
    private void openDetail(int position, List mlist) {
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setItemData((RadioItem) mlist.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Must be called before the view is built, because initView reads title only once. subtitle is
     * accepted but not stored.
     */
    public void setData(List objs, String title, String subtitle) {
        this.podcasts = objs;
        this.title = title;
    }

    /**
     * Inside MusicContentPagersActivity this refreshes the left page instead of closing. In any
     * other host it finishes the activity.
     */
    @Override
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Requires cview and activity to be assigned first by onCreateView, since the adapter is
     * constructed with activity.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        // header
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        titleView.setText(title);

        listView = cview.findViewById(R.id.content_view);
        adapter = new RadioListAdapter2(activity, 200);
        listView.setAdapter(adapter);

        refreshLayout = cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        // Only pull-up load-more is used here, and onRefresh is empty, so pull-down is switched
        // off.
        listView.setCanPullDown(false);
        tabGroup = cview.findViewById(R.id.rg_tab);
        radioOne = cview.findViewById(R.id.radio_one);
        radioTwo = cview.findViewById(R.id.radio_two);
        loader = new RadioNetApi();
        radioOne.setText(ResourceUtils.getString("radionet_Most_heard"));
        radioTwo.setText(ResourceUtils.getString("radionet_A_Z"));
    }

    /**
     * One listener serves both header buttons: back pops the top fragment and more opens the
     * search screen.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragSearchMain fragment = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(headerClickListener);
        moreButton.setOnClickListener(headerClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is used as the index into the adapter's items.
                openDetail((int) id, adapter.getItems());
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Increments the active tab's page before requesting it. For example, pageTwo goes
                // from 1 to 2 and page "2" of A_TO_Z is fetched with list id 2.
                showLoadingView();
                if (currentTab == 1) {
                    pageOne += 1;
                    loader.getPodcasts(NetConstants.MOST_HEARD, pageOne + "", 1, loadCallback);
                } else if (currentTab == 2) {
                    pageTwo += 1;
                    loader.getPodcasts(NetConstants.A_TO_Z, pageTwo + "", 2, loadCallback);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching tabs re-points the adapter at that tab's list. An empty list triggers
                // a first-page request; otherwise the cached rows are redrawn without a network
                // call.
                if (i == radioOne.getId()) {
                    currentTab = 1;
                    adapter.setItems(pageOneItems);
                    if (pageOneItems.size() == 0) {
                        showLoadingView();
                        loader.getPodcasts(NetConstants.MOST_HEARD, "1", 1, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (i == radioTwo.getId()) {
                    currentTab = 2;
                    adapter.setItems(pageTwoItems);
                    if (pageTwoItems.size() == 0) {
                        showLoadingView();
                        loader.getPodcasts(NetConstants.A_TO_Z, "1", 2, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                updateTabIndicator();
            }
        });
        adapter.setOnMoreClickListener(itemListener);
    }

    /**
     * Results may arrive off the main thread, so every view change in this callback is posted to
     * uiHandler.
     */
    RadioNetApi.ResultCallback loadCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onPagedResult(String dataType, int listId, int page, final List mlist) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // The page argument selects the target list: 1 appends to pageOneItems and 2
                    // to pageTwoItems. Any other value adds nothing, but load-more and the spinner
                    // are still cleared.
                    if (page == 1) {
                        pageOneItems.addAll(mlist);
                    } else if (page == 2) {
                        pageTwoItems.addAll(mlist);
                    }
                    adapter.notifyDataSetChanged();
                    dismissLoadingView();
                }
            });

        }

        @Override
        public void onResult(String dataType, int listId, List mlist) {

        }

        @Override
        public void onError(Throwable e) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // Rolls back the increment from onLoadMore but never goes below 1. For
                    // example, if page 3 of the first tab fails, pageOne returns to 2 and the next
                    // pull asks for page 3 again.
                    if (currentTab == 1 && pageOne > 1) {
                        pageOne -= 1;
                    } else if (currentTab == 2 && pageTwo > 1) {
                        pageTwo -= 1;
                    }
                    dismissLoadingView();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired once and cached in cview. Later calls reuse it, so
        // observer registration and listener binding are not repeated.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_genre_type, null);
            AlarmContextManager.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager so update is no longer delivered to this destroyed
        // fragment.
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首次默认加载第一列tab
        if (pageOneItems != null && podcasts != null && pageOneItems.isEmpty()) {
            pageOneItems.addAll(podcasts);
        }
        if (adapter != null) {
            // adapter is null only before onCreateView has run. Otherwise the current tab's list
            // is re-attached and redrawn.
            adapter.setItems(currentTab == 2 ? pageTwoItems : pageOneItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        if (arg instanceof MessageMenuObject && ((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

        // update runs on whichever thread notified the observable, so the redraw of every row goes
        // through the activity's UI thread.
        if (arg instanceof PlayStatusMessage && ((PlayStatusMessage) arg).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    Drawable tabDrawable = null;

    /**
     * Builds the accent-tinted tab background once and caches it. Both tabs are cleared first, so
     * only the tab matching currentTab shows it.
     */
    private void updateTabIndicator() {
        if (tabDrawable == null) {
            tabDrawable = ResourceUtils.tintDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color), ThemeColors.accentColor);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        if (tabDrawable != null) {
            if (currentTab == 1) {
                radioOne.setBackground(tabDrawable);
            } else if (currentTab == 2) {
                radioTwo.setBackground(tabDrawable);
            }
        }
    }

    /**
     * Each tab's text gets a colour state list built from the selected and hint theme colours.
     */
    private void updateTabTextColors() {
        radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.selectedTextColor, ThemeColors.hintTextColor));
        radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.selectedTextColor, ThemeColors.hintTextColor));
    }

    private void updateNormalTheme() {
        updateTabTextColors();
        updateTabIndicator();
    }

    /**
     * Called from initUtils; it applies the tab text colours and then the indicator.
     */
    private void updateTheme() {
        updateNormalTheme();
    }
}
