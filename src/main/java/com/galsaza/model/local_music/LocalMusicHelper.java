/*
 * Decides which music sources the app offers, whether each starts switched on, and turns those
 * decisions into entries for the source list and the menus. A static initializer runs once per
 * class load. It fixes a comma-separated list of enabled service codes and a set of default open
 * flags, choosing them by phone language and AppConfig switches; loadMainItems can still remove
 * codes from that shared list later. loadMainItems filters the codes by the JSON service info, by
 * what the current device reports and by its release number, then applies the saved user order,
 * and loadMenuItems and getDefaultItems build on its result. Open states live in SharedPreferences
 * keyed by service code, with the static flags as fallbacks, and saveOpenStates writes them back
 * and posts a notification. Integer keys and string codes are converted both ways by
 * getServiceCode and getServiceKey, which must stay in step.
 */
package com.galsaza.model.local_music;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.elmetec.ElmeTecService;
import app.resources3.ResourceUtils;
import be.TuneInSupportChecker;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;
import com.galsaza.AudioPro.R;
import com.galsaza.action.MusicServiceManagerSharedPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.utils.UserPhoneInfo;
import config.AppConfig;
import jh.MusicItem;
import v4.AppContext;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalMusicHelper {

    /**
     * Default open state for each service, read through getDefaultOpenState only when
     * SharedPreferences holds no value for that code. These flags are written only by setFlag,
     * setAllFlags and resetAllFlags, all called from the static initializer. netEaseEnabled is
     * reachable only through the two bulk setters, because setFlag has no case for its key 30.
     */
    private static boolean pandoraEnabled;
    private static boolean tuneInEnabled;
    private static boolean doubanEnabled;
    private static boolean jalsaLinEnabled;
    private static boolean ximalayaEnabled;
    private static boolean spotifyEnabled;
    private static boolean qingtingEnabled;
    private static boolean qqMusicEnabled;
    private static boolean tidalEnabled;
    private static boolean bralaVioEnabled;
    private static boolean torrariaEnabled;
    private static boolean aldiLifeEnabled;
    private static boolean veltabexEnabled;
    private static boolean radioNetEnabled;
    private static boolean deezerEnabled;
    private static boolean deezer2Enabled;
    private static boolean kkboxEnabled;
    private static boolean plexEnabled;
    private static boolean netEaseEnabled;
    private static boolean qqFmEnabled;
    private static boolean primeMusicEnabled;
    private static boolean newTuneInEnabled;
    private static boolean zentaliaRadioEnabled;
    private static boolean zentaliaSpotifyEnabled;
    private static boolean ixsaVexEnabled;
    private static boolean elmeTecEnabled;
    private static boolean soundCloudEnabled;
    private static boolean radioParadiseEnabled;
    private static boolean zentaliaPandora2Enabled;
    private static boolean roonReadyEnabled;
    private static boolean soundtrackEnabled;
    private static boolean openStreamEnabled;
    /**
     * Starts true at class load; each loadMenuItems call recomputes it, and any closed main item
     * makes it false.
     */
    private static boolean allSourcesOpen;


    /**
     * Shared, mutable list of service codes that gates isEnabledCode and loadMainItems. The static
     * block replaces this initial value wholesale, and removeServiceCode keeps rewriting it
     * afterwards, including at run time from loadMainItems. isEnabledCode compares entries without
     * trimming, so an entry written with a leading space, such as " KKB", is found by
     * removeServiceCode (which trims) but not by isEnabledCode.
     */
    private static String enabledServiceCodes =
		"TUN,PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALM,QBZ,RN,DZ,PM,QQFM,LPR,LPSP,SM,CR,SC,LPDZ,LPRP,RR,ST, LPPD2, KKB, PLEX";

    /**
     * Open states are kept in one of two preference files by language. currentPrefsName is picked
     * once in the static block and every read and write in this class goes through it, so a
     * language change after class load keeps using the file chosen at load time.
     */
    private static String prefsNameEn = "music_open_status_sp";
    private static String prefsNameCn = "music_open_status_sp_cn";
    private static String currentPrefsName = prefsNameEn;

    static {
        // Runs once when the class loads and reads the phone language and AppConfig as they are at
        // that moment. The order of steps matters: each bulk call (setAllFlags, resetAllFlags) and
        // each reassignment of enabledServiceCodes overrides what earlier steps set, and the later
        // removals then narrow the result.
        if (UserPhoneInfo.isLanguageZH()){
            currentPrefsName = prefsNameCn;
        }else {
            currentPrefsName = prefsNameEn;
            // These four keys are closed here for non-Chinese phones, but setAllFlags further down
            // reopens them, and the language branch after it closes keys 15, 14 and 3 again.
            setFlags(false, 11, 15, 14, 3); // DB, XM, QT, QQ
        }
        removeServiceCode(21); // PD
        removeServiceCode(11); // DB
        removeServiceCode(25); // VT

        if (!AppConfig.supportAldiLife){
            removeServiceCode(31); // ALM
        }
        removeServiceCode(32); // LPR

        // Reopens every default flag. The per-language branch just below then closes the services
        // that start closed for that language.
        setAllFlags();
        // Replaces the whole code list. From here on its value is this fixed set, narrowed by the
        // removals below or swapped for the device-derived list when sourcesFromDevice is on.
        enabledServiceCodes = "SP,TI,TUN,TD,HR,NPT,QBZ,VT,DZ,QT,QQ,PM,LPR";

        // For a Chinese phone, setFlag(false, 9) falls through and closes more than TUN. It also
        // clears the defaults for keys 32 to 36, 38, 41 and 999, so all nine chained flags start
        // closed.
        if (UserPhoneInfo.isLanguageZH()) {
            setFlag(false, 22); // SP
            setFlag(false, 16); // TI
            setFlag(false, 9);  // TUN
            setFlag(false, 18); // TD
            setFlag(false, 17); // HR
            setFlag(false, 23); // NPT
            setFlag(false, 27); // QBZ
            setFlag(false, 28); // DZ
        } else {
            // Other languages close only keys 15, 14 and 3 here; every other flag keeps the open
            // state set by setAllFlags.
            setFlag(false, 15); // XM
            setFlag(false, 14); // QT
            setFlag(false, 3);  // QQ
        }

        {
            // RadioNet
            if (AppConfig.internetRadioMode){
                removeServiceCode(29);
            }

            // hideChineseSources strips these four codes from the list but leaves their default
            // flags as they are.
            if (AppConfig.hideChineseSources) {
                removeServiceCode(11); // DB
                removeServiceCode(15); // XM
                removeServiceCode(14); // QT
                removeServiceCode(3);  // QQ
            }

            removeServiceCode(29); // RN

            // QQ FM is only open by default for Chinese
            if (UserPhoneInfo.isLanguageZH()) {
                // setFlags with a single key behaves exactly like setFlag. Only the default
                // changes here; the QQFM code still has to be present in the list to appear in
                // loadMainItems.
                setFlags(true, 24);
            } else {
                setFlags(false, 24);
            }

            // enableAllSources is applied before disableAllSources. When both switches are on, the
            // reset runs last and every default starts closed.
            if (AppConfig.enableAllSources) {
                setAllFlags();  // Unhide-all-music-sources
            }

            if (AppConfig.disableAllSources) {
                resetAllFlags(); // Hide-all-music-services
            }

            if (isConfigMissing()) {
                enabledServiceCodes = "music_source_unconfiged";
            }

            // buildEnabledCodes calls isSupportedByDevice with a null device, which falls back to
            // WAApplication.instance.currentDevice as it stands at class load. With no current
            // device every key reports unsupported and the list becomes empty. Later
            // removeServiceCode calls then return early, and loadMainItems returns null.
            if (AppConfig.sourcesFromDevice) {
                enabledServiceCodes = buildEnabledCodes();
            }
            // QT is removed whatever the configuration, after the device-derived list is built,
            // and no later code in this class adds it back.
            removeServiceCode(14); // QT

            // 语言非英语则禁用 Amazon Music。
            if (AppConfig.primeMusicEnglishOnly){
                if (!UserPhoneInfo.isLanguageEnglish()){
                    removeServiceCode(19);
                }
            }
            UserPhoneInfo.isUK();
            if (!AppConfig.supportPrimeMusic){
                removeServiceCode(19); // PM
            }
            removeServiceCode(15); // XM
        }
        // Every source is reported open until the first loadMenuItems call recomputes this.
        allSourcesOpen = true;
    }

    /**
     * Closes every default flag, including netEaseEnabled, which setFlag cannot reach. In the
     * static block it runs only when disableAllSources is set.
     */
    private static void resetAllFlags() {
        pandoraEnabled = false;
        tuneInEnabled = false;
        doubanEnabled = false;
        jalsaLinEnabled = false;
        ximalayaEnabled = false;
        spotifyEnabled = false;
        qingtingEnabled = false;
        qqMusicEnabled = false;
        tidalEnabled = false;
        bralaVioEnabled = false;
        torrariaEnabled = false;
        aldiLifeEnabled = false;
        veltabexEnabled = false;
        radioNetEnabled = false;
        deezerEnabled = false;
        deezer2Enabled = false;
        kkboxEnabled = false;
        plexEnabled = false;
        qqFmEnabled = false;
        primeMusicEnabled = false;
        newTuneInEnabled = false;
        zentaliaRadioEnabled = false;
        zentaliaSpotifyEnabled = false;
        ixsaVexEnabled = false;
        elmeTecEnabled = false;
        soundCloudEnabled = false;
        radioParadiseEnabled = false;
        zentaliaPandora2Enabled = false;
        netEaseEnabled = false;
        roonReadyEnabled = false;
        soundtrackEnabled = false;
        openStreamEnabled = false;
    }

    /**
     * Opens every default flag. The static block calls it unconditionally once, and again when
     * enableAllSources is set.
     */
    private static void setAllFlags() {
        pandoraEnabled = true;
        tuneInEnabled = true;
        doubanEnabled = true;
        jalsaLinEnabled = true;
        ximalayaEnabled = true;
        spotifyEnabled = true;
        qingtingEnabled = true;
        qqMusicEnabled = true;
        tidalEnabled = true;
        bralaVioEnabled = true;
        torrariaEnabled = true;
        aldiLifeEnabled = true;
        veltabexEnabled = true;
        radioNetEnabled = true;
        deezerEnabled = true;
        deezer2Enabled = true;
        kkboxEnabled = true;
        plexEnabled = true;
        qqFmEnabled = true;
        primeMusicEnabled = true;
        newTuneInEnabled = true;
        zentaliaRadioEnabled = true;
        zentaliaSpotifyEnabled = true;
        ixsaVexEnabled = true;
        elmeTecEnabled = true;
        soundCloudEnabled = true;
        radioParadiseEnabled = true;
        zentaliaPandora2Enabled = true;
        netEaseEnabled = true;
        roonReadyEnabled = true;
        soundtrackEnabled = true;
        openStreamEnabled = true;
    }

    /**
     * Maps an integer service key to its default flag. Keys followed by a break touch one flag;
     * keys in the chain that starts at case 9 also set every flag written after them. Example:
     * setFlag(false, 35) clears elmeTecEnabled, then falls through and clears the soundCloud,
     * radioParadise, zentaliaPandora2 and openStream defaults before the break at case 999.
     * Unknown keys, and key 30, change nothing.
     */
    private static void setFlag(boolean isOpen, int key){
        switch (key) {
            case 3: // QQ
                qqMusicEnabled = isOpen;
                break;
            case 11: // DB
                doubanEnabled = isOpen;
                break;
            case 14: // QT
                qingtingEnabled = isOpen;
                break;
            case 15: // XM
                ximalayaEnabled = isOpen;
                break;
            case 16: // TI
                tuneInEnabled = isOpen;
                break;
            case 17: // HR
                jalsaLinEnabled = isOpen;
                break;
            case 18: // TD
                tidalEnabled = isOpen;
                break;
            case 19: // PM
                primeMusicEnabled = isOpen;
                break;
            case 21: // PD
                pandoraEnabled = isOpen;
                break;
            case 22: // SP
                spotifyEnabled = isOpen;
                break;
            case 23: // NPT
                torrariaEnabled = isOpen;
                break;
            case 24: // QQFM
                qqFmEnabled = isOpen;
                break;
            case 25: // VT
                bralaVioEnabled = isOpen;
                break;
            case 27: // QBZ
                veltabexEnabled = isOpen;
                break;
            case 28: // DZ
                deezerEnabled = isOpen;
                break;
            case 29: // RN
                radioNetEnabled = isOpen;
                break;
            case 31: // ALM
                aldiLifeEnabled = isOpen;
                break;
            case 37: // LPDZ
                deezer2Enabled = isOpen;
                break;
            case 39: // RR
                roonReadyEnabled = isOpen;
                break;
            case 40: // ST
                soundtrackEnabled = isOpen;
                break;
            case 42: // KKB
                kkboxEnabled = isOpen;
                break;
            case 43: // PLEX
                plexEnabled = isOpen;
                break;
            // The following keys fall through and also set every flag below them.
            case 9: // TUN
                // As the head of the chain, key 9 sets nine flags in one call; key 999 at the tail
                // sets only openStreamEnabled.
                newTuneInEnabled = isOpen;
            case 32: // LPR
                zentaliaRadioEnabled = isOpen;
            case 33: // LPSP
                zentaliaSpotifyEnabled = isOpen;
            case 34: // SM
                ixsaVexEnabled = isOpen;
            case 35: // CR
                elmeTecEnabled = isOpen;
            case 36: // SC
                soundCloudEnabled = isOpen;
            case 38: // LPRP
                radioParadiseEnabled = isOpen;
            case 41: // LPPD2
                zentaliaPandora2Enabled = isOpen;
            case 999: // OPS
                openStreamEnabled = isOpen;
                break;
            default:
                break;
        }
    }

    /**
     * Applies setFlag to each key in argument order. A null or empty array is a no-op, and unknown
     * keys are skipped by setFlag's default branch.
     */
    private static void setFlags(boolean isOpen, int... keys){
        if (keys == null || keys.length == 0) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            setFlag(isOpen, keys[i]);
        }
    }

    /**
     * Returns the fixed name that isServiceDisabled and containsSource compare, ignoring case,
     * against source names supplied by callers. Keys 3, 11, 29, 30 and 999 have no case and yield
     * the empty string, so items with those keys never match a non-empty name.
     */
    public static String getServiceName(int key) {
        String serviceName = "";
        switch (key) {
            case 9:
                serviceName = "newTuneIn";
                break;
            case 14:
                serviceName = "Qingtingfm";
                break;
            case 15:
                serviceName = "Ximalaya";
                break;
            case 16:
                serviceName = "TuneIn";
                break;
            case 17:
                serviceName = "jalsaLin";
                break;
            case 18:
                serviceName = "Tidal";
                break;
            case 19:
                serviceName = "Prime";
                break;
            case 21:
                serviceName = "Pandora";
                break;
            case 22:
                serviceName = "SPOTIFY";
                break;
            case 23:
                serviceName = "Rhapsody";
                break;
            case 24:
                serviceName = "QQFM";
                break;
            case 25:
                serviceName = "bralaVio";
                break;
            case 27:
                serviceName = "Veltabex";
                break;
            case 28:
                serviceName = "Deezer";
                break;
            case 31:
                serviceName = "AldiLife";
                break;
            case 32:
                serviceName = "Zentalia Radio";
                break;
            case 33:
                serviceName = "ZentaliaSpotify";
                break;
            case 34:
                serviceName = "IxsaVex";
                break;
            case 35:
                serviceName = "ElmeTec";
                break;
            case 36:
                serviceName = "SoundCloud";
                break;
            case 37:
                serviceName = "Deezer2";
                break;
            case 38:
                serviceName = "RadioParadise";
                break;
            case 39:
                serviceName = "Roon";
                break;
            case 40:
                serviceName = "Soundtrack";
                break;
            case 41:
                serviceName = "Pandora2";
                break;
            case 42:
                serviceName = "KKBOX";
                break;
            case 43:
                serviceName = "Plex";
                break;
            default:
                break;
        }
        return serviceName;
    }

    /**
     * Whether the music service with the given key is supported by the device.
     * Falls back to the current device when none is given.
     */
    public static boolean isSupportedByDevice(DeviceItem device, int key) {
        // Without an explicit device the app's current device is used; with neither, every key is
        // unsupported.
        if (null == device) {
            device = WAApplication.instance.currentDevice;
        }
        if (null == device) {
            return false;
        }
            {
                // For any non-null device, keys 31 and 32, and further down 38 and 999, report
                // supported without reading any capability data.
                if (key == 31) { // ALM
                    return true;
                }
            }
            {
                if (key == 32) { // LPR
                    return true;
                }
            }

            // Keys 33, 39, 40, 34, 35, 36 and 43 depend only on the device's services capability
            // object. A device that reports none supports none of them, and these keys never reach
            // the bitfield check at the end.
            if (key == 33) { // LPSP
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportZentaliaSpotify();
            }
            if (key == 39) { // RR
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportRoonReady();
            }
            if (key == 40) { // ST
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportSoundtrack();
            }
            if (key == 34) { // SM
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportIxsaVex();
            }
            if (key == 35) { // CR
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportElmeTec();
            }
            if (key == 36) { // SC
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportSoundCloud();
            }
            {
                if (key == 38) { // LPRP
                    return true;
                }
            }

            // When the services capability reports isSupportDeezer2, DZ (28) is hidden and LPDZ
            // (37) is shown. Without that flag, both keys fall through to the bitfield check.
            if (null != device.getServicesCapability() && device.getServicesCapability().isSupportDeezer2()) {
                if (key == 28) { // DZ
                    return false;
                }
                if (key == 37) { // LPDZ
                    return true;
                }
            }
            // KKB (42) is reported unsupported for every non-null device, and the null-device case
            // above already returns false.
            if (key == 42) { // KKB
                return false;
            }
            if (key == 43) { // PLEX
                if (null == device.getServicesCapability()) {
                    return false;
                }
                return device.getServicesCapability().isSupportPlex();
            }

            // Same pairing as the block above: isSupportPandora2 shows LPPD2 (41) and hides PD
            // (21); otherwise both go on to the bitfield check.
            if (null != device.getServicesCapability() && device.getServicesCapability().isSupportPandora2()) {
                if (key == 41) { // LPPD2
                    return true;
                }
                if (key == 21) { // PD
                    return false;
                }
            }
            // Key 999 is tested only after the capability blocks, but every path that reaches it
            // returns true for it.
            if (key == 999) { // OPS
                return true;
            }


            // Any key not settled above is decided from the device status through
            // MenuBarUtils.isSupported. capability and plm_support are passed unchanged, while
            // streamAll replaces streams whenever it is not -1.
            DeviceProperty devStatus = device.devStatus;
            int streams = devStatus.streams;
            int plmSupport = devStatus.plm_support;
            int capability = devStatus.capability;
            int streamAll = devStatus.streamAll; // streamAll takes precedence over streams when available
            if (streamAll != -1) {
                MenuBarCapability mbCapability = new MenuBarCapability(capability, plmSupport, streamAll);
                return MenuBarUtils.isSupported(mbCapability, key);
            } else {
                MenuBarCapability mbCapability = new MenuBarCapability(capability, plmSupport, streams);
                return MenuBarUtils.isSupported(mbCapability, key);
            }
    }

    /**
     * A looser check than isSupportedByDevice. A null device counts as available rather than
     * unsupported, key 31 is always available, and every other key, including 33 to 43 and 999,
     * goes straight to the status bitfields without the services-capability overrides.
     * buildSourceList uses it to choose between TUN and TI.
     */
    public static boolean isAvailableOn(int key, DeviceItem device) {
    	if(null == device ) {
    		return true;
    	} 

            if (key == 31) { // ALM
                return true;
            }

        DeviceProperty devStatus = device.devStatus;
        int streams = devStatus.streams;
        int plmSupport = devStatus.plm_support;
        int capability = devStatus.capability;
        // The stream field is picked the same way as at the end of isSupportedByDevice, so both
        // methods agree on the bitfield result for keys neither special-cases.
        int streamAll = devStatus.streamAll; // streamAll takes precedence over streams when available
        if (streamAll != -1) {
            MenuBarCapability mbCapability = new MenuBarCapability(capability, plmSupport, streamAll);
            return MenuBarUtils.isSupported(mbCapability, key);
        } else {
            MenuBarCapability mbCapability = new MenuBarCapability(capability, plmSupport, streams);
            return MenuBarUtils.isSupported(mbCapability, key);
        }
    }

    /**
     * Exact, case-sensitive match of one code against the comma-separated enabledServiceCodes,
     * without trimming entries. An empty list or an empty code gives false.
     */
    private static boolean isEnabledCode(String code) {
        if (TextUtils.isEmpty(enabledServiceCodes) || TextUtils.isEmpty(code)) {
            return false;
        }
        String[] codes = enabledServiceCodes.split(",");
        for (String item: codes) {
            if (code.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the side-menu entry for a main item from its key: a drawable, a label from
     * ResourceUtils and a fixed id string. Key 999 has no branch here and yields null, which
     * loadMenuItems skips; the browse variant does handle it.
     */
    private static MenuSlideItem buildSlideMenuItem(Context context, MainItem item) {
        context.getResources();
        MenuSlideItem menuItem = null;
        // Keys 21 and 41 get the same label and icon and differ only in the id string; keys 28 and
        // 37 follow the same pattern.
        if (item.Key == 21) {
            String name = ResourceUtils.getString("Pandora");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_pandora, name, "pandora");
        } else if (item.Key == 16) {
            String name = ResourceUtils.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_tune, name, "TuneIn");
        } else if (item.Key == 11) {
            String name = ResourceUtils.getString("content_DOUBAN");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_douban, name, "douban");
        } else if (item.Key == 15) {
            String name = ResourceUtils.getString("content_XIMALAYA");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_ximalaya, name, "Ximalaya");
        } else if (item.Key == 3) {
            String name = ResourceUtils.getString("content_QQMusic");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_qqplayer, name, "QQPlayer");
        } else if (item.Key == 17){
            String name = ResourceUtils.getString("jalsalin_jalsaLin");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_jalsalin, name, "JalsaLin");
        } else if (item.Key == 14) {
            String name = ResourceUtils.getString("qingtingfm_QINGTINGFM");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_qingting, name, "Qingtingfm");
        } else if (item.Key == 22) {
            String name = ResourceUtils.getString("Spotify");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_010_default, name, "spotify");
        } else if (item.Key == 39) {
            String name = ResourceUtils.getString("RoonReady");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_roon_ready, name, "RoonReady");
        } else if (item.Key == 40) {
            String name = ResourceUtils.getString("Soundtrack");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_soundtrack, name, "Soundtrack");
        } else if (item.Key == 18) {
            String name = ResourceUtils.getString("TIDAL");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_tidal, name, "TiDal");
        } else if (item.Key == 25) {
            // The VT label switches to the internet-radio resource when internetRadioMode is on;
            // the icon and id stay the same.
            String name = ResourceUtils.getString("content_bralaVio");
            if (AppConfig.internetRadioMode) {
                name = ResourceUtils.getString("Internet Radio");
            }
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_bralavio, name, "bralaVio");
        } else if (item.Key == 23) {
            // NPT is labelled with a literal string rather than a resource lookup, so it is not
            // translated through ResourceUtils.
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_rhapsody, "Torraria", "Rhapsody");
        } else if (item.Key == 31) {
            String name = ResourceUtils.getString("Aldi Life Musik");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_aldi, name, "Aldi Life Muisk");
        } else if (item.Key == 27) {
            String name = ResourceUtils.getString("content_Veltabex");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_veltabex, name, "Veltabex");
        } else if (item.Key == 29) {
            String name = ResourceUtils.getString("radio.net");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_radionet, name, "radiode");
        } else if (item.Key == 28) {
            String name = ResourceUtils.getString("Deezer");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_deezer, name, "deezer");
        } else if (item.Key == 37) {
            String name = ResourceUtils.getString("Deezer");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_deezer, name, "deezer2");
        } else if (item.Key == 42) {
            String name = ResourceUtils.getString("content_KKBOX");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_kkbox, name, "kkbox");
        } else if (item.Key == 43) {
            String name = ResourceUtils.getString("content_Plex");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_plex, name, "plex");
        } else if (item.Key == 24) {
            String name = ResourceUtils.getString("QQ_FM");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_qqfm, name, "QQFM");
        } else if (item.Key == 30) {
            String name = ResourceUtils.getString("content_WANGYIYUN");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_netease_selected, name, "NetEase");
        } else if (item.Key == 19) {
            String name = ResourceUtils.getString("primemusic_Amazon_Music");
            menuItem = new MenuSlideItem(R.drawable.prime_music_icon, name, "Prime");
        } else if (item.Key == 9) {
            String name = ResourceUtils.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_tune, name, "newTuneIn");
        } else if (item.Key == 32) {
            String name = ResourceUtils.getString("content_Zentalia_Radio");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_zentalia_radio, name, "Internet Radio");
        } else if (item.Key == 33) {
            String name = ResourceUtils.getString("content_Zentalia_Spotify");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_spotify, name, "Zentalia Spotify");
        } else if (item.Key == 34) {
            String name = ResourceUtils.getString("content_IxsaVex");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_049, name, "IxsaVex");
        } else if (item.Key == 35) {
            String name = ResourceUtils.getString("content_Calm_Radio");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_050, name, "Calm Radio");
        } else if (item.Key == 36) {
            String name = ResourceUtils.getString("content_Sound_Cloud");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_051, name, "Sound Cloud");
        } else if (item.Key == 38) {
            String name = ResourceUtils.getString("content_Radio_Paradise");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_052, name, "RadioParadise");
        } else if (item.Key == 41) {
            String name = ResourceUtils.getString("Pandora");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_pandora, name, "pandora2");
        }
        return menuItem;
    }

    /**
     * Same key-to-entry mapping as buildSlideMenuItem, but with the browse icon set; loadMenuItems
     * uses this result instead whenever AppConfig.useBrowseMenu is on. It adds key 999 and labels
     * PLEX from a different resource key. Keys 29, 31, 14 and 11 reuse the side-menu drawables.
     */
    private static MenuSlideItem buildBrowseMenuItem(Context context, MainItem item) {
        context.getResources();
        MenuSlideItem menuItem = null;
        if (item.Key == 21) {
            String name = ResourceUtils.getString("Pandora");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_pandora, name, "pandora");
        } else if (item.Key == 16) {
            String name = ResourceUtils.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_tunein, name, "TuneIn");
        } else if (item.Key == 3) {
            String name = ResourceUtils.getString("content_QQMusic");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_qq, name, "QQPlayer");
        } else if (item.Key == 17){
            String name = ResourceUtils.getString("jalsalin_jalsaLin");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_jalsalin, name, "JalsaLin");
        } else if (item.Key == 22) {
            String name = ResourceUtils.getString("Spotify");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_010_default, name, "spotify");
        } else if (item.Key == 39) {
            String name = ResourceUtils.getString("RoonReady");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_roon_ready, name, "RoonReady");
        } else if (item.Key == 40) {
            String name = ResourceUtils.getString("Soundtrack");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_soundtrack, name, "Soundtrack");
        } else if (item.Key == 18) {
            String name = ResourceUtils.getString("TIDAL");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_tidal, name, "TiDal");
        } else if (item.Key == 25) {
            String name = ResourceUtils.getString("content_bralaVio");
            if (AppConfig.internetRadioMode) {
                name = ResourceUtils.getString("Internet Radio");
            }
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_bralavio, name, "bralaVio");
        } else if (item.Key == 23) {
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_torraria, "Torraria", "Rhapsody");
        } else if (item.Key == 27) {
            String name = ResourceUtils.getString("content_Veltabex");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_veltabex, name, "Veltabex");
        } else if (item.Key == 28) {
            String name = ResourceUtils.getString("Deezer");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_deezer, name, "deezer");
        } else if (item.Key == 37) {
            String name = ResourceUtils.getString("Deezer");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_deezer, name, "deezer2");
        } else if (item.Key == 42) {
            String name = ResourceUtils.getString("content_KKBOX");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_kkbox, name, "kkbox");
        } else if (item.Key == 43) {
            String name = ResourceUtils.getString("content_Plex__Beta_");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_plex, name, "plex");
        } else if (item.Key == 19) {
            String name = ResourceUtils.getString("primemusic_Amazon_Music");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_amazon_music, name, "Prime");
        } else if (item.Key == 9) {
            String name = ResourceUtils.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_tunein, name, "newTuneIn");
        } else if (item.Key == 32) {
            String name = ResourceUtils.getString("content_Zentalia_Radio");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_zentalia_radio, name, "Internet Radio");
        } else if (item.Key == 33) {
            String name = ResourceUtils.getString("content_Zentalia_Spotify");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_spotify, name, "Zentalia Spotify");
        } else if (item.Key == 34) {
            String name = ResourceUtils.getString("content_IxsaVex");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_sound_machine, name, "IxsaVex");
        } else if (item.Key == 35) {
            String name = ResourceUtils.getString("content_Calm_Radio");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_calm_radio, name, "Calm Radio");
        } else if (item.Key == 36) {
            String name = ResourceUtils.getString("content_Sound_Cloud");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_sound_cloud, name, "Sound Cloud");
        } else if (item.Key == 38) {
            String name = ResourceUtils.getString("content_Radio_Paradise");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_radio_paradise, name, "RadioParadise");
        } else if (item.Key == 41) {
            String name = ResourceUtils.getString("Pandora");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_pandora, name, "pandora2");
        } else if (item.Key == 29) {
            String name = ResourceUtils.getString("radio.net");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_radionet, name, "radiode");
        } else if (item.Key == 24) {
            String name = ResourceUtils.getString("QQ_FM");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_qqfm, name, "QQFM");
        } else if (item.Key == 30) {
            String name = ResourceUtils.getString("content_WANGYIYUN");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_netease, name, "NetEase");
        } else if (item.Key == 31) {
            String name = ResourceUtils.getString("Aldi Life Musik");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_aldi, name, "Aldi Life Muisk");
        } else if (item.Key == 14) {
            String name = ResourceUtils.getString("qingtingfm_QINGTINGFM");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_qingting, name, "Qingtingfm");
        } else if (item.Key == 11) {
            String name = ResourceUtils.getString("content_DOUBAN");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_douban, name, "douban");
        } else if (item.Key == 15) {
            String name = ResourceUtils.getString("content_XIMALAYA");
            menuItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_ximalaya, name, "Ximalaya");
        } else if (item.Key == 999) {
            String name = ResourceUtils.getString("NewContent_Open_Network_Stream");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_openstreamlink, name, "OpenStream");
        }
        return menuItem;
    }

    /**
     * Builds the list of music source entries for the given device.
     */
    public static List buildSourceList(Context context, DeviceItem currentDevice) {
        // Entries are appended in a fixed order, whatever the saved user order or open state. Each
        // one depends only on enabledServiceCodes, AppConfig switches and, for some, what the
        // device supports.
        List list = new ArrayList();
    	// HR on jalsaLin
        if (isEnabledCode("HR")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("jalsaLin"), 2, "jalsaLin");
            myMusicList.setIconName("icon_browse_muzo2_jalsalin");
            list.add(myMusicList);
        }

        // NPT on Torraria
        if (isEnabledCode("NPT")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("Torraria"), 2, "Rhapsody");
            myMusicList.setIconName("icon_browse_muzo2_torraria");
            list.add(myMusicList);
        }

        // SP on spotify
        if (!AppConfig.hideSpotify) {
            // The SP entry needs hideSpotify off, supportSpotify on and the SP code still enabled.
            if (AppConfig.supportSpotify) {
                if (isEnabledCode("SP")) {
                    MusicItem myMusicList = new MusicItem(ResourceUtils.getString("Spotify"), 2, "SPOTIFY");
                    myMusicList.setIconName("sourcemanage_sourcehome_010_default");
                    list.add(myMusicList);
                }
            }
        }

        // TD on Tidal
        if (isEnabledCode("TD")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("TIDAL"), 2, "Tidal");
            myMusicList.setIconName("icon_browse_muzo2_tidal");
            list.add(myMusicList);
        }

        // TUN on TuneIn
        try {
            // Only NumberFormatException from parsing the release is caught. When it is thrown,
            // neither TUN nor TI is added, and the rest of the list is still built;
            // Integer.parseInt also throws it for a null release.
            if (AppConfig.supportNewTuneIn) {
                // With supportNewTuneIn on but no current device, neither TUN nor TI is listed.
                if (currentDevice != null) {
                    int releaseDate = Integer.parseInt(currentDevice.devStatus.release);
                    // TUN is offered only when the bitfield check passes and the release number
                    // reaches the threshold. Its entry then still needs the TUN code and
                    // TuneInSupportChecker; if either fails, nothing is added and there is no
                    // fallback to TI. Below the threshold, or when the bitfield check fails, the
                    // TI entry is used if TI is enabled.
                    if (isAvailableOn(9, currentDevice) && releaseDate >= 20191120) {
                        if (isEnabledCode("TUN") && TuneInSupportChecker.INSTANCE.isSupported(currentDevice)) {
                            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_TuneIn"), 2, "newTuneIn");
                            myMusicList.setIconName("icon_browse_muzo2_tunein");
                            list.add(myMusicList);
                        }
                    } else {
                        // TI on TuneIn
                        if (isEnabledCode("TI")) {
                            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_TuneIn"), 2, "TuneIn");
                            myMusicList.setIconName("icon_browse_muzo2_tunein");
                            list.add(myMusicList);
                        }
                    }
                }
            } else {
                // With supportNewTuneIn off, only TI can appear, and it needs no device.
                if (isEnabledCode("TI")) {
                    MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_TuneIn"), 2, "TuneIn");
                    myMusicList.setIconName("icon_browse_muzo2_tunein");
                    list.add(myMusicList);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // DB on Douban
        if (isEnabledCode("DB")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_DOUBAN"), 2, "Douban");
            myMusicList.setIconName("sourcemanage_sourcehome_007_selected");
            list.add(myMusicList);
        }

        // KKB on KKBOX
        if (isEnabledCode("KKB") && isSupportedByDevice(currentDevice, 42)) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_KKBOX"), 2, "KKBOX");
            myMusicList.setIconName("icon_browse_muzo2_kkbox");
            list.add(myMusicList);
        }

        // XM on Ximalaya
        if (isEnabledCode("XM")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_XIMALAYA"), 2, "Ximalaya");
            myMusicList.setIconName("icon_browse_muzo2_ximalaya");
            list.add(myMusicList);
        }

        // QT on QINGTING
        if (isEnabledCode("QT")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("qingtingfm_QINGTINGFM"), 2, "Qingtingfm");
            myMusicList.setIconName("sourcemanage_sourcehome_011_selected");
            list.add(myMusicList);
        }

        // PM on AMAZON PRIME MUSIC
        if (isEnabledCode("PM")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("primemusic_Amazon_Music"), 2, "Prime");
            myMusicList.setIconName("icon_browse_muzo2_amazon_music");
            list.add(myMusicList);
        }

        // VT on bralaVio
        if (isEnabledCode("VT")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_bralaVio"), 2, "bralaVio");
            myMusicList.setIconName("icon_browse_muzo2_bralavio");
            list.add(myMusicList);
        }

        // QBZ on Veltabex
        if (isEnabledCode("QBZ")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_Veltabex"), 2, "Veltabex");
            myMusicList.setIconName("icon_browse_muzo2_veltabex");
            list.add(myMusicList);
        }

        // CR on Calm Radio
        if (isEnabledCode("CR")) {
            // CR also needs ElmeTecService to report the new stream version; currentDevice is
            // passed through as given, even when null.
            if (ElmeTecService.INSTANCE.isNewStreamVersion(currentDevice)) {
                MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_Calm_Radio"), 2, "ElmeTec");
                myMusicList.setIconName("icon_browse_muzo2_calm_radio");
                list.add(myMusicList);
            }
        }

        // SC on Sound Cloud
        if (isEnabledCode("SC")) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("content_Sound_Cloud"), 2, "SoundCloud");
            myMusicList.setIconName("icon_browse_muzo2_sound_cloud");
            list.add(myMusicList);
        }

        // PD on Pandora
        if (isEnabledCode("PD") && isSupportedByDevice(currentDevice, 21) || isEnabledCode("LPPD2") && isSupportedByDevice(currentDevice, 41)) {
            // Pandora2 takes priority over Pandora
            String value = "Pandora";
            // Because && binds tighter than ||, the entry appears when PD is enabled and
            // supported, or LPPD2 is enabled and supported. The id becomes Pandora2 whenever the
            // device supports key 41, even if only the PD side matched. A device with
            // isSupportPandora2 can only match through the LPPD2 side, since key 21 then reports
            // false.
            if (isSupportedByDevice(currentDevice, 41)) {
                value = "Pandora2";
            }
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("Pandora"), 2, value);
            myMusicList.setIconName("icon_browse_muzo2_pandora");
            list.add(myMusicList);
        }

        // DZ on Deezer
        if (AppConfig.supportDeezer && isEnabledCode("DZ") && isSupportedByDevice(currentDevice, 28) || isEnabledCode("LPDZ") && isSupportedByDevice(currentDevice, 37)) {
            // Deezer2 takes priority over Deezer
            String value = "Deezer";
            // Same pattern for DZ and LPDZ, except that AppConfig.supportDeezer gates only the DZ
            // side. Any device supporting key 37 gets the Deezer2 id.
            if (isSupportedByDevice(currentDevice, 37)) {
                value = "Deezer2";
            }
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("Deezer"), 2, value);
            myMusicList.setIconName("icon_browse_muzo2_deezer");
            list.add(myMusicList);
        }


        // add share music folders
        if (!AppConfig.hideMusicShare && DeviceManager.getInstance().getServerCount() > 0) {
        	// The share entry needs music share shown, at least one server known to DeviceManager
        	// and the UPnP server not hidden. It carries type 3 instead of the 2 used above, and
        	// an empty icon name.
        	if(!AppConfig.hideUpnpServer) {
            MusicItem myMusicList = new MusicItem(ResourceUtils.getString("mymusic_Home_Music_Share"), 3, "UPnPServer");
            myMusicList.setIconName("");
            list.add(myMusicList);
        	}
        }

        return list;
    }

    /**
     * Reads the boolean stored under a fixed key in the language-specific preferences file,
     * defaulting to true when nothing was written; setAlexaEnabled writes the same key.
     */
    public static boolean isAlexaEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentPrefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("AMAZON_ALEXA", true);
    }

    /**
     * Creates items only for the XM, QT and QQ codes among the items loadMainItems currently
     * returns, or for the fixed set DB, QQFM, XM, QT, QQ when loadMainItems returns null. Unlike
     * loadMainItems, this skips device support checks and saved ordering, and marks every item
     * visible and enabled.
     */
    public static List getDefaultItems(Context context) {
        String defaultServiceCodes = null;
        List mainList = loadMainItems(context);
        if (mainList != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mainList.size(); i++) {
                MainItem mainItem = (MainItem) mainList.get(i);
                // Keys are matched one by one, so the code order follows the main-item order.
                // Example: keys 22, 15 and 3 give "XM,QQ,".
                if (mainItem.Key == 15) {
                    buffer.append("XM,");
                } else if (mainItem.Key == 14) {
                    buffer.append("QT,");
                } else if (mainItem.Key == 3) {
                    buffer.append("QQ,");
                }
            }
            defaultServiceCodes = buffer.toString();
        } else {
            defaultServiceCodes = "DB,QQFM,XM,QT,QQ";
        }

        // A trailing comma leaves no empty element after split. A non-null list without keys 15,
        // 14 or 3 leaves "", which splits into one empty element that the loop below skips, giving
        // an empty result.
        String[] codes = defaultServiceCodes.split(",");

        List items = new ArrayList();
        for (int i = 0; i < codes.length; i++) {
        	String code = codes[i];
        	if (TextUtils.isEmpty(code)) {
        		continue;
        	}
            MainItem item = createMainItem(context, code);
            if (null != item) {
                // The open state comes from stored preferences, falling back to the static default
                // flag for the code.
                item.bOpen = isServiceOpen(context, code);
                item.bVisible = true;
                item.bEnable = true;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Translates a service code into its static default flag; isServiceOpen uses it as the
     * fallback when no preference is stored. Unknown codes, including the empty string, give
     * false, so any code createMainItem accepts but this chain lacks would start closed.
     */
    private static boolean getDefaultOpenState(String key) {
        boolean result = false;
        if (key.equals("PD")) {
            result = pandoraEnabled;
        } else if (key.equals("TI")) {
            result = tuneInEnabled;
        } else if (key.equals("DB")) {
            result = doubanEnabled;
        } else if (key.equals("HR")) {
            result = jalsaLinEnabled;
        } else if (key.equals("XM")) {
            result = ximalayaEnabled;
        } else if (key.equals("SP")) {
            result = spotifyEnabled;        
        } else if (key.equals("RR")) {
            result = roonReadyEnabled;
        } else if (key.equals("ST")) {
            result = soundtrackEnabled;
        } else if (key.equals("QT")) {
            result = qingtingEnabled;
        } else if (key.equals("QQ")) {
            result = qqMusicEnabled;
        } else if (key.equals("TD")) {
            result = tidalEnabled;
        } else if (key.equals("VT")) {
            result = bralaVioEnabled;
        } else if (key.equals("NPT")) {
            result = torrariaEnabled;
        } else if (key.equals("ALM")) {
            result = aldiLifeEnabled;
        } else if (key.equals("QBZ")) {
            result = veltabexEnabled;
        } else if (key.equals("RN")) {
            result = radioNetEnabled;
        } else if (key.equals("DZ")) {
            result = deezerEnabled;
        } else if (key.equals("LPDZ")) {
            result = deezer2Enabled;
        } else if (key.equals("KKB")) {
            result = kkboxEnabled;
        } else if (key.equals("PLEX")) {
            result = plexEnabled;
        } else if (key.equals("NETEASE")) {
            result = netEaseEnabled;
        } else if (key.equals("QQFM")) {
            result = qqFmEnabled;
        } else if (key.equals("PM")) {
            result = primeMusicEnabled;
        } else if (key.equals("TUN")) {
            result = newTuneInEnabled;
        } else if (key.equals("LPR")) {
            result = zentaliaRadioEnabled;
        } else if (key.equals("LPSP")) {
            result = zentaliaSpotifyEnabled;
        } else if (key.equals("SM")) {
            result = ixsaVexEnabled;
        } else if (key.equals("CR")) {
            result = elmeTecEnabled;
        } else if (key.equals("SC")) {
            result = soundCloudEnabled;
        } else if (key.equals("LPRP")) {
            result = radioParadiseEnabled;
        } else if (key.equals("LPPD2")) {
            result = zentaliaPandora2Enabled;
        } else if (key.equals("OPS")) {
            result = openStreamEnabled;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Turns a service code into a MainItem carrying a localized name, an icon and the integer key,
     * or returns null for an unknown code, which callers skip. The browse icon is chosen only when
     * useMuzo2Icons and useBrowseMenu are both on, except for XM and NETEASE, which need only
     * useMuzo2Icons; several codes always get one fixed icon. The open, visible and enabled fields
     * are left for the caller to set.
     */
    private static MainItem createMainItem(Context context, String serviceCode) {
        MainItem mainItem = null;
        context.getResources();
        String name;
        int iconID = R.drawable.sourcemanage_sourcehome_005_selected;
        int key = 0;
        if (serviceCode.equals("PD")) {
            name = ResourceUtils.getString("Pandora");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_pandora : R.drawable.sourcemanage_sourcehome_005_selected;
            key = 21;
        } else if (serviceCode.equals("TI")) {
            name = ResourceUtils.getString("content_TuneIn");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_tunein : R.drawable.sourcemanage_sourcehome_006_selected;
            key = 16;
        } else if (serviceCode.equals("DB")) {
            name = ResourceUtils.getString("content_DOUBAN");
            iconID = R.drawable.sourcemanage_sourcehome_007_selected;
            key = 11;
        } else if (serviceCode.equals("HR")) {
            name = ResourceUtils.getString("jalsaLin");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_jalsalin : R.drawable.sourcemanage_sourcehome_008_selected;
            key = 17;
        } else if (serviceCode.equals("XM")) {
            name = ResourceUtils.getString("content_XIMALAYA");
            iconID = AppConfig.useMuzo2Icons ? R.drawable.icon_browse_muzo2_ximalaya
                    : R.drawable.sourcemanage_sourcehome_009_selected;
            key = 15;
        } else if (serviceCode.equals("SP")) {
            name = ResourceUtils.getString("Spotify");
            iconID = R.drawable.sourcemanage_sourcehome_010_default;
            key = 22;
        } else if (serviceCode.equals("RR")) {
            name = ResourceUtils.getString("RoonReady");
            iconID = R.drawable.icon_browse_muzo2_roon_ready;
            key = 39;
        } else if (serviceCode.equals("ST")) {
            // Soundtrack
            name = ResourceUtils.getString("Soundtrack");
            iconID = R.drawable.icon_browse_muzo2_soundtrack;
            key = 40;
        } else if (serviceCode.equals("QT")) {
            name = ResourceUtils.getString("qingtingfm_QINGTINGFM");
            iconID = R.drawable.sourcemanage_sourcehome_011_selected;
            key = 14;
        } else if (serviceCode.equals("QQ")) {
            name = ResourceUtils.getString("content_QQMusic");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_qq : R.drawable.sourcemanage_sourcehome_012_selected;
            key = 3;
        } else if (serviceCode.equals("TD")) {
            name = ResourceUtils.getString("TIDAL");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_tidal : R.drawable.sourcemanage_sourcehome_013_selected;
            key = 18;
        } else if (serviceCode.equals("VT")) {
            name = ResourceUtils.getString("content_bralaVio");
            if (AppConfig.internetRadioMode) {
                name = ResourceUtils.getString("Internet Radio");
            }
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_bralavio : R.drawable.sourcemanage_sourcehome_018_selected;
            key = 25;
        } else if (serviceCode.equals("NPT")) {
            name = ResourceUtils.getString("Torraria");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_torraria : R.drawable.sourcemanage_sourcehome_016_selected;
            key = 23;
        } else if (serviceCode.equals("ALM")) {
            name = ResourceUtils.getString("Aldi Life Musik");
            iconID = R.drawable.sourcemanage_sourcehome_aldi_selected;
            key = 31;
        } else if (serviceCode.equals("QBZ")) {
            name = ResourceUtils.getString("content_Veltabex");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_veltabex : R.drawable.sourcemanage_sourcehome_022_selected;
            key = 27;
        } else if (serviceCode.equals("RN")) {
            name = ResourceUtils.getString("radio.net");
            iconID = R.drawable.sourcemanage_sourcehome_025_selected;
            key = 29;
        } else if (serviceCode.equals("QQFM")) {
            name = ResourceUtils.getString("QQ_FM");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_qqfm : R.drawable.sourcemanage_sourcehome_015_selected;
            key = 24;
        } else if (serviceCode.equals("DZ") || serviceCode.equals("LPDZ")) {
            name = ResourceUtils.getString("Deezer");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_deezer : R.drawable.sourcemanage_sourcehome_024_selected;
            if (serviceCode.equals("DZ")) {
                key = 28;
            } else {
                key = 37;
            }
        } else if (serviceCode.equals("KKB")) {
            name = ResourceUtils.getString("content_KKBOX");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_kkbox : R.drawable.sourcemanage_sourcehome_057_selected;
            key = 42;
        } else if (serviceCode.equals("PLEX")) {
            name = ResourceUtils.getString("content_Plex");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_plex : R.drawable.sourcemanage_sourcehome_058_selected;
            key = 43;
        } else if (serviceCode.equals("NETEASE")) {            
            name = ResourceUtils.getString("content_WANGYIYUN");
            iconID = AppConfig.useMuzo2Icons ? R.drawable.icon_browse_muzo2_netease
                    : R.drawable.sourcemanage_sourcehome_netease_selected;
            key = 30;
        } else if (serviceCode.equals("PM")) {
            name = ResourceUtils.getString("primemusic_Amazon_Music");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_amazon_music : R.drawable.prime_music_icon;
            key = 19;
        } else if (serviceCode.equals("TUN")) {
            name = ResourceUtils.getString("content_TuneIn");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_tunein : R.drawable.tunein_logo_menu_n;
            key = 9;
        } else if (serviceCode.equals("LPR")) {
            name = ResourceUtils.getString("content_Zentalia_Radio");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_zentalia_radio : R.drawable.sourcemanage_sourcehome_048_selected;
            key = 32;
        } else if (serviceCode.equals("LPSP")) {
            name = ResourceUtils.getString("content_Zentalia_Spotify");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_spotify : R.drawable.sourcemanage_sourcehome_010_default;
            key = 33;
        } else if (serviceCode.equals("SM")) {
            name = ResourceUtils.getString("content_IxsaVex");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_sound_machine : R.drawable.sourcemanage_sourcehome_049;
            key = 34;
        } else if (serviceCode.equals("CR")) {
            name = ResourceUtils.getString("content_Calm_Radio");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_calm_radio : R.drawable.sourcemanage_sourcehome_050;
            key = 35;
        } else if (serviceCode.equals("SC")) {
            name = ResourceUtils.getString("content_Sound_Cloud");
            iconID = R.drawable.icon_browse_muzo2_sound_cloud;
            key = 36;
        } else if (serviceCode.equals("LPRP")) {
            name = ResourceUtils.getString("content_Radio_Paradise");
            iconID = R.drawable.icon_browse_muzo2_radio_paradise;
            key = 38;
        } else if (serviceCode.equals("LPPD2")) {
            name = ResourceUtils.getString("Pandora");
            iconID = (AppConfig.useMuzo2Icons && AppConfig.useBrowseMenu) ? R.drawable.icon_browse_muzo2_pandora : R.drawable.sourcemanage_sourcehome_005_selected;
            key = 41;
        } else if (serviceCode.equals("OPS")) {
            name = ResourceUtils.getString("NewContent_Open_Network_Stream");
            iconID = R.drawable.select_icon_menu_openstreamlink;
            key = 999;
        } else {
            return null;
        }
        mainItem = new MainItem();
        mainItem.Name = name;
        mainItem.Key = key;
        mainItem.icon_ID = iconID;

        return mainItem;
    }

    /**
     * Reorders main items by the key list from
     * MusicServiceManagerSharedPreference.getOpenMusicSources. Items whose key is saved come
     * first, in saved order, and are marked open in place, overriding the preference-derived
     * bOpen. The rest follow in incoming order with bOpen unchanged. Example: keys 22, 16, 18 with
     * saved [18, 22] give 18, 22, 16, with 18 and 22 set open. Null or empty input gives an empty
     * list; no saved keys gives a plain copy.
     */
    private static List sortByUserOrder(List items) {
        List res = new ArrayList();
        if (items != null && !items.isEmpty()) {
            ArrayList listSave = MusicServiceManagerSharedPreference.getOpenMusicSources();
            if (listSave == null || listSave.size() <= 0) {
                res.addAll(items);
            } else {
                // The outer loop follows saved order and the inner loop scans every item, so the
                // position of an item in the input does not matter for saved keys.
                for (Integer i : (ArrayList<Integer>) listSave) {
                    for (MainItem item : (List<MainItem>) items) {
                        if (i.intValue() == item.Key) {
                            item.bOpen = true;
                            res.add(item);
                        }
                    }
                }
                // Items not yet added are then appended in their original order.
                for (MainItem item : (List<MainItem>) items) {
                    if (!res.contains(item)) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Unlike sortByUserOrder, menu items whose key is absent from the saved list are dropped, not
     * appended, and open flags are not touched. Example: menu keys 22, 16, 18 with saved [18, 22]
     * give only 18 and 22. With no saved keys, the items are copied as they are.
     */
    private static List sortMenuItemsByOrder(List items) {
        List res = new ArrayList();
        if (items == null && items.size() == 0) {
            return res;
        }
        ArrayList listSave = MusicServiceManagerSharedPreference.getOpenMusicSources();
        if (listSave == null || listSave.size() <= 0) {
            res.addAll(items);
        } else {
            for (Integer i : (ArrayList<Integer>) listSave) {
                for (MenuSlideItem item : (List<MenuSlideItem>)items) {
                    if (i.intValue() == item.Key) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Inverse of getServiceKey: maps a key to its code, or to the empty string for an unknown key.
     * removeServiceCode, buildEnabledCodes and saveOpenStates depend on it, and the two tables
     * must agree for a key to round-trip through its code.
     */
    private static String getServiceCode(int key) {
        String code = "";
        switch (key) {
            case 3:
                code = "QQ";
                break;
            case 9:
                code = "TUN";
                break;
            case 11:
                code = "DB";
                break;
            case 14:
                code = "QT";
                break;
            case 15:
                code = "XM";
                break;
            case 16:
                code = "TI";
                break;
            case 17:
                code = "HR";
                break;
            case 18:
                code = "TD";
                break;
            case 19:
                code = "PM";
                break;
            case 21:
                code = "PD";
                break;
            case 22:
                code = "SP";
                break;
            case 23:
                code = "NPT";
                break;
            case 24:
                code = "QQFM";
                break;
            case 25:
                code = "VT";
                break;
            case 27:
                code = "QBZ";
                break;
            case 28:
                code = "DZ";
                break;
            case 29:
                code = "RN";
                break;
            case 30:
                code = "NETEASE";
                break;
            case 31:
                code = "ALM";
                break;
            case 32:
                code = "LPR";
                break;
            case 33:
                code = "LPSP";
                break;
            case 34:
                code = "SM";
                break;
            case 35:
                code = "CR";
                break;
            case 36:
                code = "SC";
                break;
            case 37:
                code = "LPDZ";
                break;
            case 38:
                code = "LPRP";
                break;
            case 39:
                code = "RR";
                break;
            case 40:
                code = "ST";
                break;
            case 41:
                code = "LPPD2";
                break;
            case 42:
                code = "KKB";
                break;
            case 43:
                code = "PLEX";
                break;
            case 999:
                code = "OPS";
                break;

            default:
                break;
        }

        return code;
    }

    /**
     * Open state for one code: the stored preference if saveOpenStates ever wrote one, otherwise
     * the static default from getDefaultOpenState. An empty code counts as closed.
     */
    private static boolean isServiceOpen(Context context, String code) {
    	if (TextUtils.isEmpty(code)) {
    		return false;
    	}

        SharedPreferences sp = context.getSharedPreferences(currentPrefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(code, getDefaultOpenState(code));
    }

    /**
     * Builds the enabled list from a fixed key order, keeping the keys the current device
     * supports. Example: if only keys 22, 18 and 32 pass, the buffer becomes "SP,TD,LPR," and the
     * trailing comma is cut, giving "SP,TD,LPR". For any current device, keys 32 and 38 always
     * pass. Keys 9, 19, 30, 31 and 999 are not in the array, so their codes never appear here, and
     * with no current device the result is the empty string.
     */
    private static String buildEnabledCodes() {
        StringBuffer buffer = new StringBuffer("");
        int[] keys = {
            21, // PD
            16, // TI
            11, // DB
            17, // HR
            15, // XM
            22, // SP
            14, // QT
            3,  // QQ
            18, // TD
            25, // VT
            23, // NPT
            27, // QBZ
            29, // RN
            28, // DZ
            37, // LPDZ
            42, // KKB
            43, // PLEX
            24, // QQFM
            32, // LPR
            33, // LPSP
            34, // SM
            35, // CR
            36, // SC
            38, // LPRP
            41, // LPPD2
            39, // RR
            40  // ST
        };
        int length = keys.length;

        // Keep only the services supported by the current device.
        for (int i = 0; i < length; i++) {
            // A null device makes isSupportedByDevice use WAApplication.instance.currentDevice, so
            // the same device is consulted for every key.
            if (isSupportedByDevice(null, keys[i])) {
                buffer.append(getServiceCode(keys[i]) + ",");
            }
        }

        String codes = buffer.toString();
        // Only a non-empty buffer ends with a comma; an empty buffer is returned as "".
        if (codes.endsWith(",")) {
            codes = codes.substring(0, codes.length() - 1);
        }
        return codes;
    }

    /**
     * Maps a code to its integer key, or -1 when unknown; the match is exact and case-sensitive.
     * The code must not be null, since code.equals is called on it.
     */
    private static int getServiceKey(String code) {
        int key = -1;
        if (code.equals("PD")) {
            key = 21;
        } else if (code.equals("TI")) {
            key = 16;
        } else if (code.equals("TUN")) {
            key = 9;
        } else if (code.equals("PM")) {
            key = 19;
        } else if (code.equals("DB")) {
            key = 11;
        } else if (code.equals("HR")) {
            key = 17;
        } else if (code.equals("XM")) {
            key = 15;
        } else if (code.equals("SP")) {
            key = 22;
        } else if (code.equals("RR")) {
            key = 39;
        } else if (code.equals("ST")) {
            key = 40;
        } else if (code.equals("QT")) {
            key = 14;
        } else if (code.equals("QQ")) {
            key = 3;
        } else if (code.equals("TD")) {
            key = 18;
        } else if (code.equals("VT")) {
            key = 25;
        } else if (code.equals("NPT")) {
            key = 23;
        } else if (code.equals("ALM")) {
            key = 31;
        } else if (code.equals("QBZ")) {
            key = 27;
        } else if (code.equals("RN")) {
            key = 29;
        } else if (code.equals("DZ")) {
            key = 28;
        } else if (code.equals("LPDZ")) {
            key = 37;
        } else if (code.equals("KKB")) {
            key = 42;
        } else if (code.equals("PLEX")) {
            key = 43;
        } else if (code.equals("NETEASE")) {
            key = 30;
        } else if (code.equals("LPR")) {
            key = 32;
        } else if (code.equals("LPSP")) {
            key = 33;
        } else if (code.equals("SM")) {
            key = 34;
        } else if (code.equals("CR")) {
            key = 35;
        } else if (code.equals("SC")) {
            key = 36;
        } else if (code.equals("LPRP")) {
            key = 38;
        } else if (code.equals("LPPD2")) {
            key = 41;
        } else if (code.equals("OPS")) {
            key = 999;
        } else {
            key = -1;
        }
        return key;
    }

    /**
     * Main builder of the source list. It walks enabledServiceCodes in order and drops codes the
     * JSON service info rejects, also removing them from the shared list. For each remaining known
     * code the current device supports, it builds an item and reads its open state, then prunes
     * items by the device release number and reorders them by the saved user order. It returns
     * null when there is no context or no codes, and otherwise a list, possibly empty.
     */
    public static List loadMainItems(Context context) {
        if (null == context) {
            context = WAApplication.instance.getApplicationContext();
        }
        if (null == context) {
            return null;
        }

        if (TextUtils.isEmpty(enabledServiceCodes)) {
            return null;
        }

        String[] codes = enabledServiceCodes.split(",");
        if (codes.length == 0) {
            return null;
        }

        List items = new ArrayList();

        // The service info is parsed once per call and checked for each code through
        // isSupportMusicService with the code's integer key.
        MusicService info = JsonUtils.fromJson(MusicService.getMusicServiceInfo(),
                MusicService.class);
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // A rejected code is removed from enabledServiceCodes, so later calls to this method
            // and to isEnabledCode no longer see it. An unknown code maps to -1, which
            // removeServiceCode ignores.
            if (!MusicService.isSupportMusicService(info, getServiceKey(code))) {
                removeServiceCode(getServiceKey(code));
                continue;
            }
            MainItem item = createMainItem(context, code);
            if (null != item) {
                // Device support is checked against the current device; at this point the items
                // are still in code-list order.
                if (isSupportedByDevice(null, item.Key)) {
                    item.bOpen = isServiceOpen(context, code);
                    item.bVisible = true;
                    item.bEnable = true;
                    items.add(item);
                }
            }
        }

        // The current device is read once and used for every release-based check below.
        DeviceItem d = WAApplication.instance.currentDevice;

        // In internetRadioMode, a device whose release number is below the threshold loses DZ. Any
        // exception from parsing is swallowed here without logging.
        if (AppConfig.internetRadioMode) {
            if (null != d && null != d.devStatus && !TextUtils.isEmpty(d.devStatus.release)) {
                try {
                    if (Integer.parseInt(d.devStatus.release) < 20190710) {
                        items = excludeKeys(items, 28); // DZ
                    }
                } catch (Exception e) {
                }
            }
        }
        // Release-based pruning runs only when a current device with a non-empty release is known;
        // otherwise the PM, TI and TUN items stay as built.
        if (null != d && null != d.devStatus && !TextUtils.isEmpty(d.devStatus.release)) {
            try {
                int releaseDate = Integer.parseInt(d.devStatus.release);
                if (releaseDate < 20190710) {
                    // excludeKeys returns null for an empty list, and null stays null through the
                    // later excludeKeys calls; sortByUserOrder then turns it into an empty list.
                    items = excludeKeys(items, 19); // PM
                }

                // With supportNewTuneIn on, and a device that supports key 9 at or above the
                // release threshold, TI is dropped only while TUN is still an enabled code. In
                // every other case TUN is dropped and TI is kept if it was built.
                if (AppConfig.supportNewTuneIn) {
                    if (isSupportedByDevice(null, 9) && releaseDate >= 20191120) {
                        if (isEnabledCode("TUN")) {
                            items = excludeKeys(items, 16); // TI
                        }
                    } else {
                        items = excludeKeys(items, 9); // TUN
                    }
                } else {
                    items = excludeKeys(items, 9); // TUN
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // adjust by user.
        items = sortByUserOrder(items);
        return items;
    }

    /**
     * Converts the open main items into menu entries. Each open item is built by
     * buildSlideMenuItem and, when useBrowseMenu is on, replaced by buildBrowseMenuItem. Null
     * results are skipped, and the item's key is copied onto the entry so sorting can match it.
     * Any closed item sets allSourcesOpen to false, while a null main list leaves it true. The
     * entries are then filtered and ordered by the saved key list.
     */
    public static List loadMenuItems(Context context) {
        if (null == context) {
            context = WAApplication.instance.getApplicationContext();
        }
        if (null == context) {
            return null;
        }

        List mainItems = loadMainItems(context);
        List items = new ArrayList();
        boolean allOpen = true;
        if (mainItems != null) {
            for (int i = 0; i < mainItems.size(); i++) {
                MainItem item = (MainItem) mainItems.get(i);
                if (item.bOpen) {
                    // The slide builder runs even in browse mode; its result is simply replaced on
                    // the next line.
                    MenuSlideItem menuItem = buildSlideMenuItem(context, item);
                    if (AppConfig.useBrowseMenu) {
                        menuItem = buildBrowseMenuItem(context, item);
                    }
                    if (menuItem != null) {
                        menuItem.Key = item.Key;
                        items.add(menuItem);
                    }
                } else {
                    allOpen = false;
                }
            }
        }
        // The static field is overwritten on every call, so it reflects only the most recent
        // loadMenuItems result.
        allSourcesOpen = allOpen;
        // sort by user order
        return sortMenuItemsByOrder(items);
    }

    /**
     * Linear membership test over the varargs keys; a null or empty array contains nothing.
     */
    private static boolean containsKey(int key, int... excludeKeys){
        if (excludeKeys == null || excludeKeys.length == 0) {
            return false;
        }
        for (int i = 0; i < excludeKeys.length; i++) {
            if (excludeKeys[i] == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a source as disabled unless a main item with a matching name exists and is open. A
     * null list is replaced by loadMainItems using the global AppContext.context; a null result
     * from that, or an empty name, counts as disabled. Names come from getServiceName and are
     * compared ignoring case, so "deezer2" matches key 37, and the first match decides.
     */
    public static boolean isServiceDisabled(String sourceName, List allOpenSources) {
        if (null == allOpenSources) {
            allOpenSources = loadMainItems(AppContext.context);
        }
        if (null == allOpenSources) {
            return true;
        }
        if (TextUtils.isEmpty(sourceName)) {
            return true;
        }

        for (MainItem item: (List<MainItem>) allOpenSources) {
                if (null != item) {
                // Items keyed 3, 11, 29, 30 or 999 get an empty name here, so they can never match
                // a non-empty source name.
                String name = getServiceName(item.Key);
                    if (sourceName.equalsIgnoreCase(name)) {
                        return !item.bOpen;
                    }
                }
            }
        return true;
    }


    /**
     * Whether items (main items or menu items) hold the service named source, ignoring case. An
     * empty name or a missing list holds nothing.
     */
    public static boolean containsSource(String source, List items) {
        if (TextUtils.isEmpty(source) || null == items) {
            return false;
        }
        for (Object item : items) {
            // Elements that are neither MainItem nor MenuSlideItem map to key -1, whose name is
            // empty and never equals the non-empty source.
            int key = item instanceof MainItem ? ((MainItem) item).Key
                    : item instanceof MenuSlideItem ? ((MenuSlideItem) item).Key : -1;
            if (source.equalsIgnoreCase(getServiceName(key))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isConfigMissing() {
        return false;
    }

    /**
     * Returns a new list without the items whose key is in excludeKeys, keeping their order; every
     * element must be a MainItem because of the cast. A null or empty input returns null rather
     * than an empty list.
     */
    public static List excludeKeys(List items, int... excludeKeys) {
        if (null == items || items.size() == 0) {
            return null;
        }
        List allow = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            MainItem item = (MainItem) items.get(i);
            if (!containsKey(item.Key, excludeKeys)) {
                allow.add(item);
            }
        }
        return allow;
    }

    /**
     * Deletes every entry that equals the key's code from enabledServiceCodes, comparing trimmed
     * entries but keeping the surviving ones as written. Keys at or below zero and an empty list
     * change nothing, and unknown keys map to the empty code, which matches no non-blank entry.
     * Example: with "SP,QT,QQ", key 14 gives "SP,QQ". If every entry matches, the builder stays
     * empty and the field keeps its previous value.
     */
    private static void removeServiceCode(int key) {
        if (key <= 0) {
            return;
        }

        if (TextUtils.isEmpty(enabledServiceCodes) || TextUtils.isEmpty(enabledServiceCodes.trim())) {
            return;
        }

        String code = getServiceCode(key);
        // Trimming the whole string first drops leading and trailing blanks, but the inner entries
        // keep any spaces around them.
        String[] codes = enabledServiceCodes.trim().split(",");
        StringBuilder builder = new StringBuilder();
        for (String item : codes) {
            if (!TextUtils.isEmpty(item) && !TextUtils.equals(code, item.trim())) {
                builder.append(item).append(",");
            }
        }
        if (builder.length() > 0) {
            // Removes the comma appended after the last kept entry.
            builder.deleteCharAt(builder.length() - 1);
            enabledServiceCodes = builder.toString();
        }
    }

    /**
     * Writes the same fixed key that isAlexaEnabled reads; apply writes asynchronously, unlike the
     * commit in saveOpenStates.
     */
    public static void setAlexaEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(currentPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AMAZON_ALEXA", enabled);
        editor.apply();
    }

    /**
     * Stores each item's bOpen under its service code in the language-specific preferences file,
     * skipping items whose key has no code. Null or empty input writes nothing and posts nothing.
     * Later isServiceOpen calls read these values in place of the static defaults.
     */
    public static void saveOpenStates(Context context, List mainItems) {
        if (mainItems == null || mainItems.size() == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(currentPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0 ; i < mainItems.size(); i++) {
            MainItem item = (MainItem) mainItems.get(i);
            boolean open = item.bOpen;
            String code = getServiceCode(item.Key);
            if (!TextUtils.isEmpty(code)) {
                editor.putBoolean(code, open);
            }
        }
        // commit writes synchronously, so the notification below is posted only after the values
        // are stored.
        editor.commit();
        NotificationCenter.getInstance().post(LPMSNotification.builder().type(9).build());
    }
}
