/*
 * Drives the play-control screen for the selected networked player. It reads the device's
 * DeviceInfoExt (track source, play medium, status, position, volume and album info), redraws the
 * title, cover, progress, badges and the six main controls, and turns taps into DeviceService
 * commands. State arrives three ways: a BroadcastReceiver registered in onResume, Observer
 * notifications from AlarmContextManager and PlayViewMoreManager, and EventBus events. Most of
 * these paths end in refreshAllViews or one of the partial updates it calls. Local play, pause,
 * seek and mode actions write the expected state into DeviceInfoExt at once, and uiHandler carries
 * the delayed refreshes and the UI work of callbacks. onCreateView must run initView before
 * bindSlots and initUtils, because both use the views it looks up.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cpiz.android.bubbleview.BubbleTextView;
import com.cpiz.android.bubbleview.RelativePos;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmscalmradioui.view.CustomVideoView;
import com.zentalia.lpmstidalui.page.FragTidalQuality;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.playviewmore.PlayViewMoreManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.view.dlg.ExtendDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import accountpopup.PlayOnAnotherDevicePopup;
import app.resources2.AppDatabase;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import config.AppConfig;
import seekbar.SeekListener;
import logging.Logger2;
import v4.AppContext;
import java.util.List;
import java.util.Observer;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.webkit.URLUtil;
import app.telretia.BralaVioPlayListCallback;
import app.telretia.BralaVioService;
import audio.SourceConstants;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.GuiBehavior;
import config.ThemeColors;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.view.Gravity;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase;
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2;
import amazon.callback.MusicListCallback;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import p9.ThreadUtils2;
import tidal.TidalHelper;
import android.text.Html;
import android.view.ViewGroup;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.RenameModel;
import app.resources3.ResourceIds;
import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;
import veltefen.DeviceSourceLabels;
import veltefen.StringResources;
import douban.ui.DoubanActionInvoker;
import android.content.res.ColorStateList;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import app.telretia.BralaVioCallback;
import androidx.palette.graphics.Palette;
import com.galsaza.view.dlg.AbstractDialogStub;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils;
import blur.BitmapBlur;
import app.elmetec.ElmeTecService;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.utils.CountdownTimeUtils;
import com.galsaza.view.dlg.OptionPopupWindow;
import com.galsaza.view.dlg.SleepTimerDialog;
import java.util.Arrays;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.dlg.AudioOutputEvent;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import java.util.Observable;
import app.device.DeviceHelper;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.playmore.QualityShowMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lanvalia.mediaserver.MediaServerConfig;

/**
 * Implements Observer so that onCreate can register this fragment with AlarmContextManager and
 * PlayViewMoreManager; their notifications arrive in update(). The view fields are assigned in
 * initView, and most update methods dereference several of them without checks, so they expect
 * onCreateView to have run.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer {
    public RelativeLayout rootLayout;
    public TextView bottomBarView;
    public ImageView alarmButton;
    private View touchOverlay;
    /**
     * tickHandler uses this as a count of locally generated ticks, not as a resource id. Each tick
     * adds one, and once the count reaches 5 the tick chain stops and seeking is re-enabled.
     */
    int sourceIconRes = 0;
    /**
     * Handler on the main looper that advances the play position locally by one step per message.
     * It acts only on messages whose what is 1 and whose Bundle carries the last position under
     * the key named key.
     */
    Handler tickHandler;
    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onPause, so onPause
     * unregisters only a receiver that onResume registered and a second onResume does not register
     * it again.
     */
    boolean receiverRegistered;
    /**
     * Receives the device-state broadcasts whose actions are listed in onResume and routes each
     * one to a partial refresh or to refreshAllViews. It is registered only between onResume and
     * onPause.
     */
    BroadcastReceiver updateReceiver;
    long lastUpdateTime = 0;
    /**
     * Queue / more-options popup. It is created in onCreate, shown by a tap on extraImageView and
     * set to null in onDestroy; on tablets its dismissal also cancels the shared countdown timer
     * (see bindSlots).
     */
    PlayMoreDialog loadingDialog;
    private RelativeLayout contentLayout, bottomLayout;
    private LinearLayout volumeBarLayout;
    private SeekBar progressBar;// 进度条
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private TextView titleView;
    private TextView artistView;
    private ImageView extraImageView;
    private TextView subtitleView;
    private SeekBar volumeSeekBar;
    private View rootView;
    private ImageView backBtn;
    private ImageView favoriteBtn;

    /**
     * Bubble popup built in initView. It points at qualityTextView the first time a quality badge
     * becomes visible and closes itself after five seconds.
     */
    private BubblePopupWindow bubbleDialog;
    private RelativeLayout controlLayout;
    private Button backButton;
	private ImageView albumDetailView;
    private Button rightButton;
    /**
     * Store for local favorites and TuneIn stations, created in onCreate. The toggle, check and
     * remove methods read and write favorites through it, keyed by the album info's playUri.
     */
    private AlbumInfoDao actionHandler;
    private BubbleTextView bubbleTextView;
    private ImageView repeatIconView;
    private ImageView albumArtView2;
    private ImageView playModeIcon;
    private TextView fixedLabel;
    private ImageView leftIconView;
    private ImageView backButton2;
    private TextView deviceNameView;
    private TextView appDisplayName;
    /**
     * URL of the cover last requested by loadCover. A repeat request for the same URL is skipped,
     * and load callbacks whose URL no longer equals it are dropped. showDefaultCover and
     * stopPlayback set it to an empty string, so the next real URL loads again.
     */
    private String lastCoverUrl;
    /**
     * Anchor and pixel offsets passed to bubbleDialog.showArrowTo when the quality tip is shown.
     */
    private RelativePos bubblePos = new RelativePos(0, 0);
    private int tipOffsetX = 0;
    private int tipOffsetY = 0;
    /**
     * Time of the last play-status refresh that was let through while isUpdating is set. Setting
     * it to 0 lets the next call through at once.
     */
    private long lastResumeTime = 0;
    private boolean pendingRefresh = false;
    String previousSource = "";
    String previousTrack = "";
    View.OnTouchListener blockTouchListener;
    Runnable hideVolumeRunnable;
    /**
     * Set by the volume slider's onTouchDown when the device has related (grouped) devices. In the
     * new play view style the drag callbacks then do nothing, and group volume is left to the
     * dialog that onTouchDown opens.
     */
    boolean isGroupVolume = false;
    /**
     * Volume slider callbacks, attached in bindSlots through a SeekBarChangeAdapter.
     */
    SeekListener volumeSeekListener;
    private boolean firstLoad = true;
    /**
     * Progress slider callbacks, attached in bindSlots. Starting a drag suspends the automatic
     * thumb updates, and releasing the thumb either seeks or skips to the next track.
     */
    SeekBar.OnSeekBarChangeListener progressSeekListener;
    ExtendDialog extendDialog = null;
    MessageDialog messageDialog = null;
    private int lastState = -1;
    private boolean blurEnabled = true;
    /**
     * Shadow/background image (vshadow) behind the cover. setAlbumArt puts a blurred cover or a
     * placeholder here, and applyPaletteBackground sets its background color.
     */
    private ImageView albumArtView;
    public static boolean special;
    private RelativeLayout albumContainer = null;
    /**
     * Rotating cover views used when coverMode is 0. updateRotateState spins them, and
     * adjustCoverSize sizes circleCover at 65% of the main cover.
     */
    private CircleImageView albumCircleView = null;
    private CircleImageView circleCover = null;
    /**
     * Square cover used when coverMode is 1 or 2; loadCover, updateSongCover and showDefaultCover
     * draw into it.
     */
    private ImageView coverImageView = null;
    private RelativeLayout coverContainer = null;
    /** The play status the cover was last scaled for. */
    private String lastCoverState = null;
    private ImageView badgeImageView;
    private TextView qualityTextView;
    private TextView audioQualityView = null;
    private TextView qualityNewView = null;
    /**
     * Copy of AppContext.resources, assigned in onCreate. The drawable and color helpers read it,
     * so they cannot run before onCreate.
     */
    Resources resources = null;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment. It carries the volume auto-hide, the two-second play-status refresh
     * and the UI work of network callbacks.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private CustomVideoView videoView;
    private String coverUrl;
    /**
     * Thumb-rating buttons. updateThumbRating shows them only for tracks whose metadata holds a
     * URL-shaped rating URI.
     */
    ImageView thumbUpView, thumbDownView;
    private final int layoutMode = 1;
    private final int otherLayoutMode = 2;
    private ImageView atmosIcon;

    /**
     * Builds the tick handler, the broadcast receiver and both slider listeners. Field
     * initializers run before this body, so uiHandler and clickListener already exist when these
     * objects capture them. The views they use are looked up later, in initView.
     */
    public NewPlayControlFragment() {
        tickHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A local tick. The Bundle holds the last position; this step writes position
                    // + 1 to the bar, to both tick fields of DeviceInfoExt and to the label, then
                    // reposts itself after 1000 ms. Starting from key 10 with the counter at 0,
                    // five messages show 11 through 15, and the fifth re-enables seeking instead
                    // of reposting.
                    case 1: {
                        Bundle bundle = (Bundle) msg.obj;
                        int i = bundle.getInt("key", 0);
                        Logger2.d("NewPlayControlFragment update local time: " + i);
                        final int updateTime = i + 1;
                        /**** ensure just update play time on playing status ***/
                        if (!getDeviceInfoExt().getDlnaPlayStatus().equals("PLAYING")) {
                            // Outside PLAYING the chain ends here, without reposting and without
                            // re-enabling seek.
                            break;
                        }
                        progressBar.setProgress(updateTime);
                        getDeviceInfoExt().setDlnaTickTimeByLocal(updateTime);
                        getDeviceInfoExt().setDlnaTickTimeByAuto(updateTime);
                        updateCurrentTime(updateTime);
                        // The counter is not reset in this handler, so a new chain that starts
                        // with the counter already at 5 or more runs a single step.
                        sourceIconRes += 1;

                        if (sourceIconRes < 5) {
                            Message msg21 = new Message();
                            // The same Bundle object is updated and attached to the next message,
                            // so one Bundle travels through the whole chain.
                            bundle.putInt("key", updateTime);
                            msg21.obj = bundle;
                            msg21.what = 1;
                            this.sendMessageDelayed(msg21, 1000);
                        } else {
                            Logger2.e("MUZO-UI", "NewPlayControlFragment update onStopTrackingTouch refresh UI.");
                            // Gives progress updates back to updateProgress, which moves the thumb
                            // only while seekEnabled is true.
                            setSeekEnabled(true);
                        }
                    }
                    break;
                }
            }
        };
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are compared with equals, so they must match the strings added in
                // onResume exactly, including the trailing or doubled spaces some of them carry.
                String action = intent.getAction();
                String skipLimitHint = "";
                // No action of any kind is handled while the menu shows (the play panel is collapsed).
                if (FragMenuContentCT.panelCollapsed) {
                    return;
                }
                // Skip-limit hints apply to the current device only: the uuid extra must equal the
                // current device's uuid, and a missing uuid or device shows nothing.
                if (action.equals("alexa pandora skip limit")) {
                    DeviceItem my = WAApplication.instance.currentDevice;
                    skipLimitHint = intent.getStringExtra("skip_limit_hint");
                    String uuid = intent.getStringExtra("uuid");
                    if (uuid != null && my != null) {
                        if (uuid.equals(my.uuid)) {
                            String type = "";
                            // The hint may be JSON with a type field, and a hint whose type is
                            // WEBVTT in any letter case is not shown. A hint that is not JSON
                            // leaves type empty, so it is shown in full as plain text.
                            if (!TextUtils.isEmpty(skipLimitHint)) {
                                try {
                                    JSONObject playText = new JSONObject(skipLimitHint);
                                    if (playText.has("type")) {
                                        type = playText.getString("type");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                if (!TextUtils.equals("WEBVTT", type.toUpperCase()))
                                    WAApplication.instance.showDialogTip(getActivity(), true, skipLimitHint);


                            }

                        }
                    }
                } else if (action.equals("play controller volume bar hide")) {
                    // These three actions return before the DeviceInfoExt lookup, so they work
                    // even without device state. The volume-button action is consumed with no
                    // effect.
                    hideVolumePanel();
                    return;
                } else if (action.equals("volume button open and update infos")) {
                    return;
                } else if (action.equals("mute update ")) {
                    refreshVolumeIcon();
                    return;
                }

                // All remaining actions need device state; with none, nothing is refreshed.
                DeviceInfoExt ext = getDeviceInfoExt();
                if (ext == null) {
                    return;
                }

                // A tick update refreshes only the progress and time labels, and a volume update
                // only the volume slider.
                if (action.equals("tick time update ")) {

                    updateProgress(ext);

                } else if (action.equals("volume update ")) {
                    syncVolumeProgress(ext);
                } else {
                    // Any other registered action (play status, mode, album info, alias and so on)
                    // rebuilds the whole screen.
                    refreshAllViews();
                }
            }
        };
        blockTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // swallow every touch
                return true;
            }
        };
        // Auto-hide for the old-style volume panel: it hides the overlay box and puts back the
        // normal volume icon. It is scheduled 5000 ms after the panel opens or after a drag ends.
        hideVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                touchOverlay.setVisibility(View.GONE);
                setRepeatIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
            }
        };
        // hideVolumeTask holds this same Runnable object, so removeCallbacks with either field
        // cancels the one pending auto-hide.
        hideVolumeTask = hideVolumeRunnable;
        volumeSeekListener = new SeekListener() {
            @Override
            public void onTrackStart() {
                // At drag start the volume delayed timer is flagged with setRefreshTime(true) and
                // its start time restarted. This is skipped for grouped devices in the new style,
                // where the group dialog owns the volume.
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                if (getDeviceInfoExt() != null) {
                    getDeviceInfoExt().mVolumeDelayedTimer.setRefreshTime(true);
                    getDeviceInfoExt().mVolumeDelayedTimer.updateStartTime();
                }
            }

            @Override
            public void onTrackStop() {
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                if (getDeviceInfoExt() != null) {
                    getDeviceInfoExt().mVolumeDelayedTimer.setRefreshTime(false);
                    getDeviceInfoExt().mVolumeDelayedTimer.updateStartTime();
                }
                // When a drag ends, the broadcast asks the drag-driven UI elsewhere to refresh.
                // The old style schedules the panel to hide 5000 ms later, and onTouchDown cancels
                // that schedule if the user touches the bar again first.
                WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
                if (!AppConfig.newPlayViewStyle) {
                    uiHandler.postDelayed(hideVolumeRunnable, 5000);
                }
            }

            @Override
            public void onProgressChanged(int level) {
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                // Each progress step goes to the device at once through setVolume, which also
                // writes the level to grouped devices when this one is a master.
                setVolume(level);
            }

            @Override
            public void onTouchDown() {
                DeviceProperty property = getDeviceProperty();
                if (property == null) {
                    return;
                }
                // In the new style a touch first decides group mode. Any related device makes
                // isGroupVolume true and opens the group volume dialog, unless that dialog is
                // already showing, so the single-device drag callbacks stay inactive.
                if (AppConfig.newPlayViewStyle) {
                    isGroupVolume = false;
                    List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevices(property.uuid);
                    if (slaves != null && slaves.size() > 0) {
                        isGroupVolume = true;
                        if (!MrmGroupHelper.isJoinGroupDialogShown(GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
                            openVolumeGroupDialog();
                        }
                    }
                } else {
                    uiHandler.removeCallbacks(hideVolumeRunnable);
                }
            }
        };
        progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing seekEnabled stops updateProgress from moving the thumb under the user's
                // finger. The service's tick and status timers are reset, and both progress
                // delayed timers are flagged as refreshing while the drag lasts.
                setSeekEnabled(false);
                DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
                if (service != null) {
                    service.resetTickTimer();
                    service.resetStatusTimer();
                    DeviceInfoExt ext = getDeviceInfoExt();
                    if (ext != null) {
                        ext.mProgressDelayedTimer.setRefreshTime(true);
                        ext.mProgressAutoDelayedTimer.setRefreshTime(true);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A max of 0 means there is no known duration, because updateProgress sets the max
                // from the total. A release then neither seeks nor restores the seek flag.
                if (seekBar.getMax() == 0) {
                    return;
                }
                // The position is in the bar's units, which are those of getDlnaTotalTime because
                // updateProgress sets the max from it.
                long position = progressBar.getProgress();
                Logger2.e("MUZO-UI", "NewPlayControlFragment update onStopTrackingTouch: " + position);
                try {
                    DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
                    if (service != null) {
                        // dragging to the very end skips to the next track
                        if (position == progressBar.getMax() && position != 0) {
                            service.next();
                        } else {
                            service.seek((int) position);
                        }
                        // Resetting both timers after the command restarts the service's polling
                        // intervals from this moment.
                        service.resetTickTimer();
                        service.resetStatusTimer();
                    }
                } catch (Exception e) {
                    // the progress is refreshed below whether or not the seek went through
                } finally {
                    // Runs whether or not the command threw. The label and the local tick time
                    // take the released position, seekEnabled is restored, and both progress
                    // delayed timers leave drag mode so that polled updates resume.
                    updateCurrentTime(position);
                    DeviceInfoExt ext = getDeviceInfoExt();
                    setSeekEnabled(true);
                    if (ext != null) {
                        ext.setDlnaTickTimeByLocal(position);
                        ext.mProgressAutoDelayedTimer.updateStartTime();
                        ext.mProgressAutoDelayedTimer.setRefreshTime(false);
                        ext.mProgressDelayedTimer.setRefreshTime(false);
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        };
    }

    /**
     * Quality text for the exact source "Prime" while the quality tag setting is on. An
     * actualQuality of HD shows HD, UHD shows ULTRA HD, and any other value hides the badge. The
     * bold 12sp text on the HD background is a different style from the other quality badges.
     */
    private void updatePrimeQualityBadge(DeviceInfoExt ext) {
        if (!TextUtils.equals(ext.getDlnaTrackSource(), "Prime"))
            return;

        if (!AppDatabase.getInstance().isQualityTagEnabled()) {
            return;
        }
        String quality = "";
        switch (ext.albumInfo.actualQuality) {
            case "HD":
                quality = "HD";
                break;
            case "UHD":
                quality = "ULTRA HD";
                break;
        }
        if (qualityTextView != null) {
            if (!TextUtils.isEmpty(quality)) {
                qualityTextView.setVisibility(View.VISIBLE);
                qualityTextView.setBackgroundResource(R.drawable.shape_play_view_hd_bg);
                qualityTextView.setTextColor(AppContext.context.getColor(R.color.color_prime_play_view_hd));
                qualityTextView.setTextSize(12);
                qualityTextView.getPaint().setFakeBoldText(true);
                qualityTextView.setText(quality);
            } else {
                qualityTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tints the drawable with ResourceUtils.tintDrawable and shows it in albumArtView2 (the
     * vsource view). A non-positive id, a missing view or a failed load or tint leaves the view
     * unchanged.
     */
    private void showIconResource(int iconResId) {
        if (iconResId <= 0) {
            return;
        }
        if (albumArtView2 == null) {
            return;
        }
        Drawable drawable = resources.getDrawable(iconResId);
        if (drawable == null) {
            return;
        }
        Drawable rd = ResourceUtils.tintDrawable(drawable);
        if (rd == null) {
            return;
        }
        albumArtView2.setImageDrawable(rd);
    }

    long lastClickTime = 0;
    /**
     * Single click handler for the screen, attached in bindSlots. It compares the clicked view by
     * identity with each field in turn, so a view not listed here does nothing, and no click is
     * handled while there is no DeviceInfoExt.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeviceInfoExt ext = getDeviceInfoExt();
            if (ext == null || view == null) {
                return;
            }

            // With radio-like favorites enabled, the mode view steps the play mode backward for
            // radio sources. In every other case refreshControlState picks the forward, alternate
            // or loop cycle.
            if (view == deviceNameView) {
                if(AppConfig.radioLikeEnabled && (SourceTypeUtils.isRadioSource(ext.getDlnaTrackSource()) || ext.isRadioParadise()))
                {
                    cycleDlnaPlayModeBackward();
                }
                else
                {
                    refreshControlState();
                }
            } else if (view == previousButton) {
                onPrevButtonClicked();
            } else if (view == nextButton) {
                onNextClicked();
            } else if (view == repeatButton) {
                // The old style shows or hides the volume panel; the new style opens the group
                // volume dialog instead.
                if (AppConfig.newPlayViewStyle == false) {
                    toggleVolumePanel();
                }
                else {
                    openVolumeGroupDialog();
                }
            }
            else if (view == backButton2) {
                onMuteClicked();
            }
            else if (view == qualityTextView) {
                String media = ext.getDlnaPlayMedium();
                // Veltabex and Tidal open their quality pages only when quality switching is enabled.
                // Otherwise the click does nothing.
                if (ext.getDlnaTrackSource().equalsIgnoreCase("Veltabex")) {
                    if (!AppConfig.qualitySwitchEnabled) {
                        return;
                    }
                    PlayViewMoreManager.getInstance().showQualityPage();
                } else if (ext.getDlnaTrackSource().equalsIgnoreCase("Tidal")) {
                    if (!AppConfig.qualitySwitchEnabled) {
                        return;
                    }
                    FragTidalQuality frag = new FragTidalQuality();
                    // The quality page goes into the shared fragment container when
                    // useFragContainer is set, otherwise over the play-control container.
                    int vid = AppConfig.useFragContainer ? R.id.vfrag : R.id.vplayctrl;
                    FragmentNavigator.addFragment(getActivity(), frag, vid, true, true);

                }
                else if ((TextUtils.equals(media, "OPTICAL") || TextUtils.equals(media, "HDMI"))
                        && !TextUtils.isEmpty(ext.albumInfo.coding_f)
                        && ext.albumInfo.coding_f.length() < 20) {

                    // For optical or HDMI input with a codec string shorter than 20 characters,
                    // the codec dialog opens only when the device reports its audio support (not
                    // -1) and MenuBarUtils finds this codec unsupported by it.
                    if (getCurrentDevice() != null
                            && getCurrentDevice().devStatus != null
                            && getCurrentDevice().devStatus.audio_type_support != -1) {
                        if (!MenuBarUtils.isCodingSupported(ext.albumInfo.coding_f, getCurrentDevice().devStatus.audio_type_support)) {
                            showCodingDialog();
                        }
                    }
                }
            } else if (view == volumeBarLayout) {
                // Tapping the volume box itself closes it and cancels its pending auto-hide.
                hideVolumePanel();
                return;
            } else if (view == backBtn) {
                onPlayButtonClicked();
            } else if (view == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            } else if (view == repeatIconView) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap opens
                // the play-list activity once.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= 1000) {
                    return;
                }
                lastClickTime = currentTime;
                Intent intent = new Intent(getActivity(), com.galsaza.view.pagesmsccenter.CurrPlayListActivity.class);
                startActivity(intent);

            }

            else if (view == favoriteBtn) {
                onLikeClicked();
            } else if (view == rightButton) {
                if (AppConfig.newPlayViewStyle == true) {
                    getActivity().finish();
                }
            }
            else if (view == artistView) {
                // When isLocalRadioSource holds, the title offers playing on another device.
                // Otherwise it opens the global page if that page is enabled and the device
                // supports the menu bar, or else the no-device page.
                if (isLocalRadioSource(ext)) {
                    PlayOnAnotherDevicePopup.show(NewPlayControlFragment.this);
                    return;
                }
                if (AppConfig.globalPageEnabled && supportsMenuBar()) {
                    Intent jump2 = new Intent(getActivity(), FragGlobalActivity.class);
                    jump2.putExtra(FragGlobalActivity.KEY_FRAGMENT_TYPE, 1);
                    startActivityForResult(jump2, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                    }
                }
            }
             else if (view == leftIconView) {
                // no action for this view
            } else if (view == extraImageView) {
                // The popup opens in its selection variant while the thumb-rating buttons are
                // visible.
                if (thumbUpView.getVisibility() == View.VISIBLE) {
                    loadingDialog.showWithSelection(getActivity(), rootView, true);
                } else {
                    loadingDialog.showFromActivity(getActivity(), rootView);
                }
            } else if (view == audioOutputView) {
                // requireContext throws IllegalStateException if the fragment is not attached to a
                // context.
                AudioOutputDialog.createAndShow(requireContext());
            }
        }
    };


	/**
	 * Static, so every instance shares it. refreshAllViews sets it only when primeMusicEnabled is
	 * on: true while the current source is exactly "Prime", false otherwise.
	 */
	public static boolean isPrimeTrack = false;
	private RelativeLayout controlsLayout;

    private ImageView sourceIconView;

    private TextView artistTextView;
	int viewState;

	/**
	 * Control enablement for STATION-NETWORK tracks by track source, where the first match wins.
	 * Each array follows updateControlVisibility's order: favorite, list, mode, previous, play,
	 * next. "Deezer2" contains "Deezer", so both land in the Deezer branch, and isSoundtrack is
	 * tested before Prime. A blank source changes nothing.
	 */
	private void updateControlButtons(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null) {
			return;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (StringUtils.isEmpty(dlnaTrackSource)) {
			return;
		}
		if (dlnaTrackSource.contains("Douban")) {
			updateControlVisibility(new boolean[]{true, true, false, false, true, true});
		} else if (dlnaTrackSource.contains("Pandora")) {
			updateControlVisibility(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("jalsaLin")) {
			updateControlVisibility(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("TuneIn")) {
			updateControlVisibility(new boolean[]{true, true, false, false, true, false});
		} else if (dlnaTrackSource.contains("Qingtingfm")) {
			updateControlVisibility(new boolean[]{false, true, false, false, true, false});
		} else if (dlnaTrackSource.contains("Rhapsody") || dlnaTrackSource.contains("AldiLife")) {
			updateControlVisibility(new boolean[]{false, true, false, false, true, true});
		} else if (dlnaTrackSource.contains("Veltabex")) {
			updateControlVisibility(new boolean[]{false, true, true, true, true, true});
		} else if (dlnaTrackSource.contains("Deezer")) {
			if ("Deezer2".equals(dlnaTrackSource)) {
				boolean prevEnabled = true;
				boolean nextEnabled = true;
				AlbumInfo albumInfo = deviceInfoExt.albumInfo;
				if (albumInfo != null && albumInfo.behavior != null) {
					GuiBehavior behavior = albumInfo.behavior;
					if (behavior.getPrev() != null) {
						prevEnabled = behavior.getPrev().getEnabled();
					}
					// A next action that carries a message stays enabled even when the device
					// disables it, so onNextClicked can show that message. Only a next action
					// without a message uses the device's enabled flag.
					if (behavior.getNext() != null && TextUtils.isEmpty(behavior.getNext().getMessage())) {
						nextEnabled = behavior.getNext().getEnabled();
					}
				}
				updateControlVisibility(new boolean[]{false, false, false, prevEnabled, true, nextEnabled});
			} else {
				updateControlVisibility(new boolean[]{false, false, false, false, true, true});
			}
		} else if (dlnaTrackSource.contains("IxsaVex")) {
			updateControlVisibility(new boolean[]{false, false, false, false, true, true});
		} else if (deviceInfoExt.isSoundtrack()) {
			updateControlVisibility(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("Prime")) {
			// Prime starts with everything but favorite enabled. If the metadata holds a
			// URL-shaped rating URI, the set narrows to previous, play and next. Without the tags,
			// indexOf returns -1 and the substring throws; the exception is caught and the first
			// array stays.
			updateControlVisibility(new boolean[]{false, true, true, true, true, true});
			String dlnaTrackMetaData = deviceInfoExt.getDlnaTrackMetaData();
			try {
				// 16 is the length of "<upnp:ratingURI>"
				String ratingUri = dlnaTrackMetaData.substring(dlnaTrackMetaData.indexOf("<upnp:ratingURI>") + 16,
						dlnaTrackMetaData.lastIndexOf("</upnp:ratingURI>"));
				if (Patterns.WEB_URL.matcher(ratingUri).matches() || URLUtil.isValidUrl(ratingUri)) {
					updateControlVisibility(new boolean[]{false, false, false, true, true, true});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full rebuild of the screen from the current DeviceInfoExt. Tracks that have a dedicated play
	 * view are handed to FragMenuContentCT.showPlayControl, and nothing else here runs for them.
	 * Otherwise each piece is refreshed in turn, and the later source checks override what
	 * updateSeekControls set, so the order of the steps matters.
	 */
	protected void refreshAllViews() {
		if (getActivity() == null) {
			return;
		}
		DeviceInfoExt newDeviceInfoExt = getDeviceInfoExt();
		if (newDeviceInfoExt == null) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt == null");
			return;
		}
		if ( newDeviceInfoExt.isAlexaOrPandora() && AppConfig.alexaPandoraPlayView ) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isAlexaOrPandora");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}
		if ( newDeviceInfoExt.isZentaliaRadioPlay() ) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isZentaliaRadio");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}


		if ( newDeviceInfoExt.isTuneInPlay() &&  AppConfig.newTuneInPlayView) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isnewTunein");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		//ihr
		if ( newDeviceInfoExt.isNewJalsaLin() &&  AppConfig.newJalsaLinPlayView ) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isNewJalsaLin");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		// spotify
		if ( newDeviceInfoExt.isSpotifyPlay() && AppConfig.spotifyPlayView ) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isSpotifyPlay");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		DeviceProperty devicePro = getDeviceProperty();
		// Any non-empty evnonex_ver sends the device to the alternate view, whatever the track
		// source is.
		if( AppConfig.xiaoDuPlayView && devicePro != null) {
			if(!com.zentalia.wiimu.common.utils.StringUtils.isEmpty(devicePro.evnonex_ver)){
				Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isXiaoDuPlay");
				FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
				return;
			}
		}


		if ( newDeviceInfoExt.isSleepSound() || newDeviceInfoExt.isDeviceSound()) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- isSleepSound");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		// These broadcasts tell the header and bottom views elsewhere to refresh the device alias.
		if (getActivity() != null) {
			Intent intent = new Intent("ct header alias");
			getActivity().sendBroadcast(intent);

			Intent intent2 = new Intent("bottom alias");
			getActivity().sendBroadcast(intent2);
		}

		updateDeviceName();

		updateNowPlayingInfo(newDeviceInfoExt, "onResume");

		// Progress is set before updateSeekControls, which may then disable and zero the bar for
		// inputs.
		updateProgress(newDeviceInfoExt);

		refreshControlLayout(newDeviceInfoExt);
		updateSeekControls(newDeviceInfoExt);

		updateSourceIcon(newDeviceInfoExt);
		updateSourceBadge(newDeviceInfoExt);
		updatePlayStatus(newDeviceInfoExt);

		updateButtonVisibility(newDeviceInfoExt);
		updateSongCover(newDeviceInfoExt);
		refreshFavoriteState(newDeviceInfoExt);
		updateSecondaryState(newDeviceInfoExt);

		// Thumb ratings and the static isPrimeTrack flag are refreshed only while the prime
		// feature is on; otherwise isPrimeTrack keeps its last value.
		if (AppConfig.primeMusicEnabled) {
			updateThumbRating(newDeviceInfoExt);
			if(newDeviceInfoExt.getDlnaTrackSource().equals("Prime")){
				isPrimeTrack = true;
			}else {
				isPrimeTrack = false;
			}

		}

		// 根据不同需求，隐藏或开启seekbar
		if (newDeviceInfoExt.isAlexaOrPandora()) {
			// These sources leave the bar disabled after updateSeekControls enabled it. For tracks
			// where isSkipDisabled holds, disableSeekBar also zeroes the bar and removes the
			// thumb.
			progressBar.setEnabled(false);
		}

		if (isSkipDisabled(newDeviceInfoExt)) {
			disableSeekBar();
		}

		// AirPlay cannot be dragged, and it gets a fixed thumb drawable unless the Muzo style is
		// on.
		if (newDeviceInfoExt.isAirPlay()) {

			progressBar.setEnabled(false);
			if(!AppConfig.isMuzoStyle) {
				progressBar.setThumb(ResourceUtils.getDrawableByName("devicemanage_devicelist_009_default_an"));
			}
		}

		if (newDeviceInfoExt.isSoundtrack()) {

			progressBar.setEnabled(false);

		}
		// Volume controls are refreshed only when a device is selected and the volume bar feature
		// is on.
		if (getCurrentDevice() != null &&  AppConfig.volumeBarEnabled) {
			updateVolumeControls(volumeSeekBar,backButton2);
		}
		String CurrentCPlayURl = null;

		// In the Muzo style, podcast, ElmeTec and isRadioParadise tracks get a live layout. The
		// elapsed label reads Live, the total and remaining labels are cleared, and the bar loses
		// its thumb and is disabled. Podcasts show the favorite and hide the repeat button;
		// isRadioParadise hides both.
		if(AppConfig.isMuzoStyle){
			CurrentCPlayURl = newDeviceInfoExt.getDlnaTrackSource();
			if (SourceTypeUtils.isPodcast(CurrentCPlayURl)) {
				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				setShuffleIcon2(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
				setTintedIcon(R.drawable.selector_podcast_right_btn_bg_muzo2_new, nextButton);
				currentTimeView.setText("Live");
				totalTimeView.setText("");
				artistTextView.setText("");
				progressBar.setThumb(null);
				progressBar.setEnabled(false);
				if (favoriteBtn != null)
					favoriteBtn.setVisibility(View.VISIBLE);
				if (repeatButton != null)
					repeatButton.setVisibility(View.GONE);
			}
			else if(SourceTypeUtils.isElmeTec(CurrentCPlayURl)){

				// The background video starts only when a path is selected and the view is not
				// already visible, so repeated refreshes do not restart it. Once prepared it plays
				// in a loop.
				final String path = ElmeTecVideoManager.getInstance().getSelectedPath();
				if(videoView != null && !TextUtils.isEmpty(path) && videoView.getVisibility()!=View.VISIBLE) {
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoPath(path);
					videoView.setOnPreparedListener(mp -> startLooping(mp));
					videoView.start();
				}

				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				progressBar.setThumb(null);
				currentTimeView.setText("Live");
				progressBar.setEnabled(false);
				totalTimeView.setText("");
				artistTextView.setText("");
			}
			else if(newDeviceInfoExt.isRadioParadise()){
				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				setShuffleIcon2(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
				setTintedIcon(R.drawable.selector_podcast_right_btn_bg_muzo2_new, nextButton);
				currentTimeView.setText("Live");
				totalTimeView.setText("");
				artistTextView.setText("");
				progressBar.setThumb(null);
				progressBar.setEnabled(false);
				if(favoriteBtn !=null)
					favoriteBtn.setVisibility(View.GONE);
				if(repeatButton !=null)
					repeatButton.setVisibility(View.GONE);
			}

			// Any source other than ElmeTec hides the video view again.
			if(!SourceTypeUtils.isElmeTec(CurrentCPlayURl) && videoView!= null){
				videoView.setVisibility(View.GONE);
			}
		}
		refreshMoreButton();
		updateCastingLabel(newDeviceInfoExt);
	}

	/**
	 * The cover grows to full size when playing and shrinks to 0.8 when paused or stopped, once
	 * per change of status; TRANSITIONING leaves it as it is.
	 */
	private void updateCoverState(View view, String playStatus) {
		if (view == null || playStatus == null || playStatus.equalsIgnoreCase(lastCoverState)
				|| playStatus.equalsIgnoreCase("TRANSITIONING")) {
			return;
		}
		lastCoverState = playStatus;
		// Statuses other than the three named keep the current scale but are still stored. For
		// example, NO_MEDIA_PRESENT after PLAYING leaves the cover at 1.0, and a following PLAYING
		// does not animate; PAUSED_PLAYBACK after PLAYING shrinks it to 0.8 over 500 ms.
		float scale = playStatus.equals("PLAYING") ? 1.0f
				: playStatus.equals("PAUSED_PLAYBACK") || playStatus.equals("STOPPED") ? 0.8f : view.getScaleX();
		if (view.getScaleX() != scale) {
			view.animate().scaleX(scale).scaleY(scale).setDuration(500L).start();
		}
	}

	/**
	 * Drives the rotating covers, and only in coverMode 0: 1 starts, 2 pauses, 3 cancels and 4
	 * resets the rotation of both circle views. updatePlayStatus passes 1 for PLAYING, 2 for
	 * PAUSED_PLAYBACK, 3 for STOPPED and 4 for other statuses. The work is posted to uiHandler.
	 */
	private void updateRotateState(int state) {
		if (coverMode != 0) {
			return;
		}

		if (null != uiHandler) {

			uiHandler.post(new Runnable() {
				public void run() {
					switch (state) {
						case 1:
							if (null != circleCover) {
								circleCover.roatateStart();
							}

							if (null != albumCircleView) {
								albumCircleView.roatateStart();
							}

							break;
						case 2:
							if (null != circleCover) {
								circleCover.roatatePause();
							}

							if (null != albumCircleView) {
								albumCircleView.roatatePause();
							}

							break;
						case 3:
							if (null != circleCover) {
								circleCover.roatateCancel();
							}

							if (null != albumCircleView) {
								albumCircleView.roatateCancel();
							}

							break;
						case 4:
							if (null != circleCover) {
								circleCover.resetRoatate();
							}

							if (null != albumCircleView) {
								albumCircleView.resetRoatate();
							}

							break;
					}

				}
			});
		}
	}

	/**
	 * Same tint-and-set steps as showIconResource, but for any target view; updateThumbRating uses
	 * it to redraw the thumb buttons once a rating loads.
	 */
	final void setTintedDrawable(int drawableResId, ImageView imageView) {
		if (drawableResId <= 0) {
			return;
		}
		Drawable source = resources.getDrawable(drawableResId);
		if (source == null) {
			return;
		}
		Drawable target = ResourceUtils.tintDrawable(source);
		if (target == null) {
			return;
		}
		imageView.setImageDrawable(target);
	}

	/**
	 * Looks up the icon with getSourceIcon and draws it through showIconResource. For line-in,
	 * Bluetooth, optical, coaxial and USB the sourceIconView is made invisible first.
	 */
	private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {

		if (sourceIconView == null) {
			return;
		}

		if (deviceInfoExt == null) {
			return;
		}

		int resId = getSourceIcon(deviceInfoExt);

		if (isLineInMedium() || isBluetoothMedium() || isOpticalMedium()
				|| isCoaxialMode() || isUsbMode()) {
			sourceIconView.setVisibility(View.INVISIBLE);
		}

		if (resId == R.drawable.icon_source_type_dlna) {
			showIconResource(resId);
		} else {
			showIconResource(resId);

		}

	}
	/**
	 * 1 shows the list view and 0 makes it invisible. -1 removes it from the layout, except in the
	 * alt theme, where it stays invisible and keeps its space. Other values leave it as it is.
	 */
	private void setRepeatVisibility(int visibility) {
		if (visibility == 1) {
			repeatIconView.setVisibility(View.VISIBLE);
		} else if (visibility == 0) {
			repeatIconView.setVisibility(View.INVISIBLE);
		} else if (visibility == -1) {
			if (AppConfig.isAltTheme) {
				repeatIconView.setVisibility(View.INVISIBLE);
			} else {
				repeatIconView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same 1/0/-1 scheme applied to the favorite button, but -1 always removes it; the Muzo style
	 * hides it whatever the value.
	 */
	private void setBadgeVisibility(int visibility) {
		if (AppConfig.isMuzoStyle) {
			favoriteBtn.setVisibility(View.GONE);
		} else {
			if (visibility == 1) {
				favoriteBtn.setVisibility(View.VISIBLE);
			} else if (visibility == 0) {
				favoriteBtn.setVisibility(View.INVISIBLE);
			} else if (visibility == -1) {
				favoriteBtn.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Toggles the favorite state: if the bralaVio favorites already hold this mediaId as a decimal
	 * string, the user is asked to remove it; a null or empty list, or no match, falls through to
	 * adding.
	 */
	private void addToFavorites(final String currentTrackSource, final long mediaId) {
		BralaVioService.getFavorites(new BralaVioPlayListCallback() {
			@Override
			public void onError(Exception e) {
				// Closes the loading view and shows the track as not a favorite before the failure tip.
				dismissLoadingView();
				setFavoriteState(false);
				WAApplication.instance.showDialogTip(com.galsaza.view.pagesmsccenter.NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
			}

			@Override
			public void onSuccess(LPPlayMusicList list) {
				dismissLoadingView();
				if (list != null && list.getList() != null && !list.getList().isEmpty()) {
					List<LPPlayItem> items = list.getList();
					for (LPPlayItem lpPlayItem : items) {
						if (lpPlayItem != null && !TextUtils.isEmpty(lpPlayItem.getTrackId())
								&& lpPlayItem.getTrackId().equals(String.valueOf(mediaId))) {
							// This is a favorite entry
							confirmRemoveFavorite(currentTrackSource, null, mediaId);
							return;
						}
					}
				}

				// Reached on an empty list or when nothing matches. The song is added, and
				// addRemoteFavorite closes the loading view and sets the icon.
				addRemoteFavorite(mediaId);
			}
		});

	}

	/**
	 * Puts the plain back and collapse backgrounds on the two header buttons and sets the subtitle
	 * color for the current theme: title color at 0.5 alpha in the alt theme, 40% white otherwise.
	 */
	private void resetButtonStyles() {
		backButton.setText("");
		Drawable leftBg = ResourceUtils.loadDrawable(WAApplication.instance, 0,
				"audioplay_playhome_024_default");
		backButton.setBackgroundDrawable(leftBg);

		Drawable rightBg = ResourceUtils.loadDrawable(WAApplication.instance, 0,
				"audioplay_playhome_025_default");
		rightButton.setBackgroundDrawable(rightBg);
		if(AppConfig.isAltTheme){
			if(subtitleView != null){
				subtitleView.setTextColor(ThemeColors.titleTextColor);
			}
			subtitleView.setAlpha(0.5f);
		}else {
			subtitleView.setTextColor(resources.getColor(R.color.percent_40_white));
		}
	}

	/**
	 * Closes the old-style volume panel at once and cancels its pending auto-hide. The alt theme
	 * leaves the panel alone.
	 */
	private void hideVolumePanel() {
		if (AppConfig.isAltTheme) {
			return;
		}
		uiHandler.removeCallbacks(hideVolumeTask);
		touchOverlay.setVisibility(View.GONE);
		setRepeatIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
	}

	Runnable hideVolumeTask;

	/**
	 * 用于切换音量条隐藏和显示，同时调整切换音量背景
	 */
	private void toggleVolumePanel() {
		uiHandler.removeCallbacks(hideVolumeTask);
		// VISIBLE hides the panel. GONE shows it, highlights the icon and schedules a hide after
		// 5000 ms. INVISIBLE only cancels the pending hide.
		if (touchOverlay.getVisibility() == View.VISIBLE) {
			touchOverlay.setVisibility(View.GONE);
			setRepeatIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
		} else if (touchOverlay.getVisibility() == View.GONE) {
			touchOverlay.setVisibility(View.VISIBLE);

			setRepeatIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
			uiHandler.postDelayed(hideVolumeTask, 5000);
		}
	}


	private void updateQualityBadge(DeviceInfoExt deviceInfoExt) {
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();


		// This needs an exact "Veltabex" match, while updateHiResQuality accepts any source
		// containing it.
		if (!TextUtils.equals(dlnaTrackSource, "Veltabex")) {
			return;
		}

		AlbumInfo albumInfo = deviceInfoExt.albumInfo;
		int quality = albumInfo.quality;
		String streamquality = albumInfo.actualQuality;

		// A stream code in actualQuality overrides albumInfo.quality: 5 gives 1, 6 gives 2, 7
		// gives 3 and 27 gives 4. For example, "27" yields 4 and the label Hi-RES. Any other code
		// keeps the stored quality, and a quality outside 1–4 hides the badge.
		if (!TextUtils.isEmpty(streamquality)) {
			if ("5".equals(streamquality)) {
				//mp3
				quality = 1;
			} else if ("6".equals(streamquality)) {
				//CD
				quality = 2;
			} else if ("7".equals(streamquality)) {
				//HiRes
				quality = 3;
			} else if ("27".equals(streamquality)) {
				quality = 4;
			}
		}


		String qualityStr = "";

		switch (quality) {
			case 3:
			case 4:
				qualityStr = "Hi-RES";
				break;
			case 1:
				qualityStr = "MP3";
				break;
			case 2:
				qualityStr = "CD";
				break;
		}

		if (qualityTextView != null) {
			if (!TextUtils.isEmpty(qualityStr)) {
				qualityTextView.setVisibility(View.VISIBLE);
				qualityTextView.setBackgroundResource(R.drawable.shape_quality_bg);
				qualityTextView.setTextSize(10);
				qualityTextView.setTextColor(AppContext.context.getColor(R.color.white));
				qualityTextView.getPaint().setFakeBoldText(false);
				qualityTextView.setText(qualityStr);
				qualityTextView.setAllCaps(true);


			} else {
				qualityTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a longer quality line for any source containing "Veltabex" and hides it for all
	 * others. Quality 0 is shown as level 1. The label is passed to ResourceUtils.getString as a
	 * key. The Muzo style uses the shorter wording: level 2 gives CD QUALITY instead of the
	 * bit-depth form.
	 */
	private void updateHiResQuality(DeviceInfoExt deviceInfoExt) {
		if (audioQualityView == null) {
			return;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (!dlnaTrackSource.contains("Veltabex")) {
			audioQualityView.setVisibility(View.GONE);
			return;
		}

		AlbumInfo albumInfo = deviceInfoExt.albumInfo;
		int quality = albumInfo.quality;

		if (quality==0 ) {
			quality = 1;
		}

		String qualityStr = "";

		switch (quality) {
			case 3:
				qualityStr = AppConfig.isMuzoStyle?"Hi-RES / 96.0 kHz":"HiRes - 24 bits / up to 96 kHz";
				break;
			case 4:
				qualityStr =  AppConfig.isMuzoStyle?"Hi-RES / 192.0 kHz":"HiRes - 24 bits / up to 192 kHz";
				break;
			case 1:
				qualityStr = AppConfig.isMuzoStyle?"MP3 QUALITY":"MP3 - 320kbps";
				break;
			case 2:
				qualityStr = AppConfig.isMuzoStyle?"CD QUALITY":"CD - 16 bits / 44,1 kHz";
				break;
		}

		audioQualityView.setText(ResourceUtils.getString(qualityStr));
		audioQualityView.setVisibility(View.VISIBLE);
	}
	private int coverMode;

	/**
	 * In the Muzo style the time row is hidden while the device reports NO_MEDIA_PRESENT; any
	 * other status shows it.
	 */
	private void updatePlayerVisibility(DeviceInfoExt deviceInfoExt) {
		if(deviceInfoExt == null){
			return;
		}

		if(AppConfig.isMuzoStyle && deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")){
			controlsLayout.setVisibility(View.INVISIBLE);
		}else {
			controlsLayout.setVisibility(View.VISIBLE);
		}
	}
	private boolean isLocalRadioSource(DeviceInfoExt deviceInfoExt) {
		if(deviceInfoExt == null) {
			return false;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (TextUtils.isEmpty(dlnaTrackSource)) {
			return false;
		}
		if (isMuzoDevice()) {
			// "UPnPServer" must match exactly; the other sources match by substring. Always false
			// except on a MUZO Home device.
			return (dlnaTrackSource.contains(SourceConstants.LOCAL_MEDIA)
					|| dlnaTrackSource.equals("UPnPServer")
					|| dlnaTrackSource.contains("bralaVio")
					|| dlnaTrackSource.contains("RadioParadise"));
		}
		return false;
	}

	/**
	 * Badge refresh after the titles are written. The quality text is hidden first, so each source
	 * method below shows it only where it applies, and a track without a title shows no badge at
	 * all. The Tidal favorite hiding runs even when getDeviceProperty is null.
	 */
	private void refreshTrackInfo(DeviceInfoExt deviceInfoExt) {
		if(!TextUtils.isEmpty(deviceInfoExt.getDlnaTrackSource()) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")){
			setBadgeVisibility(0);
		}
		if(getDeviceProperty() == null){
			return;
		}
		if(qualityTextView != null){
			qualityTextView.setVisibility(View.GONE);
		}

		if(AppConfig.prepareTrackInfoEnabled) {
			prepareTrackInfo(deviceInfoExt);
		}

		if(TextUtils.isEmpty(deviceInfoExt.albumInfo.title)){
			return;
		}

		updateQualityBadge2(deviceInfoExt);

		updatePrimeQualityBadge(deviceInfoExt);

		updateSourceBadge(deviceInfoExt);

		// The Muzo style with quality badges uses the short Veltabex badge; every other case uses
		// the longer audioQualityView line.
		if (AppConfig.isMuzoStyle && AppConfig.qualityBadgeEnabled){
			updateQualityBadge(deviceInfoExt);
		} else {
			updateHiResQuality(deviceInfoExt);
		}
	}

	/**
	 * Writes the elapsed label. For sources where isSeekRestricted holds, the label is left as it
	 * is. In the Muzo style the remaining-time label follows.
	 */
	private void updateCurrentTime(long currentTime) {
		if (isSeekRestricted()) {
			return;
		}

		if (currentTimeView == null) {
			return;
		}

		if (currentTime == 0) {
			currentTimeView.setText("00:00");
		} else {
			currentTimeView.setText(DlnaPlayerStatus.getTimeTick(currentTime));
		}

		if (AppConfig.isMuzoStyle){
			updateRemainingTime(currentTime);
		}
	}

	/**
	 * Writes the total label; a total of 0 shows 00:00.
	 */
	private void updateTotalTime(long currentTotalTime) {
		if (totalTimeView == null) {
			return;
		}

		if (currentTotalTime == 0) {
			totalTimeView.setText("00:00");
		} else {
			totalTimeView.setText(DlnaPlayerStatus.getTimeTotal(currentTotalTime));
		}
	}

	private void prepareTrackInfo(DeviceInfoExt deviceInfoExt) {
	}

	/**
	 * Stores a string in the private PrimeMusicConfig preferences with apply(), which writes
	 * asynchronously. getCachedThumbRating and getPrimeConfigValue read the same file.
	 */
	final void savePrimePref(String key, String value) {
		if (getActivity() != null) {
			SharedPreferences internal_prime_config = getActivity().getSharedPreferences("PrimeMusicConfig",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = internal_prime_config.edit();
			edit.putString(key, value);
			edit.apply();
		}
	}

	/**
	 * Returns the cached rating for a rating URI, or an empty string when there is no activity or
	 * no cached value; updateThumbRating then falls back to the server's value.
	 */
	private String getCachedThumbRating(String key) {
		if (getActivity() == null) {
			return "";
		}
		return getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).getString(key, "");
	}
	/**
	 * Only resyncs the volume slider from the device state.
	 */
	private void updateSecondaryState(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null) return;

		syncVolumeProgress(deviceInfoExt);
	}

	/**
	 * Rating URI and device uuid from the last rating load. updateThumbRating reloads only when
	 * either one differs, so repeated refreshes of the same track do not fetch again.
	 */
	private String ratingDeviceUuid;
	private String ratingBaseUri;

	/**
	 * At most one coding dialog at a time. showCodingDialog returns while it is showing, and its
	 * listener clears the field when it closes.
	 */
	ExtendDialog codingDialog;
	private ImageView mask;
	/**
	 * True for two seconds after a local play, pause or stop. While it is set, updatePlayStatus
	 * lets through at most one refresh per 2000 ms.
	 */
	private boolean isUpdating;
	/**
	 * Full rating URI of the current track, made of ratingBaseUri plus the item's own rating URI.
	 * It is also the preference key for the track's cached rating.
	 */
	String ratingUri;

	/**
	 * Last rating applied to the thumbs: thumbs_up, thumbs_down or neutral.
	 */
	String thumbRatingState;

	/**
	 * Quality badge for the exact source "Tidal". Tracks with atmos "1" hide it. When
	 * isTidal2Device holds, supportsTidal22 selects string labels from actualQuality (LOSSLESS
	 * gives HIGH, HI_RES_LOSSLESS gives FLAC, HI_RES gives MQA); otherwise numeric quality 0–3
	 * selects a resource label. An empty label hides the badge. Other devices keep it as
	 * refreshTrackInfo left it.
	 */
	private void updateQualityBadge2(final DeviceInfoExt devExt)
	{
		if (!TextUtils.equals(devExt.getDlnaTrackSource(), "Tidal")) {
			return;
		}
		if (TextUtils.equals(devExt.albumInfo.atmos, "1")) {
			if (qualityTextView != null) {
                qualityTextView.setVisibility(View.GONE);
            }
            return;
        }
		if (TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false))
		{
			String label = "";
			AlbumInfo albumInfo = devExt.albumInfo;
			String targetQuality = albumInfo.actualQuality;
			boolean isSupportTd2 = TidalHelper.supportsTidal22(WAApplication.instance.currentDevice);
			if (isSupportTd2) {
				switch (targetQuality) {
					case "LOSSLESS":
						label = "HIGH";
						break;
					case "HI_RES_LOSSLESS":
						label = "FLAC";
						break;
					case "HI_RES":
						label = "MQA";
						break;
					default:
						label = "";
						break;
				}
			}
			else {
				switch (albumInfo.quality)
				{
					case 0:
						label = AppContext.getString(R.string.new_tidal_NORMAL);
						break;
					case 1:
						label = AppContext.getString(R.string.new_tidal_HIGH);
						break;
					case 2:
						label = AppContext.getString(R.string.new_tidal_HIFI);
						break;
					case 3:
						label = AppContext.getString(R.string.new_tidal_MASTER);
						break;
					default:
						break;
				}
			}
			if (qualityTextView != null)
			{
				if (TextUtils.isEmpty(label))
				{
					qualityTextView.setVisibility(View.GONE);
				}
				else
				{
					qualityTextView.setVisibility(View.VISIBLE);
					qualityTextView.setBackgroundResource(R.drawable.shape_quality_bg);
					qualityTextView.setTextSize(10);
					qualityTextView.setTextColor(AppContext.context.getColor(R.color.white));
					qualityTextView.getPaint().setFakeBoldText(false);
					qualityTextView.setText(label);
				}
			}
		}
	}

	/**
	 * The alt player style and the Spotify medium use the separate shuffle and repeat icons of
	 * updatePlayModeIcons; every other case uses the single play-mode icon.
	 */
	private void refreshControlLayout(DeviceInfoExt devExt) {
		if (devExt == null) return;

		// The alt style always uses the separate shuffle/repeat icons, whatever the source.
		if (AppConfig.useAltPlayerStyle)
		{
			updatePlayModeIcons(devExt);
			return;
		}
		if (isSpotifyMedium())
		{
			updatePlayModeIcons(devExt);
		}
		else
		{
			updatePlayModeIcon(devExt);

		}
	}

	/**
	 * Acts only on the mode view, only in the alt style and only for radio-like sources: enabled
	 * shows it at full alpha, disabled at 0.4 alpha.
	 */
	private void setSkipEnabled(boolean isEnabled, DeviceInfoExt devExt)
	{
		if (AppConfig.useAltPlayerStyle && devExt != null)
		{
			boolean canSkip = SourceTypeUtils.isRadioSource(devExt.getDlnaTrackSource()) || devExt.isRadioParadise();
			if (canSkip)
			{
				deviceNameView.setAlpha(isEnabled ? 1 : 0.4f);
				deviceNameView.setEnabled(isEnabled);
			}
		}
	}

	private void updatePlayStatus(DeviceInfoExt da)
	{
		// While a local stop is pending, refresh at most once every two seconds
		if (isUpdating)
		{
			// Trace: stopPlayback sets lastResumeTime to 0, so its own call passes (now minus 0
			// exceeds 2000) and stamps the time. A polled status within the next 2000 ms returns
			// here. The runnable posted after 2000 ms clears isUpdating and refreshes with the
			// device's settled status.
			long now = System.currentTimeMillis() - lastResumeTime;
			if (now <= 2000) return;
			lastResumeTime = System.currentTimeMillis();
		}

		if (AppConfig.useAltPlayerStyle)
		{
			// Padding is cleared on every call because only the TRANSITIONING state adds it.
			backBtn.setPadding(0, 0, 0, 0);
		}

		if (da != null && backBtn != null)
		{
			String ps = da.getDlnaPlayStatus();

			// The cover container is scaled to match the status before any button work.
			updateCoverState(coverContainer, ps);

			if (ps != null && ps.length() > 0)
			{
				if (AppConfig.useAltPlayerStyle)
				{
					backBtn.setPadding(0, 0, 0, 0);
				}
				setSkipEnabled(true, da);

				// Amazon music allows seeking only while PLAYING; other statuses leave the bar
				// disabled.
				if (da.isAmazonMusic())
				{
					progressBar.setEnabled(false);
				}
				if (ps.equals("STOPPED"))
				{
					if (AppConfig.useAltPlayerStyle)
					{
						setSkipEnabled(false, da);
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(3);
					}
				}
				else if (ps.equals("PLAYING"))
				{
					if (da.isAmazonMusic())
					{
						progressBar.setEnabled(true);
					}
					// When isLocalRadioSource holds, the title becomes tappable again during
					// playback, and its window focus is checked again after a delay.
					if (isLocalRadioSource(da))
					{
						artistView.setEnabled(true);
						artistView.setAlpha(1);
						checkWindowFocusDelayed(artistView);
					}
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtplay_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(1);
					}
				}
				else if (ps.equals("PAUSED_PLAYBACK"))
				{
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(2);
					}
				}
				else if (ps.equals("TRANSITIONING"))
				{
					// TRANSITIONING shows a transition image with its own background. setBackIcon
					// clears that background when the next status arrives. The rotation is not
					// changed in this state.
					if (AppConfig.useAltPlayerStyle)
					{
						int padding = AppContext.resources.getDimensionPixelSize(R.dimen.width_12);
						backBtn.setPadding(padding, padding, padding, padding);
						ImageUtils.loadImage(R.drawable.play_transitioning_muzo2, backBtn);
						backBtn.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
					}
					else
					{
						ImageUtils.loadImage(R.drawable.play_transitioning, backBtn);
						backBtn.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
					}
				}
				else
				{
					// Unknown statuses, such as NO_MEDIA_PRESENT, show the paused icon and reset
					// the rotation.
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(4);
					}
				}

				// In the alt style, radio-like sources keep whatever previous and next icons they
				// already have.
				if (AppConfig.useAltPlayerStyle)
				{
					if (!SourceTypeUtils.isRadioSource(da.getDlnaTrackSource()) && !da.isRadioParadise()) {
						setTintedIcon(R.drawable.select_icon_playtrl_cvtprev_main_muzo2, previousButton);
						setTintedIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2, nextButton);
					}
				}
				else
				{
					setTintedIcon(R.drawable.select_icon_playtrl_cvtprev_main, previousButton);
					setTintedIcon(R.drawable.select_icon_playtrl_cvtnext_main, nextButton);
				}
				// A null or empty status skips this return and falls through to the paused icon
				// below.
				return;
			}
		}
		if (AppConfig.useAltPlayerStyle)
		{
			setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
		}
		else
		{
			setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
		}
	}

	/**
	 * coverMode 1: the square cover with the blurred shadow and its overlay. The rotating views
	 * are hidden, and updateRotateState skips this mode.
	 */
	private void showAlbumArtMode() {
		coverMode = 1;
		albumArtView.setVisibility(View.VISIBLE);
		albumDetailView.setVisibility(View.VISIBLE);
		albumCircleView.setVisibility(View.GONE);
		circleCover.setVisibility(View.GONE);
		coverImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Thumb rating for the exact source "Prime", with the rating URI cut out of the track
	 * metadata. A missing or non-URL value hides the thumbs. A new URL, or a new device, shows
	 * them and loads the rating list; its first item gives the per-track URI and rating. Any other
	 * source hides both thumbs.
	 */
	private void updateThumbRating(DeviceInfoExt devExt) {
		if (devExt == null) {
			return;
		}

		if (devExt.getDlnaTrackSource().equals("Prime")) {
			String metaData = devExt.getDlnaTrackMetaData();

			if (metaData.contains("ratingURI")) {
				String value = null;
				try {
					value = metaData.substring(metaData.indexOf("<upnp:ratingURI>") + 16, metaData.lastIndexOf("</upnp:ratingURI>"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(value)) {
					if (thumbUpView != null) {
						thumbUpView.setVisibility(View.GONE);
					}
					if (thumbDownView != null) {
						thumbDownView.setVisibility(View.GONE);
					}
				} else {
					if (!TextUtils.equals(value, ratingBaseUri) || !TextUtils.equals(ratingDeviceUuid, devExt.getDeviceUUID())) {
						ratingDeviceUuid = devExt.getDeviceUUID();
						ratingBaseUri = value;
						if (Patterns.WEB_URL.matcher(value).matches() || URLUtil.isValidUrl(ratingBaseUri)) {
							if (thumbUpView != null) {
								thumbUpView.setVisibility(View.VISIBLE);
							}
							if (thumbDownView != null) {
								thumbDownView.setVisibility(View.VISIBLE);
							}

							MusicListCallback musicListCallback = new MusicListCallback() {
								@Override
								public void onMusicList(LPPlayMusicList list) {
									ThreadUtils2.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												View prime_thumb_content = rootView.findViewById(R.id.rl_prime_thumb);
												int index = 0;

												if (prime_thumb_content != null) {
													prime_thumb_content.setVisibility(View.VISIBLE);
												}
												// Only the first item of the list is used. Its
												// rating URI is appended to the base to form the
												// full key.
												ratingUri = ratingBaseUri + ((AmazonPlayItem) list.getList().get(index)).getRatingURI();
												// A rating cached locally takes precedence over the
												// server's value; the item's thumb rating is used
												// only when nothing is cached. An unknown state
												// leaves the icons and thumbRatingState unchanged.
												String state = getCachedThumbRating(ratingUri);
												if (state.equals("")) {
													state = ((AmazonPlayItem) list.getList().get(index)).getThumbRating();
												}

												switch (state) {
													case "thumbs_down":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_pressed_muzo2_new, thumbDownView);
														}
														thumbRatingState = "thumbs_down";
														break;
													case "thumbs_up":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_pressed_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, thumbDownView);
														}
														thumbRatingState = "thumbs_up";
														break;
													case "neutral":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, thumbDownView);
														}
														thumbRatingState = "neutral";
														break;
												}


											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								}

								@Override
								public void onFailure(Exception e) {

								}

								@Override
								public void onToken(String s) {

								}

								@Override
								public void onIndex(int i) {

								}
							};
							// The callback's view work is moved to the main thread with
							// runOnUiThread. On failure nothing happens, so the thumbs stay
							// visible with their previous icons.
							AppDatabase.getInstance().loadMusicList(ratingBaseUri, false, musicListCallback);
						} else {
							if (thumbUpView != null) {
								thumbUpView.setVisibility(View.GONE);
							}
							if (thumbDownView != null) {
								thumbDownView.setVisibility(View.GONE);
							}

						}
					}
				}
			} else {
				if (thumbUpView != null) {
					thumbUpView.setVisibility(View.GONE);
				}
				if (thumbDownView != null) {
					thumbDownView.setVisibility(View.GONE);
				}
			}
		} else {
			if (thumbUpView != null) {
				thumbUpView.setVisibility(View.GONE);
			}
			if (thumbDownView != null) {
				thumbDownView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * coverMode 2: only the square cover, without the shadow; updateButtonVisibility uses it for
	 * THIRD-DLNA.
	 */
	private void showDefaultMode() {
		coverMode = 2;
		albumArtView.setVisibility(View.GONE);
		albumDetailView.setVisibility(View.GONE);
		albumCircleView.setVisibility(View.GONE);
		circleCover.setVisibility(View.GONE);
		coverImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the volume bar's layered drawable from a background, a secondary progress and a
	 * progress ScaleDrawable. A width scale of 1 makes the colored bar's width follow the progress
	 * level, and the height scale of -1 leaves its height unscaled. The old bounds are copied onto
	 * the new drawable so it draws at the right size before the next layout.
	 */
	private void updateSeekBarStyle()
	{
		if (volumeSeekBar == null) return;
		ColorDrawable bgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
		ColorDrawable progressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
		ScaleDrawable volumeScale = new ScaleDrawable(new ColorDrawable(getThemeColor()), Gravity.LEFT, 1, -1);
		if (AppConfig.useAltPlayerStyle)
		{
			// A disabled bar uses the theme track color instead.
			volumeScale = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1, -1);
			if (!volumeSeekBar.isEnabled())
			{
				volumeScale = new ScaleDrawable(new ColorDrawable(ThemeColors.volumeTrackColor), Gravity.LEFT, 1, -1);
			}
			bgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
			progressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
		}
		LayerDrawable drawable = new LayerDrawable(
				new Drawable[] { bgDrawable, progressDrawable, volumeScale });
		drawable.setId(0, android.R.id.background);
		drawable.setId(1, android.R.id.secondaryProgress); // 次进度条的颜色
		drawable.setId(2, android.R.id.progress); // 进度条的颜色

		Rect rectSeek = volumeSeekBar.getProgressDrawable().getBounds();
		volumeSeekBar.setProgressDrawable(drawable);
		volumeSeekBar.getProgressDrawable().setBounds(rectSeek);
	}

	/**
	 * setAlbumArt(null) runs on every call; the rest runs only once until mediaFlag
	 * is reset.
	 */
	private void showDefaultCover()
	{
		setAlbumArt(null);
		if (mediaFlag) return;
		mediaFlag = true;
		// Clearing lastCoverUrl makes loadCover fetch again when a real URL arrives.
		lastCoverUrl = "";
		if (AppConfig.useAltPlayerStyle)
		{
			if (AppConfig.paletteEnabled)
			{
				albumDetailView.setVisibility(View.VISIBLE);
			}
			else
			{
				albumDetailView.setVisibility(View.GONE);
			}
		}
		else
		{
			albumDetailView.setVisibility(View.VISIBLE);
		}
		Logger2.e("BasePlayView", "showDefCover");
		int cm = coverMode;
		// The placeholder target follows coverMode, as in loadCover: 0 uses the rotating cover, 1
		// and 2 the square one.
		final ImageView finalCoverImageView = cm == 0 ? circleCover : ((cm == 1 || cm == 2) ? coverImageView : null);
		uiHandler.post(new Runnable() {
			public void run() {
				if (finalCoverImageView != null)
				{
					finalCoverImageView.setImageResource(getPlayIconRes());
				}
				// With the palette on, the placeholder's colors tint the background; otherwise a
				// blurred background resource is loaded.
				if (AppConfig.paletteEnabled)
				{
					applyCoverPalette(BitmapFactory.decodeResource(AppContext.resources, getPlayIconRes()));
					albumDetailView.setVisibility(View.VISIBLE);
				}
				else
				{
					int bgRes = getBackgroundRes();
					ImageLoader.loadBlurredBackground(albumArtView, getActivity(), bgRes);
				}
			}
		});
		updateDrawableBitmap(null);
	}

	private void setVolumeIcon(int id) {
		setTintedIcon(id, backButton2);
	}

	/**
	 * Stops playback and updates the button at once. The status is written locally as STOPPED, and
	 * isUpdating throttles polled refreshes for two seconds, after which one refresh shows the
	 * device's real status. If the status is already STOPPED no command is sent; with no service
	 * nothing changes.
	 */
	private void stopPlayback()
	{
		lastCoverUrl = "";

		final DeviceInfoExt da = getDeviceInfoExt();

		if (da == null)
		{
			return;
		}

		String statusString = da.getDlnaPlayStatus();
		if (!statusString.equals("STOPPED"))
		{
			DeviceService uPnPService = WAApplication.instance.getServerProvider();
			if (uPnPService == null) return;
			uPnPService.stopPlayback();
			statusString = "STOPPED";
		}

		da.setDlnaPlayStatusByLocal(statusString);
		lastResumeTime = 0;
		isUpdating = true;
		updatePlayStatus(da);

		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isUpdating = false;
				updatePlayStatus(da);
			}
		}, 2000);
	}
	
	private void setRepeatIcon(int id) {
		setTintedIcon(id, repeatButton);
	}

	/**
	 * Asks before removing a favorite; station sources name the station title in the prompt.
	 * Confirm hands over to dispatchFavoriteRemoval. Cancel closes the dialog and any loading view
	 * the caller left open.
	 */
	private void confirmRemoveFavorite(final String source, final AlbumInfo albumInfo, final long id) {
		if (getActivity() == null) return;

		final EnterNameDialog nameDialog = new EnterNameDialog(getActivity());
		if (SourceTypeUtils.isStationSource(source)) {
			nameDialog.setAliasText(ResourceUtils.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
		}
		else {
			nameDialog.setAliasText(ResourceUtils.getString("playview_Remove_from_the_list_"));
		}
		nameDialog.setAliasTextColor(AppContext.resources.getColor(R.color.black));
		nameDialog.setButtonTexts(ResourceUtils.getString("playview_Cancel"), ResourceUtils.getString("devicelist_Confirm"));
		nameDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				nameDialog.dismiss();
				dispatchFavoriteRemoval(source, albumInfo, id);
			}

			@Override
			public void onCancel(Dialog dlg) {
				nameDialog.dismiss();
				dismissLoadingView();
			}
		});
		nameDialog.show();

	}

	/**
	 * Upgrade prompt shown when a skip is refused. An empty message falls back to the default skip
	 * text, and the option button opens the subscription link with an ACTION_VIEW intent.
	 */
	private void showPremiumDialog(String message) {
		if (getActivity() == null) return;
		if (TextUtils.isEmpty(message)) {
			message = ResourceUtils.getAppString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip");
		}

		final MessageDialog messageDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		messageDialog.show();
		messageDialog.titleView.setSingleLine(false);
		messageDialog.setTitleText("");
		messageDialog.setMessageText(message);
		messageDialog.setCancelButtonText(ResourceUtils.getString("playview_Cancel"));
		messageDialog.setOptionText(ResourceUtils.getAppString(WAApplication.instance, 0, "deezer_Subscribe"));
		messageDialog.setTwoButtonMode(true);
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCallback(new MessageDialog.MessageDialogCallback() {
			@Override
			public void onOptionClick() {
				messageDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://dzr.fm/airable");
				intent.setData(content_url);
				startActivity(intent);
			}

			@Override
			public void onCancelClick() {
				messageDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the unsupported-codec dialog from the current device's album info. It returns early
	 * without device status, album info or a codec string.
	 */
	private void showCodingDialog() {
		DeviceItem deviceItem = getCurrentDevice();

		if (deviceItem == null || deviceItem.devStatus == null
				|| deviceItem.devInfoExt == null
				|| deviceItem.devInfoExt.albumInfo == null) {
			return;
		}

		AlbumInfo info = deviceItem.devInfoExt.albumInfo;

		if (TextUtils.isEmpty(info.coding_f)) return;

		// A dialog that is already showing is kept. A stale one is dismissed and replaced, and the
		// listener nulls the field on close so the next tap creates a fresh one.
		ExtendDialogBase currentDialog = codingDialog;
		if (currentDialog != null) {
			if (codingDialog.isShowing()) return;
			codingDialog.dismiss();
			codingDialog = null;
		}

		codingDialog = null;
		codingDialog = new ExtendDialog(getActivity());
		codingDialog.setListener(new ExtendDialogListener2() {
			@Override
			public void onResult(Object dlg) {
				codingDialog = null;
			}

			@Override
			public void onCancel() {
				codingDialog = null;
			}
		});
		codingDialog.resume();
	}
    private ImageView prevButton;
    ImageView playPauseButton;

    /**
     * A desired mute of "1" shows the mute icon when that resource exists. getDrawableId returns
     * -1 when it does not, and then the normal volume icon is used.
     */
    private void refreshVolumeIcon() {
        if (getDeviceInfoExt() != null && "1".equals(getDeviceInfoExt().getDlnaDesireMute())) {
            int mute = ResourceIds.getDrawableId("icon_mute_channel_vol2");
            if (mute == -1) {
                this.setVolumeIcon(R.drawable.icon_channel_vol2);
            } else {
                this.setVolumeIcon(mute);
            }
        } else {
            this.setVolumeIcon(R.drawable.icon_channel_vol2);
        }
    }

    /**
     * Fills the mode/title view at the top. With customHeaderIcon and menu-bar support, an icon
     * replaces the text and both views wrap their content. Otherwise the device name falls back to
     * its SSID, and then to an empty string.
     */
    private void updateDeviceName() {
        if (deviceNameView == null) {
            return;
        }
        View titleLayout = rootView.findViewById(R.id.play_view_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        if (AppConfig.extraHeaderMargin) {
            params.topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
        }
        if (AppConfig.customHeaderIcon && supportsMenuBar()) {
            deviceNameView.setText("");
            Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (icon != null) {
                deviceNameView.setBackground(icon);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) deviceNameView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            deviceNameView.setLayoutParams(lp);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleLayout.setLayoutParams(params);
            return;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            deviceNameView.setText("");
            return;
        }
        String deviceName = deviceItem.Name;
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = deviceItem.ssidName;
            if (StringUtils.isBlank(deviceName))
                deviceName = "";
        }
        // The alt theme adds a device icon and, for a group, the number of related devices. For
        // example, a device named Speaker with two related devices shows "Speaker  +2" next to the
        // grouped icon.
        if (AppConfig.useAltPlayerTheme) {
            Drawable icon;
            String groupedSlaveNums;
            icon = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new_single");
            List relateds = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.uuid);
            if (null != relateds && relateds.size() > 0) {
                icon = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new");
                //slave number
                groupedSlaveNums = "  +" + relateds.size();
            } else {
                groupedSlaveNums = "";
            }
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            deviceNameView.setText(deviceName + groupedSlaveNums);
            deviceNameView.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            deviceNameView.setText(deviceName);
        }
    }

    /**
     * Disables the bar, zeroes it and removes the thumb, so the position is neither shown nor
     * draggable.
     */
    private void disableSeekBar() {
        progressBar.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setThumb(null);
    }

    /**
     * Local favorite toggle through AlbumInfoDao. A new item is added with a success tip and the
     * filled icon; an existing one goes to the removal prompt with song id 0.
     */
    private void toggleFavorite(final String source, AlbumInfo albumInfo) {
        if (!actionHandler.existsFavorite(albumInfo)) {
            if (actionHandler.addFavorite(albumInfo)) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            this.confirmRemoveFavorite(source, albumInfo, 0L);
        }
    }

    /**
     * Sets the seek bar and the six controls from the play medium. The bar is enabled for the
     * listed inputs, for CAST and for any track with a title, and within that the medium picks the
     * control set; the inputs then disable the bar again. Any other medium without a title has
     * every control disabled.
     */
    private void updateSeekControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        String ctype = deviceInfoExt.getDlnaPlayMedium();
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (ctype.equals("LINE-IN") || ctype.equals("BLUETOOTH")
                || ctype.equals("OPTICAL") || ctype.equals("SECOND_OPTICAL")
                || ctype.equals("CO_AXIAL") || ctype.equals("SECOND_CO_AXIAL")
                || ctype.equals("ARC") || ctype.equals("HDMI") || ctype.equals("PHONO")
                || ctype.equals("CAST") || (!TextUtils.isEmpty(deviceInfoExt.albumInfo.title))) {

            progressBar.setEnabled(true);
            if (!AppConfig.useAltPlayerTheme) {
                progressBar.setThumb(WAApplication.appResources
                        .getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
            }
            // AIRPLAY and the other media below that are not in the outer list get here only when
            // the track has a title.
            if (ctype.equals("AIRPLAY")) {
                updateControlVisibility(new boolean[]{false, false, false,
                        true, true, true});
            } else if (ctype.equals("Samba")) {
                updateControlVisibility(new boolean[]{true, true, true,
                        true, true, true});
            } else if ("SQUEEZELITE".equals(ctype)) {

                updateControlVisibility(new boolean[]{false,
                        false,
                        true,

                        true,
                        true,
                        true
                });
            } else if (ctype.equalsIgnoreCase("ROON")) {

                // Roon controls come from the device's GUI behavior. Missing entries stay enabled,
                // a next action with a message stays enabled as in updateControlButtons, and a
                // disabled seek also zeroes the bar. Index 2 reuses the repeat flag, so the mode
                // view is off.
                boolean bFav = false;
                boolean bRepeat = false;
                boolean bPre = true;
                boolean bPlay = true;
                boolean bNext = true;
                boolean bSeek = true;
                AlbumInfo albumInfo = deviceInfoExt.albumInfo;
                if ((albumInfo != null) && (albumInfo.behavior != null)) {
                    GuiBehavior guiBehavior = albumInfo.behavior;

                    if (guiBehavior.getPrev() != null) {
                        bPre = guiBehavior.getPrev().getEnabled();
                    } else {
                        bPre = true;
                    }
                    if (guiBehavior.getNext() != null) {
                        if (!TextUtils.isEmpty(guiBehavior.getNext().getMessage())) {
                            bNext = true;
                        } else {
                            bNext = guiBehavior.getNext().getEnabled();
                        }
                    }
                    if (guiBehavior.getSeek() != null) {
                        bSeek = guiBehavior.getSeek().getEnabled();
                    }
                }
                progressBar.setEnabled(bSeek);
                if (!bSeek) {
                    progressBar.setProgress(0);
                }
                updateControlVisibility(new boolean[]{bFav, bRepeat, bRepeat, bPre, bPlay, bNext});
            } else if (ctype.equals("SONGLIST-LOCAL")) {

                // Local song lists disable only the favorite for restricted local sources and
                // enable every control otherwise.
                if (SourceTypeUtils.isRestrictedLocalSource(trackSource)) {
                    updateControlVisibility(new boolean[]{false, true, true, true,
                            true, true});
                } else {
                    updateControlVisibility(new boolean[]{true, true, true, true,
                            true, true});
                }
            } else if ((ctype.equals("SONGLIST-LOCAL_TF"))) {
                if (SourceTypeUtils.isRestrictedLocalSource(trackSource)) {
                    updateControlVisibility(new boolean[]{false, true, true, true,
                            true, true});
                } else {
                    updateControlVisibility(new boolean[]{true, true, true, true,
                            true, true});
                }
            } else if (ctype.equals("THIRD-DLNA")) {
                updateControlVisibility(new boolean[]{false, true, false,
                        false, true, false});
            } else if (ctype.equals("LINE-IN") || ctype.equals("BLUETOOTH")
                    || ctype.equals("OPTICAL")
                    || ctype.equals("SECOND_OPTICAL")
                    || ctype.equals("CO_AXIAL")
                    || ctype.equals("SECOND_CO_AXIAL") || ctype.equals("ARC")
                    || ctype.equals("HDMI") || ctype.equals("PHONO")) {

                // Physical inputs: with no media everything is off, otherwise only play. Bluetooth
                // on hardware other than A28 and A31 also gets previous and next.
                String playStatus = deviceInfoExt.getDlnaPlayStatus();

                if (playStatus.equals("NO_MEDIA_PRESENT")) {

                    updateControlVisibility(new boolean[]{false, false, false,
                            false, false, false});
                } else {

                    updateControlVisibility(new boolean[]{false, false, false,
                            false, true, false});

                    DeviceProperty deviceProperty = getDeviceProperty();
                    if (deviceProperty != null) {
                        if (!deviceProperty.hardware.equals("A28")
                                && !deviceProperty.hardware.equals("A31")) {
                            if (ctype.equals("BLUETOOTH")) {
                                updateControlVisibility(new boolean[]{false, false, false,
                                        true, true, true});
                            }
                        }
                    }
                }

                boolean isBT = ctype.equals("BLUETOOTH");


                {
                    // Every input path ends by disabling the seek bar.
                    this.disableSeekBar();
                }
            } else if (ctype.trim().toUpperCase().equals("SPOTIFY")) {
                updateControlVisibility(new boolean[]{false, true, true,
                        true, true, true});
            } else if (SourceTypeUtils.isPremiumStreamingSource(ctype)) {

                updateControlVisibility(new boolean[]{false, true, false, true, true, true});
            } else if (SourceTypeUtils.isPartnerStreamingSource(ctype)) {

                updateControlVisibility(new boolean[]{false, true, false, true, true, true});
            } else if (ctype.equals("ALEXA")) {
                updateControlVisibility(new boolean[]{false, false, false, false, true, true});
            } else if (ctype.equals("ALEXA_PANDORA")) {
                updateControlVisibility(new boolean[]{false, true, false, false, true, true});
            } else if (ctype.equals("SONGLIST-NETWORK") || "TIDAL_CONNECT".equalsIgnoreCase(ctype)) {
                // Network song lists and Tidal Connect are set by track source; radio and station
                // media use their own tables.
                updateControlsForSource2(deviceInfoExt);
            } else if (ctype.equals("RADIO-NETWORK")) {
                updateSkipButtons(deviceInfoExt);
            } else if (ctype.equals("STATION-NETWORK")) {
                updateControlButtons(deviceInfoExt);
            } else if (TextUtils.equals(ctype, "CAST") || TextUtils.equals(trackSource, "CAST")) {
                // CAST cannot seek. Live casts allow only play; other casts allow previous, play
                // and next.
                progressBar.setEnabled(false);
                boolean isLive = deviceInfoExt.isLive();
                if (isLive) {
                    updateControlVisibility(new boolean[]{false, false, false, false, true, false});
                } else {
                    updateControlVisibility(new boolean[]{false, false, false, true, true, true});
                }
            } else if (TextUtils.equals(ctype, "EXTERNAL_USB")) {
                // show next and prev  icon
                updateControlVisibility(new boolean[]{false, false, false, true, true, true});
            } else {
                updateControlVisibility(new boolean[]{false, false, false,
                        false, false, false});
            }

        } else {

            updateControlVisibility(new boolean[]{false, false, false, false, false,
                    false});
        }

    }

    /**
     * Likes a Douban song remotely. A loading view opens with a 30 s fallback that closes it if no
     * callback arrives, and each callback cancels that fallback before setting the icon and
     * showing a tip. Callbacks that arrive after the fragment lost its activity are ignored.
     */
    private void likeDoubanSong(DoubanAlbumInfo mAlbum) {

        DoubanActionInvoker invoker = new DoubanActionInvoker();
        showLoadingView();
        final Runnable loadingTimeout = new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        };
        uiHandler.postDelayed(loadingTimeout, 30000L);

        invoker.submitRequest(mAlbum.SongID, "like_song", new DoubanActionInvoker.InvokeCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.removeCallbacks(loadingTimeout);
                }
                updateFavoriteIcon(0);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();

                Handler handler = uiHandler;
                if (handler != null) {
                    handler.removeCallbacks(loadingTimeout);
                }
                Handler postHandler = uiHandler;
                if (postHandler != null) {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFavoriteIcon(1);
                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the title, subtitle, queue button state and input names from the DeviceInfoExt.
     * Several setBadgeVisibility calls run in sequence and the last one wins; for example, a
     * Deezer track ends with the favorite made invisible.
     */
    private void updateNowPlayingInfo(DeviceInfoExt info, String source) {
        boolean isAc3Codec = false;
        if ((!StringUtils.isBlank(info.getDlnaTrackSource())) || ((!StringUtils.isBlank(info
                .getDlnaPlayMedium())) && (!info.getDlnaPlayMedium().equals("UNKNOWN")) &&
                (!info.getDlnaPlayMedium().equals("NONE")))) {
            // Cover art stays hidden while the device is a slave, offline or in transition.
            if ((this.isSlaveDevice()) || (this.isOfflineState()) || (this
                    .isTransitionState())) {
                this.albumArtView2.setVisibility(View.INVISIBLE);
            } else {
                this.albumArtView2.setVisibility(View.VISIBLE);
            }
            this.setBadgeVisibility(1);
            if (extraImageView != null) {
                // The queue button is disabled only when every restriction holds together: queue
                // checking on, a source without queue support, the queue feature off or
                // unsupported by this device, the restriction on and no override. Otherwise it is
                // disabled only for the SPDIF test queue.
                if (AppConfig.checkQueueSupport && !SourceInfoProvider.forSource(info.getDlnaTrackSource(), false).isQueueSupported() && ((!AppConfig.queueFeatureFlag
                ) || (!AppConfig.queueForAllDevices && !PlayQueueManager.supportsQueue(WAApplication.instance.currentDevice))) && AppConfig
                        .restrictQueueButton && !AppConfig.allowQueueButton) {
                    extraImageView.setEnabled(false);
                } else {
                    PlayMoreCurrentQueue currentQueue = null;
                    if (getCurrentDevice() != null) {
                        currentQueue = PlayQueueManager.getInstance().getCurrentQueue();
                    }
                    if (currentQueue != null && currentQueue.getListname() != null && currentQueue
                            .getListname().contains("SPDIF Test Audio")) {
                        extraImageView.setEnabled(false);
                    } else {
                        extraImageView.setEnabled(true);
                    }
                }

            }
        } else {
            // With no source and no meaningful medium, the source icon, favorite and queue button
            // are hidden or disabled, and the list button is disabled or made invisible depending
            // on the layout.
            this.albumArtView2.setVisibility(View.INVISIBLE);
            this.setBadgeVisibility(0);
            if (extraImageView != null) {
                extraImageView.setEnabled(false);
            }
            if (AppConfig.newPlayerLayout) {
                repeatIconView.setEnabled(false);
            } else {
                this.setRepeatVisibility(0);
            }
        }
        String ctype = info.getDlnaPlayMedium();
        String trackSource = info.getDlnaTrackSource();
        // Favorite visibility by source: TuneIn and radio-service sources show it, others hide it,
        // and any Deezer source hides it last. Both medium groups run the same test.
        if (!ctype.equals("RADIO-NETWORK") && !ctype.equals("STATION-NETWORK")) {
            if (!SourceTypeUtils.isTuneInSource(trackSource) && !SourceTypeUtils.isRadioServiceSource(trackSource)) {
                this.setBadgeVisibility(0);
            } else {
                this.setBadgeVisibility(1);
            }
        } else if (!SourceTypeUtils.isTuneInSource(trackSource) && !SourceTypeUtils.isRadioServiceSource(trackSource)) {
            this.setBadgeVisibility(0);
        } else {
            this.setBadgeVisibility(1);
        }
        if (info.getDlnaTrackSource().contains("Deezer")) {
            this.setBadgeVisibility(0);
        }
        // New layout: an untitled track shows the No Music Select text, dimmed unless in the alt
        // theme, and the queue button is enabled whenever there is a source or a meaningful
        // medium. Text is set only when it differs from what is shown.
        if (AppConfig.newPlayerLayout) {
            updatePlayerVisibility(info);
            if (this.titleView != null) {
                String s = info.albumInfo.title;
                titleView.setGravity(Gravity.CENTER);
                if (TextUtils.isEmpty(s)) {
                    if (!AppConfig.useAltPlayerTheme) {
                        this.titleView.setAlpha(0.4f);
                    }
                    String medium = info.getDlnaPlayMedium();
                    titleView.setText(ResourceUtils.getString("NewDeviceList_No_Music_Select"));
                    if (StringUtils.isBlank(info.getDlnaTrackSource()) && ((StringUtils.isBlank(info
                            .getDlnaPlayMedium())) || (info.getDlnaPlayMedium()
                            .equals("UNKNOWN")) || (info.getDlnaPlayMedium().equals(
                            "NONE")))) {
                        extraImageView.setEnabled(false);

                    } else {
                        extraImageView.setEnabled(true);
                    }
                } else {
                    if (!AppConfig.useAltPlayerTheme) {
                        this.titleView.setAlpha(0.8f);
                    }
                    if (!s.equals(String.valueOf(titleView.getText()))) {
                        titleView.setText(s);
                    }
                }
            }
            // The subtitle combines album and artist. An album Blue by Ann gives "Blue / Ann", or
            // "Ann, Blue" in the alt theme, and an empty album shows the artist alone. With a
            // Chinese locale, TuneIn tracks show a fixed TuneIn label instead of the artist.
            if (this.subtitleView != null) {
                String album = info.albumInfo.album;
                String trackSourceTxt = info.getDlnaTrackSource();
                String subtile = info.albumInfo.artist;
                if (SourceTypeUtils.isTuneInSource(trackSourceTxt) && UserPhoneInfo
                        .isLanguageZH()) {
                    subtile = ResourceUtils.getString("playview_tunein");
                }
                if (!TextUtils.isEmpty(album.trim())) {
                    if (!TextUtils.isEmpty(subtile.trim())) {
                        if (AppConfig.useAltPlayerTheme) {
                            album = subtile + ", " + album;
                        } else {
                            album = album + " / " + subtile;
                        }
                    }
                } else {
                    album = subtile;
                }
                if (TextUtils.isEmpty(album)) {
                    album = "";
                }
                if (!album.equals(String.valueOf(subtitleView.getText()))) {
                    subtitleView.setText(album);
                }
            }
        } else {
            if (this.titleView != null) {
                String s = info.albumInfo.title;
                if (TextUtils.isEmpty(s)) {
                    s = "";
                }
                titleView.setText(s);
            }
            if (this.subtitleView != null) {
                String trackSourceTxt = info.getDlnaTrackSource();
                String subtile = info.albumInfo.artist;
                if (SourceTypeUtils.isTuneInSource(trackSourceTxt) && UserPhoneInfo.isLanguageZH()) {
                    subtile = ResourceUtils.getString("playview_tunein");
                }
                this.subtitleView.setText(subtile);
            }
        }
        // Quality badges are refreshed after the titles; the input block below may then reuse the
        // quality views for codec text.
        this.refreshTrackInfo(info);
        if (AppConfig.newPlayerLayout) {
            String subTitle = info.albumInfo.title;
            String devicePlayMedium = info.getDlnaPlayMedium();

            // An untitled track on an input shows the input's name as its title. Optical, HDMI and
            // TV with a codec string shorter than 20 characters also show that codec.
            if (TextUtils.isEmpty(subTitle)) {

                if (TextUtils.equals(devicePlayMedium, "OPTICAL") || TextUtils.equals(devicePlayMedium, "HDMI")) {

                    if (!TextUtils.isEmpty(info.albumInfo.coding_f)) {
                        if (!(info.albumInfo.coding_f.length() >= 20) &&
                                (this.getCurrentDevice() != null) && (this.getCurrentDevice().devStatus != null)
                                && (this.getCurrentDevice().devStatus.audio_type_support != -1)) {
                            // The optical/HDMI codec text is HTML. An unsupported codec gets a Not
                            // supported note and an img tag whose src is a drawable id, which the
                            // HtmlTips image getter draws as the icon.
                            String newStr = info.albumInfo.coding_f;
                            if (MenuBarUtils.isCodecSupported(info.albumInfo.coding_f, this
                                    .getCurrentDevice().devStatus.audio_type_support)) {
                            } else {
                                newStr += " (" + ResourceUtils.getString("NewPlayView_Not_supported")
                                        + String.format("%s)", " <img src='"
                                        + ResourceIds.getDrawableId("icon_no_support_info") + "'/> ");
                            }

                            // AC3 and EAC3 codecs show the atmos icon and other codecs hide it;
                            // updateAtmosIcon posts the change.
                            if (MenuBarUtils.codecMatches(info.albumInfo.coding_f, "AC3") || MenuBarUtils
                                    .codecMatches(info.albumInfo.coding_f, "EAC3")) {
                                isAc3Codec = true;
                            }

                            updateAtmosIcon(getDeviceInfoExt(), isAc3Codec);
                            // The alt theme with showCodecInQualityView writes the codec into the
                            // quality badge in the title color at 45% alpha; otherwise the audio
                            // quality line holds it.
                            if (AppConfig.useAltPlayerTheme && AppConfig.showCodecInQualityView) {
                                if (this.qualityTextView != null) {
                                    this.qualityTextView.setVisibility(View.VISIBLE);
                                    this.qualityTextView.setBackground(null);
                                    int alphaColor = ThemeColors.titleTextColor;
                                    alphaColor = ResourceUtils.applyAlpha(0.45f, alphaColor);
                                    this.qualityTextView.setTextColor(alphaColor);
                                    this.qualityTextView.setText(Html.fromHtml(newStr, HtmlTips.getImageGetter
                                            (getActivity(), false), null));
                                    this.qualityTextView.setAllCaps(false);
                                }
                            } else {
                                if (this.audioQualityView != null) {
                                    this.audioQualityView.setVisibility(View.VISIBLE);
                                    this.audioQualityView.setText(Html.fromHtml(newStr, HtmlTips
                                            .getImageGetter(getActivity(), false), null));
                                }
                            }

                        }
                    }
                    // HDMI is titled TV; optical uses the device's renamed SPDIF name, or the
                    // default SPDIF label when there is none.
                    if (TextUtils.equals(devicePlayMedium, "HDMI")) {
                        titleView.setText(ResourceUtils.getString("TV"));
                    } else {
                        titleView.setText(StringUtils.defaultIfEmpty
                                (RenameModel.ofRenameSPDIFIn(getCurrentDevice()), StringResources.spdifName));
                    }
                } else if (TextUtils.equals(devicePlayMedium, "TV")) {

                    // TV medium: the same codec text without the HTML icon, and the badge view
                    // itself at 45% alpha.
                    if (!TextUtils.isEmpty(info.albumInfo.coding_f)) {
                        if (!(info.albumInfo.coding_f.length() >= 20) &&
                                (this.getCurrentDevice() != null) && (this.getCurrentDevice().devStatus != null)
                                && (this.getCurrentDevice().devStatus.audio_type_support != -1)) {
                            String newStr = info.albumInfo.coding_f;
                            if (MenuBarUtils.isCodecSupported(info.albumInfo.coding_f, this
                                    .getCurrentDevice().devStatus.audio_type_support)) {
                            } else {
                                newStr += " (" + ResourceUtils.getString("NewPlayView_Not_supported") + ")";
                            }
                            if (AppConfig.useAltPlayerTheme && AppConfig.showCodecInQualityView) {
                                if (this.qualityTextView != null) {
                                    this.qualityTextView.setVisibility(View.VISIBLE);
                                    this.qualityTextView.setBackground(null);
                                    this.qualityTextView.setAlpha(0.45f);
                                    this.qualityTextView.setText(newStr);
                                    this.qualityTextView.setAllCaps(false);

                                }
                            } else {
                                if (this.audioQualityView != null) {
                                    this.audioQualityView.setVisibility(View.VISIBLE);
                                    this.audioQualityView.setText(newStr);
                                }
                            }

                        }
                    }
                    titleView.setText(ResourceUtils.getString("TV"));
                } else if (TextUtils.equals(devicePlayMedium, "LINE-IN")) {
                    titleView.setText(StringUtils.defaultIfEmpty
                            (RenameModel.ofRenameLineIn(getCurrentDevice()), DeviceSourceLabels.getLineInSourceName(WAApplication.instance.currentDevice)));
                } else if (TextUtils.equals(devicePlayMedium, "BLUETOOTH")) {
                    titleView.setText(StringResources.bluetoothName);
                } else if (TextUtils.equals(devicePlayMedium, "PHONO")) {
                    titleView.setText("Phono In");
                } else if (TextUtils.equals(devicePlayMedium, "NONE") || TextUtils
                        .equals(devicePlayMedium, "UNKNOWN")) {

                } else {
                    // A medium without a known label shows its raw medium string. NONE and UNKNOWN
                    // leave the title as it was set above.
                    titleView.setText(devicePlayMedium);
                }
            }
        }
    }

    /**
     * TuneIn station toggle through AlbumInfoDao. It works like toggleFavorite but uses the
     * station table and the My Stations tip.
     */
    private void toggleRadioFavorite(String source, AlbumInfo albumInfo) {
        if (!actionHandler.existsTuneInStation(albumInfo)) {
            if (actionHandler.addTuneInStation(albumInfo)) {
                String tip = ResourceUtils.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_");
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                this.updateFavoriteIcon(1);
            } else {
                String failTip = ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_");
                WAApplication.instance.showDialogTip(getActivity(), true, failTip);
            }
        } else {
            this.confirmRemoveFavorite(source, albumInfo, 0L);
        }
    }

    /**
     * Deletes the local favorite and shows the empty icon; the caller has already asked for
     * confirmation.
     */
    private void removeFavorite(AlbumInfo albumInfo) {
        actionHandler.deleteFavorite(albumInfo);
        this.updateFavoriteIcon(0);
    }
    private boolean seekEnabled;

    /**
     * Sets the favorite icon from the stored state of the current track. A source containing Prime
     * hides the favorite, and Douban uses the song's like flag. Sources where isPrimeSource holds
     * query the remote list, and all others look up the local store by track URI. A disabled
     * button gets the -1 icon.
     */
    private void refreshFavoriteState(DeviceInfoExt deviceInfoExt) {
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (trackSource.contains("Prime")) {
            this.setBadgeVisibility(0);
        } else if (SourceTypeUtils.isDoubanSource(trackSource)) {
            AlbumInfo album = deviceInfoExt.albumInfo;
            if (album instanceof DoubanAlbumInfo) {
                DoubanAlbumInfo doubanAlbum = (DoubanAlbumInfo)album;
                if (this.favoriteBtn.isEnabled()) {
                    String like = doubanAlbum.Songlike.trim();
                    if (like.equals("1")) {
                        this.updateFavoriteIcon(1);
                    } else if (like.equals("0")) {
                        this.updateFavoriteIcon(0);
                    }
                } else {
                    this.updateFavoriteIcon(-1);
                }
            }
        } else if (SourceTypeUtils.isPrimeSource(trackSource)) {
            this.checkTrackLiked(trackSource, deviceInfoExt.albumInfo.song_id);
        } else {
            String trackUri = deviceInfoExt.getDlnaTrackURI();
            AlbumInfo albumInfo = deviceInfoExt.albumInfo;
            // The local lookup is keyed by playUri, so the current track URI is copied into the
            // album info first.
            albumInfo.playUri = trackUri;
            boolean exists;
            if (SourceTypeUtils.isTuneInSource(trackSource)) {
                exists = this.actionHandler.existsTuneInStation(albumInfo);
            } else {
                exists = this.actionHandler.existsFavorite(albumInfo);
            }

            if (this.favoriteBtn.isEnabled()) {
                if (exists) {
                    this.updateFavoriteIcon(1);
                } else {
                    this.updateFavoriteIcon(0);
                }
            } else {
                this.updateFavoriteIcon(-1);
            }
        }
    }

    /**
     * Remote removal. Success and failure both close the loading view and show the track as not a
     * favorite; failure also shows a tip.
     */
    private void removeRemoteFavorite(long songId) {
        BralaVioService.removeFavorite(songId, false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
            }

            @Override
            public void onError(Throwable throwable) {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Remote add. Success shows the added tip and the filled icon; failure closes the loading
     * view, shows the empty icon and a failure tip.
     */
    private void addRemoteFavorite(long songId) {
        BralaVioService.addFavorite(songId, false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                NewPlayControlFragment.this.dismissLoadingView();
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                NewPlayControlFragment.this.setFavoriteState(true);
            }

            @Override
            public void onError(Throwable throwable) {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Tints the back button with a two-state color list: the icon color normally and the hint
     * color when selected, or the search-bar and switch-off colors in the dark theme. The drawable
     * goes through mutateDrawable before tinting.
     */
    private void applyBackTint() {
        if (this.backButton != null) {
            this.backButton.setText("");
            Drawable originBack = resources.getDrawable(R.drawable.play_home_back_select);
            Drawable mutableBackDrawable = ResourceUtils.mutateDrawable(originBack);
            int normalColor = this.pickIconColor();
            int selectedColor = ThemeColors.hintTextColor;
            if (AppConfig.isDarkTheme) {
                normalColor = ThemeColors.searchBarColor;
                selectedColor = ThemeColors.switchOffColor;
            }
            ColorStateList colorStateList = ResourceUtils.createColorStateList(normalColor, selectedColor);
            if (colorStateList != null) {
                mutableBackDrawable = ResourceUtils.tintDrawable(mutableBackDrawable, colorStateList);
            }

            this.applyBackground(mutableBackDrawable);
        }
    }

    /**
     * Same tinting as applyBackTint, applied to the collapse button, with a Muzo-skin drawable
     * when that skin is on.
     */
    private void applyRightTint() {
        if (this.rightButton != null) {
            int drawableId = 0;
            if (AppConfig.isMuzoSkin) {
                drawableId = R.drawable.select_playcontroll_view_collapse_muzo2;
            } else {
                drawableId = R.drawable.select_playcontroll_view_collapse;
            }
            Drawable originRightCollapse = resources.getDrawable(drawableId);
            Drawable mutableRightCollapseDrawable = ResourceUtils.mutateDrawable(originRightCollapse);
            int normalColor = this.pickIconColor();
            int selectedColor = ThemeColors.hintTextColor;
            if (AppConfig.isDarkTheme) {
                normalColor = ThemeColors.searchBarColor;
                selectedColor = ThemeColors.switchOffColor;
            }
            ColorStateList colorStateList = ResourceUtils.createColorStateList(normalColor, selectedColor);
            if (colorStateList != null) {
                mutableRightCollapseDrawable = ResourceUtils.tintDrawable(mutableRightCollapseDrawable, colorStateList);
            }

            this.applyRightBackground(mutableRightCollapseDrawable);
        }

    }

    /**
     * A null drawable or a missing button leaves the background as it was.
     */
    private void applyBackground(final Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (this.backButton == null) {
            return;
        }

        this.backButton.setBackground(drawable);
    }

    private void applyRightBackground(final Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (this.rightButton == null) {
            return;
        }

        this.rightButton.setBackground(drawable);
    }

    /**
     * Forwards to applyIconTint. Status 1 keeps the drawable's own colors, while 0 and -1 tint it.
     */
    private void showFavoriteIcon(int id, int status) {
        if (id <= 0) {
            return;
        }

        this.applyIconTint(id, status);
    }

    private int pickSecondaryColor() {
        return AppConfig.isAltAccent ? ThemeColors.subtextColor : ThemeColors.subtextColor;
    }

    /**
     * Main icon and text color: the search text color with the alternate accent, otherwise the
     * title color.
     */
    private int pickIconColor() {
        int color = AppConfig.isAltAccent ? ThemeColors.searchTextColor : ThemeColors.titleTextColor;
        return color;
    }

    // Status -1 tints with the hint colour, 0 with the icon colour, anything else keeps the drawable's own colours.
    private void applyIconTint(int id, int highlighted) {
        if (id <= 0) {
            return;
        }

        // Each failing step returns early and leaves the favorite button's current image.
        Drawable contentDrawable = this.resources.getDrawable(id);
        if (contentDrawable == null) {
            return;
        }

        contentDrawable = ResourceUtils.mutateDrawable(contentDrawable);
        if (contentDrawable == null) {
            return;
        }

        int color;
        if (highlighted == -1) {
            color = ThemeColors.hintTextColor;
        } else if (highlighted == 0) {
            color = this.pickIconColor();
        } else {
            color = -1;
        }

        if (color != -1) {
            contentDrawable = ResourceUtils.applyTint(WAApplication.instance, contentDrawable, color);
            if (contentDrawable == null) {
                return;
            }
        }

        this.favoriteBtn.setImageDrawable(contentDrawable);
    }

    private String getPrimeConfigValue(String key) {
        // Returns "" when the fragment has no activity or the key is absent.
        return this.getActivity() != null ? this.getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).getString(key, "") : "";
    }

    // The badge is shown only for Deezer tracks of lossless quality.
    private void updateSourceBadge(DeviceInfoExt deviceInfoExt) {
        if (this.badgeImageView == null) {
            return;
        }

        if (deviceInfoExt == null) {
            return;
        }

        // A Deezer track shows the badge when its quality is 4 or its actualQuality is lossless in
        // any letter case; every other case hides it.
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(trackSource)) {
            this.badgeImageView.setVisibility(View.GONE);
        } else {
            if (trackSource.contains("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo album = (DeezerAlbumInfo)deviceInfoExt.albumInfo;
                if (album.quality != 4 && !"lossless".equalsIgnoreCase(album.actualQuality)) {
                    this.badgeImageView.setVisibility(View.GONE);
                } else {
                    this.rootView.findViewById(R.id.rl_source);
                    this.badgeImageView.setVisibility(View.VISIBLE);
                }
            } else {
                this.badgeImageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the casting label for CAST media, formatting Casting__ with the sender app's name.
     * Without a name the earlier text stays, but the label is still shown. Other media hide it.
     */
    private void updateCastingLabel(DeviceInfoExt deviceInfoExt) {
        if (this.appDisplayName == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if ("CAST".equalsIgnoreCase(playMedium)) {
            String appName = deviceInfoExt.albumInfo.appDisplayName;
            if (!TextUtils.isEmpty(appName)) {
                this.appDisplayName.setText(String.format(ResourceUtils.getString("Casting__"), appName));
            }

            this.appDisplayName.setTextColor(ThemeColors.hintTextColor);
            this.appDisplayName.setVisibility(View.VISIBLE);
        } else {
            this.appDisplayName.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the atmos icon and shows or hides it on the UI thread. Both the codec path in
     * updateNowPlayingInfo and the update atmos event use it.
     */
    private void updateAtmosIcon(final DeviceInfoExt deviceInfoExt, final boolean enabled) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (NewPlayControlFragment.this.atmosIcon != null && deviceInfoExt != null) {
                    Drawable dolbyDrawable = ResourceUtils.getDrawableByName("dolby_logo_player", ThemeColors.titleTextColor);
                    NewPlayControlFragment.this.atmosIcon.setImageDrawable(dolbyDrawable);
                    if (enabled) {
                        NewPlayControlFragment.this.atmosIcon.setVisibility(View.VISIBLE);
                    } else {
                        NewPlayControlFragment.this.atmosIcon.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Moves the volume slider to the device volume. In the Muzo skin a device with related devices
     * shows the group volume instead, and a missing device property returns without a change.
     */
    private void syncVolumeProgress(DeviceInfoExt deviceInfoExt) {
        if (this.volumeSeekBar == null) {
            return;
        }

        if (AppConfig.isMuzoSkin) {
            DeviceProperty deviceProperty = this.getDeviceProperty();
            if (deviceProperty == null) {
                return;
            }

            // A device with grouped slaves shows the group volume instead of its own.
            List slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceProperty.uuid);
            if (slaveList != null && slaveList.size() > 0) {
                this.volumeSeekBar.setProgress(this.getCurrentGroupVolume());
                return;
            }
        }

        this.volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
    }

    /**
     * Posts the icon change to uiHandler, so network callbacks can call it. true shows the pressed
     * icon in its own colors; false shows the outline icon tinted with the icon color.
     */
    private void setFavoriteState(boolean isFavorite) {
        if (this.uiHandler == null) {
            return;
        }

        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int likeID = 0;
                int unlikeID = 0;
                if (AppConfig.isMuzoSkin) {
                    likeID = R.drawable.icon_favorite_p_muzo2;
                    unlikeID = R.drawable.icon_favorite_f_muzo2;
                } else {
                    likeID = R.drawable.icon_favorite_p;
                    unlikeID = R.drawable.icon_favorite_f;
                }

                if (isFavorite) {
                    NewPlayControlFragment.this.showFavoriteIcon(likeID, 1);
                } else {
                    NewPlayControlFragment.this.showFavoriteIcon(unlikeID, 0);
                }

            }
        });
    }

    /**
     * Applies a six-entry enable array: 0 favorite, 1 list, 2 mode (plus the repeat button in the
     * Muzo skin), 3 previous, 4 play, 5 next. A shorter array updates only its first entries, and
     * a null or empty one does nothing. Visibility then follows the enabled state: a disabled mode
     * view is invisible, and the Muzo skin also hides a disabled favorite and a disabled list.
     */
    private void updateControlVisibility(boolean[] array) {
        if (array != null && array.length != 0) {
            int i = 0;

            for(int size = array.length; i < size; ++i) {
                if (i == 0) {
                    this.favoriteBtn.setEnabled(array[0]);
                } else if (i == 1) {
                    this.repeatIconView.setEnabled(array[1]);
                } else if (i == 2) {
                    this.deviceNameView.setEnabled(array[2]);
                    if (AppConfig.isMuzoSkin) {
                       this.repeatButton.setEnabled(array[2]);
                    }
                } else if (i == 3) {
                    this.previousButton.setEnabled(array[3]);
                } else if (i == 4) {
                    this.backBtn.setEnabled(array[4]);
                } else if (i == 5) {
                    this.nextButton.setEnabled(array[5]);
                }
            }

            this.deviceNameView.setVisibility(this.deviceNameView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
            if (AppConfig.isMuzoSkin) {
                this.favoriteBtn.setVisibility(this.favoriteBtn.isEnabled() ? View.VISIBLE : View.GONE);
                this.repeatIconView.setVisibility(this.repeatIconView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                // The compact layout hides the favorite in all cases and removes a disabled mode
                // view or repeat button from the layout.
                if (AppConfig.isCompactLayout) {
                    this.favoriteBtn.setVisibility(View.GONE);
                    this.deviceNameView.setVisibility(this.deviceNameView.isEnabled() ? View.VISIBLE : View.GONE);
                    this.repeatButton.setVisibility(this.repeatButton.isEnabled() ? View.VISIBLE : View.GONE);
                }
            }
            // The locked branch hides previous, next, progress and the time labels; otherwise all
            // of them are shown.
            if (this.isPlaybackLocked()) {
                this.previousButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.INVISIBLE);
                if (this.currentTimeView != null) {
                    this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                if (this.artistTextView != null) {
                    this.artistTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                this.previousButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                if (this.currentTimeView != null) {
                    this.currentTimeView.setVisibility(View.VISIBLE);
                }

                if (this.artistTextView != null) {
                    this.artistTextView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Read by updateProgress, which moves the thumb only while this is true; it is false while the
     * user drags the progress bar.
     */
    private void setSeekEnabled(boolean enabled) {
        this.seekEnabled = enabled;
    }

    /**
     * Routes removal by source. Local and unmatched sources delete from the local store, Douban
     * unlikes remotely, TuneIn deletes the station, and sources where isPrimeSource holds are
     * removed by song id. The first test that matches decides.
     */
    private void dispatchFavoriteRemoval(String trackSource, AlbumInfo albumInfo, long songId) {
        if (SourceTypeUtils.isLocalSource(trackSource)) {
            this.removeFavorite(albumInfo);
        } else if (SourceTypeUtils.isDoubanSource(trackSource)) {
            this.unlikeDoubanSong((DoubanAlbumInfo)albumInfo);
        } else if (SourceTypeUtils.isTuneInSource(trackSource)) {
            this.removeTuneInStation(albumInfo);
        } else if (SourceTypeUtils.isPrimeSource(trackSource)) {
            this.removeRemoteFavorite(songId);
        } else {
            this.removeFavorite(albumInfo);
        }
    }

    private void removeTuneInStation(AlbumInfo albumInfo) {
        this.actionHandler.deleteTuneInStation(albumInfo);
        this.updateFavoriteIcon(0);
    }

    /**
     * Remote unlike for Douban. Both callbacks close the loading view and call
     * removeCallbacksAndMessages(null), which drops every pending uiHandler task, not only this
     * request's. Success then shows the empty icon; failure puts the filled icon back with a tip.
     */
    private void unlikeDoubanSong(DoubanAlbumInfo album) {
        DoubanActionInvoker invoker = new DoubanActionInvoker();
        this.showLoadingView();
        invoker.submitRequest(album.SongID, "unlike_song", new DoubanActionInvoker.InvokeCallback() {
            @Override
            public void onSuccess() {
                if (NewPlayControlFragment.this.getActivity() == null) {
                    return;
                }

                NewPlayControlFragment.this.dismissLoadingView();
                if (NewPlayControlFragment.this.uiHandler != null) {
                    NewPlayControlFragment.this.uiHandler.removeCallbacksAndMessages(null);
                }

                if (NewPlayControlFragment.this.uiHandler != null) {
                    NewPlayControlFragment.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NewPlayControlFragment.this.updateFavoriteIcon(0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (NewPlayControlFragment.this.getActivity() == null) {
                    return;
                }

                NewPlayControlFragment.this.dismissLoadingView();
                if (NewPlayControlFragment.this.uiHandler != null) {
                    NewPlayControlFragment.this.uiHandler.removeCallbacksAndMessages(null);
                }

                NewPlayControlFragment.this.updateFavoriteIcon(1);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }
    private ImageView sourceIcon;
    private ImageView moreButton;
    private TextView sourceNameText;

    /**
     * Determines the source icon from the device's track source and play medium.
     * @param mDevInfoExt The player's extended device information
     * @return The source icon resource matching the track source or play medium
     */
    private int getSourceIcon(DeviceInfoExt mDevInfoExt) {
        int imgId = R.drawable.icon_source_type_dlna;

        String trackSource = mDevInfoExt.getDlnaTrackSource();
        String playMedium = mDevInfoExt.getDlnaPlayMedium();

        if (trackSource == null) {
            return R.drawable.icon_source_type_dlna;
        }

        // Branches are tried in order and the first match returns. Named sources match by
        // substring, except RadioNet, which must match whole in any case. CAST, SQUEEZELITE and
        // TIDAL_CONNECT are matched by medium whatever the source; the other media are tried only
        // for a blank source.
        if (trackSource.contains("_RemoteLocal")) {
            return R.drawable.icon_source_type_phone;
        } else if (trackSource.contains("Samba")) {
            return R.drawable.icon_source_type_samba;
        } else if (trackSource.contains("USBDiskQueue")) {
            return R.drawable.icon_source_type_usb;

        } else if (trackSource.contains("MyFavouriteQueue")) {
            return imgId;

        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            return R.drawable.sourcemanage_sourcehome_025_selected;

        } else if (trackSource.contains(SourceConstants.ExtTianTianMusic) || trackSource.contains(SourceConstants.ExtTTPodSearch)) {
            return R.drawable.sourcemanage_sourcehome_004_selected;

        } else if (trackSource.contains("TuneIn")) {
            return R.drawable.tunein_logo;

        } else if (trackSource.contains("bralaVio")) {
            return R.drawable.sourcemanage_sourcehome_018_selected;

        } else if (trackSource.contains("Douban")) {
            return ResourceIds.getIdByName("douban_logo");

        } else if (trackSource.contains("Pandora")) {

            // Pandora played through the ALEXA_PANDORA medium gets its own icon.
            if (playMedium != null && playMedium.toUpperCase().equals("ALEXA_PANDORA"))
                //Alexa - Pandora
                return R.drawable.sourcemanage_sourcehome_pandora_026;
            else
                return R.drawable.sourcemanage_sourcehome_005_selected;

        } else if (trackSource.contains("Ximalaya")) {
            return ResourceIds.getIdByName("ximalaya_logo");

        } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
            return R.drawable.spotify_logo;

        } else if (trackSource.contains("jalsaLin")) {
            return R.drawable.sourcemanage_sourcehome_008_selected;

        } else if (SourceTypeUtils.isQQMusicSource(trackSource)) {
            return ResourceIds.getIdByName("qqmusic_logo");

        } else if (trackSource.contains("Qingtingfm")) {
            return ResourceIds.getIdByName("qingting_logo");

        } else if (trackSource.contains("QPLAY")) {
            return R.drawable.sourcemanage_sourcehome_012_selected;

        } else if (trackSource.contains("QQFM")) {
            return R.drawable.sourcemanage_sourcehome_015_selected;

        } else if (trackSource.contains("Tidal")) {
            return ResourceIds.getIdByName("tidal_logo");
        }else if("TIDAL_CONNECT".equalsIgnoreCase(playMedium)){
            return ResourceIds.getIdByName("tidal_connect");
        }
        else if (trackSource.contains("Rhapsody")) {
            return ResourceIds.getIdByName("torraria_logo");

        } else if (trackSource.contains("AldiLife")) {
            return R.drawable.sourcemanage_sourcehome_aldi_selected;

        } else if (trackSource.contains("Veltabex")) {
            return ResourceIds.getIdByName("veltabex_logo");

        } else if (trackSource.contains("Deezer")) {
            return AppConfig.isMuzoTheme ? R.drawable.playview_source_deezer_new : R.drawable.playview_source_deezer;
        } else if (trackSource.contains("Roon")) {
            return R.drawable.sourcemanage_sourcehome_053_default;
        } else if (trackSource.contains("IxsaVex")) {
            return R.drawable.sourcemanage_sourcehome_049;
        } else if(trackSource.contains("ElmeTec")) {
            return R.drawable.sourcemanage_sourcehome_050_default;
        } else if(trackSource.contains("SoundCloud")) {
            return R.drawable.sourcemanage_sourcehome_051_default;
        } else if(mDevInfoExt.isRadioParadise()) {
            return R.drawable.sourcemanage_sourcehome_052_default;
        } else if(mDevInfoExt.isSoundtrack()) {
            return R.drawable.sourcemanage_sourcehome_056_default;
        } else if(trackSource.contains("Prime")) {
            return AppConfig.isMuzoTheme ? R.drawable.prime_music_icon_muzo2 : R.drawable.prime_music_icon_image;
        } else if ("CAST".equalsIgnoreCase(playMedium)) {
            return R.drawable.icon_source_type_chromecast;
        } else if ("SQUEEZELITE".equalsIgnoreCase(playMedium)) {
            return R.drawable.sourcemanage_sourcehome_055_default;
        }

        //If we have not figured out the play source thus far, use PlayMedium
        else if (trackSource.trim().length() == 0) {
            // For example, a blank source with medium BLUETOOTH gets the Bluetooth icon. A blank
            // source with an unlisted medium, or a non-blank unknown source, falls through to the
            // DLNA icon.
            if (playMedium.equals("AIRPLAY") || playMedium.equalsIgnoreCase("ROON")) {
                return R.drawable.icon_source_type_airplay;
            } else if (playMedium.equals("BLUETOOTH")) {
                return R.drawable.icon_source_type_bt;
            } else if (playMedium.equals("LINE-IN")) {
                // LINE-IN
                return R.drawable.icon_menu_interf_bp;
            } else if (playMedium.equals("SECORD_LINEIN")) {
                // SECORD_LINEIN
                return AppConfig.isMuzoIconSet ? R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 : R.drawable.sourcemanage_sourcehome_linein2_selected;
            } else if (playMedium.toUpperCase().equals("FM")) {
                // FM Radio
                return R.drawable.sourcemanage_sourcehome_radio_selected;
            } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                // device player tf card
                return R.drawable.icon_source_type_usb;
            } else if (playMedium.equals("OPTICAL") || playMedium.equals("SECOND_OPTICAL")) {
                return R.drawable.icon_optical_in;
            } else if (playMedium.toUpperCase().equals("UDISK")) {
                return R.drawable.icon_source_type_usb;

            } else if (playMedium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                return R.drawable.icon_menu_tf_pressed;
            } else if (playMedium.toUpperCase().equals("EXTERNAL_USB")) {
                return R.drawable.icon_source_type_usb;

            } else if (playMedium.toUpperCase().equals("SPOTIFY")) {
                return R.drawable.spotify_logo;

            } else if (SourceTypeUtils.isAliRpcSource(playMedium)) {
                return R.drawable.icon_source_type_alirpc;

            } else if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                return R.drawable.sourcemanage_sourcehome_pandora_026;
            } else if (playMedium.toUpperCase().equals("RCA")) {
                return R.drawable.sourcemanage_sourcehome_rca;

            } else if (playMedium.toUpperCase().equals("CO_AXIAL") || playMedium.toUpperCase().equals("SECOND_CO_AXIAL")) {
                return R.drawable.sourcemanage_sourcehome_037_selected;

            } else if (playMedium.toUpperCase().equals("XLR")) {
                return R.drawable.sourcemanage_sourcehome_035_selected;

            } else if (playMedium.toUpperCase().equals("HDMI")) {
                return (getCurrentDevice() != null && DeviceProperty.DevicePropertyChecks.isMuzo2Project(getCurrentDevice().project))
                        ? R.drawable.sourcemanage_sourcehome_043_selected_muzo2
                        : R.drawable.sourcemanage_sourcehome_043_selected;

            } else if (playMedium.toUpperCase().equals("CD")) {
                return R.drawable.sourcemanage_sourcehome_047_selected;

            } else if (playMedium.toUpperCase().equals("PHONO")) {
                return R.drawable.sourcemanage_sourcehome_049_selected;

            } else if (playMedium.toUpperCase().equals("TV")) {
                return  R.drawable.sourcemanage_sourcehome_tv;

            } else if (playMedium.toUpperCase().equals("ARC")) {
                return R.drawable.selector_icon_menu_arc;
            }
        }

        return imgId;
    }


    /**
     * Sets the icon on the target view, tinted by its enabled state when the Muzo icon set is used.
     */
    private void setTintedIcon(int resId, ImageView target) {
        if (resId<=0)
            return;

        if (target == null)
            return;

        Drawable d = resources.getDrawable(resId);
        if (d == null)
            return;
        d = ResourceUtils.wrapDrawable(d);
        if (d == null)
            return;

        // Only the repeat button, the play-mode icon and the volume/mute button get a color list,
        // and only with the Muzo icon set. For a disabled target both colors become
        // volumeTrackColor, and the play-mode icon is tinted only while disabled. Any other target
        // gets the wrapped drawable untinted.
        if (AppConfig.isMuzoIconSet) {
            if (target == repeatButton) {
                int enabledColor = ThemeColors.searchBarColor;
                int disabledColor = ThemeColors.switchOffColor;

                if (!target.isEnabled()) {
                    enabledColor = ThemeColors.volumeTrackColor;
                    disabledColor = enabledColor;
                }

                ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, disabledColor);
                if (cs != null)
                    d = ResourceUtils.tintDrawable(d, cs);
            } else if (target == playModeIcon) {
                if (!target.isEnabled()) {
                    int enabledColor = ThemeColors.volumeTrackColor;
                    ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, enabledColor);
                    if (cs != null)
                        d = ResourceUtils.tintDrawable(d, cs);
                }
            } else if (target == backButton2) {
                int enabledColor = ThemeColors.searchBarColor;
                int disabledColor = ThemeColors.switchOffColor;

                if (!target.isEnabled()) {
                    enabledColor = ThemeColors.volumeTrackColor;
                    disabledColor = enabledColor;
                }

                ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, disabledColor);
                if (cs != null)
                    d = ResourceUtils.tintDrawable(d, cs);
            }
        }

        if (d != null)
            target.setImageDrawable(d);
    }


    /**
     * Asks the remote favorites list whether this song is liked, matching each item's track id
     * against the song id as a decimal string; id 1234 matches "1234". No match, an empty list or
     * an error all show the not-favorite icon.
     */
    private void checkTrackLiked(String trackSource, long songId) {
        BralaVioService.getFavorites(new BralaVioPlayListCallback() {
            @Override
            public void onSuccess(LPPlayMusicList list) {
                dismissLoadingView();
                if (list!= null && list.getList() != null && !list.getList().isEmpty()) {
                    for (LPPlayItem item : list.getList()) {
                        if (item == null) continue;
                        if (TextUtils.isEmpty(item.getTrackId())) continue;

                        if (item.getTrackId().equals(String.valueOf(songId))) {
                            setFavoriteState(true);
                            return;
                        }
                    }
                }
                setFavoriteState(false);
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingView();
                setFavoriteState(false);

            }
        });
    }


    /**
     * Tints the more button in the Muzo theme; a disabled button gets volumeTrackColor as its
     * normal color.
     */
    private void refreshMoreButton() {
        if (AppConfig.isMuzoTheme &&  moreButton != null) {
            Drawable d = AppContext.resources.getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
            int enableColor = ThemeColors.searchBarColor;
            int disableColor = ThemeColors.switchOffColor;

            if (!moreButton.isEnabled()) {
                enableColor = ThemeColors.volumeTrackColor;
            }

            ColorStateList cs = ResourceUtils.createColorStateList(enableColor, disableColor);
            if (cs != null)
                d = ResourceUtils.tintDrawable(d, cs);

            moreButton.setImageDrawable(d);
        }
    }

    private void setShuffleIcon(int iconId) {
        if(AppConfig.isMuzoTheme)
            setTintedIcon(iconId, nextButton);
    }

    /**
     * True only for STATION-NETWORK: a "Deezer" track on a freemium account, or a "Deezer2" track
     * whose seek behavior is disabled. Missing album info or seek behavior counts as allowed.
     * refreshAllViews then disables the bar, and updateProgress keeps showing the position.
     */
    private boolean isSkipDisabled(DeviceInfoExt deviceExt) {
        if (deviceExt != null &&
                ("STATION-NETWORK".equalsIgnoreCase(deviceExt.getDlnaPlayMedium()))) {

            if (deviceExt.albumInfo == null)
                return false;

            if ("Deezer".equalsIgnoreCase(deviceExt.getDlnaTrackSource())) {
                if (deviceExt.albumInfo.isFreemium())
                    return true;
            } else if ("Deezer2".equalsIgnoreCase(deviceExt.getDlnaTrackSource())) {
                if (deviceExt.albumInfo.behavior != null && deviceExt.albumInfo.behavior.getSeek() != null) {
                    return !deviceExt.albumInfo.behavior.getSeek().getEnabled();
                }
            }
        }

        return false;
    }

    /**
     * True with no device state, for isRadioParadise tracks, and for sources that SourceTypeUtils
     * marks as seek-restricted or as using song-id favorites; updateCurrentTime then leaves the
     * elapsed label alone.
     */
    private boolean isSeekRestricted() {
        DeviceInfoExt deviceExt = getDeviceInfoExt();
        return deviceExt == null || deviceExt.isRadioParadise() || SourceTypeUtils.restrictsSeek(getDeviceInfoExt().getDlnaTrackSource()) || SourceTypeUtils.usesSongIdFavorites(getDeviceInfoExt().getDlnaTrackSource());
    }

    /**
     * The background is cleared first because the TRANSITIONING state sets one on the play button.
     */
    private void setBackIcon(int resId) {
        if (backBtn != null) {
            backBtn.setBackground(null);
        }

        setTintedIcon(resId, backBtn);
    }

    private void setPlayModeIcon(int resId) {
        setTintedIcon(resId, playModeIcon);
    }

    public static void openDialog(NewPlayControlFragment fragment, AbstractDialogStub dialogStub) {
        fragment.showDialogInternal(dialogStub);
    }

    private boolean isPlaybackLocked() {
        return false;
    }

    /**
     * Single play-mode icon from the device mode. Mode 3 is written back locally as 2 and shown
     * with the shuffle icon, and a mode outside 0–4 is written back as 0. Mode 4 uses the same
     * default icon in every icon set.
     */
    private void updatePlayModeIcon( DeviceInfoExt playStatus ){
        if (playModeIcon == null)
            return;

        switch( playStatus.getDlnaPlayMode()){
            case 0: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main );
                break;
            }
            case 1: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtloopsingle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtloopsingle_main );
                break;
            }
            case 2: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main );
                break;
            }
            case 3: {
                playStatus.setDlnaPlayModeByLocal(2);
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main );
                break;
            }
            case 4: {
                setPlayModeIcon( R.drawable.select_icon_playtrl_cvtdefault_main );
                break;
            }
            default :
                playStatus.setDlnaPlayModeByLocal( 0 );
                setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main );
                break;
        }
    }

    /**
     * Background color from the cover palette. It tries getVibrantSwatch, getDarkVibrantSwatch,
     * getLightVibrantSwatch and getDarkMutedSwatch in that order; -1 means none was found, and the
     * hint color is used instead. The overlay then gets the shadow image.
     */
    private void applyPaletteBackground(Palette palette ) {
        Palette.Swatch vib = palette.getVibrantSwatch();
        Palette.Swatch lVib = palette.getDarkVibrantSwatch();
        Palette.Swatch drkVib = palette.getLightVibrantSwatch();
        Palette.Swatch dMated = palette.getDarkMutedSwatch();

        int bgColor = -1;

        if( vib != null ){
            bgColor = vib.getRgb();
        }else if ( lVib != null ){
            bgColor = lVib.getRgb();
        } else if ( drkVib != null ){
            bgColor = drkVib.getRgb();
        } else if ( dMated != null ){
            bgColor = dMated.getRgb();
        }

        if( bgColor != -1 && albumArtView != null) {
            albumArtView.setBackgroundColor(bgColor );
        }else if ( albumArtView != null ){
            albumArtView.setBackgroundColor( ThemeColors.hintTextColor);
        }
        if (albumDetailView != null)
            albumDetailView.setImageResource(R.drawable.play_vew_shadow_percent);
    }


    private void refreshPlayModeIcon(int resId) {
        setTintedIcon(resId, playModeIcon);
    }


    /**
     * Favorite tap; it needs a title or a track URI. Every branch first copies the track URI into
     * playUri, the key the local stores use. Restricted sources toggle locally when allowed,
     * Douban likes or asks to unlike by its flag, TuneIn toggles a station, song-id sources check
     * the remote list first, and the rest toggle locally.
     */
    private void onLikeClicked(){
        DeviceInfoExt deviceInfo = getDeviceInfoExt();

        if(deviceInfo == null)
            return;

        String dlnaUri = deviceInfo.getDlnaTrackURI();

        final AlbumInfo albumInfo = deviceInfo.albumInfo;

        if(TextUtils.isEmpty( albumInfo.title ) && TextUtils.isEmpty(dlnaUri))
            return;

        String source = deviceInfo.getDlnaTrackSource();

        if(SourceTypeUtils.hasFavoriteRestrictions(source)) {
            albumInfo.playUri = dlnaUri;

        }else if (SourceTypeUtils.isDoubanSource(source)){
            albumInfo.playUri = dlnaUri;

        }else if (SourceTypeUtils.isTuneInSource(source)) {
            albumInfo.playUri = dlnaUri;

        }else{
            albumInfo.playUri = dlnaUri;
        }


        if(SourceTypeUtils.hasFavoriteRestrictions(source)){
            if(SourceTypeUtils.canAddToFavorites(source)) {
                toggleFavorite(source, albumInfo);
            } else {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_") );
            }

        }else if(SourceTypeUtils.isDoubanSource(source)) {
            if (!(albumInfo instanceof DoubanAlbumInfo))
                return;

            DoubanAlbumInfo douAlbumInfo = (DoubanAlbumInfo) albumInfo;
            String songLike = douAlbumInfo.Songlike;

            // Douban acts only while the favorite button is enabled; a flag other than 0 or 1 does
            // nothing.
            if(favoriteBtn.isEnabled()) {
                if (songLike.trim().equals("1")) {
                    this.confirmRemoveFavorite(source, douAlbumInfo, 0);
                } else if (songLike.trim().equals("0")) {
                    this.likeDoubanSong(douAlbumInfo);
                }
            }

        }else if (SourceTypeUtils.isTuneInSource(source)){
            albumInfo.sourceType = "TuneIn";

            toggleRadioFavorite(source, albumInfo);

        }else if(SourceTypeUtils.usesSongIdFavorites(source)) {
            // The loading view stays up until the remote check and the add or remove that follows
            // it finish.
            showLoadingView();
            addToFavorites(source, albumInfo.song_id);
        }else {
            toggleFavorite(source, albumInfo);
        }
    }


    private void showDialogInternal(AbstractDialogStub dialogStub) {
        throw null;
    }


    /**
     * An enabled on-state icon is tinted with the selected text color. An off state, or a disabled
     * view, goes through setTintedIcon like the other icons.
     */
    private void setPlayControlIcons(int playModeIconId, boolean playModeEnabled, int repeatModeIconId, boolean repeatModeEnabled) {
        //Update PlayMode icon
        if (playModeEnabled && playModeIcon.isEnabled()) {
            Drawable d = resources.getDrawable(playModeIconId);
            d = ResourceUtils.tintDrawableWithColor(d, ThemeColors.selectedTextColor );
            playModeIcon.setImageDrawable(d);
        } else {
            setTintedIcon(playModeIconId, playModeIcon);
        }

        //Update Repeat icon
        if (repeatModeEnabled && repeatButton.isEnabled()) {
            Drawable d = resources.getDrawable(repeatModeIconId);
            d = ResourceUtils.tintDrawableWithColor(d, ThemeColors.selectedTextColor );
            repeatButton.setImageDrawable(d);
        } else {
            setTintedIcon(repeatModeIconId, repeatButton);
        }
    }


    /**
     * Next is gated for STATION-NETWORK tracks whose source contains Deezer, and TRANSITIONING
     * ignores the tap. "Deezer2" follows the device behavior: a disabled next with a message shows
     * that message, and no next behavior does nothing. Other Deezer albums with a skip limit above
     * 0 show the upgrade prompt. Every other source calls playNext.
     */
    private void onNextClicked() {
        DeviceItem currentDevice = getCurrentDevice();
        if (null == currentDevice) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn currentDeviceItem is null.");
            return;
        }

        DeviceInfoExt deviceInfo = currentDevice.devInfoExt;
        if (null == deviceInfo) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn devInfoExt is null.");
            return;
        }

        String dlnaTrackSource = deviceInfo.getDlnaTrackSource();

        // Deezer特殊处理
        if (dlnaTrackSource.contains("Deezer")  &&
                deviceInfo.getDlnaPlayMedium().equals("STATION-NETWORK")) {

            if ("TRANSITIONING".equals(deviceInfo.getDlnaPlayStatus())) {
                return;
            }

            if ("Deezer2".equals(dlnaTrackSource)) {
                if (deviceInfo.albumInfo != null && deviceInfo.albumInfo.behavior != null && deviceInfo.albumInfo.behavior.getNext() != null) {
                    GuiBehavior.EnabledBean next = deviceInfo.albumInfo.behavior.getNext();

                    if (!next.getEnabled() && !TextUtils.isEmpty(next.getMessage())) {
                        showPremiumDialog(next.getMessage());
                    } else {
                        DeviceService provider = WAApplication.instance.getServerProvider();
                        if (provider == null) {
                            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
                        } else {
                            provider.playNext();
                        }
                    }
                }

                return;
            }

            // Album info of another type makes the tap do nothing.
            if (deviceInfo.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) deviceInfo.albumInfo;
                Logger2.e("MUZO-UI", "Deezer skiplimit:" + albumInfo.skiplimit);
                if (albumInfo.skiplimit > 0) {
                    showPremiumDialog("");
                    return;
                } else {
                    DeviceService provider = WAApplication.instance.getServerProvider();
                    if (provider == null) {
                        Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
                    } else {
                        provider.playNext();
                    }
                }
            }
        } else {
            DeviceService provider = WAApplication.instance.getServerProvider();
            if (provider == null) {
                Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
            } else {
                provider.playNext();
            }
        }
    }
    private String lastTrackSource;
    private TextView timeRemainingTextView;

    private void setOutputModeTitle(AudioOutputModeAsActive active) {
        audioOutputView.setText(active.title());
    }

    /**
     * Shuffle and repeat icons from the play mode. Devices with upnp_version 1005 or later use
     * modes 0–5; on older ones modes 1 and 5 fall to the default and are written back as 0. For
     * example, mode 3 shows the shuffle-on icon with the loop-off icon, and mode 5 the shuffle-on
     * icon with loop-single.
     */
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

    /**
     * Play/pause tap with an immediate local status. STOPPED or PAUSED_PLAYBACK sends play and
     * records PLAYING; PLAYING sends pause and records PAUSED_PLAYBACK; TRANSITIONING is ignored.
     * Any other status sends nothing but still refreshes. isUpdating then throttles polled updates
     * for two seconds, followed by one final refresh.
     */
    private void onPlayButtonClicked() {
        DeviceItem currentDeviceItem = getCurrentDevice();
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
            return;
        }

        ext.setDlnaPlayStatusByLocal(status);
        lastResumeTime = 0L;
        isUpdating = true;
        updatePlayStatus(ext);


        // delay 2s
        uiHandler.postDelayed(() -> {
            isUpdating = false;
            updatePlayStatus(ext);

        }, 2000);
    }

    /**
     * Forwards the master's volume level to one related device through DeviceGroupActions.
     */
    private static void transferDevice(DeviceItem sourceDeviceItem,
                                       DeviceItem targetDeviceItem, int status) {
        DeviceGroupActions.setSlaveVolume(sourceDeviceItem, targetDeviceItem, status);
    }


    private void setShuffleIcon2(int iconId) {
        setTintedIcon(iconId, repeatIconView);
    }

    /**
     * Previous tap. mPreviousDelayedTimer gates repeated taps, and its start time is stamped
     * before the service lookup, so a tap that finds no service still counts.
     */
    private void onPrevButtonClicked() {
        DeviceItem currentDeviceItem = getCurrentDevice();
        if (currentDeviceItem == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn currentDeviceItem is null.");
            return;
        }

        DeviceInfoExt ext = currentDeviceItem.devInfoExt;
        if (ext == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn devInfoExt is null.");
            return;
        }

        if (!ext.mPreviousDelayedTimer.isValidate()) {
            return;
        }

        ext.mPreviousDelayedTimer.updateStartTime();

        DeviceService provider = WAApplication.instance.getServerProvider();
        if (provider == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn provider is null.");
            return;
        }

        provider.previous();
    }


    /**
     * Called once the background video is prepared: starts it and makes it loop.
     */
    private static void startLooping(MediaPlayer player) {
        player.start();
        player.setLooping(true);
    }


    /**
     * Control sets for RADIO-NETWORK by track source, where the first match wins, in
     * updateControlVisibility order. With showRadioExtras on, bralaVio and isRadioParadise tracks
     * also enable the mode view. ElmeTec follows the device behavior, but a device without the new
     * stream version gets neither previous nor next. An unmatched source changes nothing.
     */
    private void updateSkipButtons(DeviceInfoExt ext) {
        if (ext == null) {
            return;
        }
        String source = ext.getDlnaTrackSource();

        if (StringUtils.isBlank(source)) {
            return;    ///将声源设置为空的话，直接返回
        }

        if (source.contains("Douban")) {
            updateControlVisibility(new boolean[]{true, true, false, false, true, true});
        } else if (source.contains("Pandora")) {
            updateControlVisibility(new boolean[]{false, true, false, false, true, true});
        } else if (source.contains("TuneIn")) {
            updateControlVisibility(new boolean[]{true, true, false, false, true, false});
        } else if (source.contains("bralaVio")) {
            if (AppConfig.showRadioExtras) {
                updateControlVisibility(new boolean[]{true, false, true, false, true, false});
            } else {
                updateControlVisibility(new boolean[]{true, false, false, false, true, false});
            }
        } else if (ext.isRadioParadise()) {
            if (AppConfig.showRadioExtras) {
                updateControlVisibility(new boolean[]{false, false, true, false, true, false});
            } else {
                updateControlVisibility(new boolean[]{false, false, false, false, true, false});
            }
        } else if (source.contains("jalsaLin")) {
            updateControlVisibility(new boolean[]{false, false, false, false, true, true});
        } else if (source.equalsIgnoreCase("RadioNet")) {
            updateControlVisibility(new boolean[]{false, true, false, false, true, false});
        } else if (source.contains("Qingtingfm")) {
            updateControlVisibility(new boolean[]{false, true, false, false, true, false});
        } else if (SourceTypeUtils.isBuiltInSource(source)) {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Ximalaya")) {
            updateControlVisibility(new boolean[]{false, true, false, false, true, false});
        } else if (source.contains("CustomRadio")) {
            updateControlVisibility(new boolean[]{false, false, false, false, true, false});
        } else if (source.contains("ElmeTec")) {
            AlbumInfo albumInfo = ext.albumInfo;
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
            if (!ElmeTecService.INSTANCE.isNewStreamVersion(WAApplication.instance.currentDevice)) {
                nextEnabled = false;
                prevEnabled = false;
            }
            updateControlVisibility(new boolean[]{false, false, false, prevEnabled, true, nextEnabled});
        }

    }

    /**
     * Mode-view tap: the Muzo theme steps forward through paired modes, THIRD-DLNA uses the
     * alternate cycle, and every other medium uses the loop cycle.
     */
    private void refreshControlState() {
        DeviceInfoExt ext = getDeviceInfoExt();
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

    /**
     * Mute toggle, active only when muting is allowed. A desired mute of "1" sends unmute and
     * records "0"; anything else sends mute and records "1". The recorded value is written even
     * when no provider exists.
     */
    private void onMuteClicked() {
        DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null) {
            return;
        }

        if (!AppConfig.muteAllowed) {
            return;
        }
        String muted = ext.getDlnaDesireMute();

        int status = "1".equals(muted) ? 0 : 1;
        DeviceService provider = WAApplication.instance.getCurrentDeviceProvider();
        if (provider != null) {
            provider.setMute(status == 1);
        }
        ext.setDlnaDesireMute(status == 0 ? "0" : "1");


    }


    /**
     * Remaining-time label. The argument is the elapsed position, so a total of 240 with 90
     * elapsed shows a minus sign followed by getTimeTick(150); a total of 0 shows 00:00.
     */
    private void updateRemainingTime(long remain) {
        DeviceInfoExt info = getDeviceInfoExt();
        if (info == null) {
            return;
        }

        long total = info.getDlnaTotalTime();
        if (timeRemainingTextView == null) {
            return;
        }


        if (total == 0L) {
            timeRemainingTextView.setText("00:00");
        } else {
            timeRemainingTextView.setText("-" + DlnaPlayerStatus.getTimeTick(total - remain));
        }
    }


    /**
     * Caches the bitmap, then shows it on the UI thread; a null bitmap shows the play placeholder
     * through ImageLoader.
     */
    private void setCoverImage(Bitmap coverBitmap, ImageView target) {
        if (target == null || getActivity() == null) {
            return;
        }

        updateCachedBitmap(coverBitmap);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int placeholder = getPlayIconRes();
                Bitmap bitmap = coverBitmap;
                if (bitmap == null) {
                    ImageLoader.load(target, getActivity(), placeholder);
                } else {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Rebuilds the progress bar's layered drawable the same way as updateSeekBarStyle, with the
     * theme progress color (white in the dark or Muzo theme). It then widens the touch areas of
     * the bar and of the collapse button.
     */
    private void updateProgressStyle() {
        if (progressBar == null) {
            return;
        }
        Drawable progressBackground = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryProgressBackground = new ColorDrawable(resources.getColor(R.color.gray));


        Drawable progress = !AppConfig.darkTheme ? new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0f, -1.0f) :
                new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)), Gravity.LEFT, 1.0f, -1.0f);
        if (AppConfig.muzoTheme) {
            progress = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0f, -1.0f);
            progressBackground = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryProgressBackground = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{progressBackground, secondaryProgressBackground, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        Rect bounds = progressBar.getProgressDrawable().getBounds();

        progressBar.setProgressDrawable(drawable);

        progressBar.getProgressDrawable().setBounds(bounds);
        TouchUtils.expandSeekBarTouchArea(progressBar);

        TouchUtils.expandTouchArea(rightButton);
    }

    /**
     * Applies the icon color to the title, time labels and other text. The Muzo theme also dims
     * the title to 0.8 alpha and the subtitle to 0.5. The list, volume and more icons are redrawn
     * with the same tints.
     */
    private void updateNormalTheme() {
        if (this.titleView != null) {
            this.titleView.setTextColor(pickIconColor());
            if (AppConfig.muzoTheme) {
                this.titleView.setAlpha(0.8f);
            }
        }
        if (this.subtitleView != null) {
            this.subtitleView.setTextColor(ThemeColors.hintTextColor);
            if (AppConfig.muzoTheme) {
                if (this.subtitleView != null) {
                    this.subtitleView.setTextColor(pickIconColor());
                }
                this.subtitleView.setAlpha(0.5f);
            }
        }
        if (this.qualityTextView != null) {
            this.qualityTextView.setTextColor(pickIconColor());
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setTextColor(pickIconColor());
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setTextColor(pickIconColor());
        }
        if (this.timeRemainingTextView != null) {
            this.timeRemainingTextView.setTextColor(pickIconColor());
        }
        if (this.artistView != null) {
            this.artistView.setTextColor(pickIconColor());
        }

        this.setCoverIcon2(AppConfig.muzoTheme ? R.drawable.select_icon_playctrl_songs_more_muzo2 : R.drawable.select_icon_playctrl_songs_more);

        this.refreshVolumeIcon();
        this.refreshMoreButton();
    }

    /**
     * Theme pass, run from initUtils on each onCreateView. With showRadioExtras in the Muzo theme,
     * the remaining-time label replaces the total label.
     */
    private void updateTheme() {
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

        applyBackTint();
        applyRightTint();
        if (bottomBarView != null) {
            Drawable drawable = ResourceUtils.getDrawable("bg_light_item", ThemeColors.titleTextColor);
            bottomBarView.setBackground(drawable);
            bottomBarView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Shows the blurred cover, or for null the background placeholder, in albumArtView on the UI
     * thread, then passes the bitmap to updateDrawableBitmap.
     */
    private void setAlbumArt(final Bitmap coverBitmap) {
        if (getActivity() == null) {
            return;
        }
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
            updateDrawableBitmap(coverBitmap);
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

        // The reported position and total can disagree with each other and with the labels; the
        // checks below keep the bar consistent.
        long remain = ext.getDlnaTickTime();
        long total = ext.getDlnaTotalTime();

        String str_current = currentTimeView.getText().toString();
        String str_total = totalTimeView.getText().toString();
        // Position equal to total: if the labels differ, the position is recovered from the
        // elapsed label and kept, and written back, when it lies more than one unit before the
        // end. With total 200, a recovered 150 is kept, while 199 resets both to 0, as do labels
        // that already match.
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

        // A position beyond the total also resets both to 0.
        if (remain > total) {
            remain = 0;
            total = 0;
        }

        // A disabled bar normally shows 00:00 on both labels. Sources that show a position without
        // seeking (skip-disabled, AirPlay, Amazon music, soundtrack, cast, Bluetooth) continue,
        // and Alexa/Pandora only parses the labels.
        if (!progressBar.isEnabled()) {
            if (ext.isAlexaOrPandora()) {
                DlnaPlayerStatus.fromTimeString(str_current);
                DlnaPlayerStatus.fromTimeString(str_total);
            } else {
                if (!isSkipDisabled(ext) && !ext.isAirPlay() && !ext.isAmazonMusic() && !ext.isSoundtrack() && !ext.isCast() && !ext.isBluetoothPlay()) {
                    updateCurrentTime(0);
                    updateTotalTime(0);
                    return;
                }
            }
        }

        updateTotalTime(total);
        progressBar.setMax((int) total);
        // The thumb moves only when it is behind the position or more than 2 ahead. With progress
        // 100, a position of 99 (delta 1) is ignored, so the thumb does not step back by one or
        // two; 105 (delta -5) is applied. Nothing moves while the user drags.
        if (seekEnabled) {
            int delta = (int) (progressBar.getProgress() - remain);
            if (delta <= 0 || delta > 2) {
                progressBar.setProgress((int) remain);
                updateCurrentTime(remain);
            }
        }
    }

    /**
     * Fetches a cover through the device's HTTP client and decodes the returned bytes. A non-http
     * URL, an error or an empty response shows the placeholder, and with no device nothing
     * changes.
     */
    private void loadCoverFromUrl(String url, final ImageView target) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            ImageLoader.load(target, getActivity(), getPlayIconRes());
            return;
        }
        DeviceItem device = getCurrentDevice();
        if (device == null) {
            return;
        }
        HttpApiBase.forItem(device).getAsync(url, new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {
                ImageLoader.load(target, getActivity(), getPlayIconRes());
            }

            @Override
            public void onSuccess(Object result) {
                ApiResponse resp = (result instanceof ApiResponse) ? (ApiResponse) result : null;
                byte[] data = resp != null ? resp.bytes : null;
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    setCoverImage(bitmap, target);
                } else {
                    onError(new Exception("null result"));
                }
            }
        });
    }

    /**
     * Chooses the cover mode: THIRD-DLNA uses the default mode with the shadow hidden, every other
     * medium the album art mode. In the Muzo theme, a track without title, artist and album shows
     * the shadow overlay only with the palette on.
     */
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

                if (AppConfig.paletteEnabled) {
                    albumDetailView.setVisibility(View.VISIBLE);
                } else {
                    albumDetailView.setVisibility(View.GONE);
                }
            } else {
                albumDetailView.setVisibility(View.VISIBLE);
            }
        }

        if (isDlnaMode()) {
            albumArtView.setVisibility(View.GONE);
            albumDetailView.setVisibility(View.GONE);
        }
    }

    private void loadCover(String cover) {
        ImageView imageView = null;
        if (coverMode == 0) {
            imageView = circleCover;
        } else if (coverMode == 1 || coverMode == 2) {
            imageView = coverImageView;
        }

        // AirPlay and Roon covers skip the URL dedupe and staleness checks and go straight to
        // loadCoverFromUrl.
        if (DlnaDeviceUtils.isAirPlayOrRoon(WAApplication.instance.currentDevice)) {
            loadCoverFromUrl(cover, imageView);
            return;
        }

        // Covers on the listed old hosts are rewritten to the API host before loading.
        if (cover != null && (cover.contains("direct.rhapsody.com") || cover.contains("direct.torraria.com") || cover.contains("direct-ns.rhapsody.com"))) {
            cover = cover.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns.rhapsody.com", "api.torraria.com");
        }
        // An empty URL shows the default cover; a repeat of the last URL is skipped.
        if (cover != null && cover.isEmpty()) {
            showDefaultCover();
            return;
        }

        if (cover != null && cover.equals(lastCoverUrl)) {
            return;
        }

        // A new URL clears mediaFlag, so the default cover can be shown again later, and is
        // recorded as the request the callbacks must match.
        mediaFlag = false;
        lastCoverUrl = cover;
        Logger2.e("MUZO-UI", "NewPlayControlFragment request Cover url: " + lastCoverUrl);

        final String requested = cover;

        final ImageView target = imageView;
        // Glide loads a bitmap at the width_300 size, with rounded corners of radius 10, caching
        // the source on disk; the play placeholder is used both while loading and on error.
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
                // A result for an older URL is dropped, so a slow earlier cover does not overwrite
                // the current one.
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
                // The loaded cover also drives the background: the palette directly when radio
                // extras and direct bitmaps are on, otherwise a blur on a worker thread.
                if (blurEnabled) {
                    if (AppConfig.showRadioExtras && AppConfig.directCoverBitmap) {
                        applyCoverPalette(bitmap);
                    } else {
                        new CoverBitmapThread(bitmap).start();
                    }
                }
            }
        });
    }

    /**
     * Blurs the cover off the main thread with BitmapBlur, then setAlbumArt posts the result to
     * the UI. A null bitmap or a missing activity ends the thread early.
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
            if (getActivity() == null) {
                return;
            }
            Bitmap finalBitmap = BitmapBlur.blur(this.coverBitmap, NewPlayControlFragment.this.getActivity());

            setAlbumArt(finalBitmap);
        }
    }

    private ImageView shuffleIconView;

    View.OnTouchListener progressTouchListener;
    seekbar.SeekListener seekBarListener;
    SeekBar.OnSeekBarChangeListener progressChangeListener;

    /**
     * Cover selection: Alexa/Pandora loads the album art URI, and a track without title, artist
     * and album shows the default cover. Bluetooth uses the bundled Bluetooth image. Everything
     * else loads the album art URI.
     */
    private void updateSongCover(DeviceInfoExt ds) {
        String uri = "";
        logging.Logger2.e("BasePlayView", "updateSongCover");
        if (ds.isAlexaOrPandora()) {
            logging.Logger2.e("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            uri = ds.albumInfo.getAlbumArtURI();
            loadCover(uri);
        } else if (TextUtils.isEmpty(ds.albumInfo.title) && (TextUtils.isEmpty(ds.albumInfo.artist)) && TextUtils.isEmpty(ds.albumInfo.album)) {
            showDefaultCover();
        } else if (isBluetoothMedium()) {
            mediaFlag = false;
            ImageView cover = null;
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

    /**
     * Sends a volume level. A master writes the level locally to each related device, posts a
     * transfer to each, then writes and sends its own. Any other device writes and sends only
     * while the network is up.
     */
    private void setVolume(int progress) {
        final int volume = progress;
        final DeviceItem playingDevice = getCurrentDevice();
        if (playingDevice == null)
            return;
        DeviceService deviceOper = WAApplication.instance.getServerProvider();
        //multi-room
        if (playingDevice.pendSlave.equals("master")) {
            List<DeviceItem> nowDeviceSlaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(playingDevice.uuid);
            for (final DeviceItem nowDevice : nowDeviceSlaveList) {
                // devices whose uuid contains FF28F010 are left out
                if (nowDevice != null && nowDevice.uuid != null && nowDevice.uuid.contains("FF28F010")) {
                    continue;
                }
                if (nowDevice != null) {
                    nowDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
                // Each transfer is posted rather than run inline, so the loop writes every local
                // level before any transfer runs.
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

    /**
     * Control sets for SONGLIST-NETWORK and TIDAL_CONNECT by track source, where the first match
     * wins. Tidal Connect disables the list button. Deezer2 follows the device's previous and next
     * behavior. Prime narrows to previous, play and next when the metadata has a URL-shaped rating
     * URI. An unmatched source gets everything but favorite, and a blank one changes nothing.
     */
    private void updateControlsForSource2(DeviceInfoExt ds) {
        if (ds == null) {
            return;
        }

        String source = ds.getDlnaTrackSource();
        String playMedium = ds.getDlnaPlayMedium();

        if (StringUtils.isBlank(source)) {
            return;
        } else if (audio.SourceTypeUtils.isLimitedControlSource(source)) {
            updateControlVisibility(new boolean[]{true, true, false, false, true, false});
        } else if (audio.SourceTypeUtils.isFullControlSource(source)) {
            updateControlVisibility(new boolean[]{true, true, true, true, true, true});
        } else if (audio.SourceTypeUtils.isExtendedControlSource(source)) {
            updateControlVisibility(new boolean[]{true, true, true, true, true, true});
        } else if (audio.SourceTypeUtils.isPlayOnlySource(source)) {
            updateControlVisibility(new boolean[]{false, false, false, false, true, false});
        } else if (source.contains("Ximalaya")) {
            updateControlVisibility(new boolean[]{true, true, true, true, true, true});
        } else if (source.contains("Qingtingfm")) {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Tidal") || "TIDAL_CONNECT".equalsIgnoreCase(playMedium)) {
            updateControlVisibility(new boolean[]{false, !"TIDAL_CONNECT".equalsIgnoreCase(playMedium), true, true, true, true});
        } else if (source.contains("_RemoteLocal")){
             updateControlVisibility(new boolean[]{true, true, true, true, true, true});
        } else if (source.contains("IxsaVex")) {
            updateControlVisibility(new boolean[]{false, false, false, false, true, true});
        } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Veltabex")) {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});
        } else if (source.contains("Deezer")) {
            if ("Deezer2".equals(source)) {
                AlbumInfo albumInfo = ds.albumInfo;
                if (albumInfo == null || albumInfo.behavior == null) {
                    updateControlVisibility(new boolean[]{false, true, true, true, true, true});
                } else {
                    boolean isEnablePlayPrev = true;
                    boolean isEnablePlayNext = true;
                    if (albumInfo.behavior.getPrev() != null) {
                        isEnablePlayPrev = albumInfo.behavior.getPrev().getEnabled();
                    }
                    if (albumInfo.behavior.getNext() != null) {
                        isEnablePlayNext = albumInfo.behavior.getNext().getEnabled();
                    }
                    updateControlVisibility(new boolean[]{false, true, true, isEnablePlayPrev, true, isEnablePlayNext});
                }
            } else {
                updateControlVisibility(new boolean[]{false, true, true, true, true, true});
            }
        } else if (source.contains("Prime")) {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});

            String meta = ds.getDlnaTrackMetaData();
            String shuffleControl;
            try {
                shuffleControl = meta.substring(meta.indexOf("<upnp:ratingURI>") + 16,
                        meta.lastIndexOf("</upnp:ratingURI>"));
                if (Patterns.WEB_URL.matcher(shuffleControl).matches() || URLUtil.isValidUrl(shuffleControl)) {
                    updateControlVisibility(new boolean[]{false, false, false, true, true, true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (source.contains("UPnPServer")) {
            updateControlVisibility(new boolean[]{true, true, true, true, true, true});
        } else {
            updateControlVisibility(new boolean[]{false, true, true, true, true, true});
        }
    }

    /**
     * Sizes the covers after the first layout, except where the tablet UI is supported. Tablets
     * use the smaller of the image area height and the screen width. Phones use 80% of the width
     * unless the area is shorter: width 1080 with height 1000 gives 864, and height 800 gives 720.
     * The rotating cover is 65% of that, e.g. 561 for 864.
     */
    private void adjustCoverSize() {
        if (getActivity() == null) return;
        if (!isAdded()) {
            return;
        }
        if (TabletUtils.isSupported()) return;
        int coverSize;
        RelativeLayout imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        int viewHeight = imagesLayout.getHeight();
        DisplayMetrics displayMetrics = AppContext.resources.getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels;
        if (config.AppConfig.isTablet) {
            coverSize = viewHeight > viewWidth ? viewWidth : viewHeight;
        } else {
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

        int circleCoverSize = (int) (coverSize * 0.65f);
        RelativeLayout.LayoutParams circleCoverParams = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
        circleCoverParams.height = circleCoverSize;
        circleCoverParams.width = circleCoverSize;
        circleCover.setLayoutParams(circleCoverParams);
    }

    private void setCoverIcon2(int resourceID) {
        setTintedIcon(resourceID, repeatIconView);
    }

    /**
     * 0 shows the outline icon tinted with the icon color, 1 the pressed icon in its own colors,
     * and -1 the none icon in the hint color; other values change nothing.
     */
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
        switch (favorite) {
            case 0:
                showFavoriteIcon(favoriteFocusedIcon, 0);
                break;
            case 1:
                showFavoriteIcon(favoritePressedIcon, 1);
                break;
            case -1:
                showFavoriteIcon(R.drawable.icon_favorite_none, -1);
                break;
        }
    }

    /**
     * Loop cycle for mediums other than THIRD-DLNA: 4 to 1 to 0 to 2 and back to 4, each with its
     * icon; any other mode is sent again unchanged. The loop timer is stamped before and after,
     * then the command is sent and the mode written locally.
     */
    synchronized void cycleLoopMode() {
        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();

        int dlnaPlayMode = deviceStatus.getDlnaPlayMode();
        int targetDlnaPlayMode = dlnaPlayMode;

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
        deviceOper.setPlayMode(targetDlnaPlayMode);
        deviceStatus.setDlnaPlayModeByLocal(targetDlnaPlayMode);

    }

    /**
     * Forward step in the Muzo theme, which swaps pairs: 0 with 2 and 3 with 4, plus 1 with 5 on
     * upnp_version 1005 or later. Other modes are sent again unchanged, and the icons are redrawn
     * from the new local mode.
     */
    synchronized void cycleDlnaPlayModeForward() {
        int dlnaPlayMode, nextDlnaPlayMode;

        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = deviceStatus.getDlnaPlayMode();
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

    /**
     * Backward step for radio-like sources. On 1005 or later the modes run in two rings, 0 to 1 to
     * 4 to 0 and 2 to 5 to 3 to 2; older devices swap 0 with 4 and 2 with 3.
     */
    synchronized void cycleDlnaPlayModeBackward() {
        int dlnaPlayMode, nextDlnaPlayMode;

        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }

        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = deviceStatus.getDlnaPlayMode();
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

    /**
     * Shows the quality tip once: only while the window has focus and the badge is visible, after
     * which the saved first-time flag keeps it from showing again.
     */
    public void showQualityTipsIfNeeded() {
        if (getActivity().hasWindowFocus() && qualityTextView.getVisibility() == View.VISIBLE) {
            if (!AppFirstTimeSessions.getQualityTips()) {
                bubbleDialog.showArrowTo(qualityTextView, bubblePos, tipOffsetX, tipOffsetY);
                AppFirstTimeSessions.saveQualityTips(true);
            }
        }
    }

    /**
     * Alternate cycle for THIRD-DLNA: 0 to 2 to 3 to 4 and back to 0, with matching icons; 1, 5
     * and unknown modes are sent again unchanged.
     */
    synchronized void cycleDlnaPlayModeAlt() {
        DeviceInfoExt deviceStatus = getDeviceInfoExt();
        if (deviceStatus == null) {
            return;
        }
        deviceStatus.mLoopModeDelayedTimer.updateStartTime();
        int currPlayMode = deviceStatus.getDlnaPlayMode();
        int nextPlayMode = currPlayMode;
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

    /**
     * Wires up the views found by initView, so it must run after it. The root view consumes every
     * touch, so nothing behind the panel receives one. Cover sizing runs on the first global
     * layout and then removes its listener.
     */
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

        // Touch handling for the shadow and its overlay is set up by setupTouchListeners.
        setupTouchListeners(Arrays.asList(new View[]{albumArtView, albumDetailView}));
        progressBar.setOnSeekBarChangeListener(progressSeekListener);
        // In the Muzo theme the volume adapter receives the device uuid when a device property
        // exists.
        if (config.AppConfig.isMuzoTheme) {
            if (volumeSeekBar != null) {
                DeviceProperty nowDevice = getDeviceProperty();
                if (nowDevice != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(
                            new seekbar.SeekBarChangeAdapter(true, nowDevice.uuid, volumeSeekListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new seekbar.SeekBarChangeAdapter(volumeSeekListener));
                }
            }
        } else {
           if ( volumeSeekBar != null) {
            volumeSeekBar.setOnSeekBarChangeListener(new seekbar.SeekBarChangeAdapter(volumeSeekListener));
           }
        }
        if (leftIconView != null) {
            leftIconView.setOnClickListener(clickListener);
        }
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        touchOverlay.setOnTouchListener(progressTouchListener);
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
        // On tablets, closing the queue popup cancels the shared countdown.
        if (config.AppConfig.isTablet && loadingDialog!= null) {

            loadingDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (loadingDialog != null) {
                        CountdownTimeUtils.Companion.getInstance().cancel();
                    }
                }
            });
        }
        // The root layout opens a sleep timer dialog at the bottom of the screen, and the alarm
        // button opens the option popup.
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

    /**
     * Palette generation runs asynchronously, and its callback applies the background.
     */
    public void applyCoverPalette(Bitmap bmp) {
        Palette.from(bmp).generate(palette -> applyPaletteBackground(palette));
    }
    private ImageView volumeBar;
    private String displayText;


    /**
     * Returns the placeholder artwork for the current source. For HDMI, Bluetooth, line-in,
     * optical and phono it also clears mediaFlag, so the next showDefaultCover runs again.
     */
    public int getPlayIconRes() {
        // Later checks override earlier ones: a Deezer source first, then the Spotify medium, then
        // the input media, so an HDMI or Bluetooth input overrides both.
        int resID = R.drawable.audioplay_playhome_001;
        if (AppConfig.isMuzo2) resID = R.drawable.audioplay_playhome_001_muzo2;
        DeviceInfoExt devInfo = getDeviceInfoExt();
        if (devInfo == null) return resID;
        if (devInfo.getDlnaTrackSource().contains("Deezer")) {
            resID = R.drawable.defaultrahpsodyartwork_deezer;
        }
        if (isSpotifyMedium()) {
            resID = R.drawable.audioplay_playhome_001_spotify;
        }
        if (isHdmiMedium()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_hdmi");
            mediaFlag = false;

        } else if (isBluetoothMedium()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_bt");
            mediaFlag = false;
        } else if (isLineInMedium()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_linein");
            mediaFlag = false;
        } else if (isOpticalMedium()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_optical");
            mediaFlag = false;
        } else if (isPhonoMedium()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_phono");
            mediaFlag = false;
        } else if (devInfo.isAuxInPlay()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_auxin");
        }

        return resID;
    }

    /**
     * Placeholder for the blurred background: the global background where configured and present,
     * black where configured, otherwise the launch image.
     */
    public int getBackgroundRes() {
        int resID = R.drawable.launchflow_launchimage_001_an;
        if (AppConfig.useGlobalBackground) {
            if (AppConfig.isMuzo2 == false) {
                if (ResourceUtils.hasDrawable("global_bg")) {
                    resID = ResourceIds.getDrawableId("global_bg");
                }
            }
        } else if (AppConfig.useBlackBackground) {
            resID = R.drawable.black;
        }

        getDeviceInfoExt();

        return resID;
    }

    @Override
    public View getAdaptRootView() {
        return contentLayout;
    }


    /**
     * Sets the rotating covers' smoothness and applies the theme; it runs after bindSlots.
     */
    public void initUtils() {
        albumCircleView.setSmoothness(20);
        circleCover.setSmoothness(20);
        updateTheme();
    }

    /**
     * Looks up every view of the inflated layout; a view absent from the chosen layout stays null,
     * and many update methods test their view before using it. It also styles both bars, builds
     * the quality tip bubble and sets the audio output label.
     */
    public void initView() {
        rightButton = rootView.findViewById(R.id.vcollapse);
        videoView = rootView.findViewById(R.id.calm_radio_video_bg);
        circleCover = rootView.findViewById(R.id.vcircle_img);
        albumCircleView = rootView.findViewById(R.id.vrotate_cover);
        coverImageView = rootView.findViewById(R.id.vihr_img);
        coverContainer = rootView.findViewById(R.id.rl_cover);
        albumArtView2 = rootView.findViewById(R.id.vsource);
        qualityTextView = rootView.findViewById(R.id.music_quality);
        badgeImageView = rootView.findViewById(R.id.vsubsource);
        audioQualityView = rootView.findViewById(R.id.vquality);
        qualityNewView = rootView.findViewById(R.id.vquality_new);
        controlsLayout = rootView.findViewById(R.id.vsong_timebox);
        albumArtView = rootView.findViewById(R.id.vshadow);
        albumDetailView = rootView.findViewById(R.id.vshadow_percent);
        backButton = rootView.findViewById(R.id.vbtn_back);
        artistView = rootView.findViewById(R.id.vtitle);
        albumContainer = rootView.findViewById(R.id.rl_images);
        if (backButton != null) {
            String back_ = ResourceUtils.getString("app_title");
            backButton.setText(back_);
            if (AppConfig.isMuzo2) {
                backButton.setVisibility(View.GONE);
            }
        }
        thumbUpView = rootView.findViewById(R.id.prime_thumb_up);
        thumbDownView = rootView.findViewById(R.id.prime_thumb_down);
        currentTimeView = rootView.findViewById(R.id.vsong_timetick);
        totalTimeView = rootView.findViewById(R.id.vsong_timetotal);

        progressBar = rootView.findViewById(R.id.vseek_time);
        deviceNameView = rootView.findViewById(R.id.vsong_mode);
        previousButton = rootView.findViewById(R.id.vsong_prev);
        backBtn = rootView.findViewById(R.id.vsong_play);
        nextButton = rootView.findViewById(R.id.vsong_next);
        repeatButton = rootView.findViewById(R.id.vsong_more);
        contentLayout = rootView.findViewById(R.id.vcontent);
        controlLayout = rootView.findViewById(R.id.vfixed_volume);
        fixedLabel = rootView.findViewById(R.id.tv_fixed);
        if (fixedLabel != null) {
            fixedLabel.setText(ResourceUtils.getString("devicelist_Fixed"));
        }
        subtitleView = rootView.findViewById(R.id.vsinger_name);
        titleView = rootView.findViewById(R.id.vsong_name);
        touchOverlay = rootView.findViewById(R.id.vvolbox);
        volumeBar = rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = rootView.findViewById(R.id.vseek_vol);
        favoriteBtn = rootView.findViewById(R.id.vfavorite);
        repeatIconView = rootView.findViewById(R.id.vsong_list);
        extraImageView = rootView.findViewById(R.id.vsong_operate_more);
        artistTextView = rootView.findViewById(R.id.vsong_remaining_timetotal);
        bottomLayout = rootView.findViewById(R.id.vdevice_select_volbox);
        audioOutputView = rootView.findViewById(R.id.vaudio_output);
        appDisplayName = rootView.findViewById(R.id.tv_app_display_name);
        atmosIcon = rootView.findViewById(R.id.iv_mode_atmos);
        if (audioOutputView != null) {
            audioOutputView.setText(ResourceUtils.getString("devicelist_Aux_Out"));
        }
        updateProgressStyle();
        updateSeekBarStyle();


        // The bubble is inflated without a parent, wrapped in a BubblePopupWindow and closes
        // itself after 5000 ms.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_text_bubble, null);
        bubbleTextView = (BubbleTextView) contentView.findViewById(R.id.popup_bubble);
        bubbleDialog = new BubblePopupWindow(contentView, bubbleTextView);
        bubbleDialog.setCancelOnLater(5 * 1000L);
        bubblePos.setVerticalRelate(2);

        refreshAudioOutput();

        if (audioOutputView != null && getActivity() != null) {
            refreshAudioOutput();
            audioOutputView.setVisibility(View.GONE);
            artistView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()));
        }
    }


    public void onPlayHidden() {
    }

    /**
     * Audio output changes are applied on the UI thread through AudioOutputTask.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AudioOutputEvent event) {
        if (audioOutputView != null) {
            uiHandler.post(new AudioOutputTask(this, event));
        }
    }

    /**
     * Registers with both observers and with EventBus and creates the favorites store and the
     * queue popup; onDestroy undoes each. resources must be set here because the drawing helpers
     * read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmContextManager.getInstance().addObserver(this);
        PlayViewMoreManager.getInstance().addObserver(this);
        actionHandler = new AlbumInfoDao();
        resources = AppContext.resources;
        if (!AppConfig.disableMediaServer) {
            MediaServerConfig.init();
        }
        loadingDialog = new PlayMoreDialog(getActivity());
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the layout once per fragment instance, chosen by the Muzo2 flags and tablet
     * support. A kept rootView is first removed from its old parent, since a view can have only
     * one parent. initView, bindSlots and initUtils then run in that order on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            int resID = AppConfig.isMuzo2 ? AppConfig.isNewMuzo2Layout ?
                    TabletUtils.isSupported() ?
                            R.layout.frag_play_control_new_muzo2_new_tablet :
                            R.layout.frag_play_control_new_muzo2_new :
                    R.layout.frag_play_control_new_muzo2 : R.layout.frag_play_control_audiopro;
            rootView = inflater.inflate(resID, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Unregisters from EventBus and both observers, then drops the queue popup.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
        // The AlarmContextManager and PlayViewMoreManager observers are both removed here.
        PlayViewMoreManager.getInstance().deleteObserver(this);
        loadingDialog = null;
    }

    /**
     * Device events for the current device only. update atmos shows the atmos icon when the
     * album's atmos value is "1"; get atmos titles TV and HDMI inputs as TV.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevItemEvent(MessageDataItem msgDataItem) {
        if (msgDataItem == null || getCurrentDevice() == null) return;
        if (!DeviceHelper.getInstance().isSameDeviceName(msgDataItem.strDevUUID, getCurrentDevice().uuid)) {
            return;
        }
        Object o = msgDataItem.obj;
        if (!(o instanceof String)) return;
        String tmp = o.toString();
        if (TextUtils.equals(tmp, "update atmos")) {
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            boolean isAtom = TextUtils.equals(getCurrentDevice().devInfoExt.albumInfo.atmos, "1");
            updateAtmosIcon(deviceInfoExt, isAtom);
        } else if (TextUtils.equals(tmp, "get atmos")) {
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null) return;
            String medium = deviceInfoExt.getDlnaPlayMedium();
            if (TextUtils.equals(medium, "TV")) {
                titleView.setText(ResourceUtils.getString("TV"));
            } else if (TextUtils.equals(medium, "HDMI")) {
                titleView.setText(ResourceUtils.getString("TV"));
            }
        }
    }

    /**
     * Refreshes the volume controls on device events when that setting is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(DeviceService.DeviceUuidEvent event) {
        if (getCurrentDevice() != null && AppConfig.refreshVolumeOnDeviceEvent) {
            updateVolumeControls(volumeSeekBar, volumeBar);
        }
    }

    /**
     * Unregisters the broadcast receiver while paused; the EventBus and observer registrations
     * stay until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuality(QualityShowMessage event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showQuality && AppConfig.showQualityInPlayView) {
                    showQualityTipsIfNeeded();
                }
            }
        });
    }

    /**
     * Registers with EventBus again if needed, and registers the broadcast receiver for the
     * device-state actions, with RECEIVER_NOT_EXPORTED on Android 14 and later. The play-status
     * throttle is cleared before the full refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("play medium update ");
            intentFilter.addAction("volume update ");
            intentFilter.addAction("album info update ");
            intentFilter.addAction("album cover update ");
            intentFilter.addAction("tracksource update ");
            intentFilter.addAction("total time update ");
            intentFilter.addAction("tick time update ");
            intentFilter.addAction("play status update");
            intentFilter.addAction("play mode update ");
            intentFilter.addAction("alias   update");
            intentFilter.addAction("all status   update");
            intentFilter.addAction("mute update ");

            intentFilter.addAction("play controller volume bar hide");
            intentFilter.addAction("volume button open and update infos");
            intentFilter.addAction("alexa pandora skip limit");

            if (AndroidVersion.instance.isAndroid14OrLater()) {

                getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(updateReceiver, intentFilter);
            }

            receiverRegistered = true;
        }

        isUpdating = false;
        lastResumeTime = 0;
        refreshAllViews();
    }

    /**
     * Becoming visible refreshes the whole screen after 200 ms. Any change of visibility closes
     * the volume panel once the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.i("MUZO-UI", "NewPlayControlFragment setUserVisibleHint updateUIAll");

                    // UI 刷新
                    refreshAllViews();
                }
            }, 200);
        }
        if (touchOverlay != null) {
            hideVolumePanel();
        }
    }

    /**
     * Observer callback, which runs on the notifying thread, so each action is posted to
     * uiHandler. Album info, seek time, volume and alias updates refresh their own piece, and play
     * status waits 1500 ms. Cover and sleep-timer messages are ignored, a saved queue shows or
     * hides the alarm button, and any other type rebuilds the screen. A MessageMoreObject closes
     * the activity in the new Muzo2 layout.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (getActivity() == null) return;
        if (uiHandler == null) return;
        final DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null) return;
        if (arg instanceof PlayStatusMessage) {
            PlayStatusMessage msg = (PlayStatusMessage) arg;
            MessageAlbumType type = msg.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNowPlayingInfo(ext, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(ext);
                    }
                }, 1500);
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncVolumeProgress(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceName();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {

            } else if (type.equals(MessageAlbumType.TYPE_SLEEPTIMER_CHANGE)) {
            } else if (type.equals(MessageAlbumType.TYPE_CURRENT_QUEUE_SAVED)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alarmButton != null) {
                            if (isCurrentQueueSaved()) alarmButton.setVisibility(View.VISIBLE);
                            else alarmButton.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAllViews();
                    }
                });
            }
        } else if (arg instanceof MessageMoreObject) {
            if (AppConfig.isNewMuzo2Layout) {
                getActivity().finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtDeviceItemChange(BTDeviceItem item) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AudioOutputModeAsActive mode) {
        if (audioOutputView != null) uiHandler.post(() -> setOutputModeTitle(mode));
    }


    /**
     * These helpers test the current medium, status and device; each one returns false when that
     * state is missing.
     */
    private boolean isCoaxialMode() {
        DeviceInfoExt doi = getDeviceInfoExt();
        String medium = doi != null ? doi.getDlnaPlayMedium() : null;
        return "CO_AXIAL".equals(medium) || "SECOND_CO_AXIAL".equals(medium);
    }

    private boolean isUsbMode() {
        DeviceInfoExt doi = getDeviceInfoExt();
        String medium = doi != null ? doi.getDlnaPlayMedium() : null;
        return "UDISK".equalsIgnoreCase(medium) || "EXTERNAL_USB".equalsIgnoreCase(medium);
    }

    private boolean isDlnaMode() {
        DeviceInfoExt doi = getDeviceInfoExt();
        return doi != null && "THIRD-DLNA".equals(doi.getDlnaPlayMedium());
    }

    private boolean isSlaveDevice() {
        DeviceItem device = getCurrentDevice();
        return device != null && "slave".equals(device.pendSlave);
    }

    private boolean isOfflineState() {
        DeviceItem device = getCurrentDevice();
        return device != null && !device.bOnlineDevice;
    }

    private boolean isTransitionState() {
        DeviceInfoExt doi = getDeviceInfoExt();
        return doi != null && "TRANSITIONING".equals(doi.getDlnaPlayStatus());
    }

    /**
     * Accent color used for the volume bar's progress layer.
     */
    private int getThemeColor() {
        return ThemeColors.accentColor;
    }
}
