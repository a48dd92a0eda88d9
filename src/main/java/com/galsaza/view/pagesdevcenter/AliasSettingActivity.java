/*
 * Lets the user pick or type a new name for the selected device, sends it to the device, and then
 * closes the screen. findViews builds the alias list from the current name, the SSID and a set of
 * default names. The list, the text field and the custom-name dialog all write to pendingName, and
 * the save and next buttons validate it before calling submitName. submitName goes through
 * applyName to setMasterName or setSlaveName. Success, refusal, exhausted retries, timers and the
 * IoT and Alexa follow-ups mostly end in completeRename, which runs once; on the WPS flow it first
 * queries account status, and exitWithResult posts an event and pops the activity.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceCache;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.adapter.AliasListAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.NameValidator;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.dlg.PasswordDialog2;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.autoenable.IotCloudTokenHelper;
import com.galsaza.view.iotaccountcontrol.utils.IotDeviceRegistrar;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.statusbar.StatusBarUtils;
import app.thread.MainHandler;
import app.evnonex.EvnonexAccount;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import alexa.AlexaAccountService;
import alexa.AlexaAccountCallback;
import logging.Logger2;
import app.dialog.DialogHelper;
import ui.BackgroundUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * getContentView is overridden to hand contentLayout back to LoadingActivity; the showLoading and
 * hideLoading calls bracket each network step.
 */
public class AliasSettingActivity extends LoadingActivity {
    /**
     * This field is static, so AliasIotRegisterCallback, the rebind dialog and the Alexa callbacks
     * all read the same device. onCreate and onResume overwrite it from the application's
     * selectedDevice, so a newer instance replaces the value for any older one still alive.
     */
    public static DeviceItem currentDevice;
    TextView titleView;
    RelativeLayout contentLayout;
    ListView listView;
    Button confirmButton;
    Button backButton;
    AliasListAdapter aliasAdapter;
    View headerView;
    /**
     * Holds resource keys rather than display names. Each entry is passed through
     * ResourceUtils.getString before it is compared or shown.
     */
    String[] defaultNames;
    private Handler handler;
    DeviceCache deviceStore;
    /**
     * A non-blank value marks the WPS flow. It hides the back and confirm buttons, swallows the
     * hardware back key, turns on multi-select and makes completeRename query account status
     * before exiting. The default is the empty string, not null.
     */
    public String fromWps;
    InputDialog3 inputDialog;
    ChangeNameDialog bindDialog;
    private Resources resources;
    /**
     * Both setMasterName and setSlaveName use this counter. With maxRetry 3, calls at counts 0, 1,
     * 2 and 3 each send a request; the fourth error raises the count to 4, and the next call gives
     * up instead of sending.
     */
    private int retryCount;
    private final int maxRetry;
    private RelativeLayout editRow;
    private EditText nameEdit;
    private TextView labelView;
    private TextView tipsView;
    private TextView infoLabel;
    private TextView recommendView;
    private Button nextButton;
    private ImageView clearIcon;
    private Button moreButton;

    private boolean showSaveMode;
    /**
     * This is set only when the intent has no fromWPS extra but has fromOption. It turns the more
     * button into a plain "Save" text button in updateSaveButton.
     */
    private boolean fromOption;
    /**
     * This is cleared when the device answers "operation not allowed". exitWithResult then writes
     * originalName back into the local caches, which undoes the early saveLocalName in
     * setMasterName.
     */
    private boolean renameAllowed;
    /**
     * This is the device name captured in onCreate. It is used to roll back local state and is
     * passed to the IoT registrar as the old name.
     */
    String originalName;
    /**
     * This guard makes completeRename act once. After the first call, for example when a set-name
     * success and the 15 s timer both fire, later calls return immediately.
     */
    private boolean finishing;


    AliasListAdapter.OnAliasSelectListener nameListener;
    View.OnClickListener confirmClickListener;
    private CountDownTimer timeoutTimer;
    private CountDownTimer setNameTimer;

    /**
     * This is the name that submitName sends. List selection and every text change write it. It
     * stays null until one of those happens, because findViews fills the text field before the
     * watcher is attached.
     */
    private String pendingName = null;

    public AliasSettingActivity() {
        titleView = null;
        this.handler = new Handler();
        this.deviceStore = new DeviceCache();
        this.fromWps = "";
        this.resources = null;
        this.retryCount = 0;
        this.maxRetry = 3;
        this.showSaveMode = false;
        this.fromOption = false;
        this.renameAllowed = true;
        this.originalName = "";
        this.finishing = false;
        this.pendingName = null;
        // Selecting an alias stores it and posts the text update to the UI thread. The resulting
        // afterTextChanged writes pendingName again and asks the adapter to select the same name.
        this.nameListener = new AliasListAdapter.OnAliasSelectListener() {
            @Override
            public void onAliasSelected(int index, String name) {
                pendingName = name;
                runOnUiThread(() -> updateEditText(name));
            }

            @Override
            public void onAliasReselected(int i, String s) {
            }

            private void updateEditText(String text) {
                if (nameEdit != null) {
                    nameEdit.setText(text);
                    try {
                        // This puts the caret at the end of the new text. Any exception is
                        // swallowed, so a failed caret move does not stop the selection.
                        nameEdit.setSelection(text.length());
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        this.confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The confirm button hides the keyboard and goes straight to completeRename; it
                // does not submit the typed name.
                if (v == confirmButton) {
                    hideKeyboard();
                    completeRename();
                }
            }
        };
        // This timer lasts 20 s and ticks once a second, but the ticks do nothing. Only
        // handleDeviceResult starts it, to bound the Alexa or Evnonex account query.
        // exitWithResult cancels it, so it fires only when no account callback arrived, and it
        // then exits with Alexa set to false under result code 2.
        this.timeoutTimer = (new CountDownTimer(20000L, 1000L) {
            @Override
            public void onFinish() {
                Context activity = AliasSettingActivity.this;
                if (activity == null) {
                    return;
                }

                Logger2.e("MUZO-UI", "---AliasSettingActivity getUserInfotimer超时");
                hideLoading();
                setResult(2, (new Intent()).putExtra("Alexa", false));
                exitWithResult();

            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        });
        // This timer lasts 15 s. setMasterName restarts it on each attempt for devices whose
        // mqtt_support is not "1". If no answer settles the rename in time, it completes the
        // rename anyway. completeRename cancels it and nulls it, so it can fire at most once.
        this.setNameTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onFinish() {
                Logger2.e("MUZO-UI", "---AliasSettingActivity setDeviceNameTimer超时");
                hideLoading();
                completeRename();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * This is the single exit path. It does not call setResult itself, so each caller sets the
     * result first. Cancelling timeoutTimer first stops a late expiry from running the exit a
     * second time.
     */
    private void exitWithResult() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (!renameAllowed) {
            // When the device refused the rename, the locally saved new name is replaced with the
            // name captured in onCreate. An empty originalName is ignored by saveLocalName.
            saveLocalName(originalName, currentDevice);
        }

        SettingOptionEventMessageItem event = new SettingOptionEventMessageItem();
        // Listeners on the default EventBus receive a SettingOptionEventMessageItem on each exit
        // through this method. They do not receive it when the back button calls finish directly.
        EventBus.getDefault().post(event);

        // The activity is finished through ActivityStack, where onCreate pushed it. The exit
        // animation is applied here because this path bypasses the overridden finish.
        ActivityStack.getInstance().finishActivity(this);
        overridePendingTransition(0, R.anim.push_right_out);
    }

    /**
     * Runs only on the WPS flow. Checks run in a fixed order: Alexa, then EvnoNex, then TVS, then
     * IoT. Only the first two are asynchronous and start the 20 s timer; the others set the result
     * and exit at once.
     */
    private void handleDeviceResult() {
        // This local reads the application's selectedDevice and shadows the static currentDevice
        // for the rest of the method.
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            // Loading is shown before branching. Each immediate branch hides it again before
            // exiting, and the two asynchronous branches rely on their callbacks or the timer to
            // hide it.
            showLoading();

            if (currentDevice.devStatus.isSupportAmazonAlexa()) {
                finishWithAlexaResult(currentDevice);
            } else if (AppConfig.supportEvnonex && !StringUtils.isBlank(currentDevice.devStatus.evnonex_ver)) {
                finishWithEvnonexResult(currentDevice);
            } else if (AppConfig.supportTvs && !StringUtils.isBlank(currentDevice.devStatus.tvs_ver)) {
                hideLoading();
                setResult(2, (new Intent()).putExtra("tvs", true));
                exitWithResult();
                return;
            } else {
                // mqtt_support is compared as the string "1". Any other value, including null,
                // falls to the plain exit with no result set.
                if (AppConfig.supportIot && TextUtils.equals(currentDevice.devStatus.mqtt_support, "1")) {
                    hideLoading();
                    setResult(2, (new Intent()).putExtra("iot", true));
                    exitWithResult();
                } else {
                    hideLoading();
                    exitWithResult();
                }
                return;
            }

            // Gives up on the account check if no callback arrives in time
            if (timeoutTimer != null) {
                timeoutTimer.start();
            }
        } else {
            // With no selected device, the activity exits without setting a result.
            exitWithResult();
        }
    }

    private void hideKeyboard() {
        if (nameEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Text size 16 is applied in both modes. In the arrow mode the text is cleared and only the
     * tinted background shows.
     */
    private void updateSaveButton() {
        moreButton.setTextSize(16);

        if (fromOption) {
            moreButton.setText(ResourceUtils.getString("NewDeviceList_Save"));
            moreButton.setTextColor(ThemeColors.listTextColor);
            moreButton.setScaleX(1f);
            moreButton.setBackgroundDrawable(null);
        } else {
            Drawable icon = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.select_icon_arrow_r);
            icon = ResourceUtils.wrapDrawable(icon);
            icon = ResourceUtils.tintDrawable(icon,
                    ResourceUtils.createPressedColorList(ThemeColors.buttonTextColor, ThemeColors.borderColor));
            moreButton.setText("");
            // If tinting returns null, the button keeps whatever background it already had.
            if (icon != null) {
                moreButton.setBackground(icon);
            }
        }
    }

    /**
     * In auto-enable mode this fetches an auth code for the static currentDevice and passes the
     * outcome to handleAutoEnableResult, with loading left visible until that chain hides it.
     * Otherwise it shows a two-button dialog in which onCancel re-registers the device and
     * onConfirm opens account login.
     */
    private void showRebindDialog(final DeviceItem item) {

        // The item argument is used only in the dialog branch. The auto-enable branch uses the
        // static currentDevice.
        if (AppConfig.iotAutoEnable) {
            showLoading();
            IotCloudTokenHelper.INSTANCE.fetchAuthCode(
                    currentDevice,
                    localResult -> handleAutoEnableResult(localResult)
            );

            return;
        }

        ChangeNameDialog dlg = new ChangeNameDialog(this);
        dlg.hideContent();
        dlg.setAliasText(ResourceUtils.getString("Need to re-Binding Device after renaming"));
        dlg.setButtonTexts(
                ResourceUtils.getString("Binding Device"),
                ResourceUtils.getString("Cancel")
        );
        dlg.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
            @Override
            public void onCancel(final Dialog dlg) {
                dlg.dismiss();
                // This re-registers the device with its own dialog shown. Success asks the user to
                // tell Alexa to discover the device, and the rename completes only after they tap
                // OK; failure completes the rename directly.
                IOTRegistDeviceParam registParams = new IOTRegistDeviceParam();
                registParams.deviceItem = AliasSettingActivity.currentDevice;
                registParams.bShowDlg = true;
                registParams.cxt = AliasSettingActivity.this;
                IotDeviceRegistrar.updateDevice(registParams, true, new IotDeviceRegistrar.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        showAlexaDiscoverDialog();
                    }

                    @Override
                    public void onFailure() {
                        completeRename();
                    }
                });

            }

            @Override
            public void onConfirm(final Dialog dlg) {
                dlg.dismiss();
                // The rename is completed before AccountLoginActivity is started. completeRename
                // may already be finishing this activity, and the new screen still opens with the
                // device and fragment tag in its intent.
                completeRename();
                Intent accountIntent = new Intent(AliasSettingActivity.this, AccountLoginActivity.class);
                accountIntent.putExtra("IOT_CURRENT_DEVICE", item);
                accountIntent.putExtra("FRAGMENT_TAG", "to add device for IOT");
                startActivity(accountIntent);
            }
        });
        dlg.show();
    }

    private void showAlexaDiscoverDialog() {
        MessageDlgItem msgItem = new MessageDlgItem();
        msgItem.activity = this;
        msgItem.title = ResourceUtils.getString("");
        msgItem.message = ResourceUtils.getString("Now_please_tell_Alexa_to_discover_this_device");
        msgItem.btnConfimText = ResourceUtils.getString("OK");
        msgItem.btnConfimColor = ThemeColors.selectedTextColor;

        // The OK button dismisses the current dialog and then completes the rename, so the screen
        // stays open until the user acknowledges.
        MessageDialogManager.showDialogWithClick(msgItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialogManager.dismissCurrent();
                completeRename();
            }
        });
    }

    /**
     * Returns Unit because it is the Kotlin callback of fetchAuthCode; null is passed back. On
     * false only the loading view is hidden and the rename is not completed.
     */
    private Unit handleAutoEnableResult(Boolean result) {
        if (!result) {
            hideLoading();
            return null;
        }

        IOTRegistDeviceParam registParams = new IOTRegistDeviceParam();
        registParams.deviceItem = currentDevice;
        registParams.bShowDlg = false;
        registParams.cxt = AliasSettingActivity.this;
        // The registrar receives the pre-rename name captured in onCreate alongside the device,
        // which by now carries the new Name.
        registParams.oldDeviceName = originalName;
        // bShowDlg is false, so this update runs without its own dialog. AliasIotRegisterCallback
        // then reports a skill event, and both the success and the error of that report end in
        // completeRename.
        IotDeviceRegistrar.updateDevice(registParams, true, new AliasIotRegisterCallback(AliasSettingActivity.this));

        return null;
    }

    /**
     * This method is package-private so that the callback classes in this package can reach it.
     * The guard and the timer cancellation come before the device checks, so even an early exit
     * stops the 15 s timer.
     */
    final void completeRename() {
        if (finishing) return;
        finishing = true;

        if (setNameTimer != null) {
            setNameTimer.cancel();
            // Nulling the timer also makes setMasterName's null check skip restarting it if a
            // retry is still under way.
            setNameTimer = null;
        }

        if (currentDevice == null) {
            exitWithResult();
            return;
        }

        if (currentDevice.devStatus == null) {
            exitWithResult();
            return;
        }

        // A non-blank fromWps sends the flow through the account-status query. Any other value
        // exits straight away.
        if (fromWps != null && !fromWps.trim().equals("")) {
            handleDeviceResult();
        } else {
            exitWithResult();
        }
    }

    /**
     * This sends the name to a slave through its master. It is used only when a slave device has
     * no network. Errors retry immediately, with no delay, until the shared retry count passes
     * maxRetry.
     */
    private void setSlaveName(final DeviceItem master, final DeviceItem slave, final String name) {
        // Once retries are used up, the rename completes. No local name was saved on this path, so
        // nothing is rolled back.
        if (retryCount > maxRetry) {
            hideLoading();
            completeRename();
            return;
        }

        DeviceGroupActions.setSlaveDeviceName(master, slave, name, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                hideLoading();

                if (response != null && response instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) response;
                    Logger2.debug("MUZO-UI", "set slave name success body:" + apiResponse.body);

                    // The body is lowercased before comparing, so "Operation Not Allowed" also
                    // matches. On a match a tip is shown and the activity stays open for another
                    // name.
                    if (TextUtils.equals(apiResponse.body.toLowerCase(), "operation not allowed")) {
                        renameAllowed = false;
                        String errorMsg = ResourceUtils.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, errorMsg);
                        return;
                    }
                }

                // The rename is completed before the local save. exitWithResult restores
                // originalName only when renameAllowed is false, which cannot be the case here.
                completeRename();
                saveLocalName(name, slave);
            }

            @Override
            public void onError(Exception e) {
                hideLoading();
                retryCount++;
                // The retry is recursive. The next call checks the count before sending another
                // request.
                setSlaveName(master, slave, name);
            }
        });
    }

    /**
     * This sends the name to the device and saves it locally at once, without waiting for the
     * answer. A refusal or exhausted retries roll the local name back to originalName. For
     * Alexa-capable devices, refreshAlexaStatus runs alongside the request.
     */
    private void setMasterName(final DeviceItem device, final String name) {
        if (retryCount > maxRetry) {
            hideLoading();
            // This undoes the early local save made after the first request, using the name
            // captured in onCreate.
            saveLocalName(originalName, device);
            completeRename();
            return;
        }

        // Cancelling before starting restarts the full 15 s window on each retry. The timeout is
        // therefore measured from the latest attempt, not from the first one.
        if (!TextUtils.equals(device.devStatus.mqtt_support, "1")) {
            if (setNameTimer != null) {
                setNameTimer.cancel();
                setNameTimer.start();
            }
        }

        ResponseCallback setNameCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger2.e("MUZO-UI", "set name success.");

                // If the activity is already finishing, for example because the timer completed
                // the rename, only the loading view is cleared.
                if (isFinishing()) {
                    hideLoading();
                    return;
                }

                if (response != null && response instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) response;
                    Logger2.debug("MUZO-UI", "set master name success body:" + apiResponse.body);

                    if (TextUtils.equals(apiResponse.body.toLowerCase(), "operation not allowed")) {
                        renameAllowed = false;
                        String errorMsg = ResourceUtils.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, errorMsg);
                        // The timer is stopped so that it cannot complete the rename behind the
                        // tip. The user can then choose another name.
                        if (setNameTimer != null) {
                            setNameTimer.cancel();
                        }
                        hideLoading();
                        return;
                    }
                }

                // The name is saved again here; this repeats the early save for the case where an
                // earlier rollback overwrote it.
                saveLocalName(name, device);
                hideLoading();
                completeRename();
            }

            @Override
            public void onError(Exception e) {
                Logger2.e("MUZO-UI", "set name failed:" + e.getLocalizedMessage());

                // No retry is made once the activity is finishing.
                if (isFinishing()) return;

                retryCount++;
                setMasterName(device, name);
            }
        };

        Logger2.e("MUZO-UI", "set name to: " + name);
        DeviceGroupActions.setDeviceName(device, name, setNameCallback);

        // The local caches take the new name before the device confirms it. Refusals roll it back
        // through exitWithResult, and exhausted retries roll it back at the top of this method.
        saveLocalName(name, device);

        // The Alexa check runs at the same time as the set-name request, and its onLoggedIn path
        // may complete the rename first. Whichever path reaches completeRename first wins because
        // of the finishing guard.
        if (device.devStatus != null && device.devStatus.isSupportAmazonAlexa()) {
            refreshAlexaStatus();
        }
    }

    private void submitName() {
        // With no device, the activity exits without any completion logic.
        if (currentDevice == null) {
            exitWithResult();
            return;
        }

        // A non-blank name equal to the current name finishes without sending a request.
        if (!StringUtils.isBlank(pendingName) && pendingName.equals(currentDevice.Name)) {
            completeRename();
            return;
        }

        // With pendingName null, for example when the field was never edited, isNameTaken returns
        // false. applyName then only completes the rename.
        if (isNameTaken(pendingName)) {
            WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("adddevice_Name_exists"));
        } else {
            applyName(pendingName);
        }
    }

    /**
     * An empty name or a null device leaves everything unchanged. The related devices are looked
     * up by the device's uuid, which their Router field holds.
     */
    private void saveLocalName(String name, DeviceItem device) {
        if (name.equals("") || device == null) {
            return;
        }

        // The item is changed in place. On the master path it is the application's selectedDevice,
        // so other screens that hold the same object see the new name.
        device.Name = name;
        if (deviceStore != null) {
            // onDestroy nulls deviceStore. A callback that arrives after destruction therefore
            // skips the cache write but still renames the item and its related devices.
            deviceStore.put(device.uuid, device);
        }

        WASlaveListDeviceManager store = WASlaveListDeviceManager.getInstance();
        List<DeviceItem> nearbyDevices = store.getRelatedDevices(device.uuid);

        for (int i = 0; i < nearbyDevices.size(); i++) {
            // Each device related to this device gets the new name as its RouterAlias.
            nearbyDevices.get(i).RouterAlias = name;
        }
    }

    /**
     * When the Alexa account is logged in, this decides whether the IoT binding must be refreshed.
     * The other three outcomes only hide loading, which leaves completion to the set-name callback
     * or the 15 s timer.
     */
    private void refreshAlexaStatus() {
        AlexaAccountService.getUserInfo(currentDevice, new AlexaAccountCallback() {
            @Override
            public void onLoggedIn() {
                // A rebind is needed only when IoT support is on and the device reports
                // mqtt_support "1". Every other logged-in case completes the rename.
                boolean needIotRebind = AppConfig.supportIot &&
                        TextUtils.equals(currentDevice.devStatus.mqtt_support, "1");

                if (needIotRebind) {
                    Logger2.e("MUZO-UI", "device mqtt_support: " + currentDevice.devStatus.mqtt_support);
                    hideLoading();

                    if (AppConfig.iotAutoEnable && AppConfig.supportIot) {
                        showRebindDialog(currentDevice);
                    } else {
                        // In manual mode, a rebind is offered only when an IoT access token is
                        // stored. A blank token completes the rename directly.
                        String iotToken = IOTLocalPreference.Companion.getAccessToken();

                        if (StringUtils.isBlank(iotToken)) {
                            completeRename();
                        } else {
                            showRebindDialog(currentDevice);
                        }
                    }
                } else {
                    completeRename();
                }
            }

            @Override
            public void onNotLoggedIn() {
                hideLoading();
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onProfileInfo(AlexaProfileInfo profileInfo) {
                hideLoading();
            }
        });
    }

    private void showCustomNameDialog() {
        // PasswordDialog2 serves here as a plain text prompt, with its password toggle hidden.
        // Taps outside the dialog do not cancel it.
        final PasswordDialog2 dialog = new PasswordDialog2(this, R.style.CustomDialog);
        dialog.show();

        dialog.showPasswordToggle.setVisibility(View.INVISIBLE);
        dialog.setCancelColor(ThemeColors.accentColor);
        dialog.setConfirmColor(ThemeColors.accentColor);
        dialog.setTitleText(ResourceUtils.getString("adddevice_Please_enter_name"));
        dialog.setCancelText(ResourceUtils.getString("devicelist_Cancel"));
        dialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));

        dialog.setListener(new PasswordDialog2.PasswordListener() {
            @Override
            public void onConfirm(String password) {
                // A blank entry is ignored silently and the dialog gets no tip.
                if (StringUtils.isBlank(password)) {
                    return;
                }

                // A name is rejected if it is already in the list or matches a known device.
                // Length is measured in bytes of the platform default charset, which is UTF-8 on
                // Android. For example, 11 three-byte characters give 33 bytes and are too long.
                if (!aliasAdapter.getAliases().contains(password) && !isNameTaken(password)) {
                    if (password.getBytes().length > 32) {
                        String tip = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                    } else if (NameValidator.hasInvalidChars(password)) {
                        String tip = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                    } else {
                        if (password.trim().length() > 0) {
                            // Every entry except index 0 is unchecked. In the non-muzo2 layout
                            // index 0 is the "Custom" row.
                            for (int i = 1; i < aliasAdapter.getAliases().size(); i++) {
                                aliasAdapter.getCheckedMap().put(
                                        aliasAdapter.getAliases().get(i),
                                        Boolean.valueOf(false)
                                );
                            }

                            // The new name goes to the end of the list and the list scrolls to it.
                            // Index -1 tells the listener that the name did not come from a list
                            // row.
                            aliasAdapter.getAliases().add(password);
                            aliasAdapter.getCheckedMap().put(password, Boolean.valueOf(true));
                            aliasAdapter.notifyDataSetChanged();
                            listView.setSelection(aliasAdapter.getCount() - 1);

                            if (nameListener != null) {
                                nameListener.onAliasSelected(-1, password);
                            }
                        }
                    }
                } else {
                    DialogHelper.showDialog(AliasSettingActivity.this, "",
                            ResourceUtils.getString("adddevice_Name_exists"),
                            ResourceUtils.getString("devicelist_Confirm"),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissDialog();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.setCanceledOnTouchOutside(false);
    }

    private void applyName(String name) {
        if (name == null || name.length() == 0) {
            completeRename();
            return;
        }

        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }

        showLoading();

        if (device.pendSlave.equals("slave")) {
            if (!WAApplication.instance.isNoNetwork) {
                setMasterName(device, name);
            } else {
                if (WASlaveListDeviceManager.getInstance().getDeviceByUuid(device.uuid) != null) {
                    UpnpDeviceManager upnpManager = UpnpDeviceManager.getInstance();
                    DeviceItem master = upnpManager.getDeviceItemByUuid(device.Router);

                    if (master != null) {
                        setSlaveName(master, device, name);
                    }
                }
            }
        } else if (device.pendSlave.equals("master")) {
            setMasterName(device, name);
        }
    }

    private void applyWindowTheme() {
        BackgroundUtils.setBackground(getWindow().getDecorView(),
                R.color.content_bg, 0);
    }

    /**
     * This prepares an InputDialog3 with the same checks as the custom-name dialog. An empty entry
     * gets a tip, and an accepted name is inserted at index 1, just after the first row, with the
     * list scrolled to the top.
     */
    private void createNameDialog() {
        inputDialog = new InputDialog3(this, R.style.CustomDialog);
        inputDialog.setTitleText(ResourceUtils.getString("adddevice_Please_enter_name"));
        inputDialog.setMessageVisible(false);
        inputDialog.setCancelStyle(
                ResourceUtils.getString("devicelist_Cancel"),
                resources.getColor(R.color.color_44a1dc)
        );
        inputDialog.setConfirmStyle(
                ResourceUtils.getString("devicelist_Confirm"),
                resources.getColor(R.color.color_44a1dc)
        );

        inputDialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String inputName) {
                if (StringUtils.isBlank(inputName)) {
                    WAApplication.instance.showDialogTip(
                            AliasSettingActivity.this,
                            true,
                            ResourceUtils.getString("adddevice_The_name_of_device_is_empty_")
                    );
                    return;
                }

                if (!aliasAdapter.getAliases().contains(inputName) && !isNameTaken(inputName)) {
                    if (inputName.getBytes().length > 32) {
                        String tip = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                    } else if (NameValidator.hasInvalidChars(inputName)) {
                        String tip = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                        WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                    } else {
                        if (inputName.trim().length() > 0) {
                            for (int i = 1; i < aliasAdapter.getAliases().size(); i++) {
                                aliasAdapter.getCheckedMap().put(
                                        aliasAdapter.getAliases().get(i),
                                        Boolean.valueOf(false)
                                );
                            }

                            // Inserting at index 1 keeps row 0 in place and puts the new name
                            // first among the real aliases.
                            aliasAdapter.getAliases().add(1, inputName);
                            aliasAdapter.getCheckedMap().put(inputName, Boolean.valueOf(true));
                            aliasAdapter.notifyDataSetChanged();
                            listView.setSelection(0);

                            if (nameListener != null) {
                                nameListener.onAliasSelected(-1, inputName);
                            }
                        }
                    }
                } else {
                    WAApplication.instance.showDialogTip(
                            AliasSettingActivity.this,
                            true,
                            ResourceUtils.getString("adddevice_Name_exists")
                    );
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void applyThemeColors() {
        if (headerView != null) {
            // The WPS flow uses the toolbar color for the header and status bar; every other entry
            // uses the dialog background color.
            if (fromWps != null && !fromWps.trim().equals("")) {
                headerView.setBackgroundColor(ThemeColors.toolbarColor);
                StatusBarUtils.setStatusBarColor(this, true,
                        ThemeColors.toolbarColor);
            } else {
                headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
                StatusBarUtils.setStatusBarColor(this, true,
                        ThemeColors.dialogBackgroundColor);
            }
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.dialogTextColor);
        }

        if (contentLayout != null) {
            // The content background is set only outside the WPS flow. If the launch image cannot
            // be loaded, it falls back to the overlay color.
            if (fromWps == null || fromWps.trim().equals("")) {
                if (AppConfig.muzo2Style || AppConfig.launchImageBackground) {
                    Drawable contentBg;

                    if (AppConfig.colorBackground) {
                        contentBg = new ColorDrawable(ThemeColors.backgroundColor);
                    } else {
                        contentBg = WAApplication.appResources
                                .getDrawable(R.drawable.launchflow_launchimage_001_an);
                    }

                    if (contentBg != null) {
                        contentLayout.setBackgroundDrawable(contentBg);
                    } else {
                        contentLayout.setBackgroundDrawable(
                                new ColorDrawable(ThemeColors.overlayColor)
                        );
                    }
                } else {
                    contentLayout.setBackgroundDrawable(
                            new ColorDrawable(ThemeColors.overlayColor)
                    );
                }
            }
        }

        if (AppConfig.leftAlignedTitle) {
            if (backButton != null) {
                backButton.setMinWidth(WAApplication.appResources
                        .getDimensionPixelSize(R.dimen.width_20));
                backButton.setMinimumWidth(WAApplication.appResources
                        .getDimensionPixelSize(R.dimen.width_20));
            }

            if (titleView != null) {
                // The title's layout params are recast as RelativeLayout params, so the title must
                // sit in a RelativeLayout for the rules below to apply.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                // The title sits between the back and more buttons.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin =
                        WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_back);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.vmore);
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

    private void applySkinViews() {
        // Font and theme colors are applied first. The fixed header and content backgrounds set
        // below then replace the ones that applyThemeColors chose.
        applyFont();
        applyThemeColors();

        if (fromWps != null && !fromWps.trim().equals("")) {
            if (confirmButton != null) {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }

        if (headerView != null) {
            headerView.setBackgroundResource(R.drawable.icon_mymusic_top_bg);
        }

        if (contentLayout != null) {
            contentLayout.setBackgroundResource(R.drawable.global_backgound);
        }

        if (titleView != null) {
            // This replaces the "Rename It" title set in findViews with the upper-cased "Name
            // Device" string.
            titleView.setText(ResourceUtils.getString("adddevice_Name_Device").toUpperCase());
        }

        if (AppConfig.muzo2Style) {
            if (tipsView != null) {
                tipsView.setTextColor(
                        ResourceUtils.withAlpha(0.55F, ThemeColors.titleTextColor));
            }

            if (recommendView != null) {
                recommendView.setTextColor(
                        ResourceUtils.withAlpha(0.55F, ThemeColors.titleTextColor));
            }

            if (AppConfig.iotAutoEnable && infoLabel != null) {
                infoLabel.setTextColor(
                        ResourceUtils.withAlpha(0.55F, ThemeColors.titleTextColor));
            }

            if (nameEdit != null) {
                nameEdit.setTextColor(ThemeColors.titleTextColor);
                nameEdit.setHintTextColor(
                        ResourceUtils.withAlpha(0.55F, ThemeColors.titleTextColor));
                // An alpha of 0 makes the edit field's background tint fully transparent in the
                // muzo2 layout.
                nameEdit.getBackground().setTint(
                        ResourceUtils.withAlpha(0.0F, ThemeColors.accentTintColor));
            }

            if (listView != null) {
                if (AppConfig.muzo2Style) {
                    listView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    listView.setBackgroundColor(
                            ResourceUtils.withAlpha(0.8F, ThemeColors.panelColor));
                }
            }

            if (clearIcon != null) {
                Drawable clearDrawable = WAApplication.instance.getResources()
                        .getDrawable(R.drawable.rename_ed_clear_icon);
                clearDrawable = ResourceUtils.colorizeDrawable(
                        WAApplication.instance, clearDrawable, ThemeColors.subtextColor);
                clearIcon.setImageDrawable(clearDrawable);
            }

            // The next button's background is tinted with a state list built from the progress and
            // seek bar colors. If either the list or the drawable is null, the button keeps its
            // own background.
            ColorStateList colorStateList = ResourceUtils.createColorStateList(
                    ThemeColors.progressColor, ThemeColors.seekBarColor);
            Drawable nextBtnDrawable = getResources().getDrawable(R.drawable.btn_background);
            nextBtnDrawable = ResourceUtils.wrapDrawable(nextBtnDrawable);

            if (colorStateList != null) {
                nextBtnDrawable = ResourceUtils.tintDrawable(nextBtnDrawable, colorStateList);
            }

            if (nextBtnDrawable != null && nextButton != null) {
                nextButton.setBackground(nextBtnDrawable);
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }
    }

    private void applyFont() {
        if (AppConfig.customFont) {
            FontManager.getInstance()
                    .applyFont(titleView, FontConfig.getInstance().getDefaultFont());
        }
    }

    /**
     * Each outcome hides loading, sets result code 2 and exits. Only onLoggedIn reports Alexa as
     * true.
     */
    private void finishWithAlexaResult(DeviceItem currentDevice) {
        AlexaAccountService.getUserInfo(currentDevice, new AlexaAccountCallback() {
            @Override
            public void onLoggedIn() {
                hideLoading();
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", true));
                exitWithResult();
            }

            @Override
            public void onNotLoggedIn() {
                hideLoading();
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                exitWithResult();
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                exitWithResult();
            }

            @Override
            public void onProfileInfo(AlexaProfileInfo profileInfo) {
                hideLoading();
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                // The same intent is passed again, now carrying both Alexa false and the profile
                // info under AlexaSplash.
                setResult(2, intent.putExtra("AlexaSplash", profileInfo));
                exitWithResult();
            }
        });
    }

    private void finishWithEvnonexResult(DeviceItem currentDevice) {
        EvnonexAccount.getUserInfo(currentDevice, "ALEXA", new EvnonexAccount.LoginCallback() {
            @Override
            public void onLoginSuccess(EvnonexLoginInfo evnonexLoginInfo) {
                hideLoading();
                // Only the messages "login" and "not login" set a result. Any other message exits
                // with no result set.
                if (evnonexLoginInfo.msg.equals("login")) {
                    setResult(2, (new Intent()).putExtra("EVNONEX", true));
                } else if (evnonexLoginInfo.msg.equals("not login")) {
                    setResult(2, (new Intent()).putExtra("EVNONEX", false));
                }

                exitWithResult();
            }

            @Override
            public void onLoginFailed(int code, Exception e) {
                hideLoading();
                // A failure shows a tip and exits with no result set.
                WAApplication.instance.showDialogTip(
                        AliasSettingActivity.this, true,
                        ResourceUtils.getString("adddevice_Fail"));
                exitWithResult();
            }
        });
    }

    public void bindListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(confirmClickListener);
        }

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 opens the custom-name dialog only in the non-muzo2 layout, where that
                    // row is the "Custom" entry. Every other row is selected in the adapter.
                    if (position == 0 && !AppConfig.muzo2Style) {
                        showCustomNameDialog();
                    } else {
                        aliasAdapter.selectItem(position);
                    }
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Back calls finish directly. This skips the EventBus post and the name
                    // rollback in exitWithResult.
                    finish();
                }
            });
        }

        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyboard();
                    if (nameEdit != null) {
                        // The checks use the trimmed text, but submitName sends pendingName, which
                        // holds the untrimmed text written by the watcher.
                        String name = nameEdit.getText().toString().trim();
                        byte[] nameBytes = name.getBytes();

                        if (TextUtils.isEmpty(name)) {
                            // An empty name only shows a hint dialog, and both of its buttons just
                            // close it.
                            EnterNameDialog enterNameDialog = new EnterNameDialog(AliasSettingActivity.this);
                            enterNameDialog.setTitleText(ResourceUtils.getString("adddevice_Hint"));
                            enterNameDialog.setButtonTexts(ResourceUtils.getString("devicelist_Confirm"), ResourceUtils.getString("devicelist_Cancel"));
                            enterNameDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                                @Override
                                public void onCancel(Dialog dlg) {
                                    enterNameDialog.dismiss();
                                }

                                @Override
                                public void onConfirm(Dialog dlg) {
                                    enterNameDialog.dismiss();
                                }
                            });
                            enterNameDialog.show();
                            return;
                        } else if (nameBytes.length > 32) {
                            String tip = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                            WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                            return;
                        } else if (NameValidator.hasInvalidChars(name)) {
                            String tip = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                            WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                            return;
                        }
                    }

                    // The button is disabled for 2 s to absorb double taps, so submitName cannot
                    // run twice in that window.
                    moreButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreButton.setEnabled(true);
                        }
                    }, 2000L);

                    hideKeyboard();
                    submitName();
                }
            });
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The same length and character checks as the save button run before the 2 s
                    // debounce and submitName.
                    if (nameEdit != null) {
                        String name = nameEdit.getText().toString().trim();
                        // An empty name passes here, unlike on the save button. submitName then
                        // reaches applyName with an empty or null name, and applyName only
                        // completes the rename.
                        if (name.getBytes().length > 32) {
                            String tip = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                            WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                            return;
                        } else if (!TextUtils.isEmpty(name) && NameValidator.hasInvalidChars(name)) {
                            String tip = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                            WAApplication.instance.showDialogTip(AliasSettingActivity.this, true, tip);
                            return;
                        }
                    }

                    nextButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    }, 2000L);

                    submitName();
                }
            });
        }

        if (nameEdit != null) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                                              final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start,
                                          final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Every edit updates pendingName and syncs the list selection by name. Typing
                    // a listed name selects it, and typing anything else leaves no row selected.
                    pendingName = nameEdit.getText().toString();

                    if (aliasAdapter != null) {
                        aliasAdapter.selectByName(nameEdit.getText().toString());
                    }
                }
            });
        }

        if (clearIcon != null) {
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameEdit != null) {
                        // Clearing the field also empties pendingName through the watcher. The
                        // keyboard is then forced open on the field.
                        nameEdit.setText("");
                        nameEdit.requestFocus();

                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });
        }
    }

    public void initUi() {
        // The status bar padding is applied to contentLayout, so this needs findViews to have run
        // first. applySkinViews comes last so that its colors and backgrounds override the earlier
        // setup.
        StatusBarUtils.setStatusBarPadding(contentLayout, true);
        createNameDialog();
        ViewUtils.adjustViews((ViewGroup) this.getWindow().getDecorView());
        ActivityVolumeHelper.setVolumeControl(this);
        applySkinViews();
    }

    public void findViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.vtitle);
        nameEdit = (EditText) findViewById(R.id.vedit1);
        labelView = (TextView) findViewById(R.id.vtxt_label);
        editRow = (RelativeLayout) findViewById(R.id.vedit_rv);

        if (titleView != null) {
            // applySkinViews later replaces this title with the upper-cased "Name Device" string.
            titleView.setText(ResourceUtils.getString("NewDeviceList_Rename_It"));
        }

        if (AppConfig.transformTitle && titleView != null) {
            String titleText = titleView.getText().toString();
            titleView.setText(ResourceUtils.formatTitle(titleText));
        }

        moreButton = (Button) findViewById(R.id.vmore);
        confirmButton = (Button) findViewById(R.id.vback);
        listView = (ListView) findViewById(R.id.vlist);
        tipsView = (TextView) findViewById(R.id.vtxt_tips);
        recommendView = (TextView) findViewById(R.id.vtxt22);
        nextButton = (Button) findViewById(R.id.btn_next);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        moreButton.setVisibility(View.VISIBLE);

        if (labelView != null) {
            labelView.setTypeface(Typeface.DEFAULT_BOLD);
            labelView.setTextColor(ThemeColors.titleTextColor);
            labelView.setSingleLine(false);
            labelView.setText(ResourceUtils.getString("NewDeviceList_Select_or_enter_a_custom_name_for_your_device"));
        }

        if (editRow != null && editRow.getBackground() != null) {
            editRow.getBackground().setTint(
                    ResourceUtils.withAlpha(0.04F, ThemeColors.titleTextColor));
        }

        // The warning label exists only in auto-enable mode. Otherwise infoLabel stays null, and
        // applySkinViews checks for that.
        if (AppConfig.iotAutoEnable) {
            infoLabel = (TextView) findViewById(R.id.vtxt_info_lable);

            if (infoLabel != null) {
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.setText(ResourceUtils.getString("Don't rename the device with the words \"Light\" and \"Fan\", as this may invalidate the voice control commands"));
            }
        }

        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getString("adddevice_Finish"));
        }

        if (tipsView != null) {
            if (AppConfig.iotAutoEnable) {
                tipsView.setText(ResourceUtils.getString("adddevice_Custom___"));
            } else {
                tipsView.setText(ResourceUtils.getString("NewDeviceList_Name"));
            }
        }

        if (recommendView != null) {
            recommendView.setText(ResourceUtils.formatLabel(
                    ResourceUtils.getString("newadddevice_Recommended_name_")));
        }

        // The list is built in this order: the current name (unless it equals the SSID or a
        // default), the SSID, the defaults not already present, and then the "Custom" row at index
        // 0 outside the muzo2 layout.
        defaultNames = ResourceUtils.getStringArray("devicemanage_devicerename_list_002_audiopro");
        List<String> newScanedAliases = new Vector(20);
        Set<String> prepare_savedAliases = new TreeSet();
        DeviceItem dev = WAApplication.instance.selectedDevice;

        if (dev != null) {
            String curName = dev.Name;
            String ssid = dev.ssidName;

            if (nameEdit != null) {
                nameEdit.setHint(
                        ResourceUtils.getString("adddevice_Please_enter_name"));

                if (!TextUtils.isEmpty(curName)) {
                    // The text is set before bindListeners attaches the watcher, so this does not
                    // set pendingName.
                    nameEdit.setText(curName);
                }
            }

            // For example, if the name and the SSID are both "Kitchen", only the SSID entry is
            // added. A name equal to a default appears once, among the defaults.
            if (!TextUtils.equals(ssid, curName) && !TextUtils.isEmpty(curName)) {
                boolean isDefault = false;

                for (int i = 0; i < defaultNames.length; i++) {
                    if (curName.equals(
                            ResourceUtils.getString(defaultNames[i]))) {
                        isDefault = true;
                        break;
                    }
                }

                if (!isDefault) {
                    newScanedAliases.add(curName);
                }
            }

            if (!TextUtils.isEmpty(ssid)) {
                newScanedAliases.add(ssid);
            }
        }

        Vector<String> orderedAliases = new Vector(20);
        orderedAliases.addAll(newScanedAliases);

        if (fromWps != null && !fromWps.trim().equals("")) {
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }

        List<String> defAliases = new Vector(20);

        // Default names that are not already listed
        for (int i = 0; i < defaultNames.length; i++) {
            boolean shouldAdd = true;

            for (String item : newScanedAliases) {
                if (item.equals(ResourceUtils.getString(defaultNames[i]))) {
                    shouldAdd = false;
                    break;
                }
            }

            if (shouldAdd) {
                defAliases.add(ResourceUtils.getString(defaultNames[i]));
            }
        }

        orderedAliases.addAll(defAliases);

        // After the displayed list is built, every default is appended here as well, only so that
        // checkedMap starts each known name at false.
        for (int i = 0; i < defaultNames.length; i++) {
            newScanedAliases.add(ResourceUtils.getString(defaultNames[i]));
        }

        List<String> prepare_ordered_saved_aliases = new ArrayList();
        Map<String, Boolean> checkedMap = new HashMap();
        prepare_ordered_saved_aliases.addAll(prepare_savedAliases);

        for (String item : newScanedAliases) {
            checkedMap.put(item, Boolean.valueOf(false));
        }

        aliasAdapter = new AliasListAdapter(this);
        // Multi-select is turned on only for the WPS flow.
        aliasAdapter.setMultiSelect(
                fromWps != null && !fromWps.trim().equals(""));

        if (!AppConfig.muzo2Style) {
            String customAlias = ResourceUtils.getString("adddevice_Custom___");
            orderedAliases.add(0, customAlias);
            checkedMap.put(customAlias, Boolean.valueOf(false));
        }

        DeviceItem currentDev = WAApplication.instance.selectedDevice;
        if (currentDev != null) {
            // The current name is checked even when it was left out of the list because it equals
            // the SSID or a default.
            checkedMap.put(currentDev.Name, Boolean.valueOf(true));
        }

        aliasAdapter.setAliases(orderedAliases);
        aliasAdapter.setCheckedMap(checkedMap);
        aliasAdapter.setSelectedItems(prepare_ordered_saved_aliases);
        aliasAdapter.setListener(nameListener);

        if (listView != null) {
            listView.setAdapter(aliasAdapter);
        }

        // Auto-scrolling happens only with more than 20 entries, and only when the current name
        // sits past index 7. For example, with 25 entries a name at index 10 scrolls into view,
        // while one at index 5 does not.
        if (currentDev != null && orderedAliases.size() > 20) {
            for (int i = 0; i < orderedAliases.size(); i++) {
                if (orderedAliases.get(i).equals(currentDev.Name)) {
                    if (i > 7) {
                        listView.setSelection(i);
                    }
                    break;
                }
            }
        }

        applyWindowTheme();
        // updateSaveButton reads fromOption, which onCreate sets before calling findViews.
        updateSaveButton();
    }

    /**
     * This checks two device lists. The UPnP list is compared case-sensitively and the slave-list
     * manager's list ignores case. A null name is never taken. An item whose Name is null throws
     * inside its try block and is skipped.
     */
    public boolean isNameTaken(String name) {
        if (name == null) {
            return false;
        }

        UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        List<DeviceItem> devices = deviceManager.getDeviceItems();

        DeviceItem[] sortedDevices = (DeviceItem[]) WASlaveListDeviceManager.getInstance()
                .getSortedDevices().toArray(new DeviceItem[0]);

        for (int i = 0; i < devices.size(); i++) {
            try {
                DeviceItem dev = devices.get(i);
                if (dev != null && dev.Name.length() > 0) {
                    if (name.equals(dev.Name)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < sortedDevices.length; i++) {
            try {
                DeviceItem dev2 = sortedDevices[i];
                if (dev2 != null && dev2.Name.length() > 0) {
                    // The WASlaveListDeviceManager list is matched case-insensitively, so "abc" conflicts with
                    // "ABC" here.
                    if (name.equalsIgnoreCase(dev2.Name)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    @Override
    public void finish() {
        // Every finish plays the push_right_out exit animation, including the back button and the
        // back key.
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    protected View getContentView() {
        // This returns null until findViews has run.
        return contentLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The muzo2 layout and the standard layout must both provide the view ids that findViews
        // and applyThemeColors use.
        int layoutRes = AppConfig.muzo2Style
                ? R.layout.act_rename_muzo2
                : R.layout.act_device_rename;

        setContentView(layoutRes);
        StatusBarUtils.setupStatusBar(this);

        // originalName is captured here, before any edit, so that later rollbacks restore the name
        // from when the screen opened.
        currentDevice = WAApplication.instance.selectedDevice;

        if (currentDevice != null) {
            originalName = currentDevice.Name;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // fromWPS takes priority. fromOption is read only when fromWPS is absent.
            if (intent.hasExtra("fromWPS")) {
                fromWps = intent.getStringExtra("fromWPS");
            } else if (intent.hasExtra("fromOption")) {
                fromOption = true;
            }
        }

        // The order matters. findViews assigns the views and resources that bindListeners and
        // initUi use. The stack push lets exitWithResult finish the activity through
        // ActivityStack.
        findViews();
        bindListeners();
        initUi();
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.e("MUZO-UI", "Alias Setting on destroy");

        // The 15 s timer is cancelled so that it cannot call completeRename after destruction.
        if (setNameTimer != null) {
            setNameTimer.cancel();
            setNameTimer = null;
        }

        defaultNames = null;
        aliasAdapter = null;

        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }

        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }

        if (deviceStore != null) {
            deviceStore = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the WPS flow the back key is consumed and does nothing, so the user must finish
            // naming. Otherwise the activity finishes and false is returned.
            if (fromWps != null && !fromWps.trim().equals("")) {
                return true;
            }

            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-reads the selected device on every resume, so the static field follows any
        // change made while the screen was paused.
        currentDevice = WAApplication.instance.selectedDevice;
        MainHandler.INSTANCE.log("Rename");
    }
}
