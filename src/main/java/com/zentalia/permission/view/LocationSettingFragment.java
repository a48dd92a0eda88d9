/*
 * Settings-page fallback for location, shown when the system will no longer prompt. It explains
 * how to grant location in the app details screen and opens that screen on tap. When the user
 * returns, onResume re-checks fine location; once it is granted, the flow moves on to the storage,
 * Bluetooth or nearby-devices step, or closes the activity. On Android S and later the wording
 * switches to a precise-location version when only approximate access is held.
 */
package com.zentalia.permission.view;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class LocationSettingFragment extends BasePermissionFragment {


    private ImageView iconView;
    private TextView titleText;
    private TextView detailText;
    private TextView settingsHintText;
    private Button settingsButton;
    private TextView cancelText;

    private void onSettingsClick(View v) {
        openAppSettings();
    }

    private void onCancelClick(View v) {
        finishActivity();
    }

    private void updateTheme() {
        LPFontUtils.getInstance().applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(detailText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(settingsHintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(settingsButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(cancelText, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (detailText != null) {
            detailText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (settingsHintText != null) {
            settingsHintText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (iconView != null) {
            Drawable drawable = ResourceUtils.getIconDrawable("setup_icon_location", ThemeColors.highlightColor);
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
        if (drawable != null && settingsButton != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            settingsButton.setBackground(drawable);
            settingsButton.setTextColor(ThemeColors.menuTextColor);
        }
        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.highlightColor);
        }
    }

    /**
     * Opens the system app details screen while fine location is still missing, using
     * FLAG_ACTIVITY_NEW_TASK so it starts as its own task. If fine is already granted, nothing is
     * left to do here and the activity closes.
     */
    public void openAppSettings() {

        if (getActivity() == null) {
            return;
        }
        if(!hasPermission(ACCESS_FINE_LOCATION)){

            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI selects this app's entry in the details screen.
            Uri uri1 = Uri.fromParts("package", getActivity().getPackageName(), null);
            mIntent.setData(uri1);
            startActivity(mIntent);
        }else{
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_settings, null);

        titleText = view.findViewById(R.id.tv_location);
        detailText = view.findViewById(R.id.tv_location_detail);
        settingsHintText = view.findViewById(R.id.tv_location_settings);
        settingsButton = view.findViewById(R.id.btn_setting);
        iconView = view.findViewById(R.id.img_location);
        cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setVisibility(View.GONE);

        String format = ResourceUtils.getLocalizedString("1.Tap “%s” and choose “Permissions”\r\n2.Turn on “Location”\r\n3.Return to the This app");
        String deviceSetup = ResourceUtils.getLocalizedString("newadddevice_Device_setup");
        // The placeholder is filled with the device-setup label, which also labels the settings
        // button.
        String labText = String.format(format, deviceSetup);
        settingsHintText.setText(labText);
        // INVISIBLE keeps the instructions' space in the layout even though they are not shown.
        settingsHintText.setVisibility(View.INVISIBLE);

        // Default text setup (can be updated below)
        if (titleText != null) {
            titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_location_access"));
        }
        if (detailText != null) {
            String place = ResourceUtils.getLocalizedString("newadddevice_Location_access_is_needed_to_setup_your_____We_won_t_collect_your_actual_location_using_GPS_");
            // The general detail text is formatted with a fixed word, whereas the precise variant
            // below uses the app name.
            String source = "speaker";
            detailText.setText(String.format(place, source));
        }

        if (settingsButton != null) {
            settingsButton.setText(deviceSetup);
        }

        // Update UI for precise location if needed
        int osVersion = Build.VERSION.SDK_INT;
        // Coarse granted without fine means the user picked approximate location, so the page
        // asks for precise location instead.
        if (osVersion>=Build.VERSION_CODES.S&&hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The English instructions themselves serve as the key passed to getLocalizedString,
            // and the result replaces the earlier hint text.
            String labPermission = "Please enable \"Precise Location\" to complate setup.\r\n" +
                    "\n" +
                    "\n" +
                    "1.Tap \"App Settings\" button below and choose \"Permissions\"\r\n" +
                    "2.Select \"Location\"\r\n" +
                    "3.Enable \"Precise Location\"\r\n" +
                    "4.Return to the This app";
            labPermission = ResourceUtils.getLocalizedString(labPermission);
            settingsHintText.setText(labPermission);
            if (titleText != null) {
                titleText.setText(ResourceUtils.getLocalizedString("newadddevice_Allow_precise_location"));
            }
            String appName = WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
            if (detailText != null) {
                String format1 = ResourceUtils.getLocalizedString("newadddevice_Precise_location_is_needed_to_setup_your_____We_won_t_collect_your_actual_location_using_GP");
                detailText.setText(String.format(format1, appName));
            }
            if (settingsButton != null) {
                settingsButton.setText(deviceSetup);
            }
        }
        if (cancelText != null) {
            cancelText.setText(ResourceUtils.getLocalizedString("adddevice_Cancel_setup"));
        }
        updateTheme();
        initPageView(view);
        settingsButton.setOnClickListener(this::onSettingsClick);
        cancelText.setOnClickListener(this::onCancelClick);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resumes the flow after the user returns from settings; nothing happens until fine location
     * is granted. With Bluetooth setup enabled, a device without Bluetooth LE goes to the storage
     * step, and one with Bluetooth off goes to the Bluetooth page. Otherwise S and later continue
     * to the nearby-devices check, and older versions close the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean fine = hasPermission(ACCESS_FINE_LOCATION);
        if(!fine){
            return;
        }
        if (AppConfig.bluetoothSetupEnabled) {
            boolean hasLe = hasBluetoothLe();
            // Without LE the Bluetooth checks are skipped, and the storage check decides between
            // closing and showing the storage page.
            if (!hasLe) {
                requestStoragePermission();
                return;
            }
            boolean enableSuc = isBluetoothEnabled();
            if (!enableSuc) {
                showFragment(new BluetoothFragment(), false);
                return;
            }
        }
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion >= Build.VERSION_CODES.S) {
            // Closes at once if Bluetooth connect is already granted; otherwise the nearby page is
            // shown.
            requestNearbyPermission();
        } else {
            getActivity().finish();
        }

    }
}
