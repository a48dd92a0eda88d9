/*
 * The Calm Radio sign-in page. A tap on the login button passes both inputs through
 * ToastUtils2.formatLoginData, rejects an empty name or password with a toast, and sends an
 * LPAccount whose source is "ElmeTec" to ElmeTecService.loginElmeTec. The loading view is shown
 * before that call, and each listener callback dismisses it on the UI thread. On success this page
 * is swapped for the channel index with its settings shown.
 */
package com.zentalia.lpmscalmradioui.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import app.elmetec.ElmeTecService;
import login.LoginListener;
import p9.ThreadUtils2;
import res.StringRes;
import res.ViewIds;
import v4.AppContext;

/**
 * The Calm Radio sign-in page: the user name and password sign the speaker in through
 * ElmeTecService; on success the page is replaced by the channel index.
 */
public class FragElmeTecLogin extends FragElmeTecBase {
    private View backButton;
    private TextView loginButton;
    private EditText userInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return LayoutIds.lpms_frag_login;
    }

    @Override
    protected void initViews() {
        backButton = getRootView().findViewById(ViewIds.title_button_back);
        loginButton = getRootView().findViewById(ViewIds.button_title_login);
        userInput = getRootView().findViewById(ViewIds.input_user);
        passwordInput = getRootView().findViewById(ViewIds.input_psd);
        // Each looked-up view may be null if the layout lacks it, so every later use is guarded.
        if (loginButton != null) {
            loginButton.setText(AppContext.getString(StringRes.login));
        }
    }

    @Override
    protected void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackClick());
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(v -> onLoginClick());
        }
    }

    @Override
    protected void loadData() {
    }

    private void onBackClick() {
        // While the app runs with an account service, that service decides what back does;
        // otherwise this page is simply popped.
        if (AppContext.isRunning && AppContext.accountService != null) {
            AppContext.accountService.handleBack(this);
        } else {
            FragmentNavigator.popFragmentBackStack(this);
        }
    }

    private void onLoginClick() {
        // A missing input field is formatted as null text, so it ends in the matching empty toast
        // below rather than a crash.
        String name = ToastUtils2.formatLoginData(userInput == null ? null : userInput.getText().toString());
        String password = ToastUtils2.formatLoginData(passwordInput == null ? null : passwordInput.getText().toString());
        // The name is checked first, so with both fields empty only the user-name toast appears
        // and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(AppContext.context, AppContext.getString(StringRes.userNameEmpty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils2.showToast(AppContext.context, AppContext.getString(StringRes.passwordEmpty));
            return;
        }
        LPAccount account = new LPAccount();
        account.setUserName(name);
        account.setUserPassword(password);
        account.setSource("ElmeTec");
        // Both callbacks dismiss this loading view, so a new result path must dismiss it too or
        // the spinner stays.
        showLoadingView();
        ElmeTecService.INSTANCE.loginElmeTec(account, new LoginListener() {
            @Override
            public void onSuccess() {
                // The index page and loading view are only touched on the UI thread, hence the
                // post.
                ThreadUtils2.runOnUiThread(() -> {
                    dismissLoadingView();
                    FragElmeTecIndex index = new FragElmeTecIndex();
                    index.setSettingsVisible(true);
                    // Swaps this login page for the index, whose settings entry is made visible
                    // now that an account is signed in.
                    FragmentNavigator.popAndReplaceFragment(FragElmeTecLogin.this, index, true, 1);
                });
            }

            @Override
            public void onError(Exception e) {
                // On failure only the loading view goes; no message is shown and the typed inputs
                // stay for another try.
                ThreadUtils2.runOnUiThread(() -> dismissLoadingView());
            }
        });
    }
}
