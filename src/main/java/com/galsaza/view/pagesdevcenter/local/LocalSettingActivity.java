/*
 * Builds and runs a settings screen: a list whose rows are a version row followed by optional
 * feedback, FAQ and iperf rows, each switched on by an AppConfig flag. onCreate inflates the
 * layout, then initViews builds the rows and hands them to a SettingActAdapter, then bindListeners
 * wires the back button and the adapter's click callback, then setupTheme colours the views. A
 * tapped row is dispatched by its mCompareTxt tag. The matching page fragment is then added into
 * the R.id.vcontent container through FragmentNavigator, or an outside page is opened with an
 * intent.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesdevcenter.local.iperf.IperfFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingActivity extends FragmentActivity {

	
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton;
	RelativeLayout container;
	View headerView;
	ListView listView;

	SettingActAdapter settingAdapter;

	

	/**
	 * Rows are appended in a fixed order: version first, then feedback, FAQ and iperf when their
	 * flags are set, so a row's position shifts with the flags. Clicks are therefore routed by the
	 * mCompareTxt tag and not by position. With only feedback disabled, FAQ sits at position 1 and
	 * iperf at position 2.
	 */
	private List buildSettingItems() {

		List lst = new ArrayList();

		// about
		SettingActItem itemAbout = new SettingActItem();
		// The version row's description is the application's system-info text; tapping it opens
		// the About page.
		itemAbout.mTitle = ResourceUtils.getString("setting_Ver");
		itemAbout.mDiscription = WAApplication.instance
				.getSystemInfo();
		itemAbout.mCompareTxt = "compare ver";
		lst.add(itemAbout);

		// The feedback title wording is picked by useSubmitRequestTitle; both wordings lead to the
		// same "compare feedback" action.
		if (AppConfig.feedbackEnabled) {
			SettingActItem itemFeedback = new SettingActItem();
			if (AppConfig.useSubmitRequestTitle) {
				itemFeedback.mTitle = ResourceUtils
						.getString("setting_Submit_a_request");
			} else {
				itemFeedback.mTitle = ResourceUtils
						.getString("setting_Send_us_feedback");
			}
			itemFeedback.mDiscription = "";
			itemFeedback.mCompareTxt = "compare feedback";
			lst.add(itemFeedback);
		}

		if (AppConfig.faqEnabled) {
			SettingActItem itemFAQ = new SettingActItem();
			itemFAQ.mTitle = ResourceUtils.getString("setting_FAQ");
			itemFAQ.mDiscription = "";
			itemFAQ.mCompareTxt = "compare faq";
			// Only the FAQ row sets moreVisible.
			itemFAQ.moreVisible = true;
			lst.add(itemFAQ);
		}
		if (AppConfig.iperfEnabled) {
			SettingActItem itemIperf = new SettingActItem();
			itemIperf.mTitle = ResourceUtils.getString("Iperf");
			itemIperf.mDiscription = "";
			itemIperf.mCompareTxt = "COMPARE_IPERF";
			lst.add(itemIperf);
		}

		return lst;

	}



	private void showEula() {
	}

	/**
	 * Shows a URL inside the app by adding a FAQFragment with the given title and URL over the
	 * R.id.vcontent container, instead of starting a browser.
	 */
	private void openWebPage(String title, String url) {
		FAQFragment faqFragment = new FAQFragment();
		faqFragment.setTitle(title);
		faqFragment.setUrl(url);
		FragmentNavigator.addFragment(this, R.id.vcontent, faqFragment, true);
	}

	/**
	 * With feedbackH5Enabled, the web-based log sender opens only while Wi-Fi or Ethernet is
	 * connected; otherwise a tip dialog says the device is offline. Without the flag, the plain
	 * SendDebugLogFragment opens with no connectivity check.
	 */
	private void showFeedback() {
		if (AppConfig.feedbackH5Enabled) {
			if (NetworkUtils3.isWifiOrEthernetConnected()) {
				FragSendDebugLogH5 fragSendDebugLog = new FragSendDebugLogH5();
				FragmentNavigator.addFragment(this, R.id.vcontent, fragSendDebugLog, true);
			} else {
				WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet"));
			}
		} else {
			FragmentNavigator.addFragment(this, R.id.vcontent, new SendDebugLogFragment(), true);
		}
	}

	private void showIperf() {
		FragmentNavigator.addFragment(this, R.id.vcontent, new IperfFragment(), true);
	}

	private void showOpenSourceLicenses() {
	}

	private void showAbout() {
		FragmentNavigator.addFragment(this, R.id.vcontent, new LogoFragment(), true);
	}

	/**
	 * Routes a tapped row to its action by comparing its mCompareTxt tag with fixed strings. Each
	 * tag set in buildSettingItems must appear here exactly as written, or the tap does nothing; a
	 * null item is ignored.
	 */
	private void onSettingItemClick(int pos, SettingActItem item) {
		if (item == null)
			return;
		if (item.mCompareTxt.equals("compare about")) {
		} else if (item.mCompareTxt.equals("compare ver")) {
			showAbout();
		} else if (item.mCompareTxt.equals("compare feedback")) {
			showFeedback();
		} else if (item.mCompareTxt.equals("compare eula")) {
			showEula();
		} else if (item.mCompareTxt.equals("compare faq")) {
			// The default title is the FAQ label in upper case; the about-note branch replaces it
			// with the row's own title.
			String title = ResourceUtils.getString("setting_FAQ").toUpperCase();
			String url;
			// With faqEnabled, the FAQ address comes from ProjectConfigReader and is chosen by the
			// current device's project type: mirror, then baby fan, with the fan key as the
			// fallback. The about-note branch fills a format string with the phone's language
			// prefix.
			if (AppConfig.faqEnabled) {
				if (DeviceProperty.ProjectTypeChecker.isMirrorProject(WAApplication.instance.currentDevice.devStatus.project)) {
					url = new ProjectConfigReader().getString("homewerks_mirror_faq_url");
				} else if (DeviceProperty.ProjectTypeChecker.isBabyFanProject(WAApplication.instance.currentDevice.devStatus.project)) {
					url = new ProjectConfigReader().getString("homewerks_baby_fan_faq_url");
				} else {
					url = new ProjectConfigReader().getString("homewerks_fan_faq_url");
				}
			} else if (AppConfig.useAboutNoteFaq) {
				title = item.mTitle;
				url = String.format(new ProjectConfigReader().getString("about_note_url"), UserPhoneInfo.getUYeseeCustomLanPrefix());
			} else {
				url = "https://support.example:5679/";
			}
			// A config key that yields an empty or null URL leaves the tap with no effect rather
			// than opening a blank page.
			if (TextUtils.isEmpty(url)) return;
			openWebPage(title, url);
		} else if (item.mCompareTxt.equals("compare network module")) {
		} else if (item.mCompareTxt.equals("compare eula")) {
			showEula();
		} else if (item.mCompareTxt.equals("product support")) {
			openProductSupport();
		} else if (item.mCompareTxt.equals("COMPARE_OPEN_SOURCE_LICENSES")) {
			showOpenSourceLicenses();
		} else if (item.mCompareTxt.equals("COMPARE_PRIVACY")) {
			openWebPage(item.mTitle, ResourceUtils.getString("sansi_privacy_url"));
		} else if (item.mCompareTxt.equals("COMPARE_TERMS_OF_USE")) {
			openWebPage(item.mTitle, ResourceUtils.getString("sansi_terms_url"));
		} else if (item.mCompareTxt.equals("COMPARE_IPERF")) {
			showIperf();
		}
	}

	

	/**
	 * Each view is null-checked before colouring, except the back button. The back icon and its
	 * text share one ColorStateList built from the list text and divider colours. The drawable is
	 * wrapped before tinting, and the tint is applied only when both the list and the drawable
	 * exist.
	 */
	private void applyTheme() {

		if (headerView != null)
			headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);

		if (titleView != null)
			titleView.setTextColor(ThemeColors.dialogTextColor);

		
		if (container != null) {
			container.setBackgroundColor(ThemeColors.overlayColor);
		}
		
		Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		backDrawable = ResourceUtils.wrapDrawable(backDrawable);
		ColorStateList cl = ResourceUtils.createColorStateList(ThemeColors.listTextColor, ThemeColors.listDividerColor);
		if (cl != null && backDrawable != null) {
			backDrawable = ResourceUtils.tintDrawable(backDrawable, cl);
			backButton.setTextColor(cl);
			backButton.setBackground(backDrawable);
		}
		
	}

	private void refreshTheme() {
		applyTheme();
	}

	/**
	 * The call order matters: initViews creates settingAdapter and finds backButton, which
	 * bindListeners then uses, and setupTheme colours views that initViews has looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_settings);
		initViews();
		bindListeners();
		setupTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens a fixed product-support page in whatever activity handles a VIEW intent, leaving this
	 * app.
	 */
	public void openProductSupport() {
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://vendor.example/productsupport.html");
		i.setData(content_url);
		startActivity(i);
	}

	public void setupTheme() {
		refreshTheme();
	}

	/**
	 * The more button is made INVISIBLE, not GONE, so it keeps its space in the header. The
	 * adapter is built on the application context and filled from buildSettingItems once per
	 * onCreate.
	 */
	public void initViews() {

		titleView = (TextView) findViewById(R.id.vtitle);

		backButton = (Button) findViewById(R.id.vback);
		
		moreButton = (Button) findViewById(R.id.vmore);
		
		headerView = findViewById(R.id.vheader);
		
		listView = (ListView) findViewById(R.id.vlist);
		
		container = (RelativeLayout) findViewById(R.id.rl_container);
		
		moreButton.setVisibility(View.INVISIBLE);
		String title = ResourceUtils.getString("content_Settings");
		// In beta builds the title gains a suffix, so a title T is shown as "T(BETA)".
		titleView.setText(AppConfig.betaBuild ? (title + "(BETA)") : title);

		settingAdapter = new SettingActAdapter(getApplicationContext());
		settingAdapter.setItems(buildSettingItems());
		listView.setAdapter(settingAdapter);
	}

	public void bindListeners() {
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The adapter reports taps with the row's position and item; only the item is used for
		// routing.
		settingAdapter.setListener(new SettingActAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int pos, SettingActItem item) {
				onSettingItemClick(pos, item);
			}
		});
		
	}

}
