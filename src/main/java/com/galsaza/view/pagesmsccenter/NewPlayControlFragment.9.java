package com.galsaza.view.pagesmsccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.cpiz.android.bubbleview.g_2;
import com.zentalia.lpmscalmradioui.view.CustomVideoView;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.PlayViewMoreObservable;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.dlg.AudioOutputEvent;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import java.util.Observable;
import java.util.Observer;

import config.AppConfig;
import app.device.DeviceHelper;
import imaging.BitmapBlur;
import log.Logger2;
import observers.AlarmContextManager;
import observers.PlayStatusMessage;
import app.playmore.QualityShowMessage;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import tasks.AudioOutputTask;
import v4.AppContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lanvalia.mediaserver.MediaServerConfig;

public class NewPlayControlFragment extends BasePlayView implements Observer {

    private View rootView;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment; every post below assumes that is the main thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private ImageView albumDetailView;
    private ImageView coverImageView;
    private ImageView albumArtView;
    private TextView artistView;
    private TextView subtitleView;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;


    private LinearLayout contentLayout;
    private RelativeLayout albumContainer = null;
    private ImageView backBtn;

    private CircleImageView circleCover = null;
    private CircleImageView albumCircleView = null;
    private ImageView albumArtView2;

    private ImageView badgeImageView;
    private TextView audioQualityView = null;
    private TextView qualityNewView = null;

    private TextView qualityTextView;

    private RelativeLayout controlsLayout;
    private RelativeLayout coverContainer;
    private TextView fixedLabel;
    private CustomVideoView videoView;

    private ImageView favoriteBtn;
    private ImageView repeatButton;
    private RelativeLayout controlLayout;
    private RelativeLayout bottomLayout;
    private SeekBar progressBar;
    private SeekBar volumeSeekBar;
    private ImageView deviceNameView;
    public ImageView alarmButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView repeatIconView;
    private ImageView extraImageView;

    private TextView artistTextView;
    private TextView appDisplayName;

    private Button backButton;
    private Button rightButton;
    private View touchOverlay;
    private ImageView volumeBar;
    private String displayText;

    private AlbumInfoDao actionHandler;

    Resources resources = null;

    private BubblePopupWindow bubbleDialog;
    private BubbleTextView bubbleTextView;

    private g_2 bubbleHelper;
    ImageView thumbUpView;
    ImageView thumbDownView;
    private ImageView atmosIcon;
    private ImageView leftIconView;
    boolean receiverRegistered;
    BroadcastReceiver updateReceiver;
    private long lastResumeTime;
    private boolean isUpdating;
    PlayMoreDialog loadingDialog;

    private final int loadingDelay;


    /**
     * Returns the placeholder artwork for the current source. For HDMI, Bluetooth, line-in,
     * optical and phono it also clears moreButton as a side effect.
     */
    public int getPlayIconRes() {
        int resID = R.drawable.audioplay_playhome_001;
        if (AppConfig.isMuzo2) resID = R.drawable.audioplay_playhome_001_muzo2;
        DeviceInfoExt devInfo = getDeviceInfoExt();
        if (devInfo == null) return resID;
        // The checks run in priority order, and later matches overwrite earlier ones: Spotify
        // beats Deezer, and any physical input beats both. With no device info the brand default
        // is returned.
        if (devInfo.getDlnaTrackSource().contains("Deezer")) {
            resID = R.drawable.defaultrahpsodyartwork_deezer;
        }
        if (isSpotifyPlaying()) {
            resID = R.drawable.audioplay_playhome_001_spotify;
        }
        if (isHdmiPlaying()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_hdmi");
            moreButton = false;

        } else if (isBluetoothPlaying()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_bt");
            moreButton = false;
        } else if (isLineInPlaying()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_linein");
            moreButton = false;
        } else if (isOpticalPlaying()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_optical");
            moreButton = false;
        } else if (isPhonoPlaying()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_phono");
            moreButton = false;
        } else if (devInfo.isAuxInPlay()) {
            resID = ResourceIds.getDrawableId("audioplay_playhome_auxin");
        }

        return resID;
    }

    public int getBackgroundRes() {
        int resID = R.drawable.launchflow_launchimage_001_an;
        // The global background wins over the black one. It is used only outside Muzo2 and only
        // when a "global_bg" drawable exists, otherwise the launch image stays.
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


    public void initUtils() {
        albumCircleView.setSmoothness(20);
        circleCover.setSmoothness(20);
        updateTheme();
    }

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


        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_text_bubble, null);
        bubbleTextView = (BubbleTextView) contentView.findViewById(R.id.popup_bubble);
        bubbleDialog = new BubblePopupWindow(contentView, bubbleTextView);
        // 5 * 1000L = 5000 ms before the bubble popup cancels itself.
        bubbleDialog.setCancelOnLater(5 * 1000L);
        bubbleHelper.f(2);

        initCommonViews();

        // The output label is refreshed and then kept hidden. artistView is used unchecked here,
        // so it must exist whenever vaudio_output does.
        if (audioOutputView != null && getActivity() != null) {
            updateAudioOutput();
            audioOutputView.setVisibility(View.GONE);
            artistView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()));
        }
    }


    public void onPlayHidden() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudiooutput(AudioOutputEvent event) {
        if (audioOutputView != null) {
            // AudioOutputTask is posted rather than run inline, so it runs after the current
            // main-thread message. Nothing is posted when the layout has no output label.
            uiHandler.post(new AudioOutputTask(this, event));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmContextManager.getInstance().addObserver(this);
        PlayViewMoreObservable.getInstance().addObserver(this);
        actionHandler = new AlbumInfoDao();
        resources = AppContext.resources;
        // The media server is set up unless configuration disables it.
        if (!AppConfig.disableMediaServer) {
            MediaServerConfig.init();
        }
        // Built in onCreate, so the hosting activity must already be attached.
        loadingDialog = new PlayMoreDialog(getActivity());
        EventBus.getDefault().register(this);
    }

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
            // The view is reused across onCreateView calls. Detaching it from its previous parent
            // first is required, since adding a view that still has a parent throws
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // Runs on every onCreateView, including reuse, so the view lookups and the bubble popup
        // are redone each time. initUtils must follow initView because it uses the circle views
        // found there.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Must pair with the EventBus registrations in onCreate/onResume, otherwise events keep
        // arriving at a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
        // The AlarmContextManager observer is always removed here, while the
        // PlayViewMoreObservable observer is removed only in the new Muzo2 layout.
        if (AppConfig.isNewMuzo2Layout) PlayViewMoreObservable.getInstance().deleteObserver(this);
        loadingDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevItemEvent(MessageDataItem msgDataItem) {
        if (msgDataItem == null || getDeviceItem() == null) return;
        // Events for other devices are dropped. Only String payloads are handled: "update atmos"
        // and "get atmos".
        if (!DeviceHelper.getInstance().isSameDeviceName(msgDataItem.strDevUUID, getDeviceItem().uuid)) {
            return;
        }
        Object o = msgDataItem.obj;
        if (!(o instanceof String)) return;
        String tmp = o.toString();
        if (TextUtils.equals(tmp, "update atmos")) {
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            // Atmos counts as on only when the album info field is exactly "1".
            boolean isAtom = TextUtils.equals(getDeviceItem().devInfoExt.albumInfo.atmos, "1");
            updateAtmos(deviceInfoExt, isAtom);
        } else if (TextUtils.equals(tmp, "get atmos")) {
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null) return;
            String medium = deviceInfoExt.getDlnaPlayMedium();
            // Both TV and HDMI media show the same "TV" title. Other media leave the title
            // unchanged.
            if (TextUtils.equals(medium, "TV")) {
                titleView.setText(ResourceUtils.getString("TV"));
            } else if (TextUtils.equals(medium, "HDMI")) {
                titleView.setText(ResourceUtils.getString("TV"));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(DeviceService.DeviceUuidEvent event) {
        // The volume bar is refreshed on device events only when this config flag is on and a
        // device is selected.
        if (getDeviceItem() != null && AppConfig.refreshVolumeOnDeviceEvent) {
            updateVolumeBar(volumeSeekBar, volumeBar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that the next onResume registers the receiver again.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuality(QualityShowMessage event) {
        // Although this already runs on the main thread, the post defers the update until after
        // the current message. Quality is shown only when both flags are set.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showQuality && AppConfig.showQualityInPlayView) {
                    updateQuality();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate already registers, and registering the same subscriber twice throws in
        // EventBus. This check covers a resume after the subscriber was removed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            // Actions are matched exactly, including the trailing and doubled spaces, so senders
            // must use the identical strings.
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

            // From Android 14, a receiver registered at runtime for non-system broadcasts must
            // declare an export flag, or registration throws SecurityException.
            if (AndroidVersion.instance.isAndroid14OrLater()) {

                getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(updateReceiver, intentFilter);
            }

            // The flag pairs this registration with the unregister in onPause. Unregistering a
            // receiver that is not registered throws IllegalArgumentException.
            receiverRegistered = true;
        }

        // The update state is reset before the full refresh on every resume.
        isUpdating = false;
        lastResumeTime = 0;
        refreshAllViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible triggers a full refresh after 200 ms. The volume panel is hidden on
            // every visibility change, shown or hidden.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.i("MUZO-UI", "NewPlayControlFragment setUserVisibleHint updateUIAll");

                    // UI 刷新
                    refreshAllViews();
                }
            }, 200);
        }
        hideVolumePanel();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (getActivity() == null) return;
        // update can be called from whatever thread notifies the observable, so all view work is
        // posted to uiHandler instead of done here.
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
                // Play status is applied 1.5 s late, unlike the other updates, which post
                // immediately. All runnables use the ext captured when the notification arrived,
                // not a fresh lookup.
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
                        updateVolume(ext);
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
            // A "more" message closes the whole activity, but only in the new Muzo2 layout.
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
        // Same pattern for mode changes: the title update is posted, and skipped when the layout
        // has no output label.
        if (audioOutputView != null) uiHandler.post(() -> setOutputModeTitle(mode));
    }

    // 属于一个线程
    class CoverBitmapThread extends Thread {
        private Bitmap coverBitmap;

        CoverBitmapThread(Bitmap bmp) {
            coverBitmap = bmp;
        }

        @Override

        public void run() {
            super.run();
            // The blur runs on this worker thread rather than the UI thread. A null bitmap or a
            // detached fragment ends the thread without touching the view.
            if (coverBitmap == null) return;
            if (getActivity() == null) return;
            Bitmap bmp = BitmapBlur.blur(coverBitmap, getActivity());
            setAlbumArt(bmp);
        }
    }
}
