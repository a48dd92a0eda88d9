/*
 * Shows the children of a Deezer user-library entry as a plain list, and tapping a row opens a
 * screen for that child. setTitle and setEntry are meant to be called before the view is built.
 * onResume then fetches currentEntry.url unless the entry already holds children. handleEntry
 * passes both the value returned at once and UserEntryCallback's later result to LibraryAdapter. A
 * tapped row is routed by its lowercased id to a tracks, playlists, albums, artists or mixes
 * fragment, pushed through the parent fragment's navigator if there is one or onto the activity's
 * R.id.vfrag container otherwise.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.statusbar.StatusBarUtils;
import hf.AdapterListeners;
import config.ThemeColors;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.List;

public class FragDeezerUserLibrary extends FragDeezerBase {
	/**
	 * Read only in initView, so setTitle must run before the view is created for the header to
	 * show it.
	 */
	private String title = "";
	/**
	 * Stays null until setEntry gives a non-null entry, and while null, onResume loads nothing.
	 */
	private DeezerEntry currentEntry = null;

	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	View headerView;

	LibraryAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_rhapsody_listview;
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {

			@Override
			public void onItemClick(int pos, List items) {
				// Only the list and the element are null-checked, and the code after this relies
				// on entry.id and entry.title being non-null.
				if (items == null || items.get(pos) == null) {
					return;
				}
				DeezerEntry entry = (DeezerEntry) items.get(pos);
				// The id is lowercased and matched as a substring, so "USER.42.LIBRARY.TRACKS"
				// lands here. The checks run in order and the first one that matches wins. An id
				// that matches none of the five patterns does nothing.
				if (entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]tracks.*")) {
					FragDeezerTracks frag = new FragDeezerTracks();
					frag.setShowHeader(true);
					frag.setCurrentEntry(entry);
					// A round trip through JSON makes a separate DeezerEntry, so the new fallback
					// title does not change the entry passed to setCurrentEntry.
					DeezerEntry myTracks = JsonUtils.fromJson(JsonUtils.toJson(entry), DeezerEntry.class);
					myTracks.title = "Deezer User library " + entry.title;
					frag.setFallbackEntry(myTracks);
					frag.setTitle(entry.title.toUpperCase());
					frag.setBaseUrl("");
					// Inside a parent fragment the child goes on that fragment's stack; otherwise
					// it replaces the activity's R.id.vfrag container. In both cases the last
					// argument is true.
					if (getParentFragment() != null) {
						FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
					} else {
						FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]playlists.*")) {
					FragDeezerPlaylists frag = new FragDeezerPlaylists();
					frag.setEntry(entry);
					frag.setShowHeader(true);
					frag.setFavoriteMode(true);
					frag.setTitle(entry.title.toUpperCase());
					frag.setEmptyMessage("");
					if (getParentFragment() != null) {
						FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
					} else {
						FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]albums.*")) {
					FragDeezerAlbums frag = new FragDeezerAlbums();
					frag.setShowHeader(true);
					frag.setTitle(entry.title.toUpperCase());
					frag.setEmptyMessage("");
					frag.setEntry(entry);
					if (getParentFragment() != null) {
						FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
					} else {
						FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]artists.*")) {
					FragDeezerArtists frag = new FragDeezerArtists();
					frag.setShowHeader(true);
					frag.setTitle(entry.title.toUpperCase());
					frag.setEmptyMessage("");
					frag.setEntry(entry);
					if (getParentFragment() != null) {
						FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
					} else {
						FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]programs.*")) {
					// Unlike the other four branches, this screen gets no setShowHeader call.
					FragDeezerUserMixes frag = new FragDeezerUserMixes();
					frag.setTitle(entry.title.toUpperCase());
					frag.setEmptyMessage("");
					frag.setEntry(entry);
					if (getParentFragment() != null) {
						FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
					} else {
						FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
					}
				}
			}

		});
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
		// The adapter is created here, so bindSlots, which sets its click listener, has to run
		// after initView.
		adapter = new LibraryAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentEntry == null) {
			return;
		}
		// If the entry already carries a non-empty child list, no fetch is made.
		if (currentEntry != null && currentEntry.content != null && currentEntry.content.entries != null && currentEntry.content.entries.size() != 0) {
			return;
		}

		String url = currentEntry.url;
		// Created once and reused, so the callback keeps the url of the first fetch even if
		// setEntry later changes currentEntry.
		if (userEntryCallback == null) {
			userEntryCallback = new UserEntryCallback(url);
		}
		showLoadingView();
		// fetchEntry can return an entry right away and also report later through the callback.
		// The returned value is handled as synchronous, so an empty result leaves the loading view
		// up.
		DeezerEntry deezerEntry = account.DeezerApi.fetchEntry(url, userEntryCallback);
		handleEntry(deezerEntry, true);
	}

	// An empty result from the synchronous load keeps the loading view until the callback answers.
	private void handleEntry(DeezerEntry deezerEntry, boolean isSyncLoader) {
		if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.entries != null && deezerEntry.content.entries.size() != 0) {
			List<DeezerEntry> list = deezerEntry.content.entries;
			adapter.setItems(list);
			dismissLoadingView();
		} else if (!isSyncLoader) {
			dismissLoadingView();
		}
	}

	UserEntryCallback userEntryCallback = null;

	class UserEntryCallback implements account.DeezerApi.ResultCallback {

		String url;
		private int failureCount = 0;

		UserEntryCallback(String url) {
			this.url = url;
		}

		@Override
		public void onSuccess(Object result) {
			DeezerEntry entryLoaded = (DeezerEntry) result;
			onEntryLoaded(entryLoaded);
		}

		public void onEntryLoaded(DeezerEntry entryLoaded) {
			// A null result is ignored, which leaves the failure count and the loading view
			// unchanged.
			if (entryLoaded == null) {
				return;
			}
			failureCount = 0;
			handleEntry(entryLoaded, false);
		}

		@Override
		public void onFailure(Throwable error) {
			failureCount++;
			// Failures 1, 2 and 3 each refetch the same url. The fourth logs the error, resets the
			// count to zero, removes the loading view and checks the Deezer login.
			if (failureCount <= 3) {
				account.DeezerApi.fetchEntry(url, this);
			} else {
				logging.Logger2.error("MUZO-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
				failureCount = 0;
				dismissLoadingView();
				checkDeezerLogin(null);
			}
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEntry(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		// An entry with the same url as the current one is ignored, and this comparison expects
		// currentEntry.url to be non-null.
		if (currentEntry != null && currentEntry.url.equals(entry.url)) {
			return;
		}
		currentEntry = entry;
	}

	/**
	 * Shows each child entry's title in a one-line row and forwards row taps to the listener set
	 * in bindSlots, together with the adapter's item list.
	 */
	class LibraryAdapter extends AdapterListeners {
		List items;

		private LayoutInflater inflater;

		LibraryAdapter(Fragment frag) {
			super(frag);
			inflater = LayoutInflater.from(WAApplication.instance);
		}

		public void setItems(List items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView nameView;
			if (view == null) {
				// The title TextView is stored as the row's tag, so a recycled row skips
				// findViewById.
				view = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				nameView = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(nameView);
			} else {
				nameView = (TextView) view.getTag();
			}
			DeezerEntry entry = (DeezerEntry) items.get(position);
			nameView.setText(entry.title);
			nameView.setTextColor(ThemeColors.titleTextColor);
			// A new listener is set on each bind so that a recycled row reports its current
			// position, not the one it was first inflated for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, items);
					}
				}
			});
			return view;
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button does anything here; the more button is hidden in initView and
			// has no action.
			if (v == backButton) {
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
				} else {
					FragmentNavigator.popActivityBackStack(getActivity());
				}
			}
		}
	};

}
