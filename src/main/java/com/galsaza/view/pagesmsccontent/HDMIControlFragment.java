/*
 * Screen with one switch that turns HDMI on or off on the app's current device, over that device's
 * socket connection. onCreateView takes WAApplication.instance.currentDevice and, on first
 * creation only, builds the header, themes it and binds the listeners. Each onResume registers on
 * the EventBus and sends an HDMI get command. The device's reply arrives as an
 * MCUCmdCallbackStatus event, which is the only place hdmiOn and the switch's checked state are
 * updated. onPause unregisters, so replies that arrive while the page is paused are not applied.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.DeviceCommandBuilder;
import config.ThemeColors;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.socket.SocketThread;

public class HDMIControlFragment extends Fragment {
    private final String tag = "HDMIControlFragment";
    private View rootView = null;
    private DeviceItem deviceItem = null;
    private TitleTextView titleView;
    private View headerView;
    private Button backButton;
    private Switch onOffSwitch;
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the switch locally, so it is reset to the last known state and the
                // opposite value is requested; the switch only moves when the device replies. For
                // example, with hdmiOn false a tap leaves the switch off and sends 1.
                onOffSwitch.setChecked(hdmiOn);
                sendHdmiSetting(hdmiOn ? 0 : 1);
            }
        });

    }

    private void sendHdmiSetting(int hdmiStatus) {
        // When no service or socket exists for the device, the request is dropped without any
        // feedback.
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            return;
        }
        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread == null) {
            return;
        }
        socketThread.send(DeviceCommandBuilder.hdmiSetCommand(hdmiStatus));
        Logger2.e("ACME-UI", tag + "HDMI send set value=" + hdmiStatus);
    }

    /**
     * Last HDMI state reported by the device; it stays false until the first reply arrives.
     */
    private boolean hdmiOn = false;


    private void applySwitchTheme() {
        if (onOffSwitch == null) {
            return;
        }

        onOffSwitch.setBackground(null);

        final int accentColor = ThemeColors.accentColor;
        onOffSwitch.setThumbResource(R.drawable.global_switch_thumb);

        final Drawable trackBase = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
        // The track is tinted with a blend of the hint text colour and the accent colour; if
        // tinting yields null, the switch keeps its default track.
        final Drawable track = ResourceUtils.tintDrawable(trackBase, ResourceUtils.blendColors(ThemeColors.hintTextColor, accentColor));
        if (track != null) {
            onOffSwitch.setTrackDrawable(track);
        }
    }


    private void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        onOffSwitch = rootView.findViewById(R.id.onOff);
        final String title = ResourceUtils.getString("HDMI");
        titleView.setText(title);
    }

    private void updateTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        titleView.setTextColor(ThemeColors.titleTextColor);
        applySwitchTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device is read again on every onCreateView, while the views are built only once for
        // the cached rootView.
        deviceItem = WAApplication.instance.currentDevice;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_hdmi_control, null);
            initView();
            updateTheme();
            bindListeners();
        }

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {
        String keys = status.getKey();
        String uuid = status.getUuid();
        // Events whose uuid does not match this page's device are ignored.
        if (!deviceItem.uuid.equals(uuid)) {
            return;
        }


        if (keys.equals("MCU+PAS+HDM+")) {
            int hdmiStatus = status.getValue();
            Logger2.e("ACME-UI", tag + "HDMI mode=" + hdmiStatus);
            // Only 0 (off) and 1 (on) change state; any other value is logged and otherwise
            // ignored.
            switch (hdmiStatus) {
                case 0:
                    hdmiOn = false;
                    onOffSwitch.setChecked(false);
                    break;
                case 1:
                    hdmiOn = true;
                    onOffSwitch.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before sending the get command means the reply cannot arrive while the page
        // is unsubscribed.
        EventBus.getDefault().register(this);
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            return;
        }
        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread != null) {
            Logger2.e("ACME-UI", tag + "HDMI send get");
            socketThread.send(DeviceCommandBuilder.hdmiGetCommand());
        }
    }
}
