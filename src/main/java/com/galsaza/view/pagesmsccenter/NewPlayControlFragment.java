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
import com.cpiz.android.bubbleview.d_2;
import com.cpiz.android.bubbleview.g_2;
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

/**
 * Play-control screen that keeps track time, volume, quality badge and playback buttons in step
 * with the current device. Views are updated from device broadcasts and from a local one-second
 * tick.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer {
    public RelativeLayout rootLayout;
    public TextView bottomBarView;
    public ImageView alarmButton;
    private View touchOverlay;
    int sourceIconRes = 0;
    Handler tickHandler;
    boolean receiverRegistered;
    BroadcastReceiver updateReceiver;
    long lastUpdateTime = 0;
    PlayMoreDialog loadingDialog;
    private RelativeLayout contentLayout, bottomLayout;
    private LinearLayout volumeBarLayout;
    private SeekBar progressBar;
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
    private d_2 bubbleDialog;
    private RelativeLayout controlLayout;
    private Button backButton;
    private TextView albumDetailView;
    private Button rightButton;
    private AlbumInfoDao actionHandler;
    private BubbleTextView bubbleTextView;
    private ImageView repeatIconView;
    private ImageView albumArtView2;
    private ImageView playModeIcon;
    private TextView fixedLabel;
    private ImageView leftIconView;
    private ImageView backButton2;
    private ImageView deviceNameView;
    private TextView appDisplayName;
    private String lastCoverUrl;
    private g_2 bubbleHelper = new g_2(0, 0);
    private int tipOffsetX = 0;
    private int tipOffsetY = 0;
    private long lastResumeTime = 0;
    private boolean pendingRefresh = false;
    String previousSource = "";
    String previousTrack = "";
    View.OnTouchListener blockTouchListener;
    Runnable hideVolumeRunnable;
    boolean isGroupVolume = false;
    SeekListener volumeSeekListener;
    private boolean firstLoad = true;
    SeekBar.OnSeekBarChangeListener progressSeekListener;
    ExtendDialog extendDialog = null;
    MessageDialog messageDialog = null;
    private int lastState = -1;
    private boolean blurEnabled = true;
    private ImageView albumArtView;
    public static boolean special;
    private RelativeLayout albumContainer = null;
    private CircleImageView albumCircleView = null;
    private CircleImageView circleCover = null;
    private ImageView coverImageView = null;
    private RelativeLayout coverContainer = null;
    private ImageView badgeImageView;
    private TextView qualityTextView;
    private TextView audioQualityView = null;
    private TextView qualityNewView = null;
    Resources resources = null;
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private CustomVideoView videoView;
    private String coverUrl;
    ImageView thumbUpView, thumbDownView;
    private final int layoutMode = 1;
    private final int otherLayoutMode = 2;
    private ImageView atmosIcon;

    public NewPlayControlFragment() {
        // Bound to the main looper because every message here touches views.
        tickHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Local tick: each message moves the progress forward by one second, from the
                    // "key" value in the bundle. For example, key 41 shows 42 and queues 43 a
                    // second later.
                    case 1: {
                        Bundle bundle = (Bundle) msg.obj;
                        int i = bundle.getInt("key", 0);
                        Logger2.d("NewPlayControlFragment update local time: " + i);
                        final int updateTime = i + 1;
                        /**** ensure just update play time on playing status ***/
                        if (!getDeviceInfoExt().getDlnaPlayStatus().equals("PLAYING")) {
                            break;
                        }
                        progressBar.setProgress(updateTime);
                        // Both the local and the auto tick values are set so that later device
                        // updates start from the locally shown position.
                        getDeviceInfoExt().setDlnaTickTimeByLocal(updateTime);
                        getDeviceInfoExt().setDlnaTickTimeByAuto(updateTime);
                        updateCurrentTime(updateTime);
                        // Counts local ticks. It is not reset in this handler, so the number of
                        // ticks in one run depends on its value when the run starts.
                        sourceIconRes += 1;

                        // Starting from 0, ticks 1 to 4 each queue another message, and the fifth
                        // hands control back to automatic refresh. The same bundle is reused with
                        // the new time.
                        if (sourceIconRes < 5) {
                            Message msg21 = new Message();
                            bundle.putInt("key", updateTime);
                            msg21.obj = bundle;
                            msg21.what = 1;
                            this.sendMessageDelayed(msg21, 1000);
                        } else {
                            Logger2.e("MUZO-UI", "NewPlayControlFragment update onStopTrackingTouch refresh UI.");
                            setAutoRefresh(true);
                        }
                    }
                    break;
                }
            }
        };
        // Dispatches device broadcasts. Action strings are matched exactly, including their
        // trailing spaces.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String skipLimitHint = "";
                // No action of any kind is handled while the side menu is showing.
                if (FragMenuContentCT.isMenuShowing) {
                    return;
                }
                if (action.equals("alexa pandora skip limit")) {
                    DeviceItem my = WAApplication.instance.currentDevice;
                    skipLimitHint = intent.getStringExtra("skip_limit_hint");
                    String uuid = intent.getStringExtra("uuid");
                    // The skip-limit hint is shown only when the broadcast's uuid matches the
                    // current device. If either is null, nothing is shown.
                    if (uuid != null && my != null) {
                        if (uuid.equals(my.uuid)) {
                            String type = "";
                            if (!TextUtils.isEmpty(skipLimitHint)) {
                                try {
                                    // If the hint is not valid JSON or has no "type", type stays
                                    // empty and the hint is still shown.
                                    JSONObject playText = new JSONObject(skipLimitHint);
                                    if (playText.has("type")) {
                                        type = playText.getString("type");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // A "webvtt" type, in any letter case, never produces the hint.
                                if (!TextUtils.equals("WEBVTT", type.toUpperCase()))
                                    WAApplication.instance.showSkipLimitHint(getActivity(), true, skipLimitHint);


                            }

                        }
                    }
                } else if (action.equals("play controller volume bar hide")) {
                    // The volume-hide and mute actions return before the device-info check, so
                    // they work even when no device info is present.
                    hideVolumePanel();
                    return;
                } else if (action.equals("volume button open and update infos")) {
                    return;
                } else if (action.equals("mute update ")) {
                    refreshVolumeIcon();
                    return;
                }

                DeviceInfoExt ext = getDeviceInfoExt();
                if (ext == null) {
                    return;
                }

                if (action.equals("tick time update ")) {

                    updateProgress(ext);

                } else if (action.equals("volume update ")) {
                    updateVolume(ext);
                } else {
                    // Any action not matched above falls through to a full view refresh.
                    refreshAllViews();
                }
            }
        };
        // Returning true consumes the event, so views underneath get no touches while this
        // listener is attached.
        blockTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // swallow every touch
                return true;
            }
        };
        hideVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                // Hides the overlay and restores the volume icon. In the old layout this runs 5
                // seconds after a volume drag ends.
                touchOverlay.setVisibility(View.GONE);
                setNextIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
            }
        };
        volumeSeekListener = new SeekListener() {
            @Override
            public void onStartTouch() {
                // In the new layout, once onTouchDown has found a group, start, stop and value
                // changes are all ignored.
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                if (getDeviceInfoExt() != null) {
                    // While refresh is flagged, the volume delay timer keeps device updates from
                    // moving the bar under the user's finger.
                    getDeviceInfoExt().mVolumeDelayedTimer.setRefreshTime(true);
                    getDeviceInfoExt().mVolumeDelayedTimer.updateStartTime();
                }
            }

            @Override
            public void onStopTouch() {
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                if (getDeviceInfoExt() != null) {
                    getDeviceInfoExt().mVolumeDelayedTimer.setRefreshTime(false);
                    getDeviceInfoExt().mVolumeDelayedTimer.updateStartTime();
                }
                WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
                if (!AppConfig.newPlayViewStyle) {
                    // The old layout hides the volume panel 5 seconds after release. onTouchDown
                    // cancels this if the user touches again.
                    uiHandler.postDelayed(hideVolumeRunnable, 5000);
                }
            }

            @Override
            public void onValueChanged(int level) {
                if (AppConfig.newPlayViewStyle && isGroupVolume) {
                    return;
                }
                setVolume(level);
            }

            @Override
            public void onTouchDown() {
                DeviceProperty property = getDeviceProperty();
                if (property == null) {
                    return;
                }
                // isGroupVolume is recomputed on every touch-down: it is true only when the
                // current device has at least one slave.
                if (AppConfig.newPlayViewStyle) {
                    isGroupVolume = false;
                    List slaves = WASlaveListDeviceManager.getInstance().getSlaveList(property.uuid);
                    if (slaves != null && slaves.size() > 0) {
                        isGroupVolume = true;
                        // The group volume view is opened here only when the group type is not
                        // reported as supported.
                        if (!MrmGroupHelper.isGroupTypeSupported(GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
                            openGroupVolume();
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
                // Turns off automatic refresh and pauses both progress timers so incoming tick
                // updates cannot move the thumb during a drag.
                setAutoRefresh(false);
                DeviceService service = WAApplication.instance.getDeviceService();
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
                // With a zero maximum there is no track length to seek in, so the drop is ignored.
                if (seekBar.getMax() == 0) {
                    return;
                }
                long position = progressBar.getProgress();
                Logger2.e("MUZO-UI", "NewPlayControlFragment update onStopTrackingTouch: " + position);
                try {
                    DeviceService service = WAApplication.instance.getDeviceService();
                    if (service != null) {
                        // dragging to the very end skips to the next track
                        if (position == progressBar.getMax() && position != 0) {
                            service.next();
                        } else {
                            service.seek((int) position);
                        }
                        service.resetTickTimer();
                        service.resetStatusTimer();
                    }
                } catch (Exception e) {
                    // the progress is refreshed below whether or not the seek went through
                } finally {
                    // Runs even if seek or next throws. Auto refresh and the local tick time are
                    // always restored to the dropped position.
                    updateCurrentTime(position);
                    DeviceInfoExt ext = getDeviceInfoExt();
                    setAutoRefresh(true);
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

    private void updateQualityBadge(DeviceInfoExt ext) {
        // The badge is handled only for the "Prime" source with quality tags enabled. Otherwise
        // the view keeps whatever state it already had.
        if (!TextUtils.equals(ext.getDlnaTrackSource(), "Prime"))
            return;

        if (!AppDatabase.getInstance().isQualityTagEnabled()) {
            return;
        }
        String quality = "";
        // Only "HD" and "UHD" produce a label, and "UHD" is shown as "ULTRA HD". Any other value
        // hides the badge.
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

    private void showIconResource(int iconResId) {
        // Zero or negative ids are ignored, as is a missing target view or a drawable that cannot
        // be loaded or tinted.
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
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeviceInfoExt ext = getDeviceInfoExt();
            // Without device info no click is handled at all, including the buttons that do not
            // read it.
            if (ext == null || view == null) {
                return;
            }

            if (view == deviceNameView) {
                // Radio sources, including Radio Paradise, use their own refresh path only when
                // radio likes are enabled in the config.
                if(AppConfig.radioLikeEnabled && (SourceTypeUtils.isRadioSource(ext.getDlnaTrackSource()) || ext.isRadioParadise()))
                {
                    refreshPlayback();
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
                if (AppConfig.newPlayViewStyle == false) {
                    toggleVolumePanel();
                }
                else {
                    showVolumeDialog();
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
                    // Selects the container id that matches the activity's layout configuration.
                    int vid = AppConfig.useFragContainer ? R.id.vfrag : R.id.vplayctrl;
                    FragmentNavigator.addFragment(getActivity(), frag, vid, true, true);

                }
                else if ((TextUtils.equals(media, "OPTICAL") || TextUtils.equals(media, "HDMI"))
                        && !TextUtils.isEmpty(ext.albumInfo.coding_f)
                        && ext.albumInfo.coding_f.length() < 20) {

                    if (getDeviceItem() != null
                            && getDeviceItem().devStatus != null
                            && getDeviceItem().devStatus.audio_type_support != -1) {
                        if (!MenuBarUtils.isCodingSupported(ext.albumInfo.coding_f, getDeviceItem().devStatus.audio_type_support)) {
                            showCodingDialog();
                        }
                    }
                }
            } else if (view == volumeBarLayout) {
                hideVolumePanel();
                return;
            } else if (view == backBtn) {
                onPlayButtonClicked();
            } else if (view == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            } else if (view == repeatIconView) {
                long currentTime = System.currentTimeMillis();
                // Clicks within 1000 ms of the last accepted one are dropped, so a double tap
                // opens only one playlist screen.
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
                // This button closes the activity only in the new layout. In the old layout it
                // does nothing.
                if (AppConfig.newPlayViewStyle == true) {
                    getActivity().finish();
                }
            }
            else if (view == artistView) {
                // For a local radio source the popup is shown instead of the global page or the
                // no-device page.
                if (isLocalRadioSource(ext)) {
                    PlayOnAnotherDevicePopup.show(NewPlayControlFragment.this);
                    return;
                }
                if (AppConfig.globalPageEnabled && canShowGlobalPage()) {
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
                // The selection variant of the dialog is used only when the thumb-up view is
                // visible.
                if (thumbUpView.getVisibility() == View.VISIBLE) {
                    loadingDialog.showWithSelection(getActivity(), rootView, true);
                } else {
                    loadingDialog.showFromActivity(getActivity(), rootView);
                }
            } else if (view == outputButton) {
                AudioOutputDialog.create(requireContext());
            }
        }
    };

}
