/*
 * Static readers for the DIDL metadata a ContentItem carries: class names, ids, titles, dates,
 * durations, genres, artists, album art and search classes. The public methods mostly answer a
 * null item or a missing object with an empty string, an empty list, null or zero rather than
 * throwing. getMetaValue and getPropertyValues look properties up by descriptor name, returning
 * the first match or all matches.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils;

import com.zentalia.wiimu.common.utils.DateUtils;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import utils.AppUtils2;

public abstract class DidlUtils {

    private final static String PROPERTY_DATE = "date";
    private final static String PROPERTY_GENRE = "genre";

    /**
     * Search classes that make isFolder treat a container as a folder.
     */
    private final static List<String> containerClasses = Arrays.asList(
            "object.container.storageFolder",
            "object.container.playlistContainer"
    );

    private static boolean isNamed(String name, DIDLObject.Property property) {
        return property.getDescriptorName().equals(name);
    }

    private static boolean hasName(String name, DIDLObject.Property property) {
        return property.getDescriptorName().equals(name);
    }

    private static String getValueText(DIDLObject.Property property) {
        return property.getValue().toString();
    }

    /**
     * Only code 10 counts as an error; every other value returns true.
     */
    public static boolean isNotError(int errorCode) {
        return errorCode != 10;
    }

    /**
     * True for a storage folder class, or for a container whose search classes include a storage
     * folder or playlist container.
     */
    public static boolean isFolder(ContentItem item) {
        return AppUtils2.isEqual(getClassName(item), "object.container.storageFolder")
                || StringUtils.containsAny(getClasses(item), containerClasses);
    }

    public static String getAlbum(ContentItem item) {
        return getMediaInfo(item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
    }

    public static String getTitle(ContentItem item) {
        return item == null ? "" : item.getTitle();
    }

    public static String getId(ContentItem item) {
        return item == null ? "" : item.getId();
    }

    /** The id of the track a playlist entry refers to; an entry that refers to none gives its own id. */
    public static String getRefId(ContentItem item) {
        // A null item, or one without an item object, yields a null refId, so getId is used
        // instead.
        String refId = item == null || item.getItem() == null ? null : item.getItem().getRefID();
        return AppUtils2.isEmpty(refId) ? getId(item) : refId;
    }

    public static String getClassName(ContentItem item) {
        // Guards only a null item; the DIDL object and its class are read directly.
        return item == null ? "" : item.getDidlObject().getClazz().getValue();
    }

    public static Date getDate(ContentItem item) {
        String dateTime = getMetaValue(item, PROPERTY_DATE);
        // Reads the first date property and parses it as year-month-day; an empty value gives
        // null.
        return AppUtils2.isEmpty(dateTime) ? null : DateUtils.parseDate(dateTime, "yyyy-MM-dd");
    }

    /**
     * Reads the first resource's duration as colon-separated parts. The last part is seconds and
     * each earlier part is worth 60 times the next. Example: "1:02:03.5" gives 3.5 + 2*60 + 1*3600
     * = 3723.5. No resource or an empty duration gives 0.
     */
    public static double getDuration(ContentItem item) {
        Res res = getResource(item, 0);
        double total = 0;
        if (res != null && AppUtils2.isNotEmpty(res.getDuration())) {
            List<Double> units = Arrays
                    .stream(StringUtils.splitByChar(res.getDuration(), ':'))
                    .map(StringUtils::toDoubleSafe)
                    .collect(Collectors.toList());

            total = units.get(units.size() - 1);
            for (int i = units.size() - 2, k = 60; i >= 0; i--, k *= 60) {
                total += units.get(i) * k;
            }
        }
        return total;
    }

    public static String getMetaValue(ContentItem item, String name) {
        return item == null
                || item.getDidlObject() == null
                || AppUtils2.isEmpty(name)
                ? ""
                : findProperty(item.getDidlObject(), name);
    }

    private static String getMediaInfo(ContentItem item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE type) {
        return item == null ? "" : DIDLContentScanner.getPropertyValue(item.getDidlObject(), type);
    }

    /**
     * Returns the text of the first property whose descriptor name matches, or an empty string.
     */
    private static String findProperty(DIDLObject didlObject, String name) {
        String value = "";
        if (didlObject == null || AppUtils2.isEmpty(didlObject.getProperties()) || AppUtils2.isEmpty(name)) {
            return value;
        }

        Optional<DIDLObject.Property> resultOptional = didlObject.getProperties()
                .stream()
                .filter(p -> isNamed(name, p))
                .findFirst();

        DIDLObject.Property result = resultOptional.orElse(null);
        return result != null ? result.getValue().toString() : value;
    }

    public static List getPropertyValues(ContentItem item, String name) {
        return item == null
                || item.getDidlObject() == null
                || AppUtils2.isEmpty(name)
                ? Collections.emptyList()
                : getPropertyList(item.getDidlObject(), name);
    }
    
    /**
     * Collects the text of every matching property in the object's order, so a repeated name
     * yields several values.
     */
    private static List getPropertyList(DIDLObject didlObject, String name) {
        if (didlObject == null || AppUtils2.isEmpty(didlObject.getProperties()) || AppUtils2.isEmpty(name)) {
            return Collections.emptyList();
        }
        
        return didlObject.getProperties()
                .stream()
                .filter(p -> hasName(name, p))
                .map(DidlUtils::getValueText)
                .collect(Collectors.toList());
    }

    /**
     * First genre only; getGenres returns all of them.
     */
    public static String getGenre(ContentItem item) {
        return getMetaValue(item, PROPERTY_GENRE);
    }

    public static List getGenres(ContentItem item) {
        return getPropertyValues(item, PROPERTY_GENRE);
    }

    public static String getAlbumArt(ContentItem item) {
        String art = "";
        if (item == null) {
            return art;
        }

        // Containers, and items without an item object, get an empty string.
        return !item.isContainer() && item.getItem() != null
                ? DIDLContentScanner.getTrackAlbumArtUri(item.getItem())
                : art;
    }

    /**
     * Only MusicTrack objects give an artist; other objects, or a missing first artist, give an
     * empty string.
     */
    public static String getArtist(ContentItem item) {
        return item == null
                || !(item.getDidlObject() instanceof MusicTrack)
                ? ""
                : StringUtils.defaultIfEmpty(((MusicTrack) item.getDidlObject()).getFirstArtistName(), "");
    }

    private static Res getResource(ContentItem item, int index) {
        return (Res) ObjectUtils.getOrNull(
                getResources(item),
                index
        );
    }

    private static List getResources(ContentItem item) {
        return item == null ||  item.getDidlObject() == null
                ? null
                : item.getDidlObject().getResources();
    }

    /**
     * Distinct class names from the container's search classes, or an empty list when the item has
     * no container or lists none.
     */
    public static List getClasses(ContentItem item) {
        return item == null
                || item.getContainer() == null
                || AppUtils2.isEmpty(item.getContainer().getSearchClasses())
                ? Collections.EMPTY_LIST
                : (List) item.getContainer().getSearchClasses()
                .stream()
                .map(DIDLObject.Class::getValue)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Containers show the container title, other items the item title.
     */
    public static String getDisplayName(ContentItem item) {
        return item == null ? "" : item.isContainer()
                ? getContainerName(item)
                : getItemName(item);
    }

    private static String getContainerName(ContentItem item) {
        return item.getContainer() == null
                ? ""
                : item.getContainer().getTitle();
    }

    private static String getItemName(ContentItem item) {
        return item.getItem() == null
                ? ""
                : item.getItem().getTitle();
    }

    public static boolean isPlaylist(ContentItem item) {
        return AppUtils2.isEqual(getClassName(item), "object.container.playlistContainer");
    }

    /**
     * Compares NasSourceUtil's item type with 5; IndexWorker uses it in hasMoreItems.
     */
    public static boolean isTypeFive(ContentItem item) {
        return NasSourceUtil.getItemType(item) == 5;
    }
}
