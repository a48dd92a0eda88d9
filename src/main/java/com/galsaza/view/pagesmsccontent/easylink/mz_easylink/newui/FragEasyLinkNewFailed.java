/*
 * Shows the failure page of the Wi-Fi setup flow and sends the user either back to password entry
 * or on to an alternate setup path. onCreateView inflates the layout once, then runs initView,
 * bindSlots and initUtils in that order. initView looks up the views into the fields and sets the
 * first texts. bindSlots attaches click handlers to those fields. updateTheme, reached through
 * initUtils, colours the views and then rewrites the page into its "setup failed" variant. Because
 * updateTheme runs last, its texts and visibilities are what the user finally sees, and initView's
 * values are only an intermediate state.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragEasyLinkNewFailed extends FragEasyLinkBackBase {
	/**
	 * Inflated once and kept across onCreateView calls, so every lookup and setup step runs again
	 * on the same view tree.
	 */
	private View rootView = null;

	private TextView failedText = null;

	/**
	 * Bound to vtxt_connect. A click marks Wi-Fi setup as done and opens the direct device
	 * selection step.
	 */
	private TextView connectAltButton = null;

	/**
	 * Bound to vtxt_retry. initView hides it and updateTheme makes it visible again.
	 */
	private TextView retryButton = null;

	private TextView cancelButton = null;

	/**
	 * Works in two phases. It first tints texts, buttons and the failure image from ThemeColors,
	 * checking most lookups for null. It then switches the content to the setup-failed variant,
	 * whose assignments override many values set earlier in this method.
	 */
	private void updateTheme() {
		applyStepTheme(rootView);

		// tip1
		TextView tip1Text = ((TextView) rootView.findViewById(R.id.tip1));
		if (tip1Text != null) {
			tip1Text.setTextColor(ThemeColors.cardBackgroundColor);
		}
		TextView tiptvv1 = ((TextView) rootView.findViewById(R.id.tiptvv1));
		TextView tiptvv2 = ((TextView) rootView.findViewById(R.id.tiptvv2));
		TextView tiptvv3 = ((TextView) rootView.findViewById(R.id.tiptvv3));
		TextView tiptvv4 = ((TextView) rootView.findViewById(R.id.tiptvv4));
		TextView tiptvv5 = ((TextView) rootView.findViewById(R.id.tiptvv5));
		if (tiptvv1 != null) {
			tiptvv1.setTextColor(ThemeColors.subtextColor);
			tiptvv1.setText(ResourceUtils.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
		}
		if (tiptvv2 != null) {
			tiptvv2.setText(ResourceUtils.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
			tiptvv2.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptvv3 != null) {
			tiptvv3.setText(ResourceUtils.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
			tiptvv3.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptvv4 != null) {
			tiptvv4.setText(ResourceUtils.getString("adddevice_4_Please_use_the_alternate_way_to_setup_Wi_Fi"));
			tiptvv4.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptvv5 != null) {
			tiptvv5.setTextColor(ThemeColors.subtextColor);
			tiptvv5.setText(ResourceUtils.getString("adddevice_If_failed_again_please_try_direct_connection_mode_"));
		}
		TextView tiptv1 = ((TextView) rootView.findViewById(R.id.tiptv1));
		TextView tiptv2 = ((TextView) rootView.findViewById(R.id.tiptv2));
		TextView tiptv3 = ((TextView) rootView.findViewById(R.id.tiptv3));
		TextView tiptv4 = ((TextView) rootView.findViewById(R.id.tiptv4));
		TextView tiptv5 = ((TextView) rootView.findViewById(R.id.tiptv5));
		if (tiptv1 != null) {
			tiptv1.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptv2 != null) {
			tiptv2.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptv3 != null) {
			tiptv3.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptv4 != null) {
			tiptv4.setTextColor(ThemeColors.subtextColor);
		}
		if (tiptv5 != null) {
			tiptv5.setTextColor(ThemeColors.subtextColor);
		}

		// failed txt
		if (failedText != null) {
			failedText.setTextColor(ThemeColors.cardBackgroundColor);
		}

		// The background is wrapped before it is tinted, and the tint step is skipped when
		// createColorList returns null.
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		Drawable tinted = ResourceUtils.wrapDrawable(drawable);
		ColorStateList csl = ResourceUtils.createColorList(ThemeColors.progressColor, ThemeColors.seekBarColor);
		if (csl != null) {
			tinted = ResourceUtils.tintDrawable(tinted, csl);
		}

		if (drawable != null && connectAltButton != null) {
			connectAltButton.setBackground(tinted);
			connectAltButton.setTextColor(ThemeColors.cardBackgroundColor);
		}
		if (cancelButton != null) {
			cancelButton.setTextColor(ThemeColors.highlightColor);
		}

		final ImageView imgFailed = (ImageView) rootView.findViewById(R.id.img_failed);
		Drawable df = WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
		df = ResourceUtils.tintDrawableWithColor(WAApplication.instance, df, ThemeColors.highlightColor);
		if (df != null && imgFailed != null) {
			imgFailed.setImageDrawable(df);
		}

		// retryButton
		drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		// A separate drawable is loaded and tinted for retryButton instead of reusing the one set
		// on connectAltButton.
		drawable = ResourceUtils.wrapDrawable(drawable);
		csl = ResourceUtils.createColorList(ThemeColors.progressColor, ThemeColors.seekBarColor);
		drawable = ResourceUtils.tintDrawable(drawable, csl);

		if (retryButton != null && drawable != null) {
			retryButton.setBackground(drawable);
			retryButton.setTextColor(ThemeColors.menuTextColor);
		}

		// line_fail_notice
		View line_fail_notice = rootView.findViewById(R.id.line_fail_notice);
		// From here on the views are used without null checks, so the layout must provide
		// line_fail_notice, tip1, tiptv1 to tiptv3, tiptvv1 to tiptvv3, ll4 and both buttons. The
		// header set just below replaces initView's upper-cased header with the same string in its
		// normal case.
		line_fail_notice.setVisibility(View.VISIBLE);

		// header
		setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout"));

		// switch the page to the "setup failed" variant
		failedText.setText(ResourceUtils.getString("adddevice_Setup_failed"));
		// tip1 is the same view coloured as tip1Text above. It is left-aligned here, and its text
		// replaces the "tap Next" hint that initView set.
		TextView stepsText = (TextView) rootView.findViewById(R.id.tip1);
		stepsText.setGravity(Gravity.LEFT);
		stepsText.setText(ResourceUtils.getString("adddevice_Steps_to_resolve_possible_setup_issues_"));
		// The first three number labels are hidden and their rows get question-style hints, while
		// ll4 is hidden entirely.
		tiptv1.setVisibility(View.GONE);
		tiptv2.setVisibility(View.GONE);
		tiptv3.setVisibility(View.GONE);
		tiptvv1.setText(ResourceUtils.getString("adddevice___Is_the_correct_password_is_entered_"));
		tiptvv2.setText(ResourceUtils.getString("adddevice___Does_speaker_have_power_"));
		tiptvv3.setText(ResourceUtils.getString("adddevice___Make_sure_speaker_is_close_to_router_"));
		// 0x55FFFFFF is ARGB white with alpha 0x55, which is 85 of 255 or about one third opacity.
		// It overrides the subtextColor applied above.
		tiptvv1.setTextColor(0x55FFFFFF);
		tiptvv2.setTextColor(0x55FFFFFF);
		tiptvv3.setTextColor(0x55FFFFFF);
		((LinearLayout) rootView.findViewById(R.id.ll4)).setVisibility(View.GONE);
		// With cancel set to INVISIBLE, it keeps its space in the layout but can no longer be
		// clicked.
		retryButton.setVisibility(View.VISIBLE);
		connectAltButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
		if (cancelButton != null) {
			cancelButton.setVisibility(View.INVISIBLE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(View.VISIBLE);
		}
		// These calls replace the tinted image and the tinted retry background set earlier. The
		// final image is the plain drawable, and retry ends up on btn_background2 with
		// cardBackgroundColor text.
		imgFailed.setImageDrawable(getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2));
		retryButton.setBackground(getResources().getDrawable(R.drawable.btn_background2));
		retryButton.setTextColor(ThemeColors.cardBackgroundColor);
		connectAltButton.setTextColor(ThemeColors.primaryTextColor);
	}

	/**
	 * Must run after initView because it dereferences connectAltButton and retryButton directly.
	 * cancelButton is optional and gets a handler only when it was found.
	 */
	public void bindSlots() {
		connectAltButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static flag on the activity is set before the step change, so it is already
				// true when the direct-select step starts.
				LinkDeviceAddActivity.wifiSetupDone = true;

				((LinkDeviceAddActivity) getActivity())
						.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});

		// Retry returns to the password-entry step.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
			}
		});
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// updateTheme makes cancelButton INVISIBLE, so this handler runs only if the
					// button is shown again.
					navigateBackStep();
				}
			});
		}
	}

	/**
	 * Must follow initView because updateTheme reads the fields that initView fills.
	 */
	public void initUtils() {
		updateTheme();
	}

	/**
	 * Fills the view fields and sets first-pass texts: retry hidden, connect labelled Next, and a
	 * tip asking the user to tap Next. updateTheme later rewrites most of these.
	 */
	public void initView() {
		TextView ticsv = ((TextView) rootView.findViewById(R.id.tip1));
		cancelButton = ((TextView) rootView.findViewById(R.id.cancel_all));
		failedText = ((TextView) rootView.findViewById(R.id.txt_dev_add_failed));

		connectAltButton = ((TextView) rootView.findViewById(R.id.vtxt_connect));
		retryButton = ((TextView) rootView.findViewById(R.id.vtxt_retry));

		setPrevTitle(rootView, ResourceUtils.getString("adddevice_Retry"));
		setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
		setHeaderTitle(rootView, (ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout")).toUpperCase());
		retryButton.setVisibility(View.GONE);
		connectAltButton.setVisibility(View.VISIBLE);

		if (failedText != null) {
			failedText.setText(ResourceUtils.getString("adddevice_UH_OH_"));
		}
		retryButton.setText(ResourceUtils.getString("adddevice_Try_Again"));
		connectAltButton.setText(ResourceUtils.getString("adddevice_Next"));

		if (cancelButton != null) {
			cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
		}

		ticsv.setText(ResourceUtils.getString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"));
		showPrevViewGone(rootView, false);
		showNextViewGone(rootView, false);
		showHeaderTitleView(rootView, true);
	}

	/**
	 * Both step-bar callbacks only defer to the base class.
	 */
	@Override
	public void onClickNext() {
		super.onClickNext();

	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused rootView means initView, bindSlots and updateTheme run again on the existing
		// views, so listeners are simply replaced.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_failed_new, null);
		}
		initView();
		bindSlots();
		initUtils();
		// Base-class wiring for the prev/next bar runs after the page content is set up.
		bindSlots4StepPrevNext(rootView);
		return rootView;
	}

}
