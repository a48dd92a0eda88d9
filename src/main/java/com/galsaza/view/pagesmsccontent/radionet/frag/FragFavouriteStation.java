/*
 * Shows the user's bookmarked radio stations in one list. onCreateView builds the view once;
 * initView then finds the widgets and creates the adapter, bindSlots wires the clicks and requests
 * the bookmarks, and initUtils pads the view for the status bar. The list given to setStationData
 * is the shared store: the bookmark callback appends to it, onResume hands it to the adapter, and
 * row taps index into it. From view creation until onDestroy the fragment observes
 * AlarmContextManager, and it redraws the rows on play-status messages.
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
import android.widget.RelativeLayout;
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
import com.galsaza.view.pagesmsccontent.radionet.control.RadioGridAdapter;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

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

public class FragFavouriteStation extends FragTabRadioNetBase implements Observer {

    private String pageTitle = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView spareTextView1 = null;
    private TextView spareTextView2 = null;
    private TextView spareTextView3 = null;
    private TextView spareTextView4 = null;
    private TextView spareTextView5 = null;
    private TextView spareTextView6 = null;
    private ExpendListView expandListView = null;

    private List spareList1 = null;
    private List spareList2 = null;
    private List spareList3 = null;
    private List spareList4 = null;
    /**
     * Set only by setStationData. The bookmark callback appends to it with addAll, so it must hold
     * a mutable list before the view is first created.
     */
    private List stations = null;
    private List spareList5 = null;
    private WhatsNewTrackAdapter pendingNotifier = null;

    RadioListAdapter2 adapter;
    PullableListViewWithControl listView;
    PullToRefreshLayout pullToRefreshLayout;
    RadioListAdapter2 secondaryAdapter = null;
    RadioGridAdapter spareListener = null;

    FragmentActivity hostActivity;
    private TextView emptyTextView;
    private RelativeLayout emptyLayout;

    /**
     * Tapping a row's more control starts playback through RadioPlaybackController at that row's
     * position in the list the adapter passes in. Neither the success result nor the failure
     * result changes this screen.
     */
    RadioListAdapter2.OnMoreClickListener adapterListener = new RadioListAdapter2.OnMoreClickListener() {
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
    };

    /**
     * One listener serves both header buttons and tells them apart by identity. Back pops the top
     * fragment, and more pushes the search screen into the vfrag container.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragFavouriteStation.this);
            }
        }
    };

    /**
     * Takes the station by position from the given list, so the caller must pass the same list the
     * adapter is showing or a different station opens.
     */
    private void openStationDetail(int position, List list) {
        FragStationDetail detailFragment = new FragStationDetail();
        detailFragment.setStationData((RadioItem) list.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
        FragmentNavigator.onFragmentAttached(getActivity(), FragFavouriteStation.this);
    }

    /**
     * Call this before the view is created. initView copies the title into the header only once,
     * and the bookmark request appends to playlists. The type argument is not stored.
     */
    public void setStationData(List playlists, String title, String type) {
        this.stations = playlists;
        this.pageTitle = title;
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openStationDetail(position, stations);
            }

        });

        adapter.setOnMoreClickListener(adapterListener);

        // The loading view stays up until the bookmark request reports either a result or an
        // error, since both of those callbacks dismiss it.
        showLoadingView();

        RadioNetApi.getBookmarks(hostActivity, RadioDataType.STATION, new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String requestTag, int page, List items) {
                dismissLoadingView();

                // Bookmarks are appended rather than assigned, so any entries already passed in
                // through setStationData are kept. For example, 2 preset entries plus 3 bookmarks
                // give 5 rows and hide the empty layout.
                stations.addAll(items);
                adapter.notifyDataSetChanged();

                if (stations.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPagedResult(String requestTag, int page, int nextOffset, List items) {

            }

            // On failure nothing is added, and the empty layout is chosen from whatever stations
            // already holds.
            @Override
            public void onError(Throwable throwable) {
                dismissLoadingView();

                if (stations.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Inside the pager activity the left page is refreshed instead of leaving. In any other host
     * the whole activity is finished.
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

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        titleView.setText(pageTitle);

        listView = cview.findViewById(R.id.content_view);
        // This adapter gets its rows from stations, which onResume passes to it.
        adapter = new RadioListAdapter2(hostActivity, 200);
        listView.setAdapter(adapter);
        pullToRefreshLayout = cview.findViewById(R.id.refresh_view);

        // init empty bookmark text view
        emptyLayout = cview.findViewById(R.id.emtpy_layout);
        emptyTextView = cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(ResourceUtils.getString("radionet_You_haven_t_added_any_stations_yet_"));

        // Both pull directions are off, so the refresh layout cannot start a reload, and the list
        // is only loaded by the request in bindSlots.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // cview is a field that outlives a view teardown. When onCreateView runs again, for
        // example on return from the back stack, the setup, observer registration and bookmark
        // request are skipped, so they run once per fragment instance.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            // Registered here and removed in onDestroy, so the observer spans the fragment's whole
            // lifetime rather than only the time its view is shown.
            AlarmContextManager.getInstance().addObserver(this);
            hostActivity = getActivity();
            initView();
            // bindSlots must follow initView, because it sets listeners on the buttons, list and
            // adapter that initView creates.
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    /**
     * Runs after onCreateView. By now the bookmark request may already have filled stations, or it
     * may still be pending, in which case its own callback notifies the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();

        // refresh the list with the current stations
        adapter.setItems(stations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            // On a fragment-hide message the refresh is posted to the handler and does nothing
            // while pendingNotifier is null.
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingNotifier != null)
                            pendingNotifier.notifyDataSetChanged();
                    }
                });
            }
        }

        // runOnUiThread makes the redraw happen on the main thread, whichever thread the
        // observable notified on.
        if (data instanceof PlayStatusMessage && ((PlayStatusMessage) data).getStatus().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void updateTheme() {
    }

}
