/*
 * Power-on step of the setup flow. It shows a header image, a mode-dependent device image chosen
 * by SelectMode, and instructions. Continue replaces this screen with the Wi-Fi notice fragment.
 * Prev returns to the added-devices step only when the flow was started from the link loader.
 * Views are looked up in initView, then wired in bindSlots, then themed in updateTheme, in that
 * order.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragFabriqEasyLinkAddStep1 extends FragEasyLinkBackBase {
    /**
     * This is the bottom bar view, tinted with the toolbar colour in updateTheme.
     */
    View bottomBar;
    private TextView powerOnText = null;
    private View rootView = null;
    private ImageView topImage = null;
    private ImageView bottomImage = null;
    private TextView descriptionText;
    private TextView titleText = null;
    private Resources resources = null;
    private Button continueButton = null;
    private Button prevButton = null;

    RelativeLayout layout2, layout3;
    ImageView image, icon1, icon2;
    TextView label1, label2;

    /**
     * This does nothing until rootView exists. It depends on initView having filled every field it
     * touches.
     */
    private void updateTheme() {

        if (rootView == null) {
            return;
        }

        bottomBar.setBackgroundColor(ThemeColors.toolbarColor);
        Drawable drawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_001");
        if (drawable != null) {
            topImage.setBackgroundDrawable(drawable);
        } else {
            topImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Mode0 (1) shows "deviceaddflow_setup_fabriq_003" and Mode1 (2) shows
        // "launchflow_poweron_001_1". Each is fetched from the app cache or decoded and cached by
        // the same name. Any other mode gets a transparent image.
        if (SelectMode == Mode0) {
            Bitmap bitmap = WAApplication.instance.getBitmapFromCache("deviceaddflow_setup_fabriq_003");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("deviceaddflow_setup_fabriq_003"));
                WAApplication.instance.putBitmapCache("deviceaddflow_setup_fabriq_003", bitmap);
            }

            if (bitmap != null) {
                bottomImage.setImageBitmap(bitmap);
            } else {
                // This sets a transparent ColorDrawable as the image content, which clears any
                // earlier image rather than only changing the background.
                bottomImage.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
            }
        } else if (SelectMode == Mode1) {
            Bitmap bitmap = WAApplication.instance.getBitmapFromCache("launchflow_poweron_001_1");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("launchflow_poweron_001_1"));
                WAApplication.instance.putBitmapCache("launchflow_poweron_001_1", bitmap);
            }

            if (bitmap != null) {
                bottomImage.setImageBitmap(bitmap);
            } else {
                bottomImage.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
            }
        } else {
            bottomImage.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
        }

        // This is the same tinted button style as the welcome screen: the wrapped drawable is
        // tinted with the progressColor/seekBarColor state list, if one is created.
        Drawable drawable2 = resources.getDrawable(R.drawable.alexa_button8);
        drawable2 = ResourceUtils.wrapDrawable(drawable2);
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl != null) drawable2 = ResourceUtils.applyTint(drawable2, csl);
        if (drawable2 != null && continueButton != null) {
            continueButton.setBackgroundDrawable(drawable2);
        }

        Drawable prevIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        if (prevIcon != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first. Unset bounds would give a zero-sized icon.
            prevIcon.setBounds(0, 0, prevIcon.getMinimumWidth(), prevIcon.getMinimumHeight());
            prevButton.setCompoundDrawables(prevIcon, null, null, null);
        }
    }

    public void bindSlots() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, and in that case there is
                // no activity to navigate with.
                if (getActivity() == null) {
                    return;
                }

                onClickPrev();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue swaps in the Wi-Fi notice screen through the activity, with the flag
                // set to true.
                FragFabriqEasyLinkAddWiFiNotice torg = new FragFabriqEasyLinkAddWiFiNotice();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(torg, true);
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();

        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        layout2 = (RelativeLayout) rootView.findViewById(R.id.vrelayout2);
        layout3 = (RelativeLayout) rootView.findViewById(R.id.vrelayout3);
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        icon1 = (ImageView) rootView.findViewById(R.id.img_icon1);
        icon2 = (ImageView) rootView.findViewById(R.id.img_icon2);
        image = (ImageView) rootView.findViewById(R.id.vimg);

        powerOnText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        topImage = (ImageView) rootView.findViewById(R.id.vimg1);
        bottomImage = (ImageView) rootView.findViewById(R.id.vimg2);
        continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);

        powerOnText.setText(ResourceUtils.getString("POWER ON"));
        label1.setText(ResourceUtils.getString("POWER ON"));
        // The continue label is upper-cased after lookup, so the button shows capitals whatever
        // the resource text's case.
        continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());
        titleText.setText(ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_setup")));
        // The description is two strings joined with a space: a sentence formatted with the
        // "title_dev_add" string, followed by the power-button instruction.
        descriptionText.setText(String.format(ResourceUtils.getString("%s comes pre-charged and ready to use.")
                , ResourceUtils.getString("title_dev_add")) + " "
                + ResourceUtils.getString("Press and hold the power button for 3 seconds until you see the light begin to flash."));
    }

    /**
     * Prev navigates only when LinkDeviceAddActivity.fromLinkLoader is true, going to
     * LINK_DEVICES_ADDED with the flag false. Otherwise the press has no effect.
     */
    @Override
    public void onClickPrev() {
        if (getActivity() == null) {
            return;
        }
        if (LinkDeviceAddActivity.fromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call. Later calls reuse it but still rerun
        // initView, bindSlots and initUtils.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_add_step, null);
        }

        // initView must precede bindSlots and initUtils, since both dereference the views it
        // finds.
        initView();
        bindSlots();

        initUtils();

        return rootView;
    }

}
