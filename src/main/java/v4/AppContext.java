package v4;

import android.content.Context;
import android.content.res.Resources;

import app.playback.PlaybackManager;

import logging.Logger2;

/**
 * What the music-service pages share with the app: the application context and resources, set
 * once by init(), and the page flags and play state those pages read.
 */
public final class AppContext {

    public static Context context;
    public static Resources resources;

    /** The host's playback and account handling, passed to init(). */
    public static PlaybackManager accountService;

    /** The app's own favorites, which the more popups add lists to. */
    public static FavoriteManager favoriteManager = new FavoriteManager();

    /** False switches the AppContext-driven behaviour off (AppConfig.appContextDisabled). */
    public static boolean enabled = true;

    // Page layout flags.
    public static boolean fitsSystemWindows;
    public static boolean backButton;
    public static boolean compactLayout;
    public static boolean customBackEnabled;
    public static boolean hasMainWindow;
    public static boolean hideInfoIcon;
    public static boolean hidePresets;
    public static boolean isLargeScreen;
    public static boolean isLegacyUi;
    public static boolean isLiteMode;
    public static boolean phoneMode;
    public static boolean prependTrackName;
    public static boolean presetDisabled;
    public static boolean showTitlePrefix;
    public static boolean useExternalNavigation;
    public static boolean useHostNavigation;

    // Play and account state.
    public static boolean firmwareRelease;
    /** The alarm music picker is open: its pages act on the selected device, and a list chosen is the alarm's source. */
    public static boolean useSelectedDevice;
    public static boolean isEditMode;
    public static boolean isLoggedIn;
    public static boolean isPlaybackLocked;
    public static boolean isRunning;
    public static boolean isSdk;
    public static boolean loginPending;
    public static boolean playByFragment;
    public static boolean playQueueActive;
    public static boolean skipVeltabexCheck;
    public static boolean supportsQueue;
    public static boolean isStatusBarTransparent;
    public static boolean isVoiceOnly;

    public static String currentSource;
    public static String currentTrackId;
    public static String currentTrackName;
    public static String currentPlayListName;
    public static String selectedPresetName;
    public static String pandoraPlayingId;
    public static String spotifyPlayingId;
    public static String playingStepId;
    public static String playStatus;
    public static String transportState;
    public static String searchKeyword;
    public static String highlightKeyword;
    public static String sourceKey;
    public static String sourceName;
    public static String projectName;
    public static String localFolders;
    public static String encryptKey;
    public static String clientId;

    private AppContext() {
    }

    public static void init(Context appContext, PlaybackManager manager) {
        context = appContext;
        resources = appContext.getResources();
        accountService = manager;
    }

    public static String getString(int resId) {
        return resources.getString(resId);
    }

    /** Like getString, but an id the resources lack gives "" instead of an exception. */
    public static String getSafeString(int resId) {
        try {
            return resources.getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static void log(String msg) {
        Logger2.info("AppContext", msg);
    }

    public static void updateCurrentSource(String source) {
        currentSource = source;
    }

    public static void setCurrentPlayListName(String name) {
        currentPlayListName = name;
    }

    public static void setSelectedPresetName(String name) {
        selectedPresetName = name;
    }
}
