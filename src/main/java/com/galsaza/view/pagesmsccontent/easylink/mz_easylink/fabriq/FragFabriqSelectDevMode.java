/*
 * Lets the user pick one of two speaker models during device setup inside LinkDeviceAddActivity.
 * onCreateView inflates the layout once and keeps it, then fills the texts, wires the two buttons,
 * applies theme images and drawables, and registers a broadcast receiver for wifi status. Each
 * button stores a mode number in the inherited SelectMode field and moves the activity to the next
 * step, which depends on LinkDeviceAddActivity.fromLinkLoader. A "wifi disconnected" broadcast
 * sends the flow back to device search, and receiverRegistered keeps the receiver registered at
 * most once until onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragFabriqSelectDevMode extends FragEasyLinkBackBase {

    /**
     * Kept across view recreations so the layout is inflated only once per fragment instance.
     */
    private View rootView = null;
    private ImageView logoView = null;
    private Button chorusButton = null;
    private Button riffButton = null;
    private TextView welcomeText;
    private TextView subtitleText;
    private TextView hintText;

    private Resources resources = WAApplication.instance.getResources();

    /**
     * Set only by registerWifiReceiver and cleared only by unregisterWifiReceiver, so the receiver
     * is never registered twice or unregistered while not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Matches the two actions added in registerWifiReceiver; the strings compared here must be
     * exactly the ones added to the filter, or the broadcast never reaches a branch.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connected action does nothing; only a disconnected action changes the step,
            // pushing LINK_DEVICES_SEARCH with the back-stack flag set.
            if (action.equals("wifi  connected"))
            {
                // nothing to do while connected
            }
            else if (action.equals("wifi disconnected"))
            {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
                return;
            }
            return;
        }
    };

    /**
     * fromLinkLoader chooses the step: true goes to LINK_DEVICES_ADDED, false to
     * LINK_DEVICES_ADD_STEP1, both with the back-stack flag set.
     */
    private void goToNextStep() {
        if (LinkDeviceAddActivity.fromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, true);
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
        }
    }

    /**
     * The flag makes this register at most once until onDestroyView unregisters it. On Android 14
     * and later, a context-registered receiver must declare whether it is exported, so the
     * three-argument overload is used there.
     */
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter statusIntentFilter = new IntentFilter();
            statusIntentFilter.addAction("wifi  connected");
            statusIntentFilter.addAction("wifi disconnected");
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(wifiReceiver, statusIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(wifiReceiver, statusIntentFilter);
            }
            receiverRegistered = true;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the flag check makes repeated calls harmless.
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    private void updateTheme() {
        // The logo is looked up in the application bitmap cache first; on a miss it is decoded
        // from the raw resource and stored under the same key for later lookups.
        Bitmap bmp = WAApplication.instance.getBitmapFromCache("deviceaddflow_selectdevice_001");
        if(bmp == null) {
            bmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(),
                    ResourceIds.getResourceId("deviceaddflow_selectdevice_001"));
            WAApplication.instance.putBitmapCache("deviceaddflow_selectdevice_001", bmp);
        }

        // If no bitmap could be obtained, the image view gets a transparent background instead of
        // a picture.
        if (bmp != null) {
            logoView.setImageBitmap(bmp);
        } else {
            logoView.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Each button gets its own drawable instance built from the same default and highlighted
        // images, so pressing one does not change the other's drawn state.
        StateListDrawable chrousStartBackgroundColor = DrawableStateFactory.from(getActivity())
                .createStateListDrawable(getResources(),
                        ResourceIds.getPackageName(),
                        "global_launchflow_fabriq_002_default",
                        "global_launchflow_fabriq_002_highlighted");
        chorusButton.setBackgroundDrawable(chrousStartBackgroundColor);

        StateListDrawable riffStartBackgroundColor = DrawableStateFactory.from(getActivity())
                .createStateListDrawable(getResources(),
                        ResourceIds.getPackageName(),
                        "global_launchflow_fabriq_002_default",
                        "global_launchflow_fabriq_002_highlighted");
        riffButton.setBackgroundDrawable(riffStartBackgroundColor);

        welcomeText.setTextColor(ThemeColors.highlightColor);
    }

    public void bindSlots() {
        // Chorus stores 2 and riff stores 1 in SelectMode before navigating; initView resets it to
        // 0, so it stays 0 until a button is pressed on the current view.
        chorusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMode = 2;
                goToNextStep();
            }
        });

        riffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMode = 1;
                goToNextStep();
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        welcomeText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText = (TextView) rootView.findViewById(R.id.vtxt3);
        logoView = (ImageView) rootView.findViewById(R.id.vimg1);
        chorusButton = (Button) rootView.findViewById(R.id.vbtn1);
        riffButton = (Button) rootView.findViewById(R.id.vbtn2);

        welcomeText.setText(ResourceUtils.getString("WELCOME!"));
        chorusButton.setText(ResourceUtils.getString("CHORUS"));
        riffButton.setText(ResourceUtils.getString("RIFF"));

        String subtitle = ResourceUtils.getString("Let's setup your %s speaker.");
        // The subtitle's %s is filled with an empty string, so no name appears there; the hint's
        // %s gets the localized app title.
        subtitleText.setText(String.format(subtitle, ""));
        String strHint = ResourceUtils.getString("Please choose the model of %s speaker you would like to setup.");
        String strHint1 = ResourceUtils.getString("app_title");
        hintText.setText(String.format(strHint, strHint1));

        // Reset on every view creation so a choice from an earlier visit does not carry over.
        SelectMode = 0;
    }

    @Override
    public void onClickPrev() {
        if (getActivity() == null) {
            return;
        }
        // With no UPnP devices known, back returns to the search step without the back-stack flag;
        // with one or more, the whole activity closes.
        if(UpnpDeviceManager.getInstance().getDeviceCount()<=0)
            ((LinkDeviceAddActivity)getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        else
            getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and again in onCreateView; the flag makes the second call a no-op, and a
        // view created after onDestroyView registers it again.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent; later calls return the same view, and the init steps
            // below run again against it.
            rootView = inflater.inflate(R.layout.frag_fabriq_link_select_devmode, null);
        }

        initView();
        bindSlots();
        initUtils();
        registerWifiReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, so broadcasts are not handled while the fragment
        // has no view.
        unregisterWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
