/*
 * Broadcasts are dispatched to the overridable hooks or to the reset flow while the receiver is
 * registered, from onResume until onStop; receiverRegistered prevents a second registration. A
 * firmware upgrade success for a known uuid opens showResetDialog, whose confirm runs resetDevice.
 * Bluetooth on and off states are re-posted on EventBus. handleVolumeKey lets a subclass's
 * progressView take volume keys, falling back to VolumeController.
 */
package com.galsaza.view.pagesmsccontent;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.EventMessageItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.VolumeController;
import com.galsaza.utils.device.IPCacheUtil;
import com.galsaza.view.dlg.MessageDialog;

import com.views.view.progress.VolumeProgressView;

import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import p9.ThreadUtils2;

import v4.AppContext;

/**
 * Base activity that reacts to device loss, Wi-Fi, firmware upgrade and Bluetooth state broadcasts
 * and handles the hardware volume keys.
 */
public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {

    /**
     * Not assigned in this class; while it is null, handleVolumeKey hands keys to
     * VolumeController.
     */
    protected VolumeProgressView progressView;
    /**
     * Created with the constructing thread's looper, so resetDevice's delayed removal runs on that
     * thread.
     */
    public Handler handler2 = new Handler();
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();
            // The action strings must match those added to the filter in onResume exactly,
            // including the double space in "wifi  connected".
            if (strAction.equals("device losed")) {
                DeviceLoserFragmentActivity.this.onDeviceLost();
                return;
            }
            if (strAction.equals("wifi disconnected")) {
                DeviceLoserFragmentActivity.this.onWifiDisconnected();
                return;
            }
            if (strAction.equals("wifi  connected")) {
                DeviceLoserFragmentActivity.this.onWifiConnected();
                return;
            }
            if (strAction.equals("firmware upgrade success")) {
                // A success broadcast is ignored unless it carries the uuid of a device that
                // UpnpDeviceManager currently knows.
                if(!intent.hasExtra("uuid")) {
                    return;
                }
                String uuid = intent.getStringExtra("uuid");
                DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if(device == null) {
                    return;
                }
                DeviceLoserFragmentActivity.this.showResetDialog(device);

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(strAction)) {
                // A missing state reads as 0 and, like the turning-on and turning-off states,
                // posts nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        // Only the type is set on the posted item, so the new on or off state is
                        // not included.
                        EventMessageItem item = new EventMessageItem();
                        item.setType(EventMessageItem.MessageType.BlueTooth_Type);
                        EventBus.getDefault().post(item);
                        break;
                }
            }
        }
    };

    /**
     * Sends the device's getOutputConfig request under a 15000 ms loading indicator. On success it
     * waits 5000 ms, then drops the device's cached IP and removes the device by uuid before
     * hiding the indicator. A failure hides the indicator at once.
     */
    private void resetDevice(final DeviceItem device) {
        ThreadUtils2.showLoading( this, 15000L);

        DeviceSettingAction.getOutputConfig(device,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (device != null) {
                                    IPCacheUtil.INSTANCE.remove(device.uuid);
                                    WAApplication.deviceManager.onDeviceRemovedByUuid(device.uuid);
                                }
                                ThreadUtils2.hideLoading( DeviceLoserFragmentActivity.this);
                            }

                        }, 5000L);
                    }

                    @Override
                    public void onFailure(Exception excpt) {
                        super.onFailure(excpt);
                        ThreadUtils2.hideLoading( DeviceLoserFragmentActivity.this);
                    }
                });
    }

    /**
     * Asks for confirmation with a two-button dialog that a touch outside cannot close. Confirm
     * dismisses it and runs resetDevice; cancel only dismisses it.
     */
    private void showResetDialog(final DeviceItem device) {
        final MessageDialog dialog = new MessageDialog(DeviceLoserFragmentActivity.this, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessageText(ResourceUtils.getString("restore_to_factory_settings"));
        dialog.setCancelButtonText(ResourceUtils.getString("content_Cancel"));
        dialog.setOptionText(ResourceUtils.getString("devicelist_Confirm"));
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                dialog.dismiss();
                resetDevice(device);
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });
        dialog.cancelButton.setTextColor(ThemeColors.accentColor);
        dialog.optionButton.setTextColor(ThemeColors.accentColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tracks registration so that repeated onResume calls without an onStop register only once,
     * and onStop unregisters only what was registered; unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private boolean receiverRegistered=false;
    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("device losed");
            mIntentFilter.addAction("wifi disconnected");
            mIntentFilter.addAction("wifi  connected");
            mIntentFilter.addAction("firmware upgrade success");
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // RECEIVER_NOT_EXPORTED is passed on API 33 and later, or when AndroidVersion reports
            // Android 14 or later; otherwise the two-argument overload is used.
            if (AndroidVersion.instance.isAndroid14OrLater() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stateReceiver, mIntentFilter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stateReceiver, mIntentFilter);
            }
            receiverRegistered=true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(receiverRegistered){
            unregisterReceiver(stateReceiver);
            receiverRegistered=false;
        }
    }

    @Override
    protected int getDefaultTab(List mappings) {
        return 83;
    }

    /**
     * Returns true when the key is consumed. It returns false with no current device, so the system handles the
     * key; with no progress view of its own, VolumeController's overlay takes it.
     */
    protected boolean handleVolumeKey(int keyCode, float durationMs, KeyEvent event) {
        if (WAApplication.instance.currentDevice != null) {
            int volume = WAApplication.instance.currentDevice.devInfoExt.getDlnaCurrentVolume();
            if (progressView != null) {
                // With key interception on and the device's volum_control equal to 1, volume up,
                // down and mute are consumed here without updating the bar.
                if (AppConfig.interceptVolumeKeys && WAApplication.instance.currentDevice.devStatus.volum_control == 1 && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
                    return true;
                }
                // The bar shows the device's reported DLNA volume before the key is handled.
                progressView.setProgress(volume);
                if (AppConfig.showDeviceNameOnVolume) {
                    DeviceItem item = WAApplication.instance.currentDevice;
                    if (item != null) {
                        String name = item.Name;
                        // An empty device name falls back to the SSID in the device status.
                        if (TextUtils.isEmpty(name)) {
                            name = WAApplication.instance.currentDevice.devStatus.ssid;
                        }

                        progressView.getVolumeView().setTextLing(name);
                    }
                }
                // The bar's onKey result decides whether the key counts as consumed.
                return progressView.onKey(keyCode, durationMs, event);
            }
            return VolumeController.getInstance(AppContext.context).handleKeyEvent(WAApplication.instance.currentDevice, keyCode, durationMs, event);
        }
        return false;
    }


    /**
     * Empty hooks for subclasses, called from stateReceiver for the matching broadcast.
     */
    protected void onWifiDisconnected() {
    }

    protected void onDeviceLost() {
    }

    protected void onWifiConnected() {

    }
}
