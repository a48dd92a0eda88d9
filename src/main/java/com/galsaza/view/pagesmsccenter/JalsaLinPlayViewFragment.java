/*
 * Fragment that shows and controls playback of the "jalsaLin" radio source on the current device.
 * It reads all state from the DeviceInfoExt returned by getDeviceInfoExt. Views are refreshed from
 * local broadcasts (registered in onResume, removed in onPause), Observer updates from
 * AlarmContextManager and EventBus events, and many of these end in updateUIAll. Taps and seek-bar
 * drags go to DeviceService providers and to JalsaLinRequestAction for favourites and skip limits.
 * Local "ByLocal" writes and delay timers on DeviceInfoExt let the UI show a change before the
 * device reports it. onCreateView runs initView before bindSlots and initUtils, because both read
 * the view fields that initView fills.
 */
package com.galsaza.view.pagesmsccenter;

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
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.CountdownTimeUtils;
import com.galsaza.utils.ImageUtils;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.dlg.AbstractDialogStub;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.OptionPopupWindow;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.SleepTimerDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;

import accountpopup.PlayOnAnotherDevicePopup;

import app.dialog.DialogHelper;

import blur.BitmapBlur;

import callback.ResultCallback;

import config.AppConfig;
import config.ThemeColors;

import iheart.JalsaLinHelper;

import app.playitem.FavoriteItem;

import settings.ExplicitContentSetting;

import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

import androidx.palette.graphics.Palette;

import logging.Logger2;

import app.net.retry.ResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;

import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import seekbar.SeekBarChangeAdapter;
import seekbar.SeekListener;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import audio.SourceTypeUtils;

import p9.ThreadUtils2;

import lp.callback.StringCallback;

import v4.AppContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * iHeartRadio播放视图片段
 * 用于显示和控制iHeartRadio在线广播的播放界面
 */
public class JalsaLinPlayViewFragment extends BasePlayView implements Observer {
    private final int firstState = 1;
    private final int secondState = 2;
    /** 本地进度刷新计数 */
    int i = 0;
    /** 时间更新Handler */
    Handler h = new Handler(Looper.getMainLooper()) {
        // Moves the time bar forward locally, one step per second, while the device is playing.
        // Message what 1 carries a Bundle whose "key" is the last tick shown, and the same Bundle
        // is reused for the next step. The counter i stops the chain when it reaches 5. Example:
        // with i at 0 and key 40, the bar shows 41, 42, 43, 44 and 45 over about four seconds, and
        // then device ticks take over again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle b = (Bundle) msg.obj;
                    // The tick is read from the Bundle and incremented before the play-status
                    // check, so a chain that stops on a non-playing status discards that
                    // increment.
                    int n = b.getInt("key", 0);
                    Logger2.d("JalsaLinPlayViewFragment update local time: " + n);
                    n++;
                    // Outside PLAYING the chain simply ends. Nothing is re-posted, and
                    // updateProgressEnabled keeps whatever value it had.
                    if (!getDeviceInfoExt().getDlnaPlayStatus().equals("PLAYING"))
                        return;
                    timeSeekBar.setProgress(n);
                    // The local and auto tick fields on DeviceInfoExt get the same value, so later
                    // device reads start from the tick shown here.
                    getDeviceInfoExt().setDlnaTickTimeByLocal(n);
                    getDeviceInfoExt().setDlnaTickTimeByAuto(n);
                    updateTimeTick(n);
                    i++;
                    // Each step adds one to i, and a further step is posted only while i is below
                    // 5. When i reaches 5, setProgressUpdate(true) lets updateProgress move the
                    // bar again.
                    if (i < 5) {
                        // A fresh Message is built because the Looper recycles the handled one
                        // after handleMessage returns. Only the Bundle is carried forward, with
                        // its "key" overwritten.
                        Message dmsg = new Message();
                        b.putInt("key", n);
                        dmsg.obj = b;
                        dmsg.what = 1;
                        sendMessageDelayed(dmsg, 1000L);
                        return;
                    }
                    Logger2.e("MUZO-UI", "JalsaLinPlayViewFragment update onStopTrackingTouch refresh UI.");
                    setProgressUpdate(true);
                    return;
            }
        }
    };
    /** 广播接收器注册状态 */
    boolean bl = false;
    /** BroadcastReceiver广播接收器，用于监听播放状态变化 */
    BroadcastReceiver brdRecv = new BroadcastReceiver() {

        //当收到广播时,执行此回调方法,更新控件状态
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the actions registered in onResume. The action strings must match the
            // senders exactly, including any trailing or doubled spaces.
            String s = intent.getAction();
            // While a panel opening is pending, every broadcast is ignored, including the request
            // to hide the volume bar.
            if (FragMenuContentCT.panelOpenPending)
                return;
            // These three actions need no device info, so they return before the null check below.
            if (s.equals("play controller volume bar hide")) {
                hideVolumeBar();
                return;
            } else if(s.equals("volume button open and update infos")) {
                return;
            } else if (s.equals("mute update ")) {
                updateMuteIcon();
                return;
            }
            //设备信息
            DeviceInfoExt di = getDeviceInfoExt();
            // Without a current device, tick, volume and full refreshes are all skipped.
            if(di == null)
                return;
            //普通播放界面广播事件
            if (s.equals("tick time update ")) {
                // Tick and volume broadcasts refresh only their own views. Any other registered
                // action, such as play status, album info, mode or alias, triggers a full
                // updateUIAll.
                updateProgress(di);
            } else if (s.equals("volume update ")) {
                updateVolume(di);
            } else {
                Logger2.e("MUZO-UI", "JalsaLinPlayViewFragment BroadcastReceiver updateUIAll");
                updateUIAll("BroadcastReceiver");
            }
        }

    };
    long timeStart = 0L;
    /** UI相关变量 */
    /** 返回按钮 */
    private Button backButton = null;
    /** 收起按钮 */
    private Button collapseButton = null;
    /** 标题文本 */
    private TextView titleText = null;
    /** 主要内容布局 */
    private LinearLayout contentLayout = null;
    /** 歌手名称文本 */
    private TextView singerName = null;
    /** 歌曲名称文本 */
    private TextView songName = null;
    /** 收藏按钮 */
    private ImageView favoriteButton = null;
    /** 图片布局 */
    private RelativeLayout imagesLayout = null;
    /** 封面图片 */
    private ImageView coverImage = null;
    /** 专辑阴影图片 */
    private ImageView albumShadow = null;
    /** 封面布局 */
    private RelativeLayout coverLayout = null;
    /** 资源引用 */
    Resources resources = null;
    /** 来源图标 */
    private ImageView sourceImage = null;
    /** 歌曲时间框 */
    private RelativeLayout songTimeBox = null;
    /** 阴影图片 */
    private ImageView shadowImage = null;
    /** 阴影百分比图片 */
    private ImageView shadowPercentImage = null;
    /** 音量框布局 */
    private View volumeBox = null;
    /** 音量条按钮 */
    private ImageView volumeBarButton = null;
    /** 音量进度条 */
    private SeekBar volumeSeekBar = null;
    /** 固定音量布局 */
    private RelativeLayout fixedVolumeLayout = null;
    /** 固定文本 */
    private TextView fixedText = null;
    /** 时间刻度文本 */
    private TextView timeTickText = null;
    /** 时间总长度文本 */
    private TextView timeTotalText = null;
    /** 根视图 */
    private View rootView = null;
    /** 进度条 */
    private SeekBar timeSeekBar = null;
    /** 模式按钮 */
    private ImageView modeButton = null;
    /** 上一首按钮 */
    private ImageView prevButton = null;
    /** 下一首按钮 */
    private ImageView nextButton = null;
    /** 更多按钮 */
    private ImageView moreButton = null;
    /** 播放按钮 */
    private ImageView playButton = null;
    /** 播放列表按钮 */
    private ImageView playlistButton = null;
    /** 操作更多按钮 */
    private ImageView operateMoreButton = null;
    /** 剩余时间文本 */
    private TextView remainingTimeText = null;
    /** 设备选择音量框 */
    private RelativeLayout deviceSelectVolBox = null;
    /** 音频质量文本 */
    private TextView qualityText = null;
    /** UI处理Handler */
    Handler uiHandler = new Handler() {
        // This handler adds nothing to message handling. It is used only to post Runnables and
        // delayed Runnables, such as hideVolumeRunnable and the play-button release after a tap.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /** 上次刷新播放按钮的时间 */
    private long lastPlayClickTime = 0L;
    /** 操作是否等待 */
    private boolean playActionPending = false;

    /** iHeartRadio删除回调 */
    DeleteCallback deleteCallback;
    /** iHeartRadio添加收藏回调 */
    AddFavoriteCallback addFavoriteCallback = null;

    /** 音量触摸监听器 */
    View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
        // requestDisallowInterceptTouchEvent(true) keeps parent views from taking over a drag that
        // starts in the volume box. Returning false lets the touch still reach the volume controls
        // inside the box.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /** 隐藏音量运行对象 */
    Runnable hideVolumeRunnable = new Runnable() {
        // Closes the volume box and restores the closed-state icon on the more button. It is
        // posted 5 s after the box opens or after a volume drag ends, and removed when a new touch
        // starts.
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setVolumeMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /** 音量请求是否等待标志 */
    boolean volumeRequestPending = false;

    /** 音量拖动监听器 */
    SeekListener volumeSeekCallback = new SeekListener() {
        // When isMuzo2 is set and onTouchDown has opened the group volume dialog, all drag
        // callbacks return at once, so this bar sends no volume of its own.
        @Override
        public void onTrackStart() {
            if (AppConfig.isMuzo2 && volumeRequestPending) {
                return;
            }

            DeviceItem deviceItem = getCurrentDevice();
            if (null != deviceItem) {
                // The device's volume delay timer is flagged true for the length of the drag and
                // cleared in onTrackStop, with its start time restamped at both points.
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }

        @Override
        public void onTrackStop() {
            if (AppConfig.isMuzo2 && volumeRequestPending) {
                return;
            }

            DeviceItem deviceItem = getCurrentDevice();
            if (null != deviceItem) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            // "Action_Update_DragUI_All" is sent app-wide after each drag. This fragment does not
            // register that action, so only other receivers react to it.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));

            // Only when isMuzo2 is off does the box close by itself, 5 s after the finger lifts.
            // onTouchDown removes the same Runnable so it cannot fire during a drag.
            if (!AppConfig.isMuzo2) {
                uiHandler.postDelayed(hideVolumeRunnable, 5000);
            }
        }

        /**
         * @param progress
         *            音量进度条的数字范围
         */
        @Override
        public void onProgressChanged(int progress) {
            if (AppConfig.isMuzo2 && volumeRequestPending) {
                return;
            }
            // Each progress change calls setVolume, so one drag can send many set-volume commands,
            // each one written to the device info locally first.
            setVolume(progress);
        }

        @Override
        public void onTouchDown() {
            DeviceProperty devProperty = getDeviceProperty();
            if (devProperty == null) {
                return;
            }
            // volumeRequestPending is set only here. While it is true, the other three callbacks
            // ignore the drag.
            if (AppConfig.isMuzo2) {
                // Reset on every touch. It is set again only when the device has related devices,
                // and then the group volume dialog opens.
                volumeRequestPending = false;
                List<DeviceItem> relationDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(devProperty.uuid);
                if (relationDevices != null && relationDevices.size() > 0) {
                    volumeRequestPending = true;
                    openVolumeGroupDialog();
                }
            } else {
                // Cancels any pending auto-hide while the finger is down, so the box cannot close
                // in the middle of a drag.
                uiHandler.removeCallbacks(hideVolumeRunnable);
            }
        }
    };

    /** 进度更新是否启用 */
    private boolean updateProgressEnabled = true;
    /** 更多操作对话框 */
    PlayMoreDialog playMoreDialog;
    /** 进度条拖动监听器 */
    SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at the bar's maximum skips to the next track, and any other position
            // seeks. Example: with max 240, a release at 240 calls next(), a release at 239 seeks
            // to 239, and with max 0 a release at 0 seeks to 0.
            long progress = timeSeekBar.getProgress();
            Logger2.e("MUZO-UI", "JalsaLinPlayViewFragment update onStopTrackingTouch: " + progress);
            try {
                DeviceService ds = WAApplication.instance.getCurrentDeviceProvider();
                if (ds != null) {
                    if (progress == timeSeekBar.getMax() && progress != 0) {
                        ds.next();
                    } else
                        ds.seek((int) progress);
                    // Tick and status polling are paused after the command has been sent.
                    ds.pauseTickQuery();
                    ds.pauseStatusQuery();
                }
            } catch (Exception e) {

            } finally {
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
                DeviceInfoExt di = getDeviceInfoExt();
                setProgressUpdate(true);
                if (di != null) {
                    di.setDlnaTickTimeByLocal(progress);
                    // The auto timer is restamped and both progress timers have their refresh flag
                    // cleared, which ends the drag state that onStartTrackingTouch set.
                    di.mProgressAutoDelayedTimer.updateStartTime();
                    di.mProgressAutoDelayedTimer.setRefreshTime(false);
                    di.mProgressDelayedTimer.setRefreshTime(false);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops updateProgress from moving the bar while the finger holds it. The bar is
            // released again in onStopTrackingTouch.
            setProgressUpdate(false);
            DeviceService ds = WAApplication.instance.getCurrentDeviceProvider();
            if (ds != null) {
                ds.pauseTickQuery();
                ds.pauseStatusQuery();

                DeviceInfoExt di = getDeviceInfoExt();
                if (null != di) {
                    di.mProgressDelayedTimer.setRefreshTime(true);
                    di.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    private long lastPlaylistClickTime = 0L;

    /*
     * 控件事件处理
     */
    View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored while detached or with no current device. Branches that need a
            // service return quietly when the provider is null.
            if (getActivity() == null)
                return;
            // 获取当前设备
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem == null || v == null) {
                return;
            }
            final DeviceInfoExt di = deviceItem.devInfoExt;
            if (v == prevButton) {
                // Previous is throttled by the device's delay timer. For an jalsaLin track
                // source only the timer is stamped and no command is sent.
                if (!deviceItem.devInfoExt.mPreviousDelayedTimer.isValidate()) {
                    return;
                }
                deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                // 点击上一曲
                if (!di.getDlnaTrackSource().equals("jalsaLin")) {
                    DeviceService ds = WAApplication.instance.getServerProvider();
                    if (ds == null)
                        return;
                    ds.previous();
                }
            } else if (v == nextButton) {
                // 点击下一曲
                String trackSource = di.getDlnaTrackSource();
                // Next is routed by station kind. Old sources do a plain next. Custom stations
                // first ask for the next stream URL to check skip limits. Live stations clear
                // "CurrentQueue" and then go next whether the delete succeeds or fails. All other
                // new jalsaLin content does a plain next.
                if (!di.isNewJalsaLin()) {
                    DeviceService ds = WAApplication.instance.getServerProvider();
                    if (ds == null)
                        return;
                    ds.next();
                } else {
                    // 新iHeartRadio处理

                    JalsaLinAlbumInfo alb = (JalsaLinAlbumInfo) di.albumInfo;
                    if (di.isJalsaLinCustom()) {

                        // The featured station id and song id are sent to ask for the next stream.
                        // Its skip counters decide whether next() is allowed.
                        JalsaLinRequestAction.requestNextStreamUrl(alb.featuredStationId, di.albumInfo.song_id + "", "182", new JalsaLinRequestAction.JalsaLinNetResponse() {
                            @Override
                            public void onFailure(Throwable error) {
                                DeviceService ds = WAApplication.instance.getServerProvider();
                                if (ds == null)
                                    return;
                                ds.next();
                            }

                            @Override
                            public void onSuccess(final Object data) {
                                // A success that carries any other object type does nothing, so no
                                // skip happens.
                                if (data instanceof NIHeartRadioStreamUrlItem) {
                                    NIHeartRadioStreamUrlItem nie = (NIHeartRadioStreamUrlItem) data;
                                    // The daily limit is checked before the hourly one. Example: 0
                                    // daily and 3 hourly skips left shows the daily message and
                                    // sends no next(). With 2 daily and 0 hourly, the station
                                    // message is shown instead.
                                    if (nie.daySkipsRemaining <= 0) {
                                        String sorry_msg = ResourceUtils
                                                .getString("jalsalin_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_jalsalin_com_");
                                        WAApplication.instance.showDialogTipWithCode(getActivity(), true, sorry_msg, Gravity.CENTER);
                                        return;
                                    }
                                    if (nie.hourSkipsRemaining <= 0) {
                                        String sorry_msg = ResourceUtils
                                                .getString("jalsalin_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_jalsalin_co");
                                        WAApplication.instance.showDialogTipWithCode(getActivity(), true, sorry_msg, Gravity.CENTER);
                                        return;
                                    }
                                    DeviceService ds = WAApplication.instance.getServerProvider();
                                    if (ds == null)
                                        return;
                                    ds.next();
                                }
                            }
                        });
                    } else if (di.isJalsaLinLive()) {
                        // The queue is deleted through getCurrentDeviceProvider, while next() goes
                        // through getServerProvider. If the current provider is null, no command
                        // at all is sent for live stations.
                        DeviceService ds = WAApplication.instance.getCurrentDeviceProvider();
                        if (null != ds) {
                            ds.deleteQueue("CurrentQueue", new ResultCallback<Map>() {
                                @Override
                                public void onSuccess(Map result) {
                                    DeviceService ds1 = WAApplication.instance.getServerProvider();
                                    if (ds1 == null)
                                        return;
                                    ds1.next();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    DeviceService ds1 = WAApplication.instance.getServerProvider();
                                    if (ds1 == null)
                                        return;
                                    ds1.next();
                                }
                            });
                        }
                    } else {
                        DeviceService ds = WAApplication.instance.getServerProvider();
                        if (ds == null)
                            return;
                        ds.next();
                    }
                }
            } else if (v == moreButton) {
                // With isMuzo2 the more button does nothing here. On other builds it opens or
                // closes the volume box.
                if (AppConfig.isMuzo2)
                    return;
                toggleVolumeBar();
            } else if (v == volumeBarButton) {
                toggleMute();
            } else if (v == contentLayout) {
                hideVolumeBar();
            } else if (v == playButton) {
                // 设置暂停或播放歌曲
                deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                String playStatus = di.getDlnaPlayStatus();
                boolean pause = false;
                // Only PLAYING leads to pause(). STOPPED, PAUSED_PLAYBACK, TRANSITIONING and empty
                // statuses all lead to play().
                if ("PLAYING".equals(playStatus)) {
                    DeviceService ds = WAApplication.instance.getServerProvider();
                    if (ds == null)
                        return;
                    ds.pause();
                    pause = true;
                } else {
                    if (di.isNewJalsaLin()) {
                        if (!di.isJalsaLinLive()) {
                            // An explicit content setting of 0 blocks starting non-live new
                            // jalsaLin content. The dialog is shown instead, and the early
                            // return leaves the local play status and pending flag untouched.
                            if (ExplicitContentSetting.getExplicitContent() == 0) {
                                Logger2.e("MUZO-UI","IHEART_NEW 播放时判断Explicit Content的设置");
                                showExplicitContentDialog(ResourceUtils.getString("jalsalin_Explicit_Content_Restricted"),
                                        ResourceUtils.getString("jalsalin_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                        ResourceUtils.getString("playview_Cancel"), ResourceUtils.getString("jalsalin_Options"));
                                return;
                            }
                        }
                    }
                    DeviceService ds = WAApplication.instance.getServerProvider();
                    if (ds == null)
                        return;
                    ds.play();
                }
                // The expected status is written locally at once, so the button flips before the
                // device reports back.
                di.setDlnaPlayStatusByLocal(pause ? "PAUSED_PLAYBACK" : "PLAYING");
                // With lastPlayClickTime at 0, the first updatePlayButton call passes the 2 s
                // test, draws the button and stamps the time. Later calls within 2 s return early,
                // and the posted Runnable clears the flag and redraws when 2 s have passed.
                lastPlayClickTime = 0;
                playActionPending = true;
                updatePlayButton(di);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playActionPending = false;
                        updatePlayButton(di);
                    }
                }, 2000);
                return;
            } else if (v == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            } else if (v == playlistButton) {
                // Opens the play list at most once per second. Example: taps at 0 ms and 600 ms
                // open one activity, and a tap at 1200 ms opens another.
                long time = System.currentTimeMillis();
                if (time - lastPlaylistClickTime > 1000) {
                    lastPlaylistClickTime = time;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == favoriteButton) {
                String uri = di.getDlnaTrackURI();
                // A track needs a title or a URI before it can be added to or removed from
                // favourites.
                if (TextUtils.isEmpty(di.albumInfo.title) && TextUtils.isEmpty(uri)) {
                    return;
                }
                String trackSource = di.getDlnaTrackSource();
                if (SourceTypeUtils.isJalsaLin(trackSource)) {
                    Logger2.e("MUZO-UI","IHEART_NEW iheartradio收藏....");
                    // The button stays disabled until updateFavoriteButton or the delete dialog's
                    // cancel enables it again.
                    favoriteButton.setEnabled(false);
                    checkFavoriteStatus(true);
                }
            } else if (v == collapseButton) {
                // With isMuzo2 the whole hosting activity is closed. Otherwise only the content
                // panel is collapsed.
                if (AppConfig.isMuzo2) {
                    if (getActivity() != null)
                        getActivity().finish();
                } else
                    FragMenuContentCT.setPanelExpanded(getActivity(), false);
            } else if (v == titleText) {

                // When the title is not clickable, a tap opens the global page if that page and
                // the menu bar are supported, and otherwise the no-device page of
                // MusicContentPagersActivity.
                boolean clickable = isTitleClickable();
                if (clickable) {
                    PlayOnAnotherDevicePopup.show(JalsaLinPlayViewFragment.this);
                } else {
                    if (AppConfig.supportGlobalPage && supportsMenuBar()) {
                        if (getActivity() == null)
                            return;
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.KEY_FRAGMENT_TYPE, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                        }
                    }
                }
            } else if (v == operateMoreButton) {
                playMoreDialog.showFromActivity(getActivity(), rootView);
            } else if (v == audioOutputView) {
                AudioOutputDialog.createAndShow(requireContext());
            }
        }
    };


    /**
     * Both buttons close the dialog through DialogHelper. Options also pushes NFragExplicitContent
     * into R.id.vplayctrl and hides the content page, so the setting can be changed before play is
     * tried again.
     */
    private void showExplicitContentDialog(String title, String msg, String cancelBtn, String confirmBtn) {
        DialogHelper.showConfirmDialog(getActivity(), title, msg, cancelBtn, confirmBtn, new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                FragmentNavigator.addFragment(getActivity(), new NFragExplicitContent(), R.id.vplayctrl, true, true);
                if (getActivity() instanceof MusicContentPagersActivity)
                    ((MusicContentPagersActivity) getActivity()).setCtPageVisible(false);
                DialogHelper.dismissDialog();
            }

            @Override
            public void onCancelClick() {
                DialogHelper.dismissDialog();
            }
        });
    }


    /** 停止音频布局 */
    public RelativeLayout stopAudioLayout;
    /** 标题栏文本 */
    public TextView headerText;
    /** 已保存队列图标 */
    public ImageView queueSavedIcon;

    /** 私有方法区 */
    private void showDeleteStationDialog(JalsaLinAlbumInfo alb) {
        // Asks for confirmation before deleting the current station from favourites. Cancel
        // enables the favourite button again, which the tap had disabled.
        MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessageText(ResourceUtils.getString("playview_Are_you_sure_you_want_to_delete_this_preset_"));
        dialog.setCancelButtonTextWithColor(ResourceUtils.getString("playview_No"), ThemeColors.buttonTextColor);
        dialog.setOptionTextWithColor(ResourceUtils.getString("playview_Yes"), ThemeColors.buttonTextColor);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new MessageDialog.MessageDialogCallback() {

            @Override
            public void onOptionClick() {
                // Membership is checked again against the cached favourites when Yes is pressed,
                // so no delete is sent for a station that has left the list since the dialog
                // opened.
                boolean isContained = containsStation(alb.featuredStationId, JalsaLinRequestAction.getCachedFavorites(getDeviceInfoExt().getDeviceUUID()));
                if (isContained) {
                    deleteStation(alb);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
                favoriteButton.setEnabled(true);
            }
        });
    }

    /**
     * Only jalsaLin sources change button states for RADIO-NETWORK, STATION-NETWORK and
     * SONGLIST-NETWORK. Other sources on those media keep their current states, and any other
     * medium disables all controls.
     */
    private void updateButtonStates(final DeviceInfoExt di) {
        if (null == di) {
            return;
        }
        final JalsaLinAlbumInfo alb;
        String playMedium = di.getDlnaPlayMedium();
        // The seek bar is enabled here first. updateSeekBarState, which updateUIAll calls later,
        // disables it again for custom and live stations.
        timeSeekBar.setEnabled(true);
        String trackSource;
        if (playMedium.equals("RADIO-NETWORK")) {
            trackSource = di.getDlnaTrackSource();
            if (trackSource == null)
                return;
            if (trackSource.contains("jalsaLin")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                if (di != null && di.albumInfo != null && di.albumInfo instanceof JalsaLinAlbumInfo) {
                    alb = (JalsaLinAlbumInfo) di.albumInfo;
                    if (alb != null) {
                        // On RADIO-NETWORK, next is enabled for LIVE stations unless skiplimit
                        // equals 3. Any other station type gets a disabled next button.
                        if (alb.stationType.toUpperCase().equals("LIVE")) {
                            if (alb.skiplimit == 3) {
                                nextButton.setEnabled(false);
                            } else {
                                nextButton.setEnabled(true);
                            }
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }
                }

                playlistButton.setEnabled(true);
                playlistButton.setEnabled(false);
            }
        } else if ((playMedium.equals("STATION-NETWORK"))
                || (playMedium.equals("SONGLIST-NETWORK"))) {
            trackSource = di.getDlnaTrackSource();
            if (trackSource == null)
                return;

            if (trackSource.contains("jalsaLin")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playlistButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                playlistButton.setEnabled(false);
            }
        } else {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            playlistButton.setEnabled(false);
        }
    }

    private void deleteStation(JalsaLinAlbumInfo alb) {

        String preType = "";
        // Maps the station type to the delete prefix by substring, testing LIVE first, then
        // CUSTOM, then PODCAST. A type that matches none leaves the prefix empty, and no request
        // is sent.
        if (alb.stationType.toUpperCase().contains("LIVE")) {
            preType = "LR";
        } else if (alb.stationType.toUpperCase().contains("CUSTOM")) {
            preType = "CR";
        } else if (alb.stationType.toUpperCase().contains("PODCAST")) {
            preType = "CT";
        }
        if (StringUtils.isEmpty(preType))
            return;
        // One DeleteCallback is created on first use and reused for later deletes.
        if (null == deleteCallback) {
            deleteCallback = new DeleteCallback();
        }
        JalsaLinRequestAction.deleteFavorite(preType, alb.featuredStationId, deleteCallback);
    }

    // ******************************************************************
    private void updateSongInfo(DeviceInfoExt di, String str) {
        if (getActivity() == null) {
            return;
        }
        // The source icon, favourite and play-list buttons are hidden only when the track source
        // is empty and the medium is empty, UNKNOWN or NONE. Any known source or medium shows
        // them.
        if (StringUtils.isEmpty(di.getDlnaTrackSource())
                && (StringUtils.isEmpty(di.getDlnaPlayMedium())
                || di.getDlnaPlayMedium().equals("UNKNOWN")
                || di.getDlnaPlayMedium().equals("NONE"))) {
            sourceImage.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            playlistButton.setVisibility(View.INVISIBLE);
            if (AppConfig.isMuzo2) {
                playlistButton.setEnabled(false);
            }
        } else {
            sourceImage.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            playlistButton.setVisibility(View.VISIBLE);

            if (operateMoreButton != null) {
                // The more button is disabled only when every term holds. The middle term holds
                // when device checking is off, or when allowOperateMoreAlways is off and the
                // current device has no queue, because && binds tighter than ||.
                boolean disableMore = AppConfig.restrictOperateMore &&
                        !SourceInfoProvider.of(di.getDlnaTrackSource(), false).supportsMoreMenu() &&
                        (!AppConfig.checkDeviceForOperateMore || !AppConfig.allowOperateMoreAlways && !PlayQueueManager.hasQueue(WAApplication.instance.currentDevice)) &&
                        AppConfig.hasOperateMoreLimit &&
                        !AppConfig.ignoreOperateMoreLimit;
                operateMoreButton.setEnabled(!disableMore);
            }
        }


        // With isMuzo2 the play-list button is hidden after the branch above, so it stays hidden
        // even when that branch made it visible.
        if (AppConfig.isMuzo2 && playlistButton != null) {
            playlistButton.setVisibility(View.INVISIBLE);
        }
        if (songName != null) {
            String title = di.albumInfo.title;
            title = TextUtils.isEmpty(title) ? "" : title;
            songName.setText(title);
        }
        if (singerName != null) {
            String source = di.getDlnaTrackSource();
            String artist = di.albumInfo.artist;
            String alum = di.albumInfo.album;
            // Builds the second text line from artist and album. Example: artist "A" and album "B"
            // give "A, B" with isMuzo2New and "B / A" without it. Album only gives "B", and artist
            // only gives "A".
            if (!TextUtils.isEmpty(alum)) {
                if (!TextUtils.isEmpty(artist)) {
                    if (AppConfig.isMuzo2New) {
                        artist = artist + ", " + alum;
                    } else {
                        artist = alum + " / " + artist;
                    }
                } else {
                    artist = alum;
                }
            }
            artist = TextUtils.isEmpty(artist) ? "" : artist;
            singerName.setText(artist);
        }

        if (AppConfig.showExtraInfo) {
            updateExtraInfo(di);
        }
    }

    private void updateTitle() {
        if (titleText == null)
            return;
        // The header layout is looked up on every call, and its height is set according to which
        // title style is in use.
        View headerLayout = rootView.findViewById(R.id.play_view_header);

        if (AppConfig.addHeaderTopMargin) {
            ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
        }

        // With the global page and menu bar, the title shows no text and uses a drawable as its
        // background, and both the title and the header wrap their content.
        if (AppConfig.supportGlobalPage && supportsMenuBar()) {
            titleText.setText("");
            Drawable bg = ResourceUtils.loadDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (bg != null) {
                titleText.setBackground(bg);
            }
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            rl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleText.setLayoutParams(rl);

            LinearLayout.LayoutParams hL = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            hL.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerLayout.setLayoutParams(hL);
        } else {
            if (!AppConfig.isMuzo2New) {
                titleText.setBackground(null);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                rl.width = resources.getDimensionPixelSize(R.dimen.width_150);
                titleText.setLayoutParams(rl);
            }

            if (!AppConfig.isMuzo2New) {
                LinearLayout.LayoutParams hl = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                hl.height = resources.getDimensionPixelSize(R.dimen.width_40);
                headerLayout.setLayoutParams(hl);
            }
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem == null) {
                titleText.setText("");
                return;
            }
            String alias = deviceItem.Name;
            // A blank device name falls back to ssidName. If that is blank too, the title shows an
            // empty string.
            if (alias.trim().length() == 0) {
                alias = deviceItem.ssidName;
                if (alias.trim().length() == 0) {
                    alias = "";
                }
            }

            // With isMuzo2New, a device with related devices gets the group icon and a "  +N"
            // suffix. Example: "Room" with two related devices shows "Room  +2".
            if (AppConfig.isMuzo2New) {
                String digSuffix = "";
                Drawable dd = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new_single");


                List<DeviceItem> relationDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.uuid);
                if (relationDevices != null && relationDevices.size() > 0) {
                    dd = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new");
                    digSuffix = "  +" + relationDevices.size();
                }
                // setCompoundDrawablesRelative uses the drawable's current bounds, so the bounds
                // are set to the intrinsic minimum size first, or the icon would not show.
                dd.setBounds(0, 0, dd.getMinimumWidth(), dd.getMinimumHeight());
                titleText.setText(alias + digSuffix);
                titleText.setCompoundDrawablesRelative(dd, null, null, null);
            } else {
                titleText.setText(alias);
            }
        }

    }

    /**
     * Shows the back icon tinted with a state list built from the theme colour and the hint
     * colour. If no list can be built, the icon is shown untinted.
     */
    private void updateBackButton() {
        if (backButton != null) {
            backButton.setText("");
            Drawable drawable = resources.getDrawable(R.drawable.play_home_back_select);
            drawable = ResourceUtils.wrap(drawable);
            ColorStateList csl = ResourceUtils.createColorStateList(getThemeColor(), ThemeColors.hintTextColor);
            if (csl != null) {
                drawable = ResourceUtils.tint(drawable, csl);
            }
            setBackButtonBackground(drawable);
        }
    }

    private void setBackButtonBackground(Drawable bg) {
        if (bg == null) {
            return;
        }
        if (backButton == null) {
            return;
        }

        backButton.setBackground(bg);
    }

    private void setCollapseBackground(Drawable bg) {
        if (bg == null) {
            return;
        }
        if (collapseButton == null) {
            return;
        }
        collapseButton.setBackground(bg);
    }

    /**
     * The collapse icon depends on isMuzo2 and is tinted in the same way as the back button.
     */
    private void updateCollapseButton() {
        if (collapseButton != null) {
            int res = AppConfig.isMuzo2 ? R.drawable.select_playcontroll_view_collapse_muzo2 : R.drawable.select_playcontroll_view_collapse;
            Drawable drawable = resources.getDrawable(res);
            drawable = ResourceUtils.wrap(drawable);
            ColorStateList csl = ResourceUtils.createColorStateList(getThemeColor(), ThemeColors.hintTextColor);
            if (csl != null) {
                drawable = ResourceUtils.tint(drawable, csl);
            }
            setCollapseBackground(drawable);
        }
    }

    /**
     * On Muzo2 with related devices, the bar shows getCurrentGroupVolume() instead of this device's own
     * volume.
     */
    private void updateVolume(DeviceInfoExt di) {
        if (volumeSeekBar != null) {
            if (AppConfig.isMuzo2) {
                DeviceProperty devProperty = getDeviceProperty();
                if (devProperty == null) {
                    return;
                }
                List<DeviceItem> relationDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(devProperty.uuid);
                if (relationDevices != null && relationDevices.size() > 0) {
                    //current device want to set the relation's volumes sync
                    volumeSeekBar.setProgress(getCurrentGroupVolume());
                    return;
                }
            }
            volumeSeekBar.setProgress(di.getDlnaCurrentVolume());
        }
    }

    /**
     * 刷新当前播放收藏
     */
    private void refreshFavoriteState(boolean shouldEnableFavorite, boolean shouldRefreshList) {
        // shouldEnableFavorite sets the icon at once from the cached favourites. shouldRefreshList
        // fetches the list for the device, and then sets the icon from the cache again. Either way
        // the button ends up enabled.
        DeviceInfoExt di = getDeviceInfoExt();
        if (di != null && (di.albumInfo instanceof JalsaLinAlbumInfo)) {
            final JalsaLinAlbumInfo album = (JalsaLinAlbumInfo) di.albumInfo;
            final DeviceInfoExt ext = di;

            List<FavoriteItem> listFavoriteItems = null;
            if (shouldEnableFavorite) {
                listFavoriteItems = JalsaLinRequestAction.getCachedFavorites(ext.getDeviceUUID());
                boolean isContained = containsStation(album.featuredStationId, listFavoriteItems);
                updateFavoriteButton(isContained, true);
            }

            if (shouldRefreshList) {
                JalsaLinRequestAction.getFavorites(ext.getDeviceUUID(), 999, 0, false,
                        new JalsaLinRequestAction.ListCallback() {

                            @Override
                            public void onSuccess(List data, boolean isCache) {
                                // Both callbacks read the cache instead of the callback data, so
                                // after a failure the icon still follows whatever the cache holds.
                                List<FavoriteItem> listFavoriteItems = JalsaLinRequestAction.getCachedFavorites(ext.getDeviceUUID());
                                boolean isContained = containsStation(album.featuredStationId, listFavoriteItems);
                                updateFavoriteButton(isContained, true);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                List<FavoriteItem> listFavoriteItems = JalsaLinRequestAction.getCachedFavorites(ext.getDeviceUUID());
                                boolean isContained = containsStation(album.featuredStationId, listFavoriteItems);
                                updateFavoriteButton(isContained, true);
                            }
                        }
                );
            }
        }
    }

    private void setFavoriteIcon(int res, int flag) {
        if (res <= 0) {
            return;
        }
        setFavoriteDrawable(res, flag);
    }

    /**
     * The view work is posted through uiHandler, so callers such as the favourites-list callbacks
     * can use it. The icon shows favourite or not-favourite, and the enabled flag is applied as
     * given.
     */
    private void updateFavoriteButton(final boolean isContained, final boolean enabled) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                favoriteButton.setEnabled(enabled);
                if (isContained) {
                    setFavoriteIcon(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    setFavoriteIcon(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });
    }

    private void setFavoriteDrawable(int res, int flag) {
        setIconDrawable(res, favoriteButton);
    }

    /**
     * All icon setters pass through here. It does nothing when the id is not positive, the view is
     * null or no drawable loads. Only the volume button is tinted, and a disabled volume button
     * uses volumeTrackColor for both states.
     */
    private void setIconDrawable(int res, ImageView iv) {
        if (res <= 0) {
            return;
        }
        if (iv == null) {
            return;
        }
        Drawable d = resources.getDrawable(res);
        if (d == null) {
            return;
        }
        d = ResourceUtils.wrap(d);
        if (d == null) {
            return;
        }
        if (iv == volumeBarButton) {
            int d1 = ThemeColors.searchBarColor;
            int d2 = ThemeColors.switchOffColor;
            if (!iv.isEnabled()) {
                d1 = ThemeColors.volumeTrackColor;
                d2 = ThemeColors.volumeTrackColor;
            }
            ColorStateList csl = ResourceUtils.createColorStateList(d1,
                    d2);
            if (csl != null) {
                d = ResourceUtils.tint(d, csl);
            }
        }
        if (d != null) {
            iv.setImageDrawable(d);
        }
    }

    /**
     * shouldRefreshList true is the favourite-toggle path, ending in onFavoriteClick. false only
     * refreshes the icon. Without a logged-in user, user info is fetched and this method runs
     * again on the main thread after success, and after progress or failure only once a login
     * is stored.
     */
    private void checkFavoriteStatus(final boolean shouldRefreshList) {
        final DeviceItem item = getCurrentDevice();
        if (item == null) {
            return;
        }
        final DeviceInfoExt ext = item.devInfoExt;
        if (ext == null) {
            return;
        }
        if (!(ext.albumInfo instanceof JalsaLinAlbumInfo)) {
            return;
        }

        // With no user info or no login, user info is fetched first. During progress or failure
        // the button shows as a disabled non-favourite, and the check runs again only once a login
        // is stored.
        if (item.jalsaLinUserInfo == null || item.jalsaLinUserInfo.isNotLogin()) {
            Logger2.e("MUZO-UI","IHEART_NEW 1. 没有保存盒子用户信息");
            JalsaLinHelper.INSTANCE.fetchUserInfo(item, new StringCallback() {

                @Override
                public void onSuccess(String data) {
                    ThreadUtils2.runOnMain(() -> {
                        // After a successful fetch, user info is read from ExplicitContentSetting
                        // by device uuid before the check runs again. If devStatus is null, the
                        // stored info is left as it was.
                        if (item.devStatus != null) {
                            item.jalsaLinUserInfo = ExplicitContentSetting
                                    .getUserInfo(item.devStatus.uuid);
                        }
                        checkFavoriteStatus(shouldRefreshList);
                    });
                }

                @Override
                public void onProgress(String data) {
                    ThreadUtils2.runOnMain(() -> {
                        updateFavoriteButton(false, false);
                        if (item.jalsaLinUserInfo != null && !item.jalsaLinUserInfo.isNotLogin()) {
                            checkFavoriteStatus(shouldRefreshList);
                        }
                    });
                }

                @Override
                public void onFailure(Exception ex) {
                    ThreadUtils2.runOnMain(() -> {
                        updateFavoriteButton(false, false);
                        if (item.jalsaLinUserInfo != null && !item.jalsaLinUserInfo.isNotLogin()) {
                            checkFavoriteStatus(shouldRefreshList);
                        }
                    });
                }
            }, false);
        } else {
            Logger2.e("MUZO-UI","IHEART_NEW 1. 保存了盒子用户信息");
            if (shouldRefreshList) {
                // With a login present, the tap path toggles the favourite, and the refresh path
                // updates the icon from the cache and then from a fresh list.
                onFavoriteClick();
            } else {
                refreshFavoriteState(true, true);
            }
        }
    }

    /**
     * Applies only with isMuzo2New. When the button is disabled, only the first colour of the
     * state list changes, to volumeTrackColor.
     */
    private void updateMoreButton() {
        if (!AppConfig.isMuzo2New) {
            return;
        }

        if (operateMoreButton == null) {
            return;
        }

        Drawable bg = AppContext.resources.getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
        int d1 = ThemeColors.searchBarColor;
        int d2 = ThemeColors.switchOffColor;
        if (!operateMoreButton.isEnabled()) {
            d1 = ThemeColors.volumeTrackColor;
        }
        ColorStateList csl = ResourceUtils.createColorStateList(d1,
                d2);
        if (csl != null) {
            bg = ResourceUtils.tint(bg, csl);
        }
        operateMoreButton.setImageDrawable(bg);
    }

    private void setNextIcon(int res) {
        setIconDrawable(res, nextButton);
    }

    private void setPlayIcon(int res) {
        if (playButton != null) {
            // TRANSITIONING sets a background resource on the play button. Clearing it here stops
            // that background from staying behind the normal play and pause icons.
            playButton.setBackground(null);
        }

        setIconDrawable(res, playButton);
    }

    private void setModeIcon(int res) {
        setIconDrawable(res, modeButton);
    }

    private void updatePlayMode(DeviceInfoExt di) {

        if (modeButton != null) {
            /*
             * 0:顺序
             * 1:单曲循环
             * 2:随机
             * 3:随机不重复
             */

            int playMode = di.getDlnaPlayMode();
            // The mode number from the device picks the icon, with a separate set of drawables
            // under isMuzo2.
            switch (playMode) {
                case 0:
                    // 顺序
                    if (AppConfig.isMuzo2) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    }
                    break;
                case 1:
                    // 单曲循环
                    if (AppConfig.isMuzo2) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle);
                    }
                    break;
                case 2:
                    // 随机播放
                    if (AppConfig.isMuzo2) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    }
                    break;
                case 3:
                    // 随机不重复
                    di.setDlnaPlayModeByLocal(2);
                    if (AppConfig.isMuzo2) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    }
                    break;
                default:
                    // Any mode outside 0 to 3 is written back locally as 0 and drawn as list loop.
                    di.setDlnaPlayModeByLocal(0);
                    if (AppConfig.isMuzo2) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    }
                    break;
            }

        }
    }

    private void setPrevIcon(int res) {
        setIconDrawable(res, prevButton);
    }

    /**
     * Shows the remaining time with a leading minus. Example: total 240 and tick 65 show "-"
     * followed by getTimeTick(175). A total of 0 shows "00:00" with no minus.
     */
    private void updateRemainingTime(long tick) {
        DeviceInfoExt di = getDeviceInfoExt();
        if (di == null) {
            return;
        }
        long total = getDeviceInfoExt().getDlnaTotalTime();
        if (remainingTimeText == null) {
            return;
        }
        if (total == 0) {
            remainingTimeText.setText("00:00");
            return;
        }
        long remaining = total - tick;
        remainingTimeText.setText("-" + DlnaPlayerStatus.getTimeTick(remaining));
    }

    private void setupSeekBarStyle() {
        if (timeSeekBar == null) {
            return;
        }
        // Builds a three-layer drawable with background, secondary and progress layers. The layer
        // ids tell SeekBar which layer to clip by level.
        Drawable background = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progress;
        if (AppConfig.whiteSeekProgress) {
            // ScaleDrawable with width scale 1 and height scale -1 clips the fill horizontally by
            // the progress level and leaves the height unscaled.
            progress = new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)),
                    Gravity.LEFT, 1, -1);
        } else {
            progress = new ScaleDrawable(new ColorDrawable(Color.RED),
                    Gravity.LEFT, 1, -1);
        }
        if (AppConfig.isMuzo2) {

            progress = new ScaleDrawable(new ColorDrawable(Color.WHITE),
                    Gravity.LEFT, 1, -1);
            if (AppConfig.isMuzo2New) {
                progress = new ScaleDrawable(new ColorDrawable(Color.WHITE),
                        Gravity.LEFT, 1, -1);
            }
            background = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryProgress = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        Drawable[] progressDrawables = {background, secondaryProgress, progress};
        LayerDrawable layer = new LayerDrawable(progressDrawables);

        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.secondaryProgress);
        layer.setId(2, android.R.id.progress);

        // The old drawable's bounds are copied onto the new one, because a new drawable has empty
        // bounds until the next layout and would not draw before then.
        Rect rect = timeSeekBar.getProgressDrawable().getBounds();
        timeSeekBar.setProgressDrawable(layer);
        timeSeekBar.getProgressDrawable().setBounds(rect);
        TouchUtils.expandSeekBarTouchArea(timeSeekBar);
        TouchUtils.expandTouchArea(collapseButton);
    }

    private void updateSeekBarState(DeviceInfoExt di) {
        // Custom and live stations cannot be dragged, and the thumb is removed. Other content gets
        // the thumb back and is enabled. The time box is visible in both cases.
        if (di.isJalsaLinCustom() || di.isJalsaLinLive()) {
            songTimeBox.setVisibility(View.VISIBLE);

            //设置无法拖动
            timeSeekBar.setEnabled(false);
            timeSeekBar.setThumb(null);
        } else {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(true);
            timeSeekBar.setThumb(WAApplication.appResources.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
        }
        TouchUtils.expandSeekBarTouchArea(timeSeekBar);
        TouchUtils.expandTouchArea(collapseButton);
    }

    /**
     * 处理播放的定时器
     */
    private void updateProgress(DeviceInfoExt di) {
        // Nothing happens unless the device info and all three time views exist.
        if (di == null || timeTotalText == null || timeTickText == null || timeSeekBar == null) {
            return;
        }

        long newTick = di.getDlnaTickTime();
        long total = di.getDlnaTotalTime();

        String oldtick = timeTickText.getText().toString();
        String oldtotal = timeTotalText.getText().toString();

        long shownTotal = 0;
        // A tick equal to the total, including 0 and 0, resets both to 0, so the bar and total
        // show zero length.
        if (newTick == total) {
            newTick = 0;
            total = 0;
        }
        // A tick past the total is dropped to 0 and the total shown is 0. Example: tick 30 and
        // total 240 give max 240. Tick 300 and total 240 give tick 0 and max 0.
        if (newTick > total) {
            newTick = 0;
        } else {
            shownTotal = total;
        }

        timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(shownTotal));
        timeSeekBar.setMax((int) shownTotal);

        // Live stations hide the total and show "Live" as the tick text.
        if (di.isJalsaLinLive()) {
            timeTotalText.setVisibility(View.INVISIBLE);
            timeTickText.setText("Live");
        } else {
            if (!AppConfig.isMuzo2New) {
                timeTotalText.setVisibility(View.VISIBLE);
            }
            timeTickText.setText(DlnaPlayerStatus.getTimeTick(newTick));
        }
        if (AppConfig.isMuzo2New) {
            updateRemainingTime(newTick);
        }

        // The bar moves only while updates are enabled. It is set when the device tick is at or
        // ahead of the bar, or more than 2 units behind it. Example: bar 50 and tick 49 leave it
        // at 50, tick 47 sets 47, and tick 52 sets 52.
        if (updateProgressEnabled) {
            //如果比当前进度前或者比当前进度后2s以上的才更新进度
            int retVal = (int) (timeSeekBar.getProgress() - newTick);
            if (retVal <= 0 || retVal > 2) {
                timeSeekBar.setProgress((int) newTick);
            }
        }
    }

    private void updateCover(DeviceInfoExt di) {
        // When title, artist and album are all empty, the default cover is shown and the cached
        // bitmap is cleared. Otherwise the art URI goes to loadCover, which skips a URL that is
        // already current.
        if (TextUtils.isEmpty(di.albumInfo.title) && TextUtils.isEmpty(di.albumInfo.artist) && TextUtils.isEmpty(di.albumInfo.album)) {
            // 默认图片
            clearCover();
            updateDrawableBitmap(null);
            return;
        }

        String s = di.albumInfo.albumArtURI;
        loadCover(s);

    }

    private void updateNextButton(DeviceInfoExt di) {
        // Live stations use a separate next icon, and each icon set has its own drawable under
        // isMuzo2.
        if (di.isJalsaLinLive()) {
            //Live，单独处理Next
            if (AppConfig.isMuzo2) {
                setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next_muzo2);
            } else {
                setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next);
            }

        } else {

            if (AppConfig.isMuzo2) {
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext_muzo2);
            } else {
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext);
            }
        }
    }

    /**
     * Works like setIconDrawable for the source icon but applies no tint.
     */
    private void setSourceIcon(int res) {
        if (res <= 0) {
            return;
        }
        if (sourceImage == null) {
            return;
        }
        Drawable d = resources.getDrawable(res);
        if (d == null) {
            return;
        }
        d = ResourceUtils.wrap(d);
        if (d == null) {
            return;
        }
        sourceImage.setImageDrawable(d);
    }

    private void updateTimeTick(long tick) {
        if (timeTickText == null) {
            return;
        }
        // Live stations show "Live". Otherwise a tick of 0 shows "00:00" directly, and any other
        // tick is formatted by getTimeTick.
        if (getDeviceInfoExt() != null && getDeviceInfoExt().isJalsaLinLive()) {
            timeTickText.setText("Live");
        } else {
            if (tick == 0) {
                timeTickText.setText("00:00");
            } else
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(tick));
        }
    }

    private void addStation(JalsaLinAlbumInfo alb) {

        // One AddFavoriteCallback is created on first use and reused for later adds.
        if (null == addFavoriteCallback) {
            addFavoriteCallback = new AddFavoriteCallback();
        }
        // LIVE stations use the live-favourite request, and CUSTOM and PODCAST use the prefixes
        // "CR" and "CT", the same ones deleteStation uses. Any other type sends nothing.
        if (alb.stationType.toUpperCase().contains("LIVE")) {
            JalsaLinRequestAction.addLiveFavorite(alb.featuredStationId,
                    addFavoriteCallback);
        } else if (alb.stationType.toUpperCase().contains("CUSTOM")) {
            JalsaLinRequestAction.addFavorite("CR", alb.featuredStationId, addFavoriteCallback);
        } else if (alb.stationType.toUpperCase().contains("PODCAST")) {
            JalsaLinRequestAction.addFavorite("CT", alb.featuredStationId, addFavoriteCallback);
        }
    }

    private void updateSourceIcon(DeviceInfoExt info) {
        if (sourceImage == null || info == null) {
            return;
        }

        if (info.isNewJalsaLin()) {
            String station_name = info.albumInfo.album;
            boolean isCustom = info.isJalsaLinCustom();
        }
        // The icon comes from getSourceIconRes, which looks only at the track source.
        setSourceIcon(getSourceIconRes(info));
    }

    private boolean isTitleClickable() {
        return false;
    }

    private void updateUIAll(String tag) {
        if (getActivity() == null) {
            return;
        }

        DeviceInfoExt di = getDeviceInfoExt();
        if (di == null) {
            return;
        }
        // Old jalsaLin content is handed to another play view when redirection is on, and
        // nothing here is refreshed.
        if (!di.isNewJalsaLin() && AppConfig.redirectOldJalsaLin) {
            Logger2.e("BasePlayView", BasePlayView.currentClassName + " updateUIAll is not NewJalsaLin  " + tag);
            FragMenuContentCT.showPlayControl(getActivity(), di);
            return;
        }

        // updateButtonStates runs before updateSeekBarState. The first enables the seek bar, and
        // the second can then disable it for custom and live stations. Swapping the two would
        // leave those stations seekable.
        updateTitle();
        updateSongInfo(di, "onResume");
        updateProgress(di);
        updateVolume(di);
        updateButtonStates(di);
        updateSourceIcon(di);
        updatePlayButton(di);
        updateCover(di);
        updatePlayMode(di);
        updateFavoriteCheck(di);
        updateSeekBarState(di);
        // The shared volume controls are refreshed only when a current device exists and
        // updateVolumeControl is on.
        if (WAApplication.instance.currentDevice != null && AppConfig.updateVolumeControl) {
            updateVolumeControls(volumeSeekBar, volumeBarButton);
        }
        updateMoreButton();
    }

    private void toggleVolumeBar() {
        // A pending hide is removed first, so a box that is opened again gets a full 5 s before
        // closing. A box that is INVISIBLE matches neither branch and is left alone.
        uiHandler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setVolumeMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setVolumeMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
            uiHandler.postDelayed(hideVolumeRunnable, 5 * 1000);
        }
    }

    private void updateFavoriteCheck(DeviceInfoExt di) {
        if (di == null)
            return;
        // Only new jalsaLin content goes through the favourite check, which refreshes the icon
        // without toggling it.
        if (di.isNewJalsaLin()) {
            checkFavoriteStatus(false);
        }
    }

    private void hideVolumeBar() {
        // With isMuzo2 this does nothing, so broadcasts, taps on the content area and visibility
        // changes leave the box as it is.
        if (AppConfig.isMuzo2)
            return;
        uiHandler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setVolumeMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }

    private void updatePlayButton(DeviceInfoExt di) {
        // 播放/暂停点击后2秒内不刷新按钮
        if (playActionPending) {
            if (System.currentTimeMillis() - lastPlayClickTime <= 2000) {
                return;
            }
            lastPlayClickTime = System.currentTimeMillis();
        }
        if (AppConfig.isMuzo2) {
            playButton.setPadding(0, 0, 0, 0);
        }

        // A null device info or a missing play button draws the paused-style icon.
        if (di != null && playButton != null) {
            String playStatus = di.getDlnaPlayStatus();
            setViewText(this.coverLayout, playStatus);
            if (playStatus != null && playStatus.length() > 0) {
                if (AppConfig.isMuzo2) {
                    playButton.setPadding(0, 0, 0, 0);
                }
                // STOPPED, PAUSED_PLAYBACK, any other non-empty status and an empty status all
                // draw the cvtpaused icon. PLAYING draws the cvtplay icon. TRANSITIONING shows an
                // animation instead.
                if (playStatus.equals("STOPPED")) {

                    if (AppConfig.isMuzo2) {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                } else if (playStatus.equals("PLAYING")) {
                    boolean isClickable = isTitleClickable();
                    if (isClickable) {
                        titleText.setEnabled(true);
                        titleText.setAlpha(1.0f);
                    }

                    if (AppConfig.isMuzo2) {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_muzo2);
                    } else {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
                    }
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    if (AppConfig.isMuzo2) {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                } else if (playStatus.equals("TRANSITIONING")) {
                    // With isMuzo2, TRANSITIONING also adds padding and a background behind the
                    // animation. setPlayIcon removes that background on the next status, and the
                    // padding is reset near the top of this method.
                    if (AppConfig.isMuzo2) {
                        int i = AppContext.resources.getDimensionPixelSize(R.dimen.width_12);
                        playButton.setPadding(i, i, i, i);
                        playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                        ImageUtils.loadAnimatedImage(R.drawable.play_transitioning_muzo2, playButton);
                    } else {
                        ImageUtils.loadAnimatedImage(R.drawable.play_transitioning, playButton);
                        playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
                    }
                } else {
                    if (AppConfig.isMuzo2) {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                }
                if (AppConfig.isMuzo2) {
                    setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_muzo2);
                } else {
                    setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
                }

                updateNextButton(di);
            } else {
                if (AppConfig.isMuzo2) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                } else {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                }
            }
        } else {
            if (AppConfig.isMuzo2) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }
        }
    }

    /**
     * Toggles favourite state against the cached list. A station already in the list goes through
     * a confirmation dialog before deleting, and a new station is added at once.
     */
    private void onFavoriteClick() {
        DeviceInfoExt di = getDeviceInfoExt();
        if (di == null) {
            return;
        }

        if (!(di.albumInfo instanceof JalsaLinAlbumInfo)) {
            return;
        }

        final JalsaLinAlbumInfo album = (JalsaLinAlbumInfo) di.albumInfo;
        List<FavoriteItem> listFavoriteItems = JalsaLinRequestAction.getCachedFavorites(di.getDeviceUUID());
        boolean isContained = containsStation(album.featuredStationId, listFavoriteItems);
        if (isContained) {
            showDeleteStationDialog(album);

        } else {
            addStation(album);
        }
    }

    /**
     * Called from initView only under isMuzo2. The disabled colour is chosen from the enabled
     * state at that moment and is not redrawn when the bar's enabled state changes later.
     */
    private void setupVolumeSeekBarStyle() {
        if (volumeSeekBar == null) {
            return;
        }
        Drawable background = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progress = new ScaleDrawable(new ColorDrawable(Color.RED),
                Gravity.LEFT, 1, -1);
        if (AppConfig.isMuzo2) {
            progress = new ScaleDrawable(new ColorDrawable(Color.WHITE),
                    Gravity.LEFT, 1, -1);
            if (AppConfig.isMuzo2New) {
                progress = new ScaleDrawable(new ColorDrawable(Color.WHITE),
                        Gravity.LEFT, 1, -1);
            }
            if (!volumeSeekBar.isEnabled()) {
                progress = new ScaleDrawable(new ColorDrawable(ThemeColors.volumeTrackColor),
                        Gravity.LEFT, 1, -1);
            }
            background = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryProgress = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        Drawable[] progressDrawables = {background, secondaryProgress, progress};
        LayerDrawable layer = new LayerDrawable(progressDrawables);

        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.secondaryProgress);
        layer.setId(2, android.R.id.progress);

        Rect rect = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(layer);
        volumeSeekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * 设置播放进度更新状态
     */
    private void setProgressUpdate(boolean status) {
        // Set to false when a drag starts, and back to true when the drag stops or the local tick
        // chain ends.
        this.updateProgressEnabled = status;
    }

    private void setVolumeIcon(int resId) {
        setIconDrawable(resId, volumeBarButton);
    }

    /**
     * 设置更多按钮图标
     *
     * @param res 图标资源ID
     */
    private void setVolumeMoreIcon(int res) {
        setIconDrawable(res, moreButton);
    }

    private int getThemeColor() {
        if (AppConfig.useAltThemeColor) {
            return ThemeColors.accentColor;
        }
        return ThemeColors.accentColor;
    }

    private void updateMuteIcon() {
        // "1" means muted. The muted icon is looked up by name, and the normal icon is used when
        // the lookup returns -1.
        if (getDeviceInfoExt() != null && "1".equals(getDeviceInfoExt().getDlnaDesireMute())) {
            int res = ResourceIds.getDrawableId("icon_mute_channel_vol2");
            if (res == -1) {
                setVolumeIcon(R.drawable.icon_channel_vol2);
            } else {
                setVolumeIcon(res);
            }
        } else {
            setVolumeIcon(R.drawable.icon_channel_vol2);
        }
    }

    private int getSourceIconRes(DeviceInfoExt info) {
        String trackSource = info.getDlnaTrackSource();
        // Defaults to the DLNA icon, which is also returned for a null source. Any source
        // containing "jalsaLin" gets the jalsaLin icon.
        int res = R.drawable.icon_source_type_dlna;
        if (trackSource == null) {
            return res;
        }
        if (trackSource.contains("jalsaLin")) {
            res = R.drawable.sourcemanage_sourcehome_008_selected;
        }
        return res;
    }

    /**
     * Returns true when any non-null item's libraryId equals s. A null or empty list returns
     * false. s must not be null, because equals is called on it.
     */
    private boolean containsStation(String s, List<FavoriteItem> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            FavoriteItem item = list.get(i);
            if (item != null && (s.equals(item.libraryId))) {
                return true;
            }
        }
        return false;
    }

    private void applyPaletteColors(Palette palette) {

        Palette.Swatch s1 = palette.getVibrantSwatch();
        Palette.Swatch s2 = palette.getDarkVibrantSwatch();
        Palette.Swatch s3 = palette.getLightVibrantSwatch();

        Palette.Swatch s4 = palette.getDarkMutedSwatch();

        // The first non-null of the vibrant, dark vibrant, light vibrant and dark muted swatches supplies the colour. -1 marks that
        // none was found, and hintTextColor is used instead.
        int color = -1;
        if (s1 != null) {
            color = s1.getRgb();
        } else if (s2 != null) {
            color = s2.getRgb();
        } else if (s3 != null) {
            color = s3.getRgb();
        } else if (s4 != null) {
            color = s4.getRgb();
        }

        if (color != -1) {
            if (shadowImage != null) {
                shadowImage.setBackgroundColor(color);
            }
        } else {
            if (shadowImage != null) {
                shadowImage.setBackgroundColor(ThemeColors.hintTextColor);
            }

        }
        // The percentage overlay image is set whichever colour was chosen.
        if (shadowPercentImage != null) {
            shadowPercentImage.setImageResource(R.drawable.play_vew_shadow_percent);
        }
    }

    /**
     * 显示音频输出菜单
     *
     * @param dialogStub 对话框存根
     */
    private void showAudioOutputMenu(AbstractDialogStub dialogStub) {
        throw null;
    }

    private void setAudioOutputTitle(AudioOutputModeAsActive modeActive) {
        audioOutputView.setText(modeActive.title());
    }

    /**
     * 切换静音状态
     * 切换当前设备的静音状态，并通过设备服务发送给设备
     */
    private void toggleMute() {
        // Flips the locally stored mute flag ("1" or "0") and sends it to the device. The local
        // flag changes even when no device service is available.
        DeviceItem deviceItem = getCurrentDevice();
        if (null == deviceItem) {
            return;
        }

        final DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (!AppConfig.supportMute) {
            return;
        }

        String mute = deviceInfoExt.getDlnaDesireMute();
        boolean desireMute = "1".equals(mute);
        desireMute = !desireMute;

        DeviceService deviceService = WAApplication.instance.getCurrentDeviceProvider();
        if (null != deviceService) {
            deviceService.setMute(desireMute);
        }
        deviceInfoExt.setDlnaDesireMute(desireMute ? "1" : "0");
    }

    /**
     * 设置封面图片
     *
     * @param bitmap    封面位图
     * @param imageView 目标ImageView
     */
    private void setCoverBitmap(final Bitmap bitmap, final ImageView imageView) {
        // updateDrawableBitmap runs on the calling thread. The ImageView itself is only changed on
        // uiHandler, because this is reached from image-loading callbacks. A null bitmap shows the
        // default album art.
        if (imageView == null || getActivity() == null) {
            return;
        }
        updateDrawableBitmap(bitmap);
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (bitmap == null) {
                    ImageLoader.loadResource(imageView, getActivity(), R.drawable.global_album_default);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 设置模糊背景图片
     * 处理模糊背景图片的显示，并更新阴影图片
     *
     * @param bitmap 模糊处理后的位图
     */
    private void setBlurBitmap(final Bitmap bitmap) {
        if (getActivity() == null) {
            return;
        }
        // The background image is set on the UI thread, but updateCachedBitmap is called directly
        // on the caller's thread.
        if (uiHandler != null && shadowImage != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (bitmap == null) {
                        ImageLoader.loadResource(shadowImage, getActivity(),
                                R.drawable.icon_playtrl_i_bg);
                    } else {
                        shadowImage.setImageBitmap(bitmap);
                    }
                }
            });
            updateCachedBitmap(bitmap);
        }
    }

    /**
     * 更新主题设置
     * 根据应用配置更新UI主题，包括图标和文本样式
     */
    private void updateTheme() {
        if (AppConfig.isMuzo2New) {
            setIconDrawable(R.drawable.select_icon_playtrl_cvtlooplist_main, moreButton);
            if (timeTotalText != null) {
                timeTotalText.setVisibility(View.GONE);
            }
            if (remainingTimeText != null) {
                if (getDeviceInfoExt() != null && getDeviceInfoExt().isJalsaLinLive()) {
                    remainingTimeText.setVisibility(View.GONE);
                } else {
                    remainingTimeText.setVisibility(View.VISIBLE);
                }
            }
            updateMoreButton();
        }
        updateBackButton();
        updateCollapseButton();
        updateMuteIcon();
        if (this.headerText != null) {
            this.headerText.setBackground(ResourceUtils.getTintedDrawable("bg_light_item", ThemeColors.accentColor));
            this.headerText.setTextColor(Color.BLACK);
        }
    }
    // ******************************封面处理***************************************

    /**
     * 加载封面
     *
     * @param url 封面图片URL
     */
    private void loadCover(String url) {
        // The same URL is not reloaded. unknownImage also guards the callbacks below, so a
        // result is applied only if its URL is still the current one and a slower earlier load
        // cannot overwrite a newer cover.
        if (url != null && url.equals(unknownImage)) {
            return;
        }
        // Clearing mediaFlag lets the next clearCover run again, after this load has replaced the
        // cover.
        mediaFlag = false;
        unknownImage = url;
        // The cover is loaded as a square bitmap of width_300 pixels with rounded corners of
        // radius 10, using the default album art as placeholder and as error image.
        int coverSize = AppContext.resources.getDimensionPixelSize(R.dimen.width_300);

        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(coverSize, coverSize);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .setSize(overrideSize)
                .setRoundedCorners(true)
                .setRadius(10)
                .build();
        final ImageView target = coverImage;

        // getActivity() is called without a null check. The callers reach this only from
        // updateUIAll, which has already returned when the fragment has no activity.
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                // On error the default cover is shown. The blurred background is reset only when
                // the palette background is off, because with the palette on the shadow colour
                // comes from applyPaletteColors.
                if (TextUtils.equals(url, unknownImage)) {
                    setCoverBitmap(null, target);
                    if (!AppConfig.usePaletteBackground) {
                        setBlurBitmap(null);
                    }
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (url.equals(unknownImage)) {
                    setCoverBitmap(bitmap, target);
                    // On success, isMuzo2New with the palette on tints the shadow from the
                    // bitmap's palette. Every other case blurs the bitmap on a BlurBitmapThread.
                    if (AppConfig.isMuzo2New && AppConfig.usePaletteBackground) {
                        applyPaletteFromBitmap(bitmap);
                    } else {
                        new BlurBitmapThread(bitmap).start();
                    }
                }
            }
        });
    }

    /**
     * 加载模糊图片线程
     * 用于在后台线程中处理图片模糊效果，避免阻塞UI线程
     */
    class BlurBitmapThread extends Thread {
        /** 要处理的位图 */
        private Bitmap bitmap;

        /**
         * 构造函数
         *
         * @param bitmap 要处理的位图
         */
        BlurBitmapThread(Bitmap bitmap) {
            // Keeps the loaded cover until run() blurs it on this thread.
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (bitmap == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            // The blur runs on this background thread. setBlurBitmap then posts the result to
            // uiHandler and stores it with updateCachedBitmap.
            Bitmap blurBitmap = BitmapBlur.blur(bitmap, getActivity());
            setBlurBitmap(blurBitmap);
        }
    }

    /**
     * 设置音量
     * 处理音量变化的通知和更新，支持群组设备的音量同步
     *
     * @param volumeLocal 要设置的音量值
     */
    private void setVolume(final int volumeLocal) {

        int currentDeviceVolume;

        DeviceItem deviceItem = getCurrentDevice();
        if (null == deviceItem) {
            return;
        }

        DeviceService deviceService = WAApplication.instance.getServerProvider();
        currentDeviceVolume = deviceItem.devInfoExt.getDlnaCurrentVolume();

        final DeviceItem deviceItemRef = deviceItem;
        // A device whose pendSlave is "master" first writes the value locally to every related
        // device and posts a setSlaveVolume call for each, then sets its own volume. Example: a
        // master with two related devices at 30 makes three local writes, two group calls and one
        // setVolume(30).
        if (deviceItem.pendSlave.equals("master")) {
            //// 设置给所有从设备

            List<DeviceItem> relationDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid);
            for (final DeviceItem dev : relationDevices) {
                currentDeviceVolume = dev.devInfoExt.getDlnaCurrentVolume();
                dev.devInfoExt.setDlnaCurrentVolumeByLocal(volumeLocal);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceGroupActions.setSlaveVolume(deviceItemRef, dev, volumeLocal);
                    }
                });
            }

            // master pend myself
            deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volumeLocal);
            if (null != deviceService) {
                deviceService.setVolume(volumeLocal);
            }
        } else {
            // slave pend myself
            if (!WAApplication.instance.volumeLocked) {
                deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volumeLocal);
                if (null != deviceService) {
                    deviceService.setVolume(volumeLocal);
                }
            }
        }
    }

    /**
     * 调整封面尺寸
     * 根据设备屏幕尺寸和封面布局计算合适的封面大小
     */
    private void adjustCoverSize() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // On tablets the cover keeps the size from its layout.
        if (TabletUtils.isSupported()) {
            return;
        }
        RelativeLayout rl_images = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int height = rl_images.getHeight();
        int screen_width = AppContext.resources.getDisplayMetrics().widthPixels;

        int size;
        // With isMuzo2New the size is the smaller of the image area's height and the screen width.
        // Otherwise a height above 0.8 of the width is capped at 0.8 of the width, and any other
        // height is scaled by 0.9. Example: width 1080 and height 1000 give 864, and height 700
        // gives 630.
        if (AppConfig.isMuzo2New) {
            size = height > screen_width ? screen_width : height;
        } else if (height > screen_width * 0.8f) {
            size = (int) (screen_width * 0.8f);
        } else {
            size = (int) (height * 0.9f);
        }
        // coverLayout is resized when the layout has it. Otherwise coverImage itself is sized.
        if (coverLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
            lp.height = size;
            lp.width = size;
            coverLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            lp.height = size;
            lp.width = size;
            coverImage.setLayoutParams(lp);

        }
    }

    /**
     * 更新额外信息
     *
     * @param info 设备信息扩展对象
     */
    private void updateExtraInfo(final DeviceInfoExt info) {
    }

    private void clearCover() {
        // Repeated clears are no-ops until loadCover resets mediaFlag. Resetting
        // unknownImage lets the previous URL load again later.
        if (mediaFlag)
            return;
        mediaFlag = true;
        unknownImage = "";
        final ImageView cover = coverImage;
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (cover != null) {
                    cover.setImageResource(R.drawable.global_album_default);
                }
                ImageLoader.loadResource(shadowImage, getActivity(),
                        R.drawable.icon_playtrl_i_bg);
            }
        });
        // The cached bitmap is cleared at once on the calling thread, while the image changes wait
        // on uiHandler.
        updateCachedBitmap(null);
    }
    // *****************************************************

    public void bindSlots() {
        // 事件处理

        collapseButton.setOnClickListener(controlClickListener);
        // One listener serves every control. It tells them apart by comparing the clicked view
        // with the fields that initView filled, so those fields must be set before any click
        // arrives.
        moreButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
        prevButton.setOnClickListener(controlClickListener);
        backButton.setOnClickListener(controlClickListener);
        contentLayout.setOnClickListener(controlClickListener);
        playlistButton.setOnClickListener(controlClickListener);
        favoriteButton.setOnClickListener(controlClickListener);
        titleText.setOnClickListener(controlClickListener);
        volumeBarButton.setOnClickListener(controlClickListener);
        timeSeekBar.setOnSeekBarChangeListener(progressSeekListener);

        if (operateMoreButton != null) {
            operateMoreButton.setOnClickListener(controlClickListener);
        }
        if (titleText != null) {
            titleText.setOnClickListener(controlClickListener);
        }
        if (audioOutputView != null) {
            audioOutputView.setOnClickListener(controlClickListener);
        }
        // With isMuzo2 and a known device, the volume adapter is built with the device uuid.
        // Otherwise it wraps only volumeSeekCallback.
        if (AppConfig.isMuzo2) {
            if (volumeSeekBar != null) {
                DeviceProperty deviceProperty = getDeviceProperty();
                if (deviceProperty != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(true, deviceProperty.uuid, volumeSeekCallback));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeSeekCallback));
                }
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeSeekCallback));
            }
        }

        setupTouchListeners(Arrays.asList(new View[]{shadowImage, shadowPercentImage}));
        // The root view consumes any touch that no child handled, so taps on empty space do not
        // reach views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeBox.setOnTouchListener(volumeTouchListener);

        // rl_images has no height until the first layout, so the cover is sized in a one-time
        // global layout listener that removes itself after it runs.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // With isMuzo2New, closing the more dialog stops the shared countdown tick.
        if (AppConfig.isMuzo2New) {
            if (playMoreDialog != null) {
                playMoreDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CountdownTimeUtils.Companion.getInstance().stopTick();
                    }
                });
            }
        }

        if (stopAudioLayout != null) {
            stopAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(getActivity(), rootView);
                    sleepTimerDialog.setTimerState(0);
                    sleepTimerDialog.showDurationText(ResourceUtils.getString("Light_Stop_audio_in"));
                    sleepTimerDialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }
        // The saved-queue icon opens an option popup at the bottom of the root view.
        if (queueSavedIcon != null && getActivity() != null) {
            queueSavedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final OptionPopupWindow popup = new OptionPopupWindow(getActivity());
                    popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            });

        }

    }

    @Override
    public View getAdaptRootView() {
        return contentLayout;
    }

    /***** Utils *******/

    public void initUtils() {
        updateTheme();
    }

    /********************
     * 界面
     **********************************/

    public void initView() {
        // Fills every view field from rootView. A field stays null when the current layout has no
        // view with that id, which is why many later uses check for null.
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        coverImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        albumShadow = (ImageView) rootView.findViewById(R.id.iv_album_shadow);
        if (albumShadow != null) {
            albumShadow.setVisibility(View.GONE);
        }
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cover);
        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentImage = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        if (backButton != null) {
            backButton.setText(ResourceUtils.getString("app_title"));
            if (AppConfig.isMuzo2) {
                backButton.setVisibility(View.GONE);
            }
        }

        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerName = (TextView) rootView.findViewById(R.id.vsinger_name);
        songName = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = rootView.findViewById(R.id.vvolbox);
        volumeBarButton = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        fixedVolumeLayout = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
        fixedText = (TextView) rootView.findViewById(R.id.tv_fixed);
        if (fixedText != null) {
            fixedText.setText(ResourceUtils.getString("devicelist_Fixed"));
        }
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        playlistButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        operateMoreButton = (ImageView) rootView.findViewById(R.id.vsong_operate_more);

        remainingTimeText = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);
        deviceSelectVolBox = (RelativeLayout) rootView.findViewById(R.id.vdevice_select_volbox);
        qualityText = (TextView) rootView.findViewById(R.id.vquality_new);

        // Under isMuzo2 the play-list button is hidden and both seek bars get the
        // white-on-translucent style.
        if (AppConfig.isMuzo2) {
            if (playlistButton != null) {
                playlistButton.setVisibility(View.INVISIBLE);
            }
            setupSeekBarStyle();
            setupVolumeSeekBarStyle();
        }
        audioOutputView = (TextView) rootView.findViewById(R.id.vaudio_output);
        if (audioOutputView != null) {
            audioOutputView.setText(ResourceUtils.getString("devicelist_Aux_Out"));
        }
        refreshAudioOutput();
        if (audioOutputView != null && getActivity() != null) {
            getDeviceProperty();
            // The audio output view gets its text and then is hidden, and the title's maximum
            // width is capped for the screen.
            audioOutputView.setVisibility(View.GONE);
            titleText.setMaxWidth(ScreenUtils.getTitleMaxWidth(getActivity()));
        }
    }

    public void applyPaletteFromBitmap(Bitmap bitmap) {
        // The palette is generated asynchronously, and its result is passed to applyPaletteColors
        // to set the shadow colour.
        Palette.from(bitmap).generate(palette -> applyPaletteColors(palette));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AbstractDialogStub dialogStub) {
        if (audioOutputView != null) {
            uiHandler.post(() -> showAudioOutputMenu(dialogStub));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AudioOutputModeAsActive audio) {
        if (audioOutputView == null)
            return;
        uiHandler.post(() -> setAudioOutputTitle(audio));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The AlarmContextManager observer and the EventBus registration made here are removed in
        // onDestroy. resources is set before onCreateView, which reads it.
        super.onCreate(savedInstanceState);
        AlarmContextManager.getInstance().addObserver(this);
        resources = AppContext.resources;
        playMoreDialog = new PlayMoreDialog(getActivity());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view recreations. On reuse it is detached from its old parent
        // before it is returned, because a view can have only one parent.
        if (rootView == null) {
            // Picks one of four layouts: the base layout, a separate one for isMuzo2, and two for
            // isMuzo2New that depend on tablet support.
            int mainContentId =  AppConfig.isMuzo2
                    ? AppConfig.isMuzo2New
                    ? TabletUtils.isSupported()
                            ? R.layout.frag_jalsalin_play_view_muzo2_new_tablet
                            : R.layout.frag_jalsalin_play_view_muzo2_new
                            : R.layout.frag_jalsalin_play_view_muzo2
                    : R.layout.frag_jalsalin_play_view;

            rootView = inflater.inflate(mainContentId , null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // init UI
        initView();
        // bind slot for controls
        bindSlots();
        // init controls value
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and removes the Observer, matching onCreate, and drops the
        // more dialog.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
        playMoreDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtDeviceItemChange(BTDeviceItem item) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(DeviceService.DeviceUuidEvent event) {
        // A device change refreshes the shared volume controls when a current device exists and
        // updateVolumeControl is on.
        if (WAApplication.instance.currentDevice != null && AppConfig.updateVolumeControl) {
            updateVolumeControls(volumeSeekBar, volumeBarButton);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // bl records whether brdRecv is registered, so the receiver is unregistered only once and
        // registered again in onResume.
        if (bl) {
            getActivity().unregisterReceiver(brdRecv);
            bl = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!bl) {
            // 注册广播
            IntentFilter intentFilter = new IntentFilter();
            // Several action strings end in spaces or contain doubled spaces. They match only
            // senders that use exactly the same string.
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

            // From Android 14, a receiver registered at runtime for app broadcasts must state
            // whether it is exported, so RECEIVER_NOT_EXPORTED is passed there.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(brdRecv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(brdRecv, intentFilter);
            }
            bl = true;
        }
        // Any pending play-button hold is cleared so the refresh on resume can redraw the button
        // at once.
        playActionPending = false;
        lastPlayClickTime = 0;
        updateUIAll("OnReume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a full refresh after 200 ms. Any change of the hint closes the
        // volume box.
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger2.i("MUZO-UI","JalsaLinPlayViewFragment setUserVisibleHint updateUIAll");
                    updateUIAll("setUserVisibleHint");
                }
            }, 200);
        }
        if (volumeBox != null) {
            hideVolumeBar();
        }
    }

    /**
     * Receives AlarmContextManager notifications. Data that is not a PlayStatusMessage is ignored,
     * and each handled type posts its view work through uiHandler.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }
        if (uiHandler == null) {
            return;
        }
        DeviceInfoExt info = getDeviceInfoExt();
        if (info == null) {
            return;
        }

        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage psm = (PlayStatusMessage) data;
            MessageAlbumType type = psm.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                // 更新歌曲信息
                final DeviceInfoExt msg = info;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateSongInfo(msg, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                // 更新播放进度条
                final DeviceInfoExt msg = info;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateProgress(msg);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // 更新播放状态
                final DeviceInfoExt msg = info;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton(msg);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                // 更新音量
                final DeviceInfoExt msg = info;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(msg);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                // An alias change redraws the title and broadcasts "ct header alias" and "bottom
                // alias" so other views can update their names.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        if (getActivity() != null) {
                            Intent intent = new Intent("ct header alias");
                            getActivity().sendBroadcast(intent);
                            Intent intent2 = new Intent("bottom alias");
                            getActivity().sendBroadcast(intent2);
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
            } else if (type.equals(MessageAlbumType.TYPE_SLEEPTIMER_CHANGE)) {
            } else if (type.equals(MessageAlbumType.TYPE_CURRENT_QUEUE_SAVED)) {
                // The saved-queue icon follows isCurrentQueueSaved() on every queue-saved message.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queueSavedIcon != null) {
                            if (isCurrentQueueSaved()) {
                                queueSavedIcon.setVisibility(View.VISIBLE);
                            } else {
                                queueSavedIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                });

            } else {
                // 其他
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger2.e("MUZO-UI","JalsaLinPlayViewFragment update updateUIAll");
                        updateUIAll("update");
                    }
                });
            }
        }
    }

    /**
     * On success, shows a tip, refreshes the favourites list and icon, and broadcasts "jalsaLin
     * Favorite changed". On failure, it still refreshes, so the icon and enabled state follow the
     * list as it now stands.
     */
    class AddFavoriteCallback extends ResponseCallback {

        @Override
        public void onSuccess(Object data) {
            WAApplication.instance.showDialogTip(getActivity(), true,
                    ResourceUtils.getString("playview_Station_added_to_your_Favorite_Stations"));
            refreshFavoriteState(false, true);
            Intent intent = new Intent("jalsaLin Favorite changed");
            WAApplication.instance.sendBroadcast(intent);
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_Add_fail"));
            refreshFavoriteState(false, true);
        }
    }

    /**
     * Mirrors AddFavoriteCallback for deletes: a tip and a list refresh in both cases, and the
     * change broadcast only on success.
     */
    class DeleteCallback extends ResponseCallback {

        @Override
        public void onSuccess(Object data) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_Station_deleted_from_your_Favorite_Stations"));
            refreshFavoriteState(false, true);
            Intent intent = new Intent("jalsaLin Favorite changed");
            WAApplication.instance.sendBroadcast(intent);
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_Delete_fail"));
            refreshFavoriteState(false, true);
        }
    }
}
