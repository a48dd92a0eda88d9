/*
 * Shows a page that asks the user to turn on nearby-device access (BLUETOOTH_CONNECT) by hand in
 * the system's app settings. onCreateView binds and fills the views, hides the cancel link and the
 * step list, and styles everything through updateTheme. The action button leads to
 * openAppSettings. Both openAppSettings and onResume check the grant with the base class's
 * hasPermission and finish the hosting activity once it is granted, so coming back from settings
 * with access turned on closes the page.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import config.ThemeColors;

public class NearBySettingFragment extends BasePermissionFragment {

    /**
     * Bound in onCreateView. updateTheme null-checks each view, so a layout without one of these
     * ids only skips its styling.
     */
    private ImageView iconView;
    private TextView titleText, detailText, settingsText, cancelText;
    private Button actionButton;

    /**
     * Used as the action button's click listener.
     */
    private void onSettingsClick(View view) {
        openAppSettings();
    }

    private void onCancelClick(View view) {
        finishActivity();
    }

    /**
     * Called once from onCreateView, after the texts are set and before the listeners are
     * attached. Fonts go on first, then the colors.
     */
    private void updateTheme() {
        LPFontUtils.getInstance().applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(detailText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(settingsText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(actionButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(cancelText, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        if (titleText != null) titleText.setTextColor(ThemeColors.cardBackgroundColor);
        if (detailText != null) detailText.setTextColor(ThemeColors.cardBackgroundColor);
        if (settingsText != null) settingsText.setTextColor(ThemeColors.cardBackgroundColor);
        if (titleText != null) titleText.setTextColor(ThemeColors.cardBackgroundColor);
        if (iconView != null) {
            // If no drawable is found, the icon keeps the image from the layout.
            Drawable drawable = ResourceUtils.getTintedDrawable("setup_icon_nearby", ThemeColors.highlightColor);
            if (drawable != null) iconView.setImageDrawable(drawable);
        }

        // The button background is a themed copy of btn_background, tinted with a state list built
        // from two theme colors when one is available.
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable drawable = ResourceUtils.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));

        if (colorStateList != null) {
            drawable = ResourceUtils.tintDrawable(drawable, colorStateList);
        }

        if (drawable != null && actionButton != null) {
            // Sets the bounds to the drawable's minimum size before it becomes the button
            // background.
            drawable.setBounds(
                    0,
                    0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight()
            );
            actionButton.setBackground(drawable);
            actionButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (cancelText != null) cancelText.setTextColor(ThemeColors.highlightColor);
    }

    /**
     * Does nothing while the fragment is detached. If access is already granted, the activity
     * finishes and settings is not opened.
     */
    public void openAppSettings() {
        if (getActivity() == null) {
            return;
        }
        boolean accessGranted = hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
        if (!accessGranted) {
            // Send the user to this app's system settings page to grant the permission manually
            Intent intent = new Intent();
            // Opens the settings screen as a new task rather than inside this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI carrying this app's package name picks the details page of this app.
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_storage_settings, null);
        this.iconView = (ImageView) view.findViewById(R.id.img_storage);
        this.titleText = (TextView) view.findViewById(R.id.tv_storage);
        this.detailText = (TextView) view.findViewById(R.id.tv_storage_detail);
        this.settingsText = (TextView) view.findViewById(R.id.tv_storage_settings);
        this.actionButton = (Button) view.findViewById(R.id.btn_setting);
        this.cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        // The cancel link is hidden, but it still gets a text and a listener below.
        this.cancelText.setVisibility(View.GONE);
        // Serves both as the button label and as the %s filled into the first step of the
        // instructions.
        String textStr = ResourceUtils.getString("newadddevice_Device_setup");
        if (this.titleText != null) {
            this.titleText.setText(ResourceUtils.getString("newadddevice_Allow_nearby_devices_access"));
        }
        if (this.detailText != null) {
            WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
            this.detailText.setText(ResourceUtils.getString("newadddevice_Nearby_devices_access_is_needed_to_look_for_the_WiiM_device_and_setup_your_WiiM_Home_"));
        }
        if (this.settingsText != null) {
            // String.format puts the button label into the quoted slot of the first step.
            String settingsTextStr = ResourceUtils.getString("1.Tap \"%s\" and choose \"Permissions\"\r\n2.Turn on \"Nearby devices\"\r\n3.Return to the This app");
            this.settingsText.setText(String.format(settingsTextStr, textStr));
            // INVISIBLE rather than GONE, so the step list still takes up its space in the layout.
            this.settingsText.setVisibility(View.INVISIBLE);
        }

        if (this.actionButton != null) {
            this.actionButton.setText(textStr);
        }
        if (this.cancelText != null) {
            this.cancelText.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        }
        this.updateTheme();

        initPageView(view);
        // Unlike the calls above, these two lines have no null checks, so the layout must contain
        // btn_setting and tv_cancel.
        this.actionButton.setOnClickListener(clickView -> this.onSettingsClick(clickView));
        this.cancelText.setOnClickListener(clickView -> this.onCancelClick(clickView));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A detached fragment has no activity to close, so the check ends here.
        if (getActivity() == null) {
            return;
        }
        // Close once the user has granted the permission in the system settings
        boolean accessGranted = hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
        if (!accessGranted) {
            return;
        }
        getActivity().finish();
    }

}
