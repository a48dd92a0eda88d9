/*
 * Drives one step of a direct device-join setup, where the user joins the device's own Wi-Fi
 * network in system settings and then returns to the app. onCreateView builds the view once
 * through initView, bindSlots and initUtils. Each onResume re-checks location state and swaps
 * between a location prompt and the Wi-Fi instructions. When the phone is on the device's access
 * point, onResume records a DeviceItem for it and calls onClickNext. That starts a worker thread
 * that polls UpnpDeviceManager for a device with that SSID, opening FragFabriqDirectStep3 on a
 * match or showing a failure tip after about 30 seconds.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.List;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

public class FragFabriqDirectStep2 extends FragDirectLinkBase{
	
	private View rootView = null;
	
	private ImageView headerImage = null;
	private Button gpsButton = null;
	private Button wifiSettingsButton = null;
	private Button prevButton = null;
	private TextView titleText = null;
	private View selectView = null;
	private View gpsView = null;

	TextView label1 = null;
	TextView label2 = null;
	ImageView ssidHintImage = null;

	private TextView cancelText = null;

	private TextView helpText = null;

	private Resources resources = null;

	/**
	 * Shows exactly one of the location panel and the selection panel, reading the inherited
	 * checkInstallPermission result as whether location is on, and sets the header title to match;
	 * onResume uses the returned flag to decide whether a missing device connection earns a tip.
	 */
	private boolean updateGpsState() {
		boolean gpsEnabled = checkInstallPermission(getActivity());
		if (gpsEnabled) {
			gpsView.setVisibility(View.INVISIBLE);
			selectView.setVisibility(View.VISIBLE);
			String title = ResourceUtils.getString("adddevice_setup").toUpperCase();
			setHeaderTitle(rootView, title);
		} else {
			gpsView.setVisibility(View.VISIBLE);
			selectView.setVisibility(View.INVISIBLE);
			setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Turn_on_GPS"));
		}
		return gpsEnabled;
	}

	// Skips the "connect your device" tip on the first resume
	private boolean firstCheck = true;

	private void updateTheme(){
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_2of4");

		// When the named drawable is not found, the image stays as the layout set it and only its
		// background is made transparent.
		if (d != null) {
			headerImage.setImageDrawable(d);
		} else {
			headerImage.setBackgroundColor(resources.getColor(R.color.transparent));
		}
		
		setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
	}
	
	
	/**
	 * gpsButton and helpText are null-checked so a layout without them still binds, while
	 * prevButton, wifiSettingsButton and cancelText must exist in the layout.
	 */
	public void bindSlots() {
		if(gpsButton!=null) {
			gpsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returning from the system location settings triggers onResume, which re-runs
					// updateGpsState and updates the panels.
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			});

		}
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(settingsIntent);
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateBackStep();
			}
		});
		
		if (helpText != null) {
			helpText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragFabriqDirectSetup fabriqDirectSetup = new FragFabriqDirectSetup();
					// Pushes the setup help page into the activity's vlink_add_frame container.
					FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fabriqDirectSetup, true);
				}
			});
		}
	}

	public void initUtils() {
		updateTheme();
	}

	public void initView() {
		gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
		selectView = rootView.findViewById(R.id.ll_select);
		gpsView = rootView.findViewById(R.id.rl_gps);

		prevButton = (Button)rootView.findViewById(R.id.veasy_link_prev);
		titleText = (TextView)rootView.findViewById(R.id.vtxt_title);

		headerImage = (ImageView) rootView.findViewById(R.id.vimg1);

		label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
		label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
		ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
		wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
		helpText = (TextView) rootView.findViewById(R.id.txt_help);
		// The match on "Zentalia" ignores case. deviceHeader is used as a regex replacement, so a
		// '$' or '\' in it is read as a group reference or escape.
		String helpStr = ResourceUtils.getString("adddevice_Could_not_find_Zentalia_XXXX_").replaceAll("(?i)Linkplay", deviceHeader);
		helpText.setText(helpStr);

		if (gpsButton != null) {
			gpsButton.setText(ResourceUtils.getString("adddevice_Settings"));
		}
		wifiSettingsButton.setText(ResourceUtils.getString("Settings"));
		cancelText.setText(ResourceUtils.getString("Cancel Setup"));
		titleText.setText(ResourceUtils.getString("SETUP"));

		// goToWifiHint is a format string from the base class, and deviceHeader fills its
		// placeholder, so a hint with one %s ends up naming the device header.
		String s = String.format(goToWifiHint, deviceHeader);
		label1.setText(s);
		label2.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
		ssidHintImage.setImageDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, directConnectHint));
		setHeaderTitle(rootView, ResourceUtils.getString("adddevice_setup").toUpperCase());

		// Next stays hidden because this step advances by itself from onResume; Prev is shown when
		// AppConfig.showLinkPrev is set, and otherwise only when the flow was not entered from the
		// link loader.
		showNextViewInVisible(rootView, false);
		showPrevViewInVisible(rootView, false);
		if (AppConfig.showLinkPrev) {
			showPrevViewInVisible(rootView, true);
		} else {
			if (LinkDeviceAddActivity.fromLinkLoader) {
				showPrevViewInVisible(rootView, false);
			} else {
				showPrevViewInVisible(rootView, true);
			}
		}

	}

	@Override
	public void onClickNext() {
		// A new waiter thread is started on each call.
		super.onClickNext();
		(new DeviceOnlineWaiter()).start();
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
	}

	// Polls the device list until the device joined through the direct link shows up, or times out
	class DeviceOnlineWaiter extends Thread {
		/**
		 * remainingTimeout and pollInterval are in milliseconds, so 30000 / 2000 gives 15 sleeps
		 * at most; finished ends the loop on success or timeout.
		 */
		boolean finished = false;
		int remainingTimeout = 30000;
		int pollInterval = 2000;

		@Override
		public void run() {
			super.run();

			// The loading view is shown from this worker thread and dismissed on both the timeout
			// and the match path.
			showLoadingView();
			while (!finished) {
				try {
					// An interrupted sleep is only logged, and the interval is still subtracted,
					// so the timeout keeps running down.
					Thread.sleep(pollInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The timeout is checked before the device list, so with 30000 and 2000 the list
				// is checked 14 times, at 2 s through 28 s, and the 15th sleep ends in failure at
				// 30 s.
				remainingTimeout -= pollInterval;
				if (remainingTimeout <= 0) {
					finished = true;
					dismissLoadingView();
					String fail = ResourceUtils.getString("adddevice_Fail");
					WAApplication.instance.showDialogTip(getActivity(), true, fail);
					Logger2.e("DIRECT-LINK", " FragFabriqDirectStep2  speaker is not online");
					break;
				}

				List<DeviceItem> deviceItems = UpnpDeviceManager.getInstance().getDeviceItems();
				for (final DeviceItem item : deviceItems) {
					String currentName = WAApplication.stripQuotes(item.ssidName);
					// Compares the unquoted device SSID with savedPassword, which onResume set to
					// the SSID of the access point the phone joined.
					if (currentName.equals(LinkDeviceAddActivity.savedPassword)) {
						WAApplication.instance.selectedDevice = item;
						// Stops without navigating if the fragment is no longer attached to an
						// activity.
						if (getActivity() == null) return;
						// Gives this worker thread its own Looper for the calls below; quitSafely
						// followed by loop runs the messages already queued on it and then
						// returns, after which the loop exits.
						Looper.prepare();
						dismissLoadingView();
						FragFabriqDirectStep3 frag = new FragFabriqDirectStep3();
						((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
						Looper.myLooper().quitSafely();
						Looper.loop();
						finished = true;
						break;
					}
				}
				
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resources are fetched on every call, but the view is inflated and wired only once and
		// then reused when the fragment's view is recreated.
		resources = WAApplication.instance.getResources();

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step2, null);
			initView();
			bindSlots();
			initUtils();
		}

		return rootView;
	}

	@Override
	protected boolean isTranslateHeaderMenuEnabled(){
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, including the return from the Wi-Fi or location settings opened by
		// this step's buttons.
		boolean checkGpsEnabled = updateGpsState();

		{
			Logger2.e("DIRECT-LINK", " FragFabriqDirectStep2  direct link started, currNetwork: "
				+ WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID()));

			if (NetworkUtils3.isConnectedToDeviceAp()) {
				Logger2.e("DIRECT-LINK", " FragFabriqDirectStep2  is wiimu wifi");
				// Builds the selected device from the connection itself: the gateway IP becomes
				// the device IP and the unquoted SSID becomes both ssidName and Name.
				WAApplication.instance.selectedDevice = new DeviceItem();
				WAApplication.instance.selectedDevice.IP = NetworkUtils2.getGatewayIp(getActivity());
				String ss1 = NetworkUtils3.getWifiInfo().getSSID();
				String ssid = WAApplication.stripQuotes(ss1);
				WAApplication.instance.selectedDevice.ssidName = ssid;
				WAApplication.instance.selectedDevice.Name = ssid;

				// Both saved values are set to the SSID, which is what the waiter later compares
				// each device's ssidName against.
				LinkDeviceAddActivity.savedPassword = ssid;
				LinkDeviceAddActivity.savedSsid = ssid;

				onClickNext();
			} else if (checkGpsEnabled){
				Logger2.e("DIRECT-LINK", " FragFabriqDirectStep2  is not wiimu wifi");
				// On the first resume with location on but no device connection, no tip is shown;
				// later resumes, such as returning from settings still on another network, show a
				// tip ending with deviceTitle.
				if (firstCheck) {
					firstCheck = false;
				} else {
					String tipMsg = ResourceUtils.getString("adddevice_Please_connect_your_new_");
					tipMsg += deviceTitle;
					WAApplication.instance.showDialogTip(getActivity(), true, tipMsg);
				}
			} else {
				Logger2.e("DIRECT-LINK", " FragFabriqDirectStep2  GPS location is off");
			}
		}
	}
	
}
