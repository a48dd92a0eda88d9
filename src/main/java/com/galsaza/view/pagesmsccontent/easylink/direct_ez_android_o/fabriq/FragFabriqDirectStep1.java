/*
 * Shows the power-on step of the direct-link setup: a step picture, a help picture that depends on
 * the selected mode, localized instructions, and buttons to continue to FragFabriqDirectStep2 or
 * go back. Unlike the sibling pages, view lookup, listener binding and theming happen only when
 * the root view is first inflated, so a recreated view keeps its earlier state. The help pictures
 * stay in the application's bitmap cache while this fragment lives and are removed in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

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
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFabriqDirectStep1 extends FragDirectLinkBase {

    private View rootView = null;
    View bottomView;

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;

    private TextView hintText1 = null;
    private TextView hintText2 = null;
    private TextView titleText = null;
    private TextView cancelButton;

    private Resources resources = null;
    private Button nextButton = null;
    private Button prevButton = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both help pictures that updateTheme may have cached, whichever mode was used, so
        // they are dropped from the cache once the fragment is destroyed.
        WAApplication.instance.removeBitmapFromCache("launchflow_help_fabriq_004");
        WAApplication.instance.removeBitmapFromCache("launchflow_help_fabriq_004_1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on first inflation; returning to this page reuses the views, texts and
        // listeners set at that time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step1, null);
            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    }

    private void updateTheme() {
        if (rootView == null) {
            return;
        }
        bottomView.setBackgroundColor(ThemeColors.toolbarColor);

        //image
        Drawable drawableShow = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_1of4");
        // If the step picture cannot be loaded, imageView1 gets a transparent background instead.
        if (drawableShow != null) {
            imageView1.setImageDrawable(drawableShow);
        } else {
            imageView1.setBackgroundColor(resources.getColor(R.color.transparent));
        }


        Bitmap bitmap = null;
        // SelectMode 1 and 2 each use their own cached help picture, which is decoded on first
        // use. Any other mode leaves bitmap null, and imageView2 gets a transparent drawable.
        int mode = FragEasyLinkBackBase.SelectMode;
        if (mode == 1) {
            bitmap = WAApplication.instance.getBitmapFromCache("launchflow_help_fabriq_004");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("launchflow_help_fabriq_004"));
                WAApplication.instance.putBitmapCache("launchflow_help_fabriq_004", bitmap);
            }
        } else if (mode == 2) {
            bitmap = WAApplication.instance.getBitmapFromCache("launchflow_help_fabriq_004_1");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("launchflow_help_fabriq_004_1"));
                WAApplication.instance.putBitmapCache("launchflow_help_fabriq_004_1", bitmap);
            }
        }


        if (bitmap != null) {
            imageView2.setImageBitmap(bitmap);
        } else {
            imageView2.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
        }

        Drawable drawableLeft = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        if (drawableLeft != null) {
            // The back icon is given bounds equal to its minimum size, because
            // setCompoundDrawables draws a drawable only within the bounds already set on it.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            prevButton.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        bottomView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        hintText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        hintText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);
        imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);

        cancelButton = (TextView) rootView.findViewById(R.id.vtxt_cancel);

        hintText1.setText(ResourceUtils.getString("POWER ON"));
        // The continue label is upper-cased after lookup, so the localized string can be stored in
        // any case.
        String title = ResourceUtils.getString("adddevice_Continue").toUpperCase();
        nextButton.setText(title);
        cancelButton.setText(ResourceUtils.getString("Cancel Setup"));
        titleText.setText(ResourceUtils.getString("SETUP"));

        // The hint is two localized sentences joined by a space; the first has its placeholder
        // filled with the title_dev_add string.
        String hint = String.format(ResourceUtils.getString("%s comes pre-charged and ready to use."), ResourceUtils.getString("title_dev_add"))
                + " " + ResourceUtils.getString("Press and hold the power button for 3 seconds until you see the light begin to flash.");
        hintText2.setText(hint);
    }


    public void bindSlots() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive after the fragment is detached are ignored.
                if (getActivity() == null) return;
                onClickPrev();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragFabriqDirectStep2 frag = new FragFabriqDirectStep2();
                // The cast assumes the host activity is LinkDeviceAddActivity.
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(frag, true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and back both end in navigateBackStep, so cancelling behaves the same as
                // going back one step.
                navigateBackStep();
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    @Override
    public void onClickPrev() {
        // The same detached check as the prev button, so callers other than that listener are
        // guarded too.
        if (getActivity() == null) return;
        navigateBackStep();
    }

}
