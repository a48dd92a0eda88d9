/*
 * Binds a list of device option items to a ListView, picking a row layout for each item and
 * filling it from the item and from the device selected in WAApplication. getItemViewType maps
 * each item to a view-type code and getView hands the row to one builder per code; most builders
 * reuse convertView through a ViewHolder kept in the view's tag. The ViewHolder switch rows read
 * their starting state from stored Util flags or home-network responses. On a change they start a
 * background thread whose request callback stores the new state. The sleep-timer layout tags its
 * views with fixed strings so the find methods can reach them later through the ListView, and it
 * reports switch changes to the OptionChangeListener.
 */
package com.galsaza.view.dlg.dlg_options;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks.HomeNetworksResponse;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import config.AppConfig;
import config.ThemeColors;
import app.device.DeviceHelper;
import app.resources3.ResourceUtils;
import scroll.ListScrollUtils;

public class DeviceOptionsAdapter extends BaseAdapter {
    private final String iotControlItemViewTag = "getIOTControlItemView";
    /**
     * Used to inflate rows and read colour resources. The callbacks in this package also reach it
     * through this package-private field to store Util state.
     */
    Context context = null;
    /**
     * Read each time a sleep-timer-layout switch changes, not when the row is built, so a listener
     * set after the rows exist still receives their changes.
     */
    DlgDevSettingOptions.OptionChangeListener optionListener;
    /**
     * View-type codes returned by getItemViewType and tested in getView; every code must stay
     * below viewTypeCount. IotLightRunnable reads TYPE_IOT_LIGHT and TYPE_IOT_FAN through its
     * adapter reference to choose between the light and fan command.
     */
    int TYPE_AUDIO_OUTPUT = 11;
    int TYPE_BRIGHTNESS = 2;
    int TYPE_EQ_BAND = 7;
    int TYPE_HARDWARE_SWITCH = 12;
    int TYPE_HEADER = 8;
    int TYPE_HOME_NETWORK = 16;
    int TYPE_IOT_FAN = 5;
    int TYPE_IOT_LIGHT = 4;
    int TYPE_LINEOUT = 10;
    int TYPE_LINEOUT_LEVEL = 13;
    int TYPE_NORMAL = 0;
    int TYPE_SLEEP_TIMER = 1;
    int TYPE_SUBWOOFER = 15;
    int TYPE_SWITCH = 9;
    int TYPE_UNUSED_A = 3;
    int TYPE_UNUSED_B = 14;
    int TYPE_VOLUME_MODE = 6;
    /**
     * Attached to the brightness seek bar when that row is bound, so a bar bound before
     * setSeekBarListener runs gets no listener from this field.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    // Tags used to find the sleep timer row's child views through the list view
    private final String shutdownCheckBoxTag = "getShutdownCheckBoxDisplayer";
    private final String shutdownRangeBarTag = "getShutdownRangeBarDisplayer";
    private final String shutdownViewDisplayerTag = "getShutdownViewDisplayer";
    private final String shutdownViewTag = "getShutdownView";
    /**
     * Tag that getEqBandView puts on the EQ band row's value text and that findEqBandView searches
     * for.
     */
    private final String eqBandViewTag = "EQ_BAND_VIEW";
    /**
     * Raw list whose elements are cast to DlgPopupOptionsItemBase on every bind. setItems stores
     * the caller's list object itself, so later edits to that list show once the adapter is
     * notified of a data change.
     */
    private List items = new ArrayList();
    /**
     * Searched by the find methods for tagged views, and scrolled by the sleep-timer switch and by
     * that row's layout listener.
     */
    private ListView listView;
    /**
     * Written by the sleep-timer row's one-shot layout listener and used as the scroll target when
     * AppConfig.useCustomMore is false.
     */
    private int scrollOffset = 0;
    /**
     * Given to the range bar's setBarTexts when a sleep_timer row is built. setValueMap swaps the
     * reference, so rows built earlier keep the map they were given.
     */
    HashMap valueMap = new HashMap();
    /**
     * ListView requires every getItemViewType result to lie in 0 to count minus 1. The codes above
     * run from 0 to 16, so 17 covers all of them.
     */
    int viewTypeCount = 17;
    /**
     * Starts true, which lets every change on a clickable sleep-timer-layout switch through. When
     * it is false, that switch's listener drops one change and sets it back to true.
     */
    private boolean ignoreNextCheck = true;
    private final String overriddenVolumeButtonsTag = "OVRRIED_VOLUME_BUTTONS";
    /**
     * Passed to the range bar when createSleepTimerView builds the row. It is read at build time,
     * so it must be set before the rows are built to reach them.
     */
    AlarmRangeBar.OnRangeBarChangeListener rangeBarListener = null;

    /**
     * The ListView is kept only so the adapter can search it for tagged rows and scroll it; the
     * constructor does not attach the adapter to the list.
     */
    public DeviceOptionsAdapter(Context mContext, ListView actLvItem) {
        this.context = mContext;
        this.listView = actLvItem;
    }

    public void setValueMap(HashMap map) {
        this.valueMap = map;
    }

    public HashMap getValueMap() {
        return this.valueMap;
    }

    public void setRangeBarListener(AlarmRangeBar.OnRangeBarChangeListener listener) {
        this.rangeBarListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }

    /**
     * A "beep_setting", "indicatorlight" or "eqsync" row gets the sleep-timer layout. Every other
     * row, "sleep_timer" too (its tap opens the shutdown page), gets the normal settings layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Every list element must be a DlgPopupOptionsItemBase with a non-null type, or the cast
        // or the equals call throws for that position.
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        if (item.type.equals("beep_setting") || item.type.equals("indicatorlight") || item.type.equals("eqsync")) {
            return this.TYPE_SLEEP_TIMER;
        }
        return this.TYPE_NORMAL;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener l) {
        this.seekBarListener = l;
    }

    public void setOptionListener(DlgDevSettingOptions.OptionChangeListener mOptionListener) {
        this.optionListener = mOptionListener;
    }

    /**
     * findViewWithTag compares tags with equals, so this literal matches the string getEqBandView
     * sets. The result is null when no EQ band row is attached to the list or the tagged view is
     * not a TextView, so callers must handle null.
     */
    public TextView findEqBandView() {
        View arrDisplayer = this.listView.findViewWithTag("EQ_BAND_VIEW");
        if (arrDisplayer != null && (arrDisplayer instanceof TextView)) {
            return (TextView) arrDisplayer;
        }
        return null;
    }

    /**
     * Two-step search: first the row tagged getShutdownView, then the switch tagged inside it.
     * Every row built by createSleepTimerView gets the same row tag, so when several such rows are
     * attached, the first match in the list's view tree is the one searched. Returns null when no
     * such row is present.
     */
    public Switch findShutdownSwitch() {
        View arrViews = this.listView.findViewWithTag("getShutdownView");
        if (arrViews != null) {
            View arrDisplayer = arrViews.findViewWithTag("getShutdownCheckBoxDisplayer");
            if (arrDisplayer != null && (arrDisplayer instanceof Switch)) {
                return (Switch) arrDisplayer;
            }
        }
        return null;
    }

    /**
     * Same two-step search for the status text that createSleepTimerView tags; null if the row is
     * absent or the tagged child is not a TextView.
     */
    public TextView findShutdownDisplayer() {
        View arrViews = this.listView.findViewWithTag("getShutdownView");
        if (arrViews != null) {
            View arrDisplayer = arrViews.findViewWithTag("getShutdownViewDisplayer");
            if (arrDisplayer != null && (arrDisplayer instanceof TextView)) {
                return (TextView) arrDisplayer;
            }
        }
        return null;
    }

    /**
     * Only a sleep_timer row tags its range bar, so this returns null when the first row found is
     * a beep_setting, indicatorlight or eqsync row.
     */
    public AlarmRangeBar findShutdownRangeBar() {
        View arrViews = this.listView.findViewWithTag("getShutdownView");
        if (arrViews != null) {
            View arrDisplayer = arrViews.findViewWithTag("getShutdownRangeBarDisplayer");
            if (arrDisplayer != null && (arrDisplayer instanceof AlarmRangeBar)) {
                return (AlarmRangeBar) arrDisplayer;
            }
        }
        return null;
    }

    public void setItems(List it) {
        this.items = it;
    }

    public List getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView requests no rows and getItemViewType is
        // never reached with it.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the option item; code that needs the item
        // reads it from getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the view-type code to one builder per row kind. TYPE_UNUSED_A,
        // TYPE_UNUSED_B and any code not listed get null.
        int type = getItemViewType(position);
        if (type == this.TYPE_NORMAL) {
            return getSettingsView(position, convertView, parent);
        }
        if (type == this.TYPE_SLEEP_TIMER) {
            return createSleepTimerView(position, convertView, parent);
        }
        if (type == this.TYPE_BRIGHTNESS) {
            return getBrightnessView(position, convertView, parent);
        }
        // Light and fan rows share one builder; the type passed along selects which home-network
        // state to read and which command to send.
        if (type == this.TYPE_IOT_LIGHT) {
            return getIotSwitchView(position, convertView, type);
        }
        if (type == this.TYPE_IOT_FAN) {
            return getIotSwitchView(position, convertView, type);
        }
        if (type == this.TYPE_UNUSED_A) {
            return null;
        }
        if (type == this.TYPE_VOLUME_MODE) {
            return getVolumeModeView(position, convertView, parent);
        }
        if (type == this.TYPE_EQ_BAND) {
            return getEqBandView(position, convertView, parent);
        }
        if (type == this.TYPE_HEADER) {
            return getHeaderView(position, convertView, parent);
        }
        if (type == this.TYPE_SWITCH) {
            return getSwitchView(position, convertView, type);
        }
        if (type == this.TYPE_LINEOUT) {
            return getLineoutView(position, convertView);
        }
        if (type == this.TYPE_AUDIO_OUTPUT) {
            return getAudioOutputView(position, convertView, parent);
        }
        if (type == this.TYPE_HARDWARE_SWITCH) {
            return getHardwareSwitchView(position, convertView, type);
        }
        if (type == this.TYPE_LINEOUT_LEVEL) {
            return getLineoutLevelView(position, convertView, parent);
        }
        if (type == this.TYPE_UNUSED_B) {
            return null;
        }
        if (type == this.TYPE_SUBWOOFER) {
            return getSubwooferView(position, convertView, parent);
        }
        // TYPE_HOME_NETWORK rows get the volume indicator LED switch built by getLedSwitchView.
        if (type == this.TYPE_HOME_NETWORK) {
            return getLedSwitchView(position, convertView, type);
        }
        return null;
    }

    /**
     * Plain settings row: title, optional value text, icon dimmed by status, optional more arrow
     * and a tips marker. The holder is created only for a freshly inflated row, and a recycled row
     * brings its own holder in its tag. Each branch below must therefore reset whatever an earlier
     * item may have set on these views.
     */
    private View getSettingsView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated with a null parent, so the layout root's own layout params are dropped and
            // the ListView supplies its defaults.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.divider = convertView.findViewById(R.id.vspilt);
            vh.tips = convertView.findViewById(R.id.vtips);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        // When item.more is empty the value text is hidden; otherwise it is shown.
        if (vh.valueText != null) {
            if (TextUtils.isEmpty(item.more)) {
                vh.valueText.setVisibility(View.GONE);
            } else {
                vh.valueText.setVisibility(View.VISIBLE);
                vh.valueText.setTextColor(ThemeColors.hintTextColor);
                vh.valueText.setText(item.more);
            }
        }
        // Only statuses 1 and 2 set the title colour; any other status keeps the colour the
        // recycled view last had. Status 2 uses the 40% white colour resource and the selected
        // background. Every other status gets the transparent background.
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.percent_40_white));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        if (item.status == 2) {
            convertView.setBackgroundResource(R.drawable.select_list_item_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.transparent);
        }
        // The icon is looked up by the item's icon name, passed through normalizeDrawable and
        // tinted with the shadow colour; a new drawable is built on every bind.
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        ResourceUtils.normalizeDrawable(icon);
        Drawable tinted = ResourceUtils.tintIcon(WAApplication.instance, icon, ThemeColors.shadowColor);
        vh.icon.setImageDrawable(tinted);
        // Alpha is applied to the drawable the ImageView now holds. It is 125 of 255, about half,
        // for status 2 and the full 255 for status 1; other statuses keep the alpha the drawable
        // came with.
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        // Under useCustomMore, a bMoreIcon item gets a trailing arrow on the title, tinted with
        // the placeholder colour, or the title colour when useTitleColor is set. The else branch
        // clears the arrow because the title may come from a recycled row that had one.
        if (AppConfig.useCustomMore) {
            if (item.bMoreIcon) {
                int tintColor = ThemeColors.placeholderColor;
                if (AppConfig.useTitleColor) {
                    tintColor = ThemeColors.titleTextColor;
                }
                Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", tintColor);
                if (moreIcon != null) {
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // first set to its minimum width and height for the arrow to appear at that
                    // size.
                    moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                    vh.title.setCompoundDrawables(null, null, moreIcon, null);
                }
            } else {
                vh.title.setCompoundDrawables(null, null, null, null);
            }
        }

        // setBackgroundColor replaces the background resource chosen above. Under useThemeTint a
        // status-2 row therefore loses its selected background, and every row gets a faint tint of
        // the title colour from alphaColor with 0.04. The divider is hidden under the Audio_output
        // and amazon_alexa_settings rows and tinted with 0.1 otherwise.
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
            if (vh.divider != null) {
                if (item.type.equals("Audio_output") || item.type.equals("amazon_alexa_settings")) {
                    vh.divider.setVisibility(View.GONE);
                } else {
                    vh.divider.setVisibility(View.VISIBLE);
                }
                vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
            }
        }
        // The tips marker shows only on the Audio_setting row, when bit-perfect mode is off and
        // the device reports a non-empty HiFiSRC version. The device must also support SPDIF
        // resolution and menu-bar capability 21, and the project check in DeviceProperty must
        // return false. Every other case hides it, including no selected device or no device
        // status, which also clears a marker left on a recycled row.
        if (vh.tips != null) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                DeviceProperty deviceProperty = deviceItem.devStatus;
                if (deviceProperty != null) {
                    MenuBarCapability mapCapability = new MenuBarCapability(deviceProperty.capability, deviceProperty.plm_support, deviceProperty.streams);
                    if (item.type.equals("Audio_setting") && !AppFirstTimeSessions.getBitPerfect() && !TextUtils.isEmpty(deviceProperty.HiFiSRC_version) && deviceProperty.isSupportSPDIFResolution() && MenuBarUtils.hasCapability(mapCapability, 21) && !DeviceProperty.isMuzoAMPProject(deviceItem.project)) {
                        vh.tips.setVisibility(View.VISIBLE);
                    } else {
                        vh.tips.setVisibility(View.GONE);
                    }
                } else {
                    vh.tips.setVisibility(View.GONE);
                }
            } else {
                vh.tips.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Value row built on the lineout-level layout. For an Audio_output item with a device
     * selected, the right-hand text shows the label DeviceHelper gives item.more for that device.
     * Status 2 titles are black here, not the dimmed white used by getSettingsView.
     */
    private View getAudioOutputView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            vh.divider = convertView.findViewById(R.id.vspilt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        // The same colour is passed for both states of the list: the title colour under
        // useThemeTint, the accent colour otherwise.
        if (AppConfig.useThemeTint) {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor));
        } else {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor));
        }
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        // Here the more arrow is placed after the value text rather than after the title.
        if (item.bMoreIcon) {
            Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
            if (moreIcon != null) {
                moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
            }
        } else {
            vh.title.setCompoundDrawables(null, null, null, null);
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (!(deviceItem == null || vh.valueText == null || !item.type.equals("Audio_output"))) {
            vh.valueText.setText(DeviceHelper.getInstance().getSourceLabel(item.more, deviceItem));
        }
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
            if (vh.divider != null) {
                vh.divider.setVisibility(View.VISIBLE);
                vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
            }
        }
        return convertView;
    }

    /**
     * On/off row for the LED setting. Styling comes first, then the switch state from
     * Util.isLedStatusOn, then a listener that sends changes through PowerRunnable. The state,
     * track and listener are set only while a device is selected; with none selected, the switch
     * keeps whatever the view already had.
     */
    private View getSwitchView(int position, View convertView, int type) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_hardwave, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.divider = convertView.findViewById(R.id.vspilt);
            vh.toggle = (Switch) convertView.findViewById(R.id.switch_onOff);
            // A freshly inflated switch starts unchecked; a recycled one keeps its old state until
            // the selected-device block below sets it.
            vh.toggle.setChecked(false);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ImageView icon = vh.icon;
        TextView title = vh.title;
        Switch toggle = vh.toggle;
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        Drawable drawableNormal = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        title.setText(item.name);
        title.setTextColor(ThemeColors.shadowColor);
        Drawable drawableNormalTintedInner = ResourceUtils.normalizeDrawable(drawableNormal);
        if (AppConfig.useThemeTint) {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor)));
        } else {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor)));
        }
        if (toggle != null) {
            // The thumb and a track tinted from the hint and accent colours are applied first.
            // Once the state is known below, the track is replaced by the open or closed drawable.
            toggle.setBackground(null);
            int colorDefault_1 = ThemeColors.accentColor;
            int tintColor = colorDefault_1;
            toggle.setThumbResource(R.drawable.global_switch_thumb);
            Drawable track = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackTint = ResourceUtils.createTrackColors(ThemeColors.hintTextColor, tintColor);
            if (trackTint != null) {
                track = ResourceUtils.tintDrawable(track, trackTint);
            }
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }

        // Set here as well as in the device block below, so the tinted background is applied even
        // when no device is selected.
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            // The stored state sets both the checked state and the track: global_open_001 in the
            // accent colour for on, global_close_001 in the hint colour for off. The listener is
            // attached only after setChecked, so this bind's listener does not see that call.
            boolean isOn = Util.isLedStatusOn(this.context);
            Drawable track2;
            if (isOn) {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
            } else {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
            }
            if (track2 != null) {
                toggle.setTrackDrawable(track2);
            }
            // Each bind installs a new listener that captures this row's switch and the device
            // selected at bind time.
            toggle.setOnCheckedChangeListener((switchButton, isChecked) -> handlePowerToggle(toggle, deviceItem, switchButton, isChecked));
            if (AppConfig.useThemeTint) {
                convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
                if (vh.divider != null) {
                    vh.divider.setVisibility(View.VISIBLE);
                    vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
                }
            }
        }

        return convertView;
    }

    /**
     * Runs for each checked change while the switch is clickable, testing isClickable where
     * onPowerChecked tests isPressed. It swaps the track to match the new state. It then starts a
     * thread that sends the LED value through setLedSwitch; PowerToggleCallback stores it only on
     * success.
     */
    private void handlePowerToggle(Switch toggle, DeviceItem deviceItem, CompoundButton buttonView, boolean isChecked) {
        // A non-clickable switch changes neither its track nor the device.
        if (!buttonView.isClickable()) {
        } else {
            Drawable track;
            if (isChecked) {
                track = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
                if (track != null) {
                    toggle.setTrackDrawable(track);
                }
            } else {
                track = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
                if (track != null) {
                    toggle.setTrackDrawable(track);
                }
            }
            // The request runs on a new thread so the UI thread does not wait on the device.
            new Thread(new PowerRunnable(this, isChecked, deviceItem)).start();
        }
    }

    /**
     * A touch control switch row. It has the same layout and styling as getSwitchView, but its
     * state comes from the stored touch control status and changes go to setButtonEnable.
     */
    private View getHardwareSwitchView(int position, View convertView, int type) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_hardwave, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.divider = convertView.findViewById(R.id.vspilt);
            vh.toggle = (Switch) convertView.findViewById(R.id.switch_onOff);
            vh.toggle.setChecked(false);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ImageView icon = vh.icon;
        TextView title = vh.title;
        Switch toggle = vh.toggle;
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        Drawable drawableNormal = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        title.setText(item.name);
        title.setTextColor(ThemeColors.shadowColor);
        Drawable drawableNormalTintedInner = ResourceUtils.normalizeDrawable(drawableNormal);
        if (AppConfig.useThemeTint) {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor)));
        } else {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor)));
        }
        if (toggle != null) {
            toggle.setBackground(null);
            int colorDefault_1 = ThemeColors.accentColor;
            int tintColor = colorDefault_1;
            toggle.setThumbResource(R.drawable.global_switch_thumb);
            Drawable track = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackTint = ResourceUtils.createTrackColors(ThemeColors.hintTextColor, tintColor);
            if (trackTint != null) {
                track = ResourceUtils.tintDrawable(track, trackTint);
            }
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }

        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
        }
        // Starting state comes from Util.isTouchControlOn; as in getSwitchView, the state, track
        // and listener are set only while a device is selected.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            boolean isOn = Util.isTouchControlOn(this.context);
            Drawable track2;
            if (isOn) {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
            } else {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
            }
            if (track2 != null) {
                toggle.setTrackDrawable(track2);
            }
            toggle.setOnCheckedChangeListener((sw, isChecked) -> onPowerChecked(toggle, deviceItem, sw, isChecked));


            if (AppConfig.useThemeTint) {
                convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
                if (vh.divider != null) {
                    vh.divider.setVisibility(View.VISIBLE);
                    vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
                }
            }
        }

        return convertView;
    }

    /**
     * The track swap comes before the press test, so even a setChecked during a later bind keeps
     * the track in step with the checked state.
     */
    private void onPowerChecked(Switch toggle, DeviceItem deviceItem, CompoundButton buttonView, boolean isChecked) {
        Drawable track;
        if (isChecked) {
            track = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        } else {
            track = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }
        // Only user taps send a command, not programmatic setChecked calls
        if (!buttonView.isPressed()) {
            return;
        }
        // Each tap starts its own thread carrying the checked value at that moment.
        new Thread(() -> sendPowerCommand(isChecked, deviceItem)).start();
    }

    /**
     * Checked maps to "1" and unchecked to "0". PowerCallback receives the same string, so on
     * success it stores exactly what was sent.
     */
    private void sendPowerCommand(boolean isChecked, DeviceItem deviceItem) {
        String value = isChecked ? "1" : "0";
        DeviceSettingAction.setButtonEnable(deviceItem, value, new PowerCallback(this, value));
    }

    /**
     * Same layout, styling and flow as getHardwareSwitchView, but the state comes from
     * Util.isVolumeIndicatorLightOn and changes go out as a VOL_LED_SWITCH_SET command.
     */
    private View getLedSwitchView(int position, View convertView, int type) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_hardwave, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.divider = convertView.findViewById(R.id.vspilt);
            vh.toggle = (Switch) convertView.findViewById(R.id.switch_onOff);
            vh.toggle.setChecked(false);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ImageView icon = vh.icon;
        TextView title = vh.title;
        Switch toggle = vh.toggle;
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        Drawable drawableNormal = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        title.setText(item.name);
        title.setTextColor(ThemeColors.shadowColor);
        Drawable drawableNormalTintedInner = ResourceUtils.normalizeDrawable(drawableNormal);
        if (AppConfig.useThemeTint) {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor)));
        } else {
            icon.setImageDrawable(ResourceUtils.tintDrawable(drawableNormalTintedInner, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor)));
        }
        if (toggle != null) {
            toggle.setBackground(null);
            int colorDefault_1 = ThemeColors.accentColor;
            int tintColor = colorDefault_1;
            toggle.setThumbResource(R.drawable.global_switch_thumb);
            Drawable track = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackTint = ResourceUtils.createTrackColors(ThemeColors.hintTextColor, tintColor);
            if (trackTint != null) {
                track = ResourceUtils.tintDrawable(track, trackTint);
            }
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }

        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            boolean isOn = Util.isVolumeIndicatorLightOn(this.context);
            Drawable track2;
            if (isOn) {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
            } else {
                toggle.setChecked(isOn);
                track2 = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
            }
            if (track2 != null) {
                toggle.setTrackDrawable(track2);
            }
            toggle.setOnCheckedChangeListener((sw, isChecked) -> {
                onLedChecked(toggle, deviceItem, sw, isChecked);
            });

            if (AppConfig.useThemeTint) {
                convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
                if (vh.divider != null) {
                    vh.divider.setVisibility(View.VISIBLE);
                    vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
                }
            }
        }

        return convertView;
    }

    /**
     * As in onPowerChecked, the track follows every change, including setChecked during a bind,
     * and only a pressed switch sends a command.
     */
    private void onLedChecked(Switch toggle, DeviceItem deviceItem, CompoundButton buttonView, boolean isChecked) {
        Drawable track;
        if (isChecked) {
            track = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        } else {
            track = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }
        if (!buttonView.isPressed()) {
            return;
        }
        new Thread(() -> sendLedCommand(isChecked, deviceItem)).start();
    }

    /**
     * Appends "1" or "0" to the command, so turning the switch on sends VOL_LED_SWITCH_SET:1.
     * LedCallback gets the same value to store once the device answers successfully.
     */
    private void sendLedCommand(boolean isChecked, DeviceItem deviceItem) {
        String value = isChecked ? "1" : "0";
        DeviceSettingAction.sendCommand(deviceItem, "VOL_LED_SWITCH_SET:" + value, new LedCallback(this, value));
    }

    /**
     * Light or fan power switch on the home-network layout; the holder looks up no divider. The
     * state comes from the HomeNetworksResponse stored for the selected device's uuid under
     * light_power_type or fan_power_type. A power value of exactly "ON" means on and any other
     * string means off. With no stored response, the switch and track stay as they were.
     */
    private View getIotSwitchView(int position, View convertView, int type) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_homenetwerks, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.toggle = (Switch) convertView.findViewById(R.id.switch_onOff);
            vh.toggle.setChecked(false);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ImageView icon = vh.icon;
        TextView title = vh.title;
        Switch toggle = vh.toggle;
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        Drawable drawableNormal = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        title.setText(item.name);
        // Title is always black and the icon always uses the accent colour; useThemeTint is not
        // consulted in this row.
        title.setTextColor(this.context.getResources().getColor(R.color.black));
        icon.setImageDrawable(ResourceUtils.tintDrawable(ResourceUtils.normalizeDrawable(drawableNormal), ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor)));
        if (toggle != null) {
            toggle.setBackground(null);
            int colorDefault_1 = ThemeColors.accentColor;
            int tintColor = colorDefault_1;
            toggle.setThumbResource(R.drawable.global_switch_thumb);
            Drawable track = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackTint = ResourceUtils.createTrackColors(ThemeColors.hintTextColor, tintColor);
            if (trackTint != null) {
                track = ResourceUtils.tintDrawable(track, trackTint);
            }
            if (track != null) {
                toggle.setTrackDrawable(track);
            }
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            if (type == this.TYPE_IOT_LIGHT) {
                HomeNetworksResponse response = HomeNetworksResponse.getResponseItem(deviceItem.uuid, "light_power_type");
                if (response != null) {
                    boolean isOn = response.light_power.equals("ON");
                    if (isOn) {
                        toggle.setChecked(isOn);
                        Drawable track2 = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
                        if (track2 != null) {
                            toggle.setTrackDrawable(track2);
                        }
                    } else {
                        toggle.setChecked(isOn);
                        Drawable track3 = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
                        if (track3 != null) {
                            toggle.setTrackDrawable(track3);
                        }
                    }

                }
            } else if (type == this.TYPE_IOT_FAN) {
                HomeNetworksResponse response2 = HomeNetworksResponse.getResponseItem(deviceItem.uuid, "fan_power_type");
                if (response2 != null) {
                    boolean isOn2 = response2.fan_power.equals("ON");
                    toggle.setChecked(isOn2);
                    if (isOn2) {
                        Drawable track4 = ResourceUtils.loadNamedDrawable("global_open_001", ThemeColors.accentColor);
                        if (track4 != null) {
                            toggle.setTrackDrawable(track4);
                        }
                    } else {
                        Drawable track5 = ResourceUtils.loadNamedDrawable("global_close_001", ThemeColors.hintTextColor);
                        if (track5 != null) {
                            toggle.setTrackDrawable(track5);
                        }
                    }
                }
            }
            // The type is captured so the background thread later sends the light or the fan
            // command.
            toggle.setOnCheckedChangeListener((sw, isChecked) -> handleIotToggle(deviceItem, type, sw, isChecked));
        }
        return convertView;
    }

    /**
     * Any checked change on a clickable switch starts IotLightRunnable on a new thread. This row
     * leaves the track drawable as the bind set it.
     */
    private void handleIotToggle(DeviceItem deviceItem, int type, CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isClickable()) {
        } else {
            new Thread(new IotLightRunnable(this, deviceItem, type, isChecked)).start();
        }
    }

    /**
     * Expects convertView to be a row containing vseek_brightness, since the seek bar is looked up
     * in it directly and no view is inflated here. The item's name is parsed as progress on a 0 to
     * 1000 scale: "500" puts the thumb at half. A name that is not an integer leaves the bar at 0.
     */
    private View getBrightnessView(int position, View convertView, ViewGroup parent) {
        SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.vseek_brightness);
        styleBrightnessBar(seekBar);
        seekBar.setMax(1000);
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        int current = 0;
        try {
            current = Integer.parseInt(item.name);
        } catch (Exception ignored) {
        }
        seekBar.setProgress(current);
        // A null listener is skipped, so the bar keeps any listener it already had.
        if (this.seekBarListener != null) {
            seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
        return convertView;
    }

    /**
     * Replaces the progress drawable with three layers, tagged with the platform ids that
     * ProgressBar looks up: gray background, gray secondary progress, and progress in the
     * selected-text colour. A null seek bar is ignored.
     */
    private void styleBrightnessBar(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        ColorDrawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable secondary = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        // Scale width 1.0 and scale height -1 (no vertical scaling). So the bar grows from the
        // left in proportion to the level ProgressBar sets.
        ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(ThemeColors.selectedTextColor), Gravity.LEFT, 1.0f, -1.0f);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, secondary, progress});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        // The bounds of the drawable being replaced are read before the swap and applied to the
        // new one, so it keeps the bar's current size.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(layerDrawable);
        seekBar.getProgressDrawable().setBounds(bounds);
        GradientDrawable thumb = new GradientDrawable();
        // With equal width and height the thumb is a circle of width_12.
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setSize((int) WAApplication.appResources.getDimension(R.dimen.width_12), (int) WAApplication.appResources.getDimension(R.dimen.width_12));
        thumb.setColor(ThemeColors.accentColor);
        seekBar.setThumb(thumb);
    }

    /**
     * Builds a row on the sleep-timer layout for the types sleep_timer, beep_setting,
     * indicatorlight and eqsync. It inflates a fresh view on every call and ignores convertView,
     * so tags and listeners are set anew each time. The switch reflects the device status field
     * for the item type and reports changes to optionListener with a value that depends on the
     * type.
     */
    private View createSleepTimerView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        AlarmRangeBar rangBarWidget;
        RelativeLayout ll_range;
        TextView sleepTimeStatusText;
        TextView sleepTimeUnit;
        Switch sleepTimeWidgetCB;
        View view = LayoutInflater.from(this.context).inflate(R.layout.dlg_timer_shutdown_layout_new, null);

        View relTimerSet = view.findViewById(R.id.dlg_shutdown_relative);
        sleepTimeStatusText = view.findViewById(R.id.valarm_timedown);
        rangBarWidget = view.findViewById(R.id.alarm_rangebar);
        ll_range = view.findViewById(R.id.rl_alarm_range);
        // The range area starts hidden; turning a sleep_timer switch on reveals it.
        ll_range.setVisibility(View.GONE);

        sleepTimeWidgetCB = view.findViewById(R.id.cb_sleep_time);
        if (sleepTimeWidgetCB != null) {
            // This switch's on colour is a fixed colour literal rather than the theme accent
            // colour the other switches use.
            int colorDefault = Color.parseColor("#30D158");
            int tintColor = colorDefault;
            sleepTimeWidgetCB.setBackground(null);
            sleepTimeWidgetCB.setThumbResource(R.drawable.global_switch_thumb);
            Drawable track = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackTint = ResourceUtils.createTrackColors(ThemeColors.hintTextColor, tintColor);
            if (trackTint != null) {
                track = ResourceUtils.tintDrawable(track, trackTint);
            }
            if (track != null) {
                sleepTimeWidgetCB.setTrackDrawable(track);
            }
        }
        icon = view.findViewById(R.id.vicon_image);
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        // The row and its status text get the tags that the find methods search for; the switch is
        // tagged below, and the range bar only for sleep_timer.
        view.setTag("getShutdownView");
        sleepTimeStatusText.setTag("getShutdownViewDisplayer");

        // sleep_timer hides the status text, tags the range bar, shows the localized Sleep Timer
        // label and loads the bar's texts from valueMap. The three toggle types use their item
        // name as the key for their localized label.
        if (item.type.equals("sleep_timer")) {
            sleepTimeStatusText.setVisibility(View.GONE);
            rangBarWidget.setTag("getShutdownRangeBarDisplayer");

            sleepTimeUnit = view.findViewById(R.id.id_sleeptime);
            sleepTimeUnit.setText(ResourceUtils.getLocalizedString("devicelist_Sleep_Timer"));
            rangBarWidget.setBarTexts(this.valueMap);

        } else if (item.type.equals("beep_setting") || item.type.equals("indicatorlight") || item.type.equals("eqsync")) {
            sleepTimeUnit = view.findViewById(R.id.id_sleeptime);
            sleepTimeUnit.setText(ResourceUtils.getLocalizedString(item.name));
        } else {
            sleepTimeUnit = null;
        }

        sleepTimeStatusText.setTextColor(this.context.getResources().getColor(R.color.white));
        sleepTimeUnit.setTextColor(this.context.getResources().getColor(R.color.white));
        Drawable drawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        drawable = ResourceUtils.normalizeDrawable(drawable);
        icon.setImageDrawable(ResourceUtils.tintIcon(WAApplication.instance, drawable, ThemeColors.shadowColor));

        // The selected device and its status must be present here, as they are read without null
        // checks. beep_setting is on when prompt_status is 1 and eqsync when eq_sync is 1;
        // indicatorlight is inverted and is on when indicator_light is 0. These setChecked calls
        // run before the listener below is attached, so they report nothing.
        if (item.type.equals("beep_setting")) {
            sleepTimeStatusText.setVisibility(View.GONE);
            if (WAApplication.instance.selectedDevice.devStatus.prompt_status == 1) {
                sleepTimeWidgetCB.setChecked(true);
            } else {
                sleepTimeWidgetCB.setChecked(false);
            }
        } else if (item.type.equals("indicatorlight")) {
            if (WAApplication.instance.selectedDevice.devStatus.indicator_light == 0) {
                sleepTimeWidgetCB.setChecked(true);
            } else {
                sleepTimeWidgetCB.setChecked(false);
            }
        } else if (item.type.equals("eqsync")) {
            if (WAApplication.instance.selectedDevice.devStatus.eq_sync == 1) {
                sleepTimeWidgetCB.setChecked(true);
            } else {
                sleepTimeWidgetCB.setChecked(false);
            }
        }
        sleepTimeWidgetCB.setVisibility(View.VISIBLE);

        sleepTimeWidgetCB.setTag("getShutdownCheckBoxDisplayer");
        RelativeLayout finalLl_range = ll_range;
        AlarmRangeBar finalRangBarWidget = rangBarWidget;
        TextView finalSleepTimeStatusText = sleepTimeStatusText;
        // Reports the change to optionListener per type: beep_setting sends 1 for on and -1 for
        // off, eqsync sends 1 and 0. indicatorlight sends the inverse, 0 for on and 1 for off,
        // matching how its state is read above. Changes on a non-clickable switch are ignored.
        sleepTimeWidgetCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // A cleared flag swallows exactly one change event
                if (!DeviceOptionsAdapter.this.ignoreNextCheck) {
                    DeviceOptionsAdapter.this.ignoreNextCheck = true;
                } else if (button.isClickable()) {
                    // sleep_timer on: if no time is shown yet it reports 10, then reveals the
                    // range bar and scrolls the list to the top. Off: it reports 0, clears the
                    // shown time and hides the range. It scrolls to the top under useCustomMore
                    // and to scrollOffset otherwise.
                    if (item.type.equals("sleep_timer")) {
                        DlgDevSettingOptions.OptionChangeListener listener2;
                        if (isChecked) {
                            if (TextUtils.isEmpty(finalSleepTimeStatusText.getText().toString()) && (listener2 = DeviceOptionsAdapter.this.optionListener) != null) {
                                listener2.onOptionChanged(item.type, 10);
                            }
                            finalLl_range.setVisibility(View.VISIBLE);
                            finalRangBarWidget.setVisibility(View.VISIBLE);
                            ListScrollUtils.scrollTo(DeviceOptionsAdapter.this.listView, 0.0f);
                            return;
                        }
                        DlgDevSettingOptions.OptionChangeListener listener3 = DeviceOptionsAdapter.this.optionListener;
                        if (listener3 != null) {
                            listener3.onOptionChanged(item.type, 0);
                        }
                        finalSleepTimeStatusText.setText("");
                        if (AppConfig.useCustomMore) {
                            ListScrollUtils.scrollTo(DeviceOptionsAdapter.this.listView, 0.0f);
                        } else {
                            ListScrollUtils.scrollTo(DeviceOptionsAdapter.this.listView, DeviceOptionsAdapter.this.scrollOffset);
                        }
                        finalLl_range.setVisibility(View.GONE);
                        finalRangBarWidget.setVisibility(View.GONE);
                    } else if (item.type.equals("beep_setting")) {
                        DlgDevSettingOptions.OptionChangeListener listener4 = DeviceOptionsAdapter.this.optionListener;
                        if (listener4 != null) {
                            if (isChecked) {
                                listener4.onOptionChanged(item.type, 1);
                            } else {
                                listener4.onOptionChanged(item.type, -1);
                            }
                        }
                    } else if (item.type.equals("indicatorlight")) {
                        DlgDevSettingOptions.OptionChangeListener listener5 = DeviceOptionsAdapter.this.optionListener;
                        if (listener5 != null) {
                            if (isChecked) {
                                listener5.onOptionChanged(item.type, 0);
                            } else {
                                listener5.onOptionChanged(item.type, 1);
                            }
                        }
                    } else if (item.type.equals("eqsync")) {
                        DlgDevSettingOptions.OptionChangeListener listener = DeviceOptionsAdapter.this.optionListener;
                        if (listener != null) {
                            if (isChecked) {
                                listener.onOptionChanged(item.type, 1);
                            } else {
                                listener.onOptionChanged(item.type, 0);
                            }
                        }
                    }
                }
            }
        });
        rangBarWidget.setOnRangeBarChangeListener(this.rangeBarListener);
        // Runs once, after the row's first layout; removing itself first keeps later layouts from
        // running it again. It records scrollOffset as the whole row's height minus the
        // dlg_shutdown_relative part's height, so a 300 px row with a 120 px part gives 180. It
        // then hides the range and scrolls.
        relTimerSet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                relTimerSet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DeviceOptionsAdapter.this.scrollOffset = view.getHeight() - relTimerSet.getHeight();
                finalLl_range.setVisibility(View.GONE);
                finalRangBarWidget.setVisibility(View.GONE);
                if (AppConfig.useCustomMore) {
                    ListScrollUtils.scrollTo(DeviceOptionsAdapter.this.listView, 0.0f);
                } else {
                    ListScrollUtils.scrollTo(DeviceOptionsAdapter.this.listView, DeviceOptionsAdapter.this.scrollOffset);
                }
            }
        });
        return view;
    }

    /**
     * Section header with only a title, tinted from the title colour with alphaColor 0.55; no
     * icon, status or background handling.
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_item_header, null);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        vh.title.setTextColor(ResourceUtils.alphaColor(0.55f, ThemeColors.titleTextColor));
        return convertView;
    }

    /**
     * Volume mode row. The icon is always tinted with the accent colour, and the holder looks up
     * no divider, so no divider or theme background is set.
     */
    private View getVolumeModeView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor));
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        if (item.bMoreIcon) {
            Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
            if (moreIcon != null) {
                moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
            }
        } else {
            vh.title.setCompoundDrawables(null, null, null, null);
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // With a device selected, its devStatus must be non-null. The right-hand text is the
        // localized "Fixed" when volum_control is 1, and "Variable" for any other value.
        if (!(deviceItem == null || vh.valueText == null)) {
            vh.valueText.setText(ResourceUtils.getLocalizedString(deviceItem.devStatus.volum_control == 1 ? "Fixed" : "Variable"));
        }
        return convertView;
    }

    /**
     * Lineout row. It always shows the more arrow after the value text and always sets the 0.04
     * title-colour background; useThemeTint governs only the divider. The value text shows
     * item.more unchanged whenever a device is selected.
     */
    private View getLineoutView(int position, View convertView) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            vh.divider = convertView.findViewById(R.id.vspilt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor));
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
        if (moreIcon != null) {
            moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
            vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (!(deviceItem == null || vh.valueText == null)) {
            vh.valueText.setText(item.more);
        }
        convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
        if (AppConfig.useThemeTint && vh.divider != null) {
            vh.divider.setVisibility(View.VISIBLE);
            vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
        }
        return convertView;
    }

    /**
     * EQ band row. It sets no value text itself; the text view is tagged EQ_BAND_VIEW so that
     * findEqBandView can hand it to code that writes the current band. The tag is set only while a
     * device is selected.
     */
    private View getEqBandView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            vh.divider = convertView.findViewById(R.id.vspilt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        if (AppConfig.useThemeTint) {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor));
        } else {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor));
        }
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        if (item.bMoreIcon) {
            Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
            if (moreIcon != null) {
                moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
            }
        } else {
            vh.title.setCompoundDrawables(null, null, null, null);
        }
        if (!(WAApplication.instance.selectedDevice == null || vh.valueText == null)) {
            vh.valueText.setTag("EQ_BAND_VIEW");
        }
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
            if (vh.divider != null) {
                vh.divider.setVisibility(View.VISIBLE);
                vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
            }
        }
        return convertView;
    }

    /**
     * Value row whose right-hand text is set only for the PowerMode item, as item.more run through
     * formatTimeText; for other types the text is left as the view had it.
     */
    private View getLineoutLevelView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            vh.divider = convertView.findViewById(R.id.vspilt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        if (AppConfig.useThemeTint) {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor));
        } else {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor));
        }
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        if (item.bMoreIcon) {
            Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
            if (moreIcon != null) {
                moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
            }
        } else {
            vh.title.setCompoundDrawables(null, null, null, null);
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (!(deviceItem == null || vh.valueText == null || !item.type.equals("PowerMode"))) {
            vh.valueText.setText(formatTimeText(item.more));
        }
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
            if (vh.divider != null) {
                vh.divider.setVisibility(View.VISIBLE);
                vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
            }
        }
        return convertView;
    }

    /**
     * Value row that shows item.more only when the type is exactly "SUbWOOFER", since equals is
     * case-sensitive; other types leave the value text unchanged.
     */
    private View getSubwooferView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_settings_option_2_lineout_level, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.valueText = (TextView) convertView.findViewById(R.id.vtxt_right);
            vh.divider = convertView.findViewById(R.id.vspilt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DlgPopupOptionsItemBase item = (DlgPopupOptionsItemBase) this.items.get(position);
        vh.title.setText(item.name);
        if (item.status == 2) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (item.status == 1) {
            vh.title.setTextColor(Color.WHITE);
        }
        Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, item.icon);
        Drawable tinted = ResourceUtils.normalizeDrawable(icon);
        if (AppConfig.useThemeTint) {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.titleTextColor, ThemeColors.titleTextColor));
        } else {
            tinted = ResourceUtils.tintDrawable(tinted, ResourceUtils.createStateColors(ThemeColors.accentColor, ThemeColors.accentColor));
        }
        vh.icon.setImageDrawable(tinted);
        if (!(vh.icon.getDrawable() == null || item.status != 2)) {
            vh.icon.getDrawable().setAlpha(125);
        }
        if (!(vh.icon.getDrawable() == null || item.status != 1)) {
            vh.icon.getDrawable().setAlpha(255);
        }
        if (item.bMoreIcon) {
            Drawable moreIcon = ResourceUtils.loadNamedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor);
            if (moreIcon != null) {
                moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
                vh.valueText.setCompoundDrawables(null, null, moreIcon, null);
            }
        } else {
            vh.title.setCompoundDrawables(null, null, null, null);
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (!(deviceItem == null || vh.valueText == null || !item.type.equals("SUbWOOFER"))) {
            vh.valueText.setText(item.more);
        }
        if (AppConfig.useThemeTint) {
            convertView.setBackgroundColor(ResourceUtils.alphaColor(0.04f, ThemeColors.titleTextColor));
            if (vh.divider != null) {
                vh.divider.setVisibility(View.VISIBLE);
                vh.divider.setBackgroundColor(ResourceUtils.alphaColor(0.1f, ThemeColors.titleTextColor));
            }
        }
        return convertView;
    }

    /**
     * Turns a count of seconds into display text. Input that StringUtils.isInteger rejects gives
     * "", and a negative count gives the unlocalized "Never". Under 60 seconds the seconds are
     * shown, exactly 60 whole minutes reads as one hour, and anything else shows whole minutes
     * with the remainder dropped. "45" gives 45 seconds, "90" gives 1 minute, "3600" to "3659"
     * give 1 hour, and "7200" gives 120 minutes.
     */
    public String formatTimeText(String rawValue) {
        if (!StringUtils.isInteger(rawValue)) {
            return "";
        }
        int seconds = Integer.parseInt(rawValue);
        if (seconds < 0) {
            return "Never";
        }
        int minutes = seconds / 60;
        if (minutes <= 0) {
            return seconds + " " + ResourceUtils.getLocalizedString("NewPlayView_seconds");
        }
        if (minutes == 60) {
            return "1 " + ResourceUtils.getLocalizedString("NewPlayView_hour");
        }
        return minutes + " " + ResourceUtils.getLocalizedString("NewPlayView_mins");
    }

    /**
     * Cached child views of a row, stored in the row's tag. Each builder fills only the fields its
     * layout uses, so the rest stay null; this is why valueText, divider and tips are null-checked
     * where they are used.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private Switch toggle;
        private TextView valueText;
        private View divider;
        private View tips;

        private ViewHolder() {
        }
    }
}
