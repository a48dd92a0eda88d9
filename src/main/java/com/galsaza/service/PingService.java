/*
 * Runs a foreground service whose ongoing notification shows the current track's title and artist,
 * with play, previous, next and close buttons. The buttons and the notification body send
 * broadcasts addressed to this package, which a NotificationReceiver registered in onCreate
 * handles. The service observes AlarmContextManager and refreshes the text only on album info
 * messages. It posts nothing at all when AppConfig.notifyEnabled is false.
 */
package com.galsaza.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.notify.NotificationReceiver;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.UserPhoneInfo;

import audio.SourceTypeUtils;
import config.AppConfig;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import logging.Logger2;
import app.resources3.ResourceUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingService extends Service implements Observer {
    private MediaPlayer mediaPlayer = null;
    private Timer timer = null;
    private ExecutorService threadPool;
    /**
     * Stays false until the first showNotification call has moved the service to the foreground;
     * after that, calls only notify.
     */
    private boolean isForeground = false;
    private NotificationManager notificationManager;
    /**
     * Shared by startForeground, notify and cancel, so all three act on the same notification.
     */
    private final int notificationId = 3;
    NotificationReceiver notificationReceiver;
    /**
     * Guards against registering twice in onCreate and against unregistering a receiver that was
     * never registered in onDestroy.
     */
    boolean receiverRegistered = false;
    /**
     * These intents, the views and the notification are created on first use and reused by later
     * showNotification calls.
     */
    Intent backupAppIntent;
    Intent playButtonIntent;
    Intent previousIntent;
    Intent nextIntent;
    Intent closeIntent;
    RemoteViews notificationViews;
    Notification foregroundNotification;


    /** Creates the notification channel */
    private void ensureNotificationChannel() {
        NotificationManager manager =this.notificationManager;
        // Created only if it is absent. Low importance makes it appear without sound, and
        // setShowBadge(false) keeps it from showing a launcher badge.
        if (manager.getNotificationChannel("MUSIC_CHANNEL") == null) {
            NotificationChannel channel = new NotificationChannel("MUSIC_CHANNEL","Music notifications", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Channel ID for galsaza");
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    private void showNotification(String song, String singer) {
        if (notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        int flags;

        // intent that brings the app back
        if (backupAppIntent == null)
            backupAppIntent = new Intent("com.galsaza.service.ACTION_BACKUP_APP").setPackage(getPackageName());
        AndroidVersion android14 = AndroidVersion.instance;

        // All five PendingIntents share request code 0 and differ only by action. When
        // isAndroidS() is true they are immutable; otherwise FLAG_UPDATE_CURRENT keeps any
        // existing one for the same action and updates its extras.
        if(android14.isAndroidS()){
            flags = PendingIntent.FLAG_IMMUTABLE;
        }else{
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, backupAppIntent, flags);

        if (notificationViews == null)
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);

        // Text is written into the shared views on every call, including the first call from
        // onCreate with the no-song string and an empty artist.
        notificationViews.setTextViewText(R.id.notification_text_title, song);
        notificationViews.setTextViewText(R.id.notification_text_artist, singer);

        if (playButtonIntent == null)
            playButtonIntent = new Intent("com.galsaza.service.ACTION_PLAY_BUTTON").setPackage(getPackageName());
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 0, playButtonIntent, flags);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_play, pausePendingIntent);

        if (previousIntent == null)
            previousIntent = new Intent("com.galsaza.service.ACTION_PLAY_PREVIOUS").setPackage(getPackageName());
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 0, previousIntent, flags);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_prev, prevPendingIntent);

        if(nextIntent == null)
            nextIntent = new Intent("com.galsaza.service.ACTION_PLAY_NEXT").setPackage(getPackageName());
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 0, nextIntent, flags);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_next, nextPendingIntent);

        if(closeIntent == null)
            closeIntent = new Intent("com.galsaza.service.ACTION_CLOSE_APP").setPackage(getPackageName());
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, flags);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_close, closePendingIntent);

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            ensureNotificationChannel();
        }

        if (AppConfig.debugEnabled) {
        }

        // build the notification
        if (foregroundNotification == null)
            foregroundNotification = new NotificationCompat.Builder(this, "MUSIC_CHANNEL")
                .setContentTitle(ResourceUtils.getString("app_title"))
                .setContentText(ResourceUtils.getString("Do not stop the service and may interrupt music playback on this device."))
                .setSmallIcon(R.drawable.icon_notification)
                .setContentIntent(pendingIntent)
                .setCustomContentView(notificationViews)
                .setOngoing(true)
                .build();


        // show the notification
        if (isForeground) {
            // The Notification is built only on the first call, around notificationViews. Later
            // calls edit those views and post the same object again under notificationId.
            notificationManager.notify(notificationId, foregroundNotification);
        } else {
            // The first call moves the service to the foreground, passing the media playback type
            // when isAndroid14() is true. The channel was already ensured above, because the
            // notification is posted on it.
            if(android14.isAndroid14()) {
                startForeground(notificationId, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }else{
                startForeground(notificationId, foregroundNotification);
                Logger2.debug("end PingService startForegroundService.");
            }
            isForeground = true;
        }
    }


    private void hideNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification, then leaves the foreground state, which removes the
        // notification as well.
        manager.cancel(notificationId);
        stopForeground(true);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public PingService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests do no work, because all setup happens in onCreate. START_NOT_STICKY means
        // the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(notificationReceiver);
        }

        if (this.notificationManager != null) {
            // cancelAll removes every notification this app has posted, not only this service's
            // own.
            this.notificationManager.cancelAll();
        }

        AlarmContextManager.getInstance().deleteObserver(this);
        hideNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AlarmContextManager.getInstance().addObserver(this);
        threadPool = Executors.newFixedThreadPool(5);

        // Registered as not exported, so only this app's broadcasts reach the receiver. The five
        // actions match the intents built in showNotification.
        if (!receiverRegistered) {
            receiverRegistered = true;
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.galsaza.service.ACTION_BACKUP_APP");
            filter.addAction("com.galsaza.service.ACTION_PLAY_BUTTON");
            filter.addAction("com.galsaza.service.ACTION_PLAY_PREVIOUS");
            filter.addAction("com.galsaza.service.ACTION_PLAY_NEXT");
            filter.addAction("com.galsaza.service.ACTION_CLOSE_APP");

            AndroidVersion android14 = AndroidVersion.instance;
            if(android14.isAndroid14OrLater()){
                registerReceiver(notificationReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
            }else{
                ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }

        // With notifications disabled, the service never calls startForeground.
        if (AppConfig.notifyEnabled) {
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            this.showNotification(ResourceUtils.getString("mymusic_No_song"), "");
        }

    }

    private void refreshTrackInfo() {
        if (!AppConfig.notifyEnabled) {
            return;
        }

        // Starts from empty strings, so a missing device falls through to the no-song title and an
        // empty artist.
        String trackTitle = "";
        String trackSinger = "";
        if(WAApplication.instance.currentDevice != null) {
            DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
            String title = devInfoExt.albumInfo.title;
            // A null title stays empty and is replaced below; for example, null becomes "" and
            // then the mymusic_No_song string.
            if(title != null){
                trackTitle = title;
            }
            String trackSource       = devInfoExt.getDlnaTrackSource();
            trackSinger              = devInfoExt.albumInfo.artist;

            // For a station source, when UserPhoneInfo.isLanguageZH() is true, the artist line
            // shows the content_TuneIn string instead of the album artist.
            if(SourceTypeUtils.isStationSource(trackSource) && UserPhoneInfo.isLanguageZH()) {
                trackSinger = ResourceUtils.getString("content_TuneIn");
            }
        }


        if (TextUtils.isEmpty(trackTitle)) {
            trackTitle = ResourceUtils.getString("mymusic_No_song");
        }
        showNotification(trackTitle, trackSinger);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == null)
            return;

        // Null and non-PlayStatusMessage arguments are ignored. Only TYPE_UPDATE_ALBUMINFO
        // messages refresh the text, so play status messages leave this notification unchanged.
        if (arg instanceof PlayStatusMessage) {
            PlayStatusMessage statusMessage = (PlayStatusMessage) arg;

            if (statusMessage.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                refreshTrackInfo();
            }
        }
    }
}
