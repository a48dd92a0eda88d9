/*
 * Shows the stations for a genre tag. They are either handed in through setStations or, when none
 * were given, fetched from RhapsodyService using the tag's first genre id. Tapping a row builds a
 * TorrariaSourceItem whose SearchUrl is formatted from the station id. In alarm mode that item
 * goes back to the hosting AlarmMusicSelectActivity; otherwise it is logged to Analytics and
 * queued through PlaybackQueueHelper. A row's more button converts every station to an AlbumInfo
 * for the shared menu dialog. Call setStations and setTag before onCreateView, because the title
 * and the first load read them and the view is inflated only once.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.service.PlaybackQueueHelper;

import com.galsaza.model.AlarmSourceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.rhapsody.adapters.StationAdapter;

import app.rhapsody.TorrariaUrls;
import app.rhapsody.ListCallback;

import app.playlist3.PlayMusicListFactory;
import app.rhapsody.RhapsodyService;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import analytics.Analytics;

public class FragRhapsodyStations extends FragRhapsodyBase {

    private Button backButton;
    private Button moreButton;
    private TextView titleView;

    View headerView;

    /**
     * Raw list whose elements are cast to Station. The adapter, the row click handler and
     * StationsCallback all read it, and a successful fetch replaces it.
     */
    List stations = null;
    Tag tag = null;

    private StationAdapter stationAdapter;
    /**
     * Handles the per-row more button and ignores the tap when the adapter passes a null or empty
     * list.
     */
    StationAdapter.OnStationMoreListener stationClickListener = new StationAdapter.OnStationMoreListener() {
        @Override
        public void onMoreClick(int index, List data) {
            if (data != null && data.size() != 0 ) {
                // create album list for album menu dlg
                List<AlbumInfo> tmp = new ArrayList<>();
                // The whole list is converted, not just the tapped station, so the dialog receives
                // every item with index marking the tapped one.
                for (Station station : (List<Station>)data) {
                    tmp.add(RhapsodyAlbumInfo.convert(station));
                }
                setAlbumInfos(tmp, index);
                // get station option
                Station station = (Station)data.get(index);
                // Option visibility is set for this station before the check and before the dialog
                // is shown, so the dialog opens with the right entries.
                updateStationOptionVisibility(station);
                checkStationAndShowDialog(station);
                // show option
                showDlg(cview);
            }
        }
    };

    // Bind Events -------------------------------------
    @Override
    public void bindSlots() {
        super.bindSlots();

        backButton.setOnClickListener(toolbarClickListener);
        moreButton.setOnClickListener(toolbarClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // Returns before doing anything when checkUpgradeNeeded reports true.
                if (checkUpgradeNeeded())
                    return;

                // skip the list header row
                index = index - 1;
                // Position 0 is the list header, so it becomes -1 and is ignored. Position 1
                // becomes station 0.
                if (index < 0 || index >= stations.size()) {
                    return;
                }

                Station station = (Station) stations.get(index);
                TorrariaSourceItem item = new TorrariaSourceItem();
                item.Name = station.name + " Station";
                item.Source = getSourceName();
                // The station id is inserted into the station URL format, and that URL identifies
                // what is played or stored for the alarm.
                item.SearchUrl = String.format(TorrariaUrls.stationUrlFormat(), station.id);
                item.isRadio = false;

                // The picture URL is set only in alarm mode, and only when the station has images,
                // because only the alarm entry shows a cover.
                if(bAlarmMode) {
                    if (station.images != null)
                        item.PicUrl = station.images.large;
                    pickAlarmStation(item);
                    return;
                }

                String content = item.SearchUrl;
                // The record uses the same SearchUrl as its content key.
                Analytics.getInstance().addRecord("Recently played","favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(station.covert2PlayItem(), content));
                // The item carries the station URL. The list holds a single new AlbumInfo, started
                // at index 0.
                PlaybackQueueHelper.playSourceList(item, Arrays.asList(new AlbumInfo()),0);

                // Shows the loading indicator after the source has been queued.
                showLoadingForRefresh(true);
            }
        });
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the fragment is nested, both buttons act on the parent fragment's stack;
            // otherwise they act on the activity.
            if (v == backButton) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            } else if (v == moreButton) {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        }
    };

    @Override
    public void initUtils() {
        super.initUtils();

        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the header layout, unlike GONE.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);


        listView = (PTRListView) cview.findViewById(R.id.vlist);
        stationAdapter = new StationAdapter(this);
        // In alarm mode the rows hide the more button, so a tap can only select a station.
        stationAdapter.setMoreHidden(bAlarmMode);
        stationAdapter.setOnMoreClickListener(stationClickListener);
        listView.setAdapter(stationAdapter);
        // The title reads as the tag name followed by the localized word for stations.
        if (tag != null) {
            titleView.setText(tag.name + " " + ResourceUtils.getString(WAApplication.instance, 0, "torraria_Stations"));
        }
    }

    public void setStations(List stations) {
        this.stations = stations;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    private void updateTheme() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stations passed in are shown at once. Otherwise the empty message is shown first and
        // stays until a fetch succeeds with stations.
        if (stations != null && stations.size() != 0) {
            setEmptyView(cview, false, null);
            stationAdapter.setStations(stations);
        } else {
            String msg = ResourceUtils.getString(WAApplication.instance, 0, "torraria_No_stations_are_available_for_this_genre_");
            setEmptyView(cview, true, msg);
            // Without a tag there is no genre id to fetch by, so the empty message remains.
            if (tag == null)
                return;

            List<Genre> genres = tag.genres;
            if ((genres != null) && (genres.size() > 0)) {
                // The callback instance is reused, so its failure count carries over between
                // requests.
                if (stationsCallback == null) {
                    stationsCallback = new StationsCallback();
                }
                RhapsodyService.getArtistStations(tag.genres.get(0).id, stationsCallback);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view does not run the setup again. initView
        // must run first because bindSlots and initUtils use the views it finds.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    StationsCallback stationsCallback = null;

    class StationsCallback implements ListCallback {
        /**
         * Counts consecutive failed requests and is reset to zero by any success.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(List stations) {
            failureCount = 0;
            if (stations == null || stations.size() == 0) {
                String msg =  ResourceUtils.getString(WAApplication.instance, 0, "torraria_No_stations_are_available_for_this_genre_");
                setEmptyView(cview, true, msg);
            } else {
                setEmptyView(cview, false, null);
            }
            // The fetched list replaces the field, so row taps index into the same list the
            // adapter shows.
            FragRhapsodyStations.this.stations = stations;
            stationAdapter.setStations(FragRhapsodyStations.this.stations);
        }

        @Override
        public void onFailure(Throwable error) {
            // give up after three failed attempts
            ++failureCount;
            // First failure makes the count 1 and retries; the second makes it 2 and retries; the
            // third makes it 3 and stops. That gives at most three requests in a row.
            if (failureCount >= 3) {
                return;
            }
            if (stationsCallback == null) {
                stationsCallback = new StationsCallback();
            }
            // Retries with the same first genre id as the original request.
            RhapsodyService.getArtistStations(tag.genres.get(0).id, stationsCallback);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // When a fragment-hide message arrives, the list is redrawn. The redraw is posted through
        // handler, so notifyDataSetChanged runs on that handler's thread instead of the
        // notifier's.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mmo = (MessageMenuObject)data;

            if (mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stationAdapter != null) {
                            stationAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }


    /**
     * Builds the alarm entry from the item's URL, name and cover. The cast requires the host
     * activity to be an AlarmMusicSelectActivity, which holds only in alarm mode.
     */
    private void pickAlarmStation(SourceItemBase item){
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo();
        sourceInfo.url = item.SearchUrl;
        AlarmContextItem contentItem = new AlarmContextItem(getSourceName(),sourceInfo);
        contentItem.setName(item.Name);
        contentItem.setAlbum_Cover(item.PicUrl);
        ((AlarmMusicSelectActivity)getActivity()).onContextSelected(contentItem);
    }
}
