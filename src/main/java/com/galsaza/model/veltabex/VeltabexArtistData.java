/*
 * Gson classes for one page of an artist's releases. Each ItemsDTO becomes an ArtistAlbumTracks
 * and then a play item through getRelease.
 */
package com.galsaza.model.veltabex;

import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.galsaza.model.veltabex.artist.ArtistAlbumTracks;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VeltabexArtistData {

    /** One page of an artist's releases (artist/getReleasesGrid). */
    public static class ReleasesDTO {
        /**
         * Maps the JSON key has_more; released_at below is mapped the same way.
         */
        @SerializedName("has_more")
        public boolean hasMore;
        public List<ItemsDTO> items;
    }

    public static class ItemsDTO {
        public String id;
        public String title;
        public ImageDTO image;
        public ArtistDTO artist;
        public boolean hires;
        @SerializedName("released_at")
        public long releasedAt;

        /** The release as an album entry of the artist's list. */
        public VeltabexPlayItem getRelease() {
            ArtistAlbumTracks album = new ArtistAlbumTracks();
            album.id = id;
            album.title = title;
            // A missing image or artist part gives an empty string instead of a null-pointer
            // failure. A null large or display value still passes through, and getImageUrl then
            // falls back to the base image.
            album.image_large = image == null ? "" : image.large;
            album.artist_name = artist == null || artist.name == null ? "" : artist.name.display;
            album.hires = hires;
            album.releasedAt = releasedAt;
            // ArtistAlbumTracks uses play item type 2, so the release opens as an album.
            return album.covert2PlayItem();
        }
    }

    public static class ImageDTO {
        public String large;
    }

    public static class ArtistDTO {
        public NameDTO name;
    }

    public static class NameDTO {
        public String display;
    }
}
