/*
 * Holds one parsed paged response and turns it into the player's list model. getLPPlayMusicList
 * first calls getRequestResult to find the page that actually carries the items, whether that is
 * this object, one of the nested album, playlist, show, episode or category pages, or the artists
 * or tracks value re-parsed from JSON. It then builds a SpotifyHeader from that page's paging
 * fields and the caller's play item. Each item is unwrapped and filtered by market, then turned
 * into a SpotifyPlayItem. The nested pages use this same class, so one type covers flat pages and
 * wrapped ones.
 */
package com.zentalia.lpmsspotify.bean;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import res.ids.SpotifyService;

import api.SpotifyUrls;

import java.util.ArrayList;
import java.util.List;

public class SpotifyRequestResult {

    /**
     * Paging fields of whichever page gets picked; limit, total, href and next go into the header,
     * and offset is used to number the items.
     */
    private String href;
    private int limit;
    private String next;
    private int offset;
    private String previous;
    private int total;


    /**
     * Items of this page; getRequestResult may fill it from the artists or tracks JSON when it was
     * not present.
     */
    private List<ItemBean> items;

    /**
     * Nested pages are tried in the order albums, playlists, shows, episodes, categories, and only
     * when artists is null; the first non-null one wins.
     */
    private SpotifyRequestResult albums;
    private SpotifyRequestResult playlists;
    private SpotifyRequestResult shows;
    private SpotifyRequestResult episodes;
    private SpotifyRequestResult categories;
    /**
     * Typed as Object because the value may be a full page or a bare list of items;
     * getRequestResult tries both shapes.
     */
    private Object artists;
    private Object tracks;

    private CursorsBean cursors;



    public SpotifyRequestResult getAlbums() {
        return albums;
    }

    public Object getArtists() {
        return artists;
    }

    public SpotifyRequestResult getCategories() {
        return categories;
    }

    public CursorsBean getCursors() {
        return cursors;
    }

    public SpotifyRequestResult getEpisodes() {
        return episodes;
    }

    public String getHref() {
        return href;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    // Unwraps the nested result object that the different endpoints return
    private SpotifyRequestResult getRequestResult(){

        // Round-trips the loose value through JSON so it can be read as a page. If that parse
        // gives null, the same JSON is read as a list of ItemBean instead.
        if (this.artists != null) {
            String s = JsonUtils.toJson(this.artists);
            SpotifyRequestResult result = JsonUtils.fromJson(s, SpotifyRequestResult.class);
            if (result != null) {
                return result;
            }

            // An items list that is already set is kept, and the fallback list is then ignored.
            if (this.items == null) {
                this.items = JsonUtils.fromJsonList(s, new TypeToken<List<ItemBean>>() {
                });
            }
        }else if (albums != null){
            return albums;
        }else if (playlists != null){
            return playlists;
        }else if (shows != null){
            return shows;
        }else if (episodes != null){
            return episodes;
        }else if (categories != null) {
            return categories;
        }else if (this.tracks != null) {
            String s = JsonUtils.toJson(this.tracks);
            SpotifyRequestResult result = JsonUtils.fromJson(s, SpotifyRequestResult.class);
            if (result != null) {
                return result;
            }

            if (this.items == null) {
                this.items = JsonUtils.fromJsonList(s, new TypeToken<List<ItemBean>>() {
                });
            }
        }

        // Falls back to this object when no wrapper is set, or when artists or tracks could not be
        // read as a page.
        return this;
    }

    public LPPlayMusicList getLPPlayMusicList() {

        // Builds the list with an empty SpotifyPlayItem as the parent, so the header id, title and
        // type come from an empty item.
        return getLPPlayMusicList(new SpotifyPlayItem());
    }

    public LPPlayMusicList getLPPlayMusicList(SpotifyPlayItem playItem) {

        return getLPPlayMusicList(playItem,"Normal List");
    }

    /**
     * The playItem is the parent entry whose id, name and type head the list. listType and the
     * item's position are passed on to each child through createPlayItem.
     */
    public LPPlayMusicList getLPPlayMusicList(SpotifyPlayItem playItem, String listType) {
        // All paging values below come from the unwrapped page, not from this object.
        SpotifyRequestResult requestResult = getRequestResult();

        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        SpotifyHeader header = new SpotifyHeader();
        header.setMediaSource("ZentaliaSpotify");
        header.setPerPage(requestResult.limit);
        header.setHeadId(playItem.getTrackId());
        header.setTotalTracks(String.valueOf(requestResult.total));
        header.setHeadTitle(playItem.getTrackName());
        header.setSearchUrl(requestResult.href);
        header.setNext(requestResult.getNext());
        header.setHeadType(playItem.getItemType());
        lpPlayMusicList.setHeader(header);
        lpPlayMusicList.setAccount(SpotifyService.INSTANCE.getAccount());

        List<LPPlayItem> list = new ArrayList<>();

        List<ItemBean> beanList = requestResult.getItems();
        if (beanList != null && !beanList.isEmpty()) {
            for (int i = 0; i < beanList.size(); i++) {

                ItemBean itemBean = beanList.get(i);

                if (itemBean != null) {

                    // Owner and added_at are read from the wrapper before it may be swapped for
                    // its nested album, episode, show or track. Both are then copied back onto the
                    // replacement.
                    OwnerBean ownerBean = itemBean.getOwner();
                    String added_at = itemBean.getAdded_at();

                    // A wrapper entry has no type of its own, so it is replaced by its first
                    // non-null nested object. Entries that carry a type are used as they are.
                    if (TextUtils.isEmpty(itemBean.getType())){
                        if (itemBean.getAlbum() != null){
                            itemBean = itemBean.getAlbum();
                        }else if (itemBean.getEpisode() != null){
                            String json = JsonUtils.toJson(itemBean.getEpisode());
                            // The nested episode or track value can serialize to a bare boolean.
                            // In that case the wrapper is kept instead of being parsed as an item.
                            if (!"true".equalsIgnoreCase(json) && !"false".equalsIgnoreCase(json)) {
                                itemBean = JsonUtils.fromJson(json, ItemBean.class);
                            }
                        }else if (itemBean.getShow() != null){
                            itemBean = itemBean.getShow();
                        }else if (itemBean.getTrack() != null){
                            String json = JsonUtils.toJson(itemBean.getTrack());
                            if (!"true".equalsIgnoreCase(json) && !"false".equalsIgnoreCase(json)) {
                                itemBean = JsonUtils.fromJson(json, ItemBean.class);
                            }
                        }
                    }

                    // A nested value that parses to null drops the entry, and the numbering of
                    // later items still counts its index.
                    if (itemBean == null){
                        continue;
                    }

                    // Keeps an item when it lists no markets or when its markets include the
                    // account's country.
                    if (itemBean.getAvailable_markets() == null || itemBean.getAvailable_markets().isEmpty() ||
                            itemBean.getAvailable_markets().contains(SpotifyService.INSTANCE.getCountry())) {
                        if (!TextUtils.isEmpty(added_at)){
                            itemBean.setAdded_at(added_at);
                        }

                        // The position is 1-based across pages. For example, offset 20 and i 0
                        // give 21.
                        SpotifyPlayItem spotifyPlayItem = itemBean.createPlayItem(playItem, requestResult.getOffset() + i + 1,
                                requestResult.href, listType);
                        // This checks this object's own categories field, not the unwrapped page.
                        // Category entries become gallery tiles that open that category's
                        // playlists.
                        if (categories != null){
                            spotifyPlayItem.setItemLayoutType("Gallery");
                            spotifyPlayItem.setPath(SpotifyUrls.buildUrl("browse/categories/" + itemBean.getId() + "/playlists?"));
                        }

                        if (ownerBean != null){
                            spotifyPlayItem.setOwner(ownerBean);
                        }
                        list.add(spotifyPlayItem);
                    }
                }
            }
        }
        lpPlayMusicList.setList(list);
        return lpPlayMusicList;
    }

    public int getLimit() {
        return limit;
    }

    public String getNext() {
        return next;
    }

    public int getOffset() {
        return offset;
    }

    public SpotifyRequestResult getPlaylists() {
        return playlists;
    }

    public String getPrevious() {
        return previous;
    }

    public SpotifyRequestResult getShows() {
        return shows;
    }

    public int getTotal() {
        return total;
    }

    public Object getTracks() {
        return tracks;
    }

    public void setAlbums(SpotifyRequestResult albums) {
        this.albums = albums;
    }

    public void setArtists(Object artists) {
        this.artists = artists;
    }

    public void setCategories(SpotifyRequestResult categories) {
        this.categories = categories;
    }

    public void setCursors(CursorsBean cursors) {
        this.cursors = cursors;
    }

    public void setEpisodes(SpotifyRequestResult episodes) {
        this.episodes = episodes;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPlaylists(SpotifyRequestResult playlists) {
        this.playlists = playlists;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setShows(SpotifyRequestResult shows) {
        this.shows = shows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTracks(Object tracks) {
        this.tracks = tracks;
    }

}
