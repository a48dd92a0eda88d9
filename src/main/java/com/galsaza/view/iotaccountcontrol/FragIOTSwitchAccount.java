/*
 * Account page for an account already stored on the phone, on the shared form with only the stored
 * email, the main button and the second link showing. The main button opens the password page. The
 * link sends a logout request and, without waiting for the answer, clears the stored email and
 * both tokens and replaces this page with sign-in. Back pops the fragment stack, or finishes the
 * activity when that stack is empty.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;

import app.net.retry.HttpApiBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

/**
 * Shown when an account is already stored: continue with it (password page) or sign out of it,
 * which clears the stored email and tokens and opens the sign-in page.
 */
public class FragIOTSwitchAccount extends FragIOTAccountLoginBase {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so the email shown is the one stored when the page first
        // appeared.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            initView();
            applyHeaderStyle(rootView);
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.edit_name).setVisibility(View.GONE);
        rootView.findViewById(R.id.edit_email).setVisibility(View.GONE);
        rootView.findViewById(R.id.edit_password).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_forget).setVisibility(View.GONE);
        TextView accountText = rootView.findViewById(R.id.txt_hint);
        Button loginButton = rootView.findViewById(R.id.btn_next);
        TextView switchText = rootView.findViewById(R.id.txt_sign_up);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("Account").toUpperCase());
        // The stored email is shown as read, without checking whether it is empty.
        accountText.setText(IOTLocalPreference.Companion.getEmail());
        loginButton.setText(ResourceUtils.getString("iot_LOGIN"));
        loginButton.setTextColor(ThemeColors.menuTextColor);
        switchText.setText(ResourceUtils.getString("Switch account"));

        loginButton.setOnClickListener(v -> ((AccountLoginActivity) getActivity()).showFragment("INPUT PASSWORD", true));
        switchText.setOnClickListener(v -> onSwitchClicked());
    }

    private void onSwitchClicked() {
        // The logout result is not used. Both callbacks are empty, so the local sign-out below
        // happens whether or not the request succeeds.
        IotAccountService.Companion.getInstance().logout(new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(Exception error) {
            }
        });
        // The email and both tokens are set to empty strings, which leaves no stored account for
        // later pages.
        IOTLocalPreference.Companion.setEmail("");
        IOTLocalPreference.Companion.setAccessToken("");
        IOTLocalPreference.Companion.setRefreshToken("");
        ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", false);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // After detach, only the base handling runs.
        if (getActivity() == null) {
            return;
        }
        // The stack is popped when it has entries. Otherwise the activity finishes, because there
        // is no earlier page in this activity.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
