/*
 * Shows a notice that the phone must be on 2.4GHz Wi-Fi, not 5GHz, with the band phrase coloured
 * black inside the sentence. onCreateView inflates the layout once, then runs initView, bindSlots
 * and updateTheme, which needs the views and resources set by initView. Continue opens step 2 on
 * the back stack, and back pops the fragment stack. The lifecycle overrides only call their super
 * methods.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFabriqEasyLinkAddWiFiNotice extends FragEasyLinkBackBase {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once.
	 */
	private View rootView = null;

	private ImageView topImage = null;
	private ImageView guideImage = null;
	private TextView noticeText = null;
	private TextView guideText;
	private TextView titleText = null;
	private Resources resources = null;
	private Button continueButton = null;
	private Button prevButton = null;
	View bottomBarView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_fabriq_link_add_wifi_notice,
					null);
		}

		initView();
		bindSlots();
		initUtils();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void updateTheme() {
		// Nothing is styled until the layout exists.
		if (rootView == null) {
			return;
		}

		bottomBarView.setBackgroundColor(ThemeColors.toolbarColor);
		// The localized band phrase is inserted into the sentence and then located to colour it.
		// For the English text "Your phone needs to be connected to 2.4GHz Wi-Fi, not 5GHz.",
		// start is 36 and end is 36 + 12 = 48.
		int color = resources.getColor(R.color.black);
		String notice = String.format(
				ResourceUtils.getString("Your phone needs to be connected to %s, not 5GHz."), ResourceUtils.getString("2.4GHz Wi-Fi"));
		// indexOf finds the first occurrence, so if the sentence held the phrase earlier, that
		// earlier span would be coloured instead.
		int start = notice.indexOf(ResourceUtils.getString("2.4GHz Wi-Fi"));
		int end = start + ResourceUtils.getString("2.4GHz Wi-Fi")
				.length();
		SpannableStringBuilder mNoticeText = new SpannableStringBuilder(notice);
		ForegroundColorSpan fc = new ForegroundColorSpan(color);
		// When the phrase is not found, start is -1 and end still equals the phrase length minus
		// one, so the check on start is the one that skips the span.
		if (start >= 0 && end >= 0) {
			mNoticeText.setSpan(fc, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		noticeText.setText(mNoticeText);
		

		// Each image uses a drawable looked up by name, and falls back to transparent when none is
		// found.
		Drawable drawable1 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_setup_fabriq_002");
		if (drawable1 != null) {
			topImage.setBackgroundDrawable(drawable1);
		} else {
			topImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}

		Drawable drawable2 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_passwordinput_fabriq_005");
		if (drawable2 != null) {
			guideImage.setBackgroundDrawable(drawable2);
		} else {
			guideImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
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
				continueButton.setBackgroundDrawable(drawable);
			}
		}
		WAApplication mContext = WAApplication.instance;
		Drawable left = mContext.getResources().getDrawable(
				R.drawable.select_icon_menu_back);
		if (left != null) {
			// The back icon needs bounds before setCompoundDrawables will draw it.
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			prevButton.setCompoundDrawables(left, null, null, null);
		}
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		bottomBarView = rootView
				.findViewById(R.id.easy_link_fabriq_step_btm);
		noticeText = (TextView) rootView.findViewById(R.id.vtxt1);
		guideText = (TextView) rootView.findViewById(R.id.vtxt2);
		topImage = (ImageView) rootView.findViewById(R.id.vimg1);
		guideImage = (ImageView) rootView.findViewById(R.id.vimg2);

		continueButton = (Button) rootView.findViewById(R.id.vbtn1);
		prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
		titleText = (TextView) rootView.findViewById(R.id.vtxt_title);

		// noticeText is filled later in updateTheme, because it needs the coloured span.
		guideText.setText(ResourceUtils.getString("Refer to your router's user guide for more info"));
		continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());
		titleText
				.setText(ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_setup")));
	}

	public void initUtils() {
		updateTheme();
	}

	public void bindSlots() {
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		// The host activity must be a LinkDeviceAddActivity, or the cast fails; this notice leads
		// straight to the password step.
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity())
						.goToStepWithBackstack(
								LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
			}
		});
	}

	/**
	 * Same action as the on-screen back button.
	 */
	@Override
	public void onClickPrev() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
