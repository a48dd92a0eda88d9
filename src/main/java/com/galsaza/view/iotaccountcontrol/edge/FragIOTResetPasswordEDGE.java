/*
 * Password-reset page on the shared account form, using two password inputs and the main button.
 * The verification code arrives through setVerifyCode and is kept in a field. A tap on confirm
 * checks the two inputs, then calls the service with the activity's stored account name, the
 * password and that code. The reply body is read with Gson as a NormalCallBack, and any code other
 * than "0" shows the server's message. Back only pops the fragment stack.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

/**
 * Last step of the forgotten-password flow: the new password is sent with the code entered on the
 * verification page for the account the activity holds; on code "0" the sign-in page follows.
 */
public class FragIOTResetPasswordEDGE extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTResetPasswordEDGE ";
    private View rootView = null;
    private EditText passwordInput;
    private EditText confirmInput;
    /**
     * The code stays empty until setVerifyCode is called, and the code is not checked here before
     * it is sent.
     */
    private String verifyCode = "";
    private final Gson gson = new Gson();
    private final Handler handler = new Handler();

    /**
     * This only sets a field, so the code can be set before the view exists, as long as it is set
     * before confirm is tapped.
     */
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so typed passwords stay when the page is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            initView();
            applyHeaderStyle(rootView);
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    private void initView() {
        // The password layout's first two inputs carry the new password and its confirmation.
        passwordInput = rootView.findViewById(R.id.edit_password);
        confirmInput = rootView.findViewById(R.id.edit_name);
        // Copying the password field's input type makes the confirmation input masked in the same
        // way.
        confirmInput.setInputType(passwordInput.getInputType());
        Button nextButton = rootView.findViewById(R.id.btn_next);
        rootView.findViewById(R.id.edit_email).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_forget).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_sign_up).setVisibility(View.GONE);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("Reset password").toUpperCase());
        passwordInput.setHint(ResourceUtils.getString("New password"));
        confirmInput.setHint(ResourceUtils.getString("Confirm password"));
        nextButton.setText(ResourceUtils.getString("content_Confirm"));
        nextButton.setTextColor(ThemeColors.menuTextColor);
        nextButton.setOnClickListener(v -> onConfirmClicked());
    }

    private void onConfirmClicked() {
        String password = passwordInput.getText().toString();
        // A blank password and a mismatch both show the mismatch tip. Neither value is trimmed, so
        // for example "abc" against "abc " is rejected.
        if (StringUtils.isBlank(password) || !password.equals(confirmInput.getText().toString())) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("The passwords do not match."));
            return;
        }
        hideKeyboard(passwordInput);
        // The activity is captured here. Later it supplies the account name and is used by the
        // success step without a further getActivity() call.
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        showLoadingView();
        // The arguments are passed in the order account, new password, code, and the account is
        // the one the activity stored on the earlier step.
        IotAccountService.Companion.getInstance().confirmForgotPassword(activity.getEmail(), password, verifyCode, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingView();
                // A null result is shown as "Failed", just like an error.
                if (data == null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
                    return;
                }
                NormalCallBack message = gson.fromJson(((ApiResponse) data).body, NormalCallBack.class);
                // An unparsable reply or a missing code both count as failure.
                if (message == null || StringUtils.isBlank(message.getCode())) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
                    return;
                }
                // Only "0" means the password was changed.
                if (message.getCode().equals("0")) {
                    // The switch to sign-in is posted through the handler rather than run inside
                    // the service callback.
                    handler.post(() -> activity.showFragment("SIGN IN", false));
                } else {
                    WAApplication.instance.showDialogTip(getActivity(), true, message.getMessage());
                }
            }

            @Override
            public void onError(Exception error) {
                // Loading is dismissed before the tip on error too.
                dismissLoadingView();
                Logger2.error("IOT_SERVICE", TAG + "Getting result of password reset is failed:" + error);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
            }
        });
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        hideKeyboard(passwordInput);
        // Unlike the other pages, back never finishes the activity here. It only asks the fragment
        // manager to pop.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
