package com.galsaza.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceProperty.ProjectChecker;
import com.galsaza.model.changelog.RootResultItem;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.presenter.mcu.DevMCUSharedPreferenceUtil;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;

import app.device.DeviceHelper;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import firmware.FirmwareNameHelper;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import messages.AccessPinMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceListAdapter extends BaseListAdapter {
    String[] labels;
    public Context context = null;
    public List items = new ArrayList();
    public FragMenuContentRT fragment;

    Drawable normalBackground;
    Drawable activeThumb;
    GradientDrawable gradientDrawable = null;

    private String filterText = "";

    private int selectedIndex = 0;
    private boolean autoRefresh = true;

    /**
     * Set once, when the class is loaded, and shared by all instances.
     */
    public static long startTime = System.currentTimeMillis();

    public final class ViewHolder {
        public String uuid;
        public RelativeLayout itemLayout;
        public RelativeLayout contentLayout;
        public ImageView deviceIcon;
        public TextView nameView;
        public Button actionButton;
        public TextView subtitleText;
        public TextView volumeText;
        public TextView detailText;
        public RelativeLayout volumeLayout;
        public ImageView volumeIcon;
        public ImageView checkIcon;
        public SeekBar volumeSeekBar;
        public SwipeLayout swipeLayout;
        public TextView albumView;
        public TextView artistName;
        public ImageView statusIcon;
        public ImageView albumArt;
        public ImageView dotIcon;
        public View topDivider;
        public View bottomDivider;
        public ImageView volumeIcon2;
        public TextView statusText;
        public ImageView batteryIcon;
        public TextView batteryPercent;
        public ImageView groupIcon;

        public TextView statusView;
        public ImageView albumArtView;
        public RelativeLayout topLayout;
        public LinearLayout groupLayout;
        public TextView albumTitle;
        public View divider;
        public TextView bitrateText;
        public ImageView leftIcon;
        public LinearLayout bottomLayout;
        public TextView channelLabel;
        public TextView badgeText;
        public ImageView rightIcon;
        public RelativeLayout actionLayout;
        public ImageView arrowIcon;
        public RelativeLayout actionLayout2;
        public ImageView checkIcon2;
    }

    private void showSettingsOptions(final ViewHolder holder, DeviceItem item) {
        DlgDevSettingOptions_2 dlg = new DlgDevSettingOptions_2(context, item);
        if (item == null) {
            return;
        }

        // Slave rows open the about page instead of the options dialog.
        if (item.pendSlave.equals("slave")) {
            context.startActivity(new Intent(context, AboutDeviceActivity.class));
            return;
        }

        // Capabilities come from the app's selected device rather than from item.
        MenuBarCapability mCapability = new MenuBarCapability(WAApplication.instance.selectedDevice.devStatus.capability, WAApplication.instance.selectedDevice.devStatus.plm_support, WAApplication.instance.selectedDevice.devStatus.streams);
        // The alarm entry needs alarmOptionEnabled, and then either menu item 21 or
        // alarmOptionAlways.
        if (AppConfig.alarmOptionEnabled)
        {
            if (MenuBarUtils.hasMenuItem(mCapability, 21)) {
                dlg.setAlarmClockStatus(true, true);
            } else {
                if (AppConfig.alarmOptionAlways) {
                    dlg.setAlarmClockStatus(true, true);
                } else {
                    dlg.setAlarmClockStatus(false, false);
                }
            }
        } else {
            dlg.setAlarmClockStatus(false, false);
        }

        // Menu item 22 controls the sleep timer entry, which limited projects never get.
        if (MenuBarUtils.hasMenuItem(mCapability, 22)) {
            Logger2.e("MUZO-UI", "Support Shutdown option: " + item.IP + item.ssidName);
            if (ProjectChecker.isLimitedProject(item.devStatus.project)) {
                dlg.setSleepTimerStatus(false, false);
            } else {
                dlg.setSleepTimerStatus(true, true);
            }
        } else {
            dlg.setSleepTimerStatus(false, false);
        }

        if (ProjectChecker.isLimitedProject(item.devStatus.project)) {
            dlg.setBassTrebleStatus(false, false);
        } else {
            // Bass/treble is shown for projects that are not limited, but its second flag is
            // always false.
            dlg.setBassTrebleStatus(true, false);
        }

        String mcuSystem = DevMCUSharedPreferenceUtil.loadMCUInfo(item.uuid).getMcuSystem();
        // Standby mode is offered only when the stored MCU system string matches exactly.
        if (TextUtils.equals(mcuSystem, "MCU+PAS+W")) {
            dlg.setStandbyModeStatus(true, true);
        } else {
            dlg.setStandbyModeStatus(false, false);
        }

        if (item.devStatus.isSupportAmazonAlexa()) {
            dlg.setAlexaSettingsStatus(true, true);
        } else {
            dlg.setAlexaSettingsStatus(false, false);
        }

        // When changeLogUpgrade is set, the EQ status is not set at all.
        if (AppConfig.eqOptionEnabled) {
            if (!AppConfig.changeLogUpgrade) {
                dlg.setEqSettingStatus(true, true);
            }
        } else {
            dlg.setEqSettingStatus(false, false);
        }
        dlg.show(holder.itemLayout);
    }

    /**
     * Binds the device and its group members to the child views of the layout.
     */
    private void bindChildViews(LinearLayout groupLayout, DeviceItem item) {
        if (groupLayout == null || groupLayout.getChildCount() == 0) {
            return;
        }

        List<DeviceItem> list = new ArrayList<>();
        // Each source is looked up by a different key: the MRM helper takes the item, the sorted
        // list takes devStatus.uuid, and the plain list takes item.uuid.
        if (AppConfig.mrmGroupEnabled) {
            list = MrmUtils.INSTANCE.getGroupMembers(item);
        } else if (AppConfig.sortedSlaveList) {
            list = (WASlaveListDeviceManager.getInstance()).getRelatedDevicesSorted(item.devStatus.uuid);
        } else {
            list = (WASlaveListDeviceManager.getInstance()).getRelatedDevices(item.uuid);
        }

        int childCount = groupLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == 0) {
                updateChannelIcon(groupLayout.getChildAt(0), item);
            } else {
                View v = groupLayout.getChildAt(i);
                // Child 0 always shows the item itself, and child i shows member i-1. Binding
                // stops when the members run out, so with 4 children and 2 members child 3 is left
                // as it was. A null member also leaves its child unchanged.
                if (i >= (list.size() + 1)) {
                    break;
                }
                DeviceItem slaveItem = list.get(i - 1);
                if (slaveItem != null) {
                    updateChannelIcon(v, slaveItem);
                }
            }
        }
    }

    /**
     * Returns true when the tap is used by the firmware update flow, meaning the update flag is 1.
     * Returns false when there is no pending update, so the caller can carry on with its normal
     * handling.
     */
    private boolean checkFirmwareUpdate(final DeviceItem item) {
        if (item.devInfoExt.getVerUpdateFlag() == 1) {
            // Without a checked access PIN, only a toast is shown and the tap still counts as
            // handled.
            if (AppConfig.accessPinRequired) {
                if(!item.checkAccessPin){
                    ToastUtils.s(AccessPinMessages.pinRequired);
                    return true;
                }
            }

            // The device becomes the app's selected device before either the change-log path or
            // the dialog path is taken.
            WAApplication.instance.selectedDevice = item;
            if (AppConfig.changeLogUpgrade){
                requestChangeLog(item,ProjectConfigReader.Companion.getInstance().getString("check_ota_url"));
                return true;
            }

            EnterNameDialog nameDialog = new EnterNameDialog(context);
            nameDialog.setButtonTexts(ResourceUtils.getString("devicelist_Not_now"), ResourceUtils.getString("devicelist_Upgrade"));

            String str_version = item.devStatus.mcu_ver_new;
            if (TextUtils.isEmpty(str_version) || str_version.equals("0")) {
                str_version = "";
            }
            // The shown version is the formatted NewVer, plus "." and the MCU version when that is
            // non-empty and not "0". For example, MCU version "5" adds ".5", while "0" adds
            // nothing.
            nameDialog.setConfirmText(ResourceUtils.getString("devicelist_Find_new_version") + "  " + FirmwareNameHelper.formatVersion(item.devStatus.NewVer) + (StringUtils.isBlank(str_version) ? "" : "." + str_version));
            if (AppConfig.showNameOnUpgrade) {
                String strName = item.Name;
                if (StringUtils.isBlank(strName)) {
                    strName = item.ssidName;
                }

                nameDialog.setAliasText(strName);
            }

            selectedIndex = 0;
            nameDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    nameDialog.dismiss();
                    item.devStatus.setCancelClick(true);
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    nameDialog.dismiss();
                    // Both buttons set the cancel-click flag, so it is set whichever button is
                    // pressed.
                    item.devStatus.setCancelClick(true);
                    FirmwareDeviceHelper.handleDevice(item);
                    // Multicast is blocked before the upgrade screen starts.
                    WAApplication.isMulticastBlocked = true;
                    Intent upgradeActivity = new Intent(context, DeviceUpgradeActivity.class);
                    context.startActivity(upgradeActivity);
                }
            });
            nameDialog.show();
            return true;
        }
        return false;
    }

    private Bitmap createBatteryBitmap(DeviceItem item) {
        int batteryPercent = item.devInfoExt.getBatteryPercent();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Paint mPaint = new Paint(paint);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        int iconId = R.drawable.icon_red;
        // The colour bands are 0-10 red, 11-29 orange and 30 and above green. The paint colour and
        // the icon are picked together so that they match.
        if (batteryPercent <= 10) {
            mPaint.setColor(Color.RED);
            iconId = R.drawable.icon_red;
        } else if (batteryPercent > 10 && batteryPercent < 30) {
            mPaint.setColor(Color.rgb(255, 162, 0));
            iconId = R.drawable.icon_orange;
        } else {
            mPaint.setColor(Color.GREEN);
            iconId = R.drawable.icon_green;
        }

        Bitmap bitmapBattery = BitmapFactory.decodeResource(context.getResources(), iconId);
        Bitmap bitmapCharge = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charge);

        int targetWidth = (bitmapBattery.getWidth() <= 500) ? bitmapBattery.getWidth() : 500;
        int targetHeight = (bitmapBattery.getHeight() <= 500) ? bitmapBattery.getHeight() : 500;

        Bitmap bitmapResult = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);

        Rect rect = new Rect(0, 0, bitmapBattery.getWidth(), bitmapBattery.getHeight());
        canvas.drawBitmap(bitmapBattery, null, rect, mPaint);

        // At 0% no fill is drawn, so only the empty battery outline shows.
        if (batteryPercent != 0) {
            //draw battery percent color
            RectF rectFProgress = new RectF();

            //width rectified
            int rectifiedWidth = rect.width() / 7 - 1;
            //height rectified
            int rectifiedHeight = 1;

            rectFProgress.left = rect.left + 1.0f;
            rectFProgress.top = rect.top + rectifiedHeight;
            // The fill width is scaled by the percentage of the body, not of the whole bitmap. For
            // a 70x30 icon, rectifiedWidth is 70/7-1 = 9; at 50% the fill runs (70-1-9)*0.5 = 30
            // px, from left 1 to right 31, and from top 1 to bottom 29.
            rectFProgress.right = rectFProgress.left + (rect.width() - 1.0f - rectifiedWidth) * (batteryPercent * 1.0f / 100);
            rectFProgress.bottom = rectFProgress.top + (rect.height() - rectifiedHeight - rectifiedHeight);

            canvas.drawRect(rectFProgress, mPaint);
        }

        if (item.devInfoExt.getBatteryFlag() == 1) {
            // The charge icon is centred horizontally and stretched to the battery's height. With
            // a battery 70 wide and a charge icon 20 wide, it spans x 25 to 45.
            Rect mRect = new Rect((rect.width() - bitmapCharge.getWidth()) / 2, 0,
                    (rect.width() - bitmapCharge.getWidth()) / 2 + bitmapCharge.getWidth(), bitmapBattery.getHeight());
            canvas.drawBitmap(bitmapCharge, null, mRect, mPaint);
        }
        return bitmapResult;
    }

    private void bindSettingIcon(final View view, final DeviceItem item) {
        final TextView settingsButton = (TextView) view.findViewById(R.id.vmenu_setting);

        ImageView ivSlaveTips = (ImageView) view.findViewById(R.id.vtips_slave);
        if (ivSlaveTips != null) {
            boolean showDot = false;
            // The dot appears only for a master that has a HiFiSRC version, supports SPDIF
            // resolution, has bit-perfect off and has menu item 21 enabled. Every other case hides
            // it, so a recycled row never keeps an old dot.
            if (item.pendSlave.equals("master") && !TextUtils.isEmpty(item.devStatus.HiFiSRC_version) && item.devStatus.isSupportSPDIFResolution() && !AppFirstTimeSessions.getBitPerfect()) {
                MenuBarCapability mCapability = new MenuBarCapability(item.devStatus.capability, item.devStatus.plm_support, item.devStatus.streams);
                if (MenuBarUtils.isMenuItemEnabled(mCapability, 21)) {
                    showDot = true;
                }
                if (showDot) {
                    ivSlaveTips.setVisibility(View.VISIBLE);
                } else {
                    ivSlaveTips.setVisibility(View.GONE);
                }
            } else {
                ivSlaveTips.setVisibility(View.GONE);
            }
        }
        if (settingsButton == null) {
            return;
        }

        settingsButton.setVisibility(View.VISIBLE);

        int resNormal = ThemeColors.titleTextColor;
        int resPressed = ThemeColors.hintTextColor;

        if (AppConfig.joinedHighlight && isDeviceJoined(item)) {
            resNormal = ThemeColors.statusTextColor;
        }

        Drawable drawable = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting", resNormal, "icon_dev_setting_pressed", resPressed);

        if (AppConfig.transparentVolumeBar) {
            if (drawable != null) {
                drawable.setBounds(0, 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_26), WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24));
                // setCompoundDrawables draws using the drawable's current bounds, so bounds must
                // be set before each call.
                settingsButton.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                settingsButton.setCompoundDrawables(drawable, null, null, null);
            }
        }

        // The new icon style replaces whichever icon was set above, always at 24x24.
        if (AppConfig.newIconStyle) {
            Drawable drawable_tmp = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting_new", resNormal, "icon_dev_setting_pressed_new", resPressed);

            if (drawable_tmp != null) {
                drawable_tmp.setBounds(0, 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24), WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24));
                settingsButton.setCompoundDrawables(drawable_tmp, null, null, null);
            }
        }
    }

    private DeviceItem createPlaceholderItem(String uuid) {
        DeviceItem separatorItem = new DeviceItem();
        separatorItem.pendSlave = "end release";
        separatorItem.Name = "split_region";
        separatorItem.ssidName = "exit_gp";
        separatorItem.uuid = uuid;
        separatorItem.clear();
        return separatorItem;
    }

    private void bindVolumeIcon(View view, DeviceItem item) {
        ImageView volumeIcon = (ImageView) view.findViewById(R.id.iv_volume_icon);
        if (volumeIcon == null) {
            return;
        }
        if (item == null) {
            return;
        }

        if (item.devInfoExt.getDlnaCurrentVolume() > 0) {
            // activeThumb is one instance shared by every row, so a tint set here shows wherever
            // that drawable is displayed.
            if (activeThumb != null) {
                if (AppConfig.joinedHighlight) {
                    if (isDeviceJoined(item)) {
                        activeThumb.setTint(ThemeColors.statusTextColor);
                    } else {
                        activeThumb.setTint(ThemeColors.titleTextColor);
                    }
                }

                // A fixed-volume device shows the background icon in the track colour, even when
                // its volume is above 0.
                if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                    normalBackground.setTint(ThemeColors.volumeTrackColor);
                    volumeIcon.setImageDrawable(normalBackground);
                } else {
                    volumeIcon.setImageDrawable(activeThumb);
                }
            }
        } else {
            // At volume 0 or below, the background icon is used, if one exists.
            if (normalBackground != null) {
                volumeIcon.setImageDrawable(normalBackground);
            }
        }
    }

    private int getColorValue(int id) {
        return context.getColor(id);
    }

    private void bindVolumeBar(View view, final DeviceItem item) {
        SeekBar volumeBar = (SeekBar) view.findViewById(R.id.seekbar_volume);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.vdevice_select_volbox);

        // Fixed volume, meaning fixedVolumeSupport with volum_control == 1, disables dragging and
        // switches the thumb, track and icon to the volume track colour.
        if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
            volumeBar.setEnabled(false);
        }

        int value = item.devInfoExt.getDlnaCurrentVolume();

        if (volumeBar == null) {
            return;
        }

        if (value > 0) {
            ColorStateList colorStateList = fragment.createThumbColorList(false, isDeviceJoined(item));
            if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                colorStateList = createActiveTintList();
            }
            if (colorStateList != null) {
                volumeBar.setThumbTintList(colorStateList);
            }
        } else {
            ColorStateList colorStateList = fragment.createThumbColorList(true, isDeviceJoined(item));
            if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                colorStateList = createActiveTintList();
            }

            if (colorStateList != null) {
                volumeBar.setThumbTintList(colorStateList);
            }
        }

        Drawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        // Later checks override earlier ones. The order of precedence is: joined highlight, then
        // fixed volume, then the black highlight colour, then the default.
        int progressColorResId = ThemeColors.selectedTextColor;

        if (AppConfig.joinedHighlight) {
            progressColorResId = getColorValue(R.color.black);
        }

        if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
            progressColorResId = ThemeColors.volumeTrackColor;
        }

        if (AppConfig.joinedHighlight && isDeviceJoined(item)) {
            progressColorResId = ThemeColors.statusTextColor;
        }

        Drawable progress = new ColorDrawable(progressColorResId);

        // A width scale of 1 lets the fill grow from 0 to full width with the drawable level the
        // SeekBar sets. The -1 leaves the height unscaled.
        ScaleDrawable scaleProgress = new ScaleDrawable(progress, Gravity.LEFT, 1, -1);

        if (AppConfig.transparentVolumeBar && !AppConfig.joinedHighlight) {
            background = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
            secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
        }

        Drawable[] drawableLayer = new Drawable[]{background, secondaryProgress, scaleProgress};
        LayerDrawable layerDrawable = new LayerDrawable(drawableLayer);

        // ProgressBar finds its layers by these ids. Without android.R.id.progress the level would
        // not drive the fill layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // keep the current progressDrawable min Margin and min Height
        Rect bounds = volumeBar.getProgressDrawable().getBounds();
        volumeBar.setProgressDrawable(layerDrawable);
        volumeBar.getProgressDrawable().setBounds(bounds);

        volumeBar.invalidate();

        // Skipping setProgress while the bar is pressed keeps a refresh from moving the thumb
        // under the user's finger. The tint and track above are still applied, but the
        // newIconStyle thumb below is not.
        if (volumeBar.isPressed()) {
            return;
        }

        volumeBar.setProgress(value);

        if (AppConfig.newIconStyle) {
            Drawable drawable_tmp = (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) ? ResourceUtils.getTintedDrawable("devlist_seek_thum_new", ThemeColors.volumeTrackColor) : ResourceUtils.getTintedDrawable("devlist_seek_thum_new", ThemeColors.titleTextColor);

            if (drawable_tmp != null) {
                volumeBar.setThumb(drawable_tmp);
            }
        }
    }

    private int getTitleColor(DeviceItem PlayerItem) {
        // The row whose uuid matches the current device name gets a white title; all other rows
        // use the important-title colour.
        return DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, PlayerItem.uuid) ? getColorValue(R.color.white) : getColorValue(R.color.important_title);
    }

    private void bindSubtitle(ViewHolder viewHolder, final DeviceItem item, final DeviceItem parent_item) {

        // Only master rows get a subtitle. With no related devices, the subtitle is the device
        // detail alone.
        if (item.pendSlave.equals("master")) {
            if (viewHolder.subtitleText == null) {
                return;
            }

            List<DeviceItem> list = (WASlaveListDeviceManager.getInstance()).getRelatedDevices(item.uuid);
            if (list == null || list.size() <= 0) {
                String deviceDetail = getDeviceDetailText(item);
                viewHolder.subtitleText.setText(deviceDetail);
                return;
            }

            String groupName = getGroupName(item);
            String deviceDetail = getDeviceDetailText(item);

            // If the group name or the detail is blank, the subtitle is left unchanged.
            if (StringUtils.isBlank(groupName) || StringUtils.isBlank(deviceDetail)) {
                return;
            }

            SpannableString spannableString = new SpannableString(groupName + " - " + deviceDetail);
            // The click handler does nothing; the span only colours and sizes the group name.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setTextSize(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };

            // The span covers just the group name, not the " - " or the detail.
            spannableString.setSpan(clickableSpan, 0, groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.subtitleText.setText(spannableString);
            // LinkMovementMethod makes the span touchable, and the transparent highlight hides the
            // press colour.
            viewHolder.subtitleText.setHighlightColor(Color.TRANSPARENT);
            viewHolder.subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void requestChangeLog(DeviceItem item, String url) {
        String version = FirmwareNameHelper.formatVersion(item.devStatus.NewVer);
        // If NewVer formats to empty or "0", the current firmware version is requested instead.
        if (TextUtils.isEmpty(version) || version.equals("0")) {
            version = FirmwareNameHelper.formatVersion(item.devStatus.firmware);
        }
        String str_version = item.devStatus.mcu_ver_new;
        if (TextUtils.isEmpty(str_version) || str_version.equals("0")) {
            str_version = "";
        }

        // The URL is a format string with two %s slots, filled with the firmware version and then
        // the MCU version, which may be empty.
        String finalUrl = String.format(url, version, str_version);
        Logger2.e("MUZO-UI", "getFWUpdateChangeLog url: " + finalUrl);

        final String finalVersion = version + (StringUtils.isBlank(str_version) ? "" : "." + str_version);
        final DeviceItem finalItem = item;
        DeviceSettingAction.sendUrl(item, finalUrl, new ResponseCallback() {
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                Logger2.e("MUZO-UI", "getFWUpdateChangeLog request failed: " + exception.getLocalizedMessage());
                // Every failure path still opens the upgrade dialog, just with an empty change
                // log, so the upgrade stays reachable.
                showUpgradeDialog(finalItem, finalVersion, "");
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (null != o && o instanceof ApiResponse) {
                    String result = ((ApiResponse) o).body;
                    Logger2.e("MUZO-UI", "getFWUpdateChangeLog success: " + result);
                    RootResultItem resultItem = (RootResultItem) GsonUtil.parseJsonToBean2(result, RootResultItem.class);
                    if (resultItem == null) {
                        Logger2.e("MUZO-UI", "getFWUpdateChangeLog failed: resultItem== null");
                        showUpgradeDialog(finalItem, finalVersion, "");
                        return;
                    }

                    String country = Locale.getDefault().getCountry();
                    String language = Locale.getDefault().getLanguage();
                    Logger2.e("MUZO-UI", "current Country:" + country + ", language: " + language);
                    String local = language + "-" + country;
                    String changeLog = "";
                    // Only the first map in the list is searched. Keys are matched
                    // case-insensitively by substring. The language code takes precedence, and
                    // country is tried only when the language is empty. The first matching key in
                    // the map's iteration order wins; if none match, the text stays empty.
                    List<Map<String, String>> list = resultItem.getChangelog();
                    if (list != null && list.size() > 0) {
                        Map<String, String> map = list.get(0);
                        Set<String> set = map.keySet();
                        for (String key : set) {
                            if (!TextUtils.isEmpty(language)) {
                                if (key.toLowerCase().contains(language.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(country)) {
                                if (key.toLowerCase().contains(country.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(local)) {
                                if (key.toLowerCase().contains(local.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            }
                        }
                    }

                    String changeNote = "";
                    List<Map<String, String>> listTips = resultItem.getNote();
                    if (listTips != null && listTips.size() > 0) {
                        Map<String, String> map = listTips.get(0);
                        Set<String> set = map.keySet();
                        for (String key : set) {
                            if (!TextUtils.isEmpty(language)) {
                                if (key.toLowerCase().contains(language.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(country)) {
                                if (key.toLowerCase().contains(country.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(local)) {
                                if (key.toLowerCase().contains(local.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            }
                        }
                    }

                    // The log and the note are always joined by a blank line, even when one or
                    // both are empty.
                    showUpgradeDialog(finalItem, finalVersion, changeLog + "\r\n\r\n" + changeNote);
                } else {
                    Logger2.e("MUZO-UI", "getFWUpdateChangeLog result other failed");
                    showUpgradeDialog(finalItem, finalVersion, "");
                }
            }
        });
    }

}
