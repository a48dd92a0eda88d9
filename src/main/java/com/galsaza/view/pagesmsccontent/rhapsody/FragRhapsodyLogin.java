/*
 * Signs in to Torraria using the shared login layout with the sign-up and skip-registration
 * controls hidden. The trimmed name and the password go to RhapsodyController.loginToService while
 * a "logging in" view is shown. On success the loading view is dismissed and
 * FragRhapsodyMainContent replaces this page through the parent fragment's navigator or the
 * activity's vfrag. On error the loading view is dismissed and the form keeps its text.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.zentalia.baseui.FragmentNavigator;

import app.resources3.ResourceUtils;
import app.rhapsody2.RhapsodyController;
import app.statusbar.StatusBarUtils;
import login.LoginListener;

/**
 * Signs the speaker in use in to Torraria with a user name and password; on success the Torraria
 * main page replaces this one.
 */
public class FragRhapsodyLogin extends FragRhapsodyBase {
    private Button backButton = null;
    private EditText nameField = null;
    private EditText passwordField = null;
    private View loginButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, and in order: initView binds the fields that bindSlots uses, and initUtils
        // runs last on the finished view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_login, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(isRhapsodyMode() ? "Torraria" : "Aldi Life");
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        cview.findViewById(R.id.signup).setVisibility(View.GONE);
        cview.findViewById(R.id.continuewithoutregistration).setVisibility(View.GONE);
        nameField = cview.findViewById(R.id.veditname);
        passwordField = cview.findViewById(R.id.veditpwd);
        loginButton = cview.findViewById(R.id.vconfirm);
        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        // Nested in a parent fragment, the parent's back stack is popped; standalone, the
        // activity's top fragment is popped.
        backButton.setOnClickListener(v -> {
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
            }
        });
        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        // Only the name is trimmed; the password is sent exactly as typed.
        String name = nameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // An empty field makes the tap do nothing, with no request and no message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return;
        }
        showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Logging_in___"));
        // The third argument is passed as an empty string.
        RhapsodyController.INSTANCE.loginToService(name, password, "", new LoginListener() {
            @Override
            public void onSuccess() {
                // Both callbacks queue their view work through handler instead of touching views
                // inside the listener.
                handler.post(() -> {
                    dismissLoadingView();
                    openMainPage();
                });
            }

            @Override
            public void onError(Exception e) {
                // A failure only removes the loading view; no message is shown and the entered
                // values remain.
                handler.post(() -> dismissLoadingView());
            }
        });
    }

    private void openMainPage() {
        FragRhapsodyMainContent frag = new FragRhapsodyMainContent();
        if (getParentFragment() != null) {
            // The flag here is false, while the list pages pass true when opening their detail
            // pages.
            FragmentNavigator.replaceFragment(getParentFragment(), frag, false);
        } else {
            replaceFrag(getActivity(), R.id.vfrag, frag, false);
        }
    }

    @Override
    public void initUtils() {
        // The base set-up runs first, then the status bar padding is applied to cview.
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
    }
}
