/*
 * Builds and runs a full-screen settings popup for one speaker. The constructor turns a
 * string-array resource, plus entries gated by app flags and device capabilities, into a shared
 * list of option items, then creates the inner DlgOptions window. show() displays the window,
 * registers with EventBus and starts queries over HTTP and the device socket. Their callbacks and
 * later bus events change each item's status or subtitle and push a filtered copy to the list
 * adapter. Taps are routed by item type to activities, dialogs or device commands. Dismissing
 * unregisters from EventBus and drops the window's broadcast receiver.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zentalia.permission.view.PermissionActivity;
import com.zentalia.setup.RenameActivity;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DataFragInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.presenter.mcu.McuResult;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.JsonUtils;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.SpeakerModelChecks;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.AlarmSettingTimeActivity;
import com.galsaza.view.dlg.RebootDialog;
import com.galsaza.view.dlg.StandbyPickerDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesdevcenter.FragGroupAudioDelay;
import com.galsaza.view.pagesdevcenter.FragOvrriedVolumeButton;
import com.galsaza.view.pagesdevcenter.LineOutLevelActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.VolumeLimitActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.dlg.AudioOutputEvent;
import com.galsaza.view.pagesdevcenter.audioOutput.FragAudioSetting;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.AudioInputClient;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.NewBandEQInfo;
import com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks.HomeNetworksResponse;
import com.galsaza.view.pagesdevcenter.subwoofer.FragSubwoofer;
import com.galsaza.view.pagesdevcenter.sync_audio_settings.SyncAudioActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTLogTags;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.remote.RemoteBleHIDStatus;
import com.galsaza.view.pagesmsccontent.remote.RemoteControlEventItem;
import com.galsaza.view.pagesmsccontent.remote.RemoteConstants;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import app.thread.MainHandler;
import device.audioinput.AudioInputHelper;
import app.bluetooth.BTCallback;
import app.bluetooth.BTTransmitterModelImpl;
import config.AppConfig;
import config.ThemeColors;
import app.device.DeviceHelper;
import app.config.DeviceCommandBuilder;
import app.config.SourceConfig;
import app.equalizer.EqUtils;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import listener.SettingsCallback;
import logging.Logger2;
import pin.AccessPinMessages;
import p9.ThreadUtils2;
import app.resources3.ResourceUtils;
import app.socket.SocketThread;
import veltefen.DeviceSourceLabels;
import app.statusbar.StatusBarUtils;
import utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AlexaAccountCallback so that startAlexaAuth can pass this object to
 * AlexaAccountService and get the link result back through onLinked, onUnlinked, onAlexaProfile or
 * onError.
 */
public class DlgDevSettingOptions implements AlexaAccountCallback {
    /**
     * Created once in the constructor and kept for the life of this object. Every status change
     * ends in one of its refresh or update calls, and closing it runs onOptionsDismissed.
     */
    public DlgOptions optionsPopup = null;
    Context context = null;
    private View rootView;

    /**
     * Cached idle interval for the standby picker. It starts as "0", is replaced by
     * loadPowerModeTime's parsed value or by a StandbyEvent, and is handed to StandbyPickerDialog
     * when the PowerMode row is tapped.
     */
    private String standbyInterval = "0";
    DeviceItem deviceItem;
    /**
     * Raw entries of the option resource array, each in the colon-separated form that
     * parseOptionItem splits.
     */
    private String[] settingKeys;
    /**
     * Master list of DlgPopupOptionsItemBase. It also holds hidden entries (status 3), so status
     * setters can reveal them later. The popup only ever receives filtered copies that share these
     * same item objects, and insertion order is display order.
     */
    private List items = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so
     * construction has to happen on a looper thread such as the main thread. Network and socket
     * callbacks post their UI work through it.
     */
    Handler handler = new Handler();

    /**
     * Set to true just before the rename or alias screen opens, and sent to it as the "fromOption"
     * extra.
     */
    public boolean launchedFromOptions = false;

    BroadcastReceiver playMediumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("play medium update ");
        }
    };

    /**
     * Order matters here. The items are built first, and that reads deviceItem.devStatus and
     * project, so device must not be null. The popup is created afterwards and shown only later,
     * by show().
     */
    public DlgDevSettingOptions(Context context, DeviceItem device) {
        this.context = context;
        deviceItem = device;

        buildOptionItems();

        optionsPopup = new DlgOptions(this.context);
        // PopupWindow calls this listener from dismiss(). releaseOptions then unregisters from
        // EventBus, and its own dismiss call is skipped because the window is no longer showing.
        optionsPopup.setOnDismissListener(() -> onOptionsDismissed());
        initHook();
    }

    /**
     * Adds a light-control row in every case, and a fan-control row unless the project lacks fan
     * control. Both rows start clickable (status 1) and share one icon; their types match the
     * click switch in showOptionsPopup.
     */
    private void addHomeNetworkItems() {
        // HN LIGHT
        DlgPopupOptionsItemBase item = createOptionItem(ResourceUtils.getString("Light"), 1, "light_adjustment_brightness_002", "homenetwerks_light_control");
        items.add(item);
        if (!DeviceProperty.ProjectTypeChecker.lacksFanControl(deviceItem.project)) {
            // HN FANS
            item = createOptionItem(ResourceUtils.getString("Fan"), 1, "light_adjustment_brightness_002", "homenetwerks_fan_control");
            items.add(item);
        }
    }

    /**
     * Starts the status queries whose answers reveal MCU-backed rows. With mcuDeviceSettings,
     * devices that support HTTP EQ are read over HTTP and the rest get a timed series of socket
     * commands. Otherwise one query string is sent over the socket at once and again half a second
     * later. Replies come back as McuResult and MCUCmdCallbackStatus bus events, handled near the
     * end of the class.
     */
    private void requestPasStatus() {
        if (AppConfig.mcuDeviceSettings) {
            if (SpeakerModelChecks.supportsHttpEq(deviceItem.project)) {
                loadEqFromDevice();
            } else {
                sendStatusCommands();
            }
        } else {
            // If no service is registered for the uuid, both the immediate send and the delayed
            // send are skipped, and nothing tells the user.
            DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
            if (service != null) {
                SocketThread socket = service.getSocket();
                if (socket != null) {
                    socket.send("MCU+PAS+GET&");
                }
            }
            // The repeat send runs on a plain background thread that sleeps 500 ms, so it runs on
            // its own schedule even if the popup has already been closed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (service != null) {
                            SocketThread socket = service.getSocket();
                            if (socket != null) {
                                socket.send("MCU+PAS+GET&");
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns quietly when there is no service or socket. Otherwise it sends the EQ query at once,
     * then the tone query, the indicator-light query and the EQ-sync query, each 500 ms after the
     * one before, on a background thread. The last command goes out about 1.5 s after the first.
     * An interrupt stops whatever commands remain.
     */
    private void sendStatusCommands() {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (service == null) return;
        SocketThread socket = service.getSocket();
        if (socket == null) return;
        socket.send(DeviceCommandBuilder.getEqQueryCommand());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    socket.send(DeviceCommandBuilder.getToneQueryCommand());
                    // indicator light
                    Thread.sleep(500);
                    socket.send("MCU+PAS+SLG&");
                    // EQ sync
                    Thread.sleep(500);
                    socket.send("MCU+PAS+ATG&");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * buildOptionItems already adds a hidden "eqsync" row in MCU mode, so in that case only its
     * status changes. The row is appended only when enabling and none exists, so repeated events
     * never duplicate it.
     */
    private void updateEqSyncItem(boolean enable, boolean show) {
        if (enable && !hasItemOfType("eqsync")) {
            DlgPopupOptionsItemBase item = createOptionItem(ResourceUtils.getString("devicelist_EQ_Sync"), 1, "devicemanage_devicehome_eqsync", "eqsync");
            items.add(item);
        }
        // With enable=true and show=true the row becomes status 1. With enable=false it is hidden
        // even if it was just appended.
        setItemStatus("eqsync", enable, show);
    }

    private void initHook() {
    }

    /**
     * Same pattern as updateEqSyncItem, for the "indicatorlight" row: append once when first
     * enabled, then set its status.
     */
    private void updateIndicatorLightItem(boolean enable, boolean show) {
        if (enable && !hasItemOfType("indicatorlight")) {
            DlgPopupOptionsItemBase item = createOptionItem(ResourceUtils.getString("devicelist_Indicator_light"), 1, "devicemanage_devicehome_indicatorlight", "indicatorlight");
            items.add(item);
        }
        setItemStatus("indicatorlight", enable, show);
    }

    /**
     * Linear scan by exact, case-sensitive type. Returns false for a null or empty list.
     */
    private boolean hasItemOfType(String type) {
        if (items == null || items.size() <= 0) {
            return false;
        }

        for (DlgPopupOptionsItemBase item : (List<DlgPopupOptionsItemBase>) items) {
            if (item.type.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the two flags to a display status. enable=false gives 3 (hidden); enable=true with
     * show=true gives 1; enable=true with show=false gives 2, which stays visible but ignores
     * taps. Only the first item of that type changes, and nothing is redrawn here, so callers
     * follow up with refreshItems or an update method. Example: setItemStatus("rename", true,
     * false) sets rename to 2.
     */
    private void setItemStatus(String type, boolean enable, boolean show) {
        if (null == items || items.size() <= 0) {
            return;
        }
        int cnt = items.size();
        DlgPopupOptionsItemBase item;
        for (int i = 0; i < cnt; ++i) {
            item = (DlgPopupOptionsItemBase)items.get(i);
            if (item.type.equals(type)) {
                if (!enable) {
                    item.status = 3;
                } else {
                    item.status = show ? 1 : 2;
                }
                break;
            }
        }
    }

    private void onOptionsDismissed() {
        releaseOptions();
    }

    /**
     * ContainerActivity chooses the screen from the FRAGMENT_TAG extra. This screen also gets the
     * device uuid; the plain openers below send the tag alone.
     */
    private void openThirdPartyStreaming() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "3rd_party_streaming_portal");
        intent.putExtra("Device_UUID", deviceItem.uuid);
        context.startActivity(intent);
    }

    private void openAudioOutput() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Audio_Output");
        context.startActivity(intent);
    }

    private void openAudioSettings() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Audio_Settings");
        context.startActivity(intent);
    }

    private void openAudioInput() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "audio input");
        context.startActivity(intent);
    }

    private void openClockDisplay() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Clock Display");
        intent.putExtra("Device_UUID", deviceItem.uuid);
        context.startActivity(intent);

    }

    /**
     * Asks for confirmation before rebooting the selected device.
     */
    private void showRebootConfirm() {
        // Needs a context. The uuid comes from WAApplication's selected device rather than from
        // deviceItem, and RebootListener receives that uuid together with this object.
        if (null == context) {
            return;
        }
        RebootDialog dialog = new RebootDialog(context);
        String uuid = WAApplication.instance.selectedDevice.uuid;
        dialog.setListener(new RebootListener(this, uuid));
        dialog.show();
    }

    private void openClockDisplayTime() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Clock Display Time");
        intent.putExtra("Device_UUID", deviceItem.uuid);
        context.startActivity(intent);

    }

    private void showStandbyPicker() {
        // rootView is set only in show(), so a tap before show() opens nothing. The cached
        // standbyInterval is passed in; the chosen value comes back later as a StandbyEvent.
        if (rootView != null) {
            StandbyPickerDialog dialog = new StandbyPickerDialog(context, rootView, standbyInterval);
            dialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void openGroupAudioDelay() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "GroupAudioDelay");
        context.startActivity(intent);
    }

    /**
     * Reached from checkBtStatus when the transmitter service is stopped or failed, while that
     * method's loading dialog is still up. On success it chains into loadBtHistory, which closes
     * the loading dialog. On failure it closes the dialog and shows the Bluetooth-status error.
     */
    private void startBtServer() {
        final BTDeviceModel model = new BTTransmitterModelImpl();
        if (deviceItem == null) {
            ThreadUtils2.dismissLoading((Activity) context);
            Logger2.e(BTLogTags.TAG, "startBTServer deviceitem = null");
            WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }
        BTStatus btStatus = new BTStatus();
        btStatus.mServer = 8;
        model.start_bt_server(deviceItem, btStatus, new BTCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger2.e(BTLogTags.TAG, "startBTServer start_bt_server onSuccess");
                loadBtHistory();
            }

            @Override
            public void onFailure(Object obj, Exception e) {
                Logger2.e(BTLogTags.TAG, "startBTServer start_bt_server onFailure");
                ThreadUtils2.dismissLoading((Activity) context);
                WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
            }
        });
    }

    private void openLineOutLevel() {
        // open the LineOutLevelActivity
        Intent intent = new Intent(context, LineOutLevelActivity.class);
        context.startActivity(intent);
    }

    /**
     * Off whenever the global flag is off. Otherwise support is decided by
     * MenuBarUtils.hasCapability on the device's capability and cap1 words, tested with the value
     * 17, and it is logged when found.
     */
    private boolean supportsBtTransmitter() {
        if (AppConfig.btTransmitterEnabled == false) {
            return false;
        }
        int capability = deviceItem.devStatus.capability;
        int iCap1 = deviceItem.devStatus.cap1;
        MenuBarCapability menuBarCapability = new MenuBarCapability(capability, iCap1);
        if (MenuBarUtils.hasCapability(menuBarCapability, 17)) {
            Logger2.e("BLUETOOTH", deviceItem.Name + "->supportBTTransmitter: " + capability + ", " + iCap1);
            return true;
        }

        return false;
    }

    private void openNewEq() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "new EQ");
        context.startActivity(intent);
    }

    /**
     * Called by AlexaAccountService after startAlexaAuth. The loading dialog is closed right away
     * and the activity start is posted through handler. Linked opens the link screen with status
     * true; unlinked opens it with false; a profile opens it in splash mode with the profile; an
     * error only shows a failure tip.
     */
    @Override
    public void onLinked() {
        if (context == null) {
            return;
        }
        ThreadUtils2.dismissLoading((Activity) context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                openAlexaLinkDevice(true, false, null);
            }
        });
    }

    @Override
    public void onUnlinked() {
        ThreadUtils2.dismissLoading((Activity) context);
        if (context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                openAlexaLinkDevice(false, false, null);
            }
        });
    }

    @Override
    public void onAlexaProfile(AlexaProfileInfo alexaProfileInfo) {
        if (context == null) {
            return;
        }
        ThreadUtils2.dismissLoading((Activity) context);
        // A null profile closes the loading dialog but opens nothing.
        if (alexaProfileInfo == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                openAlexaLinkDevice(false, true, alexaProfileInfo);
            }
        });
    }


    @Override
    public void onError(Exception e) {
        if (context == null) {
            return;
        }
        ThreadUtils2.dismissLoading((Activity) context);
        WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("adddevice_Fail"));
    }

    /**
     * The three extras tell LinkDeviceAddActivity whether the account is linked, whether to show
     * the splash, and which profile (possibly null) to display.
     */
    private void openAlexaLinkDevice(boolean isSuccess, boolean isSplash, AlexaProfileInfo profileInfo) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LinkDeviceAddActivity.class);
        intent.putExtra("ALEXA_ACCOUNT_STATUS", isSuccess);
        intent.putExtra("ALEXA_SPLASH", isSplash);
        intent.putExtra("data", profileInfo);
        context.startActivity(intent);

    }

    private void openOnly5G() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "ONLY5G");
        context.startActivity(intent);
    }

    /**
     * Finds the "Remote Control" row and sets its subtitle to the remote's name. When the status
     * is not the connected text, the connected flag on devStatus is cleared; only the
     * not-connected text also blanks the name. So a disconnected remote shows an empty subtitle,
     * while any other non-connected status keeps the last name. This changes the shared deviceItem
     * as well as the row.
     */
    private void refreshRemoteControlItem() {
        if (deviceItem == null || deviceItem.remoteBleHIDStatus == null) {
            return;
        }
        if (null == items || items.size() <= 0) {
            return;
        }
        int cnt = items.size();
        DlgPopupOptionsItemBase item;
        for (int i = 0; i < cnt; ++i) {
            item = (DlgPopupOptionsItemBase)items.get(i);
            if (item.type.equals("Remote Control")) {
                RemoteConstants.Companion access = RemoteConstants.Companion;
                // Status strings are compared with TextUtils.equals against RemoteConstants, so a
                // null status counts as "not connected" without throwing.
                if (!TextUtils.equals(deviceItem.remoteBleHIDStatus.getStatus(), access.getCONNECTED_TEXT())) {
                    if (TextUtils.equals(deviceItem.remoteBleHIDStatus.getStatus(), access.getNOT_CONNECTED_TEXT())) {
                        deviceItem.remoteBleHIDStatus.setName("");
                        deviceItem.devStatus.BleRemoteConnected = "";
                    } else {
                        deviceItem.devStatus.BleRemoteConnected = "";
                    }
                }
                item.more = deviceItem.remoteBleHIDStatus.getName();
                optionsPopup.refreshItems(items);
                break;
            }
        }
    }

    private void openOverriddenVolumeButtons() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Overried_Volume_Buttons");
        context.startActivity(intent);
    }

    private void openPreferredDns() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "PREFERDNS");
        context.startActivity(intent);
    }

    private void openDefaultContainer() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "PLACEMENT_EQ");
        context.startActivity(intent);
    }

    /**
     * Without the needed permissions, this call never reaches the remote page. It may record the
     * connect-device request for the first session and may open PermissionActivity, depending on
     * flags; the user has to tap again once permissions are granted.
     */
    private void openRemoteControl() {
        if (!PermissionUtils.hasPermissions()) {
            if (AppConfig.connectDeviceOnRemote || AppConfig.remotePermissionScreen) {
                AppFirstTimeSessions.setConnectDevice(true);
            }
            if (AppConfig.remotePermissionScreen) {
                Intent intent = new Intent(context, PermissionActivity.class);
                context.startActivity(intent);
            }
            return;
        }

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Remote Control");
        intent.putExtra("Device_UUID", deviceItem.uuid);
        // Opt_Source is read from DataFragInfo at tap time, so the remote page sees whichever
        // source was recorded last.
        intent.putExtra("Opt_Source", DataFragInfo.Companion.getOptSource());
        context.startActivity(intent);
    }

    private void openSpdifStreaming() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SPDIF_STEAM");
        context.startActivity(intent);
    }

    private void openSubwoofer() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SubWoofer");
        context.startActivity(intent);
    }

    private void openSyncAudio() {
        Intent intent = new Intent(context, SyncAudioActivity.class);
        context.startActivity(intent);
    }

    private void openUpnpTest() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "TEST_UPNP");
        context.startActivity(intent);
    }

    private void openVolumeLimit() {
        Intent intent = new Intent(context, VolumeLimitActivity.class);
        context.startActivity(intent);
    }

    private void openWifiStatus() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "WiFi_Status");
        context.startActivity(intent);
    }

    private void openAlexaSettings() {
        if (deviceItem == null) {
            return;
        }
        // The device is given to AlexaSettingsActivity through its static setter before the
        // activity starts, so it is in place by the time the activity opens.
        AlexaSettingsActivity.setDevice(deviceItem);
        context.startActivity(new Intent(context, AlexaSettingsActivity.class));
    }


    private void startAlexaAuth() {
        if (deviceItem == null) {
            return;
        }
        // The loading dialog (up to 15000 ms) is shown only when context is an Activity. The Alexa
        // callbacks above close it.
        if (context instanceof Activity) {
            ThreadUtils2.showLoading((Activity) context, 15000L);
        }
        AlexaAccountService.checkAlexaAccount(deviceItem, this);
    }

    private void openBassTreble() {
        Intent intent = new Intent(context, BassTrebleActivity.class);
        context.startActivity(intent);
    }

    private void openChangeColor() {
        Intent intent = new Intent(context, ChangeColorActivity.class);
        context.startActivity(intent);
    }

    private void openChromecastManager() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Chromecast enable manager");
        // The device uuid is attached only when deviceItem is present; without it the target
        // screen opens with no uuid.
        if (deviceItem != null) {
            intent.putExtra("Device_UUID", deviceItem.uuid);
        }

        context.startActivity(intent);
    }

    private void openOnOffTest() {
        if (deviceItem == null) {
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "device_onoff_unit_test");
        context.startActivity(intent);
    }

    private void openRebootTest() {
        if (deviceItem == null) {
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "device_reboot_unit_test");
        context.startActivity(intent);
    }

    /**
     * The muzoEqualizer flag chooses between two equalizer fragment tags; with no device the tap
     * does nothing.
     */
    private void openEqualizer() {
        if (deviceItem == null) return;
        if (AppConfig.muzoEqualizer) {
            context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting_muzo"));
        } else {
            context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting"));
        }
    }

    private void openIotLightSettings() {
        context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "iot_light_settings"));
    }

    /**
     * Tapping the beep row does nothing here. Its switch goes through
     * DlgOptions.optionChangeListener under the "beep_setting" id, which sends the prompt setting
     * to the device.
     */
    private void onBeepSetting() {
    }

    private void openAlexaAccountLogin(DlgOptions dlgOptions) {
        // Opens account login flagged as coming from local settings, with the whole DeviceItem
        // attached as the IOT_CURRENT_DEVICE extra.
        Intent intentAccount = new Intent(context, AccountLoginActivity.class);
        intentAccount.putExtra("IOT_FROM_LOCAL_SETTING", true);
        intentAccount.putExtra("IOT_CURRENT_DEVICE", deviceItem);
        intentAccount.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
        context.startActivity(intentAccount);
    }


    /**
     * Bound to the "reboot" row type. The uuid is captured before the request, so the refresh
     * after it targets the same device even if deviceItem changes meanwhile. On success it waits
     * 5000 ms, refreshes that device, closes the loading dialog, shows the success tip and closes
     * the popup. On failure it only closes the loading dialog and shows the failure tip.
     */
    private void addDeviceToCloud() {
        final String uuid = deviceItem.uuid;
        ThreadUtils2.showLoading((Activity) context, 15 * 1000);

        DeviceSettingAction.getOutputStatus(deviceItem, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.deviceManager.refreshDevice(uuid);
                        ThreadUtils2.dismissLoading((Activity) context);
                        WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("adddevice_Success"));
                        optionsPopup.dismiss();
                    }
                }, 5000);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                ThreadUtils2.dismissLoading((Activity) context);
                WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("adddevice_Fail"));
            }
        });
    }

    /**
     * HTTP route for EQ support, used by requestPasStatus in MCU mode. Success is posted to
     * handler and reveals the "eq_setting" row (it is appended first if missing); failure leaves
     * the list as it is.
     */
    private void loadEqFromDevice() {
        DeviceSettingAction.getUpdateInfo(deviceItem, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEqSettingStatus(true, true);
                        optionsPopup.refreshItems(items);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * When the app requires an access PIN for renaming and this device has not passed the PIN
     * check, only a toast is shown. Otherwise the home-networks rename screen takes precedence,
     * then the alias screen with the fromOption extra, then the plain alias screen.
     */
    private void openRenameOrAlias() {
        // Device access pin req for rename devices
        if (AppConfig.renameNeedsAccessPin) {
            if (!deviceItem.checkAccessPin) {
                ToastUtils.showLong(AccessPinMessages.pinRequiredMessage);
                return;
            }
        }
        if (AppConfig.homeNetworksMode) {
            launchedFromOptions = true;
            Intent intent = new Intent(context, RenameActivity.class);
            intent.putExtra("fromOption", launchedFromOptions);
            context.startActivity(intent);
        } else if (AppConfig.aliasFromOption) {
            launchedFromOptions = true;
            Intent intent = new Intent(context, AliasSettingActivity.class);
            intent.putExtra("fromOption", launchedFromOptions);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, AliasSettingActivity.class));
        }
    }

    /**
     * Final step of the Bluetooth transmitter flow and the point where its loading dialog closes.
     * On a non-null result the popup closes, and BTSpeakersSettingActivity opens with a flag
     * saying whether any history came back plus only the entries whose role is "Audio Sink".
     * Example: three entries, one of them a sink, give flag true and a list of one; an empty list
     * gives false and an empty list.
     */
    private void loadBtHistory() {
        final BTDeviceModel model = new BTTransmitterModelImpl();
        DeviceItem device_item = this.deviceItem;
        if (device_item == null) {
            ThreadUtils2.dismissLoading((Activity) context);
            Logger2.e(BTLogTags.TAG, "getBTHistory deviceitem = null");
            WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }
        model.get_bt_history(device_item, null, new BTCallback() {
            @Override
            public void onSuccess(Object history) {

                ThreadUtils2.dismissLoading((Activity) context);
                if (history == null) {
                    Logger2.e(BTLogTags.TAG, "getBTHistory get_bt_history onSuccess obj == null");
                    WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }
                optionsPopup.dismiss();

                List<BTDeviceItem> listBTDeviceItem = (List<BTDeviceItem>) history;
                BTDeviceItem item = null;
                boolean bBTHistory = true;
                ArrayList<BTDeviceItem> listHistory = new ArrayList<BTDeviceItem>();
                // The flag reflects the unfiltered history. It can be true while the filtered list
                // passed along is empty.
                if (listBTDeviceItem.size() <= 0) {
                    bBTHistory = false;
                } else {
                    for (BTDeviceItem e : listBTDeviceItem) {
                        item = e;
                        if (TextUtils.equals(item.role, "Audio Sink"))
                            listHistory.add(item);
                    }
                }
                Intent intent = new Intent(context, BTSpeakersSettingActivity.class);
                intent.putExtra("bt history", bBTHistory);
                intent.putExtra("bt history array", listHistory);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Object obj, Exception e) {
                ThreadUtils2.dismissLoading((Activity) context);
                Logger2.e(BTLogTags.TAG, "getBTHistory get_bt_history onFailure");
                WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));

            }
        });
    }

    private void openSendFeedback() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "send_us_deedback");
        context.startActivity(intent);
    }

    /**
     * Static, so it reads WAApplication's selected device instead of deviceItem, and it needs a
     * non-null play medium. Matching ignores case; an unmatched medium keeps the network label.
     * Example: "second_optical" gives the Optical string followed by "2".
     */
    private static String getPlayMediumLabel() {
        String playMedium = WAApplication.instance.selectedDevice.devInfoExt.getDlnaPlayMedium();
        String displayText = DeviceSourceLabels.getNetworkLabel(WAApplication.instance.selectedDevice);

        if (playMedium.equalsIgnoreCase("LINE-IN")) {
            displayText = ResourceUtils.getString("AUX");
            if (DeviceProperty.isMuzoMiniProject(WAApplication.instance.selectedDevice.project)) {
                displayText = ResourceUtils.getString("NewContent_Aux_in");
            }
        } else if (playMedium.equalsIgnoreCase("SECORD_LINEIN")) {
            displayText = ResourceUtils.getString("devicelist_Line_In") + "2";
        } else if (playMedium.equalsIgnoreCase("OPTICAL")) {
            displayText = ResourceUtils.getString("devicelist_Optical");
        } else if (playMedium.equalsIgnoreCase("SECOND_OPTICAL")) {
            displayText = ResourceUtils.getString("devicelist_Optical") + "2";
        } else if (playMedium.equalsIgnoreCase("BLUETOOTH")) {
            displayText = ResourceUtils.getString("devicelist_Bluetooth");
        } else if (playMedium.equalsIgnoreCase("EXTERNAL_USB")) {
            // shortSourceLabels swaps the localized names for short fixed labels, here for USB
            // and, further down, for HDMI.
            displayText = AppConfig.shortSourceLabels ? "USB" : ResourceUtils.getString("devicelist_USB_Devices");
        } else if (playMedium.equalsIgnoreCase("EXTERNAL_TFCARD")) {
            displayText = ResourceUtils.getString("mymusic_TF_Card");
        } else if (playMedium.equalsIgnoreCase("FM")) {
            displayText = ResourceUtils.getString("FM");
        } else if (playMedium.equalsIgnoreCase("CD")) {
            displayText = ResourceUtils.getString("CD");
        } else if (playMedium.equalsIgnoreCase("PHONO")) {
            displayText = ResourceUtils.getString("PHONO");
        } else if (playMedium.equalsIgnoreCase("HDMI")) {
            String hdmiText = ResourceUtils.getString("HDMI");
            displayText = AppConfig.shortSourceLabels ? "I2S" : hdmiText;
        } else if (playMedium.equalsIgnoreCase("RCA")) {
            displayText = ResourceUtils.getString("devicelist_Line_In");
        } else if (playMedium.equalsIgnoreCase("CO_AXIAL")) {
            displayText = ResourceUtils.getString("CO-AXIAL");
        } else if (playMedium.equalsIgnoreCase("SECOND_CO_AXIAL")) {
            displayText = ResourceUtils.getString("CO-AXIAL") + "2";
        }

        return displayText;
    }

    private void openAlarmSettings() {
        Intent intent = new Intent(context, AlarmSettingMainActivity.class);
        context.startActivity(intent);
    }

    private void openAlarmTime() {
        Intent intent = new Intent(context, AlarmSettingTimeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads the subwoofer state for WAApplication's selected device. Status 1 shows the ON label
     * on the "SUbWOOFER" row and any other status shows OFF. "unknown command", a non-ApiResponse
     * result or unparsable JSON all go to onFailure, which hides the row.
     */
    private void loadSubwooferStatus() {
        DeviceItem current = WAApplication.instance.selectedDevice;
        if (current == null) {
            return;
        }
        DeviceSettingAction.getSubLpf(current, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof ApiResponse) {
                    String body = ((ApiResponse) data).body;
                    Logger2.e("Device-Setting", "getLPF body:" + body);
                    if (body.equalsIgnoreCase("unknown command")) {
                        onFailure(new Exception("unknown command"));
                    } else {
                        // The body is wrapped in braces if it has none, and unit words are
                        // stripped so that values parse. Example: status:1,freq:"80Hz" becomes
                        // {status:1,freq:"80"} before JSONObject reads status.
                        if (!body.contains("{")) {
                            body = "{" + body + "}";
                        }
                        body = body.replace("degrees", "");
                        body = body.replace("dB", "");
                        body = body.replace("Hz", "");
                        try {
                            JSONObject object = new JSONObject(body);
                            int status = object.getInt("status");
                            if (status == 1) {
                                optionsPopup.updateSubwoofer(items, ResourceUtils.getString("devicelist_ON"));
                            } else {
                                optionsPopup.updateSubwoofer(items, ResourceUtils.getString("muzohome_devicelist_OFF"));
                            }
                        } catch (JSONException e) {
                            onFailure(new Exception(e));
                        }
                    }
                } else {
                    onFailure(new Exception("fail"));
                }
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("Device-Setting", "getLPF error:" + error);
                // The type is matched case-sensitively, so it must be spelled exactly as in
                // buildOptionItems and in the click switch.
                setItemStatus("SUbWOOFER", false, false);
                optionsPopup.refreshItems(items);
            }
        });
    }

    private void openShutdownDevice() {
        context.startActivity(new Intent(context, ShutdownDeviceActivity.class));
    }

    /**
     * Fills only name, status, icon and type; callers set more themselves when a subtitle is
     * needed.
     */
    private DlgPopupOptionsItemBase createOptionItem(String name, int status, String icon, String type) {
        DlgPopupOptionsItemBase item = new DlgPopupOptionsItemBase();
        item.name = name;
        item.status = status;
        item.icon = icon;
        item.type = type;
        return item;
    }

    private void openYamahaSoundControl() {
        if (deviceItem == null) return;
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "yamaha_sound_control");
        context.startActivity(intent);
    }

    /**
     * Requests the remote status with the device IP and parses the body into RemoteBleHIDStatus on
     * deviceItem. Battery level and version are copied into devStatus only when the status equals
     * the connected text. The row refresh runs whether or not parsing succeeded; a null response
     * is only logged.
     */
    private void loadBleHidStatus() {
        if (deviceItem == null) {
            return;
        }
        String currentDeviceIP = deviceItem.IP;
        DeviceSettingAction.getBleDiscoveryResultByMac(currentDeviceIP, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }
                String body = ((ApiResponse) data).body;
                Logger2.e("UI", "getBleHIDStatus success:" + body);
                deviceItem.remoteBleHIDStatus = (RemoteBleHIDStatus) JsonUtils.Companion.getInstance().fromJson(body, RemoteBleHIDStatus.class);
                if (deviceItem.remoteBleHIDStatus != null) {
                    if (TextUtils.equals(deviceItem.remoteBleHIDStatus.getStatus(), RemoteConstants.Companion.getCONNECTED_TEXT())) {
                        deviceItem.devStatus.BleRemoteBatterylevel = deviceItem.remoteBleHIDStatus.getBattery();
                        deviceItem.devStatus.BleRemoteVersion = deviceItem.remoteBleHIDStatus.getVer();
                    }
                }
                refreshRemoteControlItem();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger2.e("UI", "getBleHIDStatus e:" + error);
            }
        });
    }

    private void openDevicePreset() {
        // The muzo2Style flag chooses between two preset activities.
        if (AppConfig.muzo2Style) {
            context.startActivity(new Intent(context, DeviceMuzo2PresetContentActivity.class));
        } else {
            context.startActivity(new Intent(context, DeviceContentActivity.class));
        }
    }

    /**
     * Of the bodies checked, only "operation not allowed" (any case) does anything: it sets the
     * rename row to status 2 and posts a refresh, so taps then show the home-app tip. Empty, "ok",
     * "unknown command" and other bodies leave the row as it is, and exceptions are swallowed.
     */
    private void loadRenameStatus() {
        DeviceSettingAction.getDeviceNameChangeable(deviceItem, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                try {

                    if (data != null && data instanceof ApiResponse) {
                        String body = ((ApiResponse) data).body;
                        if (TextUtils.isEmpty(body)) {

                        } else if (TextUtils.equals("ok", body.toLowerCase())) {

                        } else if (TextUtils.equals("unknown command", body.toLowerCase())) {

                        } else if (TextUtils.equals(body.toLowerCase(), "operation not allowed")) {
                            setRenameStatus(true, false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    optionsPopup.refreshItems(items);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
            }
        });
    }

    private void openAboutDevice() {
        Intent intent = new Intent(context, AboutDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows the "PowerMode" row with the idle interval as its subtitle and caches it for the
     * picker. Empty, "unknown command" and unparsable bodies hide the row. Example:
     * {"idleInterval":"30"} gives status 1, subtitle "30" and standbyInterval "30".
     */
    private void loadPowerModeTime() {
        final DeviceItem current = WAApplication.instance.selectedDevice;
        if (current == null) {
            return;
        }

        DeviceSettingAction.getPowerModeTime(current, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }
                String body = ((ApiResponse) data).body;
                Logger2.e("UI", "getPowerModeTime success:" + body);
                if (TextUtils.isEmpty(body)) {
                    onFailure(new Exception("body is empty"));
                } else if (body.equalsIgnoreCase("unknown command")) {
                    onFailure(new Exception("unknown command"));
                } else {
                    // A body of "Failed" skips JSON parsing, so the row still becomes visible,
                    // with an empty subtitle and an empty cached interval. The same happens for
                    // JSON that lacks idleInterval.
                    boolean isBodyStanbyFailed = body.equalsIgnoreCase("Failed");
                    String idleInterval = "";
                    if (!isBodyStanbyFailed) {
                        try {
                            JSONObject object = new JSONObject(body);
                            if (object.has("idleInterval")) {
                                idleInterval = object.getString("idleInterval");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(e);
                            return;
                        }
                    }
                    standbyInterval = idleInterval;
                    setItemStatus("PowerMode", true, true);
                    optionsPopup.updatePowerMode(items, idleInterval);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger2.e("UI", "getPowerModeTime e:" + error);
                setItemStatus("PowerMode", false, false);
                optionsPopup.refreshItems(items);
            }
        });
    }

    private void openStandbyMode() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "standby_mode");
        context.startActivity(intent);
    }

    /**
     * Reads the volume LED switch. A result of "1" stores true and any other non-empty result
     * except "unknown command" stores false, through Util.setVolumeIndicatorLight on the context.
     * Rows are redrawn 300 ms later so the adapter reads the stored value again. Failures are
     * ignored.
     */
    private void loadVolumeLedSwitch() {
        DeviceSettingAction.sendCommand(deviceItem, "VOL_LED_SWITCH_GET", new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result) && !TextUtils.equals("unknown command", result.toLowerCase())) {
                    Logger2.d("VOL_LED_SWITCH_GET:" + result);
                    boolean enable = result.equals("1");
                    Util.setVolumeIndicatorLight(context, enable);
                    if (null != handler) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (optionsPopup.getOptionsAdapter() != null) {
                                    optionsPopup.getOptionsAdapter().notifyDataSetChanged();
                                }
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private void openWifiStrength() {
        context.startActivity(new Intent(context, WiFiStrengthActivity.class));
    }

    private void openFanControl() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "homenetwerks_fan_control");
        context.startActivity(intent);

    }

    /**
     * Entries have the form icon:nameKey:status:type. The name goes through
     * ResourceUtils.getString, status goes through Integer.parseInt, and segments after the fourth
     * are ignored. Example: "a:b:1:rename" gives icon "a", the string for key "b", status 1 and
     * type "rename", after which applyItemDefaults replaces the icon.
     */
    private DlgPopupOptionsItemBase parseOptionItem(String option) {
        if (StringUtils.isBlank(option)) {
            return null;
        }
        String[] segs = option.split(":");
        if (null == segs || segs.length == 0) {
            return null;
        }
        DlgPopupOptionsItemBase item = new DlgPopupOptionsItemBase();
        int i = 0;
        for (String seg : segs) {
            if (0 == i) {
                item.icon = seg;
            } else if (1 == i) {
                item.name = ResourceUtils.getString(seg);
            } else if (2 == i) {
                // A non-numeric status segment throws NumberFormatException, which this method
                // does not catch.
                item.status = Integer.parseInt(seg);
            } else if (3 == i) {
                item.type = seg;
            }
            i++;
        }
        //set options status
        item = applyItemDefaults(item);
        return item;
    }

    private void openLightControl() {
        if (deviceItem == null) return;
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "homenetwerks_light_control");
        context.startActivity(intent);
    }

    /**
     * Type-based overrides win over the status and icon in the resource. Many types start hidden
     * (status 3) until a status setter or a load reveals them, for example "alarm_clock" and
     * "amazon_alexa_settings". "bass_treble" starts visible but inactive (2), and "preset_content"
     * or the test rows depend on app flags.
     */
    private DlgPopupOptionsItemBase applyItemDefaults(DlgPopupOptionsItemBase item) {
        if (item.type.equals("rename")) {
            item.icon = "devicemanage_devicehome_001";
        }
        if (item.type.equals("setting_color")) {
            item.status = 3;
        }
        if (item.type.equals("speaker_info")) {
            item.status = 1;
            item.icon = "devicemanage_devicehome_002";
        }
        if (item.type.equals("preset_content")) {
            if (AppConfig.hidePresetContent) {
                item.status = 3;
            } else {
                item.status = 1;
            }
            item.icon = "devicemanage_devicehome_009";
        }
        if (item.type.equals("alarm_clock")) {
            item.status = 3;
            item.icon = "devicemanage_devicehome_003";
        }
        if (item.type.equals("setting_time")) {
            item.status = 3;
        }
        if (item.type.equals("light_control")) {
            item.status = 3;
        }
        if (item.type.equals("sleep_timer")) {
            item.status = 1;
            item.icon = "devicemanage_devicehome_004";
        }
        if (item.type.equals("send_us_feedback")) {
            item.status = 3;
            item.icon = "devicemanage_devicehome_008_an";
        }
        if (item.type.equals("bass_treble")) {
            item.status = 2;
        }
        if (item.type.equals("wifi_strength")) {
            item.status = 1;
        }
        if (item.type.equals("amazon_alexa_settings")) {
            item.status = 3;
        }
        if (item.type.equals("eq_setting")) {
            item.status = 3;
            if (AppConfig.mcuDeviceSettings) {
                item.name = ResourceUtils.getString("devicelist_EQ");
            }
        }
        if (item.type.equals("device_reboot_test")) {
            if (AppConfig.rebootTestEnabled) {
                item.status = 1;
            } else {
                item.status = 3;
            }
        }
        if (item.type.equals("device_onoffline_test")) {
            if (AppConfig.onOffTestEnabled) {
                item.status = 1;
            } else {
                item.status = 3;
            }
        }

        if (item.type.equals("WiFi_Status")) {
            // The Wi-Fi status icon follows the current connection: the ethernet icon when
            // devStatus reports ethernet, the WLAN icon otherwise.
            if (deviceItem.devStatus.isEthernet()) {
                item.icon = "ic_browse_audio_input_ethernet";
            } else {
                item.icon = "icon_wlan_config";
            }
        }
        return item;
    }

    /**
     * Builds the master list in display order: resource entries, an optional header at the top, a
     * bass/treble fallback, IoT and home-network rows, then capability- and flag-driven rows. Many
     * are added hidden so that later status updates can reveal them in place. Returns early, with
     * none of the extra rows, if the resource array is missing or empty.
     */
    private void buildOptionItems() {
        settingKeys = ResourceUtils.getStringArray("devicemanage_devicehome_setting_audiopro");
        if (null == settingKeys || settingKeys.length == 0) {
            return;
        }
        for (String optItem : settingKeys) {
            DlgPopupOptionsItemBase item = parseOptionItem(optItem);
            // Keeps exactly one EQ entry. "eq_setting" is dropped when the device uses the new EQ,
            // and "eq_setting_new" is dropped when it does not.
            if (null != item && !(item.type.equals("eq_setting") && EqUtils.usesNewEq(deviceItem))
                    && !(item.type.equals("eq_setting_new") && !EqUtils.usesNewEq(deviceItem))) {
                items.add(item);
            }
        }

        if (AppConfig.sectionHeaders) {
            DlgPopupOptionsItemBase item = createOptionItem(ResourceUtils.getString("NewDeviceList_Device"), 1, "", "item_setting_header_device");
            // Inserting at index 0 moves every resource row down by one, which also moves the
            // bass/treble fallback position below.
            items.add(0, item);
        }

        // add a hidden bass/treble entry when the configured list has none
        boolean hasBassTreble = false;
        for (Object itemTemp : items) {
            if (((DlgPopupOptionsItemBase) itemTemp).type.equals("bass_treble")) {
                hasBassTreble = true;
                break;
            }
        }
        // The fallback row is hidden so that setBassTrebleStatus always has a row to reveal.
        // Inserting at index 2 requires at least two rows already in the list.
        if (!hasBassTreble) {
            items.add(2, createOptionItem(ResourceUtils.getString("devicelist_Bass___Treble"), 3, "devicemanage_devicehome_bass_treble", "bass_treble"));
        }
        //Iot bindings
        addIotBindingItems();

        if (AppConfig.homeNetworksMode) {
            addHomeNetworkItems();
        }

        // The Alexa row needs the pager flag off, Alexa enabled, no muzo2Style and device support.
        // Its "amazon_alexa_test" type starts the account check rather than opening settings.
        if (!RUDY_ViewPagerCompat.bScrollLeftRight && AppConfig.alexaEnabled && !AppConfig.muzo2Style && deviceItem.devStatus.isSupportAmazonAlexa() == true) {
            // Amazon Alexa
            DlgPopupOptionsItemBase item2 = createOptionItem(ResourceUtils.getString("Amazon Alexa"), 1, "icon_alexa_setting", "amazon_alexa_test");
            items.add(item2);
        }

        if (supportsBtTransmitter()) {
            DlgPopupOptionsItemBase item2 = createOptionItem(ResourceUtils.getString("devicelist_Bluetooth_Setting"), 1, "devicemanage_devicehome_010", "bluetooth_speakers_setting");
            items.add(item2);
        }

        // MCU devices get a beep row and an audio-settings row, plus indicator-light and EQ-sync
        // rows that stay hidden until MCU status events reveal them. Other devices get a
        // voice-prompt row of the same beep type unless devStatus.bHasgc4aVer is set.
        if (AppConfig.mcuDeviceSettings) {
            DlgPopupOptionsItemBase itemBeap = createOptionItem(ResourceUtils.getString("devicelist_Setting_Beep"), 1, "devicemanage_devicehome_013", "beep_setting");
            items.add(itemBeap);
            DlgPopupOptionsItemBase indicatorLight = createOptionItem(ResourceUtils.getString("devicelist_Indicator_light"), 3, "devicemanage_devicehome_indicatorlight", "indicatorlight");
            items.add(indicatorLight);
            DlgPopupOptionsItemBase eqsync = createOptionItem(ResourceUtils.getString("devicelist_EQ_Sync"), 3, "devicemanage_devicehome_eqsync", "eqsync");
            items.add(eqsync);
            DlgPopupOptionsItemBase audio_setting = createOptionItem(ResourceUtils.getString("Audio settings"), 1, "setting_line_out_level_icon", "Audio_setting");
            items.add(audio_setting);

        } else {
            if (!deviceItem.devStatus.bHasgc4aVer) {
                DlgPopupOptionsItemBase prompt = createOptionItem(ResourceUtils.getString("Voice prompt"), 1, "devicemanage_devicehome_013", "beep_setting");
                items.add(prompt);
            }
        }

        if (AppConfig.standbyModeEnabled) {
            // Only a master device of the matching project gets the standby row. It starts hidden
            // and becomes visible once loadPowerModeTime succeeds.
            boolean result = !AppConfig.standbyModeHidden && DeviceProperty.isMUZOHomeProject(deviceItem.devStatus.project);
            result = deviceItem.pendSlave.equals("master") ? result : false;
            if (result) {

                DlgPopupOptionsItemBase standby = createOptionItem(ResourceUtils.getString("NewDeviceList_Standby_mode"), 3, "devicemanage_devicehome_standbymode", "PowerMode");
                items.add(standby);
            }
        }

        if (TextUtils.equals(deviceItem.devStatus.BleRemoteControl, "1")) {
            DlgPopupOptionsItemBase remoteControl = createOptionItem(ResourceUtils.getString("NewDeviceList_Remote"), 1, "devicemanage_devicehome_remote", "Remote Control");
            items.add(remoteControl);
        }

        if (AppConfig.sectionHeaders) {
            boolean result = DeviceProperty.isMUZOHomeProject(deviceItem.project);
            result = deviceItem.pendSlave.equals("master") ? result : false;
            if (result) {
                DlgPopupOptionsItemBase item_settings_title = createOptionItem(ResourceUtils.getString("NewDeviceList_Sound"), 1, "", "item_setting_header_sound");
                items.add(item_settings_title);
            }
        }
        if (AppConfig.audioSettingsItem && DeviceProperty.isMUZOHomeProject(deviceItem.devStatus.project)) {
            DlgPopupOptionsItemBase audio_settings = createOptionItem(ResourceUtils.getString("devicelist_Audio_Settings"), 1, "setting_line_out_level_icon", "Audio_setting");
            items.add(audio_settings);
        }
        {
            DlgPopupOptionsItemBase group_audio_delay = createOptionItem(ResourceUtils.getString("devicesetting_group_audio_delay"), 3, "icon_setting_group_audio_delay", "Group_audio_delay");
            items.add(group_audio_delay);
        }

        if (AppConfig.subwooferEnabled && (DeviceProperty.isMuzoAMPProject(deviceItem.devStatus.project)
                || DeviceProperty.isWiiMUltra(deviceItem.devStatus.project))) {
            DlgPopupOptionsItemBase subwoofer = createOptionItem(ResourceUtils.getString("NewDeviceList_Subwoofer"), 1, "icon_setting_sub_audio", "SUbWOOFER");
            // Subtitle starts empty; loadSubwooferStatus or a SubwooferEvent fills in ON, OFF or a
            // value.
            subwoofer.more = "";
            items.add(subwoofer);
        }

        if (AppConfig.audioInputItem) {
            DlgPopupOptionsItemBase audiolnput = createOptionItem(ResourceUtils.getString("NewDeviceList_Audio_input"), 1, "icon_setting_audio_input", "Audio_input");
            // The audio input subtitle starts with the current play-medium label, and audio input
            // events replace it later.
            audiolnput.more = getPlayMediumLabel();
            items.add(audiolnput);
        }

        boolean line_out_level = AppConfig.lineOutLevel;

        if (AppConfig.only5GhzEnabled) {
            // The 5 GHz-only row is offered only when the device reports one specific hardware
            // identifier.
            if (deviceItem.devStatus.hardware.equals("ALLWINNER-R328")) {
                DlgPopupOptionsItemBase icon_5g_only = createOptionItem(ResourceUtils.getString("NewDeviceList_5_GHz_only"), 1, "icon_wlan_config", "_5GOnly");
                items.add(icon_5g_only);
            }

        }

        if (AppConfig.preferredDnsEnabled) {
            if (AppConfig.homeNetworksMode) {
                DlgPopupOptionsItemBase prefer_dns = createOptionItem(ResourceUtils.getString("Preferred DNS server"), 1, "icon_wlan_config", "PREFERDNS");
                items.add(prefer_dns);
            }
        }
    }

    /**
     * Needs the binding flag and a device. The binding row is added when MQTT is supported and
     * home-networks mode is off. A light row is added when lbc_support is positive: the newer or
     * older variant, chosen by newLightSettings, both of type "device_light_mode".
     */
    private void addIotBindingItems() {
        if (AppConfig.iotBindingEnabled && deviceItem != null) {
            String bindDeviceString = ResourceUtils.getString("iot_Binding_device");
            String lightingString = ResourceUtils.getString("iot_Light_Settings");
            String lightModeString = ResourceUtils.getString("setting_Light_mode");
            DlgPopupOptionsItemBase bindDevice = createOptionItem(ResourceUtils.getString(bindDeviceString), 1, "devicemanage_devicehome_bindingdevice", "register_device");
            DlgPopupOptionsItemBase bindLight = createOptionItem(ResourceUtils.getString(lightingString), 1, "devicemanage_devicehome_lightingsetting", "device_light_mode");
            DlgPopupOptionsItemBase bindLightOld = createOptionItem(ResourceUtils.getString(lightModeString), 1, "devicemanage_devicehome_012", "device_light_mode");


            if (TextUtils.equals(deviceItem.devStatus.mqtt_support, "1") && !AppConfig.homeNetworksMode) {
                items.add(bindDevice);
            }

            if (deviceItem.devStatus.lbc_support > 0) {
                if (AppConfig.newLightSettings) {
                    items.add(bindLight);
                } else {
                    items.add(bindLightOld);
                }

            }
        }
    }

    /**
     * Called from onMCUInfoParamEvent once a tone reply arrives; the caller redraws.
     */
    public void setBassTrebleStatus(boolean isValid, boolean isConnectted) {
        setItemStatus("bass_treble", isValid, isConnectted);
    }

    /**
     * Does nothing for new-EQ devices, whose EQ row is "eq_setting_new". Otherwise a missing
     * "eq_setting" row is appended at the end of the list before its status is set, with the label
     * chosen by MCU mode.
     */
    public void setEqSettingStatus(boolean isValid, boolean isConnectted) {
        if (EqUtils.usesNewEq(deviceItem)) {
            return;
        }
        if (isValid && !hasItemOfType("eq_setting")) {
            DlgPopupOptionsItemBase item = new DlgPopupOptionsItemBase();
            if (AppConfig.mcuDeviceSettings) {
                item.name = ResourceUtils.getString("devicelist_EQ");
            } else {
                item.name = ResourceUtils.getString("EQ");
            }


            item.status = 1;
            item.icon = "devicemanage_devicehome_011";
            item.type = "eq_setting";
            items.add(item);
        }
        setItemStatus("eq_setting", isValid, isConnectted);
    }

    public void setRenameStatus(boolean isValid, boolean isConnectted) {
        setItemStatus("rename", isValid, isConnectted);
    }

    /**
     * The forced flag is checked last, so it wins. With both flags set the row ends at status 1,
     * and with only the disabled flag it is hidden.
     */
    public void setSleepTimerStatus(boolean isValid, boolean isConnectted) {
        if (AppConfig.sleepTimerDisabled) {
            isValid = false;
        }
        if (AppConfig.sleepTimerForced) {
            isValid = true;
            isConnectted = true;
        }
        setItemStatus("sleep_timer", isValid, isConnectted);
    }

    public void setStandbyModeStatus(boolean isValid, boolean isConnectted) {
        setItemStatus("standby_mode", isValid, isConnectted);
    }

    /**
     * Order matters. rootView is stored first for the standby picker, the popup is shown (its own
     * showAtLocation loads the sleep timer, EQ label and prompt state), EventBus is registered,
     * and then the flag-gated status loads start. The audio-input naming model is requested last.
     */
    public void show(View currentView) {

        MainHandler.INSTANCE.log("Device Settings");
        rootView = currentView;
        showOptionsPopup(currentView);

        // EventBus rejects a second registration of the same subscriber, so the check allows
        // show() to be called again while still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        requestPasStatus();

        if (AppConfig.homeAppRename) {
            loadRenameStatus();
        }

        if (DeviceProperty.isMuzoAMPProject(deviceItem.devStatus.project)) {
            loadVolumeLedSwitch();
        }

        boolean result = DeviceProperty.isMUZOHomeProject(deviceItem.devStatus.project);
        if (AppConfig.standbyModeEnabled && !AppConfig.standbyModeHidden && result) {
            loadPowerModeTime();
        }

        if (AppConfig.subwooferEnabled) {
            loadSubwooferStatus();
        }

        if (TextUtils.equals(deviceItem.devStatus.BleRemoteControl, "1")) {
            loadBleHidStatus();
        }

        if (AppConfig.groupAudioDelayEnabled) {
            loadGroupAudioDelay();
        }

        AudioInputHelper.getRenameModelOrFetch(WAApplication.instance.selectedDevice, true);

    }

    /**
     * Items are pushed before the window appears, so the first frame already lists them. The click
     * listener gets the adapter's filtered list, not the master list, so taps are resolved by
     * position in what is shown.
     */
    protected void showOptionsPopup(View currentView) {
        optionsPopup.refreshItems(items);
        optionsPopup.showAtLocation(currentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsPopup.setItemClickListener(new DlgOptions.ItemClickListener() {
            @Override
            public void onItemClick3(int position, List items) {
                // Here items is the parameter, the adapter's visible list, and position has
                // already had the header rows subtracted by DlgOptions.
                final DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase)items.get(position);
                //status:     1 - item can be click; 2 - status invalid; 3 - item inVisible
                if (item.status == 2) {
                    // Among status-2 rows only rename explains itself (with the home-app tip, when
                    // homeAppRename is on); other inactive rows ignore the tap without any
                    // message.
                    if (AppConfig.homeAppRename) {
                        if (TextUtils.equals(item.type, "rename")) {
                            WAApplication.instance.showDialogTip((Activity)(context), true, ResourceUtils.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app"));
                        }
                    }
                    return;
                }

                // Routing uses the exact type strings, including the spellings used elsewhere
                // ("SUbWOOFER", "device_status_ovrride_volume_buttons"). A type with no case falls
                // to default and does nothing.
                switch (item.type) {
                    case "Audio_input":
                        openAudioInput();
                        break;
                    case "device_status_ovrride_volume_buttons":
                        openOverriddenVolumeButtons();
                        break;
                    case "send_us_feedback":
                        openSendFeedback();
                        break;
                    case "Clock Display Time":
                        openClockDisplayTime();
                        break;
                    case "PowerMode":
                        showStandbyPicker();
                        break;
                    case "Audio_output":
                        openAudioOutput();
                        break;
                    case "Volume_Limit":
                        openVolumeLimit();
                        break;
                    case "EQ_Placement":
                        openDefaultContainer();
                        break;
                    case "setting_color":
                        openChangeColor();
                        break;
                    case "Audio_setting":
                        openAudioSettings();
                        break;
                    case "device_reboot":
                        showRebootConfirm();
                        break;
                    case "reboot":
                        addDeviceToCloud();
                        break;
                    case "rename":
                        openRenameOrAlias();
                        break;
                    case "homenetwerks_light_control":
                        openLightControl();
                        break;
                    case "homenetwerks_fan_control":
                        openFanControl();
                        break;
                    case "amazon_alexa_test":
                        startAlexaAuth();
                        break;
                    case "eq_setting":
                        openEqualizer();
                        break;
                    case "standby_mode":
                        openStandbyMode();
                        break;
                    case "register_device":
                        openAlexaAccountLogin(optionsPopup);
                        break;
                    case "chromecast_built_in":
                        openChromecastManager();
                        break;
                    case "beep_setting":
                        onBeepSetting();
                        break;
                    case "device_reboot_test":
                        openRebootTest();
                        break;
                    case "wifi_strength":
                        openWifiStrength();
                        break;
                    case "Clock_Display":
                        openClockDisplay();
                        break;
                    case "_5GOnly":
                        openOnly5G();
                        break;
                    case "Sync_audio":
                        openSyncAudio();
                        break;
                    case "device_light_mode":
                        openIotLightSettings();
                        break;
                    case "Remote Control":
                        openRemoteControl();
                        break;
                    case "alarm_clock":
                        openAlarmSettings();
                        break;
                    case "setting_time":
                        openAlarmTime();
                        break;
                    case "WiFi_Status":
                        openWifiStatus();
                        break;
                    case "3rd_party_streaming_portal":
                        openThirdPartyStreaming();
                        break;
                    case "sound_control":
                        openYamahaSoundControl();
                        break;
                    case "amazon_alexa_settings":
                        openAlexaSettings();
                        break;
                    case "SPDIF_STREAMING":
                        openSpdifStreaming();
                        break;
                    case "eq_setting_new":
                        openNewEq();
                        break;
                    case "speaker_info":
                        openAboutDevice();
                        break;
                    case "sleep_timer":
                        openShutdownDevice();
                        break;
                    case "bluetooth_speakers_setting":
                        checkBtStatus();
                        break;
                    case "bass_treble":
                        if (item.status == 1) {
                            openBassTreble();
                        }
                        break;
                    case "device_onoffline_test":
                        openOnOffTest();
                        break;
                    case "preset_content":
                        openDevicePreset();
                        break;
                    case "PREFERDNS":
                        openPreferredDns();
                        break;
                    case "TEST_UPNP":
                        openUpnpTest();
                        break;
                    case "Group_audio_delay":
                        openGroupAudioDelay();
                        break;
                    case "SUbWOOFER":
                        openSubwoofer();
                        break;
                    case "Line_Out_Level":
                        openLineOutLevel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Entry point of the Bluetooth transmitter flow. A loading dialog with a message is shown for
     * up to 15000 ms. If the status is start-failed, stopped or server-failed, startBtServer runs;
     * otherwise a tip says the service is started and the history loads. A null result, a result
     * that is not a BTStatus, or a request failure closes the dialog and shows the failure tip.
     */
    public void checkBtStatus() {

        DeviceItem device_item = this.deviceItem;
        if (device_item == null) {
            Logger2.e(BTLogTags.TAG, "device item = null");
            WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }
        final BTDeviceModel model = new BTTransmitterModelImpl();


        ThreadUtils2.showLoadingWithMessage((Activity) context, true, 15000L, ResourceUtils.getString("devicelist_Getting_Bluetooth_status"));
        model.get_bt_status(device_item, null, new BTCallback() {
            @Override
            public void onSuccess(Object status) {
                if (status == null) {
                    Logger2.e(BTLogTags.TAG, "get bt status obj = null");
                    ThreadUtils2.dismissLoading((Activity) context);
                    WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }
                if (!(status instanceof BTStatus)) {
                    Logger2.e(BTLogTags.TAG, "!(obj instanceof BTStatus)");
                    ThreadUtils2.dismissLoading((Activity) context);
                    WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }

                BTStatus btStatus = (BTStatus) status;
                if (BTDeviceUtils.BT_Status.BT_START_FAILED.toInt() == btStatus.mStatus
                        || BTDeviceUtils.BT_Status.BT_STOP.toInt() == btStatus.mStatus
                        || BTDeviceUtils.BT_Status.BT_SERVER_FAIL.toInt() == btStatus.mStatus
                ) {
                    startBtServer();
                } else {
                    WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Bluetooth_Service_Start"));
                    loadBtHistory();
                }
            }

            @Override
            public void onFailure(Object obj, Exception e) {
                // The failure path is posted through handler, so the dialog and tip are handled on
                // that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.e(BTLogTags.TAG, "get_bt_status onFailure");
                        ThreadUtils2.dismissLoading((Activity) (context));
                        WAApplication.instance.showDialogTip((Activity) (context), true, ResourceUtils.getString("devicelist_Getting_Bluetooth_status_failed"));
                    }
                });
            }
        });
    }

    /**
     * Can be called more than once: it unregisters only while registered and dismisses only while
     * showing. It is reached from the dismiss listener, from SettingOptionEventMessageItem and
     * from DeviceRefreshTimer.
     */
    public void releaseOptions() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }

    }

    /**
     * Sets alarm clock status.
     *
     * @param isValid       the is valid
     * @param isConnectted the is connectted
     */
    public void setAlarmClockStatus(boolean isValid, boolean isConnectted) {
        setItemStatus("alarm_clock", isValid, isConnectted);
    }

    /**
     * Sets alexa settings status.
     *
     * @param isValid       the is valid
     * @param isConnectted the is connectted
     */
    public void setAlexaSettingsStatus(boolean isValid, boolean isConnectted) {
        setItemStatus("amazon_alexa_settings", isValid, isConnectted);
    }

    /**
     * Full-screen PopupWindow that hosts the list of settings. It registers a broadcast receiver
     * for EQ and play-medium changes in its constructor and unregisters it in dismiss(). It loads
     * per-row device state when shown, and runs a countdown for the sleep timer row. The outer
     * class drives what the list shows through refreshItems and the update methods.
     */
    public static class DlgOptions extends PopupWindow implements Observer {

        LinearLayout headerLayout;
        Context context = null;

        private View contentView = null;


        private ListView listView = null;
        private View footerView = null;
        private View deviceNameView = null;

        TextView titleView;

        protected Handler handler = new Handler();

        private Map itemsMap = new HashMap<>();

        SleepCountdownTimer countDownTimer = null;

        private boolean isLoaded = true;

        SettingsCallback defaultCallback = new SettingsCallback() {
        };
        /**
         * The interface Item click listener.
         */
        public interface ItemClickListener {
            void onItemClick3(int position, List items);
        }

        private int pendingIndex = 0;

        /**
         * An empty name makes updateAudioInputItems fall back to the current play-medium label.
         */
        public void refreshAudioInput(List items) {
            updateAudioInputItems(items, "");
        }


        /**
         * Instantiates a new Dlg options.
         *
         * @param context the context
         */
        public DlgOptions(Context context) {
            // The receiver is registered on the context passed in, and dismiss() unregisters it on
            // that same context. Its field initializer has already run at this point, because
            // instance initializers run right after the super constructor call.
            super(context);
            IntentFilter eqIntentFilter = new IntentFilter();
            eqIntentFilter.addAction("eqband.change");
            eqIntentFilter.addAction("OverriedVolume.change");
            eqIntentFilter.addAction("play medium update ");
            // From Android 14, a receiver registered at run time must say whether it is exported,
            // hence the flag on that branch.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                context.registerReceiver(eqReceiver, eqIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(eqReceiver, eqIntentFilter);
            }

            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options_audiopro, null);

            setContentView(contentView);

            // initViews must come before setupItemClick, because the click wiring uses the
            // listView that initViews looks up.
            initViews();
            setupItemClick();

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // With fullScreenPopup the window draws under the system bars, so padding equal to the
            // status bar height at the top and the navigation bar height (when present) at the
            // bottom keeps the content clear. context must be an Activity here.
            if (AppConfig.fullScreenPopup) {
                setClippingEnabled(false);
                int systemBarBottom = 0;
                if (StatusBarUtils.hasNavigationBar((Activity) context)) {
                    systemBarBottom = StatusBarUtils.getNavigationBarHeight((Activity) context);
                }
                contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, systemBarBottom);
            }
            setOutsideTouchable(false);
            setFocusable(true);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // initViews added the back footer; removing it here leaves the list without that
            // footer row.
            listView.removeFooterView(footerView);
            setBackgroundDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "global_backgound"));
            // titleView is pointed at the content view's title, replacing the footer title that
            // initViews bound; it becomes a Done button that closes the popup.
            titleView = contentView.findViewById(R.id.vtitle);
            titleView.setText(ResourceUtils.getString("devicelist_Done"));
            titleView.setTextColor(ThemeColors.selectedTextColor);
            titleView.setBackgroundResource(R.drawable.select_icon_state_pauseall);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // In muzo2Style the background becomes a solid theme colour or a launch image,
            // replacing the drawable set just before.
            if (AppConfig.muzo2Style) {

                Drawable drawBg;
                if (AppConfig.solidBackground) {
                    drawBg = new ColorDrawable(ThemeColors.backgroundColor);
                } else {
                    drawBg = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
                }

                if (drawBg != null) {
                    setBackgroundDrawable(drawBg);
                }
            }

            setAnimationStyle(R.style.dlg_favorite_anim_style);

        }

        /**
         * Gets options adapter.
         *
         * @return the options adapter
         */
        final DeviceOptionsAdapter getOptionsAdapter() {
            if (listView == null) {
                return null;
            }
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                return (DeviceOptionsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            return (DeviceOptionsAdapter) listView.getAdapter();
        }



        /**
         * Every refresh and update method ends here. It replaces the adapter's items and redraws,
         * and does nothing when there is no adapter yet.
         */
        private void submitItems(List items) {
            DeviceOptionsAdapter adapter = getOptionsAdapter();
            if (adapter == null) {
                return;
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

        }

        public void refreshList() {
            BaseAdapter adapter = getOptionsAdapter();
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Legacy EQ label loader for the selected device. When EQStat is "Off" the EQ row reads
         * "Off". Otherwise it shows the preset name, with an empty name or "Custom" shown as the
         * localized Custom string. Bad JSON or a non-ApiResponse result goes to onFailure.
         */
        private void loadEqStatus() {
            final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null) {
                return;
            }

            DeviceOptionsAdapter adapter = getOptionsAdapter();

            DeviceSettingAction.getEqStat(deviceItem, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    if (data == null || !(data instanceof ApiResponse)) {
                        onFailure(new Exception("fail"));
                        return;
                    }
                    String body = ((ApiResponse) data).body;
                    try {
                        JSONObject object = new JSONObject(body);
                        boolean isON = false;
                        String eq_name = "";
                        if (object.has("EQStat") && object.getString("EQStat").equals("Off")) {
                            isON = true;
                        }
                        if (object.has("Name")) {
                            eq_name = object.getString("Name");
                        }
                        TextView tvMore = adapter.findEqBandView();
                        if (tvMore != null) {
                            if (!isON) {
                                if (TextUtils.isEmpty(eq_name)) {
                                    tvMore.setText(ResourceUtils.getString("NewPlayView_Custom"));
                                } else if (eq_name.equals("Custom")) {
                                    tvMore.setText(ResourceUtils.getString("NewPlayView_Custom"));
                                } else {
                                    tvMore.setText(eq_name);
                                }
                            } else {

                                tvMore.setText("Off");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Exception("fail"));
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                }
            });
        }

        /**
         * Non-legacy EQ label loader. A non-empty plugin URI becomes the current SourceConfig
         * source name, which EQReciver later compares with each broadcast's EQTYPE. The row shows
         * the preset name only when EQStat is "On" and "Off" otherwise; empty and "Custom" names
         * map to the localized Custom string.
         */
        private void loadEqBandV2() {
            final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            DeviceOptionsAdapter adapter = getOptionsAdapter();
            DeviceSettingAction.getEqLv2Band(deviceItem, "", new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data != null && data instanceof ApiResponse) {
                        String body = ((ApiResponse) data).body;
                        Logger2.e("Device-Setting", "getEQBandV2 body:" + body);
                        NewBandEQInfo bandEQInfo = (NewBandEQInfo) JsonUtils.Companion.getInstance().fromJson(body, NewBandEQInfo.class);
                        TextView eqv2Tv = adapter.findEqBandView();
                        if (bandEQInfo != null) {
                            // set SOURCE NAME as device source
                            if (!TextUtils.isEmpty(bandEQInfo.getPluginURI())) {
                                SourceConfig.INSTANCE.setSourceName(bandEQInfo.getPluginURI());
                            }
                            boolean isON = false;
                            if (bandEQInfo.getEQStat() != null) {
                                isON = bandEQInfo.getEQStat().equals("On");
                            }
                            String eq_name = bandEQInfo.getName();
                            if (eqv2Tv != null) {
                                if (isON) {
                                    if (TextUtils.isEmpty(eq_name)) {
                                        eqv2Tv.setText(ResourceUtils.getString("NewPlayView_Custom"));
                                    } else if (eq_name.equals("Custom")) {
                                        eqv2Tv.setText(ResourceUtils.getString("NewPlayView_Custom"));
                                    } else {
                                        eqv2Tv.setText(eq_name);
                                    }
                                } else {

                                    eqv2Tv.setText("Off");
                                }
                            }
                        } else {
                            onFailure(new Exception("result is null"));
                        }
                    } else {
                        onFailure(new Exception("fail"));
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    Logger2.e("Device-Setting", "getEQBandV2 e:" + error);
                }
            });
        }

        public class LineOutLevelReciver extends BroadcastReceiver {
            DlgOptions options;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraws the rows through the DlgOptions held in options, which must be set
                // before a broadcast arrives.
                options.refreshList();
            }
        }

        /**
         * Returns an empty string when no device is selected; the name is upper-cased for the list
         * header.
         */
        private String getDeviceNameUpper() {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            String deviceName = "";
            if (deviceItem != null) {
                deviceName = deviceItem.Name.toUpperCase();
            }
            return deviceName;
        }


        /**
         * duration is in minutes and is sent to the device in seconds; example: 30 becomes 1800 s,
         * passed to shutDownDevice along with SetTimerCallback. The loading dialog is closed by a
         * posted runnable after 15000 ms, whatever the request does.
         */
        private void startSleepTimer(int duration) {

            final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null) {
                return;
            }
            // show waiting
            ThreadUtils2.showLoading((Activity) context, 15000);
            if (null == handler) {
                return;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils2.dismissLoading((Activity) context);
                }
            }, 15000);
            duration = duration * 60;
            final int duration2 = duration;
            DeviceSettingAction.shutDownDevice(deviceItem, duration, new SetTimerCallback(this, duration2));
        }

        /**
         * Handles the actions registered in the constructor. The play-medium action reloads the EQ
         * label for new-EQ devices, and its string, with its trailing space, must match the
         * registration exactly. Every other registered action, "OverriedVolume.change" included,
         * takes the EQ-band branch.
         */
        public class EQReciver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("play medium update ")) {
                    DeviceItem deviceItem = WAApplication.instance.selectedDevice;

                    if (deviceItem != null) {
                        if (EqUtils.usesNewEq(deviceItem)) {
                            if (EqUtils.isLegacyEq()) {
                                loadEqStatus();
                            } else {

                                loadEqBandV2();
                            }

                        }
                    }
                } else {

                    String eqband = intent.getStringExtra("EQBAND");
                    // For non-legacy EQ the band name is shown only when the broadcast's EQTYPE
                    // equals the current source name. With source-specific EQ, EQSOURCE must also
                    // match the current input's source name, ignoring case. Example: input name
                    // "Line" with EQSOURCE "line" passes, while "bt" is dropped. An input with no
                    // mapped name skips the second check.
                    if (EqUtils.isLegacyEq() == false) {
                        String eqType = intent.getStringExtra("EQTYPE");
                        String eqSource = intent.getStringExtra("EQSOURCE");
                        Logger2.e("EQBandReciver", "eqband=" + eqband + "  eqtype=" + eqType + " eqSource=" + eqSource);
                        int inputtypecode = AudioInputHelper.getInputTypeCode(WAApplication.instance.selectedDevice);
                        String str_source_name = SourceConfig.INSTANCE.getSourceIdNames().get(inputtypecode);
                        if (SourceConfig.INSTANCE.getSourceName().equals(eqType)) {
                            if (EqUtils.isSourceSpecificEq()) {
                                if (TextUtils.isEmpty(str_source_name)) {

                                } else {
                                    if (!str_source_name.equalsIgnoreCase(eqSource)) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            return;
                        }


                    }
                    showEqName(eqband);
                }
            }
        }

        /**
         * An empty band or "None" shows "Off", "Custom" shows the localized Custom string, and
         * anything else is shown as it is.
         */
        private void showEqName(String eqband) {
            DeviceOptionsAdapter adapter = getOptionsAdapter();
            TextView eqTV = adapter.findEqBandView();
            if (eqTV != null) {
                if (TextUtils.isEmpty(eqband) || eqband.equals("None")) {
                    eqTV.setText("Off");
                } else {
                    if (eqband.equals("Custom")) {
                        eqTV.setText(ResourceUtils.getString("NewPlayView_Custom"));
                    } else {
                        eqTV.setText(eqband);
                    }
                }
            }
        }

        /**
         * Created once with the window. The constructor registers it and dismiss() unregisters it.
         */
        EQReciver eqReceiver = new EQReciver();

        /**
         * Called from the countdown ticks. Formatting happens on the calling thread and the
         * TextView is set through handler; a remaining time of 0 or less clears the text.
         */
        private void updateCountdown(int remainingTime) {


            if (null == handler) {
                return;
            }
            final String text = formatDuration(remainingTime);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    final DeviceOptionsAdapter adapter = getOptionsAdapter();
                    if (adapter == null) {
                        return;
                    }


                    TextView tv = adapter.findShutdownDisplayer();
                    Switch sw = adapter.findShutdownSwitch();
                    if (tv != null) {
                        if (remainingTime <= 0) {
                            tv.setText("");

                        } else {
                            tv.setText(text);
                        }
                    }

                }
            });
        }

        private void clearPending() {

        }

        /**
         * Format duration string.
         *
         * @param totalSeconds the total seconds
         * @return the string
         */
        final String formatDuration(long totalSeconds) {
            long h = totalSeconds / 3600;
            long m = (totalSeconds % 3600) / 60;
            long s = totalSeconds % 60;
            if (h > 0) {
                return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
            } else {
                return String.format(Locale.US, "%02d:%02d", m, s);
            }
        }

        /**
         * A tap on the footer closes the popup. Other positions have the header count (the
         * device-name header) subtracted, so they index the adapter's list, and negative results
         * (the header itself) are ignored. Taps do nothing until setItemClickListener has been
         * called.
         */
        private void setupItemClick() {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    DeviceOptionsAdapter adapter = getOptionsAdapter();

                    if (adapter == null) {
                        return;
                    }

                    if (view == footerView) {
                        dismiss();
                        return;
                    }

                    if (null != itemClickListener) {
                        position -= listView.getHeaderViewsCount();
                        if (position >= 0) {
                            itemClickListener.onItemClick3(position, adapter.getItems());
                        }

                    }
                }
            });

        }

        ItemClickListener itemClickListener = null;

        /**
         * Sets item click listener.
         *
         * @param itemClickListener the item click listener
         */
        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Wires the range bar, option and seek-bar listeners, then builds the sleep-timer value
         * map. Index 0 to 4 maps to the localized time for array entries 1 to 5, followed by the
         * minutes label. The shutdown array must therefore have at least six entries, and only the
         * first five after entry 0 are used.
         */
        private DeviceOptionsAdapter createAdapter() {
            final DeviceOptionsAdapter adapter = new DeviceOptionsAdapter(context, listView);
            adapter.setRangeBarListener(rangeListener);
            adapter.setOptionListener(optionChangeListener);

            adapter.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    int val = seekBar.getProgress();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });

            HashMap map = new HashMap();
            String[] toffs = ResourceUtils.getStringArray("devicemanage_devicehome_shutdown");
            String[] strTimeOffs = new String[toffs.length - 1];
            System.arraycopy(toffs, 1, strTimeOffs, 0, 5);
            for (int i = 0; i < strTimeOffs.length; i++) {
                String time = ResourceUtils.getString(strTimeOffs[i]);
                map.put(i, time + ResourceUtils.getString("devicelist_Min"));
            }

            adapter.setValueMap(map);
            return adapter;
        }

        /**
         * Receives switch and picker changes from adapter rows, keyed by row type. sleep_timer
         * passes sel on as minutes. beep_setting sends the prompt state and mirrors it into
         * devStatus only on success. indicatorlight and eqsync choose one of two socket commands
         * by sel, and update devStatus only when a socket exists.
         */
        OptionChangeListener optionChangeListener = new OptionChangeListener() {

            @Override
            public void onOptionChanged(String id, int sel) {
                if (id.equals("sleep_timer")) {
                    startSleepTimer(sel);
                } else if (id.equals("beep_setting")) {
                    DeviceSettingAction.setPromptStatus(sel == 1 ? true : false, WAApplication.instance.selectedDevice, new ResponseCallback() {

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                            Logger2.e("Device-Setting", "SetPromptStatus faile: " + error.getLocalizedMessage());
                        }

                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            if (sel == 1) {
                                WAApplication.instance.selectedDevice.devStatus.prompt_status = 1;
                            } else {
                                WAApplication.instance.selectedDevice.devStatus.prompt_status = 0;
                            }
                            String result = "";
                            if (data instanceof ApiResponse) {
                                result = "SetPromptStatus success: " + ((ApiResponse) data).body;
                            } else {
                                result = "SetPromptStatus success: ";
                            }
                            Logger2.e("MUZO-UI", result);
                        }
                    });
                } else if (id.equals("indicatorlight")) {

                    // With no service for the selected device the change is dropped, and neither
                    // local state nor the device is updated.
                    DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.selectedDevice.uuid);
                    String keyValue = "";
                    if (dlnaHelper == null) {
                        return;
                    }

                    SocketThread socket = dlnaHelper.getSocket();
                    if (socket != null) {
                        if (sel == 1) {
                            keyValue = "MCU+PAS+SL" + "CON&";
                        } else {
                            keyValue = "MCU+PAS+SL" + "COF&";
                        }
                        WAApplication.instance.selectedDevice.devStatus.indicator_light = sel;
                        socket.send(keyValue);
                    }


                } else if (id.equals("eqsync")) {
                    DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.selectedDevice.uuid);
                    String keyValue = "";
                    if (dlnaHelper == null) {
                        return;
                    }

                    SocketThread socket = dlnaHelper.getSocket();
                    if (socket != null) {
                        if (sel == 1) {
                            keyValue = "MCU+PAS+AT" + "O&";
                        } else {
                            keyValue = "MCU+PAS+AT" + "N&";
                        }
                        WAApplication.instance.selectedDevice.devStatus.eq_sync = sel;
                        socket.send(keyValue);
                    }


                }
            }
        };
        /**
         * The Range listener.
         */
        AlarmRangeBar.OnRangeBarChangeListener rangeListener = new AlarmRangeBar.OnRangeBarChangeListener() {

            // Takes the digits out of the picked label and starts the timer with them as minutes.
            // Example: a label of "15 Min" gives "15", then 900 seconds on the device. The label
            // must contain digits, or parseInt on the empty string throws.
            @Override
            public void onRangeChanged(AlarmRangeBar rangeBar, int index) {
                String idx = (String) getOptionsAdapter().getValueMap().get(index);
                String dur = "";
                for (int i = 0; i < idx.length(); i++) {
                    char c = idx.charAt(i);
                    if (c >= '0' && c <= '9') {
                        dur += String.valueOf(c);
                    }
                }
                int val = Integer.parseInt(dur);
                startSleepTimer(val);
            }

            @Override
            public void onRangeChanging(AlarmRangeBar rangeBar, int index) {
            }
        };

        /**
         * super.dismiss() runs the outer OnDismissListener, which releases EventBus, and the
         * constructor's receiver is then unregistered on the same context.
         */
        @Override
        public void dismiss() {

            clearPending();


            super.dismiss();
            if (null != eqReceiver) {
                context.unregisterReceiver(eqReceiver);
            }
        }

        /**
         * Every time the window appears, it reloads the sleep timer, the EQ label for new-EQ
         * devices (legacy or v2 loader by EqUtils), and the prompt switch state. The prompt read
         * is skipped when devStatus.bHasgc4aVer is set.
         */
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            loadSleepTimerStatus();


            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                if (EqUtils.usesNewEq(deviceItem)) {
                    if (EqUtils.isLegacyEq()) {
                        loadEqStatus();
                    } else {

                        loadEqBandV2();
                    }
                }
            }


            if (deviceItem != null && !deviceItem.devStatus.bHasgc4aVer) {
                // load prompt status
                DeviceSettingAction.getDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                    }

                    @Override
                    public void onSuccess(String body, DeviceProperty property) {
                        DeviceOptionsAdapter adapter = getOptionsAdapter();
                        if (adapter == null) {
                            return;
                        }
                        Switch sw = adapter.findShutdownSwitch();
                        if (sw != null) {
                            // The prompt state is applied to the switch returned by
                            // findShutdownSwitch: checked when prompt_status is 1, unchecked
                            // otherwise.
                            if (property.prompt_status == 1) {
                                sw.setChecked(true);
                            } else {
                                sw.setChecked(false);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Only for devices that pass the stream capability check with 22 and are not slaves. The
         * device's value is read as seconds, and the row shows the remaining time while a
         * one-second countdown runs. Non-numeric values return after closing the loading dialog,
         * leaving the row as it is.
         */
        private void loadSleepTimerStatus() {

            final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null) {
                return;
            }
            int von = deviceItem.devStatus.streams;
            int iPlm_support = deviceItem.devStatus.plm_support;
            int capability = deviceItem.devStatus.capability;
            MenuBarCapability menuBarCapability = new MenuBarCapability(capability, iPlm_support, von);
            if (!MenuBarUtils.hasStreamCapability(menuBarCapability, 22))
                return;
            if (deviceItem.pendSlave.equals("slave") == true) {
                return;
            }

            // show waiting
            ThreadUtils2.showLoading((Activity) context, 15000);
            DeviceSettingAction.getSleepTimer(deviceItem, new DeviceSettingAction.StringCallback() {

                @Override
                public void onFailure(Throwable error) {
                    ThreadUtils2.dismissLoading((Activity) (context));
                }

                @Override
                public void onSuccess(final String value) {
                    ThreadUtils2.dismissLoading((Activity) context);
                    if (null == handler) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final DeviceOptionsAdapter adapter = getOptionsAdapter();
                            if (adapter == null) {
                                return;
                            }
                            int duration = 0;
                            try {
                                duration = Integer.parseInt(value.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            final int time = duration;
                            final TextView tv = adapter.findShutdownDisplayer();
                            Switch sw = adapter.findShutdownSwitch();
                            final AlarmRangeBar rb = adapter.findShutdownRangeBar();

                            // This inner post is queued behind the running runnable, so the
                            // countdown below starts before the text and switch are updated.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tv != null) {
                                        // Zero or less clears the text and stops any running
                                        // countdown. A positive time resets the range bar to its
                                        // first index, shows the formatted time and checks the
                                        // switch; example: 90 shows "01:30".
                                        if (time <= 0) {
                                            tv.setText("");
                                            if (null != countDownTimer) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                        } else {
                                            if (rb != null)
                                                rb.setThumbIndices(0);
                                            tv.setText(formatDuration(time));
                                            if (sw != null)
                                                sw.setChecked(true);
                                        }
                                    }
                                }
                            });

                            if (null != countDownTimer) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // Any earlier countdown is replaced. For a value of 0 the new timer
                            // has no time left and finishes at once, and onFinish clears the text
                            // again.
                            countDownTimer = new SleepCountdownTimer(duration * 1000, 1000);
                            countDownTimer.start();
                        }
                    });
                }
            });


        }

        /**
         * Finds the list, inflates the back footer and the device-name header, and sets divider
         * styles. sectionHeaders removes dividers because it is applied last. The centred and
         * left-back header options rearrange the header. The header and footer are added before
         * setAdapter, which is why getOptionsAdapter has to unwrap.
         */
        private void initViews() {

            listView = (ListView) contentView.findViewById(R.id.vlist);
            headerLayout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
            footerView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
            titleView = footerView.findViewById(R.id.vtitle);
            titleView.setText(ResourceUtils.formatTitle(ResourceUtils.getString("devicelist_BACK")));
            titleView.setEnabled(false);
            listView.setSelector(R.drawable.transparent);
            listView.setDivider(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.color_3f3f3f)));
            listView.setDividerHeight(2);

            if (AppConfig.muzo2Style) {
                listView.setSelector(R.drawable.transparent);
                listView.setDivider(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.color_9B9B9B)));
                listView.setDividerHeight(1);
            }

            if (AppConfig.sectionHeaders) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }

            // With centeredDeviceHeader the header layout fills its parent, the name is centred
            // and tinted, the footer and back view are hidden, and a tinted back drawable is set
            // on the back view.
            if (AppConfig.centeredDeviceHeader) {
                if (headerLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    headerLayout.setLayoutParams(layoutParams);
                }

            }
            //set device name upper case
            deviceNameView = LayoutInflater.from(context).inflate(R.layout.item_devicename_layout, null);
            TextView nameTextView = deviceNameView.findViewById(R.id.vname);
            String deviceName = getDeviceNameUpper();
            nameTextView.setText(deviceName);
            if (AppConfig.centeredDeviceHeader) {
                RelativeLayout llBack = (RelativeLayout) deviceNameView.findViewById(R.id.rl_back);
                if (llBack != null) {
                    llBack.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                int left = (int) (WAApplication.appResources.getDimension(R.dimen.width_10));
                nameTextView.setPadding(left, 0, 0, 0);
                nameTextView.setLayoutParams(nameParams);
                nameTextView.setText(deviceName);
                nameTextView.setTextColor(ThemeColors.surfaceColor);
                nameTextView.setTextColor(ThemeColors.hintTextColor);
                if (deviceNameView.findViewById(R.id.header_end_line) != null) {
                    deviceNameView.findViewById(R.id.header_end_line).setVisibility(View.VISIBLE);
                }


                footerView.setVisibility(View.GONE);
                View vback = deviceNameView.findViewById(R.id.vback);
                if (vback != null) {
                    vback.setVisibility(View.GONE);
                }

                if (deviceNameView != null) {
                    deviceNameView.setBackgroundColor(Color.TRANSPARENT);

                    if (AppConfig.muzo2Style) {
                        deviceNameView.setBackgroundColor(ThemeColors.toolbarColor);
                    }

                }


                //add icon
                int deviceNameColor = ThemeColors.listTextColor;
                int devideNameColorNormal = ThemeColors.listDividerColor;
                Drawable drawableOri = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
                ColorStateList colorStateList = ResourceUtils.createColorStateList(deviceNameColor, devideNameColorNormal);
                Drawable drawableBack = ResourceUtils.wrapDrawable(drawableOri);
                if (drawableBack != null) {
                    vback.setBackground(ResourceUtils.tintDrawable(drawableBack, colorStateList));
                }
            }

            // leftBackIcon widens the back area to width_40 and places the name to its right,
            // left-aligned and vertically centred.
            if (AppConfig.leftBackIcon) {
                RelativeLayout llBack = (RelativeLayout) deviceNameView.findViewById(R.id.rl_back);
                if (llBack != null) {
                    llBack.getLayoutParams().width = (int) (WAApplication.appResources.getDimension(R.dimen.width_40));
                    llBack.setMinimumWidth((int) (WAApplication.appResources.getDimension(R.dimen.width_40)));
                    llBack.setVisibility(View.VISIBLE);
                }


                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                int left = (int) (WAApplication.appResources.getDimension(R.dimen.width_1));
                nameTextView.setPadding(left, 0, 0, 0);
                nameTextView.setLayoutParams(nameParams);
                nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            }


            // The header is added as not selectable, so taps on it never reach the item listener
            // with a usable position.
            listView.addHeaderView(deviceNameView, null, false);
            listView.addFooterView(footerView);
            listView.setAdapter(createAdapter());


        }

        /**
         * The type Sleep countdown timer.
         */
        class SleepCountdownTimer extends CountDownTimer {

            /**
             * Instantiates a new Sleep countdown timer.
             *
             * @param millisInFuture    the millis in future
             * @param countDownInterval the count down interval
             */
            public SleepCountdownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int remaining = (int) (millisUntilFinished / 1000);
                updateCountdown(remaining);
            }

            @Override
            public void onFinish() {
                updateCountdown(0);
            }
        }

        public void onSkinChanged() {
        }

        @Override
        public void update(Observable observable, Object data) {
            // Only SkinConstants notifications are acted on, and onSkinChanged currently has no
            // body.
            if (data instanceof SkinConstants) {
                onSkinChanged();
            }

        }
        /**
         * Hides status-3 rows and keeps the rest in their original order. Status-2 rows stay
         * visible, and the same item objects are passed on, so later changes to their fields show
         * after the next redraw.
         */
        public void refreshItems(List items) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    nItems.add(target);
                }
            }
            submitItems(nItems);

        }

        /**
         * The Audio_output subtitle is stored as type and input name joined by "#"; example:
         * "optical" and "TV" give "optical#TV".
         */
        public void updateAudioOutput(List items, String type, String inputname) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("Audio_output")) {
                        target.more = type + "#" + inputname;
                    }
                    nItems.add(target);
                }

            }
            submitItems(nItems);

        }

        /**
         * An empty input name (checked with AppUtils2.isEmpty) falls back to the play-medium
         * label; any other name is shown as it is.
         */
        public void updateAudioInputItems(List items, String inputname) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("Audio_input")) {
                        if (AppUtils2.isEmpty(inputname)) {
                            target.more = getPlayMediumLabel();
                        } else {
                            target.more = inputname;
                        }
                    }
                    nItems.add(target);
                }

            }
            submitItems(nItems);

        }

        /**
         * The subtitle is the delay string exactly as given, for example the raw body that
         * loadGroupAudioDelay received.
         */
        public void updateGroupAudioDelay(List items, String devay) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("Group_audio_delay")) {
                        target.more = devay;
                    }
                    nItems.add(target);
                }

            }
            submitItems(nItems);
        }

        public void updateVolumeButtons(List items, String state) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("device_status_ovrride_volume_buttons")) {
                        target.more = state;
                    }
                    nItems.add(target);
                }

            }
            submitItems(nItems);
        }

        /**
         * The subtitle is the idle-interval string; an empty string leaves the row visible with no
         * subtitle.
         */
        public void updatePowerMode(List items, String mode) {
            List nItems = new ArrayList<>();
            for (Object e : items) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("PowerMode")) {
                        target.more = mode;
                    }
                    nItems.add(target);
                }
            }
            submitItems(nItems);
        }

        /**
         * Sets the subwoofer subtitle; the row must already be visible (status other than 3) to
         * appear.
         */
        public void updateSubwoofer(List list, String more) {
            List items = new ArrayList();
            for (Object e : list) {
                DlgPopupOptionsItemBase target = (DlgPopupOptionsItemBase) e;
                if (target.status != 3) {
                    if (target.type.equals("SUbWOOFER")) {
                        target.more = more;
                    }
                    items.add(target);
                }
            }
            submitItems(items);
        }
    }

    /**
     * Any SettingOptionEventMessageItem on the bus closes the popup and unsubscribes this object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(SettingOptionEventMessageItem message) {
        releaseOptions();
    }

    /**
     * Only in home-networks mode and only for this device's uuid. Rows are redrawn after 300 ms so
     * the light and fan rows read the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvIOTEnventMessage(HomeNetworksResponse message) {
        if (AppConfig.homeNetworksMode) {
            String newUuid = message.getUuid();
            if (TextUtils.equals(deviceItem.uuid, newUuid)) {
                Logger2.log("MUZO-UI", "onRecvIOTEnventMessage current type: " + message.type + ", light power: " + message.light_power + ", fan power: " + message.fan_power);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (optionsPopup.getOptionsAdapter() != null) {
                            optionsPopup.getOptionsAdapter().notifyDataSetChanged();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Closing the window also runs releaseOptions through the dismiss listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(AboutDeviceActivity.RefreshEvent message) {
        optionsPopup.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioOutputEvent(AudioOutputEvent event) {
        throw new NullPointerException();
    }

    /**
     * The active output mode is written into the Audio_output subtitle as type#source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioOutputEvent(AudioOutputModeAsActive mode) {
        optionsPopup.updateAudioOutput(items, mode.getType(), mode.getSource());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteControlEvent(RemoteControlEventItem event) {
        // Filtering is on the event's uuid against this device's. A fresh HTTP read runs only when
        // the device reports BLE remote support.
        if (DeviceHelper.getInstance().isSameDeviceName(event.getUuid(), deviceItem.uuid)) {
            // load device ble remote control status
            if (TextUtils.equals(deviceItem.devStatus.BleRemoteControl, "1")) {
                loadBleHidStatus();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteControlStatusEvent(RemoteBleHIDStatus event) {
        if (DeviceHelper.getInstance().isSameDeviceName(event.getUuid(), deviceItem.uuid)) {
            // The row is rebuilt from deviceItem.remoteBleHIDStatus, not from the event's own
            // fields.
            refreshRemoteControlItem();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(FragAudioSetting.AudioSettingEvent message) {
        if (optionsPopup.getOptionsAdapter() != null) {
            optionsPopup.getOptionsAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioInputEvent(AudioInputEvent event) {
        // The event carries no data, so the label is computed again from the current play medium.
        optionsPopup.refreshAudioInput(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupAudioDelayEvent(FragGroupAudioDelay.DelayChangedEvent event) {
        optionsPopup.updateGroupAudioDelay(items, event.getDelay());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStandybymodeEvent(StandbyPickerDialog.StandbyEvent event) {
        // Cached so that the next tap on the PowerMode row opens the picker at the new value, and
        // the row's subtitle is updated.
        this.standbyInterval = event.getIdleInterval();
        optionsPopup.updatePowerMode(items, event.getIdleInterval());
    }

    /**
     * Marker event with no fields; any post of it recomputes the audio input label.
     */
    public static class AudioInputEvent {
    }

    /**
     * id is the row type that changed, and sel is the new selection: the switch state, or the
     * minute count for the sleep timer.
     */
    public interface OptionChangeListener {
        void onOptionChanged(String id, int sel);
    }

    /**
     * Closes the options once the device has been refreshed.
     */
    class DeviceRefreshTimer extends Timer {
        AtomicInteger attempts = new AtomicInteger(0);
        final int maxAttempts;
        final int intervalMs;
        String uuid;

        public DeviceRefreshTimer(String uuid) {
            maxAttempts = 1;
            intervalMs = 2000;
            this.uuid = uuid;
        }

        public void start() {
            // Starts immediately and repeats every 2000 ms until the task cancels itself.
            scheduleAtFixedRate(new TimerTask() {
                private void closeOptions() {
                    releaseOptions();
                }

                @Override
                public void run() {
                    if (attempts.addAndGet(1) >= 1) {
                        // Here cancel() is the TimerTask's own, so this task does not run again.
                        cancel();
                        ThreadUtils2.dismissLoading((Activity) context);
                        // Timer tasks run on the Timer's thread, so closing the options is posted
                        // to handler.
                        handler.post(() -> closeOptions());
                    } else {
                        WAApplication.deviceManager.refreshDevice(uuid);
                    }
                }
            }, 0L, 2000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOVerrideVolumeEvent(FragOvrriedVolumeButton.ButtonStateEvent event) {
        optionsPopup.updateVolumeButtons(items, event.getState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubwooferEvent(FragSubwoofer.SubwooferEvent event) {
        optionsPopup.updateSubwoofer(items, event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventModel(AudioInputClient.Event.EventModel event) {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        // The recommended name is applied only when the event matches the selected device and the
        // medium type parsed from its play medium.
        if (event.isTheRecommendName(currentDevice, MenuBarUtils.parseMediumType(currentDevice.devInfoExt.getDlnaPlayMedium()))) {
            optionsPopup.updateAudioInputItems(items, event.recommendName);
        }
    }

    /**
     * Handles MCU replies for this device only. Tone keys B, T, M, V and S reveal the bass/treble
     * row and W reveals "standby_mode". setItemStatus does nothing when that row is missing from
     * the list, as "standby_mode" is unless the resource array defines it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMCUInfoParamEvent(McuResult mcuresult) {
        if (null == mcuresult) {
            return;
        }
        if (deviceItem == null || !deviceItem.uuid.equals(mcuresult.getUuid())) {
            return;
        }
        Logger2.log("MCU", "DlgDevSettingOptions:onMCUInfoParamEvent:" + mcuresult.getMcuKey() + ", message:" + mcuresult.getDeviceId());
        String keyString = mcuresult.getMcuKey();

        if (keyString.equals("MCU+PAS+B")
                || keyString.equals("MCU+PAS+T")
                || keyString.equals("MCU+PAS+M")
                || keyString.equals("MCU+PAS+V")
                || keyString.equals("MCU+PAS+S")
        ) {
            setBassTrebleStatus(true, true);
            optionsPopup.refreshItems(items);
        } else if (keyString.equals("MCU+PAS+W")) {
            setStandbyModeStatus(true, true);
            optionsPopup.refreshItems(items);
        }

    }

    /**
     * Used only in MCU mode and only for this device. EQ keys reveal or append the EQ row, the
     * "AT" key reveals EQ sync and the "SL" key reveals the indicator light; example: "MCU+PAS+AT"
     * sets eqsync to status 1. The redraw is posted and happens even when no key matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus event) {
        if (!AppConfig.mcuDeviceSettings) {
            return;
        }
        Logger2.log("MCU", "DlgDevSettingOptions:onEQStatusChanged:" + event.getKey() + ", value:" + event.getValue());
        if (deviceItem == null || !deviceItem.uuid.equals(event.getUuid())) {
            return;
        }
        // update UI
        if (event.getKey().equals("MCU+PAS+")
                || event.getKey().equals("MCU+EQS+")
                || event.getKey().equals("AXX+EQS+")) {
            setEqSettingStatus(true, true);// set visiable
        } else if (event.getKey().equals("MCU+PAS+AT")) {
            updateEqSyncItem(true, true);
        } else if (event.getKey().equals("MCU+PAS+SL")) {

            updateIndicatorLightItem(true, true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                optionsPopup.refreshItems(items);
            }
        });
    }

    /**
     * Reads the multiroom lead time for the selected device. A usable body reveals the
     * "Group_audio_delay" row with the body as subtitle; example: "120" gives status 1 and
     * subtitle "120". No device, "unknown command", "400" or a non-ApiResponse result hides the
     * row.
     */
    public void loadGroupAudioDelay() {
        final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            setItemStatus("Group_audio_delay", false, false);
            optionsPopup.refreshItems(items);
            return;
        }
        DeviceSettingAction.getMultiroomLeadTime(deviceItem, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {

                if (data != null && data instanceof ApiResponse) {
                    String body = ((ApiResponse) data).body;
                    Logger2.e("Device-Setting", "getGroupAudioDelay body:" + body);
                    if (body.equalsIgnoreCase("unknown command") || body.equals("400")) {
                        onFailure(new Exception("unknown command"));
                    } else {
                        setItemStatus("Group_audio_delay", true, true);
                        optionsPopup.updateGroupAudioDelay(items, body);
                    }
                } else {
                    onFailure(new Exception("fail"));
                }
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("Device-Setting", "getGroupAudioDelay error:" + error);
                setItemStatus("Group_audio_delay", false, false);
                optionsPopup.refreshItems(items);
            }
        });
    }

}
