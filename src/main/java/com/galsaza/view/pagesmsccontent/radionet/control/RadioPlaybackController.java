/*
 * Starts or toggles playback of RadioNet items on the currently selected device. togglePlayback
 * stores the list first. When isItemPlaying reports the chosen item as the device's playing track,
 * it sends play or pause and records the resulting state locally. Otherwise playItem reports the
 * stream start, stamps stream details on the device, converts the whole list to album infos and
 * hands it to PlaybackQueueHelper, with a source description built according to the item's data
 * type. One shared instance is rebound to the latest Activity, and the callback set by
 * playWithCallback persists for later calls.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import callback.ResultCallback;
import radio.RadioAccountState;
import km.RadioDataType;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class RadioPlaybackController {
    private static RadioPlaybackController instance;
    private Activity activity;
    private Context context;
    ResultCallback callback;
    List radioItems;
    private Handler handler = new Handler();

    public RadioPlaybackController(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Keeps one controller. A call with a different Activity rebinds both activity and context, so
     * later preference reads and stream reports use the newest Activity.
     */
    public static RadioPlaybackController getInstance(Activity activity) {
        if (instance == null) {
            instance = new RadioPlaybackController(activity);
        } else if (instance.activity != activity) {
            instance.activity = activity;
            instance.context = activity;
        }
        return instance;
    }

    /**
     * Matching depends on data type. Local radio needs title and play URI equal, ignoring case. A
     * podcast only needs the device title to contain the item title, case-insensitively. Other
     * types need title and URI equal. Every case also requires DLNA status "PLAYING", so a paused
     * match returns false. Example: a device title of "Morning Show Ep 5" matches the podcast
     * "morning show".
     */
    private boolean isItemPlaying(RadioItem radioItem) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt nowPlayingStatus = deviceItem.devInfoExt;
        boolean isLocalRadio = radioItem.dataType.equals(RadioDataType.LOCAL_RADIO);
        if (isLocalRadio) {
            if (nowPlayingStatus.albumInfo.title.equalsIgnoreCase(radioItem.title) && nowPlayingStatus.albumInfo.playUri.equalsIgnoreCase(radioItem.playUri)) {
                return nowPlayingStatus.getDlnaPlayStatus().equals("PLAYING");
            }
            return false;
        } else if (radioItem.dataType.equals(RadioDataType.PODCAST)) {
            if (nowPlayingStatus.albumInfo.title.toLowerCase().contains(radioItem.title.toLowerCase())) {
                return nowPlayingStatus.getDlnaPlayStatus().equals("PLAYING");
            }
            return false;
        } else if (nowPlayingStatus.albumInfo.title.equalsIgnoreCase(radioItem.title) && nowPlayingStatus.albumInfo.playUri.equalsIgnoreCase(radioItem.playUri) && nowPlayingStatus.getDlnaPlayStatus().equals("PLAYING")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * offset indexes radioItems and, after conversion, the albumInfos list passed to the queue
     * helper.
     */
    private void playItem(int offset) {
        List<AlbumInfo> albumInfos = new ArrayList<>();
        List<RadioItem> radioItems = this.radioItems;
        if (radioItems == null || radioItems.size() <= 0) {
            return;
        }
        // The item is already playing, so nothing is queued again.
        if (isItemPlaying(radioItems.get(offset))) {
            onPlayingChanged(false);
            return;
        }
        // Reports the stream start. The callback ignores every outcome, so a failed report does
        // not stop playback.
        new RadioNetApi().reportStreamStart(this.activity, (AlbumInfo) radioItems.get(offset), new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String nextPageToken, int count, List radioItem) {
            }

            @Override
            public void onPagedResult(String nextPageToken, int count, int offset2, List results) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        AlbumInfo info = (AlbumInfo) radioItems.get(offset);
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // Resets the device's per-stream bookkeeping: the playlog and played flags are cleared,
        // the reconnect counter is zeroed, and the push time is stamped with the current
        // wall-clock time.
        if (currentDevice != null) {
            currentDevice.radiodeStartToPlay_PlaylogSent = false;
            currentDevice.radiodePlayingInfo = info.title + "-" + info.playUri;
            currentDevice.reconnect = 0;
            currentDevice.streamid = info.id;
            currentDevice.streamTitle = info.title;
            currentDevice.streamPlayUri = info.playUri;
            currentDevice.Radiode_Latest_Stream_PushTime = System.currentTimeMillis();
            currentDevice.Radiode_Played = false;
        }
        int count = radioItems.size();
        // Converts every item and drops any for which covert2AlbumInfo returns null. The queue
        // gets the whole list, with offset as its starting entry.
        for (int i = 0; i < count; i++) {
            AlbumInfo info2 = RadioItem.covert2AlbumInfo(radioItems.get(i));
            if (info2 != null) {
                albumInfos.add(info2);
            }
        }
        RadioItem item = radioItems.get(offset);
        if (item != null) {
            String uid = item.uuid;
        } else {
            long songId = item.song_id;
        }
        // PODCAST is tested before PODCAST_EPISODE, so a type that passes both contains checks
        // takes the podcast branch.
        if (item.dataType.contains(RadioDataType.PODCAST)) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.streamTitle;
            // For podcasts, the queued entry shows the podcast title as artist and the stream
            // title as title.
            albumInfos.get(offset).artist = item.title;
            albumInfos.get(offset).title = item.streamTitle;
            source.Source = "RadioNet";
            source.SearchUrl = item.playUri;
            source.isRadio = true;
            Context context = this.context;
            if (context != null) {
                String state = Util.getRadioNetState(context);
                HashMap credentials = Util.getRadioNetCredentials(this.context);
                // The user ID is attached only when the stored RadioNet state equals
                // STATE_LOGGED_IN.
                if (state.equals(RadioAccountState.STATE_LOGGED_IN)) {
                    source.userID = (String) credentials.get("username");
                }
            }
            PlaybackQueueHelper.playSourceList(source, albumInfos, offset, this.callback);
        } else if (item.dataType.contains(RadioDataType.PODCAST_EPISODE)) {
            SourceItemBase source2 = new SourceItemBase();
            source2.Name = item.streamTitle;
            // Episodes keep their own title and show the stream title as artist.
            albumInfos.get(offset).artist = item.streamTitle;
            source2.Source = "RadioNet";
            source2.SearchUrl = item.playUri;
            source2.isRadio = true;
            Context context2 = this.context;
            if (context2 != null) {
                String state2 = Util.getRadioNetState(context2);
                HashMap credentials2 = Util.getRadioNetCredentials(this.context);
                if (state2.equals(RadioAccountState.STATE_LOGGED_IN)) {
                    source2.userID = (String) credentials2.get("username");
                }
            }
            PlaybackQueueHelper.playSourceList(source2, albumInfos, offset, this.callback);
        } else {
            SourceItemBase source3 = new SourceItemBase();
            // Stations are named by the item title, not the stream title.
            source3.Name = item.title;
            source3.Source = "RadioNet";
            source3.SearchUrl = item.playUri;
            source3.isRadio = true;
            Context context3 = this.context;
            if (context3 != null) {
                String state3 = Util.getRadioNetState(context3);
                HashMap credentials3 = Util.getRadioNetCredentials(this.context);
                if (state3.equals(RadioAccountState.STATE_LOGGED_IN)) {
                    source3.userID = (String) credentials3.get("username");
                }
            }
            PlaybackQueueHelper.playSourceList(source3, albumInfos, offset, this.callback);
        }
        onPlayingChanged(true);
    }

    private void onPlayingChanged(boolean isPlaying) {
    }

    /**
     * The callback stays on the shared instance, and later togglePlayback calls reuse it until it
     * is replaced.
     */
    public void playWithCallback(List radioItems, int offset, ResultCallback callback) {
        this.callback = callback;
        togglePlayback(radioItems, offset);
    }

    public void togglePlayback(List radioItems, int offset) {
        this.radioItems = radioItems;
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // Without a selected device, only the list is stored and no callback fires.
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt nowPlayingStatus = currentDevice.devInfoExt;
        if (isItemPlaying((RadioItem) radioItems.get(offset))) {
            String currentState = nowPlayingStatus.getDlnaPlayStatus();
            String finalState = currentState;
            // STOPPED and PAUSED_PLAYBACK resume, and PLAYING pauses. Any other state sends no
            // command and stores the unchanged state again.
            if (currentState.equals("STOPPED")) {
                DeviceService deviceService = WAApplication.instance.getServerProvider();
                if (deviceService == null) {
                    return;
                }
                deviceService.play();
                finalState = "PLAYING";
            } else if (currentState.equals("PLAYING")) {
                DeviceService deviceService2 = WAApplication.instance.getServerProvider();
                if (deviceService2 == null) {
                    return;
                }
                deviceService2.pause();
                finalState = "PAUSED_PLAYBACK";
            } else if (currentState.equals("PAUSED_PLAYBACK")) {
                DeviceService deviceService3 = WAApplication.instance.getServerProvider();
                if (deviceService3 == null) {
                    return;
                }
                deviceService3.play();
                finalState = "PLAYING";
            }
            // Stores the new state on the device info directly instead of waiting for the device
            // to report it.
            nowPlayingStatus.setDlnaPlayStatusByLocal(finalState);
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                // Success is reported here only on the toggle path; on the play path, playItem
                // passes the callback to PlaybackQueueHelper.
                resultCallback.onSuccess(null);
                return;
            }
            return;
        }
        playItem(offset);
    }
}
