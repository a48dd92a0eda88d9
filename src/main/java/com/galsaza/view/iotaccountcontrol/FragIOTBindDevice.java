/*
 * Shows a status-only page and starts binding the activity's current device as soon as the page's
 * view is first built. The device and the activity go into an IOTRegistDeviceParam with its
 * loading-dialog flag set. The registrar's callback then asks the activity for the result page by
 * its key, so the two result fragments take over the rest of the flow.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.iotaccountcontrol.utils.IotDeviceRegistrar;

import app.resources3.ResourceUtils;

/**
 * Binds the activity's speaker to the signed-in account through IotDeviceRegistrar and then shows
 * the success or the failure page.
 */
public class FragIOTBindDevice extends FragIOTAccountLoginBase {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached in rootView, so a later onCreateView returns the
        // same view and does not start a second registration.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            // Every input, the main button and both links are hidden, which leaves only the hint
            // text as a status line.
            for (int id : new int[]{R.id.edit_name, R.id.edit_email, R.id.edit_password, R.id.btn_next,
                    R.id.txt_forget, R.id.txt_sign_up}) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(R.id.txt_hint)).setText(ResourceUtils.getString("Binding device..."));
            showPrevViewInVisible(rootView, false);
            showNextViewInVisible(rootView, false);
            setHeaderTitle(rootView, ResourceUtils.getString("Binding device").toUpperCase());
            applyHeaderStyle(rootView);
            bindDevice();
        }
        return rootView;
    }

    private void bindDevice() {
        // The cast runs during onCreateView, while the fragment is attached, so getActivity() has
        // an activity to return here.
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        IOTRegistDeviceParam param = new IOTRegistDeviceParam();
        param.deviceItem = activity.getCurrentDevice();
        param.cxt = activity;
        param.bShowDlg = true;
        IotDeviceRegistrar.registerDevice(param, new IotDeviceRegistrar.RegisterCallback() {
            @Override
            public void onSuccess() {
                // The callbacks use the activity captured above, not this fragment, to switch
                // pages.
                activity.showFragment("added device successfully", false);
            }

            @Override
            public void onFailure() {
                activity.showFragment("added device failed", false);
            }
        });
    }
}
