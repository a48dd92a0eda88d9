package com.galsaza.service;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import app.socket.SocketThread;
import callback.ResultCallback;
import logging.Logger2;

/**
 * The control layer of one speaker: sends its UPnP actions (AVTransport, RenderingControl and the
 * play queue) through the bound control point, keeps its play state in the item's devInfoExt by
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

    final DeviceItem deviceItem;
    private SocketThread socketThread;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean tickPaused, statusPaused;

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
        Map<String, ActionArgumentValue> out = invocation.j();
        for (Map.Entry<String, ActionArgumentValue> e : out.entrySet()) {
            Object v = e.getValue().b();
            map.put(e.getKey(), v == null ? "" : v.toString());
        }
        return map;
    }

    /**
     * Runs the named action of the device's service of this type with instance 0 and the given
     * name/value pairs; the callback (may be null) gets the outputs or the failure.
     */
    static void invoke(Device device, String type, String action, final ResultCallback<Map> callback, Object... args) {
        Service service = service(device, type);
        AndroidUpnpService upnp = WAApplication.instance == null ? null : WAApplication.instance.upnpService;
        if (service == null || upnp == null || upnp.getControlPoint() == null) {
            if (callback != null) callback.onFailure(new Exception(action + " Error: no " + type + " service"));
            return;
        }
        ActionInvocation invocation = new ActionInvocation(service.getAction(action));
        if (!QUEUE.equals(type)) invocation.l("InstanceID", new UnsignedIntegerFourBytes(0));
        for (int i = 0; i + 1 < args.length; i += 2) invocation.l((String) args[i], args[i + 1]);
        upnp.getControlPoint().execute(new org.teleal.cling.controlpoint.ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null) callback.onSuccess(outputs(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.e("UPnP", "DeviceService " + action + " failed: " + defaultMsg);
                if (callback != null) callback.onFailure(new Exception(defaultMsg));
            }
        });
    }

    void invoke(String type, String action, ResultCallback<Map> callback, Object... args) {
        invoke(device(), type, action, callback, args);
    }

    public static void getControlDeviceInfo(Device device, ResultCallback<Map> callback) {
        if (device == null) {
            if (callback != null) callback.onFailure(new Exception("GetControlDeviceInfo Error"));
            return;
        }
        invoke(device, RCS, "GetControlDeviceInfo", callback, "UDN", device.getIdentity().getUdn().toString());
    }

    public static void fetchControlDeviceInfo(Device device, ResultCallback<Map> callback) {
        getControlDeviceInfo(device, callback);
    }

    /** The device info holds the "StreamCapability" entry read by the caller. */
    public static void fetchStreamCapability(Device device, ResultCallback<Map> callback) {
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
                String meta = (String) out.get("TrackMetaData");
                if (meta != null && !meta.equals(ext.getDlnaTrackMetaData())) {
                    ext.setDlnaTrackMetaData(meta);
                    ext.setDlnaTrackURI((String) out.get("TrackURI"));
                    ext.albumInfo = XmlAlbumInfo.convert2AlbumInfo(meta);
                    ext.onMetadataChange();
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /** Asks the transport state, volume and mute, and stores them in devInfoExt. */
    public void updatePlayStatus() {
        invoke(AVT, "GetTransportInfo", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                if (ext != null && out.get("CurrentTransportState") != null) {
                    ext.setDlnaPlayStatusByAuto((String) out.get("CurrentTransportState"));
                }
            }
        });
        invoke(RCS, "GetVolume", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map out) {
                DeviceInfoExt ext = ext();
                try {
                    if (ext != null) ext.setDlnaCurrentVolumeByAuto(Integer.parseInt(((String) out.get("CurrentVolume")).trim()));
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
                if (ext != null && mute != null) ext.setDlnaDesireMute("1".equals(mute) || "true".equals(mute) ? "1" : "0");
            }
        }, "Channel", "Master");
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

    public void browseQueue(String queueName, ResultCallback<Map> callback) {
        invoke(QUEUE, "BrowseQueue", callback, "QueueName", queueName);
    }

    /** A queue context: PlayList with ListName, ListInfo (source fields) and Tracks of DIDL metadata. */
    static SourceCurrentQueueItem parseQueue(String xml) throws Exception {
        SourceCurrentQueueItem queue = new SourceCurrentQueueItem();
        if (xml == null || xml.trim().isEmpty()) return queue;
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
