/*
 * Drives the final wait of a direct device link: it sends the chosen network to the selected
 * device, then polls until the device reports itself online or a timeout sends the flow to the
 * failure step. initView fills the texts and calls startConnecting, which spins the loading icon
 * and calls connectAp. When ApConnectAction reports success, a single WifiStatusThread starts
 * polling every 2.5 s. The thread looks the device up by uuid through UpnpDeviceManager, watches
 * the phone's current SSID, and may start an assisted link after 30 s. Outcomes reach the UI
 * through onConnectSuccess and onConnectFailed, which post to a main-looper handler and move
 * LinkDeviceAddActivity to the matching step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import assist.AssistCallback;
import assist.MediaItemRegistry;

import logging.Logger2;

import config.AppConfig;
import config.ThemeColors;

import app.analytics.TrackReporter;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

public class FragDirectAlmostDone_Android_O extends FragDirectLinkBase {

    private static final String DIRECT_LINK = "DIRECT-LINK";

    private View rootView = null;
    private Activity activity;

    private TextView connectingText;
    private TextView labelText;



    ImageView loadingImage;
    TextView hintText;
     ImageView iconImage;

    /**
     * Bound to the main looper so that runnables posted from the polling thread or from network
     * callbacks run on the UI thread; handleMessage adds nothing, and only post and postDelayed
     * are used.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is built once and cached, connecting starts only on the first
        // onCreateView, not each time the view is recreated.
        if (rootView == null) {
            createView(inflater);
        }
        return rootView;
    }

    private void createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
        activity = getActivity();
        initView();
        bindSlots();
        initUtils();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O onDestroyView" );
        // This only clears the thread's flag; the loop sees it after its current sleep, so one
        // more pass can still run after the view is gone.
        if (wifiStatusThread != null)
            wifiStatusThread.setRunning(false);
    }



    /**
     * Returns early when no device is selected, so neither the animation nor the connect request
     * starts and the page stays on its connecting text.
     */
    private void startConnecting() {

        device = WAApplication.instance.selectedDevice;
        if (device == null)
            return;

        // One full turn around the image center every 3000 ms at constant speed, repeated
        // Integer.MAX_VALUE times so it keeps spinning for as long as the page is shown.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatMode(Animation.RESTART);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setDuration(3000);
        ra.setInterpolator(new LinearInterpolator());
        // The request is sent before the animation starts; the activity's wifiName is passed as
        // key, and the cast requires the host to be a LinkDeviceAddActivity.
        connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);
        loadingImage.startAnimation(ra);
    }

    private void connectAp(ApScanItem item, String key) {
        String deviceName = device.Name;
        String tartgetSSID = ByteStringUtils.decodeHexString(item.SSID);
        // The log line masks the password rather than printing key.
        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  connectAp---"+ " deviceName " + deviceName + ", tartgetSSID = " + tartgetSSID + ", pwd = ******");

        if (AppConfig.assistLinkEnabled) {
            MediaItemRegistry.getInstance().prepareAssistLink(device, item);
        }
        ApConnectAction.connectAp(device, item, key, new ResponseCallback() {

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                if (error != null) {
                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + error.getLocalizedMessage());
                }
                LinkDeviceAddActivity.selectedApScanItem = null;//连接新设备失败，置空
                // The failure callback is handed to the UI thread, where the shared linkInProgress
                // flag is cleared before onConnectFailed posts the step change.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LinkDeviceAddActivity.linkInProgress = false;
                        onConnectFailed();
                    }

                });
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
                // The null check keeps a repeated success callback from starting a second poller;
                // the field is assigned only here, so each fragment instance runs at most one
                // thread.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();
                }
            }

        });
    }

    /**
     * Callable from any thread because the work is posted to the main handler; once run, it is
     * skipped if the fragment has left its activity, and otherwise shows the failed step and
     * reports result 0 for the device uuid.
     */
    private void onConnectFailed() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                TrackReporter.getInstance().reportLinkResult(device.uuid, 0);
            }

        });
    }

    private void onConnectSuccess() {
        // Posted with a 1 ms delay; it sets linkInProgress to true, moves to the success step and
        // reports result 1, but only while the host is still a LinkDeviceAddActivity.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (getActivity() == null) {
                    return;
                }

                if (getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.linkInProgress = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                    TrackReporter.getInstance().reportLinkResult(device.uuid, 1);
                }
            }

        }, 1);

    }



    WifiStatusThread wifiStatusThread = null;
    DeviceItem device = null;

    /**
     * 监测手机网络状态和目标设备状态. 若目标设备成功联网, 进入下一页面;
     * <p> 超时或手机未连到目标网络, 则跳到配网失败页面.
     */
    class WifiStatusThread extends Thread {

        /**
         * How long the phone may stay off the target network before the link counts as failed; the
         * clock restarts on every pass that finds the phone on it.
         */
        private final int phoneWaitMs = 1000*20;// 20s
        /**
         * Limit on the whole polling phase, measured from the first pass rather than from the
         * start of the thread.
         */
        public int timeoutMs = 1000*60;// 60s
        private boolean running = true;
        /**
         * Set once the assisted link has started, so later passes beyond 30 s do not start it
         * again.
         */
        boolean assistStarted = false;

        public void setRunning(boolean _running){
            running = _running;
        }


        @Override
        public void run() {
            // Read from the shared static selection when the thread starts; if a failure has
            // already cleared it, the thread reports failure and exits at once.
            ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
            if (apScanItem == null) {
                Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---  " +
                        "  LinkDeviceAddActivity.apScanItem == null,  return.");
                onConnectFailed();
                return;
            }

            // Decoded once here; this text is compared with the phone's SSID on every pass.
            String targetSSID = ByteStringUtils.decodeHexString(apScanItem.SSID);


            // Starts the 20 s phone wait before the pauses below. With the phone never on the
            // target network, the first check runs at about 5 s, after the 2500 ms pause here and
            // the loop's own 2500 ms, and failure comes at roughly 20 s from thread start, on
            // about the seventh pass.
            long firsttime = System.currentTimeMillis();

            // This records the time of the first pass, not of any success; -1 means no pass has
            // run yet and disables the 60 s and 30 s checks on that first pass.
            long firstSuccessTime = -1;
            WAApplication.resetAllServices();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With assist linking on, automatic connection is switched off before polling begins,
            // and this thread never switches it back on.
            if (AppConfig.assistLinkEnabled) {
                AppConfig.autoConnectEnabled = false;
            }

            // Each pass sleeps 2.5 s, then checks in order: the 60 s overall limit, the one-time
            // assisted link, the device's network state, and finally the phone's SSID against the
            // 20 s wait.
            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (firstSuccessTime > 0) {
                    long deltatime = System.currentTimeMillis() - firstSuccessTime;
                    // Example: with the first pass at about 5 s, this fires on the first pass more
                    // than 60000 ms after it, about 65 s after thread start, but only if the phone
                    // has stayed on the target network so the 20 s check has not failed first.
                    if (deltatime > timeoutMs) {
                        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---  " +
                                "  timeout 60s");
                        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
                        if (getActivity() == null) {
                            return;
                        }
                        onConnectFailed();
                        return;
                    }
                }

                if (AppConfig.assistLinkEnabled) {
                    // 30s 后开启一次辅助配网
                    long deltatime = System.currentTimeMillis() - firstSuccessTime;
                    // The first pass at or after 30 s starts it, and assistStarted blocks a second
                    // start. On the first pass firstSuccessTime is still -1, so it is skipped.
                    if (firstSuccessTime > 0 && deltatime >= 1000 * 30) {
                        if (!assistStarted) {
                            assistStarted = true;
                            Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  开启辅助配网++");
                            // A non-null device from the assisted link ends polling with success;
                            // a reported failure ends polling with failure even though the 60 s
                            // limit has not passed.
                            MediaItemRegistry.getInstance().startAssistLink(new AssistCallback() {
                                @Override
                                public void onSuccess(DeviceItem device) {
                                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  辅助配网返回成功");
                                    if (device != null) {
                                        running = false;
                                        onConnectSuccess();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  辅助配网返回失败");
                                    running=false;
                                    onConnectFailed();
                                }
                            });
                        }
                    }
                }


                // Android reports the SSID inside quotes, so they are stripped before it is
                // compared with the decoded target name.
                String curSSID = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());

                if (firstSuccessTime < 0)
                    firstSuccessTime = System.currentTimeMillis();

                long temptime = System.currentTimeMillis();
                long deltatime = temptime - firstSuccessTime;
                Logger2.e("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                        " connected to wifi: " + curSSID + "  pass "
                        + deltatime + "ms. Find: " + device.ssidName);

                // Leaving the loop here instead of failing avoids changing steps in an activity
                // that no longer exists.
                if (getActivity() == null) {
                    // 已经退出当前activity
                    running = false;
                    break;
                }

                // Looked up by uuid in the discovery list; a null result means the device has not
                // appeared yet, and polling goes on.
                DeviceItem onLineDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
                if (onLineDevice != null) {
                    int netStatus = onLineDevice.devStatus.netstat;
                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                            " netstat: " + netStatus + " ip: " + onLineDevice.IP);
                    // Only a netstat of 2 ends the wait; the found object replaces the selected
                    // device both app-wide and in the activity before success is posted.
                    if (netStatus == 2) {
                        // 设备成功连接公网. 配网结束.
                        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                                " device online success: " + onLineDevice.ssidName + " netstat: " + netStatus + "   ip:" + onLineDevice.IP);
                        WAApplication.instance.selectedDevice = onLineDevice;
                        if (getActivity() != null) {
                            ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(onLineDevice);
                        }

                        running = false;
                        onConnectSuccess();
                        break;
                    } else {
                        Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                                " device online success: " + onLineDevice.ssidName + " has not connected to internet");
                        // Otherwise a property refresh is requested without waiting; its result
                        // replaces devStatus on this object, so the netstat check can pass on a
                        // later pass if the manager returns the same object.
                        DeviceSettingAction.refreshDeviceProperty(onLineDevice, new DeviceSettingAction.PropertyCallback() {
                            @Override
                            public void onFailure(Throwable error) {
                                if (error != null) {
                                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                                            " requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response, DeviceProperty deviceProperty) {
                                if (deviceProperty != null) {
                                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                                            " requestDeviceProperty onSuccess netstat:" + deviceProperty.netstat);
                                    onLineDevice.devStatus = deviceProperty;
                                }
                            }

                        });
                    }
                } else {
                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                            " device not online, go on...");
                }


                Logger2.e(DIRECT_LINK,"直连网络时 targetSSID:" + targetSSID + ",当前网络:" + curSSID);
                // Each pass that finds the phone on the target network restarts the 20 s wait, so
                // failure needs 20 s in a row off that network.
                if (targetSSID.equals(curSSID)) {
                    Logger2.e(DIRECT_LINK,"直连配网网络在同一个网络下");
                    firsttime = System.currentTimeMillis();
                }

                deltatime = System.currentTimeMillis() - firsttime;

                if (deltatime >= phoneWaitMs) {
                    // 此处是连接超时机制
                    Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread---" +
                            " phone not connected to " + targetSSID + " after 20s, go to failure page.");
                    onConnectFailed();
                    return;
                }else {
                    Logger2.e(DIRECT_LINK,  " FragDirectAlmostDone_Android_O " +
                            "检查时间一直小于20s..");
                }
            }
            Logger2.e(DIRECT_LINK," FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void showLoadingIcon() {
        // Tints the loading icon with accentTintColor; updateTheme then replaces it with a
        // highlightColor version whenever that drawable is found, so this one shows only when that
        // lookup fails.
        Drawable d = ResourceUtils.loadDrawable(WAApplication.instance, 0, "setup_loading");
        d = ResourceUtils.tintDrawableColor(WAApplication.instance, d, ThemeColors.accentTintColor);
        if (d != null && loadingImage != null) {
            loadingImage.setImageDrawable(d);
        }
    }

    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(hintText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(connectingText,FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(labelText,FontConfig.getInstance().getBoldFont());
        }
    }

    /**
     * The view fields are null-checked because the layout may lack some of them; applyStepTheme
     * styles the shared step elements of rootView.
     */
    private void updateTheme() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (labelText!=null) {
            labelText.setTextColor(ThemeColors.subtextColor);
        }
        showLoadingIcon();
        applyStepTheme(rootView);

        if (hintText!=null)
            hintText.setTextColor(ThemeColors.cardBackgroundColor);

        Drawable d =  ResourceUtils.getTintedDrawable("setup_loading", ThemeColors.highlightColor);
        if (d!=null && loadingImage!=null) {
            loadingImage.setImageDrawable(d);
        }
    }

    /**
     * Runs last in createView, after initView and bindSlots; fonts are applied first, then colors
     * and icons.
     */
    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    /**
     * Left empty because this page exposes no controls; the navigation views are hidden in
     * initView.
     */
    public void bindSlots() {

    }


    public void initView() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        labelText = (TextView) rootView.findViewById(R.id.txt_label1);

        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);

        hintText = (TextView) rootView.findViewById(R.id.tv_label0);
        if (hintText!=null)
            hintText.setText(ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

        // Hides the next and previous controls, so the page offers neither while connecting.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        String tmpHeader = "";
        {
            tmpHeader = ResourceUtils.getTitleString("adddevice_CONNECTING");
        }
        setHeaderTitle(rootView, tmpHeader);

        ViewUtils.setText(connectingText, ResourceUtils.getString("adddevice_Connecting___"), Typeface.NORMAL);
        // The label template's YYYY placeholder receives the decoded name of the selected network;
        // without a selection it gets an empty name, and a blank template is left unchanged.
        String pingSSID = "";
        ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
        if (apScanItem != null) {
            pingSSID = ByteStringUtils.decodeHexString(apScanItem.SSID);
        }

        String tmp = ResourceUtils.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");

        tmp = (!StringUtils.isBlank(tmp)) ? tmp
                .replace("YYYY", pingSSID) : tmp;

        ViewUtils.setText(labelText, tmp, Typeface.NORMAL);
        // Connecting starts at the end of initView, so the request is already sent when bindSlots
        // and initUtils run.
        startConnecting();
    }

}
