/*
 * Turns one page of a TIDAL answer into the player's list model. getLPPlayMusicList builds a
 * TidalPlayHeader from the page's paging fields and the parent entry. It then walks the items: it
 * skips nulls, unwraps "item" and "playlist" wrappers, drops unstreamable tracks in offline-only
 * mode, and asks each remaining ItemsBean for its TidalPlayItem. ItemsBean.getTidalPlayItem picks
 * the kind by checks in a fixed order: track or video, play list, mix, album, artist, and
 * otherwise category. It builds paths relative to the API base, plus nested artist and album
 * entries used to reach those pages.
 */
package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.LPMSTidalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the TIDAL API (limit, offset, totalNumberOfItems, items), or a top hit of a search,
 * which carries its entry in "value". getLPPlayMusicList turns it into the player's list model.
 */
public class TidalPlayList {
    private int limit;
    private int offset;
    private int totalNumberOfItems;
    private String type;
    private List<ItemsBean> items;
    private ItemsBean value;

    public List<ItemsBean> getItems() {
        return items;
    }

    public ItemsBean getValue() {
        return value;
    }

    public LPPlayMusicList getLPPlayMusicList(TidalPlayItem fatherItem, String layoutType, String url) {
        // A shorthand that takes the header title from the parent's name and the path from the
        // parent's path. With no parent, both are empty strings.
        return getLPPlayMusicList(fatherItem, layoutType, null != fatherItem ? fatherItem.getTrackName() : "",
                null != fatherItem ? fatherItem.getPath() : "", url);
    }

    /**
     * The page as a list under a header titled title. Wrapped entries (favourites, the user's play
     * lists) are unwrapped; tracks that cannot be streamed are left out in offline-only mode.
     */
    public LPPlayMusicList getLPPlayMusicList(TidalPlayItem fatherItem, String layoutType, String title, String path, String url) {
        LPPlayMusicList musicList = new LPPlayMusicList();
        TidalPlayHeader header = new TidalPlayHeader();
        header.setMediaSource("Tidal");
        header.setMediaType("SONGLIST-NETWORK");
        header.setHeadTitle(title);
        header.setSearchUrl(url);
        header.setLayoutType(layoutType);
        header.setPath(path);
        header.setPerPage(limit);
        // The total is stored as text.
        header.setTotalTracks(String.valueOf(totalNumberOfItems));
        // The next offset counts every item on the page, including nulls and entries dropped
        // below, so the next request starts after all of them. For example, offset 50 with 20
        // items gives 70.
        header.setNextPageOffset(offset + (null != items ? items.size() : 0));
        if (null != fatherItem) {
            header.setHeadId(fatherItem.getTrackId());
            header.setHeadType(fatherItem.getItemType());
            header.setFatherPlayItem(fatherItem);
        }
        musicList.setHeader(header);
        musicList.setAccount(LPMSTidalManager.getInstance().getAccount());
        List<LPPlayItem> playItems = new ArrayList<>();
        if (null != items) {
            // pos counts only the entries kept, while i counts every entry. For example, on a page
            // at offset 10 where the second item is dropped, the third gets position 11 and
            // realPos 12.
            int pos = 0;
            for (int i = 0; i < items.size(); i++) {
                ItemsBean itemsBean = items.get(i);
                if (null == itemsBean) {
                    continue;
                }
                if (null != itemsBean.getItem()) {
                    // Here it is the wrapper's type that says "video". The inner entry's type is
                    // overwritten with "Music Video", so isVideo is true on the unwrapped entry
                    // whatever its own type was. This changes the parsed entry in place.
                    if ("video".equals(itemsBean.getType())) {
                        itemsBean.getItem().setType("Music Video");
                    }
                    itemsBean = itemsBean.getItem();
                } else if (null != itemsBean.getPlaylist()) {
                    itemsBean = itemsBean.getPlaylist();
                }
                // This check runs after unwrapping, so favourite tracks are filtered too. Entries
                // that are not tracks are never dropped here.
                if (itemsBean.isTrackItem() && !itemsBean.isAllowStreaming() && LPMSTidalManager.getInstance().isOfflineOnly()) {
                    continue;
                }
                TidalPlayItem playItem = itemsBean.getTidalPlayItem(offset + pos, url);
                playItem.setRealPos(offset + i);
                playItems.add(playItem);
                pos++;
            }
        }
        musicList.setList(playItems);
        return musicList;
    }

    /**
     * One entry of a page: a track, video, album, artist, play list, mix or category, or a wrapper
     * ("item" of a favourite, "playlist" of the user's play lists) around one.
     */
    public static class ItemsBean {
        private String id;
        private String uuid;
        private String title;
        private String name;
        private String version;
        private String path;
        private String type;
        private String mixType;
        private String description;
        private long duration;
        private int numberOfTracks;
        private String releaseDate;
        private boolean explicit;
        private boolean allowStreaming;
        private List<String> audioModes;
        // The radios (mixes) made from this track or artist, by kind, e.g. TRACK_MIX.
        private java.util.Map<String, String> mixes;
        private String cover;
        private String squareImage;
        private String image;
        private String picture;
        private String imageId;
        private boolean hasPlaylists;
        private boolean hasArtists;
        private boolean hasAlbums;
        private boolean hasTracks;
        private ItemsBean album;
        private ItemsBean artist;
        private List<ItemsBean> artists;
        private ItemsBean creator;
        private ItemsBean item;
        private ItemsBean playlist;

        public ItemsBean getItem() {
            return item;
        }

        public ItemsBean getPlaylist() {
            return playlist;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public boolean isAllowStreaming() {
            return allowStreaming;
        }

        public boolean isHasPlaylists() {
            return hasPlaylists;
        }

        public boolean isHasArtists() {
            return hasArtists;
        }

        public boolean isHasAlbums() {
            return hasAlbums;
        }

        public boolean isHasTracks() {
            return hasTracks;
        }

        public boolean isVideo() {
            // Both "VIDEO" in any case and the "Music Video" set while unwrapping count as video.
            return "Music Video".equals(type) || "VIDEO".equalsIgnoreCase(type);
        }

        /** A track or a video: something that plays by itself. */
        public boolean isTrackItem() {
            // Any entry with an album counts as a track. Because getTidalPlayItem tests this
            // first, it wins over the play list, mix, album and artist checks.
            return isVideo() || null != album;
        }

        private boolean isPlaylistItem() {
            // A non-empty uuid marks a play list. A track that has a uuid still stays a track,
            // because isTrackItem is tested first.
            return !TextUtils.isEmpty(uuid);
        }

        private boolean isMixItem() {
            return !TextUtils.isEmpty(mixType);
        }

        private boolean isAlbumItem() {
            // An entry with a cover that is neither a track nor carries a uuid is taken as an
            // album.
            return !isTrackItem() && !isPlaylistItem() && !TextUtils.isEmpty(cover);
        }

        private boolean isArtistItem() {
            // An entry with a path or a title is never taken as an artist, even when it has a
            // name.
            return !isTrackItem() && !TextUtils.isEmpty(name) && TextUtils.isEmpty(path) && TextUtils.isEmpty(title);
        }

        private static String imageUrl(String imageId, String size) {
            if (TextUtils.isEmpty(imageId)) {
                return "";
            }
            // Dashes in the image id become path separators. For example, id "ab-cd" with size
            // "320x320" gives .../images/ab/cd/320x320.jpg. An empty id gives "" instead of a
            // broken URL.
            return "https://resources.tidal.com/images/" + imageId.replace("-", "/") + "/" + size + ".jpg";
        }

        /** The entry at position of the page at url. */
        public TidalPlayItem getTidalPlayItem(int position, String url) {
            TidalPlayItem playItem = new TidalPlayItem();
            playItem.setPosition(position);
            playItem.setTrackUrl(url);
            // The title wins when both title and name are set. An artist, which has no title,
            // falls back to its name.
            playItem.setTrackName(TextUtils.isEmpty(title) ? name : title);
            playItem.setTrackDuration(duration);
            playItem.setExplicit(explicit);
            playItem.setAllowStreaming(allowStreaming);
            playItem.setNumberOfTracks(numberOfTracks);
            // Marks the entry as Dolby Atmos only when audioModes lists DOLBY_ATMOS.
            playItem.setShowATOMS(null != audioModes && audioModes.contains("DOLBY_ATMOS"));
            playItem.setHasMixes(null != mixes && !mixes.isEmpty());
            // Only the first four characters are kept as the year. A value shorter than four
            // leaves releaseYear unset.
            if (!TextUtils.isEmpty(releaseDate) && releaseDate.length() >= 4) {
                playItem.setReleaseYear(releaseDate.substring(0, 4));
            }
            // A single artist field wins over the artists list. From the list, only the first
            // artist is used.
            ItemsBean mainArtist = null != artist ? artist : (null != artists && !artists.isEmpty() ? artists.get(0) : null);
            if (null != mainArtist) {
                playItem.setTrackArtist(mainArtist.name);
                playItem.setArtistId(mainArtist.id);
                // A separate kind-3 entry with path artists/{id}, so the artist page can be opened
                // from this entry.
                TidalPlayItem artistItem = new TidalPlayItem();
                artistItem.setTrackId(mainArtist.id);
                artistItem.setTrackName(mainArtist.name);
                artistItem.setItemType(3);
                artistItem.setPath("artists/" + mainArtist.id);
                artistItem.setTrackImage(imageUrl(mainArtist.picture, "320x320"));
                playItem.setArtistItem(artistItem);
            }
            if (isTrackItem()) {
                playItem.setTrackId(id);
                playItem.setItemType(5);
                playItem.setVideo(isVideo());
                if (null != album) {
                    playItem.setAlbumId(album.id);
                    playItem.setAlbumName(album.title);
                    playItem.setTrackImage(imageUrl(album.cover, "320x320"));
                    // The album entry reuses the track's cover, artist id and artist entry, and
                    // opens albums/{id}/tracks.
                    TidalPlayItem albumItem = new TidalPlayItem();
                    albumItem.setTrackId(album.id);
                    albumItem.setTrackName(album.title);
                    albumItem.setItemType(2);
                    albumItem.setPath("albums/" + album.id + "/tracks");
                    albumItem.setTrackImage(playItem.getTrackImage());
                    albumItem.setArtistId(playItem.getArtistId());
                    albumItem.setArtistItem(playItem.getArtistItem());
                    playItem.setAlbumsItem(albumItem);
                } else {
                    // A video has no album, so its picture comes from imageId in the wide 320x214
                    // size.
                    playItem.setTrackImage(imageUrl(imageId, "320x214"));
                }
                playItem.setPath(isVideo() ? "videos/" + id : "tracks/" + id);
            } else if (isPlaylistItem()) {
                playItem.setTrackId(uuid);
                playItem.setItemType(1);
                // Only type USER, in any case, marks a play list as the user's own.
                playItem.setUserPlaylist("USER".equalsIgnoreCase(type));
                // The square image is preferred, and the plain image is used when it is empty.
                playItem.setTrackImage(imageUrl(TextUtils.isEmpty(squareImage) ? image : squareImage, "320x320"));
                playItem.setTrackArtist(null != creator ? creator.name : "");
                playItem.setPath("playlists/" + uuid + "/items");
                playItem.setLayoutType("intact");
            } else if (isMixItem()) {
                playItem.setTrackId(id);
                playItem.setItemType(1);
                playItem.setMix(true);
                playItem.setPath("mixes/" + id + "/items");
                playItem.setLayoutType("intact");
            } else if (isAlbumItem()) {
                playItem.setTrackId(id);
                playItem.setItemType(2);
                playItem.setAlbumId(id);
                playItem.setAlbumName(title);
                playItem.setTrackImage(imageUrl(cover, "320x320"));
                playItem.setPath("albums/" + id + "/tracks");
                playItem.setLayoutType("intact");
            } else if (isArtistItem()) {
                playItem.setTrackId(id);
                playItem.setItemType(3);
                playItem.setArtistId(id);
                playItem.setTrackImage(imageUrl(picture, "320x320"));
                playItem.setPath("artists/" + id);
            } else {
                // A category (genre, mood, ...): its path is relative to the list it is in.
                playItem.setTrackId(TextUtils.isEmpty(id) ? path : id);
                playItem.setItemType(0);
                playItem.setPath(path);
                playItem.setTrackImage(imageUrl(image, "460x306"));
                // These flags pass on which kinds of list the category offers.
                playItem.setHasPlaylists(hasPlaylists);
                playItem.setHasArtists(hasArtists);
                playItem.setHasAlbums(hasAlbums);
                playItem.setHasTracks(hasTracks);
            }
            return playItem;
        }
    }
}
