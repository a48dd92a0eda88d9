/*
 * Registers a local device with the user's IoT cloud account, or refreshes an existing
 * registration, and then hands the issued credentials back to the device. registerDevice and
 * updateDevice first make sure an access token is stored, getting one through IotCloudTokenHelper
 * or by opening AccountLoginActivity. fetchPdaDevice then gathers the device's endpoint
 * description, either from the device over UPnP or, when AppConfig.useNewFlow is set, from the
 * cloud through fetchProjectId and fetchSkillsByProject. submitDeviceInfo parses that description,
 * rewrites endpoint friendly names, and either updates the cloud entry or adds the device. A
 * successful add continues in pushDeviceCredentials, which sends the certificate, key and user
 * tokens to the device and leaves the final outcome to PdaCfgCallback, with which the static
 * disposables set is shared.
 */
package com.galsaza.view.iotaccountcontrol.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.action.DeviceCache;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.iotaccountcontrol.IotRegisterRequest;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.JsonUtils;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.autoenable.IotCloudTokenHelper;
import com.galsaza.view.iotaccountcontrol.model.callback.AddDeviceCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPidByAppid;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import config.AppConfig;
import logging.Logger2;
import p9.ThreadUtils2;
import callback.ResultCallback;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.action.ActionArgumentValue;

/**
 * Abstract, with only static members, so it serves as a namespace for the registration flow rather
 * than as an object with state of its own.
 */
public abstract class IotDeviceRegistrar {
    /**
     * Reports the outcome of one registration run. Every call site checks the callback for null
     * first, so callers may pass null.
     */
    public interface RegisterCallback {
        void onSuccess();
        void onFailure();
    }

    private static final String LOG_TAG = "IOT_SERVICE";

    /**
     * Shared with PdaCfgCallback. It holds the add-device result subscriptions and the
     * login-status wait. Because the set is static, a clear() from PdaCfgCallback cancels every
     * pending subscription, including those of other registrations still in progress.
     */
    static CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Entry point for first-time registration. It always passes showDlg=false, directly or through
     * handleLoginResult, so submitDeviceInfo takes the add path and not the update path. With a
     * stored access token it goes straight to fetchPdaDevice; otherwise it obtains a token first.
     */
    public static void registerDevice(IOTRegistDeviceParam param, RegisterCallback callback) {
        // A null device fails at once, before the log line below, which would dereference it.
        if (param.deviceItem == null) {
            if (null != callback)
                callback.onFailure();
            return;
        }
        Logger2.logInfo(LOG_TAG, "iot register device: " + param.deviceItem.ssidName);

        // A non-empty stored token means the user is already signed in, so no login step is
        // needed.
        if (!TextUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
            fetchPdaDevice(param, false, callback);
            return;
        }

        // New flow: fetch an auth code for this device. handleLoginResult continues the
        // registration when the fetch reports success.
        if (AppConfig.useNewFlow) {
            IotCloudTokenHelper.INSTANCE.fetchAuthCode(param.deviceItem, (success) ->
                    handleLoginResult(param, callback, success));
        } else {
            // Old flow: open the sign-in screen with this device attached. Registration does not
            // continue here, so the caller is told it failed even though the login UI is now
            // showing.
            Intent intent = new Intent(param.cxt, AccountLoginActivity.class);
            intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
            intent.putExtra("FRAGMENT_TAG", "SIGN IN");
            intent.putExtra("IOT_CURRENT_DEVICE", param.deviceItem);
            param.cxt.startActivity(intent);
            if (null != callback)
                callback.onFailure();
        }
    }

    /**
     * Works like registerDevice but forwards showDlg. true makes submitDeviceInfo refresh the
     * existing cloud entry; false adds the device again. Without a token it either fetches an auth
     * code (new flow) or may open sign-in (old flow), and in the old flow it reports failure
     * either way.
     */
    public static void updateDevice(IOTRegistDeviceParam param, boolean showDlg, RegisterCallback callback) {
        if (param.deviceItem == null) {
            if (null != callback)
                callback.onFailure();
            return;
        }
        Logger2.logInfo(LOG_TAG, "iot update device: " + param.deviceItem.ssidName);

        String accessToken = IOTLocalPreference.Companion.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            Logger2.logInfo(LOG_TAG, "iot update device get Access token empty.");
            if (AppConfig.useNewFlow) {
                if (param.deviceItem != null) {
                    // A device whose firmware release string is on or before a fixed cutoff is not
                    // offered the auth-code flow and fails right away.
                    String version = param.deviceItem.devStatus.release;
                    if (DateFormatUtils.isDateOnOrBefore(version, "20201028")) {
                        if (null != callback)
                            callback.onFailure();
                        return;
                    }
                }
                // The lambda returns null as its Unit result for the Kotlin function type. On
                // success it keeps the caller's showDlg, unlike registerDevice.
                IotCloudTokenHelper.INSTANCE.fetchAuthCode(param.deviceItem, (success) -> {
                    if (success) {
                        fetchPdaDevice(param, showDlg, callback);
                    } else if (null != callback)
                        callback.onFailure();
                    return null;
                });
                return;
            } else {
                // The old flow opens sign-in only when MQTT is enabled in the app and the device
                // reports MQTT support. In every case the update is reported as failed below.
                if (null != param.deviceItem
                        && AppConfig.mqttEnabled
                        && TextUtils.equals(param.deviceItem.devStatus.mqtt_support, "1")) {
                    Intent intent = new Intent(param.cxt, AccountLoginActivity.class);
                    intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
                    intent.putExtra("FRAGMENT_TAG", "SIGN IN");
                    intent.putExtra("IOT_CURRENT_DEVICE", param.deviceItem);
                    param.cxt.startActivity(intent);
                }
            }
            if (null != callback)
                callback.onFailure();
            return;
        }

        fetchPdaDevice(param, showDlg, callback);
    }

    /**
     * Continues registerDevice after the auth-code fetch. Success proceeds with showDlg=false, and
     * failure goes straight to the callback.
     */
    private static Unit handleLoginResult(IOTRegistDeviceParam param,
                                          RegisterCallback callback, Boolean success) {
        if (success) {
            fetchPdaDevice(param, false, callback);
        } else if (null != callback)
            callback.onFailure();
        return null;
    }

    /**
     * Obtains the device's endpoint description. The new flow asks the cloud through
     * fetchProjectId. The old flow asks the device itself through its DeviceService and passes the
     * returned map to submitDeviceInfo.
     */
    private static void fetchPdaDevice(IOTRegistDeviceParam param, boolean showDlg, RegisterCallback callback) {
        if (AppConfig.useNewFlow) {
            fetchProjectId(param, showDlg, callback);
            return;
        }

        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(param.deviceItem.uuid);
        // No DeviceService is registered for this uuid, so there is nothing to query. The run
        // fails before any loading dialog is shown.
        if (null == deviceService) {
            if (null != callback)
                callback.onFailure();
            return;
        }

        // The loading dialog is driven by param.bShowDlg, not by the showDlg argument. showDlg
        // only chooses between update and add later on.
        if (param.bShowDlg) {
            Logger2.logInfo(LOG_TAG, "getPDADevice showDlg.");
            ThreadUtils2.showLoading((Activity) param.cxt, 15 * 1000);
        }
        deviceService.getPdaDeviceInfo(new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                Logger2.logInfo(LOG_TAG, "getPDADevice Success: " + map.toString());
                submitDeviceInfo(map, showDlg, param, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.logInfo(LOG_TAG, "getPDADevice failed: " + t.getMessage());
                ((Activity) param.cxt).runOnUiThread(() -> {
                    if (param.bShowDlg) {
                        Logger2.logInfo(LOG_TAG, "getPDADevice failed dismissDlg.");
                        ThreadUtils2.dismissLoading((Activity) param.cxt);
                    }
                    if (null != callback)
                        callback.onFailure();
                });
            }
        });
    }

    /**
     * Looks up the cloud projects visible with the access token, picks the one belonging to the
     * device's project, and continues with fetchSkillsByProject using that project id.
     */
    private static void fetchProjectId(IOTRegistDeviceParam param, boolean showDlg, RegisterCallback callback) {
        // Tells submitDeviceInfo that map values will be plain strings. The UPnP path instead
        // delivers ActionArgumentValue wrappers that must be unwrapped with getValue().
        param.bUpnpGetPDA = false;
        IotAccountService.Companion.getInstance().getPidByAppId(IOTLocalPreference.Companion.getAccessToken(), new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object apiResponse) {
                ApiResponse response = (ApiResponse) apiResponse;
                GetPidByAppid getPidByAppid = GsonUtil.parseJsonToBean2(response.body, GetPidByAppid.class);
                Logger2.logInfo(LOG_TAG, "get GetPid Success: " + response.body);
                if (getPidByAppid != null) {
                    if ((getPidByAppid.getResult() != null)
                            && getPidByAppid.getResult().size() > 0) {

                        // Matching rule: a result that carries an MCU name list matches when any
                        // listed MCU name equals devStatus.project, and a result without a list
                        // matches on its project name. The first match wins and starts one
                        // fetchSkillsByProject call. Example: for results [A with MCUs x and y, B
                        // with no list and name y] and project y, A is chosen.
                        if (AppConfig.useNewFlow) {

                            boolean bFound = false;
                            for (GetPidByAppid.ResultBean result : getPidByAppid.getResult()) {
                                List<GetPidByAppid.MCUNameListBean> mcuArray = result.getMcuNameList();
                                if (null != mcuArray) {
                                    for (GetPidByAppid.MCUNameListBean mcuNameListBean : mcuArray) {
                                        if (TextUtils.equals(mcuNameListBean.getMcuName(), param.deviceItem.devStatus.project)) {
                                            fetchSkillsByProject(result.getProjectId(),
                                                    param, showDlg, callback);
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    // Without this second break the outer loop would keep scanning
                                    // later results and could start another skill request for the
                                    // same device.
                                    if (bFound)
                                        break;
                                } else {
                                    if (TextUtils.equals(result.getProjectName(),
                                            param.deviceItem.devStatus.project)) {
                                        fetchSkillsByProject(result.getProjectId(),
                                                param, showDlg, callback);
                                        bFound = true;
                                        break;
                                    }
                                }
                            }

                            if (!bFound) {
                                if (null != callback)
                                    callback.onFailure();
                            }
                            return;
                        }

                        // Takes the first result's project id without any matching.
                        String projectId = getPidByAppid.getResult().get(0).getProjectId();
                        fetchSkillsByProject(projectId, param, showDlg, callback);
                    } else {
                        if (null != callback)
                            callback.onFailure();
                    }
                } else {
                    if (null != callback)
                        callback.onFailure();
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != callback)
                    callback.onFailure();
                Logger2.logInfo(LOG_TAG, "get GetPid Failed: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches the project's skill list and turns it into the same key/value map the UPnP path
     * delivers. GetDeviceInfo holds a JSON object {"endpoints": [...]} built from the entry's
     * endpoint template, and MacAddress and UUID come from the device status.
     */
    private static void fetchSkillsByProject(String projectId, IOTRegistDeviceParam param,
                                             boolean showDlg, RegisterCallback callback) {
        IotAccountService.Companion.getInstance().getSkillByProjectId(projectId, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object apiResponse) {
                ApiResponse response = (ApiResponse) apiResponse;
                Logger2.logInfo(LOG_TAG, "get Skill by project Success: " + response.body);
                try {
                    JSONObject result = new JSONObject(response.body);
                    // A body without a result key ends in failure, and so does a body that cannot
                    // be parsed, through the JSONException catch.
                    if (result.has("result")) {
                        JSONArray resultArr = result.getJSONArray("result");
                        if (null != resultArr) {
                            // An empty result array leaves this map empty. submitDeviceInfo then
                            // dismisses the dialog and reports failure.
                            Map map = new HashMap();
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject obj = (JSONObject) resultArr.get(i);
                                if (obj.has("endpoint")) {
                                    // The endpoint field holds a JSON array serialized as a
                                    // string, hence the second parse.
                                    String endpoint = obj.getString("endpoint");

                                    JSONArray endpointArr = new JSONArray(endpoint);
                                    // The device's MAC, display name and uuid are handed to
                                    // replaceJsonPlaceholders under these keys. Its output string
                                    // is parsed back into an array.
                                    Map infoMap = new HashMap();
                                    infoMap.put("macAddress", param.deviceItem.devStatus.mac);
                                    infoMap.put("friendlyName", param.deviceItem.Name);
                                    infoMap.put("endpointId", param.deviceItem.devStatus.uuid);
                                    String replacedJson = JsonUtils.Companion.getInstance().
                                            replaceJsonPlaceholders(endpointArr.toString(), infoMap);
                                    endpointArr = new JSONArray(replacedJson);

                                    JSONObject params = new JSONObject();
                                    params.put("endpoints", endpointArr);
                                    // When several entries carry an endpoint, each overwrites
                                    // GetDeviceInfo, so the last such entry wins.
                                    map.put("GetDeviceInfo", params.toString());
                                }
                                // Written for every entry, with or without an endpoint. The map is
                                // therefore non-empty whenever the array has an element, even if
                                // it has no GetDeviceInfo to parse later.
                                map.put("MacAddress", param.deviceItem.devStatus.mac);
                                map.put("UUID", param.deviceItem.devStatus.uuid);
                            }
                            submitDeviceInfo(map, showDlg, param, callback);
                        } else {
                            Logger2.logInfo(LOG_TAG, "get Skill by project failed: no resultArr");
                            if (null != callback)
                                callback.onFailure();
                        }
                    } else {
                        Logger2.logInfo(LOG_TAG, "get Skill by project failed: no result");
                        if (null != callback)
                            callback.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != callback)
                        callback.onFailure();
                } catch (Throwable th) {
                    throw th;
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != callback)
                    callback.onFailure();
                Logger2.logInfo(LOG_TAG, "get Skill by project faile: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Shared tail of both data paths. It parses the endpoint description, adjusts friendly names,
     * and then either updates the existing cloud entry (showDlg true) or adds the device and
     * pushes credentials to it (showDlg false). An empty map or an unparsable description fails
     * early and closes the dialog.
     */
    private static void submitDeviceInfo(Map map, boolean showDlg,
                                         IOTRegistDeviceParam param, RegisterCallback callback) {
        if (map.size() == 0) {
            Logger2.logInfo(LOG_TAG, "registerDevice datamap empty.");
            if (param.bShowDlg) {
                Logger2.logInfo(LOG_TAG, "registerDevice dismissDlg.");
                ThreadUtils2.dismissLoading((Activity) param.cxt);
            }
            if (null != callback)
                callback.onFailure();
            return;
        }

        // The values are the UPnP action's outputs (DeviceService hands them over as strings, an
        // ActionArgumentValue is unwrapped) or the strings built in fetchSkillsByProject.
        String curPDADeviceInfo = pdaValue(map, "GetDeviceInfo");
        String curPDAUUID = pdaValue(map, "UUID");
        String curPDAMAC = pdaValue(map, "MacAddress");

        Logger2.logInfo(LOG_TAG, "init curPDADeviceInfo: " + curPDADeviceInfo);
        // Removes a trailing comma between a closing bracket and a closing brace so the JSON can
        // be parsed. For example, {"endpoints":[{...}], } becomes {"endpoints":[{...}]}. A missing
        // value becomes an empty string.
        if (!TextUtils.isEmpty(curPDADeviceInfo))
            curPDADeviceInfo = curPDADeviceInfo.replaceAll("\\],[\\s]*\\}", "]}");
        else
            curPDADeviceInfo = "";

        Logger2.logInfo(LOG_TAG, "curPDADeviceInfo: " + curPDADeviceInfo);
        GetPDADeviceInfoCallBack callBack = GsonUtil.parseJsonToBean2(curPDADeviceInfo, GetPDADeviceInfoCallBack.class);

        if (callBack == null) {
            Logger2.logInfo(LOG_TAG, "registerDevice callBack is null.");
            if (param.bShowDlg) {
                Logger2.logInfo(LOG_TAG, "registerDevice callBack is null dismissDlg.");
                ThreadUtils2.dismissLoading((Activity) param.cxt);
            }
            if (null != callback)
                callback.onFailure();
            return;
        }

        boolean multiRoom = false;
        List<GetPDADeviceInfoCallBack.EndpointsBean> endpoints = callBack.getEndpoints();
        // Friendly names are rewritten only when at least one endpoint exists. Otherwise the
        // parsed description is sent as it is.
        if ((endpoints != null) && (endpoints.size() > 0)) {
            Logger2.logInfo(LOG_TAG, "registerDevice endpoints> 0");
            if (AppConfig.useNewFlow) {
                // The first endpoint's current name serves as the base name that the prefixed case
                // below replaces.
                String oldEndPointName = endpoints.get(0).getFriendlyName();
                Logger2.logInfo(LOG_TAG, "registerDevice oldEndPointName:" + oldEndPointName
                        + ", oldDeviceName:" + param.oldDeviceName);
                for (int i = 0; i < endpoints.size(); ++i) {
                    String tmpFriendlyName = endpoints.get(i).getFriendlyName();
                    if (!TextUtils.isEmpty(tmpFriendlyName)) {
                        // For names with this prefix, every occurrence of the first endpoint's
                        // name is replaced and the multiRoom flag is set. The local device item is
                        // renamed as well. For example, with a first endpoint named "Hall", the
                        // name "<prefix> Hall" becomes "<prefix> Bathroom".
                        if (tmpFriendlyName.startsWith("7148_01_AX")) {
                            // 这里强制用Bathroom做为房间名
                            multiRoom = true;
                            String finalFriendlyName = tmpFriendlyName.replace(oldEndPointName,
                                    "Bathroom");
                            Logger2.logInfo(LOG_TAG, "setFriendlyName: " + finalFriendlyName);
                            endpoints.get(i).setFriendlyName(finalFriendlyName);

                            param.deviceItem.Name = "Bathroom";
                        } else {
                            Logger2.logInfo(LOG_TAG, "tmpFriendlyName: " + tmpFriendlyName);
                            String finalFriendlyName = tmpFriendlyName;
                            // Every occurrence of the previous device name is swapped for the
                            // current one. For example, oldDeviceName "Desk" and Name "Kitchen"
                            // turn "Desk Fan" into "Kitchen Fan". Without an old name the endpoint
                            // keeps its name.
                            if (!TextUtils.isEmpty(param.oldDeviceName)) {
                                finalFriendlyName = tmpFriendlyName.replace(param.oldDeviceName,
                                        param.deviceItem.Name);
                            }

                            Logger2.logInfo(LOG_TAG, "setFriendlyName: " + finalFriendlyName);
                            endpoints.get(i).setFriendlyName(finalFriendlyName);
                        }
                    }
                }
            } else {
                // The old flow simply names the first endpoint after the device.
                endpoints.get(0).setFriendlyName(param.deviceItem.Name);
            }
        }

        // showDlg chooses the update path here; it does not control any dialog.
        if (showDlg) {
            Logger2.logWarn(LOG_TAG, "iotRefreshDeviceInSevices++");
            IotAccountService.Companion.getInstance().updateDevice(curPDAUUID, curPDAMAC,
                    param.deviceItem.Name, callBack, new HttpApiBase.ResultCallback() {
                @Override
                public void onSuccess(Object apiResponse) {
                    ApiResponse response = (ApiResponse) apiResponse;
                    Logger2.logInfo(LOG_TAG, "iotRefreshDeviceInSevices is success " +
                            response.body);
                    AddDeviceCallBack callbackBack = GsonUtil.parseJsonToBean2(response.body,
                            AddDeviceCallBack.class);
                    // As on the add path below, only the code "0" means success.
                    if (callbackBack != null && TextUtils.equals(callbackBack.getCode(), "0")) {
                        if (null != callback)
                            callback.onSuccess();
                    } else {
                        if (null != callback)
                            callback.onFailure();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger2.logWarn(LOG_TAG, "iotRefreshDeviceInSevices is failed:" + e);
                    if (null != callback)
                        callback.onFailure();
                }
            });
        } else {
            Logger2.logInfo(LOG_TAG, "iotAddDeviceToServices++");
            // multiRoom means the local item was renamed above, so the new name is also written to
            // the device. On success the item goes into a new DeviceCache, and after 500 ms a
            // settings event is posted on EventBus. This runs alongside the add request below, not
            // before it.
            if (multiRoom) {
                DeviceGroupActions.setDeviceName(param.deviceItem, param.deviceItem.Name, new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        DeviceCache hubble = new DeviceCache();
                        hubble.put(param.deviceItem.uuid, param.deviceItem);
                        Logger2.logInfo(LOG_TAG, "更改本地设备名字: " + param.deviceItem.Name);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SettingOptionEventMessageItem msgObj = new SettingOptionEventMessageItem();
                                EventBus.getDefault().post(msgObj);
                            }
                        }, 500);

                    }
                });
            }

            // The category is MIRROR for mirror projects and LIGHT for all others.
            String iconUrl = "LIGHT";
            if (DeviceProperty.ProjectTypeChecker.isMirror(param.deviceItem.project)) {
                iconUrl = "MIRROR";
            }

            // The MAC from the device data fills the MAC address, serial number and hardware id
            // alike.
            IotRegisterRequest iotRegisterRequest = new IotRegisterRequest();
            iotRegisterRequest.setName(param.deviceItem.Name);
            iotRegisterRequest.setType("DEVICE");
            iotRegisterRequest.setUuid(curPDAUUID);
            iotRegisterRequest.setFirmwareVersion(param.deviceItem.devStatus.release);
            iotRegisterRequest.setMacAddress(curPDAMAC);
            iotRegisterRequest.setSerialNumber(curPDAMAC);
            iotRegisterRequest.setCategory(iconUrl);
            iotRegisterRequest.setHardwareId(curPDAMAC);
            // The cloud project id is read from project config by device type: mirror, then baby
            // fan, and fan for everything else.
            if (DeviceProperty.ProjectTypeChecker.isMirror(param.deviceItem.project)) {
                iotRegisterRequest.setProjectId(new ProjectConfigReader().getString("mirror_ProjectId"));
            } else if (DeviceProperty.ProjectTypeChecker.isBabyFan(param.deviceItem.project)) {
                iotRegisterRequest.setProjectId(new ProjectConfigReader().getString("babyfan_ProjectId"));
            } else {
                iotRegisterRequest.setProjectId(new ProjectConfigReader().getString("fan_ProjectId"));
            }
            iotRegisterRequest.setProject(param.deviceItem.project);
            IotAccountService.Companion.getInstance().addDevice(iotRegisterRequest, callBack, null, new HttpApiBase.ResultCallback() {

                @Override
                public void onSuccess(Object apiResponse) {
                    Logger2.logWarn(LOG_TAG, "iotAddDeviceToServices is success");
                    // A null response only closes the dialog, and the callback is not invoked on
                    // this branch.
                    if (apiResponse == null) {
                        if (param.bShowDlg) {
                            Logger2.logInfo(LOG_TAG, "iotAddDeviceToServices is success dismissDlg.");
                            ThreadUtils2.dismissLoading((Activity) param.cxt);
                        }
                        return;
                    }
                    handleAddDeviceResponse(apiResponse, param, callback);
                }

                @Override
                public void onError(Exception e) {
                    Logger2.logWarn(LOG_TAG, "iotAddDeviceToServices is failed:" + e);
                    ((Activity) param.cxt).runOnUiThread(() -> {
                        if (param.bShowDlg) {
                            Logger2.logInfo(LOG_TAG, "iotAddDeviceToServices is failed dismissDlg.");
                            ThreadUtils2.dismissLoading((Activity) param.cxt);
                        }
                        if (null != callback)
                            callback.onFailure();
                    });
                }
            });
        }
    }

    /**
     * Parses the add-device reply, and a missing or blank code fails at once. Otherwise the code
     * is moved to the main thread and, while param.cxt is set, pushDeviceCredentials runs. The
     * subscription sits in disposables, so a clear() from PdaCfgCallback before delivery drops it
     * silently.
     */
    private static void handleAddDeviceResponse(Object apiResponse, IOTRegistDeviceParam param, RegisterCallback callback) {
        ApiResponse response = (ApiResponse) apiResponse;
        AddDeviceCallBack callBack = GsonUtil.parseJsonToBean2(response.body, AddDeviceCallBack.class);
        if (callBack == null || StringUtils.isBlank(callBack.getCode())) {
            if (param.bShowDlg) {
                Logger2.logInfo(LOG_TAG, "setPDAInfo callbackjson empty dismissDlg.");
                ThreadUtils2.dismissLoading((Activity) param.cxt);
            }
            if (null != callback)
                callback.onFailure();
            return;
        }

        disposables.add(Flowable.just(callBack.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .filter((code) -> isContextValid(param, code))
                .subscribe((code) ->
                        pushDeviceCredentials(response, param, callback, callBack, code))
        );
    }

    /**
     * Runs on the main thread. A code other than "0" ends in failure and, with a dialog, a toast.
     * On "0" the issued device uid, REST endpoint, certificate and private key, plus a user-info
     * string, are sent to the device through setPdaClientCfg, and PdaCfgCallback reports the final
     * result.
     */
    private static void pushDeviceCredentials(ApiResponse response, IOTRegistDeviceParam param,
                                              RegisterCallback callback, AddDeviceCallBack callBack,
                                              String code) {
        // the response body carries the device private key, so only the code is logged
        Logger2.logInfo(LOG_TAG, "setPDAInfo callback: " + code);
        if (!TextUtils.equals(code, "0")) {
            if (param.bShowDlg) {
                Logger2.logInfo(LOG_TAG, "setPDAInfo callback !0 showDlg.");
                ThreadUtils2.showToast((Activity) param.cxt, true, 1 * 1000,
                        "Registered device failed");
            }
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }

        DeviceService deviceService = DlnaServiceProviderPool.getInstance()
                .getDlnaHelper(param.deviceItem.uuid);
        if (null == deviceService) {
            if (param.bShowDlg) {
                Logger2.logInfo(LOG_TAG, "setPDAInfo callback provide empty dismissDlg.");
                ThreadUtils2.dismissLoading((Activity) param.cxt);
            }
            if (null != callback)
                callback.onFailure();
            return;
        }

        AddDeviceCallBack.ResultBean resultBean = callBack.getResult();
        // Quotes are written as \" in the output, so the user info is a JSON object already
        // escaped to sit inside another JSON string, with an empty password. For example, account
        // "user" gives {\"account\":\"user\",\"password\":\"\",...}.
        String userInfo = String.format("{\\\"account\\\":\\\"%s\\\",\\\"password\\\":\\\"%s\\\","
                        + "\\\"accessToken\\\":\\\"%s\\\",\\\"refreshToken\\\":\\\"%s\\\"}",
                IOTLocalPreference.Companion.getEmail(), "",
                IOTLocalPreference.Companion.getAccessToken(),
                IOTLocalPreference.Companion.getRefreshToken());

        deviceService.setPdaClientCfg(resultBean.getDeviceUid(),
                resultBean.getClientRestEndpoint(), resultBean.getCertificatePem(),
                resultBean.getPrivateKey(), userInfo,
                new PdaCfgCallback(param, callback));
    }


    /**
     * Returns the map entry as a String, unwrapping an ActionArgumentValue when the UPnP path
     * supplied one. An absent key gives null.
     */
    private static String pdaValue(Map map, String key) {
        Object value = map.get(key);
        return (String) (value instanceof ActionArgumentValue ? ((ActionArgumentValue) value).getValue() : value);
    }

    /**
     * Filter applied before pushDeviceCredentials. It drops the result when the param has no
     * context, because every later step casts that context to Activity.
     */
    private static boolean isContextValid(IOTRegistDeviceParam param, String code) {
        return param.cxt != null;
    }
}
