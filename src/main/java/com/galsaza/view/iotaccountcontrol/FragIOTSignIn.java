/*
 * Sign-in page built on the shared account form. initView and getAccountName are protected hooks,
 * and a subclass can override them to change the fields while keeping the request and result
 * handling. A tap on the button checks the input, hides the keyboard, shows loading and calls the
 * account service. Its callback reads the response body with Gson as a LoginCallBack. On success
 * the values are stored before the page change is posted through the handler. The posted step then
 * gives the credentials to the activity and picks the next page from whether a device came with
 * the flow.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

/**
 * Sign-in page: username or email and password go to the account cloud. On code "0" the email and
 * tokens are stored and, when a speaker came with the flow, the add-device page follows; otherwise
 * the flow ends. Links lead to the forgotten-password and sign-up pages.
 */
public class FragIOTSignIn extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTSignIn ";
    protected View rootView = null;
    protected EditText nameInput;
    protected EditText passwordInput;
    protected Button nextButton;
    protected TextView hintText;
    private final Gson gson = new Gson();
    /**
     * The Handler is bound to the looper of the thread that creates the fragment. The page change
     * after sign-in is posted through it, since nothing here fixes which thread the service
     * callback runs on.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so text already typed survives a return to this page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            // initView runs first because it sets the fields that the click handlers and
            // onClickPrev read.
            initView();
            applyHeaderStyle(rootView);
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    protected void initView() {
        hintText = rootView.findViewById(R.id.txt_hint);
        nameInput = rootView.findViewById(R.id.edit_name);
        passwordInput = rootView.findViewById(R.id.edit_password);
        nextButton = rootView.findViewById(R.id.btn_next);
        TextView forget = rootView.findViewById(R.id.txt_forget);
        TextView signUp = rootView.findViewById(R.id.txt_sign_up);
        // The email field is never used on this page. The name field takes either a username or an
        // email, depending on AppConfig.loginWithUsername.
        rootView.findViewById(R.id.edit_email).setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("iot_LOGIN").toUpperCase());
        nameInput.setHint(ResourceUtils.getString(AppConfig.loginWithUsername ? "Username" : "Email address"));
        passwordInput.setHint(ResourceUtils.getString("Password"));
        nextButton.setText(ResourceUtils.getString("iot_LOGIN"));
        nextButton.setTextColor(ThemeColors.menuTextColor);
        forget.setText(ResourceUtils.getString("Forgot password?"));
        signUp.setText(ResourceUtils.getString("Sign up"));

        nextButton.setOnClickListener(v -> onSignInClicked());
        forget.setOnClickListener(v -> ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true));
        signUp.setOnClickListener(v -> ((AccountLoginActivity) getActivity()).showFragment("SIGN UP", true));
    }

    /**
     * The name is trimmed, so leading and trailing spaces never reach the server. The password
     * below is not trimmed, so its spaces count.
     */
    protected String getAccountName() {
        return nameInput.getText().toString().trim();
    }

    private void onSignInClicked() {
        String name = getAccountName();
        String password = passwordInput.getText().toString();
        // An empty or whitespace-only field stops the request before any loading view or network
        // call.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(password)) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Please enter account and password."));
            return;
        }
        hideKeyboard(passwordInput);
        showLoadingView();
        IotAccountService.Companion.getInstance().signIn(name, password, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingView();
                // A success call with no data is shown as a failure, the same as an error.
                if (data == null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
                    return;
                }
                LoginCallBack message = gson.fromJson(((ApiResponse) data).body, LoginCallBack.class);
                // A reply without a code is treated as a failure, just like one that could not be
                // parsed.
                if (message == null || StringUtils.isBlank(message.getCode())) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
                    return;
                }
                // Only the code "0" counts as signed in. Any other code shows the server's own
                // message.
                if (message.getCode().equals("0")) {
                    // The typed name is stored as the email, even when it is a username.
                    IOTLocalPreference.Companion.setEmail(name);
                    IOTLocalPreference.Companion.setAccessToken(message.getResult().getAccessToken());
                    IOTLocalPreference.Companion.setRefreshToken(message.getResult().getRefreshToken());
                    // The stored values are written before the page change is posted, so the next
                    // page already sees them.
                    handler.post(() -> onSignedIn(name, password));
                } else {
                    WAApplication.instance.showDialogTip(getActivity(), true, message.getMessage());
                }
            }

            @Override
            public void onError(Exception error) {
                // Loading is dismissed before the tip, so the tip is not left under the loading
                // view.
                dismissLoadingView();
                Logger2.error("IOT_SERVICE", TAG + "Getting result of login is failed:" + error);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
            }
        });
    }

    private void onSignedIn(String name, String password) {
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        // The posted step can run after the fragment is detached. In that case nothing is handed
        // over.
        if (activity == null) {
            return;
        }
        activity.setEmail(name);
        activity.setPassword(password);
        // A device that came with the flow sends the user on to binding. Without one, signing in
        // is the last step.
        if (activity.getCurrentDevice() != null) {
            activity.showAddDeviceFragment();
        } else {
            activity.exitFlow();
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // The keyboard is hidden before leaving, so it does not stay open over the previous page.
        hideKeyboard(passwordInput);
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
