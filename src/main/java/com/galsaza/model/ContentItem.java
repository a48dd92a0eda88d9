package com.galsaza.model;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One entry of a media server's ContentDirectory browse: a container (folder, album, playlist) or
 * an item (a track), with the service it came from. The browse pages mark the entry that leads
 * back to its folder (parentObject) and the track the user picked (select). Video and image items
 * are excluded from what is played.
 */
public class ContentItem {
    private final DIDLObject didlObject;
    private final Service service;
    private final boolean container;
    private DIDLObject parentObject;
    private boolean selected;

    public ContentItem(DIDLObject didlObject, Service service, Boolean container) {
        this.didlObject = didlObject;
        this.service = service;
        this.container = container != null && container;
    }

    public DIDLObject getDidlObject() {
        return didlObject;
    }

    public DIDLObject getRawObject() {
        return didlObject;
    }

    public Container getContainer() {
        return didlObject instanceof Container ? (Container) didlObject : null;
    }

    public Container getContainerObject() {
        return getContainer();
    }

    public Item getItem() {
        return didlObject instanceof Item ? (Item) didlObject : null;
    }

    public Service getService() {
        return service;
    }

    public boolean isContainer() {
        return container;
    }

    public boolean isFolder() {
        return container;
    }

    public String getId() {
        return didlObject == null ? null : didlObject.getId();
    }

    public String getObjectId() {
        return getId();
    }

    public String getTitle() {
        return didlObject == null ? null : didlObject.getTitle();
    }

    /** Entries that hold others (the browse pages treat them apart from playable tracks). */
    public boolean isSong() {
        return container;
    }

    /** The DIDL metadata of the entry. */
    public DIDLObject getMetadata() {
        return didlObject;
    }

    /** The upnp:albumArtURI of the entry, or "". */
    public String getAlbumArtUri() {
        return property("albumArtURI");
    }

    /** The upnp:artist of the entry, else its dc:creator, or "". */
    public String getArtist() {
        String artist = property("artist");
        if (artist.isEmpty() && didlObject != null && didlObject.getCreator() != null) {
            artist = didlObject.getCreator();
        }
        return artist;
    }

    private String property(String name) {
        if (didlObject == null || didlObject.getProperties() == null) {
            return "";
        }
        for (DIDLObject.Property property : didlObject.getProperties()) {
            if (name.equals(property.getDescriptorName()) && property.getValue() != null) {
                return property.getValue().toString();
            }
        }
        return "";
    }

    public DIDLObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(DIDLObject parentObject) {
        this.parentObject = parentObject;
    }

    /** Marks this entry as the one the user picked to play. */
    public void select() {
        selected = true;
    }

    /** Items that are video or images (by their DIDL class) are left out of play lists. */
    public boolean isExcluded() {
        if (container || didlObject == null || didlObject.getClazz() == null) {
            return false;
        }
        String clazz = didlObject.getClazz().getValue();
        clazz = clazz == null ? "" : clazz.toLowerCase();
        return clazz.startsWith("object.item.videoitem") || clazz.startsWith("object.item.imageitem");
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
