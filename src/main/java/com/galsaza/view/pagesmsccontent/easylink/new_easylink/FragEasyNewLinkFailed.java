/*
 * Shows the failure screen of the new-device setup flow and offers two ways on: one text link
 * sends the host activity to the alternate setup step, the other back to the password step.
 * onCreateView reuses one cached root view, then runs initView, bindSlots and initUtils in that
 * order, because the later two use the text views that initView looks up, and finally wires the
 * shared prev/next controls from the base class.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkFailed extends FragEasyNewLinkBackBase {

	/**
	 * Cached across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View rootView = null;
	private TextView failedTextView = null;
	private TextView alternateWayText = null;
	private TextView retryText = null;
	private Resources resources = null;

	public void bindSlots() {
		alternateWayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity())
				.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
				
			}
		});
		
		retryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity())
				.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
			}
		});
	}

	public void initUtils() {
		updateTheme();
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		failedTextView = (TextView) rootView
				.findViewById(R.id.txt_dev_add_failed);
		alternateWayText = (TextView) rootView
		.findViewById(R.id.vtxt_connect);
		retryText = (TextView) rootView
				.findViewById(R.id.vtxt_retry);
		failedTextView.setText(ResourceUtils.getString("adddevice_UH_OH_"));
		retryText.setText(ResourceUtils.getString("adddevice_Try_Again"));
		alternateWayText.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
		this.setPrevTitle(rootView, ResourceUtils.getString("adddevice_Retry"));
		this.setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
		this.setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout"));
		this.showPrevViewGone(rootView, false);
		this.showNextViewGone(rootView, false);
		this.showHeaderTitleView(rootView, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClickNext() {
		super.onClickNext();
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused rootView is first detached from the
		// container it was last added to before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_new_link_failed, null);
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
		return rootView;
	}

	public void updateTheme() {
		// Needs failedTextView, so it must run after initView.
		failedTextView.setTextColor(Color.BLACK);
	}
}
