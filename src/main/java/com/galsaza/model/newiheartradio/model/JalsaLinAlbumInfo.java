/*
 * Every convert overload turns its source item into an LPPlayItem, then fills the shared fields
 * from it through from(). It then keeps the source item in its own field and sets stationType. One
 * source-item field is set per conversion, except that the station overload may also attach a
 * matching favorite.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.model.AlbumInfo;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.List;

import app.playitem.CustomRadioItem;
import app.playitem.FavoriteItem;
import app.playitem.IHeartStationItem;
import app.playitem.LiveRadioItem;
import app.playitem.RecentItem;

/** A jalsaLin radio station or track as an AlbumInfo. */
public class JalsaLinAlbumInfo extends AlbumInfo {
    /**
     * Holds the play item's track id.
     */
    public String StationID = "";
    public String featuredStationId = "";
    public String stationType = "";
    public int skiplimit = 0;
    public String presetSearchUrl = "";
    public String presetName = "";

    /** The station page item this album info was made from (one of them is set). */
    public LiveRadioItem LiveRadioItem;
    public CustomRadioItem CustomRadioItem;
    public FavoriteItem FavoriteItem;
    public RecentItem RecentItem;
    public IHeartStationItem StationItem;

    /**
     * The item must not be null. The track URL goes to both presetSearchUrl and searchUrl, and the
     * track name goes to both title and presetName.
     */
    private static JalsaLinAlbumInfo from(LPPlayItem item) {
        JalsaLinAlbumInfo info = new JalsaLinAlbumInfo();
        info.title = item.getTrackName();
        info.artist = item.getTrackArtist();
        info.albumArtURI = item.getTrackImage();
        info.StationID = item.getTrackId();
        info.presetName = item.getTrackName();
        info.presetSearchUrl = item.getTrackUrl();
        info.searchUrl = item.getTrackUrl();
        info.sourceType = "jalsaLin";
        return info;
    }

    public static JalsaLinAlbumInfo convert(LiveRadioItem item) {
        JalsaLinAlbumInfo info = from(item.toPlayItem());
        info.LiveRadioItem = item;
        info.stationType = "LR";
        return info;
    }

    public static JalsaLinAlbumInfo convert(CustomRadioItem item) {
        JalsaLinAlbumInfo info = from(item.toPlayItem());
        info.CustomRadioItem = item;
        info.stationType = "CR";
        return info;
    }

    public static JalsaLinAlbumInfo convert(FavoriteItem item) {
        JalsaLinAlbumInfo info = from(item.toPlayItem());
        info.FavoriteItem = item;
        // Favorites copy their own sourceType and recents copy their searchType as the station
        // type, while live and custom radio get the fixed codes "LR" and "CR".
        info.stationType = item.sourceType;
        return info;
    }

    public static JalsaLinAlbumInfo convert(RecentItem item) {
        JalsaLinAlbumInfo info = from(item.toPlayItem());
        info.RecentItem = item;
        info.stationType = item.searchType;
        return info;
    }

    /** A featured or live station; the speaker's favorite entry for it is attached when known. */
    public static JalsaLinAlbumInfo convert(IHeartStationItem item, String uuid) {
        JalsaLinAlbumInfo info = from(item.toPlayItem());
        info.StationItem = item;
        info.stationType = item.type;
        // The speaker's favorites are looked up by uuid. A null list leaves FavoriteItem null.
        List<FavoriteItem> favorites = JalsaLinRequestAction.getFavoriteList(uuid);
        if (favorites != null) {
            for (FavoriteItem favorite : favorites) {
                // A favorite matches when its libraryId or moodId equals the station's track id.
                // The loop does not stop at a match, so the last match wins. item.trackId must not
                // be null.
                if (item.trackId.equals(favorite.libraryId) || item.trackId.equals(favorite.moodId)) {
                    info.FavoriteItem = favorite;
                }
            }
        }
        return info;
    }
}
