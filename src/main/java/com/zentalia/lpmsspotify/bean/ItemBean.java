/*
 * Gson maps Spotify Web API objects of every type into this one class, and createPlayItem turns
 * one into a SpotifyPlayItem for the app's lists. It copies the common fields and takes the first
 * image from images, then icons, then the album's images. It builds nested entries for the show,
 * album and first artist by calling itself on those objects. The type string picks itemType and
 * the subtitle. For a play list it also compares the owner id with the signed-in account's user id
 * read from SpotifyService.
 */
package com.zentalia.lpmsspotify.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import res.ids.SpotifyService;

/**
 * One object of the Spotify Web API (play list, album, artist, track, show, episode or category),
 * or a saved-item wrapper that holds one of them beside added_at.
 */
public class ItemBean {
    private String id;
    private String name;
    private String type;
    private String uri;
    private String href;
    private String description;
    private String publisher;
    private String added_at;
    private String release_date;
    private long duration_ms;
    /**
     * The JSON key is the Java keyword public, hence the rename. The field is a Boolean, so a
     * missing key stays null.
     */
    @SerializedName("public")
    private Boolean publicX;
    private List<ImageBean> images;
    private List<ImageBean> icons;
    private List<ItemBean> artists;
    private List<String> available_markets;
    /**
     * Nested objects of any kind are parsed into this same class, which lets createPlayItem
     * recurse into them.
     */
    private ItemBean album;
    private ItemBean show;
    private OwnerBean owner;
    // Object, because some answers carry a plain true/false here instead of the object.
    private Object episode;
    /**
     * For an Object field, Gson gives a map for a JSON object and a Boolean for true/false, so
     * callers check the runtime type before use.
     */
    private Object track;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getHref() {
        return href;
    }

    public String getAdded_at() {
        return added_at;
    }

    public void setAdded_at(String added_at) {
        this.added_at = added_at;
    }

    /**
     * A missing "public" key (null) counts as false.
     */
    public boolean isPublicX() {
        return null != publicX && publicX;
    }

    public List<String> getAvailable_markets() {
        return available_markets;
    }

    public ItemBean getAlbum() {
        return album;
    }

    public ItemBean getShow() {
        return show;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public Object getEpisode() {
        return episode;
    }

    public Object getTrack() {
        return track;
    }

    /**
     * The play entry for this object, listed at position (1-based) on the page at searchUrl under
     * fatherItem.
     */
    public SpotifyPlayItem createPlayItem(SpotifyPlayItem fatherItem, int position, String searchUrl, String itemLayoutType) {
        SpotifyPlayItem item = new SpotifyPlayItem();
        item.setTrackId(id);
        item.setTrackName(name);
        item.setUri(uri);
        // The uri serves as both the entry's uri and its track url.
        item.setTrackUrl(uri);
        item.setHref(href);
        // href doubles as the path, so opening the entry reads the same API address the object
        // came from.
        item.setPath(href);
        item.setDescription(description);
        item.setAddedAt(added_at);
        item.setTrackDuration(duration_ms);
        item.setReleaseDate(release_date);
        item.setPublic(isPublicX());
        item.setOwner(owner);
        item.setFatherItem(fatherItem);
        item.setPosition(position);
        item.setCurrentSearchUrl(searchUrl);
        item.setItemLayoutType(itemLayoutType);
        // Image order is images, then icons, then the album's images; each step runs only while
        // the image so far is empty.
        item.setTrackImage(firstImage(images));
        if (TextUtils.isEmpty(item.getTrackImage())) {
            item.setTrackImage(firstImage(icons));
        }
        // The nested entries get no father item, so an entry never refers back to itself.
        if (null != show) {
            item.setShow(show.createPlayItem(null, 0, searchUrl, itemLayoutType));
        }
        if (null != album) {
            item.setAlbum(album.createPlayItem(null, 0, searchUrl, itemLayoutType));
            // Album id and name are also copied flat onto the entry, beside the nested album
            // entry.
            item.setAlbumId(album.id);
            item.setAlbumName(album.name);
            if (TextUtils.isEmpty(item.getTrackImage())) {
                item.setTrackImage(firstImage(album.images));
            }
        }
        // Artist names are joined with ", ", so artists A and B give "A, B". Only the first artist
        // gives the artist id and the nested artist entry.
        if (null != artists && !artists.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (ItemBean artist : artists) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(artist.name);
            }
            item.setTrackArtist(names.toString());
            item.setArtistId(artists.get(0).id);
            item.setArtist(artists.get(0).createPlayItem(null, 0, searchUrl, itemLayoutType));
        }
        // Type codes are playlist 1, album 2, artist 3, track 5, show 7 and episode 8. Any other
        // type, such as a category, keeps the item type LPPlayItem starts with and gets no
        // subtitle.
        if ("playlist".equals(type)) {
            item.setItemType(1);
            item.setSubTitle(null != owner ? owner.getDisplay_name() : "");
            // myPlaylist is set only for a play list whose owner id equals the account's user id.
            item.setMyPlaylist(null != owner && TextUtils.equals(owner.getId(), SpotifyService.INSTANCE.getAccount().getUserId()));
        } else if ("album".equals(type)) {
            item.setItemType(2);
            item.setSubTitle(item.getTrackArtist());
        } else if ("artist".equals(type)) {
            item.setItemType(3);
        } else if ("track".equals(type)) {
            item.setItemType(5);
            item.setSubTitle(item.getTrackArtist());
        } else if ("show".equals(type)) {
            item.setItemType(7);
            item.setSubTitle(publisher);
        } else if ("episode".equals(type)) {
            item.setItemType(8);
            item.setSubTitle(release_date);
        }
        return item;
    }

    private static String firstImage(List<ImageBean> images) {
        // Returns an empty string when the list is missing, empty or starts with null. A first
        // image whose url is null gives null, and TextUtils.isEmpty treats both alike.
        return null == images || images.isEmpty() || null == images.get(0) ? "" : images.get(0).getUrl();
    }
}
