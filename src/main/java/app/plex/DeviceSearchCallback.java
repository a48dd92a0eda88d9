package app.plex;

import com.galsaza.service.online_service.plex.LPPlexDevice;

/** Plex media servers as the local network search finds, updates and loses them. */
public interface DeviceSearchCallback {
    void plexServiceAdd(LPPlexDevice device);

    void plexServiceUpdate(LPPlexDevice device);

    void plexServiceRemove(LPPlexDevice device);
}
