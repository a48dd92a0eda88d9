package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's media library by id ("audio-item-&lt;MediaStore id&gt;"), filled as the local music pages
 * list the tracks; the media server looks the requested file up here.
 */
public final class MediaItemRegistry {

    public static final String ROOT_ID = "0";

    private static final Map<String, AudioSettings> NODES = new ConcurrentHashMap<>();
    private static final AudioSettings ROOT;

    static {
        Container root = new Container(ROOT_ID, "-1", "Root", "GNaP MediaServer",
                new DIDLObject.Class("object.container"), 0);
        root.setRestricted(true);
        root.setWriteStatus(WriteStatus.NOT_WRITABLE);
        ROOT = new AudioSettings(ROOT_ID, root);
        NODES.put(ROOT_ID, ROOT);
    }

    private MediaItemRegistry() {
    }

    public static AudioSettings getRoot() {
        return ROOT;
    }

    public static void register(String id, AudioSettings node) {
        if (id != null && node != null) {
            NODES.put(id, node);
        }
    }

    public static AudioSettings get(String id) {
        return id == null ? null : NODES.get(id);
    }
}
