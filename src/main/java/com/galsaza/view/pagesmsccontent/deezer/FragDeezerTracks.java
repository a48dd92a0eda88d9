/*
 * Shows a paged list of Deezer tracks for one entry and plays, alarms on, or unfavorites them.
 * Callers set the entry, source, fallback, title and header flags through the setters before the
 * views are built. onResume loads the first page when the list is empty, and pulling up from the
 * end appends the page named by pagination.next. Tapping a track builds a SourceItemBase for the
 * page the track sits on and hands it to the alarm picker or the playback queue. Both API
 * callbacks retry a failed request up to three times, then log it and check the Deezer login.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import account.AccountManager;
import account.DeezerApi;
import app.alarm2.AlarmMusicHelper;
import analytics.Analytics;
import app.playlist3.PlayMusicListFactory;
import hf.AdapterListeners;
import hf.StreamTrackAdapter;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerTracks extends FragDeezerBase
         {
	 private TextView titleView;
	 private Button backButton, moreButton;
	 private StreamTrackAdapter adapter = null;
	 private View headerView;
	 private DeezerEntry currentEntry = null, sourceEntry = null, fallbackEntry = null;
	
	 private String urlPattern = "";
	 String title = "", baseUrl = "";
	 private boolean showHeader = false, useStatusBarPadding = true;
	
	 public boolean removeOnUnfavorite = false;
	
	 /**
	  * Used for the recently played record only when sourceEntry is null.
	  */
	 public void setFallbackEntry(DeezerEntry entry) {
		  fallbackEntry = entry;
	 }
	
	 /**
	  * A null URL is ignored, so the previous baseUrl stays; it is passed to the empty view when a
	  * full load returns no entries.
	  */
	 public void setBaseUrl(String url) {
		  if (url != null)
			   baseUrl = url;
	 }
	
	 public void setSourceEntry(DeezerEntry entry) {
		  sourceEntry = entry;
	 }
	
	 public void setRemoveOnUnfavorite(boolean v) {
		  removeOnUnfavorite = v;
	 }
	
	 public void setShowHeader(boolean v) {
		  showHeader = v;
	 }
	
	 public void setUseStatusBarPadding(boolean v) {
		  useStatusBarPadding = v;
	 }
	
	 /**
	  * Null, or an entry with the same url as the current one, is ignored. For url ".../tracks"
	  * the pattern becomes ".../tracks?p=%s", which is later formatted with a 1-based page number.
	  */
	 public void setCurrentEntry(DeezerEntry entry) {
		  if (entry == null)
			   return;
		  if (currentEntry != null && currentEntry.url.equals(entry.url))
			   return;
		  currentEntry = entry;
		  urlPattern = currentEntry.url + "?p=%s";
	 }
	
	 /**
	  * Only backButton does anything. moreButton gets this listener too but falls through. Inside
	  * a parent fragment the parent's back stack is popped; otherwise the activity's top fragment
	  * is popped.
	  */
	 private View.OnClickListener headerClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			   if (v == backButton) {
				    if (getParentFragment() != null)
						 com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
				    else
						 FragmentNavigator.popTopFragment(getActivity());
			   }
		  }
	 };
	
	 @Override
	 public void bindSlots() {
		  // Pull-down does nothing. Pull-up fetches the next page only when the current page names
		  // one; otherwise it just ends the refresh so the spinner stops.
		  listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			   @Override
			   public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			   }
		    
			   @Override
			   public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				    if (currentEntry != null && currentEntry.content != null && currentEntry.content.pagination != null
							    && !StringUtils.isBlank(currentEntry.content.pagination.next)) {
					     if (trackCallback == null)
							  trackCallback = new TrackEntryCallback();
					     // Kept so that a failed request is retried against the same page URL.
					     currentRequestUrl = currentEntry.content.pagination.next;
					     DeezerApi.getEntry(currentRequestUrl, true, trackCallback);
				    } else
						 refreshComplete();
			   }
		  });
		  // The buttons exist only if initView ran with showHeader set, hence the null checks.
		  if (showHeader) {
			   if (backButton != null)
					backButton.setOnClickListener(headerClickListener);
			   if (moreButton != null)
					moreButton.setOnClickListener(headerClickListener);
		  }
		  adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
			   @Override
			   public void onItemClick(int position, List entries) {
				    // A track without streams shows a not-available tip and is not played.
				    if (entries.get(position) == null)
						 return;
				    if (((DeezerEntry) entries.get(position)).streams == null) {
					     WAApplication.instance.showDialogTip(getActivity(), true,
							     ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
					     return;
				    }
				    // Defaults to 20 unless the current page reports a positive collection limit.
				    int pageSize = 20;
				    if (currentEntry != null && currentEntry.content != null && currentEntry.content.collection != null
							    && currentEntry.content.collection.limit > 0) {
					     pageSize = currentEntry.content.collection.limit;
				    }
				    // With pageSize 20 and position 45, the page is 45/20+1 = 3 and the index
				    // within it is 45-40 = 5, so SearchUrl ends in "?p=3".
				    int currentPage = (position / pageSize) + 1;
				    int currentIndex = position - ((currentPage - 1) * pageSize);
				    SourceItemBase sourceItem = new SourceItemBase();
				    sourceItem.Name = currentEntry.title;
				    sourceItem.Source = "Deezer";
				    sourceItem.SearchUrl = String.format(urlPattern, currentPage);
				    // This is the ceiling of loaded rows over pageSize. For 45 rows it is 2 + 1 =
				    // 3 pages.
				    int totalPages = adapter.getCount() / pageSize + (adapter.getCount() % pageSize == 0 ? 0 : 1);
				    sourceItem.CurrentPage = currentPage;
				    sourceItem.TotalPages = totalPages;
				    // placeholders for one page; the device fetches the real tracks via SearchUrl
				    List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
				    for (int i = 0; i < pageSize; i++) {
					     tracks.add(new AlbumInfo());
				    }
				    // userID is set only when account user info is present.
				    if (AccountManager.getInstance().getUserInfo() != null) {
						 sourceItem.userID = AccountManager.getInstance().getUserInfo().user_name;
				    }
				    // In alarm mode the 1-based absolute position becomes LastPlayIndex and a
				    // single placeholder goes to the alarm picker; nothing is played.
				    if (bAlarmMode) {
						 sourceItem.LastPlayIndex = "" + (position + 1);
						 AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), sourceItem,
								    Arrays.asList(new AlbumInfo[] { new AlbumInfo() }));
				    } else {
					     // The recently played record is built from sourceEntry when it is set,
					     // else from fallbackEntry.
					     if (sourceEntry != null)
							  Analytics.getInstance().add("Recently played", "favorite",
									  PlayMusicListFactory.INSTANCE.createDeezerList(sourceEntry, 3, position));
					     else
							  Analytics.getInstance().add("Recently played", "favorite",
									  PlayMusicListFactory.INSTANCE.createDeezerList(fallbackEntry, 0, position));
					     // Playback starts at the index within the page, not the absolute
					     // position, and a loading overlay is shown.
					     PlaybackQueueHelper.playSourceList(sourceItem, tracks, currentIndex);
					     showLoadingOverlay(true);
				    }
			   }
		  });
		  // The more button converts the entry into a one-item DeezerAlbumInfo list at position 0.
		  // removeFromFavorite later reads it back from the options dialog. Option 5 is shown but
		  // disabled for tracks without streams.
		  adapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {
			   @Override
			   public void onItemLongClick(int position, List entries) {
				    if ((entries == null) || entries.get(position) == null)
						 return;
				    DeezerEntry entry = (DeezerEntry) entries.get(position);
				    /*
				     * wrap the DeezerEntry as AlbumInfo for the options dialog
				     */
				    List<AlbumInfo> data = Arrays.asList(new AlbumInfo[] { DeezerAlbumInfo.convert(entry) });
				    setAlbumInfos(data, 0);
				    setWiiMFavorite(true);
				    setOptionVisible(true, 6, 7);
				    updateOptionVisibility(entry.actions);
					requestFavoriteStatus(entries, position);
				    if (entry.streams == null) {
					     setOptionVisible(true, 5);
					     setOptionEnabled(5, false);
				    } else {
						 refreshSonglistOptions();
				    }
				    showDlg(cview);
			   }
		  });
	 }
	
	 @Override
	 public void initView() {
		  // The header views are looked up only when showHeader is set. INVISIBLE hides the more
		  // button but keeps its space.
		  if (showHeader) {
			   headerView = cview.findViewById(R.id.vheader);
			   headerView.setVisibility(View.VISIBLE);
			   titleView = (TextView) cview.findViewById(R.id.vtitle);
			   titleView.setText(title);
			   backButton = (Button) cview.findViewById(R.id.vback);
			   moreButton = (Button) cview.findViewById(R.id.vmore);
			   moreButton.setVisibility(View.INVISIBLE);
		  }
		  if (useStatusBarPadding)
			   StatusBarUtils.setStatusBarPadding(cview, true);
		  // bindSlots and onActivityCreated dereference listView and adapter, so both need this
		  // method to have run first.
		  initPageView(cview);
		  listView = (PTRListView) cview.findViewById(R.id.vlist);
		  listView.getRefreshableView().setDivider(null);
		  adapter = new StreamTrackAdapter(FragDeezerTracks.this);
		  listView.setAdapter(adapter);
		  // When the entry already carries content it is shown at once, and onResume then skips
		  // the fetch.
		  if (currentEntry != null && currentEntry.content != null && currentEntry.content.entries != null
				    && currentEntry.content.entries.size() > 0) {
			   adapter.setEntries(currentEntry.content.entries);
		  }
	 }
	
	 public void setTitle(String t) {
		  if (t != null)
			   title = t;
	 }
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  // Only pull-from-end is enabled, because pull-up is the paging gesture.
		  listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		  listView.setJustScrolling(false);
	 }
	
	 @Override
	 public void onPause() {
		  super.onPause();
		  // The first visible row and its top offset are saved for onResume to restore. With no
		  // child rows the offset is 0.
		  scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
		  View c = listView.getRefreshableView().getChildAt(0);
		  scrollOffset = (c == null) ? 0 : c.getTop();
	 }
	
	 int scrollPosition = 0, scrollOffset = 0;
	
	 @Override
	 public void onResume() {
		  super.onResume();
		  if (currentEntry == null)
			   return;
		  // The list is fetched only when the adapter is empty. If getEntry returns an entry, it
		  // is applied at once. If it returns null, entryIfEmpty true leaves the loading view up
		  // until the callback arrives.
		  if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
			   if (trackCallback == null)
					trackCallback = new TrackEntryCallback();
			   showLoadingView();
			   currentRequestUrl = currentEntry.url;
			   DeezerEntry entry = DeezerApi.getEntry(currentRequestUrl, false, trackCallback);
			   applyEntries(entry, false, true);
		  }
		  listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollOffset);
	 }
	
	 /**
	  * Posted through handler so onRefreshComplete runs on the handler's thread.
	  */
	 private void refreshComplete() {
		  handler.post(new Runnable() {
			   @Override
			   public void run() {
				    listView.onRefreshComplete();
			   }
		  });
	 }
	
	 /**
	  * currentEntry is replaced with each loaded page, so pagination.next always comes from the
	  * newest page. urlPattern keeps the value set by setCurrentEntry. A null entry dismisses
	  * loading only when entryIfEmpty is false.
	  */
	 private void applyEntries(DeezerEntry entry, boolean append, boolean entryIfEmpty) {
		  if (entry == null) {
			   if (!entryIfEmpty) {
					dismissLoadingView();
			   }
			   return;
		  }
		  currentEntry = entry;
		  boolean ok = entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0;
		  if (append) {
			   if (!ok) {
				    WAApplication.instance.showDialogTip(getActivity(), true,
						     ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_more"));
			   } else {
				    // Appending adds to the adapter's own list in place and then sets it again. An
				    // empty appended page only shows the "No more" tip.
				    List<DeezerEntry> oldEntries = adapter.getEntries();
				    if (oldEntries != null) {
						 oldEntries.addAll(entry.content.entries);
						 adapter.setEntries(oldEntries);
				    }
			   }
		  } else {
			   // An empty full load clears the list and shows the empty view with baseUrl.
			   if (!ok) {
				    adapter.setEntries(null);
				    showEmptyView2(cview, true, baseUrl);
			   } else {
				    adapter.setEntries(entry.content.entries);
				    showEmptyView2(cview, false, null);
			   }
		  }
		  dismissLoadingView();
	 }
	
	 String currentRequestUrl = "";
	 TrackEntryCallback trackCallback = null;
	
	 /**
	  * One instance serves both the first load and paging, so they share one failure counter.
	  */
	 class TrackEntryCallback implements DeezerApi.EntryListener {
		  private int failureCount = 0;
		
		  @Override
		  public void onSuccess(Object result, boolean append) {
			   handleEntry((DeezerEntry)result, append);
		  }
		
		  @Override
		  public void onFailure(Throwable error, boolean append) {
			   // retry up to three times before giving up
			   failureCount++;
			   // Three retries, so up to four requests in all. The counter is reset by a
			   // non-null successful result or on giving up.
			   if (failureCount <= 3) {
					DeezerApi.getEntry(currentRequestUrl, append, this);
			   } else {
				    // On the fourth failure the spinner and loading view are stopped, the counter
				    // is reset, and the Deezer login is checked.
				    listView.onRefreshComplete();
				    dismissLoadingView();
				    Logger2.e("MUZO-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
				    failureCount = 0;
				    checkDeezerLogin(null);
			   }
		  }
		
		  /**
		   * A null result is ignored without resetting the counter or ending the refresh.
		   */
		  public void handleEntry(DeezerEntry entry, boolean append) {
			   if (entry == null) {
				    return;
			   }
			   failureCount = 0;
			   refreshComplete();
			   applyEntries(entry, append, false);
		  }
	 }
	 
	
	 /**
	  * Reads the track shown in the options dialog and sends the URL of its first action whose id
	  * contains "favorite.remove". The dialog is dismissed whether or not such an action exists.
	  */
	 @Override
	 protected void removeFromFavorite() {
		  if (!hasMoreDialog())
			   return;
		  AlbumInfo track = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
		  if (track == null || (!(track instanceof DeezerAlbumInfo))) {
			   return;
		  }
		  DeezerAlbumInfo deezerTrack = (DeezerAlbumInfo) track;
		  if (deezerTrack.deezerEntry == null || deezerTrack.deezerEntry.actions == null
				    || deezerTrack.deezerEntry.actions.size() == 0)
			   return;
		  for (int i = 0; i < deezerTrack.deezerEntry.actions.size(); i++) {
			   DeezerEntry entry = deezerTrack.deezerEntry.actions.get(i);
			   if (entry.id.contains("favorite.remove")) {
				    String url = entry.url;
				    DeezerApi.sendRequest(url, new RemoveFavoriteCallback(deezerTrack.deezerEntry, url));
				    break;
			   }
		  }
		  if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing()) {
			   this.dlgSongOptions.dismiss();
		  }
	 }
	
	 /**
	  * url and entry are kept so that a retry can resend the same request.
	  */
	 class RemoveFavoriteCallback implements DeezerApi.ResultCallback {
		  private int failureCount = 0;
		  private String url;
		  private DeezerEntry entry;
		
		  public RemoveFavoriteCallback(DeezerEntry entry, String url) {
			   this.entry = entry;
			   this.url = url;
		  }
		
		  @Override
		  public void onSuccess(Object result) {
			   handleFavoriteRemoved((DeezerEntry) result);
		  }
		
		  @Override
		  public void onFailure(Throwable error) {
			   // retry up to three times before giving up
			   failureCount++;
			   // A retry is sent only when url is not blank and entry is not null.
			   if (failureCount <= 3) {
					if (!StringUtils.isBlank(url) && entry != null) {
						 DeezerApi.sendRequest(url, this);
					}
			   } else {
				    Logger2.e("MUZO-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
				    checkDeezerLogin(null);
			   }
		  }
		
		  /**
		   * The tip shows the server's description. The parameter shadows the field; this.entry is
		   * the track that was unfavorited.
		   */
		  public void handleFavoriteRemoved(DeezerEntry entry) {
			   if (entry == null)
					return;
			   failureCount = 0;
			   WAApplication.instance.showDialogTip(getActivity(), true, entry.description);
			   if (!removeOnUnfavorite) {
				    return;
			   }
			   if (this.entry == null) {
					return;
			   }
			   List<DeezerEntry> oldEntries = adapter.getEntries();
			   if (oldEntries == null || oldEntries.size() == 0)
					return;
			   // When removeOnUnfavorite is set, every row with the same id is removed. Iterating
			   // backwards keeps the indices not yet visited valid.
			   for (int i = oldEntries.size() - 1; i >= 0; i--) {
				    DeezerEntry o = oldEntries.get(i);
				    if (o != null && o.id.equals(this.entry.id)) {
						 oldEntries.remove(i);
				    }
			   }
			   adapter.setEntries(oldEntries);
			   // The current page URL is requested again without a callback.
			   DeezerApi.sendRequest(currentEntry.url, null);
		  }
	 }
	
	 @Override
	 protected int getLayoutId() {
		  return R.layout.frag_rhapsody_listview;
	 }
	
	 @Override
	 public void initUtils() {
	
	 }
	
	 @Override
	 public void update(Observable observable, Object data) {
		  super.update(observable, data);
		  if (data instanceof MessageMenuObject) {
			   MessageMenuObject msgObj = (MessageMenuObject) data;
			   // When the fragment is hidden, the adapter is redrawn through handler.
			   if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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
}
