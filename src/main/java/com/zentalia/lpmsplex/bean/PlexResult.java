package com.zentalia.lpmsplex.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of plex.tv or of a Plex server. The same shape serves the whole answer (its
 * "MediaContainer"), the container (its "Metadata", "Hub" and "Directory" entries) and each entry
 * (a track, album, artist, play list or folder), and the sign-in pin (id, code).
 */
public class PlexResult {
    @SerializedName("MediaContainer")
    private PlexResult mediaContainer;
    @SerializedName("Metadata")
    private List<PlexResult> metadata;
    @SerializedName("Hub")
    private List<PlexResult> hub;
    @SerializedName("Directory")
    private List<PlexResult> directory;
    @SerializedName("Media")
    private List<MediaBean> media;
    private String identifier;
    private String machineIdentifier;
    private String key;
    private String title;
    private String type;
    private String subtype;
    private String thumb;
    private String composite;
    private long duration;
    private String parentTitle;
    private String parentKey;
    private String grandparentTitle;
    private String grandparentKey;
    private String grandparentThumb;
    private String id;
    private String code;
    private String name;
    private String clientIdentifier;
    private String provides;
    private List<ConnectionBean> connections;

    public PlexResult getMediaContainer() {
        return mediaContainer;
    }

    public List<PlexResult> getMetadata() {
        return metadata;
    }

    public List<PlexResult> getHub() {
        return hub;
    }

    public List<PlexResult> getDirectory() {
        return directory;
    }

    public List<MediaBean> getMedia() {
        return media;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getThumb() {
        return thumb;
    }

    public String getComposite() {
        return composite;
    }

    public long getDuration() {
        return duration;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getGrandparentTitle() {
        return grandparentTitle;
    }

    public String getGrandparentKey() {
        return grandparentKey;
    }

    public String getGrandparentThumb() {
        return grandparentThumb;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * A plex.tv resource that provides a server: one item per address it can be reached at, named
     * after the server and carrying its client identifier. Other resources (players) give none.
     */
    public List<PlexPlayItem> getResources() {
        List<PlexPlayItem> items = new ArrayList<>();
        if (provides == null || !provides.contains("server") || connections == null) {
            return items;
        }
        for (ConnectionBean connection : connections) {
            PlexPlayItem item = new PlexPlayItem();
            item.setTrackName(name);
            item.setAddress(connection.address);
            item.setClientIdentifier(clientIdentifier);
            items.add(item);
        }
        return items;
    }

    public static class ConnectionBean {
        private String address;
    }

    /** One version of a track; its parts are the files. */
    public static class MediaBean {
        @SerializedName("Part")
        private List<PartBean> part;

        public List<PartBean> getPart() {
            return part;
        }
    }

    public static class PartBean {
        private String key;

        public String getKey() {
            return key;
        }
    }
}
