package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One node of the phone's media library: a container (the root), or a track with the file it is
 * served from. The media server answers "/&lt;id&gt;" with that file.
 */
public class AudioSettings {

    private final String id;
    private final Container container;
    private final Item item;
    private final String filePath;
    private final long songId;

    public AudioSettings(String id, Container container) {
        this.id = id;
        this.container = container;
        this.item = null;
        this.filePath = null;
        this.songId = -1L;
    }

    public AudioSettings(String id, Item item, String filePath, long songId) {
        this.id = id;
        this.container = null;
        this.item = item;
        this.filePath = filePath;
        this.songId = songId;
    }

    public String getId() {
        return id;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSongId() {
        return songId;
    }

    public boolean isItem() {
        return item != null;
    }
}
