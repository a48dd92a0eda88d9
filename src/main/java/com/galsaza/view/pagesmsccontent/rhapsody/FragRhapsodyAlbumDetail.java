/*
 * Shows one album from the music service: a header with cover art, play, options and preset
 * buttons, then a second header with name, tag, artist, release date and label, then the track
 * list. The album must be handed in through setAlbum, and optionally setMode and
 * setSelectedTrackId, before the view is built. After the enter animation the full album detail is
 * fetched, and in member mode the tracks are fetched separately. Taps start the album's track
 * queue on the current device, toggle its playback, or, in alarm mode, hand the chosen album and
 * track back to the alarm picker activity.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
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
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.rhapsody.adapters.TrackListAdapter;
import app.rhapsody.adapters.BaseTrackAdapter;

import app.rhapsody.TorrariaUrls;
import app.rhapsody.ListCallback;
import app.rhapsody.PostCallback;
import app.rhapsody.RhapsodyService;

import analytics.Analytics;

import com.galsaza.model.AlarmSourceInfo;
import app.playlist3.PlayMusicListFactory;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class FragRhapsodyAlbumDetail extends FragRhapsodyBase {

	/**
	 * Created lazily on first fetch and reused, so repeated detail requests report through the
	 * same callback instance.
	 */
	AlbumCallback detailCallback;
	View headerView;

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	private Album album = null;
	/**
	 * Track id to scroll to once tracks are known; blank or null means no scrolling.
	 */
	private String selectedTrackId = null;
	/**
	 * Member mode builds the member album-tracks query, fetches tracks in a second request, and
	 * lets album removal close this page.
	 */
	private boolean memberMode = false;
	private FragRhapsodyMemberData memberData;

	// tracks option state
	private boolean optionsShown = false;

	/*
	 * header
	 */
	private View albumHeaderView = null;
	private Button optionButton = null;
	private Button presetButton = null;
	private ImageView playButton = null;
	private ImageView headerImage = null;

	private View albumInfoView = null;
	private TextView nameView = null;
	private TextView tagView = null;
	private ImageButton viewMoreButton = null;
	private TextView artistNameView = null;
	private TextView releaseDateView = null;
	private TextView labelView = null;

	private LayoutInflater inflater = null;
	private TrackListAdapter trackAdapter = null;

	TracksCallback tracksCallback = null;

	/**
	 * Opens the shared options sheet for one track, converting the whole visible list so the sheet
	 * knows the selected position within it.
	 */
	BaseTrackAdapter.MoreClickListener trackSelectListener = new BaseTrackAdapter.MoreClickListener() {
		@Override
		public void onMoreClick(int position, List trackList) {
			// A null or empty list gives nothing to convert or index, so the sheet is not shown.
			if (trackList == null || trackList.size() == 0)
				return;

			List<AlbumInfo> trackInfos = new ArrayList<>();
			for (Tracks track : (List<Tracks>) trackList) {
				trackInfos.add(RhapsodyAlbumInfo.convert(track, getSourceName()));
			}
			setAlbumInfos(trackInfos, position);
			// The numbered toggles address entries of the base class's option sheet; this set
			// differs from the album sheet built in showOptionsDialog.
			setSongOptinoVisibilityRhapsody(2, true);
			updateTrackFavoriteOption((Tracks) trackList.get(position));
			onTrackOptionsShown((Tracks) trackList.get(position));
			checkTrackAndShowDialog((Tracks) trackList.get(position));
			updatePlayOptionState();
			setSongOptinoVisibilityRhapsody(9, false);
			setSongOptinoVisibilityRhapsody(10, true);
			setSongOptinoVisibilityRhapsody(13, false);
			setSongOptinoVisibilityRhapsody(14, false);
			// Cleared so a later add-to-playlist action goes to the base class's single-track
			// handling.
			optionsShown = false;

			showDlg(cview);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every navigation branch checks for a parent fragment first: a nested page changes
			// the parent's back stack, a top-level page changes the activity's container.
			if (view == backButton) {
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
				} else {
					FragmentNavigator.popTopFragment(getActivity());
				}
			} else if (view == moreButton) {
				FragRhapsodySearch search = new FragRhapsodySearch();
				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), search, true);
				} else {
					replaceFrag(getActivity(), R.id.vfrag, search, true);
				}
			} else if (view == viewMoreButton) {
				// Without artist data there is nothing to open, so the tap is ignored.
				if (album.artist == null)
					return;

				FragRhapsodyArtistDetail artistDetail = new FragRhapsodyArtistDetail();
				artistDetail.setArtist(album.artist);

				if (getParentFragment() != null) {
					com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), artistDetail, true);
				} else {
					replaceFrag(getActivity(), R.id.vfrag, artistDetail, true);
				}
			} else if (view == optionButton) {
				showOptionsDialog();
			} else if (view == playButton) {
				togglePlayback();
			} else if (view == presetButton) {
				onPresetClicked();
			}
		}
	};

	/**
	 * Has three paths. In alarm mode it returns the album as an alarm source starting at the first
	 * track. If a track of this album is already the device's current track, it toggles play and
	 * pause. Otherwise it starts the album's queue from the top.
	 */
	private void togglePlayback() {
		if (bAlarmMode) {
			if (album == null || album.tracks == null || album.tracks.size() == 0)
				return;

			// The alarm item needs a cover URL built from the album id, unlike the playback source
			// below.
			SourceItemBase ySource = new SourceItemBase();
			ySource.PicUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
			ySource.Name = album.name;
			ySource.Source = getSourceName();
			if (memberMode) {
				ySource.SearchUrl = String.format(TorrariaUrls.getMemberAlbumTracksUrl(), album.id);
			} else {
				ySource.SearchUrl = String.format(TorrariaUrls.getAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
			}
			returnAlarmItem(ySource, 0);
			return;
		}

		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (null == deviceItem)
			return;
		DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

		// updatePlayStatus returns true only when the device's current track belongs to this
		// source and to this album, so only then does the button act as a play/pause toggle.
		if (updatePlayStatus(album.tracks)) {
			String playStatus = devInfoExt.getDlnaPlayStatus();
			// STOPPED and PAUSED_PLAYBACK both resume, PLAYING pauses; any other status, such as
			// TRANSITIONING, sends no command but is still written back and redrawn.
			if (playStatus.equals("STOPPED")) {
				DeviceService service = WAApplication.instance.getServerProvider();
				if (service == null)
					return;
				service.play();
				playStatus = "PLAYING";
			} else if (playStatus.equals("PLAYING")) {
				DeviceService service = WAApplication.instance.getServerProvider();
				if (service == null)
					return;
				service.pause();
				playStatus = "PAUSED_PLAYBACK";
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {
				DeviceService service = WAApplication.instance.getServerProvider();
				if (service == null)
					return;
				service.play();
				playStatus = "PLAYING";
			}
			// The new status is stored locally right away so the button changes before the device
			// reports its own state.
			devInfoExt.setDlnaPlayStatusByLocal(playStatus);
			updatePlayButton(playStatus);
		} else {

			if (checkUpgradeNeeded())
				return;

			if (album == null || album.tracks == null || album.tracks.size() == 0)
				return;

			SourceItemBase ySource = new TorrariaSourceItem();
			ySource.Name = album.name;
			ySource.Source = getSourceName();
			if (memberMode) {
				ySource.SearchUrl = String.format(TorrariaUrls.getMemberAlbumTracksUrl(), album.id);
			} else {
				ySource.SearchUrl = String.format(TorrariaUrls.getAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
			}

			{
				Analytics.getInstance().record("Recently played","favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(album.covert2PlayItem(), ySource.SearchUrl));
			}

			// The queue is described by the search URL, so a single empty AlbumInfo at index 0
			// stands for the start of the album.
			PlaybackQueueHelper.playSourceList(ySource, Arrays.asList(new AlbumInfo()), 0);
			showLoadingForRefresh(true);
		}
	}

	/**
	 * Saves the album as a preset by filling a PresetModeItem and passing it to the shared preset
	 * helper; it does nothing until an album is set.
	 */
	private void onPresetClicked() {
		if (album == null)
			return;

		// Search id and paging fields stay zero and no direct URL or metadata is given, so the
		// preset is defined by the album-tracks search URL alone.
		long search_id = 0;
		PresetModeItem itemPresetMode0 = new PresetModeItem();
		itemPresetMode0.activity = getActivity();
		itemPresetMode0.parent = cview;
		itemPresetMode0.search_id = search_id;
		if (memberMode) {
			itemPresetMode0.searchUrl = String.format(TorrariaUrls.getMemberAlbumTracksUrl(), album.id);
		} else {
			itemPresetMode0.searchUrl = String.format(TorrariaUrls.getAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
		}
		itemPresetMode0.title = album.name;
		itemPresetMode0.search_page = 0;
		itemPresetMode0.page_count = 0;
		itemPresetMode0.strImgUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
		itemPresetMode0.albumlist = null;
		itemPresetMode0.queueName = album.name;
		itemPresetMode0.sourceType = getSourceName();
		itemPresetMode0.Url = null;
		itemPresetMode0.Metadata = null;
		itemPresetMode0.isRadio = false;
		itemPresetMode0.loginUserName = RhapsodyService.buildAccount().getUserName();

		PubPresetFuc pubPresetFuc = new PubPresetFuc();
		pubPresetFuc.doPresetRadios(itemPresetMode0);
	}



	/**
	 * Builds both list headers and wires the adapter. It must run after inflater and listView are
	 * set, which initView does just before calling it.
	 */
	private void initHeader() {

		// list header view
		albumHeaderView = inflater.inflate(R.layout.rhapsody_header_layout, null);
		// Fixes the first header's height to the width_150 dimension so the list reserves room for
		// the cover art.
		albumHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.width_150)));
		// header image
		headerImage = albumHeaderView.findViewById(R.id.vcontent_header_img);

		// option and preset buttons are hidden in alarm mode
		optionButton = albumHeaderView.findViewById(R.id.voption);
		optionButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
		presetButton = albumHeaderView.findViewById(R.id.vpreset);
		playButton = albumHeaderView.findViewById(R.id.vplay);
		if (AppConfig.presetDisabled || bAlarmMode) {
			presetButton.setVisibility(View.GONE);
		}

		// second header
		albumInfoView = inflater.inflate(R.layout.rhapsody_header1_layout, null);
		// Kept invisible until bindAlbumInfo has real text to show, and hidden again if the member
		// track fetch fails.
		albumInfoView.setVisibility(View.INVISIBLE);
		nameView = albumInfoView.findViewById(R.id.name);
		tagView = albumInfoView.findViewById(R.id.tag);
		viewMoreButton = albumInfoView.findViewById(R.id.view_more);
		artistNameView = albumInfoView.findViewById(R.id.artist_name);
		releaseDateView = albumInfoView.findViewById(R.id.release_date);
		labelView = albumInfoView.findViewById(R.id.label);

		// color themes
		nameView.setTextColor(ThemeColors.titleTextColor);
		tagView.setTextColor(ThemeColors.hintTextColor);
		artistNameView.setTextColor(ThemeColors.hintTextColor);
		releaseDateView.setTextColor(ThemeColors.hintTextColor);
		labelView.setTextColor(ThemeColors.hintTextColor);
		// The icon is optional: if it is not found or cannot be tinted, the button keeps its
		// layout background.
		Drawable vmore1 = ResourceUtils.getDrawable(WAApplication.instance, 0, "sourcehome_raphsody_002");
		if (vmore1 != null) {
			Drawable vmoreBg = ResourceUtils.tintDrawable(WAApplication.instance, vmore1, ThemeColors.titleTextColor);
			if (vmoreBg != null)
				viewMoreButton.setBackground(vmoreBg);
		}

		// bind album
		if (album == null)
			return;

		// add headers
		listView.getRefreshableView().addHeaderView(albumHeaderView);
		listView.getRefreshableView().addHeaderView(albumInfoView);
		trackAdapter = new TrackListAdapter();
		// In alarm mode the adapter is switched to its alternate mode through this flag.
		trackAdapter.setRhapsodyMode(bAlarmMode);
		trackAdapter.setListener(trackSelectListener);
		listView.setAdapter(trackAdapter);

		// retrieve image
		loadHeaderImage();
	}

	/**
	 * Loads the album's square cover into the header image; without an album there is no id to
	 * build the URL from.
	 */
	private void loadHeaderImage() {
		if (album == null)
			return;
		String imgUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
		loadBitmapInto(headerImage, imgUrl);
	}

	/**
	 * Reads the value as epoch milliseconds and renders it in the default time zone as the full
	 * English month name, the unpadded day, a comma with no space, and the four-digit year.
	 */
	private String formatReleaseDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH);
		Date date = new Date(time);
		String dateString = format.format(date);
		return dateString;
	}

	/**
	 * Returns true when a track in the list is the device's current track from this source,
	 * refreshing the button from the device status in that case. An empty list shows STOPPED and
	 * returns false. No device or another source leaves the button untouched.
	 */
	private boolean updatePlayStatus(List tracks) {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (null == deviceItem)
			return false;
		DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
		if (devInfoExt.getDlnaTrackSource().contains(getSourceName()) == false)
			return false;
		if (tracks == null || tracks.size() == 0) {
			updatePlayButton("STOPPED");
			return false;
		}

		// Stops at the first matching track, since one match is enough to show the device's
		// status.
		for (int i = 0; i < tracks.size(); i++) {
			Tracks track = (Tracks) tracks.get(i);
			if (isTrackPlaying(track.id)) {
				updatePlayButton(devInfoExt.getDlnaPlayStatus());
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the options sheet for the album as a single entry at position 0, leaves only toggle 2
	 * on among those listed, and marks optionsShown so add-to-playlist acts on the whole album.
	 */
	private void showOptionsDialog() {
		if (album == null)
			return;

		List<AlbumInfo> trackInfos = new ArrayList<>();
		trackInfos.add(RhapsodyAlbumInfo.convert(album));
		setAlbumInfos(trackInfos, 0);
		setSongOptinoVisibilityRhapsody(2, true);
		updateAlbumOptionVisibility(album);
		checkAlbumAndShowDialog(album);
		setSongOptinoVisibilityRhapsody(false, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		optionsShown = true;
		showDlg(cview);

	}

	/**
	 * Hands the selection back to the alarm picker. The index sent is one-based, so track 0
	 * becomes 1, and togglePlayback's 0 likewise becomes 1. The hosting activity must be
	 * AlarmMusicSelectActivity for the cast to succeed.
	 */
	private void returnAlarmItem(SourceItemBase ySource, int index) {
		AlarmSourceInfo alarmSourceInfo = new AlarmSourceInfo();
		alarmSourceInfo.searchUrl = ySource.SearchUrl;
		alarmSourceInfo.index = index + 1;
		AlarmContextItem contextItem = new AlarmContextItem(getSourceName(), alarmSourceInfo);
		contextItem.setName(ySource.Name);
		contextItem.setAlbum_Cover(ySource.PicUrl);
		AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
		activity.onContextSelected(contextItem);
	}

	/**
	 * Fills the page title and the info header from the album. Only the first tag is shown, and
	 * the tag row stays hidden when there are none.
	 */
	private void bindAlbumInfo(Album album) {
		titleView.setText(album.name);
		nameView.setText(album.name);

		tagView.setVisibility(View.GONE);
		if (album.tags != null && album.tags.tags != null && album.tags.tags.size() > 0) {
			tagView.setText(album.tags.tags.get(0));
			tagView.setVisibility(View.VISIBLE);
		}

		if (album.artist != null) {
			artistNameView.setText(album.artist.name);
		}
		// A missing label shows as an empty value after the prefix rather than being left out.
		releaseDateView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Release_Date") + ": " + formatReleaseDate(album.released));
		labelView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Label") + ": " + (album.label != null ? album.label : ""));

		albumInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Used in member mode to show the already-known tracks through the adapter's filter while the
	 * full track list is still loading.
	 */
	private void setTracks(List tracks) {
		trackAdapter.setFilterTracks(tracks);
	}

	/**
	 * Receives the fetched album on success and the one set through setAlbum on error. The fetched
	 * album replaces the current one only if it has both a name and an id, so partial results fall
	 * back to the one already held.
	 */
	private void onAlbumLoaded(Album album) {
		dismissLoadingView();

		if (album != null && !TextUtils.isEmpty(album.name) && !TextUtils.isEmpty(album.id))
			this.album = album;

		// Member mode fetches tracks with a second request whose callback replaces album.tracks;
		// the other mode takes the tracks delivered with the album.
		if (memberMode) {
			if (tracksCallback == null)
				tracksCallback = new TracksCallback();
			RhapsodyService.getAlbumTracks(selectedUUID, this.album.id, true, tracksCallback);
			setTracks(this.album.tracks);
		} else {
			trackAdapter.setTracks(this.album.tracks);
		}
		bindAlbumInfo(this.album);
		scrollToTrack(this.album);
		updatePlayStatus(this.album.tracks);
	}

	/**
	 * Does nothing in alarm mode because the play button is not used for playback there. STOPPED
	 * and unknown statuses share the same image, and TRANSITIONING swaps it for an animation on a
	 * special background.
	 */
	private void updatePlayButton(String playStatus) {
		if (bAlarmMode) {
			return;
		}
		// Clears any transitioning background left from an earlier call before a static image is
		// set.
		playButton.setBackground(null);
		if (playStatus.equals("STOPPED")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		} else if (playStatus.equals("PLAYING")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_play);
		} else if (playStatus.equals("TRANSITIONING")) {
			ImageUtils.showAnimation(R.drawable.play_transitioning, playButton);
			playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
		} else {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	/* Loading views */
	@Override
	protected void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// The loading view is shown with a 15000 value while the detail request runs;
		// dismissLoadingView in the callbacks takes it down.
		showLoadingView(15000);

		// The request is posted 150 ms later and reads album.id, so the album has to be set by
		// then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (detailCallback == null)
					detailCallback = new AlbumCallback();
				RhapsodyService.getAlbumDetail(album.id, detailCallback);
			}
		}, 150);
	}

	/**
	 * Only member-mode pages react: the page closes and the member data holder is told which album
	 * went away.
	 */
	@Override
	protected void onAlbumRemoved(Album album) {
		if (memberMode) {
			if (getParentFragment() != null) {
				com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
			} else {
				FragmentNavigator.popTopFragment(getActivity());
			}

			if (memberData != null)
				memberData.onAlbumRemoved(album);

		}
	}

	/**
	 * Must run after initView, because every button and the list referenced here are looked up
	 * there.
	 */
	@Override
	public void bindSlots() {
		// buttons
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		viewMoreButton.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);

		// list
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (checkUpgradeNeeded())
					return;

				// List positions include header rows, so the header count is subtracted. If the
				// list holds only the two headers from initHeader, a tap at position 2 becomes
				// track 0.
				int trackIndex = pos - listView.getRefreshableView().getHeaderViewsCount();
				// Taps on headers or outside the loaded tracks give an index out of range and are
				// ignored.
				if (album == null || album.tracks == null || album.tracks.size() == 0 || trackIndex < 0 || trackIndex >= album.tracks.size())
					return;

				SourceItemBase source = new TorrariaSourceItem();
				source.Name = album.name;
				source.Source = getSourceName();
				if (memberMode) {
					source.SearchUrl = String.format(TorrariaUrls.getMemberAlbumTracksUrl(), album.id);
				} else {
					source.SearchUrl = String.format(TorrariaUrls.getAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
				}
				if (bAlarmMode) {
					source.PicUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
					returnAlarmItem(source, trackIndex);
				} else {
					/*
					 * One empty album info per track.
					 */
					List<AlbumInfo> albumInfos = new ArrayList<>();
					// One placeholder entry per track keeps the queue length equal to the album's
					// track count, so trackIndex points at the tapped track.
					for (int i = 0; i < album.tracks.size(); i++) {
						albumInfos.add(new AlbumInfo());
					}

					{
						Analytics.getInstance().record("Recently played","favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(album.covert2PlayItem(), source.SearchUrl));
					}

					PlaybackQueueHelper.playSourceList(source, albumInfos, trackIndex);
					showLoadingForRefresh(true);
				}
			}
		});

	}

	@Override
	public void initUtils() {
		// Adds top padding for the status bar to the root view.
		StatusBarUtils.setStatusBarPadding(cview, true);
	}

	@Override
	public void initView() {
		// Looks up the title bar, starting the title from the album passed in earlier and hiding
		// the search button.
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(album == null ? "" : album.name);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
		listView.getRefreshableView().setDividerHeight(0);

		initHeader();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only once and reused, so views, listeners and headers are not
		// set up again when the fragment's view is recreated.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			// Kept for initHeader, which inflates the header layouts with the activity's inflater.
			this.inflater = LayoutInflater.from(getActivity());
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	/**
	 * With a track sheet open the base class handles the request; with the album sheet open it
	 * opens the playlists page in add mode 2 carrying the whole album.
	 */
	@Override
	public void optionAddToPlaylistRhapsody() {
		if (!optionsShown) {
			super.optionAddToPlaylistRhapsody();
			return;
		}
		// An album without tracks has nothing to add, so the sheet stays open and the flag stays
		// set.
		if (album.tracks == null || album.tracks.size() == 0)
			return;
		FragRhapsodyMyPlaylists frag = new FragRhapsodyMyPlaylists();
		frag.setAddMode(2, null, album);
		if(getParentFragment() != null)
		{
			com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
		}else {
			replaceFrag(getActivity(), R.id.vfrag, frag, true);
		}
		// The flag is cleared and the sheet closed only after navigation, so the next add follows
		// the track path unless the album sheet is opened again.
		optionsShown = false;
		if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
			dlgSongOptions.dismiss();
		}

	}

	/**
	 * Has to be called before the view is created and before the enter animation ends; initHeader
	 * and the detail fetch both read this album.
	 */
	public void setAlbum(Album album) {
		this.album = album;
	}

	/**
	 * Sets the mode together with the holder that is told when a member album is removed.
	 */
	public void setMode(boolean memberMode, FragRhapsodyMemberData memberData) {
		this.memberMode = memberMode;
		this.memberData = memberData;
	}

	public void setSelectedTrackId(String selectedTrackId) {
		this.selectedTrackId = selectedTrackId;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgMenu = (MessageMenuObject) data;
			MessageMenuType type = msgMenu.getType();
			switch (type) {
				case TYPE_FRAGMENT_HIDE:
					if (handler == null)
						return;
					// The work is posted to the handler instead of being run inside the observer
					// callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (trackAdapter != null) {
								trackAdapter.notifyDataSetChanged();
							}

							updatePlayStatus(album.tracks);
						}
					});
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Both outcomes call onAlbumLoaded, so the page binds either the fetched album or the one it
	 * already holds.
	 */
	class AlbumCallback implements PostCallback {
		/**
		 * Counts consecutive failures and resets to zero on success.
		 */
		private int failureCount = 0;

		public void onAlbumSuccess(Album album, String template) {
			failureCount = 0;
			onAlbumLoaded(album);
		}

		/**
		 * album here is the fragment's field, so an error rebinds the album given through
		 * setAlbum.
		 */
		public void onAlbumError(Throwable t, String error) {
			failureCount++;
			onAlbumLoaded(album);
		}

		@Override
		public void onError(Throwable t, Object param) {
			onAlbumError(t, (String) param);
		}

		@Override
		public void onSuccess(Object result, Object param) {
			onAlbumSuccess((Album) result, (String) param);
		}
	}

	/**
	 * Callback for the separate member-mode track fetch; a failure hides the info header and shows
	 * the no-result empty view.
	 */
	class TracksCallback implements ListCallback {
		private int failureCount = 0;

		@Override
		public void onFailure(Throwable error) {
			dismissLoadingView();
			failureCount++;
			albumInfoView.setVisibility(View.INVISIBLE);
			setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_NO_Result"));
		}

		@Override
		public void onSuccess(List tracks) {
			dismissLoadingView();
			failureCount = 0;
			// Clears any empty view left by an earlier failure before the tracks are shown.
			setEmptyView(cview, false, ResourceUtils.getString(WAApplication.instance, 0, "torraria_NO_Result"));

			// Replaces the held album's tracks, so later taps, scrolling and play status use this
			// list.
			album.tracks = tracks;
			trackAdapter.setTracks(album.tracks);
			scrollToTrack(album);
			updatePlayStatus(album.tracks);
		}
	}

	/**
	 * Moves the list to the first track whose id equals selectedTrackId, adding the header count.
	 * With two header rows, a match at track 3 selects row 5. If nothing matches, the list stays
	 * where it is.
	 */
	public void scrollToTrack(Album album) {
		if (StringUtils.isBlank(selectedTrackId))
			return;
		if (album == null || album.tracks == null || album.tracks.size() == 0)
			return;

		int trackIndex = -1;
		for (int i = 0; i < album.tracks.size(); i++) {
			Tracks track = album.tracks.get(i);
			if (selectedTrackId.equals(track.id)) {
				trackIndex = i;
				break;
			}
		}
		if (trackIndex != -1)
			listView.getRefreshableView().setSelection(trackIndex + listView.getRefreshableView().getHeaderViewsCount());
	}
}
