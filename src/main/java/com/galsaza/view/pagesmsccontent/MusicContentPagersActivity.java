/*
 * Main host screen that builds the tab bar, routes back presses and volume events, and reacts to
 * app-wide notifications. onCreate registers with EventBus and three java.util.Observable sources.
 * Their messages arrive in update, which switches on the payload type to change tabs, navigate
 * fragments, refresh the queue or open a firmware upgrade screen. onResume schedules a delayed app
 * update check that either asks the cloud API or scans device firmware through CheckUpdateTask.
 * Both routes end in showAppUpdateDialog, which the paused and showing flags gate. Back handling
 * picks its action from tabId and the fragment back stacks, and ends in a double-press-to-exit
 * rule timed by lastBackPressTime.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.GsonUtils;
import com.g00fy2.versioncompare.Version;
import com.rxjava.rxlife.RxLife;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lan.LocaleLanConfigUtil;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.playviewmore.MessageMoreCurrentObject;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.model.playviewmore.PlayViewMoreManager;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.CurrentQueueUtils;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.VolumeController;
import com.galsaza.utils.cloudRequest.model.AppUpdateResponse;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.rxjava.RxBusEventType;
import com.galsaza.view.pagesdevcenter.local.FAQFragment;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevconfig.DeviceForceUpgradeActivity;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.view.UpdateTipsDialog;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.menu_favorite.FragMenuContentFavorite;
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexLoginWeb;
import com.galsaza.view.pagesmsccontent.veltabex.options.streaming.FragStreaming;

import app.activity.ActivityHooks;
import app.activity.ActivityRouter;
import app.playback.PlaybackManager;
import app.playmore.SourceInfoProvider;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import p9.ThreadUtils2;
import rxbus.RxBus;
import rxbus.RxBusEvent;
import cache.PinyinCache;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a java.util.Observer, update is the single entry point for all three observed sources, so
 * each payload type needs its own branch there.
 */
public class MusicContentPagersActivity extends DeviceLoserFragmentActivity
    implements Observer {
    /**
     * Static copy of activityPaused for readers outside this instance; onPause sets it and
     * onResume clears it.
     */
    public static boolean sActivityPaused;
    /**
     * Set in onCreate before applyThemeSettings runs, which matters because applyThemeSettings
     * passes this field to StatusBarUtils.
     */
    public static MusicContentPagersActivity sInstance;
    /**
     * Once flag for the forced firmware upgrade screen; update sets it before starting that
     * activity, and nothing in this class clears it.
     */
    public static boolean sUpdateDialogShown;
    /**
     * Handler on the main looper whose handleMessage ignores every message, so only Runnables
     * posted to it do any work.
     */
    public static Handler sMainHandler = new Handler(android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
        }
    };

    /**
     * Tab fragment instances. In split layout getDefaultTab creates some of them once and uses
     * mostly their classes, while refreshLeftPage calls audioproFragment directly when it exists.
     */
    FragMenuContentLT browseFragment = null;
    FragMenuContentAudioproLT audioproFragment = null;
    FragMenuContentCT controlFragment = null;
    FragMenuContentRT deviceFragment = null;
    FragMenuContentSetting settingFragment = null;
    FragMenuContentFavorite favoriteFragment = null;

    /**
     * Becomes true once the user cancels or confirms the update dialog; from then on onResume
     * stops scheduling version checks.
     */
    private boolean updateDialogDismissed = false;
    /**
     * Mirrors the resumed state so showAppUpdateDialog, which is reached from delayed callbacks,
     * returns without a dialog while the screen is paused.
     */
    private boolean activityPaused = false;
    /**
     * Set when a dialog is shown and cleared nowhere in this class, so at most one update dialog
     * appears per activity instance.
     */
    private boolean updateDialogShowing = false;
    /**
     * Language captured in attachBaseContext; onResume compares it with the current default to see
     * whether the locale changed while the screen was away.
     */
    private String appLanguage = "";

    /**
     * Time of the last back press that showed the exit tip. Its start value of 0 makes the gap to
     * the first press far above two seconds, so the first press always shows the tip.
     */
    long lastBackPressTime = 0;

    // Offers the app update once any device runs firmware 4.6 or later.
    final void checkDeviceFirmwareUpdate() {
        // Only master devices are scanned; a null or empty list ends the check with no dialog.
        java.util.List deviceItems = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        if (deviceItems != null && deviceItems.size() > 0) {
            for (DeviceItem deviceItem : (List<DeviceItem>) deviceItems) {
                String designation = deviceItem.devStatus.firmware;

                // This is a numeric version comparison, not a string one: "4.7", "5.0" and "10.0"
                // pass, "4.5" and an empty firmware string are skipped.
                if (android.text.TextUtils.isEmpty(designation) || !new Version(designation).isAtLeast("4.6")) {
                    continue;
                }

                // On this route the store link comes from project config, because the cloud is
                // never queried here.
                String appUrl = new com.galsaza.utils.ProjectConfigReader().getString("update_app_url");
                // Builds JSON in the shape AppUpdateResponse parses, with only storeUri set, so
                // the dialog and its confirm handler work as on the cloud route; an empty appUrl
                // makes onConfirm fall back to the market link.
                String updateJson = "{\n\t\"code\": 0,\n\t\"message\": \"success\",\n\t\"requestId\": \"\",\n\t\"result\": {\n\t\t\"appVersion\": \"\",\n\t\t\"releaseNotes\": \"\",\n\t\t\"releaseNotesSubject\": \"\",\n\t\t\"storeUri\":\"" + appUrl + "\"\n\t}\n}";
                AppUpdateResponse response = GsonUtils.fromJson(updateJson, AppUpdateResponse.class);
                if (response == null) {
                    return;
                }
                // Stops at the first qualifying device, so one check opens at most one dialog.
                showAppUpdateDialog(response);
                return;
            }
        }
    }

    private void scheduleVersionCheck() {
        // Waits 10 seconds on the io scheduler; RxLife ties the subscription to the activity
        // lifecycle, so the check is dropped if the activity ends first.
        Flowable.timer(10L, TimeUnit.SECONDS, Schedulers.io())
                .filter(MusicContentPagersActivity::shouldCheckAppVersion)
                .as(RxLife.as(this))
                .subscribe(this::requestAppVersion);
    }

    /**
     * The timer tick value is ignored; the config flag alone decides, and it is read when the
     * timer fires rather than when the check is scheduled.
     */
    private static boolean shouldCheckAppVersion(Long delay) {
        return AppConfig.appUpdateCheckEnabled;
    }

    /**
     * Receives the raw cloud reply on the main thread and shows the dialog only when the offered
     * version is strictly newer than the installed one.
     */
    private void handleAppVersionResponse(String response) {
        Logger2.info("OTA", "checkAppVersion:resp=" + response);

        // A reply that parses to null, or has no result, ends the check without a dialog.
        AppUpdateResponse appUpdateResponse = GsonUtils.fromJson(response, AppUpdateResponse.class);
        if (appUpdateResponse == null) {
            return;
        }

        AppUpdateResponse.Result result = appUpdateResponse.getResult();
        if (result == null) {
            return;
        }

        String newVersion = result.getAppVersion();
        String currentVersion = WAApplication.instance.getSystemInfo();
        Logger2.info("OTA", "checkAppVersion:newVersion=" + newVersion + ", appVersion=" + currentVersion);

        // Numeric comparison through the versioncompare library: an offered 2.10.0 against a
        // current 2.9.5 is higher and shows the dialog, while an equal version does not.
        if (new Version(newVersion).isHigherThan(currentVersion)) {
            showAppUpdateDialog(appUpdateResponse);
        }
    }

    /**
     * Runs on the timer's io thread. The cloud route is used unless device-based updates are on
     * and split layout is off; the device route posts CheckUpdateTask to handler2 so the firmware
     * scan does not run on this thread.
     */
    private void requestAppVersion(Long ignored) {
        if (!AppConfig.deviceBasedAppUpdate || AppConfig.useSplitLayout) {
            // asOnMain delivers the reply on the main thread, where handleAppVersionResponse may
            // open a dialog.
            ApiRequest.INSTANCE
                    .checkAppVersion()
                    .as(RxLife.asOnMain(this))
                    .subscribe(this::handleAppVersionResponse);
        } else {
            handler2.post(new CheckUpdateTask(this));
        }
    }

    /**
     * Lets events through only while AppUtils reports that the app is not in the foreground.
     */
    private static boolean isAppNotLocked(RxBusEvent event) {
        return !com.blankj.utilcode.util.AppUtils.isAppForeground();
    }

    private static boolean isVolumeEnabled(RxBusEvent event) {
        return AppConfig.volumeControlEnabled;
    }

    /**
     * Receives the debounced bus events; all of them are dropped while there is no current device.
     */
    private void handleVolumeEvent(RxBusEvent event) {
        com.galsaza.model.DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return;
        }

        RxBusEventType eventType = event.getEventType();
        if (eventType == RxBusEventType.VOLUME_UP) {
            // 24 and 25 are Android's volume up and volume down key codes; a single up or down
            // event steps by the configured scale factor.
            handleVolumeKey(24, AppConfig.scaleFactor, null);
        } else if (eventType == RxBusEventType.VOLUME_DOWN) {
            handleVolumeKey(25, AppConfig.scaleFactor, null);
        } else if (eventType == RxBusEventType.VOLUME_SET) {
            // A set request becomes relative key steps: target 30 with current 22 gives a delta of
            // 8 sent as volume up, target 10 gives 12 down, and equal values send nothing.
            int targetVolume = (Integer) event.getEventObject();
            int currentVolume = currentDevice.devInfoExt.getDlnaCurrentVolume();
            int delta = Math.abs(targetVolume - currentVolume);
            if (targetVolume > currentVolume) {
                handleVolumeKey(24, delta, null);
            } else if (targetVolume < currentVolume) {
                handleVolumeKey(25, delta, null);
            }
        }
    }

    private void selectRightPage() {
        // Tab 83 is the device tab as registered in getDefaultTab.
        selectTab(83);
    }

    /**
     * Runs as a posted task after popAllFragments, so it starts from an emptied back stack; it
     * switches to the browse tab and shows the menu before opening the requested page.
     */
    private void showMoreAction(MessageMoreObject message) {
        showLeftPage(true);
        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this);
        FragmentNavigator.showMenu(this);
        // The concatenation turns a null message into the text null instead of failing.
        String extra = "" + message.getMessage();

        // For a type not listed, the tab and menu reset still happens but no page opens.
        if (message.getType().equals("Action_Show_Artist")) {
            SourceInfoProvider.forSource(extra, false).openArtist(this);
        } else if (message.getType().equals("Action_Show_PlayList")) {
            SourceInfoProvider.forSource(extra, false).openPlaylist(this);
        } else if (message.getType().equals("Action_Show_Album")) {
            SourceInfoProvider.forSource(extra, false).openAlbum(this);
        } else if (message.getType().equals("ACTION_Show_Qobuze_quatily")) {
            FragStreaming fragment = new FragStreaming();
            // The streaming page is pushed onto the browse fragment kept by PlaybackManager, not
            // onto this activity.
            com.zentalia.baseui.FragmentNavigator.replaceFragment(
                    PlaybackManager.getInstance().getBrowseFragment(), fragment, true);
        }
    }

    /**
     * Shows the permission prompt when the permission is not granted, without stacking a second
     * prompt. Otherwise it closes any prompt still open.
     */
    private void requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (!PermissionUtils.isDialogShowing()) {
                PermissionUtils.prepareDialog(this);
            }
        } else {
            PermissionUtils.dismissDialog();
        }
    }

    // Exits only on a second back press within two seconds.
    private boolean handleBackPress() {
        // The exit rule applies in split layout or on the device tab; elsewhere a press only
        // switches to the device tab.
        if (AppConfig.useSplitLayout || tabId == 83) {
            long now = System.currentTimeMillis();
            // Example: a tip shown at 8500 ms and a press at 10500 ms give a gap of 2000, which is
            // still within the window, so the app exits; a press at 10501 ms shows the tip again
            // and restarts the window.
            long timeSince = now - lastBackPressTime;
            if (timeSince <= 2000) {
                // Reset so that a later press cannot pair with the one that just triggered the
                // exit.
                lastBackPressTime = 0L;
                WAApplication.instance.onAppTerminate();
                WAApplication.instance.exitApp();
                return true;
            } else {
                lastBackPressTime = now;
                WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_Exit_application__please_press_Back_Key_again"));
                return true;
            }
        } else {
            // Only this tab-switch branch returns false; both exit-rule branches report the press
            // as consumed.
            selectTab(83);
            return false;
        }
    }

    /**
     * Grows the shared pinyin cache on a background thread by the next 300 entries after what it
     * already holds, for example by loading the range 600 to 900 when it holds 600.
     */
    private void loadPhoneMusicCache() {
        new Thread() {
            @Override
            public void run() {
                Map cache = FragNormalLocalPhoneMusicMain.pinyinCache;
                int currentSize = cache.size();
                cache.putAll(PinyinCache.loadRange(currentSize, currentSize + 300));
            }
        }.start();
    }

    /**
     * Called from onResume when needsRescan is set: starts a UPnP search now and undoes the rescan
     * state half a second later.
     */
    private void resetDeviceStates() {
        WAApplication.wasInitialized = true;

        // When upnpManager is null no search starts, but the delayed reset below still runs.
        com.galsaza.service.UpnpServiceConnector connector = ((WAApplication) getApplication()).upnpManager;
        if (connector != null) {
            connector.executeUpnpSearch();
        }

        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Must run before sessionCache.clear, because it walks the cache keys to find the
                // devices.
                clearDeviceLoadingStates();
                WAApplication.wasInitialized = false;
                WAApplication.sessionCache.clear();
                WAApplication.needsRescan = false;
            }
        }, 500L);
    }

    /**
     * Clears needLoading on each cached device that UpnpDeviceManager still finds by uuid; uuids
     * it no longer knows are skipped.
     */
    private void clearDeviceLoadingStates() {
        for (String uuid : WAApplication.sessionCache.keySet()) {
            com.galsaza.model.DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
            if (deviceItem != null) {
                deviceItem.needLoading = false;
            }
        }
    }

    /**
     * Entry point for both update routes. It shows nothing when the screen is paused, the response
     * or its result is missing, or a dialog was already shown.
     */
    private void showAppUpdateDialog(final AppUpdateResponse updateResponse) {
        Logger2.info("OTA", "showAppUpdateDialog:showAppUpdateDialog=" + updateDialogShowing);

        if (activityPaused) {
            return;
        }

        if (updateResponse == null || updateResponse.getResult() == null) {
            return;
        }

        if (updateDialogShowing) {
            return;
        }

        // Set before the dialog is built, so a second call arriving meanwhile is turned away.
        updateDialogShowing = true;
        UpdateTipsDialog dialog = new UpdateTipsDialog(this, new UpdateTipsDialog.UpdateTipsListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                // Either answer marks the dialog dismissed, so onResume stops rescheduling checks.
                updateDialogDismissed = true;
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                updateDialogDismissed = true;

                String storeUri = updateResponse.getResult().getStoreUri();
                if (TextUtils.isEmpty(storeUri)) {
                    // An empty store URI falls back to the market details page for this app's
                    // package.
                    storeUri = "market://details?id=" + com.blankj.utilcode.util.AppUtils.getAppPackageName();
                }

                // startActivity throws when no app handles the URI; the exception is caught and
                // printed so the screen keeps running.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(storeUri);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.showUpdateInfo(updateResponse);
        dialog.showAtCenter(this);
    }

    /**
     * Writes the index text into the shared play queue; nothing happens when no queue exists.
     */
    private void updateLastPlayIndex(String indexStr) {
        PlayMoreCurrentQueue playQueue = WAApplication.instance.playQueue;
        if (playQueue != null) {
            playQueue.setLastPlayIndex(indexStr);
        }
    }

    /**
     * Synchronized on the activity. The first loop pops entries immediately one by one. The second
     * loop runs only if an exception stopped the first, and then schedules a single pop back to
     * the bottom entry.
     */
    public synchronized void popAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;

        // Pop all back stack entries
        while (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        // Pop fragments from the stack
        while (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * In split layout only, picks the status bar style by tab. It then paints the background and
     * starts extending the pinyin cache; onCreate calls it.
     */
    public void applyThemeSettings() {
        if (AppConfig.useSplitLayout) {
            if (tabId == 82) {
                StatusBarUtils.setStatusBarColor(sInstance, false, -1);
            } else if (tabId == 83 || tabId == 86) {
                StatusBarUtils.setStatusBarColor(sInstance, true, ThemeColors.headerBackgroundColor);
            }
        }
        bgImageView.setBackgroundColor(ThemeColors.backgroundColor);
        loadPhoneMusicCache();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // A null context goes straight to the framework; only a real context is localized.
        if (context == null) {
            super.attachBaseContext(context);
        } else if (AppConfig.appLanguageEnabled) {
            final LocaleLanConfigUtil config = LocaleLanConfigUtil.INSTANCE;
            // The localized context also replaces the app's stored appContext, so later language
            // refreshes start from it.
            Context localized = config.changeAppLan(context);
            WAApplication.instance.appContext = localized;
            // Remembered so that onResume can detect a change of the default language.
            appLanguage = config.getDefaultAppLan();
            super.attachBaseContext(localized);
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * Selects the browse tab and, in split layout, reloads that fragment's menu lists when it
     * exists.
     */
    public void refreshLeftPage(boolean forceRefresh) {
        selectTab(82);
        if (AppConfig.useSplitLayout && audioproFragment != null) {
            audioproFragment.refreshMenuLists();
        }
    }

    public void showNoDevicePage(boolean animate) {
        selectTab(83);
    }

    public void openContentTab() {
        FragMenuContentCT.updatePlayControl(this);
    }

    /**
     * Eight seconds after the call, on a Timer thread, shows a load failure tip unless the current
     * album's source type contains TuneIn. A missing device, info or album ends the check quietly.
     */
    public void checkAlbumSourceAfterDelay() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceItem sharedDevice = WAApplication.instance.currentDevice;
                if (sharedDevice == null) return;
                com.galsaza.model.DeviceInfoExt devInfoExt = sharedDevice.devInfoExt;
                if (devInfoExt == null) return;
                com.galsaza.model.AlbumInfo albumInfo = devInfoExt.albumInfo;
                if (albumInfo == null) return;
                if (!albumInfo.getSourceType().contains("TuneIn")) {
                    WAApplication.instance.showDialogTipWithCode(MusicContentPagersActivity.this, true, ResourceUtils.getString("playview_Load_fail"), 17);
                }
            }
        }, 8000);
    }

    public void showLeftPage(boolean b) {
        selectTab(82);
    }

    /**
     * The panel state lives in FragMenuContentCT; this method only forwards to it.
     */
    public void setCtPageVisible(boolean visible) {
        FragMenuContentCT.setPanelExpanded(this, visible);
    }

    public void showCtPage() {
        setCtPageVisible(true);
    }

    /**
     * The right page is the device tab 83. Hiding it needs nothing, the caller has already
     * switched to the left page.
     */
    public void setRightMenuShown(boolean shown) {
        if (shown) showNoDevicePage(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: request code 5 with result code -1 gives the text { "requestCode":5,
        // "resultCode":-1 }, which is recorded on ActivityRouter before the hooks run.
        final String str = String.format("{ \"requestCode\":%d, \"resultCode\":%d }",
                requestCode, resultCode);
        ActivityRouter.getInstance().setSource(str);
        // When a hook reports that it handled the result, the framework's own handling, including
        // delivery to fragments, is skipped.
        if (ActivityHooks.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy; onEvent is the subscriber method that receives
        // these events.
        EventBus.getDefault().register(this);
        sInstance = this;
        WAApplication.isReady = true;
        applyThemeSettings();
        ActivityStack.getInstance().pushActivity(this);
        // All three sources deliver their messages to update.
        AlarmContextManager.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        PlayViewMoreManager.getInstance().addObserver(this);
        StatusBarUtils.setupStatusBar(this);

        Intent intent = getIntent();
        // An intent carrying FROM_GBMAIN_MUSIC only shows that extra as a tip and closes the
        // screen after one second; any other launch sets up volume handling.
        if (intent == null || !intent.hasExtra("FROM_GBMAIN_MUSIC")) {
            if (AppConfig.volumeControlEnabled) {
                WAApplication.instance.playController.start();
            }

            // Debounce passes only the last event of a burst whose events are less than 150 ms
            // apart, so a fast run of set requests becomes one; RxLife disposes the stream with
            // the activity.
            RxBus.Companion.getInstance()
                    .observe()
                    .filter(MusicContentPagersActivity::isAppNotLocked)
                    .filter(MusicContentPagersActivity::isVolumeEnabled)
                    .debounce(150L, TimeUnit.MILLISECONDS)
                    .as(RxLife.as(this))
                    .subscribe(this::handleVolumeEvent);
        } else {
            WAApplication.instance.showDialogTip(this, true, intent.getStringExtra("FROM_GBMAIN_MUSIC"));
            ThreadUtils2.finishDelayed(this, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up and then ends the whole app, so destroying this screen
        // exits the application.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (AppConfig.volumeControlEnabled) {
            WAApplication.instance.playController.release();
        }
        AlarmContextManager.getInstance().deleteObserver(this);
        WAApplication.instance.onAppTerminate();
        WAApplication.instance.exitApp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String str) {
        final LocaleLanConfigUtil config = LocaleLanConfigUtil.INSTANCE;
        // Delivered on the main thread, so refreshTitle can touch views; only the language refresh
        // event acts, and only while language switching is enabled.
        if (TextUtils.equals(str, config.getEVENT_REFRESH_LANGUAGE()) && AppConfig.appLanguageEnabled) {
            Context localized = config.changeAppLan(WAApplication.instance.appContext);
            WAApplication.instance.appContext = localized;
            MenuSlideModel.getInstance().refreshMusicSources(false);
            refreshTitle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the volume controller first.
        boolean result = VolumeController.getInstance(v4.AppContext.context)
                .onKeyEvent(keyCode, AppConfig.scaleFactor, event);
        if (result) {
            return result;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the play panel open on a prime track, back first collapses the panel if
            // fragments are stacked; otherwise it follows the same exit and tab rule as
            // handleBackPress, written inline.
            if (!FragMenuContentCT.panelCollapsed && NewPlayControlFragment.isPrimeTrack) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    setCtPageVisible(false);
                    return false;
                } else if (AppConfig.useSplitLayout || tabId == 83) {
                    long now = System.currentTimeMillis();
                    long timeSince = now - lastBackPressTime;
                    if (timeSince <= 2000) {
                        lastBackPressTime = 0L;
                        WAApplication.instance.onAppTerminate();
                        WAApplication.instance.exitApp();
                        return true;
                    } else {
                        lastBackPressTime = now;
                        WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_Exit_application__please_press_Back_Key_again"));
                        return true;
                    }
                } else {
                    selectTab(83);
                    return false;
                }
            } else if (tabId == 81) {
                if (PlaybackManager.getInstance().getFavoritesFragment() != null &&
                        PlaybackManager.getInstance().getFavoritesFragment().isAdded() &&
                        PlaybackManager.getInstance().getFavoritesFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(PlaybackManager.getInstance().getFavoritesFragment());
                    return false;
                } else {
                    return handleBackPress();
                }
            } else if (tabId == 82) {
                if (PlaybackManager.getInstance().getBrowseFragment() != null &&
                        PlaybackManager.getInstance().getBrowseFragment().isAdded() &&
                        PlaybackManager.getInstance().getBrowseFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(PlaybackManager.getInstance().getBrowseFragment());
                    return false;
                } else {
                    return handleBackPress();
                }
            } else if (tabId == 84) {
                if (PlaybackManager.getInstance().getSearchFragment() != null &&
                        PlaybackManager.getInstance().getSearchFragment().isAdded() &&
                        PlaybackManager.getInstance().getSearchFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(PlaybackManager.getInstance().getSearchFragment());
                    return false;
                } else {
                    return handleBackPress();
                }
            } else {
                // Other tabs use the activity's own back stack; when it has entries in split
                // layout, the page in the settings container gets its back hook before the pop.
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    List<Fragment> fragments = fm.getFragments();
                    int count = fragments.size();
                    // With the Veltabex login page on top, back goes to the exit and tab rule instead
                    // of popping.
                    if (count > 0 && fragments.get(count - 1) instanceof FragVeltabexLoginWeb) {
                        return handleBackPress();
                    } else {
                        if (AppConfig.useSplitLayout) {
                            // Only the fragment in the settings container is told, and only if it
                            // is one of the listed page types.
                            Fragment frag = fm.findFragmentById(R.id.vfrag_setting);
                            if (frag != null) {
                                if (frag instanceof LogoFragment) {
                                    ((LogoFragment) frag).onBackKeyDown();
                                } else if (frag instanceof SendDebugLogFragment) {
                                    ((SendDebugLogFragment) frag).onBackKeyDown();
                                } else if (frag instanceof FragSendDebugLogH5) {
                                    ((FragSendDebugLogH5) frag).onBackKeyDown();
                                } else if (frag instanceof FAQFragment) {
                                    ((FAQFragment) frag).onBackKeyDown();
                                } else if (frag instanceof FragTabBackBase) {
                                    ((FragTabBackBase) frag).onBackKeyDown();
                                }
                            }
                        }
                        // popBackStack is asynchronous, so the hook above still sees its fragment
                        // in place.
                        fm.popBackStack();
                        return false;
                    }
                } else {
                    // An empty back stack falls through to the exit rule, and false is returned
                    // whatever that rule decides.
                    handleBackPress();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        // Both paused flags make showAppUpdateDialog return until onResume clears them.
        sActivityPaused = true;
        activityPaused = true;
        // A location prompt is closed while the screen is paused; requestLocationPermission opens
        // it again on the next resume if the permission is still missing.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.dismissDialog();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Localizes again only when the default language differs from the one captured at attach
        // time and no explicit app locale is set.
        if (AppConfig.appLanguageEnabled) {
            final LocaleLanConfigUtil config = LocaleLanConfigUtil.INSTANCE;
            String currentLanguage = config.getDefaultAppLan();
            if (!TextUtils.equals(appLanguage, currentLanguage) && TextUtils.isEmpty(config.getLocaleLan())) {
                Context localized = config.changeAppLan(WAApplication.instance.appContext);
                WAApplication.instance.appContext = localized;
            }
        }

        // Cleared here so that checks and dialogs can run again; the scheduled check below still
        // waits 10 seconds.
        sActivityPaused = false;
        activityPaused = false;

        // Each resume schedules a fresh check until the dialog has been answered; the showing flag
        // keeps repeated checks from opening a second dialog.
        if (!updateDialogDismissed) {
            scheduleVersionCheck();
        }

        LinkDeviceAddActivity.isStepSettingPage = false;
        ((WAApplication) getApplication()).acquireMulticastLock();

        // The delayed part of resetDeviceStates clears needsRescan again.
        if (WAApplication.needsRescan) {
            resetDeviceStates();
        }

        // Posted with no delay, so the permission check runs as a later message on handler2 rather
        // than inside onResume.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocationPermission();
            }
        }, 0L);
    }

    public void xmly_home_vip(View v) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fills tabs and returns the id of the starting tab, which is 83 in every branch. Without
     * split layout the three fixed pages are used; split layout clears them and builds a bar whose
     * order depends on the multi tab, search and favorites flags.
     */
    @Override
    protected int getDefaultTab(List tabs) {
        tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(82, "left_page", FragMenuContentAudioproLT.class));
        tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(84, "middle_page", FragMenuContentCT.class));
        tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(83, "right_page", FragMenuContentRT.class));

        if (AppConfig.useSplitLayout) {
            tabs.clear();

            // Instances are created once and kept, though the tab list receives only their
            // classes.
            if (controlFragment == null) {
                controlFragment = new FragMenuContentCT();
            }
            if (audioproFragment == null) {
                audioproFragment = new FragMenuContentAudioproLT();
            }
            if (deviceFragment == null) {
                deviceFragment = new FragMenuContentRT();
            }
            if (settingFragment == null) {
                settingFragment = new FragMenuContentSetting();
            }
            if (favoriteFragment == null) {
                favoriteFragment = new FragMenuContentFavorite();
            }

            ResourceUtils.getString("adddevice_Favorites");
            String browse = ResourceUtils.getString("NewDeviceList_Browse");
            String device = ResourceUtils.getString("NewDeviceList_Device");
            String setting = ResourceUtils.getString("NewDeviceList_Settings");
            ResourceUtils.getString("NewDeviceList_Routine");
            String search = ResourceUtils.getString("NewDeviceList_Search");
            String favorite = ResourceUtils.getString("NewDeviceList_Favorite");

            // Multi tab without search gives device, browse and settings, with browse backed by
            // FragMenuContentLT.
            if (AppConfig.multiTabLayout && !AppConfig.searchTabEnabled) {
                RUDY_IndicatorFragmentActivity.TabInfo deviceTab = 
                    new RUDY_IndicatorFragmentActivity.TabInfo(83, device, R.drawable.select_btn_tab_device, deviceFragment.getClass());
                deviceTab.setName_key("NewDeviceList_Device");
                tabs.add(deviceTab);

                RUDY_IndicatorFragmentActivity.TabInfo browseTab = 
                    new RUDY_IndicatorFragmentActivity.TabInfo(82, browse, R.drawable.select_btn_tab_browse, FragMenuContentLT.class);
                browseTab.setName_key("NewDeviceList_Browse");
                tabs.add(browseTab);

                RUDY_IndicatorFragmentActivity.TabInfo settingTab = 
                    new RUDY_IndicatorFragmentActivity.TabInfo(86, setting, R.drawable.select_btn_tab_setting, settingFragment.getClass());
                settingTab.setName_key("NewDeviceList_Settings");
                tabs.add(settingTab);

                return 83;
            } else {
                // Otherwise the order is browse, device, then search when enabled, then settings.
                tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(82, browse, R.drawable.select_btn_tab_browse, audioproFragment.getClass()));

                RUDY_IndicatorFragmentActivity.TabInfo deviceTab = 
                    new RUDY_IndicatorFragmentActivity.TabInfo(83, device, R.drawable.select_btn_tab_device, deviceFragment.getClass());
                deviceTab.setName_key("NewDeviceList_Device");
                tabs.add(deviceTab);

                if (AppConfig.multiTabLayout && AppConfig.searchTabEnabled) {
                    RUDY_IndicatorFragmentActivity.TabInfo searchTab = 
                        new RUDY_IndicatorFragmentActivity.TabInfo(84, search, R.drawable.select_icon_menu_search, FragMenuContentSearch.class);
                    searchTab.setName_key("NewDeviceList_Search");
                    tabs.add(searchTab);

                    if (AppConfig.favoritesTabEnabled) {
                        RUDY_IndicatorFragmentActivity.TabInfo favoriteTab = 
                            new RUDY_IndicatorFragmentActivity.TabInfo(81, favorite, R.drawable.select_btn_tab_favorite, FragMenuContentFavorites.class);
                        favoriteTab.setName_key("NewDeviceList_Favorite");
                        // Inserted at index 0, so favorites becomes the first tab, ahead of
                        // browse.
                        tabs.add(0, favoriteTab);
                    }
                }

                RUDY_IndicatorFragmentActivity.TabInfo settingTab = 
                    new RUDY_IndicatorFragmentActivity.TabInfo(86, setting, R.drawable.select_btn_tab_setting, settingFragment.getClass());
                settingTab.setName_key("NewDeviceList_Settings");
                tabs.add(settingTab);

                return 83;
            }
        } else {
            return 83;
        }
    }

    /**
     * Can be called on whatever thread the observable notifies from, so UI work is moved to the
     * main thread or posted to handler2.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof PlayStatusMessage) {
            PlayStatusMessage msg = (PlayStatusMessage) arg;
            if (msg.getType() == com.galsaza.model.albuminfo.MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST) {
                ThreadUtils2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        selectRightPage();
                    }
                });
            }
        } else if (arg instanceof MessageMenuRightFragObject) {
            MessageMenuRightFragObject msg = (MessageMenuRightFragObject) arg;
            // Opens the forced upgrade screen for the device carried in the message, at most once
            // while sUpdateDialogShown stays set, and never while app-driven firmware update is
            // enabled.
            if (msg.getType().value.equalsIgnoreCase("Update Firmware")) {
                if (com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig.enabled) {
                    return;
                }
                if (sUpdateDialogShown) {
                    return;
                }
                // Set before the handler2 check, so a return there also counts as shown.
                sUpdateDialogShown = true;
                if (handler2 == null) return;

                com.galsaza.model.DeviceItem device = (com.galsaza.model.DeviceItem) msg.getMessage();
                WAApplication.instance.selectedDevice = device;

                Intent intent = new Intent(this, DeviceForceUpgradeActivity.class);
                intent.putExtra("from", "music");
                startActivity(intent);
            }
        } else if (arg instanceof MessageMoreObject) {
            if (!AppConfig.messageHandlingEnabled) return;
            // Fragments are popped now and showMoreAction is posted, so it runs after this
            // notification has returned.
            popAllFragments();
            MessageMoreObject msg = (MessageMoreObject) arg;
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMoreAction(msg);
                }
            }, 0L);
        } else if (arg instanceof MessageMoreCurrentObject) {
            if (!AppConfig.messageHandlingEnabled) return;
            MessageMoreCurrentObject msg = (MessageMoreCurrentObject) arg;
            // Action_Current_Change reloads the whole current queue, while Action_index_change
            // only records the new index.
            if (msg.getType().equals("Action_Current_Change")) {
                CurrentQueueUtils.Companion.getInstance().refresh();
            } else if (msg.getType().equals("Action_index_change")) {
                updateLastPlayIndex("" + msg.getMessage());
            }
        }
    }

    /**
     * Click handler that returns to the browse tab through refreshLeftPage.
     */
    public void xmly_home_click(View v) {
        refreshLeftPage(true);
    }

    @Override
    protected void onDeviceLost() {
        super.onDeviceLost();
        DeviceItem selected = WAApplication.instance.currentDevice;
        if (selected == null) {
            Logger2.error("MUZO-UI", "Current Device lost");
            showNoDevicePage(true);
            return;
        }
        if (UpnpDeviceManager.getInstance().containsDeviceItem(selected)) {
            return;
        }
        if (UpnpDeviceManager.getInstance().getDeviceCount() > 0) {
            return;
        }
        Logger2.error("MUZO-UI", "No Online Devices");
        showNoDevicePage(true);
    }
}
