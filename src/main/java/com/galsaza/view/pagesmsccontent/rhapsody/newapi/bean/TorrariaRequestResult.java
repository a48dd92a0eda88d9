package com.galsaza.view.pagesmsccontent.rhapsody.newapi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One Torraria API reply, read by Gson. Lists come at the top level, under favorites.data for the
 * favorites calls, or under search.data for a search; meta.query.next is the path of the next page.
 */
public class TorrariaRequestResult {
    public List<Item> status;
    public List<Item> playlists;
    public List<Item> tracks;
    public List<Item> artists;
    public List<Item> albums;
    public List<Item> stations;
    public List<Item> genres;
    public List<Item> tags;
    public List<Item> posts;
    public List<Item> bios;
    public Favorites favorites;
    public Favorites search;
    public Meta meta;

    /** The list without its null entries, or null when there is none. */
    public <T> List<T> getResultList(List<T> list) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static class Favorites {
        public Data data;
    }

    public static class Data {
        public List<Item> status;
        public List<Item> playlists;
        public List<Item> tracks;
        public List<Item> artists;
        public List<Item> albums;
    }

    public static class Meta {
        public int totalCount;
        public int returnedCount;
        public Query query;
    }

    public static class Query {
        public String next;
    }

    public static class ContributingArtists {
        public String mainartist;
        public String primaryArtist;
    }

    /** An entry of any kind: track, album, artist, playlist, station, genre, post or favorite status. */
    public static class Item {
        public String id;
        public String name;
        public String description;
        public String bio;
        public String artists;
        public String artistId;
        public String artistName;
        public String albumId;
        public String albumName;
        public String label;
        public int favoriteCount;
        public int trackCount;
        public int disc;
        public int discCount;
        public double playbackSeconds;
        public boolean favorite;
        public ContributingArtists contributingArtists;
        public List<String> tags;
        public List<Item> playlists;
        public List<Item> albums;
        public List<Item> related;
        public List<Item> subgenres;

        public boolean isFavorite() {
            return favorite;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
