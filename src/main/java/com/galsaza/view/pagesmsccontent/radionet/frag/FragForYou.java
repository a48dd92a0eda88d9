/*
 * Builds a screen with two short station lists: recently played, showing at most 3 rows, and
 * recommended, showing at most 10. Each has a see-all link that opens the full result on its own
 * screen. onCreateView runs the setup once per instance: it creates the RadioNetApi loader,
 * initView binds the widgets and gives each adapter its list, and bindSlots wires the clicks and
 * fires both requests. The two requests share one loading view through pendingRequests.
 * beginLoading sets it to 2, and each callback lowers it. The fragment observes
 * AlarmContextManager until onDestroy and redraws both lists on play-status messages.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragEditorsPicksAll;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import app.statusbar.StatusBarUtils;

import callback.ResultCallback;

import km.RadioDataType;

import app.tidal.adapter.WhatsNewTrackAdapter;

import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import app.resources3.ResourceUtils;

public class FragForYou extends FragTabRadioNetBase implements Observer {

    FragmentActivity hostActivity;

    /**
     * The count of station requests not yet answered. The loading view is hidden only when this
     * reaches exactly 0.
     */
    int pendingRequests = 2;

    private String title = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView recentlyLabel;
    private TextView recommendedLabel;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    RadioNetApi contentLoader;

    private ExpendListView recentlyList = null;
    RadioListAdapter2 recentlyAdapter = null;
    RadioListAdapter2 recommendedAdapter = null;

    /**
     * Holds the rows actually shown, trimmed to the first 3 recent and first 10 recommended items.
     * initView hands these objects to the adapters, and the callbacks append into them.
     */
    private List recentlyItems = new ArrayList();
    private List recommendedItems = new ArrayList();
    /**
     * Holds the untrimmed results, which the see-all screens receive.
     */
    private List allRecentButtons = new ArrayList();;
    private List allRecommendedButtons = new ArrayList();;

    private WhatsNewTrackAdapter updateAdapter = null;

    private TextView emptyRecentlyView;
    private TextView emptyRecommendedView;
    private ExpendListView recommendedList;
    private TextView seeAllRecentlyView;
    private TextView seeAllRecommendedView;

    /**
     * The buttons are told apart by identity. Both see-all screens get the untrimmed lists, so
     * they show every returned item, not only the rows visible here. The recommended screen is
     * opened with the station data type.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == seeAllRecentlyView) {
                FragRecentlyPlayed frag = new FragRecentlyPlayed();
                frag.setInitData(allRecentButtons, ResourceUtils.getString("radionet_Recently_played"));
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == seeAllRecommendedView) {
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setData(allRecommendedButtons, ResourceUtils.getString("radionet_Recommended"), RadioDataType.STATION);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Both detail openers take the item by index from the given list. Callers pass the same list
     * they read the item from.
     */
    private void openPodcastDetail(int position, List list) {
        FragPodcastDetail detailFragment = new FragPodcastDetail();
        detailFragment.setItemData((RadioItem) list.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
    }

    private void openStationDetail(int position, List list) {
        FragStationDetail detailFragment = new FragStationDetail();
        detailFragment.setStationData((RadioItem) list.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        seeAllRecentlyView.setOnClickListener(clickListener);
        seeAllRecommendedView.setOnClickListener(clickListener);

        recentlyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the row id is used as the index into the list
                int index = (int) id;
                // The station check comes first, so an item whose dataType contains both station
                // and podcast opens the station detail. An item containing neither does nothing.
                RadioItem item = (RadioItem) recentlyItems.get(index);
                if (item.dataType.contains(RadioDataType.STATION)) {
                    openStationDetail(index, recentlyItems);
                } else if (item.dataType.contains(RadioDataType.PODCAST)) {
                    openPodcastDetail(index, recentlyItems);
                }
            }
        });

        // The more control plays the row at its position in the list the adapter supplies. Neither
        // outcome changes this screen.
        recentlyAdapter.setOnMoreClickListener(new RadioListAdapter2.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List list) {
                RadioPlaybackController.getInstance(hostActivity).playWithCallback(list, position, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map resultMap) {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });

        recommendedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the row id is used as the index into the list
                int index = (int) id;
                // This uses the same dispatch as the recently played list, but reads from
                // recommendedItems.
                RadioItem item = (RadioItem) recommendedItems.get(index);
                if (item.dataType.contains(RadioDataType.STATION)) {
                    openStationDetail(index, recommendedItems);
                } else if (item.dataType.contains(RadioDataType.PODCAST)) {
                    openPodcastDetail(index, recommendedItems);
                }
            }
        });

        recommendedAdapter.setOnMoreClickListener(new RadioListAdapter2.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List list) {
                RadioPlaybackController.getInstance(hostActivity).playWithCallback(list, position, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map resultMap) {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });

        // Resets the counter to 2 before either request starts, so each of the two callbacks
        // counts against the same total.
        beginLoading();

        // Goes through the loader instance, so contentLoader must already exist when bindSlots
        // runs.
        contentLoader.getRecents(hostActivity, RadioDataType.STATION, new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String requestTag, int page, List items) {
                onLoadFinished();

                // Only the first 3 items are shown. For example, 5 results put items 0 to 2 here
                // and all 5 into allRecentButtons for the see-all screen.
                if (items.size() > 3) {
                    recentlyItems.addAll(items.subList(0, 3));
                } else {
                    recentlyItems.addAll(items);
                }

                allRecentButtons.addAll(items);
                recentlyAdapter.notifyDataSetChanged();

                // With nothing to show, the empty message appears and see-all becomes INVISIBLE,
                // which hides the link but keeps its space in the layout.
                if (recentlyItems.size() == 0) {
                    emptyRecentlyView.setVisibility(View.VISIBLE);
                    seeAllRecentlyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyRecentlyView.setVisibility(View.GONE);
                    seeAllRecentlyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPagedResult(String requestTag, int page, int nextOffset, List items) {

            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request still counts toward pendingRequests, so the other request can
                // still close the loading view. This section's empty text and see-all link keep
                // their current visibility.
                onLoadFinished();
            }
        });

        RadioNetApi.getRecommended(hostActivity, RadioDataType.STATION, new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String requestTag, int page, List items) {
                onLoadFinished();
                // Recommended rows are capped at 10. For example, 12 results show items 0 to 9
                // here and keep all 12 in allRecommendedButtons.
                if (items.size() > 10) {
                    recommendedItems.addAll(items.subList(0, 10));
                } else {
                    recommendedItems.addAll(items);
                }

                allRecommendedButtons.addAll(items);
                recommendedAdapter.notifyDataSetChanged();

                if (recommendedItems.size() == 0) {
                    emptyRecommendedView.setVisibility(View.VISIBLE);
                    seeAllRecommendedView.setVisibility(View.INVISIBLE);
                } else {
                    emptyRecommendedView.setVisibility(View.GONE);
                    seeAllRecommendedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPagedResult(String requestTag, int page, int nextOffset, List items) {

            }

            @Override
            public void onError(Throwable throwable) {
                onLoadFinished();
            }
        });
    }

    /**
     * The order of the responses does not matter. For example, recents answers (2 becomes 1,
     * loading stays), then recommended fails (1 becomes 0, loading is dismissed). Because only an
     * exact 0 dismisses, any extra call would drive the count below 0 and leave it there until
     * beginLoading resets it.
     */
    void onLoadFinished() {
        pendingRequests--;
        if (pendingRequests == 0) {
            dismissLoadingView();
        }
    }

    /**
     * Shows the loading view and resets the counter, once for each pair of requests.
     */
    void beginLoading() {
        showLoadingView();
        pendingRequests = 2;
    }

    /**
     * Call this before the view is created, because initView writes the title into the header only
     * once.
     */
    public void setTitle(String newTitle) {
        title = newTitle;
    }

    @Override
    protected void goBack() {
        // Inside the pager activity the left page is refreshed instead of leaving. In any other
        // host the whole activity is finished.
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
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        recentlyLabel = cview.findViewById(R.id.grounp_tracks);
        recommendedLabel = cview.findViewById(R.id.grounp_tracks2);

        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        titleView.setText(title);

        emptyRecentlyView = cview.findViewById(R.id.empty_recently);
        emptyRecommendedView = cview.findViewById(R.id.empty_recommended);
        seeAllRecentlyView = cview.findViewById(R.id.foryou_seeall1);
        seeAllRecommendedView = cview.findViewById(R.id.foryou_seeall2);
        recentlyList = cview.findViewById(R.id.listview_station1);
        recommendedList = cview.findViewById(R.id.listview_station2);

        recentlyAdapter = new RadioListAdapter2(hostActivity, -1);
        recommendedAdapter = new RadioListAdapter2(hostActivity, -1);
        // The callbacks in bindSlots fill these same list objects with addAll and then call
        // notifyDataSetChanged.
        recentlyAdapter.setItems(recentlyItems);
        recommendedAdapter.setItems(recommendedItems);

        recentlyList.setAdapter(recentlyAdapter);
        recommendedList.setAdapter(recommendedAdapter);

        // view string update
        recentlyLabel.setText(ResourceUtils.getString("radionet_Recently_played"));
        recommendedLabel.setText(ResourceUtils.getString("radionet_Recommended"));
        seeAllRecentlyView.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllRecommendedView.setText(ResourceUtils.getString("radionet_See_all__"));
        emptyRecentlyView.setText(ResourceUtils.getString("radionet_You_haven_t_listened_to_any_stations_yet_"));
        emptyRecommendedView.setText(ResourceUtils.getString("radionet_Please_listen_to_some_stations_to_get_recommendations_"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Guarded by cview, so when the view is requested again, for example on return from the
        // back stack, the setup and both requests are not repeated.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_for_you, null);
            AlarmContextManager.getInstance().addObserver(this);
            hostActivity = getActivity();
            // Created before initView and bindSlots, because bindSlots issues the recents request
            // through it.
            contentLoader = new RadioNetApi();
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreateView, so the observer spans the fragment's whole
        // lifetime.
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                // On a fragment-hide message the refresh is posted to the handler and does nothing
                // while updateAdapter is null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (updateAdapter != null)
                            updateAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        if (data instanceof PlayStatusMessage && ((PlayStatusMessage) data).getStatus().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            // runOnUiThread moves the redraw of both adapters to the main thread, whichever thread
            // the observable notified on.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recentlyAdapter.notifyDataSetChanged();
                    recommendedAdapter.notifyDataSetChanged();
                }
            });
        }

    }

}
