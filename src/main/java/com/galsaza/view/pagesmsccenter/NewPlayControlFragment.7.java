package com.galsaza.view.pagesmsccenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.lpmscalmradioui.view.CustomVideoView;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.GuiBehavior;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils;
import bitmap.BitmapBlur;
import app.elmetec.ElmeTecService;
import v4.AppContext;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import blur.ImageLoader;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView
        implements Observer {

    private long lastResumeTime;
    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment. Everything
     * posted here runs on that thread.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private TextView titleView;
    private TextView subtitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Button rightButton;
    private TextView qualityTextView;
    private ImageView leftIconView;
    private ImageView previousButton;
    private ImageView repeatButton;
    private ImageView repeatIconView;
    private ImageView albumArtView;
    private ImageView favoriteBtn;
    private ImageView deviceNameView;

    private TextView artistView;
    private ImageView extraImageView;
    private ImageView atmosIcon;
    PlayMoreDialog loadingDialog;
    private ImageView albumDetailView;

    private SeekBar progressBar;
    private CustomVideoView videoView;
    public TextView bottomBarView;

    private boolean seekEnabled;

    private String coverUrl;
    private String lastTrackSource;

    private final int layoutMode;

    private int coverMode;

    private boolean blurEnabled = true;
    private RelativeLayout albumContainer = null;
    private CircleImageView circleCover = null;
    private ImageView coverImageView = null;
    private boolean isUpdating;
    private TextView timeRemainingTextView;
    Resources resources = null;
    ImageView thumbDownView;

    private void setOutputModeTitle(AudioOutputModeAsActive active) {
        outputModeTextView.setText(active.title());
    }

    private void updatePlayModeIcons(final DeviceInfoExt ext) {
        if (deviceNameView == null || repeatButton == null) {
            return;
        }
        int puffle_ON;
        int loopAll_ON;
        int loopOne_ON;
        int loopAll_OFF;
        int shuffle_OFF;
        if (AppConfig.muzoTheme) {
            puffle_ON = R.drawable.icon_playtrl_cvtshuffle_spotify_muzo2;
            loopAll_ON = R.drawable.icon_playtrl_cvtlooplist_spotify_muzo2;
            loopOne_ON = R.drawable.icon_playtrl_cvtloopsingle_spotify_muzo2;
            loopAll_OFF = R.drawable.icon_playtrl_cvtlooplist_muzo2;
            shuffle_OFF = R.drawable.icon_playtrl_cvtshuffle_muzo2;
        } else {
            puffle_ON = R.drawable.icon_playtrl_cvtshuffle_spotify;
            loopAll_ON = R.drawable.icon_playtrl_cvtlooplist_spotify;
            loopOne_ON = R.drawable.icon_playtrl_cvtloopsingle_spotify;
            loopAll_OFF = R.drawable.icon_playtrl_cvtlooplist;
            shuffle_OFF = R.drawable.icon_playtrl_cvtshuffle;
        }
        int currModel = 0;
        currModel = ext.getDlnaPlayMode();

        // logic update
        if (ext.upnp_version >= 1005) {
            switch (currModel) {
                case 0:
                    setPlayControlIcons(shuffle_OFF, false, loopAll_ON, true);
                    break;
                case 1:
                    setPlayControlIcons(shuffle_OFF, false, loopOne_ON, true);
                    break;
                case 2:
                    setPlayControlIcons(puffle_ON, true, loopAll_ON, true);
                    break;
                case 3:
                    setPlayControlIcons(puffle_ON, true, loopAll_OFF, false);
                    break;
                case 4:
                    setPlayControlIcons(shuffle_OFF, false, loopAll_OFF, false);
                    break;
                case 5:
                    setPlayControlIcons(puffle_ON, true, loopOne_ON, true);
                    break;

                // An unknown mode is stored back as 0 so later reads match the icons drawn here.
                default: // force correct
                    ext.setDlnaPlayModeByLocal(0);
                    setPlayControlIcons(shuffle_OFF, false, loopAll_ON, true);
                    break;
            }
        } else {
            switch (currModel) {
                case 0:
                    setPlayControlIcons(shuffle_OFF, false, loopAll_ON, true);
                    break;
                case 2:
                    setPlayControlIcons(puffle_ON, true, loopAll_ON, true);
                    break;
                case 3:
                    setPlayControlIcons(puffle_ON, true, loopAll_OFF, false);
                    break;
                case 4:
                    setPlayControlIcons(shuffle_OFF, false, loopAll_OFF, false);
                    break;

                default:
                    ext.setDlnaPlayModeByLocal(0);
                    setPlayControlIcons(shuffle_OFF, false, loopAll_ON, true);
                    break;
            }
        }
    }

    private void onPlayButtonClicked() {
        DeviceItem currentDeviceItem = getCurrentDeviceItem();
        if (currentDeviceItem == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn currentDeviceItem is null.");
            return;
        }

        DeviceInfoExt ext = currentDeviceItem.devInfoExt;
        if (ext == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn devInfoExt is null.");
            return;
        }

        DeviceService provider = WAApplication.instance.getServerProvider();
        if (provider == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn provider is null.");
            return;
        }

        // The pause/play timer restarts before the status check, so even a TRANSITIONING click
        // restarts it.
        ext.mPausePlayDelayedTimer.updateStartTime();
        String status = ext.getDlnaPlayStatus();
        if (status.equals("STOPPED")) {
            provider.play();
            status = "PLAYING";
        } else if (status.equals("PLAYING")) {
            provider.pause();
            status = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
            provider.play();
            status = "PLAYING";
        } else if (status.equals("TRANSITIONING")) {
            // While the device is transitioning the click is dropped and the local status is left
            // as it is. An unknown status skips every branch and is written back unchanged.
            return;
        }

        ext.setDlnaPlayStatusByLocal(status);
        lastResumeTime = 0L;
        // isUpdating stays true for 2 seconds after a click, then the status is drawn again. This
        // gives the device time to report the new state.
        isUpdating = true;
        updatePlayStatus(ext);


        // delay 2s
        uiHandler.postDelayed(() -> {
            isUpdating = false;
            updatePlayStatus(ext);

        }, 2000);
    }

    private static void transferDevice(DeviceItem sourceDeviceItem,
                                       DeviceItem targetDeviceItem, int status) {
        DeviceGroupActions.setSlaveVolume(sourceDeviceItem, targetDeviceItem, status);
    }


    private void setShuffleIcon2(int iconId) {
        setTintedIcon(iconId, repeatIconView);
    }

    private void onPrevButtonClicked() {
        DeviceItem currentDeviceItem = getCurrentDeviceItem();
        if (currentDeviceItem == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn currentDeviceItem is null.");
            return;
        }

        DeviceInfoExt ext = currentDeviceItem.devInfoExt;
        if (ext == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn devInfoExt is null.");
            return;
        }

        // Repeat previous-track clicks inside the timer window are ignored.
        if (!ext.mPreviousDelayedTimer.isValidate()) {
            return;
        }

        // The timer restarts before the provider check, so a click with no provider still uses up
        // the delay window.
        ext.mPreviousDelayedTimer.updateStartTime();

        DeviceService provider = WAApplication.instance.getServerProvider();
        if (provider == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn provider is null.");
            return;
        }

        provider.previous();
    }


    /**
     * Playback starts first and looping is then turned on for this player.
     */
    private static void startLooping(MediaPlayer player) {
        player.start();
        player.setLooping(true);
    }


    private void updateSkipButtons(DeviceInfoExt ext) {
        if (ext == null) {
            return;
        }
        String source = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(source)) {
            // A blank source keeps whatever flags were applied before.
            return;    ///将声源设置为空的话，直接返回
        }

        // Checks run in this order and the first match wins. Most use contains, but RadioNet must
        // match the whole string, ignoring case. A source matching no branch leaves the previous
        // flags in place.
        if (source.contains("Douban")) {
            applyControlFlags(new boolean[]{true, true, false, false, true, true});
        } else if (source.contains("Pandora")) {
            applyControlFlags(new boolean[]{false, true, false, false, true, true});
        } else if (source.contains("TuneIn")) {
            applyControlFlags(new boolean[]{true, true, false, false, true, false});
        } else if (source.contains("bralaVio")) {
            if (AppConfig.showRadioExtras) {
                applyControlFlags(new boolean[]{true, false, true, false, true, false});
            } else {
                applyControlFlags(new boolean[]{true, false, false, false, true, false});
            }
        } else if (ext.isRadioParadise()) {
            if (AppConfig.showRadioExtras) {
                applyControlFlags(new boolean[]{false, false, true, false, true, false});
            } else {
                applyControlFlags(new boolean[]{false, false, false, false, true, false});
            }
        } else if (source.contains("jalsaLin")) {
            applyControlFlags(new boolean[]{false, false, false, false, true, true});
        } else if (source.equalsIgnoreCase("RadioNet")) {
            applyControlFlags(new boolean[]{false, true, false, false, true, false});
        } else if (source.contains("Qingtingfm")) {
            applyControlFlags(new boolean[]{false, true, false, false, true, false});
        } else if (SourceTypeUtils.isBuiltInSource(source)) {
            applyControlFlags(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Ximalaya")) {
            applyControlFlags(new boolean[]{false, true, false, false, true, false});
        } else if (source.contains("CustomRadio")) {
            applyControlFlags(new boolean[]{false, false, false, false, true, false});
        } else if (source.contains("ElmeTec")) {
            AlbumInfo albumInfo = ext.albumInfo;
            // With no behavior data, prev and next default to enabled.
            boolean prevEnabled = true;
            boolean nextEnabled = true;
            if (albumInfo != null) {
                GuiBehavior behabior = albumInfo.behavior;
                if (behabior != null) {
                    if (behabior.getPrev() != null) {
                        prevEnabled = behabior.getPrev().getEnabled();
                    }
                    if (behabior.getNext() != null) {
                        nextEnabled = behabior.getNext().getEnabled();
                    }
                }
            }
            // Streams not on the new version never get prev or next, whatever the behavior says.
            if (!ElmeTecService.instance.isNewStreamVersion(WAApplication.instance.currentDevice)) {
                nextEnabled = false;
                prevEnabled = false;
            }
            applyControlFlags(new boolean[]{false, false, false, prevEnabled, true, nextEnabled});
        }

    }

    private void refreshControlState() {
        DeviceInfoExt ext = getCurrentDeviceInfo();
        if (ext == null) {
            return;
        }

        if (AppConfig.muzoTheme) {
            cycleDlnaPlayModeForward();
        } else {
            if (isDlnaMode()) {
                cycleDlnaPlayModeAlt();
            } else {
                cycleLoopMode();
            }
        }
    }

    private void onMuteClicked() {
        DeviceInfoExt ext = getCurrentDeviceInfo();
        if (ext == null) {
            return;
        }

        if (!AppConfig.muteAllowed) {
            return;
        }
        String muted = ext.getDlnaDesireMute();

        // Only "1" counts as muted. Null or any other value toggles to muted.
        int status = "1".equals(muted) ? 0 : 1;
        DeviceService provider = WAApplication.instance.getCurrentDeviceProvider();
        if (provider != null) {
            provider.setMute(status == 1);
        }
        // The local mute state changes even when no provider is available to send the command.
        ext.setDlnaDesireMute(status == 0 ? "0" : "1");


    }


    private void updateRemainingTime(long remain) {
        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null) {
            return;
        }

        long total = info.getDlnaTotalTime();
        if (timeRemainingTextView == null) {
            return;
        }


        // A zero total means the duration is unknown, so a fixed "00:00" is shown in place of a
        // negative time.
        if (total == 0L) {
            timeRemainingTextView.setText("00:00");
        } else {
            // The parameter holds elapsed time. With total 240 and 60 elapsed, this shows "-"
            // followed by the tick for 180.
            timeRemainingTextView.setText("-" + DlnaPlayerStatus.getTimeTick(total - remain));
        }
    }


    private void setCoverImage(Bitmap coverBitmap, ImageView target) {
        if (target == null || getActivity() == null) {
            return;
        }

        // The blur is started on the calling thread. Only the image view update is posted to the
        // UI thread.
        setBlurredCover(coverBitmap);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int placeholder = getPlayIconRes();
                Bitmap bitmap = coverBitmap;
                if (bitmap == null) {
                    // A null bitmap shows the play-icon placeholder.
                    ImageLoader.load(target, getActivity(), placeholder);
                } else {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void updateProgressStyle() {
        if (progressBar == null) {
            return;
        }
        // Requires resources to be set before this runs.
        Drawable progressBackground = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryProgressBackground = new ColorDrawable(resources.getColor(R.color.gray));


        // scaleWidth 1.0 lets the progress level set the drawn width. scaleHeight -1 leaves the
        // height unscaled.
        Drawable progress = !AppConfig.darkTheme ? new ScaleDrawable(new ColorDrawable(getDefaultTrackColor()), Gravity.LEFT, 1.0f, -1.0f) :
                new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)), Gravity.LEFT, 1.0f, -1.0f);
        if (AppConfig.muzoTheme) {
            progress = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0f, -1.0f);
            progressBackground = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryProgressBackground = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{progressBackground, secondaryProgressBackground, progress});
        // The SeekBar finds each layer by these ids. Without them it cannot tell background,
        // secondary progress and progress apart.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        // Bounds are read before the drawable is replaced and put back on the new one. Without
        // this the new drawable has no size until the next layout.
        Rect bounds = progressBar.getProgressDrawable().getBounds();

        progressBar.setProgressDrawable(drawable);

        progressBar.getProgressDrawable().setBounds(bounds);
        TouchUtils.expandSeekBarTouchArea(progressBar);

        TouchUtils.expandTouchArea(rightButton);
    }

    private void updateNormalTheme() {
        if (this.titleView != null) {
            this.titleView.setTextColor(getTextColor());
            if (AppConfig.muzoTheme) {
                this.titleView.setAlpha(0.8f);
            }
        }
        if (this.subtitleView != null) {
            this.subtitleView.setTextColor(ThemeColors.hintTextColor);
            if (AppConfig.muzoTheme) {
                // In the muzo theme the subtitle's hint color is replaced by the main text color
                // at half opacity.
                if (this.subtitleView != null) {
                    this.subtitleView.setTextColor(getTextColor());
                }
                this.subtitleView.setAlpha(0.5f);
            }
        }
        if (this.qualityTextView != null) {
            this.qualityTextView.setTextColor(getTextColor());
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setTextColor(getTextColor());
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setTextColor(getTextColor());
        }
        if (this.timeRemainingTextView != null) {
            this.timeRemainingTextView.setTextColor(getTextColor());
        }
        if (this.artistView != null) {
            this.artistView.setTextColor(getTextColor());
        }

        this.setCoverIcon2(AppConfig.muzoTheme ? R.drawable.select_icon_playctrl_songs_more_muzo2 : R.drawable.select_icon_playctrl_songs_more);

        this.refreshVolumeIcon();
        this.refreshMoreButton();
    }

    private void updateTheme() {
        // The base colors must come first, since the button reset and the muzo overrides below
        // replace parts of them.
        updateNormalTheme();
        resetButtonStyles();

        if (AppConfig.muzoTheme) {
            setTintedIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2, repeatButton);

            if (AppConfig.showRadioExtras) {
                if (totalTimeView != null) {
                    totalTimeView.setVisibility(View.GONE);
                }
                if (timeRemainingTextView != null) {
                    timeRemainingTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        applyLayoutMode();
        updateSecondaryControls();
        if (bottomBarView != null) {
            Drawable drawable = ResourceUtils.getDrawable("bg_light_item", ThemeColors.titleTextColor);
            bottomBarView.setBackground(drawable);
            bottomBarView.setTextColor(Color.BLACK);
        }
    }

    private void setAlbumArt(final Bitmap coverBitmap) {
        if (getActivity() == null) {
            return;
        }
        // The background is set only when the handler and the album view exist, the same condition
        // as the posted image update.
        if (uiHandler != null && albumArtView != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int placeholder = getBackgroundRes();
                    Bitmap bitmap = coverBitmap;
                    if (bitmap == null) {
                        ImageLoader.load(albumArtView, getActivity(), placeholder);
                    } else {
                        albumArtView.setImageBitmap(bitmap);
                    }
                }
            });
            setCoverBackground(coverBitmap);
        }
    }

    /**
     * 更新播放进度
     *
     * @param ext
     */
    private void updateProgress(DeviceInfoExt ext) {
        updatePlayerVisibility(ext);
        if (ext == null || totalTimeView == null || currentTimeView == null || progressBar == null) {
            return;
        }

        long remain = ext.getDlnaTickTime();
        long total = ext.getDlnaTotalTime();

        String str_current = currentTimeView.getText().toString();
        String str_total = totalTimeView.getText().toString();
        // Tick equal to total is treated as suspect. If the shown current time differs from the
        // shown total, that shown time is kept and written back to the device info, but only if it
        // is at least 2 below total. With total 200, a shown 198 is kept and a shown 199 zeroes
        // both.
        if (remain == total) {
            if (str_current.trim().equals(str_total.trim()) == false) {
                remain = DlnaPlayerStatus.fromTimeString(str_current);
                if (remain + 1 < total) {
                    ext.setDlnaTickTime(remain);
                } else {
                    remain = 0;
                    total = 0;
                }
            } else {
                remain = 0;
                total = 0;
            }
        }

        // A tick past the total cannot be drawn, so both fall back to zero.
        if (remain > total) {
            remain = 0;
            total = 0;
        }

        if (!progressBar.isEnabled()) {
            if (ext.isAlexaOrPandora()) {
                DlnaPlayerStatus.fromTimeString(str_current);
                DlnaPlayerStatus.fromTimeString(str_total);
            } else {
                // With the bar disabled, the times are zeroed and the method stops unless skip is
                // disabled or the source is one of these. Those sources still get their times
                // drawn.
                if (!isSkipDisabled(ext) && !ext.isAirPlay() && !ext.isAmazonMusic() && !ext.isSoundtrack() && !ext.isCast() && !ext.isBluetoothPlay()) {
                    updateCurrentTime(0);
                    updateTotalTime(0);
                    return;
                }
            }
        }

        updateTotalTime(total);
        progressBar.setMax((int) total);
        if (seekEnabled) {
            // Only moves the bar when it lags the device tick or runs ahead by more than 2; a bar
            // 1 or 2 ahead is left alone so it does not jump back. With progress 100, tick 99
            // gives delta 1 and no update; tick 105 gives delta -5 and a redraw.
            int delta = (int) (progressBar.getProgress() - remain);
            if (delta <= 0 || delta > 2) {
                progressBar.setProgress((int) remain);
                updateCurrentTime(remain);
            }
        }
    }

    private void loadCoverFromUrl(String url, final ImageView target) {
        // Anything that is not an http(s) URL gets the placeholder with no request made.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            ImageLoader.load(target, getActivity(), getPlayIconRes());
            return;
        }
        DeviceItem device = getCurrentDeviceItem();
        if (device == null) {
            // With no device, nothing is drawn, not even the placeholder.
            return;
        }
        HttpApiBase.forItem(device).getAsync(url, new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {
                ImageLoader.load(target, getActivity(), getPlayIconRes());
            }

            @Override
            public void onSuccess(Object result) {
                // Only an ApiResponse carrying data is decoded. Anything else goes to the error
                // path and shows the placeholder.
                ApiResponse resp = (result instanceof ApiResponse) ? (ApiResponse) result : null;
                byte[] data = resp != null ? resp.data : null;
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    setCoverImage(bitmap, target);
                } else {
                    onError(new Exception("null result"));
                }
            }
        });
    }

    private void updateButtonVisibility(DeviceInfoExt ds) {
        if (isDlnaMode()) {
            showDefaultMode();
        } else if (ds != null && ("Deezer".equals(ds.getDlnaTrackSource()) || "Deezer2".equals(ds.getDlnaTrackSource()))) {
            showAlbumArtMode();
        } else {
            showAlbumArtMode();
        }

        if (AppConfig.muzoTheme) {
            showAlbumArtMode();
            if (TextUtils.isEmpty(ds.albumInfo.title) &&
                    TextUtils.isEmpty(ds.albumInfo.artist) &&
                    TextUtils.isEmpty(ds.albumInfo.album)) {

                if (hasAlbumDetail()) {
                    albumDetailView.setVisibility(View.VISIBLE);
                } else {
                    albumDetailView.setVisibility(View.GONE);
                }
            } else {
                albumDetailView.setVisibility(View.VISIBLE);
            }
        }

        // This runs last so DLNA mode hides the album views even after the muzo branch shows them.
        if (isDlnaMode()) {
            albumArtView.setVisibility(View.GONE);
            albumDetailView.setVisibility(View.GONE);
        }
    }

    private void loadCover(String cover) {
        ImageView imageView = null;
        // Cover modes 0, 1 and 2 each pick a view. Any other mode leaves the target null.
        if (coverMode == 0) {
            imageView = circleCover;
        } else if (coverMode == 1 || coverMode == 2) {
            imageView = coverImageView;
        }

        // AirPlay and Roon covers skip the rewrite, the dedupe and Glide, and load through the
        // device's HTTP client.
        if (DlnaDeviceUtils.isAirPlayOrRoon(WAApplication.instance.currentDevice)) {
            loadCoverFromUrl(cover, imageView);
            return;
        }

        // The host is rewritten before the dedupe check, so the same image under different hosts
        // counts as one request.
        if (cover != null && (cover.contains("direct.rhapsody.com") || cover.contains("direct.torraria.com") || cover.contains("direct-ns.rhapsody.com"))) {
            cover = cover.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns.rhapsody.com", "api.torraria.com");
        }
        if (cover != null && cover.isEmpty()) {
            showDefaultCover();
            return;
        }

        // The same URL as the last request does nothing, which avoids reloading on every status
        // update.
        if (cover != null && cover.equals(lastCoverUrl)) {
            return;
        }

        coverReady = false;
        lastCoverUrl = cover;
        Logger2.e("MUZO-UI", "NewPlayControlFragment request Cover url: " + lastCoverUrl);

        final String requested = cover;

        final ImageView target = imageView;
        int resId = AppContext.resources.getDimensionPixelSize(R.dimen.width_300);
        ImageLoadConfig.OverrideSize overridesize = new ImageLoadConfig.OverrideSize(resId, resId);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setCropType(1)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)//原始的
                .setPlaceHolderResId(getPlayIconRes())
                .setErrorResId(getPlayIconRes())
                .setSize(overridesize)
                .setRoundedCorners(true)
                .setRadius(10)
                .build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), cover, config, new BitmapLoadingListener() {


            @Override
            public void onError() {
                // A newer request may have replaced lastCoverUrl, so results for older URLs are
                // dropped.
                if (!requested.equals(lastCoverUrl)) {
                    return;
                }
                setCoverImage(null, target);
                setAlbumArt(null);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (!requested.equals(lastCoverUrl)) {
                    return;
                }

                setCoverImage(bitmap, target);
                if (blurEnabled) {
                    if (AppConfig.showRadioExtras && AppConfig.directCoverBitmap) {
                        applyCoverPalette(bitmap);
                    } else {
                        // The blur runs on its own thread, keeping the heavy bitmap work off the
                        // UI thread.
                        new CoverBitmapThread(bitmap).start();
                    }
                }
            }
        });
    }

    /**
     * Blurs a cover on a worker thread, then hands it to setAlbumArt, which posts the view update
     * to the UI thread.
     */
    class CoverBitmapThread extends Thread {
        private Bitmap coverBitmap;

        CoverBitmapThread(Bitmap coverBitmap) {
            this.coverBitmap = coverBitmap;
        }

        @Override
        public void run() {
            super.run();
            if (coverBitmap == null) {
                return;
            }
            // The fragment may have detached before the thread runs. The blur needs its activity.
            if (getActivity() == null) {
                return;
            }
            Bitmap finalBitmap = BitmapBlur.blur(this.coverBitmap, NewPlayControlFragment.this.getActivity());

            setAlbumArt(finalBitmap);
        }
    }
}
