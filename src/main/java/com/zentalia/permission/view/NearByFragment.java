/*
 * Nearby-devices step for Android S and later: it asks for Bluetooth connect and scan access and
 * closes the hosting activity once connect is granted. A tap runs requestNearbyPermissions. That
 * method shows the settings page when a rationale is due, closes when both permissions are held,
 * or requests both with code 2. onRequestPermissionsResult then closes on a connect grant, or
 * falls back to the settings page when the system will not prompt again.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class NearByFragment extends BasePermissionFragment {

    private ImageView iconView;
    private TextView titleText;
    private TextView detailText;
    private Button nextButton;
    private TextView cancelText;

    private void onNextClick(View v) {
        requestNearbyPermissions();
    }

    private void onCancelClick(View v) {
        finishActivity();
    }

    /**
     * Gives the icon the nearby-devices image tinted with highlightColor, and tints the button
     * background the same way as the other permission pages.
     */
    private void updateTheme() {
        LPFontUtils.getInstance().applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(detailText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(cancelText, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (detailText != null) {
            detailText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (iconView != null) {
            Drawable drawable = ResourceUtils.getIconDrawable("setup_icon_nearby", ThemeColors.highlightColor);
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }
        }
        ColorStateList progressList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
        drawable = ResourceUtils.wrapDrawable(drawable);
        if (progressList != null) {
            drawable = ResourceUtils.applyTint(drawable, progressList);
        }
        if (drawable != null && nextButton != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.highlightColor);
        }
    }

    /**
     * Below S this method does nothing, so the page stays. On S, a pending rationale for connect
     * sends the user to the settings page before any check of current grants; for example, after
     * one denial a second tap goes there instead of prompting again.
     */
    public void requestNearbyPermissions() {
        if (getActivity() == null) {
            return;
        }
        if (AndroidVersion.instance.isAndroidS()) {
            boolean scanPermissionS = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT);
            if(scanPermissionS){
                // 如果应该显示Request Permission，Setting Fragment
                showFragment(new NearBySettingFragment(), false);
                return ;
            }
            // Both connect and scan must be held to close; if either is missing, both are
            // requested together in one dialog.
            if(hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                    &&hasPermission(Manifest.permission.BLUETOOTH_SCAN)){
                getActivity().finish();
            }else{
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, null);
        iconView = view.findViewById(R.id.img_storage);
        titleText = view.findViewById(R.id.tv_storage);
        detailText = view.findViewById(R.id.tv_storage_detail);
        nextButton = view.findViewById(R.id.btn_next);
        cancelText = view.findViewById(R.id.tv_cancel);
        // The cancel link is hidden, while its text and listener are still set below.
        cancelText.setVisibility(View.GONE);

        if (titleText != null) {
            titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_nearby_devices_access"));
        }
        if (detailText != null) {
            String appName = WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
            detailText.setText(ResourceUtils.getLocalizedString("newadddevice_Nearby_devices_access_is_needed_to_look_for_the_WiiM_device_and_setup_your_WiiM_Home_"));
        }

        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getLocalizedString("devicelist_OK"));
        }
        if (cancelText != null) {
            cancelText.setText(ResourceUtils.getLocalizedString("adddevice_Cancel_setup"));
        }
        // Theme and page setup run before the listeners are attached, matching the order in the
        // settings page.
        updateTheme();
        initPageView(view);
        nextButton.setOnClickListener(this::onNextClick);
        cancelText.setOnClickListener(this::onCancelClick);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the connect entry is examined, and requestCode is not read, so the scan result does not
     * change the outcome. A grant closes the activity. A denial shows the settings page when
     * shouldShowRequestPermissionRationale returns false, which right after a denial means the
     * prompt is blocked; otherwise the page stays for another tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Logger2.e("Location","NearByFragment:onRequestPermissionsResult: BLUETOOTH_SCAN authorized");
                    getActivity().finish();
                } else {
                    boolean shouldShowRequestPermissionRationale =
                            shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT);
                    if (!shouldShowRequestPermissionRationale) {
                        //勾选了“不再提示”，到设置打开附近设备权限
                        showFragment(new NearBySettingFragment(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
