/*
 * Keeps a foreground media notification for the current device, with collapsed and expanded custom
 * views that carry previous, play/pause, next and hide buttons plus cover, title and artist.
 * Button taps arrive as broadcasts addressed to this package and are handled by a receiver
 * registered in onCreate, which sends the command to the DeviceService from WAApplication. Play
 * status and album changes come in through the Observer callback from AlarmContextManager. They
 * are posted to the main thread and routed by handleUpdate to cover loading, a button refresh or a
 * full redraw. The views and builder are shared fields that setupNotification must create before
 * any update touches them, which onCreate does first.
 */
package com.galsaza.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galsaza.AudioPro.R;
import com.galsaza.app.Splash2Activity;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.utils.AndroidVersion;

import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import logging.Logger2;
import app.resources3.ResourceUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MusicControlService extends Service implements Observer {
    /**
     * These action strings are used both by the button PendingIntents and by the receiver's
     * IntentFilter, so a rename must change both places.
     */
    private static final String ACTION_PREVIOUS = "action previous";
    private static final String ACTION_PLAY_PAUSE = "action play_pause";
    private static final String ACTION_NEXT = "action next";
    private static final String ACTION_HIDE_NOTIFICATION = "action hide notification";
    private static final String ACTION_OPEN_APP = "action open application";
    /**
     * Used by startForeground and by every later notify, so each update replaces the foreground
     * notification instead of adding another.
     */
    private static final int NOTIFY_ID = 1001;

    /**
     * update() posts to this main-looper handler, and onDestroy drops whatever is still queued on
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Receiver for the notification button broadcasts */
    private BroadcastReceiver actionReceiver;

    /**
     * Computed once when the class loads, so WAApplication.instance must already be set by then.
     */
    private static final String notificationChannelId = WAApplication.instance.getPackageName() + ":music";
    /**
     * Set when the user taps hide and reset to false in onCreate; being static, it outlives any
     * single service instance.
     */
    public static boolean notificationHidden = false;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder; // notification builder
    private RemoteViews smallView; // collapsed notification view
    private RemoteViews largeView; // expanded notification view
    /**
     * Set in onDestroy so that late Glide callbacks and queued updates stop posting the
     * notification.
     */
    private boolean destroyed = false;


    /** Next track */
    private void playNextTrack() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // Without a current device or its extended info there is nothing to skip, so the tap is
        // ignored.
        if (currentDevice == null) return;

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) return;

        String trackSource = devInfoExt.getDlnaTrackSource();

        // For a Deezer station stream, the skip is sent only when the album info is a
        // DeezerAlbumInfo whose skiplimit is 0 or below. For example, skiplimit 3 only logs, and a
        // non-Deezer album info sends nothing. Every other source skips straight away.
        if (trackSource.equals("Deezer") && devInfoExt.getDlnaPlayMedium().equals("STATION-NETWORK")) {
            AlbumInfo skpAlbumInfo = devInfoExt.albumInfo;
            if (skpAlbumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo tempAlbum = (DeezerAlbumInfo) skpAlbumInfo;
                Logger2.error("MUZO-UI", "Deezer skiplimit:" + tempAlbum.skiplimit);
                if (tempAlbum.skiplimit <= 0) {
                    DeviceService server = WAApplication.instance.getServerProvider();
                    if(server == null) return;
                    server.skipToNext();
                }
            }
        }
        else {
            DeviceService server = WAApplication.instance.getServerProvider();
            if(server == null) return;
            server.skipToNext();
        }
    }

    /** Play / pause */
    private void togglePlayPause() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return;

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) return;

        // Restarts the pause/play timer on every tap, before the status is read or any command is
        // sent.
        devInfoExt.mPausePlayDelayedTimer.updateStartTime();

        String status = devInfoExt.getDlnaPlayStatus();

        // Starts as the current status, so an unlisted state such as NO_MEDIA_PRESENT sends no
        // command and stores the same value back.
        String newStatus = status;

        // current track source
        String trackSource = devInfoExt.getDlnaTrackSource();

        // derive the new status from the current play status
        if (status.equals("STOPPED")) {
            DeviceService server = WAApplication.instance.getServerProvider();
            // A missing DeviceService returns before the local status is written, so the stored
            // status is left unchanged.
            if(server == null) return;
            server.play();
            // Each branch records the expected state locally without waiting for the device. For
            // example, PLAYING leads to pause() and then PAUSED_PLAYBACK.
            newStatus = "PLAYING";
        } else if (status.equals("PLAYING")) {
            DeviceService server = WAApplication.instance.getServerProvider();
            if(server == null) return;
            server.pause();
            newStatus = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
            DeviceService server = WAApplication.instance.getServerProvider();
            if(server == null) return;
            server.play();
            // Prime keeps its status, every other source becomes PLAYING
            newStatus = trackSource.equals("Prime") ? status : "PLAYING";
        }

        // store the play status locally
        devInfoExt.setDlnaPlayStatusByLocal(newStatus);
    }

    /** Previous track */
    private void playPrevious() {

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return;

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) return;

        // Repeated taps are dropped while the previous-track timer is not valid. An accepted tap
        // restarts the timer before the server is looked up, even if the server then turns out to
        // be missing.
        if (!devInfoExt.mPreviousDelayedTimer.isValidate()) return;
        currentDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();

        DeviceService server = WAApplication.instance.getServerProvider();
        if(server == null) return;

        server.skipToPrevious();
    }


    /**
     * Returns true when there is nothing to show, with a side effect. Having no current device
     * stops the whole service, while missing device info or album info only writes placeholder
     * text into both views. Callers return early on true, so after a false result they can read
     * currentDevice.devInfoExt.albumInfo.
     */
    private boolean isPlaybackInfoMissing() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            stopSelf();
            return true;
        }

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) {
            showNoPlayingInfo();
            return true;
        }

        AlbumInfo albumInfo = devInfoExt.albumInfo;
        if (albumInfo == null) {
            showNoPlayingInfo();
            return true;
        }

        return false;
    }

    /** Sets up the notification */
    private void setupNotification() {
        // Assigned before the channel is created, because createNotificationChannel reads this
        // field.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Both views are built when missing and reused otherwise. The builder below is rebuilt
        // on each call but reuses them.
        if (smallView == null) {
            this.smallView = new RemoteViews(getPackageName(),R.layout.notification_music_control);
            bindActionButtons(smallView);
        }

        if (largeView == null) {
            this.largeView = new RemoteViews(getPackageName(),R.layout.notification_music_control_large);
            bindActionButtons(largeView);
        }

        // A new builder replaces the old one on each call, and pushNotificationUpdate posts
        // whichever is current. The subtext set here is read again on every push.
        notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                .setContentTitle(ResourceUtils.getString("app_title"))
                .setSubText(WAApplication.instance.currentDevice == null ? "" : WAApplication.instance.currentDevice.Name) // device name
                .setSmallIcon(R.drawable.icon)
                .setCustomContentView(smallView)       // collapsed view
                .setCustomBigContentView(largeView)    // expanded view
                .setContentIntent(createOpenAppIntent())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true) // cannot be swiped away
                .setShowWhen(false) // hide the timestamp
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    }


    /** Creates the notification channel (O and later) */
    private void createNotificationChannel() {
        NotificationManager manager = this.notificationManager;
        // The channel is created only once; later calls find it and leave it as it is. Low
        // importance makes it appear without sound.
        if (manager.getNotificationChannel(notificationChannelId) == null) {

            String name = "music control";

            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId,
                    name,
                    NotificationManager.IMPORTANCE_LOW
            );

            channel.setDescription(name);
            manager.createNotificationChannel(channel);
        }
    }

    /** Creates a broadcast intent for an action */
    private PendingIntent createActionIntent(String actionName) {
        // All buttons share request code 0, and their PendingIntents stay distinct only because
        // the actions differ. When isAndroidS() is true they are immutable. Otherwise
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same action each time the
        // views are rebuilt.
        AndroidVersion android14 = AndroidVersion.instance;
        if(android14.isAndroidS()){
            return PendingIntent.getBroadcast(
                    this,
                    0,
                    new Intent(actionName).setPackage(getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE
            );
        }else {
            return PendingIntent.getBroadcast(
                    this,
                    0,
                    new Intent(actionName).setPackage(getPackageName()),
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
        }
    }

    /** Creates an activity intent that opens the app from the notification */
    private PendingIntent createOpenAppIntent() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // When the package has no launch intent, the notification body falls back to an
        // ACTION_OPEN_APP broadcast, which the receiver answers with openApplication.
        if (launchIntent == null) return createActionIntent(ACTION_OPEN_APP);
        int flags = AndroidVersion.instance.isAndroidS() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(this, 0, launchIntent, flags);
    }

    /** Binds the button actions of a notification view */
    private void bindActionButtons(RemoteViews views) {
        // Opening the app has no button here; it is the notification's content intent.
        views.setOnClickPendingIntent(R.id.iv_previous, createActionIntent(ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.iv_play_pause, createActionIntent(ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.iv_next, createActionIntent(ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.tv_hide, createActionIntent(ACTION_HIDE_NOTIFICATION));
    }

    /** Single entry point for view updates */
    private void handleUpdate(PlayStatusMessage statusMessage) {

        // A cover update only reloads the cover, which pushes the notification itself once Glide
        // finishes. A play status update also redraws the play buttons and pushes at once, so the
        // icon changes before the cover arrives. Every other type gets the full refresh.
        MessageAlbumType updateAttributes = statusMessage.getType();

        switch (updateAttributes) {
            case TYPE_UPDATE_COVER:
                loadCoverArt();
                break;

            case TYPE_UPDATE_PLAYSTATUS:
                loadCoverArt();
                updatePlayButtons();
                pushNotificationUpdate();
                break;

            default:
                refreshAllViews();
                break;
        }
    }

    private void openApplication(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks and reopens the top activity of the first task that
        // belongs to this package. If that class cannot be loaded, the method returns without
        // opening anything. Splash2Activity is used only when no task matches.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
        if(null == taskInfos){
            return;
        }

        // 1. bring the app's top activity to the front
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if(taskInfo.topActivity.getPackageName().equals(context.getPackageName())){
                try {
                    Intent topIntent = new Intent(context, Class.forName(taskInfo.topActivity.getClassName()));
                    // NEW_TASK is required because the context here is not an activity. SINGLE_TOP
                    // avoids stacking a second copy of an activity that is already on top.
                    topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(topIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // 2. otherwise open the launcher activity
        Intent intent = new Intent(context, Splash2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Registers the listener for the notification buttons */
    private void registerActionReceiver() {

        // Subscribes to play status messages together with the button receiver; onDestroy removes
        // both.
        AlarmContextManager.getInstance().addObserver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_PLAY_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_HIDE_NOTIFICATION);
        filter.addAction(ACTION_OPEN_APP);

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("MusicControlService", "onReceive: " + intent.getAction());
                // Actions outside the five in the filter fall through the switch. Hide sets the
                // static flag before stopSelf, so the flag is already true when the service is
                // torn down.
                if (intent.getAction() == null) return;
                switch (intent.getAction()) {
                    case ACTION_PREVIOUS:
                        playPrevious();
                        break;
                    case ACTION_PLAY_PAUSE:
                        togglePlayPause();
                        break;
                    case ACTION_NEXT:
                        playNextTrack();
                        break;
                    case ACTION_HIDE_NOTIFICATION:
                        notificationHidden = true;
                        stopSelf();
                        break;
                    case ACTION_OPEN_APP:
                        openApplication(context);
                        break;
                }
            }
        };

        // Registered as not exported, so only this app's broadcasts reach it, matching the button
        // intents that name this package.
        if(AndroidVersion.instance.isAndroid14OrLater()){
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    /** Loads the cover from albumArtURI */
    private void loadCoverArt() {
        if(isPlaybackInfoMissing()) return;

        AlbumInfo albumInfo = WAApplication.instance.currentDevice.devInfoExt.albumInfo;
        // Glide loads asynchronously at the system large-icon size, so this method returns before
        // either callback runs. A failed load puts the built-in cover drawables into the current
        // views and pushes.
        Glide.with(this)
                .load(albumInfo.albumArtURI)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height)) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        smallView.setImageViewResource(R.id.iv_img_album, R.drawable.ic_notification_album_cover_s);
                        largeView.setImageViewResource(R.id.iv_img_album, R.drawable.ic_notification_album_cover);
                        pushNotificationUpdate();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.e("MusicControlService", "onResourceReady: success");
                        // Fresh views drop the actions left by earlier covers.
                        smallView = null;
                        largeView = null;
                        // setupNotification finds both views null, builds them with fresh button
                        // actions and wraps them in a new builder. The text, buttons and bitmap
                        // are then written into the new views before a single push.
                        setupNotification();
                        bindSongInfo(smallView);
                        bindSongInfo(largeView);
                        updatePlayButtons();
                        smallView.setImageViewBitmap(R.id.iv_img_album, resource);
                        largeView.setImageViewBitmap(R.id.iv_img_album, resource);
                        pushNotificationUpdate();
                    }
                });

    }

    /** Cover + song + device name + play status */
    private void refreshAllViews() {
        // loadCoverArt only starts the load, so the lines after it fill the current views and push
        // straight away. When the cover arrives, onResourceReady rebuilds the views and fills them
        // again.
        loadCoverArt();
        bindSongInfo(smallView);
        bindSongInfo(largeView);
        updatePlayButtons();
        pushNotificationUpdate();
    }

    /** Updates title + artist */
    private void bindSongInfo(RemoteViews view) {
        if(isPlaybackInfoMissing()) return;
        AlbumInfo albumInfo = WAApplication.instance.currentDevice.devInfoExt.albumInfo;
        view.setTextViewText(R.id.tv_song_title, albumInfo.title);
        view.setTextViewText(R.id.tv_song_singer, albumInfo.artist);
    }

    /**
     * Writes placeholder text into both views but does not push; a later pushNotificationUpdate by
     * the caller shows it. Both views must exist, which onCreate ensures through
     * setupNotification.
     */
    private void showNoPlayingInfo() {
        smallView.setTextViewText(R.id.tv_song_title, "No playing information");
        smallView.setTextViewText(R.id.tv_song_singer, "");
        largeView.setTextViewText(R.id.tv_song_title, "No playing information");
        largeView.setTextViewText(R.id.tv_song_singer, "");
    }

    /** Posts the notification */
    private void pushNotificationUpdate() {
        // stopForeground in onDestroy has already removed the notification, and this guard keeps a
        // late callback from showing it again.
        if (destroyed) return;

        // The current device can change while the service runs, so the subtext is read again on
        // each push. Notifying with the same NOTIFY_ID replaces the notification that is shown.
        notificationBuilder.setSubText(WAApplication.instance.currentDevice == null ? "" : WAApplication.instance.currentDevice.Name);
        notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
    }

    /** Updates the play button of both views from the play status */
    private void updatePlayButtons() {
        if(isPlaybackInfoMissing()) return;

        DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
        Log.e("MusicControlService", "updatePlayStatus: " + devInfoExt.getDlnaPlayStatus());
        String playStatus = devInfoExt.getDlnaPlayStatus();
        // NO_MEDIA_PRESENT gets the placeholder text, but it has no case below. The play/pause
        // icon therefore keeps whatever it showed before, as it does for any other unlisted
        // status.
        if(playStatus.equals("NO_MEDIA_PRESENT")){
            showNoPlayingInfo();
        }

        switch (playStatus) {

            // PLAYING shows the pause icon because a tap would pause; STOPPED and PAUSED_PLAYBACK
            // show the play icon.
            case "PLAYING":
                largeView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_pause);
                smallView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_pause);
                break;

            case "STOPPED":
            case "PAUSED_PLAYBACK":
                largeView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_play);
                smallView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_play);
                break;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only, so binding returns no interface.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // 1. show the notification
        notificationHidden = false;
        // The builder must exist before startForeground, which needs a built notification. When
        // isAndroid14() is true, the media playback service type is passed as well.
        setupNotification();
        if(AndroidVersion.instance.isAndroid14()){
            startForeground(NOTIFY_ID, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }else{
            startForeground(NOTIFY_ID, notificationBuilder.build());
        }

        // 2. listen for button clicks
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters here: destroyed is set and queued posts are dropped before the
        // notification is removed, so nothing posts it again. Only then are the receiver and the
        // observer released.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        unregisterReceiver(actionReceiver);
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // smallView is set in onCreate, so in practice every start command triggers a full
        // refresh. The check only avoids touching views that do not exist yet.
        if(smallView != null) { refreshAllViews(); }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void update(Observable o, Object arg) {
        // The message is handed to the main looper, so all view and builder changes run on one
        // thread, the same thread that runs the button receiver.
        PlayStatusMessage message = (PlayStatusMessage) arg;
        mainHandler.post(()->{
            handleUpdate(message);
        });
    }
}
