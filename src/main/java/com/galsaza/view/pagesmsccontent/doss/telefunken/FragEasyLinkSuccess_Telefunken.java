/*
 * Last step of the add-device flow: shows a success message and a Finish button whose click runs
 * onClickNext. It reads the selected device from LinkDeviceAddActivity. If that device's Name is
 * blank or equals its SSID, it opens AliasSettingActivity, handing the device over through a
 * static field. Otherwise it finishes the activity through ActivityStack.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

public class FragEasyLinkSuccess_Telefunken extends FragEasyLinkBackBase {
    View rootView;
    TextView successView;
    Button nextButton;

    private void setupDefaults() {

    }
    private void setupLayout() {

    }


    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNext();
            }
        });
    }

    /**
     * The success text is set only if the layout contains it, while the next button is assumed
     * present.
     */
    public void initView() {
        successView = (TextView) rootView.findViewById(R.id.txt_dev_add_success);
        if (successView != null) {
            successView.setText(ResourceUtils.getString("Add device successfully"));
        }
        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        nextButton.setText(ResourceUtils.getString("adddevice_Finish"));
    }


    public void initUtils() {
        setupDefaults();
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        DeviceItem currentDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

        if (currentDevice != null) {
            // A device whose Name was copied from its SSID, as the Wi-Fi setting step's onResume
            // does, counts as unnamed and is sent to alias setting. A null selected device leaves
            // the screen as it is.
            if (currentDevice.Name.trim().length() == 0 || currentDevice.Name.equals(currentDevice.ssidName)) {
                Intent intent = null;
                // Set before the new activity starts so AliasSettingActivity can read the device
                // from its static field.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", currentDevice);
                getActivity().finish();
                intent = new Intent(getActivity(), AliasSettingActivity.class);
                // The extra uses "fromWPS" as both key and value.
                intent.putExtra("fromWPS", "fromWPS");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, 0);
            } else {
                ActivityStack.getInstance().finishActivity(getActivity());
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused and detached from any old parent before being returned,
        // since a View can belong to only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_success_telefunken, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        setupLayout();
        initView();
        bindSlots();
        initUtils();


        return rootView;
    }
}
