/*
 * Shows up to three tabs of Tidal tracks in a pull-to-refresh list. Each tab loads in pages of 50,
 * and tapping a row plays the tracks or opens an options dialog. setTabData must supply the tab
 * items before the view is built; onCreateView then builds the views, wires the listeners and
 * applies theme colors, and onActivityCreated requests the first tab. Every fetch goes through
 * requestTracks, which is guarded by the shared loading flag, and comes back through loadCallback.
 * loadCallback merges the page into whichever tab is current when it arrives and posts the list to
 * the adapter through the handler. Each tab keeps its own cached list, last offset and running
 * count, so switching tabs reuses loaded tracks and a pull at the end asks for the next offset.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.tidal.adapter.TidalTracksDetailAdapter;
import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;
import app.resources3.ResourceUtils;

/**
 * Relies on inherited members such as cview, mPTRListView, bAlarmMode and progItem, which are not
 * declared here; update reacts to menu messages delivered as an Observer.
 */
public class FragTabMyMusicListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * All list refreshes, tab-bar hiding and the 20-second dialog timeout are posted to this
     * handler; stopLoading clears every pending callback on it.
     */
    private Handler handler=new Handler();
    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of tab items given to setTabData; it stays 0 when none were given, and initView then
     * hides the tab bar.
     */
    public int tabCount = 0;
    /**
     * Index 0 to 2 of the selected tab; it also decides which tab's list a page from loadCallback
     * is merged into.
     */
    private int currentTab = 0;
    private TidalTracksDetailAdapter trackAdapter = null;
    private String listName = "";
    private String subGenreName = "";
    private List tabItems = null;
    private Resources resources = null;
    
    /**
     * Per-tab track caches; each stays null until that tab's first non-empty page arrives.
     */
    private List firstTabTracks = null;
    private List secondTabTracks = null;
    private List thirdTabTracks = null;
    
    /**
     * Set by requestTracks and cleared by loadCallback or stopLoading; while it is true, any
     * further request is dropped rather than queued.
     */
    private boolean loading = false;
    /**
     * Page holds the offset of the last loaded page and Count holds the running number of distinct
     * tracks, for example offset 0 with 50 items gives page 0 and count 50.
     */
    private int firstTabPage = 0;
    private int firstTabCount = 0;
    private int secondTabPage = 0;
    private int secondTabCount = 0;
    private int thirdTabPage = 0;
    private int thirdTabCount = 0;
    
    
    /**
     * 指定当前fragment的数据来源和tab数量.
     * 
     * @param items
     * @param name
     * @param subGenre
     */
    public void setTabData(List items, String name, String subGenre) {
    	listName = name;
    	subGenreName = subGenre;
    	if (items != null && items.size() > 0) {
    		int Count = items.size();
    		tabItems = new ArrayList<TiDalMainBaseItem>(); 
    		for (int i = 0; i < Count; i++) {
				TiDalMainBaseItem resultItem = (TiDalMainBaseItem)items.get(i);
				tabItems.add(resultItem);
    		}
    		tabCount = tabItems.size();
    	}	
    }

	/**
	 * Back dismisses the special loading dialog before popping, so it cannot outlive the page;
	 * More pushes the search fragment into R.id.vfrag.
	 */
	View.OnClickListener headerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
                if(AppConfig.useSpecialLoadingDialog)
                    dismissMusicSourceSpecialDialog();
				
				FragmentNavigator.popTopFragment(getActivity());
			}
			else if (v == moreButton) {
				FragTiDalSearchMain fragSearchMain = new FragTiDalSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
				FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicListViewTracks.this);
			}
		}
	};
	Drawable radioBackground = null;
	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(headerClickListener);
		backButton.setOnClickListener(headerClickListener);
	    // A pull at the end passes the tab's accumulated count as the start offset, so with 50
	    // tracks held the next request starts at 50.
	    mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {			
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				if (currentTab == 0) {
					requestTracks(((TiDalMainBaseItem)tabItems.get(0)).path, subGenreName, firstTabCount);
				}
				else if (currentTab == 1) {
					requestTracks(((TiDalMainBaseItem)tabItems.get(1)).path, subGenreName, secondTabCount);
				}
				else if (currentTab == 2) {
					requestTracks(((TiDalMainBaseItem)tabItems.get(2)).path, subGenreName, thirdTabCount);
				}
			}
		});
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab that already has tracks shows them without a network call; otherwise it
				// fetches from offset 0. If a request is still in flight, requestTracks drops that
				// fetch.
				if (checkedId == radioOne.getId()) {
					currentTab = 0;
					if ((firstTabTracks != null) && (firstTabTracks.size() > 0)) {
						showTracks(firstTabTracks);
					}
					else {
						requestTracks(((TiDalMainBaseItem)tabItems.get(0)).path, subGenreName, 0);
					}

				}
				else if (checkedId == radioTwo.getId()) {
					currentTab = 1;
					if ((secondTabTracks != null) && (secondTabTracks.size() > 0)) {
						showTracks(secondTabTracks);
					}
					else {
						requestTracks(((TiDalMainBaseItem)tabItems.get(1)).path, subGenreName, 0);
					}
				}
				else if (checkedId == radioThree.getId()) {
					currentTab = 2;
					if ((thirdTabTracks != null) && (thirdTabTracks.size() > 0)) {
						showTracks(thirdTabTracks);
					}
					else {
						requestTracks(((TiDalMainBaseItem)tabItems.get(2)).path, subGenreName, 0);
					}
				}
				
				// The highlight moves whether the data came from the cache or is still loading.
				updateTabBackground(currentTab);
			}
		});
	    
		trackAdapter.setRowClickListener(new TidalTracksDetailAdapter.OnRowClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRowClick(int position) {
				// Builds the play queue from every track in the adapter, leaving out any track
				// that covert2AlbumInfo turns into null.
				List tracks = trackAdapter.getTracks();
				if ((tracks != null) && (tracks.size() > 0)) {
					int Count = tracks.size();
					List albumInfos = new ArrayList();
					for (int i = 0; i < Count; i++) {
						TiDalTracksBaseItem track = (TiDalTracksBaseItem)tracks.get(i);
						AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
						if (info != null) {
							albumInfos.add(info); 
						}
					}
					
					// Tidal Api
					String searchUrl = TidalUrlBuilder.searchTracksAltUrl("artists", "" + ((TiDalMainBaseItem)tabItems.get(0)).id, firstTabCount, 50);

					SourceItemBase sourceBase = new SourceItemBase();
					sourceBase.Name = listName;
					sourceBase.Source = "Tidal";
					sourceBase.SearchUrl = searchUrl;
					sourceBase.isRadio = false;
                    // In alarm mode the selection goes to setAlarm and nothing plays.
                    if(bAlarmMode)
                        setAlarm(sourceBase, albumInfos, position);
                    else {
                        TiDalGetUserInfoItem item = TidalSession.getInstance().getUserInfo();
                        // userID is filled only when the session's user info carries the message
                        // "Auto_Define".
                        if(item != null && (item.msg != null && item.msg.equals("Auto_Define")))
                            sourceBase.userID = item.userId;
                        PlaybackQueueHelper.playSourceList(sourceBase, albumInfos, position);

                        withWaiting3sShowing();
                    }

				}
			}
		});
		
		trackAdapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onTrackMoreClick(int position, List tracks) {
				// The More button on a row passes that row's list; its tracks are converted the
				// same way as on a row click, then the options dialog is configured and anchored
				// on the list view.
				if ((tracks != null) && (tracks.size() > 0)) {
					int Count = tracks.size();
					List albumInfos = new ArrayList();
					for (int i = 0; i < Count; i++) {
						TiDalTracksBaseItem track = (TiDalTracksBaseItem)tracks.get(i);
						AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
						if (info != null) {
							albumInfos.add(info); 
						}
					}
					
					setAlbumInfos(albumInfos, position);
					setDelOption(false);
					setFavoriteOption();
					setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
					
					showDlg(mPTRListView);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		// Runs after initView, because updateTheme colors the tab views that initView looks up.
		updateTheme();
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		
		tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
		radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
		radioThree = (RadioButton) cview.findViewById(R.id.radio_three); 
		// Only the first three tab items get a radio title; any later items have no tab.
		for (int i = 0; i < tabCount; i++) {
			TiDalMainBaseItem item = (TiDalMainBaseItem)tabItems.get(i);
			String title = item.name;
			if (i == 0) {
				radioOne.setText(title);
			}
			else if (i == 1) {
				radioTwo.setText(title);
			}
			else if (i == 2) {
				radioThree.setText(title);
			}
		}
		// With zero or one tab the whole tab bar is hidden; with two, only the third radio is
		// hidden.
		if (tabCount <= 1) {
			hideTabHost();
		} else if (tabCount == 2) {
			radioThree.setVisibility(View.GONE);
		}
		
		mPTRListView = (PTRListView) cview.findViewById(R.id.vlist);
		// PULL_FROM_END makes the bottom pull act as "load more" through the onRefresh listener
		// set in bindSlots.
		mPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPTRListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
		mPTRListView.getRefreshableView().setScrollingCacheEnabled(false);
		titleView.setText(listName);
		
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);
        
        // The adapter is created here, so bindSlots must run after initView or its listener calls
        // would fail.
        trackAdapter = new TidalTracksDetailAdapter(getActivity(), -1);
        trackAdapter.setHideMoreButton(bAlarmMode);
        trackAdapter.setShowCover(true);
        mPTRListView.setAdapter(trackAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Starts at firstTabCount, which is 0 on first creation; with no tab items, only the empty
		// view shows.
		if ((tabItems != null) && (tabItems.size() > 0)) {
			requestTracks(((TiDalMainBaseItem)tabItems.get(0)).path, subGenreName, firstTabCount);
		}
		else {
			showEmptyView(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept and reused; it is detached from its old parent first, because
		// Android rejects adding a view that already has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_mymusic_listview_tracks, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup parent = (ViewGroup) cview.getParent();
				parent.removeView(cview);
			}
		}
		// This order matters: views and the adapter first, then listeners that use them, then the
		// theme.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
    public void onResume() {
        super.onResume();  
        // Restores the list's pull mode, loading text color and scrolling state each time the page
        // comes back.
        if(mPTRListView!=null)
        {
        	mPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    		mPTRListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
        	mPTRListView.setJustScrolling(false);

        }
    }

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
        // When a fragment-hide message arrives, the adapter's current tracks are posted again so
        // the list redraws with the same data.
        if ((data instanceof MessageMenuObject) && (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)) {
        	if (trackAdapter == null) {
        		return;
        	}
        	List currentTracks = trackAdapter.getTracks();
        	if ((currentTracks != null) && (currentTracks.size() > 0)) {
        		showTracks(currentTracks);
        	}
        }
	}
	
	
	
	/**
	 * The tab bar always starts with tab 0 highlighted, matching currentTab's initial value.
	 */
	private void updateTheme() {
		tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor); 
		radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
		updateTabTextColor();
		updateTabBackground(0);
	}
	
	private void updateTabTextColor() {
		radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		radioThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
	}
	private void updateTabBackground(int index) {
		// The tinted selection drawable is built once and then reused for whichever tab is
		// selected.
		if (radioBackground == null) {
			radioBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			radioBackground = ResourceUtils.wrapDrawable(radioBackground);
			radioBackground = ResourceUtils.tintDrawable(radioBackground, ThemeColors.accentColor);
		}
		
		// All three backgrounds are cleared first, so an index outside 0 to 2 leaves no tab
		// highlighted.
		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);
		if (radioBackground != null) {
			if (0 == index) {
				radioOne.setBackground(radioBackground);
			}
			else if (1 == index) {
				radioTwo.setBackground(radioBackground);
			}
			else if (2 == index) {
				radioThree.setBackground(radioBackground);
			}
		}
	}
	
	/**
	 * Posted so the visibility change runs on the handler's thread, not on the caller's.
	 */
	private void hideTabHost() {
		if(handler==null)
			return;
		handler.post(new Runnable() {			
			@Override
			public void run() {
				tabHostLayout.setVisibility(View.GONE);					
			}
		});		
	}
	
	/**
	 * Ends the pull indicator and swaps the adapter's data on the handler's thread; the list
	 * passed in becomes the adapter's list.
	 */
	private void showTracks(final List items) {
		if(handler==null)
			return;
		handler.post(new Runnable() {
			public void run() {
				mPTRListView.onRefreshComplete();
				trackAdapter.setTracks(items);
				trackAdapter.notifyDataSetChanged();					
			}
		});		
	}

	/**
	 * One callback serves every fetch from all three tabs, so results are routed by currentTab at
	 * arrival time, not at request time.
	 */
	TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback() {
		@Override
		public void onError(Throwable throwable) {
			// Failures reset the loading flag at once, so the next pull can request again.
			loading = false;
			loadmoreCompleted();
			
			if(handler==null){
				if(AppConfig.useSpecialLoadingDialog)
		            dismissMusicSourceSpecialDialog();
				return;
			}
				
			handler.post(new Runnable(){

				@Override
				public void run() {
                    if(AppConfig.useSpecialLoadingDialog)
                        dismissMusicSourceSpecialDialog();
					
					// The empty view shows only when the adapter holds no tracks; a failed "load
					// more" keeps the list already shown.
					if (trackAdapter == null) {
						return;
					}
					
					List currentTracks = trackAdapter.getTracks();
					if ((currentTracks != null) && (currentTracks.size() > 0)) {
						showEmptyView(false);
					}
					else {
						showEmptyView(true);
					}
				}
				
			});
		}

		@Override
		public void onListLoaded(final String requestId, final int offset, final List listItems) {
            if(AppConfig.useSpecialLoadingDialog)
                dismissMusicSourceSpecialDialog();
			
			loading = false;
			loadmoreCompleted();
			
			if(handler==null)
				return;
			
			if (currentTab == 0) { 
				// An empty page keeps what is cached and leaves page and count unchanged; the
				// empty view shows only when the tab has nothing at all.
				if (listItems == null || listItems.size() <= 0) {
					if ((firstTabTracks == null) || (firstTabTracks.size() <= 0)) {
						showEmptyView(true);
					}
					return;
				}
				
				showEmptyView(false);
				// The first page stores the callback's list itself; later pages are de-duplicated
				// by song_id in appendToFirstTab.
				firstTabPage = offset;
				if (firstTabTracks == null) {
					firstTabTracks = listItems;
					firstTabCount += listItems.size();
				}
				else {
					appendToFirstTab(listItems);
				}
				
				showTracks(firstTabTracks);
			}
			else if (currentTab == 1) {
				if (listItems == null || listItems.size() <= 0) {
					if ((secondTabTracks == null) || (secondTabTracks.size() <= 0)) {
						showEmptyView(true);
					}
					return;
				}
				
				showEmptyView(false);
				
				secondTabPage = offset;
				if (secondTabTracks == null) {
					secondTabTracks = listItems;
					secondTabCount += listItems.size();
				}
				else {
					// requestId is passed as the name argument, so a request id of "playlists"
					// switches matching to uuid.
					List results = removeExistingTracks(requestId, listItems);
					if (results != null) {
						secondTabCount += results.size();
						secondTabTracks.addAll(results);
					}
				}
				
				showTracks(secondTabTracks);
			}
			else if (currentTab == 2) {
				if (listItems == null || listItems.size() <= 0) {
					if ((thirdTabTracks == null) || (thirdTabTracks.size() <= 0)) 
					showEmptyView(true);
					return;
				}
				
				showEmptyView(false);
				
				thirdTabPage = offset;
				if (thirdTabTracks == null) {
					thirdTabTracks = listItems;
					thirdTabCount += listItems.size();
				}
				else {
					List results = removeExistingTracks(requestId, listItems);
					if (results != null) {
						thirdTabCount += results.size();
						thirdTabTracks.addAll(results);
					}
				}
				
				showTracks(thirdTabTracks);
			}
		}
		
	};
	
	/**
	 * For tab 0, type and name are not used; the fetch is keyed by the first tab item's id
	 * instead.
	 */
	private void requestTracks(String type, String name, int start) {
		if (loading) {
			return;
		}
		
		clearImageCache();
		
		loading = true;
		// The special dialog blocks the page until a response, an error, stopLoading or the
		// 20-second timeout below dismisses it.
		if(AppConfig.useSpecialLoadingDialog) {
            progItem.cxt=getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
		
		// Dismisses the dialog after 20000 ms even if no callback has arrived; loading itself is
		// not reset by this timer.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if(AppConfig.useSpecialLoadingDialog)
                    dismissMusicSourceSpecialDialog();
			}
		}, 20000);
		
		showEmptyView(false);
		if (currentTab == 0) {
			// Stops when the last offset equals the count, for example when a page at offset 80
			// added only duplicates and left the count at 80; on the first load both are 0 and the
			// fetch goes ahead.
			if ((firstTabPage == firstTabCount) && (firstTabPage != 0)) {
				stopLoading();
			}
			else {
				// Page size is 50 and covers are requested at "320x320", the same sizes the other
				// tabs use.
				TidalApi.fetchCachedSearchTracksAlt("artists", "" + ((TiDalMainBaseItem)tabItems.get(0)).id, "320x320", "Tracks", start, 50, loadCallback);
			}
		}
		else if (currentTab == 1) {
			if ((secondTabPage == secondTabCount) && (secondTabPage != 0)) {
				stopLoading();
			}
			else {
				// Tabs 1 and 2 fetch genre track pages using the tab item's path and subGenreName.
				TidalApi.fetchCachedTrackPage("genres", type, name, "320x320", start, 50, loadCallback);
			}
			
		}
		else if (currentTab == 2) {
			if ((thirdTabPage == thirdTabCount) && (thirdTabPage != 0)) {
				stopLoading();
			}
			else {
				TidalApi.fetchCachedTrackPage("genres", type, name, "320x320", start, 50, loadCallback);
			}
		}
	}
	
	/**
	 * Ends a request that would fetch nothing, so the pull indicator and dialog close and loading
	 * is cleared.
	 */
	private void stopLoading() {
		if(handler==null){
			if(AppConfig.useSpecialLoadingDialog)
	            dismissMusicSourceSpecialDialog();
			loadmoreCompleted();
			return;
		}
		// Clearing every callback also cancels the 20-second timeout and any showTracks still
		// pending.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable(){

			@Override
			public void run() {
                if(AppConfig.useSpecialLoadingDialog)
                    dismissMusicSourceSpecialDialog();
				
				loading = false;
				loadmoreCompleted();
			}
			
		});
	}
	
	private void clearImageCache() {
	}
	
	/**
	 * Each incoming item is checked against the growing first-tab list, so duplicates inside the
	 * same batch are dropped too; for example, ids 7,7,9 against [7] add only 9 and raise
	 * firstTabCount by 1.
	 */
	private void appendToFirstTab(List tracks) {
		int inCount = tracks.size();
		for (int index = 0; index < inCount; index++) {
			TiDalTracksBaseItem item = (TiDalTracksBaseItem)tracks.get(index);
			boolean bExisting = false;
			int existCount = firstTabTracks.size();
			for (int j = 0; j < existCount; j++) {
				TiDalTracksBaseItem existing = (TiDalTracksBaseItem)firstTabTracks.get(j);
				if (existing.song_id == item.song_id) {
					bExisting = true;
					break;
				}
			}
			
			if (!bExisting) {
				firstTabCount += 1;
				firstTabTracks.add(item); 
			}
		}
	}
	
	/**
	 * Returns the items of tracks that the current tab does not yet hold; when that tab's list is
	 * null or empty, the input comes back as is.
	 */
	private List removeExistingTracks(String name, List tracks) {
		if (currentTab == 0) {
			if ((firstTabTracks == null) || (firstTabTracks.size() == 0)) {
				return tracks;
			}
			else {
				List results = new ArrayList();
				int inCount = tracks.size();
				for (int index = 0; index < inCount; index++) {
					TiDalTracksBaseItem item = (TiDalTracksBaseItem)tracks.get(index);
					boolean bExisting = false;
					int existCount = firstTabTracks.size();
					for (int j = 0; j < existCount; j++) {
						TiDalTracksBaseItem existing = (TiDalTracksBaseItem)firstTabTracks.get(j);
						// In "playlists" mode, matching is by uuid and each incoming item is cast
						// to TiDalPlaylistsTracksItem, so all items must be of that type;
						// otherwise matching uses song_id equality.
						if (name.equals("playlists")) {
							if ((existing instanceof TiDalPlaylistsTracksItem) && ((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
								bExisting = true;
								break;
							}
						}
						else { 
							if (existing.song_id == item.song_id) {
								bExisting = true;
								break;
							}
						}
					}
					
					if (!bExisting) {
						results.add(item); 
					}
				}
				return results;
			}
		}
		else if (currentTab == 1) {
			if ((secondTabTracks == null) || (secondTabTracks.size() == 0)) {
				return tracks;
			}
			else {
				List results = new ArrayList();
				int inCount = tracks.size();
				for (int index = 0; index < inCount; index++) {
					TiDalTracksBaseItem item = (TiDalTracksBaseItem)tracks.get(index);
					boolean bExisting = false;
					int existCount = secondTabTracks.size();
					for (int j = 0; j < existCount; j++) {
						TiDalTracksBaseItem existing = (TiDalTracksBaseItem)secondTabTracks.get(j);
						if (name.equals("playlists")) {
							if ((existing instanceof TiDalPlaylistsTracksItem) && ((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
								bExisting = true;
								break;
							}
						}
						else {
							if (existing.song_id == item.song_id) {
								bExisting = true;
								break;
							}
						}
					}
					
					if (!bExisting) {
						results.add(item); 
					}
				}
				return results;
			}
		}
		else if (currentTab == 2) {
			if ((thirdTabTracks == null) || (thirdTabTracks.size() == 0)) {
				return tracks;
			}
			else {
				List results = new ArrayList();
				int inCount = tracks.size();
				for (int index = 0; index < inCount; index++) {
					TiDalTracksBaseItem item = (TiDalTracksBaseItem)tracks.get(index);
					boolean bExisting = false;
					int existCount = thirdTabTracks.size();
					for (int j = 0; j < existCount; j++) {
						TiDalTracksBaseItem existing = (TiDalTracksBaseItem)thirdTabTracks.get(j);
						if (name.equals("playlists")) {
							if ((existing instanceof TiDalPlaylistsTracksItem) && ((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
								bExisting = true;
								break;
							}
						}
						else {
							if (existing.song_id == item.song_id) {
								bExisting = true;
								break;
							}
						}
					}
					
					if (!bExisting) {
						results.add(item); 
					}
				}
				return results;
			}
		}
		
		// For a tab index outside 0 to 2, the input comes back unfiltered.
		return tracks;
	}
	
	
}
