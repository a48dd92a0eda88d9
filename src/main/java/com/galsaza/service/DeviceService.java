package com.galsaza.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.PresetModeItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmContextParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import alarm.AlarmContextManager;
import app.socket.SocketThread;
import app.source.SourceGroup;
import audio.PlayUriEncoder;
import callback.ResultCallback;
import logging.Logger2;
import parser.QueueContextParser;
import playlist.PlaylistPlayer;
import presets.PresetItem;

/**
 * The control layer of one speaker: sends its UPnP actions (AVTransport, RenderingControl and the
 * play queue) through the control point of the bound UPnP service, keeps its play state in the item's devInfoExt by
 * polling, and holds its MCU socket. One instance a device, kept in DlnaServiceProviderPool; start()
 * and stop() run and end the polling.
 */
public class DeviceService {

    static final String AVT = "AVTransport";
    static final String RCS = "RenderingControl";
    static final String QUEUE = "PlayQueue";
    static final long TICK_MS = 1000, STATUS_MS = 3000;

    /** Finds a device's service of one type; serviceFinder the AVTransport, queueServiceFinder the play queue. */
    public static final ServiceFinder serviceFinder = new ServiceFinder(AVT);
    public static final ServiceFinder queueServiceFinder = new ServiceFinder(QUEUE);

    public static class ServiceFinder {
        final String type;

        ServiceFinder(String type) {
            this.type = type;
        }

        public Service findService(Device device) {
            if (device == null) return null;
            for (Service s : device.findServices()) {
                if (type.equals(s.getServiceType().getType())) return s;
            }
            return null;
        }
    }

    /** Posted on EventBus when a device's cached state changed; uuid names the device. */
    public static class DeviceUuidEvent {
        public String uuid;
    }

    public interface PlayQueueCallback {
        void onSuccess(SourceCurrentQueueItem queue);

        void onFailure(Throwable error);
    }

    public interface ActionCallback {
        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    public interface BrowseTotalCallback {
        void onTotal(SourceItemDouban source);

        void onFailure(Throwable error);
    }

    public interface OnlineQueueCallback {
        void onQueue(SourceGroup source);

        void onFailure(Throwable error);
    }

    final DeviceItem deviceItem;
    private SocketThread socketThread;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean tickPaused, statusPaused;
    private String playMedium, muted;

    private final Runnable tickTask = new Runnable() {
        public void run() {
            if (!tickPaused) updateTickTime();
            if (running) handler.postDelayed(this, TICK_MS);
        }
    };

    private final Runnable statusTask = new Runnable() {
        public void run() {
            if (!statusPaused) updatePlayStatus();
            if (running) handler.postDelayed(this, STATUS_MS);
        }
    };

    public DeviceService(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    // ---- actions ----

    private static Service service(Device device, String type) {
        return new ServiceFinder(type).findService(device);
    }

    private Device device() {
        return deviceItem == null ? null : DeviceManager.getInstance().getDevice(deviceItem.uuid);
    }

    public static Service getRenderingControlService(Device device) {
        return service(device, RCS);
    }

    /** Outputs of an answered action as a map of name to text. */
    static Map<String, String> outputs(ActionInvocation invocation) {
        Map<String, String> map = new LinkedHashMap<>();
        Map<String, ActionArgumentValue> out = invocation.getOutputMap();
        for (Map.Entry<String, ActionArgumentValue> e : out.entrySet()) {
            Object v = e.getValue().getValue();
            map.put(e.getKey(), v == null ? "" : v.toString());
        }
        return map;
    }

    /**
     * Runs the named action of the device's service of this type (AVTransport and RenderingControl
     * with instance 0) with the given name/value pairs; the callback (may be null) gets the answered
     * invocation or the failure.
     */
    static void execute(Device device, String type, final String action, final ActionCallback callback, Object... args) {
        Service service = service(device, type);
        ControlPoint controlPoint = UpnpManager.getInstance().getControlPoint();
        if (service == null || controlPoint == null) {
            if (callback != null) callback.onFailure(new Exception(action + " Error: no " + type + " service"));
            return;
        }
        ActionInvocation invocation = new ActionInvocation(service.getAction(action));
        if (!QUEUE.equals(type)) invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        for (int i = 0; i + 1 < args.length; i += 2) invocation.setInput((String) args[i], args[i + 1]);
        controlPoint.execute(new org.teleal.cling.controlpoint.ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null) callback.onSuccess(invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.e("UPnP", "DeviceService " + action + " failed: " + defaultMsg);
                if (callback != null) callback.onFailure(new Exception(defaultMsg));
            }
        });
    }

    /** As execute, with the outputs passed on as a map of name to text. */
    static void invoke(Device device, String type, String action, final ResultCallback callback, Object... args) {
        execute(device, type, action, callback == null ? null : new ActionCallback() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                callback.onSuccess(outputs(invocation));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        }, args);
    }

    void invoke(String type, String action, ResultCallback callback, Object... args) {
        invoke(device(), type, action, callback, args);
    }

    public static void getControlDeviceInfo(Device device, ResultCallback callback) {
        if (device == null) {
            if (callback != null) callback.onFailure(new Exception("GetControlDeviceInfo Error"));
            return;
        }
        invoke(device, RCS, "GetControlDeviceInfo", callback, "UDN", device.getIdentity().getUdn().toString());
    }

    public static void fetchControlDeviceInfo(Device device, ResultCallback callback) {
        getControlDeviceInfo(device, callback);
    }

    /** The device info holds the "StreamCapability" entry read by the caller. */
    public static void fetchStreamCapability(Device device, ResultCallback callback) {
        getControlDeviceInfo(device, callback);
    }

    // ---- transport ----

    public void play() {
        invoke(AVT, "Play", null, "Speed", "1");
    }

    public void pause() {
        invoke(AVT, "Pause", null);
    }

    public void stopPlayback() {
        invoke(AVT, "Stop", null);
    }

    public void next() {
        invoke(AVT, "Next", null);
    }

    public void playNext() {
        next();
    }

    public void skipToNext() {
        next();
    }

    public void previous() {
        invoke(AVT, "Previous", null);
    }

    public void playPrevious() {
        previous();
    }

    public void skipToPrevious() {
        previous();
    }

    /** Seeks to the position in seconds. */
    public void seek(int seconds) {
        invoke(AVT, "Seek", null, "Unit", "REL_TIME", "Target", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public void seekTo(int seconds) {
        seek(seconds);
    }

    /** The renderer's own step forward / back in the track. */
    public void prepareSeek() {
        invoke(AVT, "SeekForward", null);
    }

    public void skipBack() {
        invoke(AVT, "SeekBackward", null);
    }

    public void setVolume(int volume) {
        invoke(RCS, "SetVolume", null, "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    public void setDlnaVolume(int volume) {
        setVolume(volume);
    }

    public void setMute(boolean mute) {
        invoke(RCS, "SetMute", null, "Channel", "Master", "DesiredMute", mute);
    }

    public void setDlnaMute(boolean mute) {
        setMute(mute);
    }

    public void setChannel(int channel) {
        invoke(RCS, "SetChannel", null, "Channel", channel);
    }

    public void setDlnaChannel(int channel) {
        setChannel(channel);
    }

    /** The queue's loop/shuffle mode, as devInfoExt's dlnaPlayMode numbers it. */
    public void setPlayMode(int mode) {
        invoke(QUEUE, "SetQueueLoopMode", null, "LoopMode", mode);
    }

    /** Starts ("Start") or stops the device's own sync-delay calibration. */
    public void sendCalibrationCommand(String value) {
        sendCalibrationCommand(value, null);
    }

    /** As sendCalibrationCommand, with the device's answer passed on. */
    public void sendCalibrationCommand(String value, ResultCallback callback) {
        invoke(RCS, "SetAutoSync", callback, "AutoSync", value);
    }

    /** Starts ("Start") or stops ("Stop") the main/subwoofer delay measurement. */
    public void sendMeasurementCommand(String value) {
        invoke(RCS, "SetAutoSyncSub", null, "AutoSyncSub", value);
    }

    // ---- state polling ----

    public synchronized void start() {
        if (running) return;
        running = true;
        handler.post(tickTask);
        handler.post(statusTask);
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(statusTask);
    }

    public void startRefresh() {
        start();
    }

    /** Reads the device's whole state once. */
    public void initialize() {
        updatePlayStatus();
        updateTickTime();
    }

    /** Holds the position polling back for one period, so a local change is not overwritten at once. */
    public void resetTickTimer() {
        tickPaused = false;
        handler.removeCallbacks(tickTask);
        if (running) handler.postDelayed(tickTask, TICK_MS);
    }

    public void resetStatusTimer() {
        statusPaused = false;
        handler.removeCallbacks(statusTask);
        if (running) handler.postDelayed(statusTask, STATUS_MS);
    }

    public void pauseTickQuery() {
        tickPaused = true;
    }

    public void pauseStatusQuery() {
        statusPaused = true;
    }

    private DeviceInfoExt ext() {
        return deviceItem == null ? null : deviceItem.devInfoExt;
    }

    /** Asks the position, length and track, and stores them in devInfoExt. */
    public void updateTickTime() {
        invoke(AVT, "GetPositionInfo", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                if (ext == null) return;
                ext.setDlnaTickTimeByAuto(seconds(out.get("RelTime")));
                ext.setDlnaTotalTime(seconds(out.get("TrackDuration")));
                ext.setDlnaCurrentPlayIndex((String) out.get("Track"));
                String meta = (String) out.get("TrackMetaData");
                if (meta != null && !meta.equals(ext.getDlnaTrackMetaData())) {
                    ext.setDlnaTrackMetaData(meta);
                    ext.setDlnaTrackURI((String) out.get("TrackURI"));
                    ext.albumInfo = XmlAlbumInfo.convert2AlbumInfo(meta);
                    ext.onMetadataChange();
                    changed("album info update ", "album cover update ");
                    handler.post(() -> AlarmContextManager.getInstance().notifyAlbumInfoChanged(deviceItem.uuid));
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /** Asks the transport state, the play medium and track source, volume and mute, and stores them in devInfoExt. */
    public void updatePlayStatus() {
        invoke(AVT, "GetTransportInfo", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                if (ext != null && out.get("CurrentTransportState") != null) {
                    String status = ext.getDlnaPlayStatus();
                    ext.setDlnaPlayStatusByAuto((String) out.get("CurrentTransportState"));
                    if (!status.equals(ext.getDlnaPlayStatus())) changed("play status update");
                }
            }
        });
        invoke(AVT, "GetMediaInfo", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                Object medium = out.get("PlayMedium");
                if (ext != null && out.get("TrackSource") != null) ext.setDlnaTrackSource((String) out.get("TrackSource"));
                // what the device reported last, not what the app set meanwhile, tells a change
                if (ext == null || medium == null || medium.equals(playMedium)) return;
                playMedium = (String) medium;
                ext.setDlnaPlayMedium(playMedium);
                changed("play medium update ");
            }
        });
        invoke(RCS, "GetVolume", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                try {
                    int volume = ext == null ? 0 : ext.getDlnaCurrentVolume();
                    if (ext != null) ext.setDlnaCurrentVolumeByAuto(Integer.parseInt(((String) out.get("CurrentVolume")).trim()));
                    if (ext != null && volume != ext.getDlnaCurrentVolume()) changed("volume update ");
                } catch (RuntimeException e) {
                    // no readable volume: the cached one stays
                }
            }
        }, "Channel", "Master");
        invoke(RCS, "GetMute", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                Object mute = out.get("CurrentMute");
                if (ext == null || mute == null) return;
                ext.setDlnaDesireMute("1".equals(mute) || "true".equals(mute) ? "1" : "0");
                // what the device reported last, not what the app set meanwhile, tells a change
                if (ext.getDlnaDesireMute().equals(muted)) return;
                muted = ext.getDlnaDesireMute();
                changed("mute update ");
                DeviceUuidEvent event = new DeviceUuidEvent();
                event.uuid = deviceItem.uuid;
                EventBus.getDefault().post(event);
            }
        }, "Channel", "Master");
    }

    /** Tells the play views (their broadcast receivers) that the polled state of the device changed. */
    private void changed(String... actions) {
        handler.post(() -> {
            for (String action : actions) WAApplication.instance.sendBroadcast(new Intent(action));
        });
    }

    public void refreshPlayStatus() {
        updatePlayStatus();
    }

    public void requestPlayerStatus() {
        updatePlayStatus();
    }

    public void requestPlayerInfo() {
        updateTickTime();
    }

    /** "H:MM:SS" (fractions ignored) in seconds; 0 when unreadable. */
    static long seconds(Object time) {
        long s = 0;
        try {
            for (String part : time.toString().split("\\.")[0].split(":")) s = s * 60 + Long.parseLong(part.trim());
        } catch (RuntimeException e) {
            return 0;
        }
        return s;
    }

    // ---- play queue ----

    /** Browses the device's current queue: its source fields and its tracks. */
    public void queryCurrentQueue(final PlayQueueCallback callback) {
        browseQueue("CurrentQueue", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                try {
                    SourceCurrentQueueItem queue = parseQueue((String) out.get("QueueContext"));
                    if (callback != null) callback.onSuccess(queue);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public void browseCurrentQueue(PlayQueueCallback callback) {
        queryCurrentQueue(callback);
    }

    public void requestCurrentQueue(PlayQueueCallback callback) {
        queryCurrentQueue(callback);
    }

    public void getCurrentQueue(PlayQueueCallback callback) {
        queryCurrentQueue(callback);
    }

    public void browseQueue(String queueName, ResultCallback callback) {
        invoke(QUEUE, "BrowseQueue", callback, "QueueName", queueName);
    }

    /** The preset key list (see setSpotifyPresetList) as "QueueContext". */
    public void queryQueueList(ResultCallback callback) {
        invoke(QUEUE, "GetKeyMapping", callback);
    }

    /** The queue the device keeps under this device's uuid ("QueueContext"). */
    public void queryDeviceQueueContext(String deviceUuid, ResultCallback callback) {
        browseQueue(deviceUuid, callback);
    }

    /** The playing index of the current queue ("CurrentIndex"). */
    public void queryQueueContext(ResultCallback callback) {
        invoke(QUEUE, "GetQueueIndex", callback, "QueueName", "CurrentQueue");
    }

    /** Removes the tracks start..end (1-based, inclusive) from the current queue. */
    public void queryQueueRange(int start, int end, ResultCallback callback) {
        invoke(QUEUE, "RemoveTracksInQueue", callback, "QueueName", "CurrentQueue", "RangStart", start, "RangEnd", end);
    }

    /** The USB disk's contents; the answer's "Result" is the disk's XML. */
    public void queryMediaDiskInfo(ActionCallback callback) {
        execute(device(), QUEUE, "BrowseQueueUSBDisk", callback);
    }

    /** Makes (or replaces) the queue the context describes, without playing it. */
    public void createQueue(String queueContext, ResultCallback callback) {
        invoke(QUEUE, "CreateQueue", callback, "QueueContext", queueContext);
    }

    public void requestPlayQueue(String queueContext, ResultCallback callback) {
        createQueue(queueContext, callback);
    }

    public void playSilently(String queueContext, ResultCallback callback) {
        createQueue(queueContext, callback);
    }

    /** A playlist request of a service (its PlayList context) is made as a queue. */
    public void sendRequest(String playListXml, ResultCallback callback) {
        createQueue(playListXml, callback);
    }

    /** Makes the queue of the list's context and plays it from the list's start track. */
    public void pushMediaData(com.zentalia.lpmdpkit.bean.LPPlayMediaData data) {
        playWithCallback(data.getPlayData(), null, data.getQueueName(), data.getIndex(), null);
    }

    /** Adds the tracks of the context at the end of the current queue. */
    public void appendTracks(String queueContext, ResultCallback callback) {
        invoke(QUEUE, "AppendTracksInQueue", callback, "QueueContext", queueContext);
    }

    public void deleteQueue(String queueName, ResultCallback callback) {
        invoke(QUEUE, "DeleteQueue", callback, "QueueName", queueName);
    }

    public void playQueue(String queueName, int index) {
        invoke(QUEUE, "PlayQueueWithIndex", null, "QueueName", queueName, "Index", index);
    }

    public void playQueue(String firstContext, String nextContext, String queueName, int index) {
        playWithCallback(firstContext, nextContext, queueName, index, null);
    }

    /**
     * Makes the queue of the first context and plays it from index (1-based; 0 the queue's last
     * played); then the tracks of nextContext, if any, are appended. The callback gets the play's
     * outcome.
     */
    public void playWithCallback(String firstContext, final String nextContext, final String queueName, final int index,
                                 final ResultCallback callback) {
        createQueue(firstContext, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                invoke(QUEUE, "PlayQueueWithIndex", new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map result) {
                        if (nextContext != null && !nextContext.isEmpty()) {
                            invoke(QUEUE, "AppendTracksInQueue", null, "QueueContext", nextContext);
                        }
                        if (callback != null) callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (callback != null) callback.onFailure(error);
                    }
                }, "QueueName", queueName, "Index", index);
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /** The current track's pair first; then the following and the preceding tracks are added. */
    public void playQueueWithNeighbors(String currentContext, final String nextContext, final String prevContext, String queueName) {
        final Runnable appendPrev = () -> {
            if (prevContext != null && !prevContext.isEmpty()) {
                invoke(QUEUE, "AppendTracksInQueue", null, "QueueContext", prevContext);
            }
        };
        playWithCallback(currentContext, null, queueName, 1, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                if (nextContext != null && !nextContext.isEmpty()) {
                    appendTracks(nextContext, new ResultCallback<Map>() {
                        @Override
                        public void onSuccess(Map appended) {
                            appendPrev.run();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            appendPrev.run();
                        }
                    });
                } else {
                    appendPrev.run();
                }
            }
        });
    }

    /**
     * Services at version 1.2 or later replace the queue with the context (which holds its start
     * index) in one command; options[0], when a ResultCallback, gets the outcome.
     */
    public void sendQueueCommand(String queueContext, Object... options) {
        ResultCallback<Map> callback = options != null && options.length > 0 && options[0] instanceof ResultCallback
                ? (ResultCallback<Map>) options[0] : null;
        invoke(QUEUE, "ReplaceQueue", callback, "QueueContext", queueContext);
    }

    /** Adds the tracks of the context to the current queue after currentIndex and plays targetIndex of them. */
    public void playQueueFrom(String queueContext, int currentIndex, int targetIndex, ResultCallback callback) {
        invoke(QUEUE, "AppendTracksInQueueEx", callback, "QueueContext", queueContext, "CurrentIndex", currentIndex,
                "TargetIndex", targetIndex, "Option", 1);
    }

    /** Plays track index (1-based) of the queue its callers name (a queue's name, "CurrentQueue", "USBDiskQueue"). */
    public void playUriAt(String queueName, int index) {
        playQueue(queueName, index);
    }

    /** A queue context: PlayList with ListName, ListInfo (source fields) and Tracks of DIDL metadata. */
    public static SourceCurrentQueueItem parseQueue(String xml) throws Exception {
        SourceCurrentQueueItem queue = new SourceCurrentQueueItem();
        if (xml == null || xml.trim().isEmpty()) return queue;
        queue.xml = xml;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        queue.Name = text(root, "ListName");
        queue.Source = text(root, "SourceName");
        queue.SearchUrl = text(root, "SearchUrl");
        queue.PicUrl = text(root, "PicUrl");
        queue.TrackNumber = text(root, "TrackNumber");
        queue.Quality = text(root, "Quality");
        String last = text(root, "LastPlayIndex");
        if (!last.isEmpty()) queue.LastPlayIndex = last;
        Element tracks = find(root, "Tracks");
        for (Node n = tracks == null ? null : tracks.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            AlbumInfo info = XmlAlbumInfo.convert2AlbumInfo(text((Element) n, "Metadata"));
            String url = text((Element) n, "URL");
            if (info.playUri == null || info.playUri.isEmpty()) info.playUri = url;
            queue.tracksList.add(info);
        }
        queue.albumInfos = queue.tracksList;
        return queue;
    }

    private static Element find(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (n.getNodeName().equals(name)) return (Element) n;
                Element found = find((Element) n, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Element e, String name) {
        Element found = find(e, name);
        return found == null ? "" : found.getTextContent().trim();
    }

    /** Same as playQueue: the queue of the first context, played from index, then the next context. */
    public void updatePlayQueue(String firstContext, String nextContext, String queueName, int index) {
        playQueue(firstContext, nextContext, queueName, index);
    }

    /** The login on the device of the service of this name (GetUserInfo), as the voice account reads it. */
    public void invokeDlnaAction(String serviceName, ResultCallback callback) {
        getUserInfo(serviceName, callback);
    }

    /** Runs the play-queue action of this name with the XML as its context. */
    public void invokeAction(String action, String argumentXml, ActionCallback callback) {
        execute(device(), QUEUE, action, callback, "QueueContext", argumentXml);
    }

    // ---- alarms (RenderingControl alarm queue) ----

    /** The device's alarms: "AlarmContext" holds them as a List of AlarmInfo. */
    public void fetchAlarmContext(final ResultCallback callback) {
        invoke(RCS, "GetAlarmQueue", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                Map<String, Object> map = new LinkedHashMap<>(out);
                try {
                    Object xml = out.get("AlarmContext");
                    map.put("AlarmContext", xml == null || xml.toString().trim().isEmpty()
                            ? new ArrayList<AlarmInfo>() : AlarmContextParser.parse(xml.toString()));
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                callback.onSuccess(map);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        }, "QueueType", "TotalQueue");
    }

    /** Sets (adds or replaces, by name) one alarm. */
    public void setAlarm(AlarmInfo alarm, ResultCallback callback) {
        StringBuilder sb = new StringBuilder("<AlarmContext><Alarm>");
        Object[] fields = {"Name", alarm.getName(), "Context", alarm.getContext(), "Method", alarm.getMethod(),
                "DeviceSource", alarm.getDeviceSource(), "Volume", alarm.getVolume(), "PlayTime", alarm.getPlayTime(),
                "Enable", alarm.getEnable(), "Trigger", alarm.getTrigger(), "DaysSpecial", alarm.getDaysSpecial(),
                "UTCTime", alarm.getUTCTime()};
        for (int i = 0; i < fields.length; i += 2) {
            String v = fields[i + 1] == null ? "" : fields[i + 1].toString();
            sb.append('<').append(fields[i]).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(fields[i]).append('>');
        }
        invoke(RCS, "SetAlarmQueue", callback, "AlarmContext", sb.append("</Alarm></AlarmContext>").toString());
    }

    public void updateAlarm(AlarmInfo alarm, ResultCallback callback) {
        setAlarm(alarm, callback);
    }

    public void deleteAlarm(String alarmName, ResultCallback callback) {
        invoke(RCS, "DeleteAlarmQueue", callback, "AlarmName", alarmName);
    }

    // ---- accounts of streaming services (play-queue user actions) ----

    /** The service's login on the device: "Result" holds it as JSON. */
    public void getUserInfo(String source, ResultCallback callback) {
        invoke(QUEUE, "GetUserInfo", callback, "ServiceName", source);
    }

    public void getUserInfo(String source, String version, ResultCallback callback) {
        invoke(QUEUE, "GetUserInfo", callback, "ServiceName", source, "Version", version);
    }

    /** Logs the device in to the service with a user name and an access token or code. */
    public void loginStreamService(String source, String userName, String accessToken, ResultCallback callback) {
        invoke(QUEUE, "UserLogin", callback, "ServiceName", source, "UserName", userName, "AccessToken", accessToken);
    }

    /** Logs the device in to the service with the login data (JSON) its helper built. */
    public void deviceLogin(String source, String version, String loginData, ResultCallback callback) {
        invoke(QUEUE, "UserLogin", callback, "ServiceName", source, "Version", version, "Extra", loginData);
    }

    public void deviceLogin(com.zentalia.lpmdpkit.bean.LPDeviceLoginData data, ResultCallback callback) {
        deviceLogin(data.getSource(), "", com.zentalia.lpmdpkit.utils.JsonUtils.toJson(data), callback);
    }

    /** Logs the device in to the service with a user name and password. */
    public void loginService(String source, String userName, String password, String extra, ResultCallback callback) {
        invoke(QUEUE, "UserLogin", callback, "ServiceName", source, "UserName", userName, "Password", password, "Extra", extra);
    }

    /** The service's login and stream info on the device, as getUserInfo. */
    public void fetchStreamInfo(String source, boolean outsideWeb, ResultCallback callback) {
        getUserInfo(source, callback);
    }

    /** The login state of every music service on the device: "Result" holds them as JSON. */
    public void loadBasicUserInfo(ResultCallback callback) {
        invoke(QUEUE, "GetBasicUserInfo", callback);
    }

    /** A service's request to the device: its login data when writeData is set, else its user info. */
    public void sendDeviceRequest(String source, boolean writeData, String data, ResultCallback callback) {
        if (writeData) {
            deviceLogin(source, "", data, callback);
        } else {
            getUserInfo(source, callback);
        }
    }

    public void logout(String source, ResultCallback callback) {
        invoke(QUEUE, "UserLogout", callback, "ServiceName", source);
    }

    // ---- cloud (PDA) client of the device ----

    public void getPdaDeviceInfo(ResultCallback callback) {
        invoke(AVT, "GetPDADeviceInfo", callback);
    }

    /** Hands the device its cloud client id, endpoint, certificate, key and account. */
    public void setPdaClientCfg(String clientId, String hostId, String certificate, String privateKey, String account,
                                ResultCallback callback) {
        invoke(AVT, "SetPDAClientCfg", callback, "clientId", clientId, "hostId", hostId, "certificateCrt", certificate,
                "privateKey", privateKey, "zentalia_account_info", account);
    }

    // ---- presets ----

    /** A preset is a queue the device keeps under the preset's name. */
    public void deletePreset(String presetName, ResultCallback callback) {
        deleteQueue(presetName, callback);
    }

    public void removePreset(String presetName, ResultCallback callback) {
        deleteQueue(presetName, callback);
    }

    /**
     * The preset keys: each is a queue the device keeps under the preset's name, and the key list
     * (KeyList, Key1 ... KeyN: Name, Source, PicUrl, Url, Metadata) maps the keys to them. The
     * callers put the chosen entry into presets before the call; index is the key, 1-based.
     */
    public void setKeyMapping(List presets, ResultCallback callback) {
        invoke(QUEUE, "SetKeyMapping", callback, "QueueContext", keyList(presets));
    }

    /** Maps the keys, then has the device keep what Spotify plays now under key index. */
    public void setSpotifyPresetList(List presets, final int index, final ResultCallback callback) {
        setKeyMapping(presets, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                invoke(QUEUE, "SetSpotifyPreset", callback, "KeyIndex", index);
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public void sendPresetRadio(AlarmSourceInfo info, List presets, int index, ResultCallback callback) {
        setKeyMapping(presets, callback);
    }

    /** The presets' key list, as the last step of the preset chains (Dlna*Callback). */
    public void playPresets(List presets, ResultCallback callback) {
        setKeyMapping(presets, callback);
    }

    /**
     * The queue of the preset the key held before is deleted, the preset's queue is made from the
     * queue context, then the keys are mapped (DlnaPlaylistCallback, DlnaPlaylistRetryCallback).
     */
    public void sendPresetMusics(AlarmSourceInfo info, String queueContext, List presets, int index, ResultCallback callback) {
        afterOldPresetDeleted(info, new DlnaPlaylistCallback(this, queueContext, presets, callback));
    }

    /** As sendPresetMusics, with the queue built from the source and its albums (DlnaPresetQueueCallback). */
    public void sendPresetMusicPair(AlarmSourceInfo info, List albums, List presets, int index, ResultCallback callback) {
        afterOldPresetDeleted(info, new DlnaPresetQueueCallback(this, info, albums, presets, callback));
    }

    /** An empty key held no queue; a queue already gone does not stop the chain. */
    private void afterOldPresetDeleted(AlarmSourceInfo info, final ResultCallback<Map> next) {
        if (info.oldName == null || info.oldName.isEmpty()) {
            next.onSuccess(new LinkedHashMap());
            return;
        }
        deleteQueue(info.oldName, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                next.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                next.onSuccess(new LinkedHashMap());
            }
        });
    }

    /** Keeps the item's list as a queue under its queue name (a backup of what the preset plays). */
    public void sendPresetMode(PresetModeItem item, ResultCallback callback) {
        SourceItemBase source = new SourceItemBase();
        source.Name = item.queueName;
        source.Source = item.sourceType;
        source.SearchUrl = item.searchUrl;
        source.PicUrl = item.strImgUrl;
        source.isRadio = item.isRadio;
        source.userID = item.loginUserName;
        source.OriginSource = item.originSource;
        source.requestQuality = item.requestQuality;
        createQueue(PlaylistPlayer.buildQueueContext(source, item.albumlist), callback);
    }

    /**
     * Keeps the item under preset key (1-based, as text) of the device: the item's queue is made,
     * then that key of the device's key list is pointed at it, the other keys kept. The callback
     * gets the outcome on the main thread.
     */
    public static void saveItem(DeviceItem device, String key, final SourceItemBase item, final ResultCallback<Map> callback) {
        final DeviceService service = new DeviceService(device);
        final int index = Integer.parseInt(key);
        final ResultCallback<Map> done = new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                service.handler.post(() -> callback.onSuccess(result));
            }

            @Override
            public void onFailure(Throwable error) {
                service.handler.post(() -> callback.onFailure(error));
            }
        };
        service.createQueue(PlaylistPlayer.buildQueueContext(item), new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map created) {
                service.queryQueueList(new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map result) {
                        List<PresetItem> presets;
                        try {
                            Object xml = result.get("QueueContext");
                            presets = QueueContextParser.parse(xml == null ? "" : xml.toString());
                        } catch (Exception e) {
                            done.onFailure(e);
                            return;
                        }
                        while (presets.size() <= index) presets.add(new PresetItem());
                        PresetItem preset = presets.get(index);
                        preset.name = item.Name;
                        preset.source = item.Source;
                        preset.imageUrl = item.PicUrl;
                        preset.isRadio = item.isRadio;
                        service.setKeyMapping(presets.subList(1, presets.size()), done);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        done.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                done.onFailure(error);
            }
        });
    }

    static String keyList(List presets) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><KeyList>");
        int count = presets == null ? 0 : presets.size();
        sb.append("<ListName>KeyList</ListName><ListInfo><MaxNumber>").append(count).append("</MaxNumber></ListInfo>");
        for (int i = 0; i < count; i++) {
            PresetItem preset = (PresetItem) presets.get(i);
            String key = "Key" + (i + 1);
            sb.append('<').append(key).append('>');
            keyTag(sb, "Name", preset.name);
            keyTag(sb, "Source", preset.source);
            keyTag(sb, "PicUrl", preset.imageUrl);
            keyTag(sb, "Url", preset.url);
            keyTag(sb, "Metadata", preset.metadata);
            sb.append("</").append(key).append('>');
        }
        return sb.append("</KeyList>").toString();
    }

    private static void keyTag(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(value == null ? "" : PlayUriEncoder.encode(value))
                .append("</").append(tag).append('>');
    }

    /** The Douban list the device keeps (made by sendRequest), with its login and search mark. */
    public void queryTotal(final BrowseTotalCallback callback) {
        browseQueue("Douban", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                SourceItemDouban douban = new SourceItemDouban();
                try {
                    Object xml = out.get("QueueContext");
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml == null ? "" : xml.toString()))).getDocumentElement();
                    douban.Name = text(root, "ListName");
                    douban.Source = douban.Name;
                    douban.SearchUrl = text(root, "SearchUrl");
                    douban.MarkSearch = text(root, "MarkSearch");
                    douban.Login_username = text(root, "Login_username");
                    douban.Login_password = text(root, "Login_password");
                    douban.StationID = text(root, "StationID");
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                callback.onTotal(douban);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The Douban channels the device lists in its Douban queue (made by sendRequest): one source per
     * entry of its Tracks, with its name, group, icon, station and search URL.
     */
    public void queryQueue(final OnlineQueueCallback callback) {
        browseQueue("Douban", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                SourceGroup group = new SourceGroup();
                try {
                    Object xml = out.get("QueueContext");
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml == null ? "" : xml.toString()))).getDocumentElement();
                    Element tracks = find(root, "Tracks");
                    for (Node n = tracks == null ? null : tracks.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (!(n instanceof Element)) continue;
                        Element e = (Element) n;
                        SourceItemDouban channel = new SourceItemDouban();
                        channel.Name = text(e, "Name");
                        channel.Source = "Douban";
                        channel.Group_name = text(e, "Group_name");
                        channel.Icon = text(e, "Icon");
                        channel.StationID = text(e, "StationID");
                        channel.SearchUrl = text(e, "URL");
                        group.items.add(channel);
                    }
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                callback.onQueue(group);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    // ---- MCU socket ----

    public void setSocketThread(SocketThread socketThread) {
        this.socketThread = socketThread;
    }

    public void attachSocket(SocketThread socketThread) {
        setSocketThread(socketThread);
    }

    public SocketThread getSocketThread() {
        return socketThread;
    }

    public SocketThread getSocket() {
        return socketThread;
    }

    public SocketThread getMcuPort() {
        return socketThread;
    }

    public SocketThread getCommandSender() {
        return socketThread;
    }
}
