/*
 * Waits, with a looping animation, for a device being configured to reappear on the network. From
 * onCreate a Timer ticks every 2 s on its own thread. Each tick looks the device up by uuid and
 * requires the IP given through setIp, then triggers a new UPnP search. A match selects the device
 * and moves to the success step; after 40 s the flow moves to the retry step. setUuid has to be
 * called before the first tick, which is scheduled with no delay.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragEasyLinkDeviceStatus extends FragEasyLinkBackBase {
    private View rootView = null;
    private ImageView waitingIcon = null;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Step changes are
     * posted through it so they leave the Timer thread.
     */
    private Handler handler = new Handler();
    private Timer pollTimer = null;
    private String deviceUuid;
    private String deviceIp;
    TextView configText;
    TextView waitText;

    private void goToLinkSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                }
            }
        });
    }

    private void goToLinkRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                }
            }
        });
    }

    /**
     * Both runnables go to the same handler, so setSelectedDevice runs before the step changes to
     * LINK_SUCCESS.
     */
    private void onDeviceFound(final DeviceItem device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
                }
            }
        });

        goToLinkSuccess();
    }

    public void setIp(String ip) {
        this.deviceIp = ip;
    }

    public void setUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long startTime = System.currentTimeMillis();
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Ticks start at 0 and repeat every 2 s, so about twenty lookups and searches run
                // before this branch sends the flow to retry.
                if (System.currentTimeMillis() - startTime > 40000) {
                    Logger2.debug("MUZO-UI", "ezlink link device status timeout");

                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    goToLinkRetry();
                    return;
                }

                String deviceUuid = FragEasyLinkDeviceStatus.this.deviceUuid;
                // Adds the prefix the device manager's keys use. For example, "abc" becomes
                // "uuid:abc", while "uuid:abc" is left as it is.
                if (!deviceUuid.contains("uuid:")) {
                    deviceUuid = "uuid:" + deviceUuid;
                }

                DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid);
                if (deviceItem != null) {
                    // Uuid and IP must both match. A device known under an older IP keeps the
                    // polling going.
                    if (deviceItem.IP.equals(deviceIp)) {
                        Logger2.debug("MUZO-UI", "ezlink link get device success");

                        if (pollTimer != null) {
                            pollTimer.cancel();
                        }
                        onDeviceFound(deviceItem);
                    }
                }

                // A search is issued on every tick, including the one that found the device, so
                // newly answered devices are available to later ticks.
                WAApplication.instance.upnpManager.getControlPoint().search();
            }
        }, 0, 2000);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops lookups once the fragment is destroyed. Runnables already posted
        // still check getActivity before acting.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_network, null);
        } else {
            // A reused view still attached to an earlier container is removed from it first, since
            // a view can have only one parent.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        initView();

        bindSlots();

        initUtils();

        return rootView;


    }

    public void bindSlots() {
    }

    public void initUtils() {
        if (waitingIcon == null) {
            return;
        }
        // The icon's background must be an AnimationDrawable. setOneShot(false) makes it loop
        // until the view goes away.
        AnimationDrawable ad = (AnimationDrawable) waitingIcon.getBackground();
        ad.setOneShot(false);
        ad.start();

    }

    public void initView() {
        waitingIcon = (ImageView) rootView.findViewById(R.id.connect_wating);

        configText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);
        // Hides the prev/next buttons and the header, leaving only the waiting texts and
        // animation.
        showPrevViewGone(rootView, false);
        showNextViewGone(rootView, false);
        showHeaderTitleView(rootView, false);

        configText.setText(ResourceUtils.getString("adddevice_to_continue_configure_process"));
        waitText.setText(ResourceUtils.getString("adddevice_Please_wait"));

    }


}
