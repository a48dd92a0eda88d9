package com.galsaza.model;

import java.io.Serializable;

public class ContentItem implements Serializable {
    public boolean container = false;
    public String containerObject = "";
    public DIDLObject didlObject = null;
    public String rawObject = "";
    public boolean folder = false;
    public String item = "";
    public boolean excluded = false;
    public DIDLObject parentObject = null;
    public Service service = null;
    public boolean song = false;
    public String id = "";
    public String albumArtUri = "";
    public String metadata = "";
    public String artist = "";
    public String objectId = "";
    public String title = "";

    public boolean isContainer() {
        return container;
    }

    public String getContainerObject() {
        return containerObject;
    }

    public DIDLObject getDidlObject() {
        return didlObject;
    }

    public String getRawObject() {
        return rawObject;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getItem() {
        return item;
    }

    public boolean getContainer() {
        return container;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public DIDLObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(DIDLObject parentObject) {
        this.parentObject = parentObject;
    }

    public Service getService() {
        return service;
    }

    public boolean isSong() {
        return song;
    }

    public String getId() {
        return id;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getArtist() {
        return artist;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }
}
