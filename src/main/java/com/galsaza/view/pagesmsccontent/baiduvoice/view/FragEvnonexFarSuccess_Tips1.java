/*
 * First success tips page. It shows the device name, a heading, four localized tip lines, a themed
 * Next button and a settings icon that depends on a flag. onCreateView inflates the layout into
 * cview and runs initView, bindSlots and initUtils in that order. initView ends by calling the
 * base initPageView for the background and header. Next replaces this page with
 * FragEvnonexFarSuccess_Tips2 and hands over all three info objects. The settings icon opens the
 * extension page through gotoExtension. mDataInfo must be set before the view is created, because
 * initView reads its device item.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import config.ThemeColors;

public class FragEvnonexFarSuccess_Tips1 extends FragEvnonexBase {
    private TextView deviceName;
    private ImageView settingIcon;
    Button nextButton;
    private TextView labelText;
    private TextView labelText2;
    private TextView tipText1,tipText2,tipText3,tipText4;


    /**
     * One listener serves both views, which it tells apart by identity. A click from any other
     * view does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == nextButton){
                FragEvnonexBase fragment = new FragEvnonexFarSuccess_Tips2();
                fragment.setDataInfo(mDataInfo);
                fragment.setLogininfo(mLoginInfo);
                fragment.setProfileInfo(mProfileInfo);
                // The last flag here is false, while gotoExtension passes true. getActivity is not
                // null-checked in this branch.
                FragmentNavigator.replaceFragment(getActivity(), mDataInfo.frameId, fragment, false);
            } else if(v == settingIcon){
                gotoExtension();
            }
        }
    };

    private void updateTheme() {

    
        Drawable btnBg = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        btnBg = ResourceUtils.mutateDrawable(btnBg);

        ColorStateList csl = ResourceUtils.createColorStateList(
                ThemeColors.accentColor,
                ThemeColors.highlightColor
        );
        // The tinted background is applied only when the button exists and tinting returned a
        // drawable. Otherwise the button keeps its layout style.
        btnBg = ResourceUtils.tintDrawable(btnBg, csl);

        if (nextButton != null && btnBg != null) {
            nextButton.setBackground(btnBg);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout when the flag is off.
        settingIcon.setVisibility(AppConfig.evnonexSettingEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(clickListener);

    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initView() {
        deviceName = cview.findViewById(R.id.device_name);
        settingIcon = cview.findViewById(R.id.evnonex_setting);
        nextButton = cview.findViewById(R.id.vbtn1);
        labelText = cview.findViewById(R.id.vtxt_label);
        labelText2 = cview.findViewById(R.id.vtxt_label2);
        tipText1 = cview.findViewById(R.id.vtxt1);
        tipText2 = cview.findViewById(R.id.vtxt2);
        tipText3 = cview.findViewById(R.id.vtxt3);
        tipText4 = cview.findViewById(R.id.vtxt4);

        
        // These texts are set without null checks, so the layout must provide every one of these
        // ids.
        labelText.setText(ResourceUtils.getLocalizedString("evnonex_OK_title"));
        labelText2.setText(ResourceUtils.getLocalizedString("evnonex_you_can_ask_evnonex"));
        tipText1.setText(ResourceUtils.getLocalizedString("evnonex_far_tips1_tips1"));
        tipText2.setText(ResourceUtils.getLocalizedString("evnonex_far_tips1_tips2"));
        tipText3.setText(ResourceUtils.getLocalizedString("evnonex_far_tips1_tips3"));
        tipText4.setText(ResourceUtils.getLocalizedString("evnonex_far_tips1_tips4"));

        nextButton.setText(ResourceUtils.getLocalizedString("evnonex_Next"));

        DeviceItem item = mDataInfo.deviceItem;
        if (item != null) {
            if(item != null){
                // Falls back to ssidName when StringUtils.isEmpty reports Name as empty. For
                // example, a device whose Name is "" shows its SSID instead.
                String name = item.Name;
                if (StringUtils.isEmpty(name))
                    name = mDataInfo.deviceItem.ssidName;
                if (deviceName != null) {
                    ViewUtils.setText(deviceName, name, Typeface.NORMAL);
                }
            }
        }

        // Applies the base background and header style. It reads vheader from cview, so cview must
        // already be inflated.
        initPageView(cview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_evnonex_login_success_tips1, container, false);


        initView();
        bindSlots();
        initUtils();
        return cview;
    }
}
