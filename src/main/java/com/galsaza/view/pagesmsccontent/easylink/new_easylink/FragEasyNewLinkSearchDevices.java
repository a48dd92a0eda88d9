/*
 * Runs the device-search step of the setup flow. While the fragment is resumed, a SearchThread
 * wakes every second, reads the number of master devices from UpnpDeviceManager and posts the
 * result to dotsHandler, which also animates dots after the searching label. Found devices are
 * shown as a count and close the activity from the third poll that sees any; with none, the add
 * button and status hint appear from the sixth empty poll. Custom wifi broadcasts switch the views
 * between connected and disconnected layouts; that receiver lives from onCreate to onDestroy,
 * while the thread is stopped in onPause and a new one started on each resume.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.atomic.AtomicInteger;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkSearchDevices extends FragEasyNewLinkBackBase {

	private View rootView = null;
	private TextView titleText = null;
	private TextView searchHintText = null;
	private TextView statusHintText = null;
	private Button addDeviceButton = null;
	private String searchingLabel = null;
	private Button wifiSettingsButton;
	AnimationDrawable loadingAnimation = null;
	private ImageView searchIcon = null;
	private Resources resources = null;
	private TextView searchResultsText;
	/**
	 * Null while paused; onResume starts a fresh thread, so its poll counters restart at zero each
	 * time.
	 */
	private SearchThread searchThread;

	// Cycles the trailing dots of the search hint every 500 ms.
	private Handler dotsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the number of dots to show, 0 to 5.
			int what = msg.what;
			switch (what) {
			case 0:
				searchHintText.setText(searchingLabel);
				break;
			case 1:
				searchHintText.setText(searchingLabel + " .");
				break;
			case 2:
				searchHintText.setText(searchingLabel + " ..");
				break;
			case 3:
				searchHintText.setText(searchingLabel + " ...");
				break;
			case 4:
				searchHintText.setText(searchingLabel + " ....");
				break;
			case 5:
				searchHintText.setText(searchingLabel + " .....");
				break;
			}
			what++;
			// Each message schedules exactly one successor 500 ms later, wrapping after five dots:
			// what 5 becomes 6, which is sent as 0, so a single chain cycles until onDestroyView
			// removes it.
			sendEmptyMessageDelayed(what >= 6 ? 0 : what, 500);
		}
	};
	/**
	 * Guards against registering twice and against unregistering a receiver that was never added.
	 */
	private boolean receiverRegistered = false;

	private void afterInitView() {
	}

	private void registerWifiReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			// These are app-defined actions rather than system ones, so only broadcasts sent with
			// these exact strings reach wifiConnectionReceiver.
			filter.addAction("wifi  connected");
			filter.addAction("wifi disconnected");
			if (AndroidVersion.instance.isAndroid14OrLater()) {
				getActivity().registerReceiver(wifiConnectionReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				getActivity().registerReceiver(wifiConnectionReceiver, filter);
			}
			receiverRegistered = true;
		}
	}

	public void bindSlots() {
		// The base prev/next wiring is done here, whereas the other two steps call it from
		// onCreateView.
		this.bindSlots4StepPrevNext(rootView);
		addDeviceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity())
						.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
			}
		});

		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiIntent);
			}
		});
	}

	private int getDeviceCount() {
		// Counts only master devices; it is called from the search thread on every poll.
		int deviceCount = UpnpDeviceManager.getInstance().getMasterDeviceItems().size();
		return deviceCount;
	}

	public void initUtils() {
		updateTheme();
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_title);
		searchHintText = (TextView) rootView.findViewById(R.id.txt_search_hint);
		statusHintText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
		statusHintText.setVisibility(View.VISIBLE);
		addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
		searchResultsText = (TextView) rootView.findViewById(R.id.txt_search_results);
		wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		if (titleText != null) {
			titleText.setText(ResourceUtils.getString("title_dev_add"));
		}
		if (addDeviceButton != null) {
			addDeviceButton.setText(ResourceUtils.getString("adddevice_Add_Device"));
		}
		wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
		searchingLabel = ResourceUtils.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
		WifiInfo info = NetworkUtils3.getWifiInfo();
		// Stays empty when there is no WifiInfo, and is checked again below before quotes are
		// stripped.
		String ssid = "";
		if (info != null) {
			ssid = info.getSSID();
		}
		
		String strippedSSID = "";
		if (ssid != null) {
			strippedSSID = WAApplication.stripQuotes(ssid);
		}
		String statusHint = ResourceUtils.getString("adddevice_Please_make_sure_your_device_is_powered_up")
				+ "."
				+ ResourceUtils.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");


		// The joined resource text is used as a format string; the stripped SSID fills its
		// placeholder, or an empty string when no SSID is known.
		statusHint = String.format(statusHint, strippedSSID);

		statusHintText.setText(statusHint);
		// The dot animation starts only when a network is connected.
		if (!NetworkUtils3.isNetworkDisconnected()) {
			dotsHandler.sendEmptyMessage(0);
		}
		afterInitView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerWifiReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_new_link_add, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterWifiReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dotsHandler != null) {
			// Dropping queued messages stops the dot chain and any pending result posts, so a
			// recreated view does not run a second chain alongside the first.
			dotsHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (searchThread == null) {
			searchThread = new SearchThread();
			searchThread.start();
		}
		// setSearchViewsVisible always hides the settings button, so when disconnected it is made
		// visible again right after that call.
		if (NetworkUtils3.isNetworkDisconnected()) {
			updateSearchState(false);
			setSearchViewsVisible(false);
			wifiSettingsButton.setVisibility(View.VISIBLE);
		} else {
			updateSearchState(true);
			setSearchViewsVisible(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (searchThread != null) {
			// stopSearch only clears the flag; the loop exits after its current one-second sleep,
			// so one more result may still be posted.
			searchThread.stopSearch();
			searchThread = null;
		}
	}

	private void setSearchViewsVisible(boolean visible) {
		if (addDeviceButton != null && statusHintText != null
				&& wifiSettingsButton != null) {
			if (visible) {
				addDeviceButton.setVisibility(View.VISIBLE);
				statusHintText.setVisibility(View.VISIBLE);
			} else {
				addDeviceButton.setVisibility(View.INVISIBLE);
				statusHintText.setVisibility(View.INVISIBLE);
			}
			wifiSettingsButton.setVisibility(View.INVISIBLE);
		}
	}

	private void updateFoundCount(final int deviceCount,
			final boolean timedOut) {
		// Posting through dotsHandler moves the view updates off the search thread onto the
		// handler's looper thread.
		dotsHandler.post(new Runnable() {

			@Override
			public void run() {
				if (deviceCount > 0) {
					String fmt = ResourceUtils.getString("adddevice_Found____devices");
					// Singular text for exactly one device, plural otherwise, e.g. 3 fills the
					// plural format with 3.
					if (deviceCount == 1) {
						fmt = ResourceUtils.getString("adddevice_Found____device");
					}
					searchResultsText.setText(String.format(fmt, deviceCount));
					searchResultsText.setVisibility(View.VISIBLE);
					// shouldFinish counts its own calls, so with devices present the activity is
					// closed on the third such poll, roughly three seconds in.
					if (searchThread != null && searchThread.shouldFinish()) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
					if (timedOut) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				} else {
					if (searchThread != null) {
						// Empty results reveal the add views only from the sixth empty poll,
						// giving discovery about six seconds first; this counter is not reset when
						// devices briefly appear.
						if (searchThread.shouldShowNoDevices()) {
							searchResultsText.setText("");
							searchResultsText.setVisibility(View.INVISIBLE);
							setSearchViewsVisible(true);
						}
					} else {
						searchResultsText.setText("");
						searchResultsText.setVisibility(View.INVISIBLE);
					}
					if (timedOut) {
						setSearchViewsVisible(true);
					}
				}
			}
		});

	}

	private void unregisterWifiReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(wifiConnectionReceiver);
		}
	}

	public void updateTheme() {
		if (rootView == null) {
			return;
		}
		// Falls back to a plain white background when no themed drawable is found.
		Drawable tmpDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
		if (tmpDrawable != null){
			rootView.setBackgroundDrawable(tmpDrawable);
		} else {
			rootView.setBackgroundColor(Color.WHITE);
		}
	}

	class SearchThread extends Thread {

		private volatile boolean running = true;
		/**
		 * Reset on every poll while disconnected, so the elapsed time counts only connected time.
		 */
		private long lastSeenTime = 0;
		/**
		 * With the limit at Long.MAX_VALUE, the timeout branch fires only once connected time
		 * reaches that value.
		 */
		private long timeoutMillis = Long.MAX_VALUE;
		private long currentTime = 0;
		private AtomicInteger finishCounter = new AtomicInteger(0);
		private AtomicInteger noDeviceCounter = new AtomicInteger(0);

		private void runSearchLoop() {
			lastSeenTime = System.currentTimeMillis();
			do {
				try {
					// Interruption is only logged; the loop goes on and rechecks running.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (NetworkUtils3.isNetworkDisconnected()) {
					lastSeenTime = System.currentTimeMillis();
				} else {
					currentTime = System.currentTimeMillis();
					long delta = currentTime - lastSeenTime;
					if (delta >= timeoutMillis) {
						int deviceCount = getDeviceCount();
						updateFoundCount(deviceCount, true);
						running = false;
						break;
					} else {
						int deviceCount = getDeviceCount();
						updateFoundCount(deviceCount, false);
					}
				}
			} while (running);
		}

		public boolean shouldFinish() {
			// getAndAdd returns the previous count, so successive calls return false, false, then
			// true from the third call on.
			int ct = finishCounter.getAndAdd(1);
			return ct >= 2;
		}

		public boolean shouldShowNoDevices() {
			// Same scheme with a threshold of 5: true from the sixth call on.
			int ct = noDeviceCounter.getAndAdd(1);
			return ct >= 5;
		}

		public void stopSearch() {
			running = false;
		}

		@Override
		public void run() {
			super.run();
			runSearchLoop();
		}
	}

	BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			// Connected shows the search views; disconnected hides them and then shows the
			// settings button, which setSearchViewsVisible would otherwise leave hidden.
			if (action.equals("wifi  connected")) {
				updateSearchState(true);
				setSearchViewsVisible(true);
			}
			else if (action.equals("wifi disconnected")) {
				setSearchViewsVisible(false);
				if (wifiSettingsButton != null) {
					wifiSettingsButton.setVisibility(View.VISIBLE);
				}
				
				updateSearchState(false);
			}
		}
	};

	private void updateSearchState(boolean state) {
	}

}
