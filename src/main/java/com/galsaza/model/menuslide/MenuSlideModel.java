/*
 * Builds the rows of the slide-out menu for the current device and publishes them, along with
 * other device and menu events, to java.util.Observable observers as MessageMenuObject messages. A
 * rebuild starts in refreshMusicSources. Service items are loaded and optionally sorted by pinyin
 * on the calling thread, then rebuildMenu is posted through ThreadUtils2 and picks the box-style
 * or plain builder from AppConfig.boxMenuStyle. Both builders append the device's input-source
 * rows from buildPlmMenuItems. Each notifyObservers call sits between lock() and unlock() after
 * setChanged, so notifications from different threads do not interleave. setUuid drives device
 * switches: it tracks the previous id, refreshes the play medium in menuBar, and either starts a
 * rebuild or reports the same device again.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;
import android.text.TextUtils;

import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.MenuSlidePLMItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.local_music.LocalMusicHelper;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarModel;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.mcu.jabees.MCUJabeesCommandStatus;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

import cache.PinyinCache;
import config.AppConfig;
import veltefen.DeviceSourceLabels;
import logging.Logger2;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;
import app.resources3.ResourceUtils;
import p9.ThreadUtils2;

public class MenuSlideModel extends Observable
{
    /**
     * Service and voice rows from the latest build. Each builder clears and refills this same
     * list, and buildDeviceMenu and notifyPlmChanged copy it to the top of the list they publish.
     */
    private List menuItems;
    /**
     * Label for the add-more-services row. updateAddMoreTitle sets it just before a list is built,
     * and each builder falls back to a string of its own while it is null.
     */
    private String addMusicTitle;
    /**
     * Held around every setChanged and notifyObservers pair in this class, so one message is fully
     * delivered before another starts.
     */
    private ReentrantLock lock;
    /**
     * Bar model whose play medium updateDlnaMedium refreshes after each uuid change; getMenuBar
     * hands it out.
     */
    MenuBarModel menuBar;
    /**
     * The id of the device the menu shows. setUuid moves the old value into previousUuid and sets
     * uuidChanged to whether the two differ.
     */
    private String uuid;
    private String previousUuid;
    private boolean uuidChanged = false;
    /**
     * Read by isOpened and cleared by close. It is volatile, so a write on one thread is visible
     * to reads on other threads.
     */
    private volatile boolean menuOpened = false;
    /**
     * Maps a menu title to its pinyin form for sorting. cacheTitleTranslations fills it, the title
     * comparator reads it, and the constructor wraps it as a synchronized map.
     */
    private final Map<String, String> titleCache;
    
    /**
     * Full refresh for a new device: TYPE_INTERNET_CHANGED goes out, then a menu rebuild with a
     * cleared fragment stack starts, then TYPE_UUID_CHANGED is sent. The rebuild is posted through
     * ThreadUtils2, so this method does not fix the order of its TYPE_SUPPORT_MENU message
     * relative to TYPE_UUID_CHANGED.
     */
    private void notifyUuidChanged()
    {
        notifyInternetChanged();
        refreshMusicSources(true);
        lock.lock();
        // java.util.Observable delivers to observers only after setChanged and clears the flag
        // after delivery, so every message needs its own setChanged.
        setChanged();
        notifyObservers(new MessageMenuObject(MessageMenuType.TYPE_UUID_CHANGED));
        lock.unlock();
    }
    
    /**
     * The first id ever set runs the same full refresh as a real switch, because there was no
     * device before it.
     */
    private void onFirstUuidSet()
    {
        notifyUuidChanged();
    }
    
    /**
     * Tells observers the same device was selected again, without rebuilding the menu or touching
     * menuBar.
     */
    private void notifyUuidSameDisplay()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_UUID_SAME_DISPLAY);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Copies the device's DLNA play medium, converted by MenuBarUtils.toPlayMedium, into menuBar.
     * If no known device matches the current uuid, menuBar keeps its previous medium.
     */
    private void updateDlnaMedium()
    {
        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.uuid);
        if (deviceItem != null) {
            this.menuBar.setPlayMedium(MenuBarUtils.toPlayMedium(deviceItem.devInfoExt.getDlnaPlayMedium()));
        }
    }
    
    /**
     * Picks the add-more label: the generic add-more string, replaced by the manage-services
     * string in box style.
     */
    private void updateAddMoreTitle()
    {
        this.addMusicTitle = ResourceUtils.getString("content_Add_More_Services");
        if (AppConfig.boxMenuStyle) {
            this.addMusicTitle = ResourceUtils.getString("NewContent_Manage_Music_services");
        }
    }
    
    /**
     * Loads the enabled service items and sorts them when AppConfig.sortMusicSources is set.
     * Loading and sorting run on the caller's thread; only rebuildMenu is handed to
     * ThreadUtils2.post.
     */
    private void loadMusicSources(final boolean isClearFragmentStack)
    {
        final List enabledItems = LocalMusicHelper.loadMenuItems(null);
        if (AppConfig.sortMusicSources)
        {
            // Titles must be in titleCache before the sort, because the comparator only looks keys
            // up and never converts a title.
            cacheTitleTranslations(enabledItems);
            // Sorting failures leave the list in its loaded order.
            try
            {
                // A null comparator leaves the loaded order. So does any exception from the sort,
                // which the empty catch swallows.
                Comparator comparator = createTitleComparator();
                if (comparator != null) {
                    Collections.sort(enabledItems, comparator);
                }
            }
            catch (Exception ignored)
            {
            }
        }
        Logger2.log("MUZO-UI", "NewFun_LoadXmlMusicSource isClearFragmentStack = " + isClearFragmentStack);
        // The lambda captures enabledItems and the flag. Nothing here touches the list after
        // posting, so the rebuild sees the sorted order.
        ThreadUtils2.post(() -> {
            rebuildMenu(enabledItems, isClearFragmentStack);
        });
    }
    
    /**
     * Non-box builder. The loaded services come first, then Alexa, Tencent TVS, EvnoNex, and the
     * skills store. buildDeviceMenu publishes the result.
     */
    private void buildLegacyMenu(List serviceItems, boolean isClearFragmentStack)
    {
        DeviceItem currentDeviceItem = WAApplication.instance.currentDevice;
        // menuItems is cleared and refilled in place rather than replaced, so row order comes
        // entirely from the add calls below.
        if (menuItems != null) {
            menuItems.clear();
        }
        if (serviceItems != null) {
            menuItems.addAll(serviceItems);
        }
        if ((currentDeviceItem != null) && (currentDeviceItem.devStatus.isSupportAmazonAlexa()))
        {
            String alexaTitle = ResourceUtils.getString("Amazon Alexa");
            MenuSlideItem alexaItem = new MenuSlideItem(R.drawable.select_icon_menu_amazon, alexaTitle, "Amazon");
            // With availability checking off, the voice row is added whenever the device supports
            // it. With checking on, it is added only when LocalMusicHelper reports it enabled for
            // the application context.
            if (((AppConfig.checkAlexaAvailability) && (LocalMusicHelper.isAlexaEnabled(WAApplication.instance.getApplicationContext()))) || (!AppConfig.checkAlexaAvailability)) {
                menuItems.add(alexaItem);
            }
        }
        // This row needs a non-blank tvs_ver from the device and the app flag; either one missing
        // leaves it out.
        if ((currentDeviceItem != null) && (!StringUtils.isBlank(currentDeviceItem.devStatus.tvs_ver)) && (AppConfig.showTencentTvs))
        {
            String tvsTitle = ResourceUtils.getString("tvs_tencent_title");
            MenuSlideItem tvsItem = new MenuSlideItem(R.drawable.select_icon_menu_tvs, tvsTitle, "tencent tvs");
            menuItems.add(tvsItem);
        }
        // Same gate on evnonex_ver. The skills-store row is nested inside it, so it never appears
        // without the voice row above it.
        if ((currentDeviceItem != null) && (!StringUtils.isBlank(currentDeviceItem.devStatus.evnonex_ver)) && (AppConfig.showEvnonexVoice))
        {
            String voiceTitle = ResourceUtils.getString("evnonex_voice");
            MenuSlideItem voiceItem = new MenuSlideItem(R.drawable.select_icon_menu_baiduvoice, voiceTitle, "baiduvoice");
            menuItems.add(voiceItem);
            if (AppConfig.showEvnonexSkillsStore)
            {
                String skillsTitle = ResourceUtils.getString("evnonex_skills_store_item");
                MenuSlideItem skillsItem = new MenuSlideItem(R.drawable.select_icon_menu_evnonex_skills, skillsTitle, "duerosskillsstore");
                menuItems.add(skillsItem);
            }
        }
        buildDeviceMenu(isClearFragmentStack);
    }
    
    /**
     * Fills titleCache for items whose titles are not cached yet, reusing the shared PinyinCache
     * before converting with PinyinUtils. Every element must be a MenuSlideItem, or the cast
     * throws ClassCastException. Null titles, and titles whose conversion gives null, get no entry
     * and land in the comparator's no-key branch.
     */
    private void cacheTitleTranslations(Collection items)
    {
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
            MenuSlideItem item = (MenuSlideItem)iterator.next();
            String title = item.title;
            if ((title != null) && (!titleCache.containsKey(title)))
            {
                String pinyin = PinyinCache.get(title);
                // A fresh conversion is written back to PinyinCache so later loads reuse it. A
                // null result is cached nowhere and is converted again on the next load.
                if (pinyin == null)
                {
                    pinyin = PinyinUtils.toPinyinWithSeparator(title, "");
                    if (pinyin != null) {
                        PinyinCache.put(title, pinyin);
                    }
                }
                if (pinyin != null) {
                    titleCache.put(title, pinyin);
                }
            }
        }
    }
    
    /**
     * Source rows for the application's current device.
     */
    public static List getPlmMenuItems() {
        return buildPlmMenuItems(null);
    }

    /**
     * Builds input-source rows for targetDevice, or for the current device when targetDevice is
     * null. It returns null when AppConfig.hidePlmSources is set and an empty list when there is
     * no device. Otherwise a fixed key list is pruned by capability numbers, device modes and app
     * flags, and each surviving key is mapped to its row in list order. In box style those rows
     * are then wrapped into one container between header and closing rows.
     */
    public static List<MenuSlideItem> buildPlmMenuItems(DeviceItem targetDevice) {
        if (AppConfig.hidePlmSources) {
            return null;
        }

        boolean newPlmStyleEnabled = AppConfig.alternatePlmSources;
        List sourceTypes = new ArrayList();
        List boxItemList = new ArrayList();
        List sourceList = new ArrayList();

        DeviceItem currentDeviceItem = WAApplication.instance.currentDevice;
        if (targetDevice != null) {
            currentDeviceItem = targetDevice;
        }

        // Returns whichever list this style would publish; both are still empty at this point.
        if (currentDeviceItem == null) {
            return AppConfig.boxMenuStyle ? boxItemList : sourceList;
        }

        // Cache the device properties used below.
        DeviceProperty deviceStatus = currentDeviceItem.devStatus;
        // These device values feed only the MenuBarCapability below. Every per-source decision
        // goes through that object, except usbMode and tfMode.
        int availableStreams = deviceStatus.streams;
        int plmSupport = deviceStatus.plm_support;
        int capabilityFlags = deviceStatus.capability;
        int externalFlag = deviceStatus.external;

        // Bundles the three device values so MenuBarUtils.isSupported can be queried by capability
        // number in the checks below.
        MenuBarCapability capabilityBar = new MenuBarCapability(
                capabilityFlags,
                plmSupport,
                availableStreams
        );
        MenuSlideItem sourceListHeader = new MenuSlideItem();

        // Header text for the source section: the select-source string, or the source-input string
        // in new-content style.
        String sourceHeaderDefaultTitle = ResourceUtils.getString("NewContent_Select_source_on_device");
        if (AppConfig.newContentStyle) {
            sourceHeaderDefaultTitle = ResourceUtils.getString("NewContent_Source_Input");
        }
        MenuSlideItem boxTopTitleItem = new MenuSlideItem(sourceHeaderDefaultTitle);
        MenuSlideItem separator = new MenuSlideItem(
                R.drawable.icon_menu_plm_line,
                "beautiful_dividing_line",
                "plm_sperator"
        );

        boolean hasAtLeastOneSource = false;
        // Box style opens with the title row, preceded by a TYPE_BOX_TOP header unless new-content
        // style is on. Plain style opens with a separator row. These openers are removed again
        // later if no key matches.
        if (AppConfig.boxMenuStyle) {
            if (AppConfig.newContentStyle) {
                boxTopTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE_NEW);
            } else {
                boxTopTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE);
                sourceListHeader.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP);
                boxItemList.add(sourceListHeader);
            }
            boxItemList.add(boxTopTitleItem);
        } else {
            separator.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            sourceList.add(separator);
        }

        String sourceNetworkLabel;
        MenuSlideItem sourceBluetooth;
        MenuSlideItem sourceUdisk;
        MenuSlideItem sourceMusic;
        MenuSlideItem sourceLineIn1;
        MenuSlideItem sourceLineIn2;
        MenuSlideItem sourceIRadio;
        MenuSlideItem sourceDab;
        MenuSlideItem sourceUsbPlayer;
        MenuSlideItem sourceTfCard;
        MenuSlideItem sourceOptical;
        MenuSlideItem sourceRca;
        MenuSlideItem sourceCoaxial;
        MenuSlideItem sourceXlr;
        MenuSlideItem sourceALc;
        MenuSlideItem sourceHdmi;
        MenuSlideItem sourceArc;
        MenuSlideItem sourceCd;
        MenuSlideItem sourcePhono;
        MenuSlideItem sourceOptical2;
        MenuSlideItem sourceCoaxial2;

        // The order of this list is the display order of the source rows. Each check below may
        // remove a key, and List.remove on a key that is absent changes nothing.
        sourceTypes.add("PLM_CLOUD_PLAY");
        sourceTypes.add("plm_bluetooth");
        sourceTypes.add("plm_phono");
        sourceTypes.add("plm_ext_usb");
        sourceTypes.add("plm_udisk");
        sourceTypes.add("plm_line-in");
        sourceTypes.add("plm_rca");
        sourceTypes.add("plm_optical");
        sourceTypes.add("plm_line-in2");
        sourceTypes.add("plm_radio");
        sourceTypes.add("plm_tfcard");
        sourceTypes.add("plm_coaxial");
        sourceTypes.add("plm_xlr");
        sourceTypes.add("PLM_HDMI");

        // LineIn1 is exposed when capability bit 1 is set OR the app forces it.
        boolean lineIn1Enabled = MenuBarUtils.isSupported(capabilityBar, 1)
                || AppConfig.forceLineIn;
        // AppConfig.forceLineIn keeps the key even when capability 1 is unsupported.
        if (!lineIn1Enabled) {
            sourceTypes.remove("plm_line-in");
        }

        // Bluetooth visibility depends on the alternate PLM source switch.
        // Otherwise bluetooth is controlled by capability bit 2; with the switch
        // either capability bit 14 or bit 2 can show it (hideBluetooth forces hiding).
        if (!newPlmStyleEnabled) {
            boolean btCapEnabled = MenuBarUtils.isSupported(capabilityBar, 2);
            if (!btCapEnabled || AppConfig.hideBluetooth) {
                sourceTypes.remove("plm_bluetooth");
            }
        } else {
            // Example with the switch on: capability 14 supported, 2 unsupported and hideBluetooth
            // false give bt14Enabled true, so the key stays. With hideBluetooth true both flags
            // are false and the key is removed.
            boolean bt14Enabled = MenuBarUtils.isSupported(capabilityBar, 14)
                    && !AppConfig.hideBluetooth;
            boolean btEnabled = MenuBarUtils.isSupported(capabilityBar, 2)
                    && !AppConfig.hideBluetooth;
            if (!bt14Enabled && !btEnabled) {
                sourceTypes.remove("plm_bluetooth");
            }
        }

        // Each remaining check drops one key when its capability number is unsupported: 8 for
        // line-in2, 7 radio, 13 tfcard, 4 optical unless forced, 5 rca, 6 coaxial, 9 xlr, 10 HDMI
        // unless forced, 16 phono.
        if (!MenuBarUtils.isSupported(capabilityBar, 8)) {
            sourceTypes.remove("plm_line-in2");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 7)) {
            sourceTypes.remove("plm_radio");
        }
        // With the alternate PLM sources either capability bit 15 or bit 3 shows the external USB source.
        if (!newPlmStyleEnabled) {
            if (!MenuBarUtils.isSupported(capabilityBar, 3)) {
                sourceTypes.remove("plm_ext_usb");
            }
        } else {
            // With the switch on, the external USB key survives if either 15 or 3 is supported;
            // with it off, only 3 counts.
            boolean udiskEnabled = MenuBarUtils.isSupported(capabilityBar, 15);
            boolean usbDacEnabled = MenuBarUtils.isSupported(capabilityBar, 3);
            if (!udiskEnabled && !usbDacEnabled) {
                sourceTypes.remove("plm_ext_usb");
            }
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 13)) {
            sourceTypes.remove("plm_tfcard");
        }
        // udisk has no capability check; the device's usbMode alone decides it.
        if (!currentDeviceItem.usbMode) {
            sourceTypes.remove("plm_udisk");
        }
        // tfcard needs both capability 13 and the device's tfMode; failing either removes it, and
        // a second remove of the same key does nothing.
        if (!currentDeviceItem.tfMode) {
            sourceTypes.remove("plm_tfcard");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 4) && !AppConfig.forceOptical) {
            sourceTypes.remove("plm_optical");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 5)) {
            sourceTypes.remove("plm_rca");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 6)) {
            sourceTypes.remove("plm_coaxial");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 9)) {
            sourceTypes.remove("plm_xlr");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 10) && !AppConfig.forceHdmi) {
            sourceTypes.remove("PLM_HDMI");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 11)) {
            sourceTypes.remove("PLM_CD");
        }
        if (!MenuBarUtils.isSupported(capabilityBar, 16)) {
            sourceTypes.remove("plm_phono");
        }

        // Common source entries shared between both PLM styles (network label, bluetooth, lineIn...).
        sourceNetworkLabel = DeviceSourceLabels.getNetworkLabel(currentDeviceItem);
        sourceMusic = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_cloundplay,
                sourceNetworkLabel,
                "PLM_CLOUD_PLAY"
        );
        sourceMusic.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        ResourceUtils.getString("devicelist_Line_In");
        String sourceLineIn1Default = ResourceUtils.getString("AUX");
        // Muzo Mini uses the "NewContent_Aux_in" translation instead of the
        // generic AUX string. isMuzoMiniProject is the project-based switch for that.
        if (DeviceProperty.isMuzoMiniProject(currentDeviceItem.project)) {
            sourceLineIn1Default = ResourceUtils.getString("NewContent_Aux_in");
        }
        // Line-in 1 uses the AUX string, or the aux-in string for the project noted above.
        sourceLineIn1 = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_interfb,
                sourceLineIn1Default,
                "plm_line-in"
        );
        sourceLineIn1.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String bluetoothLabel = ResourceUtils.getString("content_Bluetooth");
        sourceBluetooth = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_bt,
                bluetoothLabel,
                "plm_bluetooth"
        );
        sourceBluetooth.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        // Icons switch to their muzo2 variants when AppConfig.muzo2Icons is set; the same rule
        // applies to the rca icon.
        int lineIn2Icon = R.drawable.select_icon_menu_plm_linein2;
        if (AppConfig.muzo2Icons) {
            lineIn2Icon = R.drawable.select_icon_menu_plm_linein2_muzo2;
        }

        // The label is the line-in string with a literal 2 appended, so a string "Line In" gives
        // "Line In2". The alternate switch replaces it with a fixed AUX label.
        String stringList = ResourceUtils.getString("content_Line_In");
        String lineIn2Label = stringList + "2";
        if (AppConfig.alternatePlmSources) {
            lineIn2Label = "AUX";
        }
        sourceLineIn2 = new MenuSlideItem(lineIn2Icon, lineIn2Label, "plm_line-in2");
        sourceLineIn2.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String radioLabel = ResourceUtils.getString("Radio");
        sourceIRadio = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_radio,
                radioLabel,
                "plm_radio"
        );
        sourceIRadio.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        // Both USB rows read devicelist_USB_Devices. Under the alternate switch they are told
        // apart by the fixed labels USB DAC and USB.
        String usbDacLabel = ResourceUtils.getString("devicelist_USB_Devices");
        if (AppConfig.alternatePlmSources) {
            usbDacLabel = "USB DAC";
        }
        sourceUsbPlayer = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_usb,
                usbDacLabel,
                "plm_ext_usb"
        );
        sourceUsbPlayer.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        sourceDab = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_radio,
                "DAB",
                "DAB"
        );
        sourceDab.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        // The alternate PLM sources use the short "USB" string.
        String udiskLabel = ResourceUtils.getString("devicelist_USB_Devices");
        if (AppConfig.alternatePlmSources) {
            udiskLabel = "USB";
        }
        sourceUdisk = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_usb,
                udiskLabel,
                "plm_udisk"
        );
        sourceUdisk.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String tfCardLabel = ResourceUtils.getString("mymusic_TF_Card");
        sourceTfCard = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_tf,
                tfCardLabel,
                "plm_tfcard"
        );
        sourceTfCard.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String opticalLabel = ResourceUtils.getString("devicelist_Optical");
        sourceOptical = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_interfa,
                opticalLabel,
                "plm_optical"
        );
        sourceOptical.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String optical2Label = ResourceUtils.getString("devicelist_Optical") + "2";
        sourceOptical2 = new MenuSlideItem(
                R.drawable.select_icon_menu_plm_interfa,
                optical2Label,
                "plm_optical2"
        );
        sourceOptical2.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        ResourceUtils.getString("RCA");
        int rcaIcon = R.drawable.select_icon_menu_plm_rca;
        if (AppConfig.muzo2Icons) {
            rcaIcon = R.drawable.select_icon_menu_plm_rca_muzo2;
        }

        // The rca key is labelled with the line-in string, not the RCA string.
        String rcaLabel = ResourceUtils.getString("content_Line_In");
        sourceRca = new MenuSlideItem(rcaIcon, rcaLabel, "plm_rca");
        sourceRca.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String stringCoaxial1 = ResourceUtils.getString("CO-AXIAL");
        sourceCoaxial = new MenuSlideItem(
                R.drawable.selector_icon_menu_coaxial,
                stringCoaxial1,
                "plm_coaxial"
        );
        sourceCoaxial.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String stringCoaxial2 = ResourceUtils.getString("CO-AXIAL") + "2";
        sourceCoaxial2 = new MenuSlideItem(
                R.drawable.selector_icon_menu_coaxial,
                stringCoaxial2,
                "plm_coaxial2"
        );
        sourceCoaxial2.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String stringXlr = ResourceUtils.getString("XLR");
        sourceXlr = new MenuSlideItem(
                R.drawable.selector_icon_menu_xlr,
                stringXlr,
                "plm_xlr"
        );
        sourceXlr.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

        String stringLightCtrl = ResourceUtils.getString("devicelist_Light_Control");
        sourceALc = new MenuSlideItem(
                R.drawable.select_icon_menu_lightctrl,
                stringLightCtrl,
                "light_ctrl"
        );
        // Light control is the only row put in the content group instead of the switch-mode group.
        sourceALc.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);

        // Label resolution runs in order: TV by default, I2S under the alternate switch, then TV
        // again for amp projects. An amp project with the switch on therefore still shows TV.
        String hdmiLabel = ResourceUtils.getString("TV");
        if (AppConfig.alternatePlmSources) {
            hdmiLabel = "I2S";
        }
        if (DeviceProperty.ProjectChecker.isAmpProject(currentDeviceItem.project)) {
            hdmiLabel = ResourceUtils.getString("TV");
        }
        sourceHdmi = new MenuSlideItem(R.drawable.select_icon_menu_hdmi,
                hdmiLabel,
                "PLM_HDMI");
        sourceHdmi.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
        sourceCd = new MenuSlideItem(R.drawable.select_icon_menu_cd,
                ResourceUtils.getString("CD"),
                "PLM_CD");
        sourceCd.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
        // The phono row exists only for amp projects. For other projects sourcePhono stays null
        // and the loop adds nothing for that key.
        if (DeviceProperty.ProjectChecker.isAmpProject(currentDeviceItem.project)) {
            sourcePhono = new MenuSlideItem(R.drawable.select_icon_menu_phono,
                    ResourceUtils.getString("PHONO"),
                    "plm_phono");
            sourcePhono.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
        } else {
            sourcePhono = null;
        }
        sourceArc = new MenuSlideItem(R.drawable.selector_icon_menu_arc,
                ResourceUtils.getString("ARC"),
                "plm_arc");
        sourceArc.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
        // Walk the enabled source-type keys and append matching MenuSlideItems to the
        // source list. hasAtLeastOneSource tracks whether any source key matched so the
        // headers or the separator can be dropped at the end.
        for (int i = 0; i < sourceTypes.size(); i++) {
            // The first key that equals itemType decides the row, and keys with no branch are
            // ignored without setting hasAtLeastOneSource.
            String itemType = (String) sourceTypes.get(i);
            if (itemType.equals("PLM_CLOUD_PLAY")) {
                sourceList.add(sourceMusic);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_line-in")) {
                sourceList.add(sourceLineIn1);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_bluetooth")) {
                sourceList.add(sourceBluetooth);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_line-in2")) {
                sourceList.add(sourceLineIn2);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_radio")) {
                sourceList.add(sourceIRadio);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_ext_usb")) {
                sourceList.add(sourceUsbPlayer);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_udisk")) {
                sourceList.add(sourceUdisk);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_tfcard")) {
                sourceList.add(sourceTfCard);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_optical")) {
                sourceList.add(sourceOptical);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_rca")) {
                sourceList.add(sourceRca);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_coaxial")) {
                sourceList.add(sourceCoaxial);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_xlr")) {
                sourceList.add(sourceXlr);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("light_ctrl")) {
                sourceList.add(sourceALc);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("PLM_HDMI")) {                  //TV
                sourceList.add(sourceHdmi);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("PLM_CD")) {            //CD
                sourceList.add(sourceCd);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_phono")) {      // PHONO
                // A surviving phono key still sets hasAtLeastOneSource when no row was added, so
                // the headers stay even though no phono row appears.
                if (sourcePhono != null) {
                    sourceList.add(sourcePhono);
                }
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_coaxial2")) {
                sourceList.add(sourceCoaxial2);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_optical2")) {      // 2nd optical input
                sourceList.add(sourceOptical2);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_arc")) {
                sourceList.add(sourceArc);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("DAB")) {
                sourceList.add(sourceDab);
                hasAtLeastOneSource = true;
            } else if (((String) sourceTypes.get(i)).equals("plm_index_usb")) {
                // This row is created on the spot with the label from UsbMediaHelper instead of
                // being prebuilt above.
                MenuSlideItem sourceUsb = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, UsbMediaHelper.getUsbLabel(), "plm_index_usb");
                sourceUsbPlayer.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
                sourceList.add(sourceUsb);
                hasAtLeastOneSource = true;
            }
        }
// After the main dispatch: if no sources were matched the header or divider rows
// are removed too; otherwise, in box style, the dispatched items are wrapped into a
// single TYPE_PLM_CONTAINER MenuSlideItem so the UI can inflate them as a grouped container.
        if (!hasAtLeastOneSource) {
            // Removal by object drops the opener rows added earlier. In new-content style
            // sourceListHeader was never added, so removing it does nothing.
            if (AppConfig.boxMenuStyle) {
                boxItemList.remove(sourceListHeader);
                boxItemList.remove(boxTopTitleItem);
            } else {
                sourceList.remove(separator);
            }
        } else {
            if (AppConfig.boxMenuStyle) {
                // Each row is reduced to its title and type in a MenuSlidePLMItem. Example, box
                // style without new-content style and two sources: the result is header, title,
                // one container with two items, TYPE_BOX_BOTTOM, TYPE_BOTTOM_SPILT. With
                // new-content style the header and TYPE_BOX_BOTTOM are left out.
                List plmSourceList = new ArrayList();
                for (int i = 0; i < sourceList.size(); i++) {
                    MenuSlideItem tempItem = (MenuSlideItem) sourceList.get(i);
                    MenuSlidePLMItem plmItem = new MenuSlidePLMItem(tempItem.title, tempItem.type);
                    plmSourceList.add(plmItem);
                }

                MenuSlideItem boxItem = new MenuSlideItem();
                boxItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_CONTAINER);
                boxItem.setDevicesources(plmSourceList);
                boxItemList.add(boxItem);
                if (!AppConfig.newContentStyle) {
                    boxItem = new MenuSlideItem();
                    boxItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_BOTTOM);
                    boxItemList.add(boxItem);
                }
                boxItem = new MenuSlideItem();
                boxItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOTTOM_SPILT);
                boxItemList.add(boxItem);
            }
        }
        // In box style sourceList itself is not returned; its rows survive only as the container's
        // device sources.
        if (AppConfig.boxMenuStyle) {
            return boxItemList;
        } else {
            return sourceList;
        }
    }
    
    /**
     * Box-style builder. It refills menuItems with the loaded services plus voice entries. It then
     * publishes, in order: library rows, service title, menuItems, the add-more row, box closing
     * rows, and PLM sources. A non-null serviceItems counts as having services even when it is empty.
     * Only Alexa and Chromecast count as voice items.
     */
    private void buildVoiceMenu(List serviceItems, boolean isClearFragmentStack)
    {
        DeviceItem currentDeviceItem = WAApplication.instance.currentDevice;
        if (this.menuItems != null) {
            this.menuItems.clear();
        }
        // hasVoiceItem decides whether the voice title survives in new-content style.
        // hasServiceItems decides the service box when no add-more row is shown. showServiceBox
        // starts true.
        boolean hasVoiceItem = false;
        boolean showServiceBox = true;
        boolean hasServiceItems = false;
        if (serviceItems != null)
        {
            this.menuItems.addAll(serviceItems);
            hasServiceItems = true;
        }
        String helloGoogle = ResourceUtils.getString("NewDeviceList_Voice_and_Streaming");
        // When DeviceProperty.isMuzoMiniProject matches the device's project, the title uses the
        // voice-only string.
        if ((currentDeviceItem != null) && (DeviceProperty.isMuzoMiniProject(currentDeviceItem.project))) {
            helloGoogle = ResourceUtils.getString("NewDeviceList_Voice");
        }
        MenuSlideItem amazonVoiceTitle = new MenuSlideItem(helloGoogle);
        amazonVoiceTitle.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE);
        // Only new-content style puts the title into menuItems, where it sits ahead of the voice
        // rows.
        if (AppConfig.newContentStyle) {
            this.menuItems.add(amazonVoiceTitle);
        }
        if ((currentDeviceItem != null) && (currentDeviceItem.devStatus.isSupportAmazonAlexa()))
        {
            String amazonTitle = ResourceUtils.getString("Amazon Alexa");
            MenuSlideItem amazonItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_alexa, amazonTitle, "Amazon");
            if (((AppConfig.checkAlexaAvailability) && (LocalMusicHelper.isAlexaEnabled(WAApplication.instance.getApplicationContext()))) || (!AppConfig.checkAlexaAvailability))
            {
                this.menuItems.add(amazonItem);
                hasServiceItems = true;
                hasVoiceItem = true;
            }
        }
        // The cast row needs new-content style and the device's bHasCast flag. It marks a voice
        // item but not a service item.
        if ((AppConfig.newContentStyle) && (currentDeviceItem != null) && (currentDeviceItem.devStatus.bHasCast))
        {
            String chromecastTitle = "Chromecast";
            MenuSlideItem chromecastItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_chromecast, chromecastTitle, "ChromeCast");
            this.menuItems.add(chromecastItem);
            hasVoiceItem = true;
        }
        if ((currentDeviceItem != null) && (!StringUtils.isBlank(currentDeviceItem.devStatus.evnonex_ver)) && (AppConfig.showEvnonexVoice))
        {
            String voiceTitle = ResourceUtils.getString("evnonex_voice");
            MenuSlideItem voiceItem = new MenuSlideItem(R.drawable.select_icon_menu_baiduvoice, voiceTitle, "baiduvoice");
            this.menuItems.add(voiceItem);
            if (AppConfig.showEvnonexSkillsStore)
            {
                String skillsTitle = ResourceUtils.getString("evnonex_skills_store_item");
                MenuSlideItem skillsItem = new MenuSlideItem(R.drawable.select_icon_menu_evnonex_skills, skillsTitle, "duerosskillsstore");
                this.menuItems.add(skillsItem);
            }
            hasServiceItems = true;
        }
        // From here to unlock, the list is built and published while the lock is held, including
        // the reads of menuItems and addMusicTitle.
        this.lock.lock();
        setChanged();
        updateAddMoreTitle();
        MessageMenuObject msgMenuObj = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);
        msgMenuObj.setExtras(isClearFragmentStack);
        List libItems = new ArrayList();
        MenuSlideItem itemDivider_0 = new MenuSlideItem();
        itemDivider_0.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP);
        // getLibraryMenuItems returns a fresh list each call, so its rows are copied into
        // libItems.
        List libraryItems = getLibraryMenuItems();
        libItems.addAll(libraryItems);
        if (!AppConfig.newContentStyle) {
            libItems.add(itemDivider_0);
        }
        String sMusicService = ResourceUtils.getString("NewContent_Music_service");
        MenuSlideItem selTitleItem = new MenuSlideItem(sMusicService);
        // AppConfig.manageServicesTitle picks a different title group. Later it also keeps the
        // add-more row out, leaving the service box to depend on hasServiceItems.
        if (AppConfig.manageServicesTitle) {
            selTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_MANAGE_TOP_TITLE);
        } else {
            selTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE);
        }
        libItems.add(selTitleItem);

        // divider_1 enters the list as TYPE_BOTTOM_SPILT only in the show-box branch. Removing it
        // later is a no-op if it was never added.
        MenuSlideItem divider_1 = new MenuSlideItem();
        if (this.menuItems != null) {
            libItems.addAll(menuItems);
        }
        // The box-style fallback is the manage-services string, unlike the plain builders, which
        // fall back to the add-more string.
        String addMoreTitle = this.addMusicTitle;
        if (addMoreTitle == null)
        {
            addMoreTitle = ResourceUtils.getString("NewContent_Manage_Music_services");
        }
        MenuSlideItem addMoreItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_add, addMoreTitle, "add_musice_service");
        // Example: serviceItems null, no voice rows, and showAddMusicService false.
        // hasServiceItems stays false, so in classic style the TYPE_BOX_TOP divider and the
        // service title are removed.
        if ((AppConfig.showAddMusicService) && (!AppConfig.manageServicesTitle))
        {
            libItems.add(addMoreItem);
        }
        else
        {
            showServiceBox = hasServiceItems;
        }
        MenuSlideItem divider_b = null;
        // The voice title was copied from menuItems into libItems, so this removal changes only
        // the published list; menuItems keeps it until the next clear.
        if (AppConfig.newContentStyle)
        {
            if (!hasVoiceItem) {
                libItems.remove(amazonVoiceTitle);
            }
        }
        else if (showServiceBox)
        {
            divider_b = new MenuSlideItem();
            divider_b.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_BOTTOM);
            libItems.add(divider_b);
            divider_1.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOTTOM_SPILT);
            libItems.add(divider_1);
        }
        else
        {
            libItems.remove(itemDivider_0);
            libItems.remove(selTitleItem);
        }
        // When source rows follow, the bottom split row is dropped, since the box-style source
        // block ends with its own closing rows.
        List plmItems = getPlmMenuItems();
        if ((plmItems != null) && (!plmItems.isEmpty()))
        {
            libItems.remove(divider_1);
            libItems.addAll(plmItems);
        }
        // isClearFragmentStack travels as the message extras, set when the message was created.
        msgMenuObj.setMessage(libItems);
        notifyObservers(msgMenuObj);
        this.lock.unlock();
    }
    
    /**
     * Four rows: opening divider, title, the preset entry itself, closing divider. The title uses
     * NewPreset_Presets when that string resource exists, and the entry reuses the same text.
     */
    private List buildPresetSection()
    {
        List presetItems = new ArrayList();
        String presetTitle = ResourceUtils.getString("content_Preset");
        if (ResourceUtils.hasString("NewPreset_Presets")) {
            presetTitle = ResourceUtils.getString("NewPreset_Presets");
        }
        MenuSlideItem presetDivider = new MenuSlideItem();
        presetDivider.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP);
        presetItems.add(presetDivider);
        MenuSlideItem presetTitleItem = new MenuSlideItem(presetTitle);
        if (AppConfig.newPresetTitle) {
            presetTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_NEW_PRESET_TOP_TITLE);
        } else {
            presetTitleItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE);
        }
        presetItems.add(presetTitleItem);
        MenuSlideItem presetItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_preset, presetTitle, "preset");
        presetItems.add(presetItem);
        MenuSlideItem presetBottom = new MenuSlideItem();
        presetBottom.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_BOTTOM);
        presetItems.add(presetBottom);
        return presetItems;
    }
    
    /**
     * Chooses the builder from AppConfig.boxMenuStyle. Both builders clear menuItems and finish by
     * publishing a TYPE_SUPPORT_MENU message.
     */
    private void rebuildMenu(final List serviceItems, final boolean isClearFragmentStack)
    {
        if (AppConfig.boxMenuStyle)
        {
            buildVoiceMenu(serviceItems, isClearFragmentStack);
            return;
        }
        buildLegacyMenu(serviceItems, isClearFragmentStack);
    }
    
    /**
     * Returns the single instance held by InstanceHolder, which the JVM creates when that class is
     * first initialized.
     */
    public static MenuSlideModel getInstance()
    {
        return MenuSlideModel.InstanceHolder.instance;
    }
    
    /**
     * Plain-style publisher. Rows go in this order: menuItems inserted at index 0 ahead of the
     * main rows, then optional account, separator, bHasgc4aVer, add-more and things-to-try rows,
     * then source rows. getMainMenuItems returns a new list, so inserting into it leaves menuItems
     * untouched.
     */
    private void buildDeviceMenu(boolean isClearFragmentStack)
    {
        lock.lock();
        setChanged();
        updateAddMoreTitle();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);
        menuMessage.setExtras(isClearFragmentStack);
        List items = getMainMenuItems();
        if (menuItems != null) {
            items.addAll(0, menuItems);
        }
        DeviceItem currentDeviceItem = WAApplication.instance.currentDevice;
        // The account row needs mqtt_support to equal "1" exactly, so "0" or an empty value skips
        // it. hideIotAccountItem can still suppress it after this check passes.
        if ((currentDeviceItem != null) && (!TextUtils.isEmpty(currentDeviceItem.devStatus.mqtt_support))
                && (TextUtils.equals(currentDeviceItem.devStatus.mqtt_support, "1")) && (AppConfig.showIotAccount))
        {
            String accountTitle = ResourceUtils.getString("Account login");
            if (AppConfig.iotAccountSettingTitle) {
                accountTitle = ResourceUtils.getString("Account Setting");
            }
            MenuSlideItem accountItem = new MenuSlideItem(R.drawable.select_icon_menu_iot, accountTitle, "IOTAccount");
            if (!AppConfig.hideIotAccountItem) {
                items.add(accountItem);
            }
        }
        if (AppConfig.showPlmSeparator)
        {
            MenuSlideItem separatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            separatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            items.add(separatorItem);
        }
        if ((AppConfig.showGoogleHome) && (currentDeviceItem != null) && (currentDeviceItem.devStatus.bHasgc4aVer)) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_google_home, "Google Home", "Google_Home"));
        }
        String addTitle = this.addMusicTitle;
        if (addTitle == null)
        {
            addTitle = ResourceUtils.getString("content_Add_More_Services");
        }
        MenuSlideItem addMoreItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, addTitle, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            items.add(addMoreItem);
        }
        if (AppConfig.showThingsToTry) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, "Things to try", "things_to_try"));
        }
        // A null result, produced when PLM sources are hidden, adds nothing, and an empty list
        // adds nothing either.
        List plmItems = getPlmMenuItems();
        if (plmItems != null) {
            items.addAll(plmItems);
        }
        menuMessage.setMessage(items);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Republishes the plain-style list as TYPE_SUPPORT_PLM_CHANGED. It follows buildDeviceMenu but
     * sets no extras, leaves out the account, bHasgc4aVer and things-to-try rows, and does not
     * call updateAddMoreTitle.
     */
    public void notifyPlmChanged()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_PLM_CHANGED);
        List items = getMainMenuItems();
        if (menuItems != null) {
            items.addAll(0, menuItems);
        }
        if (AppConfig.showPlmSeparator)
        {
            MenuSlideItem separatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            separatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            items.add(separatorItem);
        }
        String addTitle = this.addMusicTitle;
        if (addTitle == null)
        {
            addTitle = ResourceUtils.getString("content_Add_More_Services");
        }
        MenuSlideItem addMoreItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, addTitle, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            items.add(addMoreItem);
        }
        List plmItems = getPlmMenuItems();
        if (plmItems != null) {
            items.addAll(plmItems);
        }
        menuMessage.setMessage(items);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Sends the placeholder-update broadcast only when the current uuid resolves to a known
     * device; otherwise nothing is sent.
     */
    public void notifyLoadPlaceholderUpdate()
    {
        if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.uuid) != null) {
            WAApplication.instance.sendBroadcast(new Intent("update load place holder"));
        }
    }
    
    public void onJabeesMcuStatus(MCUJabeesCommandStatus cmdStatus) {
        // Jabees MCU status is not forwarded to observers.
    }
    
    /**
     * Passes the MCU status object on unchanged as the message payload; onYouzhuanMcuStatus does
     * the same with its own type.
     */
    public void onLoogwoodMcuStatus(MCUCommandStatus cmdStatus)
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_LOOGWOOD_MCU);
        menuMessage.setMessage(cmdStatus);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    public void onYouzhuanMcuStatus(MCUYZHCommandStatus cmdStatus)
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_YOUZHUAN_MCU);
        menuMessage.setMessage(cmdStatus);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Signal-only message with no payload.
     */
    public void notifyMdsChanged()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_MDS_CHANGED);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /** Whether the slide menu is open (DeviceListAdapter closes it after a device refresh). */
    public boolean isOpened() {
        return menuOpened;
    }

    /** Closes the slide menu: the menu fragment is told to hide. */
    public void close() {
        // The flag is cleared before observers are notified, so an observer that calls isOpened
        // during the hide already sees false.
        menuOpened = false;
        notifyFragmentHide();
    }

    /**
     * Sends TYPE_FRAGMENT_HIDE to observers and a META_DATA_CHANGED notice to media-info observers
     * while holding the lock. It then posts the same message object on the default EventBus after
     * unlocking, so EventBus subscribers run without the lock held.
     */
    public void notifyFragmentHide()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_FRAGMENT_HIDE);
        notifyObservers(menuMessage);
        LPDeviceObserverManager.getInstance().notifyMediaInfoObserver(new LPNotification.NotifiyBuilder().setType(LPNotificationType.META_DATA_CHANGED).build());
        lock.unlock();
        EventBus.getDefault().post(menuMessage);
    }
    
    /**
     * The payload is the selected flag, boxed as a Boolean.
     */
    public void notifyTmptyChanged(boolean selected)
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_CT_TMPTY_CHANGED);
        menuMessage.setMessage(Boolean.valueOf(selected));
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Example: a first call with "a" sets uuid and previousUuid to "a", marks the uuid changed and
     * runs the full refresh. A later "a" marks it unchanged and sends the same-display message. A
     * later "b" sets previousUuid to "a", marks it changed, updates the medium and refreshes.
     * Every path ends with another TYPE_INTERNET_CHANGED, so a change sends that message twice.
     */
    public void setUuid(final String newUuid)
    {
        if (this.uuid == null)
        {
            this.previousUuid = (this.uuid = newUuid);
            setUuidChanged(true);
            updateDlnaMedium();
            onFirstUuidSet();
        }
        else
        {
            this.previousUuid = this.uuid;
            this.uuid = newUuid;
            // previousUuid holds the old non-null uuid here, so equals cannot throw, and a null
            // newUuid counts as a change.
            if (this.previousUuid.equals(this.uuid))
            {
                setUuidChanged(false);
                notifyUuidSameDisplay();
            }
            else
            {
                setUuidChanged(true);
                updateDlnaMedium();
                notifyUuidChanged();
            }
        }
        notifyInternetChanged();
    }
    
    public void notifyInternetChanged()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_INTERNET_CHANGED);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Unlike the other notifiers, this one posts to the EventBus while holding the lock and before
     * observers are told.
     */
    public void notifyLocMusicBars()
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_LOC_MUSIC_BARS);
        EventBus.getDefault().post(menuMessage);
        notifyObservers(menuMessage);
        this.lock.unlock();
    }
    
    public void notifyPlayQueueChanged(PlayQueueMessage playQueueMessage)
    {
        lock.lock();
        setChanged();
        MessageMenuObject menuMessage = new MessageMenuObject(MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
        menuMessage.setMessage(playQueueMessage);
        notifyObservers(menuMessage);
        lock.unlock();
    }
    
    /**
     * Public entry point for a rebuild; loadMusicSources decides which parts run on the calling
     * thread.
     */
    public void refreshMusicSources(final boolean isClearFragmentStack)
    {
        loadMusicSources(isClearFragmentStack);
    }
    
    /**
     * Set only from setUuid in this class and read through isUuidChanged.
     */
    public void setUuidChanged(final boolean changed)
    {
        uuidChanged = changed;
    }
    
    /**
     * Orders items by cached pinyin, ignoring case. Example: title X has no cache entry and title
     * Y is cached as "abc", so X sorts first. Two uncached titles fall back to
     * PinyinComparator.compareByPinyin on the raw titles.
     */
    protected Comparator createTitleComparator()
    {
        return new Comparator()
        {
            // Items with a cached pinyin title sort after those without one.
            public int compareItems(MenuSlideItem left, MenuSlideItem right)
            {
                String leftKey = MenuSlideModel.this.titleCache.get(left.title);
                String rightKey = MenuSlideModel.this.titleCache.get(right.title);
                if (leftKey == null && rightKey == null) {
                    return PinyinComparator.compareByPinyin(left.title, right.title);
                }
                if (leftKey == null && rightKey != null) {
                    return -1;
                }
                if (leftKey != null && rightKey == null) {
                    return 1;
                }
                return leftKey.compareToIgnoreCase(rightKey);
            }

            // Raw Comparator entry point. It casts both arguments, so the sorted list may hold
            // only MenuSlideItem objects.
            @Override
            public int compare(Object first, Object second)
            {
                return compareItems((MenuSlideItem) first, (MenuSlideItem) second);
            }
        };
    }
    
    /**
     * Plain-style base rows: search, favorites, my music, a fixed-label row, and preset, each
     * behind its own flag. A separator is added only when a device is selected and the separator
     * flag is set; with no device the method returns before that check.
     */
    public List getMainMenuItems()
    {
        List items = new ArrayList();
        String searchTitle = ResourceUtils.getString("search_Search");
        String favoritesTitle = ResourceUtils.getString("favorite_Favorites");
        // New-content style relabels favorites with the my-songs string.
        if (AppConfig.newContentStyle) {
            favoritesTitle = ResourceUtils.getString("NewContent_My_Songs");
        }
        String myMusicTitle = ResourceUtils.getString("mymusic_My_Music");
        if (!AppConfig.hideSearch) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_search, searchTitle, "search"));
        }
        if (!AppConfig.hideFavorites) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_favorite, favoritesTitle, "favorite"));
        }
        if (!AppConfig.hideMyMusic) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_mymusic, myMusicTitle, "music"));
        }
        if (AppConfig.showXiaodu) {
            items.add(new MenuSlideItem(R.drawable.select_icon_menu_xiaodu, "小度之家", "BaiduWithXiaodu"));
        }
        if (!AppConfig.hidePreset) {
            items.add(new MenuSlideItem(R.drawable.icon_audio_preset, ResourceUtils.getString("content_Preset"), "preset"));
        }
        // The separator depends on a current device, so the same flags can give one row more or
        // fewer depending on selection.
        if (WAApplication.instance.currentDevice == null) {
            return items;
        }
        if (AppConfig.showPlmSeparator)
        {
            MenuSlideItem separatorItem = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            separatorItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            items.add(separatorItem);
        }

        return items;
    }
    
    /**
     * Box-style library block: optional audio-output and search rows, an optional preset section,
     * then a framed library group. Example: hideFavorites and hideMyMusic set, recently and share
     * flags off, classic style. No library row is added, so the divider and title are removed and
     * only the optional rows remain.
     */
    public List getLibraryMenuItems()
    {
        List libItems = new ArrayList();
        String searchTitle = ResourceUtils.getString("search_Search");
        String favoriteTitle = ResourceUtils.getString("favorite_Favorites");
        if (AppConfig.newContentStyle) {
            favoriteTitle = ResourceUtils.getString("NewContent_My_Songs");
        }
        String myMusicTitle = ResourceUtils.getString("mymusic_My_Music");
        String recentlyTitle = ResourceUtils.getString("mymusic_Recently_Played");
        String shareTitle = ResourceUtils.getString("mymusic_Home_Music_Share");
        if (AppConfig.showAudioOutput)
        {
            MenuSlideItem audioOutputHeader = new MenuSlideItem();
            audioOutputHeader.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_AUDIO_OUTPUT);
            libItems.add(audioOutputHeader);
        }
        // The search row appears only outside new-content style, and either hide flag suppresses
        // it.
        if ((!AppConfig.hideSearch) && (!AppConfig.hideLibrarySearch) && (!AppConfig.newContentStyle))
        {
            MenuSlideItem searchItem = new MenuSlideItem(R.drawable.select_icon_menu_search, searchTitle, "search");
            searchItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEARCH_ITEM);
            libItems.add(searchItem);
        }
        // The preset section appears here only when the new preset title style is off.
        if ((!AppConfig.hidePreset) && (AppConfig.showLibraryPreset) && (!AppConfig.newPresetTitle))
        {
            List presetSection = buildPresetSection();
            libItems.addAll(presetSection);
        }
        MenuSlideItem itemDivider1 = new MenuSlideItem();
        MenuSlideItem itemText1 = new MenuSlideItem(ResourceUtils.getString("NewContent_My_library"));
        // Records whether any library row was added, which decides between closing the group and
        // removing its header.
        boolean hasPrevious = false;
        itemDivider1.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP);
        libItems.add(itemDivider1);
        itemText1.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_TOP_TITLE);
        libItems.add(itemText1);
        if (!AppConfig.hideFavorites)
        {
            hasPrevious = true;
            MenuSlideItem favItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_favorites, favoriteTitle, "favorite");
            // The favorites row carries a count of playable entries that AlbumInfoDao returns for
            // a fixed folder key; the query runs on every build of this list.
            AlbumInfoDao albumInfoDao = new AlbumInfoDao();
            favItem.setCounts(albumInfoDao.countPlayableByFolder("@Favorite5_@_2_@_0Default"));
            libItems.add(favItem);
        }
        if (!AppConfig.hideMyMusic)
        {
            hasPrevious = true;
            MenuSlideItem musicItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_music, myMusicTitle, "music");
            libItems.add(musicItem);
        }
        // Recently played is shown only outside new-content style, even when its flag is set.
        if ((AppConfig.showRecentlyPlayed) && (!AppConfig.newContentStyle))
        {
            hasPrevious = true;
            MenuSlideItem recentlyItem = new MenuSlideItem(R.drawable.icon_browse_muzo2_recently, recentlyTitle, "recently");
            libItems.add(recentlyItem);
        }
        if (AppConfig.showHomeMusicShare)
        {
            hasPrevious = true;
            MenuSlideItem shareItem = new MenuSlideItem(R.drawable.icon_browse_homeshare, shareTitle, "homeshareMusic");
            libItems.add(shareItem);
        }
        // New-content style drops the framed header and appends one TYPE_NEW_LIBRARY row after the
        // entries.
        if (AppConfig.newContentStyle)
        {
            libItems.remove(itemDivider1);
            libItems.remove(itemText1);
            MenuSlideItem libItem1 = new MenuSlideItem();
            libItem1.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_NEW_LIBRARY);
            libItems.add(libItem1);
        }
        else if (hasPrevious)
        {
            MenuSlideItem itemDivider2 = new MenuSlideItem();
            itemDivider2.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_BOX_BOTTOM);
            libItems.add(itemDivider2);
        }
        else
        {
            libItems.remove(itemDivider1);
            libItems.remove(itemText1);
        }
        return libItems;
    }
    
    public MenuBarModel getMenuBar()
    {
        return menuBar;
    }
    
    public boolean isUuidChanged()
    {
        return uuidChanged;
    }
    
    /**
     * Private so only InstanceHolder creates it. menuItems, lock, menuBar and titleCache exist
     * before any builder or notifier can run.
     */
    private MenuSlideModel()
    {
        this.menuItems = new ArrayList();
        this.lock = new ReentrantLock();
        this.menuBar = new MenuBarModel();
        this.titleCache = Collections.synchronizedMap(new HashMap());
    }
    
    /**
     * Holder for lazy creation: the static block runs during class initialization, which the JVM
     * performs once, on first access through getInstance.
     */
    private abstract static class InstanceHolder
    {
        public static MenuSlideModel instance;
    
        private InstanceHolder() {}
        
        static
        {
            MenuSlideModel.InstanceHolder.instance = new MenuSlideModel();
        }
    }



}
