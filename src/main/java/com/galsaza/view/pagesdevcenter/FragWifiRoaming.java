/*
 * Fragment page that helps with a device that keeps dropping off its router: it shows fix-it
 * steps, a Wi-Fi roaming switch and a contact link. onCreateView resolves the device from deviceId
 * through UpnpDeviceManager, then runs initView, bindSlots and initUtils in that order. initView
 * ends by asking the device for its roaming setting, and the reply sets the switch. When the user
 * flips the switch, setRoaming sends "1" or "0" back to the device. The contact link opens
 * SendDebugLogFragment inside the host activity's container.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragWifiRoaming extends Fragment {
    private final String tag = "FragWifiRoaming";
    private View rootView;

    private TextView titleView;
    private TextView tipsView;
    private View headerView;
    private TextView moreView;
    private TextView step1View;
    private TextView step2View;

    private TextView roamingLabelView;
    private Switch roamingSwitch;

    private Button backButton;

    /**
     * Uuid of the device to show. It stays empty until setDeviceId runs, so the caller must set it
     * before the view is created.
     */
    String deviceId = "";
    /**
     * Device resolved in onCreateView; both the roaming load and the roaming save send their
     * requests to it.
     */
    private DeviceItem deviceItem;

    public FragWifiRoaming() {
    }

    /**
     * Must be called before onCreateView, because only onCreateView and initView read the id to
     * look the device up.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Reads the roaming setting from the device and shows it in the switch: a body of "1" checks
     * it and any other non-empty body unchecks it. An empty body, or a reply that is not an
     * ApiResponse, is passed to onFailure, which only logs and leaves the switch as it was.
     */
    private void loadRoamingConfig() {
        DeviceSettingAction.getWlanRoamConfig(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                LogUtils.eTag("APP-UI", "GetWlanRoamConfig e:" + e);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof ApiResponse) {
                    String status = ((ApiResponse) data).body;
                    if (TextUtils.isEmpty(status)) {
                        onFailure(new Exception("body empty"));
                        return;
                    }
                    roamingSwitch.setChecked(status.equals("1"));
                } else {
                    onFailure(new Exception("response err"));
                }
            }
        });
    }

    /**
     * Builds the "...please contact us." line. Html.fromHtml applies the font colour, but toString
     * drops that styling, so ClickableSpanHelper colours and underlines the contact words again on
     * the plain text and makes them tappable.
     */
    private void setupHelpText() {
        if (moreView == null) return;
        moreView.setTextColor(ThemeColors.hintTextColor);
        String color1 = HtmlTips.toHexColor(ThemeColors.accentColor);
        String contactStr = ResourceUtils.getString("contact us");

        String str = String.format("%s %s.",
                ResourceUtils.getString("If this issue persists, please "),
                "<font color=" + color1 + ">" + contactStr + "</font>");

        CharSequence resultCharSequence = Html.fromHtml(str);

        ClickableSpanHelper clickableSpanUtil = new ClickableSpanHelper();
        clickableSpanUtil.setFullText(resultCharSequence.toString());
        clickableSpanUtil.setClickableText(contactStr, ThemeColors.accentColor);
        clickableSpanUtil.setUnderline(true);
        clickableSpanUtil.setOnSpanClickListener(new ClickableSpanHelper.SpanClickListener() {
            @Override
            public void onSpanClick() {
                SendDebugLogFragment sendLogFragment = new SendDebugLogFragment();
                sendLogFragment.setFinishOnExit(true);
                // Stacks the debug log page over this one in R.id.activity_container, with
                // finish-on-exit turned on.
                FragmentNavigator.addFragmentWithAnim(getActivity(), R.id.activity_container, sendLogFragment, true, false);
            }
        });
        moreView.setText(clickableSpanUtil.build());
        // LinkMovementMethod is what passes taps to the clickable span, and the transparent
        // highlight hides the background that would flash on a tap.
        moreView.setHighlightColor(Color.TRANSPARENT);
        moreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends the new roaming state to the device: "1" for on, "0" for off. The result is only
     * logged, so the switch keeps the user's position whether or not the device accepted it.
     */
    private void setRoaming(String state) {
        DeviceSettingAction.setWlanRoamConfig(deviceItem, state, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                LogUtils.eTag("APP-UI", "setWifiRoaming e:" + e);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                LogUtils.eTag("APP-UI", "setWifiRoaming success");
            }
        });
    }

    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        roamingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to changes made by the user, not to setChecked from code
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        setRoaming("1");
                    } else {
                        setRoaming("0");
                    }
                }
            }
        });
    }

    /**
     * Runs last in onCreateView because it reads the view fields that initView fills and writes
     * the help text into moreView.
     */
    public void initUtils() {
        if (headerView != null)
            headerView.setBackgroundColor(Color.TRANSPARENT);

        Drawable track = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
        int accent_color = ThemeColors.accentColor;
        ColorStateList colorSelector = ResourceUtils.createColorStateList(ThemeColors.hintTextColor, accent_color);
        // The track is tinted with a state list built from the hint and accent colours. If tinting
        // returns null, the layout's own track is kept.
        Drawable drawable_track = ResourceUtils.tintDrawable(track, colorSelector);

        titleView.setTextColor(ThemeColors.titleTextColor);
        tipsView.setTextColor(ThemeColors.titleTextColor);
        roamingLabelView.setTextColor(ThemeColors.titleTextColor);

        step1View.setTextColor(ThemeColors.hintTextColor);
        step2View.setTextColor(ThemeColors.hintTextColor);

        roamingSwitch.setBackground(null);
        roamingSwitch.setThumbResource(R.drawable.global_switch_thumb);
        if (drawable_track != null)
            roamingSwitch.setTrackDrawable(drawable_track);

        setupHelpText();
    }

    /**
     * Finds the views and sets their texts, then starts the roaming load. It must run before
     * bindSlots and initUtils, which use the fields it fills. It does its own device lookup for
     * the name in the tips line, e.g. a device named Kitchen gives "Kitchen disconnects frequently
     * from your router. ...".
     */
    public void initView() {
        titleView = rootView.findViewById(R.id.vtitle);
        tipsView = rootView.findViewById(R.id.vtop_tips);
        headerView = rootView.findViewById(R.id.vheader);
        moreView = rootView.findViewById(R.id.tvMore);
        step1View = rootView.findViewById(R.id.tv_step1);
        step1View.setText(ResourceUtils.getString("1. Turn off Wi-Fi roaming on your device."));
        step2View = rootView.findViewById(R.id.vtv_step2);
        step2View.setText(ResourceUtils.getString("2. Restart your router."));

        roamingLabelView = rootView.findViewById(R.id.vtv_wifir);
        roamingLabelView.setText(ResourceUtils.getString("NewDeviceList_Wi_Fi_roaming"));
        roamingSwitch = rootView.findViewById(R.id.onOff_wifir);

        backButton = headerView.findViewById(R.id.vback);
        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
        titleView.setText(ResourceUtils.getString("adddevice_Help"));
        tipsView.setText(String.format("%s disconnects frequently from your router. Please go through these steps to fix it.", deviceItem.Name));

        // The reply can arrive after bindSlots has set the switch listener, and the setChecked it
        // triggers must not be sent back to the device.
        loadRoamingConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once. Later calls reuse the same view and run the setup on
        // it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wifi_roaming, null);
        }

        // Must come before initView, because the roaming load it starts reads this field.
        deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }
}
