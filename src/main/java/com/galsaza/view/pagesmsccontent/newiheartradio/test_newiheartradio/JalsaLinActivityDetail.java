/*
 * Shows one detail page of station groups in a pull-to-refresh list and lets the user play a
 * station, pick it for an alarm, or add and remove it as a favorite. The caller passes the page
 * data through setDetailInfo before the view is created. onCreateView then builds the view once,
 * running initView, bindSlots and initUtils in that order. Item actions from the adapter go to
 * StationClickListener, which plays or selects the station. Item clicks go to StationLoadListener,
 * which fills the options dialog and works out whether the station is already a favorite. The
 * favorite options send requests whose callbacks close the loading view and the dialog when they
 * fail.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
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

import analytics.Analytics;
import app.playitem.FavoriteItem;
import app.playitem.IHeartStationItem;
import app.playitem.ListResult;
import app.playitem.TitledList;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.jalsalin.ui.BaseStationAdapter;
import app.jalsalin.ui.PlaylistAdapter;
import app.statusbar.StatusBarUtils;
import api.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class JalsaLinActivityDetail extends JalsaLinBase {
  /**
   * Must be set before onCreateView, because initView reads its title and items with no null
   * check.
   */
  private ListResult detailInfo;

  View headerView;

  private Button backButton = null;
  private Button moreButton = null;
  private TextView titleView = null;

  private PlaylistAdapter adapter = null;
  StationClickListener itemClickListener = null;
  StationLoadListener loadListener = null;
  /**
   * Shared by the back and more buttons, but only the back button pops the fragment, so clicks on
   * the more button do nothing.
   */
  View.OnClickListener clickListener = (v) -> {
    onBackClicked(v);
  };

  /**
   * A live station is added by its trackId in one request. A featured station needs two steps:
   * fetchStationId replies through AddCallback, which then adds the returned id as "CR". Other
   * types send no request. Each callback is created once and reused.
   */
  private void addFavorite(IHeartStationItem station) {
    if (station == null) {
      return;
    }

    if (station.type.toLowerCase().contains("live")) {
      if (favoriteCallback == null) {
        favoriteCallback = new FavoriteCallback();
      }
      JalsaLinRequestAction.addLiveStation(station.trackId, favoriteCallback);
    } else if (station.type.toLowerCase().contains("featured")) {
      if (addCallback == null) {
        addCallback = new AddCallback();
      }
      JalsaLinRequestAction.fetchStationId(station.trackId, addCallback);
    }
  }

  private void removeFavorite(IHeartStationItem station) {
    // Created before any branch because DeleteCallback later passes this same field to
    // deleteStation.
    if (playlistCallback == null) {
      playlistCallback = new PlaylistCallback();
    }

    if (station.type.toLowerCase().contains("live")) {
      JalsaLinRequestAction.deleteStation("LR", station.trackId, playlistCallback);
    } else if (station.type.toLowerCase().contains("featured")) {
      // If the cached favorite list already holds an id for this mood, it is deleted directly.
      // Otherwise the id is fetched first and DeleteCallback finishes the delete.
      String moodId = findMoodName(station.trackId);
      if (!StringUtils.isBlank(moodId)) {
        JalsaLinRequestAction.deleteStation("CR", moodId, playlistCallback);
      } else {

        if (deleteCallback == null) {
          deleteCallback = new DeleteCallback();
        }
        JalsaLinRequestAction.fetchStationId(station.trackId, deleteCallback);
      }
    }
  }

  /**
   * Returns null for null or empty input; otherwise keeps, in order, the groups that have at least
   * one item. For example, groups holding 2, 0 and 5 items give the first and third, and a group
   * with null items is dropped. If every group is empty, the result is an empty list, not null.
   */
  private List filterStationGroups(List<TitledList> groups) {

    if (groups == null || groups.size() == 0) {
      return null;
    }

    List<TitledList> data = new ArrayList<>();
    for (int i = 0; i < groups.size(); i++) {
      TitledList group = groups.get(i);
      List list = group.items;
      if (list != null && list.size() > 0) {
        data.add(group);
      }
    }

    return data;
  }

  /**
   * Scans the cached favorites for selectedUUID for an entry whose searchType contains "MOOD"
   * (case-sensitive here) and whose moodId equals key. It returns that entry's libraryId, or null
   * when none matches.
   */
  private String findMoodName(String key) {
    List<FavoriteItem> favoriteList = JalsaLinRequestAction.getFavoriteList(selectedUUID);
    for (int i = 0; i < favoriteList.size(); i++) {
      FavoriteItem sp = favoriteList.get(i);
      if (sp.searchType.contains("MOOD")) {
        if (sp.moodId.equals(key)) {
          return sp.libraryId;
        }
      }
    }
    return null;
  }

  /**
   * Option 0 is enabled only when the station is already a favorite and option 1 only when it is
   * not, so exactly one of them is on. A missing or empty favorite list counts as not favorited.
   */
  private void updateFavoriteOptions(IHeartStationItem station) {
    List<FavoriteItem> favoriteList = JalsaLinRequestAction.getFavoriteList(selectedUUID);
    if (favoriteList == null || favoriteList.size() == 0) {
      setOptionEnabled(false, 0);
      setOptionEnabled(true, 1);
    } else {
      boolean matched = false;
      for (int i = 0; i < favoriteList.size(); i++) {
        FavoriteItem favoriteItem = favoriteList.get(i);
        // A live station matches favorites whose source type contains LR or DL, comparing
        // libraryId. A featured station matches MOOD favorites, comparing moodId. The loop stops
        // at the first match.
        if (station.type.toLowerCase().contains("live")
            && (favoriteItem.sourceType.toUpperCase().contains("LR")
                || favoriteItem.sourceType.toUpperCase().contains("DL"))) { // station
          if (station.trackId.equals(favoriteItem.libraryId)) {
            matched = true;
            break;
          }
        } else if (station.type.toLowerCase().contains("featured")
            && favoriteItem.searchType.toUpperCase().contains("MOOD")) { // mood
          if (station.trackId.equals(favoriteItem.moodId)) {
            matched = true;
            break;
          }
        }
      }
      setOptionEnabled(matched, 0);
      setOptionEnabled(!matched, 1);
    }
  }

  private void fetchAndShowOptions(final IHeartStationItem station) {
    // Requests up to 999 favorites starting at index 0. Failures are ignored, which leaves the
    // options as computed earlier from the cache.
    JalsaLinRequestAction.requestFavoriteList(
        selectedUUID,
        999,
        0,
        false,
        new JalsaLinRequestAction.ListCallback() {
          @Override
          public void onSuccess(List favList, boolean isFavorite) {
            // A dialog that exists but was closed in the meantime is not reopened. Otherwise the
            // options are recomputed from getFavoriteList and the dialog is shown.
            if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
              updateFavoriteOptions(station);
              showDlg(cview);
            }
          }

          @Override
          public void onFailure(Throwable exception) {}
        });
  }

  private void onBackClicked(View v) {
    if (v == backButton) {
      FragmentNavigator.popFragmentBackStack(this);
    }
  }

  public void setDetailInfo(ListResult info) {
    detailInfo = info;
  }

  @Override
  public void bindSlots() {

    moreButton.setOnClickListener(clickListener);
    backButton.setOnClickListener(clickListener);

    if (itemClickListener == null) {
      itemClickListener = new StationClickListener();
    }
    adapter.setItemActionListener(itemClickListener);

    if (loadListener == null) {
      loadListener = new StationLoadListener();
    }
    adapter.setItemClickListener(loadListener);
  }

  @Override
  public void initUtils() {
    StatusBarUtils.setStatusBarPadding(cview, true);
    updateTheme();
  }

  @Override
  public void initView() {
    headerView = cview.findViewById(R.id.vheader);
    backButton = (Button) cview.findViewById(R.id.vback);
    titleView = (TextView) cview.findViewById(R.id.vtitle);
    listView = (PTRListView) cview.findViewById(R.id.vlist);

    moreButton = (Button) cview.findViewById(R.id.vmore);
    moreButton.setBackgroundResource(R.drawable.inset_search_right);
    moreButton.setVisibility(View.INVISIBLE);

    titleView.setText(detailInfo.title);
    adapter = new PlaylistAdapter(this);
    // In alarm mode the adapter is put in edit mode.
    adapter.setEditMode(bAlarmMode);
    List<TitledList> items = filterStationGroups(detailInfo.items);
    adapter.setPlaylists(items);
    listView.setAdapter(adapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is kept in cview, so the layout is inflated and wired only on the first call. Later
    // calls return the same view, so a detailInfo set after that is not shown.
    if (cview == null) {
      cview = inflater.inflate(R.layout.frag_niheartradio_activity_detail, null);
      initView();
      bindSlots();
      initUtils();
      initPageView(cview);
    }
    return cview;
  }

  private void updateTheme() {}

  class StationClickListener implements BaseStationAdapter.OnItemActionListener {
    @Override
    public void onItemAction(int position, List stations2) {
      IHeartStationItem station = (IHeartStationItem) stations2.get(position);
      if (station == null) {
        return;
      }
      // In alarm mode the station is handed to the alarm screen and nothing plays.
      if (bAlarmMode) {
        selectForAlarm(station);
        return;
      }

      if (isFeaturedUnavailable()) {
        // Uses an exact match on "featured" here, while the checks below use a lowercase contains.
        if (station.type.equals("featured")) {
          showFeaturedUnavailable();
          return;
        }
      }

      String tempId = station.trackId;
      // If this trackId is already playing, the play view opens without restarting playback.
      if (isPlaying(tempId)) {
        showPlayView(false);
      } else {
        // The live and featured branches differ only in the URL template that trackId is formatted
        // into. Each queues the source item with one empty AlbumInfo at start index 0. A type that
        // is neither does nothing.
        if (station.type.toLowerCase().contains("live")) {

          SourceItemBase songInfo = new SourceItemBase();
          songInfo.Name = station.trackName;
          songInfo.Source = "jalsaLin";
          songInfo.SearchUrl = String.format(ApiUrls.getLiveStationUrl(), station.trackId);
          songInfo.isRadio = false;
          songInfo.Quality = "0";
          songInfo.hasMedia = false;

          Analytics.getInstance()
              .record(
                  "Recently played",
                  "favorite",
                  PlayMusicListFactory.INSTANCE.createJalsaLinList(station));

          PlaybackQueueHelper.playSourceList(songInfo, Arrays.asList(new AlbumInfo()), 0);
          showPlayView(true);
        } else if (station.type.toLowerCase().contains("featured")) {

          SourceItemBase songInfo = new SourceItemBase();
          songInfo.Name = station.trackName;
          songInfo.Source = "jalsaLin";
          songInfo.SearchUrl = String.format(ApiUrls.getFeaturedStationUrl(), station.trackId);
          songInfo.isRadio = false;
          songInfo.Quality = "0";
          songInfo.hasMedia = false;

          Analytics.getInstance()
              .record(
                  "Recently played",
                  "favorite",
                  PlayMusicListFactory.INSTANCE.createJalsaLinList(station));

          PlaybackQueueHelper.playSourceList(songInfo, Arrays.asList(new AlbumInfo()), 0);
          showPlayView(true);
        }
      }
    }
  }
  ;

  private void selectForAlarm(IHeartStationItem station) {
    // Uses the selectedDevice uuid. The host activity must be an AlarmMusicSelectActivity, or the
    // cast below throws ClassCastException.
    AlbumInfo info =
        JalsaLinAlbumInfo.convert(station, WAApplication.instance.selectedDevice.uuid);
    AlarmContextItem context = new AlarmContextItem("jalsaLin", info);
    context.setName(((JalsaLinAlbumInfo) info).presetName);
    ((AlarmMusicSelectActivity) getActivity()).onContextSelected(context);
  }

  class StationLoadListener implements BaseStationAdapter.OnItemClickListener {
    @Override
    public void onItemClick4(int position, List list) {
      // Converts every row so that the dialog's position indexes the same list: row 3 in list
      // becomes entry 3 in albumList. Uses the currentDevice uuid.
      List<AlbumInfo> albumList = new ArrayList<>();

      for (int i = 0; i < list.size(); i++) {
        IHeartStationItem stationItem = (IHeartStationItem) list.get(i);
        AlbumInfo info =
            JalsaLinAlbumInfo.convert(stationItem, WAApplication.instance.currentDevice.uuid);
        albumList.add(info);
      }
      setAlbumInfos(albumList, position);
      setWiiMFavorite(true);

      IHeartStationItem station = (IHeartStationItem) list.get(position);
      // Options are first set from the cached list so the dialog can open at once;
      // fetchAndShowOptions updates them after the server replies.
      updateFavoriteOptions(station);
      fetchAndShowOptions(station);

      prepareOptions();
      showDlg(cview);
    }
  }

  @Override
  public void optionFavorite() {

    // Without an open options dialog there is no selected item, so nothing is sent.
    if (!hasMoreDialog()) {
      return;
    }

    // The item comes from the dialog state set by setAlbumInfos. Items that are not
    // JalsaLinAlbumInfo do nothing and show no loading view.
    AlbumInfo aInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);

    if (aInfo != null && aInfo instanceof JalsaLinAlbumInfo) {
      JalsaLinAlbumInfo albumInfo = (JalsaLinAlbumInfo) aInfo;
      showLoadingView(
          ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Adding____"));
      IHeartStationItem station = albumInfo.StationItem;
      // The loading view is closed here only when there is no station; otherwise the request
      // callbacks close it.
      if (station != null) {
        addFavorite(station);
      } else {
        dismissLoadingView();
      }
    }
  }

  @Override
  public void optionUnfavorite() {
    // Same guard as optionFavorite: no dialog means no selected item.
    if (!hasMoreDialog()) {
      return;
    }

    AlbumInfo aInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);

    if (aInfo != null && aInfo instanceof JalsaLinAlbumInfo) {
      JalsaLinAlbumInfo albumInfo = (JalsaLinAlbumInfo) aInfo;

      showLoadingView(
          ResourceUtils.getString(
              WAApplication.instance,
              0,
              "jalsalin_Deleting____"));
      IHeartStationItem station = albumInfo.StationItem;
      // Without a station no request is made, so the loading view is closed right away.
      if (station != null) {
        removeFavorite(station);
      } else {
        dismissLoadingView();
      }
    }
  }

  /** update ui by notifications */
  @Override
  public void update(Observable observable, Object data) {
    super.update(observable, data);
    // A fragment-hide message refreshes the list. The refresh is posted to uihd, so it runs on
    // that handler's thread after update returns. The adapter check covers messages that arrive
    // before initView.
    if (data instanceof MessageMenuObject) {
      MessageMenuObject object = (MessageMenuObject) data;
      if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
        Runnable run =
            new Runnable() {
              @Override
              public void run() {
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            };
        uihd.post(run);
      }
    }
  }

  /**
   * Second step of removing a featured station whose id was not in the cached favorites.
   */
  class DeleteCallback extends ResponseCallback {
    @Override
    public void onFailure(Exception exception) {
      dismissLoadingView();
      WAApplication.instance.showDialogTip(
          getActivity(),
          true,
          ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Delete_fail"));
      if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
        dlgSongOptions.dismiss();
      }
    }

    @Override
    public void onSuccess(Object response) {
      // A null response or an empty body is treated as failure: the loading view closes, a tip is
      // shown, and the open dialog is dismissed.
      if (response == null) {
        onFailure(new Exception("error"));
        return;
      }

      ApiResponse rsp = (ApiResponse) response;
      String addedId = rsp.body;
      if (addedId != null && addedId.length() != 0) {
        // playlistCallback was already set by removeFavorite before this request was sent.
        JalsaLinRequestAction.deleteStation("CR", addedId, playlistCallback);
      } else {
        onFailure(new Exception("error"));
      }
    }
  }

  AddCallback addCallback = null;

  /**
   * Second step of adding a featured station: the fetched id is added as a "CR" favorite.
   */
  class AddCallback extends ResponseCallback {
    @Override
    public void onFailure(Exception exception) {
      dismissLoadingView();
      WAApplication.instance.showDialogTip(
          getActivity(),
          true,
          ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Added_fail"));
      if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
        dlgSongOptions.dismiss();
      }
    }

    @Override
    public void onSuccess(Object response) {
      // Null responses and empty ids go through the same failure path as network errors.
      if (response == null) {
        onFailure(new Exception("error"));
        return;
      }

      ApiResponse rsp = (ApiResponse) response;
      String addedId = rsp.body;
      if (addedId != null && addedId.length() != 0) {
        // Created lazily, so a featured add does not depend on an earlier live add having set this
        // field.
        if (favoriteCallback == null) {
          favoriteCallback = new FavoriteCallback();
        }
        JalsaLinRequestAction.addStation("CR", addedId, favoriteCallback);
      } else {
        onFailure(new Exception("error"));
      }
    }
  }

  DeleteCallback deleteCallback = null;
}
