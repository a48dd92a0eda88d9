/*
 * First page of the location step. It asks for location access, then either closes the hosting
 * activity or moves on to the Bluetooth, nearby-devices or location-settings page. A button tap
 * runs proceedToNextStep, which either requests permissions with code 1 or advances.
 * onRequestPermissionsResult reacts to the system dialog and relabels the page for precise
 * location once approximate access is granted. onResume re-checks fine location when the user
 * returns, and onCreateView picks the page text from the current coarse-location state.
 */
package com.zentalia.permission.view;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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

import androidx.core.content.ContextCompat;

import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class LocationFragment extends BasePermissionFragment {


    private ImageView iconView;
    private TextView titleText;
    private TextView detailText;
    private Button nextButton;
    private TextView cancelText;


    /**
     * Called only from onCreateView, where the activity is attached, to choose between the general
     * and the precise-location wording.
     */
    private boolean hasCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void onNextClick(View v) {
        proceedToNextStep();
    }

    /**
     * Cancel goes through finishActivity, which does nothing when the fragment is detached.
     */
    private void onCancelClick(View v) {
        finishActivity();
    }

    /**
     * Decides the next step from the current grant state. On the S branch the order matters: a
     * pending rationale wins first, then missing coarse access, then granted fine access, and
     * otherwise a fresh request. For example, a user who picked approximate location holds coarse
     * but not fine, so the last branch asks for both again.
     */
    private void proceedToNextStep() {

        if (getActivity() == null) {
            return;
        }
        if (AndroidVersion.instance.isAndroidS()) {
            // True when the user denied fine location before without blocking further prompts, so
            // a settings page explains how to turn it on instead of prompting again.
            boolean shouldShowFine = shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION);
            if (shouldShowFine) {
                // 如果应该显示Request Permission，Setting Fragment
                showFragment(new LocationSettingFragment(), false);
                return;
            }else if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                Logger2.e("Location","LocationFragment:next: ACCESS_COARSE_LOCATION not");
                // Fine and coarse are requested together so the system dialog can offer both the
                // precise and the approximate choice.
                requestPermissions(new String[]{ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return ;
            }else if(hasPermission(ACCESS_FINE_LOCATION)){
                // With Bluetooth setup enabled, the flow closes only when Bluetooth is already on;
                // otherwise the Bluetooth page comes next.
                if (AppConfig.bluetoothSetupEnabled) {
                    boolean enabled = isBluetoothEnabled();
                    if (enabled) {
                        getActivity().finish();
                    } else {
                        showFragment(new BluetoothFragment(), false);
                    }
                } else {
                    getActivity().finish();
                }
            }else{
                Logger2.e("Location","LocationFragment:next: ACCESS_FINE_LOCATION not");
                requestPermissions(new String[]{ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }

        } else {
            // Pre-S branch: only fine location matters, and a grant leads to the same Bluetooth
            // check as the S branch.
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                if (AppConfig.bluetoothSetupEnabled) {
                    boolean enabled = isBluetoothEnabled();
                    if (enabled) {
                        getActivity().finish();
                    } else {
                        showFragment(new BluetoothFragment(), false);
                    }
                } else {
                    getActivity().finish();

                }

            } else {
                // Pre-S the request lists only fine location, so the result handler sees a single
                // entry.
                requestPermissions(new String[]{ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Applies fonts and ThemeColors to the page. It is called once from onCreateView after the
     * views are bound and their text is set.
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
            detailText.setTextColor(ThemeColors.subtextColor);
        }
        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.highlightColor);
        }
        if (iconView != null) {
            Drawable drawable = ResourceUtils.getIconDrawable("setup_icon_location", ThemeColors.highlightColor);
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }
        }
        // The button background is wrapped and, when a colour state list can be built from
        // progressColor and seekBarColor, tinted; it is then set with its minimum size as bounds.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's own layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_location, null);

        titleText = view.findViewById(R.id.tv_location);
        detailText = view.findViewById(R.id.tv_location_detail);
        nextButton = view.findViewById(R.id.btn_next);
        iconView = view.findViewById(R.id.img_location);
        cancelText = view.findViewById(R.id.tv_cancel);
        // The cancel link is hidden, although its text and click handler are still set below.
        cancelText.setVisibility(View.GONE);

        if (titleText != null) {
            titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_location_access"));
        }
        if (detailText != null) {
            detailText.setText(ResourceUtils.getLocalizedString("newadddevice_Location__This_is_for_setup_only__We_won_t_collect_your_actual_location_using_GPS_"));
        }

        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getLocalizedString("devicelist_OK"));
        }
        if (cancelText != null) {
            cancelText.setText(ResourceUtils.getLocalizedString("adddevice_Cancel_setup"));
        }

        // Update UI for precise location if needed
        if (hasCoarseLocationPermission()) {
            // Spaces are stripped from the app name before it is formatted into the
            // precise-location text.
            String appName = WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
            if (titleText != null) {
                titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_precise_location"));
            }
            if (detailText != null) {
                String format = ResourceUtils.getLocalizedString("newadddevice_Precise_location_is_needed_to_setup_your_____We_won_t_collect_your_actual_location_using_GP");
                detailText.setText(String.format(format, appName));
            }
            if (nextButton != null) {
                nextButton.setText(ResourceUtils.getLocalizedString("adddevice_Allow"));
            }
        }

        nextButton.setOnClickListener(this::onNextClick);
        cancelText.setOnClickListener(this::onCancelClick);

        updateTheme();
        initPageView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the system dialog result by walking the returned permissions in order; requestCode
     * is not read. A coarse grant relabels the page for precise location, so when only approximate
     * access was given the next tap asks for fine again. A fine grant advances the same way
     * proceedToNextStep does. A fine denial opens the settings page when the system will no longer
     * show the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (getActivity() == null) {
            return;
        }
        // permissions and grantResults are parallel arrays, so index i pairs each name with its
        // result; on S the request lists fine before coarse.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Logger2.e("Location","LocationFragment:onRequestPermissionsResult: ACCESS_COARSE_LOCATION authorized");
                    if (titleText != null) {
                        titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_precise_location"));
                    }
                    if (detailText != null) {
                        String appName = WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
                        String format = ResourceUtils.getLocalizedString("newadddevice_Precise_location_is_needed_to_setup_your_____We_won_t_collect_your_actual_location_using_GP");
                        detailText.setText(String.format(format, appName));
                    }
                    if (nextButton != null) {
                        nextButton.setText(ResourceUtils.getLocalizedString("adddevice_Allow"));
                    }

                }
            }
            // Checked independently of the coarse branch above, so one result array on S can both
            // relabel the page and advance it.
            if (ACCESS_FINE_LOCATION.equals(permission)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // 权限授权成功
                    Logger2.e("Location","LocationFragment:onRequestPermissionsResult: FINE_LOCATION authorized");
                    if (AppConfig.bluetoothSetupEnabled) {
                        boolean enabled = isBluetoothEnabled();
                        if (enabled) {
                            getActivity().finish();
                        } else {
                            // Returns at once so later entries in the arrays are not processed
                            // after the Bluetooth page is shown.
                            showFragment(new BluetoothFragment(), false);
                            return;
                        }
                    } else {
                        // Without Bluetooth setup, S goes on to the nearby-devices page when
                        // Bluetooth connect is missing; otherwise the activity closes.
                        if(AndroidVersion.instance.isAndroidS()){
                            if(!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)){
                                showFragment(new NearByFragment(), false);
                            }else{
                                getActivity().finish();
                            }
                        }else{
                            if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                getActivity().finish();
                            }else{
                                getActivity().finish();
                            }
                        }
                    }
                } else {
                    // 权限授权失败

                    if(AndroidVersion.instance.isAndroidS()){
                        // After a denial, a false rationale for both fine and coarse means the
                        // system will not prompt again, so the settings page is shown. If either
                        // is still true, the page stays for another tap.
                        boolean fine = shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION);
                        Logger2.e("Location","LocationFragment:shouldShowRequest: ACCESS_FINE_LOCATION:"+fine);

                        boolean coarse = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                        Logger2.e("Location","LocationFragment:shouldShowRequest: ACCESS_COARSE_LOCATION:"+coarse);
                        if(!coarse&&!fine){
                            showFragment(new LocationSettingFragment(), false);
                        }
                    }else{
                        // Pre-S the same rule applies to fine location alone.
                        boolean shouldShowRequestPermissionRationale =
                                shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION);
                        if (!shouldShowRequestPermissionRationale) {
                            //勾选了“不再提示”，到设置打开定位
                            showFragment(new LocationSettingFragment(), false);
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs again when the user comes back, for example from system settings. If fine location is
     * now granted on S, it moves to the nearby page or closes; any other state leaves the page as
     * it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        Logger2.e("Location","LocationFragment:onResume: notDetermined");
        if (hasPermission(ACCESS_FINE_LOCATION)) {
            Logger2.e("Location","LocationFragment:onResume: authorized");
            if (AndroidVersion.instance.isAndroidS()) {
                if (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                    showFragment(new NearByFragment(), false);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

}
