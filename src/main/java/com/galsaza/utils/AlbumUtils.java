/*
 * Keeps the recently played album list behind static calls. Each call makes a new LastPlayedAction
 * and hands it the recording, removal, counting or listing. resolveAlbumUris changes local-music
 * album art and play URLs in place so they point at the device's current IP and the media server
 * port.
 */
package com.galsaza.utils;

import com.galsaza.action.LastPlayedAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import audio.SourceTypeUtils;
import org.lanvalia.mediaserver.MediaServerConfig;

import java.util.Iterator;
import java.util.List;

public abstract class AlbumUtils {
    public static synchronized void addAlbum(AlbumInfo albumInfo) {
        new LastPlayedAction().recordPlay(albumInfo);
    }

    public static void updateAlbum(AlbumInfo albumInfo) {
        new LastPlayedAction().remove(albumInfo);
    }

    public static String rewriteHostInUrl(String ip, String url) {
        if (url != null && url.startsWith("http://")) {
        	url = url.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", ip + ":" + MediaServerConfig.port);
            // A "##:port" host in the URL is replaced the same way.
            return url.replaceAll("##:\\d+", ip + ":" + MediaServerConfig.port);
        }
        return url;
    }

    public static int getAlbumCount() {
        return new LastPlayedAction().count();
    }

    public static List getAlbums() {
        return new LastPlayedAction().getRecentAlbums();
    }

    public static AlbumInfo getCurrentAlbum() {
        List albums = new LastPlayedAction().getRecentAlbums();
        // The first entry of the recent list counts as current, and an empty list gives a new
        // blank AlbumInfo instead of null.
        return albums.isEmpty() ? new AlbumInfo() : (AlbumInfo) albums.get(0);
    }

    public static List resolveAlbumUris(List lstAlbum) {
        if (lstAlbum != null && lstAlbum.size() > 0) {
            String ip = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
            Iterator iter = lstAlbum.iterator();

            while (iter.hasNext()) {
                AlbumInfo info = (AlbumInfo) iter.next();
                // Only local-music entries are rewritten, and the same list object is returned
                // with its items changed in place.
                if (SourceTypeUtils.isLocalMusic(info.sourceType)) {
                    info.albumArtURI = rewriteHostInUrl(ip, info.albumArtURI);
                    info.playUri = rewriteHostInUrl(ip, info.playUri);
                }
            }
        }
        return lstAlbum;
    }
}
