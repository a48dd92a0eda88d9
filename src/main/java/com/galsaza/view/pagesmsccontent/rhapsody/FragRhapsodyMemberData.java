/*
 * Shows one list from a music service member's library: favorite tracks, listening history,
 * tracks, artists, albums, one artist's albums or stations, chosen by memberMode. onCreateView
 * builds the view once, then a delayed task after the enter animation sets the title, installs the
 * adapter for the mode and starts the matching RhapsodyService load. The list callbacks fill the
 * shared lists (trackList, artistList, albumList, stationList) and their adapters. Row taps play a
 * track, open a child fragment for an artist or album, or queue a station; in alarm mode, picks go
 * to the hosting alarm activity instead of being played. Track modes record page sizes so a list
 * position can be mapped back to a server page and offset.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.rhapsody.ListCallback;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.RhapsodyService;
import app.rhapsody.adapters.BaseTrackAdapter;
import app.rhapsody.adapters.SearchAlbumAdapter;
import app.rhapsody.adapters.SearchArtistAdapter;
import app.rhapsody.adapters.StationAdapter;
import app.rhapsody.adapters.TrackAdapter;
import app.statusbar.StatusBarUtils;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.MemberData;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import com.galsaza.model.AlarmSourceInfo;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyMemberData extends FragRhapsodyBase {
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	View headerBar;

	private View headerView = null;
	private Button optionButton = null;
	private Button presetButton = null;
	private ImageView playButton = null;
	private ImageView headerImage = null;

	private LayoutInflater inflater = null;

	// 0 favorite tracks, 1 listening history, 2 my tracks, 3 artists, 4 albums, 5 artist albums, 6 stations
	private int memberMode = -1;

	/**
	 * Created only by initHeader, so it exists only in the track modes 0, 1 and 2.
	 */
	private TrackAdapter trackAdapter = null;
	TrackMoreListener trackMoreListener;
	/**
	 * Shared by the track callback, playback, preset, removal and refresh code; a full load
	 * replaces it and a load-more appends to it.
	 */
	private List trackList = null;

	private SearchArtistAdapter artistAdapter = null;
	private List artistList = null;

	private SearchAlbumAdapter albumAdapter = null;
	private List albumList = null;

	public Artist artist = null;
	/**
	 * Set only when this page lists an artist's albums (mode 5) opened from the artists page, so
	 * album removals can be forwarded back to that page.
	 */
	private FragRhapsodyMemberData parentMemberData = null;
	private StationAdapter stationAdapter = null;
	private List stationList = null;

	/**
	 * Maps a list row to a data index; track modes skip two leading rows and the other modes skip
	 * one, so in favorite tracks position 2 plays trackList[0] and in artists position 1 opens
	 * artistList[0].
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Negative positions are ignored before any index arithmetic.
			if (position < 0) {
				return;
			}

			if (memberMode == 0 || memberMode == 2 || memberMode == 1) {
				int index = position - 2;
				if (index < 0 || index >= trackList.size()) {
					return;
				}

				playTrackAt(index);
			} else if (memberMode == 3) {
				int index = position - 1;
				if (index < 0 || index >= artistList.size()) {
					return;
				}

				Artist artist = (Artist) artistList.get(index);
				// Opens a new instance of this fragment in mode 5, with this page as the parent to
				// notify when an album is removed.
				FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
				fragment.setMemberMode(5);
				fragment.setArtistSource(FragRhapsodyMemberData.this, artist);

				// When nested in a parent fragment, navigation goes through the parent's stack;
				// otherwise the activity's R.id.vfrag container is replaced.
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.replaceFragment(
							getParentFragment(), fragment, true);
				} else {
					FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
				}
			} else if (memberMode == 4 || memberMode == 5) {
				int index = position - 1;
				if (index < 0 || index >= albumList.size()) {
					return;
				}

				Album album = (Album) albumList.get(index);
				FragRhapsodyAlbumDetail adv = new FragRhapsodyAlbumDetail();
				adv.setAlbum(album);
				// Passes this page so the detail page can report back to it.
				adv.setMode(true, FragRhapsodyMemberData.this);

				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.replaceFragment(
							getParentFragment(), adv, true);
				} else {
					FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, adv, true);
				}
			} else if (memberMode == 6) {
				if (checkUpgradeNeeded()) {
					return;
				}

				int index = position - 1;
				Station station = (Station) stationList.get(index);
				TorrariaSourceItem source = new TorrariaSourceItem();
				// The queue name is the station name followed by " Station", and the search URL is
				// the station URL with the station id filled in.
				source.Name = station.name + " Station";
				source.Source = getSourceName();
				source.SearchUrl = String.format(TorrariaUrls.getStationUrl(), station.id);
				source.isRadio = false;

				// In alarm mode the station is handed to the alarm picker with its large image as
				// cover; the index -1 leaves the alarm's track index unset.
				if (bAlarmMode) {
					if (station.images != null) {
						source.PicUrl = station.images.large;
					}

					openAlarmSelect(source, -1);
					return;
				}

				Analytics.getInstance().record("Recently played", "favorite",
						PlayMusicListFactory.INSTANCE.createRhapsodyList(station.covert2PlayItem(), source.SearchUrl));

				// Queues the station source with a one-item list, starting at index 0.
				PlaybackQueueHelper.playSourceList(source, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0);

				showLoadingForRefresh(true);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Back pops from the parent fragment's stack when nested, otherwise the top fragment
			// of the activity.
			if (view == backButton) {
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
				} else {
					com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
				}
			} else if (view == moreButton) {
				FragRhapsodySearch search = new FragRhapsodySearch();
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), search, true);
				} else {
					FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, search, true);
				}
			} else if (view == playButton) {
				togglePlayback();
			} else if (view == presetButton) {
				onPresetClicked();
			}
		}
	};

	/**
	 * Must be called before a mode 5 page is shown; loadArtistAlbums does nothing while artist is
	 * null.
	 */
	public void setArtistSource(FragRhapsodyMemberData parent, Artist artist) {
		this.artist = artist;
		parentMemberData = parent;
	}

	/**
	 * Must be called before onCreateView, because initView, updateTheme and every later step read
	 * memberMode.
	 */
	public void setMemberMode(int mode) {
		memberMode = mode;
	}

	@Override
	public void bindSlots() {
		// playButton and presetButton are wired later in initHeader because they are inflated
		// there, not in the main layout.
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}

	/**
	 * Picks the title string for the current mode; modes 4 and 5 share one string, and any other
	 * value leaves the title unchanged.
	 */
	private void updateTheme() {
		if (memberMode == 0) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Favorite_Tracks"));
		} else if (memberMode == 1) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Listening_History"));
		} else if (memberMode == 2) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Tracks"));
		} else if (memberMode == 3) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Artists"));
		} else if (memberMode == 4) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Albums"));
		} else if (memberMode == 6) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Stations"));
		} else if (memberMode == 5) {
			titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Albums"));
		}
	}

	@Override
	public void initView() {
		cview.setBackgroundColor(resources.getColor(R.color.content_bg));

		headerBar = cview.findViewById(R.id.vheader);
		headerBar.setVisibility(View.VISIBLE);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// The more button is hidden, although clickListener still handles it.
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);

		// My tracks turns pull-to-refresh off; onResume turns on pull-from-end only for favorite
		// tracks.
		if (memberMode == 2) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so the views are built and the listeners bound only the
		// first time; later calls return the same view.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			this.inflater = LayoutInflater.from(getActivity());
			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only favorite tracks gets load-more on pull from the end, through refreshListener.
		if (memberMode == 0) {
			listView.setJustScrolling(false);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			listView.setOnRefreshListener(refreshListener);
		}
	}

	@Override
	protected void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();

		showLoadingView(15 * 1000);

		// The load runs 150 ms after the enter animation. Track modes call initHeader first
		// because the track callbacks use headerView and trackAdapter.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (memberMode == 0) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Favorite_Tracks"));
					initHeader();
					// Mode 0 loads through getMemberFavoriteTracks and mode 2 through
					// getFavoriteTracks, both asking for the first 100 items at offset 0 with
					// reload set.
					loadMemberTracks(100, 0, true);
				} else if (memberMode == 1) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Listening_History"));
					initHeader();
					loadHistory();
				} else if (memberMode == 2) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Tracks"));
					initHeader();
					loadFavoriteTracks(100, 0, true);
				} else if (memberMode == 3) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Artists"));
					artistAdapter = new SearchArtistAdapter(FragRhapsodyMemberData.this);
					listView.setAdapter(artistAdapter);
					loadArtists();
				} else if (memberMode == 4) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Albums"));
					albumAdapter = new SearchAlbumAdapter(FragRhapsodyMemberData.this);
					albumAdapter.setShowMore(true);
					listView.setAdapter(albumAdapter);
					loadAlbums();
				} else if (memberMode == 6) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Stations"));
					stationAdapter = new StationAdapter(FragRhapsodyMemberData.this);
					stationAdapter.setMoreHidden(bAlarmMode);
					stationAdapter.setShowArtists(false);
					// The station more-click listener is created once and reused by every adapter
					// built here.
					if (stationSelectCallback == null) {
						stationSelectCallback = new StationSelectCallback();
					}

					stationAdapter.setOnMoreClickListener(stationSelectCallback);
					listView.setAdapter(stationAdapter);
					loadStations();
				} else if (memberMode == 5) {
					titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Albums"));
					albumAdapter = new SearchAlbumAdapter(FragRhapsodyMemberData.this);
					albumAdapter.setShowMore(true);
					listView.setAdapter(albumAdapter);
					loadArtistAlbums();
				}
			}
		}, 150);
	}

	/**
	 * Shared by the library albums mode (4) and the artist albums mode (5), because both fill
	 * albumAdapter.
	 */
	AlbumCallback albumCallback;

	private void loadAlbums() {
		showLoadingView(15 * 1000);

		if (albumCallback == null) {
			albumCallback = new AlbumCallback();
		}

		RhapsodyService.getAllAlbumsInLibrary(selectedUUID, albumCallback, true);
	}

	private void loadArtistAlbums() {
		// With no artist set, nothing is requested and the loading view is not shown.
		if (artist == null) {
			return;
		}

		showLoadingView(15 * 1000);

		if (albumCallback == null) {
			albumCallback = new AlbumCallback();
		}

		// Requests the artist's first 100 albums at offset 0.
		RhapsodyService.getAllArtistAlbumsInLibrary(selectedUUID, artist.id, 100, 0, albumCallback);
	}

	private void loadArtists() {
		showLoadingView(15 * 1000);

		if (artistCallback == null) {
			artistCallback = new ArtistCallback();
		}

		RhapsodyService.getAllArtistsInLibrary(selectedUUID, artistCallback, true);
	}

	private void loadStations() {
		showLoadingView(15 * 1000);

		if (stationCallback == null) {
			stationCallback = new StationCallback();
		}

		RhapsodyService.getAllStationsInLibrary(selectedUUID, stationCallback, true);
	}

	private void loadFavoriteTracks(int pageSize, int offset, boolean bReload) {
		showLoadingView(15 * 1000);
		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}

		RhapsodyService.getFavoriteTracks(selectedUUID, pageSize, offset, trackCallback, bReload);
	}

	/**
	 * Builds the track header (cover, play and preset buttons) and the track adapter. Each call
	 * adds another header view to the list, and it is called from the delayed load task in the
	 * track modes.
	 */
	private void initHeader() {
		headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.width_150)));
		headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
		optionButton = (Button) headerView.findViewById(R.id.voption);
		optionButton.setVisibility(View.GONE);
		presetButton = (Button) headerView.findViewById(R.id.vpreset);
		presetButton.setOnClickListener(clickListener);
		playButton = (ImageView) headerView.findViewById(R.id.vplay);
		playButton.setOnClickListener(clickListener);

		// The preset button is hidden when the app config hides presets or when picking for an
		// alarm.
		if (AppConfig.hidePreset || bAlarmMode) {
			presetButton.setVisibility(View.GONE);
		}

		listView.getRefreshableView().addHeaderView(headerView);
		trackAdapter = new TrackAdapter(this);
		// In alarm mode the row more buttons are hidden, so only plain selection is offered.
		trackAdapter.setMoreHidden(bAlarmMode);
		if (trackMoreListener == null) {
			trackMoreListener = new TrackMoreListener();
		}

		trackAdapter.setListener(trackMoreListener);
		listView.setAdapter(trackAdapter);
	}

	private void loadHistory() {
		showLoadingView(15 * 1000);

		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}

		RhapsodyService.getLibraryTracks(selectedUUID, trackCallback);
	}

	private void loadMemberTracks(int pageSize, int offset, boolean bReload) {
		showLoadingView(15 * 1000);
		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}

		RhapsodyService.getMemberFavoriteTracks(selectedUUID, pageSize, offset, trackCallback, bReload);
	}

	ArtistCallback artistCallback = null;

	/**
	 * On failure the loading view is dismissed and the current artist list is left unchanged.
	 */
	class ArtistCallback implements ListCallback {
		@Override
		public void onFailure(Throwable error) {
			dismissLoadingView();
		}

		@Override
		public void onSuccess(List data) {
			dismissLoadingView();

			// A null or empty result shows the empty view and clears the adapter.
			if (data == null || data.size() == 0) {
				setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
				artistAdapter.setArtists(null);
				return;
			}

			setEmptyView(cview, false, null);
			artistList = data;
			artistAdapter.setArtists(artistList);
		}
	}

	class StationCallback implements ListCallback {
		@Override
		public void onFailure(Throwable error) {
			dismissLoadingView();
		}

		@Override
		public void onSuccess(List data) {
			dismissLoadingView();

			if (data == null || data.size() == 0) {
				stationAdapter.setStations(null);
				setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_Save_radio_stations_for_quick_access_"));
				return;
			}

			setEmptyView(cview, false, null);
			stationList = data;
			stationAdapter.setStations(stationList);
		}
	}

	TrackCallback trackCallback = null;

	/**
	 * Handles every track mode. It either replaces trackList or, while loadingMore is set, appends
	 * a page, and keeps pageCount and pageSizes in step.
	 */
	class TrackCallback implements ListCallback {
		/**
		 * Counts failures since the last success; onSuccess resets it to zero.
		 */
		private int failureCount = 0;

		@Override
		public void onFailure(Throwable error) {
			dismissLoadingView();
			failureCount += 1;
			// A failed load-more clears the flag and ends the refresh animation so the next pull
			// can start a new request.
			if (loadingMore) {
				loadingMore = !loadingMore;
				listView.onRefreshComplete();
			}
		}

		@Override
		public void onSuccess(List data) {
			dismissLoadingView();
			failureCount = 0;

			// An empty page ends any load-more but keeps the tracks already shown;
			// updateEmptyState shows the empty view only when no tracks are loaded at all.
			if (data == null || data.size() == 0) {
				if (loadingMore) {
					loadingMore = !loadingMore;
				}
				updateEmptyState();
				listView.onRefreshComplete();
				return;
			}

			// Example: a first load of 100 gives pageCount 1 and pageSizes {1:100}; a load-more
			// returning 37 makes trackList 137 long, pageCount 2 and pageSizes {1:100, 2:37}.
			if (loadingMore) {
				trackList.addAll(data);
				pageCount += 1;
				pageSizes.put(pageCount, data.size());
				loadingMore = !loadingMore;
				listView.onRefreshComplete();
			} else {
				// A full load replaces the list and restarts paging at page 1.
				trackList = data;
				pageCount = 1;
				pageSizes.clear();
				pageSizes.put(pageCount, data.size());
			}

			trackAdapter.setTracks(trackList);
			// Refreshes the play button when the device is already playing one of these tracks.
			isDlnaPlayingInList(trackList);
			updateEmptyState();
		}
	}

	StationCallback stationCallback = null;

	StationSelectCallback stationSelectCallback;

	/**
	 * Returns true only when the current device's DLNA track source contains this source name and
	 * one listed track is playing. In that case the play button shows the device's status; an
	 * empty list with a matching source shows STOPPED.
	 */
	private boolean isDlnaPlayingInList(List trackList) {
		DeviceItem curItem = WAApplication.instance.currentDevice;
		if (curItem == null) {
			return false;
		}
		DeviceInfoExt infoExt = curItem.devInfoExt;

		if (infoExt.getDlnaTrackSource().contains(getSourceName())) {
			if (trackList == null || trackList.size() == 0) {
				updatePlayButton("STOPPED");
				return false;
			}

			for (int i = 0; i < trackList.size(); i++) {
				if (isTrackPlaying(((Tracks) trackList.get(i)).id)) {
					updatePlayButton(infoExt.getDlnaPlayStatus());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Needs headerView, so it is called only from the track callbacks and removeTrack, which run
	 * in the track modes.
	 */
	private void updateEmptyState() {
		if (trackList == null || trackList.size() == 0) {
			// With no tracks, the default artwork is set and the whole header is hidden.
			ImageLoader.displayResource(headerImage, getActivity(), R.drawable.defaultrahpsodyartwork_002);
			headerView.setVisibility(View.INVISIBLE);
			String tip = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_");

			setEmptyView(cview, true, tip);
			return;
		}

		headerView.setVisibility(View.VISIBLE);
		setEmptyView(cview, false, null);
		// The header cover is a 500x500 image from the image server, built from the first track's
		// album id.
		String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", ((Tracks) trackList.get(0)).album.id);
		loadBitmapInto(headerImage, url);
	}

	@Override
	protected void onTrackRemoved(Tracks track, int showType) {
		// Only the page whose mode equals the removed track's showType drops it, so other track
		// pages are not affected.
		if (memberMode == showType) {
			removeTrack(track);
		}
	}

	@Override
	protected void onAlbumRemoved(Album album) {
		// Library albums reload. An artist albums page closes itself and tells its parent artists
		// page, which then reloads its artists.
		if (memberMode == 4) {
			loadAlbums();
		} else if (memberMode == 5) {
			if (getParentFragment() != null) {
				com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
			} else {
				com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
			}
			if (parentMemberData != null) {
				parentMemberData.onAlbumRemoved(album);
			}
		} else if (memberMode == 3) {
			loadArtists();
		}
	}

	@Override
	protected void onStationRemoved(Station station) {
		if (memberMode == 6) {
			removeStation(station);
		}
	}

	/**
	 * Drops the station locally so the list updates at once, then reloads the stations from the
	 * server.
	 */
	private void removeStation(Station removedStation) {
		if (stationList == null || stationList.size() == 0) {
			return;
		}

		// Walking backwards means removing an item does not shift the items still to be checked,
		// so duplicates with the same id are all removed.
		for (int i = stationList.size() - 1; i >= 0; i -= 1) {
			if (((Station) stationList.get(i)).id.equals(removedStation.id)) {
				stationList.remove(i);
			}
		}

		if (stationList.size() == 0) {
			stationAdapter.setStations(null);
			setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_Save_radio_stations_for_quick_access_"));
		} else {
			setEmptyView(cview, false, null);
		}

		stationAdapter.setStations(stationList);
		loadStations();
	}

	private void removeTrack(Tracks removedTrack) {
		if (trackList == null || trackList.size() == 0) {
			return;
		}

		// Reverse walk removes every track with the matching id without skipping neighbors.
		for (int i = trackList.size() - 1; i >= 0; i -= 1) {
			if (((Tracks) trackList.get(i)).id.equals(removedTrack.id)) {
				trackList.remove(i);
			}
		}

		trackAdapter.setTracks(trackList);
		updateEmptyState();

		if (memberMode == 2) {
		} else if (memberMode == 0) {
			int delayTime = 2000;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, delayTime);
		}
	}

	/**
	 * In alarm mode, hands the first track to the alarm picker. Otherwise it toggles the device
	 * when it is already playing from this list, or starts the list from the first track.
	 */
	private void togglePlayback() {
		if (bAlarmMode) {
			playTrackAt(0);
			return;
		}

		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) {
			return;
		}

		DeviceInfoExt infoExt = deviceItem.devInfoExt;
		// Cycles STOPPED to PLAYING, PLAYING to PAUSED_PLAYBACK and PAUSED_PLAYBACK to PLAYING;
		// any other status, such as TRANSITIONING, is written back unchanged.
		if (isDlnaPlayingInList(trackList)) {
			DeviceService deviceService = null;
			String playStatus = infoExt.getDlnaPlayStatus();
			if (playStatus.equals("STOPPED")) {
				deviceService = WAApplication.instance.getServerProvider();
				if (deviceService == null) {
					return;
				}
				deviceService.play();
				playStatus = "PLAYING";
			} else if (playStatus.equals("PLAYING")) {
				deviceService = WAApplication.instance.getServerProvider();
				if (deviceService == null) {
					return;
				}

				deviceService.pause();
				playStatus = "PAUSED_PLAYBACK";
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {
				deviceService = WAApplication.instance.getServerProvider();
				if (deviceService == null) {
					return;
				}

				deviceService.play();
				playStatus = "PLAYING";
			}

			// The new status is stored locally so the button changes at once, without waiting for
			// the device to report.
			infoExt.setDlnaPlayStatusByLocal(playStatus);
			updatePlayButton(playStatus);
		} else if (trackList != null && trackList.size() != 0) {
			playTrackAt(0);
		}
	}

	/**
	 * Maps a 1-based page number to the number of tracks that page returned, with entries 1
	 * through pageCount.
	 */
	private Map pageSizes = new HashMap();

	/**
	 * Plays, or for alarms selects, the track at a position in trackList by working out which
	 * loaded page holds it and its index inside that page.
	 */
	private void playTrackAt(int track_index) {
		if (checkUpgradeNeeded()) {
			return;
		}

		if (track_index < 0 || track_index >= trackList.size()) {
			return;
		}

		TorrariaSourceItem source = new TorrariaSourceItem();
		source.Source = getSourceName();

		// find the loaded page holding the track and its index inside that page
		int index = track_index;
		int page = 1;
		// Example with pageSizes {1:100, 2:37} and track_index 120: page 1 leaves index 20, which
		// is not below 100, so page 2 is checked; 20 minus 37 is negative, so the result is page
		// 2, index 20.
		for (int i = 1; i <= pageCount; i += 1) {
			// Needs an entry in pageSizes for every page up to pageCount, which the track callback
			// keeps.
			int pSize = ((Integer) pageSizes.get(i)).intValue();
			int track_index_tmp = index - pSize;
			if (track_index_tmp < 0) {
				page = i;
				break;
			}
			page = i;
			index = track_index_tmp;
		}

		if (memberMode == 0) {
			// The page offset uses 100 per page to match the load size, so page 2 gives offset
			// 100.
			source.SearchUrl = String.format(TorrariaUrls.getFavoriteTracksUrl(), 100, (page - 1) * 100);
			source.Name = "Torraria favorite tracks";
		} else if (memberMode == 2) {
			source.SearchUrl = String.format(TorrariaUrls.getMyTracksUrl(), 100, (page - 1) * 100);
			source.Name = "Torraria my tracks";
		} else if (memberMode == 1) {
			// History is a single URL with no paging.
			source.SearchUrl = String.format(TorrariaUrls.getHistoryUrl());
			source.Name = "Torraria listening history";
		}
		// Alarms get the track's album cover, when present, and the index within the page;
		// openAlarmSelect stores it 1-based.
		if (bAlarmMode) {
			if (trackList.get(track_index) != null && ((Tracks) trackList.get(track_index)).album != null && ((Tracks) trackList.get(track_index)).album.images != null) {
				source.PicUrl = ((Tracks) trackList.get(track_index)).album.images.large;
			}
			openAlarmSelect(source, index);
			return;
		}
		// One AlbumInfo per track on the chosen page, so the start index addresses a track within
		// that page.
		List albumList = new ArrayList();
		int pageSize = ((Integer) pageSizes.get(page)).intValue();
		for (int i = 0; i < pageSize; i += 1) {
			AlbumInfo info = new AlbumInfo();
			albumList.add(info);
		}

		MemberData info = new MemberData();
		info.name = source.Name;
		info.showType = memberMode;

		Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(info.covert2PlayItem(), source.SearchUrl));

		PlaybackQueueHelper.playSourceList(source, albumList, index);

		showLoadingForRefresh(true);
	}

	/**
	 * Passes the choice to the hosting AlarmMusicSelectActivity, so it may only be called in alarm
	 * mode. A trackIndex of 0 or more is stored plus one, so index 0 becomes 1; negative values
	 * leave trackIndex unset.
	 */
	private void openAlarmSelect(SourceItemBase source, int trackIndex) {
		AlarmSourceInfo sourceInfo = new AlarmSourceInfo();
		sourceInfo.searchUrl = source.SearchUrl;
		if (trackIndex >= 0) {
			sourceInfo.trackIndex = (trackIndex + 1);
		}

		AlarmContextItem selected = new AlarmContextItem(getSourceName(), sourceInfo);
		selected.setName(source.Name);
		selected.setAlbum_Cover(source.PicUrl);
		((AlarmMusicSelectActivity) getActivity()).onContextSelected(selected);
	}

	/**
	 * Number of track pages loaded so far; it is 1 after a full load and goes up by one with each
	 * load-more that returns tracks.
	 */
	private int pageCount = 0;

	/**
	 * Does nothing when the fragment is detached, when no header exists yet, or in alarm mode,
	 * where the button is not updated.
	 */
	private void updatePlayButton(String dlnaPlayStatus) {
		if (getActivity() == null) {
			return;
		}

		if (playButton == null) {
			return;
		}

		if (bAlarmMode) {
			return;
		}

		// The background is cleared first so the TRANSITIONING background does not stay after the
		// status changes.
		playButton.setBackground(null);
		// STOPPED and any unlisted status show the same pause drawable; PLAYING shows the play
		// drawable.
		if (dlnaPlayStatus.equals("STOPPED")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		} else if (dlnaPlayStatus.equals("PLAYING")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_play);
		} else if (dlnaPlayStatus.equals("TRANSITIONING")) {

			ImageUtils.setAnimatedImage(R.drawable.play_transitioning, playButton);
			playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
		} else {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	private void onPresetClicked() {
		// Presets apply only to the track modes 0, 1 and 2, and only when tracks are loaded.
		if (memberMode == 2 || memberMode == 0 || memberMode == 1) {
		} else {
			return;
		}

		if (trackList == null || trackList.size() == 0) {
			return;
		}

		PresetModeItem presetModeItem = new PresetModeItem();
		presetModeItem.activity = getActivity();
		presetModeItem.parent = cview;
		presetModeItem.search_id = 0;
		if (memberMode == 0) {
			// Uses the last loaded page: with pageCount 2, favorite tracks get 100 items at offset
			// 100.
			int offset = (pageCount - 1) * 100;
			presetModeItem.searchUrl = String.format(TorrariaUrls.getFavoriteTracksUrl(), 100, offset);
			presetModeItem.title = "Torraria favorite tracks";
			presetModeItem.queueName = "Torraria favorite tracks";
		} else if (memberMode == 2) {
			// My tracks uses pages of 200: with pageCount 2 the offset is 200.
			int offset = (pageCount - 1) * 200;
			presetModeItem.searchUrl = String.format(TorrariaUrls.getMyTracksUrl(), 200, offset);
			presetModeItem.title = "Torraria my tracks";
			presetModeItem.queueName = "Torraria my tracks";
		} else if (memberMode == 1) {
			presetModeItem.searchUrl = String.format(TorrariaUrls.getHistoryUrl());
			presetModeItem.title = "Torraria listening history";
			presetModeItem.queueName = "Torraria listening history";
		}
		presetModeItem.search_page = 0;
		presetModeItem.page_count = 0;
		// The preset cover comes from the first track's album, like the header image.
		presetModeItem.strImgUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", ((Tracks) trackList.get(0)).album.id);
		presetModeItem.albumlist = null;
		presetModeItem.sourceType = getSourceName();
		presetModeItem.Url = null;
		presetModeItem.Metadata = null;
		presetModeItem.isRadio = false;
		presetModeItem.loginUserName = RhapsodyService.buildAccount().getUserName();

		PubPresetFuc presetFuc = new PubPresetFuc();
		presetFuc.doPresetRadios(presetModeItem);
	}

	/**
	 * Set just before a load-more request; TrackCallback reads it to append instead of replace and
	 * clears it when the request ends.
	 */
	private boolean loadingMore = false;

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (trackList == null || trackList.size() == 0) {
				listView.onRefreshComplete();
				return;
			}

			if (memberMode == 0) {
				loadingMore = true;
				loadMemberTracks(100, pageCount * 100, false);
			} else if (memberMode == 2) {
				loadingMore = true;
				loadFavoriteTracks(100, pageCount * 100, false);
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			MessageMenuObject object = (MessageMenuObject) data;
			if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

				// Without a handler the refresh is skipped.
				if (handler == null) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (memberMode == 2 || memberMode == 1 || memberMode == 0) {
							if (trackAdapter != null) {
								trackAdapter.notifyDataSetChanged();
							}

							isDlnaPlayingInList(trackList);
						} else if (memberMode == 6) {
							if (stationAdapter != null) {
								stationAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Builds the options dialog for a station row: every station is converted to an album info and
	 * the tapped position is marked before the options are set and the dialog is shown.
	 */
	class StationSelectCallback implements StationAdapter.OnStationMoreListener {

		@Override
		public void onMoreClick(int position, List data) {
			if (data == null || data.size() == 0) {
				return;
			}

			List infos = new ArrayList();

			// The loop body is empty; each station is converted in the update clause of the for
			// statement.
			for (Iterator iterator = data.iterator(); iterator.hasNext(); infos.add(RhapsodyAlbumInfo.convert((Station) iterator.next())))
				;
			setAlbumInfos(infos, position);

			updateStationOptionVisibility((Station) data.get(position));
			checkStationAndShowDialog((Station) data.get(position));
			showDlg(cview);
		}
	}

	/**
	 * Like StationSelectCallback, but converts every track with this page's source name and sets
	 * the song options, including the favorite state of the tapped track, before showing the
	 * dialog.
	 */
	class TrackMoreListener implements BaseTrackAdapter.MoreClickListener {
		@Override
		public void onMoreClick(int position, List data) {
			if (data == null || data.size() == 0) {
				return;
			}

			List infos = new ArrayList();

			for (Iterator iterator = data.iterator(); iterator.hasNext(); infos.add(RhapsodyAlbumInfo.convert((Tracks) iterator.next(), getSourceName())))
				;
			setAlbumInfos(infos, position);

			setSongOptinoVisibilityRhapsody(2, true);
			updateTrackFavoriteOption((Tracks) data.get(position));
			onTrackOptionsShown((Tracks) data.get(position));
			checkTrackAndShowDialog((Tracks) data.get(position));
			updatePlayOptionState();
			setSongOptinoVisibilityRhapsody(9, true);
			setSongOptinoVisibilityRhapsody(10, true);
			showDlg(cview);
		}
	}

	/**
	 * Shared by album modes 4 and 5; a failure only dismisses the loading view, and a null or
	 * empty result clears the adapter and shows the empty view.
	 */
	class AlbumCallback implements ListCallback {
		@Override
		public void onFailure(Throwable error) {
			dismissLoadingView();
		}

		@Override
		public void onSuccess(List data) {
			dismissLoadingView();

			if (data == null || data.size() == 0) {
				setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
				albumAdapter.setItems(null);
				return;
			}

			setEmptyView(cview, false, null);
			albumList = data;
			albumAdapter.setItems(albumList);
		}
	}
}
