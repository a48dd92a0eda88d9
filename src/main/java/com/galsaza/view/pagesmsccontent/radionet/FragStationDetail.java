package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import radio.RadioAccountState;
import km.RadioDataType;
import km.RadioListType;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.TidalTracksDetailAdapter;

import playlist.PlaylistPlayer;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import tidal.api.TidalApi;
import tidal.api.TidalUrlBuilder;
import callback.ResultCallback;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;

/**
 * Registered with AlarmContextManager from onCreate to onDestroy, so update receives its
 * broadcasts for the whole life of the fragment, including while it is hidden behind a page that
 * was added on top of it.
 */
public class FragStationDetail extends FragTabRadioNetBase implements Observer {
    /**
     * Created in onCreate and used by onResume for the station-detail, family and podcast
     * requests. The similar-station and bookmark calls go through static RadioNetApi methods
     * instead.
     */
    RadioNetApi stationPresenter;

    /**
     * Captured in onCreate from getActivity(). Network callbacks and observer messages use it for
     * API calls, image loading and runOnUiThread, so they keep working from threads where
     * getActivity() would have to be read again.
     */
    Activity hostActivity;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabLayout = null;

    /**
     * Bound to the looper of the thread that constructs the fragment. Network callbacks post view
     * changes through it, and loadStationTracks and setLoadingState use it for the delayed
     * dismissal of the loading view.
     */
    private Handler uiHandler = new Handler();

    private TidalTracksDetailAdapter trackAdapter = null;
    
    /**
     * The station this page shows, set by setStationData. The code assigns RadioItem values to
     * AlbumInfo variables, so RadioItem is an AlbumInfo subtype, and the casts to AlbumInfo only
     * select the inherited title, id, album_id, albumArtURI and playUri fields.
     */
    private RadioItem currentItem = null;
    /**
     * Content type passed to the track requests. Compared with "albums" to pick which id to use
     * and, ignoring case, to hide track covers. openStationDetail and openPodcastDetail pass
     * "playlists".
     */
    private String listType = "";

    private Resources resources = null;

    /**
     * True when the station's id appears in the playlist-type bookmarks fetched by
     * loadFavoriteStatus. Flipped only by a successful add or remove, and read by the heart button
     * to choose between adding and removing.
     */
    private boolean isFavorite = false;

    /**
     * Overwritten by isInList with the last bookmark list it checked; null when that list was
     * null.
     */
    private List itemList = new ArrayList();

    //Header UI
    private View contentHeaderView = null;
    private ImageView headerImage = null;
    private ImageView smallHeaderImage = null;

    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;

    //Content
    private ExpendListView tracksList = null;
    private TidalListAdapter albumAdapter = null;
    private LinearLayout albumsContainer = null;
    private TextView stationTitleView;
    private TextView stationContentView;
    private TextView albumsTitle = null;
    private TextView moreAlbumsButton = null;
    private TextView similarStationsTitle;
    private TextView familyStationsTitle;
    private TextView podcastsTitle;
    private TextView seeAllSimilarView;
    private TextView seeAllFamilyView;
    private TextView seeAllPodcastView;
    private TextView cityText;
    private TextView genresText;
    private TextView bitrateText;
    private TextView emptySimilarView;
    private TextView emptyFamilyView;
    private TextView emptyPodcastView;
    private ExpendGridView albumsGrid = null;
    /**
     * Replaced wholesale by artistAlbumsCallback, and trackList by stationTracksCallback.
     * refreshContent treats null and empty the same, hiding the matching section.
     */
    private List albumList = new ArrayList();
    private List trackList = new ArrayList();
    private ExpendListView similarStationList = null;
    private ExpendListView familyStationList = null;
    private ExpendListView podcastList = null;
    private RadioListAdapter2 similarAdapter;
    private RadioListAdapter2 familyAdapter;
    private RadioListAdapter2 podcastAdapter;
    /**
     * Trimmed lists bound to the three related-list adapters, holding at most the first three
     * results as subList views of the full result. Row clicks index into these, so a tapped
     * position always matches a visible row.
     */
    private List similarStations = null;
    private List familyStations = null;
    private List podcastStations = null;
    /**
     * Full results kept for the see-all pages. For example, seven similar stations give
     * similarStations of size 3 and similarStationsAll of size 7, and see-all passes all seven.
     */
    private List similarStationsAll = null;
    private List familyStationsAll = null;
    private List podcastStationsAll = null;

    /**
     * Static, so every instance of this page shares one value. It is passed as the quality
     * argument to both track-URL builders.
     */
    private static int audioQuality;
    /**
     * Each instance of this page keeps its own counters. setStationData sets
     * expected to 2 and completed to 0. The page refreshes once completed reaches expected. For
     * example, tracks arrive (1 < 2, wait), then albums arrive (2, refresh).
     */
    private int expectedLoadCount = 0;
    /**
     * Besides the tracks and albums callbacks, the onResult and onError of similarCallback and
     * podcastCallback also increment this counter. The tracks and albums checks therefore compare
     * against a count that any of those four requests can raise.
     */
    private int completedLoadCount = 0;

    /**
     * Handles the more tap in any of the three related lists by playing the tapped entry through
     * RadioPlaybackController. On success all three adapters redraw on the UI thread, because the
     * callback may report from another thread and one station can appear in several lists.
     * Failures are ignored.
     */
    RadioListAdapter2.OnMoreClickListener stationClickListener = new RadioListAdapter2.OnMoreClickListener() {
        @Override
        public void onMoreClick(int position, List items) {
            RadioPlaybackController manager = RadioPlaybackController.getInstance(hostActivity);
            manager.playWithCallback(items, position, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map data) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            similarAdapter.notifyDataSetChanged();
                            familyAdapter.notifyDataSetChanged();
                            podcastAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable tr) {
                }
            });
        }
    };

    /**
     * Receives the similar-station results requested in onResume. The counter is raised before the
     * uiHandler check, so this response counts toward the load target even when its views are not
     * touched.
     */
    RadioNetApi.ResultCallback similarCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String filter, int page, List items) {
            completedLoadCount++;

            if (uiHandler == null) return;

            similarStationsAll = items;
            // Keeps the first three entries for display. For example, five results give subList(0,
            // 3) while similarStationsAll still holds all five.
            if (similarStationsAll.size() > 3) {
                similarStations = items.subList(0, 3);
            } else {
                similarStations = items;
            }

            similarAdapter.setItems(similarStations);
            similarAdapter.notifyDataSetChanged();

            // With no results the see-all link becomes INVISIBLE, keeping its layout space, and
            // the empty message is shown. Any result swaps the two back.
            if (similarStationsAll.size() == 0) {
                seeAllSimilarView.setVisibility(View.INVISIBLE);
                emptySimilarView.setVisibility(View.VISIBLE);
            } else{
                seeAllSimilarView.setVisibility(View.VISIBLE);
                emptySimilarView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPagedResult(String filter, int page, int itemCount, List items) {
        }

        // On failure the see-all link is hidden and the failure counts as a completion. If that
        // completion reaches the target, the tracks and albums sections are refreshed from
        // whatever has already arrived.
        @Override
        public void onError(Throwable tr) {
            seeAllSimilarView.setVisibility(View.INVISIBLE);
            completedLoadCount++;
            if (completedLoadCount < expectedLoadCount) return;

            refreshContent();
        }
    };

    /**
     * Receives the family-station results. Unlike the similar and podcast callbacks it leaves the
     * load counter untouched, and its error path only hides the see-all link.
     */
    RadioNetApi.ResultCallback familyCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String filter, int page, List items) {
            familyStationsAll = items;
            if (familyStationsAll.size() > 3) {
                familyStations = items.subList(0, 3);
            } else {
                familyStations = items;
            }

            familyAdapter.setItems(familyStations);
            familyAdapter.notifyDataSetChanged();

            // Checking the trimmed list gives the same answer as checking the full one, because
            // trimming happens only above three entries.
            if (familyStations.size() == 0) {
                seeAllFamilyView.setVisibility(View.INVISIBLE);
                emptyFamilyView.setVisibility(View.VISIBLE);
            } else{
                seeAllFamilyView.setVisibility(View.VISIBLE);
                emptyFamilyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPagedResult(String filter, int page, int itemCount, List items) {
        }

        @Override
        public void onError(Throwable tr) {
            seeAllFamilyView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Receives the family podcasts and follows the same rules as similarCallback. Results are
     * trimmed to three, an empty list shows the empty message, and both outcomes raise the shared
     * counter.
     */
    RadioNetApi.ResultCallback podcastCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String filter, int page, List items) {
            completedLoadCount++;

            if (uiHandler == null) return;

            podcastStationsAll = items;
            if (podcastStationsAll.size() > 3) {
                podcastStations = items.subList(0, 3);
            } else {
                podcastStations = items;
            }

            podcastAdapter.setItems(podcastStations);
            podcastAdapter.notifyDataSetChanged();

            if (podcastStations.size() == 0) {
                seeAllPodcastView.setVisibility(View.INVISIBLE);
                emptyPodcastView.setVisibility(View.VISIBLE);
            } else{
                seeAllPodcastView.setVisibility(View.VISIBLE);
                emptyPodcastView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPagedResult(String filter, int page, int itemCount, List items) {
        }

        @Override
        public void onError(Throwable tr) {
            seeAllPodcastView.setVisibility(View.INVISIBLE);
            completedLoadCount++;
            if (completedLoadCount < expectedLoadCount) return;

            refreshContent();
        }
    };

    /**
     * One listener shared by every button, telling them apart by reference. Pages opened here are
     * added on top of this one with the back-stack flag set. Search and the three see-all pages
     * also hide this page, so it stays alive in the stack and is shown again when they are popped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                addPreset(v);
            } else if (v == heartButton) {
                // isFavorite decides the direction: a bookmarked station is removed, any other is
                // added. Each path shows a loading view until its callback dismisses it.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == moreAlbumsButton) {
                FragTabOtherAlbumsMoreInfo frag = new FragTabOtherAlbumsMoreInfo();
                frag.setInitData(albumList, listType);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == seeAllSimilarView){
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                // The see-all page receives the full result list rather than the three shown here,
                // along with a localized title and a data type. Podcasts use the podcast type,
                // while the similar and family lists use the playlist type.
                frag.setListData(similarStationsAll,ResourceUtils.getString( "radionet_Similar_stations"), RadioDataType.RadioDataTypePlaylists);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllFamilyView){
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setListData(familyStationsAll,ResourceUtils.getString( "radionet_Stations_in_Family"), RadioDataType.RadioDataTypePlaylists);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllPodcastView){
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                frag.setListData(podcastStationsAll,ResourceUtils.getString( "radionet_Podcasts_in_Family"), RadioDataType.RadioDataTypePodcasts);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
            }
        }
    };

    /**
     * Result of removeStationBookmark. On success it flips isFavorite, resets the heart icon,
     * dismisses the loader, shows a tip and reloads the TIDAL main lists on the UI thread. On
     * error only the loader and the tip change, so isFavorite keeps its old value.
     */
    private TidalApi.StringCallback removeFavoriteCallback = new TidalApi.StringCallback() {
        @Override
        public void onSuccess(String result) {
            if (uiHandler == null) return;

            uiHandler.post(new Runnable() {
                public void run() {
                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.select_icon_heart);

                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true,ResourceUtils.getString( "radionet_Delete_Success"));
                    FragTiDalMain.loadMusicLists();
                }
            });
        }

        @Override
        public void onError(Throwable ex) {
            if (uiHandler == null) return;

            uiHandler.post(new Runnable() {
                public void run() {
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true,ResourceUtils.getString( "radionet_Delete_Failed"));
                }
            });
        }
    };

    /**
     * Result of addStationBookmark. It mirrors removeFavoriteCallback, but on success sets the
     * selected heart drawable and the added-successfully tip.
     */
    private TidalApi.StringCallback addFavoriteCallback = new TidalApi.StringCallback() {
        @Override
        public void onSuccess(String result) {
            if (uiHandler == null) return;

            uiHandler.post(new Runnable() {
                public void run() {
                    dismissLoadingView();

                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    WAApplication.instance.showDialogTip(getActivity(), true,ResourceUtils.getString( "radionet_Added_Successfully"));

                    FragTiDalMain.loadMusicLists();
                }
            });
        }

        @Override
        public void onError(Throwable ex) {
            if (uiHandler == null) return;

            uiHandler.post(new Runnable() {
                public void run() {
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true,ResourceUtils.getString( "radionet_Add_Failedy"));
                }
            });
        }
    };

    /**
     * Receives the station's tracks requested in loadStationTracks. The list is stored at once,
     * but the loader is dismissed and the page refreshed only once the shared counter reaches
     * expectedLoadCount. Otherwise the last request to finish does that work.
     */
    TidalApi.ItemListCallback stationTracksCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String filter, int offset, List items){
            completedLoadCount++;

            if (uiHandler == null) return;

            trackList = items;

            if (completedLoadCount < expectedLoadCount) return;

            dismissLoadingView();
            refreshContent();
        }

        // The failure counts as a completion. The check runs inside the posted runnable, so it
        // reads the counter as it is on the UI thread, and it does nothing until initView has
        // created trackAdapter.
        @Override
        public void onError(Throwable tr){
            completedLoadCount++;

            if (uiHandler == null) {
                dismissLoadingView();
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter == null) return;
                    if (completedLoadCount < expectedLoadCount) return;

                    dismissLoadingView();
                    refreshContent();
                }
            });
        }
    };

    /**
     * Receives up to fifty albums by the station's artist. Each album's song_id is copied into
     * album_id, and the first album whose id matches the current item's album_id is removed. For
     * example, song ids [5, 9] with current album_id 9 leave only the album with id 5.
     */
    TidalApi.ItemListCallback artistAlbumsCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String filter, int offset, List items){
            completedLoadCount++;

            if (uiHandler == null) return;

            if (items != null){
                for(int i = 0; i < items.size(); i++) {
                    AlbumInfo current = (TiDalTracksBaseItem)items.get(i);
                    current.album_id = current.song_id;
                    if (current.album_id == ((AlbumInfo)currentItem).album_id){
                        // Removing an element inside the index loop is followed at once by break,
                        // so no index is skipped and no further element is read after the list
                        // shrinks.
                        items.remove(current);
                        break;
                    }
                }
            }

            albumList = items;
            if (completedLoadCount < expectedLoadCount) return;

            dismissLoadingView();
            refreshContent();
        }

        @Override
        public void onError(Throwable tr){
            completedLoadCount++;

            if (uiHandler == null) {
                dismissLoadingView();
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter == null) return;
                    if (completedLoadCount < expectedLoadCount) return;

                    dismissLoadingView();
                    refreshContent();
                }
            });
        }
    };

    /**
     * Opens the album at the grid position in the genre track-detail page with the "albums" type.
     * Its song_id is copied into album_id first, as in artistAlbumsCallback, so the detail page
     * has the id it reads.
     */
    private void openTrackDetail(int position){
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        AlbumInfo item = new TiDalTracksBaseItem();
        item = (TiDalTracksBaseItem)albumList.get(position);
        item.album_id = item.song_id;
        frag.setDetailItem((TiDalTracksBaseItem) item, "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * If the device is already on this station, the play button cycles its status: STOPPED and
     * PAUSED_PLAYBACK call play, PLAYING calls pause. Any other status is stored and shown
     * unchanged. If the device is on something else, the station is started through playItem(0).
     * No device means no action.
     */
    private void togglePlayback() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return;
        DeviceInfoExt devInfo = currentDevice.devInfoExt;
        if (isPlayingItem(currentItem)) {
            String playStatus = devInfo.getDlnaPlayStatus();
            if (playStatus.equals("STOPPED")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("PLAYING")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.pause();
                playStatus = "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.play();
                playStatus = "PLAYING";
            }
            // The new status is recorded on the device info before any device event confirms it,
            // so the icon and later isPlayingItem checks reflect the tap straight away. A missing
            // service returns earlier, leaving both unchanged.
            devInfo.setDlnaPlayStatusByLocal(playStatus);
            updatePlayIcon(playStatus);
        } else {
            playItem(0);
        }
    }

    /**
     * Shows the deleting loader, hides the empty view and asks RadioNetApi to remove the bookmark
     * for the station's id. The outcome arrives in removeFavoriteCallback, which dismisses the
     * loader.
     */
    private void removeFavorite() {
        String ID = "";
        showLoadingView(ResourceUtils.getString( "radionet_Deleting____"));
        showEmptyView(false);

        if (listType.equals("albums")) {
            if (((AlbumInfo)currentItem).album_id == 0){
                ID = "" + currentItem.song_id;
            }
        } else {
            ID = currentItem.uuid;
        }

        RadioNetApi.removeStationBookmark(hostActivity, ((AlbumInfo)currentItem).id,removeFavoriteCallback);
    }
    
    /**
     * Builds a preset for this station. The item is converted to AlbumInfo for the album list and
     * for XML metadata, and the play URL is derived from playUri. Title and artwork come from the
     * item, the source is marked as a RadioNet radio, the search fields are zeroed, and the result
     * goes to doPresetRadios, which receives the tapped button as the anchor view.
     */
    private void addPreset(View parent) {
        List list = new ArrayList<>();
        list.add(currentItem);
        // The list always holds one element at this point, so the loop below converts exactly the
        // current station, and a null conversion leaves albums empty.
        if (list.size() <= 0) return;
        List<AlbumInfo> albums = new ArrayList<>();
        int num = list.size();
        for (int i = 0; i < num; i++) {
            AlbumInfo item = RadioItem.covert2AlbumInfo((RadioItem) list.get(i));
            if (item != null)
                albums.add(item);
        }

        String ID = "";
        if (currentItem != null) {
            ID = currentItem.uuid;
        } else {
            if (listType.equals("albums")) {
                ID = ((AlbumInfo) currentItem).album_id + "";
            } else if (listType.equals("ALBUMS") || listType.equals("EPSANDSINGLES") || listType.equals("COMPILATIONS")) {
                ID = currentItem.song_id + "";
            } else {
                ID = currentItem.song_id + "";
            }
        }

        String strMetadata = "";
        AlbumInfo item = RadioItem.covert2AlbumInfo(currentItem);
        strMetadata = XmlAlbumInfo.convert2Xml(item,true);


        PresetModeItem itemTemp = new PresetModeItem();
        itemTemp.activity = getActivity();
        itemTemp.parent = parent;
        itemTemp.search_id = 0;
        itemTemp.searchUrl = "";
        itemTemp.title = ((AlbumInfo) currentItem).title;
        itemTemp.search_page = 0;
        itemTemp.page_count = 0;
        itemTemp.strImgUrl = ((AlbumInfo) currentItem).albumArtURI;
        itemTemp.albumlist = albums;
        itemTemp.queueName = ((AlbumInfo) currentItem).title;
        itemTemp.sourceType = "RadioNet";
        itemTemp.Url = PlaylistPlayer.PlaylistUrls.toUrl(((AlbumInfo) currentItem).playUri);
        itemTemp.Metadata = strMetadata;
        itemTemp.isRadio = true;
        doPresetRadios(itemTemp);
    }
    
    /**
     * Shows the adding loader, hides the empty view and requests a bookmark for the station's id.
     * addFavoriteCallback dismisses the loader and updates the heart.
     */
    private void addFavorite() {
        String ID = "";
        showLoadingView(ResourceUtils.getString( "radionet_Add____"));
        showEmptyView(false);

        if (listType.equals("albums")) {
            ID = "" + currentItem.song_id;
        } else {
            ID = currentItem.uuid;
        }

        RadioNetApi.addStationBookmark(hostActivity,((AlbumInfo) currentItem).id,addFavoriteCallback);
    }

    /**
     * The device is on this station when both the title and the play URI of its current album info
     * equal the item's. For example, a matching title with a different stream URI counts as not
     * playing. Without a current device the answer is false.
     */
    private boolean isPlayingItem(RadioItem item) {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return false;
        DeviceInfoExt devInfo = currentDevice.devInfoExt;
        return ((devInfo.albumInfo.title.equals(item.title)) &&
                (devInfo.albumInfo.playUri.equals(item.playUri)));

    }

    /**
     * Starts this station on the device. The stream start is reported first, so it is reported
     * even when the station is already playing, in which case only the loading state is cleared.
     * Otherwise the station is wrapped as a one-entry source list and handed to
     * PlaybackQueueHelper, whose success refreshes the play icon, and the loader is shown for up
     * to 3 seconds.
     */
    private void playItem(int position) {
        List list = new ArrayList<>();
        list.add(currentItem);
        if (list.size() <= 0) return;

        RadioNetApi api = new RadioNetApi();
        api.reportStreamStart(hostActivity, currentItem, null);

        if (isPlayingItem((RadioItem) list.get(position))) {
            setLoadingState(false);
            return;
        }

        int num = list.size();
        List albums = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            AlbumInfo item = RadioItem.covert2AlbumInfo((RadioItem) list.get(i));
            if (item != null)
                albums.add(item);
        }

        String ID = "";
        if (currentItem != null) {
            ID = currentItem.uuid;
        } else {
            ID = currentItem.song_id + "";
        }

        String url = TidalUrlBuilder.searchTracksUrl(listType, ID, audioQuality, currentItem.track);

        // The source item describes the queue as a RadioNet radio source named after the station,
        // with playUri as its search URL.
        final SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = ((AlbumInfo)currentItem).title;
        sourceItem.Source = "RadioNet";
        sourceItem.SearchUrl = ((AlbumInfo)currentItem).playUri;
        sourceItem.isRadio = true;

        // Credentials are read only while the fragment is attached. A signed-in account adds its
        // username to the source item, and any other state sends it without one.
        if(getActivity() != null){
            String state = Util.getRadioNetState(getActivity());
            HashMap stateInfo = Util.getRadioNetCredentials(getActivity());
            if(state.equals(RadioAccountState.RadioAccountStateSignedIn)){
                sourceItem.userID = (String) stateInfo.get("username");
            }
        }

        PlaybackQueueHelper.playSourceList(sourceItem, albums, position, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map data) {
                refreshPlayStatus();
            }

            @Override
            public void onFailure(Throwable tr) {
            }
        });
        setLoadingState(true);
    }

    /**
     * Opens the podcast at the row position in the podcast detail page with the "playlists" type
     * and hides this page so it returns when the new page is popped.
     */
    private void openPodcastDetail(int position, List list){
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setItemData((RadioItem)list.get(position),"playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
    }

    /**
     * Looks for the current station in a bookmark list by comparing ids with equals. A null list
     * gives false, and the first match returns true.
     */
    private boolean isInList(List items){
        itemList = items;
        if(itemList == null){
            return false;
        }else{
            for(int i = 0; i < itemList.size(); i++) {
                AlbumInfo item = (RadioItem)itemList.get(i);
                if(((AlbumInfo) currentItem).id.equals(item.id)){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Emptiness is measured when this is called. If both lists are empty the loader is dismissed
     * and both sections keep their current visibility. Otherwise the posted runnable shows or
     * hides the albums container and the tracks list separately, and a non-empty tracks list also
     * refreshes the play icon.
     */
    private void refreshContent() {
        boolean albumsEmpty = albumList == null  || albumList.size() == 0;
        boolean tracksEmpty = trackList == null || trackList.size() == 0;
        if (albumsEmpty && tracksEmpty) {
            dismissLoadingView();
            return;
        }

        if (uiHandler == null) return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (albumsEmpty) {
                    albumsContainer.setVisibility(View.GONE);
                } else {
                    albumsContainer.setVisibility(View.VISIBLE);
                    albumAdapter.setItems(albumList);
                    albumAdapter.notifyDataSetChanged();
                }

                if (tracksEmpty) {
                    tracksList.setVisibility(View.GONE);
                } else {
                    tracksList.setVisibility(View.VISIBLE);
                    trackAdapter.setTracks(trackList);
                    trackAdapter.notifyDataSetChanged();
                    refreshPlayStatus();
                }
            }
        });
    }

    /**
     * Public so update and the playback callbacks can call it. The icon reflects the device's DLNA
     * status only when the device is on this station. Any other station is drawn as STOPPED.
     * Without a device nothing changes.
     */
    public void refreshPlayStatus() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return;
        DeviceInfoExt devInfo = currentDevice.devInfoExt;
        if (isPlayingItem(currentItem)) {
            updatePlayIcon(devInfo.getDlnaPlayStatus());
        } else {
            updatePlayIcon("STOPPED");
        }
    }
    
    /**
     * Requests the first fifty albums, starting at offset 0 with 160x160 artwork, of the artist
     * identified by Singer_ID. The response goes to artistAlbumsCallback, which counts toward the
     * shared load target.
     */
    private void loadArtistAlbums() {
        TidalApi.fetchCachedPlaylistTracks("artists", "" + currentItem.Singer_ID, "160x160", "ALBUMS",
                0, 50, artistAlbumsCallback);
    }

    /**
     * Fetches the playlist-type bookmarks and marks the station as a favorite when its id is among
     * them, then redraws the heart. Errors and paged results are ignored, leaving isFavorite at
     * its last value.
     */
    private void loadFavoriteStatus(){
        RadioNetApi.getBookmarks(hostActivity,RadioDataType.RadioDataTypePlaylists,new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String filter, int offset, List items) {
                isFavorite = isInList(items);
                updateHeartIcon();
            }

            @Override
            public void onPagedResult(String filter, int offset, int itemCount, List items) {

            }

            @Override
            public void onError(Throwable tr) {

            }
        });

    }

    /**
     * Shows the loader with a 20-second fallback dismissal, so it still clears if neither callback
     * finishes the load. It then requests the station's tracks with 320x320 artwork using the
     * station's uuid, the shared audio quality and its track value.
     */
    private void loadStationTracks() {

        showLoadingView();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 20000);

        showEmptyView(false);
        String ID = "";
        if (currentItem != null) {
            ID = currentItem.uuid;
        } else {
            ID = currentItem.song_id + "";
        }

        TidalApi.fetchCachedSearchTracks(listType, "320x320", ID, audioQuality,
                currentItem.track, stationTracksCallback);

    }

    /**
     * Posted to uiHandler because it runs from the bookmark callback, which may report off the UI
     * thread.
     */
    private void updateHeartIcon(){
        if (uiHandler == null) return;

        uiHandler.post(new Runnable() {
            public void run() {
                if (isFavorite) {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                } else {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            }
        });
    }

    /**
     * Opens another instance of this page for the tapped related station. setStationData is called
     * before the fragment is added, as initView needs, and this page is hidden so it reappears
     * when the new one is popped.
     */
    private void openStationDetail(int position, List list){
        FragStationDetail frag = new FragStationDetail();
        frag.setStationData((RadioItem) list.get(position),"playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both draw the select_icon_mymusic_pause background and PLAYING
     * draws select_icon_mymusic_play. Any other status leaves the icon as it was. The change is
     * posted because callers include network and device callbacks.
     */
    private void updatePlayIcon(final String playStatus) {
        uiHandler.post(new Runnable() {
            public void run() {
                if (playStatus.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (playStatus.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * Called from initUtils and currently does nothing.
     */
    private void updateTheme() {}

    /**
     * Runs from onCreateView right after initView, which must already have found every view and
     * created trackAdapter. Related-station rows open another detail page, podcast rows open the
     * podcast page, album cells open the album's tracks, and track rows start the station.
     */
    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);

        seeAllSimilarView.setOnClickListener(clickListener);
        seeAllFamilyView.setOnClickListener(clickListener);
        seeAllPodcastView.setOnClickListener(clickListener);

        refreshPlayStatus();

        similarStationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                openStationDetail(position,similarStations);
            }
        });

        familyStationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                openStationDetail(position,familyStations);
            }
        });

        podcastList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                openPodcastDetail(position,podcastStations);
            }
        });

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                openTrackDetail(position);
            }
        });

        tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // playItem accepts only 0, so every row plays the station's single entry.
                playItem(0);
            }
        });
        // The more tap on a track converts every track in the adapter to AlbumInfo, dropping
        // failed conversions. It configures the option dialog for TIDAL-style items with singer
        // and album options but no delete, then shows it anchored to the tracks list. An empty or
        // null list opens nothing.
        trackAdapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener() {
            @Override
            public void onTrackMoreClick(int position, List itmes) {
                if (itmes != null && itmes.size() > 0) {
                    int num = itmes.size();
                    List list = new ArrayList();
                    for (int i = 0; i < num; i++) {
                        AlbumInfo item = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem) itmes.get(i));
                        if (item != null)
                            list.add(item);
                    }
                    setAlbumInfos(list, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(tracksList);
                }
            }
        });
    }

    /**
     * Finds the views in cview and fills them from currentItem, so setStationData must have run.
     * It runs on every onCreateView, so adapters are re-created each time the view is rebuilt, and
     * bindSlots must follow it.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        contentHeaderView = cview.findViewById(R.id.content_header);
        int current = WAApplication.instance.menuMarginTop ;
        // The header is as wide as menuMarginTop and five sevenths as tall. For example, 700 gives
        // a 700 by 500 header, with integer division dropping any fraction.
        contentHeaderView.setLayoutParams(new LinearLayout.LayoutParams(current,current* 5/7));
        headerImage = (ImageView)cview.findViewById(R.id.vcontent_header_img);
        smallHeaderImage = (ImageView)cview.findViewById(R.id.little_header_img);

        stationTitleView = (TextView)cview.findViewById(R.id.station_title);
        stationContentView = (TextView)cview.findViewById(R.id.station_content);
        seeAllSimilarView = (TextView)cview.findViewById(R.id.see_all_1);
        seeAllFamilyView = (TextView)cview.findViewById(R.id.seeall2);
        seeAllPodcastView = (TextView)cview.findViewById(R.id.seeall3);

        cityText = (TextView)cview.findViewById(R.id.text1);
        genresText = (TextView)cview.findViewById(com.youth.banner.R.id.text2);
        bitrateText = (TextView)cview.findViewById(R.id.text3);

        emptySimilarView = (TextView)cview.findViewById(R.id.empty_1);
        emptyFamilyView = (TextView)cview.findViewById(R.id.empty_2);
        emptyPodcastView = (TextView)cview.findViewById(R.id.empty_3);


        stationTitleView.setText(((AlbumInfo)currentItem).title);
        stationContentView.setText(currentItem.desc);
        // Location reads as "city, country", for example "Berlin, Germany", and is blank when the
        // city is empty. Bitrate below gets a "kbps" suffix, for example "128kbps", and is blank
        // when empty.
        if(TextUtils.isEmpty(currentItem.city)){
            cityText.setText("");
        }else{
            cityText.setText(currentItem.city + ", " + currentItem.country);
        }

        genresText.setText(currentItem.get_genres_str());
        if(TextUtils.isEmpty(currentItem.bitrate)){
            bitrateText.setText("");
        }else{
            bitrateText.setText(currentItem.bitrate + "kbps");
        }

        similarStationList = (ExpendListView)cview.findViewById(R.id.listview_station1);
        familyStationList = (ExpendListView)cview.findViewById(R.id.listview_station2);
        podcastList = (ExpendListView)cview.findViewById(R.id.listview_station3);

        similarAdapter = new RadioListAdapter2(hostActivity, 20);
        similarStationList.setAdapter(similarAdapter);

        familyAdapter = new RadioListAdapter2(hostActivity, 20);
        familyStationList.setAdapter(familyAdapter);

        podcastAdapter = new RadioListAdapter2(hostActivity, 20);
        podcastList.setAdapter(podcastAdapter);

        // All three related lists share one more-tap listener, which plays the tapped entry and
        // redraws every list.
        similarAdapter.setOnMoreClickListener(stationClickListener);

        familyAdapter.setOnMoreClickListener(stationClickListener);

        podcastAdapter.setOnMoreClickListener(stationClickListener);

        heartButton = (Button)cview.findViewById(R.id.vheart);
        presetButton = (Button)cview.findViewById(R.id.vpreset);
        playButton = (Button)cview.findViewById(R.id.vplay);

        heartButton.setVisibility(View.VISIBLE);
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        presetButton.setVisibility(View.VISIBLE);
        // The preset button becomes INVISIBLE rather than GONE when presets are disabled in
        // AppConfig, so the header layout keeps its spacing.
        if (AppConfig.hidePreset) presetButton.setVisibility(View.INVISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.GONE);

        tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);

        similarStationsTitle = (TextView) cview.findViewById(R.id.grounp_tracks1);
        familyStationsTitle = (TextView) cview.findViewById(R.id.grounp_tracks2);
        podcastsTitle = (TextView) cview.findViewById(R.id.grounp_tracks3);

        albumsContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsButton = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumAdapter = new TidalListAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumAdapter);
        albumsTitle.setText(ResourceUtils.getString( "radionet_Other_Albums").toUpperCase());
        // The albums section starts hidden. refreshContent shows it once albums arrive.
        albumsContainer.setVisibility(View.GONE);

        titleView.setText(((AlbumInfo)currentItem).title);
        similarStationsTitle.setText(ResourceUtils.getString( "radionet_Similar_stations"));
        familyStationsTitle.setText(ResourceUtils.getString( "radionet_Stations_in_Family"));
        podcastsTitle.setText(ResourceUtils.getString( "radionet_Podcasts_in_Family"));

        seeAllSimilarView.setText(ResourceUtils.getString( "radionet_See_all__"));
        seeAllFamilyView.setText(ResourceUtils.getString( "radionet_See_all__"));
        seeAllPodcastView.setText(ResourceUtils.getString( "radionet_See_all__"));

        emptySimilarView.setText(ResourceUtils.getString( "radionet_No_stations_available_"));
        emptyFamilyView.setText(ResourceUtils.getString( "radionet_No_stations_available_"));
        emptyPodcastView.setText(ResourceUtils.getString( "radionet_No_podcasts_available_in_the_family_"));

        setEmptyText(cview, ResourceUtils.getString( "radionet_No_Result"));
        showEmptyView(false);

        trackAdapter = new TidalTracksDetailAdapter(getActivity(), -1);
        // Both sides are upper-cased, so any capitalization of "albums" hides track covers, and
        // every other type shows them.
        if (listType.toUpperCase().equals("albums".toUpperCase())) {
            trackAdapter.setShowCover(false);
        } else {
            trackAdapter.setShowCover(true);
        }
        tracksList.setAdapter(trackAdapter);
    }

    /**
     * Runs last in onCreateView. It adds status-bar padding to the root view and applies the theme
     * hook.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Must be called before the fragment is added, since initView, onActivityCreated and onResume
     * read currentItem directly.
     */
    public void setStationData(RadioItem item, String listType) {
        this.currentItem = item;
        this.listType = listType;
        // Setting up an instance resets its own counters. Call this before
        // the fragment is added, because initView and onActivityCreated read currentItem without a
        // null check.
        expectedLoadCount = 2;
        completedLoadCount = 0;
    }

    /**
     * Casts the host to MusicContentPagersActivity, so this fails in any other host, and makes its
     * content page visible. Passing true also shows the loader and dismisses it after 3 seconds.
     * Passing false only makes the page visible.
     */
    public void setLoadingState(boolean command) {
        MusicContentPagersActivity mContentPagerActivity = (MusicContentPagersActivity) getActivity();
        mContentPagerActivity.setCtPageVisible(true);

        if (command) {
            showLoadingView();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                }
            }, 3000);
        }
    }

    /**
     * Loads the small header image with a placeholder and an error image. The large header first
     * shows the placeholder and is then replaced by a blurred copy of the same artwork, with
     * radius 4, if that load succeeds. After that the tracks, artist albums and bookmark status
     * are requested.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .build();
        GlideMgtUtil.loadStringRes(hostActivity,smallHeaderImage,currentItem.albumArtURI,config,null);

        headerImage.setImageResource(R.drawable.global_images);
        ImageLoadConfig configBlur = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setBlur(true)
                .setRadius(4)
                .build();

        GlideMgtUtil.loadBitmap(hostActivity,currentItem.albumArtURI,configBlur,new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap result) {
                headerImage.setImageBitmap(result);
            }

            @Override
            public void onError() {

            }
        });

        // These start after the views exist, so their callbacks can update them. Only the tracks
        // and albums callbacks decide when refreshContent runs.
        loadStationTracks();
        loadArtistAlbums();
        loadFavoriteStatus();
    }

    /**
     * The observer added here is removed in onDestroy. The pairing keeps AlarmContextManager from
     * holding the fragment and calling update after it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlarmContextManager.getInstance().addObserver(this);
        hostActivity = getActivity();

        stationPresenter = new RadioNetApi();
    }

    /**
     * cview survives view recreation. A reused view is first detached from its old parent, because
     * an Android view can have only one parent and adding it to a new container would otherwise
     * throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_station_detail, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    /**
     * Runs on every resume, so coming back from a page opened on top re-fetches all three related
     * lists. Family and podcast requests need the station's family. When it is empty, the station
     * detail is fetched first and the family read from currentItem once that reports, and a
     * failure there hides both see-all links.
     */
    @Override
    public void onResume(){
        super.onResume();
        
        RadioNetApi.getSimilarStations(RadioDataType.RadioDataTypePlaylists,((AlbumInfo) currentItem).id,similarCallback);
        if(TextUtils.isEmpty(currentItem.family)){
            stationPresenter.getStationDetail(null,currentItem,currentItem.id,new RadioNetApi.ResultCallback(){
                @Override
                public void onResult(String filter, int offset, List items) {
                    stationPresenter.getFamilyStations(currentItem.family,RadioListType.RadioListTypeFamilyList,familyCallback);
                    stationPresenter.getStationsByFamily(currentItem.family, RadioListType.RadioListTypePodcasts,podcastCallback);
                }

                @Override
                public void onPagedResult(String filter, int offset, int itemCount, List items) {

                }

                @Override
                public void onError(Throwable tr) {
                    seeAllFamilyView.setVisibility(View.INVISIBLE);
                    seeAllPodcastView.setVisibility(View.INVISIBLE);
                }
            });
        }else{
            stationPresenter.getFamilyStations(currentItem.family,RadioListType.RadioListTypeFamilyList,familyCallback);
            stationPresenter.getStationsByFamily(currentItem.family, RadioListType.RadioListTypePodcasts,podcastCallback);
        }
    }

    /**
     * Two observer messages matter here. A fragment-hide menu message re-runs refreshContent. A
     * play-status update refreshes the play icon and redraws the three related lists on the UI
     * thread, since the observable may notify from another thread. Other messages are left to the
     * parent's update.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshContent();
            }
        }

        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage message = (PlayStatusMessage)data;
            if (message.getStatus().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayStatus();
                        similarAdapter.notifyDataSetChanged();
                        familyAdapter.notifyDataSetChanged();
                        podcastAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
