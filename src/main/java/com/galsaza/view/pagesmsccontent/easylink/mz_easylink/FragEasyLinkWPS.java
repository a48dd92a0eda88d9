/*
 * Shows the WPS instruction step of the device-adding flow. onCreateView inflates the layout once,
 * and initView then sets the back, continue and header labels and finds contentBox and the two
 * mode-B images. It then applies their themed backgrounds through updateTheme and calls
 * applyState. applyState dispatches on currentState to one of eight builders, each revealing its
 * own child of contentBox and filling hint text and drawables looked up by name through
 * ResourceUtils. Because currentState returns stateModeA, only showModeA runs. Next always moves
 * to the device-config step. Back goes to password input when AppConfig.useWps is off; otherwise
 * it closes the activity when UPnP devices are known, or returns to device search when they are
 * not.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.AppConfig;

import animation.AnimationHelper;

public class FragEasyLinkWPS extends FragEasyLinkBackBase{
	private View rootView = null;
	private FrameLayout contentBox;
	private ImageView topImage = null;
	private ImageView bottomImage = null;
	/**
	 * Holds the looping animation that showModeA puts in the box image.
	 */
	private AnimationDrawable animDrawable;
	
	
	/**
	 * Eight consecutive codes, 0x41 to 0x48, one per layout child vcontent_layout_modeA to modeH;
	 * they are only compared with each other in applyState.
	 */
	private int stateModeA = 0x41;
	private int stateModeB = 0x42;
	private int stateModeC = 0x43;
	private int stateModeD = 0x44;
	private int stateModeE = 0x45;
	private int stateModeF = 0x46;
	private int stateModeG = 0x47;
	private int stateModeH = 0x48;

	// Only layout mode A is in use.
	private int currentState(){
		return stateModeA;
	}
	
	
	private void applyState(){
		int state = currentState();
		if(state==stateModeA){
			showModeA();
		}else if(state == stateModeB){
			showModeB();
		}else if(state == stateModeC){
			showModeC();
		}else if(state == stateModeD){
			showModeD();
		}else if(state == stateModeE){
			showModeE();
		}else if(state == stateModeF){
			showModeF();
		}else if(state == stateModeG){
			showModeG();
		}else if(state == stateModeH){
			showModeH();
		}
	}
	
	
	private void showModeA(){
		// Falls back to plain white when no drawable is found under that name.
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
		if(d==null)
		rootView.setBackgroundColor(Color.WHITE);
		else rootView.setBackgroundDrawable(d);
		
		TextView wpsHint = (TextView)rootView.findViewById(R.id.vezlink_wps_hinta);
		// If the layout has no mode A hint view, the method returns here, so the mode A content is
		// never made visible and no animation starts.
		if(wpsHint==null)return;
		wpsHint.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		
		View v = contentBox.findViewById(R.id.vcontent_layout_modeA);
		v.setVisibility(View.VISIBLE);
		
		ImageView boxImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxa);
		boxImage.setVisibility(View.VISIBLE);
		// createAnimation may give null, which is checked; setOneShot(false) makes the frames loop
		// instead of stopping on the last one.
		AnimationDrawable ad = AnimationHelper.createAnimation();
		animDrawable = ad;
		if(ad!=null){
			boxImage.setImageDrawable(ad);
			ad.setOneShot(false);
			ad.start();
		}

	}
	
	private void showModeB(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeB);
		v.setVisibility(View.VISIBLE);
		
		ImageView topImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_topb);
		// Each image is set only when both the view and the named drawable exist; otherwise the
		// layout's own background stays.
		Drawable topDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		if(topImage!=null && topDrawable!=null)
			topImage.setBackground(topDrawable);
		
		TextView pressWpsTxt = (TextView)contentBox.findViewById(R.id.txt_press_wps);
		if(pressWpsTxt!=null)
			pressWpsTxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
		if(d==null)
			rootView.setBackgroundColor(Color.WHITE);
		else rootView.setBackgroundDrawable(d);

	}
	
	private void showModeC(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeC);
		v.setVisibility(View.VISIBLE);
		TextView hint = (TextView)contentBox.findViewById(R.id.vezlink_wps_hintc);
		if(hint!=null)hint.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		// Unlike modes A, B, D and G there is no white fallback: a null drawable goes straight to
		// setBackgroundDrawable, which removes the background.
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(d);
	}
	
	private void showModeD(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeD);
		v.setVisibility(View.VISIBLE);
		// Mode D layers two images, a box behind and a front image, each set only if both view and
		// drawable were found.
		Drawable bg = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
		
		ImageView boxD = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd);
		Drawable boxDDrawbale = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
		
		ImageView boxFront = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd_front);
		Drawable boxFrontDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		if(boxD!=null && boxDDrawbale!=null)boxD.setBackground(boxDDrawbale);
		if(boxFrontDrawable!=null && boxFront!=null)boxFront.setBackground(boxFrontDrawable);
		if(bg==null)rootView.setBackgroundColor(Color.WHITE);
		else rootView.setBackgroundDrawable(bg);
	}
	
	private void showModeE(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeE);
		v.setVisibility(View.VISIBLE);
		ImageView boxE = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxe);
		Drawable boxEDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		if(boxE!=null && boxEDrawable!=null)boxE.setBackground(boxEDrawable);
		TextView hint = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinte);
		if(hint!=null)hint.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		// Only the label of mode E's own Next button is set here; no listener for it is attached
		// in this class.
		Button nextBtn = (Button)contentBox.findViewById(R.id.vezlink_wps_nexte);
		if(nextBtn!=null)nextBtn.setText(ResourceUtils.getString("adddevice_Next"));
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(d);
	}
	
	private void showModeF(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeF);
		v.setVisibility(View.VISIBLE);
		

		
		// Mode F looks up its views inside its own layout v and uses them without null checks, so
		// every id must exist in that layout.
		Drawable logoDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_logo");
		ImageView logoImage = (ImageView)v.findViewById(R.id.vezlink_wps_logof);
		logoImage.setImageDrawable(logoDrawable);
		ImageView topImage = (ImageView)v.findViewById(R.id.vezlink_wps_boxf);
		// The cast needs the named resource to be an animation drawable, or it throws
		// ClassCastException; a missing resource gives null, which skips the animation.
		AnimationDrawable anim =(AnimationDrawable) ResourceUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
		if(anim!=null){
			topImage.setBackgroundDrawable(anim);
			anim.start();
		}
		
		Drawable lineDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_line");
		ImageView lineImage = (ImageView)v.findViewById(R.id.vezlink_wps_linef);
		lineImage.setImageDrawable(lineDrawable);
		
		TextView hint = (TextView)v.findViewById(R.id.vezlink_wps_hintf);
		// The lookup key is the English sentence itself, including its line breaks.
		hint.setText(ResourceUtils.getString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
	}
	
	private void showModeG(){
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
		if(d==null)
			rootView.setBackgroundColor(Color.WHITE);
		else rootView.setBackgroundDrawable(d);
		
		View v = contentBox.findViewById(R.id.vcontent_layout_modeG);
		v.setVisibility(View.VISIBLE);
		TextView wpsHint = (TextView)rootView.findViewById(R.id.vezlink_wps_hintg);
		if(wpsHint!=null)
			wpsHint.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		ImageView topImage = (ImageView)v.findViewById(R.id.vezlink_wps_boxg);
		// Same cast rule as mode F: the named resource must be an animation drawable or be
		// missing.
		AnimationDrawable anim =(AnimationDrawable) ResourceUtils.getDrawable(WAApplication.instance, 0, "wifi_load_switch");
		if(anim!=null){
			topImage.setBackgroundDrawable(anim);
			anim.start();
		}
	}
	
	private void showModeH(){
		View v = contentBox.findViewById(R.id.vcontent_layout_modeH);
		v.setVisibility(View.VISIBLE);
		TextView hint = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinth);
		if(hint!=null)hint.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(d);
	}
	
	public void bindSlots() {
	
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
		setNextTitle(rootView, ResourceUtils.getString("adddevice_Continue"));
		setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Setup_Wi_Fi").toUpperCase());
		// contentBox and both images must be assigned before updateTheme and applyState run, since
		// both read them.
		contentBox = (FrameLayout)rootView.findViewById(R.id.vcontent_box);
		topImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_topb);
		bottomImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_btmb);
		updateTheme();
		applyState();
	}

	public void initUtils() {
	}
	
	@Override
	public void onClickNext() {
		// Moves to the device-config step whichever layout mode was shown.
		super.onClickNext();
		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
	}
	

	
	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// Without WPS, Back goes to password input. With WPS it depends on whether
		// UpnpDeviceManager already knows any devices: if so the whole activity is closed, if not
		// the flow returns to device search.
		if(!AppConfig.useWps){
			((LinkDeviceAddActivity)getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
		}else{
			boolean exist = UpnpDeviceManager.getInstance().hasDevices();
			if(exist){
				ActivityStack.getInstance().finishActivity(getActivity());	
			}else{
				((LinkDeviceAddActivity)getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
			}
		}
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated only on the first call; later calls rebuild labels and state on the kept view.
		if(rootView==null)rootView = inflater.inflate(R.layout.frag_link_wpsgif, null);
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(rootView);
		showHeaderTitleView(rootView, true);
		return rootView;
	}

	public void updateTheme(){
		// Being public, this may be called before onCreateView; the guard makes it a no-op then,
		// and each image is set only if it and its drawable were found.
		if(rootView==null)return;
		Drawable topDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
		if(topDrawable!=null && topImage!=null)topImage.setBackgroundDrawable(topDrawable);

		Drawable bottomDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
		if(bottomDrawable!=null && bottomImage!=null)bottomImage.setBackgroundDrawable(bottomDrawable);
	}
	
	
	
	

}
