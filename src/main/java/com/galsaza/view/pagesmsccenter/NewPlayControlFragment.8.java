package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.cpiz.android.bubbleview.g_2;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.CountdownTimeUtils;
import com.galsaza.view.dlg.OptionPopupWindow;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.SleepTimerDialog;

import common.AppContext;
import imaging.BitmapBlur;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView implements Observer {
    ImageView thumbDownView, thumbUpView;
    private TextView qualityTextView;
    private ImageView deviceNameView;
    private SeekBar volumeSeekBar;

    private TextView totalTimeView;
    private SeekBar progressBar;// 进度条

    public RelativeLayout rootLayout;
    private View rootView, touchOverlay;

    private boolean blurEnabled = true;
    private CircleImageView albumCircleView = null, circleCover = null;
    private ImageView leftIconView, backButton2, coverImageView = null, extraImageView;
    private TextView artistView;
    private ImageView repeatButton, previousButton, nextButton, backBtn, favoriteBtn, repeatIconView;
    private ImageView albumArtView, albumDetailView, shuffleIconView;
    private LinearLayout contentLayout;
    private String coverUrl;
    PlayMoreDialog loadingDialog;
    public ImageView alarmButton;

    private RelativeLayout coverContainer = null;
    private Button backButton, rightButton;


    /**
     * No messages are handled. The handler only runs posted work, here the transfers from
     * setVolume, on the thread that created the fragment.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    View.OnTouchListener progressTouchListener;
    seekbar.VolumeSeekListener seekBarListener;
    SeekBar.OnSeekBarChangeListener progressChangeListener;
    View.OnClickListener clickListener;
    private int coverMode;

    private void updateSongCover(DeviceInfoExt ds) {
        String uri = "";
        logging.Logger2.e("BasePlayView", "updateSongCover");
        // Alexa and Pandora covers are loaded from their URI even when title, artist and album are
        // all empty. This test must stay ahead of the empty-metadata check.
        if (ds.isAlexaOrPandora()) {
            logging.Logger2.e("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            uri = ds.albumInfo.getAlbumArtURI();
            loadCover(uri);
        } else if (TextUtils.isEmpty(((AlbumInfo) ds.albumInfo).title) && (TextUtils.isEmpty(ds.albumInfo.artist)) && TextUtils.isEmpty(ds.albumInfo.album)) {
            showDefaultCover();
        } else if (isDefaultCoverNeeded()) {
            moreButton = false;
            ImageView cover = null;
            // Mode 0 draws into the circular cover, and modes 1 and 2 into the square one. Any
            // other mode passes a null target to setCoverImage.
            switch (coverMode) {
                case 0:
                    cover = circleCover;
                    break;
                case 1:
                case 2:
                    cover = coverImageView;
                    break;
                default:
                    break;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(AppContext.resources, ResourceIds.getDrawableId("audioplay_playhome_bt"));
            setCoverImage(bitmap, cover);
            // There are no braces here, so the else binds to the inner if. With blur disabled,
            // neither the palette nor the blur thread runs.
            if (blurEnabled)
                if (config.AppConfig.isTablet && config.AppConfig.paletteEnabled) {
                    applyCoverPalette(bitmap);
                } else {
                    new CoverBitmapThread(bitmap).start();
                }

        } else {
            uri = ds.albumInfo.getAlbumArtURI();
            loadCover(uri);
        }
    }

    private void setVolume(int progress) {
        final int volume = progress;
        final DeviceItem playingDevice = getPlayingDevice();
        if (playingDevice == null)
            return;
        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        //multi-room
        if (playingDevice.pendSlave.equals("master")) {
            List<DeviceItem> nowDeviceSlaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(playingDevice.uuid);
            for (final DeviceItem nowDevice : nowDeviceSlaveList) {
                // devices whose uuid contains FF28F010 are left out
                if (nowDevice != null && nowDevice.uuid != null && nowDevice.uuid.contains("FF28F010")) {
                    // Skipped devices get neither the local volume update nor a transfer.
                    continue;
                }
                if (nowDevice != null) {
                    nowDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
                // Each lambda captures its own loop device, so every posted transfer targets a
                // different device.
                uiHandler.post(() -> transferDevice(playingDevice, nowDevice, volume));
            }
            playingDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (deviceOper != null) {
                deviceOper.setVolume(volume);
            }
        } else if (!WAApplication.instance.isNoNetwork) {
            playingDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (deviceOper != null) {
                deviceOper.setVolume(volume);
            }
        }
    }

    private void updateControlsForSource2(DeviceInfoExt ds) {
        if (ds == null) {
            return;
        }

        String source = ds.getDlnaTrackSource();
        String playMedium = ds.getDlnaPlayMedium();

        // Branch order matters because most tests use contains and the first match wins. "Deezer2"
        // reaches the Deezer branch, and the typed source checks above take precedence over every
        // name test below. Each array holds six flags in the same positional order for every
        // branch, and is passed to applyControlStates.
        if (StringUtils.isBlank(source)) {
            return;
        } else if (audio.SourceTypeUtils.isLimitedControlSource(source)) {
            applyControlStates(new boolean[]{true, true, false, false, true, false});
        } else if (audio.SourceTypeUtils.isFullControlSource(source)) {
            applyControlStates(new boolean[]{true, true, true, true, true, true});
        } else if (audio.SourceTypeUtils.isExtendedControlSource(source)) {
            applyControlStates(new boolean[]{true, true, true, true, true, true});
        } else if (audio.SourceTypeUtils.isPlayOnlySource(source)) {
            applyControlStates(new boolean[]{false, false, false, false, true, false});
        } else if (source.contains("Ximalaya")) {
            applyControlStates(new boolean[]{true, true, true, true, true, true});
        } else if (source.contains("Qingtingfm")) {
            applyControlStates(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Tidal") || "TIDAL_CONNECT".equalsIgnoreCase(playMedium)) {
            // The Tidal branch is also taken when only the play medium is TIDAL_CONNECT. In that
            // case the second flag is turned off.
            applyControlStates(new boolean[]{false, !"TIDAL_CONNECT".equalsIgnoreCase(playMedium), true, true, true, true});
        } else if (source.contains("_RemoteLocal")){
             applyControlStates(new boolean[]{true, true, true, true, true, true});
        } else if (source.contains("IxsaVex")) {
            applyControlStates(new boolean[]{false, false, false, false, true, true});
        } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
            applyControlStates(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Veltabex")) {
            applyControlStates(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Deezer")) {
            if ("Deezer2".equals(source)) {
                AlbumInfo albumInfo = ds.albumInfo;
                if (albumInfo == null || albumInfo.behavior == null) {
                    applyControlStates(new boolean[]{false, true, true, true, true, true});
                } else {
                    // The previous and next flags default to enabled. Only a non-null prev or next
                    // behavior entry can disable them.
                    boolean isEnablePlayPrev = true;
                    boolean isEnablePlayNext = true;
                    if (albumInfo.behavior.getPrev() != null) {
                        isEnablePlayPrev = albumInfo.behavior.getPrev().getEnabled();
                    }
                    if (albumInfo.behavior.getNext() != null) {
                        isEnablePlayNext = albumInfo.behavior.getNext().getEnabled();
                    }
                    applyControlStates(new boolean[]{false, true, true, isEnablePlayPrev, true, isEnablePlayNext});
                }
            } else {
                applyControlStates(new boolean[]{false, true, true, true, true, true});
            }
        } else if (source.contains("Prime")) {
            applyControlStates(new boolean[]{false, true, true, true, true, true});

            String meta = ds.getDlnaTrackMetaData();
            String shuffleControl;
            try {
                // The 16 skipped is the length of "<upnp:ratingURI>", so the substring is the text
                // between the first opening tag and the last closing tag. A missing tag or null
                // metadata makes substring or indexOf throw; that is caught, and the states set
                // just above stay in force.
                shuffleControl = meta.substring(meta.indexOf("<upnp:ratingURI>") + 16,
                        meta.lastIndexOf("</upnp:ratingURI>"));
                // A rating URI that parses as a URL overrides the states applied just above, so
                // this call must come after the generic Prime states.
                if (Patterns.WEB_URL.matcher(shuffleControl).matches() || URLUtil.isValidUrl(shuffleControl)) {
                    applyControlStates(new boolean[]{false, false, false, true, true, true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (source.contains("UPnPServer")) {
            applyControlStates(new boolean[]{true, true, true, true, true, true});
        } else {
            applyControlStates(new boolean[]{false, true, true, true, true, true});
        }
    }

    private void adjustCoverSize() {
        if (getActivity() == null) return;
        if (!isAdded()) {
            return;
        }
        // This returns when the fragment is detached, because the resources and the measured
        // layout are not usable then.
        if (TabletUtils.isSupported()) return;
        int coverSize;
        RelativeLayout imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        int viewHeight = imagesLayout.getHeight();
        DisplayMetrics displayMetrics = AppContext.resources.getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels;
        if (config.AppConfig.isTablet) {
            // On tablets the cover is the smaller of the image area height and the screen width.
            // For example, a 1000 px area on a 1600 px wide screen gives a 1000 px cover.
            coverSize = viewHeight > viewWidth ? viewWidth : viewHeight;
        } else {
            // For a 1080 px wide phone, the cap is 864 px. An area 1000 px high gives 864, and one
            // 700 px high gives 700 × 0.9 = 630.
            if (viewHeight > viewWidth * 0.8f) {
                coverSize = (int) (viewWidth * 0.8f);
            } else
                coverSize = (int) (viewHeight * 0.9f);
        }


        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) albumCircleView.getLayoutParams();
        imageLayoutParams.height = coverSize;
        imageLayoutParams.width = coverSize;
        albumCircleView.setLayoutParams(imageLayoutParams);

        if (coverContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
            layoutParams.height = coverSize;
            layoutParams.width = coverSize;
            coverContainer.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
            coverParams.height = coverSize;
            coverParams.width = coverSize;
            coverImageView.setLayoutParams(coverParams);
        }

        // The inner circle is 65% of the cover, for example 630 → 409 after truncation.
        int circleCoverSize = (int) (coverSize * 0.65f);
        RelativeLayout.LayoutParams circleCoverParams = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
        circleCoverParams.height = circleCoverSize;
        circleCoverParams.width = circleCoverSize;
        circleCover.setLayoutParams(circleCoverParams);
    }

    private void setCoverIcon2(int resourceID) {
        setTintedIcon(resourceID, repeatIconView);
    }

    public void updateFavoriteIcon(int favorite) {
        int favoritePressedIcon;
        int favoriteFocusedIcon;
        if (config.AppConfig.isMuzoTheme) {
            favoritePressedIcon = R.drawable.icon_favorite_p_muzo2;
            favoriteFocusedIcon = R.drawable.icon_favorite_f_muzo2;
        } else {
            favoritePressedIcon = R.drawable.icon_favorite_p;
            favoriteFocusedIcon = R.drawable.icon_favorite_f;
        }
        // Values other than 0, 1 and -1 leave the icon unchanged.
        switch (favorite) {
            case 0:
                setFavoriteIcon(favoriteFocusedIcon, 0);
                break;
            case 1:
                setFavoriteIcon(favoritePressedIcon, 1);
                break;
            case -1:
                setFavoriteIcon(R.drawable.icon_favorite_none, -1);
                break;
        }
    }

    /**
     * Synchronized on the fragment, so two taps cannot interleave the read of the current mode
     * with the write of the next one.
     */
    synchronized void cycleLoopMode() {
        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();

        int dlnaPlayMode = deviceStatus.getDlnaPlayMode();
        int targetDlnaPlayMode = dlnaPlayMode;

        // The cycle is 4→1→0→2→4, and each icon is the one for the target mode. Any other value
        // leaves the icon alone and resends the same mode.
        switch (dlnaPlayMode) {
            case 4:
                targetDlnaPlayMode = 1;
                if (config.AppConfig.isMuzoTheme) {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main_muzo2);
                } else {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                }
                break;
            case 1:
                targetDlnaPlayMode = 0;
                if (config.AppConfig.isMuzoTheme) {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2);
                } else {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                }
                break;
            case 0:
                targetDlnaPlayMode = 2;
                if (config.AppConfig.isMuzoTheme) {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                break;
            case 2:
                targetDlnaPlayMode = 4;
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtdefault_main);
                break;
            default:
                break;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();

        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        if (deviceOper == null)
            return;
        // The device is told first, and then the local copy is set to the same value. When no
        // service is available, both the device and the local mode keep the old value.
        deviceOper.setPlayMode(targetDlnaPlayMode);
        deviceStatus.setDlnaPlayModeByLocal(targetDlnaPlayMode);

    }

    synchronized void cycleDlnaPlayModeForward() {
        int dlnaPlayMode, nextDlnaPlayMode;

        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = deviceStatus.getDlnaPlayMode();
        // Devices reporting upnp_version 1005 or higher also toggle the pair 1 and 5. Older
        // devices toggle only 0 and 2, and 3 and 4. Any other mode is resent unchanged.
        if (deviceStatus.upnp_version >= 1005) {
            switch (dlnaPlayMode) {
                case 0:
                    nextDlnaPlayMode = 2;
                    break;
                case 2:
                    nextDlnaPlayMode = 0;
                    break;
                case 4:
                    nextDlnaPlayMode = 3;
                    break;
                case 3:
                    nextDlnaPlayMode = 4;
                    break;
                case 1:
                    nextDlnaPlayMode = 5;
                    break;
                case 5:
                    nextDlnaPlayMode = 1;
                    break;
                default:
                    nextDlnaPlayMode = dlnaPlayMode;
            }
        } else {
            switch (dlnaPlayMode) {
                case 0:
                    nextDlnaPlayMode = 2;
                    break;
                case 2:
                    nextDlnaPlayMode = 0;
                    break;
                case 4:
                    nextDlnaPlayMode = 3;
                    break;
                case 3:
                    nextDlnaPlayMode = 4;
                    break;
                default:
                    nextDlnaPlayMode = dlnaPlayMode;
            }
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();

        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        if (deviceOper == null)
            return;
        deviceOper.setPlayMode(nextDlnaPlayMode);
        deviceStatus.setDlnaPlayModeByLocal(nextDlnaPlayMode);

        updatePlayModeIcons(deviceStatus);
    }

    synchronized void cycleDlnaPlayModeBackward() {
        int dlnaPlayMode, nextDlnaPlayMode;

        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = deviceStatus.getDlnaPlayMode();
        // This is not the inverse of the forward cycle. From 1005 upward it runs 3→2→5→3 and
        // 0→1→4→0. Older devices run 0→4→0 and 2→3→2.
        if (deviceStatus.upnp_version >= 1005) {
            switch (dlnaPlayMode) {
                case 3:
                    nextDlnaPlayMode = 2;
                    break;
                case 2:
                    nextDlnaPlayMode = 5;
                    break;
                case 0:
                    nextDlnaPlayMode = 1;
                    break;
                case 4:
                    nextDlnaPlayMode = 0;
                    break;
                case 1:
                    nextDlnaPlayMode = 4;
                    break;
                case 5:
                    nextDlnaPlayMode = 3;
                    break;
                default:
                    nextDlnaPlayMode = dlnaPlayMode;
            }
        } else {
            switch (dlnaPlayMode) {
                case 0:
                    nextDlnaPlayMode = 4;
                    break;
                case 2:
                    nextDlnaPlayMode = 3;
                    break;
                case 4:
                    nextDlnaPlayMode = 0;
                    break;
                case 3:
                    nextDlnaPlayMode = 2;
                    break;
                default:
                    nextDlnaPlayMode = dlnaPlayMode;
            }
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();

        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        if (deviceOper == null)
            return;
        deviceOper.setPlayMode(nextDlnaPlayMode);
        deviceStatus.setDlnaPlayModeByLocal(nextDlnaPlayMode);

        updatePlayModeIcons(deviceStatus);
    }

    public void showQualityTipsIfNeeded() {
        // Requires an attached activity. The tip is shown at most once, because the flag is saved
        // right after the bubble is shown, and only while the window has focus and the quality
        // label is visible.
        if (getActivity().hasWindowFocus() && qualityTextView.getVisibility() == View.VISIBLE) {
            if (!AppFirstTimeSessions.getQualityTips()) {
                bubbleDialog.k(qualityTextView, bubbleHelper, tipOffsetX, tipOffsetY);
                AppFirstTimeSessions.saveQualityTips(true);
            }
        }
    }

    synchronized void cycleDlnaPlayModeAlt() {
        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }
        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        int currPlayMode = deviceStatus.getDlnaPlayMode();
        int nextPlayMode = currPlayMode;
        // The cycle is 0→2→3→4→0. Modes 1 and 5 are sent back unchanged.
        switch (currPlayMode) {
            case 0:

                nextPlayMode = 2;
                refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                break;
            case 2:
                nextPlayMode = 3;
                if (config.AppConfig.isMuzoTheme) {
                    refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                break;
            case 3:
                nextPlayMode = 4;
                refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                break;
            case 4:
                nextPlayMode = 0;
                if (config.AppConfig.isMuzoTheme) {
                    refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2);
                } else {
                    refreshPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                }
                break;
            default:
                break;
        }
        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        if (deviceOper == null)
            return;
        deviceOper.setPlayMode(nextPlayMode);
        deviceStatus.setDlnaPlayModeByLocal(nextPlayMode);
    }

    public void bindSlots() {
        rightButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        deviceNameView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        repeatIconView.setOnClickListener(clickListener);
        favoriteBtn.setOnClickListener(clickListener);
        artistView.setOnClickListener(clickListener);
        if (backButton2 != null) {
            backButton2.setOnClickListener(clickListener);
        }
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
        if (extraImageView != null) {
            extraImageView.setOnClickListener(clickListener);
        }
        if (artistView != null) {
            artistView.setOnClickListener(clickListener);
        }
        if (qualityTextView != null) {
            qualityTextView.setOnClickListener(clickListener);
        }

        // The album art and detail views are registered together as cover views.
        registerCoverViews(Arrays.asList(new View[]{albumArtView, albumDetailView}));
        progressBar.setOnSeekBarChangeListener(progressChangeListener);
        if (config.AppConfig.isMuzoTheme) {
            // With the Muzo theme and a known device, the adapter is tied to that device's uuid.
            // Otherwise the plain adapter is used.
            if (volumeSeekBar != null) {
                DeviceProperty nowDevice = getDeviceProperty();
                if (nowDevice != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(
                            new seekbar.SeekBarChangeAdapter(true, nowDevice.uuid, seekBarListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new seekbar.SeekBarChangeAdapter(seekBarListener));
                }
            }
        } else {
           if ( volumeSeekBar != null) {
            volumeSeekBar.setOnSeekBarChangeListener(new seekbar.SeekBarChangeAdapter(seekBarListener));
           }
        }
        if (leftIconView != null) {
            leftIconView.setOnClickListener(clickListener);
        }
        // Consuming every touch stops it from reaching views behind the player.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        touchOverlay.setOnTouchListener(progressTouchListener);
        // Sizing has to wait for the first layout; before it, rl_images reports height 0. The
        // listener removes itself so that later layouts do not resize the cover again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        if (thumbDownView != null)
            thumbDownView.setOnClickListener(new ThumbDownClickListener(this));
        if (thumbUpView != null)
            thumbUpView.setOnClickListener(new ThumbUpClickListener(this));
        if (config.AppConfig.isTablet && loadingDialog!= null) {

            // Dismissing the tablet loading dialog also cancels the shared countdown.
            loadingDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (loadingDialog != null) {
                        CountdownTimeUtils.Companion.getInstance().cancel();
                    }
                }
            });
        }
        if(rootLayout != null){
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SleepTimerDialog dlg = new SleepTimerDialog(getActivity(), rootView);
                    dlg.setTimerState(0);
                    dlg.showDurationText(ResourceUtils.getString("Light_Stop_audio_in"));
                    dlg.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }
        if(alarmButton != null ){
            if(getActivity() != null) {
                alarmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OptionPopupWindow popupWindow = new OptionPopupWindow(getActivity());
                        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    }
                });
            }
        }
    }

    class CoverBitmapThread extends Thread {
        private Bitmap coverBitmap;

        CoverBitmapThread(Bitmap b) {
            coverBitmap = b;
        }

        @Override
        public void run() {
            super.run();

            // The blur runs on this worker thread. If the fragment has lost its activity before
            // the work starts, nothing is set.
            if (coverBitmap == null) return;

            if (getActivity() == null) return; // fragment released

            Bitmap bitmap = BitmapBlur.blur(coverBitmap, getActivity());
            setAlbumArt(bitmap);

        }
    }

    public void applyCoverPalette(Bitmap bmp) {
        j0.b_2.b(bmp).a(palette -> applyPaletteBackground(palette));
    }

    private com.cpiz.android.bubbleview.d_2 bubbleDialog;
    private g_2 bubbleHelper;

    private int tipOffsetX;
    private int tipOffsetY;
}
