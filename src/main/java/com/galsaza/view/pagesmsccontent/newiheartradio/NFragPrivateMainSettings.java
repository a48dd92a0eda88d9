/*
 * Shows the settings list that the main page builds and acts on its entries: a logout
 * confirmation, the explicit content page, and two web pages opened through ACTION_VIEW intents.
 * setItems must be called before the view is created, because initView gives the stored list to
 * the adapter only at that point. Logout sets ApiUrls.logoutByUser, shows a loading view with a
 * 20-second limit, and asks StreamServiceManager to log out the device. On success it resets the
 * explicit content mode and clears navigation to the tab index page; on failure it shows a tip and
 * clears the flag. refreshSwitchText lets callers update the displayed On/Off text in place.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinBase;


import app.statusbar.StatusBarUtils;

import settings.ExplicitContentSetting;
import app.playback.StreamServiceManager;
import callback.ResultCallback;

import api.ApiUrls;

import java.util.List;

import app.jalsalin.ui.DeviceRepairBaseDlgView;

import p9.ThreadUtils2;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import app.ihr.IHRError;

/**
 * 私有引擎页面---概览列表（提供选项，让用户进入展开的子菜单）
 */
public class NFragPrivateMainSettings extends JalsaLinBase {
    private View rootView = null;

    private PTRListView listView = null;
    private DeviceRepairBaseDlgView adapter = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Raw list of IHRError rows supplied by setItems. Adapter row indices match indices in this
     * list.
     */
    private List items;
    View headerView;

    /**
     * At most one confirmation exists at a time. It is dismissed when the page is shown again and
     * when it is destroyed.
     */
    MessageDialog logoutDialog = null;

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(scview -> onBackClicked(scview));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Resolved once and compared against each clicked row's message, which
            // buildSettingsItems filled from the same resource keys.
            String loggedInAsName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Logged_In_As");
            String explicitContentName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Explicit_Content");
            String termsOfUseName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Terms_of_Use");
            String privacyPolicyName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Privacy_Policy");

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Positions arrive one higher than the row index, so position 1 becomes p = 0, the
                // Account heading. Anything below that is ignored.
                int p = pos - 1;
                if (p < 0)
                    return;

                // Rows of view type 0 are ignored. For example, position 2 becomes p = 1, the
                // Logged In As row, which opens the logout confirmation.
                if (adapter.getItemViewType(p) == 0) {
                    return;
                }
                IHRError item = (IHRError) items.get(p);
                if (item.message.equals(loggedInAsName)) {
                    showLogoutConfirm();
                } else if (item.message.equals(explicitContentName)) {
                    openExplicitContent();
                } else if (item.message.equals(termsOfUseName)) {
                    openTermsOfUse();
                } else if (item.message.equals(privacyPolicyName)) {
                    openPrivacyPolicy();
                }
            }
        });
    }

    /**
     * 点击“返回”
     */
    private void onBackClicked(View v) {
        FragmentNavigator.popFragmentBackStack(NFragPrivateMainSettings.this);
    }

    private void openExplicitContent() {
        NFragExplicitContent f = new NFragExplicitContent();
        // The explicit content page receives this page and is marked as opened from settings
        // before the transition.
        f.setSettingsPage(this);
        f.setFromSettings(true);

        // 执行跳转
        FragmentNavigator.replaceFragment(NFragPrivateMainSettings.this, f, true);
    }

    /**
     * Replaces any confirmation already showing. The option button starts the logout and the
     * cancel button only closes the dialog.
     */
    private void showLogoutConfirm() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Logout"));
        logoutDialog.setMessageText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Would_you_like_to_log_out_"));
        logoutDialog.setCancelButtonTextWithColor(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Cancel"), ThemeColors.selectedTextColor);
        logoutDialog.setOptionTextWithColor(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Log_Out"), ThemeColors.selectedTextColor);
        logoutDialog.setTwoButtonMode(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                // Set before the logout starts, so the main page skips its own logout notice the
                // next time it is shown. onFailure clears it again.
                ApiUrls.logoutByUser = true;
                onLogout();
                logoutDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                logoutDialog.dismiss();
            }
        });
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // ACTION_VIEW with an https URI lets the system choose a handler. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Uri uri = Uri.parse("https://www.iheart.com/content/privacy-and-cookie-notice/");
        intent.setData(uri);
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse("https://www.iheart.com/content/terms-of-use/");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs after initView, which assigns headerView. The custom skin gets the dialog header colour
     * and an image background; otherwise the page gets the plain background colour.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true);
        if (AppConfig.useCustomSkin) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
            Drawable dr = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            if (dr != null && rootView != null) {
                rootView.setBackground(dr);
            }
        } else {
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        // The adapter gets items only if setItems was called before the first inflate. Otherwise
        // it starts empty.
        adapter = new DeviceRepairBaseDlgView(getActivity());
        if (items != null) {
            adapter.setItems(items);
        }
        listView.setAdapter(adapter);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleView.setText(ResourceUtils.getStringByKey("jalsalin_Settings"));
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isSearchVisible() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view recreation, so setup runs only on the first call and later calls
        // return the same view.
        showContentView(true);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_jalsalin_settings_layout, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        // Any confirmation left open is closed whenever this page is shown again.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    private void onLogout() {
        // The delayed dismissal after 20 * 1000 = 20000 ms hides the loading view even if the
        // callback never arrives. The callback also dismisses it on either outcome.
        showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Logging_out___"));
        uihd.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 20 * 1000);

        // In alarm mode the selected device is logged out; otherwise the current device is.
        DeviceItem item = bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        StreamServiceManager.INSTANCE.logout(item, "jalsaLin", logoutCallback);
    }

    /**
     * Mode 0 shows Off, mode 1 shows On, and any other mode shows "". The list is redrawn so the
     * row updates without being rebuilt.
     */
    public void refreshSwitchText() {
        int explicitContentSetting = ExplicitContentSetting.getMode();
        String explicitContentText = explicitContentSetting == 0 ? ResourceUtils.getStringByKey("jalsalin_Off")
                : explicitContentSetting == 1 ? ResourceUtils.getStringByKey("jalsalin_On") : "";

        adapter.setExplicitText(explicitContentText);
        adapter.notifyDataSetChanged();
    }

    private ResultCallback<Object> logoutCallback = new ResultCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            dismissLoadingView();

            // The explicit content mode returns to its default after logout, before navigation.
            ExplicitContentSetting.setMode(ExplicitContentSetting.getDefaultMode());

            // The navigation is posted to the main thread through ThreadUtils2, because fragment
            // transactions must run there.
            ThreadUtils2.runOnMainThread(() -> navigateToTabs());
        }

        @Override
        public void onFailure(Throwable t) {
            dismissLoadingView();
            WAApplication.instance.showDialogTip(getActivity(), true,
                    ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Log_out_failed"));
            // Clearing the flag lets the main page check the user name again the next time it is
            // shown.
            ApiUrls.logoutByUser = false;
        }

        private void navigateToTabs() {
            // 登出成功
            FragmentNavigator.clearAndReplaceFragment(NFragPrivateMainSettings.this, new NFragTabIndexPage(), true);
        }
    };

    /**
     * Must be called before the first onCreateView. The main page calls it just before replacing
     * itself with this page.
     */
    public void setItems(List items) {
        this.items = items;
    }
}
