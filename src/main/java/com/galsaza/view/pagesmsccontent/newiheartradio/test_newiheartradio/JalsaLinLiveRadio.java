/*
 * Shows live radio stations for one category at a time in a grid, with a drop-down to switch
 * category and an options dialog to favorite or unfavorite a station. initView loads categories
 * from the cache or by request, and showSelectedCategory then selects the first one. selectStation
 * asks for that category's stations, and StationLoadCallback fills the adapter only if the reply
 * is for the category still selected. Tapping a station either passes it to the alarm picker,
 * reopens the player, or starts playback. The fields categories, categoryNames and selectedIndex
 * are read together, so they must stay aligned by index.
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

import app.jalsalin.ui.BaseStationAdapter;
import app.jalsalin.ui.ShowAdapter;
import app.playitem.FavoriteItem;
import app.playitem.LiveRadioItem;
import app.playitem.TrackData;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.ui.combobox.ComboBoxPopup;
import com.zentalia.baseui.FragmentNavigator;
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

import config.AppConfig;
import config.ThemeColors;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import analytics.Analytics;

/**
 * IHeartRadio直播电台
 */
public class JalsaLinLiveRadio extends JalsaLinBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    View headerView;
    View overlayView;
    private RelativeLayout pullDownView = null;
    private TextView typeView = null;
    private ImageView arrowView = null;
    private ComboBoxPopup sourcePopup = null;
    private RelativeLayout contentLayout = null;

    /**
     * categoryNames is rebuilt from categories by toNameList, and both are indexed by
     * selectedIndex; the drop-down label and the stale-reply check in StationLoadCallback read the
     * name at selectedIndex.
     */
    private List categoryNames = null;
    private List categories = null;
    private List stations = null;
    private int selectedIndex;

    private ShowAdapter stationAdapter = null;

    /**
     * Returns null, not an empty list, for null or empty input; otherwise collects the artistName
     * of each non-null TrackData, e.g. categories named "Rock" and "Pop" give ["Rock", "Pop"].
     */
    private List toNameList(List list) {
        if (list == null || list.size() == 0)
            return null;

        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            TrackData item = (TrackData) list.get(i);
            if (item != null) {
                result.add(item.artistName);
            }
        }

        return result;
    }

    @Override
    public void optionFavorite() {
        if (!hasMoreDialog())
            return;


        // Only jalsaLin albums can be favorited from this page. Any other selection returns
        // before the loading view is shown.
        AlbumInfo selected = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (selected == null || !(selected instanceof JalsaLinAlbumInfo))
            return;

        showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Adding____"));
        JalsaLinAlbumInfo jalsaLinAlbumInfo = (JalsaLinAlbumInfo) selected;
        // A selection without a LiveRadioItem has nothing to send, so the loading view shown above
        // is dismissed at once; the callback is created on first use and reused for later adds.
        if (jalsaLinAlbumInfo.LiveRadioItem != null) {
            if (favoriteCallback == null)
                favoriteCallback = new FavoriteCallback();
            JalsaLinRequestAction.addFavorite(jalsaLinAlbumInfo.LiveRadioItem.trackId, favoriteCallback);
        } else
            dismissLoadingView();
    }

    /**
     * Mirrors optionFavorite but removes the station under the source type "LR", the same tag
     * updateFavoriteState looks for in each favorite's sourceType.
     */
    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog())
            return;

        AlbumInfo selected = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (selected == null || !(selected instanceof JalsaLinAlbumInfo))
            return;

        showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Deleting____"));
        JalsaLinAlbumInfo jalsaLinAlbumInfo = (JalsaLinAlbumInfo) selected;
        if (jalsaLinAlbumInfo.LiveRadioItem != null) {
            if (unfavoriteCallback == null)
                unfavoriteCallback = new PlaylistCallback();
            JalsaLinRequestAction.removeFavorite("LR", jalsaLinAlbumInfo.LiveRadioItem.trackId, unfavoriteCallback);
        } else
            dismissLoadingView();
    }

    /**
     * Checks run in a fixed order: alarm mode always wins, then a tap on the station already
     * playing only reopens the player, and only otherwise does playback start.
     */
    class StationClickHandler implements BaseStationAdapter.OnItemActionListener {
        @Override
        public void onItemAction(int position, List items) {
            LiveRadioItem station = (LiveRadioItem) items.get(position);
            if (station == null)
                return;

            if (bAlarmMode) {
                addToAlarm(station);
                return;
            }

            if (isCurrentlyPlaying(station.trackId)) {
                openPlayView(false);
                return;
            }


            // Describes the station as a radio stream with no media; SearchUrl is the station URL
            // format filled with the station's trackId.
            SourceItemBase item = new SourceItemBase();
            item.Name = station.trackName;
            item.Source = "jalsaLin";
            item.SearchUrl = String.format(ApiUrls.getStationUrlFormat(), station.trackId);
            item.isRadio = true;
            item.Quality = "0";
            item.hasMedia = false;

            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(station));
            // Playback gets a one-element list holding a new AlbumInfo and starts at index 0;
            // openPlayView(true) follows, while the already-playing path above passes false.
            PlaybackQueueHelper.playSourceList(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            openPlayView(true);
        }
    }

    /**
     * Every row is converted, not only the tapped one, so the list given to setAlbumInfos keeps
     * the adapter's positions and position still points at the tapped station.
     */
    class FavoriteToggleHandler implements BaseStationAdapter.OnItemClickListener {
        @Override
        public void onItemClick4(int position, List datas) {
            List list = new ArrayList();
            for (int i = 0; i < datas.size(); i++) {
                list.add(JalsaLinAlbumInfo.convert((LiveRadioItem) datas.get(i)));
            }

            setAlbumInfos(list, position);
            setWiiMFavorite(true);

            LiveRadioItem item = (LiveRadioItem) datas.get(position);
            // Option rows are first set from the cached favorites so the dialog opens at once;
            // showOptionsFor then fetches fresh favorites and may redraw them.
            updateFavoriteState(item);
            showOptionsFor(item);
            prepareOptionsDialog();
            showDlg(contentLayout);
        }
    }

    /**
     * Row 0 is shown only when the station is a favorite and row 1 only when it is not; with no
     * cached favorites, row 1 is shown. A match needs the station subtitle to contain "LIVE", the
     * favorite's sourceType to contain "LR" (both case-insensitive via toUpperCase) and equal ids,
     * e.g. subtitle "Live Radio", sourceType "lr", trackId equal to libraryId.
     */
    private void updateFavoriteState(LiveRadioItem item) {
        boolean bFavorite = false;
        List items = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        if (items == null || items.size() == 0) {
            showOption(false, 0);
            showOption(true, 1);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FavoriteItem item2 = (FavoriteItem) items.get(i);
            if (item.subtitle.toUpperCase().contains("LIVE")
                    && item2.sourceType.toUpperCase().contains("LR")
                    && item.trackId.equals(item2.libraryId)) {
                bFavorite = true;
                break;
            }
        }

        showOption(bFavorite, 0);
        showOption(!bFavorite, 1);
    }

    private void showOptionsFor(LiveRadioItem station) {
        JalsaLinRequestAction.requestFavorites(selectedUUID, 999, 0, false, new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List items, boolean done) {
                // After the fetch, the rows are re-evaluated and the dialog re-shown only if it is
                // still open or not yet created, so a dialog the user has closed is not reopened;
                // a failure leaves the cached state in place.
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateFavoriteState(station);
                    showDlg(contentLayout);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Both listeners are created once in bindSlots and reused if bindSlots runs again.
     */
    StationClickHandler stationClickHandler = null;
    FavoriteToggleHandler favoriteToggleHandler = null;

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        backButton.setOnClickListener((v) -> onBackClicked(v));

        if (stationClickHandler == null)
            stationClickHandler = new StationClickHandler();
        stationAdapter.setItemActionListener(stationClickHandler);

        if (favoriteToggleHandler == null)
            favoriteToggleHandler = new FavoriteToggleHandler();
        stationAdapter.setItemClickListener(favoriteToggleHandler);

        pullDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ml = pullDownView.getLeft();
                int h = contentLayout.getHeight();
                int[] location = new int[2];
                pullDownView.getLocationOnScreen(location);
                int height = pullDownView.getHeight();
                if (view == pullDownView) {
                    if (sourcePopup == null) {
                        // The popup is built on the first tap, as wide as the drop-down and five
                        // sixths of the content height, e.g. 600 px of content gives a 500 px
                        // popup.
                        sourcePopup = new ComboBoxPopup(getContext(), pullDownView.getWidth(), contentLayout.getHeight() * 5 / 6);
                        // Every close, whether from a choice, a second tap or outside, restores
                        // the drop-down background, hides the overlay and turns the arrow back.
                        sourcePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownView.setBackgroundResource(R.drawable.icon_libg_f);
                                overlayView.setVisibility(View.GONE);
                                rotateArrow(false);
                            }
                        });
                        sourcePopup.setItems(categoryNames);
                        sourcePopup.setSelectedIndex(0);
                        sourcePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
                                // Popup row positions run one ahead of category indices, so
                                // position 3 selects category 2. Position 0 gives -1, which never
                                // equals selectedIndex and fails the range check, so it is
                                // ignored. Choosing the current category only closes the popup
                                // without reloading.
                                int index = position - 1;
                                if (selectedIndex == index) {
                                    sourcePopup.setSelectedIndex(index);
                                    sourcePopup.dismiss();
                                } else if (index >= 0 && index < categories.size()) {
                                    selectStation(index);
                                    sourcePopup.setSelectedIndex(index);
                                    sourcePopup.dismiss();
                                }
                            }
                        });
                    }

                    // Items and selection are set again on each open because categoryNames is
                    // replaced whenever categories load after the popup was built.
                    if (!sourcePopup.isShowing()) {
                        overlayView.setVisibility(View.VISIBLE);
                        sourcePopup.setItems(categoryNames);
                        sourcePopup.setSelectedIndex(selectedIndex);
                        sourcePopup.showAsDropDown(pullDownView, 0, 0, 0);
                        pullDownView.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        overlayView.setVisibility(View.GONE);
                        sourcePopup.dismiss();
                    }
                }
            }
        });
    }

    private void onBackClicked(View v) {
        FragmentNavigator.popFragmentBackStack(this);
    }

    /**
     * The header colour is set after super.initUtils(), so the theme colour takes the place of any
     * colour set earlier.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        if (AppConfig.useThemeHeader) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
    }

    /**
     * Needs cview already inflated; loadCategories runs last because its cache path calls
     * showSelectedCategory at once, which writes typeView and uses the adapter created here.
     */
    @Override
    public void initView() {
        //title
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("jalsalin_Live_Radio"));
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.inset_search_right);
        moreButton.setVisibility(View.INVISIBLE);

        // content
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setNumColumns(TabletUtils.getColumnCount());

        // source switch
        pullDownView = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeView = (TextView) cview.findViewById(R.id.type);
        typeView.setTextColor(Color.WHITE);
        arrowView = (ImageView) cview.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);
        overlayView = cview.findViewById(R.id.view_forground);
        overlayView.setVisibility(View.GONE);

        stationAdapter = new ShowAdapter(this);
        stationAdapter.setEditMode(bAlarmMode);
        gridView.setAdapter(stationAdapter);

        loadCategories();
    }

    /**
     * Callers reach this only with a non-empty categories list, since toNameList returns null for
     * an empty one. It always resets the selection to the first category.
     */
    private void showSelectedCategory() {
        categoryNames = toNameList(categories);
        typeView.setText((String) categoryNames.get(0));
        selectStation(0);
    }

    /**
     * Cached categories are shown at once; only when the cache is null or empty is a request made,
     * and CategoryLoadCallback takes over from there.
     */
    private void loadCategories() {
        categories = JalsaLinRequestAction.getCachedCategories();
        if (categories == null || categories.size() == 0) {
            if (categoryCallback == null)
                categoryCallback = new CategoryLoadCallback();
            JalsaLinRequestAction.requestCategories(false, categoryCallback);
        } else {
            showSelectedCategory();
        }
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees about its centre and closing from 180 to 360;
     * fill-after holds the end angle, so after a close the arrow matches its starting position.
     */
    private void rotateArrow(boolean toggle) {
        Animation animation = null;
        if (toggle)
            animation = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        else
            animation = new RotateAnimation(180, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Called on every creation, but the view is inflated only once and reused later, so setup
        // runs on the first call only. initView must come before bindSlots, which uses the buttons
        // and adapter it finds, and before initUtils, which colours headerView.
        showContentView(true);

        if (cview == null) {
            cview = layoutInflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    CategoryLoadCallback categoryCallback = null;
    StationLoadCallback stationCallback = null;

    /**
     * An empty result and a failure end the same way: the category drop-down is hidden and the
     * empty message is shown. Only a non-empty list replaces categories and selects the first one.
     */
    class CategoryLoadCallback implements JalsaLinRequestAction.ListCallback {

        @Override
        public void onSuccess(List items, boolean done) {
            if (items == null || items.size() == 0) {
                pullDownView.setVisibility(View.GONE);
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            } else {
                pullDownView.setVisibility(View.VISIBLE);
                showEmptyView(cview, false, null);
                categories = items;

                showSelectedCategory();
            }
        }

        @Override
        public void onFailure(Throwable e) {
            pullDownView.setVisibility(View.GONE);
            showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
        }
    }


    /**
     * selectedIndex is set before the request, so a reply for the previous category fails the name
     * check in StationLoadCallback. Example: switching from "Rock" (index 0) to "Pop" (index 1)
     * before Rock's stations arrive makes the late "Rock" reply be dropped.
     */
    private void selectStation(int index) {
        if (categories == null || categories.size() == 0)
            return;

        if (index < 0 || index >= categories.size())
            return;

        selectedIndex = index;

        typeView.setText((String) categoryNames.get(selectedIndex));

        showLoadingView();
        if (stationCallback == null)
            stationCallback = new StationLoadCallback();
        TrackData category = (TrackData) categories.get(selectedIndex);
        // The request key is the category's artistName, which is also the entry at the same index
        // in categoryNames, so the key the callback gets back can be compared with
        // categoryNames.get(selectedIndex).
        JalsaLinRequestAction.requestStations(category.artistName, true, stationCallback);
    }

    /**
     * Both callbacks cast the key to String and pass it on, so the request key must be that
     * category name.
     */
    class StationLoadCallback implements JalsaLinRequestAction.ResultCallback {
        @Override
        public void onSuccess(Object key, List items, boolean fromCache) {
            onStationsLoaded((String) key, items, fromCache);
        }


        @Override
        public void onError(Object key, Throwable t) {
            onStationsFailed((String) key, t);
        }

        public void onStationsLoaded(String category, List items, boolean fromCache) {
            if (!((String) categoryNames.get(selectedIndex)).equals(category))
                return;

            // An empty list clears both the adapter and stations and shows the empty message, so
            // stations from a previous category do not remain on screen.
            if (items == null || items.size() == 0) {
                stationAdapter.setShows(null);
                stations = null;
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
                dismissLoadingView();
                return;
            }

            stations = items;
            stationAdapter.setShows(stations);
            showEmptyView(cview, false, null);
            dismissLoadingView();
        }

        /**
         * Unlike an empty result, a failure also shows the failure tip dialog after clearing the
         * grid.
         */
        public void onStationsFailed(String category, Throwable throwable) {
            if (!((String) categoryNames.get(selectedIndex)).equals(category))
                return;

            stationAdapter.setShows(null);
            stations = null;
            showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            dismissLoadingView();
            String message = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, message);
        }
    }


    /**
     * The station is wrapped under the source tag "jalsaLin" and named by its presetName; it is
     * delivered only when the host activity is AlarmMusicSelectActivity, and otherwise nothing
     * happens.
     */
    private void addToAlarm(LiveRadioItem station) {
        AlbumInfo albumInfo = JalsaLinAlbumInfo.convert(station);
        AlarmContextItem item = new AlarmContextItem("jalsaLin", albumInfo);
        item.setName(((JalsaLinAlbumInfo) albumInfo).presetName);

        FragmentActivity parent = getActivity();
        if (parent instanceof AlarmMusicSelectActivity)
            ((AlarmMusicSelectActivity) parent).onContextSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so TabletConfig events reach this page
        // only between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(TabletConfig content) {
        // A tablet layout change recomputes the grid's column count, which initView first set from
        // TabletUtils.getColumnCount().
        TabletUtils.setPullToRefreshGridColumns(gridView);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a fragment-hide menu message acts here; the refresh is posted through handler
        // rather than run inside update, and the adapter may still be null if the view was never
        // built.
        if (!(data instanceof MessageMenuObject)) {
            return;
        }
        MessageMenuObject object = (MessageMenuObject) data;
        if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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
