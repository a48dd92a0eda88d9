/*
 * Runs the Wi-Fi password step of device setup. It reads the phone's current SSID, fills in the
 * password that PasswordStore holds for that SSID, and lets the user switch the field between
 * masked and visible. onCreate must run before onCreateView, because it builds the Wi-Fi-state
 * filter and the store that initView reads; onCreateView then runs initView, bindSlots and
 * updateTheme in that order. Between onResume and onPause a receiver refreshes the SSID and
 * password when Wi-Fi becomes enabled. Continue saves the typed password under the SSID and opens
 * step 3 on the back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import storage.PasswordStore;

public class FragFabriqEasyLinkAddStep2 extends FragEasyLinkBackBase {
	/**
	 * Kept across onCreateView calls, so a recreated view reuses the same inflated layout instead
	 * of inflating again.
	 */
	private View rootView = null;

	private ImageView topImage = null;
	private ImageView middleImage = null;
	private ImageView bottomImage = null;
	private ImageView extraImage = null;

	private TextView titleText = null;

	private Resources resources = null;

	private Button continueButton = null;
	private Button prevButton = null;
	private ToggleButton passwordToggle = null;

	private EditText passwordEdit = null;

	/**
	 * Set in updateTheme and used by the toggle listener; if a drawable is not found it is null
	 * and the toggle keeps its current background.
	 */
	private Drawable showPasswordDrawable = null;
	private Drawable hidePasswordDrawable = null;

	/**
	 * SSID as WifiInfo reports it, possibly wrapped in quotes. It is the PasswordStore key, shared
	 * by initView, the receiver and the Continue listener.
	 */
	private String ssid = null;
	private PasswordStore passwordStore = null;

	private IntentFilter wifiStateFilter;
	/**
	 * Reacts only to Wi-Fi-state broadcasts and only while registered between onResume and
	 * onPause.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null)
				return;

			// A missing extra yields 0, which is not WIFI_STATE_ENABLED, so such intents change
			// nothing.
			int i = intent
					.getIntExtra("wifi_state", 0);
			if (i == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo info = NetworkUtils3.getWifiInfo();
				if (info == null) {
					return;
				}

				// Overwrites the shared field, so a later Continue saves the password under the
				// newly joined network.
				ssid = info.getSSID();
				if (ssid == null) {
					return;
				}

				// Replaces whatever the user has typed with the stored password for the new SSID.
				String password = passwordStore.getPassword(ssid);
				passwordEdit.setText(password);
				String s = NetworkUtils3.stripQuotes(ssid);
				ssidText.setText(s);
			}
		}
	};

	private TextView ssidText = null;
	private TextView networkNoticeText = null;
	private TextView passwordPromptText = null;
	private TextView passwordLabelText = null;
	View bottomBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; only the first call inflates.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_fabriq_link_add_step2, null);
		}

		// initView must find the views before bindSlots attaches listeners and updateTheme styles
		// them, since both use those fields directly.
		initView();
		bindSlots();
		initUtils();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration in onResume; the receiver is inactive while the fragment is
		// paused.
		getActivity().unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Android 14 and later get an explicit export flag; older versions use the overload
		// without one.
		if (AndroidVersion.instance
				.isAndroid14OrLater()) {
			getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter,
					Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The filter is built here so it exists before onResume registers the receiver.
		wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// Created in onCreate because initView reads it during onCreateView.
		passwordStore = new PasswordStore(getActivity());
	}

	private void updateTheme() {
		// Nothing is styled until the layout exists.
		if (rootView == null) {
			return;
		}

		bottomBarView.setBackgroundColor(ThemeColors.toolbarColor);
		// Each image uses a drawable looked up by name, and falls back to a transparent background
		// when no drawable is found.
		Drawable drawable1 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_setup_fabriq_006");
		if (drawable1 != null) {
			topImage.setBackgroundDrawable(drawable1);
		} else {
			topImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}

		Drawable drawable2 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_passwordinput_fabriq_001");
		if (drawable2 != null) {
			middleImage.setBackgroundDrawable(drawable2);
		} else {
			middleImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}

		Drawable drawable3 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_passwordinput_fabriq_002");
		if (drawable3 != null) {
			bottomImage.setBackgroundDrawable(drawable3);
		} else {
			bottomImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}

		showPasswordDrawable = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_passwordinput_fabriq_004");
		hidePasswordDrawable = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_passwordinput_fabriq_003");

		// Matches the toggle's background to its current state once; the change listener keeps it
		// in step afterwards.
		if (passwordToggle.isChecked()) {
			if (showPasswordDrawable != null) {
				passwordToggle.setBackgroundDrawable(showPasswordDrawable);
			}
		} else {
			if (hidePasswordDrawable != null) {
				passwordToggle.setBackgroundDrawable(hidePasswordDrawable);
			}
		}

		// The Continue background is wrapped and tinted with a state list built from the theme
		// colours; if no list is built, it stays untinted.
		Drawable drawable = resources
				.getDrawable(R.drawable.alexa_button8);

		drawable = ResourceUtils.wrapDrawable(drawable);
		ColorStateList csl = ResourceUtils.createColorStateList(
				ThemeColors.progressColor,
				ThemeColors.seekBarColor);

		if (csl != null) {
			drawable = ResourceUtils.tintDrawable(drawable, csl);
		}
		if (drawable != null) {
			if (continueButton != null) {
				continueButton.setBackground(drawable);
			}
		}

		WAApplication mContext = WAApplication.instance;
		Drawable left = mContext.getResources().getDrawable(
				R.drawable.select_icon_menu_back);
		if (left != null) {
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// minimum dimensions.
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			prevButton.setCompoundDrawables(left, null, null, null);
		}
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		bottomBarView = rootView
				.findViewById(R.id.easy_link_fabriq_step_btm);

		networkNoticeText = (TextView) rootView.findViewById(R.id.vtxt1);
		ssidText = (TextView) rootView.findViewById(R.id.vtxt2);
		topImage = (ImageView) rootView.findViewById(R.id.vimg1);
		middleImage = (ImageView) rootView.findViewById(R.id.vimg2);
		bottomImage = (ImageView) rootView.findViewById(R.id.vimg3);

		continueButton = (Button) rootView.findViewById(R.id.vbtn1);
		prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
		titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
		passwordToggle = (ToggleButton) rootView
				.findViewById(R.id.pwd_shower);
		passwordEdit = (EditText) rootView.findViewById(R.id.vedit1);
		passwordPromptText = (TextView) rootView.findViewById(R.id.vtxt3);
		passwordLabelText = (TextView) rootView.findViewById(R.id.vtxt4);
		if (passwordPromptText != null) {
			passwordPromptText.setText(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
		}

		if (networkNoticeText != null) {
			networkNoticeText
					.setText(ResourceUtils.getString("Your speaker will be configured on the following network:"));
		}
		if (passwordLabelText != null) {
			passwordLabelText.setText(ResourceUtils.getString("adddevice_Password"));
		}

		passwordEdit.setHint(ResourceUtils.getString("adddevice_Password"));
		continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());
		titleText
				.setText(ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_setup")));

		// Reads the SSID once when the view is built; if there is no WifiInfo, ssid keeps its
		// earlier value, which may be null.
		final WifiInfo info = NetworkUtils3.getWifiInfo();

		if (info != null) {
			ssid = info.getSSID();
		}

		// With no SSID, both the password field and the network name stay empty.
		if (ssid != null) {
			String password = passwordStore.getPassword(ssid);
			passwordEdit.setText(password);
			String s = WAApplication.stripQuotes(ssid);
			ssidText.setText(s);
		}
	}

	public void initUtils() {
		updateTheme();
	}

	public void bindSlots() {
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					passwordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (showPasswordDrawable != null) {
						passwordToggle
								.setBackgroundDrawable(showPasswordDrawable);
					}
				} else {
					passwordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (hidePasswordDrawable != null) {
						passwordToggle
								.setBackgroundDrawable(hidePasswordDrawable);
					}
				}
				// After the input type changes, focus returns to the field and the cursor moves
				// past the last character, for example to position 8 for an 8-character password.
				passwordEdit.requestFocus();
				passwordEdit.setSelection(passwordEdit.getText().toString()
						.length());
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// A tap does nothing until an SSID is known.
				if (ssid != null) {
					passwordStore.savePassword(ssid, password);
					((LinkDeviceAddActivity) getActivity())
							.setCurrentSsid(password);
					((LinkDeviceAddActivity) getActivity())
							.goToStepWithBackstack(
									LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP3, true);
				}
			}
		});
	}

	/**
	 * Same action as the on-screen back button: pops this step off the fragment back stack.
	 */
	@Override
	public void onClickPrev() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
