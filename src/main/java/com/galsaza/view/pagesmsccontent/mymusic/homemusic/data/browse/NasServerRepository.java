/*
 * Keeps one shared map of NAS media servers, keyed by UUID and filled from UPnP discovery. Each
 * add, update or removal through internalPut or internalRemove is posted as a NasEvent on the
 * default EventBus. put(Device) skips any server that is already cached and not expired, then
 * builds a NasServer. For a server that is not an amp and has a stored music track, it asks for a
 * host/port first and stores the server when the answer comes back. Lookups by DeviceItem, UUID or
 * cling Device all resolve to that same UUID key.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.UsbApi;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.MusicTrackHostUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.UpnpDeviceUtils2;
import com.galsaza.view.pagesmsccontent.mymusic.nas.NASUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.model.meta.Device;

import callback.ResultCallback;
import utils.AppUtils2;

public class NasServerRepository {

    /**
     * Keyed by NasServer.getUuid(). findServerByDevice looks entries up through
     * NasServer.uuidFromDevice and removeByDevice through the device UDN, so for one server all of
     * these must give the same string.
     */
    private final Map<String, NasServer> servers = new ConcurrentHashMap<>();

    /**
     * Scans the device items UpnpDeviceManager currently holds and returns the first whose derived
     * UUID matches the server's; returns null for a null server or an empty device list.
     */
    public static DeviceItem findDeviceItem(NasServer s) {
        if (s == null) return null;

        Collection<DeviceItem> items = UpnpDeviceManager.getInstance().getDeviceItems();
        if (AppUtils2.isEmpty(items)) return null;

        return items.stream().filter(it -> matchesDevice(s, it)).findFirst().orElse(null);
    }

    public static NasServerRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Static shortcut through the singleton; returns null when the device's UUID is empty or not
     * in the map.
     */
    public static NasServer getServerByDevice(DeviceItem di) {
        return getInstance().findServerByDevice(di);
    }

    private static boolean matchesDevice(NasServer s, DeviceItem it) {
        // Matching ignores case, unlike the map lookups, which are exact. A device whose derived
        // UUID is null simply fails to match, because equalsIgnoreCase(null) is false.
        return s.getUuid().equalsIgnoreCase(NasServer.uuidFromDevice(it));
    }

    public static void logDebug(String msg) {
        HomeMusicClient.log("NasServerRepository." + msg);
    }

    public static void trySearchNasServer() {
        AppUtils2.log("NasServerRepository.trySearchNasServer");
        // The DMS search is handed to AppUtils2.execute rather than run on the calling thread.
        AppUtils2.execute(NASUtil::startSearchDms);
    }

    public boolean containsDevice(DeviceItem di) {
        return findServerByDevice(di) != null;
    }

    public NasServer getByUuid(String uuid) {
        if (AppUtils2.isEmpty(uuid)) return null;

        return servers.get(uuid);
    }

    public Collection<NasServer> getAllServers() {
        return servers.values();
    }

    public NasServer findServerByDevice(DeviceItem di) {
        String uuid = NasServer.uuidFromDevice(di);
        if (AppUtils2.isEmpty(uuid)) return null;

        return servers.getOrDefault(uuid, null);
    }

    public boolean isEmpty() {
        return servers.isEmpty();
    }

    /**
     * True only for an entry that is present and not expired, so an expired server is rebuilt by
     * put.
     */
    private boolean isValidCached(String uuid) {
        NasServer server = AppUtils2.isNotEmpty(uuid) ? servers.getOrDefault(uuid, null) : null;
        return server != null && !server.isExpired();
    }

    private void internalPut(NasServer newServer) {
        if (newServer == null) return;

        // Checked before the put so the event type can be chosen: the first put of a UUID posts
        // ADD, and any later put of the same UUID posts UPDATE.
        boolean isExisting = servers.containsKey(newServer.getUuid());
        servers.put(newServer.getUuid(), newServer);

        // Amp servers trigger the USB menu notification on both add and remove.
        tryNotifyPortal(newServer);
        NasEvent.post4(isExisting ? NasEvent.Type.UPDATE : NasEvent.Type.ADD, newServer);

        HomeMusicClient.log("NasServerRepository.internalPut: " + newServer);
    }

    private void internalRemove(NasServer oldServer) {
        if (oldServer == null) return;

        // Removes by UUID, so whatever entry holds that key goes, even if it is a different
        // instance.
        servers.remove(oldServer.getUuid());

        tryNotifyPortal(oldServer);
        NasEvent.post4(NasEvent.Type.REMOVE, oldServer);

        HomeMusicClient.log("NasServerRepository.internalRemove: " + oldServer);
    }

    private void tryNotifyPortal(NasServer server) {
        if (server.isAmp()) {
            HomeMusicClient.log("NasServerRepository.tryNotifyPortal");
            UsbApi.notifySupportMenu(true);
        }
    }

    public void applyHostPort(NasServer server, HostPort hostPort) {
        if (server == null || hostPort == null) return;

        // The object returned by setHostPort is what gets stored and announced.
        internalPut(server.setHostPort(hostPort));
    }

    public void put(Device oldDevice) {
        // A cached entry that has not expired stops the rebuild. A missing or expired entry
        // continues.
        if (isValidCached(UpnpDeviceUtils2.getUdn(oldDevice))) return;

        NasServer nasServer = NasServer.createOrNull(oldDevice);
        if (nasServer == null) return;

        // Amp servers never load a track, so they skip the host/port request and are stored right
        // away.
        MusicTrackEntity musicTrack = nasServer.isAmp() ? null : MusicTrackHostUtils.loadMusicTrack(nasServer);

        logDebug("put.musicTrackId = " + MusicTrackHostUtils.getTrackRequestId(nasServer, musicTrack));
        if (musicTrack == null) {
            internalPut(nasServer);
            return;
        }

        // The server is not in the map until one of these callbacks runs.
        MusicTrackHostUtils.requestHostPort(nasServer, musicTrack, new ResultCallback<HostPort>() {
            @Override
            public void onSuccess(HostPort hostPort) {
                onHostPortReady(hostPort);
            }

            public void onHostPortReady(HostPort hostPort) {
                HomeMusicClient.log("NasServerRepository.put.onSuccess.hostPort = " + hostPort.toString());
                applyHostPort(nasServer, hostPort);
            }

            @Override
            public void onFailure(Throwable t) {
                HomeMusicClient.log("NasServerRepository.put.onFailure: " + t.getMessage());
                // On failure the server's indexed tracks are cleared, and the server is still
                // stored, without a host/port.
                IndexManager.getInstance().clearTracks(nasServer);
                internalPut(nasServer);
            }
        });
    }

    public void remove(DeviceItem di) {
        // An unknown device gives null, which internalRemove ignores.
        internalRemove(getServerByDevice(di));
    }

    public void removeByDevice(Device device) {
        // Looked up by the cling device UDN. A device that is not in the map is a no-op.
        internalRemove(servers.get(UpnpDeviceUtils2.getUdn(device)));
    }

    public void clear() {
        // Empties the map without posting REMOVE events or notifying the portal.
        servers.clear();
    }

    /**
     * Holder idiom: the JVM creates the instance when the holder class is first used, which is on
     * the first getInstance call.
     */
    abstract static class SingletonHolder {
        static NasServerRepository instance = new NasServerRepository();
    }

    private NasServerRepository() {
    }

    /**
     * Payload posted to EventBus subscribers, carrying the change type and the affected server.
     */
    public static class NasEvent {

        public Type type;
        public NasServer server;

        public NasEvent(Type type, NasServer server) {
            this.type = type;
            this.server = server;
        }

        public static void post4(Type type, NasServer server) {
            EventBus.getDefault().post(new NasEvent(type, server));
        }

        public enum Type {
            ADD,
            REMOVE,
            UPDATE,
        }

    }

}
