/*
 * Drives the play control page for one kind of radio playback on the current device. It reads the
 * device's DeviceInfoExt and shows the title, artist, source icon, quality badge, play state,
 * volume, favorite state and cover. Refreshes come from three places: broadcasts while resumed,
 * Observable notifications and EventBus events. Most of them end in updateUIAll, which first hands
 * off to the general play control when the device is not in this playback mode. User actions send
 * a command through a DeviceService and then write the expected state locally, so the screen
 * changes before the device reports back. Cover loading keeps the last requested URL in
 * unknownImage, so repeated requests are skipped and stale image results are dropped.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import androidx.palette.graphics.Palette;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.CountdownTimeUtils;
import com.galsaza.utils.ImageUtils;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.AbstractDialogStub;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.OptionPopupWindow;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.SleepTimerDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import accountpopup.PlayOnAnotherDevicePopup;
import audio.SourceConstants;
import audio.SourceTypeUtils;
import blur.BitmapBlur;
import config.AppConfig;
import config.ThemeColors;
import douban.ui.DoubanActionInvoker;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import logging.Logger2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.device.DeviceHelper;
import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;
import seekbar.SeekBarChangeAdapter;
import seekbar.SeekListener;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import tidal.TidalHelper;
import v4.AppContext;

/**
 * Play control page for ZentaLia radio playback. It observes AlarmContextManager from onCreate to
 * onDestroy, listens on EventBus over the same span, and holds a broadcast receiver only between
 * onResume and onPause.
 */
public class LPRPlayControlFragment extends BasePlayView implements Observer {
    // 基本信息
    private View rootView;
    /**
     * Created in onCreate and set to null in onDestroy. bindSlots attaches its dismiss listener
     * only when it is non-null, and the operate-more click shows it.
     */
    PlayMoreDialog moreMenuDialog;
    // Views
    private Button collapseButton;
    private CircleImageView circleImage;
    private ImageView ihrImage;
    private RelativeLayout coverLayout;
    private ImageView sourceIcon;
    private TextView musicQualityText, newQualityText;
    private ImageView subSourceIcon;

    // 【清流】背景优化
    private ImageView shadowImage;
    private ImageView shadowPercentImage;
    private Button backButton;
    private TextView titleText;

    private ImageView playButton;
    private Button stopButton;
    private ImageView moreButton;
    private ImageView operateMoreButton;
    private TextView remainingTimeText;
    private LinearLayout contentLayout;
    private SeekBar timeSeekBar, volumeSeekBar;
    private RelativeLayout deviceSelectVolBox;
    private View volumeBox;
    private TextView singerName, songName;
    private ImageView volumeBarIcon;
    private ImageView favoriteButton;
    private RelativeLayout imagesLayout = null;

    public ImageView queueIcon;

    public RelativeLayout stopAudioLayout;

    public TextView itemView;
    private AlbumInfoDao favoriteAction;

    private TextView fixedVolumeText;
    private RelativeLayout fixedVolumeLayout;
    /**
     * Gates both cover-derived backgrounds in loadCover's success path. When false, neither the
     * palette nor the blur thread runs and the background keeps its previous image.
     */
    private boolean coverBlurEnabled = true;
    /**
     * The outer disc in circle cover mode. adjustCoverSize sets its size, and updateRotation spins
     * it together with circleImage.
     */
    private CircleImageView rotateCover = null;

    Resources resources = null;

    /**
     * Guards the receiver calls. onResume cannot register playReceiver twice, and onPause does not
     * unregister a receiver that is not registered, which would throw IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    @Override
    public View getAdaptRootView() {
        // Exposes contentLayout as the adaptable root. It is null until initView has run.
        return contentLayout;
    }

    // 封面大小调整
    private void adjustCoverSize() {
        // Runs from the one-shot global layout listener. It returns early when the fragment is
        // detached, and whenever TabletUtils reports support, leaving the layout's own sizes
        // untouched.
        if (getActivity() == null) return;
        if (TabletUtils.isSupported()) return;

        int width = AppContext.resources.getDisplayMetrics().widthPixels;

        // The height of the images area is only non-zero after layout, which is why bindSlots
        // calls this method from a global layout listener.
        int height = ((RelativeLayout) rootView.findViewById(R.id.rl_images)).getHeight();
        // 旋转盘直径
        int diameter = (int) (height > width * 0.8f ? width * 0.8f : height * 0.9f);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
        rp.height = diameter;
        rp.width = diameter;
        rotateCover.setLayoutParams(rp);

        // Either the rl_cover wrapper or, in layouts without it, ihrImage is given the same square
        // size as the disc.
        if (coverLayout != null) {
            rp = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
            rp.height = diameter;
            rp.width = diameter;
            coverLayout.setLayoutParams(rp);
        } else {
            rp = (RelativeLayout.LayoutParams) ihrImage.getLayoutParams();
            rp.height = diameter;
            rp.width = diameter;
            ihrImage.setLayoutParams(rp);
        }

        // 封面大小根据旋转盘直径调整
        int coverWidth = (int) (diameter * 0.65f);

        rp = (RelativeLayout.LayoutParams) circleImage.getLayoutParams();
        rp.height = coverWidth;
        rp.width = coverWidth;
        circleImage.setLayoutParams(rp);
    }

    /**
     * Wires the listeners for the views found by initView, so it must run after initView;
     * onCreateView calls them in that order on every view creation. Optional views are
     * null-checked because not every layout variant contains them.
     */
    public void bindSlots() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        if (stopButton != null) {
            stopButton.setOnClickListener(clickListener);
        }
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        volumeBarIcon.setOnClickListener(clickListener);
        if (this.operateMoreButton != null)
            operateMoreButton.setOnClickListener(clickListener);

        if (audioOutputView != null) {
            audioOutputView.setOnClickListener(clickListener);
        }

        // In muzo2Style the volume adapter also gets the device uuid when a DeviceProperty is
        // available. In every other case it is built from the listener alone.
        if (AppConfig.muzo2Style) {
            if (volumeSeekBar != null) {
                DeviceProperty property = getDeviceProperty();
                if (property != null)
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(true, property.uuid, volumeChangeListener));
                else
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeChangeListener));
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeChangeListener));
            }
        }

        this.setupTouchListeners(Arrays.asList(new View[]{shadowImage, shadowPercentImage}));

        // 防止控件穿透
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Returning true consumes touches on the volume box, so taps on it do not fall through to
        // contentLayout, whose click would hide the box.
        volumeBox.setOnTouchListener(consumeTouchListener);

        // Cover sizing needs measured heights, so it waits for the first global layout and then
        // removes itself. Without the removal, adjustCoverSize would rerun on every layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Closing the more menu cancels the shared CountdownTimeUtils timer, so its countdown does
        // not outlive the menu.
        if (AppConfig.muzo2NewStyle && moreMenuDialog != null) {
            moreMenuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CountdownTimeUtils.Companion.getInstance().cancelCountDownTimer();
                }
            });
        }
        // Opens a sleep timer dialog at the bottom centre of rootView, in timer state 0 and
        // labelled with the stop-audio string.
        if (stopAudioLayout != null) {
            stopAudioLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SleepTimerDialog dialog = new SleepTimerDialog(getActivity(), rootView);
                    dialog.setTimerState(0);
                    dialog.showDurationText(ResourceUtils.getString("Light_Stop_audio_in"));
                    dialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }

        // The click is wired only when an activity exists at bind time, because the popup is built
        // with it.
        if (queueIcon != null && getActivity() != null) {
            queueIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OptionPopupWindow op = new OptionPopupWindow(getActivity());
                    op.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

                }
            });
        }
    }

    /**
     * Must run after initView. It sets the smoothing radius on both circle views and themes views
     * that initView looked up.
     */
    public void initUtils() {
        rotateCover.setSmoothness(20);// smooth radius
        circleImage.setSmoothness(20);// smooth radius

        updateTheme();
    }

    public void applyPalette(Bitmap cover) {
        // Palette.generate computes off the main thread and calls back on the main thread, so
        // applyPaletteColor can touch views directly.
        Palette.from(cover).generate(palette -> applyPaletteColor(palette));
    }

    /**
     * Takes the first swatch present, in the order vibrant, dark vibrant, light vibrant, dark
     * muted. -1 marks "none found", which falls back to ThemeColors.subtextColor. The percent
     * overlay image is set in both cases.
     */
    private void applyPaletteColor(Palette palette) {
        Palette.Swatch vibrant = palette.getVibrantSwatch();
        Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
        Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
        Palette.Swatch muted = palette.getDarkMutedSwatch();
        int bgColor = -1;
        if (vibrant != null) {
            bgColor = vibrant.getRgb();
        } else if (darkVibrant != null) {
            bgColor = darkVibrant.getRgb();
        } else if (lightVibrant != null) {
            bgColor = lightVibrant.getRgb();
        } else if (muted != null) {
            bgColor = muted.getRgb();
        }

        if (bgColor != -1) {
            if (shadowImage != null) {
                shadowImage.setBackgroundColor(bgColor);
            }
        } else {
            // 未获取到 Palette 时使用默认颜色
            if (shadowImage != null) {
                shadowImage.setBackgroundColor(ThemeColors.subtextColor);
            }
        }
        if (shadowPercentImage != null) {
            shadowPercentImage.setImageResource(R.drawable.play_vew_shadow_percent);
        }
    }

    /**
     * Blurs a loaded cover on its own thread so the main thread is not blocked. The result reaches
     * the screen through setBlurredBackground, which posts the image change to handler.
     */
    class BlurThread extends Thread {
        private Bitmap cover;

        BlurThread(Bitmap cover) {
            this.cover = cover;
        }

        @Override
        public void run() {// 背景模糊
            super.run();
            if (cover == null) {
                return;
            }
            // The fragment may have been detached while the cover loaded. The check stops the blur
            // from starting without an activity, which BitmapBlur takes as its context.
            if (getActivity() == null)
                return;
            Bitmap tempdst = BitmapBlur.blur(cover, getActivity());

            // Called on this worker thread. Only the image change is posted; the cached bitmap is
            // updated here.
            setBlurredBackground(tempdst);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with deleteObserver in onDestroy. update() is called for every AlarmContextManager
        // notification in between, including while the page is paused.
        AlarmContextManager.getInstance().addObserver(this);
        favoriteAction = new AlbumInfoDao();
        resources = AppContext.resources;

        // Built with the activity available at onCreate. bindSlots attaches its dismiss listener
        // later, from onCreateView.
        moreMenuDialog = new PlayMoreDialog(getActivity());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in onCreate. Clearing moreMenuDialog drops the
        // fragment's reference to the dialog.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
        moreMenuDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and kept across view recreations, so later calls return the
        // same views with their current state.
        if (rootView == null) {
            // Layout choice: with muzo2NewStyle, a tablet or phone variant depending on
            // TabletUtils; otherwise the base layout. A null parent leaves layout params to the
            // container that adds the view.
            rootView = inflater.inflate(AppConfig.muzo2NewStyle ? TabletUtils.isSupported() ? R.layout.frag_play_control_zentalia_radio_muzo2_new_tablet : R.layout.frag_play_control_zentalia_radio_muzo2_new : R.layout.frag_play_control_zentalia_radio, null);
        } else {
            // A reused view may still be attached to its old container. A view can have only one
            // parent, and adding it again would throw IllegalStateException, so it is detached
            // first.
            ViewParent vp = rootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        // Lookup, listeners and theming rerun on every call, even for a reused rootView. The setup
        // must therefore tolerate repetition; for example, the layout listener removes itself
        // after one run.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    /**
     * Looks up views by id. Any id missing from the chosen layout leaves its field null, which is
     * why later code null-checks most of these fields.
     */
    public void initView() {

        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleImage = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);

        ihrImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cover);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        musicQualityText = (TextView) rootView.findViewById(R.id.music_quality);
        subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);

        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentImage = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        newQualityText = (TextView) rootView.findViewById(R.id.vquality_new);

        // 按钮文本
        if (backButton != null) {
            String pageTile = ResourceUtils.getString("app_title");
            backButton.setText(pageTile);

            // With muzo2NewStyle the back button is hidden after its text is set.
            if (AppConfig.muzo2NewStyle) {

                backButton.setVisibility(View.GONE);


            }
        }

        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        stopButton = (Button) rootView.findViewById(R.id.vsong_stop);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        // The time bar only displays progress: it is disabled here, and bindSlots attaches no
        // listener to it.
        if (timeSeekBar != null)
            timeSeekBar.setEnabled(false);
        singerName = (TextView) rootView.findViewById(R.id.vsinger_name);
        songName = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = rootView.findViewById(R.id.vvolbox);
        volumeBarIcon = (ImageView) rootView.findViewById(R.id.vvolume_bar);

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        fixedVolumeLayout = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
        fixedVolumeText = (TextView) rootView.findViewById(R.id.tv_fixed);
        if (fixedVolumeText != null)
            fixedVolumeText.setText(ResourceUtils.getString("devicelist_Fixed"));
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        operateMoreButton = (ImageView) rootView.findViewById(R.id.vsong_operate_more);
        remainingTimeText = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);

        deviceSelectVolBox = (RelativeLayout) rootView.findViewById(R.id.vdevice_select_volbox);

        // Must follow the volumeSeekBar lookup, because initVolumeBar returns at once when that
        // field is null.
        initVolumeBar();

        audioOutputView = (TextView) rootView.findViewById(R.id.vaudio_output);
        if (audioOutputView != null) {
            audioOutputView.setText(ResourceUtils.getString("devicelist_Aux_Out"));
        }

        refreshAudioOutput();

        // When the output view exists it is hidden right after being labelled, and the title width
        // is capped at the screen width.
        if (audioOutputView != null && getActivity() != null) {
            getDeviceProperty();
            audioOutputView.setVisibility(View.GONE);

            titleText.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()));
        }
    }

    /**
     * The background image for shadowImage when there is no cover: the default cover, a failed
     * load, or a null blur result.
     */
    public int getLaunchImageRes() {
        DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null)
            return R.drawable.launchflow_launchimage_001_an;
        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Picks the placeholder cover: the generic one when there is no device info, a dedicated one
     * for the exact "Deezer" source, and the Spotify one whenever isSpotifyMedium() is true,
     * because that check runs last and overrides the source choice.
     */
    public int getDefaultCoverRes() {
        DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null)
            return R.drawable.audioplay_playhome_001;
        int resId = 0;

        String source = ext.getDlnaTrackSource();

        if (source.equals("Deezer")) {
            resId = R.drawable.defaultrahpsodyartwork_deezer;
        } else {
            resId = R.drawable.audioplay_playhome_001;
        }

        if (isSpotifyMedium())
            resId = R.drawable.audioplay_playhome_001_spotify;
        return resId;
    }

    /**
     * Disabling also turns the favorite button off through setControlsEnabled and dims the stop
     * button to 40% opacity. Enabling restores only the stop button and leaves favorite to the
     * later control updates.
     */
    private void setPlayEnabled(boolean isEnable) {
        if (stopButton == null)
            return;
        Log.d("TuneInPlayControl", "isEnable=" + isEnable);
        stopButton.setEnabled(isEnable);

        if (isEnable) {
            stopButton.setAlpha(1.0f);
        } else {
            this.setControlsEnabled(new boolean[]{false, false});
            stopButton.setAlpha(0.4f);
        }
    }


    /**
     * Time of the last status render allowed through while statusThrottled is set. A value of 0
     * lets the next call pass.
     */
    private long lastStatusTime = 0;
    /**
     * Set right after a local play, pause or stop, so status updates in the next 2 s do not
     * overwrite the locally assumed status. Cleared by the delayed runnable and in onResume.
     */
    private boolean statusThrottled = false;

    /**
     * Shows the play button and cover rotation for the current DLNA play status. Throttle example:
     * a local pause sets lastStatusTime to 0 and statusThrottled to true. The first call passes
     * and stamps time T, calls before T+2000 ms return early, and the runnable posted 2000 ms
     * later clears the flag and renders again.
     */
    private void updatePlayStatus(final DeviceInfoExt ext) {
        if (statusThrottled) {
            if (System.currentTimeMillis() - lastStatusTime <= 2000)
                return;
            lastStatusTime = System.currentTimeMillis();
        }

        if (AppConfig.muzo2Style) {
            // Padding is reset first because the TRANSITIONING branch adds padding in muzo2Style
            // that other states must not keep.
            playButton.setPadding(0,0,0,0);
        }
        // Without device info the paused icon is shown. setPlayButtonIcon and setTintedIcon both
        // accept a null button.
        if (ext == null || playButton == null) {
            if (AppConfig.muzo2Style) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }
        String playStatus = ext.getDlnaPlayStatus();

        setViewText(coverLayout, playStatus);

        // A null or empty status looks like paused but changes neither enablement nor rotation.
        if (playStatus == null || playStatus.length() <= 0) {
            if (AppConfig.muzo2Style) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }

        if(AppConfig.muzo2Style) {
            playButton.setPadding(0,0,0,0);
        }
        // STOPPED shows the paused icon, disables the play controls and cancels rotation (3).
        // PLAYING starts rotation (1), and PAUSED_PLAYBACK pauses it (2).
        if (playStatus.equals("STOPPED")) {
            if (AppConfig.muzo2Style) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            setPlayEnabled(false);

            if (AppConfig.rotateCoverEnabled) {
                updateRotation(3);
            }
        } else if (playStatus.equals("PLAYING")) {
            // The title is re-enabled only when DeviceHelper reports a streaming source for the
            // current device.
            if (isPlayControlVisible()==true) {
                titleText.setEnabled(true);
                titleText.setAlpha(1.0f);

                checkWindowFocusDelayed(titleText);
            }
            if (AppConfig.muzo2NewStyle) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.icon_playtrl_lprplay);
            }
            setPlayEnabled(true);
            if (AppConfig.rotateCoverEnabled) {
                updateRotation(1);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            if (AppConfig.muzo2Style) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            setPlayEnabled(true);

            if (AppConfig.rotateCoverEnabled) {
                updateRotation(2);
            }
        } else if (playStatus.equals("TRANSITIONING")) {
            // TRANSITIONING plays a loading animation on the button instead of showing an icon.
            // The background set here is cleared by setPlayButtonIcon on the next other status,
            // and rotation is left as it was.
            if(AppConfig.muzo2Style) {
                int padding = AppContext.resources.getDimensionPixelSize(R.dimen.width_12);
                playButton.setPadding(padding,padding,padding,padding);
                playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                ImageUtils.showAnimation(R.drawable.play_transitioning_muzo2, playButton);
            } else {
                ImageUtils.showAnimation(R.drawable.play_transitioning, playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
            }
            setPlayEnabled(true);

        } else {
            // Any other status, for example NO_MEDIA_PRESENT, shows the paused icon, keeps
            // controls enabled and resets rotation (4).
            if (AppConfig.muzo2Style) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            setPlayEnabled(true);
            if (AppConfig.rotateCoverEnabled) {
                updateRotation(4);
            }
        }

    }

    /**
     * Maps state codes to both circle views: 1 start, 2 pause, 3 cancel, 4 reset. It acts only in
     * circle cover mode (coverMode 0) and posts the change to handler, so the animation calls run
     * on its thread.
     */
    private void updateRotation(final int state) {
        if (coverMode != 0)
            return;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 1:
                            if (circleImage != null) {
                                circleImage.roatateStart();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatateStart();
                            }
                            break;
                        case 2:
                            if (circleImage != null) {
                                circleImage.roatatePause();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatatePause();
                            }
                            break;
                        case 3:
                            if (circleImage != null) {
                                circleImage.roatateCancel();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatateCancel();
                            }
                            break;
                        case 4:
                            if (circleImage != null) {
                                circleImage.resetRoatate();
                            }
                            if (rotateCover != null) {
                                rotateCover.resetRoatate();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Clears any transition background first so that only the tinted icon shows.
     */
    private void setPlayButtonIcon(int rsid) {
        if (playButton != null)
            playButton.setBackground(null);
        setTintedIcon(rsid, playButton);
    }

    /**
     * Loads, wraps and optionally tints a drawable into an ImageView. Non-positive ids, a null
     * view or a failed load leave the view unchanged, so an id of -1 from ResourceIds is ignored.
     * In muzo2Style only moreButton and volumeBarIcon are tinted, with the disabled colour if the
     * view is disabled at call time, so the icon must be set again after its enabled state
     * changes.
     */
    private void setTintedIcon(int rsid, ImageView view) {
        if (rsid <= 0)
            return;
        if (view == null)
            return;

        Drawable drawable = resources.getDrawable(rsid);
        if (drawable == null)
            return;

        drawable = ResourceUtils.wrapDrawable(drawable);
        if (drawable == null)
            return;

        if (AppConfig.muzo2Style) {
            if (view == moreButton) {
                ColorStateList tintList = ResourceUtils.createColorStateList(
                        !view.isEnabled() ? ThemeColors.disabledColor : ThemeColors.accentColor,
                        ThemeColors.highlightColor);
                if (tintList != null) {
                    drawable = ResourceUtils.tintDrawable(drawable, tintList);
                }
            } else if (view == volumeBarIcon) {
                int normalColor = ThemeColors.accentColor;
                int pressedColor = ThemeColors.highlightColor;
                if (!view.isEnabled()) {
                    normalColor = ThemeColors.disabledColor;
                    pressedColor = normalColor;
                }
                ColorStateList tintList = ResourceUtils.createColorStateList(normalColor, pressedColor);
                if (tintList != null) {
                    drawable = ResourceUtils.tintDrawable(drawable, tintList);
                }
            }
        }
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    private void updateSongInfo(DeviceInfoExt ext, String from) {
        // The source icon is hidden and the more button disabled only when the track source is
        // blank and the play medium is blank, UNKNOWN or NONE.
        if (StringUtils.isBlank(ext.getDlnaTrackSource())
                && (
                StringUtils.isBlank(ext.getDlnaPlayMedium())
                        || ext.getDlnaPlayMedium().equals("UNKNOWN")
                        || ext.getDlnaPlayMedium().equals("NONE")
        )) {
            sourceIcon.setVisibility(View.INVISIBLE);
            setSubSourceState(0);
            if (this.operateMoreButton != null)
                operateMoreButton.setEnabled(false);
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            setSubSourceState(1);

            if (this.operateMoreButton != null) {
                // The more button is enabled if any one condition holds. For example, with
                // moreMenuBySource false, or moreMenuRestricted false, it is enabled for every
                // source that passed the check above, whatever the queue support.
                if (!AppConfig.moreMenuBySource || SourceInfoProvider.of(ext.getDlnaTrackSource(), false).isMoreMenuSupported()
                        || (AppConfig.playQueueEnabled && (AppConfig.playQueueForAll || PlayQueueManager.isQueueSupported(WAApplication.instance.currentDevice)))
                        || !AppConfig.moreMenuRestricted || AppConfig.moreMenuAlwaysOn) {
                    operateMoreButton.setEnabled(true);
                } else {
                    operateMoreButton.setEnabled(false);
                }
            }
        }
        if (ext.getDlnaTrackSource().contains("Deezer")) {
            setSubSourceState(0);
        }

        if (songName != null) {
            String title = ext.albumInfo.title;
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            songName.setText(title);
        }

        if (singerName != null) {
            String text = ext.albumInfo.artist;
            // For TuneIn in a Chinese locale, the artist line is replaced by a fixed resource
            // string.
            if (SourceTypeUtils.isTuneIn(ext.getDlnaTrackSource()) && UserPhoneInfo.isLanguageZH()) {
                text = ResourceUtils.getString("playview_tunein");
            }
            singerName.setText(text);
        }

        updateQualityText(ext);

        if (AppConfig.showExtraInfo)
            updateExtraInfo(ext);
    }

    private void updateExtraInfo(DeviceInfoExt ext) {
    }

    /**
     * Shows the default cover when title, artist and album are all empty. Otherwise it passes the
     * album art URL to loadCover, which skips a URL equal to the last one requested.
     */
    private void updateCover(final DeviceInfoExt ext) { // 设置音乐封面、背景
        Logger2.e("BasePlayView", "updateSongCover");

        // 歌名、歌手、专辑名都为空时显示默认封面
        if (TextUtils.isEmpty(ext.albumInfo.title) && TextUtils.isEmpty(ext.albumInfo.artist)
                && TextUtils.isEmpty(ext.albumInfo.album)) {
            showDefaultCover();
            updateDrawableBitmap(null);
            return;
        }

        loadCover(ext.albumInfo.albumArtURI);
    }

    /**
     * Streaming-source check. Tapping the title uses it to choose between the device popup and the
     * device or global pages, and the PLAYING branch uses it to re-enable the title.
     */
    private boolean isPlayControlVisible() {
        return DeviceHelper.getInstance().isStreamingSource(getCurrentDevice());
    }

    /**
     * Starts at -1, so until updateCoverMode runs, cover loads have no target view and
     * updateRotation does nothing.
     */
    private int coverMode = -1;// 0-circle, 1-banner, 2-fullScreen

    /**
     * Runs once until a real cover loads, and mediaFlag guards against repeats. Clearing
     * unknownImage lets the next real URL load even if it matches the last one. With no cover mode
     * set, only the background changes.
     */
    private void showDefaultCover() {
        if (mediaFlag)
            return;
        mediaFlag = true;
        unknownImage = "";
        Logger2.e("BasePlayView", "showDefCover");

        // The target view follows coverMode in the same way as in loadCover. With no mode set,
        // only the background image is changed.
        final ImageView coverView;
        if (coverMode == 0) {
            coverView = circleImage;
        } else if (coverMode == 1 || coverMode == 2) {
            coverView = ihrImage;
        } else {
            coverView = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.setImageResource(getDefaultCoverRes());
                }
                // The background gets the launch image even when there is no cover view to reset.
                int defaultResourceId = getLaunchImageRes();
                ImageLoader.loadResource(shadowImage, getActivity(), defaultResourceId);
            }
        });
        updateCachedBitmap(null);
    }

    /**
     * Banner mode (1): the cover shows in ihrImage with both background layers visible, and the
     * circle views are hidden.
     */
    private void showIhrCover() {

        coverMode = 1;

        shadowImage.setVisibility(View.VISIBLE);
        shadowPercentImage.setVisibility(View.VISIBLE);
        rotateCover.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.VISIBLE);
    }

    /**
     * Full-screen mode (2): the same views as banner mode, but with both background layers hidden.
     */
    private void showIhrCoverOnly() {
        coverMode = 2;

        shadowImage.setVisibility(View.GONE);
        shadowPercentImage.setVisibility(View.GONE);
        rotateCover.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.VISIBLE);
    }

    private void setSubSourceState(int state) {
    }

    /**
     * Sets the cover mode before updateCover runs, because loadCover and showDefaultCover pick
     * their target view from coverMode. isSpotifyMedium gives mode 2 and everything else gives
     * mode 1. muzo2NewStyle then forces mode 1 again, overriding the Spotify case, and shows the
     * percent overlay only when some metadata is present.
     */
    private void updateCoverMode(DeviceInfoExt ext) {
        if (isSpotifyMedium()) {
            showIhrCoverOnly();
        } else {
            if (ext != null && "Deezer".equals(ext.getDlnaTrackSource())) {
                showIhrCover();
            } else {
                showIhrCover();
            }
        }

        if (isSpotifyMedium()) {
            shadowImage.setVisibility(View.GONE);
            shadowPercentImage.setVisibility(View.GONE);
        }

        // MUZO2-新的封面模式
        if (AppConfig.muzo2NewStyle) {
            showIhrCover();
            if (TextUtils.isEmpty(ext.albumInfo.title) && TextUtils.isEmpty(ext.albumInfo.artist)
                    && TextUtils.isEmpty(ext.albumInfo.album)) {
                shadowPercentImage.setVisibility(View.GONE);
            } else {
                shadowPercentImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing unknownImage first lets the next cover request load even if the URL has not
     * changed.
     */
    private void stopPlayback() {
        unknownImage = "";
        final DeviceItem device = getCurrentDevice();
        if (device == null)
            return;

        final DeviceInfoExt devInfo = device.devInfoExt;
        if (devInfo == null)
            return;

        String stat = devInfo.getDlnaPlayStatus();

        final DeviceService dev;

        // A stop is sent only when the device is not already stopped. Without a device provider
        // the method returns before touching local state.
        if (!stat.equals("STOPPED")) {
            dev = WAApplication.instance.getCurrentDeviceProvider();
            if (dev == null)
                return;
            dev.stopPlayback();
            stat = "STOPPED";
        }
        // The local status is written before rendering, so the screen shows STOPPED at once. The
        // throttle then holds it for 2 s, after which the posted runnable shows whatever status
        // the device info holds by then.
        devInfo.setDlnaPlayStatusByLocal(stat);
        lastStatusTime = 0;
        statusThrottled = true;
        updatePlayStatus(devInfo);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusThrottled = false;
                updatePlayStatus(devInfo);
            }
        }, 2000);
    }

    /**
     * Handles only VISIBLE and INVISIBLE, so a box that is GONE stays GONE. Opening schedules
     * hideVolumeRunnable after 5000 ms, and pending hides are removed first so repeated taps do
     * not stack them.
     */
    private void toggleVolumeBox() {
        if (AppConfig.muzo2Style)
            return;
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.INVISIBLE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        } else if (volumeBox.getVisibility() == View.INVISIBLE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Cancels the pending auto-hide as well. The receiver, taps on the content area and
     * setUserVisibleHint all call it.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.INVISIBLE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    /**
     * Radio-network sources. Branches are tested in order and the first match wins, so a source
     * containing both "Douban" and "TuneIn" is handled as Douban. "RadioNet" must match the whole
     * string, ignoring case. A source matching no branch keeps the favorite state set earlier.
     */
    private void enableControlsForRadio(final DeviceInfoExt ext) {
        if (ext == null)
            return;

        String src = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(src))
            return;

        if (src.contains("Douban")) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (src.contains("Pandora")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (src.contains("TuneIn")) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (src.contains("bralaVio")) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (src.contains("jalsaLin")) {
            this.setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (src.equalsIgnoreCase("RadioNet")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (src.contains("Qingtingfm")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (SourceTypeUtils.isSeekableRadio(src)) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Ximalaya")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, false});

        }
    }

    /**
     * Station-network sources, with the same matching rules. Only the Douban and TuneIn branches
     * leave favorite enabled.
     */
    private void enableControlsForStation(DeviceInfoExt ext) {
        if (ext == null)
            return;

        String src = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(src))
            return;

        if (src.contains("Douban")) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (src.contains("Pandora")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (src.contains("jalsaLin")) {
            this.setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (src.contains("TuneIn")) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (src.contains("Qingtingfm")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        }

        else if (src.contains("Rhapsody") || src.contains("AldiLife")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (src.contains("Veltabex")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Deezer")) {
            this.setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        }
    }

    /**
     * Song-list network sources. Unlike the radio and station methods, this one ends in an else,
     * so every source gets an explicit favorite state: six branches enable it, and the rest,
     * including the final else, disable it.
     */
    private void enableControlsForSonglist(DeviceInfoExt ext) {
        if (ext == null)
            return;

        String src = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(src))
            return;

        if (SourceTypeUtils.isTuneIn(src)) {
            this.setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (SourceTypeUtils.isFavoritesSource(src)) {
            this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (SourceTypeUtils.isFullControlSource(src)) {
            this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (src.contains("Ximalaya")) {
            this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        }

        else if (src.contains("Qingtingfm")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Tidal")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("_RemoteLocal")) {
            this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (src.contains("Rhapsody") || src.contains("AldiLife")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Veltabex")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Deezer")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (src.contains("Prime")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            String metadata = ext.getDlnaTrackMetaData();
            String tagString = "<upnp:ratingURI>";
            try {
                // Takes the text between the first opening ratingURI tag and the last closing one.
                // A missing closing tag gives an end index of -1, so substring throws. That error,
                // or one from null metadata, is caught below, and the flags already set are kept.
                String ratingUri = metadata.substring(metadata.indexOf(tagString) + tagString.length(),
                        metadata.lastIndexOf("</upnp:ratingURI>"));
                // The text counts as a link if either the platform's web URL pattern or URLUtil
                // accepts it.
                if (Patterns.WEB_URL.matcher(ratingUri).matches() || URLUtil.isValidUrl(ratingUri)) {
                    this.setControlsEnabled(new boolean[]{false, true, false, true, true, true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (src.contains("UPnPServer")) {
            this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        }
    }

    // 目前只有第一个值（收藏按钮）生效
    private void setControlsEnabled(boolean[] arrs) {
        if (arrs == null)
            return;
        if (arrs.length == 0)
            return;

        int i = 0;
        for (boolean b : arrs) {
            if (i == 0) {
                favoriteButton.setEnabled(arrs[0]);
            }
            i++;
        }
    }

    /**
     * Toggles playback from the locally known status: STOPPED and PAUSED_PLAYBACK send play, and
     * PLAYING sends pause. Any other status sends nothing but still re-renders. The same 2 s
     * throttle as in stopPlayback keeps the assumed status on screen until the device catches up.
     */
    private void togglePlayPause() {
        final DeviceItem device = getCurrentDevice();
        if (device == null)
            return;

        final DeviceInfoExt devInfo = device.devInfoExt;
        if (devInfo == null)
            return;

        devInfo.mPausePlayDelayedTimer.updateStartTime();

        String stat = devInfo.getDlnaPlayStatus();
        String source = devInfo.getDlnaTrackSource();
        final DeviceService dev;

        if (stat.equals("STOPPED")) {
            dev = WAApplication.instance.getCurrentDeviceProvider();
            if (dev == null)
                return;
            dev.play();
            stat = "PLAYING";
        } else if (stat.equals("PLAYING")) {
            dev = WAApplication.instance.getCurrentDeviceProvider();
            if (dev == null)
                return;
            dev.pause();
            stat = "PAUSED_PLAYBACK";
        } else if (stat.equals("PAUSED_PLAYBACK")) {
            dev = WAApplication.instance.getCurrentDeviceProvider();
            if (dev == null)
                return;
            dev.play();
            // For the "Prime" source the status stays PAUSED_PLAYBACK after play is sent, so the
            // button changes only when the device reports PLAYING.
            if (!source.equals("Prime")) {
                stat = "PLAYING";
            }
        }
        devInfo.setDlnaPlayStatusByLocal(stat);
        lastStatusTime = 0;
        statusThrottled = true;
        updatePlayStatus(devInfo);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusThrottled = false;
                updatePlayStatus(devInfo);
            }
        }, 2000);
    }

    /**
     * Sets skin backgrounds on the back and collapse buttons and the artist colour. In updateTheme
     * it runs before updateBackButton and updateCollapseButton, which replace these backgrounds
     * whenever their tinted drawable is non-null.
     */
    private void applyDefaultButtonStyle() {
        backButton.setText("");
        Drawable bkgrndDrawable = ResourceUtils.getSkinDrawable(WAApplication.instance, 0, "audioplay_playhome_024_default");
        backButton.setBackgroundDrawable(bkgrndDrawable);
        Drawable bkgrndDrawable1 = ResourceUtils.getSkinDrawable(WAApplication.instance, 0, "audioplay_playhome_025_default");
        collapseButton.setBackgroundDrawable(bkgrndDrawable1);
        singerName.setTextColor(resources.getColor(R.color.percent_40_white));
    }

    /**
     * Tints the back arrow with the primary and subtext colours, or with accent and highlight when
     * accentButtonTint is set. A null tint list leaves the drawable untinted but still applies it.
     */
    private void updateBackButton() {
        if (backButton != null) {
            backButton.setText("");
            Drawable drawable = resources.getDrawable(R.drawable.play_home_back_select);
            drawable = ResourceUtils.wrapDrawable(drawable);
            int startColor = ThemeColors.primaryTextColor;
            int endColor = ThemeColors.subtextColor;

            if (AppConfig.accentButtonTint) {
                startColor = ThemeColors.accentColor;
                endColor = ThemeColors.highlightColor;
            }

            ColorStateList tintList = ResourceUtils.createColorStateList(startColor, endColor);

            if (tintList != null) {
                drawable = ResourceUtils.tintDrawable(drawable, tintList);
            }

            setBackButtonDrawable(drawable);
        }
    }

    private void setBackButtonDrawable(Drawable dr) {
        if (dr == null) {
            return;
        }

        if (backButton == null) {
            return;
        }

        backButton.setBackground(dr);
    }

    /**
     * Builds a three-layer progress drawable: background, secondary progress, and a ScaleDrawable
     * for progress. The SeekBar sets that layer's level from the progress value, so only the left
     * part is filled. muzo2Style uses translucent tracks and a white fill under muzo2NewStyle. The
     * disabled colour is applied last, so it wins when the bar is disabled.
     */
    private void initVolumeBar() {
        if (volumeSeekBar == null) {
            return;
        }
        ColorDrawable cdClear = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable cdGray = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable cdOrig = new ColorDrawable(ThemeColors.progressColor);
        ScaleDrawable cdOrigScale = new ScaleDrawable(cdOrig, Gravity.LEFT, 1f, -1);

        // MUZO2-NEW 新的样式
        boolean enabled = volumeSeekBar.isEnabled();
        if (AppConfig.muzo2Style) {
            if (AppConfig.muzo2NewStyle) {
                cdOrig = new ColorDrawable(Color.WHITE);
                cdOrigScale = new ScaleDrawable(cdOrig, Gravity.LEFT, 1f, -1);
            }
            if(!enabled) {
                cdOrig = new ColorDrawable(ThemeColors.disabledColor);
                cdOrigScale = new ScaleDrawable(cdOrig, Gravity.LEFT, 1f, -1);
            }

            cdClear = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            cdGray = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }

        Drawable[] arrayDrawableVolumeBar;
        LayerDrawable layerVolumeBar;
        arrayDrawableVolumeBar = new Drawable[3];
        arrayDrawableVolumeBar[0] = cdClear;
        arrayDrawableVolumeBar[1] = cdGray;
        arrayDrawableVolumeBar[2] = cdOrigScale;
        layerVolumeBar = new LayerDrawable(arrayDrawableVolumeBar);

        layerVolumeBar.setId(0, android.R.id.background);
        layerVolumeBar.setId(1, android.R.id.secondaryProgress);
        layerVolumeBar.setId(2, android.R.id.progress);
        // The old drawable's bounds are carried over so the new one draws at the same size before
        // the next layout.
        Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();

        volumeSeekBar.setProgressDrawable(layerVolumeBar);
        volumeSeekBar.getProgressDrawable().setBounds(bounds);

    }

    private void setVolumeIcon(int rsid) {
        setTintedIcon(rsid, volumeBarIcon);
    }

    private void setMoreIcon(int rsid) {
        setTintedIcon(rsid, moreButton);
    }


    /**
     * Sets text colours from ThemeColors, and in muzo2Style lowers song and artist opacity to 0.8
     * and 0.5. It then refreshes the mute and more icons so their tint matches.
     */
    private void updateNormalTheme() {

        if (songName != null) {
            songName.setTextColor(ThemeColors.primaryTextColor);

            if (AppConfig.muzo2Style) {
                songName.setAlpha(0.8f);
            }
        }

        if (singerName != null) {
            singerName.setTextColor(ThemeColors.subtextColor);

            if (AppConfig.muzo2Style) {
                singerName.setAlpha(0.5f);
            }
        }

        if (titleText != null) {
            titleText.setTextColor(ThemeColors.primaryTextColor);
        }

        updateMuteIcon();
        updateMoreButtonIcon();
    }

    // MUZO2-NEW
    private void updateMuteIcon() {
        // Shows the mute icon when desired mute is "1". If that resource is missing, getDrawableId
        // returns -1: the default icon is set first, and the following call with -1 is ignored by
        // setTintedIcon, so the default stays.
        if (getDeviceInfoExt() != null && "1".equals(getDeviceInfoExt().getDlnaDesireMute())) {
            int id = ResourceIds.getDrawableId("icon_mute_channel_vol2");
            if (id == -1) {
                setVolumeIcon(R.drawable.icon_channel_vol2);
            }
            setVolumeIcon(id);
        } else {
            setVolumeIcon(R.drawable.icon_channel_vol2);
        }
    }

    private void updateTheme() {
        // Order matters: applyDefaultButtonStyle sets skin backgrounds that the next two calls
        // replace with tinted drawables when they are available.
        updateNormalTheme();
        applyDefaultButtonStyle();
        updateBackButton();
        updateCollapseButton();
        if (itemView != null) {
            itemView.setBackground(ResourceUtils.getTintedDrawable("bg_light_item", ThemeColors.primaryTextColor));
            itemView.setTextColor(Color.BLACK);
        }
    }


    /**
     * Uses the same tinting as the back button, with a separate collapse drawable for muzo2Style.
     */
    private void updateCollapseButton() {
        if (collapseButton != null) {
            int resId = R.drawable.select_playcontroll_view_collapse;
            if (AppConfig.muzo2Style) {
                resId = R.drawable.select_playcontroll_view_collapse_muzo2;
            }
            Drawable drawable = resources.getDrawable(resId);
            drawable = ResourceUtils.wrapDrawable(drawable);
            final int startColor = ThemeColors.primaryTextColor;
            final int endColor = ThemeColors.subtextColor;
            if (AppConfig.accentButtonTint) {
                ColorStateList tintList = ResourceUtils.createColorStateList(ThemeColors.accentColor, ThemeColors.highlightColor);
                if (tintList != null) {
                    drawable = ResourceUtils.tintDrawable(drawable, tintList);
                }
            } else {
                ColorStateList tintList = ResourceUtils.createColorStateList(startColor, endColor);

                if (tintList != null) {

                    drawable = ResourceUtils.tintDrawable(drawable, tintList);

                }
            }

            setCollapseDrawable(drawable);

        }

    }

    private void setCollapseDrawable(Drawable dr) {
        if (dr == null) {
            return;
        }

        if (collapseButton == null) {
            return;
        }

        collapseButton.setBackground(dr);
    }

    private void showAudioOutputDialog(AbstractDialogStub stub) {
        throw null;
    }

    /**
     * Flips desired mute between "1" and "0" and sends the new value. The local value is written
     * even when no server provider is available, so later reads reflect the request rather than a
     * confirmed state. Does nothing unless AppConfig.muteEnabled is set.
     */
    private void toggleMute() {
        final DeviceItem device = getCurrentDevice();
        if (device == null)
            return;

        final DeviceInfoExt devInfo = device.devInfoExt;

        if (!AppConfig.muteEnabled)
            return;

        String desireMute = devInfo.getDlnaDesireMute();
        boolean isMuted = "1".equals(desireMute);
        final String muteMode = isMuted ? "0" : "1";
        boolean muteValue = !isMuted;

        DeviceService dev = WAApplication.instance.getServerProvider();
        if (dev != null) {
            dev.setMute(muteValue);
        }
        devInfo.setDlnaDesireMute(muteMode);

    }

    /**
     * Handles a tap on the favorite button and needs a title or a play URI. The play URI is
     * written into the device's albumInfo, which is the object passed to the DAO. Favorites-queue
     * sources are added only when allowed, Douban toggles its like flag, TuneIn goes to the
     * station list, and all other sources go to the general favorites. Both add paths ask to
     * remove an item that already exists.
     */
    private void toggleFavorite() {
        final DeviceItem device = getCurrentDevice();
        if (device == null)
            return;

        final DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null)
            return;

        final String playUri = deviceInfoExt.getDlnaTrackURI();
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(playUri))
            return;

        final String trackSource = deviceInfoExt.getDlnaTrackSource();
        AlbumInfo albumInfo;

        if (SourceTypeUtils.isFavoritesSource(trackSource)) {
            albumInfo = deviceInfoExt.albumInfo;
            albumInfo.playUri = playUri;
        } else if (SourceTypeUtils.isDouban(trackSource)) {
            albumInfo = deviceInfoExt.albumInfo;
            albumInfo.playUri = playUri;
        } else if (SourceTypeUtils.isTuneIn(trackSource)) {
            albumInfo = deviceInfoExt.albumInfo;
            albumInfo.playUri = playUri;
        } else {
            albumInfo = deviceInfoExt.albumInfo;
            albumInfo.playUri = playUri;
        }

        if (SourceTypeUtils.isFavoritesSource(trackSource)) {
            boolean isTrackSupportFav = SourceTypeUtils.canAddToFavorites(trackSource);
            if (isTrackSupportFav) {
                addToFavorites(trackSource, albumInfo);
            } else {
                WAApplication.instance.showDialogTip(getActivity(),
                        true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else if (SourceTypeUtils.isDouban(trackSource)) {
            AlbumInfo currentInfo = deviceInfoExt.albumInfo;
            // The Douban like state is kept on the DoubanAlbumInfo subtype, so other album info
            // types are ignored. The flag is acted on only while favoriteButton is enabled, and
            // values other than "0" or "1" do nothing.
            if (!(currentInfo instanceof DoubanAlbumInfo))
                return;

            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) currentInfo;
            String songlike = doubanAlbumInfo.Songlike;
            if (favoriteButton.isEnabled()) {
                if (songlike.trim().equals("1")) {
                    confirmRemoveFavorite(trackSource, doubanAlbumInfo, 0);
                } else if (songlike.trim().equals("0")) {
                    likeDoubanSong(doubanAlbumInfo);
                }
            }
        } else if (SourceTypeUtils.isTuneIn(trackSource)) {
            albumInfo.sourceType = "TuneIn";
            addToTuneIn(trackSource, albumInfo);
        } else {
            addToFavorites(trackSource, albumInfo);
        }
    }

    /**
     * Toggles membership: a new item is added and the icon filled on success, and an item that
     * already exists goes through the removal confirmation.
     */
    private void addToFavorites(String trackSource, AlbumInfo albumInfo) {
        if (!favoriteAction.existsFavorite(albumInfo)) {
            if (favoriteAction.addFavorite(albumInfo)) {
                WAApplication.instance.showDialogTip(getActivity(),
                        true, ResourceUtils.getString("playview_collect_success"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.instance.showDialogTip(getActivity(),
                        true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemoveFavorite(trackSource, albumInfo, 0);
        }
    }

    /**
     * The same toggle as addToFavorites, against the TuneIn station list, with a station-specific
     * success tip.
     */
    private void addToTuneIn(String trackSource, AlbumInfo albumInfo) {
        if (!favoriteAction.existsTuneInStation(albumInfo)) {
            if (favoriteAction.addTuneInStation(albumInfo)) {
                WAApplication.instance.showDialogTip(getActivity(),
                        true, ResourceUtils.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.instance.showDialogTip(getActivity(),
                        true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemoveFavorite(trackSource, albumInfo, 0);
        }
    }

    /**
     * Sends a like request for the song id and shows a loading view until a callback arrives. On
     * success, removeCallbacksAndMessages(null) clears every pending handler task, including a
     * delayed status render or a volume auto-hide, before the icon update is posted.
     */
    private void likeDoubanSong(final DoubanAlbumInfo albumInfo) {
        DoubanActionInvoker invoker = new DoubanActionInvoker();
        showLoadingView();
        invoker.submitRequest(albumInfo.SongID, "like_song",
                new DoubanActionInvoker.InvokeCallback() {

                    @Override
                    public void onSuccess() {
                        if (getActivity() == null)
                            return;

                        dismissLoadingView();
                        if (handler != null)
                            handler.removeCallbacksAndMessages(null);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateFavoriteIcon(1);
                                    WAApplication.instance.showDialogTip(getActivity(), true,
                                            ResourceUtils.getString("playview_collect_success"));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable err) {
                        if (getActivity() == null)
                            return;
                        dismissLoadingView();
                        if (handler != null)
                            handler.removeCallbacksAndMessages(null);
                        // A failed like resets the icon to unliked (0) and shows the cannot-add
                        // tip.
                        updateFavoriteIcon(0);
                        WAApplication.instance.showDialogTip(getActivity(), true,
                                ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
    }

    /**
     * Mirrors likeDoubanSong: success shows the unliked icon, and failure puts back the liked icon
     * (1).
     */
    private void unlikeDoubanSong(final DoubanAlbumInfo albumInfo) {
        DoubanActionInvoker invoker = new DoubanActionInvoker();
        showLoadingView();
        invoker.submitRequest(albumInfo.SongID, "unlike_song",
                new DoubanActionInvoker.InvokeCallback() {

                    @Override
                    public void onSuccess() {
                        if (getActivity() == null)
                            return;
                        dismissLoadingView();
                        if (handler != null)
                            handler.removeCallbacksAndMessages(null);
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    updateFavoriteIcon(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (getActivity() == null)
                            return;
                        dismissLoadingView();
                        if (handler != null)
                            handler.removeCallbacksAndMessages(null);
                        updateFavoriteIcon(1);
                        WAApplication.instance.showDialogTip(getActivity(), true,
                                ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });

    }

    /**
     * Routes a confirmed removal by source. The Douban cast holds because this is reached for
     * Douban only from toggleFavorite's DoubanAlbumInfo path.
     */
    private void removeFavorite(String trackSource, AlbumInfo albumInfo, long istuneinRadio) {
        if (SourceTypeUtils.isFavoritesSource(trackSource)) {
            removeFromFavorites(albumInfo);
        } else if (SourceTypeUtils.isDouban(trackSource)) {
            unlikeDoubanSong((DoubanAlbumInfo) albumInfo);
        } else if (SourceTypeUtils.isTuneIn(trackSource)) {
            removeFromTuneIn(albumInfo);
        } else {
            removeFromFavorites(albumInfo);
        }
    }

    /**
     * Asks before removing, naming the station for TuneIn. Cancel also dismisses the loading view,
     * and confirm closes the dialog before removing.
     */
    private void confirmRemoveFavorite(String trackSource, final AlbumInfo albumInfo, long istuneinRadio) {
        final EnterNameDialog enterNameDialog = new EnterNameDialog(getContext());
        if (SourceTypeUtils.isTuneIn(trackSource)) {
            enterNameDialog.setAliasText(ResourceUtils.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
        } else {
            enterNameDialog.setAliasText(ResourceUtils.getString("playview_Remove_from_the_list_"));
        }
        enterNameDialog.setAliasTextColor(AppContext.resources.getColor(R.color.black));
        enterNameDialog.setButtonTexts(ResourceUtils.getString("playview_Cancel"), ResourceUtils.getString("devicelist_Confirm"));
        enterNameDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
            @Override
            public void onCancel(Dialog dialog) {
                enterNameDialog.dismiss();
                dismissLoadingView();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                enterNameDialog.dismiss();
                removeFavorite(trackSource, albumInfo, istuneinRadio);
            }
        });
        enterNameDialog.show();
    }

    private void removeFromFavorites(AlbumInfo albumInfo) {
        favoriteAction.deleteFavorite(albumInfo);
        updateFavoriteIcon(0);
    }

    private void removeFromTuneIn(AlbumInfo albumInfo) {
        favoriteAction.deleteTuneInStation(albumInfo);
        updateFavoriteIcon(0);
    }

    /**
     * State codes: 0 is the outline, 1 is filled, and -1 is the outline in the disabled colour.
     * The -1 case uses the muzo2 outline in every style, and any other value changes nothing.
     */
    public void updateFavoriteIcon(int state) {
        int selectId = R.drawable.icon_favorite_p;
        int defaultId = R.drawable.icon_favorite_f;
        if (AppConfig.muzo2Style) {
            selectId = R.drawable.icon_favorite_p_muzo2;
            defaultId = R.drawable.icon_favorite_f_muzo2;
        }
        switch (state) {
            case 0:
                setFavoriteDrawable(defaultId, 0);
                break;
            case 1:
                setFavoriteDrawable(selectId, 1);
                break;
            case -1:
                setFavoriteDrawable(R.drawable.icon_favorite_f_muzo2, -1);
                break;
        }
    }

    private void setFavoriteDrawable(int rsId, int fromState) {
        if (rsId <= 0)
            return;
        setFavoriteImage(rsId, fromState);
    }

    /**
     * The tint follows fromState: -1 gets the disabled colour, 0 the primary text colour, and 1
     * keeps the drawable's own colours.
     */
    private void setFavoriteImage(int rsId, int fromState) {
        if (rsId <= 0) {
            return;
        }

        Drawable d = resources.getDrawable(rsId);
        if (d == null) {
            return;
        }

        d = ResourceUtils.wrapDrawable(d);
        if (d == null) {
            return;
        }
        int color = -1;

        if (fromState == -1) {
            color = ThemeColors.disabledColor;
        } else if (fromState == 0) {
            color = ThemeColors.primaryTextColor;
        }
        if(color != -1){
            d = ResourceUtils.applyColor(WAApplication.instance, d, color);
        }
        if (d != null) {
            favoriteButton.setImageDrawable(d);
        }
    }

    /**
     * Derives the icon from current data instead of toggling: for Douban from Songlike, otherwise
     * from a DAO lookup in the TuneIn stations or the general favorites. In both of those paths a
     * disabled button shows the -1 icon. Sources containing "Prime" leave the icon unchanged.
     */
    private void updateFavoriteState(DeviceInfoExt ext) {
        final String trackSource = ext.getDlnaTrackSource();

        if (trackSource.contains("Prime")) {
            setSubSourceState(0);
        } else if (SourceTypeUtils.isDouban(trackSource)) {
            AlbumInfo albumInfo = ext.albumInfo;
            if (!(albumInfo instanceof DoubanAlbumInfo)) {
                return;
            }

            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) albumInfo;
            if (favoriteButton.isEnabled()) {
                String songlike = doubanAlbumInfo.Songlike;
                if (songlike.trim().equals("1")) {
                    updateFavoriteIcon(1);
                } else if (songlike.trim().equals("0")) {
                    updateFavoriteIcon(0);
                }
            } else {
                updateFavoriteIcon(-1);
            }
        } else {
            final String playUri = ext.getDlnaTrackURI();
            AlbumInfo albumInfo = ext.albumInfo;
            // The play URI is set before the lookup, matching what toggleFavorite stores.
            albumInfo.playUri = playUri;

            final boolean isFavorite;
            if (SourceTypeUtils.isTuneIn(trackSource)) {
                isFavorite = favoriteAction.existsTuneInStation(albumInfo);
            } else {
                isFavorite = favoriteAction.existsFavorite(albumInfo);
            }
            if (favoriteButton.isEnabled()) {
                if (isFavorite) {
                    updateFavoriteIcon(1);
                } else {
                    updateFavoriteIcon(0);
                }
            } else {
                updateFavoriteIcon(-1);
            }

        }
    }

    /**
     * Applies only under muzo2NewStyle. It tints the operate-more icon with the disabled colour if
     * the button is disabled now, so updateUIAll calls it last, after updateSongInfo has set that
     * state.
     */
    private void updateMoreButtonIcon() {

        if (AppConfig.muzo2NewStyle) {
            if (operateMoreButton != null) {
                Drawable bg = AppContext.resources.getDrawable(
                        R.drawable.plyctrl_more_btn_muzo2_new);

                int startColor = ThemeColors.accentColor;
                int endColor = ThemeColors.highlightColor;

                ColorStateList colorStateList = ResourceUtils.createColorStateList(
                        operateMoreButton.isEnabled() ? startColor : ThemeColors.disabledColor,
                        endColor);

                if (colorStateList != null) {
                    bg = ResourceUtils.tintDrawable(bg, colorStateList);
                }

                operateMoreButton.setImageDrawable(bg);
            }
        }

    }

    /**
     * In muzo2Style, if the device has related devices, the bar shows the group volume instead of
     * this device's volume. A missing DeviceProperty leaves the bar unchanged. Otherwise the
     * device's current volume is shown.
     */
    private void updateVolumeProgress(DeviceInfoExt ext) {
        if (volumeSeekBar != null) {
            if (AppConfig.muzo2Style) {
                DeviceProperty property = getDeviceProperty();
                if (property == null) {
                    return;
                }
                List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(property.uuid);
                if (slaves != null && slaves.size() > 0) {
                    int volume = getCurrentGroupVolume();
                    volumeSeekBar.setProgress(volume);
                    return;
                }
            }
            volumeSeekBar.setProgress(ext.getDlnaCurrentVolume());

        }
    }

    /**
     * Full refresh from the current device info. It runs on resume, on most broadcasts and
     * Observable notifications, and 200 ms after the page becomes visible.
     */
    private void updateUIAll() {
        if (getActivity() == null)
            return;

        final DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            Logger2.e("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt == null");
            return;
        }
        Logger2.e("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt.isZentaliaRadioPlay()="+deviceInfoExt.isZentaliaRadioPlay());
        // This fragment handles only ZentaLia radio playback. For any other playback it hands over
        // to the general play control and skips every update below.
        if(!deviceInfoExt.isZentaliaRadioPlay()){
            Logger2.e("BasePlayView", currentClassName + " updateUIAll --- is't Zentalia Radio");
            FragMenuContentCT.showPlayControl(getActivity(),deviceInfoExt);
            return;
        }

        // Asks the header and bottom bars to refresh the alias on every full refresh.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        // Order matters. Controls are enabled by medium before updatePlayStatus and the favorite
        // update, because STOPPED disables favoriteButton and the favorite icon reads its enabled
        // state. The cover mode is set before updateCover, because loading picks its target view
        // from coverMode.
        updateTitle();
        updateSongInfo(deviceInfoExt, "onResume");
        updateVolumeProgress(deviceInfoExt);
        updateButtonsByMedium(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updateHiResBadge(deviceInfoExt);
        updatePlayStatus(deviceInfoExt);
        updateCoverMode(deviceInfoExt);
        updateCover(deviceInfoExt);
        updateFavoriteFromExt(deviceInfoExt);

        // The volume control check runs only when a current device is set and
        // AppConfig.volumeControlCheck is on. DeviceUuidEvent triggers the same call.
        if (WAApplication.instance.currentDevice != null && AppConfig.volumeControlCheck) {
            updateVolumeControls(volumeSeekBar, volumeBarIcon);
        }

        updateMoreButtonIcon();
    }

    /**
     * Shows the hi-res badge only for the exact "Deezer" source with a DeezerAlbumInfo of quality
     * 4. Every other case hides it.
     */
    private void updateHiResBadge(DeviceInfoExt ext) {
        if (subSourceIcon == null || ext == null)
            return;

        final String trackSource = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(trackSource)) {
            subSourceIcon.setVisibility(View.GONE);
            return;
        }

        if (trackSource.equals("Deezer")) {
            AlbumInfo albumInfo = ext.albumInfo;
            if (albumInfo instanceof DeezerAlbumInfo) {
                if (((DeezerAlbumInfo) albumInfo).quality == 4) {
                    subSourceIcon.setVisibility(View.VISIBLE);
                } else {
                    subSourceIcon.setVisibility(View.GONE);
                }
            } else {
                subSourceIcon.setVisibility(View.GONE);
            }
        } else {
            subSourceIcon.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        if (titleText == null)
            return;
        final View header = rootView.findViewById(R.id.play_view_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();

        if (AppConfig.headerMarginEnabled) {
            lp.topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
        }

        // In global-page mode with a menu bar, the title text is replaced by a skin icon, and the
        // title and header wrap their content. The method returns before the device name is used.
        if (AppConfig.globalPageEnabled && this.supportsMenuBar()) {
            titleText.setText("");
            Drawable rc = ResourceUtils.getSkinDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");

            if (rc != null) {

                titleText.setBackground(rc);
            }
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            lp1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleText.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) header.getLayoutParams();
            lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(lp2);

            return;
        }

        final DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            titleText.setText("");
            return;
        }

        // The name falls back to the SSID name, then to an empty string.
        String title = deviceItem.Name;
        if(TextUtils.isEmpty(title)) {
            title = deviceItem.ssidName;
            if (StringUtils.isBlank(title)) {
                title = "";
            }
        }

        // muzo2NewStyle adds a device icon and a group count. A device named Kitchen with two
        // related devices shows "Kitchen  +2" with the group icon. A single device shows only its
        // name with the single-device icon.
        if (AppConfig.muzo2NewStyle) {
            Drawable icon = ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new_single");
            List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.uuid);
            String moreString = "";
            if (list != null && list.size() > 0) {
                icon = ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new");
                moreString = "  +" + list.size();
            }
            // 设置Drawable的固有大小
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleText.setText(title + moreString);
            titleText.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            titleText.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action strings must match the senders exactly, including the trailing or doubled
        // spaces several of them contain.
        if (!receiverRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("play medium update ");
            iFilter.addAction("volume update ");
            iFilter.addAction("album info update ");
            iFilter.addAction("album cover update ");
            iFilter.addAction("tracksource update ");
            iFilter.addAction("total time update ");
            iFilter.addAction("tick time update ");
            iFilter.addAction("play status update");
            iFilter.addAction("play mode update ");
            iFilter.addAction("alias   update");
            iFilter.addAction("all status   update");
            iFilter.addAction("mute update ");
            iFilter.addAction("play controller volume bar hide");
            iFilter.addAction("volume button open and update infos");
            iFilter.addAction("alexa pandora skip limit");
            // Apps targeting Android 14 or later must say whether a runtime receiver is exported.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(playReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(playReceiver, iFilter);
            }
            receiverRegistered = true;
        }

        // The throttle is cleared so the refresh below is not held back by an earlier local
        // action.
        lastStatusTime = 0;
        statusThrottled = false;
        updateUIAll();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver listens only while resumed. Broadcasts sent while paused are missed, and
        // onResume's full refresh catches up.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(playReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Bound to the Looper of the thread that creates the fragment. handleMessage adds nothing, and
     * the code uses only post and postDelayed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            // All broadcasts are ignored while FragMenuContentCT.panelOpenPending is set.
            if (FragMenuContentCT.panelOpenPending)
                return;

            // Skip-limit hints apply only when the uuid extra matches the current device. The hint
            // is parsed as JSON to read its type. WEBVTT hints are dropped, and anything else,
            // including text that fails to parse, is shown raw as a tip. The method then falls
            // through to the full refresh below.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem device = WAApplication.instance.currentDevice;

                String pickUp = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");

                if (uuid != null && device != null
                        && uuid.equals(device.uuid)) {
                    if (!TextUtils.isEmpty(pickUp)) {
                        String mCueFileType = "";
                        try {
                            JSONObject jsonObject = new JSONObject(pickUp);
                            if (jsonObject.has("type")) {
                                mCueFileType = jsonObject.getString("type");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("WEBVTT".equals(mCueFileType.toUpperCase())) {
                            //不处理webvtt消息

                        } else {
                            WAApplication.instance.showDialogTip(getActivity(), true, pickUp);
                        }
                    }
                }
            } else {
                // These three actions are handled here and return before the device info lookup.
                if (action.equals("play controller volume bar hide")) {
                    hideVolumeBox();
                    return;
                }

                if (action.equals("volume button open and update infos")) {
                    return;
                }

                if (action.equals("mute update ")) {
                    updateMuteIcon();
                    return;
                }
            }

            final DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null)
                return;

            // A volume change only moves the bar. Every other action, including the skip-limit
            // hint, triggers a full updateUIAll.
            if (action.equals("volume update ")) {
                updateVolumeProgress(deviceInfoExt);
            } else {
                updateUIAll();
            }
        }
    };

    private void updateFavoriteFromExt(DeviceInfoExt ext) {
        if (ext == null)
            return;
        updateFavoriteState(ext);
    }

    /**
     * The Tidal quality label appears only on Tidal-2 devices playing a source that contains
     * "Tidal". Quality 0 to 3 maps to the normal, high, hifi and master strings, and other values
     * keep the previous text.
     */
    private void updateQualityText(DeviceInfoExt ext) {
        if (!TextUtils.isEmpty(ext.getDlnaTrackSource()) && ext.getDlnaTrackSource().contains("Tidal")) {
            setSubSourceState(0);
        }

        if (musicQualityText == null)
            return;

        DeviceProperty deviceProperty = getDeviceProperty();
        if (deviceProperty != null && TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false) && ext.getDlnaTrackSource().contains("Tidal")) {
            subSourceIcon.setVisibility(View.GONE);
            musicQualityText.setVisibility(View.VISIBLE);
            int quality = ext.albumInfo.quality;
            switch (quality) {
                case 0: {
                    String s = AppContext.getString(R.string.new_tidal_NORMAL);
                    musicQualityText.setText(s);
                    break;
                }
                case 1: {
                    String s = AppContext.getString(R.string.new_tidal_HIGH);
                    musicQualityText.setText(s);
                    break;
                }
                case 2: {
                    String s = AppContext.getString(R.string.new_tidal_HIFI);
                    musicQualityText.setText(s);
                    break;
                }
                case 3: {
                    String s = AppContext.getString(R.string.new_tidal_MASTER);
                    musicQualityText.setText(s);
                    break;
                }
            }
        } else {
            musicQualityText.setVisibility(View.GONE);
        }
    }


    private void setSourceIcon(int rsid) {
        if (rsid <= 0)
            return;

        if (sourceIcon == null)
            return;

        Drawable img = resources.getDrawable(rsid);
        if (img == null) {
            return;
        }

        img = ResourceUtils.wrapDrawable(img);
        if (img == null) {
            return;
        }
        // The large "Deezer" logo is centre-cropped. Other icons are scaled to fit inside the
        // view.
        if (rsid == R.drawable.deezer_logo_big) {
            sourceIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            sourceIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        sourceIcon.setImageDrawable(img);
    }

    private void updateSourceIcon(DeviceInfoExt ext) {
        if (sourceIcon == null || ext == null) {
            return;
        }
        int effect = getSourceIconRes(ext);
        // muzo2NewStyle replaces the computed source icon with one fixed icon.
        if (AppConfig.muzo2NewStyle) {
            effect = R.drawable.sourcemanage_sourcehome_048_default_muzo2;
        }
        if (effect != R.drawable.icon_source_type_dlna) {
            setSourceIcon(effect);
        } else {
            setSourceIcon(effect);
        }
    }

    /**
     * Tests the track source first, by substring in this order, so earlier matches win: a source
     * containing both "TuneIn" and "Douban" gets the TuneIn icon. The play medium decides only
     * when the source is empty or whitespace. Unmatched values keep the DLNA icon. Lookups through
     * ResourceIds may return -1, which setSourceIcon ignores, leaving the previous icon.
     */
    private int getSourceIconRes(DeviceInfoExt ext) {
        String trackSource = ext.getDlnaTrackSource();
        String medium = ext.getDlnaPlayMedium();
        int rsid = R.drawable.icon_source_type_dlna;
        if (trackSource == null)
            return R.drawable.icon_source_type_dlna;

        if (trackSource.contains("_RemoteLocal")) {
            rsid = R.drawable.icon_source_type_phone;
        } else if (trackSource.contains("USBDiskQueue")) {
            rsid = R.drawable.icon_source_type_usb;
        } else if (trackSource.contains("MyFavouriteQueue")) {
            rsid = R.drawable.icon_source_type_dlna;
        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            rsid = R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (trackSource.contains(SourceConstants.ExtTianTianMusic)
                || trackSource.contains(SourceConstants.ExtTTPodSearch)) {
            rsid = R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (trackSource.contains("TuneIn")) {
            rsid = ResourceIds.getDrawableId("tunein_logo");
        } else if (trackSource.contains("bralaVio")) {
            rsid = R.drawable.sourcemanage_sourcehome_018_selected;
        } else if (trackSource.contains("Douban")) {
            rsid = ResourceIds.getDrawableId("douban_logo");
        } else if (trackSource.contains("Pandora")) {
            rsid = R.drawable.sourcemanage_sourcehome_pandora_026;
            // With the Alexa-Pandora medium the 026 Pandora icon is kept; any other medium uses
            // the selected Pandora icon.
            if (medium != null && medium.toUpperCase().equals("ALEXA_PANDORA")) {
                rsid = R.drawable.sourcemanage_sourcehome_pandora_026;
            } else {
                rsid = R.drawable.sourcemanage_sourcehome_005_selected;
            }
        } else if (trackSource.contains("Ximalaya")) {
            rsid = ResourceIds.getDrawableId("ximalaya_logo");
        } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
            rsid = R.drawable.spotify_logo;
        } else if (trackSource.contains("jalsaLin")) {
            rsid = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (SourceTypeUtils.isQQMusic(trackSource)) {
            rsid = ResourceIds.getDrawableId("qqmusic_logo");
        } else if (trackSource.contains("Qingtingfm")) {
            rsid = ResourceIds.getDrawableId("qingting_logo");
        } else if (trackSource.contains("QPLAY")) {
            rsid = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (trackSource.contains("QQFM")) {
            rsid = R.drawable.sourcemanage_sourcehome_015_selected;
        } else if (trackSource.contains("Tidal")) {
            rsid = ResourceIds.getDrawableId("tidal_logo");
        } else if (trackSource.contains("Rhapsody")) {
            rsid = ResourceIds.getDrawableId("torraria_logo");
        } else if (trackSource.contains("AldiLife")) {
            rsid = R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (trackSource.contains("Veltabex")) {
            rsid = ResourceIds.getDrawableId("veltabex_logo");
        } else if (trackSource.contains("Deezer")) {
            rsid = R.drawable.deezer_logo_big;
        } else if (trackSource.contains("Zentalia Radio")) {
            rsid = R.drawable.sourcemanage_sourcehome_048_default;
        } else if (trackSource.contains("Prime")) {
            rsid = R.drawable.prime_music_icon_image;
        } else if (trackSource.trim().length() != 0) {// 第三方源

            rsid = R.drawable.icon_source_type_dlna;
        } else if (medium.equals("AIRPLAY")) {
            rsid = R.drawable.icon_source_type_airplay;
        } else if (medium.equals("BLUETOOTH")) {
            rsid = R.drawable.icon_source_type_bt;
        } else if (medium.equals("LINE-IN")) {
            rsid = R.drawable.icon_menu_interf_bp;
        } else if (medium.equals("SECORD_LINEIN")) {
            rsid = AppConfig.muzo2Style ? R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 : R.drawable.sourcemanage_sourcehome_linein2_selected;
        } else if (medium.toUpperCase().equals("FM")) {
            rsid = R.drawable.sourcemanage_sourcehome_radio_selected;
        } else if (medium.equals("SONGLIST-LOCAL_TF")) {
            rsid = R.drawable.icon_source_type_usb;
        } else if (medium.equals("OPTICAL") || medium.equals("SECOND_OPTICAL")) {
            rsid = R.drawable.icon_source_type_optical;
        } else if (medium.toUpperCase().equals("UDISK")) {
            rsid = R.drawable.icon_source_type_usb;
        } else if (medium.toUpperCase().equals("EXTERNAL_TFCARD")) {
            rsid = R.drawable.icon_menu_tf_pressed;
        } else if (medium.toUpperCase().equals("EXTERNAL_USB")) {
            rsid = R.drawable.icon_source_type_usb;
        } else if (medium.toUpperCase().equals("SPOTIFY")) {
            rsid = R.drawable.spotify_logo;
        } else if (SourceTypeUtils.isAliRpc(medium)) {
            rsid = R.drawable.icon_source_type_alirpc;
        } else if (medium.toUpperCase().equals("ALEXA_PANDORA")) {
            rsid = R.drawable.sourcemanage_sourcehome_pandora_026;
        } else if (medium.toUpperCase().equals("RCA".toUpperCase())) {
            rsid = AppConfig.muzo2Style ? R.drawable.icon_menu_rcaf_muzo2 : R.drawable.icon_menu_rcaf;
        } else if (medium.toUpperCase().equals("CO_AXIAL") || medium.toUpperCase().equals("SECOND_CO_AXIAL")) {
            rsid = R.drawable.sourcemanage_sourcehome_037_selected;
        } else if (medium.toUpperCase().equals("XLR".toUpperCase())) {
            rsid = R.drawable.sourcemanage_sourcehome_035_selected;
        } else if (medium.toUpperCase().equals("HDMI".toUpperCase())) {
            rsid = R.drawable.sourcemanage_sourcehome_043_selected;
        } else if (medium.toUpperCase().equals("CD".toUpperCase())) {
            rsid = R.drawable.sourcemanage_sourcehome_047_selected;
        } else if (medium.toUpperCase().equals("ARC")) {
            rsid = R.drawable.selector_icon_menu_arc;
        }
        return rsid;
    }

    /**
     * Sets favorite enablement from the play medium, and the three network media delegate to the
     * per-source methods. External inputs, AirPlay, third-party DLNA and any unlisted medium
     * disable favorite. Local song lists enable it unless isFavoriteDisabled says otherwise.
     */
    private void updateButtonsByMedium(DeviceInfoExt ext) {
        if (ext == null)
            return;
        String medium = ext.getDlnaPlayMedium();
        if (medium.equals("AIRPLAY")) {
            this.setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (medium.equals("SONGLIST-LOCAL")) {
            final String trackSource = ext.getDlnaTrackSource();
            if (SourceTypeUtils.isFavoriteDisabled(trackSource)) {
                this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (medium.equals("SONGLIST-LOCAL_TF")) {
            final String trackSource = ext.getDlnaTrackSource();
            if (SourceTypeUtils.isFavoriteDisabled(trackSource)) {
                this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                this.setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (medium.equals("THIRD-DLNA")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } // 外部音源
        else if (medium.equals("LINE-IN") || medium.equals("BLUETOOTH") || medium.equals("OPTICAL") || medium.equals("SECOND_OPTICAL") || medium.equals(
                "CO_AXIAL") || medium.equals("ARC") || medium.equals("SECOND_CO_AXIAL")) {
            // External inputs with no media present pass all-false flags. Favorite ends up
            // disabled in both branches.
            if (ext.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                this.setControlsEnabled(new boolean[]{false, false, false, false, false, false});
            } else {
                this.setControlsEnabled(new boolean[]{false, false, false, false, true, false});
            }
        } else if (medium.trim().toUpperCase().equals("SPOTIFY")) {
            this.setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (SourceTypeUtils.isQQMusic(medium)) {
            this.setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (SourceTypeUtils.isAliRpc(medium)) {
            this.setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (medium.equals("ALEXA")) {
            this.setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (medium.equals("ALEXA_PANDORA")) {
            this.setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (medium.equals("SONGLIST-NETWORK")) {
            this.enableControlsForSonglist(ext);
        } else if (medium.equals("RADIO-NETWORK")) {
            this.enableControlsForRadio(ext);
        } else if (medium.equals("STATION-NETWORK")) {
            this.enableControlsForStation(ext);
        } else {
            this.setControlsEnabled(new boolean[]{false, false, false, false, true, false});
        }
    }

    /**
     * Observer callback from AlarmContextManager. Observable notifies on the caller's thread, so
     * each case posts its work to handler. The device info is captured when the notification
     * arrives. Only PlayStatusMessage payloads are handled: cover and sleep-timer types are
     * ignored, and unlisted types cause a full refresh.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (getActivity() == null)
            return;

        if (handler == null)
            return;

        final DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null)
            return;

        if (data instanceof PlayStatusMessage) {
            MessageAlbumType type = ((PlayStatusMessage) data).getType();

            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSongInfo(ext, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeProgress(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    || type.equals(MessageAlbumType.TYPE_UPDATE_COVER)
                    || type.equals(MessageAlbumType.TYPE_SLEEPTIMER_CHANGE)) {
                // 封面与睡眠定时器变化在此不处理
            } else if (type.equals(MessageAlbumType.TYPE_CURRENT_QUEUE_SAVED)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The queue icon is shown when the current queue is saved and hidden
                        // otherwise.
                        if (queueIcon != null) {
                            if (isCurrentQueueSaved()) {
                                queueIcon.setVisibility(View.VISIBLE);
                            } else {
                                queueIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUIAll();
                    }
                });
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible schedules a full refresh after 200 ms. The volume box is hidden on
        // every visibility change, whether the page becomes visible or not.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.i("MUZO-UI", "NewPlayControlFragment setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);
        }
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * For a group master, each related device except those whose uuid contains a fixed marker
     * string gets the local volume set and a slave command posted to handler. Then the master's
     * own volume is set and sent. A non-master device is updated only when volumeSyncBlocked is
     * false. Local values are written first, so the screen shows the dragged volume before the
     * device reports.
     */
    private void setVolume(final int volume) {
        final DeviceItem device = getCurrentDevice();
        if (device == null)
            return;

        DeviceService dev = WAApplication.instance.getCurrentDeviceProvider();
        device.devInfoExt.getDlnaCurrentVolume();
        if (device.pendSlave.equals("master")) {
            for (final DeviceItem slave : (List<DeviceItem>) WASlaveListDeviceManager.getInstance().getRelatedDevices(device.uuid)) {
                if (slave != null) {
                    String uuid = slave.uuid;
                    if (uuid != null && uuid.contains("FF28F010")) {
                        continue;
                    }
                }
                slave.devInfoExt.getDlnaCurrentVolume();
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceGroupActions.setSlaveVolume(device, slave, volume);
                    }
                });
            }
            device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (dev != null) {
                dev.setVolume(volume);
            }
        } else if (!WAApplication.instance.volumeSyncBlocked) {
            device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (dev != null) {
                dev.setVolume(volume);
            }
        }
    }


    /**
     * Auto-hide posted by toggleVolumeBox and onTrackStop. toggleVolumeBox, hideVolumeBox and,
     * outside muzo2Style, onTouchDown remove pending copies.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.INVISIBLE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };

    long lastStartTime = 0;
    /**
     * Set again at each touch-down in muzo2Style. While true, the start, stop and progress
     * callbacks return at once, so a drag does not change volume through this listener.
     */
    boolean hasGroupMembers = false;
    SeekListener volumeChangeListener = new SeekListener() {

        @Override
        public void onTrackStart() {
            if (AppConfig.muzo2Style && hasGroupMembers) {
                return;
            }
            DeviceItem item = getCurrentDevice();
            if (item != null) {
                // onTrackStart sets the device's volume delay timer refresh flag and stamps its
                // start time. onTrackStop clears the flag and stamps it again.
                item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }

        @Override
        public void onTrackStop() {
            if (AppConfig.muzo2Style && hasGroupMembers) {
                return;
            }

            DeviceItem template = getCurrentDevice();
            if (template != null) {
                template.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                template.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }

            // After a drag, a global broadcast asks drag UIs to refresh. Outside muzo2Style the
            // volume box hides 5 s later.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            if (!AppConfig.muzo2Style) {
                handler.postDelayed(hideVolumeRunnable, 5000);
            }
        }

        @Override
        public void onProgressChanged(final int volume) {
            if (AppConfig.muzo2Style && hasGroupMembers) {
                return;
            }

            setVolume(volume);
        }

        @Override
        public void onTouchDown() {
            // In muzo2Style a touch checks for related devices. If there are any, hasGroupMembers
            // blocks this drag, and the join-group dialog opens unless it has already been shown
            // for this group type. Outside muzo2Style the touch only cancels the pending
            // auto-hide, so the box stays open while dragging.
            DeviceProperty property = getDeviceProperty();
            if (property == null) {
                return;
            }
            if (AppConfig.muzo2Style) {
                hasGroupMembers = false;
                List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(property.uuid);
                if (slaves != null && slaves.size() > 0) {
                    hasGroupMembers = true;
                    if (!MrmGroupHelper.isJoinGroupDialogShown(GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
                        openVolumeGroupDialog();
                    }
                }
            } else {
                handler.removeCallbacks(hideVolumeRunnable);
            }

        }
    };

    View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Click dispatcher for the views wired in bindSlots. Every click is ignored while no current
     * device is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getCurrentDevice() == null){
                return;
            }
            if(view == null){
                return;
            }
            if (view == moreButton) {
                // The more button toggles the volume box only in the older style. Under either
                // muzo2 flag it does nothing.
                if(AppConfig.muzo2NewStyle){
                    return;
                }
                if (AppConfig.muzo2Style) {
                    return;
                }
                toggleVolumeBox();
            } else if (view == volumeBarIcon) {
                toggleMute();
            } else if (view == contentLayout) {
                hideVolumeBox();
            } else if (view == playButton) {
                togglePlayPause();

            } else if (view == stopButton) {
                stopPlayback();
            } else if (view == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            } else if (view == favoriteButton) {
                toggleFavorite();
            } else if (view == collapseButton) {
                // Collapse finishes the activity only in muzo2Style. In other styles the click
                // does nothing.
                if (AppConfig.muzo2Style) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (view == titleText) {
                // For streaming sources, tapping the title opens the play-on-another-device popup.
                // Otherwise it opens the global page when that is enabled and supported, or the
                // no-device page when the host is MusicContentPagersActivity.
                if (isPlayControlVisible()) {
                    PlayOnAnotherDevicePopup.show(LPRPlayControlFragment.this);
                } else {
                    if (AppConfig.globalPageEnabled) {
                        if (supportsMenuBar()) {
                            Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                            intent.putExtra(FragGlobalActivity.KEY_FRAGMENT_TYPE, 1);
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                        } else {
                            if (getActivity() instanceof MusicContentPagersActivity) {
                                ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                            }
                        }
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                        }
                    }

                }
            } else if (view == operateMoreButton) {
                moreMenuDialog.showFromActivity(getActivity(), rootView);
            } else if (view == audioOutputView) {


                AudioOutputDialog.createAndShow(requireContext());

            }
        }
    };

    private void setAudioOutputTitle(final AudioOutputModeAsActive active) {
        audioOutputView.setText(active.title());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtDeviceItemChange(BTDeviceItem btDeviceItem) {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AudioOutputModeAsActive activeMode) {
        // EventBus already delivers on the main thread. The extra post moves the title change
        // after the current message.
        if (audioOutputView != null) {
            handler.post(() -> setAudioOutputTitle(activeMode));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(final AbstractDialogStub stub) {
        if (audioOutputView != null) {
            handler.post(() -> showAudioOutputDialog(stub));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(DeviceService.DeviceUuidEvent event){
        // Reruns the volume control check on device uuid events, under the same conditions as
        // updateUIAll.
        if (WAApplication.instance.currentDevice != null && AppConfig.volumeControlCheck) {
            updateVolumeControls(volumeSeekBar, volumeBarIcon);
        }

    }

    // 加载封面，成功后更新背景
    private void loadCover(String newSource) {
        // Rhapsody and Torraria "direct" cover hosts are rewritten to api.torraria.com before
        // loading.
        if (newSource != null && (newSource.contains("direct.rhapsody.com") || newSource.contains("direct.torraria.com")
                || newSource.contains("direct-ns.rhapsody.com"))) {
            newSource = newSource.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns"
                                                                                                                                                     + ".rhapsody.com", "api.torraria.com");
        }
        if (getDeviceInfoExt().isZentaliaRadioPlay() && !TextUtils.isEmpty(newSource) && !newSource.startsWith("https")) {
            newSource = newSource.replace("http", "https");
        }

        // Asking again for the URL already shown does nothing. showDefaultCover and stopPlayback
        // clear unknownImage so that the same URL loads again later.
        if (newSource != null && newSource.equals(unknownImage)) {
            return;
        }
        // A new request re-arms showDefaultCover by clearing mediaFlag, and records the URL that
        // every callback compares against.
        mediaFlag = false;
        unknownImage = newSource;

        Logger2.e("MUZO-UI", "LPRPlayControlFragment request Cover url: " + unknownImage);

        ImageView imageView = null;
        // The target view follows coverMode. With no mode set it is null, and setCoverBitmap
        // discards the result.
        if (coverMode == 0) {
            imageView = circleImage;
        } else if (coverMode == 1 || coverMode == 2) {
            imageView = ihrImage;
        }

        // Requests a square bitmap of the width_300 dimension, cached on disk as source data, with
        // the default cover as both placeholder and error image.
        int size = AppContext.resources.getDimensionPixelSize(R.dimen.width_300);
        String finalImageUrl = newSource;
        ImageView finalImageView = imageView;

        ImageLoadConfig.OverrideSize OverrideSize = new ImageLoadConfig.OverrideSize(size, size);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultCoverRes())
                .setErrorResId(getDefaultCoverRes())
                .setSize(OverrideSize)
                .setCropType(1)
                .build();

        final ImageView viewF = finalImageView;
        // The URL is captured per request. Both callbacks compare it with unknownImage and drop
        // the result if a newer cover was requested in the meantime, so a slow response cannot
        // replace a newer cover.
        GlideMgtUtil.loadBitmap(this.getActivity().getApplicationContext(),
                finalImageUrl,
                config,
                new BitmapLoadingListener() {
                    @Override
                    public void onError() {
                        // When the current request fails, the default cover is shown. The
                        // background falls back to the launch image only when palette backgrounds
                        // are off.
                        if (!finalImageUrl.equals(unknownImage)) {
                            return;
                        }
                        setCoverBitmap(null, viewF);
                        if (!AppConfig.paletteBackground)
                            setBlurredBackground(null);
                    }

                    @Override
                    public void onSuccess(Bitmap bp) {
                        Log.i("MYSSSFF", "finalimageUrl=" + finalImageUrl);
                        Log.i("MYSSSFF", "unknownImage=" + unknownImage);

                        if (!finalImageUrl.equals(unknownImage))
                            return;

                        setCoverBitmap(bp, viewF);

                        // The background comes from a palette colour when both muzo2NewStyle and
                        // paletteBackground are set, otherwise from a blurred copy made on a
                        // BlurThread.
                        if (coverBlurEnabled) {
                            if (AppConfig.muzo2NewStyle && AppConfig.paletteBackground) {
                                applyPalette(bp);
                            } else {
                                new LPRPlayControlFragment.BlurThread(bp).start();
                            }
                        }
                    }
                });
    }

    /**
     * updateDrawableBitmap runs on the caller's thread, and only the image change is posted. A null
     * bitmap shows the default cover resource.
     */
    private void setCoverBitmap(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null)
            return;

        updateDrawableBitmap(bitmap);

        handler.post(new Runnable() {

            @Override
            public void run() {
                // A null bitmap loads the default cover resource instead of leaving the view
                // empty.
                int defaultResourceId = getDefaultCoverRes();
                if (bitmap == null) {
                    ImageLoader.loadResource(imageView, getActivity(), defaultResourceId);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * A null bitmap shows the launch image. The cached bitmap is updated on the calling thread,
     * which is the blur worker when BlurThread calls this method.
     */
    private void setBlurredBackground(final Bitmap bitmap) {
        if (getActivity() == null)
            return;

        if (handler == null)
            return;

		if (shadowImage == null)
			return;
        handler.post(new Runnable() {

            @Override
            public void run() {
                int defaultResourceId = getLaunchImageRes();
                if (bitmap == null) {
                    ImageLoader.loadResource(shadowImage, getActivity(), defaultResourceId);
                } else {
                    shadowImage.setImageBitmap(bitmap);
                }
            }
        });
         updateCachedBitmap(bitmap);
    }
}
