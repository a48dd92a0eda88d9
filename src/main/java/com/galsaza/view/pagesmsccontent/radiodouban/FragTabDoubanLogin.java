/*
 * Collects the Douban account, prefilled from DoubanPrefs, and hands it to
 * DoubanPlaylistManager.createPlaylist for the alarm's selected device or the current device. On
 * success the credentials are stored first. Then, on the main thread, the loading view is
 * dismissed and FragTabDoubanAppChls takes this page's place with the source item the device
 * reported. On failure a login-failed tip is shown instead.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

import app.resources3.ResourceUtils;
import douban.ui.DoubanPlaylistManager;
import douban.ui.DoubanPrefs;

/**
 * Douban sign-in: the account and password go to the device in its Douban list (see
 * DoubanPlaylistManager.createPlaylist); once the device reports the list, the channel page
 * replaces this one. The account is kept in DoubanPrefs.
 */
public class FragTabDoubanLogin extends FragTabBackBase {

    /**
     * createPlaylist's callbacks are posted here before they touch any view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText usernameEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_douban_login;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("content_DOUBAN"));
        usernameEdit = cview.findViewById(R.id.vusername);
        passwordEdit = cview.findViewById(R.id.vpassword);
        usernameEdit.setHint(ResourceUtils.getString("douban_Username"));
        passwordEdit.setHint(ResourceUtils.getString("douban_Password"));
        ((Button) cview.findViewById(R.id.vlogin)).setText(ResourceUtils.getString("douban_Login"));
        // Only an array with at least two entries prefills the fields: entry 0 is the account and
        // entry 1 the password.
        String[] saved = DoubanPrefs.loadCredentials();
        if (saved.length >= 2) {
            usernameEdit.setText(saved[0]);
            passwordEdit.setText(saved[1]);
        }
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        cview.findViewById(R.id.vlogin).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the account is trimmed; the password is sent exactly as typed.
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        // An empty field makes the tap do nothing, and no message is shown.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        // Alarm mode signs in on the device chosen for the alarm, not the one currently shown.
        DeviceItem device = bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        showLoadingView();
        new DoubanPlaylistManager().createPlaylist(device, username, password, 1, 0, new DeviceService.BrowseTotalCallback() {
            @Override
            public void onTotal(final SourceItemDouban source) {
                // Saved before the post, so the account is stored even if the page is gone by the
                // time the post runs.
                DoubanPrefs.saveCredentials(username, password);
                handler.post(() -> {
                    dismissLoadingView();
                    // The fragment may have been detached while waiting. In that case no
                    // navigation happens.
                    if (getActivity() == null) {
                        return;
                    }
                    FragTabDoubanAppChls channels = new FragTabDoubanAppChls();
                    // The channel page uses this source item's name as its title.
                    channels.setSourceItem(source);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, channels, false);
                });
            }

            @Override
            public void onFailure(Throwable error) {
                handler.post(() -> {
                    // Loading is dismissed on both paths before any message or navigation.
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("login_failed"));
                });
            }
        });
    }
}
