/*
 * Shows a list of top radio stations with no paging, since both pull directions are disabled. On
 * each onResume the cached items are shown and the top stations are requested through a new
 * RadioNetApi. loadCallback replaces the items and the adapter's list on success, or retries on
 * error. Tapping a row opens a station detail screen, the more action starts playback, and
 * play-status events from the observed manager redraw the rows. onCreateView inflates and wires
 * the view once, calling initView, bindSlots and initUtils in that order.
 */
package com.galsaza.view.pagesmsccontent.radionet;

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
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragTop100All extends FragTabRadioNetBase implements Observer {
    private String title = "";
    private String subtitle = "";
    PullableListViewWithControl listView;
    RadioListAdapter2 adapter;

    PullToRefreshLayout refreshLayout;

    // header
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler uiHandler = new Handler();
    private Resources resources = null;

    private TextView textViewN = null;
    private TextView textViewO = null;
    private TextView textViewP = null;
    private TextView textViewQ = null;
    private TextView textViewS = null;
    private TextView textViewT = null;
    private ExpendListView expandListView = null;
    /**
     * Starts as the list from setData and is replaced by each non-empty load. The row click
     * handler indexes into this field.
     */
    private List items = new ArrayList<>();
    private WhatsNewTrackAdapter listAdapterBase = null;
    RadioNetApi loader;
    FragmentActivity activity;

    public FragTop100All() {
    }

    /**
     * Starts playback of the tapped row by its index within the whole list; both result callbacks
     * are empty.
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
     * The row at position must be a RadioItem. The station detail fragment is added over vfrag
     * with a back-stack entry.
     */
    private void openStationDetail(int position, List items) {
        FragStationDetail frag = new FragStationDetail();
        frag.setStationData((RadioItem) items.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Call before the view is built, because initView reads title only once. subtitle is stored
     * but not displayed by this class.
     */
    public void setData(List objs, String title, String subTitle) {
        this.items = objs;
        this.title = title;
        this.subtitle = subTitle;
    }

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
     * Empty, so initUtils applies no theme colours on this screen.
     */
    private void updateTheme() {

    }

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
        // Both pull directions are off because the whole list comes from a single request.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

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
                // Indexes items by position, and items is the same list last handed to the
                // adapter, so the row and the index refer to the same entry.
                openStationDetail(position, items);
            }
        });
        adapter.setOnMoreClickListener(itemListener);
    }

    /**
     * Counts retries made in onError. It is only ever incremented, so the retry budget is shared
     * by every load this fragment makes.
     */
    int retryCount = 0;
    RadioNetApi.ResultCallback loadCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onPagedResult(String dataType, int listId, int page, List mlist) {
        }

        @Override
        public void onResult(String dataType, int listId, List mlist) {
            // The spinner is dismissed before the check, so a non-empty-list check failing on an
            // empty result still clears it while keeping the rows already shown.
            dismissLoadingView();
            if (mlist != null && mlist.size() <= 0) {
                return;
            }
            // items and the adapter's list are updated on the calling thread; only the redraw is
            // posted to uiHandler.
            items = mlist;
            adapter.setItems(items);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            // retry a few times before giving up
            if (retryCount <= 3) {
                retryCount++;
                loader.getTopStations(this, 100);
            } else {
                dismissLoadingView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            // Registered once with the view and removed in onDestroy, so update is delivered only
            // while the fragment exists.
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
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    /**
     * Runs on every resume, so returning from a detail screen shows the cached items at once and
     * then reloads them. A fresh RadioNetApi replaces loader each time, and onError's retries use
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        showLoadingView();
        loader = new RadioNetApi();
        loader.getTopStations(loadCallback, 100);
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        if (arg instanceof MessageMenuObject && ((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listAdapterBase != null) {
                        listAdapterBase.notifyDataSetChanged();
                    }
                }
            });

        }

        // update runs on the notifying thread, so the redraw goes through runOnUiThread on the
        // activity captured in onCreateView.
        if (arg instanceof PlayStatusMessage && ((PlayStatusMessage) arg).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
