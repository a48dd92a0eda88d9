/*
 * Lists radio categories (first tab) and sections (second tab) from QingtingApi in one
 * FmListAdapter, whose mode follows the selected tab. onCreateView inflates the layout once and
 * runs initView, bindSlots and initUtils in that order. onActivityCreated then installs the
 * adapter and requests a token, and the token callback stores it in AuthManager before loading the
 * first tab. Each tab fetches its list only when its cached list is empty. Callbacks display a
 * result only if its tab is still selected, and a row click opens a detail fragment through
 * FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.AuthManager;
import app.api.QingtingApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import entity.AccessToken;
import entity.Category;
import entity.Section;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.ThemeColors;

import adapter.FmListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragQingTingFMMain extends FragTabBackBase implements Observer
{
	private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabhostLayout = null;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    /**
     * 0 is the radioOne tab, backed by stationList; 1 is the radioTwo tab, backed by categoryList.
     * It picks the adapter mode, and it tells item clicks which list a position indexes.
     */
    private int currentTab = 0;

    /**
     * Holds Category objects: three fixed entries followed by server results. Positions here match
     * the list rows that tab 0 clicks index.
     */
    public List stationList = new ArrayList();
    /**
     * Replaced as a whole by each successful section load, so it can become null when the callback
     * receives null.
     */
    public List categoryList = new ArrayList();
    /**
     * Built at field initialisation, on the thread that constructs the fragment. It carries
     * adapter updates and the timed spinner dismissals.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
	Drawable selectedDrawable = null;
    	
    public FragQingTingFMMain()
    {

    } 
    
	private FmListAdapter createAdapter()
	{
		FmListAdapter adapter = new FmListAdapter(getActivity());
		return adapter;
	}

	/**
	 * When the ListView has header or footer views, getAdapter returns a HeaderViewListAdapter
	 * wrapping the real one, so the FmListAdapter is unwrapped from it.
	 */
	private FmListAdapter getListAdapter()
	{
		ListAdapter adapter = vptrList.getAdapter();

		if (adapter instanceof HeaderViewListAdapter)
			return (FmListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		else
			return (FmListAdapter) vptrList.getAdapter();
	}
	
	/**
	 * A null list is ignored. The adapter change is posted, so a callback on any thread updates
	 * the list on the handler's thread; type is the adapter mode (0 or 1).
	 */
	private void updateList(final int type, final List items) {
		if(items == null) return;
		if(handler == null) {
			dismissLoadingView();
			return;
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				FmListAdapter adapter = getListAdapter();
				if(adapter != null) {
					adapter.setMode(type);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initSession() {
		// Stations load only after a token arrives. onError does nothing, so a failed token
		// request leaves the list empty with no spinner shown.
		QingtingApi.requestToken(sessionCallback);
	}
	
	QingtingApi.TokenCallback sessionCallback = new QingtingApi.TokenCallback() {

		@Override
		public void onToken(AccessToken token) {
			AuthManager.getInstance().setAccessToken(token);
			loadStations();
		}
		
		@Override
		public void onError(Throwable t) {
		}

	};
	
	/**
	 * Shows the spinner plus a 15-second fallback that dismisses it if no callback arrives.
	 * Without a stored token it shows the empty view and sends no request.
	 */
	public void loadStations() {
		showLoadingView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();
			}
		}, 15000);
		showEmptyView(false);
		
		AccessToken token = AuthManager.getInstance().getAccessToken();
		if(token == null) {
			dismissLoadingView();
			showEmptyView(true);
			return;
		}
		QingtingApi.loadCategories(token.accessToken, stationListCallback);
	}
	
	QingtingApi.ListCallback stationListCallback = new QingtingApi.ListCallback() {
		@Override
		public void onSuccess(List repo) {
			dismissLoadingView();
			// A non-empty result gets three fixed entries placed ahead of it. The details fragment
			// recognises the first entry by its name string and loads search results for it
			// instead of a channel list.
			if(repo != null && repo.size() > 0){
				Category item = new Category();
			 				
				item.id = 0;
				item.name = ResourceUtils.getString("qingtingfm_Ranking_List");
				item.locked = false;
				stationList.add(item);
				// unlock special category.
				
				item = new Category();
				item.id = 1242;
				item.name = ResourceUtils.getString("qingtingfm_States_Station");
				item.locked = false;
				stationList.add(item);
				
				item = new Category();
				item.id = 1243;
				item.name = ResourceUtils.getString("qingtingfm_Net_Station");
				item.locked = false;
				stationList.add(item);
      		}else
      			showEmptyView(true);
			
			// Server items are appended after any fixed entries. stationList is never cleared
			// here, so each successful load adds to it.
			if(repo != null)
				stationList.addAll(repo);
			// If the user has switched tabs before the reply arrives, the data is only stored;
			// onTabSelected shows it later from the cache.
			if(currentTab == 0)
		 		updateList(0, stationList);
		}

		@Override
		public void onError(Throwable t) {
		 	dismissLoadingView();
		 	// The empty view appears only when nothing was loaded earlier. Any exception from
		 	// showing the tip or posting the update is caught and ignored.
		 	if(stationList == null || stationList.size() <= 0)
		 		showEmptyView(true);
		 	try {
		 		WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("qingtingfm_Search_failed"));
				if(currentTab == 0)
					updateList(0, stationList);
			} catch (Exception e) {
 			}
		}
		
	};
	
	/**
	 * Same pattern as loadStations, but it calls loadSections and feeds tab 1.
	 */
	private void loadCategories() {
		showLoadingView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
   				dismissLoadingView();
			}
		}, 15000);
		showEmptyView(false);
		
		AccessToken token = AuthManager.getInstance().getAccessToken();
		if(token == null) {
			dismissLoadingView();
			showEmptyView(true);
			return;
		}
		QingtingApi.loadSections(token.accessToken, categoryListCallback);
 	}
	
	
	QingtingApi.ListCallback categoryListCallback = new QingtingApi.ListCallback() {
 		@SuppressWarnings("unchecked")
 		@Override
		public void onSuccess(List categories) {
			dismissLoadingView();
			if(categories != null && categories.size() > 0){
			}else{
				showEmptyView(true);
			}
			// The new list replaces the old one even when it is null or empty. A later selection
			// of tab 1 then fails the size check and loads again.
			categoryList = categories;

			if(currentTab == 1)
				updateList(1, categories);
		}

		@Override
		public void onError(Throwable t) {
	     	dismissLoadingView();
		 	if(categoryList == null || categoryList.size() <= 0)
		 		showEmptyView(true);
		 	try {
		 		WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("qingtingfm_Search_failed"));
				if(currentTab == 1)
					updateList(1, categoryList);
			} catch (Exception e) {
			}
		}

	};
	
	/**
	 * Maps the checked radio id to a tab index and shows the cached list, fetching only when that
	 * list is empty. An unknown id keeps currentTab but still refreshes the highlight.
	 */
	private void onTabSelected(int id) {
    	if(id == radioOne.getId()){
    		currentTab = 0;
    		if(stationList != null && stationList.size() > 0) {
				updateList(currentTab, stationList);
    		} else
    			loadStations();
    	} else if(id == radioTwo.getId()){
			currentTab = 1;
    		if(categoryList != null && categoryList.size() > 0) {
    			updateList(currentTab, categoryList);
    		} else
    			loadCategories();
    	} 
    	updateTabHighlight(currentTab);
    }
	
	/**
	 * The tinted drawable is built on first use and reused afterwards. Both buttons are cleared
	 * first, so at most one shows it; if tinting yields null, neither does.
	 */
	private void updateTabHighlight(int tab) {
		if(selectedDrawable == null) {
			Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			d = ResourceUtils.mutateDrawable(d);
			selectedDrawable = ResourceUtils.tintDrawable(d, ThemeColors.accentColor);
		}
		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		if(selectedDrawable == null) {
			return;
		}
		if(tab == 0) {
			radioOne.setBackground(selectedDrawable);
		} else if(1 == tab) {
			radioTwo.setBackground(selectedDrawable);
		}
	}
	
	/**
	 * Needs cview and the radio views from initView, which is why initUtils runs after initView.
	 */
	private void updateTheme() {
		RelativeLayout cont = (RelativeLayout) cview.findViewById(R.id.vcontent);
		cont.setBackgroundColor(ThemeColors.backgroundColor);
		radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
		radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		// Matches the current value of currentTab.
		updateTabHighlight(currentTab);
	}
	
    View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			// More opens the search fragment on top, then tells FragmentNavigator that this
			// fragment sits beneath it.
			if(v == backButton){
				goBack();
			}else if(v == moreButton){
	    		FragQingTingSearchMain mainPage = new FragQingTingSearchMain();
	    		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mainPage, true);
	    		FragmentNavigator.onFragmentAttached(getActivity(), FragQingTingFMMain.this);
			}
		}
    	
    };

	/**
	 * Relies on initView having assigned the buttons and radio group, and on initPTRBox having set
	 * vptrBox and vptrList.
	 */
	@Override
	public void bindSlots() {
    	moreButton.setOnClickListener(clickListener);
    	backButton.setOnClickListener(clickListener);
    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// onTabSelected runs first, so currentTab already holds the new index when the
				// matching child is re-checked below. This assumes the first two children of the
				// group are radioOne and radioTwo, in that order.
				onTabSelected(checkedId);
				//retain the select station.
				RadioButton rb = (RadioButton) radioGroup.getChildAt(currentTab);
				if (rb != null) {
					rb.setChecked(true);
				}
			}
		});
    	
    	// Both pull gestures are completed at once; this page never reloads from them.
    	vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}
		});
    	
    	vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, View itemView, int position, long id) {
				// The position indexes stationList directly, with no bounds check. Locked entries
				// are ignored, while the three fixed entries are always unlocked.
				if(currentTab == 0){ //station click
					Category item = (Category) stationList.get(position);
					
					if(item.locked)
						return;
					
					FragQingTingStationDetails sDetails = new FragQingTingStationDetails();
					sDetails.setStationInfo(item);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, sDetails, true);
					
				}else if(currentTab == 1){ //category click
					// Guards against categoryList being null, or shorter than the rows the adapter
					// still shows.
					if(categoryList == null || position >= categoryList.size())
						return;
					Section cate_item = (Section) categoryList.get(position);
					FragQingTingdianBoClassifyInfo details = new FragQingTingdianBoClassifyInfo();
					details.setCategriesItem(cate_item);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
				}
				// Reached after a detail fragment is added in either tab; locked or out-of-range
				// clicks return earlier.
				FragmentNavigator.onFragmentAttached(getActivity(), FragQingTingFMMain.this);
			}
		});
    	
    	
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);

       	moreButton = (Button) cview.findViewById(R.id.vmore);
       	titleView = (TextView) cview.findViewById(R.id.vtitle);
       	tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
       	tabhostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
    	moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);

   		radioOne.setText(ResourceUtils.getString("qingtingfm_Station"));
		radioTwo.setText(ResourceUtils.getString("qingtingfm_Favorite"));
		titleView.setText(ResourceUtils.getString("qingtingfm_QINGTINGFM"));
		initPTRBox(cview);
		setEmptyText(cview, ResourceUtils.getString("qingtingfm_NO_Result"));
		showEmptyView(false);
	}

	/**
	 * vptrList already exists because onCreateView runs before this. Each call installs a new
	 * adapter and requests a new token, which triggers a new station load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FmListAdapter adapter = createAdapter();
		vptrList.setAdapter(adapter);
		initSession();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreation. It is detached from its old parent
		// first, since Android rejects adding a view that already has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qingting_main, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup parent = (ViewGroup) cview.getParent();
				parent.removeView(cview);
			}
		}
        initView();
    	bindSlots();
		initUtils();
		return cview;
	}
	

 	@Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        // A hide message makes the handler re-post the active tab's cached list to the adapter.
        // The post is skipped if the list view was never built.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject objMenu = (MessageMenuObject)data;
            MessageMenuType type = objMenu.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            	if(handler == null)
            		return;
            	handler.post(new Runnable() {
					@Override
					public void run() {
						if (vptrList == null) return;
						if (currentTab == 0)
							updateList(0, stationList);
            		else if (currentTab == 1){
             			updateList(1, categoryList);
                	}
					}
				});
            }
        }
    }
	
 }
