/*
 * Runs a combined page that asks for several runtime permissions at once. The host calls setMode
 * before the view is created, and onCreateView uses the mode to pick which permission rows to
 * show. Pressing Next calls requestNextPermission, which checks the current grants again and asks
 * for only the missing group. onRequestPermissionsResult closes the activity after any non-empty
 * result. If location, nearby and storage access were all granted, it first posts PermissionEvent
 * on the default EventBus.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import logging.Logger2;

import org.greenrobot.eventbus.EventBus;

public class PermissionFragment extends BasePermissionFragment {
    /**
     * Read only in onCreateView, so setMode has to be called before the view is created. 3 shows
     * all rows, 2 hides location, 1 hides storage, and 0 or any other value hides nearby.
     */
    private int mode = 0;
    private LinearLayout locationLayout, nearbyLayout, storageLayout;
    private TextView titleText, locationText, storageText, nearbyText;
    private ImageView locationIcon, storageIcon, nearbyIcon;
    private Button nextButton;

    /**
     * Does nothing while the fragment is detached.
     */
    private void closeActivity() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    private void onNextClick(View view) {
        this.requestNextPermission();
    }

    /**
     * Works from the grants at click time, not from mode, so a permission granted in the meantime
     * is left out of the request. Every branch uses request code 3.
     */
    private void requestNextPermission() {
        if (AndroidVersion.instance.isAndroidS()) {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                // On Android S and later, each nearby request asks for BLUETOOTH_SCAN together
                // with BLUETOOTH_CONNECT, but only BLUETOOTH_CONNECT is tested.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // When only location is missing, coarse location is requested along with fine.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
            } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                // The only combination left here is storage, nearby and location all granted,
                // so there is nothing to request and the activity closes.
                getActivity().finish();
            }
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger2.e("Location", "PermissionFragment:next:checkSelfPermission1: notDetermined");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger2.e("Location", "PermissionFragment:next:checkSelfPermission2: notDetermined");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        } else if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            // Both are granted here, so the activity closes without a request.
            getActivity().finish();
        }
    }

    /**
     * Called once from onCreateView, after the texts are set. Each view is null-checked, so a
     * missing view only skips its styling.
     */
    private void updateTheme() {
        LPFontUtils.getInstance().applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(locationText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(storageText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        if (titleText != null) titleText.setTextColor(ThemeColors.cardBackgroundColor);
        if (locationText != null) locationText.setTextColor(ThemeColors.cardBackgroundColor);
        if (storageText != null) storageText.setTextColor(ThemeColors.cardBackgroundColor);

        if (locationIcon != null) {
            // All three row icons get the highlight color. An icon keeps its layout image when no
            // drawable is found.
            Drawable drawable = ResourceUtils.getTintedDrawable("setup_icon_location_s", ThemeColors.highlightColor);
            if (drawable != null) locationIcon.setImageDrawable(drawable);
        }

        if (storageIcon != null) {
            Drawable drawable = ResourceUtils.getTintedDrawable("setup_icon_storage_s", ThemeColors.highlightColor);
            if (drawable != null) storageIcon.setImageDrawable(drawable);
        }

        if (nearbyIcon != null) {
            Drawable drawable = ResourceUtils.getTintedDrawable("setup_icon_nearby_s", ThemeColors.highlightColor);
            if (drawable != null) nearbyIcon.setImageDrawable(drawable);
        }

        // The Next button background is a themed copy of btn_background, tinted with a state list
        // built from two theme colors when one is available.
        ColorStateList mColorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable drawable = ResourceUtils.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (mColorStateList != null) {
            drawable = ResourceUtils.tintDrawable(drawable, mColorStateList);
        }

        if (drawable != null && nextButton != null) {
            // Sets the bounds to the drawable's minimum size before it becomes the button
            // background.
            drawable.setBounds(
                    0,
                    0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight()
            );
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }

    }

    /**
     * Takes one of the codes PermissionActivity passes: 0, 1, 2 or 3.
     */
    public void setMode(int i) {
        this.mode = i;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_permission, null);
        this.titleText = (TextView) view.findViewById(R.id.tv_hint_title);
        this.locationText = (TextView) view.findViewById(R.id.tv_location);
        this.storageText = (TextView) view.findViewById(R.id.tv_storage);
        this.nearbyText = (TextView) view.findViewById(R.id.tv_nearby);
        this.nextButton = (Button) view.findViewById(R.id.btn_next);
        this.locationIcon = (ImageView) view.findViewById(R.id.img_location);
        this.storageIcon = (ImageView) view.findViewById(R.id.img_storage);
        this.nearbyIcon = (ImageView) view.findViewById(R.id.img_nearby);
        this.nearbyLayout = (LinearLayout) view.findViewById(R.id.rl_nearby);
        this.storageLayout = (LinearLayout) view.findViewById(R.id.rl_storage);
        this.locationLayout = (LinearLayout) view.findViewById(R.id.rl_location);

        // Show only the rows for the permissions that the mode marks as missing
        switch (this.mode) {
            // Besides 0, this branch also catches any unknown mode and shows location and storage
            // without nearby.
            default: {
                this.nearbyLayout.setVisibility(View.GONE);
                this.locationLayout.setVisibility(View.VISIBLE);
                this.storageLayout.setVisibility(View.VISIBLE);
                break;
            }
            // Mode 3 means all three permissions are missing, so every row is shown.
            case 3: {
                this.nearbyLayout.setVisibility(View.VISIBLE);
                this.locationLayout.setVisibility(View.VISIBLE);
                this.storageLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                this.nearbyLayout.setVisibility(View.VISIBLE);
                this.locationLayout.setVisibility(View.GONE);
                this.storageLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                this.nearbyLayout.setVisibility(View.VISIBLE);
                this.locationLayout.setVisibility(View.VISIBLE);
                this.storageLayout.setVisibility(View.GONE);
                break;
            }
        }
        if (this.titleText != null) {
            this.titleText.setText(ResourceUtils.getString("newadddevice_Allow_this_app_to_access"));
        }
        if (this.locationText != null) {
            this.locationText.setText(ResourceUtils.getString("newadddevice_Location__This_is_for_setup_only__We_won_t_collect_your_actual_location_using_GPS_"));
        }

        if (this.storageText != null) {
            this.storageText.setText(ResourceUtils.getString("newadddevice_Storage__This_is_to_playback_music_files_stored_in_your_smartphone__"));
        }

        if (this.nearbyText != null) {
            WAApplication.instance.getPackageSimpleName().replaceAll(" ", "");
            String detailTextStr = ResourceUtils.getString("Nearby devices: This is needed to look for the WiiM device and setup your WiiM Home.");
            this.nearbyText.setText(detailTextStr);
        }

        if (this.nextButton != null) {
            this.nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        }

        this.updateTheme();

        initPageView(view);
        // No null check on nextButton here, so the layout must contain btn_next.
        this.nextButton.setOnClickListener(clickView -> this.onNextClick(clickView));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestId, String[] permissions, int[] values) {
        if (getActivity() == null) {
            return;
        }
        // An empty array leaves the activity open, so the user can press Next again.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; ++i) {
                String string = permissions[i];
                int value = values[i];
                // Only fine location, BLUETOOTH_CONNECT and storage are checked. For example,
                // results {0, -1, 0} for fine location, BLUETOOTH_SCAN and BLUETOOTH_CONNECT still
                // reach the event.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(string) && value != 0) {
                    Logger2.e("Location", "PermissionFragment:onRequestPermissionsResult: ACCESS_FINE_LOCATION denied");
                    this.closeActivity();
                    return;
                }
                if (Manifest.permission.BLUETOOTH_CONNECT.equals(string) && value != 0) {
                    Logger2.e("Location", "PermissionFragment:onRequestPermissionsResult: BLUETOOTH_CONNECT denied");
                    this.closeActivity();
                    return;
                }
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(string) && value != 0) {
                    getActivity().finish();
                    return;
                }
                // Logged for each entry that passed the three denial checks.
                Logger2.e("Location", "PermissionFragment:onRequestPermissionsResult: authorized");
            }
            // Reached only when no checked permission was denied. The activity closes on success
            // as well, and the pages waiting for the grant are told.
            EventBus.getDefault().post(new PermissionEvent());
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static abstract class Marker {

    }

    /** Posted when the requested permissions were granted. */
    public static class PermissionEvent {
    }
}
