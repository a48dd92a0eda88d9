/*
 * Shows an unknown-error screen at the end of a device update: a title, a hint naming the device,
 * and a themed Next button that closes the upgrade activity. setDeviceItem must be called before
 * onCreateView for the device name to appear in the hint.
 */
package com.zentalia.ota.view;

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
import com.galsaza.model.DeviceItem;

import config.ThemeColors;
import logging.Logger2;
import app.resources3.ResourceUtils;

/**
 * 设备升级超时界面
 */
public class OTATimeoutFragment extends BaseOTAFragment {

    private View headerView;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorHintText;
    private Button nextButton;

    /**
     * Set by the caller before the view is built; if it stays null, the hint is formatted with an
     * empty name.
     */
    private DeviceItem deviceItem;

    public OTATimeoutFragment() {
    }

    /**
     * Tints the button background with a state list built from the progress and seek-bar colours,
     * keeping the untinted wrapped drawable when no list is made. The bounds are set to the
     * drawable's minimum size, and the button's text colour changes only when a drawable exists.
     */
    private void applyStyles() {
        LPFontUtils.getInstance().applyTextStyle(errorText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(errorHintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        headerView.setBackgroundColor(ThemeColors.playerOverlayColor);
        ColorStateList buttonBgColorList = ResourceUtils.createColorStateList(ThemeColors.progressColor,
            ThemeColors.seekBarColor);
        Drawable drawable = ResourceUtils.wrapDrawable(
            WAApplication.appResources.getDrawable(R.drawable.btn_background));
        if(buttonBgColorList != null){
            drawable = ResourceUtils.applyTint(drawable, buttonBgColorList);
        }
        if(drawable != null){
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /**
     * Next goes through finishFlow to close the whole upgrade activity.
     */
    private void onNextClicked(View view) {
        finishFlow();
    }

    private void finishFlow() {
        finishUpgradeActivity();
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ota_timeout, null);
        setHeaderTitle(v, ResourceUtils.getString("devicelist_Device_update"));

        headerView = v.findViewById(R.id.vheader);
        errorImage = v.findViewById(R.id.img_error);
        errorText = v.findViewById(R.id.tv_error);
        errorHintText = v.findViewById(R.id.tv_error_hint);
        nextButton = v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onNextClicked);

        if (errorText != null) {
            errorText.setText(ResourceUtils.getString("newadddevice_Unknown_error"));
        }

        if (errorHintText != null) {
            String name = "";
            // Without a device, the name stays empty and the format string receives "".
            if (deviceItem != null) {
                name = deviceItem.devStatus.DeviceName;
            }
            errorHintText.setText(String.format(ResourceUtils.getString("newadddevice_An_unknown_error_has_occurred__Restart_the____and_try_again_"), name));
        }

        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        }

        // Runs after binding because it uses headerView and nextButton without null checks.
        applyStyles();
        initPageView(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs each time the timeout screen resumes.
        Logger2.e("FIRMWARE-UPDATE", "ota timeout onResume.");
    }
}
