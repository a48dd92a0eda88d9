/*
 * Second success tips page. It shows the device name, a close-microphone hint, a success animation
 * and a Next button whose action depends on where the flow began. onCreateView inflates the layout
 * into cview. initView then finds the views, applies the base page style, sets the texts and picks
 * the animation, after which bindSlots and initUtils attach clicks and theme colours. The
 * animation uses the first of two named drawables that exists. If neither does, AmazonAlexaHelper
 * fills three static images. The settings icon opens the extension page through gotoExtension.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.Activity;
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
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import config.ThemeColors;

public class FragEvnonexFarSuccess_Tips2 extends FragEvnonexBase {
    private TextView deviceName;
    private ImageView settingIcon;
    Button nextButton;
    private TextView closeMicText;

    private ImageView img1 = null;
    private ImageView img2 = null;
    private ImageView img3 = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Activity activity = getActivity();

            if(v == nextButton){
                // Only the Next branch checks for a detached activity. The settings branch relies
                // on the null check inside gotoExtension.
                if(activity == null)
                    return;

                // fromAddr chooses the exit. With 1, the page opens the Android O network switch
                // page inside LinkDeviceAddActivity when far field is enabled and the device runs
                // Android O or later, and otherwise finishes the activity. With 0, it shows the
                // no-device page when hosted by MusicContentPagersActivity. With 2, it finishes
                // the activity. Any other value does nothing.
                int from  = mDataInfo.fromAddr;
                if(from == 1){
                    if(AppConfig.isFarFieldEnabled && AndroidVersion.instance.isAndroidOOrLater() && activity instanceof LinkDeviceAddActivity){
                        FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity)activity).replaceFragment(fragment, false);
                    }else{
                        activity.finish();
                    }
                }else if(from == 0){
                    if(activity instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity)activity).showNoDevicePage(true);
                    }
                }else if(from == 2){
                    activity.finish();
                }
            } else if(v == settingIcon){
                gotoExtension();
            }
        }
    };

    private void showFallbackImages() {
        // Used only when neither animation drawable exists. The helper receives the device item,
        // so the images can depend on it.
        AmazonAlexaHelper.applySuccessImages(mDataInfo.deviceItem, img1, img2, img3);
    }

    private void showSuccessAnimation() {
        // alexa_anim_far
        int id = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        // getIdentifier returns 0 when no drawable has that name. A non-zero id therefore stops
        // the search, and the second name is tried only when the first is absent.
        if (id != 0) {
            showGifAnimation(id);
            return;
        }

        id = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (id != 0) {
            showGifAnimation(id);
            return;
        }

        // show images.
        showFallbackImages();
    }

    /**
     * Hides the three static images and shows the GifView with the given resource. The gif view is
     * used without a null check, so the layout must contain it.
     */
    private void showGifAnimation(int id) {
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);

        GifView gif = cview.findViewById(R.id.gif);
        gif.setVisibility(View.VISIBLE);
        gif.setMovieResource(id);
    }

    private void updateTheme() {
        Drawable btnBg = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        btnBg = ResourceUtils.mutateDrawable(btnBg);

        ColorStateList csl = ResourceUtils.createColorStateList(
                ThemeColors.accentColor,
                ThemeColors.highlightColor
        );
        btnBg = ResourceUtils.tintDrawable(btnBg, csl);

        // The tinted background is applied only when both the button and the drawable exist.
        if (nextButton != null && btnBg != null) {
            nextButton.setBackground(btnBg);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // Uses INVISIBLE, as the first tips page does, so the icon's space is kept when the flag
        // is off.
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
        closeMicText = cview.findViewById(R.id.vtxt_close_microphone);
        img1 = cview.findViewById(R.id.vimg1);
        img2 = cview.findViewById(R.id.vimg2);
        img3 = cview.findViewById(R.id.vimg3);
        nextButton = cview.findViewById(R.id.vbtn1);

        // Here the base style is applied before the texts are set, while the first tips page
        // applies it last.
        initPageView(cview);
        
        closeMicText.setText(ResourceUtils.getLocalizedString("evnonex_far_tips2_tips1"));
        nextButton.setText(ResourceUtils.getLocalizedString("evnonex_Next"));

        DeviceItem item = mDataInfo.deviceItem;
        if (item != null) {
            if(item != null){
                // Falls back to ssidName when StringUtils.isEmpty reports Name as empty.
                String name = item.Name;
                if (StringUtils.isEmpty(name))
                    name = mDataInfo.deviceItem.ssidName;
                if (deviceName != null) {
                    ViewUtils.setText(deviceName, name, Typeface.NORMAL);
                }
            }
        }

        // Must run after img1 to img3 are assigned above, because both the gif path and the
        // fallback path use them.
        showSuccessAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_evnonex_login_success_tips2, container, false);

        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    /**
     * These overrides store the reference exactly as the base setters do.
     */
    @Override
    public void setDataInfo(EvnonexDataInfo dataInfo){
        mDataInfo = dataInfo;
    }

    @Override
    public void setLogininfo(EvnonexLoginInfo info){
        mLoginInfo = info;
    }

    @Override
    public void setProfileInfo(EvnonexProfileInfo info){
        mProfileInfo = info;
    }
}
