/*
 * Shows a list of recently played radio items, with three tabs: all items, stations only and
 * podcasts only. The caller hands over the items and the title through setInitData before the view
 * is built. onCreateView then inflates the layout once, registers the fragment as an observer, and
 * runs initView, bindSlots and initUtils in that order. Choosing a tab puts recentItems, or a
 * filtered copy of it, into one shared adapter. Tapping a row opens a station or podcast detail
 * page, the adapter's more action fetches station detail and plays it, and observer messages
 * refresh the list on the UI thread.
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

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;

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
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;
import callback.ResultCallback;
import km.RadioDataType;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The observer registration is made in onCreateView and removed in onDestroy, so update can arrive
 * at any time between those two calls.
 */
public class FragRecentlyPlayed extends FragTabRadioNetBase implements Observer {

    FragmentActivity activity;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListViewWithControl contentListView;
    private TextView emptyTextView;
    private String title = "";
    private RadioGroup tabGroup = null;
    private RadioButton allRadioButton = null;
    private RadioButton stationsRadioButton = null;
    private RadioButton podcastsRadioButton = null;
    private TextView hintTextView = null;
    private TextView statusTextView = null;
    private TextView countTextView = null;
    private TextView detailTextView = null;
    private ExpendListView expandListView = null;
    private TextView headerTextView = null;
    private TextView footerTextView = null;
    RadioNetApi radioItemLoader;
    RadioListAdapter2 adapter;
    private WhatsNewTrackAdapter recentAdapter;
    /**
     * Replaced by setInitData. bindSlots hands this exact list to the adapter for the All tab,
     * while the Stations and Podcasts tabs get new lists filtered from it.
     */
    private List recentItems = new ArrayList();
    /**
     * Filled only by paged results of type 2. No tab shows it; it only counts toward deciding
     * whether the empty label is shown.
     */
    private List pageTwoItems = new ArrayList();
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleTextView = null;

    /**
     * Created when the fragment is constructed, so posted runnables run on the thread that built
     * the fragment.
     */
    private Handler handler21 = new Handler();
    private Resources resources = null;
    /**
     * 1 means All, 2 means Stations and 3 means Podcasts. updateTabBackground uses it to pick the
     * highlighted button, and bindSlots uses it for the first selection.
     */
    int selectedTab = 1;
    RadioListAdapter2.OnMoreClickListener itemClickListener = new RadioListAdapter2.OnMoreClickListener() {
        // Requests detail for the tapped station. It then plays the entry at the same position in
        // the returned list as a one-item queue starting at index 0, so the returned list must
        // have at least position + 1 entries. The success and failure bodies are empty, so the
        // playback result has no effect here.
        public void onMoreClick(final int position, final List datas) {
            radioItemLoader.getStationDetail(datas, (RadioItem) datas.get(position), ((RadioItem) datas.get(position)).id, new RadioNetApi.ResultCallback() {


                public void onResult(String key, int pageType, final List objects) {
                    List playItems = new ArrayList();
                    RadioItem item = (RadioItem) objects.get(position);
                    playItems.add(item);
                    RadioPlaybackController.getInstance(activity).playWithCallback(playItems, 0, new ResultCallback<Map>() {
                        @Override
                        public void onSuccess(Map map) {

                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });
                }

                public void onPagedResult(String header, int pageIndex, int pageType, List objects) {
                }

                @Override
                public void onError(Throwable t) {

                }


            });
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragSearchMain srcfrag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, srcfrag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRecentlyPlayed.this);
            }
        }
    };
    /**
     * Paged results are routed by type: type 1 is appended to recentItems, type 2 to pageTwoItems,
     * and any other type is dropped but still refreshes the empty label and the adapter. An error
     * only hides the loading view.
     */
    RadioNetApi.ResultCallback loadCallback = new RadioNetApi.ResultCallback() {
        public void onError(Throwable t) {
            dismissLoadingView();
        }

        public void onResult(String header, int pageType, List objects) {
        }

        public void onPagedResult(String key, int pageIndex, final int type, final List objects) {

            // All view and list work is posted to handler21, so the lists and widgets are touched
            // on that handler's thread and not on the callback's thread.
            handler21.post(new Runnable() {
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (type == 1) {
                        recentItems.addAll(objects);
                    } else if (type == 2) {
                        pageTwoItems.addAll(objects);
                    }
                    // The label stays hidden if either list has items. For example, a type 2 page
                    // of 3 items with recentItems empty hides it, even though the All tab then
                    // shows no rows.
                    if (recentItems.size() == 0 && pageTwoItems.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    dismissLoadingView();
                }
            });
        }
    };
    Drawable tabBackground = null;

    /**
     * Passes the chosen item and the source tag "playlists" to a new podcast page, adds that page
     * into the vfrag container, and then tells the navigator about this fragment.
     */
    private void openPodcastDetail(int position, List datas) {
        FragPodcastDetail detailFragment = new FragPodcastDetail();
        detailFragment.setItemData((RadioItem) datas.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Does the same as openPodcastDetail, but builds a station page through setStationData.
     */
    private void openStationDetail(int position, List datas) {
        FragStationDetail detailController = new FragStationDetail();
        detailController.setStationData((RadioItem) datas.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailController, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * The tinted drawable is built once and reused on later calls. All three buttons are cleared
     * first so only the selected tab keeps the background; a selectedTab outside 1 to 3 leaves
     * every tab plain.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            tabBackground = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = ResourceUtils.tintDrawable(tabBackground, ThemeColors.tabTextColor);
        }
        allRadioButton.setBackground(null);
        stationsRadioButton.setBackground(null);
        podcastsRadioButton.setBackground(null);

        if (tabBackground != null) {
            if (selectedTab == 1) {
                allRadioButton.setBackground(tabBackground);
            } else if (selectedTab == 2) {
                stationsRadioButton.setBackground(tabBackground);
            } else if (selectedTab == 3) {
                podcastsRadioButton.setBackground(tabBackground);
            }
        }
    }

    /**
     * Each button gets its own state list built from the same two theme colors, so text color
     * follows the checked state without any further calls.
     */
    private void updateTabTextColor() {
        allRadioButton.setTextColor(ResourceUtils.createCheckedColorStateList(ThemeColors.selectedTextColor, ThemeColors.tabTextColor));
        stationsRadioButton.setTextColor(ResourceUtils.createCheckedColorStateList(ThemeColors.selectedTextColor, ThemeColors.tabTextColor));
        podcastsRadioButton.setTextColor(ResourceUtils.createCheckedColorStateList(ThemeColors.selectedTextColor, ThemeColors.tabTextColor));
    }

    private void updateNormalTheme() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTheme() {
        updateNormalTheme();
    }

    /**
     * Needs initView to have run first, since it uses the buttons, the list view, the tab group,
     * the adapter and vptrBox.
     */
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int listPosition, long id) {
                // The row id, not listPosition, is the index into the adapter's items. Items that
                // are neither station nor podcast are ignored.
                int position = (int) id;
                List datas = adapter.getItems();
                RadioItem item = (RadioItem) datas.get(position);
                if (item.dataType.contains(RadioDataType.STATION)) {
                    openStationDetail(position, adapter.getItems());
                } else if (item.dataType.contains(RadioDataType.PODCAST)) {
                    openPodcastDetail(position, adapter.getItems());
                }
            }
        });
        // Filtered tabs get a snapshot made at the moment of the switch, so items added to
        // recentItems later appear there only after the tab is checked again.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == allRadioButton.getId()) {
                    selectedTab = 1;
                    adapter.setItems(recentItems);
                    adapter.notifyDataSetChanged();
                } else if (checkedId == stationsRadioButton.getId()) {
                    selectedTab = 2;
                    adapter.setItems(filterByDataType(recentItems, RadioDataType.STATION));
                    adapter.notifyDataSetChanged();
                } else if (checkedId == podcastsRadioButton.getId()) {
                    selectedTab = 3;
                    adapter.setItems(filterByDataType(recentItems, RadioDataType.PODCAST));
                    adapter.notifyDataSetChanged();
                }
                updateTabBackground();
            }
        });
        // Load more ends at once and refresh does nothing; initView also turns off pulling in both
        // directions on the list.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        // Registering the tab listener before this check means the check runs it too whenever the
        // checked button changes. After that the items are set again here, and the list is redrawn
        // only when there is something to show.
        if (selectedTab == 1) {
            tabGroup.check(allRadioButton.getId());
            adapter.setItems(recentItems);
            if (recentItems.size() != 0) {
                adapter.notifyDataSetChanged();
            }
        }
        this.adapter.setOnMoreClickListener(this.itemClickListener);
    }

    /**
     * Keeps the input order and returns a new list of the items whose dataType contains the given
     * value. An empty input gives an empty list.
     */
    List filterByDataType(List list, String dataType) {
        List result = new ArrayList();
        for (Object entry : list) {
            RadioItem item = (RadioItem) entry;
            if (item.dataType.contains(dataType)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Inside the music pager it refreshes the left page instead of closing anything; in any other
     * host it finishes the whole activity.
     */
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    public void initUtils() {
        super.initUtils();
        // Status bar padding and theme colors are applied only after the views and listeners
        // exist, because updateTheme reads the three tab buttons.
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleTextView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        // The title is read here, so setInitData has to come before the view is created for the
        // empty message and the header to include it.
        emptyTextView.setText(String.format(ResourceUtils.getString("radionet_No_stations_available_for__"), new Object[]{title}));
        emptyTextView.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);

        this.initPageView(cview);
        titleTextView.setText(title);
        contentListView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        // The adapter starts empty; bindSlots gives it its items.
        adapter = new RadioListAdapter2(activity, 200);
        contentListView.setAdapter(adapter);
        pullToRefreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        contentListView.setCanPullDown(false);
        contentListView.setCanPullUp(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        allRadioButton = (RadioButton) cview.findViewById(R.id.radio_one);
        stationsRadioButton = (RadioButton) cview.findViewById(R.id.radio_two);
        podcastsRadioButton = (RadioButton) cview.findViewById(R.id.radio_three);

        radioItemLoader = new RadioNetApi();
        allRadioButton.setText(ResourceUtils.getString("radionet_All"));
        stationsRadioButton.setText(ResourceUtils.getString("radionet_Stations"));
        podcastsRadioButton.setText(ResourceUtils.getString("radionet_Podcasts"));
    }

    /**
     * cview is kept across calls, so a later onCreateView returns the same view without inflating
     * it again, registering a second time or rebinding listeners.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_recently_played, null);
            AlarmContextManager.getInstance().addObserver(this);
            // The activity is stored before initView because the adapter constructor and the
            // playback and update callbacks use this field.
            this.activity = getActivity();
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return cview;
    }

    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Only replaces the list reference. Once bindSlots has run, the adapter keeps the old list
     * until a tab is checked again.
     */
    public void setInitData(List data, String title) {
        recentItems = data;
        this.title = title;
    }

    /**
     * A fragment-hide message posts a refresh of recentAdapter only if it has been set, and
     * play-status updates redraw the main adapter through the activity's UI thread. Any other
     * message is handled by the base class alone.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if ((arg instanceof MessageMenuObject)) {
            MessageMenuType dataType = ((MessageMenuObject) arg).getType();
            if (dataType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler21 == null) {
                    return;
                }
                handler21.post(new Runnable() {
                    public void run() {
                        if ((FragRecentlyPlayed.this.recentAdapter != null)) {
                            FragRecentlyPlayed.this.recentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        if ((arg instanceof PlayStatusMessage)) {
            PlayStatusMessage msg = (PlayStatusMessage) arg;
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        FragRecentlyPlayed.this.adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
