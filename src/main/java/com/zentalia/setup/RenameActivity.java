/*
 * Lets the user pick or type a new name for the device in WAApplication.instance.selectedDevice,
 * then writes it to the device and moves the setup flow on. initViews fills NameListAdapter with
 * candidate names and keeps its selection in step with nameEdit, and every submit path sends the
 * adapter's selected name. When AppConfig.iotMode and AppConfig.mqttSupported are both set,
 * submission goes through submitNoCloudRename and checkDeviceName, which asks the device for its
 * account login and, if logged in, checks the cloud list through CloudNameCheckCallback before
 * applyNewName; otherwise checkNameAndSubmit checks local devices with isNameTaken. applyNewName
 * sends the name, then continues with bindIotDevice or checkAlexaAndProceed, which call
 * proceedAfterRename to pick the next screen from the device project and config flags.
 */
package com.zentalia.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import callback.ResultCallback;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.alexa.AlexaActivity;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DataFragInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.NameValidator;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.autoenable.IotCloudTokenHelper;
import com.galsaza.view.iotaccountcontrol.utils.IotDeviceRegistrar;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RenameActivity extends LoadingActivity {

    private RelativeLayout headerLayout; // 头部容器：包含标题和按钮
    private RelativeLayout contentLayout; // 内容区域：列表 + 输入框
    private TextView titleView; // 页面标题文本
    private Button rightButton; // 顶部右侧按钮（iot模式）或箭头按钮
    private ListView nameListView; // 推荐名称 + 自定义名称列表
    private Button nextButton; // 下一步按钮
    private Button backButton; // 返回按钮（仅从选项进入时显示）
    private RelativeLayout rootLayout; // 主根布局容器
    EditText nameEdit; // 名称输入框
    private TextView tipsView; // 提示文本："自定义" / "NewDeviceList_Name"
    private TextView labelView; // 说明标签：选择或输入自定义名称
    private TextView hintView; // 推荐名称标签："推荐名称"
    private TextView infoLabelView; // 提示标签：不要用“灯/风扇”命名（仅 IOT）
    private ImageView clearIcon; // 清空输入的图标
    private RelativeLayout editLayout; // 输入框容器
    String[] recommendedNames; // 资源中的推荐名称列表

    /**
     * Profile passed into proceedAfterRename, which stores it; openAlexa hands it to
     * AlexaActivity.setProfileInfo before starting that screen. Only the onProfileLoaded path
     * supplies a non-null value.
     */
    private AlexaProfileInfo alexaProfile;
    /**
     * Cleared by checkDeviceName when the device has no DLNA service, or when its account query
     * fails or reports no login; applyNewName then skips bindIotDevice and goes straight to
     * proceedAfterRename. Nothing sets it back to true.
     */
    private boolean alexaAccountEnabled = true;
    /**
     * Once false, proceedAfterRename puts originalName back on the selected device item.
     */
    private boolean renameAllowed = true; // 设备拒绝改名时为 false
    /**
     * True while a changed name is being submitted. It keeps checkAlexaAndProceed from showing or
     * hiding the loading view in its setup, error and profile paths, and it gates the
     * bindIotDevice call after authorization succeeds.
     */
    private boolean nameConflictChecking = false;
    /**
     * Device name captured just before a changed name is submitted; used to restore the name when
     * renameAllowed turns false, and passed as oldDeviceName to IotDeviceRegistrar.
     */
    private String originalName = "";
    /**
     * Main-thread handler used to run finish() 200 ms after another screen has been started.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the candidate names and the current selection; both submit paths read the name to send
     * from getSelectedName().
     */
    NameListAdapter nameAdapter;
    /**
     * Set when the launching intent carries a "fromOption" extra of any value. It shows the back
     * button and changes both the right button text and the post-rename branch in applyNewName.
     */
    private boolean fromOption = false; // 从选项进入
    /**
     * Read from the "fromEZLink" boolean extra; in applyNewName it picks the AccountLoginActivity
     * fragment and is passed on to that screen.
     */
    private boolean fromEasylink = false;
    private boolean unusedFlag = false;
    private boolean spareFlag = false;
    /**
     * Guards the navigation part of proceedAfterRename: the first call sets it and later calls
     * return early. Nothing resets it, so one activity instance navigates from there at most once.
     */
    private boolean submitting = false;
    /**
     * Both flags are recorded from proceedAfterRename's arguments; openAlexa reads resultFromIot
     * to open AlexaActivity on its switch view.
     */
    private boolean resultFromCloud = false;
    private boolean resultFromIot = false;

    /**
     * Row view cache: NameListAdapter.getView creates one per inflated row and stores it in the
     * row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView nameText; // 列表项名称文本
        RadioButton radioButton; // 选择项的单选框
        RelativeLayout itemLayout; // 列表项容器
    }

    /**
     * Validates the name, then decides whether the cloud duplicate check is needed by asking the
     * device for its account login state. The byte check uses the platform default charset, UTF-8
     * on Android, so 11 three-byte characters (33 bytes) are rejected while 32 ASCII characters
     * pass. The blank check runs last, after the other two.
     */
    private void checkDeviceName(DeviceItem deviceItem, String name) {
        if (name.getBytes().length > 32) {
            String msg = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
            WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
            return;
        }
        if (NameValidator.containsInvalidChars(name)) {
            String msg = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
            WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
            return;
        }
        if (StringUtils.isBlank(name)) {
            WAApplication.instance.showDialogTip(RenameActivity.this, true, ResourceUtils.getString("adddevice_The_name_of_device_is_empty_"));
            return;
        }

        showLoading();
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        // Without a DLNA service the login cannot be queried, so the cloud check is skipped,
        // account binding is turned off and the name goes straight to applyNewName.
        if (null == service) {
            alexaAccountEnabled = false;
            Logger2.error("MUZO-UI", " checkCloudDeviceName  查询不到设备登录 ");
            applyNewName(deviceItem, name);
            return;
        }

        // Expects a map whose "Result" value is JSON with a "msg" field. A missing field or
        // unparsable JSON counts as "not login", and only an exact "login" leads to
        // checkCloudNameExists.
        service.getUserInfo("ALEXA", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                if (map != null && map.containsKey("Result")) {
                    String json = map.get("Result").toString();
                    Logger2.error("AMAZON-ALEXA", " getUserInfo  onSuccess: " + json);
                    AmazonLoginInfo amazonLoginInfo = new AmazonLoginInfo();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("msg")) {
                            amazonLoginInfo.msg = jsonObject.getString("msg");
                        } else {
                            amazonLoginInfo.msg = "not login";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        amazonLoginInfo.msg = "not login";
                    }

                    // 判断是否已登录
                    if ("login".equals(amazonLoginInfo.msg)) {
                        Logger2.error("MUZO-UI", " checkCloudDeviceName  已经登录，判断云端重复 ");
                        RenameActivity.this.checkCloudNameExists(deviceItem, name);
                    } else {
                        Logger2.error("MUZO-UI", " checkCloudDeviceName  未登录不考虑云端重复 ");
                        // onFailure is called directly, so a missing login and a failed query
                        // share one fallback: binding turned off and a local-only rename.
                        onFailure(new Exception("Not login"));
                    }
                } else {
                    // 没有返回结果时按失败处理
                    onFailure(new Exception("dlna service is null"));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger2.error("AMAZON-ALEXA", "getUserInfo  onFailure: " + (throwable != null ? throwable.getLocalizedMessage() : ""));
                RenameActivity.this.alexaAccountEnabled = false;
                RenameActivity.this.applyNewName(deviceItem, name);
            }
        });
    }

    /**
     * Fetches a cloud auth code for the device; the Boolean handed to onIotCheckResult tells
     * whether the account is logged in. The value stored in oldName is devStatus.uuid, which
     * CloudNameCheckCallback compares with each listed deviceUid.
     */
    private void checkCloudNameExists(DeviceItem deviceItem, final String name) {
        String oldName = deviceItem.devStatus.uuid;
        // 检查云端是否有重名设备
        IotCloudTokenHelper.INSTANCE.fetchAuthCode(deviceItem, b -> onIotCheckResult(oldName, name, deviceItem, b));
    }

    // 显示输入窗口
    private void showNameInputDialog() {
        // Shows the custom-name prompt opened from the first list row. Unlike checkDeviceName, it
        // tests for blank input first, then the 32-byte limit, then invalid characters.
        final InputDialog3 dialog = new InputDialog3(this, R.style.CustomDialog);
        dialog.setTitleText(ResourceUtils.getString("adddevice_Please_enter_name"));
        dialog.setMessageVisible(false);
        dialog.show();
        dialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String content) {
                if (StringUtils.isBlank(content)) {
                    WAApplication.instance.showDialogTip(RenameActivity.this, true, ResourceUtils.getString("adddevice_The_name_of_device_is_empty_"));
                    return;
                }
                if (content.getBytes().length > 32) {
                    String msg = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                    WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
                    return;
                }
                if (NameValidator.containsInvalidChars(content)) {
                    String msg = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                    WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
                    return;
                }

                // 插入到“自定义”项之后
                nameAdapter.addCustomName(content);
                // The new entry lands at index 1 and becomes the selection. nameEdit keeps its old
                // text, and the selection holds only until nameEdit changes again, because the
                // TextWatcher overwrites it on each edit.
                nameAdapter.setSelectedName(content);
                nameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }


        });
    }

    /**
     * Chooses where the flow goes after a rename. fromCloud is true after authorization or the IoT
     * update succeeded, and it decides which of two branch tables applies. Example outside IoT
     * mode: onProfileLoaded passes (true, false, profile); if the isMUZOHomeProject test fails and
     * isSupportChromeCast is false, openAlexa starts AlexaActivity without the switch extra and
     * with that profile.
     */
    private void proceedAfterRename(boolean fromCloud, boolean fromIot, AlexaProfileInfo alexaProfileInfo) {

        DeviceItem deviceItem = getCurrentDevice();

        // 因为没有权限, 所以不进行改名, 恢复本来的名字
        if (!renameAllowed && deviceItem != null) {
            deviceItem.Name = originalName;
        }

        // In IoT mode the settings event is posted and the screen closes before the submitting
        // guard, so this part runs on every call and the branch tables below are not reached.
        if (AppConfig.iotMode) {
            SettingOptionEventMessageItem settingOptionEventMessageItem = new SettingOptionEventMessageItem();
            EventBus.getDefault().post(settingOptionEventMessageItem);
            finish();
            return;
        } else {
            hideLoading();
        }

        if (submitting) {
            return;
        }
        submitting = true;
        resultFromCloud = fromCloud;
        resultFromIot = fromIot;
        alexaProfile = alexaProfileInfo;

        // Path without a cloud result. With AppConfig.newSetupFlow, AppConfig.chromecastSupported
        // and isWiiMNotMiniDevice all true, isMuzoAMPProject projects close and others open
        // calibration. Failing that, isWiiMNotMiniDevice alone leads to openChromecastEnable,
        // isSupportChromeCast with the config flag leads to openChromecastSetup, and anything else
        // finishes.
        if (!fromCloud) {
            if (AppConfig.newSetupFlow && AppConfig.chromecastSupported && DeviceProperty.isWiiMNotMiniDevice(deviceItem.project)) {
                if (DeviceProperty.isMuzoAMPProject(deviceItem.project)) {
                    finish();
                    return;
                } else {
                    openCalibration();
                    return;
                }
            } else if (deviceItem != null && DeviceProperty.isWiiMNotMiniDevice(deviceItem.project)) {
                openChromecastEnable();
            } else {
                if (deviceItem != null && DeviceProperty.isSupportChromeCast(deviceItem.project) && AppConfig.chromecastSupported) {
                    openChromecastSetup();
                } else {
                    finish();
                }
            }
        } else {
            // Cloud-result path: with the new flow, the config flag and a project passing
            // isMUZOHomeProject, isAudioProWiiM projects close and others go through openMuzoNext;
            // otherwise isSupportChromeCast with the config flag chooses openChromecastSetup over
            // openAlexa.
            if (AppConfig.newSetupFlow && AppConfig.chromecastSupported && DeviceProperty.isMUZOHomeProject(deviceItem.project)) {
                if (DeviceProperty.isAudioProWiiM(deviceItem.project)) {
                    finish();
                    return;
                } else {
                    openMuzoNext();
                    return;
                }
            } else {
                if (deviceItem != null && DeviceProperty.isSupportChromeCast(deviceItem.project) && AppConfig.chromecastSupported) {
                    openChromecastSetup();
                } else {
                    openAlexa();
                }
            }
        }
    }

    /**
     * Reads the app-wide selection on every call, so it reflects later changes to
     * WAApplication.instance.selectedDevice and may be null.
     */
    private DeviceItem getCurrentDevice() {
        return WAApplication.instance.selectedDevice;
    }

    /**
     * Starts the link-device screen with the "oobe_almost_done" loader and the selected device's
     * uuid, then finishes so back navigation does not return here.
     */
    private void openChromecastSetup() {
        Intent intent = new Intent(this, LinkDeviceAddActivity.class);
        intent.putExtra("LinkLoader", "oobe_almost_done");
        intent.putExtra("Device_UUID", WAApplication.instance.selectedDevice.uuid);
        startActivity(intent);
        finish();
    }

    /**
     * ContainerActivity picks its fragment from FRAGMENT_TAG; no device id is passed for
     * calibration.
     */
    private void openCalibration() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "CALIBRATION");
        startActivity(intent);
        finish();
    }

    private void openChromecastEnable() {
        DeviceItem item = getCurrentDevice();
        // Checks for a missing selection before reading the uuid, and also passes the default
        // DataFragInfo as the option source.
        String uuid = item != null ? item.uuid : "";
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Chromecast built in enable service");
        intent.putExtra("Device_UUID", uuid);
        intent.putExtra("Opt_Source", DataFragInfo.Companion.getDefault());
        startActivity(intent);
        finish();
    }

    /**
     * Finishes when no device is selected; AMP projects go to openChromecastSetup and all others
     * go to calibration.
     */
    private void openMuzoNext() {
        DeviceItem item = getCurrentDevice();
        if (item == null) {
            finish();
            return;
        }
        if (DeviceProperty.isMuzoAMPProject(item.project)) {
            openChromecastSetup();
        } else {
            openCalibration();
        }
    }

    /**
     * Hides the soft keyboard using nameEdit's window token; does nothing when the edit field or
     * the input service is missing.
     */
    private void hideKeyboard() {
        if (nameEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Must run after initViews: applyThemeColors styles the views found there, and its null checks
     * skip any view still unset.
     */
    private void refreshTheme() {
        applyThemeColors();
    }

    /**
     * Finds the views, fills the name list and wires up the listeners. Each view is null-checked
     * before use, so a layout lacking one simply leaves that view unset.
     */
    public void initViews() {
        DeviceItem device = getCurrentDevice();
        // Without a selected device nothing is bound; the view fields and nameAdapter stay null.
        if (device == null) {
            return;
        }
        // 查找并赋值控件ID
        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        rootLayout = (RelativeLayout) findViewById(R.id.vroot);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (Button) findViewById(R.id.img_more);
        nameListView = (ListView) findViewById(R.id.list_names);
        nextButton = (Button) findViewById(R.id.btn_next);
        backButton = (Button) findViewById(R.id.img_back);
        nameEdit = (EditText) findViewById(R.id.vedit1);
        tipsView = (TextView) findViewById(R.id.vtxt_tips);
        hintView = (TextView) findViewById(R.id.vtxt22);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        labelView = (TextView) findViewById(R.id.vtxt_label);
        editLayout = (RelativeLayout) findViewById(R.id.vedit_rv);

        // 设置提示文本
        if (tipsView != null) {
            if (AppConfig.iotMode) {
                tipsView.setText(ResourceUtils.getString("adddevice_Custom___"));
            } else {
                tipsView.setText(ResourceUtils.getString("NewDeviceList_Name"));
            }
        }

        if (hintView != null) {
            hintView.setText(ResourceUtils.toTitleCase(ResourceUtils.getString("newadddevice_Recommended_name_")));
        }
        if (labelView != null) {
            labelView.setTypeface(Typeface.DEFAULT_BOLD);
            labelView.setTextColor(ThemeColors.titleTextColor);
            labelView.setSingleLine(false);
            labelView.setText(ResourceUtils.getString("NewDeviceList_Select_or_enter_a_custom_name_for_your_device"));
        }
        // Tints the edit container background with the title colour at alpha factor 0.04.
        if (editLayout != null && editLayout.getBackground() != null) {
            float alpha = 0.04f;
            editLayout.getBackground().setTint(ResourceUtils.withAlpha(alpha, ThemeColors.titleTextColor));
        }

        // 设置返回按钮可见性和图标（仅在从选项进入时显示）
        if (fromOption && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_arrow_l)), ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.borderColor));
            backButton.setText("");
            if (null != drawable) {
                backButton.setBackground(drawable);
            }
        }

        // IOT 模式下显示命名提示
        if (AppConfig.iotMode) {
            infoLabelView = (TextView) findViewById(R.id.vtxt_info_lable);
            if (infoLabelView != null) {
                infoLabelView.setVisibility(View.VISIBLE);
                infoLabelView.setText(ResourceUtils.getString("Don't rename the device with the words \"Light\" and \"Fan\", as this may invalidate the voice control commands"));
            }
        }

        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("NewDeviceList_Rename_It"));
            LPFontUtils instance = LPFontUtils.getInstance();
            TextView textView = titleView;
            instance.applyTextStyle(textView, LPFontUtils.LP_Enum_Text_Type.Text_Title);
        }
        // Builds the list in this order: the custom-entry row (left out when AppConfig.muzoTheme
        // is set); device.Name when it differs from ssidName and is not a resolved recommended
        // name; ssidName when present; then each entry of the recommended-name array. Example:
        // Name "Kitchen", ssidName "Speaker" and entries r1, r2 give [custom, "Kitchen",
        // "Speaker", r1, r2].
        if (nameListView != null) {
            List<String> list = new ArrayList<>();
            // Muzo 主题在列表中默认不包含“自定义”项
            if (!AppConfig.muzoTheme) {
                list.add(ResourceUtils.getString("adddevice_Custom___"));
            }
            recommendedNames = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");
            String virtualName = device.Name;
            String actualName = device.ssidName;
            String virtualAlias = device.getSpeakerName();
            if (!TextUtils.equals(actualName, virtualName) && !TextUtils.isEmpty(virtualName)) {
                boolean isRecommended = false;
                for (int i = 0; i < recommendedNames.length; i++) {
                    if (virtualName.equals(ResourceUtils.getString(recommendedNames[i]))) {
                        isRecommended = true;
                        break;
                    }
                }
                if (!isRecommended) {
                    list.add(virtualName);
                }
            }
            if (!TextUtils.isEmpty(actualName)) {
                list.add(actualName);
            }
            for (int i = 0; recommendedNames != null && i < recommendedNames.length; i++) {
                list.add(recommendedNames[i]);
            }
            nameAdapter = new NameListAdapter(list);
            // The selection starts from getSpeakerName(), the same text prefilled into nameEdit,
            // so the highlighted row and the field agree.
            nameAdapter.setSelectedName(virtualAlias);
            if (nameEdit != null) {
                nameEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_name"));
                // 预填当前设备名
                nameEdit.setText(virtualAlias);
            }
            nameListView.setAdapter(nameAdapter);
            // Scrolls only in lists longer than five entries, and only when device.Name sits past
            // index 7. Example: with ten entries and the name at index 8, the list jumps there;
            // with the name at index 6, it stays at the top.
            boolean bOver5 = list.size() > 5;
            if (bOver5) {
                for (int i = 0; i < list.size(); i++) {
                    String str = list.get(i);
                    if (str.equals(device.Name)) {
                        if (i > 7) {
                            nameListView.setSelection(i);
                        }
                        break;
                    }
                }
            }
            nameListView.setOnItemClickListener((av, v, index, id) -> onNameItemClick(av, v, index, id));
        }

        // 绑定按钮事件
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackClick(v));
        }
        if (rightButton != null) {
            // The right button goes through onNextClick, which validates nameEdit's text first;
            // the next button goes through onConfirmClick, which submits without those checks.
            rightButton.setOnClickListener(v -> onNextClick(v));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> onConfirmClick(v));
        }
        if (nameEdit != null) {
            // Every edit makes the whole field text the adapter's selection, so typing a name
            // selects it for submission, and a row is highlighted only when its text matches
            // exactly. SelectNameRunnable's setText also passes through here.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (nameAdapter != null) {
                        nameAdapter.setSelectedName(nameEdit.getText().toString());
                        nameAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (clearIcon != null) {
            // Clearing the field also clears the selection through the TextWatcher; the keyboard
            // is then forced open for new input.
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameEdit != null) {
                        nameEdit.setText("");
                        nameEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });
        }
    }

	/**
	 * List adapter over the candidate names. A row is marked when its text equals selectedName, so
	 * several identical entries are all marked together.
	 */
	class NameListAdapter extends BaseAdapter {

        private List names = new ArrayList();
        Drawable checkIcon = null;
        private String selectedName = "";

        /**
         * A null list keeps the empty list. The check icon is tinted with the highlight colour,
         * using a drawable chosen by theme.
         */
        public NameListAdapter(List nameList) {
            if (nameList != null) {
                names = nameList;
            }
            // Muzo 主题使用专用的选中对勾图标，白牌使用全局选择图标
            if (AppConfig.muzoTheme) {
                checkIcon = ResourceUtils.loadTintedDrawable("rename_select_checked", ThemeColors.highlightColor);
            } else {
                checkIcon = ResourceUtils.loadTintedDrawable("global_choice_an", ThemeColors.highlightColor);
            }
        }

		// 插入到“自定义”项之后
		public void addCustomName(String name)
		{
			// Each call inserts at index 1, pushing earlier custom names down: adding "A" then "B"
			// gives [custom, "B", "A", ...]. Duplicates are not filtered.
			if(names == null){
				names = new ArrayList();
				names.add(name);
			}else{
				names.add(1, name);
			}
		}

		public String getSelectedName() {
			return selectedName;
		}

		/**
		 * Does not redraw by itself; callers follow it with notifyDataSetChanged or set the
		 * adapter afterwards.
		 */
		public void setSelectedName(String selectedName) {
			this.selectedName = selectedName;
		}

		@Override
		public int getCount() {
			return names != null ? names.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return names != null ? names.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; clicks are handled by position, so the id is ignored.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call, but it is replaced by the row's tag when a
            // view is recycled.
            RenameActivity.ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				int layoutRes = AppConfig.muzoTheme ? R.layout.item_add_alias_new_muzo2 : R.layout.item_add_alias_new;
				convertView = LayoutInflater.from(RenameActivity.this).inflate(layoutRes, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.vdevalias);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
				convertView.setTag(holder);
			} else {
                holder = (RenameActivity.ViewHolder) convertView.getTag();
			}

			// 设置单选按钮图标
			if (checkIcon != null && holder.radioButton != null) {
				holder.radioButton.setButtonDrawable(checkIcon);
			}
			// A recycled row may still show an earlier mark, so the radio button is hidden and the
			// typeface is set on every bind before the match test.
			if (holder.radioButton != null) {
				holder.radioButton.setVisibility(View.INVISIBLE);
			}

			String name = (String) names.get(position);

			holder.nameText.setText(name);
			holder.nameText.setTextColor(ThemeColors.titleTextColor);
			LPFontUtils.getInstance().applyTextStyle(holder.nameText, LPFontUtils.LP_Enum_Text_Type.Text_Tab);
			if (name.equals(selectedName)) {
				if (holder.radioButton != null) {
					holder.radioButton.setVisibility(View.VISIBLE);
				}
				holder.nameText.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				holder.nameText.setTypeface(Typeface.DEFAULT);
			}
			return convertView;
		}
	}

    /**
     * Row 0 is the custom-entry row unless AppConfig.muzoTheme is set, in which case it holds a
     * real name. Other taps are applied through SelectNameRunnable; from a click, runOnUiThread
     * runs it at once because this is already the main thread.
     */
    private void onNameItemClick(AdapterView av, View v, int index, long id) {
        if (index == 0 && !AppConfig.muzoTheme) {
            showNameInputDialog();
        } else {
            runOnUiThread(new SelectNameRunnable(this, index));
        }
    }

    /**
     * The back button closes the screen without saving anything.
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Validates the trimmed field text, then submits the adapter's selected name. The trimmed copy
     * is used only for these checks, and without nameEdit the checks are skipped.
     */
    private void onNextClick(View v) {
        if (nameEdit != null) {
            String editingName = nameEdit.getText().toString().trim();
            byte[] bytes = editingName.getBytes();
            if (TextUtils.isEmpty(editingName)) {
                // Empty text opens a hint dialog whose buttons only dismiss it.
                EnterNameDialog dialog = new EnterNameDialog(this);
                dialog.setTitleText(ResourceUtils.getString("adddevice_Hint"));
                dialog.setButtonTexts(ResourceUtils.getString("devicelist_Confirm"), ResourceUtils.getString("devicelist_Cancel"));
                dialog.setOnButtonClickListener(new DialogDismissListener(this, dialog));
                dialog.show();
                return;
            }
            if (bytes.length > 32) {
                String msg = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
                WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
                return;
            }
            if (NameValidator.containsInvalidChars(editingName)) {
                String msg = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
                return;
            }
        }
        hideKeyboard();
        // Same dispatch as onConfirmClick. On the local path the tapped button is disabled;
        // checkNameAndSubmit re-enables the right and next buttons only when the name is taken.
        if (AppConfig.iotMode && AppConfig.mqttSupported) {
            submitNoCloudRename();
        } else {
            v.setEnabled(false);
            checkNameAndSubmit();
        }
    }

    /**
     * Submits without checking nameEdit here; checkDeviceName or applyNewName validate the
     * selected name later.
     */
    private void onConfirmClick(View v) {
        if (AppConfig.iotMode && AppConfig.mqttSupported) {
            submitNoCloudRename();
        } else {
            v.setEnabled(false);
            checkNameAndSubmit();
        }
    }

    /**
     * resultFromIot opens AlexaActivity on its switch view. The profile is handed over through a
     * static setter before the start, and finish() is delayed 200 ms.
     */
    private void openAlexa() {
        Intent intent = new Intent(this, AlexaActivity.class);
        if (resultFromIot) {
            intent.putExtra("ZENTALIA_ALEXA_VIEW", "ZENTALIA_ALEXA_SWITCH");
        }
        AlexaActivity.setProfileInfo(alexaProfile);
        startActivity(intent);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    /**
     * Validates the name, sends it to the device, then picks the follow-up step. A master, or a
     * slave while the app has network, is renamed directly through
     * DeviceGroupActions.setDeviceName; a slave with no network is renamed through its master,
     * looked up by deviceItem.Router. A reply body of "operation not allowed", in any letter case,
     * sets renameAllowed to false.
     */
    final void applyNewName(final DeviceItem deviceItem, String newName ) {
        if (newName.getBytes().length > 32) {
            String msg = ResourceUtils.getString("adddevice_The_length_of_name_is_too_long");
            WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
            return;
        }
        if (NameValidator.containsInvalidChars(newName)) {
            String msg = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
            WAApplication.instance.showDialogTip(RenameActivity.this, true, msg);
            hideLoading();
            return;
        }
        if (deviceItem != null && !TextUtils.isEmpty(newName)) {
            // 主机
            if ("master".equals(deviceItem.pendSlave) || ("slave".equals(deviceItem.pendSlave) && !WAApplication.instance.isNoNetwork)) {
                showLoading();
                DeviceGroupActions.setDeviceName(deviceItem, newName, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        if (body != null && body instanceof ApiResponse) {
                            ApiResponse result = (ApiResponse) body;
                            Logger2.info("MUZO-UI", "set master name success body:" + result.body);
                            if (TextUtils.equals(result.body.toLowerCase(), "operation not allowed")) {
                                renameAllowed = false;
                                WAApplication.instance.showDialogTip(RenameActivity.this, true, ResourceUtils.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app"));
                                hideLoading();
                                return;
                            }
                        }
                        deviceItem.Name = newName;
                        // With AppConfig.iotLoginFlow and a device reporting mqtt_support "1", the
                        // flow leaves here. When fromEasylink is set it opens the account login on
                        // "BEFORE LOGIN"; from options it closes, posting the settings event in
                        // IoT mode; otherwise it opens the account login on the other fragment
                        // tag. Each new screen is followed by finish() after 200 ms.
                        if (AppConfig.iotLoginFlow) {
                            hideLoading();
                            if (AppConfig.mqttSupported && TextUtils.equals(deviceItem.devStatus.mqtt_support, "1")) {
                                if (fromEasylink) {
                                    Intent intent2 = new Intent(RenameActivity.this, AccountLoginActivity.class);
                                    intent2.putExtra("IOT_CURRENT_DEVICE", deviceItem);
                                    intent2.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                    intent2.putExtra("iot from easylink", fromEasylink);
                                    startActivity(intent2);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 200);
                                } else if (fromOption) {
                                    if (AppConfig.iotMode) {
                                        SettingOptionEventMessageItem settingOptionEventMessageItem = new SettingOptionEventMessageItem();
                                        EventBus.getDefault().post(settingOptionEventMessageItem);
                                    }
                                    finish();
                                } else {
                                    Intent intent2 = new Intent(RenameActivity.this, AccountLoginActivity.class);
                                    intent2.putExtra("IOT_CURRENT_DEVICE", deviceItem);
                                    intent2.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                                    intent2.putExtra("iot from easylink", fromEasylink);
                                    startActivity(intent2);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                        hideLoading();

                    }
                });
            } else if ("slave".equals(deviceItem.pendSlave)) {
                // Both the slave entry and its master must be known; otherwise no request is sent,
                // though the name is still set locally below.
                DeviceItem item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceItem.uuid);
                DeviceItem masterItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.Router);
                if (item != null && masterItem != null) {
                    showLoading();
                    DeviceGroupActions.setSlaveDeviceName(masterItem, item, newName, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object body) {
                            hideLoading();
                            if (body != null && body instanceof ApiResponse) {
                                ApiResponse result = (ApiResponse) body;
                                Logger2.info("MUZO-UI", "set slave name success body:" + result.body);
                                if (TextUtils.equals(result.body.toLowerCase(), "operation not allowed")) {
                                    renameAllowed = false;
                                    WAApplication.instance.showDialogTip(RenameActivity.this, true, ResourceUtils.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app"));
                                    hideLoading();
                                    return;
                                }
                            }
                            deviceItem.Name = newName;
                        }

                        @Override
                        public void onError(Exception e) {
                            hideLoading();
                        }
                    });
                }
            }
        }

        // Runs right after any request above is sent, without waiting for its callback: the local
        // name is set and the next step starts. In IoT mode with MQTT support, alexaAccountEnabled
        // chooses between cloud binding and going straight to proceedAfterRename; otherwise
        // checkAlexaAndProceed runs.
        deviceItem.Name = newName;
        if (AppConfig.iotMode && AppConfig.mqttSupported) {
            Logger2.info("MUZO-UI", "checkcloudname: alexaAccountEnable=" + alexaAccountEnabled);
            if (alexaAccountEnabled) {
                bindIotDevice(deviceItem);
            } else {
                proceedAfterRename(false, false, null);
            }
        } else {
            checkAlexaAndProceed(deviceItem);
        }
    }

    /**
     * Local submit path. A name already used by another device shows a tip and re-enables both
     * buttons so the user can retry; an unchanged or empty selection skips the device write and
     * goes directly to checkAlexaAndProceed with nameConflictChecking cleared.
     */
    private void checkNameAndSubmit() {
        DeviceItem device = getCurrentDevice();
        if (isNameTaken(nameAdapter.getSelectedName())) {
            WAApplication.instance.showDialogTip(RenameActivity.this, true, ResourceUtils.getString("adddevice_Name_exists"));
            if (rightButton != null) {
                rightButton.setEnabled(true);
            }
            if (nextButton != null) {
                nextButton.setEnabled(true);
            }
            return;
        }
        if (device != null && nameAdapter != null && !TextUtils.isEmpty(nameAdapter.getSelectedName())) {
            if (!nameAdapter.getSelectedName().equals(device.Name)) {
                // originalName is recorded before applyNewName so that proceedAfterRename can
                // restore it if the device refuses.
                nameConflictChecking = true;
                originalName = device.Name;
                applyNewName(device, nameAdapter.getSelectedName());
                return;
            }
        }
        nameConflictChecking = false;
        checkAlexaAndProceed(device);
    }

    /**
     * IoT/MQTT submit path. Both branches call checkDeviceName, so even an unchanged name goes
     * through the login query and the cloud check; they differ only in nameConflictChecking and in
     * recording originalName. Example: keeping the current name leaves originalName at its earlier
     * value, which starts empty.
     */
    private void submitNoCloudRename() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null && nameAdapter != null && !TextUtils.isEmpty(nameAdapter.getSelectedName())) {
            if (!nameAdapter.getSelectedName().equals(deviceItem.Name)) {
                nameConflictChecking = true;
                originalName = deviceItem.Name;
                Logger2.error("MUZO-UI", " setNoCloudRepeatName  有改名 ");
                checkDeviceName(deviceItem, nameAdapter.getSelectedName());
                return;
            }
        }
        nameConflictChecking = false;
        Logger2.error("MUZO-UI", " setNoCloudRepeatName  没有改名 ");
        checkDeviceName(deviceItem, nameAdapter.getSelectedName());
    }

    /**
     * Registers the device with the IoT cloud, passing originalName as the old name, and on
     * success updates it through updateIotDevice. A registration failure shows a tip and still
     * continues with proceedAfterRename(false, false, null); outside IoT mode the flow continues
     * directly.
     */
    private void bindIotDevice(DeviceItem deviceItem) {
        if (AppConfig.iotMode) {
            IOTRegistDeviceParam registDeviceParam = new IOTRegistDeviceParam();
            registDeviceParam.deviceItem = deviceItem;
            registDeviceParam.bShowDlg = true;
            registDeviceParam.cxt = this;
            registDeviceParam.oldDeviceName = originalName;

            IotDeviceRegistrar.registerDevice(registDeviceParam, new IotDeviceRegistrar.RegisterCallback() {
                @Override
                public void onSuccess() {
                    updateIotDevice(registDeviceParam);
                }

                @Override
                public void onFailure() {
                    Logger2.info("MUZO-UI", "checkcloudname: iotDefaultBind fail");
                    hideLoading();
                    WAApplication.instance.showDialogTip(RenameActivity.this, true, "fail");
                    proceedAfterRename(false, false, null);
                }
            });
        } else {
            proceedAfterRename(false, false, null);
        }
    }

    /**
     * Updates the cloud record, then reports a skill event with the stored access token. Only when
     * both succeed does the flow continue, as proceedAfterRename(true, true, null); either failure
     * hides loading, shows a tip and leaves the user on this screen.
     */
    private void updateIotDevice(IOTRegistDeviceParam paramUpdate) {
        IotDeviceRegistrar.updateDevice(paramUpdate, true, new IotDeviceRegistrar.RegisterCallback() {
            @Override
            public void onSuccess() {
                IotAccountService.Companion.getInstance().reportSkillEvent(IOTLocalPreference.Companion.getAccessToken(), new HttpApiBase.ResultCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        hideLoading();
                        ApiResponse result = (ApiResponse) body;
                        proceedAfterRename(true, true, null);
                        Logger2.error("IOT_SERVICE", " iotDiscoverReoprtEvent, result: " + result.body);
                    }

                    @Override
                    public void onError(Exception error) {
                        Logger2.info("MUZO-UI", "iotDiscoverReoprtEvent:  fail" + error);
                        hideLoading();
                        WAApplication.instance.showDialogTip(RenameActivity.this, true, "fail");
                    }
                });
            }

            @Override
            public void onFailure() {
                Logger2.info("MUZO-UI", "iotUpdateDevice:  fail");
                hideLoading();
                WAApplication.instance.showDialogTip(RenameActivity.this, true, "fail");
            }
        });
    }

    /**
     * Devices without devStatus or without isSupportAmazonAlexa() skip authorization and continue
     * with proceedAfterRename(false, false, null). Otherwise authorize reports one of four
     * outcomes: success and a loaded profile both continue with fromCloud true, an error continues
     * with fromCloud false, and a cancel does nothing.
     */
    private void checkAlexaAndProceed(DeviceItem deviceItem) {
        // 检测 Alexa 服务
        if (deviceItem == null || deviceItem.devStatus == null || !deviceItem.devStatus.isSupportAmazonAlexa()) {
            proceedAfterRename(false, false, null);
            return;
        }

        // onSuccess hides loading regardless of nameConflictChecking; the other callbacks follow
        // the flag.
        if (!nameConflictChecking) {
            showLoading();
        }

        AlexaAccountService.authorize(deviceItem, new AlexaAccountCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                proceedAfterRename(true, true, null);
                // This bind starts only after proceedAfterRename has already picked the next
                // screen, and only for MQTT-capable devices during a rename.
                if (AppConfig.mqttSupported && TextUtils.equals(deviceItem.devStatus.mqtt_support, "1") && nameConflictChecking) {
                    bindIotDevice(deviceItem);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!nameConflictChecking) {
                    hideLoading();
                }
                proceedAfterRename(false, false, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profile) {
                if (!nameConflictChecking) {
                    hideLoading();
                }
                proceedAfterRename(true, false, profile);
            }
        });
    }

    /**
     * Hands contentLayout to LoadingActivity; it is null if initViews returned early.
     */
    @Override
    protected View getContentView() {
        return contentLayout;
    }

    /**
     * Only logs the request code; no result is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.error("MUZO-UI", "activity result: " + requestCode);
    }

    /**
     * The layout must be set before initViews looks up views, and the intent flags must be read
     * before it too, since initViews uses fromOption for the back button. fromOption depends only
     * on the extra being present, so a false value still counts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = AppConfig.muzoTheme ? R.layout.activity_rename_muzo2 : R.layout.activity_rename;
        setContentView(layout);
        StatusBarUtils.setupStatusBar(this);
        Intent intent = getIntent();
        fromEasylink = intent.getBooleanExtra("fromEZLink", false);
        if (intent.hasExtra("fromOption")) {
            fromOption = true;
        }
        initViews();
        refreshTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status-bar padding on each resume, in addition to the call in
        // applyThemeColors.
        StatusBarUtils.setStatusBarPadding(rootLayout, true);
    }

    /**
     * Continuation of fetchAuthCode in checkCloudNameExists. When logged in, the cloud device list
     * is fetched and CloudNameCheckCallback finishes the check; otherwise loading is hidden, a
     * failure tip is shown and the name is not applied.
     */
    private Unit onIotCheckResult(String deviceUuid, String name, DeviceItem deviceItem, Boolean logined) {
        if (logined) {
            IotAccountService.Companion.getInstance().getDeviceList(new CloudNameCheckCallback(this, deviceUuid, name, deviceItem));
        } else {
            hideLoading();
            WAApplication.instance.showDialogTip(RenameActivity.this, true, "fail");
        }
        return null;
    }

    /**
     * Colours the views found in initViews. In IoT mode the right button is a text button reading
     * Finish or Next depending on fromOption; otherwise it becomes a tinted arrow icon.
     * AppConfig.useColorBackground picks either a flat panel colour or the launch image for the
     * root background.
     */
    private void applyThemeColors() {
        StatusBarUtils.setStatusBarPadding(rootLayout, true);
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.toolbarColor);
            StatusBarUtils.setStatusBarColor(this, true, ThemeColors.toolbarColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.tabTextColor);
        }
        if (rightButton != null) {
            rightButton.setTextColor(ThemeColors.buttonTextColor);
            if (AppConfig.iotMode) {
                rightButton.setBackground(null);
                if (fromOption) {
                    rightButton.setText(ResourceUtils.getString("adddevice_Finish"));
                } else {
                    rightButton.setText(ResourceUtils.getString("adddevice_Next"));
                }
            } else {
                Drawable d = ResourceUtils.tintDrawable(ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_arrow_r)), ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.borderColor));
                rightButton.setText("");
                if (null != d) {
                    rightButton.setBackground(d);
                }
            }
        }
        Drawable bd = AppConfig.useColorBackground ? new ColorDrawable(ThemeColors.panelColor) : WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        if (bd != null && rootLayout != null) {
            rootLayout.setBackground(bd);
        }
        if (AppConfig.iotMode && infoLabelView != null) {
            infoLabelView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
        }

        // The remaining styling applies only with AppConfig.muzoTheme. The secondary labels share
        // the 0.55 alpha factor, the edit background tint gets alpha 0, and the next button gets
        // the progress and seek-bar colour state list.
        if (AppConfig.muzoTheme) {
            if (nextButton != null) {
                nextButton.setText(ResourceUtils.getString("adddevice_Next"));
            }

            if (nameEdit != null) {
                nameEdit.getBackground().setTint(ResourceUtils.withAlpha(0.00f, ThemeColors.accentTintColor));
                nameEdit.setTextColor(ThemeColors.titleTextColor);
                nameEdit.setHintTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
            }

            if (tipsView != null) {
                tipsView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
            }

            if (hintView != null) {
                hintView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
            }

            if (clearIcon != null) {
                Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.rename_ed_clear_icon);
                drawable = ResourceUtils.applyTint(WAApplication.instance, drawable, ThemeColors.subtextColor);
                clearIcon.setImageDrawable(drawable);
            }

            if (nameListView != null) {
                if (AppConfig.muzoTheme) {
                    nameListView.setBackgroundColor(0x00000000);
                } else {
                    nameListView.setBackgroundColor(ResourceUtils.withAlpha(0.8f, ThemeColors.panelColor));
                }
            }

            ColorStateList tintStateList = ResourceUtils.createStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
            Drawable buttonBackgroundDrawable = ResourceUtils.mutateDrawable(getResources().getDrawable(R.drawable.btn_background));
            if (tintStateList != null) {
                buttonBackgroundDrawable = ResourceUtils.tintDrawable(buttonBackgroundDrawable, tintStateList);
            }
            if (buttonBackgroundDrawable != null && nextButton != null) {
                nextButton.setBackground(buttonBackgroundDrawable);
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }
    }

    /**
     * Returns whether another device already uses the name. The main device list is searched first
     * with case-sensitive equals, and its first match decides: the name is taken unless that match
     * is the current device, and is always taken if no device is selected. Otherwise the slave
     * list is searched case-insensitively, without excluding the current device. Items whose name
     * read throws are skipped.
     */
    public boolean isNameTaken(String name) {
        if (name == null) {
            return false;
        }
        List<DeviceItem> listItems = UpnpDeviceManager.getInstance().getDeviceItems();
        DeviceItem[] currentItems = (DeviceItem[]) WASlaveListDeviceManager.getInstance().getDeviceValues().toArray(new DeviceItem[0]);
        DeviceItem current = getCurrentDevice();
        boolean beContain = false;
        // Example: the current device is "Kitchen" with uuid A, and no other device shares that
        // name. Choosing "Kitchen" matches A itself and returns false. Choosing "kitchen" passes
        // the case-sensitive search and is taken only if some slave name equals it ignoring case.
        for (int i = 0; i < listItems.size(); i++) {
            try {
                DeviceItem device = listItems.get(i);
                if (device == null || device.Name.length() <= 0) {
                    continue;
                }
                if (name.equals(device.Name)) {
                    return current == null || !current.uuid.equals(device.uuid);
                }
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < currentItems.length; i++) {
            try {
                DeviceItem device = currentItems[i];
                if (device == null || device.Name.length() <= 0) {
                    continue;
                }
                if (name.equalsIgnoreCase(device.Name)) {
                    beContain = true;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return beContain;
    }

    /**
     * Reports every key as unhandled without calling super.onKeyDown, so the Activity's default
     * key handling is not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
