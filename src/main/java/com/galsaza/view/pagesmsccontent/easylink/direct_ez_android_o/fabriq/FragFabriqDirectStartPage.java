/*
 * Shows the first page of the direct-link setup: a background picture, a localized greeting and
 * intro text, a button that moves on to FragFabriqDirectStep1, and a help button that opens
 * FragDirectHelp_Android_O. onCreateView reuses one inflated root view but reruns initView,
 * bindSlots and initUtils each time. Texts, listeners and images are therefore set again whenever
 * the view is recreated. Losing Wi-Fi sends the flow back to the device search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragFabriqDirectStartPage extends FragDirectLinkBase {
    private View rootView = null;

    private ImageView backgroundImage = null;
    private Button startButton = null;
    private Button helpButton = null;
    private Resources resources = null;

    TextView titleText;
    TextView subtitleText;
    TextView infoText;
    TextView alreadySetupText;

    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_start_page, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    private void updateTheme() {
        if (rootView == null) {
            return;
        }
        // bg
        Bitmap bitmap = WAApplication.instance.getBitmapFromCache(FragDirectLinkBase.searchFailHint);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId(FragDirectLinkBase.searchFailHint));
            WAApplication.instance.putBitmapCache(FragDirectLinkBase.searchFailHint, bitmap);
        }
        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
        } else {
            backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        // btn
        StateListDrawable drawable = DrawableStateFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceIds.getPackageName(),
                "launchflow_devicesearchfail_fabriq_003_default", "launchflow_devicesearchfail_fabriq_003_highlighted");

        if (helpButton != null && drawable != null) {
            helpButton.setBackgroundDrawable(drawable);
        }
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        infoText = (TextView) rootView.findViewById(R.id.vtxt3);
        alreadySetupText = (TextView) rootView.findViewById(R.id.vtxt4);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        startButton = (Button) rootView.findViewById(R.id.vbtn1);
        helpButton = (Button) rootView.findViewById(R.id.vbtn2);

        titleText.setText(ResourceUtils.getString("CONGRATULATIONS!"));
        // fabriq_txt_004 is a format string whose placeholder is filled with deviceTitle.
        String subtitle = String.format(ResourceUtils.getString("fabriq_txt_004"), deviceTitle);
        subtitleText.setText(subtitle);
        infoText.setText(ResourceUtils.getString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        startButton.setText(ResourceUtils.getString("GET STARTED"));
        alreadySetupText.setText(ResourceUtils.getString("Already set up your speaker?"));
        helpButton.setText(ResourceUtils.getString("HELP"));
    }


    public void bindSlots() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragFabriqDirectStep1 frag = new FragFabriqDirectStep1();

                // The cast assumes the host activity is LinkDeviceAddActivity.
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(frag, true);

            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragDirectHelp_Android_O frag = new FragDirectHelp_Android_O();
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(frag, false);
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Empty override: the back action does nothing on this first page, and the base class's
     * handling is not called.
     */
    @Override
    public void onClickPrev() {
    }

    @Override
    public void wifiContented() {
        super.wifiContented();
    }

    @Override
    public void wifiDiscontented() {
        // On losing Wi-Fi, the flow returns to the device search step through
        // goToStepWithBackstack; wifiContented only defers to the base class.
        super.wifiDiscontented();

        ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
    }
}
