/*
 * Collects the Wi-Fi password for the network the phone is on. The raw SSID from NetworkUtils3 is
 * kept in the ssid field and used as the key into PasswordStore, so a password saved here is
 * filled back in the next time the same network is shown. While the fragment is resumed, a
 * receiver for Wi-Fi state changes refreshes the SSID and password when Wi-Fi turns on. Next saves
 * the typed text under the SSID and moves to the WPS step; Prev closes the activity if devices are
 * already known, else goes back to the search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkPwd extends FragEasyNewLinkBackBase {

	private View rootView = null;
	private ToggleButton showPasswordToggle = null;
	private EditText passwordEdit = null;
	private ImageView iconView = null;
	private TextView routerHintText = null;
	private TextView ssidText = null;
	private TextView passwordHintText = null;
	private Resources resources = null;
	/**
	 * Raw SSID as WifiInfo reports it, shared by initView, the receiver and onClickNext; while it
	 * is null, Next does not advance.
	 */
	private String ssid = null;
	private PasswordStore passwordStore = null;
	private IntentFilter wifiStateFilter;

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			// A missing extra yields 0, which is WIFI_STATE_DISABLING, so it is ignored like every
			// state but ENABLED.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo info = NetworkUtils3.getWifiInfo();
				if (info == null) {
					return;
				}
				// Overwrites the shared field, so a later Next saves the password under the newly
				// joined network.
				ssid = info.getSSID();
				if (ssid == null) {
					return;
				}
				String password = passwordStore.getPassword(ssid);
				// Replaces whatever the user had typed with the stored value for this network.
				passwordEdit.setText(password);
				
				// Quotes are stripped only for display; the lookup above uses the raw SSID so keys
				// match those saved in onClickNext.
				String strippedSsidName = NetworkUtils3.stripQuotes(ssid);
				ssidText.setText(strippedSsidName);
			}
		}
	};

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void bindSlots() {
		showPasswordToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						hideKeyboard();
						if (isChecked) {
							// Switches between visible and masked password input; focus is then
							// requested and the caret put at the end, e.g. index 6 for a
							// six-character password.
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						passwordEdit.requestFocus();
						passwordEdit.setSelection(passwordEdit.getText()
								.toString().length());
					}
				});
	}

	public void initUtils() {
		updateTheme();
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		routerHintText = (TextView) rootView.findViewById(R.id.vtxt0);
		ssidText = (TextView) rootView.findViewById(R.id.vtxt1);
		passwordHintText = (TextView) rootView.findViewById(R.id.vtxt2);
		passwordEdit = (EditText) rootView.findViewById(R.id.vedit1);
		showPasswordToggle = (ToggleButton) rootView
				.findViewById(R.id.vtoggle1);
		iconView = (ImageView) rootView.findViewById(R.id.vimg1);
		// routerHintText and passwordHintText are null-checked and skipped if the layout lacks
		// them, while passwordEdit and ssidText are used directly.
		if (routerHintText != null) {
			routerHintText.setText(ResourceUtils.getString("dev_curr_hint_router") + "  ");
		}
		passwordEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
		if (passwordHintText != null) {
			passwordHintText.setText(ResourceUtils.getString("deviceflow_passwordinput_005"));
		}
		this.setPrevTitle(rootView, ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_BACK")));
		this.setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
		this.setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Info").toUpperCase());

		WifiInfo info = NetworkUtils3.getWifiInfo();
		// If no WifiInfo is available, ssid keeps any value from an earlier onCreateView of this
		// instance.
		if (info != null) {
			ssid = info.getSSID();
		}
		
		if (ssid != null) {
			String ssidPassword = passwordStore.getPassword(ssid);
			passwordEdit.setText(ssidPassword);
			
			String strippedSsidName = WAApplication.stripQuotes(ssid);
			ssidText.setText(strippedSsidName);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClickNext() {
		super.onClickNext();
		String password = passwordEdit.getText().toString();
		if (ssid!=null) {
			// An empty field is saved as well, replacing any stored password for this SSID.
			passwordStore.savePassword(ssid, password);
			((LinkDeviceAddActivity) getActivity()).setCurrentSsid(password);
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
		}
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// getActivity() is null once the fragment is detached, so nothing more is done then.
		if (this.getActivity() == null){
			return;
		}
		// With devices already known, the whole add flow is closed instead of returning to the
		// search step.
		if (UpnpDeviceManager.getInstance().hasDevices()) {
			getActivity().finish();
		} else {
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SEARCH);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Created here because onCreate runs before onCreateView and onResume, where initView and
		// the receiver read it.
		passwordStore = new PasswordStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.frag_new_link_password, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		initView();
		bindSlots();
		initUtils();
		this.bindSlots4StepPrevNext(rootView);
		this.showHeaderTitleView(rootView, true);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration in onResume, so the receiver only runs while this step is in
		// the foreground.
		getActivity().unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On Android 14 or later the overload with an explicit RECEIVER_EXPORTED flag is used;
		// older versions use the two-argument form.
		if (AndroidVersion.instance.isAndroid14OrLater()) {
			getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
		}
	}

	public void updateTheme() {
	}

}
