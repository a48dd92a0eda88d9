/*
 * Acts as the process-wide hub: onCreate publishes the static instance, then sets up logging,
 * startup receivers, the UPnP connector, optional Bonjour and NSD discovery, statistics, the
 * music-service SDK managers and a bitmap cache, in an order later steps depend on. A process
 * lifecycle observer calls pauseServices and releaseMulticastLock when the app leaves the
 * foreground, and resumeServices and acquireMulticastLock when it returns. Per-device
 * DeviceService objects live in DlnaServiceProviderPool; getOrCreateServiceProvider,
 * getServerProvider and the resume thread create them, optionally with a UART SocketThread. Tip
 * dialogs share lastToastTime with the DialogThread and DialogIconThread helpers, so all of them
 * observe one two-second throttle.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.database.DeviceDatabase;
import com.zentalia.lpmdpkit.observer.LPDeviceDataObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.zentalia.lpmsdbkit.LPDBManager;
import com.zentalia.lpmsdeezer.LPMSDeezerManager;
import com.zentalia.lpmsplex.LPMSPlexManager;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.InitParams;
import com.zentalia.statisticslibrary.model.LPPrintLogListener;
import com.zentalia.view.SnackbarHelper;
import com.zentalia.wiimu.common.support.box.XBoxClient;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.lp.ble.manager.LpBleServiceManager;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.menucontroller.drawermenu.library.MenuDrawer;
import com.zalsabex.font.FontConfig;
import com.galsaza.AudioPro.R;
import com.bumptech.glide.request.target.ViewTarget;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.RecentMediaCollector;
import com.galsaza.lock.LockManager;
import com.galsaza.lock.LockService;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.presenter.mcu.UartPresenter;
import com.galsaza.service.DeviceRegistryListener;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.UpnpServiceConnector;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.online_service.local.LocalOnlineBroadcastReceiver;
import com.galsaza.service.online_service.modle.MDNSAutoTrackInfo;
import com.galsaza.utils.AlarmTimer;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.AppIdHelper;
import com.galsaza.utils.CurrentQueueUtils;
import com.galsaza.utils.GlideImageLoader;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.utils.Util;
import com.galsaza.utils.ble.BleErrorHandler;
import com.galsaza.utils.cloudRequest.model.AppidInfo;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.device.IPCacheUtil;
import com.galsaza.utils.device.IPUtils;
import com.galsaza.utils.device.MDNSUtil;
import com.galsaza.utils.device.RouterInfo;
import com.galsaza.view.dlg.DialogHelper;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.VolumeKeyController;
import com.galsaza.view.pagesmsccontent.mymusic.nas.NASUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;

import rxhttp.RxHttpPlugins;

import alarm.AlarmContextManager;
import analytics.Analytics;
import v4.AppContext;
import audio.QualityState;
import audiooutput2.AudioOutputClient;
import bonjour.AppStateMonitor;
import app.discovery2.BonjourDiscovery;
import bonjour.BonjourListener;
import logging.Log2;
import utils.AppUtils2;
import config.AppConfig;
import config.DefaultSettings;
import config.LogTags;
import config.ThemeColors;
import config.DiscoveryConfig;
import app.logging.FeedbackManager;
import app.activity.ActivityHooks;
import logging.Logger2;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import app.logging.LogHelper;
import com.syvetix.DebugInfoItem;
import com.syvetix.DebugLog;
import logprinter.DefaultLogPrinter;
import logprinter.LogPrinter;
import app.resources2.AppDatabase;
import app.discovery.NsdMultiServiceTypeManager;
import com.galsaza.service.ipscan.IPScanService;
import nsd.NsdServiceManager;
import app.pandora.PandoraAccountManager;
import pandora.service.PandoraService;
import app.playback.DeviceMusicBridge;
import app.playback.PlaybackManager;
import lp.callback.LogListener;
import app.pririlor.VeltabexHelper;
import quality.QualityPrefs;
import radio.core.ZentaliaRadioManager;
import service.registry.ServiceRegistry;
import request.RxRequest;
import app.resources3.ResourceUtils;
import bonjour.BonjourServiceInfo;
import app.socket.DeviceLog;
import app.socket.LogCallback;
import app.socket.SocketThread;
import app.soundtrack2.SoundtrackManager;
import res.ids.SpotifyService;
import storage.DatabaseHelper;
import p9.ThreadUtils2;
import app.tunein.TuneInUtils;

/**
 * Application entry point.
 * Manages global state, UPnP discovery, device management,
 * and application lifecycle.
 */
public class WAApplication extends Application implements BonjourListener, Log2.LogConfig, LPDeviceDataObservable {

    static {
        // Glide keeps its request under its own id before any load, so the app may tag the views it loads into.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    /**
     * Flipped by the process lifecycle observer: false on ON_STOP, true on ON_START. The resume
     * thread in resumeServices reads it for each device, so a return to background during that
     * loop stops further service rebuilds.
     */
    public static boolean isForeground = true;
    /**
     * Assigned first thing in onCreate; disconnectUpnp, initStartup and the late-init branch of
     * the receiver dereference it, so none of them may run before onCreate.
     */
    public static WAApplication instance;
    /**
     * Created by initUpnpManagers, so it stays null while AppConfig.lateInitConfig defers that
     * call until the late-init broadcast; resetAllServices calls it for every listed device.
     */
    public static DeviceRegistryListener deviceManager;

    public static ConcurrentHashMap<String, Object> sessionCache = new ConcurrentHashMap<>();

    public Context appContext = null;

    /**
     * Set in onAppBackground when more than backgroundTimeout has passed since the last
     * acquireMulticastLock; no code in this class clears it.
     */
    public static boolean needsRescan;
    public static boolean wasInitialized;
    public static int startCount = 0;
    private static boolean isInitialized = true;

    public String deviceId;
    public SQLiteDatabase cacheDatabase;
    /**
     * Only built in onCreate when AppConfig.bonjourDiscovery is set, which is why most callers
     * test it for null before use.
     */
    BonjourDiscovery mdnsService;
    LocalOnlineBroadcastReceiver localOnlineReceiver;
    /**
     * Cache for getServerProvider. Once set, it is returned as is, even after currentDevice
     * changes, until setServiceProvider replaces it.
     */
    private DeviceService serviceProvider = null;
    public String currentName = "";
    /**
     * Device the UI works with; start/stopOtherDeviceProviders skip it by reference, and
     * getCurrentDeviceProvider returns null while it is null.
     */
    public DeviceItem currentDevice = null;
    /**
     * Created on the first initStatisticManager call and reused after that; releaseResources and
     * exitApp cancel it.
     */
    Timer statisticsTimer;
    public static int counter;
    private static int maxRetries = 2;
    public boolean isSetupDone = false;
    public boolean isStarted = false;
    /**
     * Set to true by connectivityReceiver when Wi-Fi reaches CONNECTED; nothing in this class sets
     * it back to false.
     */
    public boolean isWifiConnected = false;
    /**
     * Holds the negation of NetworkUtils3.isConnectedToDeviceAp(), recomputed by initStartup, the
     * late-init branch of the receiver and every startDiscovery call.
     */
    public boolean isNoNetwork = false;
    public static boolean isReady = false;
    public int actionBarHeight = 0;
    /**
     * Guards multicastEnabled and multicastLock so that acquireMulticastLock and
     * releaseMulticastLock, called from lifecycle events and teardown, do not interleave.
     */
    private ReentrantLock stateLock = new ReentrantLock();

    public static Resources appResources = null;
    public static HashMap pendingMap = new HashMap();

    public int menuMarginTop = 0;
    public int menuMarginBottom = 0;
    public boolean isActive = false;
    public static int currentIndex = -1;
    public static boolean isSetupFlag = false;
    public static boolean useFileLogger = false;
    public static boolean isPaused = false;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Read without stateLock by the M-SEARCH timer task; while it is false, each timer tick skips
     * the search. Starts true and then follows the last acquire or release.
     */
    private boolean multicastEnabled = true;
    /**
     * Built in onCreate with a kilobyte budget; the get, put and remove helpers dereference it, so
     * they can't be used before onCreate.
     */
    private LruCache bitmapCache;
    /**
     * Assigned in onCreate before initStartup, because registerNetworkCallback, run from
     * initStartup, registers on it.
     */
    public ConnectivityManager connectivityManager;
    private DeviceMusicBridge zentaliaConfig;
    /**
     * Created in initStartup; the lifecycle observer switches it on in the background only during
     * local playback and off again on return.
     */
    public VolumeKeyController playController;
    public AndroidUpnpService upnpService;
    public UpnpServiceConnector upnpManager;
    public static String lastDeviceTag;
    public static boolean isTestMode = false;
    /**
     * When true, releaseMulticastLock returns without releasing, and onAppBackground skips both
     * the rescan check and the release.
     */
    public static boolean isMulticastBlocked;
    public DeviceItem selectedDevice;
    /** Set while the BLE setup lists local (outdoor) devices instead of network ones. */
    public static boolean isNetworkChecked;
    public static boolean isUpgrading;
    public int screenWidth;
    public boolean volumeSyncBlocked, volumeLocked, useGroupAction;

    /**
     * Background gap in milliseconds (56 s) after which needsRescan is set, measured from
     * lastActiveTime.
     */
    private final long backgroundTimeout = 56000L;
    /**
     * Refreshed by each acquireMulticastLock, which runs on every return to foreground;
     * onAppBackground compares against it.
     */
    private long lastActiveTime = System.currentTimeMillis();

    public String appVersion = "";

    public boolean isRefreshEnabled = true;
    public PlayMoreCurrentQueue playQueue = null;
    public List queueItems = null;
    public int sessionCount = 0;
    /**
     * Minimum gap, in milliseconds, between two posted audio-interface notices in updateData.
     */
    private int updateIntervalMs = 1000;
    private long lastUpdateTime = 0L;
    /**
     * Latest AUDIO_INTERFACE_CHANGED notice. The posted runnable reads this field when it runs, so
     * it shows whatever notice arrived last by then, not necessarily the one that caused the post.
     */
    private LPNotification pendingNotification;
    /**
     * Starts at construction time, so a tip requested within the first two seconds of the process
     * is dropped: at 1.5 s, lastDialogTime - lastToastTime is 1500, which is not above 2000.
     */
    long lastToastTime = System.currentTimeMillis();
    /**
     * Stamped on every tip request, shown or not; the throttle compares it with lastToastTime,
     * which only moves when a tip is actually shown.
     */
    long lastDialogTime = 0L;
    /**
     * Auto-dismiss timer of the dialog opened by showLoadingDialog; toggleLoadingDialog cancels it
     * when hiding.
     */
    private CountDownTimer dialogTimer;
    /**
     * At most one loading dialog is kept; show calls reuse it while it is showing and build a new
     * one otherwise.
     */
    LoadingDialog4 loadingDialog = null;
    /**
     * Null when no M-SEARCH timer runs; startUpnpSearchTimer cancels any old one before making a
     * new one.
     */
    Timer upnpSearchTimer = null;
    private Handler mainHandler = new Handler();
    /**
     * SSID given to mdnsService.start4 on the previous startDiscovery; the next call passes it
     * along with the current SSID. It is empty before the first call.
     */
    String lastNetworkInfo = "";

    // --------------------- Initialization ---------------------

    /**
     * Initialize core startup tasks: device manager, receivers,
     * network callback and HTTP request setup.
     */
    private void initStartup() {
        // Gives the utilcode helpers used later (ActivityUtils, NetworkUtils) their application,
        // so it runs before anything that calls them.
        Utils.init(this);
        this.playController = new VolumeKeyController(this);
        QualityState.current = QualityPrefs.getQuality(this);
        cacheDatabase = DatabaseHelper.open(this.getApplicationContext());

        // Recent media is gathered on a plain background thread so onCreate does not wait on it;
        // nothing here joins that thread.
        new Thread() {
            public void run() {
                RecentMediaCollector.getRecentMedia();
            }
        }.start();

        DeviceManager.getInstance().init(this);

        // With lateInitConfig set, UPnP binding waits for the late init config broadcast handled
        // in connectivityReceiver.
        if (!AppConfig.lateInitConfig) {
            initUpnpManagers();
        }

        // One receiver takes both the system connectivity change and the app's own late-init
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("late init config");
        // From Android 14, a context-registered receiver for non-system broadcasts must state
        // whether it is exported; older releases take the two-argument form.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            registerReceiver(this.connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.connectivityReceiver, filter);
        }
        LPDeviceObserverManager.getInstance().register(this);

        if (!AppConfig.lateInitConfig) {
            // Relies on instance, which onCreate assigns before calling initStartup.
            instance.isNoNetwork = !NetworkUtils3.isConnectedToDeviceAp();
        }
        isActive = true;
        isStarted = false;

        // Schedule the repeating timer alarm
        AlarmTimer.start(this, System.currentTimeMillis(), 10000L,
                "com.galsaza.TIMER_ACTION_REPEATING", 0);

        // Side-menu margins are read once here and stored on the application for later layout use.
        instance.menuMarginTop = MenuDrawer.Dimensions.getTopMargin(this);
        instance.menuMarginBottom = MenuDrawer.Dimensions.getBottomMargin(this);

        // Runs after connectivityManager is set in onCreate; a matching network that is already up
        // makes onAvailable fire, and so startDiscovery can run during startup.
        registerNetworkCallback();

        // Every request assembled through RxHttp passes through apiRequest.addHeaders, and RxHttp
        // debug output is switched off.
        ApiRequest apiRequest = ApiRequest.INSTANCE;
        RxHttpPlugins.init(apiRequest.getOkHttpClient()).setDebug(false)
                .setOnParamAssembly(param -> apiRequest.addHeaders(param));
    }

    /**
     * The ProcessLifecycleOwner observer reacts to the whole process entering or leaving the
     * foreground, not to single activities; its two handlers undo each other's discovery and
     * multicast steps.
     */
    private void registerLifecycleObserver() {
        AppStateMonitor.register(this, new AppStateMonitor.Callback() {
            public void onStart() {
            }

            public void onStop() {
            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onAppBackground() {
                Logger2.info("UI", "LifecycleObserver: enterBackground");
                isForeground = false;
                // Discovery and device services are paused before the multicast lock is dropped.
                pauseServices();

                if (!isMulticastBlocked) {
                    // Example: last acquire at 0 s and ON_STOP at 60 s gives 60000 > 56000, so
                    // needsRescan becomes true; at 50 s it stays unchanged.
                    if (System.currentTimeMillis() - lastActiveTime > backgroundTimeout) {
                        needsRescan = true;
                    }
                    releaseMulticastLock();
                }

                // Background volume control runs only when the feature is on and both a device and
                // the controller exist. One play-medium value returns at once and leaves the
                // controller as it was; with Bluetooth A2DP or SCO on, nothing changes either.
                if (AppConfig.volumeKeyControl && currentDevice != null && playController != null) {
                    String playStatus = currentDevice.devInfoExt.getDlnaPlayStatus();
                    String playMedium = currentDevice.devInfoExt.getDlnaPlayMedium();
                    if (TextUtils.equals(playMedium, "SPOTIFY")) return;
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    boolean isBluetoothConnected = audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (!isBluetoothConnected) {
                        // PLAYING turns the controller on after refreshing its volume and starts
                        // the ping service if needed; any other status turns it off.
                        if (playStatus.equals("PLAYING")) {
                            playController.refreshVolume();
                            playController.setActive(true);
                            PlaybackQueueHelper.startPingServiceIfNeeded();
                        } else {
                            playController.setActive(false);
                        }
                    }
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onAppForeground() {
                Logger2.info("UI", "LifecycleObserver: enterForeground");
                isForeground = true;
                // Services resume before the multicast lock is taken again, and
                // acquireMulticastLock also refreshes lastActiveTime for the next background
                // check.
                resumeServices();
                acquireMulticastLock();
                if (AppConfig.volumeKeyControl) {
                    // A null controller returns here, which also skips the queue refresh below.
                    if (playController == null) return;
                    playController.setActive(false);
                }
                if (AppConfig.restoreCurrentQueue) {
                    CurrentQueueUtils.Companion.getInstance().refresh();
                }
            }
        });
    }

    private void initSkinFont() {
        if (AppConfig.customFont) {
            FontConfig.getInstance().readFlag();
        }
    }

    /**
     * The picker allows up to 5 images in multi mode with the camera entry; crop is off, and the
     * rectangle frame of 800x800 and output of 1000x1000 are set as well.
     */
    private void initImagePicker() {
        ImagePicker imagePickerInstance = ImagePicker.getInstance();
        imagePickerInstance.setImageLoader(new GlideImageLoader());
        imagePickerInstance.setShowCamera(true);
        imagePickerInstance.setCrop(false);
        imagePickerInstance.setSaveRectangle(true);
        imagePickerInstance.setSelectLimit(5);
        imagePickerInstance.setMultiMode(true);
        imagePickerInstance.setStyle(CropImageView.Style.RECTANGLE);
        imagePickerInstance.setFocusWidth(800);
        imagePickerInstance.setFocusHeight(800);
        imagePickerInstance.setOutPutX(1000);
        imagePickerInstance.setOutPutY(1000);
    }

    private void initUtilities() {
        // AppUtils2 logs through LogRouter and asks ActivityUtils for the top activity and the
        // activity list, which relies on Utils.init having run in initStartup.
        AppUtils2.setLogPrinter(new LogRouter());
        AppUtils2.setActivityProvider(new AppUtils2.ActivityProvider() {
            public Activity getTopActivity() {
                return ActivityUtils.getTopActivity();
            }

            public List getActivityList() {
                return ActivityUtils.getActivityList();
            }
        });
        TabletUtils.init(this, false, R.drawable.launchflow_launchimage_001_an);
    }

    private void registerNetworkCallback() {
        // Watches Ethernet when onCreate found Ethernet connected, otherwise Wi-Fi; the flag is
        // read once here, so a later change of transport does not change the request.
        NetworkRequest request = AppConfig.ethernetConnected
                ? new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build()
                : new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        new CompositeDisposable();
        // onAvailable runs for each matching network that comes up, including one already up at
        // registration, and each time it starts every discovery path again.
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                startDiscovery();
            }
        });
    }

    /**
     * LogRouter passes log output to Logger2, or to a delegate printer
     * when useFileLogger is set.
     */
    static class LogRouter implements LogPrinter {
        /**
         * Chosen once in the constructor from useFileLogger; setting the flag later does not
         * change an existing router.
         */
        private LogPrinter fileLogger;

        public LogRouter() {
            if (useFileLogger) {
                fileLogger = new DefaultLogPrinter();
            }
        }

        /**
         * Tags outside LogTags, and null or empty ones, are logged under UI; for example, an
         * unlisted tag foo becomes UI.
         */
        private String getLogTag(String defaultTag) {
            if (AppUtils2.isNotEmpty(defaultTag) && LogTags.getLogTags().contains(defaultTag)) {
                return defaultTag;
            }
            return "UI";
        }

        @Override
        public void log(int priority, String tag, String message, Throwable throwable) {
            // The Logger2 path keeps only the tag and message; priority and throwable are dropped
            // there.
            if (fileLogger != null) {
                fileLogger.log(priority, tag, message, throwable);
            } else {
                Logger2.info(getLogTag(tag), message);
            }
        }
    }

    /**
     * Initialize all SDK managers (Tidal, Deezer, SoundCloud, etc.).
     */
    private void initZentaliaSdks() {
        // AppContext is set up with the PlaybackManager singleton before its login and enabled
        // flags are assigned.
        DeviceDatabase.getInstance().init(this);
        AppContext.init(this, PlaybackManager.getInstance());
        // Login state is derived from the stored access token: any non-empty token counts as
        // logged in.
        AppContext.isLoggedIn = !IOTLocalPreference.Companion.getAccessToken().isEmpty();
        AppContext.enabled = !AppConfig.appContextDisabled;
        // Every SDK manager below gets the single DeviceMusicBridge returned by getZentaliaConfig.
        LPMSTidalManager.getInstance().initialize(this, getZentaliaConfig());

        AppDatabase.getInstance().init(this, getZentaliaConfig());
        ZentaliaRadioManager.getInstance().setContext(this);
        LPMSIxsaVexManager.getInstance().init(this, getZentaliaConfig());
        LPMSElmeTecManager.getInstance().init(this, getZentaliaConfig());

        // Radio account details are passed only when AppIdHelper returns app info; otherwise
        // updateAccount is not called.
        AppidInfo appIdInfo = AppIdHelper.getAppInfo();
        if (appIdInfo != null) {
            ZentaliaRadioManager.getInstance().updateAccount(
                "",
                appIdInfo.getZentalia_appKey(),
                appIdInfo.getZentalia_appSecret(),
                appIdInfo.getAppid());
        }
        SpotifyService.INSTANCE.init(this);
        LPMSTuneInManager.getInstance().init(this, getZentaliaConfig());
        LPMSSoundCloudManager.INSTANCE.init(this, getZentaliaConfig());
        PandoraService.INSTANCE.init(this, getZentaliaConfig());
        LPMSDeezerManager.INSTANCE.init(this, getZentaliaConfig());
        PandoraAccountManager.INSTANCE.init(this);
        VeltabexHelper.INSTANCE.init();
        SoundtrackManager.INSTANCE.initHelper();
        LPMSPlexManager.INSTANCE.init(this, getZentaliaConfig());
        // The local DB manager and analytics are started only with AppConfig.localDatabase.
        if (AppConfig.localDatabase) {
            LPDBManager.getInstance().init(this);
            Analytics.getInstance().init(this);
        }

    }

    private void initPlatformHelpers() {
        DefaultSettings.applyDefaults();
        ThemeColors.applyTheme();
    }

    private void setRxJavaErrorHandler() {
        // With a handler set, RxJava passes errors it cannot deliver to a subscriber here instead
        // of to the thread's uncaught-exception handler, so they are logged rather than ending the
        // process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.info(
                    "UI",
                    "WAApplication:setRxJavaErrorHandler:"
                        + (throwable != null ? throwable.getLocalizedMessage() : ""));
            }
        });
    }

    /**
     * BroadcastReceiver for Wi-Fi state changes and deferred initialization.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Synchronized on the receiver object, so overlapping deliveries run one at a time.
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService("connectivity");
                if (connectivityManager != null) {
                    // Only the Wi-Fi network's legacy NetworkInfo is checked; a null result ends
                    // handling.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo == null) return;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        // Listeners for this app broadcast must match the action string exactly,
                        // including its two spaces.
                        sendBroadcast(new Intent("wifi  connected"));
                        WAApplication.instance.isWifiConnected = true;
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        // Other states such as CONNECTING send nothing, and this disconnected
                        // branch leaves isWifiConnected unchanged.
                        sendBroadcast(new Intent("wifi disconnected"));
                    }
                    return;
                }
                return;
            }
            // Deferred initialization
            if (TextUtils.equals(action, "late init config")) {
                // The action is ignored unless lateInitConfig is set; in that case it performs the
                // UPnP binding, network flag and statistics steps that onCreate skipped.
                if (AppConfig.lateInitConfig) {
                    initUpnpManagers();
                    instance.isNoNetwork = !NetworkUtils3.isConnectedToDeviceAp();
                    initStatisticManager();
                }
            }
        }
    };

    /**
     * Show a Snackbar notification for device connect/disconnect events.
     */
    private void showDeviceConnectionSnackbar(LPNotification notification) {
        // Title and message start empty, and the method returns without showing anything unless
        // parsing fills both and the notice has a uuid.
        String title = "";
        String message = "";
        String payload = notification.getPayload();

        if (!TextUtils.isEmpty(payload)) {
            try {
                // Example payload: deviceName Kitchen with changed.devName and changed.insert 1
                // gives title Kitchen and message "<clean name> connected"; any insert other than
                // 1 reads as disconnected, and a missing field leaves the message empty.
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject.has("deviceName")) {
                    title = jsonObject.getString("deviceName");
                }
                if (jsonObject.has("changed")) {
                    JSONObject changedObject = jsonObject.getJSONObject("changed");
                    if (changedObject.has("devName") && changedObject.has("insert")) {
                        String deviceName = changedObject.getString("devName");
                        String cleanName = AudioOutputClient.getSoundCardName(deviceName, "");
                        int insert = changedObject.getInt("insert");
                        if (insert == 1) {
                            message = cleanName + " connected";
                        } else {
                            message = cleanName + " disconnected";
                        }
                    }
                }
            } catch (JSONException e11) {
                // Malformed JSON is printed and leaves message empty, so the guard below returns.
                e11.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(message)) return;
        if (notification.getUuid() == null) return;
        if (TextUtils.isEmpty(title)) return;

        // Phones use 15/16 of the screen width: 1080 px gives 16200 / 16 = 1012. Tablet layouts
        // use two thirds of the height in landscape and two thirds of the width in portrait, so a
        // 1600 px height gives 1066.
        int maxHeight = ScreenUtils.getScreenHeight(AppContext.context) * 2 / 3;
        int maxWidth = ScreenUtils.getScreenWidth(AppContext.context) * 2 / 3;
        int defaultWidth = ScreenUtils.getScreenWidth(AppContext.context) * 15 / 16;
        int snackbarWidth = defaultWidth;

        if (TabletUtils.isTabletLayout()) {
            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                snackbarWidth = maxHeight;
            } else {
                snackbarWidth = maxWidth;
            }
        }

        // The last argument dismisses the bar with the slide-out animation.
        new SnackbarHelper().show(
            TabletUtils.INSTANCE.getCurrentActivity(),
            title, message, snackbarWidth,
            snackbar -> slideOutSnackbar(snackbar));
    }

    /**
     * The animation is loaded before the null check; a null snackbar only skips starting it and
     * the dismiss.
     */
    private void slideOutSnackbar(Snackbar snackbar) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
        if (snackbar != null) {
            snackbar.getView().startAnimation(animation);
            snackbar.dismiss();
        }
    }

    private void notifyAudioInterfaceChanged() {
        // Uses pendingNotification as it is when this runs on the posted thread.
        showDeviceConnectionSnackbar(pendingNotification);
    }

    /**
     * Removes at most one double quote from each end: "Home" in quotes becomes Home, a lone quote
     * becomes empty, and null becomes empty.
     */
    public static String stripQuotes(String value) {
        if (value == null) return "";
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private void initLoggers() {
        // Logger2 is initialised before the LogUtils and DeviceLog listeners that forward into it
        // are installed. Its lines of the LogTags tags go to the app log files, which a feedback
        // report sends along, and the LogCatService copies the system log beside them.
        DebugInfoItem logConfig = new DebugInfoItem();
        logConfig.bDebug = true;
        logConfig.bWriteUserFilterLog = true;
        logConfig.bWriteSysFilterLog = true;
        logConfig.bCatchCrash = true;
        // Each line goes to its file at once, so a report sent now carries it.
        logConfig.msgQueueSize = 1;
        logConfig.appLogDirPath = LogHelper.appLogDirectory;
        logConfig.crashLogDirPath = LogHelper.crashLogDirectory;
        logConfig.mTags = LogTags.getLogTags();
        DebugLog.init(this, logConfig.mTags, logConfig);
        DebugLog.startLogCatService(this);
        Logger2.init();

        // LogUtils levels map one to one onto Logger2 debug, error, info and warn.
        LogUtils.setLogListener(new LogListener() {
            @Override
            public void d(String tag, String msg) {
                Logger2.debug(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Logger2.error(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Logger2.info(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Logger2.warn(tag, msg);
            }
        });

        // Socket-level device logs all go to Logger2 at info level, whatever their severity.
        DeviceLog.setCallback(new LogCallback() {
            @Override
            public void log(String tag, String msg) {
                Logger2.info(tag, msg);
            }
        });
    }

    /**
     * Creates the connector and a new static deviceManager, attaches it as the registry listener,
     * then requests the bind; calling again replaces both.
     */
    private void initUpnpManagers() {
        upnpManager = new UpnpServiceConnector(this);
        deviceManager = new DeviceRegistryListener(this);
        upnpManager.setRegistryListener(deviceManager);
        upnpManager.bindUpnpService();
    }

    /**
     * Starts pooled service providers for every listed device other than currentDevice, compared
     * by reference; an empty or null list does nothing. stopOtherDeviceProviders is its
     * counterpart.
     */
    private void startOtherDeviceProviders() {
        List devices = UpnpDeviceManager.getInstance().getDeviceItems();
        if (devices == null || devices.size() <= 0) return;
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            DeviceItem deviceItem = (DeviceItem) iterator.next();
            if (deviceItem != currentDevice) {
                DlnaServiceProviderPool.getInstance()
                    .startServiceProvider(deviceItem.uuid);
            }
        }
    }

    /**
     * Initialize the statistics reporting system with version and tracking info.
     */
    private void initStatisticManager() {
        // appVersion is taken from AppIdHelper.getAppId and sent as the first init parameter;
        // reporting is enabled unless AppConfig.statisticsOff.
        appVersion = AppIdHelper.getAppId(this);
        RxRequest.init(instance);

        InitParams initParams = new InitParams(
            appVersion, ResourceUtils.getString("app_code_version"), !AppConfig.statisticsOff);

        StatisticManager.getInstance().init(this, initParams, new LPPrintLogListener() {
            public void d(String tag, String msg) {
                Logger2.debug(tag, msg);
            }

            public void e(String tag, String msg) {
                Logger2.error(tag, msg);
            }

            public void i(String tag, String msg) {
                Logger2.info(tag, msg);
            }

            public void v(String tag, String msg) {
                Logger2.verbose(tag, msg);
            }

            public void w(String tag, String msg) {
                Logger2.warn(tag, msg);
            }
        });

        // The timer is reused if an earlier call made it.
        if (statisticsTimer == null) {
            statisticsTimer = new Timer();
        }

        // schedule with a single delay runs the task once, 30 s after init, to report the devices
        // found by then.
        statisticsTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    HashMap record = new HashMap();
                    ArrayList deviceUuids = new ArrayList();
                    List deviceItems = UpnpDeviceManager.getInstance().getDeviceItems();
                    Iterator iterator = deviceItems.iterator();
                    while (iterator.hasNext()) {
                        DeviceItem deviceItem = (DeviceItem) iterator.next();
                        // Devices without devStatus are skipped, so num can be lower than the list
                        // size: three items, one with a null devStatus, give num 2.
                        if (deviceItem.devStatus == null) continue;
                        deviceUuids.add(deviceItem.devStatus.uuid);
                    }

                    record.put("deviceList", deviceUuids);
                    record.put("num", deviceUuids.size());

                    // Home-device details come from MDNSUtil only with trackHomeDevices; a null
                    // list reports an empty array and a count of 0.
                    if (AppConfig.trackHomeDevices) {
                        List homeDevices = MDNSUtil.INSTANCE.getDeviceList();
                        int homeDeviceCount = 0;
                        JsonArray deviceListArray = new JsonArray();
                        if (homeDevices != null) {
                            homeDeviceCount = homeDevices.size();
                            Iterator homeIterator = homeDevices.iterator();
                            while (homeIterator.hasNext()) {
                                MDNSAutoTrackInfo deviceInfo = (MDNSAutoTrackInfo) homeIterator.next();
                                JsonObject deviceObject = new JsonObject();
                                deviceObject.addProperty("model", deviceInfo.getModel());
                                deviceObject.addProperty("manufacturer", deviceInfo.getManufacturer());
                                deviceObject.addProperty("name", deviceInfo.getName());
                                deviceListArray.add(deviceObject);
                            }
                        }
                        record.put("homedevices", deviceListArray);
                        record.put("homedevicesNum", homeDeviceCount);
                    }

                    record.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
                    record.put("ip", NetworkUtils.getIpAddressByWifi());
                    StatisticManager.getInstance().ReportRecord_now(
                        "INFO", "discoverDevice", record);
                } catch (Exception e) {
                    // Caught so that a failure does not escape the TimerTask; an uncaught
                    // exception in a java.util.Timer task ends the timer's thread.
                    e.printStackTrace();
                }
            }
        }, 30000L);
    }

    /**
     * Locks on the class, like resetAllServices; unlike that method, it assumes instance and its
     * upnpService are set.
     */
    public static synchronized void disconnectUpnp() {
        DeviceManager.getInstance().clear();
        instance.upnpService.getRegistry().removeAllRemoteDevices();
    }

    public static synchronized void resetAllServices() {
        // Removal callbacks run first, while UpnpDeviceManager still lists the devices; its items
        // are cleared last so that this loop sees them.
        Iterator iterator = UpnpDeviceManager.getInstance().getDeviceItems().iterator();
        while (iterator.hasNext()) {
            deviceManager.onDeviceRemovedByUuid(((DeviceItem) iterator.next()).uuid);
        }
        DlnaServiceProviderPool.getInstance().clearPool();
        DeviceManager.getInstance().clear();
        DeviceManager.getInstance().reset();
        // The UPnP registry is only cleared when the service is bound, so this step is skipped
        // before binding.
        if ((instance != null)
            && (instance.upnpService != null)
            && (instance.upnpService.getRegistry() != null)) {
            instance.upnpService.getRegistry().removeAllRemoteDevices();
        }
        UpnpDeviceManager.getInstance().clearDeviceItems();
        WASlaveListDeviceManager.getInstance().clear();
        AlarmContextManager.getInstance().reset();
    }

    private void stopOtherDeviceProviders() {
        List devices = UpnpDeviceManager.getInstance().getDeviceItems();
        if (devices == null || devices.size() <= 0) return;
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            DeviceItem deviceItem = (DeviceItem) iterator.next();
            if (deviceItem != currentDevice) {
                DlnaServiceProviderPool.getInstance()
                    .stopServiceProvider(deviceItem.uuid);
            }
        }
    }

    /**
     * Returns the text after the last dot of the package name, so a.b.app gives app; a name
     * without dots comes back whole, and any failure returns a single space.
     */
    public String getPackageSimpleName() {
        try {
            PackageInfo packageInfo = this.getPackageManager()
                .getPackageInfo(this.getPackageName(), 0);
            String name = packageInfo.applicationInfo.packageName;
            int lastDot = name.lastIndexOf(".");
            if (lastDot != -1) {
                name = name.substring(lastDot + 1);
            }
            return name;
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * Created on first use. Every SDK set up in initZentaliaSdks receives this same instance.
     */
    public DeviceMusicBridge getZentaliaConfig() {
        if (zentaliaConfig == null) {
            zentaliaConfig = new DeviceMusicBridge();
        }
        return zentaliaConfig;
    }

    /**
     * 20 when AppConfig.shortSearchTimeout is set, otherwise 60.
     */
    public int getSearchTimeout() {
        int timeout = AppConfig.shortSearchTimeout ? 20 : 60;
        return timeout;
    }

    /**
     * Returns the pooled service for the device's uuid, or a new one that is pooled and started; a
     * null device gives null. Synchronized on the application, so two callers for the same uuid do
     * not both create one.
     */
    public synchronized DeviceService getOrCreateServiceProvider(DeviceItem deviceItem) {
        DeviceService deviceService = null;
        if (deviceItem != null) {
            deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
            if (deviceService == null) {
                Logger2.info("UPnP", "getServiceProvider++");
                DeviceService newService = new DeviceService(deviceItem);
                // A UART pass-through socket is opened only when devStatus reports a port above 0;
                // the thread is started before it is handed to the service.
                if (deviceItem.devStatus != null
                    && deviceItem.devStatus.uart_pass_port != null
                    && deviceItem.devStatus.uart_pass_port.intValue() > 0) {
                    SocketThread socketThread = new SocketThread(
                        deviceItem.Name, deviceItem.IP, deviceItem.devStatus.uart_pass_port,
                        new UartPresenter(deviceItem.uuid));
                    socketThread.start();
                    newService.setSocketThread(socketThread);
                }
                // Pooled before start, so a lookup made during start already finds it.
                DlnaServiceProviderPool.getInstance()
                    .addDlnaHelper(deviceItem.uuid, newService);
                newService.start();
                deviceService = newService;
                Logger2.info("UPnP", "getServiceProvider--");
            }
        }
        return deviceService;
    }

    public String getSystemInfo() {
        return Util.INSTANCE.getVersion();
    }

    /**
     * Asks ActivityManager for running processes and returns true only if the one named like the
     * package has IMPORTANCE_FOREGROUND; a null list or any exception gives false. The local
     * variable hides the static isForeground field.
     */
    public boolean isAppInForeground() {
        boolean isForeground = false;
        try {
            ActivityManager activityManagerService =
                (ActivityManager) getApplicationContext().getSystemService("activity");
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> processList = activityManagerService.getRunningAppProcesses();
            if (processList == null) return false;
            for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                processInfo.processName.equals(packageName);
            }
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                if (processInfo.processName.equals(packageName)
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isForeground;
    }

    public void notifyDiscoveryDevices() {
        if (mdnsService == null) return;
        mdnsService.notifyAllDevices();
    }

    public void acquireMulticastLock() {
        // The timestamp is taken outside the lock; it marks the last return to foreground for the
        // background rescan check.
        lastActiveTime = System.currentTimeMillis();
        stateLock.lock();
        multicastEnabled = true;
        // The lock is created once, tagged with the class's simple name, and kept for later
        // acquires.
        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(this.getClass().getSimpleName());
        }
        // WifiManager multicast locks count references by default, so acquiring only when not held
        // keeps the count at one and a single release frees it.
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
        stateLock.unlock();
    }

    public void startMdnsSearch(String name) {
        if (mdnsService == null) return;
        mdnsService.reconfirmDeviceByName(name);
    }

    public void removeBitmapFromCache(String key) {
        // Missing keys return early; for a present key, the get also marks the entry as recently
        // used before removal.
        if (getBitmapFromCache(key) == null) return;
        bitmapCache.remove(key);
    }

    /**
     * Start all discovery mechanisms.
     */
    public void startDiscovery() {
        // Every discovery path is started again: IP cache, M-SEARCH timer, IP scan service, NSD,
        // optional searches and Bonjour. It runs from the network callback and from onCreate.
        IPCacheUtil.INSTANCE.start();
        startUpnpSearchTimer();
        // the port-8819 scan of the addresses near the phone's own
        try {
            // startService throws IllegalStateException when the app may not start a background
            // service, as from Android 8 while in the background; discovery then continues without
            // the scan.
            startService(new Intent(this, IPScanService.class));
        } catch (IllegalStateException e) {
            Logger2.info("UPnP", "WAApplication:startDiscovery: IP scan service not started");
        }
        // nsdSingleType wins when both flags are set; the multi-type manager is then not started.
        if (AppConfig.nsdSingleType) {
            NsdServiceManager.getInstance().setServiceType("_zentalia._tcp").resume();
        } else if (AppConfig.nsdMultiType) {
            List serviceTypes = new ArrayList();
            serviceTypes.add("_spotify-connect._tcp");
            serviceTypes.add("_zentalia._tcp");
            NsdMultiServiceTypeManager.getInstance().setServiceTypes(serviceTypes).resume();
        }
        if (AppConfig.spotifySearch) {
            MDNSUtil.INSTANCE.searchSpotify();
        }
        if (AppConfig.trackHomeDevices) {
            MDNSUtil.INSTANCE.startSearchRecordOtherDevice();
        }
        // isNoNetwork is refreshed before the Bonjour step, even when mdnsService is null and the
        // method returns.
        isNoNetwork = !NetworkUtils3.isConnectedToDeviceAp();
        if (mdnsService == null) return;
        String networkSsid = NetworkUtils.getSSID();
        // start4 gets the previous and the current SSID; on the first call the previous one is the
        // empty initial value. The current one is then stored for the next call.
        mdnsService.start4(this.lastNetworkInfo, networkSsid);
        this.lastNetworkInfo = networkSsid;
    }

    public void stopDiscovery() {
        stopUpnpSearchTimer();
        if (AppConfig.spotifySearch) {
            MDNSUtil.INSTANCE.stopSpotifySearch();
        }
        if (AppConfig.nsdSingleType) {
            NsdServiceManager.getInstance().pause();
        } else if (AppConfig.nsdMultiType) {
            NsdMultiServiceTypeManager.getInstance().pause();
        }
        IPCacheUtil.INSTANCE.stop();
        // A null mdnsService ends the method after the IP cache stops; otherwise Bonjour is told
        // about all devices before it stops.
        if (mdnsService == null) return;
        mdnsService.notifyAllDevices();
        mdnsService.stop();
    }

    /**
     * Used on background: NSD and Bonjour are disabled rather than paused or stopped, and searches
     * and the M-SEARCH timer stop. Providers other than currentDevice stop on this thread; the
     * background thread then stops and removes the pooled service of every listed device, the
     * current one included.
     */
    public void pauseServices() {
        if (AppConfig.nsdSingleType) {
            NsdServiceManager.getInstance().disable();
        } else if (AppConfig.nsdMultiType) {
            NsdMultiServiceTypeManager.getInstance().disable();
        }
        if (mdnsService != null) {
            mdnsService.disable();
        }
        stopUpnpSearchTimer();
        stopOtherDeviceProviders();
        if (AppConfig.spotifySearch) {
            MDNSUtil.INSTANCE.stopSpotifySearch();
        }
        IPCacheUtil.INSTANCE.stop();

        // Stop all device services in a background thread
        new Thread(new Runnable() {
            public void run() {
                List devices = UpnpDeviceManager.getInstance().getDeviceItems();
                if (devices != null && devices.size() > 0) {
                    Iterator iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        DeviceItem deviceItem = (DeviceItem) iterator.next();
                        DeviceService deviceService =
                            DlnaServiceProviderPool.getInstance()
                                .getDlnaHelper(deviceItem.uuid);
                        if (deviceService == null) continue;
                        deviceService.stop();
                        DlnaServiceProviderPool.getInstance()
                            .removeDlnaHelper(deviceItem.uuid);
                    }
                }
            }
        }).start();
    }

    /**
     * Counterpart of pauseServices: re-enables Bonjour and NSD with the same service types as
     * startDiscovery, restarts searches and the timer, and starts pooled providers of the other
     * devices.
     */
    public void resumeServices() {
        if (mdnsService != null) {
            mdnsService.enable();
        }
        if (AppConfig.nsdSingleType) {
            NsdServiceManager.getInstance().setServiceType("_zentalia._tcp").enable();
        } else if (AppConfig.nsdMultiType) {
            List serviceTypes = new ArrayList();
            serviceTypes.add("_spotify-connect._tcp");
            serviceTypes.add("_zentalia._tcp");
            NsdMultiServiceTypeManager.getInstance().setServiceTypes(serviceTypes).enable();
        }
        if (AppConfig.trackHomeDevices) {
            MDNSUtil.INSTANCE.startSearchRecordOtherDevice();
        }
        if (AppConfig.spotifySearch) {
            MDNSUtil.INSTANCE.searchSpotify();
        }
        IPCacheUtil.INSTANCE.start();
        startUpnpSearchTimer();
        startOtherDeviceProviders();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits 1 s before probing. Each listed device is tested on port 443; a
                    // reachable device, while still in the foreground, gets its pooled service
                    // dropped and a new started one, with a UART socket when its port is above 0.
                    Thread.sleep(1000L);
                    List deviceItems = UpnpDeviceManager.getInstance().getDeviceItems();
                    if (deviceItems != null && deviceItems.size() > 0) {
                        boolean isAnyDeviceReachable = false;
                        Iterator iterator = deviceItems.iterator();
                        while (iterator.hasNext()) {
                            DeviceItem deviceItem = (DeviceItem) iterator.next();
                            boolean isHostReachable =
                                IPUtils.isHostReachable(deviceItem.IP, 443);
                            Logger2.info("UPnP", (deviceItem.devStatus != null
                                ? deviceItem.devStatus.DeviceName : deviceItem.Name)
                                + " pingDevice: " + isHostReachable);
                            if (isHostReachable && isForeground) {
                                isAnyDeviceReachable = true;
                                DeviceService pooledService =
                                    DlnaServiceProviderPool.getInstance()
                                        .getDlnaHelper(deviceItem.uuid);
                                if (pooledService != null) {
                                    DlnaServiceProviderPool
                                        .getInstance().removeDlnaHelper(deviceItem.uuid);
                                }
                                DeviceService deviceService = new DeviceService(deviceItem);
                                if (deviceItem.devStatus != null
                                    && deviceItem.devStatus.uart_pass_port != null
                                    && deviceItem.devStatus.uart_pass_port.intValue() > 0) {
                                    SocketThread socketThread = new SocketThread(
                                        deviceItem.Name, deviceItem.IP,
                                        deviceItem.devStatus.uart_pass_port,
                                        new UartPresenter(deviceItem.uuid));
                                    socketThread.start();
                                    deviceService.setSocketThread(socketThread);
                                }
                                DlnaServiceProviderPool.getInstance()
                                    .addDlnaHelper(deviceItem.uuid, deviceService);
                                deviceService.start();
                            }
                        }
                        // The DMS search runs once more only if at least one device answered.
                        if (isAnyDeviceReachable) {
                            NASUtil.startSearchDms();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Release the multicast lock acquired for mDNS discovery.
     * Respects the isMulticastBlocked flag.
     */
    public void releaseMulticastLock() {
        // The early return for isMulticastBlocked still passes through finally, so stateLock is
        // unlocked; any exception is swallowed.
        try {
            stateLock.lock();
            if (isMulticastBlocked) return;

            multicastEnabled = false;
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (Exception e) {
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Closes the statistics DB and the cache database in one try, so a failure in the first skips
     * the second; then unbinds UPnP, unregisters the connectivity receiver, stops the lock service
     * and deregisters the observer.
     */
    public void onAppTerminate() {
        try {
            StatisticManager.getInstance().closeDB();
            if (cacheDatabase != null) {
                cacheDatabase.close();
            }
        } catch (Exception e) {
        }

        if (upnpManager != null) {
            upnpManager.unbindUpnpService();
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch absorbs it.
            if (this.connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ex) {
        }

        Logger2.info("MAIN-UI", "----------end of main----------");

        if (AppConfig.lockScreen) {
            if (LockManager.getInstance().isLockEnabled() || Settings.canDrawOverlays(getApplicationContext())) {
                stopService(new Intent(this, LockService.class));
            } else {
                stopService(new Intent(this, LockService.class));
            }
        }
        LPDeviceObserverManager.getInstance().unregister(this);
        LPDeviceObserverManager.getInstance().unregister(this);
    }

    /**
     * mdnsService.clearAll depends on onCreate having created it under the same bonjourDiscovery
     * flag. Unlike exitApp, this leaves NSD, the IP cache and the process running.
     */
    public void releaseResources() {
        if (AppConfig.bonjourDiscovery) {
            mdnsService.clearAll();
        }
        if (AppConfig.localOnline) {
            unregisterReceiver(localOnlineReceiver);
        }
        releaseMulticastLock();
        stopUpnpSearchTimer();
        if (statisticsTimer != null) {
            statisticsTimer.cancel();
        }
        UpnpDeviceManager.getInstance().stopPlayStateMonitor();
    }

    /**
     * Tears down discovery, logging, BLE, multicast, timers and the repeating alarm, stores the
     * first-run status as false and finishes all activities before System.exit(0) ends the
     * process; anything placed after that call does not run.
     */
    public void exitApp() {
        if (AppConfig.bonjourDiscovery && mdnsService != null) {
            mdnsService.clearAll();
        }
        if (AppConfig.nsdSingleType) {
            NsdServiceManager.getInstance().stopDiscovery();
        } else if (AppConfig.nsdMultiType) {
            NsdMultiServiceTypeManager.getInstance().stopDiscovery();
        }
        if (AppConfig.localOnline) {
            unregisterReceiver(localOnlineReceiver);
        }
        Logger2.release(this);
        if (AppConfig.bleSetup || AppConfig.bleConfig || AppConfig.bleConnect) {
            BleErrorHandler.getInstance().release();
        }
        releaseMulticastLock();
        stopUpnpSearchTimer();
        IPCacheUtil.INSTANCE.stop();
        if (statisticsTimer != null) {
            statisticsTimer.cancel();
        }
        UpnpDeviceManager.getInstance().stopPlayStateMonitor();
        AppFirstTimeSessions.saveAppRunFirstStatus(false);
        ActivityStack.getInstance().finishAll();
        AlarmTimer.cancel(this, "com.galsaza.TIMER_ACTION_REPEATING");
        System.exit(0);
    }

    /**
     * Returns null for a missing key; a hit moves the entry to most recently used.
     */
    public Bitmap getBitmapFromCache(String key) {
        return (Bitmap) bitmapCache.get(key);
    }

    /**
     * Null while no current device is set.
     */
    public DeviceService getCurrentDeviceProvider() {
        return getOrCreateServiceProvider(currentDevice);
    }

    @Override
    public void log(String tag, String message) {
        Logger2.info(tag, message);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs here, after super.attachBaseContext and before onCreate, so
        // classes in the secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Only service names starting with uuid:, in any letter case, reach handleServiceOnline; a
     * null info is logged first and then ignored.
     */
    @Override
    public void onServiceOnline(BonjourServiceInfo bonjourServiceInfo) {
        Logger2.info("UPnP", "LPServiceOnline: device=" + bonjourServiceInfo);
        if (bonjourServiceInfo == null) return;
        if (bonjourServiceInfo.getServiceName().toLowerCase().startsWith("uuid:")) {
            handleServiceOnline(bonjourServiceInfo.getServiceName());
        }
    }

    @Override
    public void onServiceFound(BonjourServiceInfo bonjourServiceInfo) {
        // Found, updated and ready events with a uuid: name update the ServiceRegistry entry; all
        // others are dropped.
        if (bonjourServiceInfo.getServiceName().toLowerCase().startsWith("uuid:")) {
            ServiceRegistry.update(bonjourServiceInfo);
        }
    }

    @Override
    public void onServiceUpdated(BonjourServiceInfo bonjourServiceInfo) {
        if (bonjourServiceInfo.getServiceName().toLowerCase().startsWith("uuid:")) {
            ServiceRegistry.update(bonjourServiceInfo);
        }
    }

    @Override
    public void onServiceLost(BonjourServiceInfo bonjourServiceInfo) {
        // Removal is not filtered by the uuid: prefix.
        ServiceRegistry.remove(bonjourServiceInfo);
    }

    @Override
    public void onServiceReady(BonjourServiceInfo bonjourServiceInfo) {
        Logger2.info("UPnP", "LPServiceReady: device=" + bonjourServiceInfo);
        if (bonjourServiceInfo == null) return;
        if (bonjourServiceInfo.getServiceName().toLowerCase().startsWith("uuid:")) {
            ServiceRegistry.update(bonjourServiceInfo);
        }
    }

    /**
     * Start the periodic UPnP M-SEARCH timer fired every 5 seconds.
     */
    public void startUpnpSearchTimer() {
        // The first search runs 2 s after start and then every 5 s. Ticks do nothing while
        // upnpManager is null, as before late init, or while multicastEnabled is false after
        // releaseMulticastLock.
        Logger2.info("UPnP", "WAApplication:startUpnpSearchTimer: m-search timer start");
        // An existing timer is cancelled first, so repeated starts keep a single timer.
        if (upnpSearchTimer != null) {
            upnpSearchTimer.cancel();
            upnpSearchTimer = null;
        }
        upnpSearchTimer = new Timer();
        upnpSearchTimer.schedule(new TimerTask() {
            public void run() {
                if (upnpManager != null && multicastEnabled) {
                    upnpManager.executeUpnpSearch();
                }
            }
        }, 2000L, 5000L);
        // Each start also starts a DMS search.
        NASUtil.startSearchDms();
    }

    /**
     * With no timer running, only the DMS search is stopped, so the call can be repeated.
     */
    public void stopUpnpSearchTimer() {
        if (upnpSearchTimer != null) {
            Logger2.info("UPnP", "WAApplication:stopUpnpSearchTimer: m-search timer stop");
            upnpSearchTimer.cancel();
            upnpSearchTimer = null;
        }
        NASUtil.INSTANCE.stopSearchDms();
    }

    /**
     * Looks up the current device's pooled service, or builds, pools and starts one as
     * getOrCreateServiceProvider does; with no current device it returns null and caches nothing.
     */
    public synchronized DeviceService getServerProvider() {
        if (serviceProvider != null)
            return serviceProvider;

        Logger2.info("UPnP", "GetCurrentServerProvider++");
        if (instance.currentDevice != null) {
            Logger2.info("UPnP", "GetCurrentServerProvider:get CurrentDevice is exist");
            serviceProvider = DlnaServiceProviderPool
                .getInstance().getDlnaHelper(instance.currentDevice.uuid);

            if (serviceProvider == null) {
                Logger2.info("UPnP", "GetCurrentServerProvider:get CurrentDevice service++");
                serviceProvider = new DeviceService(instance.currentDevice);

                if (instance.currentDevice.devStatus != null
                    && instance.currentDevice.devStatus.uart_pass_port != null
                    && instance.currentDevice.devStatus.uart_pass_port.intValue() > 0) {
                    SocketThread socketThread = new SocketThread(
                        instance.currentDevice.Name,
                        instance.currentDevice.IP,
                        instance.currentDevice.devStatus.uart_pass_port,
                        new UartPresenter(instance.currentDevice.uuid));
                    socketThread.start();
                    serviceProvider.setSocketThread(socketThread);
                }

                DlnaServiceProviderPool.getInstance()
                    .addDlnaHelper(instance.currentDevice.uuid, this.serviceProvider);
                serviceProvider.start();
                Logger2.info("UPnP", "GetCurrentServerProvider:get CurrentDevice service --");
            }
        }
        return serviceProvider;
    }

    public void handleServiceOnline(String deviceId) {
    }

    /**
     * Passing null makes the next getServerProvider look up the current device again.
     */
    public synchronized void setServiceProvider(DeviceService deviceService) {
        serviceProvider = deviceService;
    }

    /**
     * Show a tip dialog, at most once every two seconds. Calls from a
     * background thread are posted to the main thread.
     */
    public void showDialogTip(Activity activity, boolean showTip, String message) {
        // A null activity falls back to the application instance as context; showTip false returns
        // before anything else.
        ContextWrapper targetContext = activity;
        if (!showTip) return;
        if (activity == null) {
            targetContext = instance;
        }

        // Off the main thread, a DialogThread posts the work to the main looper, and the throttle
        // is applied there when it runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new DialogThread(this, targetContext, message).start();
        } else {
            lastDialogTime = System.currentTimeMillis();
            // Example: a tip shown at 10.0 s moves lastToastTime to 10.0 s; a request at 11.5 s
            // gives 1500 and is dropped, while one at 12.1 s gives 2100 and shows.
            if (lastDialogTime - lastToastTime > 2000L) {
                lastToastTime = System.currentTimeMillis();
                DialogHelper.showTip(targetContext, message);
            }
        }
    }

    /**
     * Same flow as showDialogTip with an icon resource, going through DialogIconThread off the
     * main thread; both share one throttle, so a plain tip also blocks an icon tip for two
     * seconds.
     */
    public void showDialogTipWithCode(Activity activity, boolean showTip,
                                      String message, int iconResId) {
        ContextWrapper targetContext = activity;
        if (!showTip) return;
        if (activity == null) {
            targetContext = instance;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new DialogIconThread(this, targetContext, message, iconResId).start();
        } else {
            lastDialogTime = System.currentTimeMillis();
            if (lastDialogTime - lastToastTime > 2000L) {
                lastToastTime = System.currentTimeMillis();
                DialogHelper.showTipWithIcon(targetContext, message, iconResId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen width is read from the display metrics at start, before the startup timer begins.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        long startTime = SystemClock.elapsedRealtime();

        // instance and appResources are set before any init step, because initStartup and the
        // receivers reach the application through instance.
        instance = this;
        appResources = getResources();

        // Decides once whether registerNetworkCallback listens for Ethernet or Wi-Fi.
        if (NetworkUtils3.isEthernetConnected()) {
            AppConfig.ethernetConnected = true;
        } else {
            AppConfig.ethernetConnected = false;
        }

        // Must come before initStartup, whose registerNetworkCallback uses it.
        connectivityManager = (ConnectivityManager) getSystemService("connectivity");

        registerLifecycleObserver();
        initPlatformHelpers();

        if (AppConfig.activityHooks) {
            ActivityHooks.getInstance().init(this);
        }

        initSkinFont();
        // Loggers come up before initStartup so that its steps can log; AppUtils2's printer is
        // only set at the end, in initUtilities.
        initLoggers();
        initStartup();
        setRxJavaErrorHandler();

        // BLE helpers start if any of the three BLE features is on.
        if (AppConfig.bleSetup || AppConfig.bleConfig || AppConfig.bleConnect) {
            BleErrorHandler.getInstance().init(this);
            LpBleServiceManager.getInstance().init(this);
        }

        if (AppConfig.lockScreen) {
            Logger2.info("MAIN-UI", "start lock screen UI");
            if (LockManager.getInstance().isLockEnabled() || Settings.canDrawOverlays(getApplicationContext())) {
                startService(new Intent(this, LockService.class));
            } else {
                startService(new Intent(this, LockService.class));
            }
        }

        if (AppConfig.bonjourDiscovery) {
            // Bonjour discovery is built after initStartup; a network callback that fired earlier
            // ran startDiscovery with mdnsService still null, which skips only the start4 step.
            DiscoveryConfig config = new DiscoveryConfig.Builder().build();
            mdnsService = new BonjourDiscovery(this, this);
            mdnsService.setConfig(config);
            mdnsService.setLogConfig(this);
            mdnsService.setServiceType("_zentalia._tcp");
            mdnsService.setLogConfig(this);

            // Discovery starts here only when neither Wi-Fi nor Ethernet is up but mobile data is;
            // Wi-Fi and Ethernet starts come from the network callback.
            if (AppConfig.discoverOnStart
                && !NetworkUtils3.isWifiOrEthernetConnected()
                && NetworkUtils3.isAnyNetworkConnected()
                && NetworkUtils3.isMobileDataConnected()) {
                startDiscovery();
            }
        }

        // Statistics start now unless late init defers them to the broadcast.
        if (!AppConfig.lateInitConfig) {
            initStatisticManager();
        }

        if (AppConfig.localOnline) {
            localOnlineReceiver = new LocalOnlineBroadcastReceiver();
            // Same Android 14 exported-flag rule as for the connectivity receiver.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                registerReceiver(localOnlineReceiver,
                    new IntentFilter("LOCAL_ONLINE_NOTIFY_DEVICE"), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(localOnlineReceiver,
                    new IntentFilter("LOCAL_ONLINE_NOTIFY_DEVICE"));
            }
        }

        // maxMemory/1024 is the heap limit in KB, divided by 12; a 256 MB heap gives 262144 / 12 =
        // 21845. sizeOf returns each bitmap's size in kilobytes, so this bound counts kilobytes.
        bitmapCache = new LruCache(
            (int) (Runtime.getRuntime().maxMemory() / 1024L) / 12) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return ((Bitmap) value).getByteCount() / 1024;
            }
        };

        if (AppConfig.tuneInMenu) {
            TuneInUtils.menuShowing = true;
        }

        // SDK managers start after the bitmap cache and statistics, and their time is included in
        // the logged startup cost.
        initZentaliaSdks();
        // The cost counts from just after the screen-width read to here, in milliseconds of
        // elapsedRealtime.
        Logger2.debug("MAIN-UI",
            "Application onCreate cost "
                + (SystemClock.elapsedRealtime() - startTime) + " ms");

        if (AppConfig.imagePicker) {
            initImagePicker();
            FeedbackManager.useTestEnvironment();
        }

        initUtilities();
        LPDeviceObserverManager.getInstance().register(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks close all box stores, whatever the trim level.
        XBoxClient.closeAllBoxStores();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        XBoxClient.closeAllBoxStores();
    }

    /**
     * Put a bitmap into the LRU cache if not already present.
     */
    public void putBitmapCache(String key, Bitmap bitmap) {
        // An existing entry is kept, not replaced. LruCache.put throws NullPointerException for a
        // null key or bitmap.
        if (getBitmapFromCache(key) != null) return;
        bitmapCache.put(key, bitmap);
    }

    @Override
    public void updateData(LPNotification lpNotification) {
        // Only AUDIO_INTERFACE_CHANGED notices pass; the newest one is stored even when the post
        // is throttled.
        if (lpNotification == null || lpNotification.getType() == null) return;
        if (lpNotification.getType() != LPNotificationType.AUDIO_INTERFACE_CHANGED) return;

        pendingNotification = lpNotification;
        // Posts at most once per updateIntervalMs: notices at 0, 400 and 1000 ms post at 0 and
        // 1000; the 400 ms one is shown only if the first post has not run yet.
        if (System.currentTimeMillis() - lastUpdateTime >= updateIntervalMs) {
            lastUpdateTime = System.currentTimeMillis();
            ThreadUtils2.post(new Runnable() {
                public void run() {
                    notifyAudioInterfaceChanged();
                }
            });
        }
    }

    /**
     * Show a loading dialog for the given Activity. The dialog auto-dismisses
     * after the specified timeout.
     * Uses a countdown timer and supports updating the message of an existing dialog.
     *
     * @param activity  the Activity to attach the dialog to
     * @param timeoutMs auto-dismiss timeout in milliseconds
     * @param message   message to display in the loading dialog
     */
    public void showLoadingDialog(final Activity activity, final long timeoutMs, final String message) {
        if (activity == null) return;
        if (instance.getApplicationContext() == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A visible dialog gets its message changed and its timer restarted from the
                    // full timeout it was created with; the new timeoutMs is not used. With 10000
                    // ms, a second call at 7 s moves dismissal to 17 s.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (dialogTimer != null) {
                            dialogTimer.cancel();
                            dialogTimer.start();
                        }
                        loadingDialog.setMessage(message);
                    } else {
                        loadingDialog = new LoadingDialog4(activity);
                        loadingDialog.setMessage(message);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                        // Auto-dismiss timer
                        dialogTimer = new CountDownTimer(timeoutMs, 1000L) {
                            // The ticks every second do nothing; onFinish dismisses only if the
                            // activity of the creating call is not finishing.
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (!activity.isFinishing()
                                    && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                    // The dismissed dialog stays referenced; isShowing then reads
                                    // false, so the next call builds a new one.
                                    loadingDialog.dismiss();
                                }
                            }
                        };
                        dialogTimer.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggle the loading dialog visibility from any thread (posts to UI thread).
     * Unlike showLoadingDialog, this does not auto-dismiss.
     */
    public void toggleLoadingDialog(final Activity activity,
                                    final boolean show,
                                    final String message) {
        if (activity == null) return;
        if (instance.getApplicationContext() == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing creates no timer, so a dialog opened here stays until it is hidden;
                    // reusing one opened by showLoadingDialog keeps that dialog's timer running.
                    if (show) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                        } else {
                            loadingDialog = new LoadingDialog4(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }
                    } else {
                        // Hiding cancels any timer first, then dismisses and clears the reference;
                        // if the dialog is already gone, only its timer is cancelled.
                        if (dialogTimer != null) {
                            dialogTimer.cancel();
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
