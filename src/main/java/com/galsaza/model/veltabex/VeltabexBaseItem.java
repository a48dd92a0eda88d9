package com.galsaza.model.veltabex;

import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader;

import java.util.ArrayList;
import java.util.List;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;

/**
 * An item of the Veltabex catalogue (album, track, artist, playlist...), parsed from its API.
 * Converts to the release page's item and to a playable AlbumInfo.
 */
public class VeltabexBaseItem extends AlbumInfo {
    public static final int defaultIconID = R.drawable.global_images;
    public int realPosition = 0;

    public String getImageUrl() {
        return albumArtURI;
    }

    protected String artistName() {
        return artist;
    }

    /** item as the release (album detail) page's item. */
    public VeltabexNewReleasesItem coverReleaseItem(VeltabexBaseItem item) {
        VeltabexNewReleasesItem release = new VeltabexNewReleasesItem();
        if (item == null) return release;
        release.parse(item);
        release.name = item.name;
        release.artist_name = item.artistName();
        release.image_large = item.getImageUrl();
        release.albumArtURI = item.getImageUrl();
        return release;
    }

    /** item as a playable track. */
    public AlbumInfo convertAlbums(VeltabexBaseItem item) {
        AlbumInfo info = new AlbumInfo();
        if (item == null) return info;
        info.parse(item);
        info.artist = item.artistName();
        info.albumArtURI = item.getImageUrl();
        info.sourceType = "Veltabex";
        return info;
    }

    /** The catalogue lets the item be shown (tracks may not be). */
    public boolean displayable() {
        return true;
    }

    /** The catalogue streams the item (else it can only be bought). */
    public boolean streamable() {
        return true;
    }

    /** 1 playlist, 2 album, 3 artist, 5 track: how the play list opens the item. */
    protected int playItemType() {
        return 5;
    }

    /** item as a play list entry that keeps the item itself (see VeltabexPlayItem.convertToAlbum). */
    public VeltabexPlayItem covert2PlayItem() {
        VeltabexPlayItem playItem = new VeltabexPlayItem();
        playItem.setTrackId(id);
        playItem.setTrackName(title == null || title.isEmpty() ? name : title);
        playItem.setTrackImage(getImageUrl());
        playItem.setTrackArtist(artistName());
        playItem.setAlbumName(album);
        playItem.setAlbumId(AlbumId);
        playItem.setArtistId(ArtistId);
        playItem.setTrackDuration(duration);
        playItem.setItemType(playItemType());
        playItem.setStepType(playItemType() == 5 ? 1 : 2);
        playItem.setRealItemJson(JsonUtils.toJson(this));
        playItem.setItemRealName(getClass().getSimpleName());
        return playItem;
    }

    /** Items as a play list (without account): header titled title, type as playItemType. */
    public static LPPlayMusicList covert2PlayMusicList(List<? extends VeltabexBaseItem> items, int type, String searchUrl, String title) {
        VeltabexPlayHeader header = new VeltabexPlayHeader();
        header.setMediaSource("Veltabex");
        header.setHeadTitle(title);
        header.setHeadType(type);
        header.setSearchUrl(searchUrl);
        List<LPPlayItem> list = new ArrayList<>();
        for (VeltabexBaseItem item : items) {
            list.add(item.covert2PlayItem());
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setHeader(header);
        musicList.setList(list);
        return musicList;
    }
}
