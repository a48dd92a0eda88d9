/*
 * Lists the pages of a Deezer mixes entry, and each item can be played, chosen as alarm music, or
 * opened in an options dialog. onResume loads currentEntry.url when the adapter is empty, and
 * pulling up from the end loads pagination.next. Both loads go through PageEntryListener into
 * applyEntry, which stores each loaded page as currentEntry, so the next pull follows that page's
 * own next link. A long-press fills the options dialog with the item. The dialog's
 * remove-from-favorites action fetches the entry's "favorite.remove" action url and, on success,
 * drops every item with that id from the list. PageEntryListener and FavoriteRemoveCallback each
 * retry a failed load up to three times before checking the Deezer login.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.alarm2.AlarmMusicHelper;
import app.statusbar.StatusBarUtils;
import hf.AdapterListeners;
import hf.EntryListAdapter;
import account.AccountManager;
import app.resources3.ResourceUtils;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerUserMixes extends FragDeezerBase {

	/**
	 * Set by setEntry and then replaced by every non-null page that applyEntry handles.
	 */
	private DeezerEntry currentEntry = null;

	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	View headerView;

	private EntryListAdapter adapter = null;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_rhapsody_listview;
	}

	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With no next link, the pull-up only ends the refresh indicator.
				if (currentEntry == null || currentEntry.content == null || currentEntry.content.pagination == null
						|| StringUtils.isBlank(currentEntry.content.pagination.next)) {
					refreshComplete();
				} else {
					if (pageListener == null) {
						pageListener = new PageEntryListener();
					}
					// pageUrl is kept in a field so that PageEntryListener.onFailure can retry
					// exactly this url.
					pageUrl = currentEntry.content.pagination.next;
					// true marks a load-more, so applyEntry appends the page to the list instead
					// of replacing it.
					account.DeezerApi.loadEntry(pageUrl, true, pageListener);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}
		});

		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {

			@Override
			public void onItemClick(int pos, List data) {
				// data is not null-checked, only the element taken from it.
				DeezerEntry entry = (DeezerEntry) data.get(pos);
				if (entry == null) {
					return;
				}
				SourceItemBase mSource = new SourceItemBase();
				mSource.Name = entry.title;
				mSource.Source = "Deezer";
				mSource.SearchUrl = entry.url;

				if (AccountManager.getInstance().getCurrentUser() != null) {
					mSource.userID = AccountManager.getInstance().getCurrentUser().user_name;
				}
				if (bAlarmMode) {
					// The play index is 1-based: the item at pos 0 is stored as "1".
					mSource.LastPlayIndex = "" + (pos + 1);
					AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), mSource, Arrays.asList(new AlbumInfo()));
				} else {
					// The source is queued with a single placeholder AlbumInfo, starting at index
					// 0.
					PlaybackQueueHelper.playSourceList(mSource, Arrays.asList(new AlbumInfo()), 0);
					showLoadingOverlay(true);
				}
			}
		});

		adapter.setOnItemLongClickListener(new AdapterListeners.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int pos, List list) {
				// 记录当前AlbumInfo, dlg中操作对其依赖很大.
				DeezerEntry deezerEntry = (DeezerEntry) list.get(pos);
				if (deezerEntry == null) {
					return;
				}
				// Header type 4 is set only when the converted info has a music list with a
				// header.
				DeezerAlbumInfo deezerAlbumInfo = DeezerAlbumInfo.convert(deezerEntry);
				if (deezerAlbumInfo != null
						&& deezerAlbumInfo.mMusicList != null
						&& deezerAlbumInfo.mMusicList.getHeader() != null) {
					deezerAlbumInfo.mMusicList.getHeader().setHeadType(4);
				}
				List<AlbumInfo> albumInfos = Collections.singletonList((AlbumInfo) deezerAlbumInfo);
				// The dialog works on this one-item list at index 0, and removeFromFavorite later
				// reads it back through dlgSongOptions.items and position.
				setAlbumInfos(albumInfos, 0);
				// 设置参数
				updateOptionVisibility(deezerEntry.actions);
				setWiiMFavorite(false); // 不支持的项目只能隐藏
				// Options 2 to 7 are hidden for this kind of item.
				setOptionVisible(false, 2, 3, 4, 5, 6, 7);

				requestFavoriteStatus(list, pos);
				showDlg(cview);
			}
		});
	}

	@Override
	protected void removeFromFavorite() {
		if (!hasMoreDialog()) {
			return;
		}
		// 移除收藏
		AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
		// Only DeezerAlbumInfo items that have a non-empty actions list reach the network call.
		if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
			DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
			if (deezerAlbumInfo.deezerEntry != null) {
				if (deezerAlbumInfo.deezerEntry.actions != null && deezerAlbumInfo.deezerEntry.actions.size() != 0) {
					// Only the first action whose id contains "favorite.remove" is fetched. The
					// dialog is dismissed whenever the entry has actions, even if none of them
					// matched.
					for (int i = 0; i < deezerAlbumInfo.deezerEntry.actions.size(); i++) {
						DeezerEntry action = deezerAlbumInfo.deezerEntry.actions.get(i);
						if (action.id.contains("favorite.remove")) {
							String url = action.url;
							account.DeezerApi.fetchEntry(url, new FavoriteRemoveCallback(url, deezerAlbumInfo.deezerEntry));
							break;
						}
					}
					if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
						dlgSongOptions.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Shows the server's description as a tip after a remove request succeeds, and removes the
	 * target's id from the list.
	 */
	class FavoriteRemoveCallback implements account.DeezerApi.ResultCallback {

		private int failureCount = 0;
		private String url;
		private DeezerEntry target;

		public FavoriteRemoveCallback(String urlToLoad, DeezerEntry deezerEntry) {
			url = urlToLoad;
			target = deezerEntry;
		}

		@Override
		public void onSuccess(Object result) {
			DeezerEntry entryLoaded = (DeezerEntry) result;
			onEntryLoaded(entryLoaded);
		}

		public void onEntryLoaded(DeezerEntry entryLoaded) {
			if (entryLoaded == null) {
				return;
			}

			failureCount = 0;

			WAApplication.instance.showDialogTip(getActivity(), true, entryLoaded.description);

			// 操作成功, 移除当前item
			if (adapter == null || target == null) {
				return;
			}
			List items = adapter.getEntries();
			if (items == null || items.size() <= 0) {
				return;
			}

			int size = items.size();
			// The loop walks backwards so that removing an item does not shift indices still to be
			// visited. Every item with the target id is removed, not only the first.
			for (int i = size - 1; i >= 0; i--) {
				DeezerEntry deezerEntry = (DeezerEntry) items.get(i);
				if (deezerEntry.id.equals(target.id)) {
					items.remove(i);
				}
			}
			adapter.setEntries(items);
		}

		@Override
		public void onFailure(Throwable error) {
			failureCount++;
			// Failures 1 to 3 refetch the url, but only if it is not blank; the fourth logs the
			// error and checks the Deezer login.
			if (failureCount <= 3) {
				if (!StringUtils.isBlank(url)) {
					account.DeezerApi.fetchEntry(url, this);
				}
			} else {
				logging.Logger2.error("MUZO-UI", "FragDeezerUserMixes中favoriteOption失败超过3次");
				checkDeezerLogin(null);
			}
		}
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(cview, true);
	}

	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(title);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		ListView listViewActual = listView.getRefreshableView();
		listViewActual.setDivider(null);
		adapter = new EntryListAdapter(this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only pull-from-end is enabled, which matches the empty onPullDownToRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setJustScrolling(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentEntry == null) {
			return;
		}
		// Loads only when the adapter is empty, so coming back to this screen keeps the pages
		// already loaded.
		List list = adapter.getEntries();
		if (list == null || list.size() == 0) {
			if (pageListener == null) {
				pageListener = new PageEntryListener();
			}

			showLoadingView();
			pageUrl = currentEntry.url;
			// The value returned at once is applied as synchronous, so a null result leaves the
			// loading view up until the listener answers.
			DeezerEntry entry = account.DeezerApi.loadEntry(pageUrl, false, pageListener);
			applyEntry(entry, false, true);
		}
	}

	class PageEntryListener implements account.DeezerApi.EntryListener {
		private int failureCount = 0;

		@Override
		public void onSuccess(Object result, boolean isLoadMore) {
			DeezerEntry entry = (DeezerEntry) result;
			handleEntry(entry, isLoadMore);
		}

		public void handleEntry(DeezerEntry entry, boolean isLoadMore) {
			// A null page is ignored, which leaves the refresh indicator, the loading view and the
			// failure count as they were.
			if (entry == null) {
				return;
			}

			failureCount = 0;
			refreshComplete();
			applyEntry(entry, isLoadMore, false);
		}

		@Override
		public void onFailure(Throwable error, boolean loadingMore) {
			failureCount++;
			if (failureCount <= 3) {
				// The retry uses the same pageUrl and load-more flag as the failed request.
				account.DeezerApi.loadEntry(pageUrl, loadingMore, this);
			} else {
				listView.onRefreshComplete();
				dismissLoadingView();
				logging.Logger2.error("MUZO-UI", "FragDeezerMyMixes中获取mixesEntry失败超过3次");
				checkDeezerLogin(null);
			}
		}

	}

	private void refreshComplete() {
		// onRefreshComplete is posted through handler instead of being called directly.
		handler.post(new Runnable() {
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Applies a loaded page to the list. A null page returns early and removes the loading view
	 * only for asynchronous results.
	 */
	private void applyEntry(DeezerEntry deezerEntry, boolean isLoadMore, boolean isSyncLoader) {
		if (deezerEntry == null) {
			if (!isSyncLoader) {
				dismissLoadingView();
			}
			return;
		}
		// Storing the page here is what makes the next pull-up read this page's pagination.next.
		currentEntry = deezerEntry;
		boolean hasData = deezerEntry.content != null
				&& deezerEntry.content.entries != null
				&& deezerEntry.content.entries.size() > 0;
		if (isLoadMore) {
			// An empty load-more page only shows the "no more" tip, and the list stays as it was.
			if (!hasData) {
				WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getStringByKey(WAApplication.instance, 0, "deezer_No_more"));
			} else {
				List items = adapter.getEntries();
				// If the adapter has no list yet, the appended page is dropped.
				if (items != null) {
					items.addAll(deezerEntry.content.entries);
					adapter.setEntries(items);
				}
			}

		} else {
			// An empty first page clears the list and shows the empty view with emptyMessage,
			// which is empty unless setEmptyMessage set it.
			if (!hasData) {
				adapter.setEntries(null);
				showEmptyView2(cview, true, emptyMessage);
			} else {
				adapter.setEntries(deezerEntry.content.entries);
				showEmptyView2(cview, false, null);
			}
		}
		dismissLoadingView();
	}

	String pageUrl = "";
	PageEntryListener pageListener = null;

	public void setTitle(String title) {
		// A null title is ignored, so the field never holds null.
		if (title != null) {
			this.title = title;
		}
	}

	String title = "";

	public void setEntry(DeezerEntry entry) {
		currentEntry = entry;
	}

	String emptyMessage = "";

	public void setEmptyMessage(String msg) {
		emptyMessage = msg;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgObj = (MessageMenuObject) data;
			// When a fragment-hide message arrives, the list is redrawn through handler.
			if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
				} else {
					com.zentalia.baseui.FragmentNavigator.popActivityBackStack(getActivity());
				}

			}
		}
	};
}
