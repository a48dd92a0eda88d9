package org.lanvalia.mediaserver.utils;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Reads the DIDL-Lite metadata of a media server's browse result: property values, album art,
 * play URL and the media kind of a container.
 */
public class DIDLContentScanner {

    /** DIDL-Lite property names (without namespace prefix) of the media info the app reads. */
    public enum ENUMNASMEDIAINFOTYPE {
        ALBULM("album"),
        ARTIST("artist"),
        ALBUMARTURI("albumArtURI");

        private final String value;

        ENUMNASMEDIAINFOTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A one-line description of a container, for the log. */
    public static String describeContainer(Container container) {
        if (container == null) {
            return "";
        }
        String clazz = container.getClazz() == null ? "" : container.getClazz().getValue();
        return container.getId() + " " + container.getTitle() + " " + clazz + " " + container.getChildCount();
    }

    /** The album art URI of an object, or "". */
    public static String getAlbumArtUri(DIDLObject didlObject) {
        return getPropertyValue(didlObject, ENUMNASMEDIAINFOTYPE.ALBUMARTURI);
    }

    /** The first value of the given property (name compared ignoring case), or "". */
    public static String getPropertyValue(DIDLObject didlObject, ENUMNASMEDIAINFOTYPE type) {
        if (didlObject == null || type == null || didlObject.getProperties() == null) {
            return "";
        }
        for (DIDLObject.Property property : didlObject.getProperties()) {
            if (type.getValue().equalsIgnoreCase(property.getDescriptorName()) && property.getValue() != null) {
                return property.getValue().toString();
            }
        }
        return "";
    }

    public static String getMediaInfo(DIDLObject didlObject, ENUMNASMEDIAINFOTYPE type) {
        return getPropertyValue(didlObject, type);
    }

    /** The album art of a track. */
    public static String getTrackAlbumArtUri(Item item) {
        return getAlbumArtUri(item);
    }

    /** Music container (audio class, or a folder titled music/audio). */
    public static boolean isMusicContainer(Container container) {
        return isKind(container, "audio", "music");
    }

    /** Video container. */
    public static boolean isVideoContainer(Container container) {
        return isKind(container, "video", "movie");
    }

    /** Image container. */
    public static boolean isImageContainer(Container container) {
        return isKind(container, "image", "photo", "picture");
    }

    /** The URL of the first resource of a track, or "". */
    public static String getPlayUrl(Item item) {
        List<Res> resources = item == null ? null : item.getResources();
        if (resources == null || resources.isEmpty() || resources.get(0).getValue() == null) {
            return "";
        }
        return resources.get(0).getValue();
    }

    private static boolean isKind(Container container, String... words) {
        if (container == null) {
            return false;
        }
        String clazz = container.getClazz() == null || container.getClazz().getValue() == null
                ? "" : container.getClazz().getValue().toLowerCase();
        String title = container.getTitle() == null ? "" : container.getTitle().toLowerCase();
        for (String word : words) {
            if (clazz.contains(word) || title.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
