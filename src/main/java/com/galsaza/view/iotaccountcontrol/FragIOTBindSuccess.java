/*
 * Shows the success page after binding, on the shared account form with only the hint and the main
 * button left. Done calls onClickPrev, which runs the base handling and then asks the activity to
 * end the whole flow instead of stepping back to earlier pages.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

import config.ThemeColors;

/**
 * The speaker is bound to the account; Done (or back) ends the flow.
 */
public class FragIOTBindSuccess extends FragIOTAccountLoginBase {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            // Both links are hidden here as well, because this page has nothing to retry or
            // cancel.
            for (int id : new int[]{R.id.edit_name, R.id.edit_email, R.id.edit_password, R.id.txt_forget,
                    R.id.txt_sign_up}) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(R.id.txt_hint)).setText(ResourceUtils.getString("Device added successfully"));
            Button done = rootView.findViewById(R.id.btn_next);
            done.setText(ResourceUtils.getString("Done"));
            done.setTextColor(ThemeColors.menuTextColor);
            // Done and back share one path, so both end the flow the same way.
            done.setOnClickListener(v -> onClickPrev());
            showPrevViewInVisible(rootView, false);
            showNextViewInVisible(rootView, false);
            setHeaderTitle(rootView, ResourceUtils.getString("Binding device").toUpperCase());
            applyHeaderStyle(rootView);
        }
        return rootView;
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // When the fragment is already detached, the flow is not ended here.
        if (getActivity() != null) {
            ((AccountLoginActivity) getActivity()).exitFlow();
        }
    }
}
