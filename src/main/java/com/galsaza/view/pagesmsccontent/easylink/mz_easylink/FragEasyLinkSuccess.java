/*
 * Shows the final "connected" step of the device-adding flow. onCreateView inflates the layout
 * once and then runs initView, bindSlots and initUtils in that order. initView sets the header and
 * labels Next as "NEXT" or "Finish", and initUtils leads through applyState to a hint naming the
 * phone's current Wi-Fi SSID. The same test on the selected device's Name drives both that label
 * and onClickNext. A blank Name, or one equal to ssidName, sends the user to AliasSettingActivity
 * to name the device. Otherwise the activity is finished, and an Alexa-capable selectedDevice is
 * made current and opened in FragAmazonAlexaReadyInfo.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;
import logging.Logger2;

public class FragEasyLinkSuccess extends FragEasyLinkBackBase{
	View rootView;
	FrameLayout contentBox;
	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that created the
	 * fragment; refreshPlayerInfo's worker thread uses it to get its delayed work off that worker.
	 */
	private Handler handler = new Handler();
	private Button linkAddButton;
	private Button connSuccessButton;
	/**
	 * The first button restarts the flow in a fresh LinkDeviceAddActivity and finishes this one.
	 * The second swaps this fragment for FragEasyConnSuccess inside the same activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(v==linkAddButton){
				Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				startActivity(intent);
				getActivity().finish();				
			}else if(v==connSuccessButton){
				FragEasyConnSuccess f = new FragEasyConnSuccess();
				((LinkDeviceAddActivity)getActivity()).replaceFragment(f, true);
			}
		}
	};
	
	private void prepareLayout(){
		
	}
	
	/*
	 * The states of the view.
	 */
	private int stateSuccessCode = 0x41;
	private int stateAltCode = 0x42;
	/**
	 * Always yields stateSuccessCode, so applyState only ever takes the success branch.
	 */
	private int currentState(){
		return stateSuccessCode;
	}
	
	private void showSuccessHint(){
		
		// Looked up inside contentBox, so initView must assign contentBox before initUtils reaches
		// this method; onCreateView calls them in that order.
		View successHintView = contentBox.findViewById(R.id.vcontent_layout_modeA);
		successHintView.setVisibility(View.VISIBLE);
		TextView hintavalue = (TextView)(successHintView.findViewById(R.id.vezlink_success_hinta));
		// The localized string is used as a format pattern with one argument, the SSID returned by
		// NetworkUtils3.
		hintavalue.setText(String.format(ResourceUtils.getString("adddevice_Device_is_connected_to____successfully"),
				NetworkUtils3.getSsid()));
		hintavalue.setTextColor(Color.BLACK);
	}
	
	private void showAltState(){
		
	}
	
	private void applyState(){
		int state = currentState();
		if(state==stateSuccessCode){
			showSuccessHint();
		}else if(state == stateAltCode){
			showAltState();
		}
	}
	
	private void updateTheme(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in the field, so a later onCreateView reuses it and runs every
		// init step again on the same views.
		if(rootView==null)rootView = inflater.inflate(R.layout.frag_link_success, null);
		prepareLayout();
		initView();
		bindSlots();
		initUtils();
		
		bindSlots4StepPrevNext(rootView);
		return rootView;
	}
	
	/**
	 * Starts a background-priority thread whose work is to queue two delayed runnables on handler.
	 * The three player broadcasts go out after 10 ms and the right-fragment observers are notified
	 * after 180 ms. The thread also checks MenuSlideModel's uuid-changed flag and, if it is set,
	 * fires the placeholder update from that worker thread. The activity is captured before the
	 * thread starts, and clickAmazon checks it for null before calling this.
	 */
	private void refreshPlayerInfo(DeviceItem deviceItem)
	{
		final MusicContentPagersActivity activity  = ActivityStack.getInstance().getMusicContentActivity();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						activity.sendBroadcast(new Intent("play status update"));
						activity.sendBroadcast(new Intent("album info update "));
						activity.sendBroadcast(new Intent("album cover update "));
					}
				}, 10);
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RightFragObservable.getInstance().notifyChanged();
					}
				}, 180);
				
				if(MenuSlideModel.getInstance().isUuidChanged()){
					MenuSlideModel.getInstance().notifyLoadPlaceholderUpdate();
				}
			}
		}).start();
	}
	
	/**
	 * Leaves global state untouched if there is no music activity or no DeviceService for the
	 * device uuid. Otherwise it makes the device the application's current device and provider and
	 * records its uuid in MenuSlideModel. It then resets the music activity to show
	 * FragAmazonAlexaReadyInfo in R.id.vfrag, with the left page shown and the ct page hidden.
	 */
	private void clickAmazon(DeviceItem deviceItem)
	{
		MusicContentPagersActivity activity  = ActivityStack.getInstance().getMusicContentActivity();
		if(activity == null){
			return;
		}
		
		DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem
				.uuid);
		if(deviceService == null)
		{
			return;
		}
		WAApplication.instance.setServiceProvider(deviceService);
		WAApplication.instance.currentDevice = deviceItem;
		WAApplication.instance.currentName = deviceItem.uuid;
		MenuSlideModel.getInstance().setUuid(deviceItem.uuid);
		// Clearing the flag here means the isUuidChanged check in refreshPlayerInfo reads false
		// unless the flag is set again before its thread runs.
		MenuSlideModel.getInstance().setUuidChanged(false);
		activity.popAllFragments();
		FragAmazonAlexaReadyInfo f = new FragAmazonAlexaReadyInfo();
		DataInfo dataInfo = new DataInfo();
		dataInfo.deviceItem = WAApplication.instance.currentDevice;
		dataInfo.frameId = R.id.vfrag;
		FragmentNavigator.replaceFragment(activity, R.id.vfrag, f, false);
		activity.showLeftPage(true);
		activity.setCtPageVisible(false);
		
		refreshPlayerInfo(deviceItem);
	}
	
	public void bindSlots() {
		if(linkAddButton!=null && connSuccessButton!=null){
			linkAddButton.setOnClickListener(clickListener);
			connSuccessButton.setOnClickListener(clickListener);
		}
	}

	
	public void initView() {
		contentBox = (FrameLayout)rootView.findViewById(R.id.vezlink_success_box);
		DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
		// A Name that is empty after trimming, or equal to ssidName, gets "NEXT" because
		// onClickNext will open the alias screen. Any other Name gets "Finish".
		if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
			setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
		}else{
			setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
		}
		setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connected").toUpperCase());
		showPrevViewInVisible(rootView, false);
		showHeaderTitleView(rootView, true);
	}

	public void initUtils() {
		applyState();
		updateTheme();
	}
	
	@Override
	public void onClickNext() {
		super.onClickNext();
		DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
		if (deviceItem != null) {
			// The inverse of the label test in initView: the device already has its own name.
			if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
				ActivityStack.getInstance().finishActivity(getActivity());		
				// From here the Alexa check uses the application's selectedDevice, not the
				// activity's selected device.
				deviceItem = WAApplication.instance.selectedDevice;
				if (deviceItem == null) {
					return;
				}
				Logger2.error("AMAZON-ALEXA", "deviceItem.Name: "+deviceItem.Name+"   "+deviceItem.devStatus.alexa_ver);
				if(deviceItem.devStatus.isSupportAmazonAlexa())
				{
					clickAmazon(deviceItem);							
				}
			}else{
				// The device is wrapped with the "upnp" tag and handed over through
				// AliasSettingActivity's static field, not the intent; the extra only marks the
				// origin.
				DeviceWFUPItem setupDev = new DeviceWFUPItem("upnp", deviceItem);
				AliasSettingActivity.currentDevice = setupDev;
				Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
				intent.putExtra("fromWPS", "fromWPS");
				startActivity(intent);
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onClickPrev() {
		super.onClickPrev();
	}

}
