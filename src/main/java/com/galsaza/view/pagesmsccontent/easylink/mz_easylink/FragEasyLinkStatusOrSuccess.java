/*
 * Final step of adding a device: it polls UPnP discovery for a device with the expected UUID and
 * IP, and switches the screen between waiting, success and failure. A Timer task checks every 2 s
 * for up to 15 s and reports through statusHandler, which applies the matching visibility state on
 * its own thread. The IP and UUID must be set before onCreateView, because polling starts there
 * with the stored values, and Retry restarts polling with the same values. After success, Next
 * either opens alias setup or closes the flow, depending on whether the device still has a default
 * name.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragEasyLinkStatusOrSuccess extends FragEasyLinkBackBase
{
    private ImageView waitingImage;
    View rootView;
    private Button addAnotherButton;
    private Button notNowButton;
    private Button retryButton;
    private Button skipButton;

    TextView titleText;
    TextView successLabel;
    TextView successHintText;
    TextView progressHintText;
    TextView label3Text;
    TextView failureHintText;

    FrameLayout successBox;

    private String ipAddress = null;
    private String deviceUuid = null;
    private Timer pollTimer = null;
    /**
     * Message 0 shows the failure layout and 1 shows the success layout; any other value is
     * ignored. The messages come from the timer thread, so the view changes run on this handler's
     * thread instead.
     */
    private Handler statusHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0: // fail
                    showFailureState();
                    break;
                case 1: // success
                    showSuccessState();
                    break;
            }
        }
    };

    private void prepareView()
    {
    }

    /**
     * Cancels any earlier timer, so only one poll runs at a time. The first tick runs immediately
     * and then one every 2000 ms. After more than 15 s, a tick stops the timer and reports
     * failure. With a null ip or uuid, it simply waits for that timeout. Otherwise it looks up the
     * device by UUID; on an exact IP match it stops the timer, reports success and stores the
     * device on the activity. Each tick that gets past these checks also triggers a new UPnP
     * search.
     */
    private void startDevicePolling(final String ip, final String uuid)
    {
        final long startTime = System.currentTimeMillis();
        if (pollTimer != null)
        {
            pollTimer.cancel();
        }
        Timer poller = new Timer();
        pollTimer = poller;
        poller.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                long elapsed = System.currentTimeMillis() - startTime;
                // Example: with a null ip or uuid, the ticks at 0, 2, and so on up to 14 s return
                // early. The 16 s tick has elapsed over 15000 ms and sends failure.
                if (elapsed > 1000 * 15)
                {
                    poller.cancel();
                    statusHandler.sendEmptyMessage(0);
                    return;
                }
                if (ip == null || uuid == null)
                {
                    return;
                }
                // Lookups use the form with the uuid: prefix. abc becomes uuid:abc, and uuid:abc
                // is kept as it is.
                String devUUID = uuid.contains("uuid:") == false ? "uuid:" + uuid : uuid;
                Logger2.e("EZLINK", "devUUID: " + uuid + " uuid: " + devUUID);
                DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(devUUID);
                if (deviceItem != null)
                {
                    // A device found under the UUID but at another IP does not count. Polling
                    // continues until it reports the expected address or the time runs out.
                    if (deviceItem.IP.equals(ip))
                    {
                        poller.cancel();
                        statusHandler.sendEmptyMessage(1);
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                        if (activity != null)
                        {
                            activity.setSelectedDevice(deviceItem);
                        }
                    }
                }
                // Asks the control point to search again, so newly joined devices can be
                // discovered before the next tick.
                WAApplication.instance.upnpManager.getUpnpService().getControlPoint().search();
            }
        }, 0, 2000);
    }

    /**
     * The three show methods stop or start the waiting animation and toggle the same five
     * sections. Failure shows the fail line and the retry row. Success shows the hint and the
     * add-another row. Waiting shows only the wait line. The image background must be an
     * AnimationDrawable, or the cast throws ClassCastException.
     */
    private void showFailureState()
    {
        AnimationDrawable animation = (AnimationDrawable) waitingImage.getBackground();
        if (animation != null)
        {
            boolean running = animation.isRunning();
            if (running)
            {
                animation.stop();
            }
        }

        rootView.findViewById(R.id.line_fail).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showSuccessState()
    {
        AnimationDrawable animation = (AnimationDrawable) waitingImage.getBackground();
        if (animation != null)
        {
            boolean running = animation.isRunning();
            if (running)
            {
                animation.stop();
            }
        }
        rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showWaitingState()
    {
        AnimationDrawable animation = (AnimationDrawable) waitingImage.getBackground();
        if (animation != null)
        {
            boolean running = animation.isRunning();
            if (!running)
            {
                animation.start();
            }
        }
        rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_wait).setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the shared listener to the four buttons. The guard checks only that initView found
     * the add-another and not-now buttons.
     */
    public void bindSlots()
    {

        if (this.addAnotherButton != null && this.notNowButton != null)
        {
            this.addAnotherButton.setOnClickListener(clickListener);
            this.notNowButton.setOnClickListener(clickListener);
            this.retryButton.setOnClickListener(clickListener);
            this.skipButton.setOnClickListener(clickListener);
        }

    }

    /**
     * Dispatches by comparing the view against the four button fields. Add another starts a fresh
     * LinkDeviceAddActivity and closes this one. Not now runs the Next logic. Retry returns to
     * waiting and polls again with the stored IP and UUID. Skip closes the activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == FragEasyLinkStatusOrSuccess.this.addAnotherButton)
            {
                Intent intent = new Intent(FragEasyLinkStatusOrSuccess.this.getActivity(), LinkDeviceAddActivity.class);
                FragEasyLinkStatusOrSuccess.this.startActivity(intent);
                FragEasyLinkStatusOrSuccess.this.getActivity().finish();
            }
            else if (v == FragEasyLinkStatusOrSuccess.this.notNowButton)
            {
                FragEasyLinkStatusOrSuccess.this.onClickNext();
            }
            else if (v == FragEasyLinkStatusOrSuccess.this.retryButton)
            {
                showWaitingState();
                startDevicePolling(ipAddress, deviceUuid);
            }
            else if (v == FragEasyLinkStatusOrSuccess.this.skipButton)
            {
                FragEasyLinkStatusOrSuccess.this.getActivity().finish();
            }
        }
    };

    public void initUtils()
    {

    }

    /**
     * Must be called before onCreateView, which starts polling with this value. Retry reuses it.
     */
    public void setIpAddress(String ip)
    {
        this.ipAddress = ip;
    }

    public void setDeviceUuid(String uuid)
    {
        this.deviceUuid = uuid;
    }

    /**
     * Hides the step bar, fills in the labels, starts the waiting animation and picks the Next
     * button title. The host activity must be a LinkDeviceAddActivity. The title test matches
     * onClickNext: a blank name, or one equal to ssidName, gives NEXT because alias setup follows;
     * any other name gives Finish.
     */
    public void initView()
    {

        rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);

        //success
        titleText = (TextView) rootView.findViewById(R.id.tv_label1);
        if (titleText != null)
        {
            titleText.setText(ResourceUtils.getString("adddevice_Success").toUpperCase());
        }

        successHintText = (TextView) rootView.findViewById(R.id.vezlink_success_hintb);
        if (successHintText != null)
        {
            successHintText.setText(ResourceUtils.getString("Your VARO speaker is now connected"));
        }

        successLabel =  rootView.findViewById(R.id.tv_label2);
        if (successLabel != null)
        {
            successLabel.setText(ResourceUtils.getString("adddevice_Success").toUpperCase());
        }

        progressHintText = (TextView) rootView.findViewById(R.id.tv_progress_hint);
        if (progressHintText != null)
        {
            progressHintText.setText(ResourceUtils.getString("adddevice_Please_wait"));
        }

        label3Text =  rootView.findViewById(R.id.tv_label3);
        if (label3Text != null)
        {
            label3Text.setText(ResourceUtils.getString("adddevice_Success").toUpperCase());
        }

        failureHintText = (TextView) rootView.findViewById(R.id.tv_label4);
        if (failureHintText != null)
        {
            failureHintText.setText(ResourceUtils.getString("Failed to get Device Info , please retry or skip."));
        }

        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice != null)
        {
            if (selectedDevice.Name.trim().length() == 0 || selectedDevice.Name.equals(selectedDevice.ssidName))
            {
                setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
            }
            else
            {
                setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
            }
        }

        setHeaderTitle(rootView,
                ResourceUtils.getString("adddevice_Connected").toUpperCase());

        waitingImage = (ImageView) rootView.findViewById(R.id.iv_wating);
        AnimationDrawable animDrawable = (AnimationDrawable) waitingImage.getBackground();
        if (animDrawable != null)
        {
            animDrawable.start();
        }
        addAnotherButton = (Button) rootView.findViewById(R.id.btn_add_another);
        notNowButton = (Button) rootView.findViewById(R.id.btn_not_now);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
        if (addAnotherButton != null)
        {
            addAnotherButton.setText(ResourceUtils.getString("ADD ANOTHER SPEAKER"));
        }
        if (notNowButton != null)
        {
            notNowButton.setText(ResourceUtils.getString("NOT NOW, IM READY TO PLAY MUSIC"));
        }
        if (skipButton != null)
        {
            skipButton.setText(ResourceUtils.getString("adddevice_Cancel"));
        }
        if (retryButton != null)
        {
            retryButton.setText(ResourceUtils.getString("adddevice_Retry"));
        }

        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, false);

    }

    /**
     * A blank name, or a name still equal to the device's ssidName, sends the user to
     * AliasSettingActivity with the fromWPS extra and a new upnp DeviceWFUPItem built from the
     * device. Any other name finishes the activity through ActivityStack. With no selected device,
     * nothing further happens.
     */
    @Override
    public void onClickNext()
    {
        super.onClickNext();

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice != null)
        {
            if (selectedDevice.Name.trim().length() == 0 || selectedDevice.Name.equals(selectedDevice.ssidName))
            {
                // The device is handed over through a static field on AliasSettingActivity, so it
                // must be set before that activity starts.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", selectedDevice);
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                intent.putExtra("fromWPS", "fromWPS");
                startActivity(intent);
                getActivity().finish();
            }
            else
            {
                ActivityStack.getInstance().finishActivity(getActivity());
            }
        }

    }

    /**
     * Previous closes the activity after the base handling.
     */
    @Override
    public void onClickPrev()
    {
        super.onClickPrev();
        getActivity().finish();
    }

    /**
     * Order: initView finds the views that bindSlots needs, and polling starts last so the show
     * methods find waitingImage already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (this.rootView == null)
        {
            this.rootView = inflater.inflate(R.layout.frag_link_status_or_success, null);
        }

        prepareView();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        startDevicePolling(this.ipAddress, this.deviceUuid);
        return this.rootView;
    }

    /**
     * Cancels the poll so the timer thread stops sending status messages for views that no longer
     * exist.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer = null;
        }
    }
}
