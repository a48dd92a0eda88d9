/*
 * Shows the step that asks the user to press the speaker's pair button, with a guide picture
 * chosen by the shared FragEasyLinkBackBase.SelectMode. onCreateView inflates the layout once,
 * then runs initView, bindSlots and updateTheme in that order. Continue opens the device-config
 * step on the back stack, and back pops the fragment stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFabriqEasyLinkAddStep3 extends FragEasyLinkBackBase {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once.
	 */
	private View rootView = null;

	private ImageView topImage = null;
	private ImageView guideImage = null;

	private Resources resources = null;
	private TextView titleText = null;
	private Button continueButton = null;
	private Button prevButton = null;
	TextView headingText;
	TextView instructionText;
	View bottomBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_fabriq_link_add_step3, null);
		}

		initView();
		bindSlots();
		initUtils();

		return rootView;
	}

	private void updateTheme() {
		// The bottom bar is the only view null-checked here; the other views are used directly.
		if (bottomBarView != null) {
			bottomBarView.setBackgroundColor(ThemeColors.toolbarColor);
		}
		Drawable drawable1 = ResourceUtils.loadDrawable(
				WAApplication.instance, 0,
				"deviceaddflow_setup_fabriq_004");
		if (drawable1 != null) {
			topImage.setBackgroundDrawable(drawable1);
		} else {
			topImage.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}

		// Mode 1 and mode 2 each pick their own bitmap. Each is first looked up in the
		// application's bitmap cache by name and decoded from raw resources only on a miss, then
		// cached so later visits skip decoding. Any other mode leaves the guide with only a
		// transparent background.
		Bitmap bmpLogo1 = null;
		if (FragEasyLinkBackBase.SelectMode == 1) {
			bmpLogo1 = WAApplication.instance
					.getBitmapFromCache("deviceaddflow_wpstips_001_fabriq");
			if (bmpLogo1 == null) {
				bmpLogo1 = BitmapUtils.decodeRawBitmap(
						WAApplication.instance.getResources(),
						ResourceIds.getId(
								"deviceaddflow_wpstips_001_fabriq"));
				WAApplication.instance.putBitmapCache(
						"deviceaddflow_wpstips_001_fabriq",
						bmpLogo1);
			}
		} else if (FragEasyLinkBackBase.SelectMode == 2) {
			bmpLogo1 = WAApplication.instance
					.getBitmapFromCache("deviceaddflow_wpstips_001_fabriq_1");
			if (bmpLogo1 == null) {
				bmpLogo1 = BitmapUtils.decodeRawBitmap(
						WAApplication.instance.getResources(),
						ResourceIds.getId(
								"deviceaddflow_wpstips_001_fabriq_1"));
				WAApplication.instance.putBitmapCache(
						"deviceaddflow_wpstips_001_fabriq_1",
						bmpLogo1);
			}
		} else {
			bmpLogo1 = null;
		}

		if (bmpLogo1 != null) {
			guideImage.setImageBitmap(bmpLogo1);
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
			// setCompoundDrawables draws nothing without bounds, so the back icon is given its
			// minimum size.
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			prevButton.setCompoundDrawables(left, null, null, null);
		}
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		bottomBarView = rootView
				.findViewById(R.id.easy_link_fabriq_step_btm);

		topImage = (ImageView) rootView.findViewById(R.id.vimg1);
		guideImage = (ImageView) rootView.findViewById(R.id.vimg2);

		continueButton = (Button) rootView.findViewById(R.id.vbtn1);
		prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
		titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
		headingText = (TextView) rootView.findViewById(R.id.vtxt1);
		instructionText = (TextView) rootView.findViewById(R.id.vtxt2);
		// Texts are looked up by key through ResourceUtils.getString.
		headingText.setText(ResourceUtils.getString("INITIATE CONNECTION"));
		instructionText.setText(ResourceUtils.getString("Press and hold the Pair button on your speaker to connect it to the Wifi network."));
		titleText
				.setText(ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_setup")));
		continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());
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
		// The host activity must be a LinkDeviceAddActivity, or the cast fails.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity())
						.goToStepWithBackstack(
								LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG, true);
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
