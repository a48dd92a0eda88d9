/*
 * Signs the speaker in to TIDAL from a single login button. The tap starts the manager's authorize
 * flow. Its code goes to TidalHelper.loginTidalDevice while a loading view shows, and the page
 * pops itself once that login succeeds. Failures only show a toast and leave the page open so the
 * user can retry.
 */
package com.zentalia.lpmstidalui.page;

import android.view.View;
import android.widget.TextView;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmstidal.LPMSTidalManager;

import app.res.groupB.StringIds;
import app.tidal.TidalCancelableCallback;
import login.LoginListener;
import p9.ThreadUtils2;
import res.ViewIds;
import tidal.TidalHelper;
import v4.AppContext;

/**
 * The TIDAL sign-in page: the login button opens the TIDAL web sign-in, and the code it comes back
 * with signs the speaker in; then the page closes.
 */
public class FragTidalLogin extends BaseFragment {
    private View backButton;
    private TextView loginButton;

    @Override
    protected int getLayoutId() {
        return LayoutIds.lpms_frag_login;
    }

    @Override
    protected void initViews() {
        // The layout may lack either view, so both are null-checked before any use.
        backButton = getRootView().findViewById(ViewIds.title_button_back);
        loginButton = getRootView().findViewById(ViewIds.button_title_login);
        if (loginButton != null) {
            loginButton.setText(AppContext.getString(StringIds.login));
        }
    }

    @Override
    protected void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(this));
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(v -> startLogin());
        }
    }

    /**
     * There is nothing to fetch; all work starts from the login button.
     */
    @Override
    protected void loadData() {
    }

    private void startLogin() {
        LPMSTidalManager.getInstance().authorize(getActivity(), new TidalCancelableCallback() {
            @Override
            public void onSuccess(String code) {
                // The loading view is posted to the UI thread, as are the later view changes, so
                // they work whichever thread the callback arrives on.
                ThreadUtils2.runOnUiThread(() -> showLoadingView());
                TidalHelper.loginTidalDevice(code, new LoginListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_succ));
                        ThreadUtils2.runOnUiThread(() -> {
                            dismissLoadingView();
                            // Removing the page only after success returns the user to the screen
                            // that opened sign-in.
                            FragmentNavigator.popFragmentBackStack(FragTidalLogin.this);
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // The loading view is dismissed but the page stays, so the user can tap
                        // login again.
                        ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_failed));
                        ThreadUtils2.runOnUiThread(() -> dismissLoadingView());
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                // This authorize failure happens before the loading view is shown, so there is
                // nothing to dismiss.
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_failed));
            }

            // Cancelling the web sign-in leaves the page unchanged and shows no message.
            @Override
            public void onCancel() {
            }
        });
    }
}
