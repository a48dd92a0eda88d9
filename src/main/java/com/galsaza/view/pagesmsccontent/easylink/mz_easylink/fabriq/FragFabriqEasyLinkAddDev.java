package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Welcome screen for the setup flow. It shows a speaker image and text chosen by SelectMode, plus
 * a "get started" button that goes to step 1 and a help button.
 */
public class FragFabriqEasyLinkAddDev extends FragEasyLinkBackBase {    TextView welcomeText;
    TextView descriptionText;
    TextView wifiNoticeText;
    TextView alreadySetupText;
    /**
     * Kept across onCreateView calls, so the view tree is inflated only once per fragment
     * instance.
     */
    private View rootView = null;
    private ImageView deviceImage = null;
    private Button getStartedButton = null;
    private Button helpButton = null;
    private RelativeLayout bottomLayout = null;
    private Resources resources = null;
    private Handler handler = new Handler();

    /**
     * Applies the mode-specific text and image, tints the buttons, and sets the bottom bar
     * artwork. It exits early if the view has not been inflated yet.
     */
    private void updateTheme() {
        if (rootView == null) {
            return;
        }

        // Example: with SelectMode == Mode1 (2), the description is formatted with the "CHORUS"
        // string, and the image comes from "launchflow_devicesearchfail_fabriq_001_1". With
        // Mode_none, the description keeps the text set in initView.
        if (SelectMode == Mode0) {
            descriptionText.setText(String.format(ResourceUtils.getString("fabriq_txt_004"), ResourceUtils.getString("RIFF")));

            // The bitmap is first looked up in the app-wide cache by name. On a miss it is decoded
            // from the raw resource of the same name and then stored, so later screens skip the
            // decode.
            Bitmap bitmap = WAApplication.instance.getBitmapFromCache("launchflow_devicesearchfail_fabriq_001");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("launchflow_devicesearchfail_fabriq_001"));
                WAApplication.instance.putBitmapCache("launchflow_devicesearchfail_fabriq_001", bitmap);
            }

            if (bitmap != null) {
                deviceImage.setImageBitmap(bitmap);
            } else {
                // With no bitmap, only the background is made transparent, and the image content
                // is left untouched.
                deviceImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        } else if (SelectMode == Mode1) {
            descriptionText.setText(String.format(ResourceUtils.getString("fabriq_txt_004"), ResourceUtils.getString("CHORUS")));

            Bitmap bitmap = WAApplication.instance.getBitmapFromCache("launchflow_devicesearchfail_fabriq_001_1");
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getResourceId("launchflow_devicesearchfail_fabriq_001_1"));
                WAApplication.instance.putBitmapCache("launchflow_devicesearchfail_fabriq_001_1", bitmap);
            }

            if (bitmap != null) {
                deviceImage.setImageBitmap(bitmap);
            } else {
                deviceImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        } else {
            deviceImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // The shared button drawable is wrapped before tinting, and the tint uses a two-colour
        // state list built from progressColor and seekBarColor. If no state list is produced, the
        // untinted drawable is kept.
        Drawable drawable = resources.getDrawable(R.drawable.alexa_button8);
        drawable = ResourceUtils.wrapDrawable(drawable);
        ColorStateList csl2 = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl2 != null) drawable = ResourceUtils.applyTint(drawable, csl2);

        if (drawable != null && getStartedButton != null) {
            getStartedButton.setBackgroundDrawable(drawable);
        }

        // Builds a pressed/normal selector from two named drawables for the help button. A null
        // result leaves the layout's own background in place.
        StateListDrawable sd = DrawableStateFactory.getInstance(getActivity()).createStateDrawable(getResources(),
                ResourceIds.getPackageName(),
                "launchflow_devicesearchfail_fabriq_003_default",
                "launchflow_devicesearchfail_fabriq_003_highlighted");
        if (helpButton != null && sd != null) {
            helpButton.setBackgroundDrawable(sd);
        }

        // The bottom bar artwork is tinted with highlightColor. If no drawable is available, the
        // bar falls back to a transparent colour.
        Drawable bottomBar = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "launchflow_devicesearchfail_fabriq_002");
        bottomBar = ResourceUtils.getTintedDrawable(WAApplication.instance, bottomBar, ThemeColors.highlightColor);
        if (bottomBar != null) {
            bottomLayout.setBackgroundDrawable(bottomBar);
        } else {
            bottomLayout.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        // This replaces the "WELCOME!" text set in initView. It works only because initUtils runs
        // after initView in onCreateView.
        welcomeText.setText(ResourceUtils.getString("CONGRATULATIONS"));
        welcomeText.setTextColor(ThemeColors.highlightColor);
    }

    /**
     * Both buttons navigate with the back-stack flag set, so returning from step 1 or help leads
     * back to this screen.
     */
    public void bindSlots() {
        getStartedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_HELP, true);

            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Must run before bindSlots and updateTheme, since both dereference the views found here. It
     * runs again on every onCreateView, re-finding views in the cached root.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();
        welcomeText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        wifiNoticeText = (TextView) rootView.findViewById(R.id.vtxt3);
        alreadySetupText = (TextView) rootView.findViewById(R.id.vtxt4);
        deviceImage = (ImageView) rootView.findViewById(R.id.vimg1);
        getStartedButton = (Button) rootView.findViewById(R.id.vbtn1);
        helpButton = (Button) rootView.findViewById(R.id.vbtn2);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.vbtm_layout);
        welcomeText.setText(ResourceUtils.getString("WELCOME!"));
        descriptionText.setText(ResourceUtils.getString("Let's setup your %s speaker."));
        wifiNoticeText.setText(ResourceUtils.getString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        getStartedButton.setText(ResourceUtils.getString("GET STARTED"));
        alreadySetupText.setText(ResourceUtils.getString("Already set up your speaker?"));
        helpButton.setText(ResourceUtils.getString("HELP"));
    }

    @Override
    public void onClickPrev() {
    }

    @Override
    public void wifiContented() {
        super.wifiContented();

    }

    /**
     * Losing Wi-Fi on this screen sends the flow to the device search step.
     */
    @Override
    public void wifiDiscontented() {
        super.wifiDiscontented();
        ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is reused when the fragment's view is recreated, and inflating with a null
        // parent ignores container layout params.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_adddev, null);
        }


        // Order matters: views are looked up first, then listeners are attached, then the theme
        // overrides the default texts.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
