/*
 * Signs the speaker in to the jalsaLin radio service from the email and password fields. login
 * checks the input and the speaker's DLNA service, then sends the credentials with the password
 * encrypted. On success it asks JalsaLinHelper for the user info, and only when that succeeds does
 * it replace this page with the private main page. Each failure path goes through fail, which
 * posts the loading-view dismissal and an error tip to the main thread.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinBase;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

import java.util.Map;

import app.resources3.ResourceUtils;
import callback.ResultCallback;
import iheart.JalsaLinHelper;
import lp.callback.StringCallback;

/**
 * The radio service's entry page while the speaker is not signed in: the account's email and
 * password go to the speaker (the password encrypted with the speaker's uuid, as the speaker hands
 * its session back); once the speaker reports the account, the private main page opens.
 */
public class NFragTabIndexPage extends JalsaLinBase {

    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    private DeviceItem device() {
        // The inherited bAlarmMode switches the target from the current device to the selected
        // one.
        return bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
    }

    /** The speaker's answers come on its connection's thread: what they change on the screen runs on the main one. */
    private final Handler ui = new Handler(Looper.getMainLooper());

    /**
     * Posted, because it is also reached from the service's callbacks.
     */
    private void fail() {
        ui.post(() -> {
            dismissLoadingView();
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("login_failed"));
        });
    }

    private void login() {
        // The email passes through formatLoginData before it is checked and sent.
        String email = ToastUtils2.formatLoginData(emailEdit.getText().toString());
        String password = passwordEdit.getText().toString();
        DeviceItem device = device();
        DeviceService service = device == null ? null : DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        // An empty email or password, no device, or no DLNA helper all end in the failure tip,
        // without showing the loading view.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || service == null) {
            fail();
            return;
        }
        showLoadingView();
        // Only the result of ToastUtils2.encrypt is sent. It is computed from the device status
        // uuid, the typed password and the package name of the R class.
        String secret = ToastUtils2.encrypt(device.devStatus.uuid, password, R.class.getPackage().getName());
        // Logs in to the "jalsaLin" service, with an empty fourth argument.
        service.loginService("jalsaLin", email, secret, "", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                // A successful login is not enough; the account must also be fetched before the
                // page moves on.
                JalsaLinHelper.INSTANCE.fetchUserInfo(device, new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ui.post(() -> {
                            dismissLoadingView();
                            // Replaces this page through the navigator's clear-and-replace call,
                            // so the main page takes its place.
                            FragmentNavigator.clearAndReplaceFragment(NFragTabIndexPage.this, new NFragPrivateMainContent(), true);
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        fail();
                    }

                    @Override
                    public void onProgress(String message) {
                        // Any progress message also ends the attempt with the failure tip.
                        fail();
                    }
                }, true);
            }

            @Override
            public void onFailure(Throwable error) {
                fail();
            }
        });
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("jalsalin_jalsaLin"));
        emailEdit = cview.findViewById(R.id.vemail);
        emailEdit.setHint(ResourceUtils.getString("jalsalin_Email"));
        passwordEdit = cview.findViewById(R.id.vpassword);
        passwordEdit.setHint(ResourceUtils.getString("account_password"));
        ((Button) cview.findViewById(R.id.vlogin)).setText(ResourceUtils.getString("login"));
    }

    @Override
    public void bindSlots() {
        // Back pops this page off the navigator's stack.
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(this));
        cview.findViewById(R.id.vlogin).setOnClickListener(v -> login());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_tab_index, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }
}
