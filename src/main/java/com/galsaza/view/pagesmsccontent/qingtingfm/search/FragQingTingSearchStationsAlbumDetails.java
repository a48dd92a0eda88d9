/*
 * Shows the albums of one radio station, fetched page by page from the Qingting API, with a
 * blurred banner header and play and preset buttons. onCreateView builds or reuses the view
 * through initView, bindSlots and initUtils, and then onActivityCreated attaches the adapter,
 * loads the banner and either starts searching or shows the cached items again. searching sends
 * each request to searchCallback, whose onPage stamps station fields onto the albums, appends them
 * to items and pushes them to the adapter through the handler. The fields page, total,
 * loadedCount, loading and hasLoaded carry the paging state between these calls. setStation must
 * be called before the view is created, because initView and onActivityCreated dereference
 * station.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import model.Album;
import media.MediaItem;

import stations.RadioStation;
import stations.Station;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import app.api.QingtingApi;
import api.AuthManager;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;
import adapter.AlbumListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQingTingSearchStationsAlbumDetails extends FragTabBackBase implements Observer {

	/**
	 * Created once and kept across view recreation, so the header and its three image views
	 * survive when the fragment returns from the back stack.
	 */
	public View headerView = null; 
	public TextView titleText = null;
	public Button backButton = null;
	public Button moreButton = null;
	public ImageView headBgImage = null;
	public ImageView playImage = null;
	public ImageView presetImage = null;
	/**
	 * Every UI update from callbacks is posted through this handler, and searching also schedules
	 * its loading timeout on it.
	 */
	public Handler handler = new Handler();
	
	private Station station = null;
	/**
	 * Filled by setPinnedItem and used at most once, on the first page that returns albums.
	 */
	private MediaItem pinnedItem = null ;
	private boolean insertPinned = false;
	
	/**
	 * Starts at 1 and is advanced only by load-more after a page that returned albums, so a failed
	 * or empty page is requested again with the same number.
	 */
	private int page = 1;
	private final int pageSize = 50;
	/**
	 * total is overwritten from each response and loadedCount accumulates album counts. For
	 * example, with total 120 and pageSize 50, pages of 50, 50 and 20 bring loadedCount to 120,
	 * and the next load-more ends without a request.
	 */
	private int total = 0;
	private int loadedCount = 0;
	private boolean loading = false;
	private boolean hasLoaded = false;
	
	private Resources resources = null;
	/**
	 * The list object delivered by the first page is adopted as is, and later pages are appended
	 * into it with addAll.
	 */
	private List items = null;

	public FragQingTingSearchStationsAlbumDetails() {
		super();
	}
	
    /** 初始化 Views */
	@Override
	public void initView()
	{
		resources = WAApplication.instance.getResources();
		titleText = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
		
		// The header is as wide as menuMarginTop and two fifths of it tall, so a value of 1000
		// gives a 1000 by 400 header.
		int headW = WAApplication.instance.menuMarginTop;
		int headH = WAApplication.instance.menuMarginTop * 2 / 5;
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
			headerView.setLayoutParams(new AbsListView.LayoutParams(headW, headH));
			headBgImage = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
			playImage = (ImageView) headerView.findViewById(R.id.vplay);
			presetImage = (ImageView) headerView.findViewById(R.id.vpreset);
		}

		initPTRBox(cview);
		// Checking the header count keeps a reused view from getting the header a second time.
		if (vptrList.getHeaderViewsCount() == 0) {
			vptrList.addHeaderView(headerView);
		}

		// The cast requires station to be a RadioStation.
		titleText.setText(((RadioStation) station).displayName);
		setEmptyText(cview, ResourceUtils.getString("content_No_Playlist"));
	}

	/*
     * manually bind slots
     */
	@Override
	public void bindSlots()
	{
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// More opens the search main page as a new fragment on top of this one.
				FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag,frag, true);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentNavigator.popTopFragment(getActivity());
			}
		});
		playImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		presetImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				presetAlbums();
			}
		});
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
		});
		// Pull-down only ends the refresh animation. Pull-up advances page only when the last page
		// had albums, then calls searching.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				clearImageCache();
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (hasLoaded) {
					page ++;
				}
				searching();
			}
		});
	}

	/*
     * manually init utils
     */
	@Override
	public void initUtils()
	{
		StatusBarUtils.setStatusBarPadding(cview, true);
		// The preset button is shown or hidden by AppConfig.hidePreset.
		if (AppConfig.hidePreset){
			presetImage.setVisibility(View.GONE);
		}else{
			presetImage.setVisibility(View.VISIBLE);
		}
		updateTheme();
	}

	private void updateTheme(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resetting loading keeps a flag left over from an earlier request from blocking searching
		// when the activity is recreated.
		loading = false;
		// The adapter is set after initView has added the header, so the list wraps it in a
		// HeaderViewListAdapter, which getAdapter unwraps.
		vptrList.setAdapter(createAdapter());

		// The banner is requested at menuMarginTop by width_150 with the source image kept in the
		// disk cache. A failure shows the default banner, and a success shows a blurred copy of
		// the bitmap.
		ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.menuMarginTop,
				(int) getResources().getDimension(R.dimen.width_150));
		ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
				.setAsBitmap(true);
		Integer bannerResId = R.drawable.global_banner;
		ImageLoadConfig config = builder.setPlaceHolderResId(bannerResId).setErrorResId(bannerResId)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
		GlideMgtUtil.loadBitmap(getContext(), station.imageUrl, config, new BitmapLoadingListener() {
			@Override
			public void onError() {
				ImageLoader.load(headBgImage, getActivity(), R.drawable.global_banner);
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				BannerBlur.setBlurredBanner(headBgImage, bitmap);
			}
		});

		// A null items means nothing has been fetched yet. Otherwise the fragment is coming back,
		// and the kept list is shown without a new request.
		if (items == null) {
			searching();
		} else {
			refreshAdapter(items);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(cview == null) {
			cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
    	}
        else {
        	// A reused view may still be attached to its old parent, and a view can have only one
        	// parent, so it is detached before being returned.
        	if(cview.getParent() != null) {
        		ViewGroup viewGroup = (ViewGroup)cview.getParent();
        		viewGroup.removeView(cview);
        	}
        } 
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only fragment-hide messages matter here, and refreshPlayState is posted so it runs on
		// the handler's thread.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshPlayState();
					}
				});
			}
		}
	}
	
	@Override
    public void onPause() {
		super.onPause();
    }
	
	/*
	 * actions definition here
	 */
	QingtingApi.PagedListCallback searchCallback = new QingtingApi.PagedListCallback() {
		@Override
		public void onPage(final int total, final List albums) {
			// The flags and counters are updated before the adapter check, so the paging state
			// stays current even when there is no adapter.
			loading = false;
			loadmoreCompleted();
			FragQingTingSearchStationsAlbumDetails.this.total = total;
			loadedCount += albums == null ? 0 : albums.size();
			dismissLoadingView();

			if (getAdapter() == null) {
				return ;
			}

			if (handler == null) {
				return ;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// An empty page disables both buttons and clears hasLoaded, so the next
					// load-more asks for the same page.
					if (albums == null || albums.size() <= 0) {
						showEmptyView(true);
						presetImage.setEnabled(false);
						playImage.setEnabled(false);
						hasLoaded = false;
						return ;
					} else {
						hasLoaded = true;
					}

					// fill in common values from the station
					int size = albums.size();
					// Each album gets the station image, and displayName as creator, album and
					// artist. These are the fields isCurrentlyPlaying compares with the device's
					// current track.
					for (int i = 0; i < size; i++) {
						MediaItem item = (MediaItem) albums.get(i);
						item.picUrl = station.imageUrl;
						item.creator = ((RadioStation) station).displayName;
						item.album = ((RadioStation) station).displayName;
						item.artist = ((RadioStation) station).displayName;
					}

					if (items == null) {
						items = albums;
					} else {
						items.addAll(albums);
					}

					// add to head
					if (insertPinned) {
						insertPinned = false;
						if (containsPinned(items)) {
							items.add(0, pinnedItem);
						}
						playItems(0);
					}

					refreshAdapter(items);
				}
			});
		}

		@Override
		public void onError(Throwable error) {
			// hasLoaded is cleared so page does not advance after a failure. The empty view
			// appears only when nothing was loaded before, and refreshAdapter may receive a null
			// items.
			loading = false;
			hasLoaded = false;
			loadmoreCompleted();
			dismissLoadingView();
			String msg = ResourceUtils.getString("qingtingfm_Fail");
			WAApplication.instance.showDialogTip(getActivity(), true, msg);
			if (items == null || items.size() <= 0) {
				showEmptyView(true);
				presetImage.setEnabled(false);
				playImage.setEnabled(false);
			}
			refreshAdapter(items);
		}
	};

	// true when no item in the list matches the pinned item
	private boolean containsPinned(List items) {
		// An item matches when title, album and artist are all equal, and null entries are
		// skipped. An empty list therefore gives true.
		int size = items.size();
		boolean flag = true;
		for (int i = 0; i < size; i++) {
			MediaItem item = (MediaItem) items.get(i);
			if (item == null) {
				continue;
			}

			if (item.title.equals(pinnedItem.title)
					&& item.album.equals(pinnedItem.album)
					&& item.artist.equals(pinnedItem.artist)) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Builds the play queue from items, not from the adapter data. Null entries and failed
	 * conversions are dropped, so position indexes subItems, the filtered list.
	 */
	private void playItems(int position) {
		if (getAdapter() == null) {
			return ;
		}
		int size = items == null ? 0 : items.size();
		if (size == 0) {
			return ;
		}

		List subItems = new ArrayList();
		for (int i = 0; i < size; i++) {
			MediaItem item = (MediaItem) items.get(i);
			if (item == null) {
				continue;
			}
			item.picUrl = station.imageUrl;
			AlbumInfo json = Album.toAlbumInfo((Album) item);
			if (json != null) {
				// The album, creator and artist of the converted AlbumInfo are set to the
				// station's displayName.
				json.album = ((RadioStation) station).displayName;
				json.creator = ((RadioStation) station).displayName;
				json.artist = ((RadioStation) station).displayName;
				subItems.add(json);
			}
		}

		// The queue is named after station.title, with source "Qingtingfm", isRadio false and an
		// empty search URL.
		SourceItemBase queue = new SourceItemBase();
		queue.Name = station.title;
		queue.Source = "Qingtingfm";
		queue.SearchUrl = "";
		queue.isRadio = false;

		// In alarm mode the selection goes to the alarm picker instead of starting playback on the
		// device.
		if (bAlarmMode) {
			setAlarm(queue, subItems, position);
		} else {
			PlaybackQueueHelper.playSourceList(queue, subItems, position);
			withWaiting3sShowing();
		}
	}

	private void setAlarm(SourceItemBase queue, List subItems, int position){
		// Rotates the list so the chosen item comes first, while the alarm name is taken from the
		// unrotated list. The cast needs the hosting activity to be an AlarmMusicSelectActivity.
		List list = rotateList(position, subItems);
		AlarmSourceInfo context = new AlarmSourceInfo(queue, list);
		AlarmContextItem obj = new AlarmContextItem("Qingtingfm", context);
		obj.setName(((AlbumInfo)subItems.get(position)).title);
		((AlarmMusicSelectActivity)getActivity()).onContextSelected(obj);
	}
	/**
	 * Returns a new list that starts at pos and wraps around to the front. For five items and pos
	 * 2 the order is 2, 3, 4, 0, 1, and for pos 0 it is an unchanged copy. It returns null for a
	 * null list or for pos at or past the size.
	 */
	public static List rotateList(int pos, List items){
		if (items == null || pos >= items.size()){
			return null;
		}
		List list = new ArrayList();
		list.addAll(items.subList(pos, items.size()));
		list.addAll(items.subList(0, pos));
		return list;
	}

	/**
	 * When the device's current track belongs to this list, STOPPED and PAUSED_PLAYBACK resume
	 * playback and PLAYING pauses it. A missing service returns before anything changes. Otherwise
	 * the whole list plays from the first item.
	 */
	private void togglePlayback() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) {
			return;
		}
		DeviceInfoExt extra = deviceItem.devInfoExt;
		if (isCurrentlyPlaying()) {
			String status = extra.getDlnaPlayStatus();
			if (status.equals("STOPPED")) {
				DeviceService server = WAApplication.instance.getServerProvider();
				if (server == null) {
					return;
				}
				server.play();
				status = "PLAYING";
			}else if (status.equals("PLAYING")) {
				DeviceService server = WAApplication.instance.getServerProvider();
				if (server == null) {
					return;
				}
				server.pause();
				status = "PAUSED_PLAYBACK";
			}else if (status.equals("PAUSED_PLAYBACK")) {
				DeviceService server = WAApplication.instance.getServerProvider();
				if (server == null) {
					return;
				}
				server.play();
				status = "PLAYING";
			}

			// refresh playStatus by local
			extra.setDlnaPlayStatusByLocal(status);
			updatePlayIcon(status);
		} else {
			playItems(0);
		}
	}

	private void presetAlbums() {
		AlbumListAdapter adapter = getAdapter();
		if (adapter == null) {
			return ;
		}

		// Unlike playItems, this reads the adapter's data and keeps each album's fields as onPage
		// stamped them.
		int size = adapter.getData() == null ? 0 : adapter.getData().size();
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		for (int i = 0; i < size; i++) {
			MediaItem item = (MediaItem) adapter.getData().get(i);
			if (item == null) {
				continue;
			}
			AlbumInfo jsonObj = Album.toAlbumInfo((Album) item);
			if (jsonObj != null) {
				albums.add(jsonObj);
			}
		}

		PresetModeItem modeItem = new PresetModeItem();
		modeItem.activity = getActivity();
		modeItem.parent = cview;
		modeItem.search_id = 0;
		modeItem.searchUrl = "";
		modeItem.title = station.title;
		modeItem.search_page = 0;
		modeItem.page_count = 0;
		modeItem.strImgUrl = station.imageUrl;
		modeItem.albumlist = albums;
		// The queue name is the station title followed by a fixed "_#~qingting" suffix, and the
		// search fields stay zero or empty.
		modeItem.queueName = station.title + "_#~qingting";
		modeItem.sourceType = "Qingtingfm";
		modeItem.isRadio = false;

		doPresetAlbums(modeItem);
	}
	
	public void refreshPlayState() {
		AlbumListAdapter adapter = getAdapter();
		if (adapter == null) {
			return ;
		}

		List items = adapter.getData();
		// The icon is updated only when the list has data, but notifyDataSetChanged runs whenever
		// an adapter exists.
		if (items != null && items.size() > 0) {
			DeviceItem deviceItem = WAApplication.instance.currentDevice;
			if (deviceItem == null) {
				return ;
			}
			DeviceInfoExt extra = deviceItem.devInfoExt;
			if (isCurrentlyPlaying()) {
				updatePlayIcon(extra.getDlnaPlayStatus());
			}else{
				updatePlayIcon("STOPPED");
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void updatePlayIcon(String status) {
		// STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING shows the play drawable.
		// Any other status leaves the icon as it is.
		if (status.equals("STOPPED")) {
			playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
		}else if (status.equals("PLAYING")) {
			playImage.setImageResource(R.drawable.select_icon_mymusic_play);
		}else if (status.equals("PAUSED_PLAYBACK")) {
			playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
	public AlbumListAdapter getAdapter() {
		if (vptrList == null) {
			return null;
		}

		// The header added in initView makes the list wrap the adapter, so the real AlbumListAdapter
		// is unwrapped here.
		if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
			return (AlbumListAdapter) ((HeaderViewListAdapter)vptrList.getAdapter()).getWrappedAdapter();
		}else{
			return (AlbumListAdapter) vptrList.getAdapter();
		}
	}
	
    public void refreshAdapter(final List items) {
		// The update is posted through the handler, and then the play state is refreshed against
		// the new data.
		if (handler == null) {
			return ;
		}

    	handler.post(new Runnable() {
			@Override
			public void run() {
				AlbumListAdapter adapter = getAdapter();
				if (adapter == null) {
					return ;
				}
				adapter.setData(items);
				adapter.notifyDataSetChanged();
				refreshPlayState();
			}
		});
	}

    private AlbumListAdapter createAdapter() {
    	AlbumListAdapter adapter = new AlbumListAdapter(getActivity());

    	// The cover and title come from station. Page-load events go to the empty onPageLoaded,
    	// and item plays use the fragment's items at the given position.
    	adapter.setCoverUrl(station.imageUrl);
		adapter.setAlbumTitle(station.title);

    	adapter.setOnPageLoadListener(new AlbumListAdapter.OnPageLoadListener() {
			@Override
			public void onPageLoad(int page, List items) {
				FragQingTingSearchStationsAlbumDetails.this.onPageLoaded(page, items);
			}
		});

		adapter.setOnItemPlayListener(new AlbumListAdapter.OnItemPlayListener() {
			@Override
			public void onItemPlay(int position, List items) {
				FragQingTingSearchStationsAlbumDetails.this.playItems(position);
			}
		});

		return adapter;
	}

	public void onPageLoaded(int page, List items) {
    }
    
	private boolean isCurrentlyPlaying() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) {
			return false;
		}
		DeviceInfoExt extra = deviceItem.devInfoExt;
		AlbumListAdapter adapter = getAdapter();
		if (adapter == null) {
			return false;
		}
		List items = adapter.getData();
		if (items == null || items.size() <= 0) {
			return false;
		}
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = (MediaItem) items.get(i);
				// The track counts as current when the device's albumInfo has the same title,
				// album and artist as any adapter item.
				if (extra.albumInfo.title.equals(item.title) 
						&& extra.albumInfo.album.equals(item.album) 
						&& extra.albumInfo.artist.equals(item.artist)) {
					return true;
				}
			}

		return false;
	}
	
    public void setStation(Station station) {
		this.station = station;
    }
    
    public void setPinnedItem(boolean insertPinned, MediaItem pinnedItem) {
    	this.insertPinned = insertPinned; 
    	this.pinnedItem = pinnedItem;
    	// If station is already set, the pinned item takes the station's displayName as creator,
    	// album and artist, the same values onPage stamps on loaded albums. This holds only when
    	// setStation was called first.
    	if (this.station != null) {
			pinnedItem.creator = ((RadioStation) this.station).displayName;
			pinnedItem.album = ((RadioStation) this.station).displayName;
			pinnedItem.artist = ((RadioStation) this.station).displayName;
    	}
    }
    
    private void clearImageCache() {
		
	}
    
    private void searching() {

		// The loading flag keeps a second request from starting while one is running.
		if (loading) {
			return ;
		}

		clearImageCache();

		loading = true;

		showLoadingView();

		// hide the loading view after 15 seconds at most
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              	dismissLoadingView();
			}
        }, 15000);

		showEmptyView(false);
    	
    	// total starts at 0, so the first call always sends a request. Once loadedCount reaches a
    	// nonzero total, load-more only finishes its animation.
    	if (total == loadedCount && total != 0) {
    		if (handler == null) {
				dismissLoadingView();
				return ;
    		}
    		handler.removeCallbacksAndMessages(null);
    		handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingView();
		    		loading = false;
		    		loadmoreCompleted();
				}
    		});
    	}else{
			// The access token is read from AuthManager each time a page is requested.
			QingtingApi.loadAlbums(AuthManager.getInstance().getAccessToken().accessToken, ((RadioStation) station).id, page, pageSize, searchCallback);
		}
	}

}
