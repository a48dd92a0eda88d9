/*
 * Base for the Alexa pages; it applies shared theming to a page's root view. initPageView sets the
 * background either from a theme color or from a fixed image, depending on
 * AppConfig.colorBackgroundEnabled. It also colors the device name and tints the back and settings
 * icons with a state list of iconColor and dividerColor, but only where those views exist.
 * setHeaderLayoutVisible toggles the device name header, and the lifecycle overrides only delegate
 * to the superclass.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class FragAmazonBase extends FragTabBackBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPageView(View view) {
        // A null root is ignored, leaving nothing styled.
        if (view == null) {
            return;
        }

        Drawable bgDrawable = null;
        if (AppConfig.colorBackgroundEnabled) {
            bgDrawable = new ColorDrawable(ThemeColors.backgroundColor);
        } else {
            bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        if (bgDrawable != null) {
            view.setBackground(bgDrawable);
        }

        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        if (deviceName != null) {
            deviceName.setTextColor(ThemeColors.titleTextColor);
        }

        // Each icon is looked up by id and skipped when missing, so layouts without a back or
        // settings icon still work. The drawable is wrapped before tinting so the state list can
        // be applied to it.
        ImageView alexaBack = (ImageView) view.findViewById(R.id.alexa_back);
        if (alexaBack != null) {

            int vcolor = ThemeColors.iconColor;
            int vborder = ThemeColors.dividerColor;

            Drawable resourceBottom = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            resourceBottom = ResourceUtils.wrapDrawable(resourceBottom);
            resourceBottom = ResourceUtils.tintDrawable(resourceBottom, ResourceUtils.createColorStateList(vcolor, vborder));
            alexaBack.setImageDrawable(resourceBottom);

        }

        ImageView devSetting = (ImageView) view.findViewById(R.id.alexa_setting);
        if (devSetting != null) {

            int vcolor = ThemeColors.iconColor;
            int vborder = ThemeColors.dividerColor;

            Drawable resourceBottom = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting);
            resourceBottom = ResourceUtils.wrapDrawable(resourceBottom);
            resourceBottom = ResourceUtils.tintDrawable(resourceBottom, ResourceUtils.createColorStateList(vcolor, vborder));
            devSetting.setImageDrawable(resourceBottom);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hiding uses GONE, so the header takes no layout space. A null view or a layout without the
     * header id leaves everything unchanged.
     */
    public void setHeaderLayoutVisible(View contentView, boolean visible) {

        if (contentView == null) {
            return;
        }

        View headerView = contentView.findViewById(R.id.device_name_header);
        if (headerView != null) {
            if (visible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
