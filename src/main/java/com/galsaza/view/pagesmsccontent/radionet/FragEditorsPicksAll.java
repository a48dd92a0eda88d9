/*
 * Shows a list handed over through setData or setListData before the view is built, with
 * pull-to-refresh turned off in both directions. Row taps open the podcast detail page for podcast
 * lists and the station detail page for any other type except episodes. Episode rows open nothing.
 * The adapter's more button plays from this list at the tapped position through
 * RadioPlaybackController.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.statusbar.StatusBarUtils;
import callback.ResultCallback;
import km.RadioDataType;

/**
 * The full list behind a "see all" row (editor's picks, local, similar or family stations,
 * podcasts, episodes), as handed over by the page that opens it. Nothing is loaded here.
 */
public class FragEditorsPicksAll extends FragTabRadioNetBase {
    /**
     * setData replaces this list rather than copying it. A null list becomes an empty one, so
     * neither the click handler nor the adapter sees null.
     */
    private List items = new ArrayList<>();
    private String title = "";
    /** The km.RadioDataType of the rows: podcasts open the podcast page, the rest the station page. */
    private String dataType = RadioDataType.STATION;
    private Button backButton = null;
    private TextView titleView = null;
    private PullableListViewWithControl listView;
    private RadioListAdapter2 adapter;

    /**
     * Must run before the view is created. initView reads items and title only once, and later
     * calls do not reach an existing adapter or title.
     */
    public void setData(List objs, String title, String dataType) {
        this.items = objs == null ? new ArrayList<>() : objs;
        this.title = title;
        this.dataType = dataType;
    }

    /**
     * Same as setData under a second name.
     */
    public void setListData(List objs, String title, String dataType) {
        setData(objs, title, dataType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment's view is created again, so setup
        // and listeners run only the first time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        initPageView(cview);
        titleView.setText(title);
        listView = cview.findViewById(R.id.content_view);
        adapter = new RadioListAdapter2(getActivity(), 200);
        listView.setAdapter(adapter);
        // Both pull gestures are off; the page has no refresh and no next page to load.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        adapter.setItems(items);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are taken from items by position and cast to RadioItem.
                RadioItem item = (RadioItem) items.get(position);
                if (RadioDataType.PODCAST.equals(dataType)) {
                    FragPodcastDetail frag = new FragPodcastDetail();
                    frag.setItemData(item, dataType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (!RadioDataType.EPISODE.equals(dataType)) {
                    FragStationDetail frag = new FragStationDetail();
                    frag.setStationData(item, "playlists");
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
        adapter.setOnMoreClickListener((position, list) ->
                RadioPlaybackController.getInstance(getActivity()).playWithCallback(list, position, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map data) {
                    }

                    @Override
                    public void onFailure(Throwable th) {
                    }
                }));
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Pads the root view for the status bar after the base setup.
        StatusBarUtils.setStatusBarPadding(cview, true);
    }
}
