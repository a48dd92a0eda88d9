/*
 * Sign-up page on the shared account form, showing the three inputs and no links. A tap checks the
 * fields, then calls the account service. The reply body is read with Gson as a NormalCallBack.
 * Only a "0" code moves on, by posting a step that gives the account name and password to the
 * activity. Any other code shows the server's message.
 */
package com.galsaza.view.iotaccountcontrol;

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
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

/**
 * Sign-up page: username, email and password create the account. The account name the cloud keeps
 * and the password are handed to the activity, and the code-entry page follows.
 */
public class FragIOTSignUp extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTSignUp ";
    private View rootView = null;
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private final Gson gson = new Gson();
    /**
     * The Handler is bound to the looper of the thread that creates the fragment. The success step
     * is posted through it, away from the service callback.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached, so the fields keep their text when the user comes
        // back to this page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_form, null);
            initView();
            applyHeaderStyle(rootView);
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    private void initView() {
        nameInput = rootView.findViewById(R.id.edit_name);
        emailInput = rootView.findViewById(R.id.edit_email);
        passwordInput = rootView.findViewById(R.id.edit_password);
        Button nextButton = rootView.findViewById(R.id.btn_next);
        // The hint and both links are hidden, because this page only collects input.
        rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_forget).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_sign_up).setVisibility(View.GONE);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("Sign up").toUpperCase());
        nameInput.setHint(ResourceUtils.getString("Username"));
        emailInput.setHint(ResourceUtils.getString("Email address"));
        passwordInput.setHint(ResourceUtils.getString("Password"));
        nextButton.setText(ResourceUtils.getString("iot_Next"));
        nextButton.setTextColor(ThemeColors.menuTextColor);
        nextButton.setOnClickListener(v -> onSignUpClicked());
    }

    private void onSignUpClicked() {
        // Name and email are trimmed. The password is taken as typed, so its spaces count.
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // If any of the three fields is blank, a single tip is shown and no request is made.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Please fill in all fields."));
            return;
        }
        hideKeyboard(passwordInput);
        showLoadingView();
        // The service takes name, password, then email. This order differs from the order of the
        // fields on screen.
        IotAccountService.Companion.getInstance().signUp(name, password, email, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingView();
                // A null result is reported as "Failed", the same as a network error.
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
                // Only "0" means the account was created. Other codes show the server's message.
                if (message.getCode().equals("0")) {
                    // The cloud keeps the email as the username when emailAsUsername is set.
                    String account = AppConfig.emailAsUsername ? email : name;
                    // The chosen account name and the untrimmed password are posted together, so
                    // both reach the activity in one step.
                    handler.post(() -> onSignedUp(account, password));
                } else {
                    WAApplication.instance.showDialogTip(getActivity(), true, message.getMessage());
                }
            }

            @Override
            public void onError(Exception error) {
                // Loading is dismissed on error as well, so the page does not stay blocked.
                dismissLoadingView();
                Logger2.error("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Failed"));
            }
        });
    }

    private void onSignedUp(String account, String password) {
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        // The posted step can run after the fragment is detached. Then nothing is handed over.
        if (activity == null) {
            return;
        }
        // The account name goes into the activity's email slot even when it is a username, because
        // later steps read it from there.
        activity.setEmail(account);
        activity.setPassword(password);
        // The verification page uses the account and password set just above.
        activity.showFragment("VERIFICATION", true);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // The keyboard is hidden before the stack is popped or the activity finishes.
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
