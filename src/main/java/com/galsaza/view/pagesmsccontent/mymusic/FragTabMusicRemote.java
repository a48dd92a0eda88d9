/*
 * Lists UPnP media server devices and opens a detail fragment for the tapped device. initView
 * copies the devices from DeviceManager's ArrayAdapter into a MediaServerDeviceAdapter; when a
 * TYPE_MDS_CHANGED message arrives, the copy is rebuilt and posted to the main Handler. When
 * AppConfig.remoteEnabled is set, onCreate registers with MenuSlideModel and starts two RxJava
 * timers on the io scheduler that call refreshDevices on the UPnP manager. The resumed flag, set
 * in onResume and cleared in onPause and goBack, gates the 15-second poll; onDestroy disposes the
 * timers and unregisters.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.MediaServerDeviceAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.meta.Device;

public class FragTabMusicRemote extends FragTabLocBase {

	/**
	 * Inflated once and reused by later onCreateView calls.
	 */
	private View rootView;
	ListView deviceList;
	MediaServerDeviceAdapter deviceAdapter;
	Button moreButton;
	Button backButton;
	View headerView;
	String title = "";
	TextView titleView ;
	private ImageView selectLine = null;
	/**
	 * Lets observer callbacks push list changes to the thread that created the fragment.
	 */
	Handler handler = new Handler();

	/**
	 * Set in onCreate, which runs before onCreateView, so initView shows the title restored from
	 * the saved state.
	 */
	private boolean created = false;
	private Resources resources = null;
	private boolean resumed = false;
	/**
	 * When set, the back button calls goBack instead of the activity or back-stack handling.
	 */
	private boolean backToParent=false;

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(rootView, true);
		updateTheme();
	}

	// timer related
	CompositeDisposable disposables = new CompositeDisposable();

	// application,UI,check isVisible, devicemanager
	private static boolean isAppInForeground(Long n) {
		// The tick value is ignored; the parameter only lets these methods serve as Flowable
		// filters.
		return AppUtils.isAppForeground();
	}

	private static boolean isNetworkConnected(Long n) {
		// Only Wi-Fi counts as connected here.
		return NetworkUtils.isWifiConnected();
	}

	private static boolean isDeviceManagerAvailable(Long n) {
		// Checked before each refresh, because the refresh methods dereference upnpService.
		return WAApplication.instance.upnpService != null;
	}

	private static void refreshDevicesFromManager(Long n) {
		// Runs on an io-scheduler thread, not the main thread.
		WAApplication.instance.upnpService.getUpnpManager().refreshDevices();
	}

	private static boolean isAppInForegroundForPoll(Long n) {
		return AppUtils.isAppForeground();
	}

	private static boolean isNetworkConnectedForPoll(Long n) {
		return NetworkUtils.isWifiConnected();
	}

	private static boolean isDeviceManagerAvailableForPoll(Long n) {
		return WAApplication.instance.upnpService != null;
	}

	// how: onResume() sets resumed=true, onPause() sets resumed=false
	private boolean isVisibleAndResumed(Long n) {
		// isVisible() also requires the fragment to be added, not hidden and attached to a visible
		// view.
		return isVisible() && resumed;
	}

	private static void refreshDevicesPeriodic(Long n) {
		WAApplication.instance.upnpService.getUpnpManager().refreshDevices();
	}

	private void updateDeviceList(List<Device> list) {
		// Called through handler.post so that the adapter is changed on the handler's thread.
		deviceAdapter.setDevices(list);
	}

	private void updateTitle(boolean bLayout) {
		titleView.setText(title);
	} 

	private void updateTheme(){
		setEmptyViewColor(rootView, ThemeColors.titleTextColor);
	}
	
	@Override
	public void bindSlots() {
		// Only short taps are handled; long presses do nothing.
		deviceList.setLongClickable(false);
		bindListViewOnScrollListener(deviceList);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked in order: the backToParent flag, then an AlarmMusicSelectActivity host,
				// which is closed, and otherwise the parent fragment's back stack.
				if (backToParent)
				{
					goBack();
				}
				else if(getActivity()instanceof AlarmMusicSelectActivity)
					getActivity().finish();

				else{
					FragmentNavigator.popFragmentBackStack(getParentFragment());
				}

			}
		});
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Device> list = deviceAdapter.getDevices();
				// position indexes the adapter's current device list.
				Device device = list.get(position);
				FragTabMusicRemoteDetailsMultiX frag = new FragTabMusicRemoteDetailsMultiX();
				frag.setDevice(device);
				frag.setTitle(device.getDetails().getFriendlyName());
				// A nested fragment is replaced inside its parent; otherwise the detail fragment
				// is added to R.id.vfrag in the activity.
				if(getParentFragment()!=null)
					FragmentNavigator.replaceFragment(getParentFragment(),frag,true);
				else {
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragmentNavigator.onFragmentAttached(getActivity(),FragTabMusicRemote.this);
				}
			}
		});
	}

	@Override
	protected void goBack() {
		super.goBack();
		// Clearing resumed here stops the periodic poll as soon as the user goes back, without
		// waiting for onPause.
		resumed = false;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		selectLine = (ImageView) rootView.findViewById(R.id.tv_select_line);
		deviceList = (ListView) rootView.findViewById(R.id.vlist);
		headerView=rootView.findViewById(R.id.vheader);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		moreButton = (Button) rootView.findViewById(R.id.vmore);

		// INVISIBLE keeps the button's space in the header, unlike GONE.
		moreButton.setVisibility(View.INVISIBLE);
		ViewUtils.setup((ViewGroup)rootView);
		if (created) {
			updateTitle(true);
		}
		initPageView(rootView);
		selectLine.setVisibility(View.VISIBLE);

		deviceAdapter = new MediaServerDeviceAdapter(getActivity());
		deviceList.setAdapter(deviceAdapter);

		// The snapshot is taken once here; later changes arrive through update().
		ArrayAdapter deviceListAdapter = DeviceManager.getInstance().getDeviceAdapter();
		List<Device> list = new ArrayList<Device>();
        for (int i = 0; i < deviceListAdapter.getCount(); i++) {
        	Device device = (Device) deviceListAdapter.getItem(i);
        	list.add(device);
        }
		
		deviceAdapter.setDevices(list);
	}

	// five refreshes one second apart, then one every 15 seconds while visible
	public void startDeviceScanning() {
		// clear() disposes the existing subscriptions but keeps the container usable, so a second
		// call does not stack timers.
		disposables.clear();
		//디바이스 검색.
		disposables.add(
				Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS, Schedulers.io())
						.filter(n -> isAppInForeground(n))
						.filter(n -> isNetworkConnected(n))
						.filter(n -> isDeviceManagerAvailable(n))
						.subscribe(n -> refreshDevicesFromManager(n)));
		// The first tick comes at 15 seconds, then every 15 seconds; unlike the burst, it also
		// needs the fragment visible and resumed.
		disposables.add(
				Flowable.interval(15, 15, TimeUnit.SECONDS, Schedulers.io())
						.filter(n -> isAppInForegroundForPoll(n))
						.filter(n -> isNetworkConnectedForPoll(n))
						.filter(n -> isDeviceManagerAvailableForPoll(n))
						.filter(n -> isVisibleAndResumed(n))
						.subscribe(n -> refreshDevicesPeriodic(n)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		}
		else
		{
			if (rootView.getParent() != null)
			{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		
		initView();
		bindSlots();
		initUtils();

		return rootView;
	}

	@Override
	public void updateThemeWisound() {
		
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackToParent(boolean backToParent) {
		this.backToParent=backToParent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks that initView may show the title.
		created = true;
		if (savedInstanceState != null) {
			// The title is restored under the same key that onSaveInstanceState writes.
			this.title = savedInstanceState.getString("detailTitle");
		}
		// Observing and scanning happen only when AppConfig.remoteEnabled is set; onDestroy tests
		// the same flag to unregister.
		if(AppConfig.remoteEnabled){
			MenuSlideModel.getInstance().addObserver(this);
			startDeviceScanning();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Disposing also cancels any timer still running.
		if (!disposables.isDisposed()) {
			disposables.dispose();
		}
		if (AppConfig.remoteEnabled)
			MenuSlideModel.getInstance().deleteObserver(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("detailTitle", title);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// The base class handles the message first; with AppConfig.updatesSuppressed set, nothing
		// more happens.
		super.update(observable, data);
		if (AppConfig.updatesSuppressed){
			return;
		}
		if(data instanceof MessageMenuObject)
		{
			// LOAD DATA
			MessageMenuObject message = (MessageMenuObject) data;
			
			if(message.getType() == MessageMenuType.TYPE_MDS_CHANGED)
			{
				// The copy is built on the notifying thread and only the finished list is posted
				// to the handler.
				ArrayAdapter deviceListAdapter = DeviceManager.getInstance().getDeviceAdapter();
				List<Device> list = new ArrayList<Device>();
		        for (int i = 0; i < deviceListAdapter.getCount(); i++) {
		        	Device device = (Device) deviceListAdapter.getItem(i);
		        	list.add(device);
		        }
		        
		        // deviceAdapter stays null until initView runs, and notifications can arrive
		        // before that.
		        if(deviceAdapter!=null)
		        	handler.post(()->updateDeviceList(list));
			}
		}

	}

}
