/*
 * Runs keyword searches against a UPnP media server's ContentDirectory service and hands the
 * matches to a ListResultListener as play items. One lazily created instance is shared. search
 * checks the device, its ContentDirectory service and the application's UPnP service in turn, and
 * reports the first missing one through onError. It then builds a criteria string from the search
 * type and queues a SearchCallback on the control point. Results arrive later in handleResult,
 * where containers classed as video or image but not music are dropped and the rest are converted
 * before onSuccess; an empty result and an action failure both end in onError.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas;

import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import upnp.SearchCallback;
import app.callback3.ListResultListener;
import logging.Logger2;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.container.Container;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class NasSearchManager {
    /**
     * Declared volatile so that, with the double-checked locking in getInstance, other threads see
     * a fully constructed instance.
     */
    private static volatile NasSearchManager instance;

    private NasSearchManager() {}

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static NasSearchManager getInstance() {
        if (instance == null) {
            synchronized (NasSearchManager.class) {
                if (instance == null) {
                    instance = new NasSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * searchType selects the criteria. 3 matches artist containers by artist or title. 2 matches
     * album containers by album, title or artist. 5 matches anything derived from audioItem by
     * title, artist or creator. 1 matches playlist containers by title. Any other type yields an
     * empty string. A null keyword is left unescaped and is concatenated as the text null.
     */
    private String buildSearchCriteria(int searchType, String keyword) {
        // Escape backslashes and quotes so the keyword stays inside its quoted string
        if (keyword != null) {
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again. Example: Say "Hi" becomes Say \"Hi\".
            keyword = keyword.replace("\\", "\\\\").replace("\"", "\\\"");
        }
        if (searchType == 3) {
            return "upnp:class = \"object.container.person.musicArtist\" and (upnp:artist contains \"" + keyword + "\" or dc:title contains \"" + keyword + "\")";
        } else if (searchType == 2) {
            return "upnp:class = \"object.container.album.musicAlbum\" and (upnp:album contains \"" + keyword + "\" or dc:title contains \"" + keyword + "\" or upnp:artist contains \"" + keyword + "\")";
        } else if (searchType == 5) {
            return "upnp:class derivedfrom \"object.item.audioItem\" and (dc:title contains \"" + keyword + "\" or upnp:artist contains \"" + keyword + "\" or dc:creator contains \"" + keyword + "\")";
        } else if (searchType == 1) {
            return "upnp:class = \"object.container.playlistContainer\" and dc:title contains \"" + keyword + "\"";
        } else {
            return "";
        }
    }

    /**
     * The search always starts at object id "0" with filter "*" and an empty sort; from and size
     * are passed through unchanged. Each failed precondition logs, calls onError once when a
     * listener exists, and returns; with a null listener it only logs.
     */
    public void search(Device device, final String keyword, final int searchType, int from, int size, final ListResultListener listener) {
        if (device == null) {
            Logger2.e("MediaServer", "Music Remote Media Server Null.");
            if (listener != null) {
                listener.onError(new Exception("Music Remote Media Server Null."));
                return;
            }
            return;
        }
        Service contentDirectoryService = device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
        if (contentDirectoryService == null) {
            Logger2.e("MediaServer", "Music Remote service Null.");
            if (listener != null) {
                listener.onError(new Exception("Music Remote service Null."));
                return;
            }
            return;
        }
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService == null) {
            Logger2.e("MediaServer", "Music Remote upnpService Null.");
            if (listener != null) {
                listener.onError(new Exception("Music Remote upnpService Null."));
                return;
            }
            return;
        }
        // The action is queued on the Cling control point, so search returns without waiting; the
        // outcome comes through handleResult or failure.
        upnpService.getControlPoint().execute(new SearchCallback(contentDirectoryService, "0", buildSearchCriteria(searchType, keyword), "*", from, size, "") {

            @Override
            public void handleResult(ArrayList contentItems) {
                // No matches is reported as an error, not as an empty success list.
                if (contentItems == null || contentItems.isEmpty()) {
                    Logger2.e("MediaServer", "contentItems empty");
                    ListResultListener listResultListener = listener;
                    if (listResultListener != null) {
                        listResultListener.onError(new Exception("empty contentItems"));
                        return;
                    }
                    return;
                }
                List results = new ArrayList<>();
                Iterator it = contentItems.iterator();
                while (it.hasNext()) {
                    // Each element is cast to ContentItem; any other element type would throw
                    // ClassCastException here.
                    ContentItem item = (ContentItem) it.next();
                    // Non-containers are always kept. A container is kept when it holds music, or
                    // when it holds neither video nor images. Entries with a null container
                    // are dropped.
                    if (!item.isContainer()) {
                        results.add(NasSourceUtil.toPlayItem(item));
                    } else {
                        Container container = item.getContainer();
                        if (container != null) {
                            boolean isMusic = DIDLContentScanner.isMusicContainer(container);
                            boolean isVideo = DIDLContentScanner.isVideoContainer(container);
                            boolean isImage = DIDLContentScanner.isImageContainer(container);
                            // Example: a container classed as both music and video is kept by this
                            // branch, while one classed only as video is dropped.
                            if (isMusic) {
                                results.add(NasSourceUtil.toPlayItem(item));
                            } else if (!isVideo && !isImage) {
                                results.add(NasSourceUtil.toPlayItem(item));
                            }
                        }
                    }
                }
                ListResultListener listResultListener2 = listener;
                if (listResultListener2 != null) {
                    listResultListener2.onSuccess(results);
                }
            }

            @Override
            public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
                super.failure(actionInvocation, upnpResponse, defaultMsg);
                // With a response, its toString is logged and defaultMsg is left out; without one,
                // defaultMsg is logged.
                Logger2.e("MediaServer", "ContentSearchActionCallbackImpl failure:" + (upnpResponse != null ? upnpResponse.toString() : "" + defaultMsg));
                ListResultListener listResultListener = listener;
                if (listResultListener != null) {
                    // The listener receives only defaultMsg, even when a response was present.
                    listResultListener.onError(new Exception(defaultMsg));
                }
            }
        });
    }
}
