/*
 * Extends LPPlayItem with NAS track details (duration, track number, year, device UUID, genre,
 * path, source type) and builds itself from three sources. Indexed MusicTrackEntity rows go
 * through EntityPlayItemConverter and always become type 5 with step type 1. Browsed DIDL
 * ContentItems go through ContentPlayItemConverter, which takes the type from NasSourceUtil and
 * uses step type 1 only when that type is 5. AlbumInfo is mapped inline as a type-5 item. The
 * source type reads as "UPnPServer" whenever it is unset.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.AlbumInfo;
import pinyin.PinyinUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import utils.AppUtils2;

public class NasPlayItem extends LPPlayItem {

    private double mDuration;
    private int mTrackNumber;
    private int mYear;
    private String mDeviceUuid;
    private String mGenre;
    private String mPath;

    private String sourceType;

    /**
     * distinct() relies on MusicTrackEntity.equals to drop duplicates before conversion, keeping
     * first-seen order. Null or empty input gives an empty list.
     */
    public static List<NasPlayItem> from(Collection<MusicTrackEntity> tracks) {
        if (AppUtils2.isEmpty(tracks)) return Collections.emptyList();

        return tracks.stream().distinct().map(NasPlayItem::from).collect(Collectors.toList());
    }

    /** The year of a date; 0 for no date. */
    private static int yearOf(java.util.Date date) {
        if (date == null) return 0;
        // Uses the default Calendar, so the year follows the device's time zone and locale; a date
        // near New Year can fall in either year.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(java.util.Calendar.YEAR);
    }

    /**
     * Same test as the instance isSong, for a raw type value.
     */
    public static boolean isSong(int type) {
        return type == 5;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public double getDuration() {
        return mDuration;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getPath() {
        return mPath;
    }

    public String getSourceType() {
        // Only null is defaulted. An empty string is kept, unlike ContainerItem.getSourceType.
        if (sourceType == null) sourceType = "UPnPServer";
        return sourceType;
    }

    public String getTrackName2Pinyin() {
        // A null or empty name becomes "" before the pinyin conversion.
        return PinyinUtils.toPinyin(StringUtils.defaultIfEmpty(getTrackName(), ""));
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public int getYear() {
        return mYear;
    }

    public void setDeviceUuid(String deviceUuid) {
        mDeviceUuid = deviceUuid;
    }

    public void setDuration(double duration) {
        mDuration = duration;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTrackNumber(int trackNumber) {
        mTrackNumber = trackNumber;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public boolean isSong() {
        return getItemType() == 5;
    }

    public static NasPlayItem from(ContentItem b) {
        return new ContentPlayItemConverter(b).toPlayItem();
    }

    public static NasPlayItem from(MusicTrackEntity track) {
        return new EntityPlayItemConverter(track).toPlayItem();
    }

    public static List<NasPlayItem> from(List<ContentItem> albumTracks) {
        return AppUtils2.isEmpty(albumTracks) ? Collections.emptyList() : albumTracks.stream().map(NasPlayItem::from).collect(Collectors.toList());
    }

    public static NasPlayItem from(AlbumInfo album) {
        NasPlayItem item = new NasPlayItem();
        item.setTrackName(album.title);
        item.setTrackArtist(album.artist);
        item.setTrackUrl(album.playUri);
        item.setAlbumName(album.album);
        item.setTrackImage(album.albumArtURI);
        item.setAlbumName(album.album);
        // The track number comes from AlbumInfo.trackValue().
        item.setTrackNumber(album.trackValue());
        item.setItemType(5);
        item.setSourceType(album.sourceType);
        return item;
    }

    static class EntityPlayItemConverter {

        private final MusicTrackEntity entity;

        public EntityPlayItemConverter(MusicTrackEntity entity) {
            this.entity = entity;
        }

        public NasPlayItem toPlayItem() {
            NasPlayItem item = new NasPlayItem();
            // Every entity becomes a song-type item with step type 1, whatever it holds.
            item.setTrackId(entity.getItemId());
            item.setTrackName(entity.getTitle());
            item.setItemType(5);
            item.setStepType(1);
            item.setTrackImage(entity.getAlbumArtUrl());
            item.setTrackArtist(entity.getArtist());
            item.setAlbumName(entity.getAlbum());
            item.setTrackUrl(entity.getPlayUrl());
            item.setTrackNumber(entity.getOriginalTrackNumber());
            item.setGenre(entity.getGenresString());
            item.setYear(entity.getYear());
            // The int cast truncates the duration before it is stored as a double, e.g. 215.7 is
            // stored as 215.0.
            item.setDuration((int) entity.getDuration());
            item.setDeviceUuid(entity.getDeviceUuid());
            item.setSourceType("UPnPServer");
            return item;
        }

    }

    static class ContentPlayItemConverter {

        private final ContentItem content;
        private final int itemType;

        public ContentPlayItemConverter(ContentItem b) {
            this.content = b;
            // The type is computed once here and shared by the step type and the item type.
            this.itemType = NasSourceUtil.getItemType(b);
        }

        private int resolveStepType() {
            // Type 5 gives step 1; any other type gives step 2.
            return itemType == 5 ? 1 : 2;
        }

        private String resolveTrackName() {
            // Content flagged as a song reads its title from the container, otherwise from the
            // item; either path gives "" when that part is null.
            return content.isSong() ? getTrackTitle() : getFallbackTitle();
        }

        private String getTrackTitle() {
            return content.getContainer() == null ? "" : content.getContainer().getTitle();
        }

        private String getFallbackTitle() {
            return content.getItem() == null ? "" : content.getItem().getTitle();
        }

        private String getTrackUrl() {
            // Song-flagged content, or content with no item, gets an empty URL. Otherwise the
            // scanner extracts it from the item.
            boolean condition = content.isSong() || content.getItem() == null;
            return condition ? "" : DIDLContentScanner.getPlayUrl(content.getItem());
        }

        public NasPlayItem toPlayItem() {
            // Null content yields null rather than an empty item.
            if (content == null) return null;

            NasPlayItem i = new NasPlayItem();
            i.setTrackId(content.getId());
            i.setTrackName(resolveTrackName());
            i.setItemType(itemType);
            i.setStepType(resolveStepType());
            i.setTrackImage(content.getAlbumArtUri());

            i.setTrackArtist(buildArtist());
            // The album is read from raw metadata through the scanner, while buildArtist reads it
            // through DidlUtils.
            i.setAlbumName(DIDLContentScanner.getMediaInfo(content.getMetadata(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM));
            i.setTrackUrl(getTrackUrl());
            i.setTrackNumber(readTrackNumber());
            i.setGenre(DidlUtils.getGenre(content));
            // A missing date gives year 0.
            i.setYear(yearOf(DidlUtils.getDate(content)));
            i.setDuration(DidlUtils.getDuration(content));
            i.setSourceType("UPnPServer");
            return i;
        }

        public String buildArtist() {
            String artist = content.getArtist();
            String album = DidlUtils.getAlbum(content);

            final String prefix = "-";
            // Returns "" only when both parts are empty. Otherwise they are joined with "-" and an
            // empty side is left blank: artist "A" with no album gives "A-".
            if (AppUtils2.isEmpty(artist) && AppUtils2.isEmpty(album)) return "";
            return StringUtils.defaultIfEmpty(artist, "") + prefix + StringUtils.defaultIfEmpty(album, "");
        }

        public int readTrackNumber() {
            // Only MusicTrack items carry an original track number; every other item gets 0.
            return content.getItem() instanceof MusicTrack ?
                    ((MusicTrack) content.getItem()).getOriginalTrackNumber().intValue() : 0;
        }

    }

}
