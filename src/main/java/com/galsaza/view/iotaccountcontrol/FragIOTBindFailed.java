/*
 * Shows the failed-binding page on the shared account form, with only the hint, the main button
 * and the second link left visible. Retry asks the activity for the binding page by its key.
 * Cancel goes through onClickPrev, which runs the base step handling and then ends the flow.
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
 * Binding the speaker failed: Retry runs the binding page again, Cancel (or back) ends the flow.
 */
public class FragIOTBindFailed extends FragIOTAccountLoginBase {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            // txt_sign_up stays visible because it serves as the Cancel link on this page.
            for (int id : new int[]{R.id.edit_name, R.id.edit_email, R.id.edit_password, R.id.txt_forget}) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(R.id.txt_hint)).setText(ResourceUtils.getString("Failed to add device"));
            Button retry = rootView.findViewById(R.id.btn_next);
            retry.setText(ResourceUtils.getString("Retry"));
            retry.setTextColor(ThemeColors.menuTextColor);
            // The retry key is the one the binding step is shown under, so a new registration
            // attempt runs from there.
            retry.setOnClickListener(v -> ((AccountLoginActivity) getActivity()).showFragment("to add device for IOT", false));
            TextView cancel = rootView.findViewById(R.id.txt_sign_up);
            cancel.setText(ResourceUtils.getString("Cancel"));
            // Cancel reuses onClickPrev, so it gets the same base handling as a back step before
            // the flow ends.
            cancel.setOnClickListener(v -> onClickPrev());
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
        // A click that arrives after the fragment is detached finds no activity, and then only the
        // base handling runs.
        if (getActivity() != null) {
            ((AccountLoginActivity) getActivity()).exitFlow();
        }
    }
}
