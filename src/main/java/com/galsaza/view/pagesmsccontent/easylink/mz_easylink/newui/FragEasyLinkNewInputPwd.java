/*
 * Collects the Wi-Fi password for the phone's current network during device setup and moves the
 * flow on to the WPS step. onCreate prepares a Wi-Fi state filter and a password store, and starts
 * observing UPnP. onCreateView inflates the layout once and runs initView, bindSlots and initUtils
 * in that order. The Wi-Fi receiver is registered in onResume and removed in onPause, so state
 * changes update the page only while it is resumed. onResume also rechecks permission and switches
 * between the password form and a GPS prompt. A static SmartLinkManager is replaced in initView
 * and released in onDestroy, so the field holds at most one instance.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.UpnpManager;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

public class FragEasyLinkNewInputPwd extends FragEasyLinkBackBase implements Observer {
	/**
	 * Shared across instances. initView releases any previous manager before creating a new one,
	 * and onDestroy releases the manager and clears the field.
	 */
	public static SmartLinkManager smartLinkClient;

	private View rootView = null;

	private TextView wifiNameText = null;

	private TextView hintText = null;

	private TextView connectText = null;

	private EditText passwordEdit = null;

	private ToggleButton pwdShowerToggle = null;

	/**
	 * Holds the SSID exactly as WifiInfo returns it, which is also the key for saved passwords. It
	 * keeps its last value when no WifiInfo is available.
	 */
	private String wifiSsid = null;

	private IntentFilter wifiFilter;

	/**
	 * Saves and restores passwords per SSID. It is created in onCreate, so it already exists when
	 * initView calls updateWifiInfo.
	 */
	private PasswordStore deviceLinker = null;

	private View selectView;
	private View gpsView;
	private Button gpsButton;
	private TextView gpsHintText;

	/**
	 * Enables the Next control only while Wi-Fi is on, and refreshes the SSID and password when
	 * Wi-Fi comes back.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			// A missing extra reads as 0, which is WifiManager.WIFI_STATE_DISABLING. Like the
			// other transitional states it falls to default and changes nothing.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED: {
				if (connectText.isEnabled())
					connectText.setEnabled(false);
			}
				break;
			case WifiManager.WIFI_STATE_ENABLED: {
				if (!connectText.isEnabled()) {
					connectText.setEnabled(true);
				}
				updateWifiInfo();
			}
				break;
			default:
				break;
			}
		}
	};

	public FragEasyLinkNewInputPwd() {

	}

	/**
	 * Uses the base-class permission check to pick the visible panel. If the check passes, the
	 * password panel shows with the ENTER PASSWORD header; otherwise the GPS panel shows with an
	 * upper-cased "Turn on GPS" header. INVISIBLE keeps the hidden panel's space in the layout.
	 */
	private boolean checkGpsState() {
		boolean enable = checkInstallPermission(getActivity());
		if (enable) {
			if (gpsView != null) {
				gpsView.setVisibility(View.INVISIBLE);
			}
			if (selectView != null) {
				selectView.setVisibility(View.VISIBLE);
			}
			setHeaderTitle(rootView, ResourceUtils.getString("adddevice_ENTER_PASSWORD"));
		} else {
			if (gpsView != null) {
				gpsView.setVisibility(View.VISIBLE);
			}
			if (selectView != null) {
				selectView.setVisibility(View.INVISIBLE);
			}
			setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Turn_on_GPS").toUpperCase());
		}

		return enable;
	}

	private void prepareUtils() {

	}

	/**
	 * Reads the current network, looks up any password stored for it and prefills the field.
	 */
	private void updateWifiInfo() {
		WifiInfo info = NetworkUtils3.getWifiInfo();
		if (info != null) {
			wifiSsid = info.getSSID();
		}

		if (wifiSsid != null) {
			String str = deviceLinker.getPassword(wifiSsid);
			passwordEdit.setText(str);
			// For a stored password "abc", len is 3 and the cursor lands after the last character.
			if (str != null) {
				int len = str == null ? 0 : str.isEmpty() ? 0 : str.length();
				passwordEdit.setSelection(len);
			}

			WAApplication app = WAApplication.instance;
			// getSSID usually wraps the name in double quotes. The quotes are stripped only for
			// display, while stored passwords stay keyed by the quoted form.
			String ns = WAApplication.stripQuotes(wifiSsid);
			wifiNameText.setText(ResourceUtils.getString("adddevice_Wi_Fi_") + " " + ns);
		}
	}

	/**
	 * Hides the soft keyboard attached to passwordEdit's window. HIDE_NOT_ALWAYS leaves it open if
	 * it was shown with SHOW_FORCED.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void bindSlots() {
		connectText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();

				// The typed text is saved under the current SSID before moving on, so coming back
				// to this step prefills it; when no SSID is known, nothing is saved. The same text
				// is then passed to setCurrentSsid.
				String ssidpwd = passwordEdit.getText().toString();
				if (wifiSsid != null) {
					deviceLinker.savePassword(wifiSsid, ssidpwd);
				}
				((LinkDeviceAddActivity) getActivity()).setCurrentSsid(ssidpwd);

				// WPS配置Wi-Fi
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
			}
		});
		if (gpsButton != null) {
			gpsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the system location settings. onResume runs checkGpsState again when
					// the user returns.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
		}
		if (pwdShowerToggle != null) {
			pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton src, boolean visible) {
					hideKeyboard();
					// Changing the input type shows or masks the characters. Focus and the cursor
					// are then restored, so a 10-character password gets setSelection(10).
					if (visible) {
						passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
								| EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
								| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
					}
					passwordEdit.requestFocus();
					passwordEdit.setSelection(passwordEdit.getText().toString().length());
				}
			});
		}
	}

	/**
	 * prepareUtils is empty, so this only applies the theme. It must follow initView because
	 * updateTheme uses the view fields.
	 */
	public void initUtils() {
		prepareUtils();
		updateTheme();
	}

	public void initView() {
		pwdShowerToggle = ((ToggleButton) rootView.findViewById(R.id.pwd_shower));
		wifiNameText = ((TextView) rootView.findViewById(R.id.vtxt_wifi_name));
		passwordEdit = ((EditText) rootView.findViewById(R.id.edit_router_pwd));
		connectText = ((TextView) rootView.findViewById(R.id.vtxt_connect));
		selectView = rootView.findViewById(R.id.ll_select);
		gpsView = rootView.findViewById(R.id.rl_gps);
		gpsButton = (Button) rootView.findViewById(R.id.btn_gps);

		hintText = ((TextView) rootView.findViewById(R.id.tv_hint1));
		hintText.setText(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
		connectText.setText(ResourceUtils.getString("adddevice_Next"));
		if (gpsButton != null) {
			gpsButton.setText(ResourceUtils.getString("adddevice_Settings"));
		}
		gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);
		if (gpsHintText != null) {
			gpsHintText.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
		}
		SpannableString span = new SpannableString(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
		// The hint is drawn at 13 regardless of the field's text size, and the true argument makes
		// that size density-independent (dip).
		span.setSpan(new AbsoluteSizeSpan(13, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		passwordEdit.setHint(new SpannedString(span));

		View hint2p4gView = rootView.findViewById(R.id.hint_2p4g);
		if (hint2p4gView != null)
			((TextView) hint2p4gView).setText(ResourceUtils.getString("adddevice_To_setup_the_Wi_Fi_network_of_your_speaker_system__please_connect_your_iPhone_iPad_with_router_runni"));
		// ---
		setHeaderTitle(rootView, ResourceUtils.getString("adddevice_ENTER_PASSWORD"));
		setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
		showNextViewInVisible(rootView, false);
		showHeaderTitleView(rootView, true);
		// The old manager is released before a new one is created, so recreating the view does not
		// leave an earlier instance running.
		if (FragEasyLinkNewInputPwd.smartLinkClient != null) {
			FragEasyLinkNewInputPwd.smartLinkClient.release();
			FragEasyLinkNewInputPwd.smartLinkClient = null;
		}
		FragEasyLinkNewInputPwd.smartLinkClient = new SmartLinkManager(getActivity());

		// The field is prefilled once here. After that, the Wi-Fi receiver and wifiContented
		// refresh it.
		updateWifiInfo();
		ScreenUtils.adjustScrollForKeyboard(rootView, connectText);
	}

	@Override
	public void onClickNext() {
		super.onClickNext();

	}

	/**
	 * Picks the Back target from static activity flags, checked in order. fromLinkLoader goes to
	 * device search, and skipWifiCheck goes to device mode. Otherwise the activity finishes,
	 * unless AppConfig.use2p4gStep sends the flow to LINK_2P4G. For example, with both flags false
	 * and use2p4gStep true, the user lands on LINK_2P4G.
	 */
	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// Returns early when the fragment is no longer attached, because every branch below needs
		// the activity.
		if (getActivity() == null)
			return;

		hideKeyboard();

		if (LinkDeviceAddActivity.fromLinkLoader) {
			((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
		} else if (LinkDeviceAddActivity.skipWifiCheck) {
			((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_MODE);
		} else {

			if (!AppConfig.use2p4gStep) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Added here and removed in onDestroy, so the observer spans the fragment's whole
		// lifetime. update itself does nothing.
		UpnpManager.getInstance().addObserver(this);

		deviceLinker = new PasswordStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across onCreateView calls, so the same tree is reused and set up again
		// each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_input_pwd_audiopro, null);
		}

		initView();
		bindSlots();
		initUtils();

		bindSlots4StepPrevNext(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		UpnpManager.getInstance().deleteObserver(this);
		if (FragEasyLinkNewInputPwd.smartLinkClient != null) {
			FragEasyLinkNewInputPwd.smartLinkClient.release();
			FragEasyLinkNewInputPwd.smartLinkClient = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws, so the two calls must stay matched.
		getActivity().unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// From Android 14, a runtime receiver must be registered with an explicit export flag.
		// Older versions use the two-argument call.
		if (AndroidVersion.instance.isAndroid14OrLater()) {
			getActivity().registerReceiver(wifiStateReceiver, wifiFilter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(wifiStateReceiver, wifiFilter);
		}
		// Rechecked on every resume, so coming back from location settings updates the visible
		// panel.
		checkGpsState();
	}

	@Override
	public synchronized void update(Observable observable, Object data) {

	}

	/**
	 * connectText and gpsButton get the same tinted drawable instance. The eye toggle uses a
	 * checked-state colour list with subtextColor for both states, so its tint stays the same when
	 * toggled.
	 */
	public void updateTheme() {
		if (gpsHintText != null) {
			gpsHintText.setTextColor(ThemeColors.cardBackgroundColor);
		}
		applyStepTheme(rootView);
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		Drawable tinted = ResourceUtils.wrapDrawable(drawable);
		ColorStateList csl = ResourceUtils.createColorList(ThemeColors.progressColor, ThemeColors.seekBarColor);
		if (csl != null) {
			tinted = ResourceUtils.tintDrawable(tinted, csl);
		}
		if (drawable != null) {
			connectText.setBackground(tinted);
			gpsButton.setBackground(tinted);
		}

		Drawable pwdShowerDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_pwd_shower_2);
		pwdShowerDrawable = ResourceUtils.wrapDrawable(pwdShowerDrawable);
		csl = ResourceUtils.createCheckedColorList(ThemeColors.subtextColor, ThemeColors.subtextColor);
		pwdShowerDrawable = ResourceUtils.tintDrawable(pwdShowerDrawable, csl);
		if (pwdShowerDrawable != null && pwdShowerToggle != null) {
			pwdShowerToggle.setBackground(pwdShowerDrawable);
		}
	}

	@Override
	public void wifiContented() {
		super.wifiContented();
		updateWifiInfo();
	}
}
