/*
 * Drives the connecting step of device setup. On the first view creation it shows a message naming
 * the chosen network and sends the network and password to the selected device through
 * ApConnectAction. On success it starts a wait on an io thread that polls the UPnP device list by
 * uuid. A found device counts as connected when netstat is 2 and its essid matches the selected
 * SSID, read either from its cached devStatus or through DeviceStatusCallback. The fields waiting,
 * startTime and netSetPending are shared with that callback. All page changes are posted to the
 * main looper, and onResume restarts the wait when the activity's hasWifiConnected flag is set.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.rxjava.rxlife.RxLife;
import com.rxjava.rxlife.SingleLife;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import analytics.ConnectCallback;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import veltefen.DeviceSourceLabels;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;

import org.teleal.cling.protocol.SsdpDeviceInfo;

public class FragDirectEZ4Connecting extends FragDirectLinkBase {

    /**
     * The show*Page methods are called from the io thread that runs the wait, so they post their
     * page changes through this main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept across view recreation: inflating, initView and therefore startConnect run only the
     * first time this fragment instance creates its view.
     */
    private View rootView = null;
    LinkDeviceAddActivity activity = null;
    DeviceItem deviceItem = null;

    /**
     * Starts empty; generateRandomCode fills it with 16 digits on first use and then keeps
     * returning the same value.
     */
    String randomCode="";
    /**
     * Loop flag of waitDeviceOnline; the timeout, switch-Wi-Fi and success paths clear it,
     * including from DeviceStatusCallback, and the loop exits after its current 2 s sleep.
     */
    boolean waiting=false;
    /**
     * elapsedRealtime base for both the 90 s timeout and the 20 s Wi-Fi check.
     */
    long startTime = 0L;

    boolean netSetPending = true;
    CompositeDisposable disposables = new CompositeDisposable();

    private TextView connectingText;
    private TextView label1;
    private TextView label0;
    private TextView label2;

    private String ssidText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Refreshed on every onCreateView; the posted page-change runnables read this field and do
        // nothing while it is null.
        activity = (LinkDeviceAddActivity) getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_connecting, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen is kept on only while the fragment is resumed, which covers the whole wait.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumeWaitIfNeeded();
    }

    public void initView() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        label1 = (TextView) rootView.findViewById(R.id.txt_label1);
        label0 = (TextView) rootView.findViewById(R.id.tv_label0);
        label2 = (TextView) rootView.findViewById(R.id.txt_label2);

        if (label0 != null) {
            label0.setText(ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);


        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("adddevice_CONNECTING"));
        ViewUtils.setText(connectingText, ResourceUtils.getString("adddevice_Connecting___"), Typeface.NORMAL);
        label1.setText(ResourceUtils.getString("adddevice_Please_wait__it_might_take_a_minute_"));
        ssidText = "";
        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            // SSID is held hex-encoded in the scan item, so it is decoded for display.
            ssidText = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        }
        // The looked-up string is passed to getString again, and that result is the format pattern
        // with the SSID as its only argument.
        String statement = String.format(ResourceUtils.getString(
                ResourceUtils.getString("adddevice_The_speaker_is_connecting_to_network_________")), ssidText);
        // indexOf gives the first occurrence. With an empty ssidText it returns 0 and with an
        // absent name -1, so start > 0 sets no span in either case, nor when the name opens the
        // message.
        int start = statement.indexOf(ssidText);
        SpannableString spannableString = new SpannableString(statement);
        if(start>0) {
            // highlights the network name inside the message
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, start, start + ssidText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label2.setText(spannableString);
        label2.setHighlightColor(Color.TRANSPARENT);
        label2.setMovementMethod(LinkMovementMethod.getInstance());

        // Without a selected device no connection request is sent and the page just stays on its
        // connecting text.
        deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return;
        startConnect();

    }

    private void updateTheme() {

        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (label1 != null) {
            label1.setTextColor(ThemeColors.subtextColor);
        }

        applyStepTheme(rootView);

    }

    private void applyFonts() {
        // Bold custom fonts are applied only when the config flag enables them.
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(label0, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(connectingText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
        }
    }

    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    private void startConnect() {
        // Guards against running while the fragment is not attached.
        if(getActivity() == null)
            return;

        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // The activity's wifiName is passed as the password argument; the password step assigns
        // the entered password to it.
        connectToAp(LinkDeviceAddActivity.selectedApScanItem, activity.wifiName);
    }


    private void connectToAp(final ApScanItem apItem, String wifiPassword) {
        ApConnectAction.connectAp(deviceItem, apItem, wifiPassword, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Logger2.error("DirectConnect","FragDirectEZ4Connect:onFailure: connectAp onFailure: " + e);
                // When this flag is off a failure is only logged, no wait starts and the page
                // stays on connecting.
                if(AppConfig.failPageOnConnectApError) {
                    LinkDeviceAddActivity.linkInProgress = false;
                    showFailPage();
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                ApiResponse result = (ApiResponse) o;
                if (result != null) {
                    Logger2.info("DirectConnect","FragDirectEZ4Connect:onSuccess: connectAp onSuccess " + result.body);
                }
                // The wait starts after any success reply, including one whose result is null.
                startWaitDeviceOnline();

            }
        });
    }

    /**
     * Each of the 16 characters is a SecureRandom digit 0–9. The initial "" has length 0, which is
     * not 16, so 16 digits are built; a later call finds length 16 and returns the same string.
     */
    final String generateRandomCode(){
        if( randomCode == null) {
            randomCode = new String();
        }
        if(randomCode==null || randomCode.length() != 16 ) {
            randomCode = "";
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 16; i++) {
                randomCode += random.nextInt(10);
            }
        }
        return randomCode;
    }

    private boolean isPhoneConnectedToAp(){
        boolean result = false;
        String ssid = WiFiUtils.getCurrentSsid();
        // The selected SSID is turned from hex into bytes and then into a String with the platform
        // default charset before comparing with the phone's current SSID.
        result = TextUtils.equals(ssid, new String(ConvertUtils.hexString2Bytes(LinkDeviceAddActivity.selectedApScanItem.SSID)));
        Logger2.info("DirectConnect","FragDirectEZ4Connect:isPhoneConnectSuccess:phoneConnectSuccess="+result);
        return result;
    }

    /**
     * A null item or null devStatus gives false. Otherwise the result is whether the device's
     * reported essid, hex-decoded, equals the selected SSID.
     */
    final boolean isDeviceOnTargetSsid(DeviceItem item){
        boolean result = false;
        if(item != null && item.devStatus != null ) {
            String speakerSsid = ByteStringUtils.decodeHexString(item.devStatus.essid);
            // The two names are decoded differently: the device's essid through decodeHexString,
            // the target through hex bytes and the default-charset String constructor.
            String destSSID = new String(ConvertUtils.hexString2Bytes(LinkDeviceAddActivity.selectedApScanItem.SSID));

            result = TextUtils.equals(speakerSsid, destSSID);
            if(result){
                Logger2.debug("DirectConnect","FragDirectEZ4Connect:essid="+speakerSsid+",destSSID="+destSSID+":phone direct connect, equal, wait");
            } else {
                Logger2.error("DirectConnect","FragDirectEZ4Connect:essid="+speakerSsid+",destSSID="+destSSID+":phone direct connect, not equal, failed");
            }
        }
        return result;
    }

    // polls every 2 s until the device is online on the target network, or gives up after 90 s
    private void waitDeviceOnline(final SingleEmitter emitter) throws InterruptedException {
        // Set before the sleep, so code that clears the flag during the 6 s delay still stops the
        // loop before its first round.
        waiting = true;
        // Fixed 6 s delay before polling; startTime is taken afterwards, so the delay does not
        // count toward the timeout.
        Thread.sleep(6 * 1000);
        netSetPending = true;
        startTime = SystemClock.elapsedRealtime();

        if(deviceItem == null) {
            // An exception thrown inside Single.create goes to onWaitError, which only logs, so no
            // page change follows.
            throw new IllegalArgumentException("FragDirectEZ4Connecting deviceItem is Null!!!");
        }

        String uuid = deviceItem.uuid;
        Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline start [thread:" + Thread.currentThread().getId() + "]");

        while (waiting) {
            long now = SystemClock.elapsedRealtime();
            long elapse = (now - startTime);

            // Example: with startTime 10 000 ms, a round at 100 000 ms has elapse 90 000, which is
            // at least 90 000, so it reports, shows the fail page and returns.
            boolean isTimeOut = (elapse) >= 90*1000;
            if (isTimeOut) {
                // The second report argument is 4 or 2, depending on rf.contains(uuid).
                SsdpDeviceInfo rf = SsdpDeviceInfo.getInstance();
                boolean isLocaldeviceExist = rf.contains(uuid );
                if(isLocaldeviceExist){
                    ConnectCallback.instance.report(0, 4, deviceItem);
                } else {
                    ConnectCallback.instance.report(0, 2, deviceItem);
                }
                showFailPage();
                waiting = false;
                return;
            }

            DeviceItem find = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
            // Example: at 25 s with the device still not listed and the phone on another network,
            // the switch-network page replaces this one. Before 20 s this check is skipped.
            boolean isFailCheck = (elapse) >= 20*1000;
            if(isFailCheck && find == null && !isPhoneConnectedToAp()){
                showChangeWiFiPage();
                waiting = false;
                return;
            }

            if (find != null) {
                // The found device replaces the app-wide and activity selections, so later steps
                // use the object the device list returned.
                WAApplication.instance.selectedDevice = find;
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.setSelectedDevice(find);

                Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline find != null");
                if (WiFiUtils.needChangePhoneWiFi()) {
                    Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline is ZentaliaAp");
                    // The query is asynchronous and the loop keeps going, so each 2 s round with
                    // the device listed sends another query until one reply clears waiting.
                    DeviceSettingAction.getDeviceProperty(find, new DeviceStatusCallback(this, find));

                } else {
                    Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline is not ZentaliaAp");

                    // Without a Wi-Fi change only the cached devStatus is checked; netstat 2 is
                    // the state both branches require before comparing essid.
                    DeviceProperty devStatus = find.devStatus;

                    if (devStatus != null && devStatus.netstat == 2){
                        if(isDeviceOnTargetSsid(find)){

                            showSuccessPage();
                            waiting = false;
                        }
                    }
                }
            }else{
                Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline find == null");
            }
            // Rounds run every 2 s.
            Thread.sleep(2* 1000);
        }
    }

    private static void onWaitSuccess(DeviceItem deviceItem) {
        Logger2.debug("DirectConnect", "[thread:" + Thread.currentThread().getId() + "] FragDirectEZ4Connect:waitDeviceOnline success:");

    }

    /**
     * Errors, including InterruptedException from the sleeps, are only logged; no page change
     * follows.
     */
    private static void onWaitError(Throwable throwable) {
        Logger2.error("DirectConnect","[thread:" + Thread.currentThread().getId() + "] FragDirectEZ4Connect:waitDeviceOnline Error:" + throwable);
    }

    void startWaitDeviceOnline() {
        ((SingleLife) Single.create(emitter -> waitDeviceOnline(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .as(RxLife.as(this)))
                .subscribe((Consumer<DeviceItem>) deviceItem -> onWaitSuccess(deviceItem),
                        (Consumer<Throwable>) throwable -> onWaitError(throwable));
    }

    private void resumeWaitIfNeeded(){
        // The flag is cleared before restarting so one set flag starts exactly one new wait.
        if (LinkDeviceAddActivity.hasWifiConnected) {
            LinkDeviceAddActivity.hasWifiConnected = false;
            startWaitDeviceOnline();
        }
    }

    private void showChangeWiFiPage(){
        Logger2.info("DirectConnect","FragDirectEZ4Connect:toChangeWiFiPage: toChangeWiFiPage");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity activity = FragDirectEZ4Connecting.this.activity;
                if(activity==null)
                  return;

                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                // Replaces this page with the Android O switch-network page on the main thread.
                activity.replaceFragment(frag, true);
            }
        });
    }

    private void showFailPage(){
        Logger2.info("DirectConnect","FragDirectEZ4Connect:toFailPage: toFailPage");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity activity = FragDirectEZ4Connecting.this.activity;
                if(activity==null)
                    return;
                // Moves the activity to the direct EZ4 failed step.
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECT_FAILED);
            }
        });
    }

    final void showSuccessPage(){
        Logger2.info("DirectConnect","FragDirectEZ4Connect:toSuccessPage: toSuccessPage");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity activity = FragDirectEZ4Connecting.this.activity;
                if(activity==null)
                    return;
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_SUCCESS);
            }
        });
        // The report runs right away on the caller's thread, before the posted step change to
        // success.
        ConnectCallback.instance.report(1, 0, deviceItem);
    }

    public void bindSlots() {
    }
}
