/*
 * Shows a fragment that lists custom radio stations in a dropdown and shows the selected station's
 * items in a grid. Stations come from a cache or a request. Choosing one sets selectedStation and
 * requests that station's items, and the tracks callback drops replies for any other station.
 * Artist items that lack an image get one from the image cache or from a per-item request, which
 * writes it into albums and passes the list to the adapter again. A tap plays an artist item, or
 * in alarm mode hands it to the alarm screen. The other adapter listener opens an options dialog
 * whose favorite entries depend on the cached favorites.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import app.jalsalin.ui.BaseStationAdapter;
import app.jalsalin.ui.StationDetailAdapter;
import app.playitem.CustomRadioItem;
import app.playitem.FavoriteItem;
import app.playitem.TrackData;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.ui.combobox.ComboBoxPopup;
import config.AppConfig;
import config.ThemeColors;
import api.ApiUrls;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Setup order matters: onCreateView inflates cview once, then initView finds the views and loads
 * stations, bindSlots attaches listeners to those views, and initUtils applies the theme colour.
 */
public class JalsaLinCustomRadio extends JalsaLinBase {

    // header
    private Button backButton=null;
    private Button moreButton=null;
    private TextView titleView=null;

    // header
    View headerView;
    private RelativeLayout pullDownLayout = null;
    private TextView typeView = null;
    private ImageView arrowView = null;
    /**
     * Created on the first dropdown tap and reused on later taps.
     */
    private ComboBoxPopup dropdownPopup = null;
    private RelativeLayout contentLayout = null;
    /**
     * Overlay that is made visible while the dropdown is open and hidden again when the dropdown
     * is dismissed.
     */
    View foregroundView;
    /**
     * Built by extractStationNames from stations and shown both in the dropdown and in typeView.
     */
    private List<String> stationNames = null;
    private List<TrackData> stations = null;
    /**
     * Index into stations of the station whose items are shown or loading; StationTracksCallback
     * checks each reply against this station's trackId.
     */
    private int selectedStation;

    /**
     * CustomRadioItem list of the selected station, shared by the image helpers and the adapter;
     * set to null when the station has no items or loading fails.
     */
    private List albums;
    private StationDetailAdapter adapter;
    /**
     * Each callback and listener is created the first time it is needed and reused after that.
     */
    JalsaLinCustomRadio.StationListCallback stationListCallback = null;
    JalsaLinCustomRadio.StationTracksCallback stationTracksCallback = null;
    JalsaLinCustomRadio.ArtistImageCallback artistImageCallback = null;
    JalsaLinCustomRadio.ItemClickListener itemClickListener = null;
    JalsaLinCustomRadio.ItemLongClickListener itemLongClickListener = null;

    /**
     * Returns null for a null or empty list; otherwise returns the artistName of each non-null
     * station, in order.
     */
    private List<String> extractStationNames(List <TrackData> stations){
        if ((stations == null) || (stations.size() == 0))
            return null;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < stations.size(); i++) {
            TrackData item = stations.get(i);
            if (item != null) {
                names.add(item.artistName);
            }
        }
        return names;
    }

    /**
     * Chooses between two more-dialog options: option 0 is shown when the item is a cached
     * favorite, option 1 otherwise. An item counts as a favorite only if its trackAlbum contains
     * ARTIST, ignoring case, and some favorite with an artist searchType has an artistId equal to
     * the item's trackId. With no cached favorites, option 0 is hidden and option 1 shown; a
     * non-artist item gets the same result.
     */
    private void updateFavoriteOptions(CustomRadioItem item){
        List favorites = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        if ((favorites != null) && (favorites.size() != 0)){
            boolean isFav = false;
            for (int i = 0; i < favorites.size(); i++){
                FavoriteItem fav = (FavoriteItem)favorites.get(i);
                if (item.trackAlbum.toUpperCase().contains("ARTIST")){
                    if ((fav.searchType.toUpperCase().contains("ARTIST"))
                            && (item.trackId.equals(fav.artistId))){
                        isFav = true;
                        break;
                    }
                }
            }
            setMoreOptionVisible(isFav, 0);
            setMoreOptionVisible(!isFav, 1);
        } else {
            setMoreOptionVisible(false, 0);
            setMoreOptionVisible(true, 1);
        }
    }

    /**
     * Requests up to 999 favorites from offset 0 for selectedUUID. On success it recomputes the
     * options from the cached favorites and shows the dialog again.
     */
    private void showSongOptionsDialog(CustomRadioItem item) {
        JalsaLinRequestAction.requestFavorites(selectedUUID, 999, 0, false, new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List result, boolean hasMore) {
                // If the options dialog exists but was closed while the request ran, the reply is
                // ignored so the dialog does not reopen.
                if (dlgSongOptions != null && !dlgSongOptions.isShowing())
                    return;

                updateFavoriteOptions(item);
                showDlg(contentLayout);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void onBackClick(View v) {
        FragmentNavigator.popFragmentBackStack(this);
    }

    /**
     * Uses the cached stations when there are any and selects the first; otherwise it requests
     * them, and StationListCallback makes the same first selection when they arrive.
     */
    private void loadStations() {
        stations = JalsaLinRequestAction.getCachedStations();
        if ((stations == null) || (stations.size() == 0)) {
            if (null == stationListCallback) {
                stationListCallback = new JalsaLinCustomRadio.StationListCallback();
            }
            JalsaLinRequestAction.requestStations(false, stationListCallback);
        } else {
            stationNames = extractStationNames(stations);
            typeView.setText(stationNames.get(0));
            selectStation(0);
        }
    }

    /**
     * Expanding turns the arrow from 0 to 180 degrees about its centre and collapsing turns it
     * from 180 to 360, so it ends upright; setFillAfter keeps the final angle once the 100 ms
     * animation ends.
     */
    private void rotateArrow(boolean isExpand) {
        Animation rotateAnimation;
        if (isExpand) {
            rotateAnimation = new RotateAnimation(0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            rotateAnimation = new RotateAnimation(180f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        }
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        arrowView.startAnimation(rotateAnimation);
    }

    /**
     * Does nothing for an empty station list or an index outside 0 to size minus 1.
     */
    private void selectStation(int index) {
        if ((stations == null) || (stations.size() == 0)) {
            return;
        }
        if ((index < 0) || (index >= stations.size())) {
            return;
        }

        // selectedStation is set before the request so that StationTracksCallback can drop replies
        // for earlier selections.
        selectedStation = index;
        typeView.setText(stationNames.get(index));

        // The loading view shown here is dismissed by StationTracksCallback on both success and
        // failure.
        showLoadingView();
        if (null == stationTracksCallback) {
            stationTracksCallback = new JalsaLinCustomRadio.StationTracksCallback();
        }
        // The callback compares its param with the current station's trackId before it uses the
        // result.
        JalsaLinRequestAction.requestStationItems(stations.get(index).trackId, true, stationTracksCallback);
    }

    /**
     * For each artist item whose trackArtist, which holds its image here, is null or empty,
     * requests the image by trackId. Replies reach updateArtistImage through ArtistImageCallback,
     * and non-artist items are skipped.
     */
    private void fetchMissingArtistImages(){
        if ((albums==null) || (albums.size() <= 0))
            return;
        for (int i = 0; i < albums.size(); i++){
            CustomRadioItem item = (CustomRadioItem)(albums.get(i));
            if (item.trackAlbum.toUpperCase().contains("ARTIST")){
                String image = item.trackArtist;
                if ((image != null) && (image.length() > 0))
                    continue;
                if (null == artistImageCallback) {
                    artistImageCallback = new JalsaLinCustomRadio.ArtistImageCallback();
                }
                JalsaLinRequestAction.requestArtistImage(item.trackId, false, artistImageCallback);
            }
        }
    }

    /**
     * Fills empty artist images from the image cache without any request. It runs before the
     * adapter receives the list, so cached images show at once; a blank cached value leaves the
     * item unchanged.
     */
    private void fillArtistImages(){
        if ((albums==null) || (albums.size() <= 0))
            return;
        for (int i = 0; i < albums.size(); i++){
            CustomRadioItem item = (CustomRadioItem)(albums.get(i));
            if (item.trackAlbum.toUpperCase().contains("ARTIST")){
                String image = item.trackArtist;
                if ((image != null) && (image.length() > 0))
                    continue;
                image = JalsaLinRequestAction.getCachedArtistImage(item.trackId);
                if (StringUtils.isBlank(image)) {
                    continue;
                }
                item.trackArtist = image;
                albums.set(i, item);
            }
        }
    }

    /**
     * Converts the item to album info and passes it, tagged with the jalsaLin source and named
     * after its presetName, to the alarm selection activity. Nothing happens when the host
     * activity is of another type.
     */
    private void selectAlarmItem(CustomRadioItem item){
        AlbumInfo albumInfo = JalsaLinAlbumInfo.convert(item);
        AlarmContextItem context = new AlarmContextItem("jalsaLin", albumInfo);
        context.setName(((JalsaLinAlbumInfo) albumInfo).presetName);
        FragmentActivity activity = getActivity();
        if (activity instanceof AlarmMusicSelectActivity) {
            AlarmMusicSelectActivity alarmMusicSelectActivity = (AlarmMusicSelectActivity) activity;
            alarmMusicSelectActivity.onContextSelected(context);
        }
    }

    /**
     * Sets the image on every item whose trackId matches, so duplicate items all receive it, then
     * passes the whole list to the adapter again so the grid redraws.
     */
    private void updateArtistImage(String trackId, String image) {
        if ((albums==null) || (albums.size() == 0))
            return;
        for (int i = 0; i < albums.size(); i++){
            CustomRadioItem item = (CustomRadioItem)(albums.get(i));
            if (item.trackId.equals(trackId)) {
                item.trackArtist = image;
                albums.set(i, item);
            }
        }
        adapter.setItems(albums);
    }

    /**
     * Must run after initView, since it uses the buttons, layouts and adapter that initView
     * creates.
     */
    @Override
    public void bindSlots() {

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backButton.setOnClickListener((view) -> {
            onBackClick(view);
        });

        // ItemClickListener plays or selects the tapped item; ItemLongClickListener opens the
        // options dialog.
        if (null == itemClickListener)
            itemClickListener = new JalsaLinCustomRadio.ItemClickListener();
        adapter.setItemActionListener(itemClickListener);
        if (null == itemLongClickListener)
            itemLongClickListener = new JalsaLinCustomRadio.ItemLongClickListener();
        adapter.setItemClickListener(itemLongClickListener);

        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int left = pullDownLayout.getLeft();
                int top = contentLayout.getHeight();
                int[] posit = new int[2];
                pullDownLayout.getLocationOnScreen(posit);
                int downH = pullDownLayout.getHeight();

                if (v == pullDownLayout) {
                    if (dropdownPopup == null) {
                        // The popup is as wide as the dropdown bar and five sixths as tall as the
                        // content area; for example, a 1200-pixel content area gives a 1000-pixel
                        // popup.
                        dropdownPopup = new ComboBoxPopup(getActivity(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5/6);
                        // Runs however the popup closes: it restores the bar background, hides the
                        // overlay and turns the arrow back.
                        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                rotateArrow(false);
                            }
                        });
                        dropdownPopup.setItems(stationNames);
                        dropdownPopup.setSelectedIndex(0);
                        dropdownPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                // Popup positions are one higher than station indexes, so position
                                // 1 selects station 0. Tapping the current station only closes the
                                // popup and does not reload.
                                index -= 1;
                                if (selectedStation == index) {
                                    dropdownPopup.setSelectedIndex(index);
                                    dropdownPopup.dismiss();
                                } else if ((index >= 0) && (index < stations.size())) {
                                    dropdownPopup.setSelectedIndex(index);
                                    dropdownPopup.dismiss();
                                    selectStation(index);
                                }
                            }
                        });
                    }

                    // Each time the popup opens it reloads the names and marks selectedStation,
                    // because the popup was built with index 0 and stationNames can be replaced by
                    // StationListCallback.
                    if (!dropdownPopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        dropdownPopup.setItems(stationNames);
                        dropdownPopup.setSelectedIndex(selectedStation);
                        dropdownPopup.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        dropdownPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The theme header colour is applied before the base class setup runs.
     */
    @Override
    public void initUtils() {
        if (AppConfig.useThemeHeaderColor) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        super.initUtils();
    }

    /**
     * Finds every view field in cview and then loads stations, so the views exist before any
     * station callback touches them.
     */
    @Override
    public void initView() {
        //loadHeader
        headerView =cview.findViewById(R.id.vheader);
        backButton =(Button)cview.findViewById(R.id.vback);
        titleView =(TextView)cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getText("jalsalin_Custom_Radio"));
        moreButton =(Button)cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.inset_search_right);
        moreButton.setVisibility(View.INVISIBLE);

        gridView =(PTRGridView)cview.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));

        pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeView = (TextView) cview.findViewById(R.id.type);
        typeView.setTextColor(Color.WHITE);
        arrowView = (ImageView) cview.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);
        foregroundView = cview.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);

        adapter = new StationDetailAdapter(this);
        adapter.setEditMode(bAlarmMode);
        gridView.setAdapter(adapter);
        // The column count is recomputed later whenever a TabletConfig event arrives.
        gridView.getRefreshableView().setNumColumns(TabletUtils.getColumnCount());

        // Load stations
        loadStations();
    }

    /**
     * cview is inflated and set up only on the first call; later calls return the same view and
     * skip setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showContentView(true);
        if (cview==null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    /**
     * Registered only between onStart and onStop, so TabletConfig events are received only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Resets the grid's column count on the main thread when a TabletConfig event is posted.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(TabletConfig config) {
        TabletUtils.setPullToRefreshGridColumns(gridView);
    }
    /**
     * Works on the item at the options dialog's position, and only when it is a JalsaLinAlbumInfo.
     * Without a CustomRadioItem, the loading view is dismissed at once; otherwise favoriteCallback
     * handles the add request's reply.
     */
    @Override
    public void optionFavorite() {
        if(!hasMoreDialog()) return;
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if ((albumInfo != null) && (albumInfo instanceof JalsaLinAlbumInfo)) {
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Adding____"));
            JalsaLinAlbumInfo iheartAlbumInfo = (JalsaLinAlbumInfo)albumInfo;
            if (iheartAlbumInfo.CustomRadioItem != null) {
                if (null == favoriteCallback) {
                    favoriteCallback = new FavoriteCallback();
                }
                JalsaLinRequestAction.addFavorite(iheartAlbumInfo.CustomRadioItem.trackId, null, null, favoriteCallback);
            } else {
                dismissLoadingView();
            }
        }
    }

    /**
     * Maps the item's trackId to its favorite id with getFavoriteId and deletes it under type CR;
     * the reply goes to unfavoriteCallback.
     */
    @Override
    public void optionUnfavorite() {
        if(!hasMoreDialog()) return;
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if ((albumInfo != null) && (albumInfo instanceof JalsaLinAlbumInfo)) {
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Deleting____"));
            JalsaLinAlbumInfo iheartAlbumInfo = (JalsaLinAlbumInfo)albumInfo;
            if (iheartAlbumInfo.CustomRadioItem != null) {
                String trackId = getFavoriteId(iheartAlbumInfo.CustomRadioItem.trackId);
                if (null == unfavoriteCallback) {
                    unfavoriteCallback = new PlaylistCallback();
                }
                JalsaLinRequestAction.deleteFavorite("CR", trackId, unfavoriteCallback);
            } else {
                dismissLoadingView();
            }
        }
    }

    /**
     * When a fragment-hide menu message arrives, the adapter is refreshed through the handler, and
     * the refresh is skipped if no adapter exists yet.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * When stations arrive, it shows the dropdown and selects the first one. The result replaces
     * the stations field, so later dropdown indexes refer to this list.
     */
    class StationListCallback implements JalsaLinRequestAction.ListCallback {
        @Override
        public void onSuccess(List result, boolean hasMore) {
            // An empty station list or a failure hides the dropdown and shows the empty view.
            if ((result == null) || (result.size() == 0)) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
                return;
            }
            pullDownLayout.setVisibility(View.VISIBLE);
            showEmptyView(cview, false, null);

            stations = (List<TrackData>)result;
            stationNames = extractStationNames(stations);
            typeView.setText(stationNames.get(0));
            selectStation(0);
        }

        @Override
        public void onFailure(Throwable throwable) {
            pullDownLayout.setVisibility(View.GONE);
            showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
        }
    }
    /**
     * Casts the request's untyped param to a station id and routes success and error to the two
     * methods below.
     */
    class StationTracksCallback implements JalsaLinRequestAction.ResultCallback {
        @Override
        public void onError(Object param, Throwable throwable) {
            onStationTracksFailed((String)param, throwable);
        }

        @Override
        public void onSuccess(Object param, List res, boolean hasMore) {
            onStationTracksLoaded((String)param, res, hasMore);
        }

        /**
         * A reply whose station id differs from the selected station's trackId is dropped, so a
         * late reply for an earlier selection cannot overwrite the grid. The request's hasMore
         * flag arrives here as cacheValid, and when it is false, artist images still missing after
         * the cache fill are requested.
         */
        public void onStationTracksLoaded(String stationId, List res, boolean cacheValid) {
            if (!stationId.equals(stations.get(selectedStation).trackId))
                return;
            // An empty result clears both the adapter and albums, so the image helpers find
            // nothing to update.
            if ((res == null) || (res.size() == 0)) {
                adapter.setItems(null);
                albums = null;
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
                dismissLoadingView();
                return;
            }

            albums = res;
            fillArtistImages();
            adapter.setItems(albums);
            if (!cacheValid) {
                fetchMissingArtistImages();
            }
            showEmptyView(cview, false, null);
            dismissLoadingView();
        }

        /**
         * Drops failures for stations that are no longer selected; otherwise it clears the grid
         * like an empty result and also shows a failure tip.
         */
        public void onStationTracksFailed(String stationId, Throwable throwable) {
            if (!stationId.equals(stations.get(selectedStation).trackId))
                return;
            adapter.setItems(null);
            albums = null;
            showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            dismissLoadingView();
            WAApplication.instance.showDialogTip(getActivity(), true,
                    ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail"));
        }
    }
    /**
     * Blank image replies are ignored; any other reply updates every matching item and redraws the
     * grid. Errors are not acted on.
     */
    class ArtistImageCallback implements JalsaLinRequestAction.MapCallback {

        @Override
        public void onError(Throwable throwable, String param) {

        }

        @Override
        public void onSuccess(String param, Object res, boolean cacheValid) {
            updateArtistImageResult(param, (String) res, cacheValid);
        }

        public void updateArtistImageResult(String param, String res, boolean cacheValid) {
            if (StringUtils.isBlank(res)) {
                return;
            }
            updateArtistImage(param, res);
        }
    }
    /**
     * Checks in order: a null item, alarm mode, a play block, and an item that is already playing.
     * Only then does it play the item, and only artist items are played.
     */
    class ItemClickListener implements BaseStationAdapter.OnItemActionListener {
        @Override
        public void onItemAction(int pos, List item) {
            CustomRadioItem iheartItem = (CustomRadioItem) item.get(pos);
            if (iheartItem == null)
                return;

            // Invoke alarm music selection result
            if (bAlarmMode) {
                selectAlarmItem(iheartItem);
                return;
            }

            if (shouldBlockPlay()) {
                showPlayBlockedTip();
                return;
            }

            if (isCurrentItem(iheartItem.trackId)) {
                showPlayView(false);
                return;
            }

            if (iheartItem.trackAlbum.toUpperCase().contains("ARTIST")) {
                SourceItemBase base = new SourceItemBase();
                base.Name = iheartItem.trackName;
                base.Source = "jalsaLin";
                // The artist radio URL is formatted with the item's trackId. The source is marked
                // as not radio and without media, and playback starts at index 0 of a one-element
                // list holding a blank AlbumInfo.
                base.SearchUrl = String.format(ApiUrls.artistRadioUrl(), iheartItem.trackId);
                base.isRadio = false;
                base.Quality = "0";
                base.hasMedia = false;
                Analytics.getInstance().logPlay("Recently played",
                        "favorite",
                        PlayMusicListFactory.INSTANCE.createJalsaLinList(iheartItem));
                PlaybackQueueHelper.playSourceList(base, Arrays.asList(new AlbumInfo()), 0);
                showPlayView(true);
            }
        }
    }
    /**
     * Converts the whole list so the options dialog can reach the pressed item by pos. The dialog
     * is shown at once with options from the cached favorites, and the request started by
     * showSongOptionsDialog later recomputes the options and shows it again if it is still open.
     */
    class ItemLongClickListener implements BaseStationAdapter.OnItemClickListener {
        @Override
        public void onItemClick4(int pos, List item) {
            List<AlbumInfo> albums = new ArrayList<>();
            for (int i = 0; i < item.size(); i++) {
                CustomRadioItem iheartItem = (CustomRadioItem) item.get(i);
                JalsaLinAlbumInfo albumInfo = JalsaLinAlbumInfo.convert(iheartItem);
                albums.add(albumInfo);
            }
            setAlbumInfos(albums, pos);
            setWiiMFavorite(true);

            CustomRadioItem iheartItem = (CustomRadioItem) item.get(pos);
            updateFavoriteOptions(iheartItem);
            showSongOptionsDialog(iheartItem);
            prepareMoreDialog();
            showDlg(contentLayout);
        }
    }
}
