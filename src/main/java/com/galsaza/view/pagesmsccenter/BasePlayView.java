/*
 * Base fragment for play-control pages that reads its data from the application's current device.
 * The device's extended info gives the playback medium used by the medium checks. Its status
 * drives volume-control styling and menu-bar support. Static fields hold the last album-art bitmap
 * and drawable, a cached bitmap, the selected device tag and the running subclass name, so every
 * instance shares them. Bitmap updates notify AlarmContextManager listeners, onViewCreated
 * refreshes the current queue, and refreshAudioOutput fills audioOutputView asynchronously.
 * updateVolumeControls sets enabled states before the styling helpers read them.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.model.group.OperateItemParam;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.utils.CurrentQueueUtils;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import audiooutput2.AudioOutputClient;
import config.AppConfig;
import config.ThemeColors;
import callback.ResultCallback;
import playback.PlaybackController;
import logging.Logger2;
import p9.ThreadUtils2;
import utils.AppUtils2;
import alarm.AlarmContextManager;

import java.util.List;

public class BasePlayView extends LoadingBaseFragment implements ViewAdapter {

    /**
     * Static, so art set by one page is seen by every page; it is kept in step with
     * lastBitmapDrawable by updateDrawableBitmap.
     */
    public static Bitmap lastBitmap;
    public static BitmapDrawable lastBitmapDrawable;
    public static Bitmap cachedBitmap;
    /**
     * Shared by every instance; set through setSelectedTag and compared with a device UUID in
     * isCurrentDevice.
     */
    protected static String selectedTag = "";
    /**
     * Set in onCreate to the concrete subclass name, so it names the last page created.
     */
    protected static String currentClassName = "";
    protected TextView audioOutputView;
    /**
     * Built with this fragment; it becomes the touch listener for the root view and seek bars in
     * setupTouchListeners.
     */
    protected PlaybackController playbackController = new PlaybackController(this);

    private String noMediaPresent = "NO_MEDIA_PRESENT";
    protected String unknownImage = "unkown_image";
    protected boolean mediaFlag = false;

    protected boolean isCurrentTag(String tag) {
        // Exact, case-sensitive comparison against the shared tag.
        return selectedTag.equals(tag);
    }

    protected boolean isDeviceReady() {
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        return false;
    }
    private void attachTouchListener(View v){
        v.setOnTouchListener(playbackController);
    }
    protected void setupTouchListeners(List<View> seeks) {
        // Touch handling applies only in the new play-view style, and only once a root view
        // exists.
        if (!AppConfig.newPlayViewStyle) {
            return;
        }
        if (getAdaptRootView() == null) {
            return;
        }
        getAdaptRootView().setOnTouchListener(playbackController);
        if (AppUtils2.isNotEmpty(seeks)) {
            // Seek bars get the controller only on tablets; on phones only the root view does.
            if (TabletUtils.isSupported()) {
                seeks.forEach(this::attachTouchListener);
            }
        }
    }
    protected DeviceItem getCurrentDevice() {
        return WAApplication.instance.currentDevice;
    }

    protected DeviceInfoExt getDeviceInfoExt() {
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        // Null when there is no current device, so each medium check below returns false in that
        // case.
        return playingDevice != null ? playingDevice.devInfoExt : null;
    }

    protected DeviceProperty getDeviceProperty() {
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        return playingDevice != null ? playingDevice.devStatus : null;
    }

    public int getCurrentGroupVolume() {
        DeviceItem currentItem = getCurrentDevice();
        // Delegates to MrmGroupHelper with the current device, which is passed even when null.
        return MrmGroupHelper.getGroupVolume(currentItem);
    }

    protected boolean isBluetoothMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String sourse = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(sourse)) return false;
            // Trimmed and upper-cased, so " bluetooth " matches BLUETOOTH; an empty or null medium
            // has already returned false.
            sourse = sourse.trim().toUpperCase();
            if (sourse.equals("BLUETOOTH")) return true;
        }
        return false;
    }

    protected boolean isHdmiMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String sourse = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(sourse)) return false;
            sourse = sourse.trim().toUpperCase();
            if (sourse.equals("HDMI")) return true;
        }
        return false;
    }

    protected boolean isLineInMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String sourse = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(sourse)) return false;
            sourse = sourse.trim().toUpperCase();
            // Two spellings count as line-in: LINE-IN and SECORD_LINEIN, matched exactly as
            // written after upper-casing.
            if (sourse.equals("LINE-IN") || sourse.equals("SECORD_LINEIN")) return true;
        }
        return false;
    }

    /** True once the current device's play queue has been read and stored (CurrentQueueUtils). */
    protected boolean isCurrentQueueSaved() {
        return WAApplication.instance.playQueue != null;
    }

    protected boolean isMuzoDevice() {
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        return playingDevice != null &&
                playingDevice.devStatus != null &&
                DeviceProperty.isMUZOHomeProject(playingDevice.devStatus.project);
    }

    protected boolean isOpticalMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String sourse = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(sourse)) return false;
            sourse = sourse.trim().toUpperCase();
            // Matches OPTICAL or SECOND_OPTICAL after trimming and upper-casing.
            if (sourse.equals("OPTICAL") || sourse.equals("SECOND_OPTICAL")) return true;
        }
        return false;
    }

    protected boolean isPhonoMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String sourse = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(sourse)) return false;
            // A case-insensitive compare takes the place of upper-casing here, with the same
            // effect.
            if (sourse.trim().equalsIgnoreCase("PHONO")) {
                return true;
            }
        }
        return false;
    }

    protected boolean isSpotifyMedium() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String mediumString = doi.getDlnaPlayMedium();
            if (TextUtils.isEmpty(mediumString)) return false;
            mediumString = mediumString.trim().toUpperCase();
            if (mediumString.equals("SPOTIFY")) return true;
        }
        return false;
    }

    protected boolean isSpotifyPodcast() {
        DeviceInfoExt doi = getDeviceInfoExt();
        if (doi != null) {
            String mediumString = doi.getDlnaPlayMedium();
            String trackSource = doi.getDlnaTrackSource();
            if (TextUtils.isEmpty(mediumString)) return false;
            mediumString = mediumString.trim().toUpperCase();
            // Needs SPOTIFY as the medium and a track source starting, in any case, with
            // spotify:show or spotify:episode; for example, "spotify:episode:abc" upper-cases to
            // SPOTIFY:EPISODE:ABC and matches.
            if (mediumString.equals("SPOTIFY")
                    && (trackSource.trim().toUpperCase().startsWith("spotify:show".toUpperCase())
                    || trackSource.trim().toUpperCase().startsWith("spotify:episode".toUpperCase()))) {
                return true;
            }
        }

        return false;
    }

    protected boolean supportsMenuBar() {
        DeviceItem item = getCurrentDevice();
        if (item != null) {
            DeviceProperty ds = item.devStatus;
            if (ds != null) {
                int streams = ds.streams;
                int playModeMask = ds.plm_support;
                int netModeMask = ds.capability;
                // Capability is built from the device's net-mode mask, play-mode mask and stream
                // count, in the constructor order shown.
                MenuBarCapability capability = new MenuBarCapability(netModeMask, playModeMask, streams);
                // The menu bar is supported when capability 1 or 2 is reported, or when the status
                // carries a non-empty usb value.
                if (MenuBarUtils.hasCapability(capability, 1) ||
                        MenuBarUtils.hasCapability(capability, 2) ||
                        !TextUtils.isEmpty(item.devStatus.usb)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void checkWindowFocusDelayed(View v) {
        ThreadUtils2.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity mFA = getActivity();
                if (mFA != null) {
                    if (!mFA.hasWindowFocus()) {
                        return;
                    }
                }
            }
        }, 1000L);
    }

    protected void setViewText(View v, String s) {

    }

    protected void setViewState(View v, boolean flag) {

    }

    protected void updateDrawableBitmap(Bitmap b) {
        // Both statics change together: a null bitmap also clears the drawable, so the two fields
        // never disagree.
        lastBitmap = b;
        if (b == null) {
            lastBitmapDrawable = null;
        } else {
            lastBitmapDrawable = new BitmapDrawable(b);
        }
        if (WAApplication.instance.currentDevice != null) {
            // Listeners for the current device's uuid receive the new bitmap, possibly null, as
            // the only payload; with no current device, no one is notified.
            AlarmContextManager.getInstance().notifyDeviceChanged(WAApplication.instance.currentDevice.uuid, new Object[]{b});
        }

    }

    protected void updateCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
        // Listeners get a null payload; the new bitmap is reachable only through cachedBitmap.
        AlarmContextManager.getInstance().notifyChanged(null);
    }

    public void  openVolumeGroupDialog(){
        OperateItemParam param = new OperateItemParam();
        param.type = GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
        // Opens the group volume dialog for the current device with the play-control volume-group
        // type.
        MrmGroupHelper.showVolumeDialog(getActivity(),WAApplication.instance.currentDevice,param);
    }

    protected boolean isCurrentDevice(DeviceInfoExt doi) {
        // Compares the device's UUID with the shared selectedTag; doi must not be null.
        if (isCurrentTag(doi.getDeviceUUID())) {
            return true;
        } else {
            return false;
        }
    }

    protected void updateVolumeControls(SeekBar volSeek, ImageView mute) {
        DeviceProperty ds = getDeviceProperty();
        if (ds != null) {
            // A volum_control value of 1 disables both the seek bar and the mute button; any other
            // value enables both.
            if (ds.volum_control == 1) {
                if (volSeek != null) volSeek.setEnabled(false);
                if (mute != null) mute.setEnabled(false);
            } else {
                if (volSeek != null) volSeek.setEnabled(true);
                if (mute != null) mute.setEnabled(true);
            }
            if (volSeek != null) {
                // The thumb is kept only when volume control is enabled; styling comes after
                // setEnabled because applySeekBarStyle reads isEnabled.
                applySeekBarStyle(volSeek, ds.volum_control != 1);
            }
            if (mute != null) {
                // Called after setEnabled, since the tint chosen there depends on
                // mute.isEnabled().
                applyVolumeIcon(mute);
            }
        }
    }

    private void applyVolumeIcon(ImageView mute) {
        DeviceProperty ds = getDeviceProperty();
        Drawable muteDrawable;
        RelativeLayout.LayoutParams rl;
        int top = 0;
        // Three outcomes: volum_control 1 gives icon_volume_fixed at 18x22 with top padding;
        // otherwise the size is 24x24, with the mute icon when DlnaDesireMute is "1" and the
        // channel icon otherwise.
        if (ds != null && ds.volum_control == 1) {
            top = WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_4);
            muteDrawable = ResourceUtils.getDrawableByName("icon_volume_fixed");
            rl = new RelativeLayout.LayoutParams(WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_18), WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_22));
        } else {
            rl = new RelativeLayout.LayoutParams(WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_24), WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_24));
            DeviceInfoExt doi = getDeviceInfoExt();
            if (doi != null&&"1".equals(getDeviceInfoExt().getDlnaDesireMute())) {
                // A lookup result of -1 means the mute drawable is absent, so the plain channel
                // icon is used instead.
                if (ResourceIds.getDrawableId("icon_mute_channel_vol2") == -1) {
                    muteDrawable = ResourceUtils.getDrawableByName("icon_channel_vol2");
                } else {
                    muteDrawable = ResourceUtils.getDrawableByName("icon_mute_channel_vol2");
                }

            } else {
                muteDrawable = ResourceUtils.getDrawableByName("icon_channel_vol2");
            }
        }
        int colorArray[] = new int[2];
        colorArray[0] = ThemeColors.searchBarColor;
        colorArray[1] = ThemeColors.switchOffColor;
        // A disabled button uses the volume-track colour for both list entries, so its tint looks
        // the same in every state.
        if (!mute.isEnabled()) {
            colorArray[0] = ThemeColors.volumeTrackColor;
            colorArray[1] = colorArray[0];
        }
        ColorStateList colorStateList = ResourceUtils.createColorStateList(colorArray[0], colorArray[1]);
        if (colorStateList != null) {
            muteDrawable = ResourceUtils.tintDrawable(muteDrawable, colorStateList);
        }
        // Layout and image change only when a drawable was found; otherwise the view keeps its
        // previous look.
        if (muteDrawable != null) {
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.leftMargin = WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_24);
            mute.setPadding(0, top, 0, 0);
            mute.setLayoutParams(rl);
            mute.setImageDrawable(muteDrawable);
        }
    }


    private void applySeekBarStyle(SeekBar volSeek, boolean isEnableThubm) {
        // Scale width 1.0 with height -1 (no vertical scaling) lets the progress layer grow from
        // the left as the SeekBar sets its level.
        ScaleDrawable progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0f, -1.0f);
        ColorDrawable bgProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
        ColorDrawable secProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
        int switchColor = Color.WHITE;
        // The new style changes only the progress and thumb colour of a disabled bar; its
        // backgrounds equal the defaults.
        if (AppConfig.newPlayViewStyle) {
            progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0f, -1.0f);
            if (!volSeek.isEnabled()) {
                progressDrawable = new ScaleDrawable(new ColorDrawable(ThemeColors.volumeTrackColor), Gravity.LEFT, 1.0f, -1.0f);
                switchColor = ThemeColors.volumeTrackColor;
            }
            bgProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
            secProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgProgress, secProgress, progressDrawable});

        // The layer ids let SeekBar find its background, secondary progress and progress layers.
        layerDrawable.setId(0, android.R.id.background);

        layerDrawable.setId(1, android.R.id.secondaryProgress);

        layerDrawable.setId(2, android.R.id.progress);

        // The old bounds are copied onto the new drawable, which would otherwise stay unsized
        // until the next layout.
        Rect rect = volSeek.getProgressDrawable().getBounds();
        volSeek.setProgressDrawable(layerDrawable);
        volSeek.getProgressDrawable().setBounds(rect);
        Drawable thumb;
        if (TabletUtils.isSupported()) {
            thumb = ResourceUtils.getColoredDrawable("plyctrl_volume_operate_muzo2_new_tablet", switchColor);
        } else {
            thumb = ResourceUtils.getColoredDrawable("plyctrl_volume_operate_muzo2_new", switchColor);
        }
        // With isEnableThubm false, the thumb is removed entirely rather than recoloured.
        if (isEnableThubm) {
            volSeek.setThumb(thumb);
        } else {
            volSeek.setThumb(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current-queue helper is refreshed each time a play page's view is created.
        CurrentQueueUtils.Companion.getInstance().refresh();
        if (AppConfig.primaryFlag) {
            return;
        }
    }

    protected void setSelectedTag(String selectedTag) {
        BasePlayView.selectedTag = selectedTag;
    }

    protected void refreshAudioOutput(){
        DeviceItem device = WAApplication.instance.currentDevice;
        if(device == null){
            return;
        }
        // Asks for the current device's active audio output; on success its title goes into
        // audioOutputView, which a subclass must have assigned, and failures are only logged.
        AudioOutputClient.requestAsActive(device, false, new ResultCallback<AudioOutputModeAsActive>() {
            @Override
            public void onSuccess(AudioOutputModeAsActive result) {
                audioOutputView.setText(result.title());
            }
            @Override
            public void onFailure(Throwable e) {
                Logger2.e("UI", "getNewAudioOutputHardwareMode e:" + e);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() gives the concrete subclass, so the static holds whichever page was created
        // last.
        currentClassName = this.getClass().getName();
    }
}
