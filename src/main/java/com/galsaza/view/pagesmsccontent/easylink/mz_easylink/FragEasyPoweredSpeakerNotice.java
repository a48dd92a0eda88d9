/*
 * Shows the notice asking the user to power on the speaker before setup. initView fills two labels
 * and the speaker icon, plus an HTML notice with a coloured middle phrase. Next replaces this
 * fragment with FragEasySelectSpeaker. Back either finishes the activity or returns to device
 * search, depending on the static LinkDeviceAddActivity.fromLinkLoader flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

public class FragEasyPoweredSpeakerNotice extends FragEasyLinkBackBase {
	View rootView;
	private ImageView speakerIcon;
	private TextView speakerNotice;
	TextView label1,label2;
	
	public FragEasyPoweredSpeakerNotice() {
		
	}
	
	private void prepareNotice(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, with initView re-run on it each time.
		if(rootView==null)rootView = inflater.inflate(R.layout.frag_link_powered_speaker_notice, null);
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(rootView);
		return rootView;
	}

	public void bindSlots() {
		
	}

	public void initUtils() {
		prepareNotice();
	}

	public void initView() {
		speakerIcon = (ImageView)rootView.findViewById(R.id.iv_speaker_icon);
		speakerNotice = (TextView)rootView.findViewById(R.id.tv_speaker_notice);
		label1 = (TextView)rootView.findViewById(R.id.tv_label1);
		if(label1!=null)
			label1.setText(ResourceUtils.getString("POWERING THE SPEAKER"));
		label2 = (TextView)rootView.findViewById(R.id.tv_label2);
		if(label2!=null)
			label2.setText(ResourceUtils.getString("Ensure the speaker that you'd like to setup is fully charged or plugged into a power outlet. Turn on the speaker by pressing the power button"));
		// Unlike the two labels, speakerIcon and speakerNotice are used without null checks, so
		// the layout must contain both ids.
		Drawable iconDas = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_002_varo");
		speakerIcon.setBackgroundDrawable(iconDas);
		// Built as HTML: the first phrase, a line break, the indicator phrase in a coloured font
		// tag, a non-breaking space, then the rest. Html.fromHtml turns this into styled text.
		String notice=ResourceUtils.getString("Once you turn the speaker on, the ")
						+"<br/>"
						+"<font color=\"#01d5ed\">"+ResourceUtils.getString("blue Wifi indicator light")+"</font>"
						+"&nbsp;"
						+ResourceUtils.getString("will blink on the front of the VARO Speaker.");
		speakerNotice.setText(Html.fromHtml(notice));
		
		setPrevTitle(rootView, 	ResourceUtils.getString("adddevice_BACK").toUpperCase());
		setNextTitle(rootView,	ResourceUtils.getString("adddevice_Next").toUpperCase());
		showPrevViewInVisible(rootView, true);
		showHeaderTitleView(rootView, false);
		showNextViewInVisible(rootView, true);
	}

	@Override
	public void onClickNext() {
		super.onClickNext();
		// getActivity is null once the fragment is detached, so the click then does nothing.
		if (getActivity() != null)
		{
			FragEasySelectSpeaker f = new FragEasySelectSpeaker();
			((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
		}
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
		if (getActivity() != null)
		{
			// When fromLinkLoader is false, Back closes the whole activity; when it is true, it
			// returns to the device search step.
			if(LinkDeviceAddActivity.fromLinkLoader==false){
				getActivity().finish();
			}else{
				((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			}
		}
	}

}
