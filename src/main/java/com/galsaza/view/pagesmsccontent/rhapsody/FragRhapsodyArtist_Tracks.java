/*
 * Lists an artist's tracks. A tap either starts playback from that track or, in alarm mode, passes
 * the artist's track source to the alarm picker activity. The "more" control on a row fills the
 * shared option dialog with every row converted to AlbumInfo and shows it. Both the tracks and the
 * artist must be set before the view is built: the adapter is created only for a non-empty list,
 * and taps are ignored without an artist. A fragment-hide message received through update makes
 * the adapter redraw its rows.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.rhapsody.adapters.BaseTrackAdapter;
import app.rhapsody.adapters.TrackAdapter;
import app.rhapsody.TorrariaUrls;
import app.playlist3.PlayMusicListFactory;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import com.galsaza.model.AlarmSourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import analytics.Analytics;

public class FragRhapsodyArtist_Tracks extends FragRhapsodyBase {
    private List<Tracks> tracks = null;

    private TrackAdapter trackAdapter = null;
    private Artist artist;
    /**
     * Every row of itemList is converted with the current source name and handed over together
     * with the tapped position. Here position indexes itemList directly, with no one-row shift as
     * on item clicks. The unchecked casts require each item to be a Tracks. showDlg runs last,
     * after the option list and all visibility entries are set.
     */
    BaseTrackAdapter.MoreClickListener trackListCallback = new BaseTrackAdapter.MoreClickListener() {
        @Override
        public void onMoreClick(int position, List itemList) {
            // An empty or null list returns early, so itemList.get(position) below is never
            // reached with nothing to read.
            if (itemList == null || itemList.size() == 0) {
                return;
            }

            List<AlbumInfo> albumItemList = new ArrayList<AlbumInfo>();
            for (Tracks item : (List<Tracks>) itemList) {
                AlbumInfo info = RhapsodyAlbumInfo.convert(item, getSourceName());
                albumItemList.add(info);
            }
            setAlbumInfos(albumItemList, position);
            setSongOptinoVisibilityRhapsody(2, true);
            updateTrackFavoriteOption((Tracks) itemList.get(position));
            onTrackOptionsShown((Tracks) itemList.get(position));
            checkTrackAndShowDialog((Tracks) itemList.get(position));
            updatePlayOptionState();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            setSongOptinoVisibilityRhapsody(13, false);
            setSongOptinoVisibilityRhapsody(14, false);
            showDlg(cview);
        }
    };
    int firstVisiblePosition = 0;
    int topOffset = 0;

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * Only the reference is stored. initView reads it once, when cview is first created.
     */
    public void setTracks(List<Tracks> aTracks) {
        tracks = aTracks;
    }

    /**
     * 将当前的歌曲放入到闹钟中
     */
    private void addToAlarm(SourceItemBase info, int index) {
        // The alarm position is one-based: track index 0 is stored as position 1. The host
        // activity must be an AlarmMusicSelectActivity, or the cast below throws
        // ClassCastException.
        AlarmSourceInfo ai = new AlarmSourceInfo();
        ai.searchUrl = info.SearchUrl;
        ai.position = index + 1;

        AlarmContextItem item = new AlarmContextItem(getSourceName(), ai);
        item.setName(info.Name);
        item.setAlbum_Cover(info.PicUrl);

        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.onContextSelected(item);
    }

    @Override
    public void bindSlots() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (artist == null) {
                    return;
                }
                // In rhapsody mode taps on a track do nothing here.
                if (isRhapsodyMode()) {
                    return;
                }
                // list positions are offset by one from the track index
                final int index = position - 1;
                // Tapped position 0 gives index -1, and a position past the last track gives an
                // index equal to tracks.size(). Both are dropped by this check.
                if (index >= 0 && index < tracks.size()) {
                    final SourceItemBase itemBase = new TorrariaSourceItem();
                    itemBase.Name = artist.name;
                    itemBase.Source = getSourceName();
                    // The artist tracks URL template is filled with artist.id, a fixed string
                    // argument, 100 and 0. The same SearchUrl serves both the alarm branch and the
                    // playback branch.
                    itemBase.SearchUrl = String.format(TorrariaUrls.artistTracksUrl(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
                    if (bAlarmMode) {
                        // The cover is copied only when the track has an album with images;
                        // otherwise PicUrl keeps its default.
                        if (tracks.get(index).album != null && tracks.get(index).album.images != null)
                            itemBase.PicUrl = tracks.get(index).album.images.large;

                        addToAlarm(itemBase, index);
                    } else {
                        // The list holds one empty AlbumInfo per track, so its length equals
                        // tracks.size() and index falls inside it when passed to playSourceList.
                        List<AlbumInfo> trackInfos = new ArrayList<>();
                        for (int i = 0; i < tracks.size(); i++) {
                            trackInfos.add(new AlbumInfo());
                        }
                        // An analytics record is built from the artist's play item and the same
                        // SearchUrl before playback is requested.
                        Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(artist.covert2PlayItem(), itemBase.SearchUrl));
                        PlaybackQueueHelper.playSourceList(itemBase, trackInfos, index);
                        // The loading indicator is turned on after the playback request has been
                        // made.
                        showLoadingForRefresh(true);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        initPageView(cview);

        if (tracks != null && tracks.size() > 0) {
            trackAdapter = new TrackAdapter(this);
            // Passing bAlarmMode lets the adapter hide the per-row more control while the page is
            // used for alarm selection.
            trackAdapter.setMoreHidden(bAlarmMode);
            trackAdapter.setTracks(tracks);
            trackAdapter.setListener(trackListCallback);
            listView.setAdapter(trackAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row and its top pixel offset, with 0 when no row exists.
        // onResume uses them to put the list back at the same spot.
        firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        topOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.getRefreshableView().setSelectionFromTop(firstVisiblePosition, topOffset);
    }



    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            // Only the fragment-hide message type is handled. The redraw is posted through
            // handler, and the message is dropped when handler is null.
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        // trackAdapter exists only when initView saw a non-empty track list, hence
                        // the null check.
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void initUtils() {
    }

}
