package com.galsaza.view.iotaccountcontrol;

import android.view.View;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;

import app.resources3.ResourceUtils;

/**
 * Sign-in for the account already stored on this phone: the stored email is shown and only the
 * password is asked for; the rest is the sign-in page.
 */
public class FragIOTInputPassword extends FragIOTSignIn {

    @Override
    protected void initView() {
        super.initView();
        nameInput.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(IOTLocalPreference.Companion.getEmail());
        setHeaderTitle(rootView, ResourceUtils.getString("Password").toUpperCase());
    }

    @Override
    protected String getAccountName() {
        return IOTLocalPreference.Companion.getEmail();
    }
}
