/*
 * Turns sources, album lists and preset data into queue context strings and sends them to the
 * device service of the current or a given device, and reads the device's queue back through a few
 * query methods. Most play methods look up the shared provider from WAApplication and return
 * quietly when there is none. They then build a context through PlaylistPlayer or
 * RadioSourceBuilder and pick the command by stream service version: sendQueueCommand from 1.2 on,
 * otherwise playQueue with a queue name and a start index. Album lists first pass through
 * resolveAlbumUri, and playSourceList and playAlbumList cut long lists down to a bounded set of
 * tracks around the start track. Replies arrive asynchronously through callbacks; lastCommandTime
 * is the only state held here, while other shared state such as isWifiConnected lives in
 * WAApplication.
 */
package com.galsaza.service;

import android.content.Intent;
import android.os.Build;

import com.g00fy2.versioncompare.Version;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.galsaza.action.PermissionSession;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarmlight.SleepSoundPlayItem;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils2;

import app.analytics.TrackReporter;
import app.playback.StreamServiceManager;
import app.pririlor.VeltabexHelper;
import audio.RadioSourceBuilder;
import audio.SourceConstants;
import audio.SourceTypeUtils;
import config.AppConfig;
import parser.QueueContextParser;
import com.galsaza.model.AlarmSourceInfo;
import callback.ResultCallback;
import logging.Logger2;
import org.lanvalia.mediaserver.MediaServerConfig;
import playlist.PlaylistPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.mediamanager.ParserDowloadXml2ItemInfo;
import org.xml.sax.SAXException;

/**
 * Builds queue contexts and sends play/queue commands to the device's DLNA service provider.
 */
public abstract class PlaybackQueueHelper {
    /**
     * Wall-clock milliseconds of the latest play attempt. playSourceList sets it before validating
     * its list, and playDeezerOnDevice sets it even for a non-Deezer source, so the value can
     * change without any command being sent.
     */
    public static long lastCommandTime;

    /**
     * Receives the raw QueueContext string read from a device reply, or the error from the query
     * or from reading that key.
     */
    public interface QueueContextCallback {
        void onSuccess(String context);

        void onFailure(Throwable err);
    }

    /**
     * Receives the list that QueueContextParser builds from a QueueContext reply; a parse failure
     * arrives through onFailure instead.
     */
    public interface QueueListCallback {
        void onSuccess(List items);

        void onFailure(Throwable err);
    }

    /**
     * Receives the parsed media disk info. onFailure can be handed null when there is no provider
     * or no Result key, so implementations must accept a null error.
     */
    public interface MediaDiskInfoCallback {
        void onSuccess(String xml);

        void onFailure(Throwable err);
    }

    /**
     * Builds a context that starts the source at its first entry (index 1) and sends it with the
     * version-dependent command that most play methods here share.
     */
    public static void playSleepSound(SourceItemBase source, SleepSoundPlayItem item) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceFirstContext(source, 1);
        // Services at 1.2 or later take the whole context in one queue command. Older ones need
        // playQueue with an empty second context, the queue name and the start index.
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }

    /**
     * Starts at the caller's index, which is passed unchanged to both the context builder and the
     * older playQueue call.
     */
    public static void playSourceItemAt(SourceItemBase source, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceItemContext(source, index);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, index);
        }
    }

    /**
     * The context builder chooses the start position; the older path starts at index 1.
     */
    public static void playSourceDefault(SourceItemBase source) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceDefaultContext(source);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }

    /**
     * index is 0-based here. On 1.2 it becomes a 1-based start inside the context (0 becomes 1).
     * The older path instead builds the context with -1 and passes index + 1 to playQueue.
     */
    public static void playListAt(List list, int index, String name) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(PlaylistPlayer.buildListContext(list, name, index + 1));
        } else {
            service.playQueue(PlaylistPlayer.buildListContext(list, name, -1), "", name, index + 1);
        }
    }

    /**
     * first selects one of the two source context builders. Both results are sent the same way,
     * and the older path starts at 1.
     */
    public static void playSourceByMode(SourceItemBase source, boolean first) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = first
                ? PlaylistPlayer.buildSourceContext(source)
                : PlaylistPlayer.buildSourceContextAlt(source);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }

    /**
     * The preset methods hand everything to the provider, which reports through the callback.
     * Without a provider only a log line is written and the callback is never called.
     */
    public static void playPresetMusics(AlarmSourceInfo sourceInfo, String searchUrl, List musicList, int index, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            Logger2.log("ZentaliaPRESET", "presetMusics error : null provider");
            return;
        }
        service.sendPresetMusics(sourceInfo, searchUrl, musicList, index, callback);
    }

    /**
     * Same as playPresetMusics, but with two music lists instead of a search URL and one list.
     */
    public static void playPresetMusicPair(AlarmSourceInfo sourceInfo, List first, List second, int index, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            Logger2.log("ZentaliaPRESET", "presetMusics error : null provider");
            return;
        }
        service.sendPresetMusicPair(sourceInfo, first, second, index, callback);
    }

    /**
     * With no provider this logs and leaves the callback uncalled, like the other preset methods.
     */
    public static void playPresetRadio(AlarmSourceInfo sourceInfo, List list, int index, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service != null) {
            service.sendPresetRadio(sourceInfo, list, index, callback);
        } else {
            Logger2.log("ZentaliaPRESET", "presetRadio error : null provider");
        }
    }

    /**
     * Reads the device's current queue. When it is a queue-type source and isWifiConnected is set,
     * the queue is sent back silently as a rebuilt context. When AppConfig.useDeviceQueue is set,
     * the work goes to replaceDeviceQueue for the current device instead.
     */
    public static void replaceLocalQueue(boolean isRadio, DeviceService.PlayQueueCallback localQueueCallback) {
        if (AppConfig.useDeviceQueue) {
            replaceDeviceQueue(WAApplication.instance.currentDevice, isRadio, localQueueCallback);
            return;
        }

        DeviceService service = WAApplication.instance.getServerProvider();
        // The callback is called here without a null check, so it must be non-null when there is
        // no provider; the async branches below accept null.
        if (service == null) {
            localQueueCallback.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue Failed."));
            return;
        }

        service.queryCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                // The caller gets the raw queue before the replay below, so it never waits for
                // playSilently or learns its outcome.
                if (localQueueCallback != null) {
                    localQueueCallback.onSuccess(queue);
                }
                // An empty queue stops here, after the caller was already notified.
                if (queue.tracksList.size() <= 0) return;
                String sourceType = queue.Name;
                List albums = new ArrayList();
                for (int i = 0; i < queue.tracksList.size(); i++) {
                    AlbumInfo info = queue.tracksList.get(i);
                    // Each track is stamped with the queue's Name as its sourceType. This changes
                    // the AlbumInfo objects inside the received queue itself.
                    info.sourceType = sourceType;
                    albums.add(info);
                }
                // Both guards run after the loop, so the stamping above happens even when no
                // replay follows.
                if (!SourceTypeUtils.isQueueSource(sourceType)) return;
                if (!WAApplication.instance.isWifiConnected) return;

                // The URIs are resolved, then a SourceItemBase is built from the queue Name alone,
                // with an empty SearchUrl and the caller's isRadio flag, to rebuild the context.
                List resolvedAlbums = AlbumUtils.resolveAlbumUris(albums);
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = sourceType;
                sourceItem.Source = sourceType;
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = isRadio;
                String ctx = PlaylistPlayer.buildQueueContext(sourceItem, resolvedAlbums);
                if (service == null) {
                    localQueueCallback.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue provider is null."));
                    return;
                }
                // On success isWifiConnected is cleared, so later queue queries skip the replay
                // until something sets the flag again; failures are ignored.
                service.playSilently(ctx, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map result) {
                        WAApplication.instance.isWifiConnected = false;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (localQueueCallback != null) {
                    localQueueCallback.onFailure(error);
                }
            }
        });
    }

    /**
     * Same flow as replaceLocalQueue, but for a given device whose provider is fetched or created
     * through WAApplication. A null device fails at once.
     */
    public static void replaceDeviceQueue(DeviceItem deviceItem, boolean isRadio, DeviceService.PlayQueueCallback callback) {
        if (deviceItem == null) {
            callback.onFailure(new Exception("queryQueueAndReplaceLocalQueue deviceitem null Failed."));
            return;
        }

        DeviceService service = WAApplication.instance.getOrCreateServiceProvider(deviceItem);
        if (service == null) {
            callback.onFailure(new Exception("queryQueueAndReplaceLocalQueue Failed."));
            return;
        }

        service.queryCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                // From here the steps match replaceLocalQueue: notify the caller, stamp
                // sourceType, check source type and isWifiConnected, replay silently and clear the
                // flag.
                if (callback != null) {
                    callback.onSuccess(queue);
                }
                if (queue.tracksList.size() <= 0) return;
                String sourceType = queue.Name;
                List albums = new ArrayList();
                for (int i = 0; i < queue.tracksList.size(); i++) {
                    AlbumInfo info = queue.tracksList.get(i);
                    info.sourceType = sourceType;
                    albums.add(info);
                }
                if (!SourceTypeUtils.isQueueSource(sourceType)) return;
                if (!WAApplication.instance.isWifiConnected) return;

                List resolvedAlbums = AlbumUtils.resolveAlbumUris(albums);
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = sourceType;
                sourceItem.Source = sourceType;
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = isRadio;
                String ctx = PlaylistPlayer.buildQueueContext(sourceItem, resolvedAlbums);
                if (service == null) {
                    callback.onFailure(new Exception("queryQueueAndReplaceLocalQueue provider is null."));
                    return;
                }
                service.playSilently(ctx, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map result) {
                        WAApplication.instance.isWifiConnected = false;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Forwards a start and length window of the queue to the provider and relays both outcomes.
     * With no provider it returns without calling the callback.
     */
    public static void fetchQueueRange(int start, int length, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        service.queryQueueRange(start, length, new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Map result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Unlike most methods here, a missing provider is reported through the callback as a failure.
     */
    public static void setSpotifyPreset(List presetData, int index, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            callback.onFailure(new Throwable("Set Spotify Preset Failed."));
            return;
        }
        service.setSpotifyPresetList(presetData, index, callback);
    }

    /**
     * Starts PingService only when AppConfig.pingServiceEnabled is set. On Android 14 it also
     * requires the permission session to report foreground-service status.
     */
    public static void startPingServiceIfNeeded() {
        if (!AppConfig.pingServiceEnabled) return;
        if (AndroidVersion.instance.isAndroid14() && !PermissionSession.getForegroundServiceStatus()) {
            return;
        }
        Intent intent = new Intent(WAApplication.instance, PingService.class);
        // From Android 8.0 (API 26) a service started in the background must go through
        // startForegroundService; earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.debug("start PingService startForegroundService.");
            WAApplication.instance.startForegroundService(intent);
        } else {
            WAApplication.instance.startService(intent);
        }
    }

    /**
     * Asks the device for its queue context only to learn CurrentIndex. It then plays contextJson
     * from that index to targetIndex through playQueueFrom.
     */
    public static void playQueueContext(String contextJson, int targetIndex, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        service.queryQueueContext(new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                // CurrentIndex is read through its string form and parsed as an int. A missing key
                // or a non-numeric value throws inside this callback, and the caller's callback is
                // not called.
                int currentIndex = Integer.parseInt(result.get("CurrentIndex").toString());
                LogUtils.debug("MUZO-UI", "queueContext: " + contextJson);
                service.playQueueFrom(contextJson, currentIndex, targetIndex, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                // The original error is replaced by a fixed message, so callers cannot see the
                // cause.
                callback.onFailure(new Exception("GetQueueIndex Failed."));
            }
        });
    }

    /**
     * Builds a one-album context chosen by the album's sourceType and plays it from the device's
     * current index to targetIndex, in the same way as playQueueContext.
     */
    public static void playAlbumFromQueue(SourceItemBase source, AlbumInfo album, int targetIndex, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        service.queryQueueContext(new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                int currentIndex = Integer.parseInt(result.get("CurrentIndex").toString());
                String queueContext = null;
                // sourceType is compared with equals, so it must be non-null. Rhapsody and
                // AldiLife share one builder, the Tidal builder gets -1 as its index, and unknown
                // types fall through to the default builder.
                if (album.sourceType.equals("Tidal")) {
                    queueContext = PlaylistPlayer.buildTidalContext(source, Arrays.asList(album), -1);
                } else if (album.sourceType.equals("Rhapsody") || album.sourceType.equals("AldiLife")) {
                    queueContext = PlaylistPlayer.buildRhapsodyContext(source, Arrays.asList(album));
                } else if (album.sourceType.equals("Deezer")) {
                    queueContext = PlaylistPlayer.buildDeezerContext(source, Arrays.asList(album));
                } else if (album.sourceType.equals("Veltabex")) {
                    queueContext = PlaylistPlayer.buildVeltabexContext(source, album);
                } else {
                    queueContext = PlaylistPlayer.buildDefaultContext(source, album);
                }
                LogUtils.debug("MUZO-UI", "queueContext: " + queueContext);
                service.playQueueFrom(queueContext, currentIndex, targetIndex, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(new Exception("GetQueueIndex Failed."));
            }
        });
    }

    /**
     * With no provider nothing is sent and the callback is not called.
     */
    public static void playPresetMode(PresetModeItem presetModeItem, ResultCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service != null) {
            service.sendPresetMode(presetModeItem, callback);
        }
    }

    /**
     * Relays the provider's current queue. A missing provider reports onFailure(null), and a query
     * failure is replaced by a fixed message.
     */
    public static void browseCurrentQueue(DeviceService.PlayQueueCallback doneCallback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            doneCallback.onFailure(null);
            return;
        }
        service.queryCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                doneCallback.onSuccess(queue);
            }

            @Override
            public void onFailure(Throwable error) {
                doneCallback.onFailure(new Exception("Browse Current Queue Failed."));
            }
        });
    }

    /**
     * Looks up the provider for deviceItem's uuid in DlnaServiceProviderPool. It then asks that
     * provider for the queue context of deviceUuid, a separate argument that need not equal
     * deviceItem.uuid.
     */
    public static void queryQueueContext(DeviceItem deviceItem, String deviceUuid, QueueContextCallback queueCallback) {
        if (deviceItem == null && queueCallback != null) {
            queueCallback.onFailure(new IllegalArgumentException("Device operation is  null"));
            return;
        }
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            queueCallback.onFailure(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            return;
        }

        deviceService.queryDeviceQueueContext(deviceUuid, new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                if (queueCallback != null) {
                    queueCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Map result) {
                if (queueCallback != null) {
                    try {
                        // Reading QueueContext and the caller's onSuccess share one try. A missing
                        // key, or an exception thrown by the caller's own onSuccess, is therefore
                        // routed to onFailure.
                        queueCallback.onSuccess(result.get("QueueContext").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Uses the same lookup as queryQueueContext, but QueueContextParser turns the QueueContext
     * reply into a list before it is handed over.
     */
    public static void queryQueueList(DeviceItem deviceItem, QueueListCallback callback) {
        if (deviceItem == null && callback != null) {
            callback.onFailure(new IllegalArgumentException("Device operation is  null"));
            return;
        }
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (deviceService == null) {
            callback.onFailure(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            return;
        }

        deviceService.queryQueueList(new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Map result) {
                if (callback != null) {
                    try {
                        // Parse errors, a missing key and exceptions from the caller's onSuccess
                        // all end in onFailure through this catch.
                        callback.onSuccess(QueueContextParser.parse(result.get("QueueContext").toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Same as queryQueueList, but for the current provider. A missing provider is reported as a
     * failure when a callback is given.
     */
    public static void queryQueueListDefault(QueueListCallback callback) {
        if (WAApplication.instance.getServerProvider() == null) {
            if (callback != null) {
                callback.onFailure(new Exception(" has no dlna provider"));
            }
            return;
        }
        DeviceService deviceService = WAApplication.instance.getServerProvider();
        if (deviceService == null) return;

        deviceService.queryQueueList(new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Map result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(QueueContextParser.parse(result.get("QueueContext").toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Returns the album to send for a given source. For the local source it returns a copy whose
     * playUri and albumArtURI have their host rewritten to localAddress, so the caller's album is
     * untouched. Any other source gets the same object back.
     */
    public static AlbumInfo resolveAlbumUri(String sourceType, String localAddress, AlbumInfo album) {
        // The local media server is started on demand: only when it is not running and the album's
        // type matches the Android…_RemoteLocal pattern. A null type skips the start.
        if (!MediaServerConfig.started) {
            String type = album.sourceType;
            if (type != null && type.matches("^Android.*_RemoteLocal$")) {
                MediaServerConfig.start();
            }
        }
        // sourceType is compared with equals, so it must not be null. playAlbumList,
        // playDeviceList and playSourceList pass a null localAddress unless the source is the
        // local one.
        if (sourceType.equals(SourceConstants.LOCAL)) {
            AlbumInfo copy = new AlbumInfo();
            copy.parse(album);
            copy.playUri = AlbumUtils.rewriteHostInUrl(localAddress, copy.playUri);
            copy.albumArtURI = AlbumUtils.rewriteHostInUrl(localAddress, copy.albumArtURI);
            return copy;
        }
        return album;
    }

    /**
     * Asks the provider for media disk info and parses the Result output into the string handed to
     * the callback.
     */
    public static void fetchMediaDiskInfo(MediaDiskInfoCallback callback) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            callback.onFailure(null);
            return;
        }
        WAApplication.instance.getServerProvider().queryMediaDiskInfo(new DeviceService.ActionCallback() {
            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(ActionInvocation invocation) {
                // A reply without a Result key fails with a null error.
                if (!invocation.getOutputMap().containsKey("Result")) {
                    callback.onFailure(null);
                    return;
                }
                String xml = invocation.getOutput("Result").toString();
                try {
                    // Each of the three parser exceptions is printed and then reported through
                    // onFailure.
                    callback.onSuccess(ParserDowloadXml2ItemInfo.parseMediaDiskInfo(xml));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                } catch (SAXException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Builds and sends exactly like playSleepSound, starting the source at index 1.
     */
    public static void playSourceFirst(SourceItemBase source) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceFirstContext(source, 1);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }

    /**
     * Uses the at-index context builder; index passes unchanged to both paths.
     */
    public static void playSourceAt(SourceItemBase source, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceAtContext(source, index);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, index);
        }
    }

    /**
     * The SourceItemBase built from the header supplies the queue name for the older path. The
     * context itself comes from the header, userID and index.
     */
    public static void playDeezerHeader(DeezerPlayHeader header, String userID, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = header.getHeadTitle();
        sourceItem.Source = "Deezer2";
        sourceItem.SearchUrl = header.getSearchUrl();
        sourceItem.Quality = header.getQuality();
        sourceItem.userID = userID;

        String ctx = PlaylistPlayer.buildDeezerHeaderContext(header, userID, index);
        LogUtils.debug("LPMSDeezerUI", "queueContext = " + ctx);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", sourceItem.Name, index);
        }
    }

    /**
     * Always uses playQueue, whatever the service version, with a fixed second argument and the
     * start index taken from playList.
     */
    public static void playSpotifyList(SourceItemBase source, LPPlayMusicList playList) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        service.playQueue(PlaylistPlayer.buildSpotifyContext(playList), "Zentalia Spotify 1.0", source.Name, playList.getIndex());
    }

    /**
     * Sends the track at targetIndex and the one after it as the current pair, plus bounded lists
     * of earlier and later tracks, in one playQueueWithNeighbors call. targetIndex must be a valid
     * index into albums; a null or empty list returns at once.
     */
    public static void playAlbumList(SourceItemBase source, List albums, int targetIndex) {
        if (albums == null || albums.isEmpty()) return;
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;

        String localAddress = null;
        // Only the local source needs this phone's IP, which resolveAlbumUri writes into each
        // copy's URIs.
        if (source.Source.equals(SourceConstants.LOCAL)) {
            localAddress = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        }

        List resolvedAlbums = new ArrayList();
        Iterator iterator = albums.iterator();
        while (iterator.hasNext()) {
            AlbumInfo album = (AlbumInfo) iterator.next();
            resolvedAlbums.add(resolveAlbumUri(source.Source, localAddress, album));
        }

        // A current device whose service capability version is at least 1.1 allows a 500-track
        // window. Otherwise the window is 200, and that includes the case of a null device or
        // capability.
        boolean supportsBoundedQueue = false;
        if (WAApplication.instance.currentDevice != null
                && WAApplication.instance.currentDevice.getServicesCapability() != null
                && new Version(WAApplication.instance.currentDevice.getServicesCapability().getVersion()).isAtLeast("1.1")) {
            supportsBoundedQueue = true;
        }
        // The current pair of tracks is sent with a limited window of tracks before and after it.
        int windowSize = supportsBoundedQueue ? 500 : 200;
        // Counts the tracks left after the current pair, never below 0. Example: 300 tracks with
        // targetIndex 250 gives 300 - 250 - 2 = 48.
        int remainingAfterCurrent = resolvedAlbums.size() - targetIndex - 2;
        if (remainingAfterCurrent < 0) {
            remainingAfterCurrent = 0;
        }
        int nextStart = targetIndex + 2;
        int prevStart = 0;

        // Near the end, every later track is sent and the earlier side gets the rest of the
        // window. With window 200 and the example above, 48 < 100, so nextStart is 300 and
        // prevStart is 250 - (200 - 48) = 98: 152 earlier and 48 later tracks.
        if (remainingAfterCurrent < windowSize / 2) {
            nextStart = resolvedAlbums.size();
            prevStart = targetIndex - (windowSize - remainingAfterCurrent);
            if (prevStart < 0) {
                prevStart = 0;
            }
        } else if (targetIndex < windowSize / 2) {
            // Near the start, every earlier track is sent and the later side reaches windowSize +
            // 2, which is what the expression reduces to, capped at the list size. Example: 1000
            // tracks, targetIndex 30 and window 200 give nextStart 202: 30 earlier and 170 later
            // tracks.
            nextStart = windowSize - targetIndex + targetIndex + 2;
            if (nextStart > resolvedAlbums.size()) {
                nextStart = resolvedAlbums.size();
            }
        } else {
            // In the middle the window is split evenly. Example: 1000 tracks, targetIndex 400 and
            // window 200 give earlier tracks 300 to 399 and later tracks 402 to 501. This branch
            // runs only when at least half a window remains after the pair, so nextStart stays
            // within the list.
            prevStart = targetIndex - windowSize / 2;
            nextStart = targetIndex + windowSize / 2 + 2;
        }

        String prevInfo = "";
        // There is no earlier context when targetIndex is 0, and no later one when the pair
        // reaches the end.
        if (targetIndex > 0) {
            prevInfo = PlaylistPlayer.buildModelContext(source, resolvedAlbums.subList(prevStart, targetIndex), 0);
        }

        String nextInfo = "";
        if (targetIndex < resolvedAlbums.size() - 2) {
            nextInfo = PlaylistPlayer.buildModelContext(source, resolvedAlbums.subList(targetIndex + 2, nextStart), 0);
        }

        // The current pair shrinks to one track when targetIndex is the last index. It is the only
        // context built with 1; both neighbor contexts use 0.
        int currentEnd = targetIndex + 2;
        if (currentEnd > resolvedAlbums.size()) {
            currentEnd = resolvedAlbums.size();
        }
        String currentInfo = PlaylistPlayer.buildModelContext(source, resolvedAlbums.subList(targetIndex, currentEnd), 1);

        // Only the local source starts the ping service, after the contexts are built and before
        // the command is sent.
        if (source.Source.equals(SourceConstants.LOCAL)) {
            startPingServiceIfNeeded();
        }
        // Playback is reported to TrackReporter under the source and model names before the
        // command goes out.
        TrackReporter.getInstance().reportPlaybackByName(source.Source, source.modelName);

        service.playQueueWithNeighbors(currentInfo, nextInfo, prevInfo, source.Name);

        // Records the resolved URI of the target track on the current device; for the local source
        // that URI is host-rewritten.
        DeviceItem selectedDevice = WAApplication.instance.currentDevice;
        if (selectedDevice != null) {
            selectedDevice.devInfoExt.setDlnaTrackURI(((AlbumInfo) resolvedAlbums.get(targetIndex)).playUri);
        }
    }

    /**
     * Same version dispatch with the index-context builder; index passes unchanged.
     */
    public static void playSourceIndex(SourceItemBase source, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceIndexContext(source, index);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, index);
        }
    }

    /**
     * The context comes from the header and index; source only supplies the queue name for the
     * older path.
     */
    public static void playTidalHeader(SourceItemBase source, TidalPlayHeader header, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildTidalHeaderContext(header, index);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, index);
        }
    }

    /**
     * Builds a radio context through RadioSourceBuilder from the source, its Name and false, and
     * starts at 1 on the older path.
     */
    public static void playPandoraSource(SourceItemBase source) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = RadioSourceBuilder.buildPandoraContext(source, source.Name, false);
        LogUtils.debug("LPMSPandoraUI", "queueContext = " + ctx);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }

    /**
     * Chooses one of three ways to hand the caller's initial tracks to the context builder. An
     * empty queue and the old prime capability both drop the tracks, while the new capability
     * keeps them.
     */
    public static void playPrimeQueue(SourceItemBase source, int initialIndex, List initialData, boolean isEmptyQueue) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;

        boolean is12 = StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2");
        boolean isNewPrimeVersion = false;
        try {
            // A missing device or capability throws here and is caught. That leaves
            // isNewPrimeVersion false and takes the last branch.
            isNewPrimeVersion = WAApplication.instance.currentDevice.getServicesCapability().isNewVersion("prime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int queueIndex;
        int sendFirstTrack;
        // Empty queue: initialData is cleared in the caller's own list, the context index becomes
        // -1, and play starts at 1.
        if (isEmptyQueue) {
            initialIndex = -1;
            if (initialData != null) {
                initialData.clear();
            }
            sendFirstTrack = is12 ? 1 : -1;
            queueIndex = 1;
        } else if (isNewPrimeVersion) {
            queueIndex = 1;
            sendFirstTrack = is12 ? 1 : -1;
        } else {
            // Old capability: the tracks are dropped and the index moves out of the context into
            // playQueue. Example: initialIndex 5 builds a context with no tracks and index -1, and
            // the older path plays at 5.
            if (initialData != null) {
                initialData.clear();
            }
            queueIndex = initialIndex;
            sendFirstTrack = -1;
            initialIndex = -1;
        }

        String ctx = PlaylistPlayer.buildPrimeContext(source, initialData, initialIndex, sendFirstTrack);
        if (is12) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, queueIndex);
        }
    }

    /**
     * Builds a Veltabex context at index with false as its flag, then applies the usual version
     * dispatch.
     */
    public static void playSourceFromIndex(SourceItemBase source, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildVeltabexContextAt(source, false, index);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, index);
        }
    }

    /**
     * index is 0-based and the provider receives index + 1, so 0 plays position 1.
     */
    public static void playUri(String uri, int index) {
        if (WAApplication.instance.getServerProvider() == null) return;
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        service.playUriAt(uri, index + 1);
    }

    /**
     * Converts non-null, non-folder content items into albums and plays them through
     * playAlbumList. index is passed unchanged, so it counts positions in the filtered album list.
     * A list made only of folders ends up empty and nothing plays.
     */
    public static void playModelItems(SourceItemBase source, List items, int index) {
        if (items == null || items.isEmpty()) return;
        List albums = new ArrayList();
        for (Object o : items) {
            ContentItem contentItem = (ContentItem) o;
            if (contentItem != null && !contentItem.isFolder()) {
                albums.add(AlbumInfo.convertFromItem(contentItem.getItem()));
            }
        }
        playAlbumList(source, albums, index);
    }

    /**
     * Plays a whole album list on one given device, whose provider comes from
     * DlnaServiceProviderPool by uuid. On the older path it starts at position 1.
     */
    public static void playDeviceList(DeviceItem deviceItem, SourceItemBase source, List albums, Object... options) {
        List resolvedAlbums;
        if (deviceItem == null) return;
        if (albums == null || albums.isEmpty()) return;

        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (service == null) return;

        String localAddress = null;
        if (source.Source.equals(SourceConstants.LOCAL)) {
            localAddress = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        }

        resolvedAlbums = new ArrayList();
        Iterator iterator = albums.iterator();
        while (iterator.hasNext()) {
            AlbumInfo album = (AlbumInfo) iterator.next();
            resolvedAlbums.add(resolveAlbumUri(source.Source, localAddress, album));
        }

        // Every album goes into one context. Nothing is windowed here, unlike playAlbumList and
        // playSourceList.
        String ctx = PlaylistPlayer.buildDeviceContext(source, resolvedAlbums);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            // On 1.2 the extra options go along with the command. The older path sends the same
            // context as both its first and second argument.
            service.sendQueueCommand(ctx, options);
        } else {
            service.playQueue(ctx, ctx, source.Name, 1);
        }

        // The first album's resolved URI is recorded on WAApplication.selectedDevice, which need
        // not be deviceItem.
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice != null) {
            selectedDevice.devInfoExt.setDlnaTrackURI(((AlbumInfo) resolvedAlbums.get(0)).playUri);
        }
    }

    /**
     * Main list-play entry. It sends at most 100 tracks, rotated so the start track comes first
     * and split into a leading pair and the rest. Both the builders and the command are chosen by
     * source name.
     */
    public static void playSourceList(SourceItemBase source, List albums, int startIndex, Object... options) {
        String firstContext;
        String nextContext;
        DeviceService service;

        if (WAApplication.instance.getServerProvider() == null) return;

        // The adjusted Veltabex SearchUrl is written back into the caller's source object.
        if ("Veltabex".equalsIgnoreCase(source.Source)) {
            source.SearchUrl = VeltabexHelper.INSTANCE.adjustUrlScheme(WAApplication.instance.currentDevice, source.SearchUrl);
        } else if (SourceConstants.LOCAL.equalsIgnoreCase(source.Source)
                || "USBDiskQueue".equalsIgnoreCase(source.Source)
                || "MyFavouriteQueue".equalsIgnoreCase(source.Source)) {
            // The local, USB disk and favourites queues (matched case-insensitively) take
            // playAlbumList's windowed path instead and leave lastCommandTime unchanged.
            playAlbumList(source, albums, startIndex);
            return;
        }

        lastCommandTime = System.currentTimeMillis();
        // A null or empty list, or a start index at or past the end, ends here after
        // lastCommandTime was already set.
        if (albums == null || albums.size() <= 0 || startIndex >= albums.size()) return;

        List resolvedAlbums = new ArrayList();
        List firstBatch = new ArrayList();
        List secondBatch = new ArrayList();

        String localAddress = null;
        if (source.Source.equals(SourceConstants.LOCAL)) {
            localAddress = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        }

        // At most 100 tracks are sent, starting at startIndex and wrapping around to the start of the list.
        if (albums.size() <= 100) {
            // Short lists are rotated whole: 5 tracks with startIndex 3 give the order 3, 4, 0, 1,
            // 2.
            List fromIndex = new ArrayList();
            List beforeIndex = new ArrayList();
            for (int i = 0; i < albums.size(); i++) {
                if (i >= startIndex) {
                    fromIndex.add(resolveAlbumUri(source.Source, localAddress, (AlbumInfo) albums.get(i)));
                } else {
                    beforeIndex.add(resolveAlbumUri(source.Source, localAddress, (AlbumInfo) albums.get(i)));
                }
            }
            resolvedAlbums.addAll(fromIndex);
            resolvedAlbums.addAll(beforeIndex);
        } else {
            // Long lists take up to 100 tracks from startIndex on and fill from the start if fewer
            // remain. Example: 150 tracks with startIndex 120 give tail 120..149 (30) then prefix
            // 0..69 (70), 100 in all.
            List tail = albums.subList(startIndex, albums.size());
            if (tail.size() >= 100) {
                Iterator iterator = tail.subList(0, 100).iterator();
                while (iterator.hasNext()) {
                    resolvedAlbums.add(resolveAlbumUri(source.Source, localAddress, (AlbumInfo) iterator.next()));
                }
            } else if (tail.size() < 100) {
                List prefix = albums.subList(0, 100 - tail.size());
                Iterator iterator = tail.iterator();
                while (iterator.hasNext()) {
                    resolvedAlbums.add(resolveAlbumUri(source.Source, localAddress, (AlbumInfo) iterator.next()));
                }
                Iterator iterator2 = prefix.iterator();
                while (iterator2.hasNext()) {
                    resolvedAlbums.add(resolveAlbumUri(source.Source, localAddress, (AlbumInfo) iterator2.next()));
                }
            }
        }

        // A single track is added twice so the first context holds a pair. bralaVio is the exception
        // and gets one entry.
        if (resolvedAlbums.size() == 1) {
            firstBatch.add(resolvedAlbums.get(0));
            if (!"bralaVio".equalsIgnoreCase(source.Source)) {
                firstBatch.add(resolvedAlbums.get(0));
            }
        } else {
            // Otherwise the first two rotated tracks form the first batch and every later one the
            // second. In both branches the first entry is the track at startIndex.
            firstBatch.add(resolvedAlbums.get(0));
            firstBatch.add(resolvedAlbums.get(1));
            for (int i = 2; i < resolvedAlbums.size(); i++) {
                secondBatch.add(resolvedAlbums.get(i));
            }
        }

        // The provider is read again here; the guard at the top only checked that one existed.
        service = WAApplication.instance.getServerProvider();
        if (service == null) return;

        // Tidal, Rhapsody, AldiLife, Deezer and Veltabex get startIndex + 1, which is 1-based.
        // RadioNet, jalsaLin and the default path get 1, because their batch already begins
        // with the start track. Every next context gets -1.
        if (source.Source.equals("Tidal")) {
            firstContext = PlaylistPlayer.buildTidalContext(source, firstBatch, startIndex + 1);
            nextContext = PlaylistPlayer.buildTidalContext(source, secondBatch, -1);
        } else if (source.Source.equals("RadioNet")) {
            firstContext = PlaylistPlayer.buildRadioNetContext(source, firstBatch, 1);
            nextContext = PlaylistPlayer.buildRadioNetContext(source, secondBatch, -1);
        } else if (source.Source.equals("jalsaLin")) {
            firstContext = PlaylistPlayer.buildIHeartContext(source, firstBatch, 1);
            nextContext = PlaylistPlayer.buildIHeartContext(source, secondBatch, -1);
        } else if (source.Source.equals("Rhapsody") || source.Source.equals("AldiLife")) {
            // These four source builders take only the source and an index, so the batches above
            // do not reach their contexts.
            firstContext = PlaylistPlayer.buildSourceIndexContext(source, startIndex + 1);
            nextContext = PlaylistPlayer.buildSourceIndexContext(source, -1);
        } else if (source.Source.equals("Deezer")) {
            firstContext = PlaylistPlayer.buildSourceAtContext(source, startIndex + 1);
            nextContext = PlaylistPlayer.buildSourceAtContext(source, -1);
        } else if (source.Source.equals("Veltabex")) {
            firstContext = PlaylistPlayer.buildVeltabexContextAt(source, false, startIndex + 1);
            nextContext = PlaylistPlayer.buildVeltabexContextAt(source, false, -1);
        } else if (source.Source.equals(SourceConstants.LOCAL)) {
            firstContext = PlaylistPlayer.buildModelContext(source, firstBatch, 1);
            nextContext = PlaylistPlayer.buildModelContext(source, secondBatch, -1);
        } else {
            firstContext = PlaylistPlayer.buildModelContext(source, firstBatch, 1);
            nextContext = PlaylistPlayer.buildModelContext(source, secondBatch, -1);
        }

        if (source.Source.equals(SourceConstants.LOCAL)) {
            startPingServiceIfNeeded();
        }

        // On 1.2 only the first context and the options are sent. The second context is used only
        // by the older playQueue calls.
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(firstContext, options);
        } else if (source.Source.equals("Rhapsody")
                || source.Source.equals("AldiLife")
                || source.Source.equals("Deezer")
                || source.Source.equals("Veltabex")) {
            // These four sources pass startIndex + 1 as the older index; the rest pass 0.
            service.playQueue(firstContext, nextContext, source.Name, startIndex + 1);
        } else if (source.Source.equals("RadioNet")) {
            // For RadioNet the first option, when present, must be a ResultCallback. It selects
            // playWithCallback, so that caller receives the outcome.
            if (options == null || options.length <= 0) {
                service.playQueue(firstContext, nextContext, source.Name, 0);
            } else {
                service.playWithCallback(firstContext, nextContext, source.Name, 0,
                        (ResultCallback) options[0]);
            }
        } else {
            service.playQueue(firstContext, nextContext, source.Name, 0);
        }

        DeviceItem selectedDevice = WAApplication.instance.currentDevice;
        if (selectedDevice != null) {
            // The recorded URI comes from the caller's original list at startIndex, not from a
            // resolved copy.
            selectedDevice.devInfoExt.setDlnaTrackURI(((AlbumInfo) albums.get(startIndex)).playUri);
        }
    }

    /**
     * Plays a Deezer album list on a given device. deviceItem must be non-null and startIndex must
     * be a valid index into albums.
     */
    public static void playDeezerOnDevice(DeviceItem deviceItem, SourceItemBase source, List albums, int startIndex) {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (service == null) return;

        lastCommandTime = System.currentTimeMillis();
        String ctx = "";
        // For any other source the context stays empty and no command is sent, yet the track URI
        // is still recorded below.
        if (source.Source.equals("Deezer")) {
            ctx = PlaylistPlayer.buildDeezerContext(source, albums);
        }

        Logger2.info("MUZO-UI", "queueContext:" + ctx);
        Logger2.info("MUZO-UI", "queueContextAppended:" + ctx);

        if (source.Source.equals("Deezer")) {
            // The same context goes into both playQueue positions, with a 1-based start.
            service.playQueue(ctx, ctx, source.Name, startIndex + 1);
        }

        deviceItem.devInfoExt.setDlnaTrackURI(((AlbumInfo) albums.get(startIndex)).playUri);
    }

    /**
     * Wraps a single play item in a radio context; the track name doubles as the queue name on the
     * older path.
     */
    public static void playRadioParadise(LPPlayItem playItem) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = playItem.getTrackName();
        sourceItem.Source = "RadioParadise";
        sourceItem.SearchUrl = "";
        sourceItem.Quality = "0";
        sourceItem.userID = "";

        String ctx = RadioSourceBuilder.buildRadioParadiseContext(playItem, playItem.getTrackName(), false);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", sourceItem.Name, 1);
        }
    }

    /**
     * Builds and sends exactly like playSleepSound, starting the source at 1.
     */
    public static void playSleepSoundMix(SourceItemBase source, SleepSoundPlayItem item) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) return;
        String ctx = PlaylistPlayer.buildSourceFirstContext(source, 1);
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
            service.sendQueueCommand(ctx);
        } else {
            service.playQueue(ctx, "", source.Name, 1);
        }
    }
}
