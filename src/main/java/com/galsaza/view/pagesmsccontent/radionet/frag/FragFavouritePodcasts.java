/*
 * Lists the user's favourite podcasts. The caller's list comes in through setInitData, bookmarks
 * of type FAVORITE_PODCASTS are fetched and appended to it, and onResume hands that same list to
 * the adapter. onCreateView builds the view once, registers the fragment as an observer of
 * AlarmContextManager, then runs initView, bindSlots and initUtils; bindSlots starts the fetch
 * behind a loading view. Tapping a row opens its detail page, tapping its more control plays the
 * list from that row, and play-status messages redraw the rows.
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
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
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

public class FragFavouritePodcasts extends FragTabRadioNetBase implements Observer {
    PullableListViewWithControl listView;
    RadioListAdapter2 adapter;
    PullToRefreshLayout pullLayout;
    FragmentActivity activity;
    private String pageTitle = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView emptyText = null;
    private RelativeLayout emptyLayout;
    private TextView subtitleText = null;
    private TextView detailText = null;
    private TextView countText = null;
    private TextView statusText = null;
    private TextView footerText = null;
    private TextView headerText = null;
    private ExpendListView expandList = null;
    /**
     * Supplied by setInitData and handed to the adapter in onResume; bookmark results are appended
     * to it, so it has to be non-null before the view is created.
     */
    private List podcasts = null;
    private WhatsNewTrackAdapter listAdapter = null;

    /**
     * Starts playback of the whole list at the tapped row through the controller returned by
     * getInstance; both success and failure are ignored.
     */
    RadioListAdapter2.OnMoreClickListener itemListener = new RadioListAdapter2.OnMoreClickListener() {

        @Override
        public void onMoreClick(int position, List list) {
            RadioPlaybackController c = RadioPlaybackController.getInstance(activity);
            c.playWithCallback(list, position, new ResultCallback<Map>() {

                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }

            });
        }


    };
    /**
     * Back pops the top fragment; more stacks FragSearchMain on the same container that
     * openPodcast uses.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragFavouritePodcasts.this);
            }

        }
    };

    /**
     * Passes the tapped item to FragPodcastDetail with the "playlists" tag and stacks that page on
     * R.id.vfrag; the row position is used directly as an index into podcasts.
     */
    private void openPodcast(int position, List items) {
        FragPodcastDetail frag = new FragPodcastDetail();
        RadioItem data = (RadioItem) items.get(position);
        frag.setItemData(data, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                openPodcast(position, podcasts);
            }
        });

        adapter.setOnMoreClickListener(itemListener);

        // The loading view stays up until the bookmark request returns either a result or an
        // error.
        showLoadingView();

        RadioNetApi.getBookmarks(activity, RadioDataType.FAVORITE_PODCASTS, new RadioNetApi.ResultCallback() {

            // On error the list is left as it was, and the empty layout appears only if
            // setInitData supplied no entries.
            @Override
            public void onError(Throwable error) {
                dismissLoadingView();
                if (podcasts.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String tag, int dataType, List items) {
                dismissLoadingView();
                // Bookmarks are appended to the caller's list rather than replacing it, so the
                // caller's entries stay and duplicates are not removed.
                podcasts.addAll(items);
                adapter.notifyDataSetChanged();

                // The empty layout reflects the merged list: it shows only when neither the caller
                // nor the request supplied any podcast.
                if (podcasts.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPagedResult(String tag, int dataType, int pageIndex, List items) {

            }
        });
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, the left page is refreshed; under any other host, the
        // activity is finished.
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

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioListAdapter2(activity, 200);
        listView.setAdapter(adapter);

        pullLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);

        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyText.setText(ResourceUtils.getString("radionet_You_haven_t_added_any_podcasts_yet_"));

        // Both pull gestures are off, so the list is filled only by setInitData and the single
        // bookmark fetch.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Guarding on cview keeps the observer registration and the bookmark fetch in bindSlots to
        // the first call.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            AlarmContextManager.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    /**
     * Points the adapter at podcasts on every resume, so rows added by the bookmark callback while
     * the page was covered are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setItems(podcasts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run before onCreateView, because bindSlots and onResume use the list and initView shows
     * the title; the list object itself is kept and appended to later.
     */
    public void setInitData(List list, String title) {
        podcasts = list;
        pageTitle = title;
    }

    @Override
    public void update(Observable observable, Object data) {
        // On a fragment-hide message, a refresh of listAdapter is posted to the fragment's handler
        // if the adapter is set.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        // The redraw goes through runOnUiThread, which runs it at once when already on the UI
        // thread and posts it otherwise, so the notifying thread does not matter.
        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage msg = (PlayStatusMessage) data;
            MessageAlbumType type = msg.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void updateTheme() {
    }
}
