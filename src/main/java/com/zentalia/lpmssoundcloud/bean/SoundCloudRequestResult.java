package com.zentalia.lpmssoundcloud.bean;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An answer of the SoundCloud API: a page ("collection", "next_href"), a play list with its
 * "tracks", or one resource (track, play list or user); a liked entry may wrap its resource in
 * "track" or "playlist".
 */
public class SoundCloudRequestResult {
    private List<SoundCloudRequestResult> collection;
    private String next_href;
    private List<SoundCloudRequestResult> tracks;
    private SoundCloudRequestResult track;
    private SoundCloudRequestResult playlist;
    private String kind;
    private String id;
    private String urn;
    private String uri;
    private String title;
    private String username;
    private String artwork_url;
    private String avatar_url;
    private long duration;
    private String playlist_type;
    private SoundCloudRequestResult user;
    // Sent with a signed-in request: whether the user liked this track.
    private boolean user_favorite;

    /**
     * The entries of this answer as one list under fatherItem; path is the address it was read
     * from.
     */
    public List<LPPlayMusicList> getLPPlayMusicList(SoundVelteFenItem fatherItem, String path) {
        List<SoundCloudRequestResult> entries = null != collection ? collection : tracks;
        if (null == entries) {
            return Collections.emptyList();
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        SoundCloudHeader header = new SoundCloudHeader();
        header.setMediaSource("SoundCloud");
        header.setMediaType("SONGLIST-NETWORK");
        header.setSearchUrl(path);
        header.setNext(next_href);
        if (null != fatherItem) {
            header.setHeadId(fatherItem.getTrackId());
            header.setHeadTitle(fatherItem.getTrackName());
            header.setHeadType(fatherItem.getItemType());
            header.setFatherItem(fatherItem);
        }
        musicList.setHeader(header);
        musicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());
        List<LPPlayItem> items = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            SoundCloudRequestResult entry = entries.get(i);
            if (null != entry) {
                items.add(getSoundVelteFenItem(i, path, entry));
            }
        }
        musicList.setList(items);
        List<LPPlayMusicList> lists = new ArrayList<>();
        lists.add(musicList);
        return lists;
    }

    /** The entry for resource (unwrapped when it is a liked track or play list) at index of path. */
    public SoundVelteFenItem getSoundVelteFenItem(int index, String path, SoundCloudRequestResult resource) {
        SoundCloudRequestResult entry = null != resource.track ? resource.track
                : null != resource.playlist ? resource.playlist : resource;
        SoundVelteFenItem item = new SoundVelteFenItem();
        item.setTrackId(entry.id);
        item.setUrn(entry.urn);
        item.setTrackName(TextUtils.isEmpty(entry.title) ? entry.username : entry.title);
        item.setTrackImage(TextUtils.isEmpty(entry.artwork_url) ? entry.avatar_url : entry.artwork_url);
        item.setTrackDuration(entry.duration);
        item.setPosition(index);
        item.setLiked(entry.user_favorite);
        if (null != entry.user) {
            item.setTrackArtist(entry.user.username);
            item.setArtistId(entry.user.id);
            if (TextUtils.isEmpty(item.getTrackImage())) {
                item.setTrackImage(entry.user.avatar_url);
            }
        }
        if ("track".equals(entry.kind)) {
            item.setItemType(5);
            item.setTrackUrl(entry.uri);
            item.setPath(path);
        } else if ("playlist".equals(entry.kind)) {
            item.setItemType("album".equals(entry.playlist_type) ? 2 : 1);
            item.setMyPlaylist(null != entry.user && TextUtils.equals(entry.user.id, LPMSSoundCloudManager.INSTANCE.getAccount().getUserId()));
            item.setPath(entry.uri);
        } else if ("user".equals(entry.kind)) {
            item.setItemType(3);
            item.setArtistId(entry.id);
            item.setTrackArtist(entry.username);
            item.setPath(entry.uri + "/tracks");
        }
        return item;
    }
}
