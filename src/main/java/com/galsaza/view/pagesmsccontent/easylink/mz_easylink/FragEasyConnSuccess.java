/*
 * Shows the success page after a speaker is connected, with the device name and a picture chosen
 * by its project. On Next it either sends the user to AliasSettingActivity to name the device or
 * starts the Alexa login check. The check goes through AlexaAccountApi with an AlexaLoginCallback,
 * which posts LoginResultRunnable or LoginFailRunnable to this fragment's handler. Those runnables
 * call back into showAmazonVoicePage or showAlexaReadyPage, which replace this page inside
 * LinkDeviceAddActivity's frame. Returning from the alias screen with result 2 and an Alexa extra
 * also starts the check; any other return finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import alexa.AlexaAccountApi;

import logging.Logger2;

public class FragEasyConnSuccess extends FragEasyLinkBackBase {
    View rootView;
    /**
     * Shared with AlexaLoginCallback and LoginFailRunnable. A Handler built with no arguments
     * posts to the Looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();
    private TextView tvSuccessText;
    private TextView tvLabel1;
    private ImageView ivSpeakerIcon;


    /**************************************************************
     * INTERFACE
     ***************************************************************/
    public FragEasyConnSuccess() {
    }


    /**************************************************************
     * PRIVATE SUBS
     ***************************************************************/
    private void initExtras() {
    }


    public void bindSlots() {
    }


    @Override
    public void onClickNext() {
        super.onClickNext();
        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice == null)
            return;
        // For example, a Name of "  " trims to length 0, and a Name equal to ssidName also
        // matches; both go to the alias screen, while any other name goes straight to the login
        // check.
        if (selectedDevice.Name.trim().length() == 0 || selectedDevice.Name.equals(selectedDevice.ssidName)) {
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", selectedDevice);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            // Request code 1 is what onActivityResult matches to continue the flow.
            startActivityForResult(intent, 1);
        } else {
            // This branch checks the application-wide selectedDevice, not the activity's device
            // read above.
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null)
                return;
            Logger2.e("AMAZON-ALEXA", "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);
            // A device without Alexa support ends the setup here.
            if (WAApplication.instance.selectedDevice.devStatus.isSupportAmazonAlexa()) {
                fetchAmazonLogin(deviceItem);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 2 can continue. For example, result 2 with an Alexa extra
        // starts the login check, while result 2 without it, or any other result or request code,
        // finishes the activity.
        if (requestCode == 1) {
            if (resultCode == 2) {
                if (data.hasExtra("Alexa")) {
                    // The device is read from the activity again, since onClickNext does not keep
                    // it.
                    DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                    if (deviceItem == null)
                        return;
                    fetchAmazonLogin(deviceItem);
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }


    private void fetchAmazonLogin(final DeviceItem deviceItem) {
        // The loading view stays up until the callback path closes it: onSuccess closes it before
        // posting, and LoginFailRunnable closes it after showing its page.
        showLoadingView();
        // The callback holds this fragment and the device, so the posted runnables can switch
        // pages for that device.
        AlexaAccountApi.requestLoginInfo(deviceItem, "ALEXA", new AlexaLoginCallback(this, deviceItem));
    }


    /**
     * Package-private so that LoginFailRunnable and LoginResultRunnable can call it. The ready
     * page is placed in vlink_add_frame and marked as coming from this flow, with the login state
     * the caller passes.
     */
    final void showAlexaReadyPage(DeviceItem devItem, boolean isLogin) {
        FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = devItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
        fragAmazonAlexaReadyInfo.setLoginIn(isLogin);
        fragAmazonAlexaReadyInfo.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazonAlexaReadyInfo, false);
    }

    /**
     * Same setup as showAlexaReadyPage, but without a login flag; LoginResultRunnable opens it
     * when the result message is "login".
     */
    final void showAmazonVoicePage(DeviceItem devItem) {
        FragAmazonVoice fragAmazonVoice = new FragAmazonVoice();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = devItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAmazonVoice.setDataInfo(dataInfo);
        fragAmazonVoice.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazonVoice, false);
    }


    public void initUtils() {
        initExtras();
    }

    public void initView() {
        tvSuccessText = (TextView) rootView.findViewById(R.id.tv_suc_txt);
        tvLabel1 = (TextView) rootView.findViewById(R.id.tv_label1);
        ivSpeakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        if (tvLabel1 != null) {
            tvLabel1.setText(ResourceUtils.getString("Select the room where this speaker is located in the next screen"));
        }

		// A non-positive id means the array resource was not found. The method then returns early,
		// leaving the icon, the success text and the step-bar titles unset.
		int resIdArray = ResourceUtils.getArrayId("varo_speaker_img_array");
		if(resIdArray <=0) return;
		TypedArray typedArray = WAApplication.instance.getResources().obtainTypedArray(resIdArray);
		// Collects the drawable id of each array entry; an entry without a resource gives 0.
		int[] resIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			int resourceId = typedArray.getResourceId(i, 0);
			resIds[i] = resourceId;
		}
		// A TypedArray must be recycled once read; resIds keeps the copied ids.
		typedArray.recycle();

		String newName = "";
		DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		if(selectedDevice != null){
			newName = selectedDevice.Name;
			// The known project strings pick the picture index: JunLan02013 gives 0, JunLan07015
			// gives 1 and JunLan03012 gives 2. Any other project leaves pageIndex at its previous
			// value.
			if(selectedDevice.project != null){
				 if(selectedDevice.project.equals("JunLan02013")){
                    LinkDeviceAddActivity.pageIndex=0;
               }else if(selectedDevice.project.equals("JunLan07015")){
                     LinkDeviceAddActivity.pageIndex=1;
               }else if(selectedDevice.project.equals("JunLan03012")){
             	LinkDeviceAddActivity.pageIndex=2;
               }
			}
		}
        // pageIndex is static, so its value carries over from earlier pages and must be a valid
        // index into resIds.
        ivSpeakerIcon.setBackgroundResource(resIds[LinkDeviceAddActivity.pageIndex]);
        // The %s in the localized template receives the device name, which is empty when no device
        // is selected.
        tvSuccessText.setText(String.format(ResourceUtils.getString("%s SPEAKER HAS BEEN SUCCESSFULLY CONNECTED!"), newName));


        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK").toUpperCase());
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next").toUpperCase());
        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, false);
        showNextViewInVisible(rootView, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_conn_success, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    @Override
    public void onClickPrev() {
        if (getActivity() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }

}
