/*
 * ObjectBox entity holding one indexed track from a media server: device uuid, item ids, tags,
 * stream and art URLs, audio format and parent links. Two tracks count as the same when device
 * uuid and play URL match, and the list builder uses this to drop duplicates. A few values are
 * derived on read: date parts, a joined genre string, and the file name of the play URL.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort;
import com.zentalia.wiimu.common.utils.DateUtils;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import utils.AppUtils2;

/**
 * Stored by ObjectBox; the persisted columns are the fields below.
 */
@Entity
public class MusicTrackEntity {
    /**
     * Row id assigned by ObjectBox on insert; 0 marks a track not yet stored.
     */
    @Id
    long id;
    private String deviceUuid;
    private String itemId;
    private String title;
    private String artistId;
    private String artist;
    private String albumId;
    private String album;
    private Date createDate;
    private String icon;
    private String path;
    private String playUrl;
    private String playPath;
    private String albumArtUrl;
    private List<String> genreList;
    private int originalTrackNumber;
    private int bitLength;
    private int channels;
    private int bitDepth;
    private int sampleRate;
    private double duration;
    private String refId;
    private String parentId;
    private int parentType;

    /**
     * Converts each content item under the given parent item. distinct uses equals, so of several
     * items with the same device uuid and play URL only the first is kept. A null or empty input
     * list gives an empty list.
     */
    public static List<MusicTrackEntity> from(NasServer nasServer, ContentItem item, List<ContentItem> itemList) {
        if (AppUtils2.isEmpty(itemList)) {
            return Collections.emptyList();
        }
        return itemList.stream().map(contentItem -> MusicTrackEntity.from(nasServer, item, contentItem)).distinct().collect(Collectors.toList());
    }

    public String albumIdentity() {
        return AppUtils2.isEmpty(album) ? "" : album + "@@" + artist;
    }

    /**
     * Identity ignores the row id and every tag; only device uuid and play URL are compared.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MusicTrackEntity)) {
            return false;
        } else if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else {
            MusicTrackEntity otherItem = (MusicTrackEntity) other;
            return ObjectUtils.areEqual(deviceUuid, otherItem.getDeviceUuid()) && ObjectUtils.areEqual(playUrl, otherItem.getPlayUrl());
        }
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getBitLength() {
        return bitLength;
    }

    public int getChannels() {
        return channels;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * The day, month and year getters all derive their value from createDate through DateUtils.
     */
    public int getDay() {
        return DateUtils.dayOf(createDate);
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public double getDuration() {
        return duration;
    }

    public List<String> getGenreList() {
        return genreList;
    }

    /**
     * Genres are joined with single spaces.
     */
    public String getGenresString() {
        return StringUtils.join(genreList, " ");
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public int getMonth() {
        return DateUtils.monthOf(createDate);
    }

    public int getOriginalTrackNumber() {
        return originalTrackNumber;
    }

    public String getParentId() {
        return parentId;
    }

    public int getParentType() {
        return parentType;
    }

    public String getPath() {
        return path;
    }

    public String getPlayPath() {
        if (playPath == null && AppUtils2.isNotEmpty(playUrl)) {
            playPath = StringUtils.substringAfterLast(playUrl, "/");
        }
        return playPath;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * 可能等于parentId，也可能是一个指向实体对象的Uid
     *
     * @return
     */
    public String getRefId() {
        return refId;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return DateUtils.yearOf(createDate);
    }

    /**
     * Built from the same two fields as equals, so equal tracks hash alike.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashOf(deviceUuid, playUrl);
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.albumArtUrl = albumArtUrl;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setGenreList(List<String> genreList) {
        this.genreList = genreList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOriginalTrackNumber(int originalTrackNumber) {
        this.originalTrackNumber = originalTrackNumber;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Moves both the play URL and the album art URL to the new host and port; a null value leaves
     * the track unchanged. Because equality and hashing use the play URL, a track rewritten while
     * held in a hash set or map is no longer found under its old hash.
     */
    public MusicTrackEntity updateHostPort(HostPort newHostPort) {
        if (newHostPort == null) {
            return this;
        }
        setPlayUrl(newHostPort.replaceHostPort(getPlayUrl()));
        setAlbumArtUrl(newHostPort.replaceHostPort(getAlbumArtUrl()));
        return this;
    }

    //region 转换代码块


    public static MusicTrackEntity from(NasServer nasServer, ContentItem folderItem, ContentItem item) {
        // Builds the entity from the item and the folder it was found in; the field mapping is
        // done in MusicTrackConverter.
        return converter.MusicTrackConverter.toEntity(nasServer, folderItem, item);
    }
    //endregion
}
