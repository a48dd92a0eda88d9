/*
 * Connects the app's Tidal screens to a speaker. It copies the device's Tidal capabilities into
 * the LPMSTidalManager singleton, reads or sets up the Tidal login held on the device, and saves
 * the decrypted user info through TidalSession. Version checks parse the device's Tidal
 * stream-service version and treat any exception as "not supported". Login uses UPnP for devices
 * at 2.1 or newer and an HTTP command otherwise. Logout goes from a confirm dialog through
 * StreamServiceManager to logout(Fragment), which re-reads the user info to pick the index or
 * login page. getUserInfo callers, login and logout all pick the device from the global
 * AppContext.useSelectedDevice switch.
 */
package tidal;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.g00fy2.versioncompare.Version;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.page.FragTidalLogin;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmslib.newtidal.bean.NewTidalPlayErrorInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import app.playback.StreamServiceManager;

import app.resources3.ResourceUtils;

import com.galsaza.model.AlarmSourceInfo;

import java.util.Map;
import java.util.Objects;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import lp.callback.StringCallback;

import logging.Logger2;

import callback.ResultCallback;

import callback.CompletionCallback;

import login.LoginListener;
import app.dialog.ConfirmCallback;

import session.TidalSession;

import p9.ThreadUtils2;

import v4.AppContext;

/**
 * Declared abstract with only static members, so it is used through its static methods and keeps
 * no per-instance state.
 */
public abstract class TidalHelper {

    // guards against running logout again while one is still in progress
    private static boolean loggingOut;

    /**
     * Sets the manager's capability flags first and only then asks the device for its Tidal user
     * info. Outcomes: onSuccess with the access token, posted to the main looper; onProgress("")
     * when the device answers without a token; onFailure on a missing service, an empty or missing
     * result, or any exception. A null device returns without calling the callback at all.
     */
    public static void getUserInfo(final DeviceItem device, final StringCallback callback) {
        if (device == null) {
            Logger2.log("LPMSTidalUI", "getUserInfo device item is null");
            return;
        }
        // Qualities are passed only for devices reporting Tidal 2.2 or newer; otherwise null is
        // set, which clears any list left in the singleton from a device queried earlier.
        if (device.getServicesCapability() != null && supportsTidal22(device)) {
            LPMSTidalManager.getInstance().setAudioQualities(device.getServicesCapability().getQuality("Tidal"));
        } else {
            LPMSTidalManager.getInstance().setAudioQualities(null);
        }

        // Surround audio modes follow the same 2.2 rule and are likewise cleared with null for
        // older or unparsable versions.
        if (device.getServicesCapability() != null && isDeviceAtLeastTidal22(device)) {
            LPMSTidalManager.getInstance().setAudioModes(device.getServicesCapability().getAudioSurround("Tidal"));
        } else {
            LPMSTidalManager.getInstance().setAudioModes(null);
        }
        // Each of these flags is false when the capability is missing or its version string cannot
        // be parsed, because isDeviceTidalAtLeast swallows the exception.
        LPMSTidalManager.getInstance().setSupportsTidal221(isDeviceTidalAtLeast(device, "2.2.1"));

        // The release string is compared lexicographically, so it orders like a number only when
        // both strings have the same digit count. When the release is missing, the old-firmware
        // flag keeps whatever value it already had.
        if (device.devStatus != null && !TextUtils.isEmpty(device.devStatus.release)) {
            LPMSTidalManager.getInstance().setOldFirmware(device.devStatus.release.compareTo("20201222") < 0);
        }
        LPMSTidalManager.getInstance().setSupportsServiceVersion12(StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2"));
        LPMSTidalManager.getInstance().setSupportsTidal23(isDeviceTidalAtLeast(device, "2.3"));
        DeviceService deviceService = WAApplication.instance.getOrCreateServiceProvider(device);
        if (deviceService == null) {
            if (callback != null) {
                callback.onFailure(new Exception("DlnaServiceProvider is null"));
            }
            return;
        }
        // Cleared before the request, so the flag reads false while the call is pending and after
        // any failure; nothing in this method sets it back to true.
        LPMSTidalManager.getInstance().setLoggedIn(false);
        deviceService.getUserInfo("Tidal", "2", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                try {
                    // requireNonNull throws NullPointerException for a null map or a missing
                    // "Result" entry; the catch below turns that into onFailure.
                    Object object = Objects.requireNonNull(map).get("Result");
                    String result = Objects.requireNonNull(object).toString();
                    Logger2.log("LPMSTidalUI", "getUserInfo result = " + result);
                    if (TextUtils.isEmpty(result)) {
                        if (callback != null) {
                            callback.onFailure(new Exception("get user info result error"));
                        }
                        return;
                    }
                    TidalUserInfo userInfo = JsonUtils.fromJson(result, TidalUserInfo.class);
                    if (userInfo != null) {
                        // The info is saved even when it has no access token, tagged with this
                        // device's UUID so the stored session belongs to the speaker that
                        // answered.
                        userInfo.setUUID(device.devStatus.uuid);
                        TidalSession.saveUserInfo(userInfo.decrypt());
                    }
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccessToken())) {
                        if(callback != null){
                            // Only the success path is moved to the main thread; onProgress and
                            // onFailure run on whatever thread the device service calls back on.
                            new Handler(Looper.getMainLooper()).post( ()-> {
                                callback.onSuccess(userInfo.getAccessToken());
                            });
                        }
                    } else {
                        if (null != callback) {
                            // An empty progress call means "reachable but not logged in"; logout
                            // uses it to open the login page.
                            callback.onProgress("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable tr) {
                Logger2.log("LPMSTidalUI", "getUserInfo  onFailure: " + tr.getLocalizedMessage());
                if (null != callback) {
                    callback.onFailure(new Exception(tr.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Reads the version from the app's current device, not a passed one. Any null along the chain
     * or an unparsable string lands in the catch and yields false. For example, 2.3.1 passes and
     * 2.2.9 does not.
     */
    public static boolean isCurrentDeviceTidal23() {
        try {
            String streamVersion = WAApplication.instance.currentDevice.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast("2.3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same 2.2 threshold as supportsTidal22, applied to the given device. getUserInfo uses this
     * one to decide whether to pass audio modes.
     */
    public static boolean isDeviceAtLeastTidal22(DeviceItem device) {
        try {
            String streamVersion = device.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast("2.2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a constant false, so callers never see Tidal as disabled.
     */
    public static boolean isTidalDisabled() {
        return false;
    }

    /**
     * 2.2.1 threshold for the current device. getUserInfo sets the matching manager flag for an
     * explicit device instead.
     */
    public static boolean isCurrentDeviceTidal221() {
        try {
            String streamVersion = WAApplication.instance.currentDevice.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast("2.2.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getUserInfo uses this result to decide whether the device's Tidal audio qualities are handed
     * to the manager.
     */
    public static boolean supportsTidal22(DeviceItem device) {
        try {
            String streamVersion = device.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast("2.2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shared form of the threshold checks, used for the 2.2.1 and 2.3 flags. It returns false
     * instead of throwing when the capability or version is absent.
     */
    private static boolean isDeviceTidalAtLeast(DeviceItem device, String minVersion) {
        try {
            String streamVersion = device.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast(minVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides the login route in loginTidalDevice: true selects UPnP, false the HTTP command.
     */
    private static boolean isDeviceTidal21(DeviceItem device) {
        try {
            String streamVersion = device.getServicesCapability().getStreamServiceVersion("Tidal");
            Version tidalHighVersion = new Version(streamVersion);
            return tidalHighVersion.isAtLeast("2.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other checks, this reads devStatus.tidal_version and parses it as a double. "2.5"
     * gives true and "3" gives false. "2.2.1" or null make parseDouble throw and give false. With
     * enableLog set, the whole device item is serialized to JSON for the log.
     */
    public static boolean isTidal2Device(DeviceItem deviceItem, boolean enableLog) {
        try {
            if (deviceItem == null) {
                return false;
            }
            DeviceProperty devStatus = deviceItem.devStatus;
            if (devStatus == null) {
                return false;
            }
            if (enableLog) {
                String json = JsonUtils.toJson(deviceItem);
                ToastUtils2.log("LPMSTidalUI", "isTidal2 = " + json);
            }
            double version = Double.parseDouble(devStatus.tidal_version);
            return version >= 2 && version < 3;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Run by the delayed post in logout so the guard reopens on its own.
     */
    private static void resetLogoutFlag(){
        loggingOut = false;
    }

    /**
     * Shows the logged-out notice, reloads the user info and opens the index or login page.
     */
    public static synchronized void logout(Fragment fragment) {
        // The guard is reset by a one-second timer, not by the end of the user-info request. A
        // second call more than a second later therefore runs again even if the first is still
        // loading.
        if(loggingOut){
            return;
        }
        loggingOut = true;
        ThreadUtils2.postDelayed( ()-> resetLogoutFlag(), 1000);
        // The logged-out notice is shown before the loading view and before the user info is
        // re-read.
        WAApplication.instance.showDialogTip(fragment.getActivity(), true, ResourceUtils.getStringByKey("tidal_Tidal_account_has_logout"));
        if(fragment instanceof LoadingBaseFragment){
            ((LoadingBaseFragment) fragment).showLoadingView();
        }
        // Chooses the secondary device when AppContext.useSelectedDevice is set, the same choice
        // made in loginTidalDevice and showLogoutDialog.
        getUserInfo( AppContext.useSelectedDevice ?  WAApplication.instance.selectedDevice :  WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String token) {
                // A token still present means a session exists, so the back stack is cleared and
                // the Tidal index page replaces it.
                if(fragment instanceof LoadingBaseFragment){
                    ((LoadingBaseFragment) fragment).dismissLoadingView();
                }
                // Navigation is posted to the UI thread because the callback may arrive off it.
                ThreadUtils2.runOnUiThread( ()-> FragmentNavigator.clearAndReplaceFragment(fragment,new FragTidalIndex(),true));
            }

            @Override
            public void onProgress(String tips) {
                if(fragment instanceof LoadingBaseFragment){
                    ((LoadingBaseFragment) fragment).dismissLoadingView();
                }
                // No token: the back stack is cleared and the login page is shown instead.
                ThreadUtils2.runOnUiThread( ()-> FragmentNavigator.clearAndReplaceFragment(fragment,new FragTidalLogin(),true));
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the loading view is dismissed and the current page is left as it is.
                e.printStackTrace();
                if(fragment instanceof LoadingBaseFragment){
                    ((LoadingBaseFragment) fragment).dismissLoadingView();
                }
            }
        });
    }

    /**
     * 播放tidal播放列表并导航到播放页面
     */
    public static void playTidalList(Activity context, LPPlayMusicList list) {
        // Lists whose header is not a TidalPlayHeader are ignored with no feedback. The context
        // must be a FragmentActivity, since it is cast before the panel is expanded.
        LPPlayHeader header = list.getHeader();
        if (header instanceof TidalPlayHeader) {
            // Builds the queue source the speaker plays from. It is marked as non-radio with no
            // parent source and carries the account's user ID.
            SourceItemBase tidalQueueItem = new SourceItemBase();
            tidalQueueItem.Name = header.getHeadTitle();
            tidalQueueItem.Source = "Tidal";
            tidalQueueItem.SearchUrl = header.getSearchUrl();
            tidalQueueItem.isRadio = false;
            tidalQueueItem.SrcParent = "";
            tidalQueueItem.userID = list.getAccount().getUserId();
            // a TIDAL entry's position on its page counts from 0, the speaker's queue index from 1
            PlaybackQueueHelper.playTidalHeader(tidalQueueItem, (TidalPlayHeader) header, list.getIndex() + 1);
            // Expands the playback panel once the header has been handed to the queue helper.
            FragMenuContentCT.setPanelExpanded((FragmentActivity) context, true);
        }
    }

    /**
     * Hands the chosen Tidal list to the alarm music picker as the alarm source.
     */
    public static void selectAlarmTidalTrack(Fragment fragment, LPPlayMusicList list) {
        // Acts only when the host activity is the alarm music picker and the header is a Tidal
        // one; any other combination does nothing.
        if (fragment == null) {
            return;
        }
        FragmentActivity context = fragment.getActivity();
        if (context instanceof AlarmMusicSelectActivity && list.getHeader() instanceof TidalPlayHeader) {
            TidalPlayHeader playHeader = (TidalPlayHeader) list.getHeader();
            AlarmSourceInfo info = new AlarmSourceInfo();
            info.searchUrl = playHeader.getSearchUrl();
            // Unlike playTidalList, the index is kept zero-based here.
            info.index = list.getIndex();
            if (playHeader.getFatherPlayItem() != null) {
                info.coverUrl = playHeader.getFatherPlayItem().getTrackImage();
            }
            // A non-numeric total makes parseInt throw, and nothing catches it. With no total, the
            // count falls back to index + 1: a track chosen at index 4 gives a count of 5.
            if (!TextUtils.isEmpty(list.getHeader().getTotalTracks())) {
                info.trackCount = Integer.parseInt(list.getHeader().getTotalTracks());
            } else {
                info.trackCount = (list.getIndex() + 1);
            }
            AlarmContextItem item = new AlarmContextItem(list.getAccount().getSource(), info);
            item.setName(list.getHeader().getHeadTitle());
            ((AlarmMusicSelectActivity) context).onContextSelected(item);
        }
    }

    /**
     * A null error or payload shows nothing. Sub-status 4006 shows a fixed English message, 4001
     * returns without a toast, and any other code shows the payload's own user message.
     */
    public static void showPlayError(NewTidalPlayErrorInfo playError) {
        if (playError != null && playError.getPlayLoad() != null) {
            String message;
            if (playError.getPlayLoad().getSubStatus() == 4006) {
                message = "This account is playing on other devices";
            } else {
                if (playError.getPlayLoad().getSubStatus() == 4001) {
                    return;
                }
                message = playError.getPlayLoad().getUserMessage();
            }
            ToastUtils2.showToast(AppContext.context, message);
        }
    }

    /**
     * The OAuth code is encrypted with the device UUID before either route sends it. Both routes
     * save the decrypted user info under that UUID and call the listener's onSuccess only when an
     * access token is present.
     */
    public static void loginTidalDevice(String tidalOAuthCode, LoginListener callback) {
        final DeviceItem currentDevice = AppContext.useSelectedDevice ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        if (currentDevice == null || currentDevice.devStatus == null) {
            if (callback != null) {
                callback.onError(new Exception("null current device"));
            }
            return;
        }
        final String uuid = currentDevice.devStatus.uuid;
        tidalOAuthCode = LPMSTidalManager.getInstance().encryptAuthCode(tidalOAuthCode, uuid);
        if (isDeviceTidal21(currentDevice)) {
            DeviceService dlnaServiceProvider = WAApplication.instance.getOrCreateServiceProvider(currentDevice);
            if (dlnaServiceProvider == null) {
                if (callback != null) {
                    callback.onError(new Exception("dlna service is null"));
                }
                return;
            }
            dlnaServiceProvider.loginStreamService("Tidal", "", tidalOAuthCode, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map map) {
                    // A missing key, an empty result or a token-less reply are all sent to this
                    // callback's own onFailure. The listener then receives onError with the "UPNP
                    // Login error : " prefix.
                    if (!map.containsKey("Result")) {
                        onFailure(new Exception("TIDAL UPNP Login null result..."));
                        return;
                    }
                    // String.valueOf turns a null value into the text "null", which passes the
                    // empty check and goes on to JSON parsing.
                    String result = String.valueOf(map.get("Result"));
                    Logger2.log("LPMSTidalUI", "tidalDeviceLogin  result = " + result);
                    if (TextUtils.isEmpty(result)) {
                        onFailure(new Exception("TIDAL UPNP Login null result..."));
                        return;
                    }
                    TidalUserInfo userInfo = JsonUtils.fromJson(result, TidalUserInfo.class);
                    if (userInfo == null || TextUtils.isEmpty(userInfo.getAccessToken())) {
                        onFailure(new Exception("TIDAL UPNP Login null result..."));
                        return;
                    } else {
                        userInfo.setUUID(uuid);
                        TidalSession.saveUserInfo(userInfo.decrypt());
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable tr) {
                    tr.printStackTrace();
                    Logger2.log("LPMSTidalUI", "tidalDeviceLogin  error = " + tr.getMessage());
                    if (callback != null) {
                        callback.onError(new Exception("UPNP Login error : " + tr.getMessage()));
                    }
                }
            });
        } else {
            // HTTP route for devices below 2.1: the OAuth command is appended to the device's base
            // URL with the encrypted code percent-encoded by Uri.encode.
            HttpApiBase httpApiBase = HttpApiBase.forItem(currentDevice);
            String url = HttpApiBase.buildItemUrl(currentDevice);
            url = url + "tidallogin:oauthcode=" + Uri.encode(tidalOAuthCode,"utf-8");
            LogUtils.log("LPMSTidalUI","auth url="+url);
            httpApiBase.getAsync(url, new ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);

                    if (o instanceof ApiResponse) {
                        String result = ((ApiResponse) o).body;
                        Logger2.log("LPMSTidalUI", "tidalDeviceLogin  result = " + result);
                        if (TextUtils.isEmpty(result)) {
                            onFailure(new Exception("TIDAL UPNP Login null result..."));
                            return;
                        }
                        // Backslashes are stripped before parsing, so an escaped body such as
                        // {\"a\":1} parses as {"a":1}.
                        TidalUserInfo userInfo = JsonUtils.fromJson(result.replace("\\",""), TidalUserInfo.class);
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccessToken())) {
                            userInfo.setUUID(uuid);
                            TidalSession.saveUserInfo(userInfo.decrypt());
                            callback.onSuccess();
                        } else {
                            onFailure(new Exception("TIDAL UPNP Login null result..."));
                        }
                    } else {
                        // A response that is not an ApiResponse is treated the same as an empty
                        // body.
                        onFailure(new Exception("TIDAL UPNP Login null result..."));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Here the exception goes to the listener unchanged, while the UPnP route
                    // wraps its message in a new exception.
                    super.onFailure(e);
                    Logger2.log("LPMSTidalUI", "tidalDeviceLogin  error = " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Cancel does nothing. On confirm, the stream service logout runs, and success then runs
     * logout(Fragment), which shows the notice and routes by the re-read user info.
     */
    public static void showLogoutDialog(Fragment fragment) {
        String title = AppContext.getString(R.string.new_tidal_Logout);
        String content = AppContext.getString(R.string.new_tidal_Would_you_like_to_log_out_);
        String cancel = AppContext.getString(R.string.new_tidal_Cancel);
        String confirm = AppContext.getString(R.string.new_tidal_Logout);
        ThreadUtils2.showConfirmDialog(fragment.getActivity(), title, content, cancel, confirm, new ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The device is chosen when the user confirms, not when the dialog opens, so a
                // switch made in between takes effect.
                final DeviceItem device = AppContext.useSelectedDevice ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
                if(fragment instanceof LoadingBaseFragment){
                    ((LoadingBaseFragment) fragment).showLoadingView();
                }
                StreamServiceManager.INSTANCE.logout(device, "Tidal", new CompletionCallback() {
                    @Override
                    public void onError(Exception e) {
                        // On error, only a toast is shown and the loading view is dismissed; the
                        // user stays on the current page.
                        ToastUtils2.showErrorToast(AppContext.context, "Logout error");
                        if(fragment instanceof LoadingBaseFragment){
                            ((LoadingBaseFragment) fragment).dismissLoadingView();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if(fragment instanceof LoadingBaseFragment){
                            ((LoadingBaseFragment) fragment).dismissLoadingView();
                        }
                        // Dismisses the loading view first because logout(Fragment) shows its own
                        // again before re-reading the user info.
                        TidalHelper.logout(fragment);
                    }
                });
            }
        });
    }
}
