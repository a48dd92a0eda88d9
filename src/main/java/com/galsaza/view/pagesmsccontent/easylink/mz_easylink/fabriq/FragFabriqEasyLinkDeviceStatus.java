/*
 * Shows a looping wait animation while polling every two seconds for the newly configured device
 * to appear among the UPnP devices. The poll starts in onCreate on a Timer thread with no delay,
 * so setDeviceUuid and setDeviceIp must be called before then. Each tick looks the device up by
 * uuid, requires its IP to match, and starts a fresh UPnP search. A match stores the device in the
 * host activity and goes to the success step; 40 seconds without one goes to the retry step.
 * Navigation is posted to a handler, and onDestroy stops the timer.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragFabriqEasyLinkDeviceStatus
        extends com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase {


    // view
    private View rootView = null;

    private ImageView connectingImage = null;

    private String deviceUuid;
    private String deviceIp;

    public void setDeviceIp(String ip) {
        deviceIp = ip;
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }

    /**
     * Created with the fragment, so runnables posted from the timer thread run on the thread that
     * built it.
     */
    private Handler handler = new Handler();

    private Timer tcpTimer = null;

    private void notifyLinkSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                // The fragment may be detached by the time the posted runnable runs, and then
                // nothing happens.
                if (parentActivity == null) {
                    return;
                }
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });
    }

    private void notifyLinkRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                if (parentActivity == null) {
                    return;
                }
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }


    /**
     * Runs on the timer thread. The device is stored in the host before success navigation is
     * posted.
     */
    private void onDeviceFound(DeviceItem device) {
        // Save the new device
        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
        parentActivity.setSelectedDevice(device);
        notifyLinkSuccess();

    }







    public void initUtils() {
        // Returns when the image was not found. Otherwise its layout background must be an
        // AnimationDrawable for the cast below, and setOneShot(false) keeps it looping.
        if (connectingImage == null) {
            return;
        }
        // Start animation
        AnimationDrawable anim = (AnimationDrawable) connectingImage.getBackground();
        anim.setOneShot(false);
        anim.start();
    }

    public void initView() {
        connectingImage = (ImageView) rootView.findViewById(R.id.connect_wating);

        showPrevViewGone(rootView, false);
        showNextViewGone(rootView, false);
        showHeaderTitleView(rootView, false);
    }

    public void bindSlots() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final long startTime = System.currentTimeMillis();

        tcpTimer = new Timer();

        tcpTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {

                // Ticks run at a fixed two-second rate starting at time 0, so the deadline is
                // crossed at about the 21st tick, around 42 seconds. That tick cancels the timer
                // and posts the retry step.
                if (System.currentTimeMillis()-startTime> 40*1000)
                {
                    tcpTimer.cancel();
                    notifyLinkRetry();
                    return;
                }

                // Adds the prefix only when "uuid:" appears nowhere in the id, so "abc" is looked
                // up as "uuid:abc" and "uuid:abc" is used unchanged.
                String uuid = deviceUuid;
                if (!uuid.contains("uuid:")) {
                    uuid = "uuid:" + uuid;
                }

                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                // A device with the right uuid but a different IP keeps the poll going.
                if (item != null && item.IP.equals(deviceIp)) {
                    tcpTimer.cancel();
                    onDeviceFound(item);
                }

                // Every tick starts a new search, even the one that found the device, so later
                // lookups can see devices that answer late.
                WAApplication.instance.upnpManager.executeUpnpSearch();

            }
        }, 0, 2000);
    }

    @Override
    public void onDestroy() {
        if (tcpTimer != null) {
            tcpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the inflated view and detaches it from any earlier parent before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_network,
                    null);

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

}
