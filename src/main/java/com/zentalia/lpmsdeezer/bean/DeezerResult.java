package com.zentalia.lpmsdeezer.bean;

import com.google.gson.annotations.SerializedName;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsdeezer.LPMSDeezerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the Deezer service as JSON. A page describes the entry it is about (id, type, title,
 * picture, the address of its own page in url, the actions on it) and lists its entries (items,
 * each shaped like a page) with the address of the next page. It may also carry the search form,
 * the login buttons (oauth), a message for the user, the changed entry after an action (context),
 * a track's artist and album, and the choices of a list (options) or of an entry's order (sorts).
 */
public class DeezerResult {
    public String id;
    public String type;
    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String picture;
    public DeezerResult artist;
    public DeezerResult album;
    public String creator;
    public long duration;
    public long followers;
    public int size;
    public List<String> contains;
    public boolean readable = true;
    public boolean status;
    public boolean tabs;
    public String next;
    public List<DeezerResult> items;
    public List<DeezerResult> options;
    public List<DeezerResult> sorts;
    public Actions actions;
    public DeezerResult message;
    public DeezerResult context;
    public DeezerSearch search;
    public OAuth oauth;

    public static class Actions {
        public DeezerResult collection;
        @SerializedName("playlist_insert")
        public DeezerResult playlistInsert;
        @SerializedName("playlist_delete")
        public DeezerResult playlistDelete;
        @SerializedName("playlist_remove")
        public DeezerResult playlistRemove;
    }

    public static class OAuth {
        public List<DeezerResult> buttons;
    }

    /** The entry type as the app numbers it: play list 1, album 2, artist 3, mix/flow 4, track 5, podcast 6, episode 8. */
    private static int itemType(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "playlist":
                return 1;
            case "album":
                return 2;
            case "artist":
                return 3;
            case "mix":
            case "flow":
                return 4;
            case "track":
                return 5;
            case "podcast":
                return 6;
            case "episode":
                return 8;
            default:
                return 0;
        }
    }

    /**
     * The entry as a DeezerPlayItem at the given 1-based position (0 for a page's own entry) of the
     * page at url; an entry without a picture takes this page's. Null for a null entry.
     */
    public DeezerPlayItem getDeezerPlayItem(int position, String url, DeezerResult entry) {
        if (entry == null) {
            return null;
        }
        DeezerPlayItem item = new DeezerPlayItem();
        item.setTrackId(entry.id);
        item.setTrackName(entry.title);
        item.setTrackArtist(entry.subtitle);
        if (entry.artist != null) {
            item.setArtistId(entry.artist.id);
            item.setArtist(getDeezerPlayItem(0, url, entry.artist));
        }
        if (entry.album != null) {
            item.setAlbumId(entry.album.id);
            item.setAlbumName(entry.album.title);
            item.setAlbum(getDeezerPlayItem(0, url, entry.album));
        }
        item.setTrackUrl(entry.url);
        item.setTrackImage(entry.picture != null ? entry.picture : picture);
        item.setTrackDuration(entry.duration);
        item.setItemType(itemType(entry.type));
        item.setGenre("genre".equals(entry.type));
        item.setFlow("flow".equals(entry.type));
        item.setCreatePlaylist("playlist_create".equals(entry.type));
        item.setSearchUrl(url);
        item.setPosition(position);
        item.setDescription(entry.description);
        item.setCreator(entry.creator);
        item.setFollowers(entry.followers);
        item.setSize(entry.size);
        item.setContains(entry.contains);
        item.setCanPly(entry.readable);
        item.setStatus(entry.status);
        item.setShowRadioGroup(entry.tabs);
        item.setSortList(toItems(entry.sorts, url));
        if (entry.actions != null) {
            item.setCollection(getDeezerPlayItem(0, url, entry.actions.collection));
            item.setPlaylistInsert(getDeezerPlayItem(0, url, entry.actions.playlistInsert));
            item.setPlaylistDelete(getDeezerPlayItem(0, url, entry.actions.playlistDelete));
            item.setPlaylistRemove(getDeezerPlayItem(0, url, entry.actions.playlistRemove));
        }
        return item;
    }

    private List<DeezerPlayItem> toItems(List<DeezerResult> entries, String url) {
        if (entries == null) {
            return null;
        }
        List<DeezerPlayItem> list = new ArrayList<>();
        for (DeezerResult entry : entries) {
            DeezerPlayItem item = getDeezerPlayItem(list.size() + 1, url, entry);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The entries of this page, read from url and opened from fatherItem, as a play list whose
     * header carries the title, the next page and the options. Null when the page lists nothing.
     */
    public LPPlayMusicList getLPPlayMusicList(DeezerPlayItem fatherItem, String url) {
        if (items == null) {
            return null;
        }
        DeezerPlayHeader header = new DeezerPlayHeader();
        header.setHeadId(id != null || fatherItem == null ? id : fatherItem.getTrackId());
        header.setHeadTitle(title != null || fatherItem == null ? title : fatherItem.getTrackName());
        header.setHeadType(fatherItem != null ? fatherItem.getItemType() : itemType(type));
        header.setImageUrl(picture);
        header.setMediaSource("Deezer2");
        header.setSearchUrl(url);
        header.setFatherItem(fatherItem);
        header.setNext(next);
        header.setOptions(toItems(options, url));
        List<LPPlayItem> list = new ArrayList<>();
        for (DeezerPlayItem item : toItems(items, url)) {
            item.setFatherItem(fatherItem);
            list.add(item);
        }
        LPPlayMusicList result = new LPPlayMusicList();
        result.setHeader(header);
        result.setList(list);
        result.setAccount(LPMSDeezerManager.INSTANCE.getAccount());
        return result;
    }

    /** The play lists a track can be added to (and the entry that makes a new one), read from url. */
    public LPPlayMusicList getAddToPlaylistData(String url) {
        LPPlayMusicList result = getLPPlayMusicList(null, url);
        if (result != null) {
            ((DeezerPlayHeader) result.getHeader()).setAddToPlaylist(true);
        }
        return result;
    }
}
